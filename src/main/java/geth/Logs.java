/*
 * Wraps a receipt's native log list by handle; size is its only reader, and it gives two for
 * ReceiptTest's JSON.
 */
package geth;

import go.Seq;

/**
 * The logs of a receipt.
 */
public final class Logs implements Seq.Proxy {
    static { Geth.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    Logs(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public native long size();
}

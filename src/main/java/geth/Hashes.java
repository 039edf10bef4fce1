/*
 * Wraps a native list of Hash handles that append grows and size counts. Topics holds one such
 * list per slot, as ReceiptTest shows with get and set.
 */
package geth;

import go.Seq;

/**
 * List of Hash values, filled with append.
 */
public final class Hashes implements Seq.Proxy {
    static { Geth.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    Hashes(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public Hashes() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();

    public native void append(Hash hash);

    public native long size();
}

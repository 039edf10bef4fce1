/*
 * Wraps a parsed node URL by handle. CoreTest shows the public constructor throws on a wrong
 * scheme, a short node id or a missing port.
 */
package geth;

import go.Seq;

/**
 * A node URL: enode://ID@host:port.
 */
public final class Enode implements Seq.Proxy {
    static { Geth.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    public Enode(String rawurl) {
        this.refnum = __NewEnode(rawurl);
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __NewEnode(String rawurl);
    
    Enode(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
}

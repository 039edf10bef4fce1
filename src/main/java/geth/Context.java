package geth;

import go.Seq;

/**
 * A call context. The calls that take one keep it and read nothing from it.
 */
public final class Context implements Seq.Proxy {
    static { Geth.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    Context(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public Context() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
}

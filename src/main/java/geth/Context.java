/*
 * Wraps a native call context by handle; the no-argument constructor makes a fresh one.
 * WhisperClient calls take it as their first argument, and TransactOpts.setContext takes it as a
 * value.
 */
package geth;

import go.Seq;

/**
 * A call context, kept and not read.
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

/*
 * Wraps a native integer of any size by handle and builds it from a long. toString delegates to
 * the native string(), so string concatenation and assertEquals on toString see its decimal
 * digits, as in 20000000000.
 */
package geth;

import go.Seq;

/**
 * An integer of any size.
 */
public final class BigInt implements Seq.Proxy {
    static { Geth.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    BigInt(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public BigInt(long x) {
        this.refnum = __NewBigInt(x);
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __NewBigInt(long x);

    public native String string();

    @Override public String toString() {
        return string();
    }
}

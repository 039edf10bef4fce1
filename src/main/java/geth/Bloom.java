/*
 * Wraps a native 256-byte bloom filter by handle. It has no public constructor, so instances come
 * from the package, such as Receipt.getBloom, and getHex is its only reader.
 */
package geth;

import go.Seq;

/**
 * A receipt's 256-byte bloom filter.
 */
public final class Bloom implements Seq.Proxy {
    static { Geth.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    Bloom(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public native String getHex();
}

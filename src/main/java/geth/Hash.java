/*
 * Wraps a native 32-byte hash by handle. The public constructor parses hex, and ReceiptTest shows
 * it throws on hex of the wrong length, such as 0x12; getHex reads the hash back.
 */
package geth;

import go.Seq;

/**
 * A 32-byte hash.
 */
public final class Hash implements Seq.Proxy {
    static { Geth.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    Hash(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public Hash(String hex) {
        this.refnum = __NewHash(hex);
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __NewHash(String hex);

    public native String getHex();
}

/*
 * Holds a 20-byte address as an integer handle to a native object. The public constructor parses
 * hex natively and getHex reads it back, while the package-private one wraps a handle that native
 * code already returned. Loading the class touches Geth first, which loads the native library
 * before any native call runs.
 */
package geth;

import go.Seq;

/**
 * A 20-byte account address.
 */
public final class Address implements Seq.Proxy {
    static { Geth.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    Address(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public Address(String hex) {
        this.refnum = __NewAddress(hex);
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __NewAddress(String hex);

    public native String getHex();
}

/*
 * Wraps a native nonce value behind an int handle and reads it back in two forms, raw bytes and a
 * hex String, each through its own native call. equals accepts any Nonce, and hashCode returns
 * Arrays.hashCode of an empty array, which is 1, so the value takes no part in either.
 */
package geth;

import go.Seq;

import java.util.Arrays;

public final class Nonce implements Seq.Proxy {
    static { Geth.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    Nonce(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public Nonce() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();

    
    public native byte[] getBytes();

    public native String getHex();

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Nonce)) {
            return false;
        }
        Nonce that = (Nonce)o;
	
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {
        });
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Nonce").append("{");
        
        b.append("}");
        return b.toString();
    }
}

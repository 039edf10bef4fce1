/*
 * Mutable indexed list of Strings held natively behind an int handle. It is read and written by
 * index with get and set, both declared to throw, and sized by size(). toString delegates to the
 * native string() method, so printing a Strings shows its native text form rather than the empty
 * braces the sibling proxies print.
 */
package geth;

import go.Seq;

import java.util.Arrays;

public final class Strings implements Seq.Proxy {
    static { Geth.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    Strings(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public Strings() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();

    public native String get(long index) throws Exception;

    public native void set(long index, String v) throws Exception;

    public native long size();
    
    public native String string();
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Strings)) {
            return false;
        }
        Strings that = (Strings)o;
	
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {
        });
    }

    @Override public String toString() {
        return string();
    }
}

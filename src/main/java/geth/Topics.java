/*
 * Growable list of Hashes groups held natively behind an int handle, one Hashes entry per
 * position. There are three constructors: one sized up front through __NewTopics(size), one empty
 * through __NewTopicsEmpty, and one that adopts an existing handle. append adds to the end, while
 * get and set address an existing index and declare Exception.
 */
package geth;

import go.Seq;

import java.util.Arrays;

public final class Topics implements Seq.Proxy {
    static { Geth.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    public Topics(long size) {
        this.refnum = __NewTopics(size);
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __NewTopics(long size);
    
    public Topics() {
        this.refnum = __NewTopicsEmpty();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __NewTopicsEmpty();
    
    Topics(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public native void append(Hashes hash);

    public native Hashes get(long idx) throws Exception;

    public native void set(long idx, Hashes hash) throws Exception;

    public native long size();
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Topics)) {
            return false;
        }
        Topics that = (Topics)o;
	
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {
        });
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Topics").append("{");
        
        b.append("}");
        return b.toString();
    }
}

/*
 * Indexed list of Transaction proxies kept natively behind an int handle. size() gives the count
 * and get(idx) returns the entry at that index, declaring Exception. The list exposes no way to
 * add entries from Java, so its contents are set natively.
 */
package geth;

import go.Seq;

import java.util.Arrays;

public final class Transactions implements Seq.Proxy {
    static { Geth.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    Transactions(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public Transactions() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();

    public native Transaction get(long idx) throws Exception;

    public native long size();
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Transactions)) {
            return false;
        }
        Transactions that = (Transactions)o;
	
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {
        });
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Transactions").append("{");
        
        b.append("}");
        return b.toString();
    }
}

/*
 * Indexed list of PeerInfo entries kept natively behind an int handle, as returned by
 * Node.getPeersInfo. Read it by calling size() and then get(i) for i from 0 to size()-1. get is
 * declared to throw Exception, so callers must handle a failed lookup.
 */
package geth;

import go.Seq;

import java.util.Arrays;

public final class PeerInfos implements Seq.Proxy {
    static { Geth.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    PeerInfos(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public PeerInfos() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();

    public native PeerInfo get(long index) throws Exception;

    public native long size();
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof PeerInfos)) {
            return false;
        }
        PeerInfos that = (PeerInfos)o;
	
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {
        });
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("PeerInfos").append("{");
        
        b.append("}");
        return b.toString();
    }
}

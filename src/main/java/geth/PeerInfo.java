/*
 * Describes one peer held natively behind an int handle. Native getters read its id, name, local
 * and remote addresses and its capability list on every call. PeerInfos.get hands these out by
 * index, and Node.getPeersInfo returns that list.
 */
package geth;

import go.Seq;

import java.util.Arrays;

public final class PeerInfo implements Seq.Proxy {
    static { Geth.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * Wraps an existing handle and registers it with Seq, unlike the public constructor, which
     * first asks native code for a new object.
     */
    PeerInfo(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public PeerInfo() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();

    
    public native Strings getCaps();

    public native String getID();

    public native String getLocalAddress();

    public native String getName();

    public native String getRemoteAddress();

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof PeerInfo)) {
            return false;
        }
        PeerInfo that = (PeerInfo)o;
	
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {
        });
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("PeerInfo").append("{");
        
        b.append("}");
        return b.toString();
    }
}

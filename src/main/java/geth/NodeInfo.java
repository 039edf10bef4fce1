/*
 * Gives a view of a node's details kept natively behind an int handle and exposes no setters. Each
 * getter fetches one value from native code on every call: ports as long; addresses, enode, id and
 * name as String; protocols as a Strings list. Nothing besides the handle is stored in Java.
 * Instances come either from a fresh native object or from an existing handle.
 */
package geth;

import go.Seq;

import java.util.Arrays;

public final class NodeInfo implements Seq.Proxy {
    static { Geth.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    NodeInfo(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public NodeInfo() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();

    
    public native long getDiscoveryPort();

    public native String getEnode();

    public native String getID();

    public native String getIP();

    public native String getListenerAddress();

    public native long getListenerPort();

    public native String getName();

    public native Strings getProtocols();

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof NodeInfo)) {
            return false;
        }
        NodeInfo that = (NodeInfo)o;
	
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {
        });
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("NodeInfo").append("{");
        
        b.append("}");
        return b.toString();
    }
}

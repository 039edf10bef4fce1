/*
 * Wraps a node object held on the native side behind an int handle. The public constructor builds
 * one from a data directory and a NodeConfig. Native methods start and stop it and read its
 * client, node info and peer list. equals, hashCode and toString compare and print no state.
 */
package geth;

import go.Seq;

import java.util.Arrays;

public final class Node implements Seq.Proxy {
    static { Geth.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    public Node(String datadir, NodeConfig config) {
        this.refnum = __NewNode(datadir, config);
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __NewNode(String datadir, NodeConfig config);
    
    /**
     * Wraps a handle that already exists natively and registers it with Seq, just as the public
     * constructor does.
     */
    Node(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public native EthereumClient getEthereumClient() throws Exception;
    
    public native NodeInfo getNodeInfo();
    
    public native PeerInfos getPeersInfo();
    
    public native void start() throws Exception;

    public native void stop() throws Exception;

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Node)) {
            return false;
        }
        Node that = (Node)o;
	
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {
        });
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Node").append("{");
        
        b.append("}");
        return b.toString();
    }
}

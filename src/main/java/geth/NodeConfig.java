/*
 * Holds node settings behind a native handle and exposes each one as a get/set pair of native
 * calls, so every read goes to native code and no value is cached in Java. equals, hashCode and
 * toString are built on those getters, so each of them makes one or more native calls per setting
 * and reflects the state at the moment of the call. The Node constructor takes one of these as its
 * config.
 */
package geth;

import go.Seq;

import java.util.Arrays;

public final class NodeConfig implements Seq.Proxy {
    static { Geth.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * Gets a new handle from __NewNodeConfig and registers this proxy with Seq under it.
     */
    public NodeConfig() {
        this.refnum = __NewNodeConfig();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __NewNodeConfig();
    
    /**
     * Adopts an existing handle instead of creating a new config; only classes in this package can
     * call it.
     */
    NodeConfig(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public final native Enodes getBootstrapNodes();
    public final native void setBootstrapNodes(Enodes v);
    
    public final native long getMaxPeers();
    public final native void setMaxPeers(long v);
    
    public final native boolean getEthereumEnabled();
    public final native void setEthereumEnabled(boolean v);
    
    public final native long getEthereumNetworkID();
    public final native void setEthereumNetworkID(long v);
    
    public final native String getEthereumGenesis();
    public final native void setEthereumGenesis(String v);
    
    public final native long getEthereumDatabaseCache();
    public final native void setEthereumDatabaseCache(long v);
    
    public final native String getEthereumNetStats();
    public final native void setEthereumNetStats(String v);
    
    public final native boolean getWhisperEnabled();
    public final native void setWhisperEnabled(boolean v);
    
    public final native String getPprofAddress();
    public final native void setPprofAddress(String v);
    
    /**
     * Compares the nine settings in getter order and returns false at the first mismatch.
     * Object-valued settings are matched null-safely, so two nulls count as equal and a null
     * against a non-null does not. A non-null setting is fetched twice, once for the null test and
     * once for equals.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof NodeConfig)) {
            return false;
        }
        NodeConfig that = (NodeConfig)o;
	
        if (this.getBootstrapNodes() == null) {
            if (that.getBootstrapNodes() != null) {
                return false;
            }
        } else if (!this.getBootstrapNodes().equals(that.getBootstrapNodes())) {
            return false;
        }
	
        if (this.getMaxPeers() != that.getMaxPeers()) {
            return false;
        }
	
        if (this.getEthereumEnabled() != that.getEthereumEnabled()) {
            return false;
        }
	
        if (this.getEthereumNetworkID() != that.getEthereumNetworkID()) {
            return false;
        }
	
        if (this.getEthereumGenesis() == null) {
            if (that.getEthereumGenesis() != null) {
                return false;
            }
        } else if (!this.getEthereumGenesis().equals(that.getEthereumGenesis())) {
            return false;
        }
	
        if (this.getEthereumDatabaseCache() != that.getEthereumDatabaseCache()) {
            return false;
        }
	
        if (this.getEthereumNetStats() == null) {
            if (that.getEthereumNetStats() != null) {
                return false;
            }
        } else if (!this.getEthereumNetStats().equals(that.getEthereumNetStats())) {
            return false;
        }
	
        if (this.getWhisperEnabled() != that.getWhisperEnabled()) {
            return false;
        }
	
        if (this.getPprofAddress() == null) {
            if (that.getPprofAddress() != null) {
                return false;
            }
        } else if (!this.getPprofAddress().equals(that.getPprofAddress())) {
            return false;
        }
	
        return true;
    }

    /**
     * Boxes the long and boolean settings and hashes all nine in the same order that equals checks
     * them. Configs that equals accepts therefore hash alike, provided each getter returns equal
     * values on both calls.
     */
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {
        	getBootstrapNodes(),
        	getMaxPeers(),
        	getEthereumEnabled(),
        	getEthereumNetworkID(),
        	getEthereumGenesis(),
        	getEthereumDatabaseCache(),
        	getEthereumNetStats(),
        	getWhisperEnabled(),
        	getPprofAddress()
        });
    }

    /**
     * Prints every setting as Name:value followed by a comma, which leaves a comma before the
     * closing brace, e.g. NodeConfig{BootstrapNodes:null,MaxPeers:25,...,PprofAddress:null,}. Null
     * object settings print as null through StringBuilder.append.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("NodeConfig").append("{");
        b.append("BootstrapNodes:").append(getBootstrapNodes()).append(",");
        b.append("MaxPeers:").append(getMaxPeers()).append(",");
        b.append("EthereumEnabled:").append(getEthereumEnabled()).append(",");
        b.append("EthereumNetworkID:").append(getEthereumNetworkID()).append(",");
        b.append("EthereumGenesis:").append(getEthereumGenesis()).append(",");
        b.append("EthereumDatabaseCache:").append(getEthereumDatabaseCache()).append(",");
        b.append("EthereumNetStats:").append(getEthereumNetStats()).append(",");
        b.append("WhisperEnabled:").append(getWhisperEnabled()).append(",");
        b.append("PprofAddress:").append(getPprofAddress()).append(",");
        b.append("}");
        return b.toString();
    }
}

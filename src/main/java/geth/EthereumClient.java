/*
 * Wraps a running node's client by handle. It has no public constructor and no methods beyond
 * handle bookkeeping, and NodeTest shows getEthereumClient returns one only while the node runs.
 */
package geth;

import go.Seq;

/**
 * A running node's client, from Node.getEthereumClient.
 */
public final class EthereumClient implements Seq.Proxy {
    static { Geth.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    EthereumClient(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
}

/*
 * Wraps a transaction receipt held natively behind an int handle. It is built from JSON text or
 * from RLP bytes, or adopted from an existing handle, and can be encoded back to either form; both
 * encoders declare Exception. The getters read receipt fields such as gas figures, status, logs,
 * bloom, post state and contract address, each through one native call.
 */
package geth;

import go.Seq;

import java.util.Arrays;

public final class Receipt implements Seq.Proxy {
    static { Geth.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * Parses the JSON natively. The constructor itself declares no exception, so how bad input is
     * reported depends on __NewReceiptFromJSON.
     */
    public Receipt(String json) {
        this.refnum = __NewReceiptFromJSON(json);
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __NewReceiptFromJSON(String json);
    
    public Receipt(byte[] rlp) {
        this.refnum = __NewReceiptFromRLP(rlp);
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __NewReceiptFromRLP(byte[] rlp);
    
    Receipt(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public native String encodeJSON() throws Exception;

    public native byte[] encodeRLP() throws Exception;

    public native Bloom getBloom();

    public native Address getContractAddress();

    public native long getCumulativeGasUsed();

    public native long getGasUsed();

    public native Logs getLogs();

    public native byte[] getPostState();

    public native long getStatus();

    public native Hash getTxHash();

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Receipt)) {
            return false;
        }
        Receipt that = (Receipt)o;
	
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {
        });
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Receipt").append("{");
        
        b.append("}");
        return b.toString();
    }
}

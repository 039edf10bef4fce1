/*
 * Collects options for sending a transaction, held natively behind an int handle. Sender, gas
 * limit and price, nonce and value have getters and setters, while the Context and Signer can only
 * be set. Every accessor is a native call, so a value set here is stored on the native side, not
 * in a Java field. setSigner takes a Java implementation of this package's Signer interface, whose
 * sign method returns a Transaction.
 */
package geth;

import go.Seq;

import java.util.Arrays;

public final class TransactOpts implements Seq.Proxy {
    static { Geth.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    TransactOpts(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public TransactOpts() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();

    
    public native Address getFrom();
    public native void setFrom(Address v);

    public native long getGasLimit();
    public native void setGasLimit(long v);

    public native BigInt getGasPrice();
    public native void setGasPrice(BigInt v);

    public native long getNonce();
    public native void setNonce(long v);

    public native BigInt getValue();
    public native void setValue(BigInt v);

    public native void setContext(Context v);

    public native void setSigner(Signer v);
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof TransactOpts)) {
            return false;
        }
        TransactOpts that = (TransactOpts)o;
	
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {
        });
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("TransactOpts").append("{");
        
        b.append("}");
        return b.toString();
    }
}

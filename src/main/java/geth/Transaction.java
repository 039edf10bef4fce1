/*
 * Wraps a transaction held natively behind an int handle. It can be built from explicit fields,
 * parsed from JSON or from RLP bytes, or adopted from an existing handle; each public constructor
 * registers the new handle with Seq. Getters read nonce, gas, price, value, data, recipient,
 * hashes and cost through native calls. getFrom and withSignature also take a chain id and declare
 * Exception.
 */
package geth;

import go.Seq;

import java.util.Arrays;

public final class Transaction implements Seq.Proxy {
    static { Geth.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * Passes nonce, recipient, amount, gas limit, gas price and payload straight to
     * __NewTransaction in that order; the Java side checks none of them.
     */
    public Transaction(long nonce, Address to, BigInt amount, long gasLimit, BigInt gasPrice, byte[] data) {
        this.refnum = __NewTransaction(nonce, to, amount, gasLimit, gasPrice, data);
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __NewTransaction(long nonce, Address to, BigInt amount, long gasLimit, BigInt gasPrice, byte[] data);
    
    public Transaction(String json) {
        this.refnum = __NewTransactionFromJSON(json);
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __NewTransactionFromJSON(String json);
    
    public Transaction(byte[] rlp) {
        this.refnum = __NewTransactionFromRLP(rlp);
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __NewTransactionFromRLP(byte[] rlp);
    
    Transaction(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public native String encodeJSON() throws Exception;

    public native byte[] encodeRLP() throws Exception;

    public native BigInt getCost();

    public native byte[] getData();

    public native Address getFrom(BigInt chainID) throws Exception;

    public native long getGas();

    public native BigInt getGasPrice();

    public native Hash getHash();

    public native long getNonce();

    public native Hash getSigHash();

    public native Address getTo();

    public native BigInt getValue();

    /**
     * Combines this transaction with signature bytes for the given chain id and hands the outcome
     * back as a Transaction, which callers use in place of this one.
     */
    public native Transaction withSignature(byte[] sig, BigInt chainID) throws Exception;

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Transaction)) {
            return false;
        }
        Transaction that = (Transaction)o;
	
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {
        });
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Transaction").append("{");
        
        b.append("}");
        return b.toString();
    }
}

/*
 * Callback contract: given a sender address and a transaction, return the Transaction produced by
 * signing.
 */
package geth;

public interface Signer {
    public Transaction sign(Address from, Transaction tx) throws Exception;
}

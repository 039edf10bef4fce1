/*
 * Client for a Whisper endpoint, created natively from a URL and kept behind an int handle. Every
 * operation is a native call that takes a Context first and declares Exception. The operations
 * cover key pairs, symmetric keys, message filters, posting, node settings and streaming
 * subscriptions. Key, key-pair and filter operations are tied together by String ids: the add, new
 * and generate calls return a String, and the get, has and delete calls take a String id.
 */
package geth;

import go.Seq;

import java.util.Arrays;

public final class WhisperClient implements Seq.Proxy {
    static { Geth.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    public WhisperClient(String url) {
        this.refnum = __NewWhisperClient(url);
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __NewWhisperClient(String url);
    
    WhisperClient(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public native String addPrivateKey(Context ctx, byte[] key) throws Exception;

    public native String addSymmetricKey(Context ctx, byte[] key) throws Exception;

    public native String deleteKeyPair(Context ctx, String id) throws Exception;

    public native void deleteMessageFilter(Context ctx, String id) throws Exception;

    public native void deleteSymmetricKey(Context ctx, String id) throws Exception;

    public native String generateSymmetricKeyFromPassword(Context ctx, String passwd) throws Exception;

    public native Messages getFilterMessages(Context ctx, String id) throws Exception;

    public native Info getInfo(Context ctx) throws Exception;

    public native byte[] getPrivateKey(Context ctx, String id) throws Exception;

    public native byte[] getPublicKey(Context ctx, String id) throws Exception;

    public native byte[] getSymmetricKey(Context ctx, String id) throws Exception;

    public native String getVersion(Context ctx) throws Exception;

    public native boolean hasKeyPair(Context ctx, String id) throws Exception;

    public native boolean hasSymmetricKey(Context ctx, String id) throws Exception;

    public native void markTrustedPeer(Context ctx, String enode) throws Exception;

    public native String newKeyPair(Context ctx) throws Exception;

    public native String newMessageFilter(Context ctx, Criteria crit) throws Exception;

    public native String newSymmetricKey(Context ctx) throws Exception;

    public native String post(Context ctx, NewMessage message) throws Exception;

    /**
     * The maximum message size is an int, while other sizes in this client, such as bufferSize,
     * are long.
     */
    public native void setMaxMessageSize(Context ctx, int size) throws Exception;

    public native void setMinimumPoW(Context ctx, double pow) throws Exception;

    /**
     * Passes crit, handler and bufferSize to native code and returns a Subscription proxy, whose
     * unsubscribe() method is the only operation it offers.
     */
    public native Subscription subscribeMessages(Context ctx, Criteria crit, NewMessageHandler handler, long bufferSize) throws Exception;

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof WhisperClient)) {
            return false;
        }
        WhisperClient that = (WhisperClient)o;
	
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {
        });
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("WhisperClient").append("{");
        
        b.append("}");
        return b.toString();
    }
}

/*
 * Wraps a native outgoing Whisper message. Its setters fill the payload, the topic and either a
 * symmetric key id or a recipient public key before WhisperClient.post sends it. WhisperTest shows
 * post throws when the key id is empty and no public key is set, or when the payload is over the
 * client's maximum size.
 */
package geth;

import go.Seq;

/**
 * A message to post.
 */
public final class NewMessage implements Seq.Proxy {
    static { Geth.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    NewMessage(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public NewMessage() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();

    public native void setPayload(byte[] v);

    public native void setTopic(byte[] v);

    public native void setSymKeyID(String v);

    public native void setPublicKey(byte[] v);
}

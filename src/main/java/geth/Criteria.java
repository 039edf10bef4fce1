/*
 * Wraps native filter criteria by handle. A Criteria is built from a topic and then given a key id
 * with setSymKeyID or setPrivateKeyID before newMessageFilter or subscribeMessages uses it.
 * WhisperTest shows that an empty symmetric key id makes newMessageFilter throw.
 */
package geth;

import go.Seq;

/**
 * What a filter matches: a topic and one key id.
 */
public final class Criteria implements Seq.Proxy {
    static { Geth.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    Criteria(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public Criteria(byte[] topic) {
        this.refnum = __NewCriteria(topic);
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __NewCriteria(byte[] topic);

    public native void setSymKeyID(String v);

    public native void setPrivateKeyID(String v);
}

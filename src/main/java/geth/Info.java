/*
 * Wraps a Whisper node's native settings by handle. getMinPow and getMaxMessageSize read back what
 * setMinimumPoW and setMaxMessageSize stored, and getMessages was 3 after three posts in
 * WhisperTest.
 */
package geth;

import go.Seq;

/**
 * A Whisper node's settings and message count.
 */
public final class Info implements Seq.Proxy {
    static { Geth.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    Info(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public native double getMinPow();

    public native long getMaxMessageSize();

    public native long getMessages();
}

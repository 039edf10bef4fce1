/*
 * Wraps one received message by handle; getPayload returns its bytes, which the tests turn back
 * into the posted string.
 */
package geth;

import go.Seq;

/**
 * A received message.
 */
public final class Message implements Seq.Proxy {
    static { Geth.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    Message(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public native byte[] getPayload();
}

/*
 * Wraps a native list of received messages that get reads by position. getFilterMessages returns
 * one holding the matches since the last read, and WhisperTest shows a second read comes back
 * empty.
 */
package geth;

import go.Seq;

/**
 * List of received messages.
 */
public final class Messages implements Seq.Proxy {
    static { Geth.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    Messages(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public native Message get(long index) throws Exception;

    public native long size();
}

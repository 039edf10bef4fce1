/*
 * Snapshot of sync state read from native code through an int handle. It gives starting, current
 * and highest block numbers plus known and pulled state counts, each returned as a long by its own
 * native call. No values are kept in Java, so successive reads of the same getter come from native
 * state each time.
 */
package geth;

import go.Seq;

import java.util.Arrays;

public final class SyncProgress implements Seq.Proxy {
    static { Geth.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    SyncProgress(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public SyncProgress() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();

    
    public native long getCurrentBlock();

    public native long getHighestBlock();

    public native long getKnownStates();

    public native long getPulledStates();

    public native long getStartingBlock();

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof SyncProgress)) {
            return false;
        }
        SyncProgress that = (SyncProgress)o;
	
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {
        });
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("SyncProgress").append("{");
        
        b.append("}");
        return b.toString();
    }
}

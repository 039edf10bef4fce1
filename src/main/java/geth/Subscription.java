/*
 * Handle to a native subscription, such as the one WhisperClient.subscribeMessages returns. Its
 * only operation is unsubscribe(), which goes straight to native code. Like the other proxies, it
 * registers its handle with Seq in both constructors, and its equals, hashCode and toString read
 * no state.
 */
package geth;

import go.Seq;

import java.util.Arrays;

public final class Subscription implements Seq.Proxy {
    static { Geth.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    Subscription(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public Subscription() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();

    
    public native void unsubscribe();

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Subscription)) {
            return false;
        }
        Subscription that = (Subscription)o;
	
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {
        });
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Subscription").append("{");
        
        b.append("}");
        return b.toString();
    }
}

/*
 * Wraps a native list of Enode handles: append adds one, size counts them natively, and
 * NodeConfig.setBootstrapNodes takes the filled list. equals, hashCode and toString are plain Java
 * and none of them reads the native list.
 */
package geth;

import go.Seq;

import java.util.Arrays;

/**
 * List of Enode values, filled with append.
 */
public final class Enodes implements Seq.Proxy {
    static { Geth.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    Enodes(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public Enodes() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();

    public native void append(Enode enode);

    public native long size();
    /**
     * All Enodes lists are equal and hash to 1, whatever they contain.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Enodes)) {
            return false;
        }
        Enodes that = (Enodes)o;
	
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {
        });
    }

    /**
     * Gives Enodes{} for any content, because nothing is appended between the braces.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Enodes").append("{");
        
        b.append("}");
        return b.toString();
    }
}

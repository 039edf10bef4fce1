// Stand-in for gomobile's Java runtime, go.Seq: only the members that package geth calls.
// Loading this class loads the native library gojni (the stand-in in stubs/gojni).
package go;

public final class Seq {
    static { System.loadLibrary("gojni"); }

    public interface Proxy {
        int incRefnum();
    }

    public static void touch() {}

    // The stand-in library frees nothing, so neither ref call keeps a count.
    public static void incGoRef(int refnum, Proxy p) {}

    /**
     * In gomobile this registers the proxy so Go's reference is released on collection; here it
     * does nothing.
     */
    public static void trackGoRef(int refnum, Proxy p) {}
}

package geth;

import go.Seq;

/**
 * The package class; touching it loads the native library.
 */
public abstract class Geth {
    static { Seq.touch(); }

    private Geth() {}

    /**
     * Empty; the call only runs class init, which loads Seq first.
     */
    public static void touch() {}
}

package geth;

import go.Seq;

/**
 * The package class. Every proxy touches it in its static block, which loads the native library.
 */
public abstract class Geth {
    static { Seq.touch(); }

    private Geth() {}

    public static void touch() {}
}

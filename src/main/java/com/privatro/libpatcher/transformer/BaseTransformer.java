package com.privatro.libpatcher.transformer;

import javassist.CtClass;

/**
 * Rewrites one class of a third-party library as it loads.
 */
public interface BaseTransformer {
    /** The dotted name of the class this transformer rewrites. */
    String getTargetClassName();

    /** Rewrites {@code clazz} in place; the caller turns it back into bytecode. */
    void transform(CtClass clazz) throws Throwable;
}

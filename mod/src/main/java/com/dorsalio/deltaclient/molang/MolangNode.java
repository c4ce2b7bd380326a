/*
 * Base of the lowered tree: eval yields a double, and value wraps it as a FastDouble unless a
 * subclass overrides it. numeric and constant default to false, so each subclass must opt in to
 * simplification.
 */
package com.dorsalio.deltaclient.molang;

import com.bedrockk.molang.runtime.value.MoValue;

/**
 * A lowered Molang expression.
 *
 * {@link #eval} evaluates it as a double; {@link #value} wraps that result as a
 * {@link MoValue}.
 */
public abstract class MolangNode {
    public abstract double eval(MolangFrame frame);

    /// By default the numeric result, wrapped.
    public MoValue value(MolangFrame frame) {
        return FastDouble.of(eval(frame));
    }

    /// Whether {@link #eval} is meaningful for this node.
    public boolean numeric() {
        return false;
    }

    /// Whether this node always yields the same value and may be folded.
    public boolean constant() {
        return false;
    }
}

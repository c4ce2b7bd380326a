/*
 * Keeps one frame per thread, created on first use. It carries the environment and scope of the
 * evaluation in progress, plus reusable scratch arrays and a reusable scope.
 */
package com.dorsalio.deltaclient.molang;

import com.bedrockk.molang.runtime.MoLangEnvironment;
import com.bedrockk.molang.runtime.MoScope;

/**
 * Per-thread evaluation state for compiled Molang nodes.
 */
public final class MolangFrame {
    private static final ThreadLocal<MolangFrame> CURRENT = ThreadLocal.withInitial(MolangFrame::new);

    /// The environment and scope of the evaluation in progress.
    public MoLangEnvironment env;
    public MoScope scope;

    public MoLangEnvironment animEnv;
    public double animTime;

    public final double[] trackScratch = new double[12];
    public final double[] triple = new double[3];

    /// Reused rather than allocated per evaluation.
    final MoScope ownScope = new MoScope();

    public static MolangFrame current() {
        return CURRENT.get();
    }

    /**
     * Returns the same scope on every call after clearing its break, continue and return state, so
     * a later call on the same thread resets a scope handed out earlier.
     */
    public MoScope freshScope() {
        ownScope.setBreak(false);
        ownScope.setContinue(false);
        ownScope.setReturnValue(null);
        return ownScope;
    }
}

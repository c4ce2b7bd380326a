/*
 * Wraps an expression together with its lowered node tree and evaluates that tree instead, but
 * only while AnimationSettings.enabled is true; otherwise every call goes straight to the wrapped
 * expression. During evaluation it puts the caller's environment and scope on the thread's
 * MolangFrame for the nodes to read, and restores the previous pair afterwards.
 */
package com.dorsalio.deltaclient.molang;

import com.bedrockk.molang.Expression;
import com.bedrockk.molang.runtime.MoLangEnvironment;
import com.bedrockk.molang.runtime.MoScope;
import com.bedrockk.molang.runtime.value.MoValue;
import com.dorsalio.deltaclient.anim.AnimationSettings;
import com.dorsalio.deltaclient.anim.AnimationStats;

/**
 * The lowered form of an {@link Expression}, evaluated through its
 * {@link MolangNode} instead of the interpreter while animation optimisation is
 * enabled.
 *
 * <p>It keeps its reference to the original: the original string, assignment and
 * the disabled path all delegate to it.
 */
public final class CompiledExpression implements Expression {

    final Expression original;
    final MolangNode root;

    CompiledExpression(Expression original, MolangNode root) {
        this.original = original;
        this.root = root;
    }

    public Expression original() {
        return original;
    }

    @Override
    public String getOriginalString() {
        return original.getOriginalString();
    }

    @Override
    public void setOriginalString(String string) {
        original.setOriginalString(string);
    }

    @Override
    public MoValue evaluate(MoScope scope, MoLangEnvironment env) {
        // The flag is read on every call, so changing the setting takes effect without
        // recompiling.
        if (!AnimationSettings.enabled) {
            return original.evaluate(scope, env);
        }
        AnimationStats.compiledEvals++;
        MolangFrame frame = MolangFrame.current();
        // The previous pair is saved so that a nested compiled evaluation on the same thread's
        // frame hands back the outer env and scope when it finishes.
        MoLangEnvironment previousEnv = frame.env;
        MoScope previousScope = frame.scope;
        frame.env = env;
        frame.scope = scope;
        try {
            return root.value(frame);
        } finally {
            frame.env = previousEnv;
            frame.scope = previousScope;
        }
    }

    /// Assignment is left to the original expression.
    @Override
    public void assign(MoScope scope, MoLangEnvironment env, MoValue value) {
        original.assign(scope, env, value);
    }

    @Override
    public String toString() {
        return "Compiled(" + original + ")";
    }
}

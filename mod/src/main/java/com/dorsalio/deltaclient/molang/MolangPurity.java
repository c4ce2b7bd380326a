/*
 * Static checks that walk a compiled MolangNodes tree and decide what its result can depend on.
 * pure accepts constants, the animation time, pure math and a fixed set of non-temp variables,
 * while constantOnly accepts only constants and pure math. Both recurse through operand fields and
 * treat a null child as harmless; any other node kind makes the answer false.
 */
package com.dorsalio.deltaclient.molang;

import java.util.Set;

/**
 * Purity analysis: whether a compiled node's result depends only on constants,
 * the animation clock and a fixed set of pose variables.
 */
public final class MolangPurity {
    /** The non-temp variables a pure node may read. */
    private static final Set<String> RUN_VARIABLES = Set.of(
            "anim_time", "limb_swing", "limb_swing_amount", "age_in_ticks",
            "camera_rotation_x", "camera_rotation_y");

    private MolangPurity() {
    }

    /** Whether {@code node} is a function of the animation clock and pose alone. */
    public static boolean pure(MolangNode node) {
        if (node == null) {
            // Null stands for an absent Ternary branch or math argument and never makes a node
            // impure.
            return true;
        }
        if (node instanceof MolangNodes.Const || node instanceof MolangNodes.Literal
                || node instanceof MolangNodes.AnimTime) {
            return true;
        }
        // Covers every Binary subclass, so arithmetic, comparison, equality, logic and DynamicAdd
        // all depend only on their two operands.
        if (node instanceof MolangNodes.Binary binary) {
            return pure(binary.left) && pure(binary.right);
        }
        if (node instanceof MolangNodes.Neg neg) {
            return pure(neg.operand);
        }
        if (node instanceof MolangNodes.Not not) {
            return pure(not.operand);
        }
        if (node instanceof MolangNodes.Ternary ternary) {
            return pure(ternary.condition) && pure(ternary.then) && pure(ternary.otherwise);
        }
        if (node instanceof MolangNodes.MathCall call) {
            // Needs both a deterministic function and pure arguments; math.random with constant
            // bounds is still impure.
            return MolangNodes.pure(call.fn)
                    && pure(call.first) && pure(call.second) && pure(call.third);
        }
        if (node instanceof MolangNodes.Sinusoid sin) {
            return pure(sin.base);
        }
        if (node instanceof MolangNodes.Var var) {
            return !var.temp && RUN_VARIABLES.contains(var.name);
        }
        // Everything else reads the environment directly.
        return false;
    }

    /**
     * Whether {@code node} is built entirely from constants and pure math calls.
     */
    public static boolean constantOnly(MolangNode node) {
        if (node == null) {
            // Null stands for an absent branch or math argument, so it does not affect the result.
            return true;
        }
        // Unlike pure, AnimTime, Sinusoid and variable reads are excluded, since their results
        // change with the clock or pose.
        if (node instanceof MolangNodes.Const || node instanceof MolangNodes.Literal) {
            return true;
        }
        if (node instanceof MolangNodes.Binary binary) {
            return constantOnly(binary.left) && constantOnly(binary.right);
        }
        if (node instanceof MolangNodes.Neg neg) {
            return constantOnly(neg.operand);
        }
        if (node instanceof MolangNodes.Not not) {
            return constantOnly(not.operand);
        }
        if (node instanceof MolangNodes.Ternary ternary) {
            return constantOnly(ternary.condition) && constantOnly(ternary.then) && constantOnly(ternary.otherwise);
        }
        if (node instanceof MolangNodes.MathCall call) {
            return MolangNodes.pure(call.fn) && constantOnly(call.first) && constantOnly(call.second)
                    && constantOnly(call.third);
        }
        return false;
    }
}

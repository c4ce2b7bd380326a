/*
 * Holds one constant-number AST node per distinct double value, shared process-wide through a
 * concurrent map.
 */
package com.dorsalio.deltaclient.bedrock;

import com.bedrockk.molang.ast.NumberExpression;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Interns the {@link NumberExpression} AST node for a constant value, once per
 * distinct {@code double}, process-wide.
 */
public final class NumberExpressionCache {
    /**
     * Keys are boxed Doubles, whose equality compares bit patterns, so 0.0 and -0.0 get separate
     * nodes while every NaN maps to one entry.
     */
    private static final Map<Double, NumberExpression> POOL = new ConcurrentHashMap<>();

    /** Canonical node for {@code value}, or null when not yet interned. */
    public static NumberExpression get(double value) {
        return POOL.get(value);
    }

    /** Interns {@code expr} as the canonical node for {@code value}. */
    public static void put(double value, NumberExpression expr) {
        POOL.putIfAbsent(value, expr);
    }
}

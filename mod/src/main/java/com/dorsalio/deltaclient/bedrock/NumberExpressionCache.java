package com.dorsalio.deltaclient.bedrock;

import com.bedrockk.molang.ast.NumberExpression;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide canonicalization pool for MoLang {@link NumberExpression}
 * nodes, keyed by the parsed numeric value.
 */
public final class NumberExpressionCache {
    private static final Map<Double, NumberExpression> POOL = new ConcurrentHashMap<>();

    private NumberExpressionCache() {}

    public static NumberExpression get(final double value) {
        return POOL.get(value);
    }

    public static void put(final double value, final NumberExpression expr) {
        // First node stored for a value wins; keys are boxed doubles, so -0.0 and 0.0 are distinct
        // entries while NaN matches NaN.
        POOL.putIfAbsent(value, expr);
    }
}

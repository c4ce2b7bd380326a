package com.dorsalio.deltaclient.bedrock;

import com.bedrockk.molang.Expression;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide canonicalization pool for compiled MoLang {@link Expression}s
 * keyed by their exact source string.
 */
public final class ExpressionCache {
    private static final Map<String, Expression> POOL = new ConcurrentHashMap<>();

    private ExpressionCache() {}

    public static Expression get(final String source) {
        return POOL.get(source);
    }

    public static void put(final String source, final Expression expression) {
        // First put wins; a later expression for the same source is dropped, so all users share
        // the first compiled instance.
        POOL.putIfAbsent(source, expression);
    }
}

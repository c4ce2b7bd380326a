/*
 * Holds Molang expressions keyed by their source text in a process-wide concurrent map, shared by
 * every thread without extra locking.
 */
package com.dorsalio.deltaclient.bedrock;

import com.bedrockk.molang.Expression;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Interns Molang {@link Expression} values by their source text,
 * process-wide. The first expression stored for a source is kept; later puts
 * for the same source are ignored.
 */
public final class ExpressionCache {
    private static final Map<String, Expression> POOL = new ConcurrentHashMap<>();

    /**
     * Returns null for a source never stored, so every caller must handle the miss itself.
     */
    public static Expression get(String source) {
        return POOL.get(source);
    }

    public static void put(String source, Expression expr) {
        POOL.putIfAbsent(source, expr);
    }
}

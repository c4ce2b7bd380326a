/*
 * Holds bone values keyed by string in a process-wide concurrent map, so threads can share one
 * instance per key.
 */
package com.dorsalio.deltaclient.bedrock;

import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.MolangBoneValue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Interns a {@link MolangBoneValue} by key, process-wide. The returned object
 * is shared, so callers must treat it as read-only.
 */
public final class MolangBoneValueCache {
    private static final Map<String, MolangBoneValue> POOL = new ConcurrentHashMap<>();

    public static MolangBoneValue get(String key) { return POOL.get(key); }

    /**
     * A null key or value throws, since ConcurrentHashMap rejects nulls.
     */
    public static void put(String key, MolangBoneValue value) { POOL.putIfAbsent(key, value); }
}

/*
 * Keeps one shared MolangBoneValue per caller-built key for the whole process in a concurrent map
 * that is never cleared here.
 */
package com.dorsalio.deltaclient.bedrock;

import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.MolangBoneValue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide canonicalization pool for {@link MolangBoneValue}, keyed by a
 * caller-built string.
 */
public final class MolangBoneValueCache {
    private static final Map<String, MolangBoneValue> POOL = new ConcurrentHashMap<>();

    private MolangBoneValueCache() {}

    public static MolangBoneValue get(final String key) {
        return POOL.get(key);
    }

    public static void put(final String key, final MolangBoneValue value) {
        // A later put with an existing key is ignored, so the first instance stored stays
        // canonical.
        POOL.putIfAbsent(key, value);
    }
}

/*
 * Keeps one shared BedrockBoneTimeline per string key for the whole process in a concurrent map;
 * nothing here removes entries.
 */
package com.dorsalio.deltaclient.bedrock;

import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockBoneTimeline;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide canonicalization pool for {@link BedrockBoneTimeline}.
 */
public final class BoneTimelineCache {
    private static final Map<String, BedrockBoneTimeline> POOL = new ConcurrentHashMap<>();

    private BoneTimelineCache() {}

    public static BedrockBoneTimeline get(final String key) {
        return POOL.get(key);
    }

    public static void put(final String key, final BedrockBoneTimeline value) {
        // Only the first value stored for a key is kept; callers should use get to obtain the
        // shared instance.
        POOL.putIfAbsent(key, value);
    }
}

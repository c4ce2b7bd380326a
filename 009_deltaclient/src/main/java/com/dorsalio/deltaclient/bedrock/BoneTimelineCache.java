/*
 * Holds a process-wide pool of bone timelines keyed by string, backed by a ConcurrentHashMap so
 * any thread can read or store without extra locking.
 */
package com.dorsalio.deltaclient.bedrock;

import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockBoneTimeline;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Interns a {@link BedrockBoneTimeline} once per key, process-wide. The first
 * value stored for a key is kept; later puts for the same key are ignored.
 */
public final class BoneTimelineCache {
    private static final Map<String, BedrockBoneTimeline> POOL = new ConcurrentHashMap<>();

    /**
     * Returns null when nothing has been stored for the key.
     */
    public static BedrockBoneTimeline get(String key) { return POOL.get(key); }

    public static void put(String key, BedrockBoneTimeline value) { POOL.putIfAbsent(key, value); }
}

/*
 * Caches baked skinned models so each model or part group is baked at most once, whether baking
 * succeeds or fails. get keys on the identity of a PosableModel's root bone and keeps successes in
 * MODELS and failures in REJECTED. forParts keys on an object the caller chooses and stores
 * failures as null values in PARTS. clear releases the GPU mesh of every stored model and empties
 * all maps, so the next lookups bake again.
 */
package com.dorsalio.deltaclient.render.pokemon;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.class_630;

/**
 * Registry of {@link SkinnedModel}s baked per {@link PosableModel}, keyed by the
 * model's root {@link Bone}.
 *
 * <p>Models that cannot be baked are remembered as unsupported so the attempt is
 * not repeated every frame.
 */
public final class SkinnedModelCache {

    /**
     * Because this is null, callers get the same null whether a model failed just now or was
     * rejected on an earlier call.
     */
    private static final SkinnedModel UNSUPPORTED = null;

    /**
     * These are identity maps: two models share an entry only when they hold the very same root
     * Bone instance, whatever equals says.
     */
    private static final Map<Bone, SkinnedModel> MODELS = new IdentityHashMap<>();
    private static final Map<Bone, Boolean> REJECTED = new IdentityHashMap<>();

    private SkinnedModelCache() {
    }

    /** The baked model for {@code model}, baking it on first request, or {@code null}. */
    public static SkinnedModel get(PosableModel model) {
        Bone root = model.getRootPart();
        SkinnedModel cached = MODELS.get(root);
        if (cached != null) {
            return cached;
        }
        // This is checked only after MODELS misses, and a root is put into exactly one of the two
        // maps, so the order of the checks does not matter.
        if (REJECTED.containsKey(root)) {
            return UNSUPPORTED;
        }
        // bake runs at most once per root until clear empties both maps.
        SkinnedModel baked = SkinnedModel.bake(model);
        if (baked == null) {
            REJECTED.put(root, Boolean.TRUE);
            return UNSUPPORTED;
        }
        MODELS.put(root, baked);
        PokemonRenderStats.modelsBaked++;
        return baked;
    }

    // ===== model parts =====================================================

    private static final Map<Object, SkinnedModel> PARTS = new IdentityHashMap<>();

    /**
     * The baked model for a group of part roots stored under {@code key}, baking on
     * first request, or {@code null} when they cannot be baked. Failures are
     * remembered as well.
     */
    public static SkinnedModel forParts(Object key, Supplier<List<class_630>> roots) {
        SkinnedModel cached = PARTS.get(key);
        if (cached != null) {
            return cached;
        }
        // A key that is present with a null value is a remembered failure. containsKey tells it
        // apart from a key never seen, so the supplier is never called twice for one key.
        if (PARTS.containsKey(key)) {
            return null;
        }
        SkinnedModel baked = SkinnedModel.bakeParts(roots.get());
        PARTS.put(key, baked);
        if (baked != null) {
            PokemonRenderStats.modelsBaked++;
        }
        return baked;
    }

    /**
     * Remembered part failures are counted too, because PARTS keeps them as null values; rejected
     * whole models are not counted.
     */
    public static int size() {
        return MODELS.size() + PARTS.size();
    }

    /** Drops every baked model and releases its GPU mesh. */
    public static void clear() {
        for (SkinnedModel model : MODELS.values()) {
            // No null check is needed here, because MODELS only ever receives non-null bakes.
            GpuSkinning.releaseMesh(model);
        }
        MODELS.clear();
        REJECTED.clear();
        for (SkinnedModel model : PARTS.values()) {
            if (model != null) {
                GpuSkinning.releaseMesh(model);
            }
        }
        PARTS.clear();
    }
}

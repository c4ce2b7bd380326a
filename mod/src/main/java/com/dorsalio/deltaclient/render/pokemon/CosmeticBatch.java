/*
 * Sends a cosmetic layer to the batcher. The caller checks eligible, then submitModel or
 * submitPart looks up a SkinnedModel in the cache. Either returns false when none exists, so the
 * caller can draw normally. Both paths share one static palette and plan, so submissions are built
 * one at a time.
 */
package com.dorsalio.deltaclient.render.pokemon;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.dorsalio.deltaclient.perf.PerfFlags;

import java.util.List;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_630;

/**
 * Cosmetic layers drawn as batched submissions, either from a whole posable model or from a
 * single model part, in the model's current pose or its rest pose.
 */
public final class CosmeticBatch {
    private static final BonePalette PALETTE = new BonePalette();
    private static final LayerPlan PLAN = new LayerPlan();

    private CosmeticBatch() {}

    /** Cosmetics batch only when enabled, batching is active and the texture is ready. */
    public static boolean eligible(class_2960 texture) {
        return PerfFlags.GPU_COSMETICS.enabled && PokemonRenderPipeline.batchingNow() && PokemonBatcher.textureReady(texture);
    }

    /** Submits a whole posable model. */
    public static boolean submitModel(PosableModel model,
                                      class_2960 texture, boolean emissive, boolean translucent, class_4587 matrices,
                                      int packedLight, class_1921 type, boolean rest) {
        // A null skinned model makes the call return false without drawing anything here.
        SkinnedModel skinned = SkinnedModelCache.get(model);
        if (skinned == null) return false;
        submit(skinned, texture, emissive, translucent, matrices, packedLight, type, rest);
        return true;
    }

    /** Submits a single model part. */
    public static boolean submitPart(class_630 part, class_2960 texture, boolean emissive, boolean translucent,
                                     class_4587 matrices, int packedLight, class_1921 type, boolean rest) {
        // The part instance keys the cache, and a one-element list supplies its only bone.
        SkinnedModel skinned = SkinnedModelCache.forParts(part, () -> List.of(part));
        if (skinned == null) return false;
        submit(skinned, texture, emissive, translucent, matrices, packedLight, type, rest);
        return true;
    }

    private static void submit(SkinnedModel skinned, class_2960 texture, boolean emissive, boolean translucent,
                               class_4587 matrices, int packedLight, class_1921 type, boolean rest) {
        // `rest`: use the model's shared rest pose instead of its current pose
        if (rest) PALETTE.rest(skinned);
        else {
            PALETTE.build(skinned);
        }
        // mode bits: 2 = emissive, 4 = translucent
        int flags = (emissive ? 2 : 0)
                | (translucent ? 4 : 0);
        // Color -1 has all bits set. The fourth argument is false only for translucent layers that
        // are not emissive. Example: emissive plus translucent gives flags 6 and true; opaque and
        // not emissive gives flags 0 and true.
        PLAN.single(texture, flags, -1, emissive || !translucent, type);
        var pose = matrices.method_23760();
        // Called without the ordered argument that armor passes. If the batcher declines, the
        // layer is drawn immediately with the same inputs.
        if (!PokemonBatcher.submit(PALETTE, pose, PLAN,
                packedLight, class_4608.field_21444, false)) {
            PokemonBatcher.drawNow(PALETTE, pose, PLAN, packedLight, class_4608.field_21444);
        }
        // Counted whether the layer was batched or drawn immediately.
        PokemonRenderStats.batchedCosmetics++;
    }
}

/*
 * Lets the batcher take a shoulder-Pokemon draw in two steps. claim decides whether batching can
 * take the texture now and stores that texture. render then draws with the stored texture, through
 * PosableBatch if possible and otherwise through the model's own render. The static claimed,
 * handled and claimedTexture fields carry state between these calls, so render must follow its
 * matching claim.
 */
package com.dorsalio.deltaclient.render.pokemon;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;
import com.dorsalio.deltaclient.perf.PerfFlags;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

/**
 * Shoulder Pokemon, batched.
 *
 * <p>A call site claims the texture first; {@link #render} then tries
 * {@link PosableBatch} and falls back to the model's own render.
 */
public final class ShoulderBatch {

    private static boolean claimed;
    private static boolean handled;
    private static class_2960 claimedTexture;

    private ShoulderBatch() {}

    /** Claims the shoulder draw for the batcher if it can take this texture now. */
    public static boolean claim(class_2960 texture) {
        // Needs the GPU shoulder flag, a texture, active batching and a ready texture. The texture
        // is stored even when the claim fails.
        claimed = PerfFlags.GPU_SHOULDERS.enabled
                && texture != null
                && PokemonRenderPipeline.batchingNow()
                && PokemonBatcher.textureReady(texture);
        claimedTexture = texture;
        return claimed;
    }

    public static boolean claimed() {
        return claimed;
    }

    /** Whether the last {@link #render} call was drawn by the batcher; clears the flag. */
    public static boolean consumeHandled() {
        boolean was = handled;
        handled = false;
        return was;
    }

    public static void render(PosableModel model, RenderContext context,
                              class_4587 stack, class_4597 source, int packedLight,
                              int packedOverlay, int color) {
        claimed = false; // one-shot, even on the fallback path
        class_2960 texture = claimedTexture;
        // handled stays set until consumeHandled reads it, so a caller can check afterwards
        // whether the batcher drew the model.
        handled = PosableBatch.render(model, context, texture, stack, packedLight,
                packedOverlay, color);
        if (handled) {
            PokemonRenderStats.batchedShoulders++;
            return;
        }
        // The fallback draws with the claimed texture through the given source.
        model.render(context, stack, source.getBuffer(class_1921.method_23576(texture)),
                packedLight, packedOverlay, color);
    }
}

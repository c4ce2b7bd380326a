/*
 * Draws Cobblemon's Pokemon-model items (gpu_pokemon_items) through the Pokemon batcher: the model
 * mixin hands it every posable-model render the pipeline did not take, and it batches the model
 * with the texture its render context carries. Anything the batcher declines is drawn by Cobblemon.
 */
package com.dorsalio.deltaclient.render.pokemon;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;
import com.dorsalio.deltaclient.perf.PerfFlags;

import net.minecraft.class_4587;

/**
 * Pokemon-model items through the shared batcher.
 */
public final class PokemonItemBatch {
    private PokemonItemBatch() {
    }

    /** True when the batcher drew the model; false leaves it to Cobblemon's own render. */
    public static boolean render(PosableModel model, RenderContext context, class_4587 stack,
                                 int packedLight, int packedOverlay, int color) {
        if (!PerfFlags.GPU_POKEMON_ITEMS.enabled) {
            return false;
        }
        boolean drawn = PosableBatch.render(model, context, context.request(RenderContext.Companion.getTEXTURE()),
                stack, packedLight, packedOverlay, color);
        if (drawn) {
            PokemonRenderStats.batchedItems++;
        }
        return drawn;
    }
}

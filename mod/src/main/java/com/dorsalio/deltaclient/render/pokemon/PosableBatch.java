/*
 * Tries to draw a Cobblemon posable model through the shared batcher and returns false whenever
 * the caller has to draw it the usual way. It rejects the model unless a texture is given,
 * batching is active, the texture is ready and the model has a cached skinned mesh. It then folds
 * the model's tint into the color and builds a layer plan from the species' layers. Finally it
 * builds a bone palette and submits both. The plan and palette are static, shared by every call
 * and rebuilt each time.
 */
package com.dorsalio.deltaclient.render.pokemon;

import com.cobblemon.mod.common.client.render.ModelLayer;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository;

import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_4587;

/**
 * Cobblemon's own model renderer (PosableModel.render), with the skin
 * draws routed through the shared batcher.
 */
public final class PosableBatch {

    private static final BonePalette PALETTE = new BonePalette();
    private static final LayerPlan PLAN = new LayerPlan();

    private PosableBatch() {}

    /** @return true if the part was drawn (by the batcher); false -> call Cobblemon's own model render. */
    public static boolean render(PosableModel model, RenderContext context, class_2960 texture,
                                 class_4587 stack, int packedLight, int packedOverlay, int color) {
        if (texture == null || !PokemonRenderPipeline.batchingNow()
                || !PokemonBatcher.textureReady(texture)) {
            return false;
        }
        SkinnedModel skinned = SkinnedModelCache.get(model);
        if (skinned == null) {
            return false;
        }

        // Unpacks color as ARGB and scales each channel by the model's tint. For example,
        // 0xFF808080 with tint alpha 0.5 gives r about 0.502 and a of 0.5, which repack as 128 and
        // 127 because the int cast truncates.
        float r = (((color >> 16) & 0xFF) / 255f) * model.getRed();
        float g = (((color >> 8) & 0xFF) / 255f) * model.getGreen();
        float b = ((color & 0xFF) / 255f) * model.getBlue();
        float a = (((color >> 24) & 0xFF) / 255f) * model.getAlpha();
        int bodyColor = ((int) (a * 255) << 24) | ((int) (r * 255) << 16)
                | ((int) (g * 255) << 8) | ((int) (b * 255));

        // The species' layers for the current pose; none without a species or state.
        PosableState state = context.request(RenderContext.Companion.getPOSABLE_STATE());
        class_2960 species = context.request(RenderContext.Companion.getSPECIES());
        Iterable<ModelLayer> layers = species != null && state != null
                ? VaryingModelRepository.INSTANCE.getLayers(species, state)
                : List.of();
        // Building the plan first lets a model with CPU layers return before the palette is built.
        PLAN.build(model, texture, bodyColor, layers, state, r, g, b, a);
        // Any layer that has to be drawn on the CPU leaves the whole model to Cobblemon.
        if (!PLAN.cpuLayers.isEmpty()) return false;
        PALETTE.build(skinned);
        class_4587.class_4665 pose = stack.method_23760();
        // If the batcher declines the submission, the model is drawn immediately instead. Either
        // way the method reports it as drawn, so the caller must not render it again.
        if (!PokemonBatcher.submit(PALETTE, pose, PLAN, packedLight, packedOverlay, false)) {
            PokemonBatcher.drawNow(PALETTE, pose, PLAN, packedLight, packedOverlay);
        }
        return true;
    }
}

/*
 * Runs the Pokemon render paths for each world frame. beginFrame opens the batcher, the shadow
 * batch and, under a shader pack, the pack pass before the entities are drawn; endFrame flushes
 * the queued draws after the entity loop, closes them and folds the frame's counters. The mode
 * comes from DeltaClientConfig's pokemonRenderPath: "auto" batches on the GPU where the context
 * allows and skins on the CPU otherwise, "cpu" always skins on the CPU, and "cobblemon" leaves
 * every model to Cobblemon. An unchosen "auto" skins on the CPU on integrated graphics.
 */
package com.dorsalio.deltaclient.render.pokemon;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dorsalio.deltaclient.DeltaClientConfig;

import java.util.Locale;

import net.minecraft.class_1297;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

/**
 * The per-frame driver of the Pokemon render paths and the hooks the model mixins call.
 */
public final class PokemonRenderPipeline {
    private static final BonePalette PALETTE = new BonePalette();
    private static final CpuSkinner SKINNER = new CpuSkinner();

    /** True between beginFrame and endFrame. */
    private static boolean frameOpen;

    private PokemonRenderPipeline() {
    }

    /** The render path: "auto", "cpu" or "cobblemon". */
    public static String mode() {
        DeltaClientConfig.Data data = DeltaClientConfig.INSTANCE.getData();
        String path = data.getPokemonRenderPath().toLowerCase(Locale.ROOT);
        if ("auto".equals(path) && !data.getPokemonRenderPathChosen() && DeltaGpuCaps.integratedGpu()) {
            return "cpu";
        }
        return path;
    }

    /** The pipeline handles models: a world frame is open and the mode is not "cobblemon". */
    public static boolean active() {
        return frameOpen && !"cobblemon".equals(mode());
    }

    /** Draws may go to the batcher now: active, GPU mode, and a batch path open this frame. */
    public static boolean batchingNow() {
        // "auto" is not "cobblemon", so one read of the mode covers active() too.
        return frameOpen && "auto".equals(mode())
            && (PackBatch.passActive() || PokemonBatcher.available());
    }

    /**
     * The dispatcher's +1 on entering and -1 on leaving an entity render; no path of the pipeline
     * depends on entity nesting, so nothing is kept.
     */
    public static void entityRender(int delta) {
    }

    /** Opens the frame before the entities are drawn. */
    public static void beginFrame() {
        frameOpen = true;
        PokemonBatcher.beginFrame();
        ShadowBatch.INSTANCE.beginFrame();
        PackBatch.beginPass(DeltaGpuCaps.shaderPackActive() && PackBatch.available());
    }

    /** Draws what was queued during the entity loop and closes the frame. */
    public static void endFrame() {
        if (!frameOpen) {
            return;
        }
        PokemonBatcher.flush();
        ShadowBatch.INSTANCE.flush();
        PackBatch.endPass();
        PokemonBatcher.endFrame();
        ShadowBatch.INSTANCE.endFrame();
        PokemonRenderStats.endFrame();
        frameOpen = false;
    }

    /**
     * Writes a Pokemon's locators from its bone palette instead of Cobblemon's walk; false leaves
     * the update to Cobblemon.
     */
    public static boolean onUpdateLocators(PosableModel model, class_1297 entity, PosableState state) {
        if (!(entity instanceof PokemonEntity pokemon)) {
            return false;
        }
        SkinnedModel skinned = SkinnedModelCache.get(model);
        if (skinned == null) {
            return false;
        }
        PALETTE.build(skinned);
        PALETTE.writeLocators(pokemon, state);
        return true;
    }

    /**
     * Draws the model on the CPU into the consumer Cobblemon would have used; false when the model
     * cannot be baked and Cobblemon draws it.
     */
    public static boolean onRender(PosableModel model, class_4587 stack, class_4588 buffer,
                                   int light, int overlay, int color) {
        SkinnedModel skinned = SkinnedModelCache.get(model);
        if (skinned == null) {
            PokemonRenderStats.originalEntities++;
            return false;
        }
        long start = System.nanoTime();
        PALETTE.build(skinned);
        SKINNER.skin(PALETTE, stack.method_23760());
        SKINNER.write(buffer, color, light, overlay);
        PokemonRenderStats.cpuEntities++;
        PokemonRenderStats.pokemonNanos += System.nanoTime() - start;
        return true;
    }

    /** Hands a Pokemon's shadow to the deferred shadow batch while batching; others keep theirs. */
    public static class_4597 shadowBuffer(class_1297 entity, class_4597 original) {
        if (!batchingNow() || !(entity instanceof PokemonEntity)) {
            return original;
        }
        return ShadowBatch.INSTANCE.wrap(original);
    }
}

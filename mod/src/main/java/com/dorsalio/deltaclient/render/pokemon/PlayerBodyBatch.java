/*
 * Sends a player's body through the GPU skinning batcher in a claim-then-submit handshake. claim
 * runs before the body renders, checks every precondition and records the entity, its skinned
 * model and skin in static fields. claimed lets the renderer ask whether a given entity holds the
 * claim, and submit consumes those fields, rebuilds the shared palette and one-slot plan, and
 * hands them to PokemonBatcher. Only one claim exists at a time, and submit must follow a
 * successful claim for the same body.
 */
package com.dorsalio.deltaclient.render.pokemon;

import com.dorsalio.deltaclient.perf.PerfFlags;

import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;
import net.minecraft.class_922;

/**
 * Batches player bodies through the Pokemon GPU skinning path: a player
 * body is claimed before it renders and then submitted as a skinned model
 * with a single skin slot.
 */
public final class PlayerBodyBatch {
    /**
     * Reused for every submission, so each submit rebuilds both before passing them on.
     */
    private static final BonePalette PALETTE = new BonePalette();
    private static final LayerPlan PLAN = new LayerPlan();

    /** The current claim, consumed by {@link #submit}. */
    private static class_1309 claimed;
    private static SkinnedModel claimedModel;
    private static class_2960 claimedSkin;

    private PlayerBodyBatch() {}

    /**
     * Claims a player body for batching. Requires the GPU player-body flag,
     * active batching, a visible player model rendered with its own skin
     * type, a usable skin texture and a skinned model for its parts.
     */
    public static boolean claim(class_922<?, ?> renderer, class_1309 entity,
            class_1921 renderType) {
        // Cleared first, so a rejected claim never leaves an earlier entity claimed.
        claimed = null;
        if (!PerfFlags.GPU_PLAYER_BODIES.enabled || !PokemonRenderPipeline.batchingNow()) {
            return false;
        }
        if (!(entity instanceof class_742 player)
                || !(renderer.method_4038() instanceof class_591<?> model)) {
            return false;
        }
        // Invisible players, and those for which method_27022 answers true, are not claimed.
        if (player.method_5767() || class_310.method_1551().method_27022(player)) {
            return false;
        }
        class_2960 skin = player.method_52814().comp_1626();
        // Compared by reference, so the claim holds only when method_23580 returns the very
        // instance the renderer passed in.
        if (renderType != class_1921.method_23580(skin)) {
            return false; // a different render type than the skin's own
        }
        // Outside a shader-pack pass the skin must be in a texture array.
        if (!PackBatch.passActive() && TextureArrays.get(skin, true) == null) {
            return false;
        }
        // The part list is passed as a supplier; a null result leaves the body unclaimed.
        SkinnedModel skinned = SkinnedModelCache.forParts(model, () -> parts(model));
        if (skinned == null) {
            return false;
        }

        claimed = entity;
        claimedModel = skinned;
        claimedSkin = skin;
        return true;
    }

    public static boolean claimed(class_1309 entity) {
        return claimed != null && claimed == entity;
    }

    /** Submits the claimed player's body with the current pose and
     *  consumes the claim. */
    public static void submit(class_4587 stack, int light, int overlay, int color) {
        // Fields are read and then cleared before drawing, so the claim is consumed even if the
        // batcher call fails.
        SkinnedModel skinned = claimedModel;
        class_2960 skin = claimedSkin;
        claimed = null;
        claimedModel = null;
        claimedSkin = null;

        PALETTE.build(skinned);
        // One blended, unculled slot with the skin's own render type, the same one claim compared
        // against; FLAG_BLEND alone packs MODE_LIT with the blend bit.
        PLAN.single(skin, LayerPlan.FLAG_BLEND, color, false,
                class_1921.method_23580(skin));

        var cpu = stack.method_23760();
        boolean submitted = PokemonBatcher.submit(PALETTE, cpu, PLAN, light, overlay, false);
        if (!submitted) {
            // The batch refused the submission: draw immediately instead.
            PokemonBatcher.drawNow(PALETTE, cpu, PLAN, light, overlay);
        }
        // Counted on both paths, whether the batch took the body or it was drawn at once.
        PokemonRenderStats.batchedPlayers++;
    }

    /** The twelve parts of the player model's body. */
    private static List<class_630> parts(class_591<?> model) {
        // The list order is what SkinnedModelCache receives for this model, so it should stay
        // stable.
        return List.of(model.field_3398, model.field_3391, model.field_3401,
                model.field_27433, model.field_3392, model.field_3397,
                model.field_3394, model.field_3482, model.field_3479,
                model.field_3484, model.field_3486, model.field_3483);
    }
}

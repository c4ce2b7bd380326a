/*
 * Routes armor-piece draws into the batcher using a call order kept in static state. beginPiece
 * sets per-piece flags from the stack. claim decides whether the model's next draw is taken over,
 * and caches the skinned model and texture. The caller uses claimed to skip its own draw, then
 * submit records the pose, sends it and clears the claim. endPiece closes the piece. All state is
 * static, so only one piece and one claim can be in progress at a time.
 */
package com.dorsalio.deltaclient.render.pokemon;

import com.dorsalio.deltaclient.perf.PerfFlags;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_572;
import net.minecraft.class_630;

/**
 * Batches biped armor pieces: a claimed piece's seven parts are skinned from the model's current
 * pose and submitted through the Pokémon batcher instead of drawing immediately.
 *
 * <p>Pieces whose stack has a glint are never claimed, so they keep the regular render path.
 */
public final class ArmorBatch {
    /**
     * Scratch objects shared by every submit; build and single overwrite them each time instead of
     * allocating per draw.
     */
    private static final BonePalette PALETTE = new BonePalette();
    private static final LayerPlan PLAN = new LayerPlan();

    /**
     * The model whose next draw is claimed; null means no claim is held. Claim clears it first, so
     * a refused claim never leaves an earlier one standing.
     */
    private static class_572<?> claimed;
    private static SkinnedModel claimedModel;
    private static class_2960 claimedTexture;

    // Per-piece state, set between beginPiece and endPiece. Every layer after the piece's first
    // is submitted as ordered.
    private static boolean pieceBatchable;
    private static int pieceLayers;

    private ArmorBatch() {}

    public static void beginPiece(class_1799 stack) {
        // A stack whose method_7958 returns true makes the piece unbatchable, so every claim
        // during it is refused until the next beginPiece.
        pieceBatchable = !stack.method_7958();
        pieceLayers = 0;
    }

    public static void endPiece() {
        // Stops claims outside a begin/end pair; pieceLayers is left alone and only reset by the
        // next beginPiece.
        pieceBatchable = false;
    }

    /**
     * Claims the next draw of {@code model} for batching. Only a batchable piece, drawn with the
     * render type the batch itself uses for the texture and with a ready texture, is claimed.
     */
    public static boolean claim(class_572<?> model, class_2960 texture, class_1921 type) {
        claimed = null;
        if (!PerfFlags.GPU_ARMOR.enabled || !PokemonRenderPipeline.batchingNow()) return false;
        // A model with field_3448 set is also refused.
        if (!pieceBatchable || model.field_3448) return false;
        // Only the exact render type that method_25448 gives for this texture is accepted, because
        // submit always renders with that type; any other type keeps the regular path.
        if (type != class_1921.method_25448(texture)) return false;
        if (!PokemonBatcher.textureReady(texture)) return false;
        // The supplier lists the seven parts in a fixed order. A null from the cache means the
        // model cannot be skinned, so the draw stays with the caller.
        SkinnedModel skinned = SkinnedModelCache.forParts(model, () -> parts(model));
        if (skinned == null) return false;
        claimed = model;
        claimedModel = skinned;
        claimedTexture = texture;
        return true;
    }

    public static boolean claimed(class_572<?> model) {
        // Identity comparison: another model instance, even one with equal content, does not count
        // as claimed.
        return claimed != null && claimed == model;
    }

    /** Submits the claimed piece in its current pose and clears the claim. */
    public static void submit(class_4587 stack, int packedLight, int color) {
        // The claim is copied to locals and cleared before anything is submitted, so even an
        // exception further down leaves no stale claim.
        SkinnedModel model = claimedModel;
        class_2960 texture = claimedTexture;
        claimed = null;
        claimedModel = null;
        claimedTexture = null;
        PALETTE.build(model);
        // Layer mode 0 with the caller's color, rendered with the same render type that claim
        // required.
        PLAN.single(texture, 0, color, false, class_1921.method_25448(texture));
        class_4587.class_4665 pose = stack.method_23760();
        // Example: the first submit of a piece sees 0 and goes unordered; the second sees 1,
        // increments the count to 2 and goes ordered.
        boolean ordered = pieceLayers++ > 0;
        // If the batcher declines, the same palette, pose and plan are drawn immediately, so the
        // piece is still rendered. The stat below counts both outcomes.
        if (!PokemonBatcher.submit(
                PALETTE, pose, PLAN,
                packedLight, class_4608.field_21444, false, ordered)) {
            PokemonBatcher.drawNow(PALETTE, pose, PLAN, packedLight, class_4608.field_21444);
        }
        PokemonRenderStats.batchedArmor++;
    }

    private static List<class_630> parts(class_572<?> model) {
        // This order fixes the bone index each part gets in the skinned model.
        return List.of(model.field_3398, model.field_3391, model.field_3401, model.field_27433,
                model.field_3392, model.field_3397, model.field_3394);
    }
}

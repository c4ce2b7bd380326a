/*
 * Draws a PokeBallItem stack in the VR player's hand, scaled and translated so the model's
 * measured vertex bounds sit on the current matrix origin. renderHeld picks the stack to draw. For
 * the class_1268.field_5808 hand a stack from VrPartyController takes priority, and
 * VrCaptureController can suppress drawing. The chosen stack goes to renderCentered after a small
 * offset. The fits come from VrBallPlacement.fit applied to the bounds that measure reads from the
 * model's quads, and they are cached per model, so each model is measured once.
 */
package com.dorsalio.deltaclient.vr;

import com.cobblemon.mod.common.item.PokeBallItem;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.class_1087;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2350;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5819;
import net.minecraft.class_742;
import net.minecraft.class_777;
import net.minecraft.class_811;
import net.minecraft.class_918;

/** Renders the ball held in VR gameplay and party hands from the centred model origin. */
public final class VrHeldBallRenderer {
    /**
     * Uses weak keys so unreferenced models can drop out. The Optional lets a failed measure be
     * cached as empty, since computeIfAbsent stores nothing for a null value.
     */
    private static final Map<class_1087, Optional<VrBallPlacement.Fit>> MODEL_FITS = new WeakHashMap<>();

    private VrHeldBallRenderer() {}

    public static boolean renderHeld(class_742 player, class_1268 hand, class_1799 actual, class_4587 matrices,
            class_4597 buffers, int light) {
        class_310 client = class_310.method_1551();
        // Draws only for client.field_1724 while VivecraftBridge is active; otherwise it returns
        // false and draws nothing.
        if (player != client.field_1724 || !VivecraftBridge.isActive()) return false;
        class_1799 party = hand == class_1268.field_5808 ? VrPartyController.heldStack() : null;
        // Returns true without drawing, so the hidden ball still counts as handled.
        if (party == null && hand == class_1268.field_5808
                && VrCaptureController.hidesHeldBall(actual)) return true;
        class_1799 stack = party != null ? party : actual;
        // An empty stack, or one whose item is not a PokeBallItem, is left undrawn with false.
        if (stack.method_7960() || !(stack.method_7909() instanceof PokeBallItem)) return false;
        // Moves the ball slightly forward along the hand's -Z axis.
        matrices.method_22903();
        // The try/finally pairs the two matrix calls, so the offset is undone even if rendering
        // throws.
        try {
            matrices.method_46416(0.0f, 0.0f, -0.1F);
            return renderCentered(stack, matrices, buffers, light);
        } finally {
            matrices.method_22909();
        }
    }

    /**
     * Renders the ball scaled and centred at the current matrix origin.
     */
    public static boolean renderCentered(class_1799 stack, class_4587 matrices, class_4597 buffers, int light) {
        class_310 client = class_310.method_1551();
        class_742 player = client.field_1724;
        if (player == null) return false;
        class_918 renderer = client.method_1480();
        // Both lookups pass the same arguments, so renderCentered and canRenderCentered share
        // cache entries.
        class_1087 model = renderer.method_4019(stack, player.method_37908(), player, player.method_5628());
        VrBallPlacement.Fit fit = MODEL_FITS.computeIfAbsent(model, key -> Optional.ofNullable(measure(key))).orElse(null);
        // A model with no usable fit is never drawn here.
        if (fit == null) return false;
        matrices.method_22903();
        try {
            matrices.method_22905(fit.scale(), fit.scale(), fit.scale());
            matrices.method_46416(fit.translateX(), fit.translateY(), fit.translateZ());
            renderer.method_23179(stack, class_811.field_4315, false, matrices, buffers,
                    light, class_4608.field_21444, model);
        } finally {
            matrices.method_22909();
        }
        return true;
    }

    /** True only when a ball model has finite centred-fit bounds. */
    public static boolean canRenderCentered(class_1799 stack) {
        class_310 client = class_310.method_1551();
        class_742 player = client.field_1724;
        if (player == null || stack.method_7960()) return false;
        class_1087 model = client.method_1480()
                .method_4019(stack, player.method_37908(), player, player.method_5628());
        // A cache miss measures the model here, so later rendering reuses the result.
        return MODEL_FITS.computeIfAbsent(model, key -> Optional.ofNullable(measure(key))).isPresent();
    }

    /** Computes the model's bounds directly from its quad vertices. */
    private static VrBallPlacement.Fit measure(class_1087 model) {
        if (model.method_4713()) return null;
        float minX = Float.POSITIVE_INFINITY;
        float minY = Float.POSITIVE_INFINITY;
        float minZ = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;
        float maxZ = Float.NEGATIVE_INFINITY;
        class_5819 random = class_5819.method_43047();
        class_2350[] faces = class_2350.values();
        // The loop runs one pass past the last face; that extra pass queries quads with a null
        // face.
        for (int slot = 0; slot <= faces.length; slot++) {
            // Fixed seed so every face is measured with the same random quads.
            random.method_43052(42L);
            for (class_777 quad : model.method_4707(
                    null, slot == faces.length ? null : faces[slot], random)) {
                int[] vertices = quad.method_3357();
                // Each quad's int data must split into four vertices of at least three ints each.
                // For example, 32 ints give a stride of 8, with positions starting at 0, 8, 16 and
                // 24. Any other layout rejects the whole model.
                if ((vertices.length % 4) != 0 || vertices.length / 4 < 3) return null;
                int stride = vertices.length / 4;
                for (int i = 0; i < 4; i++) {
                    int off = i * stride;
                    // The first three ints of each vertex are reinterpreted as float x, y and z.
                    float x = Float.intBitsToFloat(vertices[off]);
                    float y = Float.intBitsToFloat(vertices[off + 1]);
                    float z = Float.intBitsToFloat(vertices[off + 2]);
                    if (!Float.isFinite(x) || !Float.isFinite(y) || !Float.isFinite(z)) return null;
                    minX = Math.min(minX, x);
                    minY = Math.min(minY, y);
                    minZ = Math.min(minZ, z);
                    maxX = Math.max(maxX, x);
                    maxY = Math.max(maxY, y);
                    maxZ = Math.max(maxZ, z);
                }
            }
        }
        // If no quad was seen, the minimums stay +∞ and the maximums −∞ when they are passed on.
        return VrBallPlacement.fit(minX, minY, minZ, maxX, maxY, maxZ);
    }
}

/*
 * Draws the given player inside a rectangle with the body turned to a fixed angle and the head
 * turned toward the mouse, then puts back every value it touched. render saves the player's
 * rotation fields, the renderingPlayer marker, the pose object and an option value, changes them
 * for one class_490.method_48472 call, and restores them in nested finally blocks, so a throw
 * mid-draw still leaves everything as it was. isRendering lets other code ask, during that window,
 * whether an entity is the one being drawn here.
 */
package com.dorsalio.deltaclient.gui.ultraspace

import com.mojang.blaze3d.systems.RenderSystem
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1309
import net.minecraft.class_308
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_490
import net.minecraft.class_746
import net.minecraft.class_757
import org.joml.Quaternionf
import org.joml.Vector3f
import kotlin.math.PI
import kotlin.math.atan

@Environment(EnvType.CLIENT)
internal object WickeArmorPreview {
    /**
     * Set only while render runs and then reset to the prior value, so a nested render call hands
     * the marker back to the outer one.
     */
    private var renderingPlayer: class_1309? = null

    @JvmStatic
    fun isRendering(entity: class_1309): Boolean = renderingPlayer === entity

    internal fun render(
        g: class_332,
        player: class_746,
        bounds: UltraSpaceTheme.Rect,
        mouseX: Int,
        mouseY: Int,
    ): Boolean {
        val client = class_310.method_1551()
        val oldYaw = player.method_36454()
        val oldBodyYaw = player.field_6283
        val oldPitch = player.method_36455()
        val oldHeadYaw = player.field_6241
        val oldLastHeadYaw = player.field_6259
        val oldRenderingPlayer = renderingPlayer
        // Held by reference so the finally block can unwind to this exact entry.
        val originalPose = g.method_51448().method_23760()
        val originalRenderType = client.field_1690.method_42534().method_41753()
        g.method_51452()
        g.method_44379(bounds.x, bounds.y, bounds.right, bounds.bottom)
        try {
            renderingPlayer = player
            val cx = bounds.x + bounds.w / 2f

            player.field_6283 = 180f
            player.method_36456(180f)
            // Head follows the cursor; pitch is capped to ±15 degrees
            player.method_36457((-atan(((bounds.y + bounds.h / 3f - mouseY) / 80f).toDouble()).toFloat() * 15f).coerceIn(-15f, 15f))

            // atan bounds the yaw offset to 180±31.4; at 80 pixels left of centre atan(1)·20 ≈
            // 15.7, giving a head yaw of about 195.7.
            player.field_6241 = 180f + (atan(((cx - mouseX) / 80f).toDouble()).toFloat() * 20f)
            player.field_6259 = player.field_6241
            // Fits the tighter dimension, then clamps to 1..45; a 100×200 box gives
            // min(188/1.9≈98.9, 88/1.25=70.4)=70.4, capped to 45.
            val scale = minOf((bounds.h - 12f) / 1.9f, (bounds.w - 12f) / 1.25f).coerceAtMost(45f).coerceAtLeast(1f)
            class_490.method_48472(
                g,
                cx,
                bounds.bottom - 7f,
                scale / player.method_55693(),
                Vector3f(0f, 0f, 0f),
                Quaternionf().rotateZ(PI.toFloat()).rotateY(-0.2f),
                null,
                player,
            )
            return true
        } catch (e: Exception) {
            // Any exception turns into false for the caller, and both finally blocks still run.
            return false
        } finally {
            try {
                // Writes the option back only when the current value is a different object from
                // the one read at entry.
                if (client.field_1690.method_42534().method_41753() !== originalRenderType) {
                    client.field_1690.method_42534().method_41748(originalRenderType)
                }
                runCatching { g.method_51452() }
                client.method_1561().method_3948(true)
                // Stops at the pose object saved at entry, or as soon as method_22911 returns
                // true, so the loop always ends.
                while (g.method_51448().method_23760() !== originalPose && !g.method_51448().method_22911()) {
                    g.method_51448().method_22909()
                }
                g.method_44380()
                class_308.method_24211()
                RenderSystem.enableDepthTest()
                RenderSystem.enableBlend()
                RenderSystem.defaultBlendFunc()
                RenderSystem.setShader(class_757::method_34542)
                g.method_51422(1f, 1f, 1f, 1f)
            } finally {
                player.method_36456(oldYaw)
                player.field_6283 = oldBodyYaw
                player.method_36457(oldPitch)
                player.field_6241 = oldHeadYaw
                player.field_6259 = oldLastHeadYaw
                renderingPlayer = oldRenderingPlayer
            }
        }
    }
}

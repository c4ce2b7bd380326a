/*
 * Pulls fog closer and tints it green while DungeonSporeFogState is active. Both hooks run at the
 * tail of class_758 methods, after the original values are computed. Each blends toward fixed
 * targets by DungeonSporeFogState.smoothedFactor at the camera's method_19326 position. A factor
 * of 0 keeps the original values and a factor of 1 reaches the targets.
 */
package com.dorsalio.deltaclient.mixin;

import com.mojang.blaze3d.systems.RenderSystem;
import com.dorsalio.deltaclient.gui.dungeonhud.DungeonSporeFogState;

import net.minecraft.class_4184;
import net.minecraft.class_638;
import net.minecraft.class_758;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_758.class)
public abstract class SporeFogMixin {

    /**
     * The three shadowed statics are the colour channels blended below, in the order red, green,
     * blue.
     */
    @Shadow private static float field_4034;
    @Shadow private static float field_4033;
    @Shadow private static float field_4032;

    @Inject(method = "method_3211(Lnet/minecraft/class_4184;Lnet/minecraft/class_758$class_4596;FZF)V", at = @At("TAIL"))
    private static void deltaclient$closeSporeFog(
        class_4184 camera,
        class_758.class_4596 fogType,
        float viewDistance,
        boolean thickFog,
        float tickDelta,
        CallbackInfo ci
    ) {
        if (!DungeonSporeFogState.isActive()) return;
        // Only fog type field_20946 has its distances changed; other fog passes keep theirs.
        if (fogType != class_758.class_4596.field_20946) return;

        float factor = DungeonSporeFogState.smoothedFactor(camera.method_19326());
        // Factors at or below 0.01 count as off, which avoids work for blends that would barely
        // show.
        if (factor <= 0.01F) return;

        float start = RenderSystem.getShaderFogStart();
        float end   = RenderSystem.getShaderFogEnd();
        float targetStart = 1.0F;
        float targetEnd   = 8.0F;

        // This is linear interpolation. For example, start 0, end 96 and factor 0.5 give a start
        // of 0 + (1 - 0) * 0.5 = 0.5 and an end of 96 + (8 - 96) * 0.5 = 52.
        RenderSystem.setShaderFogStart(start + (targetStart - start) * factor);
        RenderSystem.setShaderFogEnd(end     + (targetEnd   - end)   * factor);
    }

    @Inject(method = "method_3210(Lnet/minecraft/class_4184;FLnet/minecraft/class_638;IF)V", at = @At("TAIL"))
    private static void deltaclient$tintSporeFog(
        class_4184 camera,
        float tickDelta,
        class_638 world,
        int renderDistanceChunks,
        float skyDarkness,
        CallbackInfo ci
    ) {
        if (!DungeonSporeFogState.isActive()) return;

        float factor = DungeonSporeFogState.smoothedFactor(camera.method_19326());
        if (factor <= 0.01F) return;

        float targetR = 0.30F;
        float targetG = 0.45F;
        float targetB = 0.14F;
        // The colour blend is capped at 0.85, so even a full factor keeps 15% of the original
        // colour. For example, factor 1 with red 1.0 gives 1.0 + (0.30 - 1.0) * 0.85 = 0.405.
        float blend   = factor * 0.85F;

        // The shadowed static fields are updated in place, so later reads of them see the blended
        // colour.
        field_4034 += (targetR - field_4034) * blend;
        field_4033 += (targetG - field_4033) * blend;
        field_4032 += (targetB - field_4032) * blend;

        // The blended colour is sent to clearColor after the original method has finished, with
        // alpha 0.
        RenderSystem.clearColor(field_4034, field_4033, field_4032, 0.0F);
    }
}

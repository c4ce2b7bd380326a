/*
 * Two hooks in method_3257, both gated the same way: a palette must exist for the current world
 * field and the shader pass must be unused. The first adjusts the computed sky color vector. The
 * second wraps one draw call within a slice and temporarily multiplies the shader color around it.
 */
package com.dorsalio.deltaclient.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.systems.RenderSystem;
import com.dorsalio.deltaclient.celestials.BloodMoonShaderRenderer;
import com.dorsalio.deltaclient.celestials.CelestialClientState;
import com.dorsalio.deltaclient.celestials.CelestialSkyPalette;

import net.minecraft.class_243;
import net.minecraft.class_638;
import net.minecraft.class_761;
import net.minecraft.class_9801;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Slice;

/**
 * When the blood moon shader pass is not used, blend the sky color toward the palette
 * and tint the moon draw with the palette's moon color.
 */
@Mixin(class_761.class)
public abstract class BloodMoonSkyMixin {

    /**
     * The shadowed world field, which may be null, is what both hooks pass to the palette lookup.
     */
    @Shadow
    private @Nullable class_638 field_4085;

    @ModifyExpressionValue(
        method = "method_3257(Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;FLnet/minecraft/class_4184;ZLjava/lang/Runnable;)V",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_638;method_23777(Lnet/minecraft/class_243;F)Lnet/minecraft/class_243;"
        )
    )
    private class_243 deltaclient$bloodMoonSkyColor(class_243 original) {
        CelestialSkyPalette palette = CelestialClientState.palette(field_4085);
        if (palette != null && !BloodMoonShaderRenderer.shouldUseShaderPass()) {
            // The sky color blends 18% of the way toward the palette sky; for example, a component
            // of 0.5 moving toward 1.0 becomes 0.59.
            return original.method_35590(palette.getSky(), 0.18);
        }
        return original;
    }

    /**
     * The slice limits the wrap to draws between the field_4098 read and the method_23787 call, so
     * other draw calls in the method keep their color.
     */
    @WrapOperation(
        method = "method_3257(Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;FLnet/minecraft/class_4184;ZLjava/lang/Runnable;)V",
        slice = @Slice(
            from = @At(value = "FIELD", target = "Lnet/minecraft/class_761;field_4098:Lnet/minecraft/class_2960;"),
            to = @At(value = "INVOKE", target = "Lnet/minecraft/class_638;method_23787(F)F")
        ),
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_286;method_43433(Lnet/minecraft/class_9801;)V"
        )
    )
    private void deltaclient$bloodMoonColor(
        class_9801 mesh,
        Operation<Void> draw
    ) {
        CelestialSkyPalette palette = CelestialClientState.palette(field_4085);
        if (palette != null && !BloodMoonShaderRenderer.shouldUseShaderPass()) {
            // The current shader color is saved so that the moon tint multiplies it instead of
            // replacing it. For example, white with a moon color of (1, 0.2, 0.2) gives (1, 0.2,
            // 0.2), and alpha is kept.
            float[] color = RenderSystem.getShaderColor();
            float r = color[0];
            float g = color[1];
            float b = color[2];
            float a = color[3];
            try {
                class_243 moon = palette.getMoon();
                RenderSystem.setShaderColor(r * (float) moon.field_1352, g * (float) moon.field_1351, b * (float) moon.field_1350, a);
                draw.call(mesh);
            } finally {
                RenderSystem.setShaderColor(r, g, b, a);
            }
        } else {
            // Without a palette, or when the shader pass is in use, the mesh is drawn unchanged.
            draw.call(mesh);
        }
    }
}

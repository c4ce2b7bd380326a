/*
 * Wraps the class_761.method_22710 call inside class_757.method_3188 so that portal rendering
 * brackets the world draw. UltraPortalRenderer.beforeWorldRender first gets the same tick counter,
 * camera, renderers and both matrices. The original draw then runs with its arguments unchanged,
 * and UltraPortalRenderer.render runs after it returns. An optional IntConsumer from DevConfig is
 * notified at the boundaries between these steps.
 */
package com.dorsalio.deltaclient.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.dorsalio.deltaclient.ultraportal.UltraPortalRenderer;
import com.dorsalio.deltaclient.util.DevConfig;

import java.util.function.IntConsumer;

import net.minecraft.class_4184;
import net.minecraft.class_757;
import net.minecraft.class_761;
import net.minecraft.class_765;
import net.minecraft.class_9779;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_757.class)
public abstract class UltraPortalRenderMixin {
    @WrapOperation(
            method = "method_3188(Lnet/minecraft/class_9779;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_761;method_22710(Lnet/minecraft/class_9779;ZLnet/minecraft/class_4184;Lnet/minecraft/class_757;Lnet/minecraft/class_765;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;)V"
            )
    )
    private void delta$renderUltraPortals(
            class_761 worldRenderer,
            class_9779 tickCounter,
            boolean renderBlockOutline,
            class_4184 camera,
            class_757 gameRenderer,
            class_765 lightmapTextureManager,
            Matrix4f matrix4f,
            Matrix4f matrix4d,
            Operation<Void> original
    ) {
        // The probe is read once into a local, so all four notifications in a frame go to the same
        // consumer even if the field changes meanwhile.
        IntConsumer probe = DevConfig.portalFrameProbe;
        // The probe receives 0 before setup, 1 after setup, 2 after the world draw and 3 after the
        // portal render, and each call is skipped when the probe is null.
        if (probe != null) probe.accept(0);
        UltraPortalRenderer.beforeWorldRender(tickCounter, camera, gameRenderer, lightmapTextureManager, matrix4f, matrix4d);
        if (probe != null) probe.accept(1);
        original.call(
                worldRenderer,
                tickCounter,
                renderBlockOutline,
                camera,
                gameRenderer,
                lightmapTextureManager,
                matrix4f,
                matrix4d
        );
        if (probe != null) probe.accept(2);
        UltraPortalRenderer.render();
        if (probe != null) probe.accept(3);
    }
}

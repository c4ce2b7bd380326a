/*
 * Records which preview level was current when a rendering pipeline was built. When the pipeline
 * is destroyed, it hands that level to the color space converter so the converter frees resources
 * it kept for that preview.
 */
package com.dorsalio.deltaclient.mixin.iris;

import com.mojang.blaze3d.systems.RenderSystem;
import com.dorsalio.deltaclient.ultraportal.PortalColorSpaceResources;
import com.dorsalio.deltaclient.ultraportal.PortalPreviewLevel;
import com.dorsalio.deltaclient.ultraportal.PortalSceneContext;

import net.irisshaders.iris.pathways.colorspace.ColorSpaceConverter;
import net.irisshaders.iris.pipeline.IrisRenderingPipeline;
import net.minecraft.class_310;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = IrisRenderingPipeline.class, remap = false)
public abstract class IrisPortalColorSpaceLifecycleMixin {
    @Shadow @Final private ColorSpaceConverter colorSpaceConverter;
    @Unique private class_638 delta$converterOwner;

    @Inject(method = "<init>(Lnet/irisshaders/iris/shaderpack/programs/ProgramSet;)V",
            at = @At("RETURN"), require = 1)
    private void delta$captureConverterOwner(CallbackInfo ci) {
        // Captured only on the render thread during an active portal scene with a
        // PortalPreviewLevel current. Otherwise it stays null and destroy does nothing extra.
        if (RenderSystem.isOnRenderThread() && PortalSceneContext.isActive()
                && class_310.method_1551().field_1687 instanceof PortalPreviewLevel) {
            this.delta$converterOwner = class_310.method_1551().field_1687;
        }
    }

    @Inject(method = "destroy()V", at = @At("HEAD"), require = 1)
    private void delta$releaseConverter(CallbackInfo ci) {
        // The converter must implement PortalColorSpaceResources. The owner is cleared afterwards,
        // so a second destroy does not release again.
        if (this.delta$converterOwner != null
                && this.colorSpaceConverter instanceof PortalColorSpaceResources owned) {
            owned.delta$destroyForPreview(this.delta$converterOwner);
            this.delta$converterOwner = null;
        }
    }
}

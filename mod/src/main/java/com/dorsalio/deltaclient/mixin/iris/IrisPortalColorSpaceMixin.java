/*
 * Makes the color space converter skip building its program, framebuffer and swap texture when its
 * owning preview level asks for SRGB. It also lets that owner free them later. The owner is
 * decided on the first rebuildProgram call, and destroyForPreview releases resources only for that
 * same level.
 */
package com.dorsalio.deltaclient.mixin.iris;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.dorsalio.deltaclient.ultraportal.PortalColorSpaceResources;
import com.dorsalio.deltaclient.ultraportal.PortalPreviewLevel;
import com.dorsalio.deltaclient.ultraportal.PortalSceneContext;

import net.irisshaders.iris.gl.framebuffer.GlFramebuffer;
import net.irisshaders.iris.gl.program.Program;
import net.irisshaders.iris.pathways.colorspace.ColorSpace;
import net.irisshaders.iris.pathways.colorspace.ColorSpaceFragmentConverter;
import net.minecraft.class_310;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ColorSpaceFragmentConverter.class, remap = false)
public abstract class IrisPortalColorSpaceMixin implements PortalColorSpaceResources {
    @Shadow private int width;
    @Shadow private int height;
    @Shadow private ColorSpace colorSpace;
    @Shadow private Program program;
    @Shadow private GlFramebuffer framebuffer;
    @Shadow private int swapTexture;

    /**
     * Set on the first rebuild so the owner is chosen once. A converter first built outside a
     * preview never gets one.
     */
    @Unique private boolean delta$ownerCaptured;
    @Unique private class_638 delta$previewOwner;

    @Inject(method = "rebuildProgram(IILnet/irisshaders/iris/pathways/colorspace/ColorSpace;)V",
            at = @At("HEAD"), cancellable = true, require = 1)
    private void delta$skipUnusedSrgbResources(int width, int height, ColorSpace requested, CallbackInfo ci) {
        boolean inPreview = RenderSystem.isOnRenderThread() && PortalSceneContext.isActive();
        // The current level is read only on the render thread during an active portal scene;
        // otherwise it is null.
        class_638 level = inPreview ? class_310.method_1551().field_1687 : null;
        if (!this.delta$ownerCaptured) {
            this.delta$ownerCaptured = true;
            if (level instanceof PortalPreviewLevel) {
                this.delta$previewOwner = level;
            }
        }
        // Any other case falls through to the original rebuild, including the owner asking for a
        // space other than SRGB.
        if (!inPreview || this.delta$previewOwner == null || level != this.delta$previewOwner
                || requested != ColorSpace.SRGB) {
            return;
        }
        // Deletes old resources, then stores the requested size and color space, so the fields
        // match the request while no GL objects exist. Cancelling skips the original rebuild.
        this.delta$deleteResources();
        this.width = width;
        this.height = height;
        this.colorSpace = requested;
        ci.cancel();
    }

    @Override
    public boolean delta$destroyForPreview(Object owner) {
        // Returns false and deletes nothing for a null owner or any other level.
        if (this.delta$previewOwner == null || owner != this.delta$previewOwner) {
            return false;
        }
        // Asserts the render thread because GL objects are deleted next. The owner is cleared
        // afterwards, so later calls return false.
        RenderSystem.assertOnRenderThread();
        this.delta$deleteResources();
        this.delta$previewOwner = null;
        return true;
    }

    @Unique
    private void delta$deleteResources() {
        // Each resource is nulled or zeroed after release, so a repeat call skips it; a
        // swapTexture of 0 means none.
        if (this.program != null) {
            this.program.destroy();
            this.program = null;
        }
        if (this.framebuffer != null) {
            this.framebuffer.destroy();
            this.framebuffer = null;
        }
        if (this.swapTexture != 0) {
            GlStateManager._deleteTexture(this.swapTexture);
            this.swapTexture = 0;
        }
    }
}

/*
 * Lets IrisPortalTargetResize take over parts of RenderTargets.resizeIfNeeded. The HEAD hook
 * passes the new size and depth format to verifyReady before any resize happens. Each color resize
 * call is offered to consumeColor, and each depth resize call to consumeDepth; the original resize
 * runs only when the helper returns false. The RETURN hook then calls finish with the same
 * arguments, so every call moves through verify, optional consumption and finish in that order.
 */
package com.dorsalio.deltaclient.mixin.iris;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.dorsalio.deltaclient.ultraportal.IrisPortalTargetResize;

import net.irisshaders.iris.gl.texture.DepthBufferFormat;
import net.irisshaders.iris.shaderpack.properties.PackDirectives;
import net.irisshaders.iris.targets.DepthTexture;
import net.irisshaders.iris.targets.RenderTarget;
import net.irisshaders.iris.targets.RenderTargets;

import org.joml.Vector2i;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets prepared portal textures stand in for the color and depth resizes in
 * resizeIfNeeded. The head hook verifies the plan is ready and the return hook
 * finishes it.
 */
@Mixin(value = RenderTargets.class, remap = false)
public abstract class IrisPortalTargetResizeMixin {
    @Inject(
            method =
                    "resizeIfNeeded(IIIILnet/irisshaders/iris/gl/texture/"
                            + "DepthBufferFormat;Lnet/irisshaders/iris/"
                            + "shaderpack/properties/PackDirectives;)Z",
            at = @At("HEAD"),
            require = 1
    )
    private void delta$requireCompletePlan(
            int depthBufferVersion,
            int translucentDepthTexture,
            int width,
            int height,
            DepthBufferFormat depthBufferFormat,
            PackDirectives packDirectives,
            CallbackInfoReturnable<Boolean> callback
    ) {
        // Its return value is ignored and nothing is cancelled, so any refusal has to come from
        // verifyReady itself.
        IrisPortalTargetResize.verifyReady(
                (RenderTargets) (Object) this,
                width,
                height,
                depthBufferFormat
        );
    }

    @WrapOperation(
            method =
                    "resizeIfNeeded(IIIILnet/irisshaders/iris/gl/texture/"
                            + "DepthBufferFormat;Lnet/irisshaders/iris/"
                            + "shaderpack/properties/PackDirectives;)Z",
            at = @At(
                    value = "INVOKE",
                    target =
                            "Lnet/irisshaders/iris/targets/RenderTarget;"
                                    + "resize(Lorg/joml/Vector2i;)V"
            ),
            require = 1
    )
    private void delta$consumePreparedColor(
            RenderTarget target,
            Vector2i dimensions,
            Operation<Void> original
    ) {
        // The color target receives its size as a Vector2i, so x and y are unpacked here. A true
        // result means the prepared texture was used and the Iris resize is skipped entirely.
        if (!IrisPortalTargetResize.consumeColor(
                (RenderTargets) (Object) this,
                target,
                dimensions.x,
                dimensions.y
        )) {
            original.call(target, dimensions);
        }
    }

    @WrapOperation(
            method =
                    "resizeIfNeeded(IIIILnet/irisshaders/iris/gl/texture/"
                            + "DepthBufferFormat;Lnet/irisshaders/iris/"
                            + "shaderpack/properties/PackDirectives;)Z",
            at = @At(
                    value = "INVOKE",
                    target =
                            "Lnet/irisshaders/iris/targets/DepthTexture;"
                                    + "resize(IILnet/irisshaders/iris/gl/"
                                    + "texture/DepthBufferFormat;)V"
            ),
            require = 2
    )
    private void delta$consumePreparedDepth(
            DepthTexture target,
            int width,
            int height,
            DepthBufferFormat format,
            Operation<Void> original
    ) {
        if (!IrisPortalTargetResize.consumeDepth(
                (RenderTargets) (Object) this,
                target,
                width,
                height,
                format
        )) {
            // Reached only when consumeDepth declines, with the original arguments unchanged.
            original.call(target, width, height, format);
        }
    }

    @Inject(
            method =
                    "resizeIfNeeded(IIIILnet/irisshaders/iris/gl/texture/"
                            + "DepthBufferFormat;Lnet/irisshaders/iris/"
                            + "shaderpack/properties/PackDirectives;)Z",
            at = @At("RETURN"),
            require = 1
    )
    private void delta$finishPreparedResize(
            int depthBufferVersion,
            int translucentDepthTexture,
            int width,
            int height,
            DepthBufferFormat depthBufferFormat,
            PackDirectives packDirectives,
            CallbackInfoReturnable<Boolean> callback
    ) {
        // Runs at every return point regardless of the boolean result, and does not change that
        // result.
        IrisPortalTargetResize.finish(
                (RenderTargets) (Object) this,
                width,
                height,
                depthBufferFormat
        );
    }
}

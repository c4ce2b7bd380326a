/*
 * Records, at the end of the ShadowRenderer constructor, whether a portal scene was active. At the
 * end of destroy, it closes the renderer's vanilla buffer source through PortalBufferCleanup only
 * for renderers that were marked. Renderers built outside a portal scene keep their normal
 * teardown.
 */
package com.dorsalio.deltaclient.mixin.iris;

import com.dorsalio.deltaclient.ultraportal.PortalBufferCleanup;
import com.dorsalio.deltaclient.ultraportal.PortalSceneContext;

import net.irisshaders.iris.shadows.ShadowRenderer;
import net.minecraft.class_4599;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Shadow renderers created while a portal scene is active also close their
 * vanilla buffer source when they are destroyed.
 */
@Mixin(value = ShadowRenderer.class, remap = false)
public abstract class IrisPortalShadowBuffersMixin {
    /**
     * The shadow renderer's own buffer source; it is handed to PortalBufferCleanup.closeVanilla
     * only after the original destroy has finished.
     */
    @Shadow @Final private class_4599 buffers;
    /**
     * Set once per instance when the constructor returns. Later changes to the scene state do not
     * affect it, so ownership follows the moment of creation.
     */
    @Unique private boolean delta$portalOwned;

    @Inject(
            method =
                    "<init>(Lnet/irisshaders/iris/pipeline/"
                            + "IrisRenderingPipeline;Lnet/irisshaders/iris/"
                            + "shaderpack/programs/ProgramSource;Lnet/"
                            + "irisshaders/iris/shaderpack/properties/"
                            + "PackDirectives;Lnet/irisshaders/iris/shadows/"
                            + "ShadowRenderTargets;Lnet/irisshaders/iris/shadows/"
                            + "ShadowCompositeRenderer;Lnet/irisshaders/iris/"
                            + "uniforms/custom/CustomUniforms;Z)V",
            at = @At("RETURN"),
            require = 1
    )
    private void delta$markOwnedShadowBuffers(CallbackInfo callback) {
        // Injected at RETURN so the flag reflects the scene state at the end of construction.
        delta$portalOwned = PortalSceneContext.isActive();
    }

    @Inject(
            method = "destroy()V",
            at = @At("RETURN"),
            require = 1
    )
    private void delta$closeRemainingShadowBuffers(CallbackInfo callback) {
        // Runs after the original destroy body. Unmarked renderers skip the extra close, and their
        // buffers are left as destroy leaves them.
        if (delta$portalOwned) {
            PortalBufferCleanup.closeVanilla(buffers);
        }
    }
}

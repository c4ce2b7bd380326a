/*
 * Hooks the head of the static Iris.destroyEverything so PortalIrisBridge.clear runs before Iris
 * tears anything down. The handler is static to match its target, and require = 1 makes loading
 * fail if the method cannot be found.
 */
package com.dorsalio.deltaclient.mixin.iris;

import com.dorsalio.deltaclient.ultraportal.PortalIrisBridge;

import net.irisshaders.iris.Iris;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * When Iris runs destroyEverything, the portal bridge discards its own
 * pipelines at the same point.
 */
@Mixin(value = Iris.class, remap = false)
public abstract class IrisPortalReloadMixin {
    @Inject(
            method = "destroyEverything()V",
            at = @At("HEAD"),
            require = 1
    )
    private static void delta$releaseRemotePipelines(
            CallbackInfo callback
    ) {
        PortalIrisBridge.clear();
    }
}

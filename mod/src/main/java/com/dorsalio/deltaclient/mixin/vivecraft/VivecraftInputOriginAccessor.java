package com.dorsalio.deltaclient.mixin.vivecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.vivecraft.client_vr.provider.ControllerType;
import org.vivecraft.client_vr.provider.openvr_lwjgl.MCOpenVR;

/**
 * Exposes Vivecraft's lookup from an OpenVR input origin to the controller it belongs to.
 */
@Mixin(value = MCOpenVR.class, remap = false)
public interface VivecraftInputOriginAccessor {
    /**
     * Invokes Vivecraft's private getOriginControllerType, so callers can map a raw OpenVR origin
     * handle to its controller.
     */
    @Invoker("getOriginControllerType")
    ControllerType deltaclient$controllerForOrigin(long origin);
}

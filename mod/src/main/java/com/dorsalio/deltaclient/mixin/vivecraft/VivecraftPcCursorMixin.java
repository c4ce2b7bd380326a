/*
 * Hides the mouse-menu quad that Vivecraft draws in its render pass while tracked PC hands are
 * active, by putting that single draw call behind a condition.
 */
package com.dorsalio.deltaclient.mixin.vivecraft;

import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;
import com.dorsalio.deltaclient.vr.vivecraft.VivecraftPcHands;

import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Skips Vivecraft's mouse cursor quad while tracked PC hands are in use.
 */
@Pseudo
@Mixin(
    targets = "org/vivecraft/client_vr/render/helpers/VRPassHelper",
    remap = false
)
public abstract class VivecraftPcCursorMixin {
    /**
     * require = 1 makes mixin application fail if the drawMouseMenuQuad call cannot be found.
     */
    @WrapWithCondition(
        method = "renderAndSubmit(ZLnet/minecraft/class_9779$class_9781;)V",
        at = @At(
            value = "INVOKE",
            target = "Lorg/vivecraft/client_vr/render/helpers/RenderHelper;drawMouseMenuQuad",
        remap = false
        ),
        remap = false,
        require = 1
    )
    private static boolean deltaclient$hidePcCursor(class_332 graphics, int mouseX, int mouseY) {
        // Returning false skips the draw entirely; the arguments are not used.
        return !VivecraftPcHands.hasTrackedPcHands();
    }
}

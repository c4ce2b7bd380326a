/*
 * Repositions tooltips drawn by class_332's method_51435 while VrPcController has an anchor with a
 * positive content size. The positioner runs in the anchor's local space: the screen size becomes
 * the content size and the mouse is shifted by the content origin. The result is then shifted back
 * and clamped with a 4px inset.
 */
package com.dorsalio.deltaclient.mixin.vivecraft;

import com.dorsalio.deltaclient.vr.VivecraftBridge;
import com.dorsalio.deltaclient.vr.VrPcController;
import com.dorsalio.deltaclient.vr.VrPcOverlayBounds;

import net.minecraft.class_332;
import net.minecraft.class_8000;

import org.joml.Vector2i;
import org.joml.Vector2ic;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_332.class)
public abstract class VrPcTooltipMixin {

    @Redirect(
            method = "method_51435(Lnet/minecraft/class_327;Ljava/util/List;IILnet/minecraft/class_8000;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_8000;method_47944(IIIIII)Lorg/joml/Vector2ic;"
            )
    )
    private Vector2ic deltaclient$positionPcTooltip(
            class_8000 positioner,
            int screenWidth,
            int screenHeight,
            int mouseX,
            int mouseY,
            int tooltipWidth,
            int tooltipHeight
    ) {
        VivecraftBridge.ScreenAnchor anchor = VrPcController.anchor();
        if (anchor == null || anchor.getContentWidth() <= 0 || anchor.getContentHeight() <= 0) {
            // With no anchor, or a zero or negative content width or height, the original call
            // runs unchanged.
            return positioner.method_47944(screenWidth, screenHeight, mouseX, mouseY, tooltipWidth, tooltipHeight);
        }
        VrPcOverlayBounds bounds = new VrPcOverlayBounds(
                anchor.getContentX(), anchor.getContentY(),
                anchor.getContentWidth(), anchor.getContentHeight()
        );
        // Example: content at (100, 50) sized 200x120, with the mouse at (130, 80), gives the
        // positioner a 200x120 area with the mouse at (30, 30).
        Vector2ic local = positioner.method_47944(
                bounds.width(), bounds.height(),
                mouseX - bounds.x(), mouseY - bounds.y(),
                tooltipWidth, tooltipHeight
        );
        // Local results are moved back by the content origin. fitX and fitY then keep the tooltip
        // inside the bounds, using its width or height and the 4 inset.
        return new Vector2i(
                bounds.fitX(bounds.x() + local.x(), tooltipWidth, 4),
                bounds.fitY(bounds.y() + local.y(), tooltipHeight, 4)
        );
    }
}

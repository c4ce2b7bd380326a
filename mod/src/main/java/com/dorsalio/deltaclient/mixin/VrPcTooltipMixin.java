/*
 * Repositions tooltips drawn by class_332's method_51435 while a VR PC screen anchor exists. The
 * call to the positioner's method_47944 is redirected. Without a usable anchor it runs with the
 * original arguments. With one, it runs inside the anchor's content rectangle using mouse
 * coordinates relative to that rectangle. The result is then shifted back to screen space and
 * passed through VrPcOverlayBounds.fitX and fitY.
 */
package com.dorsalio.deltaclient.mixin;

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
        // A null anchor, or a content width or height of zero or less, falls back to the unchanged
        // call, so an empty rectangle is never used as the layout area.
        if (anchor == null || anchor.getContentWidth() <= 0 || anchor.getContentHeight() <= 0) {
            return positioner.method_47944(
                    screenWidth, screenHeight, mouseX, mouseY, tooltipWidth, tooltipHeight);
        }

        VrPcOverlayBounds bounds = new VrPcOverlayBounds(
                anchor.getContentX(),
                anchor.getContentY(),
                anchor.getContentWidth(),
                anchor.getContentHeight()
        );
        // The rectangle's size replaces the screen size and the mouse is measured from its origin;
        // with content x at 100 and mouse x at 130, the positioner sees mouse x 30.
        Vector2ic local = positioner.method_47944(
                bounds.width(),
                bounds.height(),
                mouseX - bounds.x(),
                mouseY - bounds.y(),
                tooltipWidth,
                tooltipHeight
        );
        // Adding the origin back turns the local result into screen coordinates; fitX and fitY
        // each receive the tooltip's size on that axis and the value 4.
        return new Vector2i(
                bounds.fitX(bounds.x() + local.x(), tooltipWidth, 4),
                bounds.fitY(bounds.y() + local.y(), tooltipHeight, 4)
        );
    }
}

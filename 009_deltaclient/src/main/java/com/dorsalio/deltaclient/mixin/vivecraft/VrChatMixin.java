/*
 * Adapts the class_338 chat component to VR layouts. The bottom margin constant 40 is swapped for
 * VrChatHud.bottomMargin in rendering and in both mouse-hit methods, so the drawn and clickable
 * areas move together. VrRealtimeBattleHud narrows the width. VrChatLayout recomputes the visible
 * line count whenever the margin differs from 40.
 */
package com.dorsalio.deltaclient.mixin.vivecraft;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.dorsalio.deltaclient.vr.VrChatHud;
import com.dorsalio.deltaclient.vr.VrChatLayout;
import com.dorsalio.deltaclient.vr.VrRealtimeBattleHud;

import net.minecraft.class_310;
import net.minecraft.class_338;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(class_338.class)
public abstract class VrChatMixin {

    @Shadow
    @Final
    private class_310 field_2062;

    @Shadow
    public abstract double method_1814();

    @Shadow
    private int method_44752() {
        // The shadow body never runs. Mixin links calls to the target's own method_44752.
        throw new AssertionError();
    }

    // Replaces the 40px bottom margin of the chat with the VR margin.
    @ModifyConstant(method = "method_1805(Lnet/minecraft/class_332;IIIZ)V", constant = @Constant(intValue = 40))
    private int deltaclient$vrChatRenderMargin(int vanillaMargin) {
        return VrChatHud.bottomMargin(vanillaMargin, method_1814());
    }

    @ModifyConstant(method = {
            "method_44724(D)D",
            "method_27146(DD)Z"
    }, constant = @Constant(doubleValue = 40.0))
    private double deltaclient$vrChatMouseMargin(double vanillaMargin) {
        // The double margin is cast to int for VrChatHud and widened back on return. Any
        // fractional part would be lost, but the constant 40.0 converts exactly.
        return VrChatHud.bottomMargin((int) vanillaMargin, method_1814());
    }

    // Narrows the chat to leave room for the VR move panel.
    @ModifyReturnValue(method = "method_1811()I", at = @At("RETURN"))
    private int deltaclient$reserveVrMovePanel(int vanillaWidth) {
        return VrRealtimeBattleHud.chatWidth(vanillaWidth, method_1814());
    }

    // With a VR margin in place, limits the page to the lines that still fit.
    @ModifyReturnValue(method = "method_1813()I", at = @At("RETURN"))
    private int deltaclient$fitVrChatPage(int vanillaLines) {
        // Asks for the margin using the vanilla value 40. If 40 comes back unchanged, no VR margin
        // applies and the vanilla line count is kept.
        int margin = VrChatHud.bottomMargin(40, method_1814());
        if (margin == 40) return vanillaLines;
        // Works from the height read through field_2062.method_22683().method_4502(), plus the
        // margin, method_1814() and method_44752(). All of these are read fresh on each call.
        return VrChatLayout.visibleLines(
                vanillaLines,
                this.field_2062.method_22683().method_4502(),
                margin,
                method_1814(),
                method_44752());
    }
}

/*
 * Adjusts five class_338 methods for VR. The int constant 40 in method_1805 and the double 40.0 in
 * method_44724 and method_27146 are replaced with VrChatHud.bottomMargin, so drawing and mouse
 * hit-testing share one margin. The line count from method_1813 is refit to that margin, and the
 * width from method_1811 is passed through VrRealtimeBattleHud.chatWidth. Every hook reads
 * method_1814 as an input.
 */
package com.dorsalio.deltaclient.mixin;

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
        // A @Shadow method's body is discarded by Mixin, and calls are linked to the target's own
        // method_44752, so this throw never runs.
        throw new AssertionError();
    }

    @ModifyConstant(
            method = "method_1805(Lnet/minecraft/class_332;IIIZ)V",
            constant = @Constant(intValue = 40)
    )
    private int deltaclient$vrChatRenderMargin(int vanillaMargin) {
        return VrChatHud.bottomMargin(vanillaMargin, method_1814());
    }

    @ModifyConstant(
            method = {
                    "method_44724(D)D",
                    "method_27146(DD)Z",
            },
            constant = @Constant(doubleValue = 40.0)
    )
    private double deltaclient$vrChatMouseMargin(double vanillaMargin) {
        // The margin is cast to int for bottomMargin and widened back to double, so any fraction
        // is dropped; with the vanilla 40.0 the round trip is exact.
        return VrChatHud.bottomMargin((int) vanillaMargin, method_1814());
    }

    @ModifyReturnValue(method = "method_1813()I", at = @At("RETURN"))
    private int deltaclient$fitVrChatPage(int vanillaLines) {
        // Starting from 40 reproduces the margin used by the render and mouse hooks. If
        // bottomMargin leaves it at 40, nothing changed and the vanilla line count is returned as
        // is.
        int margin = VrChatHud.bottomMargin(40, method_1814());
        if (margin == 40) return vanillaLines;
        // Otherwise the count is recomputed from the vanilla count, the value of method_4502 on
        // the client's method_22683, the new margin, method_1814 and method_44752.
        return VrChatLayout.visibleLines(
                vanillaLines,
                field_2062.method_22683().method_4502(),
                margin,
                method_1814(),
                method_44752()
        );
    }

    @ModifyReturnValue(method = "method_1811()I", at = @At("RETURN"))
    private int deltaclient$reserveVrMovePanel(int vanillaWidth) {
        return VrRealtimeBattleHud.chatWidth(vanillaWidth, method_1814());
    }
}

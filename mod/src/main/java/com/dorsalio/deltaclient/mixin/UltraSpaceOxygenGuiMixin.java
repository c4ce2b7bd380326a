/*
 * After class_329.method_58478 returns, draws UltraSpaceOxygenHud with the same context, player
 * and four int arguments the original received, so the oxygen display is drawn after that method's
 * own output.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceOxygenHud;

import net.minecraft.class_1657;
import net.minecraft.class_329;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public abstract class UltraSpaceOxygenGuiMixin {
    @Inject(method = "method_58478(Lnet/minecraft/class_332;Lnet/minecraft/class_1657;IIII)V", at = @At("RETURN"))
    private static void deltaclient$renderUltraSpaceOxygen(
            class_332 context,
            class_1657 player,
            int y,
            int rows,
            int rowHeight,
            int x,
            CallbackInfo ci
    ) {
        // Injected at RETURN, so this also runs before every early return in the original, with
        // the arguments passed through in their original order.
        UltraSpaceOxygenHud.render(context, player, y, rows, rowHeight, x);
    }
}

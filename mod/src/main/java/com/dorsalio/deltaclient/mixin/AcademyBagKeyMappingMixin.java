package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.academy.pokebag.AcademyBagInputPriority;

import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands the game's key presses, releases and clicks to AcademyBagInputPriority, which lets the
 * Academy bag key take the physical key before the other bindings on it.
 */
@Mixin(class_304.class)
public class AcademyBagKeyMappingMixin {

    @Inject(method = "method_1416", at = @At("HEAD"), cancellable = true)
    private static void deltaclient$academyBagSetDown(class_3675.class_306 key, boolean pressed, CallbackInfo ci) {
        if (!pressed) {
            AcademyBagInputPriority.release(key);
        } else if (AcademyBagInputPriority.press(key)) {
            ci.cancel();
        }
    }

    @Inject(method = "method_1420", at = @At("HEAD"), cancellable = true)
    private static void deltaclient$academyBagClick(class_3675.class_306 key, CallbackInfo ci) {
        if (AcademyBagInputPriority.click(key)) {
            ci.cancel();
        }
    }
}

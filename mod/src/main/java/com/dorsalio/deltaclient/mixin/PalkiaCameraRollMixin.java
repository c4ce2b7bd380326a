/*
 * After method_3198 prepares the view pose stack, rotates it by PalkiaCutscene.rollDegrees around
 * the class_7833.field_40718 axis.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.palkia.PalkiaCutscene;

import net.minecraft.class_4587;
import net.minecraft.class_757;
import net.minecraft.class_7833;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applies the Palkia cutscene's camera roll to the view pose stack.
 */
@Mixin(class_757.class)
public abstract class PalkiaCameraRollMixin {

    @Inject(method = "method_3198(Lnet/minecraft/class_4587;F)V", at = @At("TAIL"))
    private void deltaclient$applyPalkiaRoll(class_4587 poseStack, float partialTicks, CallbackInfo ci) {
        float roll = PalkiaCutscene.rollDegrees(partialTicks);
        // A roll of exactly 0 leaves the stack untouched. A roll of, say, 15 adds a single
        // 15-degree rotation on top of the original pose.
        if (roll != 0f) {
            poseStack.method_22907(class_7833.field_40718.rotationDegrees(roll));
        }
    }
}

/*
 * A single HEAD hook on method_18669 decides, from DeltaMusicPlayer, whether the original runs.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.sound.DeltaMusicPlayer;

import net.minecraft.class_1113;
import net.minecraft.class_1142;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stops and suppresses vanilla music while Delta music is active.
 */
@Mixin(class_1142.class)
public class MusicManagerMixin {
    @Shadow
    @Nullable
    private class_1113 field_5574;

    @Inject(method = "method_18669()V", at = @At("HEAD"), cancellable = true)
    private void deltaclient$suppressVanillaMusic(CallbackInfo ci) {
        if (!DeltaMusicPlayer.INSTANCE.isMusicActive()) {
            return;
        }

        // The held field_5574 is passed to method_4870 on method_1483's result and then cleared,
        // so later calls find null and skip this step. The cancel happens on every call while
        // Delta music is active, whether or not anything was held.
        if (this.field_5574 != null) {
            class_310.method_1551().method_1483().method_4870(this.field_5574);
            this.field_5574 = null;
        }
        ci.cancel();
    }
}

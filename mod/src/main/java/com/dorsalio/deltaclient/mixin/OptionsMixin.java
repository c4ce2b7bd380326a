/*
 * Calls ConfigBackup.mirrorOptions each time the hooked method_1640 of class_315 completes
 * normally.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.util.ConfigBackup;

import net.minecraft.class_315;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_315.class)
public abstract class OptionsMixin {
    /**
     * TAIL injection fires only after the method body finishes, so the mirror sees the options in
     * their finished state.
     */
    @Inject(method = "method_1640()V", at = @At("TAIL"))
    private void deltaclient$mirrorSavedOptions(CallbackInfo ci) {
        ConfigBackup.mirrorOptions();
    }
}

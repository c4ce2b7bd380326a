/*
 * Marks the start of a switch in SwitchTimeline at the head of class_634's method_52798 handler.
 */
package com.dorsalio.deltaclient.mixin.perf;

import com.dorsalio.deltaclient.perf.SwitchTimeline;

import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_8588;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_634.class)
public class ClientPacketListenerPerfMixin {

    @Inject(method = "method_52798(Lnet/minecraft/class_8588;)V", at = @At("HEAD"))
    private void deltaclient$switchStart(class_8588 packet, CallbackInfo ci) {
        // Uses the same main-thread test as the configuration hooks. As a result, onSwitchStart is
        // only ever called from that thread.
        if (class_310.method_1551().method_18854()) {
            SwitchTimeline.INSTANCE.onSwitchStart();
        }
    }
}

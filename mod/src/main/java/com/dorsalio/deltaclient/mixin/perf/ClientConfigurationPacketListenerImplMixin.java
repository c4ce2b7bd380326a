/*
 * Times three configuration-phase handlers of class_8674 through SwitchTimeline. Registry data,
 * tags and finish each open a named stage at HEAD and close it at TAIL with an item count. The
 * stage name string is what pairs a begin with its end, so the two literals in each pair must stay
 * identical. Begins are gated on deltaclient$onMainThread, while ends are called without that
 * test.
 */
package com.dorsalio.deltaclient.mixin.perf;

import com.dorsalio.deltaclient.perf.SwitchTimeline;

import net.minecraft.class_2790;
import net.minecraft.class_310;
import net.minecraft.class_8674;
import net.minecraft.class_8733;
import net.minecraft.class_8734;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_8674.class)
public class ClientConfigurationPacketListenerImplMixin {

    // Stages are only opened when the handler runs on the client main thread.
    private static boolean deltaclient$onMainThread() {
        // Shared by all three begin hooks, so they use one identical thread test, evaluated fresh
        // on every call.
        return class_310.method_1551().method_18854();
    }

    @Inject(method = "method_52795(Lnet/minecraft/class_8734;)V", at = @At("HEAD"))
    private void deltaclient$registryDataBegin(class_8734 packet, CallbackInfo ci) {
        if (deltaclient$onMainThread()) {
            SwitchTimeline.INSTANCE.stageBegin("registry_data");
        }
    }

    @Inject(method = "method_52795(Lnet/minecraft/class_8734;)V", at = @At("TAIL"))
    private void deltaclient$registryDataEnd(class_8734 packet, CallbackInfo ci) {
        // Reports the size of comp_2259() as the stage count. For example, a packet holding 12
        // entries closes registry_data with 12.
        SwitchTimeline.INSTANCE.stageEnd("registry_data", packet.comp_2259().size());
    }

    @Inject(method = "method_11126(Lnet/minecraft/class_2790;)V", at = @At("HEAD"))
    private void deltaclient$tagsBegin(class_2790 packet, CallbackInfo ci) {
        if (deltaclient$onMainThread()) {
            SwitchTimeline.INSTANCE.stageBegin("tags");
        }
    }

    @Inject(method = "method_11126(Lnet/minecraft/class_2790;)V", at = @At("TAIL"))
    private void deltaclient$tagsEnd(class_2790 packet, CallbackInfo ci) {
        // Records the size of method_12000() as the count for the tags stage.
        SwitchTimeline.INSTANCE.stageEnd("tags", packet.method_12000().size());
    }

    @Inject(method = "method_52794(Lnet/minecraft/class_8733;)V", at = @At("HEAD"))
    private void deltaclient$finishBegin(class_8733 packet, CallbackInfo ci) {
        if (deltaclient$onMainThread()) {
            SwitchTimeline.INSTANCE.stageBegin("finish");
        }
    }

    @Inject(method = "method_52794(Lnet/minecraft/class_8733;)V", at = @At("TAIL"))
    private void deltaclient$finishEnd(class_8733 packet, CallbackInfo ci) {
        // The finish stage has no list to measure, so its count is always 0.
        SwitchTimeline.INSTANCE.stageEnd("finish", 0);
    }
}

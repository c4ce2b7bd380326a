/*
 * Forces class_1297.method_5851 to return true for any instance that
 * RealtimePreBattleClientState.shouldOutline accepts.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.battle.realtime.RealtimePreBattleClientState;

import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1297.class)
public abstract class RealtimeTargetOutlineMixin {

    @Inject(
        method = "method_5851()Z",
        at = @At("HEAD"),
        cancellable = true
    )
    private void deltaclient$outlineRealtimeTarget(CallbackInfoReturnable<Boolean> cir) {
        // The cast goes through Object because the mixin class is not a class_1297 subtype at
        // compile time.
        class_1297 self = (class_1297) (Object) this;
        // Only a true answer is forced. When shouldOutline is false, the original method decides.
        if (RealtimePreBattleClientState.shouldOutline(self)) {
            cir.setReturnValue(true);
        }
    }
}

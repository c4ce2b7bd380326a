/*
 * Overrides the result of method_4056 at its head, but only for an NPCEntity whose aspects contain
 * snow-cloak-decoy. Every other entity, including NPCs without that aspect, falls through to the
 * original check. The aspect string must match exactly.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.entity.npc.NPCEntity;

import net.minecraft.class_1309;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reports NPCs carrying the {@code snow-cloak-decoy} aspect as not body-visible, so the
 * living entity renderer draws them see-through.
 */
@Mixin(class_922.class)
abstract class SnowCloakDecoyRendererMixin {

    @Inject(method = "method_4056(Lnet/minecraft/class_1309;)Z", at = @At("HEAD"), cancellable = true)
    private void delta$translucentDecoy(class_1309 entity, CallbackInfoReturnable<Boolean> cir) {
        if ((Object) entity instanceof NPCEntity npc && npc.getAspects().contains("snow-cloak-decoy")) {
            cir.setReturnValue(false);
        }
    }
}

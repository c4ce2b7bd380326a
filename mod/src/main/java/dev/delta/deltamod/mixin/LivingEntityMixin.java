/*
 * Rewrites the movement vector passed to class_1309.method_6091 before that method uses it. A
 * non-null result from TeleportPadClient's lock takes priority; otherwise MovementPlateClient's
 * result is used.
 */
package dev.delta.deltamod.mixin;

import dev.delta.deltamod.client.MovementPlateClient;
import dev.delta.deltamod.client.TeleportPadClient;

import net.minecraft.class_1309;
import net.minecraft.class_243;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_1309.class)
public class LivingEntityMixin {
    @ModifyVariable(method = "method_6091(Lnet/minecraft/class_243;)V", at = @At("HEAD"), argsOnly = true)
    private class_243 delta$movementControl(class_243 travelVector) {
        class_1309 self = (class_1309) (Object) this;
        class_243 frozen = TeleportPadClient.INSTANCE.applyMovementLock(self, travelVector);
        // A null result means no lock applies, so the plate handler then receives the untouched
        // original vector.
        if (frozen != null) {
            return frozen;
        }
        return MovementPlateClient.INSTANCE.applyForcedMovement(self, travelVector);
    }
}

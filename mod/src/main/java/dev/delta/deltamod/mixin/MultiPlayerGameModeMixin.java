/*
 * Intercepts method_2896 calls on class_636 and offers each one to six client handlers in a fixed
 * order before the original method runs. When a handler claims the call, the original is cancelled
 * with class_1269.field_21466 as its result. When none claims it, the original proceeds unchanged.
 */
package dev.delta.deltamod.mixin;

import dev.delta.deltamod.client.DungeonCornerClient;
import dev.delta.deltamod.client.DungeonCreatorClient;
import dev.delta.deltamod.client.DungeonMarkerClient;
import dev.delta.deltamod.client.ElevatorClient;
import dev.delta.deltamod.client.MovementPlateClient;
import dev.delta.deltamod.client.TeleportPadClient;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_3965;
import net.minecraft.class_636;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_636.class)
public class MultiPlayerGameModeMixin {
    @Inject(method = "method_2896(Lnet/minecraft/class_746;Lnet/minecraft/class_1268;Lnet/minecraft/class_3965;)Lnet/minecraft/class_1269;", at = @At("HEAD"), cancellable = true)
    private void delta$openElevatorOnSneak(class_746 player, class_1268 hand, class_3965 hitResult, CallbackInfoReturnable<class_1269> cir) {
        // The || chain stops at the first handler that returns true, so elevator handling wins
        // over the plate, pad and dungeon handlers, and later handlers are never asked; reordering
        // the chain changes which handler wins.
        if (ElevatorClient.INSTANCE.handleSneakInteract(player, hand, hitResult)
                || MovementPlateClient.INSTANCE.handleSneakInteract(player, hand, hitResult)
                || TeleportPadClient.INSTANCE.handleSneakInteract(player, hand, hitResult)
                || DungeonCreatorClient.INSTANCE.handleInteract(player, hand, hitResult)
                || DungeonMarkerClient.INSTANCE.handleInteract(player, hand, hitResult)
                || DungeonCornerClient.INSTANCE.handleInteract(player, hand, hitResult)) {
            cir.setReturnValue(class_1269.field_21466);
        }
    }
}

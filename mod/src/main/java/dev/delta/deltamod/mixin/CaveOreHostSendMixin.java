/*
 * Runs after the chunk map's static step that hands a loaded chunk on to a player's chunk sender,
 * and passes both to CaveOreHostStorage.send, which answers only for players in the Grand
 * Underground. The step is picked by its descriptor (a player and a world chunk, no result).
 */
package dev.delta.deltamod.mixin;

import dev.delta.deltamod.world.ore.CaveOreHostStorage;

import net.minecraft.class_2818;
import net.minecraft.class_3222;
import net.minecraft.class_3898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Sends a chunk's ore hosts to the player the chunk is sent to. */
@Mixin(class_3898.class)
public abstract class CaveOreHostSendMixin {
    @Inject(method = "*(Lnet/minecraft/class_3222;Lnet/minecraft/class_2818;)V", at = @At("TAIL"))
    private static void delta$sendOreHosts(class_3222 player, class_2818 chunk, CallbackInfo callback) {
        CaveOreHostStorage.send(player, chunk);
    }
}

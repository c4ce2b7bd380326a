/*
 * Adds one to PokemonRenderStats.flushes at the start of either of two class_286 methods that take
 * a class_9801, whatever the buffer holds.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.render.pokemon.PokemonRenderStats;

import net.minecraft.class_286;
import net.minecraft.class_9801;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Counts buffer uploads (draw submissions) for the Pokemon render stats.
@Mixin(class_286.class)
public class BufferUploaderStatsMixin {

    /**
     * Both targets share one handler, so a call to either counts once, and nothing here limits the
     * count to Pokemon rendering.
     */
    @Inject(method = {
            "method_43433(Lnet/minecraft/class_9801;)V",
            "method_43437(Lnet/minecraft/class_9801;)V"
    }, at = @At("HEAD"))
    private static void deltaclient$countFlush(class_9801 meshData, CallbackInfo ci) {
        PokemonRenderStats.flushes++;
    }
}

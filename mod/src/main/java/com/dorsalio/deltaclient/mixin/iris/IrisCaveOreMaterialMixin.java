/*
 * Neutralises two block-context getters whenever CaveOreShaderContext.background() is true. In
 * that case each returns 0 from its head, so the real id or emission is never computed; otherwise
 * both run unchanged. require = 1 makes startup fail if either target is missing.
 */
package com.dorsalio.deltaclient.mixin.iris;

import dev.delta.deltamod.client.ore.CaveOreShaderContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "net/irisshaders/iris/vertices/sodium/terrain/BlockContextHolder", remap = false)
public abstract class IrisCaveOreMaterialMixin {
    // Background geometry reports a neutral block id to the shader pack.
    @Inject(method = "getBlockId()I", at = @At("HEAD"), cancellable = true, require = 1)
    private void delta$neutralOreBackground(CallbackInfoReturnable<Integer> cir) {
        // Setting a value on a cancellable HEAD callback skips the original body entirely.
        if (CaveOreShaderContext.background()) cir.setReturnValue(0);
    }

    // Background geometry reports no emission to the shader pack.
    @Inject(method = "getBlockEmission()B", at = @At("HEAD"), cancellable = true, require = 1)
    private void delta$noMineralEmissionInHost(CallbackInfoReturnable<Byte> cir) {
        // The cast is needed because the callback is typed Byte, and an int literal would box to
        // Integer.
        if (CaveOreShaderContext.background()) cir.setReturnValue((byte) 0);
    }
}

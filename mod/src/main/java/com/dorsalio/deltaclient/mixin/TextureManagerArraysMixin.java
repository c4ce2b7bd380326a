/*
 * Calls TextureArrays.textureReplaced with the id whenever class_1060 registers a texture under an
 * id (method_4616) or releases one (method_4615). Both hooks run at the head, before the original
 * method. Both pass only the id, so TextureArrays cannot tell a register from a release.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.render.pokemon.TextureArrays;

import net.minecraft.class_1044;
import net.minecraft.class_1060;
import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1060.class)
public class TextureManagerArraysMixin {

    // Something else owns this id; a compacted layer referencing it would
    // keep sampling the old content. Registered = may be dynamic  -  conservative.
    @Inject(method = "method_4616(Lnet/minecraft/class_2960;Lnet/minecraft/class_1044;)V", at = @At("HEAD"))
    private void deltaclient$dropArrayCopyOnRegister(class_2960 id, class_1044 texture, CallbackInfo ci) {
        TextureArrays.textureReplaced(id);
    }

    @Inject(method = "method_4615(Lnet/minecraft/class_2960;)V", at = @At("HEAD"))
    private void deltaclient$dropArrayCopyOnRelease(class_2960 id, CallbackInfo ci) {
        TextureArrays.textureReplaced(id);
    }
}

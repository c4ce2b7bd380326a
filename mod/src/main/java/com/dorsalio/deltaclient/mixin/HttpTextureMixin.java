/*
 * Hooks the end of the downloaded skin's image upload and passes the texture's method_4624 result
 * to TextureArrays.sourceChanged.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.render.pokemon.TextureArrays;

import net.minecraft.class_1011;
import net.minecraft.class_1044;
import net.minecraft.class_1046;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tells {@link TextureArrays} that a downloaded skin's texture has changed once its image has been uploaded.
 */
@Mixin(class_1046.class)
public class HttpTextureMixin {

    @Inject(method = "method_4531(Lnet/minecraft/class_1011;)V", at = @At("TAIL"))
    private void deltaclient$refreshSkinArray(class_1011 image, CallbackInfo ci) {
        // TAIL placement makes the notification follow the upload, and the cast through Object
        // lets this instance be treated as class_1044.
        TextureArrays.sourceChanged(((class_1044) (Object) this).method_4624());
    }
}

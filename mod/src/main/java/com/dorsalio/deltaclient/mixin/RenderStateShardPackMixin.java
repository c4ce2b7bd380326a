/*
 * Hooks the head of class_4668's method_23518, so PackBatch is handed the shard instance before
 * that method's own body runs. The injector never cancels, so the stock body always follows.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.render.pokemon.PackBatch;

import net.minecraft.class_4668;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Notifies {@link PackBatch} whenever a render state is cleared. */
@Mixin(class_4668.class)
public class RenderStateShardPackMixin {

    @Inject(method = "method_23518()V", at = @At("HEAD"))
    private void deltaclient$drawPackBatch(CallbackInfo ci) {
        PackBatch.onClearState((class_4668) (Object) this);
    }
}

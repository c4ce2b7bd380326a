/*
 * Passes the renderer map to DeltaClient.INSTANCE.onAddLayer every time class_898 runs reload.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.DeltaClient;

import java.util.Map;

import net.minecraft.class_1657;
import net.minecraft.class_3300;
import net.minecraft.class_897;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_898.class)
public class EntityRenderDispatcherMixin {

    @Shadow
    private Map<String, class_897<? extends class_1657>> field_4687;

    /**
     * TAIL runs after reload's body, so onAddLayer receives field_4687 as reload left it. Its
     * String keys map to renderers of class_1657 subtypes.
     */
    @Inject(method = "reload", at = @At("TAIL"))
    public void resourceManagerReloadHook(class_3300 resourceManager, CallbackInfo ci) {
        DeltaClient.INSTANCE.onAddLayer(this.field_4687);
    }
}

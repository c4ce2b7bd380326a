package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.DeltaClient;

import java.util.Map;

import net.minecraft.class_1657;
import net.minecraft.class_3300;
import net.minecraft.class_8685;
import net.minecraft.class_897;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets the client add render layers to player renderers once they are rebuilt.
 */
@Mixin(class_898.class)
public class EntityRenderDispatcherMixin {
    @Shadow private Map<class_8685.class_7920, class_897<? extends class_1657>> field_4687;

    /**
     * At TAIL the player renderer map has been refilled by the reload, so layers are added to the
     * new renderers after each resource reload.
     */
    @Inject(method = "Lnet/minecraft/class_898;method_14491(Lnet/minecraft/class_3300;)V", at = @At(value = "TAIL"))
    public void resourceManagerReloadHook(class_3300 manager, CallbackInfo ci) {
        DeltaClient.INSTANCE.onAddLayer(field_4687);
    }

}

/*
 * Intercepts entity events on class_1680 whose item carries an IsWaterShuriken key in its
 * field_49628 component. For these, event id 3 is replaced by a cobblemon:water_shuriken_splash
 * snowstorm particle at the entity's position. Other ids, and items without the key, fall through
 * to the original handler.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.net.effect.SpawnSnowstormParticleHandler;
import com.cobblemon.mod.common.net.messages.client.effect.SpawnSnowstormParticlePacket;

import net.minecraft.class_1680;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1680.class)
public class SnowballMixin {

    @Inject(method = "method_5711(B)V", at = @At("HEAD"), cancellable = true)
    private void bloom$handleEntityEvent(byte id, CallbackInfo ci) {
        class_1680 entity = (class_1680) (Object) this;
        class_1799 item = entity.method_7495();

        // Without the component the original runs, and the component read below is never
        // attempted.
        if (!item.method_57826(class_9334.field_49628)) {
            return;
        }

        class_9279 data = item.method_57824(class_9334.field_49628);

        // method_57450 checks for the key by name; if the key is missing, the default behaviour is
        // kept.
        if (!data.method_57450("IsWaterShuriken")) {
            return;
        }

        if (id == 3) {
            // The packet is built locally and passed straight to the handler instance, along with
            // the class_310 instance, instead of arriving over the network.
            class_243 position = new class_243(entity.method_23317(), entity.method_23318(), entity.method_23321());
            SpawnSnowstormParticlePacket packet = new SpawnSnowstormParticlePacket(
                class_2960.method_60654("cobblemon:water_shuriken_splash"),
                position
            );
            SpawnSnowstormParticleHandler.INSTANCE.handle(packet, class_310.method_1551());
            // Cancelling skips the original handling of event 3 for these items only.
            ci.cancel();
        }
    }
}

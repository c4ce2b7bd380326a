/*
 * Watches every packet sent through class_2535. When a packet is a class_2856 whose comp_2164()
 * value returns true from method_55627(), it passes that packet's comp_2163() value to
 * WelcomeClientHooks.onPackFinished.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.gui.welcome.WelcomeClientHooks;

import net.minecraft.class_2535;
import net.minecraft.class_2596;
import net.minecraft.class_2856;
import net.minecraft.class_7648;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2535.class)
public class WelcomePackResponseMixin {

    @Inject(method = "method_52906(Lnet/minecraft/class_2596;Lnet/minecraft/class_7648;Z)V", at = @At("HEAD"))
    private void deltaclient$welcomePackFinished(class_2596<?> packet, class_7648 listener, boolean flush, CallbackInfo ci) {
        // This runs at HEAD, before the method's own body and whatever the flush flag is. Packets
        // of any other type pass through untouched.
        if ((Object) packet instanceof class_2856 response
                && response.comp_2164().method_55627()) {
            WelcomeClientHooks.onPackFinished(response.comp_2163());
        }
    }
}

/*
 * Forwards resource pack push and pop packets from class_8673 to WelcomeClientHooks. Each hook
 * runs at the head of its handler, before the original handling.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.gui.welcome.WelcomeClientHooks;

import java.util.UUID;

import net.minecraft.class_2720;
import net.minecraft.class_8673;
import net.minecraft.class_9053;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tells the welcome screen hooks about resource packs pushed or popped by the server, from the
 * packet handlers.
 */
@Mixin(class_8673.class)
public class WelcomePackPushMixin {

    @Inject(method = "method_52784(Lnet/minecraft/class_2720;)V", at = @At("HEAD"))
    private void deltaclient$welcomePackPushed(class_2720 packet, CallbackInfo ci) {
        WelcomeClientHooks.onPackPushed(packet.comp_2158());
    }

    @Inject(method = "method_55512(Lnet/minecraft/class_9053;)V", at = @At("HEAD"))
    private void deltaclient$welcomePackPopped(class_9053 packet, CallbackInfo ci) {
        // An empty result from comp_2157 is passed on as null, so onPackPopped receives null when
        // the packet carries no id.
        WelcomeClientHooks.onPackPopped((UUID) packet.comp_2157().orElse(null));
    }
}

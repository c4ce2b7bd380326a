/*
 * Before method_4054 renders a living entity, class_1531 instances that
 * PokeGamesCorpseRenderer.isCorpse accepts are drawn by a corpse renderer. It then calls the
 * superclass method_3936 and cancels the rest of the original render. All other entities render
 * unchanged.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.gui.pokegames.PokeGamesCorpseRenderer;

import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_897;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_922.class)
public abstract class PokeGamesCorpseRendererMixin<T extends class_1309> extends class_897<T> {

    /**
     * One corpse renderer per renderer instance, created on the first corpse and reused after
     * that.
     */
    @Unique
    private PokeGamesCorpseRenderer deltaclient$pokeGamesCorpses;

    protected PokeGamesCorpseRendererMixin(class_5617.class_5618 context) {
        super(context);
    }

    @Inject(method = "method_4054(Lnet/minecraft/class_1309;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V", at = @At("HEAD"), cancellable = true)
    private void deltaclient$renderPokeGamesCorpse(T entity, float yaw, float partialTicks,
                                                   class_4587 poses, class_4597 buffers,
                                                   int light, CallbackInfo ci) {
        // The pattern binds stand only for class_1531 entities; anything else returns early and
        // renders normally.
        if (!(entity instanceof class_1531 stand) || !PokeGamesCorpseRenderer.isCorpse(stand)) {
            return;
        }

        if (deltaclient$pokeGamesCorpses == null) {
            deltaclient$pokeGamesCorpses = new PokeGamesCorpseRenderer();
        }
        deltaclient$pokeGamesCorpses.render(stand, yaw, poses, buffers, light);
        // A super call reaches class_897's method_3936 with the same arguments, bypassing any
        // override in class_922.
        super.method_3936(entity, yaw, partialTicks, poses, buffers, light);
        // Cancelled after both calls so the original method_4054 body does not draw the corpse
        // again.
        ci.cancel();
    }
}

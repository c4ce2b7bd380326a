/*
 * Suppresses the wild shiny sounds for an entity when RogueOwnShiny.skipWildShinyEffects says so,
 * by cancelling playWildShinySounds at its start.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.entity.PokemonClientDelegate;
import com.dorsalio.deltaclient.battle.RogueOwnShiny;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PokemonClientDelegate.class, remap = false)
public abstract class PokemonClientDelegateRogueShinyMixin {

    @Inject(method = "playWildShinySounds()V", at = @At("HEAD"), cancellable = true,
        remap = false)
    private void deltaclient$quietOwnRogueShiny(CallbackInfo ci) {
        // Any RuntimeException from the lookup is swallowed; in that case the call is not
        // cancelled and the sounds play as normal.
        try {
            if (RogueOwnShiny.skipWildShinyEffects(((PokemonClientDelegate) (Object) this)
                .getCurrentEntity())) {
                ci.cancel();
            }
        } catch (RuntimeException ignored) {}
    }
}

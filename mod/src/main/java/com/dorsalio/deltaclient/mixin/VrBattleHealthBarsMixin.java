/*
 * Adds VR battle health bar drawing to the end of Cobblemon's PokemonRenderer.render for each
 * Pokemon entity it renders.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.render.pokemon.PokemonRenderer;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dorsalio.deltaclient.vr.VrBattleHealthBars;

import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PokemonRenderer.class)
public abstract class VrBattleHealthBarsMixin {

    /**
     * At TAIL the renderer's own drawing has finished, so VrBattleHealthBars.render works after it
     * with the same pose stack and buffer source.
     */
    @Inject(
            method = "render(Lcom/cobblemon/mod/common/entity/pokemon/PokemonEntity;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V",
            at = @At("TAIL")
    )
    private void deltaclient$renderVrBattleHealth(
            PokemonEntity entity,
            float yaw,
            float partialTicks,
            class_4587 matrices,
            class_4597 buffers,
            int packedLight,
            CallbackInfo ci
    ) {
        // Only the entity, partial tick, matrices and buffers are forwarded; yaw and packed light
        // are dropped.
        VrBattleHealthBars.render(entity, partialTicks, matrices, buffers);
    }
}

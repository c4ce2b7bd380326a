/*
 * Draws the VR wild battle prompt after Cobblemon's PokemonRenderer.render finishes for each
 * Pokemon entity.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.render.pokemon.PokemonRenderer;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dorsalio.deltaclient.vr.VrWildBattlePrompt;

import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PokemonRenderer.class)
public abstract class VrWildBattlePromptMixin {

    /**
     * At TAIL the renderer's own drawing is done, so VrWildBattlePrompt.render works afterwards
     * with the same pose stack and buffer source. Yaw and packed light are not passed on.
     * VrBattleHealthBarsMixin hooks the same method at the same point.
     */
    @Inject(
            method = "render(Lcom/cobblemon/mod/common/entity/pokemon/PokemonEntity;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V",
            at = @At("TAIL")
    )
    private void deltaclient$renderVrWildBattlePrompt(
            PokemonEntity entity,
            float yaw,
            float partialTicks,
            class_4587 matrices,
            class_4597 buffers,
            int packedLight,
            CallbackInfo ci
    ) {
        VrWildBattlePrompt.render(entity, partialTicks, matrices, buffers);
    }
}

/*
 * Adds a TAIL hook to Cobblemon's PokemonRenderer.render that passes the entity, partial tick and
 * the same render buffers to VrWildBattlePrompt.render. It runs after each Pokemon's own drawing,
 * with the pose stack as render left it.
 */
package com.dorsalio.deltaclient.mixin.vivecraft;

import com.cobblemon.mod.common.client.render.pokemon.PokemonRenderer;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dorsalio.deltaclient.vr.VrWildBattlePrompt;

import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Draws the VR wild battle prompt after the Pokemon has been rendered.
@Mixin(PokemonRenderer.class)
public abstract class VrWildBattlePromptMixin {

    @Inject(method = "render(Lcom/cobblemon/mod/common/entity/pokemon/PokemonEntity;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V", at = @At("TAIL"))
    private void deltaclient$renderVrWildBattlePrompt(PokemonEntity entity, float entityYaw, float tickDelta,
                                                      class_4587 matrices, class_4597 vertexConsumers,
                                                      int light, CallbackInfo callbackInfo) {
        // entityYaw and light are not passed on. VrBattleHealthBarsMixin injects at the same TAIL,
        // and neither sets a priority, so the shown code does not fix their order.
        VrWildBattlePrompt.render(entity, tickDelta, matrices, vertexConsumers);
    }
}

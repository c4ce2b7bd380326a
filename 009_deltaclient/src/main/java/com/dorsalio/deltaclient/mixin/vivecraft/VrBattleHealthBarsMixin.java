/*
 * Adds a TAIL hook to Cobblemon's PokemonRenderer.render that passes the entity, partial tick and
 * render buffers to VrBattleHealthBars.render. Because it runs at TAIL, it draws after the
 * Pokemon's own rendering, into the same buffers, with the pose stack as render left it.
 */
package com.dorsalio.deltaclient.mixin.vivecraft;

import com.cobblemon.mod.common.client.render.pokemon.PokemonRenderer;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dorsalio.deltaclient.vr.VrBattleHealthBars;

import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Draws the VR battle health bars after the Pokemon has been rendered.
@Mixin(PokemonRenderer.class)
public abstract class VrBattleHealthBarsMixin {

    @Inject(method = "render(Lcom/cobblemon/mod/common/entity/pokemon/PokemonEntity;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V", at = @At("TAIL"))
    private void deltaclient$renderVrBattleHealth(PokemonEntity entity, float entityYaw, float tickDelta,
                                                  class_4587 matrices, class_4597 vertexConsumers,
                                                  int light, CallbackInfo callbackInfo) {
        // Passes the same matrices and vertexConsumers the Pokemon was drawn with. The entityYaw
        // and light arguments are received but not passed on.
        VrBattleHealthBars.render(entity, tickDelta, matrices, vertexConsumers);
    }
}

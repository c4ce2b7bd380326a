/*
 * Makes the alpha check inside a bedrock sound keyframe's run method also pass for Pokémon
 * entities that carry the "alpha" aspect, while keeping the original result whenever it is already
 * true.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockSoundKeyframe;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = BedrockSoundKeyframe.class)
public abstract class BedrockSoundKeyframeMixin {

    @WrapOperation(
        method = "run(Lnet/minecraft/class_1297;Lcom/cobblemon/mod/common/client/render/models/blockbench/PosableState;)V",
        at = @At(value = "INVOKE", target = "Lcom/cobblemon/mod/common/pokemon/Pokemon;isAlpha()Z"),
        require = 1,
        remap = false
    )
    private boolean deltaclient$alphaCry(Pokemon pokemon, Operation<Boolean> original, @Local(argsOnly = true) class_1297 entity) {
        // The original isAlpha call runs first and short-circuits. The aspect lookup is only a
        // second chance and never turns a true result into false.
        if (original.call(pokemon)) return true;
        // The entity is the first argument of run, captured with argsOnly. Any entity that is not
        // a PokemonEntity gives false here, which leaves the original false result.
        return entity instanceof PokemonEntity pokemonEntity && pokemonEntity.getAspects().contains("alpha");
    }
}

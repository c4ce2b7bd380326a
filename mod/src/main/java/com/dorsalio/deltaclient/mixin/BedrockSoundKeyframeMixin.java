/*
 * Makes the alpha test inside a Bedrock sound keyframe's run also pass for a Pokemon entity whose
 * aspects include alpha. It does this by wrapping the isAlpha call, so the rest of run stays
 * Cobblemon's.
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

/// Sound keyframes treat a Pokemon as alpha when Cobblemon says so, or when its entity
/// carries the `alpha` aspect.
@Mixin(BedrockSoundKeyframe.class)
public abstract class BedrockSoundKeyframeMixin {

    /**
     * Wraps each isAlpha call inside run, and entity is the run method's own argument, captured
     * through argsOnly.
     */
    @WrapOperation(
            method = "run(Lnet/minecraft/class_1297;Lcom/cobblemon/mod/common/client/render/models/blockbench/PosableState;)V",
            at = @At(value = "INVOKE", target = "Lcom/cobblemon/mod/common/pokemon/Pokemon;isAlpha()Z"),
            // make a missing invocation a loud startup failure, not a silently dead wrap
            require = 1,
            remap = false)
    private boolean deltaclient$alphaCry(Pokemon instance, Operation<Boolean> original,
            @Local(argsOnly = true) class_1297 entity) {
        // Cobblemon's own isAlpha answer comes first, so the aspect lookup runs only when it is
        // false.
        if (original.call(instance)) return true;
        // An entity that is not a PokemonEntity, null included, fails the instanceof test and
        // gives false.
        return entity instanceof PokemonEntity pokemonEntity
                && pokemonEntity.getAspects().contains("alpha");
    }
}

/*
 * Rewrites the texture id used when a Pokémon model sets up its entity-type context. A HEAD
 * injector records which entity is being set up. A redirect on the repository's getTexture call
 * then maps the id through SubstituteRenderTracker before delegating. Both share the
 * deltaclient$current field on the model instance, so the redirect relies on the HEAD capture
 * having run earlier in the same call.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.client.render.models.blockbench.pokemon.PosablePokemonEntityModel;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dorsalio.deltaclient.battle.SubstituteRenderTracker;

import net.minecraft.class_1297;
import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Resolves the texture looked up in {@code setupEntityTypeContext} through
 * {@link SubstituteRenderTracker} for the Pokémon entity being set up.
 */
@Mixin(PosablePokemonEntityModel.class)
public class PosablePokemonEntityModelMixin {

    /** The entity being set up, or null when it is not a Pokémon. */
    @Unique
    private PokemonEntity deltaclient$current;

    @Inject(method = "setupEntityTypeContext(Lnet/minecraft/class_1297;)V",
            at = @At("HEAD"))
    private void deltaclient$captureEntity(class_1297 entity, CallbackInfo ci) {
        // Overwritten on every call, with null for non-Pokémon entities, so a value captured for
        // an earlier entity is never used for a later setup.
        deltaclient$current = entity instanceof PokemonEntity pokemon ? pokemon : null;
    }

    /** Passes the substitute-resolved id to {@code getTexture}. */
    @Redirect(method = "setupEntityTypeContext(Lnet/minecraft/class_1297;)V",
            at = @At(value = "INVOKE",
                    target = "Lcom/cobblemon/mod/common/client/render/models/blockbench/repository/VaryingModelRepository;getTexture(Lnet/minecraft/class_2960;Lcom/cobblemon/mod/common/client/render/models/blockbench/PosableState;)Lnet/minecraft/class_2960;"))
    private class_2960 deltaclient$substituteContextTexture(VaryingModelRepository instance,
                                                            class_2960 name, PosableState state) {
        // Read once into a local so the null test and the tracker call see the same entity.
        PokemonEntity e = deltaclient$current;
        // With no Pokémon captured the id passes through unchanged; otherwise the tracker chooses
        // the id, and the state is forwarded exactly as received.
        class_2960 resolved = e == null ? name : SubstituteRenderTracker.resolveModelId(e, name);
        return instance.getTexture(resolved, state);
    }
}

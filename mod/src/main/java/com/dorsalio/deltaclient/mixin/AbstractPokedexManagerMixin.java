/*
 * Overrides three Pokédex manager queries at their start so that forms and genders come from entry
 * and species data rather than from what the manager recorded. The two form queries always replace
 * the result, and setting a return value at HEAD cancels the original. The gender query replaces
 * the result only when both a species and a matching form are found; otherwise the original method
 * runs.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.api.pokedex.AbstractPokedexManager;
import com.cobblemon.mod.common.api.pokedex.entry.PokedexEntry;
import com.cobblemon.mod.common.api.pokedex.entry.PokedexForm;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = AbstractPokedexManager.class)
public class AbstractPokedexManagerMixin {
    // Encountered forms are all forms except gmax.
    @Inject(method = "getEncounteredForms(Lcom/cobblemon/mod/common/api/pokedex/entry/PokedexEntry;)Ljava/util/List;", at = @At("HEAD"), cancellable = true, remap = false)
    public void getEncounteredForms(PokedexEntry entry, CallbackInfoReturnable<List<PokedexForm>> cir) {
        // The match is case-insensitive, so "GMax" is excluded as well. The result from toList is
        // unmodifiable.
        cir.setReturnValue(entry.getForms().stream().filter(it -> !it.getDisplayForm().equalsIgnoreCase("gmax")).toList());
    }

    // Caught forms are all forms of the entry.
    @Inject(method = "getCaughtForms(Lcom/cobblemon/mod/common/api/pokedex/entry/PokedexEntry;)Ljava/util/List;", at = @At("HEAD"), cancellable = true, remap = false)
    public void getCaughtForms(PokedexEntry entry, CallbackInfoReturnable<List<PokedexForm>> cir) {
        // Whatever the player has actually recorded, every form of the entry is reported as
        // caught.
        cir.setReturnValue(entry.getForms());
    }

    // Seen genders come from the matching species form's possible genders.
    @Inject(method = "getSeenGenders(Lcom/cobblemon/mod/common/api/pokedex/entry/PokedexEntry;Lcom/cobblemon/mod/common/api/pokedex/entry/PokedexForm;)Ljava/util/Set;", at = @At("HEAD"), cancellable = true, remap = false)
    public void getSeenGenders(PokedexEntry entry, PokedexForm form, CallbackInfoReturnable<Set<Gender>> cir) {
        Species species = PokemonSpecies.getByIdentifier(entry.getSpeciesId());
        // For an unknown species nothing is set, so the original getSeenGenders result is used.
        if (species == null) return;
        // FormData names are compared case-insensitively with the entry form's display form, and
        // the first match wins; for example, display form "Alola" matches a form named "alola".
        Optional<FormData> maybeForm = species.getForms().stream().filter(it -> it.getName().equalsIgnoreCase(form.getDisplayForm())).findFirst();
        // If no form matches, the return value stays unset and the original method still decides.
        maybeForm.ifPresent(formData -> cir.setReturnValue(formData.getPossibleGenders()));
    }
}

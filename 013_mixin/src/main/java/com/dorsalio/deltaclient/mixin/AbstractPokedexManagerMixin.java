/*
 * Overrides three queries of AbstractPokedexManager: each injection runs at the method head and,
 * whenever it sets a return value, the original body is skipped. Encountered forms are all of the
 * entry's forms except a display form equal to "gmax" in any letter case. Caught forms are every
 * form of the entry. Seen genders come from the species' own form data.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.api.pokedex.AbstractPokedexManager;
import com.cobblemon.mod.common.api.pokedex.entry.PokedexEntry;
import com.cobblemon.mod.common.api.pokedex.entry.PokedexForm;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.List;
import java.util.Set;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractPokedexManager.class)
public class AbstractPokedexManagerMixin {
    @Inject(
            method = "getEncounteredForms",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    public void getEncounteredForms(PokedexEntry entry, CallbackInfoReturnable<List<PokedexForm>> cir) {
        // For example, forms with display forms "Normal" and "GMax" yield only "Normal".
        cir.setReturnValue(entry.getForms().stream().filter(form -> !form.getDisplayForm().equalsIgnoreCase("gmax")).toList());
    }

    @Inject(
            method = "getCaughtForms",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    public void getCaughtForms(PokedexEntry entry, CallbackInfoReturnable<List<PokedexForm>> cir) {
        // The entry's full form list is returned without filtering.
        cir.setReturnValue(entry.getForms());
    }

    @Inject(
            method = "getSeenGenders",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    public void getSeenGenders(PokedexEntry entry, PokedexForm form, CallbackInfoReturnable<Set<Gender>> cir) {
        Species species = PokemonSpecies.getByIdentifier(entry.getSpeciesId());
        // With no species for this identifier, no return value is set and the original method
        // runs.
        if (species == null) return;
        // The first species form whose name matches the display form, ignoring case, supplies the
        // possible genders; with no match the original method runs.
        species.getForms().stream()
                .filter(otherForm -> otherForm.getName().equalsIgnoreCase(form.getDisplayForm()))
                .findFirst()
                .ifPresent(formData -> cir.setReturnValue(formData.getPossibleGenders()));
    }
}

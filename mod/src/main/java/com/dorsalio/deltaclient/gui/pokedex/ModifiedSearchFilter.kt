/*
 * Decides whether a Pokedex entry matches a text search by looking up the entry's species and,
 * depending on searchByType, testing the search text against item drop names, ability names,
 * learnable move names or the translated species name. The drop, ability and move modes lowercase
 * both sides and test substring containment, while the species-name mode relies on
 * case-insensitive contains. Each mode searches every form of the species, falling back to the
 * standard form when the species lists none. An empty search string matches every entry, and an
 * entry whose species id is unknown matches none.
 */
package com.dorsalio.deltaclient.gui.pokedex

import com.cobblemon.mod.common.pokemon.abilities.HiddenAbility
import com.cobblemon.mod.common.api.pokedex.AbstractPokedexManager
import com.cobblemon.mod.common.api.pokedex.filter.EntryFilter
import com.cobblemon.mod.common.api.pokedex.filter.SearchByType
import com.cobblemon.mod.common.api.pokedex.entry.PokedexEntry
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.moves.Moves
import com.cobblemon.mod.common.api.drop.ItemDropEntry
import com.cobblemon.mod.common.util.asTranslated
import com.cobblemon.mod.common.util.itemRegistry
import com.dorsalio.deltaclient.pokedex.PokedexData

import net.minecraft.class_1799
import net.minecraft.class_310

/**
 * Search filter that can match species names, abilities, moves or drops.
 * @property searchByType Will determine what parameter of Pokemon the provided [searchString] should match.
 */
class ModifiedSearchFilter(
    val pokedexManager: AbstractPokedexManager,
    val searchString: String,
    val searchByType: SearchByType = SearchByType.SPECIES
) : EntryFilter() {

    override fun test(entry: PokedexEntry): Boolean {
        // A search made only of spaces passes this check, but after trim it becomes an empty
        // needle, so the entry then matches whenever it has at least one name to test.
        if (searchString == "") return true
        val species = PokemonSpecies.getByIdentifier(entry.speciesId) ?: return false

        when(searchByType) {
            SearchByType.DROPS -> {
                val drops = mutableListOf<String>()
                (if(species.forms.isEmpty()) mutableListOf(species.standardForm) else species.forms).forEach { form ->
                    form.drops.entries.forEach {
                        if (it is ItemDropEntry) {
                            // If any step of this lookup chain yields null, the stack falls back
                            // to class_1799.field_8037, and the method_7960 check below decides
                            // whether it is searched.
                            val itemStack = class_310.method_1551().field_1724?.method_37908()?.itemRegistry
                                ?.method_10223(it.item)?.method_7854() ?: class_1799.field_8037
                            // Unknown or empty items are not searchable
                            if (!itemStack.method_7960()) {
                                drops.add(itemStack.method_7954().string.lowercase())
                            }
                        }
                    }
                }
                return drops.any { it.contains(searchString.trim().lowercase()) }
            }
            SearchByType.ABILITIES -> {
                val abilities = mutableListOf<String>()
                (if(species.forms.isEmpty()) mutableListOf(species.standardForm) else species.forms).forEach {
                    it.abilities.sortedBy { ability -> ability is HiddenAbility }
                        .map { ability -> ability.template }.forEach { template ->
                            abilities.add(template.displayName.asTranslated().string.lowercase())
                        }
                }
                return abilities.any { it.contains(searchString.trim().lowercase()) }
            }
            SearchByType.MOVES -> {
                val search = searchString.trim().lowercase()
                val forms = if(species.forms.isEmpty()) mutableListOf(species.standardForm) else species.forms
                // Tutor moves come from PokedexData keyed by national Pokedex number, then by form
                // name, as numerical move ids; mapNotNull drops ids that Moves cannot resolve.
                val tutorMovesByForm = PokedexData.tutorLearnset[species.nationalPokedexNumber]?.tutorMoves
                return forms.any { form ->
                    val tutorMoves = tutorMovesByForm?.get(form.name)?.mapNotNull { Moves.getByNumericalId(it) } ?: emptyList()
                    val moves = form.moves
                    // Level-up moves are grouped per level, so they are flattened first; the
                    // sequence lets any() stop at the first move whose name contains the search.
                    moves.levelUpMoves.values.flatten().asSequence() // All moves learnable by level up
                        .plus(moves.tmMoves) // All moves learnable by TMs
                        .plus(moves.eggMoves) // All egg moves
                        .plus(tutorMoves) // All moves learnable by tutor
                        .any { it.displayName.string.lowercase().contains(search) }
                }
            }
            else -> {
                // This default branch trims but does not lowercase, because contains with
                // ignoreCase true already ignores case.
                return species.translatedName.string.contains(searchString.trim(), true)
            }
        }
    }
}

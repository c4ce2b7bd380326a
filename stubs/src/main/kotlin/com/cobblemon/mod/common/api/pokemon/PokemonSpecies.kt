// Stand-in for Cobblemon's species registry: only the members this mod calls. It holds the species
// the host registers; Cobblemon loads them from its data packs.
package com.cobblemon.mod.common.api.pokemon

import com.cobblemon.mod.common.pokemon.Species
import net.minecraft.class_2960

object PokemonSpecies {
    private val byName = LinkedHashMap<String, Species>()

    /** Registers a species (the host's part). */
    fun register(species: Species) {
        byName[species.name.lowercase()] = species
    }

    fun getByName(name: String): Species? = byName[name.lowercase()]

    fun getImplemented(): List<Species> = byName.values.toList()

    /** The species with this id, or null. */
    @JvmStatic
    fun getByIdentifier(identifier: class_2960): Species? = byName.values.firstOrNull { it.resourceIdentifier == identifier }

    /** Every species. */
    @JvmStatic
    fun getSpecies(): Collection<Species> = byName.values.toList()

    /** How many species there are. */
    fun count(): Int = byName.size
}

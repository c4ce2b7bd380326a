// Stand-in for Cobblemon's MarkingsWidget (a Pokémon's markings): only the members this mod calls
// (it names the type).
package com.cobblemon.mod.common.client.gui.summary.widgets

import net.minecraft.class_2561
import net.minecraft.class_4264

class MarkingsWidget(x: Int, y: Int) : class_4264(x, y, 60, 10, class_2561.method_43473()) {
    override fun method_25306() {}

    /** The Pokémon whose markings are shown. */
    @JvmField
    var pokemon: com.cobblemon.mod.common.pokemon.Pokemon? = null

    /** Writes the markings back to the Pokémon. */
    fun saveMarkingsToPokemon(isParty: Boolean) {
    }

    /** Whether the markings can be changed. */
    var canEdit = true
        private set

    fun setCanEdit(canEdit: Boolean) {
        this.canEdit = canEdit
    }
}

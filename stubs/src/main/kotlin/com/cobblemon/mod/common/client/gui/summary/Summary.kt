// Stand-in for Cobblemon's Summary (the Pokémon summary screen): only the members this mod calls.
package com.cobblemon.mod.common.client.gui.summary

import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_437

class Summary(val party: List<Pokemon?>, val editable: Boolean, val selection: Int) :
    class_437(class_2561.method_43471("cobblemon.ui.summary.title")) {
    /** Swaps two party slots. */
    fun swapPartySlot(sourceSlot: Int, targetSlot: Int) {
    }

    companion object {
        /** Opens the summary of the Pokémon, on the selected one. */
        fun open(party: List<Pokemon?>, editable: Boolean = true, selection: Int = 0) {
            class_310.method_1551().method_1507(Summary(party, editable, selection))
        }
    }
}

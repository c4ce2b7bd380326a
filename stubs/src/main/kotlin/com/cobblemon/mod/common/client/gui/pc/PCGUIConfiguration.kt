// Stand-in for Cobblemon's PCGUIConfiguration (how a PC screen behaves): only the members this mod
// calls.
package com.cobblemon.mod.common.client.gui.pc

import com.cobblemon.mod.common.pokemon.Pokemon

open class PCGUIConfiguration(
    /** Runs when the PC is left. */
    val exitFunction: (PCGUI) -> Unit = { it.method_25419() },
    /** Runs instead of the usual pick when a slot is clicked (with the clicked Pokémon, or null). */
    val selectOverride: ((PCGUI, Any?, Pokemon?) -> Unit)? = null,
    /** Whether the party is shown. */
    var showParty: Boolean = true,
    /** Which Pokémon can be picked. */
    val canSelect: (Pokemon) -> Boolean = { true },
)

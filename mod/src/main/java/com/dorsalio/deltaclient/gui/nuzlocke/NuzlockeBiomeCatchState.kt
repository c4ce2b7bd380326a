/*
 * Holds the latest biome snapshot for the HUD and turns namespaced identifiers into readable
 * names.
 */
package com.dorsalio.deltaclient.gui.nuzlocke

import java.util.Locale

class NuzlockeBiomeCatchState {
    var snapshot: BiomeCatchSnapshot? = null
        private set

    fun clear() {
        snapshot = null
    }

    fun update(snapshot: BiomeCatchSnapshot) {
        // A blank biome id clears the snapshot, which hides the panel.
        this.snapshot = snapshot.takeIf { it.biomeId.isNotBlank() }
    }

    companion object {
        /**
         * minecraft:dark_forest becomes Dark Forest; with no colon the whole id is used.
         */
        fun displayName(identifier: String): String = identifier
            .substringAfter(':')
            .split('_', '/', '-')
            .filter(String::isNotBlank)
            .joinToString(" ") { it.lowercase(Locale.ROOT).replaceFirstChar { c -> c.titlecase(Locale.ROOT) } }

        fun biomeTitle(identifier: String): String {
            val display = displayName(identifier)
            // Avoids a doubled suffix: foo_biome gives Foo Biome.
            return if (display.substringAfterLast(' ') == "Biome") display else "$display Biome"
        }
    }
}

/*
 * Immutable record of biome, species and ball ids, a loaded flag and an optional encounterState.
 */
package com.dorsalio.deltaclient.gui.nuzlocke

data class BiomeCatchSnapshot(
    val biomeId: String,
    val speciesId: String,
    val ballId: String,
    val loaded: Boolean,
    val encounterState: Int? = null,
)

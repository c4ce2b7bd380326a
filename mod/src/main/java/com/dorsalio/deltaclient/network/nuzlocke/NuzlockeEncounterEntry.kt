/*
 * Holds one biome's encounter record. The state field holds one of the companion's codes, and the
 * species and ball ids default to empty strings.
 */
package com.dorsalio.deltaclient.network.nuzlocke

data class NuzlockeEncounterEntry(
    val biomeId: String,
    val state: Int,
    val remainingMillis: Long,
    val speciesId: String = "",
    val ballId: String = "",
) {
    companion object {
        const val AVAILABLE = 0
        const val IN_BATTLE = 1
        const val CAUGHT = 2
        const val USED = 3
        const val EXPIRED = 4
    }
}

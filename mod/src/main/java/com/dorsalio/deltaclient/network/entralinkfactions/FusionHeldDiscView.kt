/*
 * Plain value record for a held disc and its species and difficulty.
 */
package com.dorsalio.deltaclient.network.entralinkfactions

data class FusionHeldDiscView(
    val id: String,
    val displayName: String,
    val speciesId: String,
    val aspects: List<String>,
    val difficulty: Int,
)

/*
 * Pairs a Pokémon's UUID with its name, portrait and integer tier.
 */
package com.dorsalio.deltaclient.network.carbinkfusion

import java.util.UUID

data class CarbinkFusionPokemon(
    val id: UUID,
    val name: String,
    val portrait: FusionPortrait,
    val tier: Int,
)

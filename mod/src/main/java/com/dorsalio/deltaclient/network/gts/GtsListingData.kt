/*
 * Immutable record of one listing: its Pokémon, price, creation and expiry times, seller, status,
 * and optional purchase details.
 */
package com.dorsalio.deltaclient.network.gts

import java.util.UUID

data class GtsListingData(
    val id: UUID,
    val pokemon: GtsPokemonData,
    val price: Long,
    val createdAt: Long,
    val expiresAt: Long,
    val purchasedAt: Long?,
    val sellerName: String,
    val buyerName: String?,
    val status: String,
)

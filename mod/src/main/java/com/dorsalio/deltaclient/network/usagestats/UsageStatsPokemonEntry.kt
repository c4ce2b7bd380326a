/*
 * One Pokémon's row within a stats page, sent as part of UsageStatsPagePacket entries.
 */
package com.dorsalio.deltaclient.network.usagestats

data class UsageStatsPokemonEntry(
    val key: String,
    val species: String,
    val form: String,
    val battleUses: Int,
    val teamUses: Int,
)

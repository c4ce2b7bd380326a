/*
 * Immutable snapshot of one player's card keyed by uuid, bundling stats, rank, bio and gym and e4
 * badge lists that default to empty.
 */
package com.dorsalio.deltaclient.trainer

import java.util.UUID

data class TrainerCard(
    val uuid: UUID,
    val name: String,
    val money: Long,
    val pokedexCaught: Int,
    val joinedEpochMillis: Long,
    val playtimeSeconds: Long,
    val rank: Int,
    val rankLabel: String,
    val bio: String,
    val gymBadges: List<BadgeInfo> = emptyList(),
    val e4Badges:  List<BadgeInfo> = emptyList(),
)

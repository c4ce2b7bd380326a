package com.dorsalio.deltaclient.network.entralinkfactions

/**
 * Single faction's view - rank, reputation progress, and the daily and weekly quests.
 */
data class EntralinkFactionView(
    val id: String,
    val displayName: String,
    val iconItemId: String,
    val rank: Int,
    val maxRank: Int,
    val rankName: String,
    val reputation: Int,
    val reputationTarget: Int,
    val dailyQuests: List<EntralinkQuestCard>,
    val weeklyQuests: List<EntralinkQuestCard>,
)

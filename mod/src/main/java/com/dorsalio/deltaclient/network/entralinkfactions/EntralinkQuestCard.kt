package com.dorsalio.deltaclient.network.entralinkfactions

/**
 * One quest card with its objectives, rewards and the [completed] and [claimed] flags.
 */
data class EntralinkQuestCard(
    val id: String,
    val title: String,
    val description: String,
    val objectives: List<EntralinkQuestObjective>,
    val rewards: List<EntralinkQuestReward>,
    val completed: Boolean,
    val claimed: Boolean,
)

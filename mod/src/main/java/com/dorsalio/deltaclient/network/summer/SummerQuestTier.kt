/*
 * Groups a tier's quests; all() makes an empty tier count completed.
 */
package com.dorsalio.deltaclient.network.summer

data class SummerQuestTier(
    val tier: Int,
    val quests: List<SummerQuest>,
) {
    val completed: Boolean get() = quests.all { it.completed }
}

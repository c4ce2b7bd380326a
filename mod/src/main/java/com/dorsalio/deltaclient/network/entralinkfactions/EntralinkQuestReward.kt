/*
 * Holds a quest reward's display label and an item id string.
 */
package com.dorsalio.deltaclient.network.entralinkfactions

data class EntralinkQuestReward(
    val label: String,
    val itemId: String = "",
)

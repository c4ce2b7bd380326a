/*
 * Holds one quest goal's description with its current and target progress counts.
 */
package com.dorsalio.deltaclient.network.entralinkfactions

data class EntralinkQuestObjective(
    val description: String,
    val current: Int,
    val target: Int,
)

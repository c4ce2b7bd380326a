/*
 * Holds one run upgrade's display text, current and maximum level, and next price.
 */
package com.dorsalio.deltaclient.network.adventure

data class AdventureRunUpgrade(
    val key: String,
    val name: String,
    val description: String,
    val level: Int,
    val maxLevel: Int,
    val nextPrice: Long,
)

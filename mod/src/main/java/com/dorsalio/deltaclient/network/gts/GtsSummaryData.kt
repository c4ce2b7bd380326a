package com.dorsalio.deltaclient.network.gts

/**
 * The summary pages of a GTS Pokémon. The three stat lists hold six values in stat order, HP
 * first; the nature indices point into them, -1 when the nature raises or lowers nothing.
 */
data class GtsSummaryData(
    val effectiveIvs: List<Int>,
    val evs: List<Int>,
    val currentHealth: Int,
    val maxHealth: Int,
    val finalStats: List<Int>,
    val natureIncreasedIndex: Int,
    val natureDecreasedIndex: Int,
    val otherStats: List<GtsSummaryStatData>,
)

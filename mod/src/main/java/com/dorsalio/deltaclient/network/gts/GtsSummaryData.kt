package com.dorsalio.deltaclient.network.gts

/**
 * The summary page of a GTS Pokémon. The three stat lists hold six values in stat order, HP first;
 * a nature index of -1 means the nature raises or lowers no stat.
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

/**
 * One bar of the summary's "other" page: value drawn between min and max in the 24-bit colour rgb,
 * with an optional overlay texture.
 */
data class GtsSummaryStatData(
    val key: String,
    val translationKey: String,
    val value: Int,
    val min: Int,
    val max: Int,
    val rgb: Int,
    val overlayResource: String?,
)

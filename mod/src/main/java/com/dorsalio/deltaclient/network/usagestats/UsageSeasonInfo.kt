/*
 * Holds one season number with its two battle counts, midBattles and endBattles.
 */
package com.dorsalio.deltaclient.network.usagestats

data class UsageSeasonInfo(
    val season: Int,
    val midBattles: Int,
    val endBattles: Int
)

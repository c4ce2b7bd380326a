/*
 * Holds one nature with its stat list and how many times it was used.
 */
package com.dorsalio.deltaclient.network.usagestats

data class UsageStatsSpread(
    val nature: String,
    val stats: List<Int>,
    val uses: Int,
)

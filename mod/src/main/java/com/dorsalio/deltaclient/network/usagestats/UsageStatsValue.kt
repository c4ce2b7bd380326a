/*
 * Pairs a string id with the number of times it was used.
 */
package com.dorsalio.deltaclient.network.usagestats

data class UsageStatsValue(
    val id: String,
    val uses: Int,
)

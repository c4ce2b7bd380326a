/*
 * Immutable record of an item's id, display name, icon fields and usage count.
 */
package com.dorsalio.deltaclient.network.usagestats

data class UsageStatsItemValue(
    val id: String,
    val displayName: String,
    val iconItem: String,
    val iconData: Int,
    val uses: Int,
)

/*
 * Value holder for one item row: three strings and one int.
 */
package com.dorsalio.deltaclient.network.gyms

data class GymBanlistItem(
    val rawId: String,
    val displayName: String,
    val iconItem: String,
    val iconData: Int
)

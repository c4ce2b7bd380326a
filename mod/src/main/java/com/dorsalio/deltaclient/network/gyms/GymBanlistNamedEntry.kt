/*
 * Pairs an id with a display name for one banlist row.
 */
package com.dorsalio.deltaclient.network.gyms

data class GymBanlistNamedEntry(
    val id: String,
    val displayName: String
)

/*
 * A restriction identified by a token, carrying a name and description.
 */
package com.dorsalio.deltaclient.network.adventure

data class AdventureRestriction(
    val token: String,
    val name: String,
    val description: String
)

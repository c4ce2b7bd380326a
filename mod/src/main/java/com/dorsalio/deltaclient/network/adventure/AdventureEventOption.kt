/*
 * Names and describes one choice that a move can offer.
 */
package com.dorsalio.deltaclient.network.adventure

data class AdventureEventOption(
    val id: String,
    val name: String,
    val description: String,
)

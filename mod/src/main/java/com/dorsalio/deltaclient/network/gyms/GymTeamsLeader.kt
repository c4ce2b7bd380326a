/*
 * Holds one leader's name along with its tag and slot string lists.
 */
package com.dorsalio.deltaclient.network.gyms

data class GymTeamsLeader(
    val name: String,
    val tags: List<String>,
    val slots: List<String>,
)

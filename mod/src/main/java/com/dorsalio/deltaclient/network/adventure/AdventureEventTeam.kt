/*
 * Pairs an owner with their member list, free slot count and addOptionId.
 */
package com.dorsalio.deltaclient.network.adventure

data class AdventureEventTeam(
    val ownerName: String,
    val ownerIsYou: Boolean,
    val freeSlots: Int,
    val addOptionId: String,
    val members: List<AdventureEventMember>,
)

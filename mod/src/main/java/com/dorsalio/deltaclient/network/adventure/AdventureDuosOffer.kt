package com.dorsalio.deltaclient.network.adventure

/** One offer carried by an Adventure Duos run packet. */
data class AdventureDuosOffer(
    val id: String,
    val name: String,
    val itemId: String = "",
    val speciesId: String = "",
    val aspects: List<String> = emptyList(),
    val description: String = "",
    /** -1 = no tier. */
    val tier: Int = -1,
    val holderName: String = "",
    val holderIsYou: Boolean = false,
    val confirmed: Boolean = false
)

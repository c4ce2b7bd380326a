/*
 * Immutable snapshot of one daycare pen for display: its two optional parents, breeding progress
 * and status, egg count against capacity, the list of pastures, and an optional egg sprite and
 * habitat.
 */
package com.dorsalio.deltaclient.network.daycare

data class DaycareView(
    val pen: Int,
    val unlockedPens: Int,
    val first: DaycareParent?,
    val second: DaycareParent?,
    val progress: Int,
    val status: String,
    val eggReady: Boolean,
    val eggCount: Int,
    val eggCapacity: Int,
    val canCollectAll: Boolean,
    val pastures: List<DaycarePasture>,
    // null when there is no egg sprite to show.
    val eggSprite: String? = null,
    // null = no habitat selected.
    val habitat: DaycareHabitatStats? = null,
)

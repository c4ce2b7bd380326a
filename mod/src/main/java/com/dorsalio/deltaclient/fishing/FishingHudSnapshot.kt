/*
 * Immutable bundle of one fishing minigame HUD state: rod type, bar and rarity flags, progress and
 * positions.
 */
package com.dorsalio.deltaclient.fishing

data class FishingHudSnapshot(
    val rodType: String,
    val bigBar: Boolean,
    val rareFish: Boolean,
    val catchProgress: Float,
    val skillBarPosition: Float,
    val fishPosition: Float,
    val fishMovingRight: Boolean,
)

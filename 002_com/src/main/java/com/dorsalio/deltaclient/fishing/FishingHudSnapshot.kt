package com.dorsalio.deltaclient.fishing

/** Fishing minigame HUD state. */
data class FishingHudSnapshot(
    val rodType: String,
    val bigBar: Boolean,
    val fishSpeed: Int,
    val catchProgress: Float,
    val skillBarPosition: Float,
    val fishPosition: Float,
    val fishMovingRight: Boolean,
)

package com.dorsalio.deltaclient.network.tutorial

/**
 * One camera point in a tutorial intro sequence.
 */
data class TutorialIntroPoint(
    val x: Double,
    val y: Double,
    val z: Double,
    val yaw: Float,
    val pitch: Float,
    val travelTicks: Int,
    val holdTicks: Int,
    val title: String,
    val subtitle: String,
)

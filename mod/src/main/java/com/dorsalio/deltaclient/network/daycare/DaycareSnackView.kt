package com.dorsalio.deltaclient.network.daycare

/**
 * One snack effect shown for a daycare slot. [remainingMillis] is the time
 * left in milliseconds.
 */
data class DaycareSnackView(
    val slot: Int,
    val name: String,
    val description: String,
    val remainingMillis: Int,
)

/*
 * Holds one HUD line, a label and value with a packed RGB color.
 */
package com.dorsalio.deltaclient.network.adventure

data class AdventureHudRow(
    val label: String,
    val value: String,
    val colorRgb: Int,
)

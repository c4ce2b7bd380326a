/*
 * Immutable record of one conduit UI upgrade entry: its level progress, current and next values,
 * cost and currency, and whether it is available and why not.
 */
package com.dorsalio.deltaclient.network.ultraspace

data class ConduitUiUpgrade(
    val category: String = "",
    val level: Int = 0,
    val maxLevel: Int = 0,
    val currentValue: String = "",
    val nextValue: String = "",
    val cost: Long = -1L,
    val currencyKey: String = "lux",
    val currencyName: String = "Lux",
    val available: Boolean = true,
    val unavailableReason: String = "",
)

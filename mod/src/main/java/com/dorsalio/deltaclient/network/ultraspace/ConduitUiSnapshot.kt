/*
 * Immutable conduit state record that nests room, extender and upgrade lists; a default instance
 * holds only empty strings, zeros, false and empty lists.
 */
package com.dorsalio.deltaclient.network.ultraspace

/**
 * As a data class it compares by value, and a changed snapshot can be made with copy() without
 * mutating this one.
 */
data class ConduitUiSnapshot(
    val name: String = "",
    val status: String = "",
    val canManage: Boolean = false,
    val capacityUsed: Int = 0,
    val capacityMax: Int = 0,
    val extenderCount: Int = 0,
    val extenderMax: Int = 0,
    val reserveSeconds: Double = 0.0,
    val reserveMaxSeconds: Int = 0,
    val recoverySeconds: Int = 0,
    val utilitySlots: Int = 0,
    val utilities: List<String> = emptyList(),
    val rooms: List<ConduitUiRoom> = emptyList(),
    val extenders: List<ConduitUiExtender> = emptyList(),
    val upgrades: List<ConduitUiUpgrade> = emptyList(),
    val message: String = "",
    val corePosition: Long = 0L,
)

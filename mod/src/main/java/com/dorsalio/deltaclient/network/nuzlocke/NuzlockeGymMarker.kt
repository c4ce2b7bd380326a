/*
 * One gym marker: type, world id, coordinates and an optional level.
 */
package com.dorsalio.deltaclient.network.nuzlocke

data class NuzlockeGymMarker(
    val gymType: String,
    val worldId: String,
    val x: Double,
    val y: Double,
    val z: Double,
    val level: Int? = null,
)

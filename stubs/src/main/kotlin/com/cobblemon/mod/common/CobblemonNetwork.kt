// Stand-in for Cobblemon's network: only the members this mod calls. Packets sent to the server,
// and those sent to the players around a point, are recorded in order (the host reads them).
package com.cobblemon.mod.common

object CobblemonNetwork {
    val sentToServer = mutableListOf<Any>()

    fun sendToServer(packet: Any) {
        sentToServer.add(packet)
    }

    /** A packet sent to the players within distance of a point in a world. */
    data class SentAround(val packet: Any, val x: Double, val y: Double, val z: Double, val distance: Double, val worldKey: Any)

    val sentAround = mutableListOf<SentAround>()
}

// Stand-in for Cobblemon's network: only the members this mod calls. Packets sent to the server
// are recorded in order (the host reads them).
package com.cobblemon.mod.common

object CobblemonNetwork {
    val sentToServer = mutableListOf<Any>()

    fun sendToServer(packet: Any) {
        sentToServer.add(packet)
    }
}

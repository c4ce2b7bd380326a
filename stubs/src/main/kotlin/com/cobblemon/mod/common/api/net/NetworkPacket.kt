// Stand-in for Cobblemon's NetworkPacket (a packet Cobblemon sends to players): only the members this
// mod calls. A packet sent to the players around a point is recorded with that point (the host reads them).
package com.cobblemon.mod.common.api.net

import com.cobblemon.mod.common.CobblemonNetwork
import net.minecraft.class_1937
import net.minecraft.class_5321

interface NetworkPacket {
    fun sendToPlayersAround(x: Double, y: Double, z: Double, distance: Double, worldKey: class_5321<class_1937>) {
        CobblemonNetwork.sentAround.add(CobblemonNetwork.SentAround(this, x, y, z, distance, worldKey))
    }
}

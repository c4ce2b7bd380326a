// Stand-in for Cobblemon's NetworkPacket (a payload that encodes itself): only the members this mod
// calls or overrides. A packet sent to the players around a point is recorded with that point (the
// host reads them).
package com.cobblemon.mod.common.api.net

import com.cobblemon.mod.common.CobblemonNetwork
import net.minecraft.class_1937
import net.minecraft.class_2960
import net.minecraft.class_5321
import net.minecraft.class_8710
import net.minecraft.class_9129

interface NetworkPacket<T : NetworkPacket<T>> : class_8710 {
    val id: class_2960

    fun encode(buffer: class_9129)

    /** The payload type is named by the packet's id. */
    override fun method_56479(): class_8710.class_9154<out class_8710> = class_8710.class_9154<T>(id)

    fun sendToPlayersAround(x: Double, y: Double, z: Double, distance: Double, worldKey: class_5321<class_1937>) {
        CobblemonNetwork.sentAround.add(CobblemonNetwork.SentAround(this, x, y, z, distance, worldKey))
    }
}

/*
 * Sends horde terrain state: an active flag, a terrain type, a title and a list of text lines,
 * under the ID built from "horde_terrain". CODEC writes these four fields in a fixed order, and
 * decode reads them back in that same order.
 */
package com.dorsalio.deltaclient.network.hordeterrain

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * The defaults let an inactive state be built from the flag alone. The empty strings and list are
 * still written, so they are never left out of the payload.
 */
class HordeTerrainPacket(
    val active: Boolean,
    val terrainType: String = "",
    val title: String = "",
    val lines: List<String> = emptyList()
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID = class_8710.class_9154<HordeTerrainPacket>(modResource("horde_terrain"))

        val CODEC = object : class_9139<class_2540, HordeTerrainPacket> {
            override fun encode(buf: class_2540, packet: HordeTerrainPacket) {
                buf.method_52964(packet.active)
                buf.method_10814(packet.terrainType)
                buf.method_10814(packet.title)
                // Each line uses the same string writer as the two fields above, and decode reads
                // each element with method_19772, so the two sides stay paired.
                buf.method_34062(packet.lines) { b, line -> b.method_10814(line) }
            }

            override fun decode(buf: class_2540): HordeTerrainPacket =
                HordeTerrainPacket(
                    active      = buf.readBoolean(),
                    terrainType = buf.method_19772(),
                    title       = buf.method_19772(),
                    lines       = buf.method_34066 { it.method_19772() }
                )
        }
    }
}

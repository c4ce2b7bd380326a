/*
 * Sends one optional block position, encoded as a presence flag followed by the position only when
 * one exists.
 */
package com.dorsalio.deltaclient.network.underground

import net.minecraft.class_2338
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

class RaidCompassPacket(
    val center: class_2338?,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<RaidCompassPacket> = ID

    companion object {
        val ID: class_8710.class_9154<RaidCompassPacket> =
            class_8710.class_9154(class_2960.method_60654("deltaclient:raid_compass"))
        val CODEC: class_9139<class_2540, RaidCompassPacket> = class_9139.method_56437<class_2540, RaidCompassPacket>(
            { buffer, packet ->
                buffer.method_52964(packet.center != null)
                packet.center?.let { buffer.method_10807(it) }
            },
            {
                // Reads the flag with readBoolean and calls method_10811 only when the flag is
                // true; otherwise center stays null.
                val hasTarget = it.readBoolean()
                RaidCompassPacket(if (hasTarget) it.method_10811() else null)
            },
        )
    }
}

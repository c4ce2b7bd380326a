/*
 * Defines a one-flag payload keyed by the set_spawn_tracking resource ID. The codec writes the
 * tracking flag, and decode rebuilds the packet from that one boolean.
 */
package com.dorsalio.deltaclient.network.radar

import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * C2S: Toggle the per-user "track spawn" flag.
 */
class SetSpawnTrackingPacket(
    val tracking: Boolean,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<SetSpawnTrackingPacket> =
            class_8710.class_9154(modResource("set_spawn_tracking"))

        val CODEC: class_9139<class_2540, SetSpawnTrackingPacket> =
            object : class_9139<class_2540, SetSpawnTrackingPacket> {
                // Reads exactly one boolean, the same single value encode writes, so the payload
                // stays one field wide on both sides.
                override fun decode(buffer: class_2540) = SetSpawnTrackingPacket(buffer.readBoolean())
                override fun encode(buffer: class_2540, packet: SetSpawnTrackingPacket) {
                    buffer.method_52964(packet.tracking)
                }
            }
    }
}

/*
 * Defines a message type with no payload: it is recognized only by its shared ID, so encoding
 * writes nothing and decoding builds a fresh instance without reading the buffer.
 */
package com.dorsalio.deltaclient.network.wiki

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Tells the client to open the Speed Tiers screen. The packet carries no data.
 */
class OpenSpeedTiersScreenPacket : class_8710 {
    /**
     * Every instance returns the same ID, so any two instances are interchangeable.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<OpenSpeedTiersScreenPacket> = class_8710.class_9154(modResource("open_speed_tiers_screen"))
        val CODEC: class_9139<class_2540, OpenSpeedTiersScreenPacket> = object : class_9139<class_2540, OpenSpeedTiersScreenPacket> {
            // Nothing is written here, so decode must read nothing to keep the buffer in step.
            override fun encode(buffer: class_2540, packet: OpenSpeedTiersScreenPacket) = Unit
            override fun decode(buffer: class_2540): OpenSpeedTiersScreenPacket = OpenSpeedTiersScreenPacket()
        }
    }
}

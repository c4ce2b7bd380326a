/*
 * Sends a batch of cloak texture assignments, each pairing a player UUID with a texture
 * identifier, as a count followed by the pairs.
 */
package com.dorsalio.deltaclient.network.cosmetic

import java.util.UUID

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

class CloakUpdatePacket(val updates: List<Pair<UUID, class_2960>>) : class_8710 {
    constructor(buffer: class_2540) : this(
        ArrayList<Pair<UUID, class_2960>>().apply {
            // Pair arguments evaluate left to right, so the UUID is read before the identifier, as
            // write emits them; a count of zero or below adds nothing.
            repeat(buffer.readInt()) { add(Pair(buffer.method_10790(), buffer.method_10810())) }
        }
    )

    fun write(buffer: class_2540) {
        // The count must use the same fixed width that the buffer constructor reads back with
        // readInt.
        buffer.method_53002(updates.size)
        for ((uuid, texture) in updates) {
            buffer.method_10797(uuid)
            buffer.method_10812(texture)
        }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID = class_8710.class_9154<CloakUpdatePacket>(class_2960.method_60654("deltaclient:cloak_update"))
        val CODEC: class_9139<class_2540, CloakUpdatePacket> = object : class_9139<class_2540, CloakUpdatePacket> {
            override fun encode(buffer: class_2540, packet: CloakUpdatePacket) = packet.write(buffer)
            override fun decode(buffer: class_2540): CloakUpdatePacket = CloakUpdatePacket(buffer)
        }
    }
}

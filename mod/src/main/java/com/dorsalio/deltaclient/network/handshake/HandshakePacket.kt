/*
 * Defines the client's handshake reply, which carries only a version string. method_56479 reports
 * the ID built from "c2s_handshake", and CODEC converts the packet to and from buffer bytes.
 */
package com.dorsalio.deltaclient.network.handshake

import com.cobblemon.mod.common.util.readString
import com.cobblemon.mod.common.util.writeString
import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Client → Server
 *
 * Sent to the server in reply to RequestHandshakePacket.
 *
 * @param version Client's version string
 */
class HandshakePacket(val version: String) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID = class_8710.class_9154<HandshakePacket>(modResource("c2s_handshake"))

        val CODEC = object : class_9139<class_2540, HandshakePacket> {
            override fun encode(buf: class_2540, packet: HandshakePacket) {
                // The version is the whole payload, and decode reads it back with readString.
                // Writing anything before or after it here would shift what decode reads.
                buf.writeString(packet.version)
            }

            override fun decode(buf: class_2540) = HandshakePacket(
                buf.readString()
            )
        }
    }
}

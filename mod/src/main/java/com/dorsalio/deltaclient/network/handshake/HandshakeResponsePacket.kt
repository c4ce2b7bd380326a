/*
 * Carries the server's verdict on a handshake as a single flag. method_56479 hands out the ID
 * built from "s2c_handshake_response", and CODEC writes and reads that flag.
 */
package com.dorsalio.deltaclient.network.handshake

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Server → Client
 *
 * Server's response after processing the handshake.
 *
 * @param accepted  true if the client's version is acceptable
 */
class HandshakeResponsePacket(val accepted: Boolean) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID = class_8710.class_9154<HandshakeResponsePacket>(modResource("s2c_handshake_response"))

        val CODEC = object : class_9139<class_2540, HandshakeResponsePacket> {
            override fun encode(buf: class_2540, packet: HandshakeResponsePacket) {
                // The payload is exactly one boolean, which decode reads back with readBoolean.
                // Any new field must be written and read at the same position on both sides.
                buf.method_52964(packet.accepted)
            }

            override fun decode(buf: class_2540) = HandshakeResponsePacket(
                buf.readBoolean()
            )
        }
    }
}

/*
 * Signals the client to start its handshake. The packet holds no fields, so only its ID, built
 * from "s2c_handshake_request", distinguishes it.
 */
package com.dorsalio.deltaclient.network.handshake

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Server → Client
 *
 * Asks the client to send its handshake. Carries no data.
 */
class RequestHandshakePacket : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID = class_8710.class_9154<RequestHandshakePacket>(modResource("s2c_handshake_request"))

        val CODEC = object : class_9139<class_2540, RequestHandshakePacket> {
            // Nothing is written, and decode reads nothing and builds a fresh instance, so the
            // payload is empty.
            override fun encode(buf: class_2540, packet: RequestHandshakePacket) { }
            override fun decode(buf: class_2540) = RequestHandshakePacket()
        }
    }
}

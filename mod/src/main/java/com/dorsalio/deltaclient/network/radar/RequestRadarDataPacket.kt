/*
 * Defines a two-flag payload and its codec. The codec writes spawn then shiny and reads them back
 * in the same order, and the type is identified by the request_radar_data resource ID.
 */
package com.dorsalio.deltaclient.network.radar

import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * C2S: Client asks the server to send radar data.
 */
class RequestRadarDataPacket(
    val spawn: Boolean,
    val shiny: Boolean,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<RequestRadarDataPacket> =
            class_8710.class_9154(modResource("request_radar_data"))

        val CODEC: class_9139<class_2540, RequestRadarDataPacket> =
            object : class_9139<class_2540, RequestRadarDataPacket> {
                override fun decode(buffer: class_2540): RequestRadarDataPacket {
                    // Kotlin evaluates arguments left to right, so the first boolean read becomes
                    // spawn and the second becomes shiny, mirroring the write order in encode
                    // below.
                    return RequestRadarDataPacket(buffer.readBoolean(), buffer.readBoolean())
                }

                override fun encode(buffer: class_2540, packet: RequestRadarDataPacket) {
                    buffer.method_52964(packet.spawn)
                    buffer.method_52964(packet.shiny)
                }
            }
    }
}

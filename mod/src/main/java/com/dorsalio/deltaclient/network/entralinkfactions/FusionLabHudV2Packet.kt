/*
 * Adds lives and max lives to the HUD state by running FusionLabHudPacket.CODEC for the embedded
 * state and then appending two counts. Its own ID keeps it apart from the original payload.
 */
package com.dorsalio.deltaclient.network.entralinkfactions

import com.dorsalio.deltaclient.util.modResource

class FusionLabHudV2Packet(
    val state: FusionLabHudPacket,
    val lives: Int,
    val maxLives: Int,
) : net.minecraft.class_8710 {

    override fun method_56479(): net.minecraft.class_8710.class_9154<out net.minecraft.class_8710> = ID

    companion object {
        val ID: net.minecraft.class_8710.class_9154<FusionLabHudV2Packet> =
            net.minecraft.class_8710.class_9154(modResource("fusion_lab_hud_v2"))

        val CODEC: net.minecraft.class_9139<net.minecraft.class_2540, FusionLabHudV2Packet> =
            object : net.minecraft.class_9139<net.minecraft.class_2540, FusionLabHudV2Packet> {
                override fun encode(buffer: net.minecraft.class_2540, packet: FusionLabHudV2Packet) {
                    // The embedded state is written first, so decode must read it before the two
                    // trailing counts.
                    FusionLabHudPacket.CODEC.encode(buffer, packet.state)
                    // Clamped like the base counts, so lives of -1 is sent as 0.
                    buffer.method_10804(packet.lives.coerceAtLeast(0))
                    buffer.method_10804(packet.maxLives.coerceAtLeast(0))
                }

                override fun decode(buffer: net.minecraft.class_2540): FusionLabHudV2Packet {
                    val state = FusionLabHudPacket.CODEC.decode(buffer)
                    // Kotlin evaluates the arguments left to right, so the first read fills lives
                    // and the second fills maxLives, which matches encode.
                    return FusionLabHudV2Packet(state, buffer.method_10816(), buffer.method_10816())
                }
            }
    }
}

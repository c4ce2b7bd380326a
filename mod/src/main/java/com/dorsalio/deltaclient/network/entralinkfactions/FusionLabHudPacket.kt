/*
 * Defines a payload holding an active flag, phase text, wave and defeat progress, a countdown, and
 * the opponent's name and type. The companion ID keys the payload, and CODEC writes the fields in
 * a fixed order that decode reads back in that same order.
 */
package com.dorsalio.deltaclient.network.entralinkfactions

import com.dorsalio.deltaclient.util.modResource

class FusionLabHudPacket(
    val active: Boolean,
    val phase: String = "",
    val wave: Int = 0,
    val maxWave: Int = 0,
    val defeated: Int = 0,
    val required: Int = 0,
    val countdownSeconds: Int = 0,
    val opponentName: String = "",
    val opponentType: String = "",
) : net.minecraft.class_8710 {

    /**
     * Returns the shared companion ID, so every instance reports the same key.
     */
    override fun method_56479(): net.minecraft.class_8710.class_9154<out net.minecraft.class_8710> = ID

    companion object {
        /**
         * Built once from modResource with the path "fusion_lab_hud", which differs from the V2
         * payload's path.
         */
        val ID: net.minecraft.class_8710.class_9154<FusionLabHudPacket> =
            net.minecraft.class_8710.class_9154(modResource("fusion_lab_hud"))

        val CODEC: net.minecraft.class_9139<net.minecraft.class_2540, FusionLabHudPacket> =
            object : net.minecraft.class_9139<net.minecraft.class_2540, FusionLabHudPacket> {
                override fun encode(buffer: net.minecraft.class_2540, packet: FusionLabHudPacket) {
                    // This field order is also the wire format that FusionLabHudV2Packet embeds by
                    // calling this codec.
                    buffer.method_52964(packet.active)
                    buffer.method_10814(packet.phase)
                    // Negative counts are clamped to zero before writing, so a wave of -3 is sent
                    // as 0 and decode never gets the negative value back.
                    buffer.method_10804(packet.wave.coerceAtLeast(0))
                    buffer.method_10804(packet.maxWave.coerceAtLeast(0))
                    buffer.method_10804(packet.defeated.coerceAtLeast(0))
                    buffer.method_10804(packet.required.coerceAtLeast(0))
                    buffer.method_10804(packet.countdownSeconds.coerceAtLeast(0))
                    buffer.method_10814(packet.opponentName)
                    buffer.method_10814(packet.opponentType)
                }

                // Reads the fields in exactly the order encode wrote them. Reordering either side
                // shifts every later field and misreads the buffer.
                override fun decode(buffer: net.minecraft.class_2540): FusionLabHudPacket {
                    return FusionLabHudPacket(
                        active = buffer.readBoolean(),
                        phase = buffer.method_19772(),
                        wave = buffer.method_10816(),
                        maxWave = buffer.method_10816(),
                        defeated = buffer.method_10816(),
                        required = buffer.method_10816(),
                        countdownSeconds = buffer.method_10816(),
                        opponentName = buffer.method_19772(),
                        opponentType = buffer.method_19772(),
                    )
                }
            }
    }
}

/*
 * Wraps a single tick count as a network payload whose codec writes and reads that one integer.
 */
package com.dorsalio.deltaclient.network.palkia

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class DialgaTimeReversalPacket(
    val durationTicks: Int
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> =
        ID

    companion object {
        val ID: class_8710.class_9154<DialgaTimeReversalPacket> =
            class_8710.class_9154(modResource("dialga_time_reversal"))

        val CODEC: class_9139<class_2540, DialgaTimeReversalPacket> =
            object : class_9139<class_2540, DialgaTimeReversalPacket> {
                override fun encode(buffer: class_2540, packet: DialgaTimeReversalPacket) {
                    // A negative duration is clamped before writing, so a packet built with -5
                    // goes out as 0.
                    buffer.method_10804(packet.durationTicks.coerceAtLeast(0))
                }

                // Clamps again after reading, so a negative value arriving in the buffer still
                // yields a duration of 0 or more.
                override fun decode(buffer: class_2540): DialgaTimeReversalPacket =
                    DialgaTimeReversalPacket(buffer.method_10816().coerceAtLeast(0))
            }
    }
}

/*
 * Carries the setup values for a fishing session, keyed by its UUID, as a custom payload. CODEC's
 * encode writes the seven fields in declaration order. Decode reads them back in the same order
 * and passes them positionally to the constructor. Reordering fields in either place can silently
 * swap values of the same type.
 */
package com.dorsalio.deltaclient.network.fishing

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class FishingStartPacket(
    val sessionId: UUID,
    val rodType: String,
    val fishSpeed: Int,
    val bigBar: Boolean,
    val initialFishPosition: Int,
    val initialTargetPosition: Int,
    val randomSeed: Long
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<FishingStartPacket> = class_8710.class_9154(modResource("fishing_start_v1"))
        val CODEC: class_9139<class_2540, FishingStartPacket> = object : class_9139<class_2540, FishingStartPacket> {
            override fun decode(buffer: class_2540): FishingStartPacket = FishingStartPacket(
                buffer.method_10790(),
                buffer.method_19772(),
                buffer.method_10816(),
                buffer.readBoolean(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.readLong()
            )

            override fun encode(buffer: class_2540, packet: FishingStartPacket) {
                buffer.method_10797(packet.sessionId)
                buffer.method_10814(packet.rodType)
                buffer.method_10804(packet.fishSpeed)
                buffer.method_52964(packet.bigBar)
                buffer.method_10804(packet.initialFishPosition)
                buffer.method_10804(packet.initialTargetPosition)
                buffer.method_52974(packet.randomSeed)
            }
        }
    }
}

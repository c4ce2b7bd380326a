/*
 * Reports the outcome of a fishing session, identified by its UUID, as a custom payload. CODEC's
 * encode writes the session id and then the won flag. Decode reads them back in that same order.
 */
package com.dorsalio.deltaclient.network.fishing

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class FishingResultPacket(
    val sessionId: UUID,
    val won: Boolean
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<FishingResultPacket> = class_8710.class_9154(modResource("fishing_result_v1"))
        val CODEC: class_9139<class_2540, FishingResultPacket> = object : class_9139<class_2540, FishingResultPacket> {
            override fun decode(buffer: class_2540): FishingResultPacket = FishingResultPacket(
                buffer.method_10790(),
                buffer.readBoolean()
            )

            override fun encode(buffer: class_2540, packet: FishingResultPacket) {
                // The session id comes before the flag, to match decode's read order.
                buffer.method_10797(packet.sessionId)
                buffer.method_52964(packet.won)
            }
        }
    }
}

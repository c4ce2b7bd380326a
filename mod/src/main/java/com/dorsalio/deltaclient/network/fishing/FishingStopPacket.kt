/*
 * Carries a single fishing session UUID as a custom payload. CODEC writes that id, and decode
 * reads it straight back into a new FishingStopPacket.
 */
package com.dorsalio.deltaclient.network.fishing

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class FishingStopPacket(val sessionId: UUID) : class_8710 {
    /**
     * Returns the shared ID constant. It tells this payload apart from the other fishing packets
     * that also start with a session UUID.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<FishingStopPacket> = class_8710.class_9154(modResource("fishing_stop_v1"))
        val CODEC: class_9139<class_2540, FishingStopPacket> = object : class_9139<class_2540, FishingStopPacket> {
            override fun decode(buffer: class_2540): FishingStopPacket = FishingStopPacket(buffer.method_10790())
            override fun encode(buffer: class_2540, packet: FishingStopPacket) {
                buffer.method_10797(packet.sessionId)
            }
        }
    }
}

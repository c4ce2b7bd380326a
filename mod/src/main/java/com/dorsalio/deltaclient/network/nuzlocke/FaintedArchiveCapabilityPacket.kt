/*
 * Sends a single enabled flag as a payload under "nuzlocke_fainted_capability_v1", encoded as one
 * boolean and decoded by reading it back.
 */
package com.dorsalio.deltaclient.network.nuzlocke

import com.dorsalio.deltaclient.util.modResource
import kotlin.jvm.JvmField
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

data class FaintedArchiveCapabilityPacket(val enabled: Boolean) : class_8710 {
    override fun method_56479() = ID

    companion object {
        @JvmField
        val ID: class_8710.class_9154<FaintedArchiveCapabilityPacket> =
            class_8710.class_9154(modResource("nuzlocke_fainted_capability_v1"))

        @JvmField
        val CODEC: class_9139<class_2540, FaintedArchiveCapabilityPacket> =
            object : class_9139<class_2540, FaintedArchiveCapabilityPacket> {
                override fun encode(buffer: class_2540, packet: FaintedArchiveCapabilityPacket) {
                    buffer.method_52964(packet.enabled)
                }

                override fun decode(buffer: class_2540): FaintedArchiveCapabilityPacket =
                    FaintedArchiveCapabilityPacket(buffer.readBoolean())
            }
    }
}

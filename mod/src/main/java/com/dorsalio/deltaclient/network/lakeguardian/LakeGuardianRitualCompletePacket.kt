/*
 * Carries one ritual UUID as a custom payload whose resource path starts with c2s. The companion
 * CODEC writes ritualId with method_10797 in encode and reads it back with method_10790 in decode,
 * so both sides rely on the same one-field layout.
 */
package com.dorsalio.deltaclient.network.lakeguardian

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class LakeGuardianRitualCompletePacket(
    val ritualId: UUID,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<LakeGuardianRitualCompletePacket> = class_8710.class_9154(modResource("c2s_lake_guardian_ritual_complete"))

        val CODEC: class_9139<class_2540, LakeGuardianRitualCompletePacket> = object : class_9139<class_2540, LakeGuardianRitualCompletePacket> {
            override fun encode(buffer: class_2540, packet: LakeGuardianRitualCompletePacket) {
                // ritualId is the only field, so the payload holds nothing beyond what this single
                // call writes.
                buffer.method_10797(packet.ritualId)
            }

            override fun decode(buffer: class_2540): LakeGuardianRitualCompletePacket {
                val ritualId = buffer.method_10790()
                return LakeGuardianRitualCompletePacket(ritualId)
            }
        }
    }
}

/*
 * Carries a ritual UUID, a target UUID and GUARDIAN_COUNT sets of aspect strings as a custom
 * payload. Encode writes the two UUIDs with method_10797, then for each slot a count via
 * method_10804 followed by that many strings via method_10814; decode reads them back in the same
 * order with method_10790, method_10816 and method_19772.
 */
package com.dorsalio.deltaclient.network.lakeguardian

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class LakeGuardianRitualPacket(
    val ritualId: UUID,
    val target: UUID,
    val guardianAspects: List<Set<String>>,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<LakeGuardianRitualPacket> = class_8710.class_9154(modResource("s2c_lake_guardian_ritual"))

        const val GUARDIAN_COUNT: Int = 4

        val CODEC: class_9139<class_2540, LakeGuardianRitualPacket> = object : class_9139<class_2540, LakeGuardianRitualPacket> {
            override fun encode(buffer: class_2540, packet: LakeGuardianRitualPacket) {
                buffer.method_10797(packet.ritualId)
                buffer.method_10797(packet.target)

                // Always writes exactly GUARDIAN_COUNT sets; missing entries are sent empty
                for (i in 0 until GUARDIAN_COUNT) {
                    // A list longer than GUARDIAN_COUNT is cut short, because only indices 0 to 3
                    // are ever written.
                    val aspects = packet.guardianAspects.getOrNull(i) ?: emptySet()
                    buffer.method_10804(aspects.size)
                    aspects.forEach { buffer.method_10814(it) }
                }
            }

            override fun decode(buffer: class_2540): LakeGuardianRitualPacket {
                val ritualId = buffer.method_10790()
                val target = buffer.method_10790()

                // The result always holds exactly four sets, so receivers can index 0 to 3 even
                // when the sender supplied fewer.
                val aspects = List(GUARDIAN_COUNT) {
                    buildSet {
                        // This count decides how many strings are read for this slot before the
                        // next slot's count.
                        repeat(buffer.method_10816()) {
                            add(buffer.method_19772())
                        }
                    }
                }
                return LakeGuardianRitualPacket(ritualId, target, aspects)
            }
        }
    }
}

/*
 * Packages a guardian index, a world-space origin and a yaw heading, keyed by an effect UUID, into
 * a custom payload registered as `s2c_space_time_guardian_flyaway`. CODEC writes the UUID, the
 * index, three doubles and then a float. Decode reads them back in that same order to rebuild the
 * packet.
 */
package com.dorsalio.deltaclient.network.palkia

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * headingYaw is a Float while the origin coordinates are Doubles, so it uses the narrower float
 * writer and readFloat on the wire.
 */
class SpaceTimeGuardianFlyawayPacket(
    val effectId: UUID,
    val guardianIndex: Int,
    val originX: Double,
    val originY: Double,
    val originZ: Double,
    val headingYaw: Float,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<SpaceTimeGuardianFlyawayPacket> =
            class_8710.class_9154(modResource("s2c_space_time_guardian_flyaway"))

        val CODEC: class_9139<class_2540, SpaceTimeGuardianFlyawayPacket> =
            object : class_9139<class_2540, SpaceTimeGuardianFlyawayPacket> {
                override fun encode(buffer: class_2540, packet: SpaceTimeGuardianFlyawayPacket) {
                    buffer.method_10797(packet.effectId)
                    buffer.method_10804(packet.guardianIndex)
                    buffer.method_52940(packet.originX)
                    buffer.method_52940(packet.originY)
                    buffer.method_52940(packet.originZ)
                    // Yaw goes out with the float writer to match readFloat in decode. Changing
                    // either side alone would put the byte count out of step with what the other
                    // expects.
                    buffer.method_52941(packet.headingYaw)
                }

                // Mirrors encode's order exactly, so reordering fields in only one of the two
                // methods corrupts every value after the change.
                override fun decode(buffer: class_2540): SpaceTimeGuardianFlyawayPacket =
                    SpaceTimeGuardianFlyawayPacket(
                        effectId = buffer.method_10790(),
                        guardianIndex = buffer.method_10816(),
                        originX = buffer.readDouble(),
                        originY = buffer.readDouble(),
                        originZ = buffer.readDouble(),
                        headingYaw = buffer.readFloat(),
                    )
            }
    }
}

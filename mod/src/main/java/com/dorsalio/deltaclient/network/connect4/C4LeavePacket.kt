/*
 * Defines a payload that names only the match to leave. Its codec writes and reads just the match
 * id.
 */
package com.dorsalio.deltaclient.network.connect4

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Leaves the given match. */
class C4LeavePacket(val matchId: UUID) : class_8710 {
    /**
     * Returns the companion's ID, which is the same for every instance.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<C4LeavePacket> =
            class_8710.class_9154(modResource("c4_leave"))
        val CODEC: class_9139<class_2540, C4LeavePacket> =
            object : class_9139<class_2540, C4LeavePacket> {
                // The body holds only matchId, so adding a field means extending encode and decode
                // at the same position.
                override fun encode(buffer: class_2540, packet: C4LeavePacket) {
                    buffer.method_10797(packet.matchId)
                }

                override fun decode(buffer: class_2540): C4LeavePacket = C4LeavePacket(
                    matchId = buffer.method_10790(),
                )
            }
    }
}

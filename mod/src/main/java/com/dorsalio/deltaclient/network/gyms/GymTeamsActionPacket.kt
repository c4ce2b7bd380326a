/*
 * Carries one gym team request, tagged with a session id and a revision, and serializes it through
 * CODEC. An action code picks the request, and leader, slot and url ride along as optional
 * arguments. The codec always writes all six fields in one fixed order, so unused fields still go
 * on the wire.
 */
package com.dorsalio.deltaclient.network.gyms

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

data class GymTeamsActionPacket(
    val sessionId: UUID,
    val revision: Int,
    val action: Int,
    val leader: String = "",
    val slot: Int = 0,
    val url: String = "",
) : class_8710 {
    /**
     * Every instance reports the one companion ID.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<GymTeamsActionPacket> =
            class_8710.class_9154(modResource("gym_teams_action"))

        /**
         * Action codes for the action field; the codec writes them as plain ints without checking
         * their range.
         */
        const val REFRESH = 0
        const val CLOSE = 1
        const val LOAD_TEAM = 2
        const val SET_TEAM = 3

        val CODEC: class_9139<class_2540, GymTeamsActionPacket> =
            object : class_9139<class_2540, GymTeamsActionPacket> {
                override fun encode(buffer: class_2540, packet: GymTeamsActionPacket) {
                    buffer.method_10797(packet.sessionId)
                    buffer.method_10804(packet.revision)
                    buffer.method_10804(packet.action)
                    buffer.method_10788(packet.leader, GymTeamsLimits.NAME)
                    buffer.method_10804(packet.slot)
                    buffer.method_10788(packet.url, GymTeamsLimits.URL)
                }

                // Reads fields in exactly the order encode writes them; reordering either side
                // would misread the buffer.
                override fun decode(buffer: class_2540): GymTeamsActionPacket = GymTeamsActionPacket(
                    sessionId = buffer.method_10790(),
                    revision = buffer.method_10816(),
                    action = buffer.method_10816(),
                    leader = buffer.method_10800(GymTeamsLimits.NAME),
                    slot = buffer.method_10816(),
                    url = buffer.method_10800(GymTeamsLimits.URL),
                )
            }
    }
}

/*
 * Carries one gym-teams state snapshot as a payload: session, revision, flags, season, leader
 * list, notice and a reply marker. CODEC writes these field by field, and decode rebuilds the
 * object by reading the same fields in exactly the same order, so any change to one side must be
 * mirrored in the other. Leader lists and their string lists go through GymTeamsWire, which checks
 * their sizes on both sides.
 */
package com.dorsalio.deltaclient.network.gyms

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

data class GymTeamsStatePacket(
    val sessionId: UUID,
    val revision: Int,
    val active: Boolean,
    val open: Boolean,
    val season: Int,
    val canEdit: Boolean,
    val leaders: List<GymTeamsLeader>,
    val notice: String,
    val noticeError: Boolean,
    val replyTo: Int = NO_REPLY,
) : class_8710 {
    companion object {
        /**
         * Default for replyTo when none is given; it is written as a plain int like any other
         * value.
         */
        const val NO_REPLY = -1
        val ID: class_8710.class_9154<GymTeamsStatePacket> = class_8710.class_9154(modResource("gym_teams_state"))
        val CODEC: class_9139<class_2540, GymTeamsStatePacket> = object : class_9139<class_2540, GymTeamsStatePacket> {
            override fun encode(buffer: class_2540, packet: GymTeamsStatePacket) {
                buffer.method_10797(packet.sessionId); buffer.method_10804(packet.revision); buffer.method_52964(packet.active); buffer.method_52964(packet.open); buffer.method_10804(packet.season); buffer.method_52964(packet.canEdit)
                // Leaders are capped at 128; each writes its name with limit 64, then at most 8
                // tags of 32 and at most 3 slots of 256. An oversized list makes writeList throw
                // IllegalArgumentException before its count is written, after the earlier fields
                // are already in the buffer.
                GymTeamsWire.writeList(buffer, packet.leaders, 128) { b, leader ->
                    b.method_10788(leader.name, 64); GymTeamsWire.writeStrings(b, leader.tags, 8, 32); GymTeamsWire.writeStrings(b, leader.slots, 3, 256)
                }
                buffer.method_10788(packet.notice, 1024); buffer.method_52964(packet.noticeError); buffer.method_10804(packet.replyTo)
            }

            override fun decode(buffer: class_2540): GymTeamsStatePacket {
                val sessionId = buffer.method_10790(); val revision = buffer.method_10816(); val active = buffer.readBoolean(); val open = buffer.readBoolean(); val season = buffer.method_10816(); val canEdit = buffer.readBoolean()
                // These caps must equal those in encode; a leader count outside 0..128 makes
                // readList throw.
                val leaders = GymTeamsWire.readList(buffer, 128) { b -> GymTeamsLeader(b.method_10800(64), GymTeamsWire.readStrings(b, 8, 32), GymTeamsWire.readStrings(b, 3, 256)) }
                val notice = buffer.method_10800(1024); val noticeError = buffer.readBoolean(); val replyTo = buffer.method_10816()
                return GymTeamsStatePacket(sessionId, revision, active, open, season, canEdit, leaders, notice, noticeError, replyTo)
            }
        }
    }
    /**
     * Every instance reports the same companion ID.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}

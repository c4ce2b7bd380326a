/*
 * Carries one team for a gym-teams session: a url, an error string, up to 12 members and an
 * extra-set count. The codec writes these in a fixed order and decode reads them back in that
 * order. Each member goes out as species id, aspects list, shiny flag, item and set string, with
 * list sizes checked by GymTeamsWire.
 */
package com.dorsalio.deltaclient.network.gyms

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

data class GymTeamsTeamPacket(
    val sessionId: UUID,
    val url: String,
    val error: String,
    val members: List<GymTeamsMember>,
    val extraSets: Int,
) : class_8710 {
    companion object {
        val ID: class_8710.class_9154<GymTeamsTeamPacket> = class_8710.class_9154(modResource("gym_teams_team"))
        val CODEC: class_9139<class_2540, GymTeamsTeamPacket> = object : class_9139<class_2540, GymTeamsTeamPacket> {
            override fun encode(buffer: class_2540, packet: GymTeamsTeamPacket) {
                buffer.method_10797(packet.sessionId); buffer.method_10788(packet.url, 256); buffer.method_10788(packet.error, 256)
                // At most 12 members, each with at most 32 aspects of length 64. An oversized list
                // throws from writeList rather than being cut short.
                GymTeamsWire.writeList(buffer, packet.members, 12) { b, member ->
                    b.method_10788(member.speciesId, 128); GymTeamsWire.writeStrings(b, member.aspects, 32, 64); b.method_52964(member.shiny); b.method_10788(member.item, 256); b.method_10788(member.set, 1024)
                }
                buffer.method_10804(packet.extraSets)
            }

            override fun decode(buffer: class_2540): GymTeamsTeamPacket {
                val sessionId = buffer.method_10790(); val url = buffer.method_10800(256); val error = buffer.method_10800(256)
                val members = GymTeamsWire.readList(buffer, 12) { b -> GymTeamsMember(b.method_10800(128), GymTeamsWire.readStrings(b, 32, 64), b.readBoolean(), b.method_10800(256), b.method_10800(1024)) }
                // extraSets is read inside the constructor call after members, which matches
                // encode writing it last.
                return GymTeamsTeamPacket(sessionId, url, error, members, buffer.method_10816())
            }
        }
    }
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}

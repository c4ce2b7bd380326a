/*
 * Carries a snapshot of Elite 4 admin state as a custom payload: session, revision, season, gyms
 * with their leaders, holders, and a notice. CODEC's encode and decode go through the fields in
 * exactly the same order. Nested gym, leader, holder and string lists are framed by
 * Elite4AdminWire, so adding or reordering a field means changing both methods together. List caps
 * (32 gyms, 64 leaders per gym, 512 holders) and string limits are repeated on each side. Encode
 * throws when a list is over its cap, and decode throws on an out-of-range count.
 */
package com.dorsalio.deltaclient.network.gyms

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

data class Elite4AdminStatePacket(
    val sessionId: UUID,
    val revision: Int,
    val active: Boolean,
    val open: Boolean,
    val season: Int,
    val gyms: List<Elite4AdminGym>,
    val holders: List<Elite4AdminHolder>,
    val statsAvailable: Boolean,
    val groupsAvailable: Boolean,
    val notice: String,
    val noticeError: Boolean,
) : class_8710 {
    /**
     * Every instance reports the same companion ID, which is built from the "elite4_admin_state"
     * resource name.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<Elite4AdminStatePacket> =
            class_8710.class_9154(modResource("elite4_admin_state"))

        /**
         * The codec keeps no state: the order of calls in encode is the wire layout, and decode
         * has to read it back in the same order, step for step.
         */
        val CODEC: class_9139<class_2540, Elite4AdminStatePacket> = object : class_9139<class_2540, Elite4AdminStatePacket> {
            override fun encode(buffer: class_2540, packet: Elite4AdminStatePacket) {
                buffer.method_10797(packet.sessionId)
                buffer.method_10804(packet.revision)
                buffer.method_52964(packet.active)
                buffer.method_52964(packet.open)
                buffer.method_10804(packet.season)
                // Gyms are capped at 32, and writeList throws before it writes the count when
                // there are more, so an oversized state fails to encode instead of being cut
                // short.
                Elite4AdminWire.writeList(buffer, packet.gyms, 32) { target, gym ->
                    target.method_10788(gym.id, 64)
                    target.method_10788(gym.title, 128)
                    target.method_52964(gym.event)
                    target.method_52964(gym.groupExists)
                    // Leaders are a second list nested inside each gym with a cap of 64, so one
                    // packet can hold at most 32 × 64 = 2048 leader entries.
                    Elite4AdminWire.writeList(target, gym.leaders, 64) { leaderBuffer, leader ->
                        leaderBuffer.method_10788(leader.name, 64)
                        // Presence flag, followed by the UUID only when it is set
                        leaderBuffer.method_52964(leader.uuid != null)
                        leader.uuid?.let(leaderBuffer::method_10797)
                        leaderBuffer.method_10804(leader.battlesDone)
                        leaderBuffer.method_10804(leader.battlesWon)
                        leaderBuffer.method_52974(leader.lastSeenSecondsAgo)
                        leaderBuffer.method_52964(leader.hasGroup)
                        // Stale group names use the shared string list, which allows at most 64
                        // entries with the limit 64 on each name.
                        Elite4AdminWire.writeStrings(leaderBuffer, leader.staleGroups)
                    }
                }
                // Holders are capped at 512, and unlike leaders each one always writes a UUID with
                // no presence flag ahead of it.
                Elite4AdminWire.writeList(buffer, packet.holders, 512) { target, holder ->
                    target.method_10788(holder.name, 64)
                    target.method_10797(holder.uuid)
                    target.method_52974(holder.lastSeenSecondsAgo)
                    Elite4AdminWire.writeStrings(target, holder.groups)
                }
                buffer.method_52964(packet.statsAvailable)
                buffer.method_52964(packet.groupsAvailable)
                // The limit of 1024 given here must match the one given when decode reads the
                // notice.
                buffer.method_10788(packet.notice, 1024)
                buffer.method_52964(packet.noticeError)
            }

            override fun decode(buffer: class_2540): Elite4AdminStatePacket {
                val session = buffer.method_10790()
                val revision = buffer.method_10816()
                val active = buffer.readBoolean()
                val open = buffer.readBoolean()
                val season = buffer.method_10816()
                // Kotlin evaluates named arguments in the order they are written, so the order of
                // the named arguments below is the read order and must mirror encode, with the
                // leader UUID read only after its presence flag is true.
                val gyms = Elite4AdminWire.readList(buffer, 32) { source ->
                    Elite4AdminGym(
                        id = source.method_10800(64),
                        title = source.method_10800(128),
                        event = source.readBoolean(),
                        groupExists = source.readBoolean(),
                        leaders = Elite4AdminWire.readList(source, 64) { leaderBuffer ->
                            Elite4AdminLeader(
                                name = leaderBuffer.method_10800(64),
                                uuid = if (leaderBuffer.readBoolean()) leaderBuffer.method_10790() else null,
                                battlesDone = leaderBuffer.method_10816(),
                                battlesWon = leaderBuffer.method_10816(),
                                lastSeenSecondsAgo = leaderBuffer.readLong(),
                                hasGroup = leaderBuffer.readBoolean(),
                                staleGroups = Elite4AdminWire.readStrings(leaderBuffer),
                            )
                        },
                    )
                }
                val holders = Elite4AdminWire.readList(buffer, 512) { source ->
                    Elite4AdminHolder(
                        name = source.method_10800(64),
                        uuid = source.method_10790(),
                        lastSeenSecondsAgo = source.readLong(),
                        groups = Elite4AdminWire.readStrings(source),
                    )
                }
                // The last four fields are read inline as positional arguments, so they must stay
                // in the order statsAvailable, groupsAvailable, notice, noticeError to match the
                // end of encode.
                return Elite4AdminStatePacket(
                    session,
                    revision,
                    active,
                    open,
                    season,
                    gyms,
                    holders,
                    buffer.readBoolean(),
                    buffer.readBoolean(),
                    buffer.method_10800(1024),
                    buffer.readBoolean(),
                )
            }
        }
    }
}

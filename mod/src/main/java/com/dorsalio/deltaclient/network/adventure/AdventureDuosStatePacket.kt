/*
 * Describes the state of a two-player adventure session sent over the network: whether it is
 * active, a status code and message, the current phase and mode, the member list, an invite
 * countdown, chosen restrictions and a toast. The companion's CODEC writes every field into the
 * buffer in a fixed order, and decode reads them back in exactly that order to rebuild the packet.
 * Players are written as a sequence of seven fields each, and restrictions as a sequence of
 * strings.
 */
package com.dorsalio.deltaclient.network.adventure

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Every field after active has a default, so an inactive state can be built from active = false
 * alone, with status STATUS_OK and phase PHASE_LOBBY.
 */
class AdventureDuosStatePacket(
    val active: Boolean,
    val sessionId: Int = 0,
    val status: Int = STATUS_OK,
    val statusMessage: String = "",
    val phase: Int = PHASE_LOBBY,
    val mode: String = "",
    val players: List<AdventureDuosPlayer> = emptyList(),
    val inviteExpiresInMs: Long = 0,
    val selectedRestrictions: List<String> = emptyList(),
    val toastKind: Int = 0,
    val toast: String = ""
) : class_8710 {

    companion object {
        /**
         * Status codes travel as plain ints, so sender and receiver must agree on these numbers,
         * and a decoded packet may hold any int, not only these.
         */
        const val STATUS_OK = 0
        const val STATUS_LOADING = 1
        const val STATUS_NO_PARTY = 2
        const val STATUS_PARTY_SIZE = 3
        const val STATUS_PARTNER_AWAY = 4
        const val STATUS_PARTNER_CLIENT = 5
        const val STATUS_BUSY = 6
        const val STATUS_UNAVAILABLE = 7

        /**
         * Phase values are sent as ints in the same way, so renumbering them changes what older
         * peers read.
         */
        const val PHASE_LOBBY = 0
        const val PHASE_RESTRICTIONS = 1
        const val PHASE_STARTER_PICK = 2

        /**
         * The identifier is built from the mod's resource helper with the key
         * adventure_duos_state.
         */
        val ID: class_8710.class_9154<AdventureDuosStatePacket> = class_8710.class_9154(modResource("adventure_duos_state"))
        val CODEC: class_9139<class_2540, AdventureDuosStatePacket> = object : class_9139<class_2540, AdventureDuosStatePacket> {
            // The write order here is the wire format: adding or moving a field means changing
            // decode at the same position.
            override fun encode(buffer: class_2540, packet: AdventureDuosStatePacket) {
                buffer.method_52964(packet.active)
                buffer.method_10804(packet.sessionId)
                buffer.method_10804(packet.status)
                buffer.method_10814(packet.statusMessage)
                buffer.method_10804(packet.phase)
                buffer.method_10814(packet.mode)
                // Each player is written as uuid, name, four flags in the order leader, you,
                // joined, ready, and then pick.
                buffer.method_34062(packet.players) { _, player ->
                    buffer.method_10797(player.uuid)
                    buffer.method_10814(player.name)
                    buffer.method_52964(player.leader)
                    buffer.method_52964(player.you)
                    buffer.method_52964(player.joined)
                    buffer.method_52964(player.ready)
                    buffer.method_10814(player.pick)
                }
                buffer.method_10791(packet.inviteExpiresInMs)
                buffer.method_34062(packet.selectedRestrictions) { _, token -> buffer.method_10814(token) }
                buffer.method_10804(packet.toastKind)
                buffer.method_10814(packet.toast)
            }

            // Reads must mirror encode one-for-one, or every later field is read from the wrong
            // bytes.
            override fun decode(buffer: class_2540): AdventureDuosStatePacket {
                val active = buffer.readBoolean()
                val sessionId = buffer.method_10816()
                val status = buffer.method_10816()
                val statusMessage = buffer.method_19772()
                val phase = buffer.method_10816()
                val mode = buffer.method_19772()
                // Values are passed to AdventureDuosPlayer by position, so the four booleans are
                // read in encode's order: leader, you, joined, ready.
                val players = buffer.method_34066 { reader ->
                    AdventureDuosPlayer(
                        reader.method_10790(),
                        reader.method_19772(),
                        reader.readBoolean(),
                        reader.readBoolean(),
                        reader.readBoolean(),
                        reader.readBoolean(),
                        reader.method_19772()
                    )
                }
                // The invite countdown is read as a long, matching the long written for
                // inviteExpiresInMs.
                val inviteExpiresInMs = buffer.method_10792()
                val selectedRestrictions = buffer.method_34066 { reader -> reader.method_19772() }
                val toastKind = buffer.method_10816()
                val toast = buffer.method_19772()
                return AdventureDuosStatePacket(
                    active,
                    sessionId,
                    status,
                    statusMessage,
                    phase,
                    mode,
                    players,
                    inviteExpiresInMs,
                    selectedRestrictions,
                    toastKind,
                    toast
                )
            }
        }
    }

    /**
     * Every instance returns the same companion ID.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}

/*
 * Describes one tournament request as a network payload: the view, an optional tournament, the
 * revision the sender expects, a request UUID, an integer action code from the companion
 * constants, an optional target, two strings and a flag. encode writes these fields in declaration
 * order and decode reads them in that same order, so a change on one side must be mirrored on the
 * other.
 */
package com.dorsalio.deltaclient.network.tournament

import com.dorsalio.deltaclient.util.modResource

import java.util.UUID

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * text, secondaryText and flag default to empty and false, yet encode always writes them, so every
 * packet carries all nine fields.
 */
data class TournamentActionPacket(
    val viewId: UUID,
    val tournamentId: UUID?,
    val expectedRevision: Long,
    val requestId: UUID,
    val action: Int,
    val targetId: UUID?,
    val text: String = "",
    val secondaryText: String = "",
    val flag: Boolean = false
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * Action codes travel as plain integers and decode accepts any value, so renumbering one
         * changes its meaning for both senders and receivers.
         */
        const val CLOSE = 0
        const val CREATE = 1
        const val SET_REGISTRATION_OPEN = 2
        const val JOIN = 3
        const val LEAVE = 4
        const val RANDOMIZE = 5
        const val ADD = 6
        const val REMOVE = 7
        const val REPLACE = 8
        const val SET_PUBLIC = 9
        const val START_TOURNAMENT = 10
        const val START_MATCH = 11
        const val SET_MATCH_WINNER = 12
        const val ADD_FAKE = 13
        const val VIEW_HISTORY = 14
        const val VIEW_ACTIVE = 15
        const val VIEW_USAGE = 16
        const val SPECTATE_MATCH = 17
        const val UNDO_RESULT = 18

        @JvmField
        val ID = class_8710.class_9154<TournamentActionPacket>(modResource("tournament_action"))

        @JvmField
        val CODEC: class_9139<class_2540, TournamentActionPacket> = object : class_9139<class_2540, TournamentActionPacket> {
            override fun encode(buffer: class_2540, packet: TournamentActionPacket) {
                buffer.method_10797(packet.viewId)
                // Nullable UUIDs go through TournamentWire's paired helpers, and decode reads them
                // with readNullableUuid at the matching positions.
                TournamentWire.writeNullableUuid(buffer, packet.tournamentId)
                buffer.method_52974(packet.expectedRevision)
                buffer.method_10797(packet.requestId)
                buffer.method_10804(packet.action)
                TournamentWire.writeNullableUuid(buffer, packet.targetId)
                // text is limited to 512 and secondaryText to 96, and decode passes the same
                // limits to method_10800, so the two sides must change together.
                val maxTextLength = if (packet.action == VIEW_USAGE) 512 else 512
                TournamentWire.writeUtf(buffer, packet.text, maxTextLength, "text")
                TournamentWire.writeUtf(buffer, packet.secondaryText, 96, "secondaryText")
                buffer.method_52964(packet.flag)
            }

            override fun decode(buffer: class_2540): TournamentActionPacket {
                val viewId = buffer.method_10790()
                val tournamentId = TournamentWire.readNullableUuid(buffer)
                // readLong pairs with the method_52974 write of expectedRevision in encode.
                val expectedRevision = buffer.readLong()
                val requestId = buffer.method_10790()
                val action = buffer.method_10816()
                val targetId = TournamentWire.readNullableUuid(buffer)
                val maxTextLength = if (action == VIEW_USAGE) 512 else 512
                val text = buffer.method_10800(maxTextLength)
                val secondaryText = buffer.method_10800(96)
                val flag = buffer.readBoolean()
                return TournamentActionPacket(
                    viewId,
                    tournamentId,
                    expectedRevision,
                    requestId,
                    action,
                    targetId,
                    text,
                    secondaryText,
                    flag
                )
            }
        }
    }
}

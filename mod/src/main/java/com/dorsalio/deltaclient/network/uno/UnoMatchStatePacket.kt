/*
 * Carries one seat's match snapshot and converts it to and from a byte buffer. CODEC writes the
 * match-level fields first, then the seat's UnoView field by field, then the winner seat. Decode
 * reads them back in that same order and rebuilds both the view and the packet. The rules are sent
 * once and shared by the packet and the rebuilt view.
 */
package com.dorsalio.deltaclient.network.uno

import com.dorsalio.deltaclient.games.uno.UnoCard
import com.dorsalio.deltaclient.games.uno.UnoColor
import com.dorsalio.deltaclient.games.uno.UnoGame
import com.dorsalio.deltaclient.games.uno.UnoRules
import com.dorsalio.deltaclient.games.uno.UnoView
import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Match state for a single seat: the match settings, the roster and that
 * seat's own [UnoView] (its hand plus the public counts and log).
 */
class UnoMatchStatePacket(
    val matchId: UUID,
    val rules: UnoRules,
    val cosmeticSeed: Long,
    val turnTimeoutMs: Int,
    val roster: List<UnoRosterEntry>,
    val batchIndex: Int,
    val view: UnoView,
    /** Seat of the match winner. */
    val winnerSeat: Int,
) : class_8710 {

    /**
     * Every instance returns the one shared ID, so all match-state packets report the same payload
     * type.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<UnoMatchStatePacket> =
            class_8710.class_9154<UnoMatchStatePacket>(modResource("uno_match_state"))

        /**
         * Encode and decode must stay in lockstep: a field added, removed or reordered in one
         * needs the same change in the other, or every later field is misread.
         */
        val CODEC: class_9139<class_2540, UnoMatchStatePacket> =
            object : class_9139<class_2540, UnoMatchStatePacket> {
                override fun encode(buffer: class_2540, packet: UnoMatchStatePacket) {
                    buffer.method_10797(packet.matchId)
                    UnoWire.writeRules(buffer, packet.rules)
                    buffer.method_52974(packet.cosmeticSeed)
                    buffer.method_10804(packet.turnTimeoutMs)
                    buffer.method_34062(packet.roster) { b, e -> UnoWire.writeRosterEntry(b, e) }
                    buffer.method_10804(packet.batchIndex)
                    // The view, field by field.
                    val v = packet.view
                    buffer.method_10804(v.seat)
                    buffer.method_10804(v.seatCount)
                    buffer.method_10817(v.phase)
                    buffer.method_10804(v.currentSeat)
                    // Direction is written as one byte and read back through readByte().toInt(),
                    // so only values that fit in a signed byte survive the round trip.
                    buffer.method_52997(v.direction.toInt())
                    // Nullable fields use a presence flag: a boolean, then the value only when it
                    // is true, matching the if (readBoolean()) branches in decode.
                    buffer.method_52964(v.activeColor != null)
                    v.activeColor?.let { buffer.method_10817(it) }
                    // Cards are sent as their numeric id and rebuilt with UnoCard.fromId when
                    // read.
                    buffer.method_10804(v.topCard.id)
                    buffer.method_10804(v.pendingDraw)
                    buffer.method_10804(v.drawPileCount)
                    buffer.method_10804(v.discardCount)
                    // Each element lambda writes one entry: the hand sends card ids, while
                    // handCounts and playedCounts send plain integers.
                    buffer.method_34062(v.hand) { b, c -> b.method_10804(c.id) }
                    buffer.method_34062(v.handCounts) { b, n -> b.method_10804(n) }
                    buffer.method_52964(v.drawnCard != null)
                    v.drawnCard?.let { buffer.method_10804(it.id) }
                    buffer.method_34062(v.playedCounts) { b, n -> b.method_10804(n) }
                    buffer.method_34062(v.publicLog) { b, e -> UnoWire.writeEvent(b, e) }
                    buffer.method_10804(v.decisionSerial)
                    // winnerSeat comes after the whole view, so decode reads it last, as the final
                    // constructor argument.
                    buffer.method_10804(packet.winnerSeat)
                }

                override fun decode(buffer: class_2540): UnoMatchStatePacket {
                    val matchId = buffer.method_10790()
                    val rules = UnoWire.readRules(buffer)
                    val cosmeticSeed = buffer.readLong()
                    val turnTimeoutMs = buffer.method_10816()
                    val roster = buffer.method_34066 { UnoWire.readRosterEntry(it) }
                    val batchIndex = buffer.method_10816()
                    // Kotlin evaluates these named arguments in the order written, so this order
                    // is the read order and must match the write order in encode; rules is not
                    // read here but reused from the value decoded earlier.
                    val view = UnoView(
                        seat = buffer.method_10816(),
                        seatCount = buffer.method_10816(),
                        rules = rules,
                        phase = buffer.method_10818(UnoGame.Phase::class.java),
                        currentSeat = buffer.method_10816(),
                        direction = buffer.readByte().toInt(),
                        activeColor = if (buffer.readBoolean()) buffer.method_10818(UnoColor::class.java) else null,
                        topCard = UnoCard.fromId(buffer.method_10816()),
                        pendingDraw = buffer.method_10816(),
                        drawPileCount = buffer.method_10816(),
                        discardCount = buffer.method_10816(),
                        hand = buffer.method_34066 { UnoCard.fromId(it.method_10816()) },
                        handCounts = buffer.method_34066 { it.method_10816() },
                        drawnCard = if (buffer.readBoolean()) UnoCard.fromId(buffer.method_10816()) else null,
                        playedCounts = buffer.method_34066 { it.method_10816() },
                        publicLog = buffer.method_34066 { UnoWire.readEvent(it) },
                        decisionSerial = buffer.method_10816(),
                    )
                    return UnoMatchStatePacket(
                        matchId, rules, cosmeticSeed, turnTimeoutMs, roster,
                        batchIndex, view, buffer.method_10816(),
                    )
                }
            }
    }
}

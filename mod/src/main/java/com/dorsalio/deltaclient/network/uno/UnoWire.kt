/*
 * Serializes Uno rules, roster rows, player actions and round events to a buffer and reads them
 * back. Each writer has a matching reader that must consume fields in exactly the order they were
 * written, because the stream carries no field names. Sealed types start with a one-byte tag
 * chosen in the writer's when, and the reader's when maps the same number back; an unknown tag
 * throws. Optional values sit behind a boolean presence flag, and cards travel as ids that are
 * rebuilt with UnoCard.fromId.
 */
package com.dorsalio.deltaclient.network.uno

import com.dorsalio.deltaclient.games.uno.UnoAction
import com.dorsalio.deltaclient.games.uno.UnoCard
import com.dorsalio.deltaclient.games.uno.UnoColor
import com.dorsalio.deltaclient.games.uno.UnoEvent
import com.dorsalio.deltaclient.games.uno.UnoRules
import net.minecraft.class_2540

/**
 * Hand-rolled wire (de)serialization for the Uno payloads: rules, seat rows,
 * actions and replay events. Nullable values are written behind an explicit
 * presence flag.
 */
object UnoWire {

    /**
     * Writes drawToMatch, then targetedDraws; readRules passes the two booleans by position, so
     * this order has to match the order of UnoRules' constructor parameters.
     */
    fun writeRules(buf: class_2540, rules: UnoRules) {
        buf.method_52964(rules.drawToMatch)
        buf.method_52964(rules.targetedDraws)
    }

    fun readRules(buf: class_2540) = UnoRules(buf.readBoolean(), buf.readBoolean())

    /**
     * The field order is name, optional player UUID, optional botId, then aiControlled; each
     * optional field is a flag, followed by the value only when the flag is true.
     */
    fun writeRosterEntry(buf: class_2540, entry: UnoRosterEntry) {
        buf.method_10814(entry.displayName)
        buf.method_52964(entry.playerUuid != null)
        entry.playerUuid?.let { buf.method_10797(it) }
        buf.method_52964(entry.botId != null)
        entry.botId?.let { buf.method_10814(it) }
        buf.method_52964(entry.aiControlled)
    }

    fun readRosterEntry(buf: class_2540): UnoRosterEntry {
        val displayName = buf.method_19772()
        val playerUuid = if (buf.readBoolean()) buf.method_10790() else null
        val botId = if (buf.readBoolean()) buf.method_19772() else null
        // This last readBoolean runs after the locals above, so it picks up aiControlled, the last
        // field that writeRosterEntry wrote.
        return UnoRosterEntry(displayName, playerUuid, botId, buf.readBoolean())
    }

    fun writeAction(buf: class_2540, action: UnoAction) {
        when (action) {
            is UnoAction.PlayCard -> {
                // Tag 0 is PlayCard, followed by the card id and the two optional fields; DrawCard
                // and AcceptPenalty carry only their tags, 1 and 2.
                buf.method_52997(0)
                buf.method_10804(action.cardId)
                buf.method_52964(action.chosenColor != null)
                action.chosenColor?.let { buf.method_10817(it) }
                buf.method_52964(action.targetSeat != null)
                action.targetSeat?.let { buf.method_10804(it) }
            }
            UnoAction.DrawCard -> buf.method_52997(1)
            UnoAction.AcceptPenalty -> buf.method_52997(2)
        }
    }

    /**
     * The tag byte comes first; for PlayCard, Kotlin evaluates the named arguments in the order
     * they are written, so cardId, chosenColor and targetSeat are read in the same order that
     * writeAction wrote them.
     */
    fun readAction(buf: class_2540): UnoAction = when (val type = buf.readByte().toInt()) {
        0 -> UnoAction.PlayCard(
            cardId = buf.method_10816(),
            chosenColor = if (buf.readBoolean()) buf.method_10818(UnoColor::class.java) else null,
            targetSeat = if (buf.readBoolean()) buf.method_10816() else null,
        )
        1 -> UnoAction.DrawCard
        2 -> UnoAction.AcceptPenalty
        else -> throw IllegalArgumentException("Unknown UnoAction wire type $type")
    }

    /**
     * Keeps null distinct from an empty list: null writes only a false flag, while an empty list
     * writes a true flag followed by the empty list.
     */
    private fun writeNullableIds(buf: class_2540, ids: List<Int>?) {
        buf.method_52964(ids != null)
        ids?.let { buf.method_34062(it) { b, id -> b.method_10804(id) } }
    }

    private fun readNullableIds(buf: class_2540): List<Int>? =
        if (buf.readBoolean()) buf.method_34066 { it.method_10816() } else null

    /**
     * Each branch writes a tag from 0 to 15 and then the event's fields; readEvent uses the same
     * tag numbers, so a new event needs a branch with a new tag in both methods.
     */
    fun writeEvent(buf: class_2540, event: UnoEvent) {
        when (event) {
            is UnoEvent.RoundStarted -> {
                buf.method_52997(0); buf.method_10804(event.startSeat); buf.method_10804(event.seatCount)
            }
            is UnoEvent.HandDealt -> {
                buf.method_52997(1); buf.method_10804(event.seat); buf.method_10804(event.count)
                writeNullableIds(buf, event.cardIds)
            }
            is UnoEvent.FirstFlipTuckedBack -> {
                // Cards are written as their id only, and readEvent rebuilds them with
                // UnoCard.fromId.
                buf.method_52997(2); buf.method_10804(event.card.id)
            }
            is UnoEvent.FirstCardFlipped -> {
                buf.method_52997(3); buf.method_10804(event.card.id)
            }
            is UnoEvent.TurnBegan -> {
                buf.method_52997(4); buf.method_10804(event.seat)
            }
            is UnoEvent.SeatSkipped -> {
                buf.method_52997(5); buf.method_10804(event.seat)
            }
            is UnoEvent.DirectionReversed -> {
                // direction is written with the same one-byte call as the tags and read back with
                // readByte, so only values from -128 to 127 survive the round trip.
                buf.method_52997(6); buf.method_52997(event.direction)
            }
            is UnoEvent.TurnPassed -> {
                buf.method_52997(7); buf.method_10804(event.seat); buf.method_52964(event.noDraw)
            }
            is UnoEvent.CardPlayed -> {
                buf.method_52997(8); buf.method_10804(event.seat); buf.method_10804(event.card.id)
                buf.method_52964(event.chosenColor != null)
                event.chosenColor?.let { buf.method_10817(it) }
                buf.method_52964(event.fromStack); buf.method_52964(event.fromDrawnWindow)
                buf.method_10804(event.handRemaining)
            }
            is UnoEvent.CardsDrawn -> {
                buf.method_52997(9); buf.method_10804(event.seat); buf.method_10804(event.count)
                // For example, a penalty draw of 4 cards with cardIds null writes tag 9, the seat,
                // 4, a false flag, true, and then shorted.
                writeNullableIds(buf, event.cardIds); buf.method_52964(event.penalty)
                buf.method_10804(event.shorted)
            }
            is UnoEvent.DrawnCardPlayable -> {
                buf.method_52997(10); buf.method_10804(event.seat)
            }
            is UnoEvent.StackGrew -> {
                buf.method_52997(11); buf.method_10804(event.pendingDraw); buf.method_10804(event.targetSeat)
            }
            is UnoEvent.PenaltyEaten -> {
                buf.method_52997(12); buf.method_10804(event.seat); buf.method_10804(event.count)
            }
            is UnoEvent.DeckReshuffled -> {
                buf.method_52997(13); buf.method_10804(event.count)
            }
            is UnoEvent.OneCardLeft -> {
                buf.method_52997(14); buf.method_10804(event.seat)
            }
            is UnoEvent.RoundWon -> {
                buf.method_52997(15); buf.method_10804(event.seat); buf.method_10804(event.turns)
                // finalHandCounts is written without a presence flag, unlike cardIds, and
                // readEvent reads it back directly as a list.
                buf.method_34062(event.finalHandCounts) { b, c -> b.method_10804(c) }
            }
        }
    }

    /**
     * Tags outside 0 to 15 throw IllegalArgumentException instead of producing a default event.
     */
    fun readEvent(buf: class_2540): UnoEvent = when (val type = buf.readByte().toInt()) {
        0 -> UnoEvent.RoundStarted(startSeat = buf.method_10816(), seatCount = buf.method_10816())
        1 -> UnoEvent.HandDealt(seat = buf.method_10816(), count = buf.method_10816(), cardIds = readNullableIds(buf))
        2 -> UnoEvent.FirstFlipTuckedBack(UnoCard.fromId(buf.method_10816()))
        3 -> UnoEvent.FirstCardFlipped(UnoCard.fromId(buf.method_10816()))
        4 -> UnoEvent.TurnBegan(buf.method_10816())
        5 -> UnoEvent.SeatSkipped(buf.method_10816())
        6 -> UnoEvent.DirectionReversed(buf.readByte().toInt())
        7 -> UnoEvent.TurnPassed(seat = buf.method_10816(), noDraw = buf.readBoolean())
        8 -> UnoEvent.CardPlayed(
            seat = buf.method_10816(),
            card = UnoCard.fromId(buf.method_10816()),
            chosenColor = if (buf.readBoolean()) buf.method_10818(UnoColor::class.java) else null,
            fromStack = buf.readBoolean(),
            fromDrawnWindow = buf.readBoolean(),
            handRemaining = buf.method_10816(),
        )
        // The arguments are read in the order written (seat, count, the optional id list, penalty,
        // then shorted), mirroring the CardsDrawn branch of writeEvent.
        9 -> UnoEvent.CardsDrawn(
            seat = buf.method_10816(), count = buf.method_10816(), cardIds = readNullableIds(buf),
            penalty = buf.readBoolean(), shorted = buf.method_10816(),
        )
        10 -> UnoEvent.DrawnCardPlayable(buf.method_10816())
        11 -> UnoEvent.StackGrew(pendingDraw = buf.method_10816(), targetSeat = buf.method_10816())
        12 -> UnoEvent.PenaltyEaten(seat = buf.method_10816(), count = buf.method_10816())
        13 -> UnoEvent.DeckReshuffled(buf.method_10816())
        14 -> UnoEvent.OneCardLeft(buf.method_10816())
        15 -> UnoEvent.RoundWon(
            seat = buf.method_10816(), turns = buf.method_10816(),
            finalHandCounts = buf.method_34066 { it.method_10816() },
        )
        else -> throw IllegalArgumentException("Unknown UnoEvent wire type $type")
    }
}

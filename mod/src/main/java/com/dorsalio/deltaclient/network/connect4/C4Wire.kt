/*
 * Converts Connect Four actions, events and per-seat views to and from a packet buffer. Each read
 * follows the exact order of its matching write. Actions and events begin with a one-byte type tag
 * that selects the fields after it, and an unknown tag makes the read throw. A view is written
 * field by field, and each public log entry reuses the event codec, so any change to a writer
 * needs the same change in its reader.
 */
package com.dorsalio.deltaclient.network.connect4

import com.dorsalio.deltaclient.games.connect4.C4Action
import com.dorsalio.deltaclient.games.connect4.C4Event
import com.dorsalio.deltaclient.games.connect4.C4Game
import com.dorsalio.deltaclient.games.connect4.C4View

import net.minecraft.class_2540

/**
 * Byte layout shared by the Connect Four payload codecs: actions, events and the per-seat view.
 *
 * [C4View.phase] goes on the wire as a [C4Game.Phase] enum (`writeEnum` / `readEnum`).
 */
object C4Wire {

    // --- C4Action sub-codec ---
    // Hand-rolled type byte.
    private const val ACT_DROP = 0

    /**
     * Writes the Drop tag and then its column; any new action type needs its own tag here and a
     * matching branch in readAction.
     */
    fun writeAction(buf: class_2540, action: C4Action) {
        when (action) {
            is C4Action.Drop -> { buf.method_52997(ACT_DROP); buf.method_10804(action.column) }
        }
    }

    /**
     * The tag comes back through readByte widened to Int, so tags must stay in 0..127 to equal the
     * constants.
     */
    fun readAction(buf: class_2540): C4Action = when (val type = buf.readByte().toInt()) {
        ACT_DROP -> C4Action.Drop(buf.method_10816())
        else -> throw IllegalArgumentException("Unknown C4Action wire type $type")
    }

    // --- C4Event sub-codec ---
    // Hand-rolled type byte, 0..4, followed by each event's fields in declaration order.
    private const val EV_ROUND_STARTED = 0
    private const val EV_TURN_BEGAN = 1
    private const val EV_PIECE_DROPPED = 2
    private const val EV_ROUND_WON = 3
    private const val EV_ROUND_DRAWN = 4

    fun writeEvent(buf: class_2540, event: C4Event) {
        when (event) {
            is C4Event.RoundStarted -> {
                buf.method_52997(EV_ROUND_STARTED); buf.method_10804(event.startSeat); buf.method_10804(event.seatCount)
            }
            is C4Event.TurnBegan -> { buf.method_52997(EV_TURN_BEGAN); buf.method_10804(event.seat) }
            is C4Event.PieceDropped -> {
                buf.method_52997(EV_PIECE_DROPPED)
                buf.method_10804(event.seat); buf.method_10804(event.column)
                buf.method_10804(event.row); buf.method_10804(event.piecesInColumn)
            }
            is C4Event.RoundWon -> {
                buf.method_52997(EV_ROUND_WON); buf.method_10804(event.seat)
                // The win cells go out as a counted list, and readEvent reads that list back
                // between seat and turns.
                buf.method_34062(event.winCells) { b, cell -> b.method_10804(cell) }
                buf.method_10804(event.turns)
            }
            is C4Event.RoundDrawn -> { buf.method_52997(EV_ROUND_DRAWN); buf.method_10804(event.turns) }
        }
    }

    fun readEvent(buf: class_2540): C4Event = when (val type = buf.readByte().toInt()) {
        // Kotlin evaluates arguments left to right, so each positional read takes the next value
        // in the order writeEvent emitted it.
        EV_ROUND_STARTED -> C4Event.RoundStarted(buf.method_10816(), buf.method_10816())
        EV_TURN_BEGAN -> C4Event.TurnBegan(buf.method_10816())
        // The reads bind as seat, column, row and piecesInColumn; reordering the writes would swap
        // fields without any error.
        EV_PIECE_DROPPED -> C4Event.PieceDropped(buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_10816())
        EV_ROUND_WON -> C4Event.RoundWon(
            buf.method_10816(),
            buf.method_34066 { it.method_10816() },
            buf.method_10816(),
        )
        EV_ROUND_DRAWN -> C4Event.RoundDrawn(buf.method_10816())
        else -> throw IllegalArgumentException("Unknown C4Event wire type $type")
    }

    /**
     * Writes the full view: board cells as single bytes, every other number as a VarInt, and the
     * public log through [writeEvent].
     */
    fun writeView(buf: class_2540, view: C4View) {
        buf.method_10804(view.seat)
        buf.method_10804(view.seatCount)
        // The phase goes out as an enum constant and is read back against C4Game.Phase, so both
        // sides need the same Phase constants.
        buf.method_10817(view.phase)
        buf.method_10804(view.currentSeat)
        // Each cell owner is one byte, and readView sign-extends it, so owners must lie in
        // -128..127; an owner of 200 would come back as -56.
        buf.method_34062(view.board) { b, owner -> b.method_52997(owner) }
        buf.method_34062(view.heights) { b, h -> b.method_10804(h) }
        buf.method_10804(view.winner)
        buf.method_34062(view.winCells) { b, cell -> b.method_10804(cell) }
        buf.method_10804(view.turnCount)
        buf.method_10804(view.decisionSerial)
        // Every log entry carries its own tag through writeEvent, so entries of different kinds
        // can share one list.
        buf.method_34062(view.publicLog, ::writeEvent)
    }

    /**
     * Reads into locals in wire order and then builds C4View with named arguments, so the read
     * order follows the wire and not the constructor.
     */
    fun readView(buf: class_2540): C4View {
        val seat = buf.method_10816()
        val seatCount = buf.method_10816()
        val phase = buf.method_10818(C4Game.Phase::class.java)
        val currentSeat = buf.method_10816()
        val board = buf.method_34066 { it.readByte().toInt() }
        val heights = buf.method_34066 { it.method_10816() }
        val winner = buf.method_10816()
        val winCells = buf.method_34066 { it.method_10816() }
        val turnCount = buf.method_10816()
        val decisionSerial = buf.method_10816()
        val publicLog = buf.method_34066(::readEvent)
        return C4View(
            seat = seat,
            seatCount = seatCount,
            phase = phase,
            currentSeat = currentSeat,
            board = board,
            heights = heights,
            winner = winner,
            winCells = winCells,
            turnCount = turnCount,
            decisionSerial = decisionSerial,
            publicLog = publicLog,
        )
    }
}

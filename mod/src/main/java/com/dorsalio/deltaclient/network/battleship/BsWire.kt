/*
 * Encodes and decodes battleship placements, shots, player actions, game events and per-seat views
 * on a class_2540 buffer. Each write method is paired with a read method that consumes fields in
 * exactly the same order. Fields carry no tags, so call order is the only framing, and one field
 * out of step shifts every later value. writeView nests whole event lists through writeEvent, so
 * the view codec depends on the event codec staying in step.
 */
package com.dorsalio.deltaclient.network.battleship

import com.dorsalio.deltaclient.games.battleship.BsAction
import com.dorsalio.deltaclient.games.battleship.BsEvent
import com.dorsalio.deltaclient.games.battleship.BsGame
import com.dorsalio.deltaclient.games.battleship.BsPlacement
import com.dorsalio.deltaclient.games.battleship.BsShot
import com.dorsalio.deltaclient.games.battleship.BsView
import net.minecraft.class_2540

/**
 * On-the-wire codec for battleship values. Sum types are written with a leading byte discriminant
 * and matched exhaustively. Nullable fields use an explicit presence flag; a null list/cell list is
 * distinct from empty.
 */
object BsWire {

    /**
     * Fields go out as shipId, x, y, horizontal. readPlacement passes them positionally, in that
     * same order, to BsPlacement's constructor, and Kotlin evaluates those arguments left to
     * right.
     */
    fun writePlacement(buf: class_2540, p: BsPlacement) {
        buf.method_10804(p.shipId)
        buf.method_10804(p.x)
        buf.method_10804(p.y)
        buf.method_52964(p.horizontal)
    }

    fun readPlacement(buf: class_2540): BsPlacement =
        BsPlacement(buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.readBoolean())

    fun writeShot(buf: class_2540, s: BsShot) {
        buf.method_10804(s.cell)
        buf.method_52964(s.hit)
    }

    fun readShot(buf: class_2540): BsShot = BsShot(buf.method_10816(), buf.readBoolean())

    /**
     * The discriminant byte picks the variant on read. A Fire at cell 37 is the byte 1 followed by
     * 37 through method_10804, and PlaceFleet is 0 followed by its placement list.
     */
    fun writeAction(buf: class_2540, action: BsAction) {
        when (action) {
            is BsAction.PlaceFleet -> {
                buf.method_52997(0)
                buf.method_34062(action.placements) { b, p -> writePlacement(b, p) }
            }
            is BsAction.Fire -> {
                buf.method_52997(1)
                buf.method_10804(action.cell)
            }
        }
    }

    /**
     * Any byte other than 0 or 1 throws IllegalArgumentException after that byte has been
     * consumed, leaving the rest of the buffer unread.
     */
    fun readAction(buf: class_2540): BsAction = when (val t = buf.readByte().toInt()) {
        0 -> BsAction.PlaceFleet(buf.method_34066 { readPlacement(it) })
        1 -> BsAction.Fire(buf.method_10816())
        else -> throw IllegalArgumentException("Unknown BsAction wire type $t")
    }

    /**
     * An empty list still gets a true flag followed by an empty list, so a reader can tell it
     * apart from null.
     */
    private fun writeNullablePlacements(buf: class_2540, placements: List<BsPlacement>?) {
        buf.method_52964(placements != null)
        if (placements != null) buf.method_34062(placements) { b, p -> writePlacement(b, p) }
    }

    private fun readNullablePlacements(buf: class_2540): List<BsPlacement>? =
        if (buf.readBoolean()) buf.method_34066 { readPlacement(it) } else null

    private fun writeNullableCells(buf: class_2540, cells: List<Int>?) {
        buf.method_52964(cells != null)
        if (cells != null) buf.method_34062(cells) { b, c -> b.method_10804(c) }
    }

    private fun readNullableCells(buf: class_2540): List<Int>? =
        if (buf.readBoolean()) buf.method_34066 { it.method_10816() } else null

    /**
     * The discriminants 0 to 5 must match readEvent's table. For example, ShotResolved goes out as
     * 4, then seat, cell, hit, sunkShipId, the sunkCells flag and cells, and finally
     * shipsRemaining.
     */
    fun writeEvent(buf: class_2540, event: BsEvent) {
        when (event) {
            is BsEvent.RoundStarted -> {
                buf.method_52997(0)
                buf.method_10804(event.seatCount)
            }
            is BsEvent.FleetPlaced -> {
                buf.method_52997(1)
                buf.method_10804(event.seat)
                writeNullablePlacements(buf, event.placements)
                buf.method_52964(event.ready)
            }
            is BsEvent.AllFleetsReady -> {
                buf.method_52997(2)
                buf.method_10804(event.startSeat)
            }
            is BsEvent.TurnBegan -> {
                buf.method_52997(3)
                buf.method_10804(event.seat)
            }
            is BsEvent.ShotResolved -> {
                buf.method_52997(4)
                buf.method_10804(event.seat)
                buf.method_10804(event.cell)
                buf.method_52964(event.hit)
                // sunkShipId is written unconditionally, while sunkCells carries its own presence
                // flag.
                buf.method_10804(event.sunkShipId)
                writeNullableCells(buf, event.sunkCells)
                buf.method_10804(event.shipsRemaining)
            }
            is BsEvent.RoundWon -> {
                buf.method_52997(5)
                buf.method_10804(event.seat)
                buf.method_10804(event.turns)
                // Unlike FleetPlaced's placements, this list has no presence flag and must be
                // non-null.
                buf.method_34062(event.winnerFleetRevealed) { b, p -> writePlacement(b, p) }
            }
        }
    }

    fun readEvent(buf: class_2540): BsEvent = when (val t = buf.readByte().toInt()) {
        0 -> BsEvent.RoundStarted(buf.method_10816())
        // Named arguments are evaluated in the order they are written here, not in parameter
        // order, so this textual order is what must mirror writeEvent.
        1 -> BsEvent.FleetPlaced(
            seat = buf.method_10816(),
            placements = readNullablePlacements(buf),
            ready = buf.readBoolean(),
        )
        2 -> BsEvent.AllFleetsReady(buf.method_10816())
        3 -> BsEvent.TurnBegan(buf.method_10816())
        4 -> BsEvent.ShotResolved(
            seat = buf.method_10816(),
            cell = buf.method_10816(),
            hit = buf.readBoolean(),
            sunkShipId = buf.method_10816(),
            sunkCells = readNullableCells(buf),
            shipsRemaining = buf.method_10816(),
        )
        5 -> BsEvent.RoundWon(
            seat = buf.method_10816(),
            turns = buf.method_10816(),
            winnerFleetRevealed = buf.method_34066 { readPlacement(it) },
        )
        else -> throw IllegalArgumentException("Unknown BsEvent wire type $t")
    }

    fun writeView(buf: class_2540, view: BsView) {
        buf.method_10804(view.seat)
        buf.method_10804(view.seatCount)
        // The phase is read back against BsGame.Phase, so it must stay that type for readView to
        // decode it.
        buf.method_10817(view.phase)
        buf.method_10804(view.currentSeat)
        buf.method_34062(view.myFleet) { b, p -> writePlacement(b, p) }
        buf.method_34062(view.myShots) { b, s -> writeShot(b, s) }
        buf.method_34062(view.theirShots) { b, s -> writeShot(b, s) }
        // Each sunk-enemy entry is the ship id followed by its cell list, rebuilt as a Pair on
        // read.
        buf.method_34062(view.sunkEnemy) { b, (shipId, cells) ->
            b.method_10804(shipId)
            b.method_34062(cells) { b2, c -> b2.method_10804(c) }
        }
        buf.method_10804(view.enemyShipsRemaining)
        buf.method_10804(view.myShipsRemaining)
        buf.method_34062(view.placedSeats) { b, placed -> b.method_52964(placed) }
        buf.method_10804(view.winner)
        buf.method_34062(view.winnerFleetRevealed) { b, p -> writePlacement(b, p) }
        buf.method_10804(view.turnCount)
        buf.method_10804(view.decisionSerial)
        // Each log entry goes through writeEvent, so an event variant missing from writeEvent or
        // readEvent also breaks view decoding.
        buf.method_34062(view.publicLog) { b, e -> writeEvent(b, e) }
    }

    /**
     * The named arguments are evaluated top to bottom, mirroring writeView field by field. Moving
     * any line changes which bytes each field consumes.
     */
    fun readView(buf: class_2540): BsView = BsView(
        seat = buf.method_10816(),
        seatCount = buf.method_10816(),
        phase = buf.method_10818(BsGame.Phase::class.java),
        currentSeat = buf.method_10816(),
        myFleet = buf.method_34066 { readPlacement(it) },
        myShots = buf.method_34066 { readShot(it) },
        theirShots = buf.method_34066 { readShot(it) },
        sunkEnemy = buf.method_34066 { b -> b.method_10816() to b.method_34066 { it.method_10816() } },
        enemyShipsRemaining = buf.method_10816(),
        myShipsRemaining = buf.method_10816(),
        placedSeats = buf.method_34066 { it.readBoolean() },
        winner = buf.method_10816(),
        winnerFleetRevealed = buf.method_34066 { readPlacement(it) },
        turnCount = buf.method_10816(),
        decisionSerial = buf.method_10816(),
        publicLog = buf.method_34066 { readEvent(it) },
    )
}

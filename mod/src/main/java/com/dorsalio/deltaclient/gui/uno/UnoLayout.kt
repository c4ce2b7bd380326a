package com.dorsalio.deltaclient.gui.uno

import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * Pure geometry for the UNO table.
 *
 * All coordinates are logical points in card-table space: a 340x200 table
 * whose center sits at (170, 100), with the board overhanging its frame.
 *
 * Cards are rotated per zone to stay upright for that zone's seat.
 */
object UnoLayout {
    // ---- Table frame -------------------------------------------------------
    const val TABLE_W = 340f
    const val TABLE_H = 200f
    const val OVERHANG_TOP = 26f
    const val OVERHANG_BOTTOM = 42f   // front edge, the local player's zone
    const val OVERHANG_SIDES = 26f

    // ---- Cards (logical px) ------------------------------------------------
    const val CARD_W = 26f   // local hand
    const val CARD_H = 36f
    const val MINI_W = 12f   // opponent fans
    const val MINI_H = 17f

    /** Deck fan draws up to this many offset backs. */
    const val MAX_FAN_BACKS = 12

    // ---- Center piles ------------------------------------------------------
    // Deck and discard side by side; ring centered between them.
    const val DECK_X = 140f
    const val DECK_Y = 100f
    const val DISCARD_X = 186f
    const val DISCARD_Y = 100f
    const val RING_X = 163f
    const val RING_Y = 100f
    const val RING_R = 34f

    /**
     * π/180 as a Float.
     */
    private const val DEG_TO_RAD = 0.017453292f

    // ---- Seats -------------------------------------------------------------
    enum class SeatPos { BOTTOM, LEFT, TOP, RIGHT }

    /**
     * One table position's geometry. [anchorX]/[anchorY] is the fan's hub.
     * [avatarX]/[avatarY] places the seat's avatar. [local] marks the user's seat.
     */
    class Seat(
        val index: Int,       // absolute player index in the game
        val pos: SeatPos,
        val anchorX: Float,
        val anchorY: Float,
        val avatarX: Float,
        val avatarY: Float,
        val local: Boolean,
    )

    /**
     * Seat geometry for the physical table positions, with the local seat
     * at the bottom in slot 0.
     */
    fun seatsFor(playerCount: Int): List<Seat> {
        /**
         * The local player's fan hub at y = 214 sits below the 200-high table, in the front
         * overhang.
         */
        val local = Seat(0, SeatPos.BOTTOM, 170f, 214f, 24f, 178f, true)
        return when (playerCount) {
            2 -> listOf(
                local,
                Seat(1, SeatPos.TOP, 170f, -14f, 170f, 26f, false),
            )
            3 -> listOf(
                local,
                Seat(1, SeatPos.LEFT, -14f, 100f, 26f, 64f, false),
                Seat(2, SeatPos.RIGHT, 354f, 100f, 314f, 64f, false),
            )
            else -> listOf(   // 4 players
                local,
                Seat(1, SeatPos.LEFT, -14f, 100f, 26f, 64f, false),
                Seat(2, SeatPos.TOP, 170f, -14f, 170f, 26f, false),
                Seat(3, SeatPos.RIGHT, 354f, 100f, 314f, 64f, false),
            )
        }
    }

    /**
     * Seat geometry by absolute player index, rotated so [localSeat] always
     * gets the bottom (local) position.
     */
    fun seatsFor(playerCount: Int, localSeat: Int): List<Seat> {
        // Any count other than 2 or 3 falls into the four-seat table, so a playerCount above 4
        // would index past it here.
        val table = seatsFor(playerCount)
        return List(playerCount) { i ->
            val slot = table[((i - localSeat) % playerCount + playerCount) % playerCount]
            Seat(i, slot.pos, slot.anchorX, slot.anchorY, slot.avatarX, slot.avatarY, i == localSeat)
        }
    }

    // ---- Fan geometry ------------------------------------------------------

    /** One card's resting slot in a fan: center position + upright rotation. */
    class Slot(val x: Float, val y: Float, val rotDeg: Float)

    /**
     * Rotation that keeps a card upright for the zone at [pos].
     * Bottom 0°, left 90°, top 180°, right -90°.
     */
    private fun baseRotDeg(pos: SeatPos): Float = when (pos) {
        SeatPos.BOTTOM -> 0f
        SeatPos.LEFT -> 90f
        SeatPos.TOP -> 180f
        SeatPos.RIGHT -> -90f
    }

    /**
     * Resting slots for an N-card fan along a circular arc of [radius] around
     * [seat]'s anchor. Spread per card shrinks as N grows so the fan stays
     * inside [maxWidth], but never below 0.8°.
     */
    fun fanSlots(
        n: Int,
        seat: Seat,
        cardW: Float = if (seat.local) CARD_W else MINI_W,
        radius: Float = if (seat.local) 240f else 130f,
        maxWidth: Float = if (seat.local) 300f else 84f,
    ): List<Slot> {
        if (n <= 0) return emptyList()
        // Per-card angle cap, so a few cards stay a tight fan.
        val maxSpread = if (seat.local) 7f else 6f
        // Degrees per card that keep the fan inside maxWidth.
        val arcStep = (maxWidth - cardW) / (radius * DEG_TO_RAD) / max(1, n - 1)
        // The 0.8° floor wins over the width limit, so very large hands may spill past maxWidth.
        val spreadDeg = min(maxSpread, arcStep).coerceAtLeast(0.8f)
        val base = baseRotDeg(seat.pos)
        val cosB = cos(base * DEG_TO_RAD)
        val sinB = sin(base * DEG_TO_RAD)
        val out = ArrayList<Slot>(n)
        for (i in 0 until n) {
            // Angles are centered on the fan's middle card, so an odd count puts one card exactly
            // on the anchor axis, angle 0.
            val a = (i - (n - 1) / 2f) * spreadDeg * DEG_TO_RAD
            val u = radius * sin(a)          // along the fan's local x
            // Negative local y moves edge cards toward the anchor's far side, curving the fan;
            // rotating by base then points that curve at each seat's zone.
            val v = -radius * (1f - cos(a))  // local y, 0 at center, pushed outward
            out.add(Slot(
                seat.anchorX + u * cosB - v * sinB,
                seat.anchorY + u * sinB + v * cosB,
                base + a / DEG_TO_RAD,
            ))
        }
        return out
    }
}

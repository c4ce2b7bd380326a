package com.dorsalio.deltaclient.gui.connect4

/**
 * Shared geometry for the Connect Four table: board, cell and avatar
 * positions in table-space pixels. The board is centered and identical
 * for both players; [seatsFor] maps each seat (0 or 1) to the end of the
 * table where its avatar sits.
 */
object C4Layout {
    // ---- The pixel table -----------------------------------------------
    const val TABLE_W = 340f
    const val TABLE_H = 200f

    // ---- The board -------------------------------------------------------
    const val CELL = 24f
    // 7 columns by 6 rows.
    const val BOARD_W = CELL * 7
    const val BOARD_H = CELL * 6
    /**
     * (340 − 168) / 2 = 86, so the board spans x 86..254 and, with BOARD_TOP at 40, y 40..184.
     */
    const val BOARD_LEFT = (TABLE_W - BOARD_W) / 2f
    const val BOARD_TOP = 40f
    const val BOARD_RIGHT = BOARD_LEFT + BOARD_W
    const val BOARD_BOTTOM = BOARD_TOP + BOARD_H
    const val PLATE_PAD = 6f

    /**
     * A 10 px hole radius and a 19 px ball leave a gap between neighbouring cells.
     */
    const val HOLE_R = CELL / 2f - 2f
    const val BALL_D = CELL - 5f
    // Where a freshly dropped ball spawns, above the board.
    const val SPAWN_Y = 22f

    // ---- Players ---------------------------------------------------------
    const val AVATAR_LEFT_X = 42f
    const val AVATAR_RIGHT_X = 298f
    const val AVATAR_Y = 72f

    fun cellX(column: Int): Float = BOARD_LEFT + CELL * (column + 0.5f)
    /**
     * Row 0 is the bottom row: its center is at 40 + 24·5.5 = 172, and row 5 is at 52.
     */
    fun cellY(row: Int): Float = BOARD_TOP + CELL * (5 - row + 0.5f)

    fun cellCenter(cell: Int): Pair<Float, Float> =
        cellX(cell % 7) to cellY(cell / 7)

    /** Column under the point ([vx], [vy]), or -1 when outside the board's drop band. */
    fun columnAt(vx: Float, vy: Float): Int {
        // The drop band runs from y 10 to 190, above the board and 6 px past its bottom.
        if (vy < 10f || vy > BOARD_BOTTOM + 6f) return -1
        // toInt truncates toward zero, so points just left of the board would map to column 0. The
        // explicit BOARD_LEFT test below rejects them.
        val column = ((vx - BOARD_LEFT) / CELL).toInt()
        return if (vx < BOARD_LEFT || vx >= BOARD_RIGHT || column !in 0..6) -1 else column
    }

    class Seat(val index: Int, val avatarX: Float, val avatarY: Float, val local: Boolean)

    /** Both seats; the local player's avatar sits on the left. */
    fun seatsFor(localSeat: Int): List<Seat> = (0..1).map { seat ->
        val local = seat == localSeat
        /**
         * A localSeat other than 0 or 1 puts both avatars on the right, with neither marked local.
         */
        Seat(seat, if (local) AVATAR_LEFT_X else AVATAR_RIGHT_X, AVATAR_Y, local)
    }
}

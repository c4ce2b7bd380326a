package com.dorsalio.deltaclient.gui.tycoon

/**
 * Tycoon board geometry. The board sits on the left of the 340x200 table; the right side
 * hosts the player panels. Rect coordinates are offsets within the table.
 */
object TycoonLayout {

    const val TABLE_W = 340f
    const val TABLE_H = 200f

    const val BOARD_X = 5f
    const val BOARD_Y = 5f
    const val BOARD_SIDE = 190f
    const val CORNER = 32f
    /**
     * Each side holds two corners and nine equal cells: (190 - 64) / 9 = 14 per cell.
     */
    val EDGE_CELL = (BOARD_SIDE - 2 * CORNER) / 9f

    // ── Right side: player panels ───────────────────────────────────────────
    const val PANEL_X = 202f
    /**
     * Leaves a 5-unit margin at the right edge of the table: 340 - 5 - 202 = 133.
     */
    const val PANEL_W = TABLE_W - 5f - PANEL_X // 133

    const val CENTER_X = BOARD_X + BOARD_SIDE / 2f   // 100
    const val CENTER_Y = BOARD_Y + BOARD_SIDE / 2f   // 100

    enum class Side { BOTTOM, LEFT, TOP, RIGHT }

    class SpaceRect(
        val index: Int,
        val x0: Float,
        val y0: Float,
        val x1: Float,
        val y1: Float,
        val side: Side,
        val corner: Boolean,
    ) {
        val cx: Float get() = (x0 + x1) / 2f
        val cy: Float get() = (y0 + y1) / 2f
        val w: Float get() = x1 - x0
        val h: Float get() = y1 - y0
    }

    /**
     * Offset from the board's top or left edge to the start of cell i along a side, past the first
     * corner.
     */
    private fun edge(i: Int): Float = CORNER + EDGE_CELL * i

    /** All 40 space rectangles, indexed clockwise starting from the bottom-right corner (space 0). */
    val RECTS: List<SpaceRect> = buildList {
        val bx = BOARD_X
        val by = BOARD_Y
        val right = BOARD_X + BOARD_SIDE
        val bottom = BOARD_Y + BOARD_SIDE
        for (i in 0 until 40) {
            val rect = when {
                i == 0 -> SpaceRect(i, right - CORNER, bottom - CORNER, right, bottom, Side.BOTTOM, true)
                i in 1..9 -> {
                    // Bottom cells run right to left, so space 1 takes the slot nearest the right
                    // corner (k = 8).
                    val k = 9 - i
                    SpaceRect(i, bx + edge(k), bottom - CORNER, bx + edge(k + 1), bottom, Side.BOTTOM, false)
                }
                i == 10 -> SpaceRect(i, bx, bottom - CORNER, bx + CORNER, bottom, Side.LEFT, true)
                i in 11..19 -> {
                    // Left cells run bottom to top, so space 11 takes the lowest slot (k = 8).
                    val k = 9 - (i - 10)
                    SpaceRect(i, bx, by + edge(k), bx + CORNER, by + edge(k + 1), Side.LEFT, false)
                }
                i == 20 -> SpaceRect(i, bx, by, bx + CORNER, by + CORNER, Side.TOP, true)
                i in 21..29 -> {
                    val k = i - 21
                    SpaceRect(i, bx + edge(k), by, bx + edge(k + 1), by + CORNER, Side.TOP, false)
                }
                i == 30 -> SpaceRect(i, right - CORNER, by, right, by + CORNER, Side.RIGHT, true)
                else -> {
                    // Right cells run top to bottom, so space 31 sits just below corner 30.
                    val k = i - 31
                    SpaceRect(i, right - CORNER, by + edge(k), right, by + edge(k + 1), Side.RIGHT, false)
                }
            }
            add(rect)
        }
    }

    /**
     * Token position for a given seat within a space.
     * Seats map to quadrants: 0=NW, 1=NE, 2=SW, 3=SE.
     */
    fun tokenSlot(space: Int, seat: Int): Pair<Float, Float> {
        val rect = RECTS[space]
        // Even seats shift left and seats 0 and 1 shift up, keeping four tokens apart within a
        // space.
        val dx = if (seat % 2 == 0) -3.4f else 3.4f
        val dy = if (seat < 2) -3.2f else 3.2f
        return rect.cx + dx to rect.cy + dy
    }

    /** Player panel [x0, y0, x1, y1] for `seat` of `seatCount` players, vertically centred. */
    fun panelRect(seat: Int, seatCount: Int): FloatArray {
        val pH = 34f
        val gap = 5f
        val totalH = seatCount * pH + gap * (seatCount - 1)
        // With 4 seats the stack is 4*34 + 3*5 = 151 tall, so seat 0 starts at 100 - 75.5 = 24.5.
        val top = TABLE_H / 2f - totalH / 2f + seat * (pH + gap)
        return floatArrayOf(PANEL_X, top, PANEL_X + PANEL_W, top + pH)
    }
}

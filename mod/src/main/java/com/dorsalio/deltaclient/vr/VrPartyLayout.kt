package com.dorsalio.deltaclient.vr

/**
 * Party HUD row: six slots centered horizontally near the bottom of the screen,
 * kept above [reservedBottom] with a margin of 4.
 */
data class VrPartyLayout(val screenWidth: Int, val screenHeight: Int, val reservedBottom: Int) {
    data class Rect(val x: Int, val y: Int, val width: Int, val height: Int) {
        val right: Int get() = x + width
        val bottom: Int get() = y + height
        /**
         * Half-open bounds, so a point on a shared edge belongs to one rect only. NaN or infinite
         * points never match.
         */
        fun contains(px: Double, py: Double): Boolean =
            px.isFinite() && py.isFinite() && px >= x && px < right && py >= y && py < bottom
    }

    val left: Int = (screenWidth - ROW_WIDTH) / 2
    /**
     * For example, height 240 with reservedBottom 20 gives 240 - 20 - 29 - 4 = 187. Short screens
     * pin the row at 4.
     */
    val top: Int = (screenHeight - reservedBottom - SLOT_HEIGHT - 4).coerceAtLeast(4)

    fun slot(index: Int): Rect {
        require(index in 0 until PARTY_SIZE)
        return Rect(left + index * (SLOT_WIDTH + GAP), top, SLOT_WIDTH, SLOT_HEIGHT)
    }

    /**
     * Points in the 2-pixel gaps, or outside the row, return -1.
     */
    fun slotAt(x: Double, y: Double): Int = (0 until PARTY_SIZE).firstOrNull { slot(it).contains(x, y) } ?: -1

    /** The action ball centered above a slot, clamped to the screen. */
    fun actionBall(slotIndex: Int): Rect {
        val slot = slot(slotIndex)
        val width = 26.coerceAtMost((screenWidth - 8).coerceAtLeast(1))
        val x = (slot.x + slot.width / 2 - width / 2).coerceIn(4, (screenWidth - width - 4).coerceAtLeast(4))
        // The ball is 30 high, 34 above the row, so it ends 4 pixels above the slot.
        return Rect(x, (top - 34).coerceAtLeast(4), width, 30)
    }

    companion object {
        // Fixed six columns; slot step = SLOT_WIDTH + GAP.
        const val PARTY_SIZE = 6
        const val SLOT_WIDTH = 30
        const val SLOT_HEIGHT = 29
        const val GAP = 2
        /**
         * Equals 6 slots of 30 plus 5 gaps of 2 (180 + 10).
         */
        const val ROW_WIDTH = 190
    }
}

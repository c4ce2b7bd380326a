package com.dorsalio.deltaclient.vr

/** Places the realtime battle HUD to the right of the party widget, scaled down to fit the screen. */
data class VrRealtimeBattleLayout(val screenWidth: Int, val screenHeight: Int, val partyRight: Int) {
    val left = (partyRight + GAP).coerceAtMost(screenWidth - 5).coerceAtLeast(0)
    /**
     * Scale never exceeds 1 and shrinks to fit both the width right of left and the height; the
     * divisors floor at 1 so a tiny screen keeps the scale positive.
     */
    val scale = minOf(1f, (screenWidth - left - 4).coerceAtLeast(1) / WIDTH.toFloat(), (screenHeight - 8).coerceAtLeast(1) / HEIGHT.toFloat())
    val top = (screenHeight - GAP / 2 - HEIGHT * scale).coerceAtLeast(GAP / 2f)
    /**
     * Chat may use only the space left of the HUD, minus one and a half gaps, and never less than
     * 1.
     */
    val chatWidthLimit = (left - GAP - GAP / 2).coerceAtLeast(1)

    companion object {
        const val GAP = 8
        const val WIDTH = 120
        const val HEIGHT = 142
    }
}

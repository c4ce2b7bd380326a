package com.dorsalio.deltaclient.gui.fishing

import kotlin.math.min
import kotlin.ranges.coerceAtLeast

/**
 * Pure geometry for the fishing HUD, used by [FishingHudRenderer].
 *
 * It owns no rendering and only Kotlin arithmetic. It encodes the
 * bottom-anchored placement with a party-collision clamp; everything else
 * (texture sizes, progress fill, anchoring) stays in the renderer.
 */
object FishingHudLayout {

    /** The background bar is 29px tall plus a 6px gap kept above the party HUD. */
    private const val PARTY_GAP = 29 + 6

    /** Default HUD clearance from the bottom edge of the screen, in GUI pixels. */
    private const val SCREEN_BOTTOM_MARGIN = 70

    /**
     * Y of the fishing-minigame background bar's top edge, in GUI pixels.
     *
     * The bar sits a fixed margin above the bottom edge. It still yields to
     * the party HUD (it sits just above the top party bar so they never overlap).
     *
     * @param screenHeight GUI-pixel height of the screen.
     * @param partyTop Y of the top party bar's background, or `null` when the
     *   party HUD does not constrain the bar.
     */
    fun backgroundY(screenHeight: Int, partyTop: Int?): Int {
        // Floors are 42 with no party HUD and 49 when clamped against it. E.g. height 240 gives
        // 170; with partyTop 180 the bar goes to min(170, 145) = 145.
        val desktopY = (screenHeight - SCREEN_BOTTOM_MARGIN).coerceAtLeast(42)
        // A null partyTop skips the party clamp, so only the screen-margin floor applies.
        return if (partyTop == null) desktopY
        else min(desktopY, partyTop - PARTY_GAP).coerceAtLeast(49)
    }
}

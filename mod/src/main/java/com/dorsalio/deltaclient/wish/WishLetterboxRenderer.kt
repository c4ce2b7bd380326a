/*
 * Draws a letterbox frame over the GUI: two black bars grow from the top and bottom edges in
 * proportion to progress, with a one-pixel accent line on each bar's inner edge. Both public entry
 * points feed one private render that differs only in the bar fraction.
 */
package com.dorsalio.deltaclient.wish

import net.minecraft.class_332

/**
 * One cinematic frame for every wish: letterbox bars slide in with
 * progress, and a thin accent line lights along each bar's inner edge.
 * Flat fill-rect GUI drawing.
 */
object WishLetterboxRenderer {

    /**
     * Peak bar height as a fraction of screen height, reached at progress 1.
     */
    private const val BAR_FRACTION = 0.14f
    private const val BAR_COLOR = 0xFF000000.toInt()

    // Translucent ARGB accent colours, one per cinematic sequence.
    private const val ACCENT_COLOR = 0xB4E8C36A.toInt()
    const val PALKIA_ACCENT = -0x4B176938
    const val CYRUS_ACCENT = -0x3B857928
    const val LAKE_GUARDIAN_ACCENT = -0x2B29D0BB
    const val TUTORIAL_ACCENT = -0x2BA71720
    const val SPAWN_TOUR_ACCENT = -0x2B9B1773
    const val LUNAR_ACCENT = -0x4B175710

    fun render(guiGraphics: class_332, progress: Float, accentColor: Int = ACCENT_COLOR) {
        render(guiGraphics, progress, accentColor, BAR_FRACTION)
    }

    /** Tutorials get a much thinner box: 3.5% of the screen height
     *  at peak (vs. the wish letterbox's 14%). Otherwise the same look. */
    fun renderTutorial(guiGraphics: class_332, progress: Float, accentColor: Int) {
        // Example: on a 480-pixel-high screen at progress 0.5, the bar is (480 * 0.035 *
        // 0.5).toInt() = 8 pixels, against 33 pixels for the wish fraction.
        render(guiGraphics, progress, accentColor, TUTORIAL_BAR_FRACTION)
    }

    private const val TUTORIAL_BAR_FRACTION = 0.035f

    private fun render(guiGraphics: class_332, progress: Float, accentColor: Int, barFraction: Float) {
        if (progress <= 0f) return
        val width = guiGraphics.method_51421()
        val height = guiGraphics.method_51443()
        val bar = (height * barFraction * progress).toInt()
        // Very small progress truncates to 0 here, so nothing is drawn instead of accent lines
        // sitting on the screen's top and bottom rows.
        if (bar <= 0) return

        // The letterbox bars.
        guiGraphics.method_25294(0, 0, width, bar, BAR_COLOR)
        guiGraphics.method_25294(0, height - bar, width, height, BAR_COLOR)

        // Accent lines along each bar's inner edge — the cinematic frame.
        guiGraphics.method_25294(0, bar, width, bar + 1, accentColor)
        // The top accent fills row bar, just below the top bar, and the bottom accent fills the
        // row just above the bottom bar, so neither covers the bars.
        guiGraphics.method_25294(0, height - bar - 1, width, height - bar, accentColor)

    }
}

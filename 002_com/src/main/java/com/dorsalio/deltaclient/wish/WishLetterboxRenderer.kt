package com.dorsalio.deltaclient.wish

import net.minecraft.class_332

/**
 * Cinematic crop bars for the wish experience: two solid bands at the top and bottom of
 * the screen, sized as a fraction of screen height and scaled by [progress].
 */
object WishLetterboxRenderer {
    private const val BAR_FRACTION = 0.14f
    /**
     * Colors are ARGB; the 0xFF alpha makes the bars fully opaque.
     */
    private const val BAR_COLOR = 0xFF000000.toInt()
    private const val ACCENT_COLOR = 0xB4E8C36A.toInt()

    // Per-scene bar accents; ACCENT_COLOR is the default.
    const val PALKIA_ACCENT = 0xB4E896C8.toInt()
    const val CYRUS_ACCENT = 0xC47A86D8.toInt()
    const val LAKE_GUARDIAN_ACCENT = 0xD4D62F45.toInt()
    const val TUTORIAL_ACCENT = 0xD458E8E0.toInt()

    fun render(guiGraphics: class_332, progress: Float, accentColor: Int = ACCENT_COLOR) {
        if (progress <= 0f) return
        val screenWidth = guiGraphics.method_51421()
        val screenHeight = guiGraphics.method_51443()
        // Example: a 1080-pixel screen at full progress gives 151 pixels per bar. Truncation to
        // Int means very small progress draws nothing.
        val barHeight = (screenHeight * BAR_FRACTION * progress).toInt()
        if (barHeight <= 0) return
        guiGraphics.method_25294(0, 0, screenWidth, barHeight, BAR_COLOR)
        guiGraphics.method_25294(0, screenHeight - barHeight, screenWidth, screenHeight, BAR_COLOR)
        // Thin accent edge where each bar meets the live frame.
        guiGraphics.method_25294(0, barHeight, screenWidth, barHeight + 1, accentColor)
        guiGraphics.method_25294(0, screenHeight - barHeight - 1, screenWidth, screenHeight - barHeight, accentColor)
    }
}

/*
 * Defines the Solo and Duos options with their text and accent colours, and the geometry for
 * drawing them as equal-height plates stacked vertically. The plate height comes from the longest
 * tooltip, and plateTop and lineTop place plates and lines within that height.
 */
package com.dorsalio.deltaclient.gui.adventure

/**
 * Layout for the game-mode picker: the Solo and Duos options and where their plates sit.
 */
object ModeSelectLayout {
    /** The run token both modes use. */
    const val RUN_TOKEN = "normal"
    /**
     * Both options use this token and a value of 0, so only duos tells them apart.
     */
    const val RUN_VALUE = 0

    class Option(
        val duos: Boolean,
        val value: Int,
        val token: String,
        val name: String,
        val summary: String,
        /** The option's accent colour. */
        val accent: Int,
        val tooltip: List<String>,
    )

    /**
     * The tooltip's first line is a heading; only the lines after it count toward plate height.
     */
    val SOLO = Option(
        duos = false,
        value = 0,
        token = RUN_TOKEN,
        name = "Solo",
        summary = "80 rounds",
        accent = 0xFFC94A,
        tooltip = listOf(
            "Solo — 80 rounds",
            "Trainers at rounds 7, 15, 28, 35, 52, 65 and 75.",
            "Gym Leaders at rounds 20, 40 and 60.",
            "The final boss waits at round 80.",
            "The biome shifts every 5 rounds.",
            "Rounds 76-79 are always in the End City.",
        ),
    )

    val DUOS = Option(
        duos = true,
        value = 0,
        token = RUN_TOKEN,
        name = "Duos",
        summary = "80 rounds",
        accent = 0x58E8E0,
        tooltip = listOf(
            "Duos — 80 rounds",
            "Team up with your party partner in double battles.",
            "Each of you brings a team and sends out one Pokemon.",
            "The leader picks from the tiers you both unlocked.",
            "Gym Leaders at rounds 20, 40 and 60.",
            "The final boss waits at round 80.",
        ),
    )

    val OPTIONS: List<Option> = listOf(SOLO, DUOS)

    const val ROW_W = 280
    const val ROW_GAP = 12

    /** Minimum gap above the first plate. */
    const val TOP_PAD = 14

    const val TEXT_TOP = 24
    const val LINE_H = 9

    /**
     * Sized for the longest mode tooltip (not counting its first line), so every plate has the
     * same height.
     */
    val ROW_H = OPTIONS.maxOf { it.tooltip.size - 1 }.let { rowHeight(it) }

    /** `TEXT_TOP + lines * LINE_H + BOTTOM_PAD`: a row sizes to its own description lines. */
    fun rowHeight(descriptionLines: Int): Int = TEXT_TOP + descriptionLines * LINE_H + BOTTOM_PAD

    /**
     * ROW_H can read this during object initialisation because const vals are inlined. With five
     * lines each after the heading, ROW_H = 24 + 5*9 + 7 = 76.
     */
    const val BOTTOM_PAD = 7

    const val TEXT_LEFT = 10

    const val CHEVRON_INSET = 12

    /**
     * Top of the plate at [index], with the stack of plates centred between [areaTop] and
     * [bottom] but never closer than 14 to [areaTop].
     */
    fun plateTop(index: Int, areaTop: Int, bottom: Int): Int {
        val stackH = OPTIONS.size * ROW_H + (OPTIONS.size - 1) * ROW_GAP
        // Example: areaTop 40, bottom 300, stackH 2*76 + 12 = 164 gives top 88, and index 1 is at
        // 176. If the stack is too tall, it starts 14 below areaTop and overruns bottom.
        val top = areaTop + maxOf(14, (bottom - areaTop - stackH) / 2)
        return top + index * (ROW_H + ROW_GAP)
    }

    /** Offset of a text line within a plate. */
    fun lineTop(line: Int): Int = TEXT_TOP + line * LINE_H
}

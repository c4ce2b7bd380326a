package com.dorsalio.deltaclient.gui.ranked

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.dorsalio.deltaclient.network.ranked.RankedStats
import com.dorsalio.deltaclient.network.ranked.RankedStatsState
import com.dorsalio.deltaclient.network.ranked.RankedTaskProgress
import com.dorsalio.deltaclient.util.assetResource
import java.util.Locale
import kotlin.math.roundToInt
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * The ranked Challenges menu — daily/weekly EXP tasks for the player.
 *
 * Renders the challenges menu background image and the DAILY / WEEKLY task rows,
 * read from the [RankedStatsState] snapshot. Until a snapshot is available, no
 * task sections are drawn.
 */
class ChallengesScreen(
    internal val parent: class_437? = null,
    internal val tiers: List<RewardTier> = emptyList()
) : class_437(class_2561.method_43471("deltaclient.ui.ranked.title")) {

    companion object {
        /** Menu size in screen pixels. */
        const val MENU_WIDTH = 345
        const val MENU_HEIGHT = 216

        private val background = assetResource("textures/gui/ranked/challenges_background.png")
        /** Task icons for play and win challenges. */
        private val playGameIcon = assetResource("textures/gui/ranked/play_game.png")
        private val winGameIcon = assetResource("textures/gui/ranked/win_game.png")
        private const val HEADER_X = 29

        // Row layout (menu-relative Y).
        private const val DAILY_HEADER_Y = 46
        private const val WEEKLY_HEADER_Y = 128
        private const val DAILY_ROW_Y0 = 66
        private const val WEEKLY_ROW_Y0 = 148
        private const val ROW_STEP = 19

        // Per-row layout, in screen pixels (menu-relative X).
        private const val ROWS_PER_SECTION = 3
        private const val ICON_X = 25
        private const val ICON_SIZE = 16
        private const val ICON_DY = -4        // shift the icon up to align with the label
        private const val ROW_LABEL_X = 44
        private const val ROW_BAR_X = 145
        private const val ROW_BAR_WIDTH = 70
        private const val ROW_BAR_HEIGHT = 4
        private const val ROW_COUNT_GAP = 4   // gap between the bar and the X/Y count
        private const val ROW_EXP_RIGHT = 319

        // Color palette.
        private const val BAR_BG_COLOR = 0x1B2A31
        private const val BAR_TRACK_COLOR = 0x3A3A3A
        private const val BAR_FILL_COLOR = 0x2FC7D9
        private const val OPAQUE = 0xFF000000.toInt()
        private const val HEADER_COLOR = 0xFFD64A
        private const val NOTE_COLOR = 0x9AA4B0
        private const val LABEL_COLOR = 0xFFFFFF
        private const val COUNT_COLOR = 0xFFFFFF
        private const val EXP_COLOR = 0x2FC7D9
        private const val COMPLETE_COLOR = 0x55FF55
        private const val LOCKED_COLOR = 0x9AA4B0

        /** Pixel glyph for a locked challenge's lock icon, drawn in the bar's slot. */
        private val LOCK_GLYPH = arrayOf(
            ".###.",
            "#...#",
            "#...#",
            "#####",
            "##.##",
            "##.##",
            "#####"
        )

    }

    /** One rendered challenge row, sourced from live ranked progress. */
    private data class ChallengeRow(
        val type: Int,
        val threshold: Int,
        val exp: Int,
        val current: Int,
        val completed: Boolean,
        val locked: Boolean
    )

    /**
     * Integer centering. On a window narrower than 345 px the origin goes negative and the menu is
     * clipped on the left.
     */
    private val originX get() = (field_22789 - MENU_WIDTH) / 2
    private val originY get() = (field_22790 - MENU_HEIGHT) / 2

    /**
     * Returning false means the game is not paused while this screen is open.
     */
    override fun method_25421() = false

    /**
     * Skips the default menu background for this screen.
     */
    override fun method_57735(graphics: class_332) {
    }

    /**
     * Skips the default background blur.
     */
    override fun method_57734(partialTick: Float) {
    }

    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val x = originX
        val y = originY
        val pose = graphics.method_51448()

        // Arguments here are passed as height then width (216, 345), the reverse of the icon call,
        // which uses ICON_SIZE for both.
        blitk(pose, background, x, y, 216, 345)
        renderChallenges(graphics)

        RankedTabBar.render(graphics, x, y, mouseX, mouseY, "Challenges")
        // Must run after the background and rows, and before the tooltip, so any widgets draw over
        // the menu but under the tooltip.
        super.method_25394(graphics, mouseX, mouseY, partialTick)

        // --- Tab tooltip, drawn last so it sits on top ---
        val hoveredTabIdx = RankedTabBar.indexAt(x, y, mouseX, mouseY)
        // The tooltip only appears for tabs that have a hint; tabs with no hint show nothing on
        // hover.
        if (hoveredTabIdx != null) {
            val hoveredTab = RankedTabBar.tabs[hoveredTabIdx]
            val hint = hoveredTab.hint
            if (hint != null) {
                val font = class_310.method_1551().field_1772
                val tooltipLines = listOf<class_2561>(
                    class_2561.method_43470(hoveredTab.name),
                    class_2561.method_43470("\u0e20 ").method_54663(0xFFFFFF)
                        .method_10852(class_2561.method_43470(hint).method_54663(0x41D247))
                )
                graphics.method_51434(font, tooltipLines, mouseX, mouseY)
            }
        }

    }

    /** Renders the DAILY and WEEKLY challenge sections, labels, rows, and bars. */
    private fun renderChallenges(graphics: class_332) {
        // Without a stats snapshot, only the background and tab bar are drawn; no sections or
        // placeholder text.
        val stats = RankedStatsState.stats ?: return
        val font = class_310.method_1551().field_1772

        val daily = stats.daily.map { it.toRow() }
        renderSection(
            graphics, font, "ᴅᴀɪʟʏ",
            note = "Resets in ${dailyResetCountdown()} | 12:00 AM UTC",
            headerY = DAILY_HEADER_Y, rowY0 = DAILY_ROW_Y0, rows = daily
        )
        renderSection(
            graphics, font, "ᴡᴇᴇᴋʟʏ",
            note = "Resets in ${weeklyResetCountdown()} | Monday 12:00 AM UTC",
            headerY = WEEKLY_HEADER_Y, rowY0 = WEEKLY_ROW_Y0, rows = weeklyRows(stats)
        )
    }

    private fun RankedTaskProgress.toRow() =
        ChallengeRow(type = type, threshold = threshold, exp = exp, current = current, completed = completed, locked = false)

    /** Time until the next daily reset, counting down to 12:00 AM UTC each day. */
    private fun dailyResetCountdown(): String {
        val day = 86_400_000L
        // Seconds left in the current UTC day; currentTimeMillis ignores leap seconds, so every
        // day is exactly 86,400,000 ms. At 23:59:30 UTC this gives 30 and shows "30s". Right at
        // midnight it shows a full "1d 00h 00m 00s" rather than zero.
        return formatCountdown((day - System.currentTimeMillis() % day) / 1000)
    }

    /** Time until the next weekly reset, counting down to Monday 12:00 AM UTC. */
    private fun weeklyResetCountdown(): String {
        val day = 86_400_000L
        val week = 7 * day
        // The epoch (Jan 1, 1970) was a Thursday; shift 4 days so the weekly cycle rolls at Monday 00:00 UTC.
        val sinceReset = (System.currentTimeMillis() - 4 * day) % week
        // Never 0: just after Monday midnight the countdown is a full week (604,800 s). One second
        // before, it is 1 s.
        return formatCountdown((week - sinceReset) / 1000)
    }

    /** Countdown from the largest non-zero unit down to seconds: "6d 22h 37m 14s", "14m 06s". */
    private fun formatCountdown(totalSeconds: Long): String {
        // Days are not capped, so 7d can appear at the exact weekly reset instant. Hours, minutes
        // and seconds are each taken modulo their larger unit, so they stay within 0..23 and
        // 0..59.
        val d = totalSeconds / 86_400
        val h = totalSeconds % 86_400 / 3_600
        val m = totalSeconds % 3_600 / 60
        val s = totalSeconds % 60
        return when {
            // Locale.ROOT keeps the digits ASCII whatever the player's locale. Only the leading
            // unit is unpadded, e.g. 600,434 s becomes "6d 22h 47m 14s".
            d > 0 -> "%dd %02dh %02dm %02ds".format(Locale.ROOT, d, h, m, s)
            h > 0 -> "%02dh %02dm %02ds".format(Locale.ROOT, h, m, s)
            m > 0 -> "%02dm %02ds".format(Locale.ROOT, m, s)
            else -> "%02ds".format(Locale.ROOT, s)
        }
    }

    /**
     * The current week's challenges; falls back to all weekly challenges when none
     * belong to the current week.
     */
    private fun weeklyRows(stats: RankedStats): List<ChallengeRow> {
        // Matches only on week equality; the fallback shows every weekly entry, and renderSection
        // still caps the result at ROWS_PER_SECTION.
        val current = stats.weekly.filter { it.week == stats.currentWeek }
        val source = current.ifEmpty { stats.weekly }
        return source.map { w ->
            ChallengeRow(type = w.type, threshold = w.threshold, exp = w.exp, current = w.current, completed = w.completed, locked = !w.unlocked)
        }
    }

    /** Draws a section header, an optional right-aligned note, and the task rows. */
    private fun renderSection(
        graphics: class_332, font: class_327, header: String, note: String?,
        headerY: Int, rowY0: Int, rows: List<ChallengeRow>
    ) {
        val ox = originX
        val oy = originY
        graphics.method_25303(font, header, ox + HEADER_X, oy + headerY, HEADER_COLOR)
        if (note != null) {
            // Right-aligned with the same margin as the header's left inset, so header and note
            // mirror each other across the menu.
            graphics.method_25303(font, note, ox + MENU_WIDTH - HEADER_X - font.method_1727(note), oy + headerY + 1, NOTE_COLOR)
        }
        // Rows beyond the third are dropped silently. An empty list draws only the header and
        // note.
        rows.take(ROWS_PER_SECTION).forEachIndexed { i, row ->
            renderRow(graphics, font, rowY0 + i * ROW_STEP, row)
        }
    }

    /** Draws one task row: task icon, plain-language label, progress bar + X/Y count, EXP. */
    private fun renderRow(graphics: class_332, font: class_327, rowY: Int, row: ChallengeRow) {
        val ox = originX
        val y = originY + rowY
        val icon = when (row.type) {
            0 -> playGameIcon   // Play X games
            1 -> winGameIcon    // Win X games
            else -> null       // other types: no specific icon (blank slot)
        }
        // Task icon, nudged up to align its top with the label.
        if (icon != null) {
            val iconPose = graphics.method_51448()
            blitk(iconPose, icon, ox + ICON_X, y + ICON_DY, ICON_SIZE, ICON_SIZE)
        }

        graphics.method_25303(font, challengeLabel(row), ox + ROW_LABEL_X, y, if (row.locked) LOCKED_COLOR else LABEL_COLOR)

        if (row.locked) {
            // Locked challenges: draw a lock glyph in the progress-bar slot instead of a bar.
            drawGlyph(graphics, ox + ROW_BAR_X, y, LOCK_GLYPH, LOCKED_COLOR)
            return
        }

        // Raw progress ratio against the task's real threshold (not a fixed cap); a completed
        // task with no threshold counts as full.
        val fraction = if (row.threshold > 0) (row.current.toFloat() / row.threshold).coerceIn(0f, 1f)
        else if (row.completed) 1f else 0f

        // Progress bar, slightly below the label line.
        val barY = y + 2
        drawProgressBar(graphics, ox + ROW_BAR_X, barY, ox + ROW_BAR_X + ROW_BAR_WIDTH, barY + ROW_BAR_HEIGHT, fraction)

        // "X/Y" count after the bar.
        val countX = ox + ROW_BAR_X + ROW_BAR_WIDTH + ROW_COUNT_GAP
        // Raw values, not clamped, so overshoot and a zero threshold ("3/0") appear as received.
        val count = "${row.current}/${row.threshold}"
        graphics.method_25303(font, count, countX, y, COUNT_COLOR)

        // Green check after the count once the task is finished.
        if (row.completed) {
            graphics.method_25303(font, "✔", countX + font.method_1727(count) + 3, y, COMPLETE_COLOR)
        }

        // "+N EXP", right-aligned.
        val expText = "+${String.format(Locale.ROOT, "%,d", row.exp)} EXP"
        // Right edge pinned at ROW_EXP_RIGHT. Long text grows leftward and can overlap the count
        // or check mark.
        graphics.method_25303(font, expText, ox + ROW_EXP_RIGHT - font.method_1727(expText), y, EXP_COLOR)
    }

    /** Plain-language label for a task type + threshold ("Play 10 Games", "Win 1 Game"). */
    private fun challengeLabel(row: ChallengeRow): String {
        val verb = when (row.type) {
            0 -> "Play"
            1 -> "Win"
            else -> return "Ranked Task"
        }
        val noun = if (row.threshold == 1) "Game" else "Games"
        return "$verb ${row.threshold} $noun"
    }

    /** Draws a 1px-bordered progress bar with a flat-color fill for [fraction] ∈ [0,1]. */
    private fun drawProgressBar(graphics: class_332, x0: Int, y0: Int, x1: Int, y1: Int, fraction: Float) {
        // Colors are stored as RGB without alpha. OR-ing in OPAQUE makes them fully opaque;
        // without it the alpha would be 0.
        graphics.method_25294(x0, y0, x1, y1, BAR_BG_COLOR or OPAQUE)
        graphics.method_25294(x0 + 1, y0 + 1, x1 - 1, y1 - 1, BAR_TRACK_COLOR or OPAQUE)
        val innerW = (x1 - 1) - (x0 + 1)
        // Rounded fill width. On the 70-px bar the inner width is 68, so a fraction of 0.5 fills
        // 34 px. The clamp keeps the fill inside the border even if fraction strays outside 0..1.
        val fillW = (innerW * fraction).roundToInt().coerceIn(0, innerW)
        if (fillW > 0) {
            graphics.method_25294(x0 + 1, y0 + 1, x0 + 1 + fillW, y1 - 1, BAR_FILL_COLOR or OPAQUE)
        }
    }

    /**
     * Draws a tiny pixel glyph from a string [glyph] template, where '#' is a lit
     * pixel. Plain fills — no bitmap — so it tints with any color.
     */
    private fun drawGlyph(graphics: class_332, x0: Int, y0: Int, glyph: Array<String>, color: Int) {
        // The caller's color gets full alpha. Any alpha bits in color are overridden by OPAQUE
        // being all ones.
        val argb = OPAQUE or color
        for (row in glyph.indices) {
            for (col in glyph[row].indices) {
                // Each '#' becomes a 1x1 fill. The lock glyph is 5 px wide and 7 px tall, anchored
                // at the label's y rather than barY.
                if (glyph[row][col] == '#') {
                    graphics.method_25294(x0 + col, y0 + row, x0 + col + 1, y0 + row + 1, argb)
                }
            }
        }
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // Hit-testing uses the same origin as rendering, so clicks line up with the drawn tabs
            // at any window size.
            val tabIdx = RankedTabBar.indexAt(originX, originY, mouseX.toInt(), mouseY.toInt())
            if (tabIdx != null) {
                when (RankedTabBar.tabs[tabIdx].name) {
                    "Profile" -> {
                        field_22787?.method_1507(RankedScreen(parent, tiers))
                    }
                    "Ladder" -> {
                        // Falls back to a locally built LadderScreen only when requestFromServer
                        // returns false.
                        if (!LadderScreen.requestFromServer(this)) {
                            field_22787?.method_1507(LadderScreen(parent, tiers))
                        }
                    }
                    "Play" -> {
                        // Sends the queue command first, then switches to the profile screen. If
                        // there is no network handler, only the screen switch happens.
                        field_22787?.method_1562()?.method_45730("ranked queue")
                        field_22787?.method_1507(RankedScreen(parent, tiers))
                    }
                }
                // Any click on a tab is consumed, including the current "Challenges" tab, which
                // has no branch and does nothing.
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean =
        if (isInventoryKeyPressed(this, field_22787, keyCode, scanCode)) {
            // The inventory key closes the whole menu through method_25419, not back to the parent
            // screen.
            method_25419(); true
        } else {
            super.method_25404(keyCode, scanCode, modifiers)
        }

    override fun method_25419() {
        // Closes to no screen rather than returning to the parent.
        field_22787?.method_1507(null)
    }
}

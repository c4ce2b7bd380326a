/*
 * Renders the achievements tab of the adventure screen from the list held by AdventureClientHooks.
 * Each frame, renderAchievements draws a completion header, lays rows out with achRowTops, clamps
 * the scroll and draws only the rows that fall inside the list area. The expanded-id set and the
 * scroll offset persist across frames, so row heights and positions follow both the data and the
 * player's toggles.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.dorsalio.deltaclient.network.adventure.AdventureAchievement
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

class AdventureScreen : class_437(class_2561.method_43473()) {

    // ACHIEVEMENTS
    private val achExpanded = HashSet<String>()
    /**
     * Level keys of tiers ever flagged new; being a set, repeated frames add each key once.
     */
    private val achNewKeys = HashSet<String>()

    /**
     * The four edges stop 2 pixels short of each corner, and four single-pixel squares at the
     * 1-pixel diagonal insets round the corners off.
     */
    private fun drawRoundedRing(g: class_332, x0: Int, y0: Int, x1: Int, y1: Int, color: Int) {
        g.method_25294(x0 + 2, y0, x1 - 2, y0 + 1, color)
        g.method_25294(x0 + 2, y1 - 1, x1 - 2, y1, color)
        g.method_25294(x0, y0 + 2, x0 + 1, y1 - 2, color)
        g.method_25294(x1 - 1, y0 + 2, x1, y1 - 2, color)
        g.method_25294(x0 + 1, y0 + 1, x0 + 2, y0 + 2, color)
        g.method_25294(x1 - 2, y0 + 1, x1 - 1, y0 + 2, color)
        g.method_25294(x0 + 1, y1 - 2, x0 + 2, y1 - 1, color)
        g.method_25294(x1 - 2, y1 - 2, x1 - 1, y1 - 1, color)
    }

    private fun achievementList(): List<AdventureAchievement> =
        AdventureClientHooks.achievements?.achievements.orEmpty()

    /** Secret until any tier is unlocked. */
    private fun achSecret(a: AdventureAchievement): Boolean =
        a.hidden && a.tiers.none { it.unlockedAt > 0L }

    private fun achExpandable(a: AdventureAchievement): Boolean =
        a.tiers.size > 1 && !achSecret(a)

    private fun achLevelKey(a: AdventureAchievement, index: Int): String = "${a.id}#$index"

    /**
     * A collapsed row is 30 tall; expanded, each tier adds 10 plus 3 padding, so 3 tiers give 63.
     */
    private fun achRowHeight(a: AdventureAchievement): Int =
        if (achExpandable(a) && a.id in achExpanded) 30 + a.tiers.size * 10 + 3 else 30

    private fun achListTop(): Int = contentTop() + 12

    /**
     * Rows are stacked with a 4-pixel gap, and the total drops the last gap; two 30-tall rows give
     * tops 0 and 34 with total 64, and an empty list gives 0.
     */
    private fun achRowTops(list: List<AdventureAchievement>): Pair<IntArray, Int> {
        val tops = IntArray(list.size)
        var y = 0
        list.forEachIndexed { i, a ->
            tops[i] = y
            y += achRowHeight(a) + 4
        }
        return tops to maxOf(0, y - 4)
    }

    /**
     * Zero when the rows fit in the visible list height.
     */
    private fun achMaxScroll(list: List<AdventureAchievement>): Int =
        maxOf(0, achRowTops(list).second - (contentBottom() - achListTop()))

    private var achScroll = 0

    private fun renderAchievements(g: class_332, mouseX: Int, mouseY: Int) {
        val list = achievementList()
        val listTop = achListTop()
        val listBottom = contentBottom()

        if (list.isEmpty()) {
            g.method_25300(
                field_22793,
                "No achievements to show yet.",
                originX() + 180,
                (contentTop() + listBottom) / 2 - 4,
                -6642766,
            )
            return
        }

        // Track which tier levels are new.
        list.forEach { a ->
            a.tiers.forEachIndexed { i, t -> if (t.isNew) achNewKeys.add(achLevelKey(a, i)) }
        }

        // Header: overall completion (completed / total, level progress).
        val completed = list.count { a -> a.tiers.isNotEmpty() && a.tiers.all { it.unlockedAt > 0L } }
        val levels = list.sumOf { a -> a.tiers.count { it.unlockedAt > 0L } }
        val totalLevels = list.sumOf { it.tiers.size }
        val headerX = contentLeft() + 2
        var currentX = headerX
        listOf(
            ACH_COMPLETE_LABEL to "$completed / ${list.size}",
            ACH_LEVELS_LABEL to "$levels / $totalLevels",
        ).forEach { (label, value) ->
            drawScaled(g, label, currentX, contentTop() + 1, -6642766, 0.75f)
            // Each value follows its label directly, with a 12-pixel gap before the next pair.
            currentX += sw(label, 0.75f)
            drawScaled(g, value, currentX, contentTop() + 1, argb(255, 16763210), 0.75f)
            currentX += sw(value, 0.75f) + 12
        }

        val (tops, total) = achRowTops(list)
        val maxScroll = maxOf(0, total - (listBottom - listTop))
        // Clamped every frame because expanding, collapsing or a changed list can shrink the
        // content below the old offset.
        achScroll = achScroll.coerceIn(0, maxScroll)

        // Outside the list area the pointer is passed as -1, so rows scrolled past the edges don't
        // react to it.
        val rowMouseY = if (mouseY in listTop until listBottom) mouseY else -1
        g.method_44379(contentLeft(), listTop, contentRight(), listBottom)
        list.forEachIndexed { i, a ->
            val y = listTop + tops[i] - achScroll
            val h = achRowHeight(a)
            // Skips rows lying wholly above or below the list area.
            if (y + h < listTop || y > listBottom) return@forEachIndexed
            drawAchievementRow(g, a, intArrayOf(contentLeft(), y, contentRight(), y + h), mouseX, rowMouseY)
        }
        g.method_44380()

        drawVerticalScrollbar(g, gridBarX(), listTop, listBottom, achScroll, maxScroll)
    }

    private fun achDate(millis: Long): String =
        ACH_DATE_FORMAT.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()))

    /**
     * 1 to 10 become numerals; anything else, such as 11 or 0, prints as a plain number.
     */
    private fun roman(n: Int): String = ROMAN_NUMERALS.getOrNull(n - 1) ?: n.toString()

    private fun achProgressText(progress: Long, target: Long): String =
        String.format(Locale.US, "%,d / %,d", progress.coerceIn(0L, target), target)

    private companion object {
        val ACH_COMPLETE_LABEL = "Completed: "
        val ACH_LEVELS_LABEL = "Levels: "
        val ACH_DATE_FORMAT = DateTimeFormatter.ofPattern("MMM d yyyy", Locale.US)
        val ROMAN_NUMERALS = arrayOf("I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X")
    }
}

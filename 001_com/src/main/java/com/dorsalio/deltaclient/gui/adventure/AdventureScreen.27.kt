/*
 * Draws the run-summary page of the adventure screen and decides the pokecard warning and redeem
 * states shown on it. drawSummarySolo or drawSummaryDuos lays out player plates and final teams,
 * then calls drawSummaryLists, which calls drawSummaryList once for the restrictions column and
 * once for the buffs column. drawSummaryRibbon adds a notes line and a personal-best pill above
 * the plates. No draw method shows a tooltip itself: each hover check stores lines in
 * pendingTooltip, so a later hit in the same pass replaces an earlier one. The pokecard checks
 * combine snapshot with AdventureClientHooks state.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.dorsalio.deltaclient.network.adventure.AdventureAttemptPlayer
import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventurePokecardsPacket
import com.dorsalio.deltaclient.network.adventure.AdventureRunSummaryNote
import com.dorsalio.deltaclient.network.adventure.AdventureRunSummaryPacket
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7532

class AdventureScreen : class_437(class_2561.method_43473()) {
    /**
     * Null means no tooltip. The summary draw methods only ever assign it and never clear it.
     */
    private var pendingTooltip: List<class_2561>? = null
    /**
     * Only page 30 lets summaryPokecardRun go past its first check.
     */
    private var snapshot: AdventureMenuStatePacket? = null
    /**
     * Baseline for the 500 ms redeem lockout, compared against now() in summaryRedeemArmed.
     */
    private var summaryShownAt = 0L

    /**
     * summaryWarnsUnredeemed reads count through pokecardsNow() and needs it to be positive.
     */
    private class PokecardsNow(val count: Int, val max: Int, val nextInMs: Long?)

    /** One row of the run summary's restriction/buff lists. */
    private class SummaryListEntry(val name: String, val rgb: Int, val description: String, val disabled: Boolean)

    companion object {
        /**
         * Sets the pill's width: the label's scaled width plus 8.
         */
        private val SUM_PB_LABEL: String = "\u2737 NEW PERSONAL BEST!"
        private val SUM_PREVIOUS_BEST_LABEL = "Previous Best: "
        private val SUM_WITH_LABEL = " with "
        /**
         * Dark ink for text drawn on the gold personal-best pill.
         */
        private val PLAY_INK = 0x231600
    }

    /**
     * Returns the pokecards state to use for the summary, or null for none. A real packet wins and
     * counts only if its runState is nonzero. Without one, a packet is built from the summary's
     * points. Example: pokecardsServer true and roguePoints 1200 give cards 1200 with runState 1,
     * while roguePoints 0 gives null.
     */
    private fun summaryPokecardRun(): AdventurePokecardsPacket? {
        if (snapshot?.page != 30) return null
        val s = AdventureClientHooks.runSummary ?: return null
        val pc = AdventureClientHooks.pokecards
        if (pc != null) return pc.takeIf { it.runState != 0 }
        // No pokecards packet yet: stand in for the run's points when the server supports pokecards.
        if (!AdventureClientHooks.pokecardsServer || s.roguePoints <= 0L) return null
        return AdventurePokecardsPacket(
            active = true, cards = s.roguePoints, runState = 1
        )
    }

    /**
     * True only when summaryPokecardRun had to build its packet from roguePoints.
     */
    private fun summaryPokecardsUnknown(): Boolean = AdventureClientHooks.pokecards == null && summaryPokecardRun() != null

    /**
     * Warns only while runState is 1. With a real packet, pokecardsNow() must also report a count
     * above zero. With a built packet the count is unknown, so it warns anyway.
     */
    private fun summaryWarnsUnredeemed(): Boolean {
        val pc = summaryPokecardRun() ?: return false
        if (pc.runState != 1) return false
        if (!summaryPokecardsUnknown() && (pokecardsNow()?.count ?: 0) <= 0) return false
        return true
    }

    /** After the 500 ms lockout, and only while no summary action is busy. */
    private fun summaryRedeemArmed(): Boolean = !summaryBusy() && now() - summaryShownAt >= 500L

    /** Optional ribbon above the run summary team plates: right side lists achievement and quest
     *  counts (hover for the names); personal bests get a visible pill on the left
     *  (hover for detail). Both sides stay fully blank when there's nothing to show. */
    private fun drawSummaryRibbon(g: class_332, sum: AdventureRunSummaryPacket, mx: Int, my: Int) {
        val left = contentLeft(); val right = contentRight()
        // 37 puts the ribbon 13 px above the plates, which start at contentTop() + 50. ty sits 2
        // px inside the 9 px ribbon row.
        val y = contentTop() + 37
        val ty = y + 2
        // Optional notes on the right
        val achCount = sum.achievements.size
        val qstCount = sum.quests.size
        // Stays at right when there are no notes, so the previous-best text may then run to right
        // - 8.
        var notesLeft = right
        if (achCount + qstCount > 0) {
            val parts = ArrayList<Pair<String, Int>>(2)
            if (achCount > 0) parts.add("$achCount ${if (achCount == 1) "Achievement" else "Achievements"}" to argb(255, 0xFFC94A))
            if (qstCount > 0) parts.add("$qstCount ${if (qstCount == 1) "Rogue Path task" else "Rogue Path tasks"}" to argb(255, 0x6CB4FF))
            val widthOf = { s: String -> sw(s, 0.62f) }
            // One three-space separator goes between parts. With both counts present there is one
            // separator, and with one count there is none.
            val totalW = widthOf("✦ ") + parts.sumOf { widthOf(it.first) } + widthOf("   ") * (parts.size - 1)
            // Right-aligns the notes with a 2 px margin.
            notesLeft = right - 2 - totalW
            // Gold ✦ followed by the counts; hover for the names
            drawScaled(g, "✦ ", notesLeft, ty, argb(255, 0xFFC94A), 0.62f)
            drawSummarySegments(g, parts, notesLeft + widthOf("✦ "), ty, right, 0.62f, "   ")
            // The hover box starts 2 px left of the star and covers the 9 px row.
            if (hit(intArrayOf(notesLeft - 2, y, right, y + 9), mx, my)) pendingTooltip = summaryNotesTooltip(sum)
        }

        // Personal bests on the left (its own self-contained tooltip)
        if (!sum.newBest) return
        val pillW = sw(SUM_PB_LABEL, 0.62f) + 8
        val pill = intArrayOf(left, y, left + pillW, y + 9)
        // Reduced effects fix the pulse at 0.5, which gives a ring alpha of 48 + 112 * 0.5 = 104.
        val pulse = if (PullRevealFx.reducedEffects()) 0.5f else noticePulse()
        drawRoundedRing(
            g, pill[0] - 1, pill[1] - 1, pill[2] + 1, pill[3] + 1,
            argb((48 + 112 * pulse).toInt(), 0xFFC94A),
        )
        fillRounded(g, pill[0], pill[1], pill[2], pill[3], argb(255, 0xFFC94A))
        drawCenteredScaled(g, SUM_PB_LABEL, (pill[0] + pill[2]) / 2, ty, PLAY_INK, 0.62f, false)
        // The previous best stays visible beside the pill, with the partner when there was one.
        var extentRight = pill[2]
        // A negative previousBest draws nothing beside the pill and leaves the matching tooltip
        // line out.
        if (sum.previousBest >= 0) {
            val parts = arrayListOf(
                SUM_PREVIOUS_BEST_LABEL to 0xFF9AA3B2.toInt(),
                "%,d".format(sum.previousBest) to 0xFFE8ECF2.toInt(),
            )
            if (sum.previousBestPartner.isNotBlank()) {
                parts += SUM_WITH_LABEL to 0xFF9AA3B2.toInt()
                parts += sum.previousBestPartner to 0xFFE8ECF2.toInt()
            }
            // Clipped 8 px before the notes. The returned x becomes the right edge of the hover
            // box.
            extentRight = drawSummarySegments(g, parts, pill[2] + 5, ty, notesLeft - 8, 0.62f, "")
        }
        // maxOf keeps the hover box at least as wide as the pill.
        if (hit(intArrayOf(pill[0], y, maxOf(extentRight, pill[2]), y + 9), mx, my)) {
            val dim = 0x9AA3B2
            val tip = mutableListOf<class_2561>()
            tip.add(class_2561.method_43470("New personal best!").method_54663(0xFFC94A))
            tip.add(class_2561.method_43470("This run: ").method_54663(dim)
                .method_10852(class_2561.method_43470("%,d".format(sum.score)).method_54663(0xFFFFFF)))
            if (sum.previousBest >= 0) {
                val prev = class_2561.method_43470("Your best in ${modeLabel(sum.mode)} before it: ")
                    .method_54663(dim)
                    .method_10852(class_2561.method_43470("%,d".format(sum.previousBest)).method_54663(0xFFFFFF))
                if (sum.previousBestPartner.isNotBlank()) {
                    prev.method_10852(class_2561.method_43470(" with ").method_54663(dim))
                        .method_10852(class_2561.method_43470(sum.previousBestPartner).method_54663(0xFFFFFF))
                }
                tip.add(prev)
            }
            pendingTooltip = tip
        }
    }

    /**
     * A header is added only for a list that has entries. Each note then adds its own lines below
     * it.
     */
    private fun summaryNotesTooltip(sum: AdventureRunSummaryPacket): List<class_2561> {
        val out = ArrayList<class_2561>()
        if (sum.achievements.isNotEmpty()) {
            out.add(class_2561.method_43470("Achievements unlocked this run").method_54663(0xFFC94A))
            for (note in sum.achievements) out.addAll(summaryNoteLines(note))
        }
        if (sum.quests.isNotEmpty()) {
            out.add(class_2561.method_43470("Rogue Path tasks completed this run").method_54663(0x6CB4FF))
            for (note in sum.quests) out.addAll(summaryNoteLines(note))
        }
        return out
    }

    /**
     * Each note gives a white name line, then its description wrapped at 220 and indented four
     * spaces. A blank description adds no lines.
     */
    private fun summaryNoteLines(note: AdventureRunSummaryNote): List<class_2561> {
        val dim = 0x9AA3B2
        return buildList {
            add(class_2561.method_43470(" ✦ ${note.name}").method_54663(0xFFFFFF))
            if (note.description.isNotBlank()) {
                for (line in wrapStrings(note.description, 220, 1f)) {
                    add(class_2561.method_43470("    $line").method_54663(dim))
                }
            }
        }
    }

    /** Solo run summary: the player's team alone in the upper corner, lists filling the width. */
    private fun drawSummarySolo(g: class_332, sum: AdventureRunSummaryPacket, mx: Int, my: Int) {
        val left = contentLeft()
        val y = contentTop() + 50
        // Reserves 202 px at the right edge for the team column.
        val teamW = 168 + 34
        val teamX = contentRight() - teamW
        // The plate fills the width up to 6 px before the team column and is 40 px tall.
        drawSummaryPlate(g, sum.self, 0, intArrayOf(left, y, teamX - 6, y + 40))
        drawScaled(g, "Final Team", teamX, y, 0xFF9AA3B2.toInt(), 0.62f)
        // 32 px icons placed at y + 8 end flush with the plate's bottom edge.
        drawAttemptTeam(g, sum.self.team, 0, teamX, y + 40 - 32, 32, 2, mx, my, "#sum")
        // Solo leaves room for 7 list rows, starting 5 px below the plate.
        drawSummaryLists(g, sum, y + 45, 7, mx, my)
    }

    /** Duo run summary: each player's plate and team side by side, lists below. */
    private fun drawSummaryDuos(g: class_332, sum: AdventureRunSummaryPacket, mx: Int, my: Int) {
        val left = contentLeft()
        val y = contentTop() + 50
        // Example: a content width of 400 gives columns of (400 - 4) / 2 = 198, so the second
        // column starts at left + 202.
        val colW = (contentRight() - left - 4) / 2
        // The index doubles as the slot that keys portraits and team icons.
        for ((i, player) in arrayOf(sum.self, sum.partner).withIndex()) {
            val cx = left + i * (colW + 4)
            val r = intArrayOf(cx, y, cx + colW, y + 36)
            drawSummaryPlate(g, player, i, r)
            drawScaled(g, "Final Team", cx, y + 39, 0xFF9AA3B2.toInt(), 0.62f)
            drawAttemptTeam(g, player.team, i, cx, y + 46, 26, 2, mx, my, "#sum")
        }
        // Teams end at y + 72 (46 + 26), so the lists start at y + 76 and have room for only 4
        // rows.
        drawSummaryLists(g, sum, y + 76, 4, mx, my)
    }

    /** A compact participant plate for the summary screen: starter portrait, player head, name,
     *  starter, perk. [slot] keys the starter portrait. */
    private fun drawSummaryPlate(g: class_332, player: AdventureAttemptPlayer, slot: Int, r: IntArray) {
        // The portrait is square and 4 px shorter than the plate: 36 for a 40 px plate, 32 for a
        // 36 px one.
        val size = r[3] - r[1] - 4
        drawPlate(g, r, 0x58E8E0, 0f)
        if (player.starterSpeciesId.isNotBlank()) {
            drawMonPortrait(g, player.starterSpeciesId, player.starterAspects, r[0] + 3, r[1] + 2, size,
                key = attemptPortraitKey(slot, "s", player.starterSpeciesId, player.starterAspects, "#sum"))
        }
        val tx = r[0] + size + 8
        // Example: a 40 px plate gives ty = r[1] + 6, with the three lines at offsets 0, 11 and
        // 22.
        val ty = r[1] + (r[3] - r[1] - 27) / 2 // vertically centers the three-line text block
        val headKey = skinFor(player.uuid)
        val headSize = 10
        val nameX = tx + headSize + 3 // head, gap, name
        val headY = ty - 1
        class_7532.method_52722(g, headKey, tx, headY, headSize)
        val s = 0.75f
        // The name is ellipsized to end 4 px before the plate's right edge.
        drawScaled(g, ellipsizeScaled(player.name.ifBlank { "Unknown" }, r[2] - 4 - nameX, s), nameX, ty, attemptNameColor(player), s)
        drawScaled(g, ellipsizeScaled(speciesDisplayName(player.starterSpeciesId).ifBlank { "Unknown" }, r[2] - 4 - tx, s), tx, ty + 11, 0xFFE8ECF2.toInt(), s)
        drawScaled(g, perkLabel(player.starterPerk), tx, ty + 22, perkColor(player.starterPerk), 0.62f)
    }

    /** The summary's lists. [maxRows] caps legible rows; overflow collapses behind a "+N more"
     *  hover tooltip so the summary itself can never run off-screen. */
    private fun drawSummaryLists(g: class_332, sum: AdventureRunSummaryPacket, top: Int, maxRows: Int, mx: Int, my: Int) {
        val left = contentLeft()
        // Two equal columns with a 12 px gap between them.
        val colW = (contentRight() - left - 12) / 2
        // Disabled restrictions are grey and active ones red. Buffs are never disabled.
        val restrictions = sum.restrictions.map { SummaryListEntry(it.name, if (it.disabled) 0x9AA3B2 else 0xFF5C5C, it.description, it.disabled) }
        drawSummaryList(g, "Restrictions", restrictions, left, top, colW, maxRows, mx, my)
        val buffs = sum.buffs.map { SummaryListEntry(it.name, buffTierColor(it.tier), it.description, false) }
        drawSummaryList(g, "Buffs", buffs, left + colW + 12, top, colW, maxRows, mx, my)
    }

    private fun drawSummaryList(g: class_332, header: String, entries: List<SummaryListEntry>, x: Int, top: Int, w: Int, maxRows: Int, mx: Int, my: Int) {
        drawScaled(g, header, x, top, 0xFF9AA3B2.toInt(), 0.62f)
        if (entries.isEmpty()) {
            drawScaled(g, "None", x, top + 10, 0xFF9AA3B2.toInt(), 0.62f)
            return
        }
        // Cap legible rows, but never collapse a single leftover entry behind "+1 more".
        val shown = if (entries.size <= maxRows + 1) entries.size else maxRows
        for (i in 0 until shown) {
            val e = entries[i]
            // Rows are 8 px apart, starting 10 px below the header.
            val rowY = top + 10 + i * 8
            val line = ellipsizeScaled(e.name, w, 0.62f)
            drawScaled(g, line, x, rowY, argb(255, e.rgb), 0.62f)
            // Disabled entries keep their colour but get a dim strikethrough.
            if (e.disabled) g.method_25294(x, rowY + 3, x + sw(line, 0.62f), rowY + 4, argb(208, e.rgb))
        }
        // Counts the "+N more" line, so hovering it also opens the tooltip.
        val hoverRows = if (entries.size > shown) shown + 1 else shown
        if (entries.size > shown) {
            drawScaled(g, "+${entries.size - shown} more", x, top + 10 + shown * 8, 0xFF9AA3B2.toInt(), 0.62f)
        }
        // The tooltip lists every entry with its description, including entries hidden behind "+N
        // more".
        if (hit(intArrayOf(x, top, x + w, top + 10 + hoverRows * 8), mx, my)) {
            pendingTooltip = entries.map { e ->
                val c = class_2561.method_43470(e.name).method_54663(e.rgb)
                if (e.disabled) c.method_10852(class_2561.method_43470(" (Disabled)").method_54663(0x9AA3B2))
                c.method_10852(class_2561.method_43470(" — ${e.description}").method_54663(0x9AA3B2))
            }
        }
    }

}

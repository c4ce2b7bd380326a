/*
 * Draws the detail view of one recorded adventure run and handles dragging of the history list's
 * scrollbar. renderAttempt reads the run from AdventureClientHooks.attempt, draws the header
 * plate, then picks the solo or duos layout by hasPartner; both layouts reuse the starter-plate
 * and team-row helpers and end with drawAttemptLists. Every hover check during a draw pass writes
 * pendingTooltip, so the last hovered element wins. historyScroll, histSbDragging and histSbGrab
 * are shared by the two drag methods, so startHistoryScrollDrag must run before
 * updateHistoryScrollDrag.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.client.render.renderScaledGuiItemIcon
import com.dorsalio.deltaclient.network.adventure.AdventureAttemptPacket
import com.dorsalio.deltaclient.network.adventure.AdventureAttemptPlayer
import com.dorsalio.deltaclient.network.adventure.AdventureHistoryEntry
import com.dorsalio.deltaclient.network.adventure.AdventureTeamMember
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7532

internal class AdventureScreen() : class_437(AdventureText.text("ui.title")) {
    companion object {
        private val ATT_COINS_LABEL: String = "Coins"
    }

    // ── History view scroll ───────────────────────────────────────────────────────
    private class HistoryView(
        val pinned: AdventureHistoryEntry?,
        val recent: List<AdventureHistoryEntry>,
        val recentLabelY: Int,
        val listTop: Int,
    )

    /**
     * Pixels the history list is scrolled. The drag code keeps it between 0 and historyMaxScroll.
     */
    private var historyScroll = 0
    /**
     * Set once a press lands on the history scrollbar column, so later mouse moves can continue
     * the drag.
     */
    private var histSbDragging = false
    /**
     * Vertical offset from the bar's top to the grab point. It keeps the bar from jumping under
     * the cursor while dragging.
     */
    private var histSbGrab = 0

    /** Tooltip lines set during a draw pass. */
    private var pendingTooltip: List<class_2561>? = null
    /**
     * Returns true only when the press falls in the column from contentRight to three pixels past
     * the bar x, and between listTop and contentBottom. The bar height is the visible share of the
     * list, at least 12. For example, viewH 100 and max 300 give totalH 400 and barH 25; at scroll
     * 150 the bar sits 75*150/300 = 37 below top. A press on the bar keeps its grab offset, and a
     * press on the track centres the bar under the cursor. The closing update call makes a track
     * click jump at once.
     */
    private fun startHistoryScrollDrag(view: HistoryView, mx: Int, my: Int): Boolean {
        val max = historyMaxScroll(view); if (max <= 0) return false
        val sbX = gridBarX() + 3
        if (mx < contentRight() || mx > sbX + 3) return false
        val top = view.listTop; val bottom = contentBottom()
        if (my < top || my > bottom) return false
        val viewH = bottom - top
        val totalH = viewH + max
        val barH = maxOf(12, viewH * viewH / totalH)
        val barY = top + (viewH - barH) * historyScroll / max
        histSbGrab = if (my in barY..(barY + barH)) my - barY else barH / 2
        histSbDragging = true
        updateHistoryScrollDrag(view, my)
        return true
    }
    /**
     * Recomputes the same geometry as startHistoryScrollDrag so both agree on the bar size. The
     * early return covers a bar that fills the whole track and a list with nothing to scroll, and
     * it also prevents a division by zero.
     */
    private fun updateHistoryScrollDrag(view: HistoryView, my: Int) {
        val max = historyMaxScroll(view)
        val top = view.listTop; val bottom = contentBottom(); val viewH = bottom - top
        val totalH = viewH + max; val barH = maxOf(12, viewH * viewH / totalH)
        val travel = viewH - barH
        if (travel <= 0 || max <= 0) return
        val barY = (my - histSbGrab).coerceIn(top, top + travel)
        // Maps the bar's offset along the track back to a scroll value. For example, travel 75,
        // max 300 and offset 30 give 30*300/75 = 120. The Long keeps the product from overflowing.
        historyScroll = (((barY - top).toLong() * max) / travel).toInt().coerceIn(0, max)
    }
    /** Maps a wire outcome word to a canonical result. Any other word falls back to the victory flag. */
    private fun runOutcome(outcome: String, victory: Boolean): String = when (outcome.lowercase()) {
        "won", "lost", "unfinished" -> outcome.lowercase()
        else -> if (victory) "won" else "lost"
    }

    /** Result accent RGB: green = won, red = lost, gray = unfinished. */
    private fun outcomeRgb(outcome: String): Int = when (outcome) {
        "won" -> 5626218
        "lost" -> 16735324
        else -> 10134450
    }

    /** Result accent as a full ARGB text color. */
    private fun outcomeTextColor(outcome: String): Int = when (outcome) {
        "won" -> argb(255, 5626218)
        "lost" -> -1512206
        else -> -6642766
    }

    /** Human result label for a history entry. */
    private fun historyResultText(e: AdventureHistoryEntry, outcome: String): String = when (outcome) {
        "won" -> "Victory"
        "lost" -> "Round ${e.finalRound}"
        else -> "Unfinished"
    }

    /** Score shown on a run header: em-dash for an unfinished run that banked no score. */
    private fun runScoreText(score: Int, outcome: String): String =
        if (outcome == "unfinished" && score <= 0) "—" else "%,d".format(score)

    /** Human label for a machine mode token; unknown tokens are split on `_` and joined with spaces. */
    private fun modeLabel(token: String): String = when (token.lowercase()) {
        "duos_classic_normal" -> "Duos Classic Normal"
        "legacy" -> "Legacy"
        "normal" -> "Solo"
        "classic_normal" -> "Classic Normal"
        "" -> "Unknown"
        "duos_normal" -> "Duos"
        "quickplay" -> "Quick Play"
        "duos_quickplay" -> "Duos Quick Play"
        else -> token.split('_').joinToString(" ") { part -> part.replaceFirstChar { it.uppercase() } }
    }

    /** True for a Classic run: the lowercased mode token ends with `classic_normal`. */
    private fun isClassicMode(token: String): Boolean = token.lowercase().endsWith("classic_normal")

    /** Mode accent RGB: classic, quick play and normal runs each get their own color. */
    private fun modeRgb(token: String): Int {
        val t = token.lowercase()
        // The branch order matters. "classic_normal" also ends with "normal", so the classic check
        // must come before the normal one.
        return when {
            isClassicMode(t) -> 12888167
            t.endsWith("quickplay") -> 5826784
            t.endsWith("normal") -> 16763210
            else -> 10134450
        }
    }

    /** A click-hint line: a white "ภ " glyph followed by the action text in green. */
    private fun clickHint(text: String): class_2561 =
        class_2561.method_43470("ภ ").method_54663(16777215)
            .method_10852(class_2561.method_43470(text).method_54663(4313671))

    /**
     * With no attempt loaded, only a fallback message is drawn and the method returns before any
     * layout.
     */
    private fun renderAttempt(g: class_332, mouseX: Int, mouseY: Int) {
        val a = AdventureClientHooks.attempt
        if (a == null) {
            val cx = originX() + 180
            val cy = originY() + 115
            g.method_25300(field_22793, "That run isn't available.", cx, cy - 4, -6642766)
            return
        }
        drawAttemptHeader(g, a)
        if (a.hasPartner) renderAttemptDuos(g, a, mouseX, mouseY) else renderAttemptSolo(g, a, mouseX, mouseY)
    }

    /** Two stacked rows on one plate:
     *  row 1 — Score, then Coins when recorded; the result and date right-aligned
     *  row 2 — difficulty right-aligned, mode label to its left */
    private fun drawAttemptHeader(g: class_332, a: AdventureAttemptPacket) {
        val left = contentLeft(); val right = contentRight(); val top = contentTop()
        // Normalises the outcome once so the score, result text and colours all agree.
        val outcome = runOutcome(a.outcome, a.victory)
        // Header plate behind both rows.
        drawPlate(g, intArrayOf(left, top, right, top + 28), 16763210, 0f)
        // Row 1 — Score, then Coins when recorded.
        drawScaled(g, "Score", left + 8, top + 5, -6642766, 0.62f)
        val scoreStr = runScoreText(a.score, outcome)
        drawScaled(g, scoreStr, left + 8, top + 13, argb(255, 16763210), 1.35f)
        // A negative coin count is treated as not recorded, and the column is skipped.
        if (a.rogueCoins >= 0) {
            // Coins start 16 pixels past the wider of the "Score" label and the score value, so a
            // long score never overlaps them.
            val coinsX = left + 8 + maxOf(sw("Score", 0.62f), sw(scoreStr, 1.35f)) + 16
            drawScaled(g, ATT_COINS_LABEL, coinsX, top + 5, -6642766, 0.62f)
            drawScaled(g, "%,d".format(a.rogueCoins), coinsX, top + 15, -1512206, 1.0f)
        }
        // Right terms lay out right-to-left: date, then result, sharing one baseline.
        val dateStr = if (a.endedAtMs > 0) achDate(a.endedAtMs) else ""
        val dateX = right - 8 - sw(dateStr, 0.75f)
        if (dateStr.isNotEmpty()) drawScaled(g, dateStr, dateX, top + 6, -6642766, 0.75f)
        val resultStr = attemptResultText(a, outcome)
        val resultCol = if (outcome == "won") argb(255, 5626218) else -6642766
        // The 5-pixel gap before the date is added only when a date was drawn.
        val resultRight = if (dateStr.isNotEmpty()) dateX - 5 else dateX
        drawScaled(g, resultStr, resultRight - sw(resultStr, 0.75f), top + 6, resultCol, 0.75f)
        // Row 2 — difficulty at the right edge, mode label to its left.
        var xr = right - 8
        if (a.difficulty.isNotBlank()) {
            val dl = AdventureTheme.difficultyLabel(a.difficulty)
            xr -= sw(dl.name, 0.75f)
            drawScaled(g, dl.name, xr, top + 17, argb(255, dl.color), 0.75f)
            xr -= 5
        }
        val modeLabel = modeLabel(a.mode)
        drawScaled(g, modeLabel, xr - sw(modeLabel, 0.75f), top + 17, argb(255, modeRgb(a.mode)), 0.75f)
    }

    /**
     * The lost text includes the round cap only when maxRound is positive. For example, finalRound
     * 7 with maxRound 0 gives "Reached Round 7", and with maxRound 10 it gives "Reached Round 7 /
     * 10".
     */
    private fun attemptResultText(a: AdventureAttemptPacket, outcome: String): String = when (outcome) {
        "won" -> "Victory"
        "lost" -> if (a.maxRound > 0) "Reached Round ${a.finalRound} / ${a.maxRound}" else "Reached Round ${a.finalRound}"
        else -> if (a.finalRound > 0) "Unfinished at Round ${a.finalRound}" else "Unfinished"
    }

    private fun renderAttemptSolo(g: class_332, a: AdventureAttemptPacket, mouseX: Int, mouseY: Int) {
        // Content begins below the 28-pixel header plate plus a 6-pixel gap.
        val start = contentTop() + 28 + 6
        val left = contentLeft(); val right = contentRight()
        // Starter plate on the left, sized to the player chip beside it.
        val pH = 40; val sQ = 170
        val speciesR = intArrayOf(left, start, left + sQ, start + pH)
        drawAttemptStarterPlate(g, a.self, 0, speciesR, false, mouseX, mouseY)
        // Player chip — plate with the avatar inset at its origin.
        val chipGap = 6
        // The player chip takes whatever width is left after the fixed 170-pixel starter plate and
        // the gap.
        val playerR = intArrayOf(speciesR[2] + chipGap, start, right, start + pH)
        drawPlate(g, playerR, 5826784, 0f)
        val av = 32
        class_7532.method_52722(g, skinFor(a.self.uuid), playerR[0] + 4, playerR[1] + 4, av)
        val tx = playerR[0] + av + 10
        drawScaled(g, "Player", tx, playerR[1] + 9, -6642766, 0.62f)
        drawScaled(g, ellipsizeScaled(a.self.name.ifBlank { "Unknown" }, playerR[2] - tx - 4, 0.9f), tx, playerR[1] + 20, attemptNameColor(a.self), 0.9f)

        // The 16-pixel gap leaves room for the "Final Team" caption drawn 10 pixels above the row.
        val teamY = start + pH + 16
        drawScaled(g, "Final Team", left, teamY - 10, -6642766, 0.62f)
        drawAttemptTeam(g, a.self.team, 0, left, teamY, 42, 4, mouseX, mouseY)

        // The lists start 48 pixels below the team row: the 42-pixel cells plus 6 pixels of
        // spacing.
        drawAttemptLists(g, a, teamY + 48, mouseX, mouseY)
    }

    private fun renderAttemptDuos(g: class_332, a: AdventureAttemptPacket, mouseX: Int, mouseY: Int) {
        val start = contentTop() + 32
        val left = contentLeft()
        // Two equal columns with a 4-pixel gutter. Integer division can leave the right column a
        // pixel short of contentRight.
        val colW = (contentRight() - left - 4) / 2
        listOf(a.self, a.partner).forEachIndexed { slot, p ->
            val x = left + slot * (colW + 4)
            val pH = 42
            val r = intArrayOf(x, start, x + colW, start + pH)
            drawAttemptStarterPlate(g, p, slot, r, true, mouseX, mouseY)
            val teamY = start + pH + 12
            drawScaled(g, "Final Team", x, teamY - 8, -6642766, 0.62f)
            drawAttemptTeam(g, p.team, slot, x, teamY, 26, 2, mouseX, mouseY)
        }
        // This offset repeats the loop's layout: the plate height 42, the gap 12, the team cell 26
        // and 8 pixels of spacing. It must change along with those values.
        drawAttemptLists(g, a, start + 42 + 12 + 26 + 8, mouseX, mouseY)
    }

    /** Starter chip with the species portrait; with a tag, the player's avatar and name sit above the species. */
    private fun drawAttemptStarterPlate(g: class_332, p: AdventureAttemptPlayer, slot: Int, r: IntArray, withTag: Boolean, mouseX: Int, mouseY: Int) {
        val pad = 3
        // The portrait fills the plate height less padding, plus 2. A 40-pixel plate gives a
        // 36-pixel icon.
        val imgSize = r[3] - r[1] - pad * 2 + 2          // species icon, as large as fits
        drawPlate(g, r, 5826784, 0f)
        // Starter portrait, when a species is recorded.
        if (p.starterSpeciesId.isNotBlank())
            drawMonPortrait(g, p.starterSpeciesId, p.starterAspects, r[0] + pad, r[1] + pad - 1, imgSize, key = attemptPortraitKey(slot, "s", p.starterSpeciesId, p.starterAspects))
        val tx = r[0] + imgSize + pad + 5
        val right = r[2] - 4
        val textW = right - tx
        val speciesName = speciesDisplayName(p.starterSpeciesId).ifBlank { "Unknown" }
        val perk = perkLabel(p.starterPerk)
        // The tagged variant, used by duos, stacks the avatar and name, the species and the perk
        // in the same height. The untagged variant uses a "Starter" caption and larger species
        // text.
        if (withTag) {
            // Avatar and player name on top, species and perk beneath.
            val av = 10
            class_7532.method_52722(g, skinFor(p.uuid), tx, r[1] + pad + 2, av)
            val ntx = tx + av + 3
            drawScaled(g, ellipsizeScaled(p.name.ifBlank { "Unknown" }, right - ntx, 0.75f), ntx, r[1] + pad + 3, attemptNameColor(p), 0.75f)
            drawScaled(g, ellipsizeScaled(speciesName, textW, 0.75f), tx, r[1] + pad + 16, -1512206, 0.75f)
            drawScaled(g, perk, tx, r[1] + pad + 28, perkColor(p.starterPerk), 0.62f)
        } else {
            drawScaled(g, "Starter", tx, r[1] + pad + 3, -6642766, 0.62f)
            drawScaled(g, ellipsizeScaled(speciesName, textW, 0.9f), tx, r[1] + pad + 12, -1512206, 0.9f)
            drawScaled(g, perk, tx, r[1] + pad + 25, perkColor(p.starterPerk), 0.62f)
        }
        // On hover, a two-line tooltip is queued. A negative perk is reported as not recorded.
        if (hit(r, mouseX, mouseY)) {
            val muted = 10134450
            val line = if (p.starterPerk < 0)
                class_2561.method_43470("Perk Level: ").method_54663(muted)
                    .method_10852(class_2561.method_43470("not recorded for this run").method_54663(muted))
            else
                class_2561.method_43470("Perk Level: ").method_54663(muted)
                    .method_10852(class_2561.method_43470("${p.starterPerk}").method_54663(perkColor(p.starterPerk) and 0xFFFFFF))
                    .method_10852(class_2561.method_43470(" (when the run started)").method_54663(muted))
            pendingTooltip = listOf(
                class_2561.method_43470(speciesName).method_54663(16777215),
                line,
            )
        }
    }

    /** Portrait cache key scoped to the attempt screen, per player slot and part. */
    private fun attemptPortraitKey(slot: Int, part: String, speciesId: String, aspects: List<String>, prefix: String = "#att"): String =
        "$prefix$slot|$part|${portraitKey(speciesId, aspects)}"

    /** "Perk N" for the starter's perk level; "Perk —" when it was not recorded. */
    private fun perkLabel(perk: Int): String = if (perk < 0) "Perk —" else "Perk $perk"

    /**
     * A negative perk is unrecorded (muted), 0 to 1 is light gray, 2 to 7 gets the normal accent,
     * and 8 or more gets gold.
     */
    private fun perkColor(perk: Int): Int = when {
        perk < 0 -> -6642766
        perk >= 8 -> argb(255, 16763210)
        perk >= 2 -> argb(255, 5826784)
        else -> -1512206
    }

    /** Name color: white for the client's own row, light gray otherwise. */
    private fun attemptNameColor(p: AdventureAttemptPlayer): Int {
        // The safe-call chain yields null when there is no client player.
        val self = field_22787?.field_1724?.method_5667()
        return if (p.uuid == self) -1 else -1512206
    }

    /** A compact team row of Cobblemon portraits; a gold cell and star mark a shiny. */
    private fun drawAttemptTeam(g: class_332, team: List<AdventureTeamMember>, slot: Int, x0: Int, y: Int, cell: Int, gap: Int, mouseX: Int, mouseY: Int, keyPrefix: String = "#att") {
        // An empty team shows a muted "Unknown" placeholder instead of cells.
        if (team.isEmpty()) {
            drawScaled(g, "Unknown", x0, y + 4, -6642766, 0.62f)
            return
        }
        // Only 42-pixel cells count as big. They get held-item icons at 0.75 scale (12 pixels),
        // and smaller cells get 0.5 scale (8 pixels).
        val big = cell >= 42
        val iSc = if (big) 0.75 else 0.5
        val iSz = (16 * iSc).toInt()
        // Only the first six members are drawn. Extra entries are ignored.
        team.take(6).forEachIndexed { i, m ->
            val cx = x0 + i * (cell + gap)
            val r = intArrayOf(cx, y, cx + cell, y + cell)
            val hov = hit(r, mouseX, mouseY)
            // A shiny cell is always highlighted and gold, hovered or not.
            drawCell(g, r, if (m.shiny) 16763210 else 5826784, hov || m.shiny)
            // The key includes the player slot and team index, so the same species in two
            // positions gets separate portrait keys.
            drawMonPortrait(g, m.speciesId, m.aspects, r[0] + 1, r[1] + 1, cell - 2, key = attemptPortraitKey(slot, "t${i}", m.speciesId, m.aspects, keyPrefix))
            if (m.shiny) {
                val sp = argb(255, 16763210)
                if (big) drawScaled(g, "✦", r[2] - 8, r[1] + 2, sp, 0.75f)
                else drawScaled(g, "✦", r[2] - 6, r[1] + 2, sp, 0.62f)
            }
            // Held item floats in the slot corner.
            m.item.takeIf { it.isNotBlank() }?.let { id ->
                iconStack(id)?.let {
                    // Anchors the item icon one pixel inside the cell's bottom-right corner.
                    renderScaledGuiItemIcon(it, r[2] - iSz - 1, r[3] - iSz - 1, iSc, matrixStack = g.method_51448())
                }
            }
            // Hovering a member replaces any tooltip queued earlier in this pass.
            if (hov) pendingTooltip = attemptMemberTooltip(m)
        }
    }

}

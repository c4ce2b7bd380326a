package com.dorsalio.deltaclient.gui.adventure

import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.gui.dungeonhud.DungeonHudState
import com.dorsalio.deltaclient.gui.nesthud.NestHudState
import com.dorsalio.deltaclient.gui.raidhud.RaidHudState
import com.dorsalio.deltaclient.gui.relichud.RelicHudState
import com.dorsalio.deltaclient.util.smallCaps

import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_408
import net.minecraft.class_5348
import net.minecraft.class_5481

import kotlin.math.max

/**
 * In-game overlay for the Battle Factory Rogue mode.
 *
 * It renders two groups independently:
 *  - a stats panel (top-right) with the run stats — round, round type,
 *    difficulty, score, the last round's points and the bonus percent;
 *  - a collapsible, scrollable modifiers panel (left) listing the active
 *    restrictions and buffs, each row in its own tint with a wrapped hover detail panel.
 *
 * A screen-edge vignette, particles and a title banner are drawn as well.
 */
object AdventureHudRenderer {

    // --- layout ---------------------------------------------------------------
    private const val PANEL_WIDTH = 130
    private const val MARGIN_RIGHT = 8
    private const val PANEL_TOP = 72
    private const val PAD = 6
    private const val TITLE_ROW_H = 13
    private const val TITLE_SCALE = 1.1f
    private const val ROUND_ROW_H = 12
    private const val LAST_ROUND_ROW_H = 12
    private const val CHIP_ROW_H = 14
    private const val SCORE_ROW_H = 16
    private const val SCORE_SCALE = 1.4f
    private const val BONUS_ROW_H = 10

    // Left modifiers panel
    private const val LEFT_PANEL_MIN_WIDTH = 112
    private const val MARGIN_LEFT = 8
    private const val LEFT_TITLE_ROW_H = 13
    private const val ROW_H = 11
    private const val TOGGLE_SIZE = 10
    private const val SCROLLBAR_W = 2

    // Row-hover detail panel
    private const val TOOLTIP_TEXT_W = 150

    // --- palette --------------------------------------------------------------
    /** Semi-transparent panel backdrop. */
    private const val PANEL_BASE = 0xCC0E1116.toInt()
    /** Translucent tooltip backdrop. */
    private const val TOOLTIP_BASE = 0xF00E1116.toInt()
    /** Soft top sheen bleeding down from the title. */
    private const val HEADER_SHEEN = 0x14FFFFFF
    /** Gentle body tint so rows stay legible over the world. */
    private const val CONTENT_SHADE = 0x33000000
    private const val TEXT_PRIMARY = 0xFFE8ECF2.toInt()
    private const val TEXT_MUTED = 0xFF9AA3B2.toInt()
    private const val GREEN = 0x55D96A
    private const val GOLD = 0xFFD64A
    private const val RESTRICTION_RED = 0xFF5C5C

    // The banner is skipped once its alpha falls to this level.
    private const val MIN_VISIBLE_ALPHA = 0.05f

    fun render(guiGraphics: class_332, partialTick: Float) {
        // Another mode's HUD is showing, so stand down and retract every panel rect.
        if (DungeonHudState.active || RaidHudState.active
            || NestHudState.active || RelicHudState.active) {
            retractRightRect()
            retractLeftRects()
            return
        }
        val mc = class_310.method_1551()
        val font = mc.field_1772 ?: return
        val now = System.currentTimeMillis()

        // Vignette paints first (full-screen, behind the panels).
        renderVignette(guiGraphics, now)
        if (AdventureHudState.active) {
            renderRightPanel(guiGraphics, font)
        } else {
            retractRightRect()
        }
        // Left modifiers panel shows whenever the encounter has any modifiers,
        // even while collapsed to a tab.
        if (!AdventureHudState.active || (AdventureHudState.restrictions.isEmpty() && AdventureHudState.buffs.isEmpty())) {
            retractLeftRects()
        } else {
            renderLeftPanel(guiGraphics, font)
        }
        // Particles draw after both panels and so sit on top of them.
        renderParticles(guiGraphics, partialTick)
        // The banner draws last so the panels never cover it.
        renderBanner(guiGraphics, font, partialTick)
    }

    /** One line of the modifiers list: either a section heading or a modifier entry. */
    private class ModifierRow(
        val text: String,
        val color: Int,
        val description: String,
        val isSection: Boolean
    )

    private fun retractRightRect() {
        AdventureHudState.setRightPanelRect(0, 0, 0, 0)
    }

    private fun retractLeftRects() {
        AdventureHudState.setLeftPanelRect(0, 0, 0, 0)
        AdventureHudState.setLeftToggleRect(0, 0, 0, 0)
        AdventureHudState.leftScrollRange = 0
    }

    // --- panel layout ---------------------------------------------------------

    private fun renderRightPanel(g: class_332, font: class_327) {
        val accent = difficultyColor(AdventureHudState.difficultyTier)

        val screenW = g.method_51421()
        val screenH = g.method_51443()
        // Zero or negative values hide the optional rows, and the panel height below shrinks to
        // match.
        val hasLastRound = AdventureHudState.lastRoundPoints > 0
        val hasBonus = AdventureHudState.bonusPercent > 0

        // Height is built from the same row constants the drawing steps add to y, so both must
        // change together. For example 6 + 13 + 12 + 14 + 16 + 3 = 64 with neither optional row,
        // or 86 with both.
        var panelH = PAD + TITLE_ROW_H + ROUND_ROW_H
        if (hasLastRound) panelH += LAST_ROUND_ROW_H
        panelH += CHIP_ROW_H + SCORE_ROW_H
        if (hasBonus) panelH += BONUS_ROW_H
        panelH += PAD / 2

        // A stored position wins over the default top-right spot. Clamping keeps the whole panel
        // on screen, and coerceAtLeast(0) keeps the range valid when the screen is narrower than
        // the panel.
        val x0 = (AdventureHudState.panelX ?: (screenW - MARGIN_RIGHT - PANEL_WIDTH)).coerceIn(0, (screenW - PANEL_WIDTH).coerceAtLeast(0))
        val y0 = (AdventureHudState.panelY ?: PANEL_TOP).coerceIn(0, (screenH - panelH).coerceAtLeast(0))
        val x1 = x0 + PANEL_WIDTH
        val y1 = y0 + panelH

        // The stored rect is the one actually drawn after clamping, so hit tests match what is
        // visible.
        AdventureHudState.setRightPanelRect(x0, y0, PANEL_WIDTH, panelH)

        val contentX = x0 + PAD
        val contentW = PANEL_WIDTH - PAD * 2
        val contentRight = contentX + contentW

        // --- background: translucent base + sheen + colored border ----------------
        fillRounded(g, x0, y0, x1, y1, PANEL_BASE)
        // The sheen stops 2px above the title row's end, and the content shade starts there, so
        // the two fills never overlap.
        val headerBottom = y0 + PAD + TITLE_ROW_H - 2
        g.method_25294(x0 + 1, y0 + 1, x1 - 1, headerBottom, HEADER_SHEEN)
        g.method_25294(x0 + 1, headerBottom, x1 - 1, y1 - 1, CONTENT_SHADE)

        // The top border is the most opaque at 230. The sides use 85 and the bottom 64, so the
        // accent reads strongest along the top.
        g.method_25294(x0 + 1, y0, x1 - 1, y0 + 1, argb(230, accent))
        g.method_25294(x0, y0 + 1, x0 + 1, y1 - 1, argb(85, accent))
        g.method_25294(x1 - 1, y0 + 1, x1, y1 - 1, argb(85, accent))
        g.method_25294(x0 + 1, y1 - 1, x1 - 1, y1, argb(64, accent))

        // --- title ----------------------------------------------------------------
        var y = y0 + PAD
        // The width is divided by the scale because the text is drawn inside a scaled matrix. For
        // example (118 - 1) / 1.1 = 106 unscaled pixels.
        val title = ellipsize(font, smallCaps("BATTLE FACTORY ROGUE"), ((contentW - 1) / TITLE_SCALE).toInt())
        g.method_51448().method_22903()
        g.method_51448().method_46416(contentX.toFloat(), y.toFloat(), 0f)
        g.method_51448().method_22905(TITLE_SCALE, TITLE_SCALE, 1f)
        g.method_51433(font, title, 0, 0, argb(255, accent), true)
        g.method_51448().method_22909()
        y += TITLE_ROW_H

        // --- round counter + round type --------------------------------------------
        val roundLabel = smallCaps("ROUND ${AdventureHudState.round}/${AdventureHudState.maxRound}")
        g.method_51433(font, roundLabel, contentX, y, TEXT_PRIMARY, false)
        // Underscores become spaces. A blank type skips the right-hand label entirely.
        val typeLabel = smallCaps(AdventureHudState.roundType.replace('_', ' '))
        if (typeLabel.isNotBlank()) {
            // The type label gets whatever width the round label leaves, minus a 4px gap. It is
            // right-aligned and ellipsized, and never given a negative width.
            val maxTypeW = contentW - font.method_1727(roundLabel) - 4
            val clipped = ellipsize(font, typeLabel, maxTypeW.coerceAtLeast(0))
            g.method_51433(font, clipped, contentRight - font.method_1727(clipped), y, TEXT_MUTED, false)
        }
        y += ROUND_ROW_H

        // --- last round points -------------------------------------------------------
        if (hasLastRound) {
            g.method_51433(font, smallCaps("LAST ROUND"), contentX, y, TEXT_MUTED, false)
            val gain = smallCaps("+${AdventureHudState.lastRoundPoints} pts")
            g.method_51433(font, gain, contentRight - font.method_1727(gain), y, argb(255, GREEN), false)
            y += LAST_ROUND_ROW_H
        }

        // --- difficulty chip -------------------------------------------------------
        g.method_51433(font, smallCaps("DIFFICULTY"), contentX, y + 2, TEXT_MUTED, false)
        val tierLabel = smallCaps(difficultyName(AdventureHudState.difficultyTier))
        // Must match the width drawChip computes so the chip ends exactly at contentRight.
        val chipW = font.method_1727(tierLabel) + 8
        drawChip(g, font, contentRight - chipW, y, tierLabel, accent)
        y += CHIP_ROW_H

        // --- score -----------------------------------------------------------------
        g.method_51433(font, smallCaps("SCORE"), contentX, y + 3, TEXT_MUTED, false)
        // Uses grouping separators from the default locale, so 12345 shows as "12,345" in many
        // locales.
        val scoreTxt = "%,d".format(AdventureHudState.score)
        g.method_51448().method_22903()
        // The x offset uses the scaled width so the enlarged score is still right-aligned to
        // contentRight.
        g.method_51448().method_46416(contentRight - font.method_1727(scoreTxt) * SCORE_SCALE, y.toFloat(), 0f)
        g.method_51448().method_22905(SCORE_SCALE, SCORE_SCALE, 1f)
        g.method_51433(font, scoreTxt, 0, 0, argb(255, GOLD), true)
        g.method_51448().method_22909()
        y += SCORE_ROW_H

        // --- bonus ------------------------------------------------------------------
        if (hasBonus) {
            g.method_51433(font, smallCaps("BONUS +${AdventureHudState.bonusPercent}%"), contentX, y, TEXT_MUTED, false)
        }
    }

    private fun drawChip(g: class_332, font: class_327, x: Int, y: Int, label: String, rgb: Int) {
        val w = font.method_1727(label) + 8
        val h = 11
        // Translucent fill with a brighter top edge.
        fillRounded(g, x, y, x + w, y + h, argb(56, rgb))
        g.method_25294(x + 1, y, x + w - 1, y + 1, argb(128, rgb))
        g.method_51433(font, label, x + 4, y + 2, argb(255, rgb), false)
    }

    // --- left modifiers panel -------------------------------------------------

    private fun renderLeftPanel(g: class_332, font: class_327) {
        val accent = difficultyColor(AdventureHudState.difficultyTier)
        val screenH = g.method_51443()
        val rows = buildModifierRows()

        // Respect voluntary scrolling inside a clamped visible-row window.
        val headerH = PAD + LEFT_TITLE_ROW_H - 2
        // The 16 and 4 pixels are slack for screen margins and the panel's bottom padding. For
        // example, with screenH 240 and headerH 17: 240 - 16 - 17 - 4 = 203, which gives 18 rows
        // of 11px.
        val maxListHeight = screenH - 16 - headerH - 4
        // At least one row shows even on tiny screens, and never more than exist. A collapsed
        // panel shows none.
        val visibleRows = if (AdventureHudState.collapsed) 0 else (maxListHeight / ROW_H).coerceAtLeast(1).coerceAtMost(rows.size)
        // Never negative, because visibleRows is capped at rows.size. Zero while collapsed
        // disables scrolling.
        AdventureHudState.leftScrollRange = if (AdventureHudState.collapsed) 0 else rows.size - visibleRows
        val start = AdventureHudState.scrollOffset
        val panelW = leftPanelWidth(font, rows)
        // Collapsed, the panel shrinks to just the header tab.
        val panelH = if (AdventureHudState.collapsed) (headerH + 3) else (headerH + visibleRows * ROW_H + 4)

        val x0 = MARGIN_LEFT
        val x1 = x0 + panelW
        // Centred vertically and clamped so it never starts above the screen top.
        val y0 = ((screenH - panelH) / 2).coerceIn(0, (screenH - panelH).coerceAtLeast(0))
        val y1 = y0 + panelH

        AdventureHudState.setLeftPanelRect(x0, y0, panelW, panelH)

        // Translucent panel + colored border.
        fillRounded(g, x0, y0, x1, y1, PANEL_BASE)
        val titleBottom = y0 + headerH
        g.method_25294(x0 + 1, y0 + 1, x1 - 1, titleBottom, HEADER_SHEEN)
        if (!AdventureHudState.collapsed) g.method_25294(x0 + 1, titleBottom, x1 - 1, y1 - 1, CONTENT_SHADE)

        g.method_25294(x0 + 1, y0, x1 - 1, y0 + 1, argb(230, accent))
        g.method_25294(x0, y0 + 1, x0 + 1, y1 - 1, argb(85, accent))
        g.method_25294(x1 - 1, y0 + 1, x1, y1 - 1, argb(85, accent))
        g.method_25294(x0 + 1, y1 - 1, x1 - 1, y1, argb(64, accent))

        // Section title + collapse/expand toggle.
        g.method_51433(font, smallCaps("MODIFIERS"), x0 + PAD, y0 + PAD, argb(255, accent), true)
        val tx = x1 - PAD - TOGGLE_SIZE
        val ty = y0 + PAD - 1
        // The toggle rect is published before the collapsed early return, so the tab stays
        // clickable while collapsed.
        AdventureHudState.setLeftToggleRect(tx, ty, TOGGLE_SIZE, TOGGLE_SIZE)
        fillRounded(g, tx, ty, tx + TOGGLE_SIZE, ty + TOGGLE_SIZE, argb(56, accent))
        g.method_25294(tx + 1, ty, tx + TOGGLE_SIZE - 1, ty + 1, argb(128, accent))
        g.method_25300(font, if (AdventureHudState.collapsed) "+" else "\u2212", tx + TOGGLE_SIZE / 2, ty + 1, argb(255, accent))

        if (AdventureHudState.collapsed) return

        val listTop = titleBottom + 1
        val hasScroll = rows.size > visibleRows
        // When scrolling, 4px on the right are kept clear for the scrollbar track.
        val rowRight = x1 - PAD - if (hasScroll) 4 else 0
        var hoveredRow: ModifierRow? = null
        var hoveredRowY = 0

        val cursor = hudCursor()
        for (i in 0 until visibleRows) {
            // Rows are read from the scroll offset on, so the visible window is rows[start] to
            // rows[start + visibleRows - 1].
            val row = rows[start + i]
            val rowY = listTop + i * ROW_H
            // Section headings are plain muted text with no marker and are never hover targets.
            if (row.isSection) {
                g.method_51433(font, smallCaps(row.text), x0 + PAD, rowY + 2, TEXT_MUTED, false)
                continue
            }
            // Diamond marker in the modifier's tint.
            drawDiamond(g, x0 + PAD + 3, rowY + 5, argb(255, row.color))
            val label = ellipsize(font, smallCaps(row.text), (rowRight - (x0 + PAD + 9)))
            g.method_51433(font, label, x0 + PAD + 9, rowY + 2, argb(255, row.color), false)

            // Hover spans the full inner panel width, not just the label, for easier targeting.
            val hovered = cursor.first >= x0 + 1 && cursor.first < x1 - 1 &&
                cursor.second >= rowY && cursor.second < rowY + ROW_H
            // Rows with a blank description get no detail panel. If rows overlap, the last hovered
            // row wins.
            if (hovered && row.description.isNotBlank()) { hoveredRow = row; hoveredRowY = rowY }
        }

        // Scrollbar thumb (shows depth + position).
        if (hasScroll) {
            val trackX = x1 - PAD - SCROLLBAR_W + 2
            val trackTop = listTop
            val trackH = visibleRows * ROW_H - 2
            // The thumb is proportional to the visible share, with a minimum of 8px. For example
            // 20 rows with 10 visible: trackH 108, thumbH 54.
            val thumbH = ((trackH * visibleRows) / rows.size).coerceAtLeast(8)
            val maxStart = rows.size - visibleRows
            // maxStart is at least 1 here because hasScroll means rows.size > visibleRows. For
            // example start 5 of 10 gives thumbY = trackTop + 54 * 5 / 10 = trackTop + 27.
            val thumbY = trackTop + ((trackH - thumbH) * start) / maxStart
            g.method_25294(trackX, trackTop, trackX + SCROLLBAR_W, trackTop + trackH, argb(64, 0x000000))
            g.method_25294(trackX, thumbY, trackX + SCROLLBAR_W, thumbY + thumbH, argb(176, accent))
        }

        // Row hover detail panel.
        val hr = hoveredRow
        // The detail panel is drawn after the whole list so no later row paints over it. It sits
        // 4px right of the panel.
        if (hr != null) renderRowTooltip(g, font, hr, x1 + 4, hoveredRowY)
    }

    private fun leftPanelWidth(font: class_327, rows: List<ModifierRow>): Int {
        // The width starts from the header: title, a 4px gap and the toggle.
        var contentW = font.method_1727(smallCaps("MODIFIERS")) + 4 + TOGGLE_SIZE
        for (row in rows) {
            val label = smallCaps(row.text)
            // Entries reserve 9px for the diamond and gap, plus 2px and the scrollbar width, so
            // the longest label fits without ellipsis.
            val rowW = if (row.isSection) font.method_1727(label) else 9 + font.method_1727(label) + 2 + SCROLLBAR_W
            contentW = max(contentW, rowW)
        }
        // Never narrower than LEFT_PANEL_MIN_WIDTH, even with short labels.
        return (contentW + PAD * 2).coerceAtLeast(LEFT_PANEL_MIN_WIDTH)
    }

    private fun buildModifierRows(): List<ModifierRow> {
        val rows = ArrayList<ModifierRow>()

        // A section heading is added only when its list is non-empty. Restrictions always come
        // before buffs.
        if (AdventureHudState.restrictions.isNotEmpty()) {
            rows.add(ModifierRow("RESTRICTIONS", TEXT_MUTED, "", isSection = true))
            for (r in AdventureHudState.restrictions) {
                rows.add(ModifierRow(r.name, RESTRICTION_RED, r.description, isSection = false))
            }
        }
        if (AdventureHudState.buffs.isNotEmpty()) {
            rows.add(ModifierRow("BUFFS", TEXT_MUTED, "", isSection = true))
            for (b in AdventureHudState.buffs) {
                rows.add(ModifierRow(b.name, buffTierColor(b.tier), b.description, isSection = false))
            }
        }

        return rows
    }

    /** Mouse position in GUI coordinates, or (-1, -1) unless a chat or battle screen has the cursor free. */
    private fun hudCursor(): Pair<Int, Int> {
        val mc = class_310.method_1551()
        val screen = mc.field_1755
        // Only chat and battle screens free the cursor over the HUD. Otherwise (-1, -1) lies left
        // of every panel, so nothing reports a hover.
        if (screen == null || screen !is class_408 && screen !is BattleGUI) return Pair(-1, -1)
        return runCatching {
            // The ratio of the two window sizes converts raw mouse coordinates into GUI
            // coordinates. coerceAtLeast(1) avoids dividing by zero.
            val sx = mc.method_22683().method_4486().toDouble() / mc.method_22683().method_4480().coerceAtLeast(1)
            val sy = mc.method_22683().method_4502().toDouble() / mc.method_22683().method_4507().coerceAtLeast(1)
            Pair((mc.field_1729.method_1603() * sx).toInt(), (mc.field_1729.method_1604() * sy).toInt())
        }.getOrDefault(Pair(-1, -1))
    }

    private fun renderRowTooltip(g: class_332, font: class_327, row: ModifierRow, anchorX: Int, anchorY: Int) {
        val mc = class_310.method_1551()
        val title = smallCaps(row.text)
        val wrapped: List<class_5481> =
            font.method_1728(class_5348.method_29430(smallCaps(row.description)), TOOLTIP_TEXT_W)

        // The width fits the widest of the title and the wrapped lines. An empty wrap counts as 0.
        val textW = maxOf(font.method_1727(title), wrapped.maxOfOrNull { font.method_30880(it) } ?: 0)
        val w = textW + PAD * 2
        val lineH = font.field_2000 + 2
        // Height is padding, the title line, one line per wrapped line, and 3px bottom slack.
        val h = PAD + lineH + wrapped.size * lineH + 3

        // Clamped to keep a 2px margin inside the screen. Near the right edge the panel slides
        // left over the list instead of going off-screen.
        val x0 = anchorX.coerceIn(2, (mc.method_22683().method_4486() - w - 2).coerceAtLeast(2))
        val y0 = anchorY.coerceIn(2, (mc.method_22683().method_4502() - h - 2).coerceAtLeast(2))
        val x1 = x0 + w
        val y1 = y0 + h

        fillRounded(g, x0, y0, x1, y1, TOOLTIP_BASE)
        // A 1px tint line under the top edge ties the panel to the row's colour.
        g.method_25294(x0 + 1, y0 + 1, x1 - 1, y0 + 2, argb(176, row.color))

        var ty = y0 + PAD - 1
        g.method_51433(font, title, x0 + PAD, ty, argb(255, row.color), false)
        ty += lineH
        for (line in wrapped) {
            g.method_51430(font, line, x0 + PAD, ty, TEXT_MUTED, false)
            ty += lineH
        }
    }

    // --- banner ---------------------------------------------------------------

    /** Big title callout that pops in, holds, then fades. */
    private fun renderBanner(g: class_332, font: class_327, partialTick: Float) {
        val banner = AdventureHudState.banner ?: return
        val age = banner.ageTicks + partialTick
        val total = 70.0f
        // The banner lives 70 ticks (partial ticks included), then stops drawing even if still
        // set.
        if (age >= total) return

        // The pop-in runs over the first 8 ticks. easeOutBack goes from 0 at t = 0 to 1 at t = 1
        // and overshoots slightly above 1 between them.
        val eased = easeOutBack((age / 8.0f).coerceIn(0f, 1f))
        // Scale rises from 1.2 to 2.0, briefly passing 2.0 during the overshoot.
        val scale = 2.0f * (0.6f + 0.4f * eased)
        // Hold at full alpha, then a quick fade-out at the end.
        val fadeStart = 58.0f
        // Full alpha until tick 58, then a linear fade over the last 12 ticks. For example at age
        // 64: (70 - 64) / 12 = 0.5, which gives alpha 127.
        val alphaF = if (age <= fadeStart) 1f else ((total - age) / (total - fadeStart)).coerceIn(0f, 1f)
        if (alphaF <= MIN_VISIBLE_ALPHA) return
        // Once past the 0.05 cutoff, alpha never drops below 16, so the last frames stay faintly
        // visible rather than vanishing early.
        val alpha = (alphaF * 255f).toInt().coerceIn(16, 255)

        val cx = g.method_51421() / 2
        val cy = (g.method_51443() * 0.28f).toInt()
        val title = smallCaps(banner.title)

        g.method_51448().method_22903()
        g.method_51448().method_46416(cx.toFloat(), cy.toFloat(), 0f)
        g.method_51448().method_22905(scale, scale, 1f)
        // Text is drawn around the origin of the translated matrix. The y of -fontHeight/2 centres
        // it vertically at cy.
        g.method_25300(font, title, 0, -font.field_2000 / 2, argb(alpha, banner.color))
        g.method_51448().method_22909()

        // Flanking accent bars grow out from the title.
        val barHalf = (36f * eased).toInt()
        if (barHalf > 1) {
            // The title's half-width is measured at the current scale so the bars start 8px clear
            // of the scaled text.
            val halfW = (font.method_1727(title) * scale / 2f).toInt()
            val gap = 8
            val barColor = argb((alpha * 0.85f).toInt(), banner.color)
            g.method_25294(cx - halfW - gap - barHalf, cy, cx - halfW - gap, cy + 1, barColor)
            g.method_25294(cx + halfW + gap, cy, cx + halfW + gap + barHalf, cy + 1, barColor)
        }

        if (banner.subtitle.isNotBlank()) {
            // The subtitle is drawn unscaled, placed 5px below the scaled title's lower half.
            val subY = cy + (font.field_2000 * scale / 2f).toInt() + 5
            g.method_25300(font, smallCaps(banner.subtitle), cx, subY, argb(alpha, 0xFFFFFF))
        }
    }

    // --- particles ------------------------------------------------------------

    /**
     * Draws every live particle as a solid square at its interpolated position,
     * with alpha fading by its remaining `life / maxLife`.
     */
    private fun renderParticles(g: class_332, partialTick: Float) {
        val list = AdventureHudState.particles
        if (list.isEmpty()) return

        for (p in list) {
            // Clamped so a life outside 0..maxLife cannot push alpha out of range.
            val lifeF = (p.life.toFloat() / p.maxLife.toFloat()).coerceIn(0f, 1f)
            val alpha = (255.0f * lifeF).toInt()
            // Nearly invisible particles are skipped to save fills.
            if (alpha <= 8) continue

            // Interpolates between the last and current positions by partialTick for smooth motion
            // between ticks.
            val px = (p.prevX + (p.x - p.prevX) * partialTick).toInt()
            val py = (p.prevY + (p.y - p.prevY) * partialTick).toInt()
            g.method_25294(px, py, px + p.size, py + p.size, argb(alpha, p.color))
        }
    }

    // --- vignette -----------------------------------------------------------

    /**
     * Full-screen edge tint in [AdventureHudState.vignetteColor], with strength from
     * [AdventureHudState.vignetteAlpha]: vertical gradients along the top and bottom
     * edges and stacked strips along the sides, leaving the middle clear.
     */
    private fun renderVignette(g: class_332, now: Long) {
        val alphaF = AdventureHudState.vignetteAlpha(now)
        // Below about 0.015 (roughly alpha 3) nothing would show, so the whole pass is skipped.
        if (alphaF <= 0.015f) return

        val rgb = AdventureHudState.vignetteColor and 0xFFFFFF
        val w = g.method_51421()
        val h = g.method_51443()
        val peak = (alphaF * 255.0f).toInt().coerceIn(0, 255)
        val edge = argb(peak, rgb)
        val clear = argb(0, rgb)

        // Top and bottom bands: solid at the very edge fading to clear.
        val depthV = (h * 0.30f).toInt().coerceAtLeast(1)
        g.method_25296(0, 0, w, depthV, edge, clear)
        // The bottom band reverses the gradient so it is solid at the screen's bottom edge.
        g.method_25296(0, h - depthV, w, h, clear, edge)

        // Side columns layered as stacked strips so the alpha falloff is smooth
        // instead of a single hard-edged bar; strongest right at each screen edge
        // and fading toward the middle, between the top/bottom bands.
        val depthH = (w * 0.18f).toInt().coerceAtLeast(1)
        // Strip alpha falls linearly from 0.7125 times peak at the edge to 0.0375 times peak
        // innermost. The side columns stay between the bands, so corners are not double-tinted.
        val strips = 10
        for (i in 0 until strips) {
            val frac = (i + 0.5f) / strips
            val sa = (peak * 0.75f * (1f - frac)).toInt()
            // Strips with alpha of 2 or less are skipped, since they would be invisible.
            if (sa <= 2) continue
            val c = argb(sa, rgb)
            // Integer splits of depthH keep the strips touching with no gaps, even when depthH is
            // not a multiple of 10.
            val x0 = depthH * i / strips
            val x1 = depthH * (i + 1) / strips
            // Left column: strongest at the screen edge, fading toward the middle.
            g.method_25294(x0, depthV, x1, h - depthV, c)
            // Right column mirrors it.
            g.method_25294(w - x1, depthV, w - x0, h - depthV, c)
        }
    }

    // --- palette helpers ------------------------------------------------------

    /** Tier accent for the panel borders, titles and difficulty chip. */
    internal fun difficultyColor(tier: Int): Int = when (tier) {
        0 -> 0xB0B8C4  // Basic
        1 -> 0xFFE14A  // Medium
        2 -> 0xFF9F40  // Hard
        else -> 0xE5533C  // Extreme
    }

    private fun difficultyName(tier: Int): String = when (tier) {
        0 -> "Basic"
        1 -> "Medium"
        2 -> "Hard"
        else -> "Extreme"
    }

    /**
     * Color for a BUFF row, from the buff's own tier: 0 = green, 1 = blue,
     * anything higher = purple.
     */
    private fun buffTierColor(tier: Int): Int = when (tier) {
        0 -> 0x90EE90   // green
        1 -> 0x7EC8FA   // blue
        else -> 0xE07EFF   // purple
    }

    /** Tiny filled diamond marker, centered at (cx, cy). */
    private fun drawDiamond(g: class_332, cx: Int, cy: Int, color: Int) {
        g.method_25294(cx, cy - 2, cx + 1, cy - 1, color)
        g.method_25294(cx - 1, cy - 1, cx + 2, cy, color)
        g.method_25294(cx - 2, cy, cx + 3, cy + 1, color)
        g.method_25294(cx - 1, cy + 1, cx + 2, cy + 2, color)
        g.method_25294(cx, cy + 2, cx + 1, cy + 3, color)
    }

    /**
     * A solid rect with its four outer corner pixels notched, giving the panels a
     * soft outline without a real rounded path. Skipped on very
     * small rects where a filled block reads better.
     */
    private fun fillRounded(g: class_332, x0: Int, y0: Int, x1: Int, y1: Int, color: Int) {
        // Rects under 3px on a side are filled plainly, because notching them would leave almost
        // nothing.
        if (x1 - x0 < 3 || y1 - y0 < 3) {
            g.method_25294(x0, y0, x1, y1, color)
            return
        }
        g.method_25294(x0 + 1, y0, x1 - 1, y0 + 1, color)
        g.method_25294(x0, y0 + 1, x1, y1 - 1, color)
        g.method_25294(x0 + 1, y1 - 1, x1 - 1, y1, color)
    }

    private fun ellipsize(font: class_327, text: String, maxWidth: Int): String {
        if (font.method_1727(text) <= maxWidth) return text
        val ellipsis = "\u2026"
        // Room for the ellipsis is reserved first, so the result never exceeds maxWidth unless
        // maxWidth is smaller than the ellipsis itself.
        var end = font.method_27523(text, (maxWidth - font.method_1727(ellipsis)).coerceAtLeast(0))
        return "$end$ellipsis"
    }

    /** Overshoot easing for the banner pop-in. */
    private fun easeOutBack(t: Float): Float {
        // c1 sets the overshoot size, and c3 = c1 + 1 makes the curve end exactly at 1.
        val c1 = 1.70158f
        val c3 = c1 + 1f
        val x = t - 1f
        return 1f + c3 * x * x * x + c1 * x * x
    }

    /** Composes an 8-bit alpha with a 24-bit RGB into an ARGB int. */
    private fun argb(alpha: Int, rgb: Int): Int = (alpha.coerceIn(0, 255) shl 24) or (rgb and 0x00FFFFFF)

}

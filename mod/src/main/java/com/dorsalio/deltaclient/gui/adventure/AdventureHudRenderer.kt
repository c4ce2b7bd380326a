/*
 * Draws the adventure overlay each frame through render: a vignette first, then the draggable
 * top-right metadata panel, the scrollable left modifier panel, particles, the toast banner, and
 * finally a deferred Luck tooltip. Every value shown is read from AdventureHudState and
 * AdventureClientHooks. The renderer writes back only the live panel rect, toggle rect and scroll
 * range, so input handling can hit-test exactly what was drawn this frame. Whenever a mode HUD is
 * active or this HUD is hidden, those rects are zeroed so no invisible grab area remains. Partner
 * portraits keep per-slot animation state in partnerPortraits across frames, and that state is
 * pruned or cleared as the team changes.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.util.cobblemonResource
import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.gui.dungeonhud.DungeonHudState
import com.dorsalio.deltaclient.gui.nesthud.NestHudState
import com.dorsalio.deltaclient.gui.pokeradar.drawTeamPreviewPortrait
import com.dorsalio.deltaclient.gui.raidhud.RaidHudState
import com.dorsalio.deltaclient.gui.relichud.RelicHudState
import com.dorsalio.deltaclient.network.adventure.AdventureHudRow
import com.dorsalio.deltaclient.network.adventure.AdventurePartnerHudPacket
import com.dorsalio.deltaclient.skin.DeltaSkins

import java.util.UUID

import kotlin.math.ceil

import net.minecraft.class_1068
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_408
import net.minecraft.class_5348
import net.minecraft.class_5481
import net.minecraft.class_7532
import net.minecraft.class_8685

/**
 * Draws the client adventure HUD: a top-right metadata panel (round / difficulty / luck / coins /
 * score / partner), a left modifier panel for restrictions and buffs (name + diamond color + hover
 * tooltip), a toast banner, particles, and a vignette.
 *
 * It yields entirely whenever a dungeon, raid, nest or relic HUD is active so the two families never
 * draw over each other. Positions/values come from [AdventureHudState].
 */
object AdventureHudRenderer {
    /**
     * Fixed panel width, used by both the default anchor and the on-screen clamp; the content
     * width inside it is 130 - 2*6 = 118.
     */
    private const val PANEL_WIDTH = 130
    private const val MARGIN_RIGHT = 8
    /**
     * Default top edge, used only while no saved panelY exists.
     */
    private const val PANEL_TOP = 72
    /**
     * Inset on every side of the content. Panel heights add a full PAD above the rows and PAD / 2
     * (3 px) below them.
     */
    private const val PAD = 6
    private const val TITLE_ROW_H = 13
    /**
     * The title is scaled to fit the 118 px content width, but never above this scale or below
     * TITLE_MIN_SCALE; below that floor it is ellipsized instead.
     */
    private const val TITLE_SCALE = 1.10f
    private const val TITLE_MIN_SCALE = 0.75f
    private const val TITLE_TEXT = "Battle Factory Rogue"
    private const val ROUND_ROW_H = 12
    private const val LAST_ROUND_ROW_H = 12
    private const val CHIP_ROW_H = 14
    private const val CHIP_PAD_X = 4
    private const val CHIP_LABEL_GAP = 4
    /**
     * Lowest scale the difficulty chip label may shrink to. At this floor the chip can be wider
     * than the space offered.
     */
    private const val CHIP_MIN_SCALE = 0.60f
    private const val LUCK_ROW_H = 12
    /**
     * Side of the "?" square, which is also the exact hover hit box for the Luck tooltip.
     */
    private const val LUCK_HELP_SIZE = 9
    private const val COINS_ROW_H = 12
    private const val EXTRA_ROW_H = 12
    private const val SCORE_ROW_H = 16
    /**
     * Also used to compute the score's right alignment, so the scaled text ends exactly at the
     * content edge.
     */
    private const val SCORE_SCALE = 1.4f
    private const val BONUS_ROW_H = 10
    private const val PARTNER_SEP_H = 6
    private const val PARTNER_HEAD_ROW_H = 15
    private const val PARTNER_HEAD = 12 // player head icon hung before the partner name
    /**
     * Cap on partner icon size; one member would otherwise get the full 118 px.
     */
    private const val PARTNER_ICON_MAX = 22
    private const val PARTNER_ICON_GAP = 3
    private const val PARTNER_EMPTY_ROW_H = 10
    // Team-preview portrait framing used for the partner icons.
    private const val PREVIEW_BOX = 28f
    /**
     * Passed through unchanged to the portrait draw. Each icon is scaled by size / PREVIEW_BOX, so
     * these values are in that 28-unit design box.
     */
    private const val PREVIEW_SCALE = 18f
    // World-portrait transition state for the partner's team (see TimedPortraitStates).
    private val partnerPortraits = TimedPortraitStates()

    // Full modifier panel. The list is scrollable; the panel defaults to the left edge, vertically
    // centered, until the player moves it.
    private const val LEFT_PANEL_MIN_WIDTH = 112
    /**
     * Also reserved above and below the left panel when working out how many rows fit vertically.
     */
    private const val MARGIN_LEFT = 8
    private const val LEFT_TITLE_ROW_H = 13
    /**
     * Height of every left-panel row, section headers included; visible rows = available list
     * height / 11.
     */
    private const val ROW_H = 11
    private const val TOGGLE_SIZE = 10 // the collapse/expand "−"/"+" button in the panel header
    private const val SCROLLBAR_W = 2

    /**
     * Wrap width for tooltip descriptions, so a tooltip is at most about 150 + 2*PAD wide unless
     * its title is longer.
     */
    private const val TOOLTIP_TEXT_W = 150
    /**
     * Depth offset pushed before tooltip drawing so tooltips sit above both panels.
     */
    private const val TOOLTIP_Z = 200f

    /** Dark team-panel base. */
    private const val PANEL_BASE = 0xCC0E1116.toInt()

    /** Near-opaque tooltip base. */
    private const val TOOLTIP_BASE = 0xF00E1116.toInt()

    /** Faint white sheen washed into the header. */
    private const val HEADER_SHEEN = 0x14FFFFFF

    /** Content-area shade pulling the mid-panel toward black. */
    private const val CONTENT_SHADE = 0x33000000

    /**
     * These two are full ARGB and used as-is. GREEN, GOLD and RESTRICTION_RED below are RGB only
     * and always pass through argb for alpha.
     */
    private const val TEXT_PRIMARY = 0xFFE8ECF2.toInt()
    private const val TEXT_MUTED = 0xFF9AA3B2.toInt()

    /** Last-round points delta color. */
    private const val GREEN = 0x55D96A

    /** Warm gold for the score and the maxed-luck highlight. */
    private const val GOLD = 0xFFD64A

    /** Bright red diamond for restrictions. */
    private const val RESTRICTION_RED = 0xFF5C5C

    /** Below this fade factor the banner is no longer drawn. */
    private const val MIN_VISIBLE_ALPHA = 0.05f

    /**
     * One left-panel line. Section rows carry an empty description and are drawn muted without a
     * diamond, so they can never be hovered.
     */
    private class ModifierRow(
        val text: String,
        val color: Int,
        val description: String,
        val isSection: Boolean,
    )

    /** Where the cursor rests on the Luck row, carried out of the panel pass for a deferred tooltip. */
    private class LuckTipAnchor(
        val panelX0: Int,
        val panelX1: Int,
        val rowY: Int,
    )

    /** Pre-measured tooltip body, sized once so width/height and the draw stay in sync. */
    private class TooltipLayout(
        val title: String,
        val lines: List<class_5481>,
        val w: Int,
        val h: Int,
    )

    /**
     * Runs every frame. Draw order sets stacking: vignette, right panel, left panel, particles,
     * banner, then the Luck tooltip on top.
     */
    fun render(guiGraphics: class_332, partialTick: Float) {
        // Mode HUDs take precedence; this HUD yields entirely while any of them is active.
        if (DungeonHudState.active || RaidHudState.active || NestHudState.active || RelicHudState.active) {
            // Both rects are cleared so a mode HUD's area never holds a hidden drag or toggle
            // target.
            retractRightRect()
            retractLeftRects()
            return
        }
        val minecraft = class_310.method_1551()
        /**
         * Without a font nothing can be measured, so the frame is skipped entirely.
         */
        val font = minecraft.field_1772 ?: return
        /**
         * Wall-clock time in milliseconds, used only for the vignette's alpha.
         */
        val now = System.currentTimeMillis()

        // The vignette sits under everything; the toast draws above every panel so it always reads.
        renderVignette(guiGraphics, now)
        /**
         * Non-null only when the HUD is active and the cursor rests on the Luck "?" box.
         */
        val luckTipAnchor =
            if (AdventureHudState.active) renderRightPanel(guiGraphics, font) else {
                // Inactive → retract the draggable rect so the grab handle never hovers over the vanilla UI.
                retractRightRect()
                null
            }
        /**
         * The left panel exists only when there is at least one restriction or buff, so
         * buildModifierRows never returns an empty list there.
         */
        if (AdventureHudState.active && (AdventureHudState.restrictions.isNotEmpty() || AdventureHudState.buffs.isNotEmpty())) {
            renderLeftPanel(guiGraphics, font)
        } else {
            retractLeftRects()
        }
        /**
         * Particles and banner follow the panels so they draw over them.
         */
        renderParticles(guiGraphics, partialTick)
        renderBanner(guiGraphics, font, partialTick)

        // Painted last so it tops both panels. Skipped while the cursor is over the left panel — its own
        // tooltip draws there and a second one on the far side of the screen would only compete with it.
        if (luckTipAnchor != null) {
            // Read again at this point, because the left panel has already been drawn and may own
            // the cursor.
            val (mx, my) = hudCursor()
            if (!AdventureHudState.isInLeftPanel(mx, my)) {
                renderLuckTooltip(guiGraphics, font, luckTipAnchor)
            }
        }
    }

    // ---- right panel (top-right metadata) ------------------------------------------------------

    /** Zeroes the right panel rect so its grab handle doesn't hover when the panel is hidden. */
    private fun retractRightRect() {
        AdventureHudState.setRightPanelRect(0, 0, 0, 0)
    }

    /** Drops the modifier-panel rects so its grab strip, toggle and scrollbar don't hover when hidden. */
    private fun retractLeftRects() {
        AdventureHudState.setLeftPanelRect(0, 0, 0, 0)
        AdventureHudState.setLeftToggleRect(0, 0, 0, 0)
        // A zero range leaves the hidden list with nothing to scroll.
        AdventureHudState.setLeftScrollRange(0)
    }

    /** Draws the top-right panel; returns the Luck anchor when its help box is hovered, for deferred drawing. */
    private fun renderRightPanel(
        g: class_332,
        font: class_327,
    ): LuckTipAnchor? {
        // One accent color per frame, taken from the difficulty tier and shared by the frame,
        // title, chip, help box and partner separator.
        val accent = AdventureTheme.tierColor(AdventureHudState.difficultyTier)
        val screenW = g.method_51421()
        val screenH = g.method_51443()

        // Zero or negative points hide the row, and its height is left out of rowsHeight too.
        val hasLastRound = AdventureHudState.lastRoundPoints > 0
        val hasBonus = AdventureHudState.bonusPercent > 0
        val partner = AdventureClientHooks.partnerHud
        // With no partner, the portrait animation records are dropped so a returning partner
        // starts fresh.
        if (partner == null) partnerPortraits.clear()
        val extras = AdventureClientHooks.luckHud
        val coins = AdventureClientHooks.coinsHud
        val hudRows = AdventureClientHooks.hudRows
        // An absent hud-rows packet behaves like an empty list.
        val hudRowList: List<AdventureHudRow> = hudRows?.rows ?: emptyList()
        // Rows in order: title, round, [last round], difficulty, [luck], [coins], [hud rows], score, [bonus]
        val rowsHeight =
            TITLE_ROW_H + ROUND_ROW_H + (if (hasLastRound) LAST_ROUND_ROW_H else 0) + CHIP_ROW_H +
                (if (extras != null) LUCK_ROW_H else 0) + (if (coins != null) COINS_ROW_H else 0) +
                hudRowList.size * EXTRA_ROW_H + SCORE_ROW_H + (if (hasBonus) BONUS_ROW_H else 0)

        // Partner block: separator, head + name row, then the team strip (or an "Offline" line).
        val partnerHeight = if (partner != null) partnerBlockHeight(partner) else 0

        // Example: with no optional rows, rowsHeight = 13 + 12 + 14 + 16 = 55, so the panel is 6 +
        // 55 + 3 = 64 px tall before any partner block.
        val panelHeight = PAD + rowsHeight + partnerHeight + PAD / 2
        // A saved position wins; otherwise the default top-right anchor. Either way clamped on screen.
        val px = (AdventureHudState.panelX ?: (screenW - MARGIN_RIGHT - PANEL_WIDTH)).coerceIn(0, (screenW - PANEL_WIDTH).coerceAtLeast(0))
        // Same clamp vertically; a panel taller than the screen sticks to the top.
        val py = (AdventureHudState.panelY ?: PANEL_TOP).coerceIn(0, (screenH - panelHeight).coerceAtLeast(0))

        // Expose the live rect so clicks on the panel can start a drag.
        AdventureHudState.setRightPanelRect(px, py, PANEL_WIDTH, panelHeight)

        // Despite its name, this holds the panel's bottom y, used for the box and the bottom
        // accent run.
        val right = py + panelHeight
        val cx = px + PAD
        val cw = PANEL_WIDTH - PAD * 2
        val cxEnd = cx + cw

        // Box
        fillRounded(g, px, py, px + PANEL_WIDTH, right, PANEL_BASE)
        // A sheen across the header over a darker content area.
        val innerL = px + 1
        val innerR = px + PANEL_WIDTH - 1
        val contentTop = py + 1
        val innerB = right - 1
        // Header/content split sits 2 px above the end of the title row, so the sheen covers just
        // the title band.
        val splitY = py + PAD + TITLE_ROW_H - 2
        g.method_25294(innerL, contentTop, innerR, splitY, HEADER_SHEEN)
        g.method_25294(innerL, splitY, innerR, innerB, CONTENT_SHADE)
        // Accent frame: a brighter top edge over dimmer side/bottom runs.
        g.method_25294(innerL, py, innerR, py + 1, argb(0xE6, accent))
        g.method_25294(px, py + 1, innerL, innerB, argb(0x55, accent))
        g.method_25294(innerR, py + 1, px + PANEL_WIDTH, innerB, argb(0x55, accent))
        g.method_25294(innerL, innerB, innerR, right, argb(0x40, accent))
        // Title — accent + shadow; if it can't fit at the floor scale, ellipsize instead (no overlap).
        var y = py + PAD
        // Floored at 1 so the fit ratio below never divides by zero.
        val rawTitleW = font.method_1727(TITLE_TEXT).coerceAtLeast(1)
        val fitScale = cw.toFloat() / rawTitleW
        val titleScale = fitScale.coerceIn(TITLE_MIN_SCALE, TITLE_SCALE)
        // Example: a 140 px title gives fitScale 118/140 ≈ 0.84, drawn whole at 0.84. A 200 px
        // title gives 0.59, so it is drawn at 0.75 and ellipsized to 118/0.75 = 157 px, which
        // covers 118 px once scaled.
        val titleText = if (fitScale >= TITLE_MIN_SCALE) TITLE_TEXT else ellipsize(font, TITLE_TEXT, (cw / TITLE_MIN_SCALE).toInt())
        // Every push here is matched by the pop after the draw, so later draws keep the unscaled
        // pose.
        g.method_51448().method_22903()
        // Moves the title down by half the height lost relative to the 1.10 maximum, keeping
        // smaller titles centered in the same band; at 1.10 the offset is 0.
        g.method_51448().method_46416(cx.toFloat(), y + (TITLE_SCALE - titleScale) * font.field_2000 / 2f, 0f)
        g.method_51448().method_22905(titleScale, titleScale, 1f)
        g.method_51433(font, titleText, 0, 0, argb(0xFF, accent), true)
        g.method_51448().method_22909()
        y += TITLE_ROW_H

        // Round + type — "Round x/y" left, the round descriptor right (truncated if it can't fit).
        val roundText = "Round ${AdventureHudState.round}/${AdventureHudState.maxRound}"
        g.method_51433(font, roundText, cx, y, TEXT_PRIMARY, false)
        // Turns an underscore id into words: "BOSS_FIGHT" becomes "Boss Fight". Words that are not
        // all upper case keep their case and only get the first letter titlecased.
        val typeText =
            AdventureHudState.roundType.split('_').joinToString(" ") { w ->
                val lower = if (w == w.uppercase()) w.lowercase() else w
                if (lower.isNotEmpty()) lower[0].titlecase() + lower.substring(1) else lower
            }
        if (typeText.isNotBlank()) {
            // The type text gets what the round text leaves, minus a 4 px gap. The floor at 0
            // means a crowded row shows only the ellipsis.
            val typeMax = cw - font.method_1727(roundText) - 4
            val shown = ellipsize(font, typeText, typeMax.coerceAtLeast(0))
            g.method_51433(font, shown, cxEnd - font.method_1727(shown), y, TEXT_MUTED, false)
        }
        y += ROUND_ROW_H

        // Last round points — only once any have been earned.
        if (hasLastRound) {
            g.method_51433(font, "Last Round", cx, y, TEXT_MUTED, false)
            val pointsText = "+${AdventureHudState.lastRoundPoints} pts"
            g.method_51433(font, pointsText, cxEnd - font.method_1727(pointsText), y, argb(0xFF, GREEN), false)
            y += LAST_ROUND_ROW_H
        }

        // Difficulty chip — "Difficulty" label left, tier name right-aligned in a tinted accent pill.
        val chipLabel = "Difficulty"
        g.method_51433(font, chipLabel, cx, y + 2, TEXT_MUTED, false)
        // The chip may use whatever width the "Difficulty" label and its gap leave in the row.
        drawChip(g, font, cxEnd, y, AdventureTheme.tierName(AdventureHudState.difficultyTier), accent, cw - font.method_1727(chipLabel) - CHIP_LABEL_GAP)
        y += CHIP_ROW_H

        // Luck — an X/X meter, gold once maxed, with a "?" box whose hover shows the description.
        var luckTip: LuckTipAnchor? = null
        if (extras != null) {
            val luckLabel = "Luck"
            g.method_51433(font, luckLabel, cx, y + 1, TEXT_MUTED, false)
            val boxX = cx + font.method_1727(luckLabel) + CHIP_LABEL_GAP
            // Highlight the box when the cursor is actually on it, so it advertises the hover tooltip.
            val (mx, my) = hudCursor()
            // A blank description disables hovering. Both ranges exclude the far edge, matching
            // the 9 px box exactly.
            val hovered = extras.description.isNotBlank() && mx in boxX until boxX + LUCK_HELP_SIZE && my in y until y + LUCK_HELP_SIZE
            drawHelpBox(g, font, boxX, y, accent, hovered)
            val luckValue = "${extras.luck}/${extras.maxLuck}"
            // Only a maxed meter lights up gold; otherwise the value uses the primary text color.
            val atMax = extras.maxLuck > 0 && extras.luck >= extras.maxLuck
            g.method_51433(font, luckValue, cxEnd - font.method_1727(luckValue), y + 1, if (atMax) argb(0xFF, GOLD) else TEXT_PRIMARY, false)
            // Defer the tooltip to the end of the frame so it tops the later-drawn left panel.
            if (hovered) luckTip = LuckTipAnchor(px, px + PANEL_WIDTH, y)
            y += LUCK_ROW_H
        }

        // Rogue Coins, right-aligned with thousands separators.
        if (coins != null) {
            g.method_51433(font, "Rogue Coins", cx, y + 1, TEXT_MUTED, false)
            // Grouping follows the default locale, e.g. 12345 becomes "12,345" under an English
            // locale.
            val coinsValue = "%,d".format(coins.coins)
            g.method_51433(font, coinsValue, cxEnd - font.method_1727(coinsValue), y + 1, TEXT_PRIMARY, false)
            y += COINS_ROW_H
        }

        // Extra rows in the order given; label muted, value right-aligned in the row's own color.
        for (row in hudRowList) {
            // Ellipsize the value first so it can never escape the panel; the label gets what remains.
            val value = ellipsize(font, row.value, cw)
            // With the value already capped at the full width, the label gets the rest and may
            // shrink to just an ellipsis.
            val label = ellipsize(font, row.label, (cw - font.method_1727(value) - CHIP_LABEL_GAP).coerceAtLeast(0))
            g.method_51433(font, label, cx, y + 1, TEXT_MUTED, false)
            g.method_51433(font, value, cxEnd - font.method_1727(value), y + 1, argb(0xFF, row.colorRgb), false)
            y += EXTRA_ROW_H
        }

        // Score — gold with shadow, drawn at ~1.4x.
        val scoreLabel = "Score"
        g.method_51433(font, scoreLabel, cx, y + 3, TEXT_MUTED, false)
        val scoreText = "%,d".format(AdventureHudState.score)
        g.method_51448().method_22903()
        // The x offset uses the scaled width. A 30 px string at 1.4x takes 42 px, so it starts 42
        // px left of cxEnd.
        g.method_51448().method_46416(cxEnd - font.method_1727(scoreText) * SCORE_SCALE, y.toFloat(), 0f)
        g.method_51448().method_22905(SCORE_SCALE, SCORE_SCALE, 1f)
        g.method_51433(font, scoreText, 0, 0, argb(0xFF, GOLD), true)
        g.method_51448().method_22909()
        y += SCORE_ROW_H

        // Bonus percent (muted) — beneath the score; omitted when zero.
        if (hasBonus) {
            g.method_51433(font, "Bonus +${AdventureHudState.bonusPercent}%", cx, y, TEXT_MUTED, false)
        }

        // Partner block — anchored below all the rows, drawn only when there is a partner.
        if (partner != null) renderPartnerBlock(g, font, partner, cx, cw, py + PAD + rowsHeight, accent)
        return luckTip
    }

    /**
     * Must match the rows renderPartnerBlock draws. Example: six members give icons of 17 px, so 6
     * + 15 + 17 + 1 = 39.
     */
    private fun partnerBlockHeight(partner: AdventurePartnerHudPacket): Int =
        PARTNER_SEP_H + PARTNER_HEAD_ROW_H + if (partner.team.isEmpty()) {
            PARTNER_EMPTY_ROW_H
        } else {
            partnerIconSize(partner.team.size) + 1
        }

    /** Icon size that fills the content width as the team grows, capped at [PARTNER_ICON_MAX]. */
    private fun partnerIconSize(count: Int): Int {
        val cw = PANEL_WIDTH - PAD * 2
        val n = count.coerceAtLeast(1)
        // Integer division: six members share 118 px minus 5 gaps of 3, giving 103 / 6 = 17. A
        // count of 0 is treated as 1 to avoid dividing by zero.
        return ((cw - PARTNER_ICON_GAP * (n - 1)) / n).coerceAtMost(PARTNER_ICON_MAX)
    }

    /**
     * Draws the partner block: a separator, the partner's head and name, then a row of the partner's
     * Pokemon drawn as live world portraits (or "Offline" when the team is empty).
     */
    private fun renderPartnerBlock(
        g: class_332,
        font: class_327,
        partner: AdventurePartnerHudPacket,
        cx: Int,
        cw: Int,
        top: Int,
        accent: Int,
    ) {
        // 2 px above the rule plus the 4 px added below it make up PARTNER_SEP_H.
        var y = top + 2
        // Separator: a faint accent rule across the content width.
        g.method_25294(cx, y, cx + cw, y + 1, argb(0x40, accent))
        y += 4 // room below the rule before the name row

        // Head + name row: the partner's player head, then their name.
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        class_7532.method_52722(g, skinFor(partner.partnerUuid), cx, y, PARTNER_HEAD)
        RenderSystem.disableBlend()
        val nameX = cx + PARTNER_HEAD + 4
        // The name gets whatever width remains after the 12 px head and a 4 px gap.
        g.method_51433(font, ellipsize(font, partner.partnerName, cx + cw - nameX), nameX, y + 2, TEXT_PRIMARY, false)
        y += PARTNER_HEAD_ROW_H

        if (partner.team.isEmpty()) {
            // Offline / no roster yet: drop the portrait states so a later return starts fresh.
            partnerPortraits.clear()
            g.method_51433(font, "Offline", cx, y + 1, TEXT_MUTED, false)
            return
        }

        val size = partnerIconSize(partner.team.size)
        // Call order matters: beginFrame, one advance per drawn slot, then retain with the keys
        // used this frame.
        partnerPortraits.beginFrame()
        // Keys drawn this frame; portrait states for any other key are dropped afterwards.
        val liveKeys = ArrayList<String>(partner.team.size)
        partner.team.forEachIndexed { index, member ->
            val ix = cx + index * (size + PARTNER_ICON_GAP)
            // The dark backing square is drawn even when the species can't be resolved, so the
            // strip keeps its spacing.
            g.method_25294(ix, y, ix + size, y + size, argb(0x50, 0x000000))
            // Shiny is folded in as an aspect, so it both changes the form lookup and makes a
            // separate portrait key.
            val memberAspects = if (member.shiny) member.aspects.toSet() + "shiny" else member.aspects.toSet()
            // Index-keyed: duplicate teams must not share a portrait animation record.
            val slotKey = "$index|${member.speciesId}|${memberAspects.sorted().joinToString(",")}"
            liveKeys.add(slotKey)
            drawPartnerIcon(g, member.speciesId, memberAspects, slotKey, ix, y, size)
        }
        // Records whose keys were not drawn this frame are discarded, e.g. after a member changes
        // aspects or the team shrinks.
        partnerPortraits.retain(liveKeys)
    }

    /** One team slot: a live world portrait, clipped to its box. */
    private fun drawPartnerIcon(
        g: class_332,
        speciesId: String,
        aspects: Set<String>,
        portraitKey: String,
        sx: Int,
        sy: Int,
        size: Int,
    ) {
        // An unknown or blank species leaves the slot as its backing square, and no portrait state
        // is advanced for it.
        val species = resolveSpecies(speciesId) ?: return
        val (state, delta) = partnerPortraits.advance(portraitKey)
        state.currentAspects = aspects

        // Float division; a 17 px icon gives k ≈ 0.61.
        val k = size / PREVIEW_BOX
        // Everything until the matching call in finally is clipped to the icon square.
        g.method_44379(sx, sy, sx + size, sy + size)
        val pose = g.method_51448()
        pose.method_22903()
        try {
            // Centers the portrait horizontally in the design box, raises it 5 design units, and
            // lifts it 10 in depth before scaling.
            pose.method_46416(sx + PREVIEW_BOX / 2f * k, sy - 5f * k, 10f)
            pose.method_22905(k, k, k)
            drawTeamPreviewPortrait(species.resourceIdentifier, pose, PREVIEW_SCALE, species.getForm(aspects).baseScale, state, delta)
        } catch (e: Exception) {
            // A single bad slot must not abort the rest of the team strip.
        } finally {
            // Runs even after a failed draw, so the pose stack and clip stay balanced for the rest
            // of the frame.
            pose.method_22909()
            g.method_44380()
        }
    }

    /** A tinted, right-aligned accent pill with a brighter top edge. */
    private fun drawChip(
        g: class_332,
        font: class_327,
        right: Int,
        y: Int,
        label: String,
        rgb: Int,
        maxWidth: Int,
    ) {
        // The chip is 11 px tall, 3 px shorter than its row.
        val h = CHIP_ROW_H - 3
        val textW = font.method_1727(label).coerceAtLeast(1)
        // Shrink the label to fit rather than bleed past the panel.
        val scale = (((maxWidth - CHIP_PAD_X * 2).toFloat()) / textW).coerceIn(CHIP_MIN_SCALE, 1f)
        // Rounds the scaled text width up, then adds padding on both sides; the chip grows
        // leftward from right.
        val chipW = ceil(textW * scale).toInt() + CHIP_PAD_X * 2
        val x = right - chipW
        fillRounded(g, x, y, x + chipW, y + h, argb(0x38, rgb))
        g.method_25294(x + 1, y, x + chipW - 1, y + 1, argb(0x80, rgb)) // brighter top edge
        // At full scale the label is drawn directly at integer coordinates, with no pose change.
        if (scale >= 1f) {
            g.method_51433(font, label, x + CHIP_PAD_X, y + 2, argb(0xFF, rgb), false)
        } else {
            g.method_51448().method_22903()
            // Centers the shrunk label vertically within the chip height.
            g.method_51448().method_46416((x + CHIP_PAD_X).toFloat(), y + (h - 7 * scale) / 2f, 0f)
            g.method_51448().method_22905(scale, scale, 1f)
            g.method_51433(font, label, 0, 0, argb(0xFF, rgb), false)
            g.method_51448().method_22909()
        }
    }

    /** A small accent-tinted "?" box marking a row that has an explanatory hover tooltip; the fill
     *  brightens while [hovered]. */
    private fun drawHelpBox(
        g: class_332,
        font: class_327,
        x: Int,
        y: Int,
        rgb: Int,
        hovered: Boolean,
    ) {
        val s = LUCK_HELP_SIZE
        // The fill goes from 0x38 to 0x60 alpha while hovered; the top edge and glyph stay the
        // same.
        fillRounded(g, x, y, x + s, y + s, argb(if (hovered) 0x60 else 0x38, rgb))
        g.method_25294(x + 1, y, x + s - 1, y + 1, argb(0x80, rgb))
        val q = "?"
        // Centers the "?" horizontally inside the box.
        g.method_51433(font, q, x + (s - (font.method_1727(q) - 1)) / 2, y + 1, argb(0xFF, rgb), true)
    }

    // ---- full modifier panel (toggleable, left) ------------------------------------------------

    private fun renderLeftPanel(
        g: class_332,
        font: class_327,
    ) {
        val accent = AdventureTheme.tierColor(AdventureHudState.difficultyTier)
        val screenH = g.method_51443()
        // Rebuilt every frame from the current restrictions and buffs.
        val rows = buildModifierRows()
        // A 17 px header: a 13 px title row plus 2 px above and below it.
        val headerH = 2 + LEFT_TITLE_ROW_H + 2
        // Example: a 240 px tall screen gives 240 - 16 - 17 - 4 = 203 px, which fits 203 / 11 = 18
        // rows.
        val maxListHeight = screenH - MARGIN_LEFT * 2 - headerH - 4
        val visibleRows =
            if (AdventureHudState.collapsed) {
                0
            } else {
                (maxListHeight / ROW_H).coerceAtLeast(1).coerceAtMost(rows.size)
            }
        // The range is the overflow count: 25 rows with 18 visible allows offsets 0..7.
        AdventureHudState.setLeftScrollRange(if (AdventureHudState.collapsed) 0 else rows.size - visibleRows)
        // rows[scroll + i] below relies on this offset staying within the range set just above.
        val scroll = AdventureHudState.scrollOffset

        // Width fits the widest row (section header / diamond+text), with a minimum.
        val px = leftPanelWidth(font, rows)
        // Collapsed shrinks to just the header strip.
        val panelHeight = if (AdventureHudState.collapsed) headerH + 3 else headerH + visibleRows * ROW_H + 4
        // A saved position wins; otherwise the left margin, vertically centered. Clamped on screen.
        val px0 = (AdventureHudState.leftPanelX ?: MARGIN_LEFT).coerceIn(0, (g.method_51421() - px).coerceAtLeast(0))
        val px1 = px0 + px
        // By default the panel is vertically centered for its current height, so collapsing or
        // expanding moves it.
        val py0 = (AdventureHudState.leftPanelY ?: ((screenH - panelHeight) / 2)).coerceIn(0, (screenH - panelHeight).coerceAtLeast(0))
        val py1 = py0 + panelHeight
        // Expose the live rect so left-clicks on this panel's grab strip start a drag.
        AdventureHudState.setLeftPanelRect(px0, py0, px, panelHeight)

        fillRounded(g, px0, py0, px1, py1, PANEL_BASE)
        val divY = py0 + headerH
        g.method_25294(px0 + 1, py0 + 1, px1 - 1, divY, HEADER_SHEEN)
        if (!AdventureHudState.collapsed) g.method_25294(px0 + 1, divY, px1 - 1, py1 - 1, CONTENT_SHADE)
        g.method_25294(px0 + 1, py0, px1 - 1, py0 + 1, argb(0xE6, accent))
        g.method_25294(px0, py0 + 1, px0 + 1, py1 - 1, argb(0x55, accent))
        g.method_25294(px1 - 1, py0 + 1, px1, py1 - 1, argb(0x55, accent))
        g.method_25294(px0 + 1, py1 - 1, px1 - 1, py1, argb(0x40, accent))

        // Header + the collapse/expand toggle. Hit-tested in the click handler against the rect we record here.
        g.method_51433(font, "Modifiers", px0 + PAD, py0 + PAD, argb(0xFF, accent), true)
        val toggleX = px1 - PAD - TOGGLE_SIZE
        val toggleY = py0 + PAD - 1
        // Recorded every frame before drawing, so the click handler tests exactly the square
        // shown.
        AdventureHudState.setLeftToggleRect(toggleX, toggleY, TOGGLE_SIZE, TOGGLE_SIZE)
        fillRounded(g, toggleX, toggleY, toggleX + TOGGLE_SIZE, toggleY + TOGGLE_SIZE, argb(0x38, accent))
        g.method_25294(toggleX + 1, toggleY, toggleX + TOGGLE_SIZE - 1, toggleY + 1, argb(0x80, accent))
        // Collapsed shows "+", expanded shows "−", centered on the toggle.
        g.method_25300(font, if (AdventureHudState.collapsed) "+" else "−", toggleX + TOGGLE_SIZE / 2, toggleY + 1, argb(0xFF, accent))
        // A collapsed panel stops after the header. Its scroll range was already set to 0 above.
        if (AdventureHudState.collapsed) return

        // Rows: diamond + colored name; sections are muted headers. Track the hovered row.
        val listTop = divY + 1
        // Row text stops short of the scrollbar column only when the list actually overflows.
        val rowRight = px1 - PAD - if (rows.size > visibleRows) SCROLLBAR_W + 2 else 0
        var hovered: ModifierRow? = null
        var hoveredRowY = 0
        val (mx, my) = hudCursor()
        for (i in 0 until visibleRows) {
            val row = rows[scroll + i]
            val ry = listTop + i * ROW_H
            if (row.isSection) {
                g.method_51433(font, row.text, px0 + PAD, ry + 2, TEXT_MUTED, false)
            } else {
                // The diamond is centered 3 px in from the padding; the name starts 9 px in, clear
                // of it.
                drawDiamond(g, px0 + PAD + 3, ry + 5, argb(0xFF, row.color))
                val name = ellipsize(font, row.text, rowRight - (px0 + PAD + 9))
                g.method_51433(font, name, px0 + PAD + 9, ry + 2, argb(0xFF, row.color), false)
                // The hit area spans the panel's inner width across the row's 11 px. Only rows
                // with a description can become hovered.
                if (row.description.isNotBlank() && mx in (px0 + 1) until (px1 - 1) && my in ry until ry + ROW_H) {
                    hovered = row
                    hoveredRowY = ry
                }
            }
        }
        // Scrollbar only when the list overflows.
        if (rows.size > visibleRows) {
            val barX = px1 - PAD - SCROLLBAR_W + 2
            val barY = listTop
            val barH = visibleRows * ROW_H - 2
            // The thumb is proportional but at least 8 px: 18 of 25 rows in a 196 px track gives
            // 196 * 18 / 25 = 141.
            val thumbH = ((barH * visibleRows) / rows.size).coerceAtLeast(8)
            val maxScroll = rows.size - visibleRows
            // maxScroll is positive inside this branch. At scroll 7 of 7 the thumb sits 196 - 141
            // = 55 px down, flush with the bottom.
            val thumbY = barY + ((barH - thumbH) * scroll) / maxScroll
            g.method_25294(barX, barY, barX + SCROLLBAR_W, barY + barH, argb(0x40, 0x000000))
            g.method_25294(barX, thumbY, barX + SCROLLBAR_W, thumbY + thumbH, argb(0xB0, accent))
        }

        // Tooltip for the hovered row, drawn after the list so it tops the panel.
        hovered?.let { row -> renderRowTooltip(g, font, row, px0, px1, hoveredRowY) }
    }

    /**
     * Natural panel width: the header ("Modifiers" + toggle) floor, grown to the widest row. A section
     * header needs its bare text width; a name row needs its diamond + text + padding. Clamped to a min.
     */
    private fun leftPanelWidth(
        font: class_327,
        rows: List<ModifierRow>,
    ): Int {
        // The header alone needs the "Modifiers" text, a gap and the toggle.
        var content = font.method_1727("Modifiers") + CHIP_LABEL_GAP + TOGGLE_SIZE
        for (row in rows) {
            val needed =
                if (row.isSection) {
                    font.method_1727(row.text)
                } else {
                    // diamond + gap(9) + text + trailing pad(2) + extra pad(2)
                    9 + font.method_1727(row.text) + 2 + 2
                }
            if (needed > content) content = needed
        }
        // Padding is added on both sides before the 112 px minimum applies.
        return (content + PAD * 2).coerceAtLeast(LEFT_PANEL_MIN_WIDTH)
    }

    /** Flat rows: "Restrictions" section (red) then "Buffs" section (tiered color). */
    private fun buildModifierRows(): List<ModifierRow> {
        // Restrictions always come before buffs, and each section header appears only when its
        // list is non-empty.
        val out = ArrayList<ModifierRow>()
        if (AdventureHudState.restrictions.isNotEmpty()) {
            out.add(ModifierRow("Restrictions", TEXT_MUTED, "", true))
            for (r in AdventureHudState.restrictions) out.add(ModifierRow(r.name, RESTRICTION_RED, r.description, false))
        }
        if (AdventureHudState.buffs.isNotEmpty()) {
            out.add(ModifierRow("Buffs", TEXT_MUTED, "", true))
            for (b in AdventureHudState.buffs) out.add(ModifierRow(b.name, buffTierColor(b.tier), b.description, false))
        }
        return out
    }

    // ---- summary tooltip (Luck) -----------------------------------------------------------------

    /** Cursor in GUI coordinates, or (-1, -1) unless the chat or battle screen is open. */
    private fun hudCursor(): Pair<Int, Int> {
        val minecraft = class_310.method_1551()
        val screen = minecraft.field_1755
        // Any other screen, or none, reports (-1, -1), which matches no hit test, so hover effects
        // appear only while one of those two screens is open.
        if (screen !is class_408 && screen !is BattleGUI) return Pair(-1, -1)
        return runCatching {
            // Each axis is multiplied by a ratio of window measures, floored against division by
            // zero, to bring the raw cursor into GUI units; a ratio of 0.5 turns raw 400 into 200.
            val scaleX = minecraft.method_22683().method_4486().toDouble() / minecraft.method_22683().method_4480().coerceAtLeast(1)
            val scaleY = minecraft.method_22683().method_4502().toDouble() / minecraft.method_22683().method_4507().coerceAtLeast(1)
            Pair((minecraft.field_1729.method_1603() * scaleX).toInt(), (minecraft.field_1729.method_1604() * scaleY).toInt())
        }.getOrElse { Pair(-1, -1) }
    }

    /** Tooltip for a hovered modifier row, anchored just beyond the panel (right of it, else left), kept
     *  inside the screen. */
    private fun renderRowTooltip(
        g: class_332,
        font: class_327,
        row: ModifierRow,
        panelX0: Int,
        panelX1: Int,
        anchorY: Int,
    ) {
        val tip = layoutTooltip(font, row.text, row.description)
        // Prefer the right side; flip left if it would run off-screen.
        var tipX = panelX1 + 4
        // Flips left only when the left side fits whole. Otherwise the tooltip stays right and
        // drawTooltip clamps it.
        if (tipX + tip.w > g.method_51421() - 2 && panelX0 - 4 - tip.w >= 2) tipX = panelX0 - 4 - tip.w
        drawTooltip(g, font, tip, row.color, tipX, anchorY)
    }

    /**
     * "Luck" plus the luck description, anchored just to the left of the panel (right of it if there is
     * no room), clamped on screen.
     */
    private fun renderLuckTooltip(
        g: class_332,
        font: class_327,
        anchor: LuckTipAnchor,
    ) {
        val extras = AdventureClientHooks.luckHud ?: return
        val tip = layoutTooltip(font, "Luck", extras.description)
        // The Luck tooltip prefers the opposite side from row tooltips: left of the panel first,
        // right only if left doesn't fit.
        var tipX = anchor.panelX0 - tip.w - 4
        if (tipX < 2 && anchor.panelX1 + 4 + tip.w <= g.method_51421() - 2) tipX = anchor.panelX1 + 4
        // Raised 4 px so the title lines up roughly with the Luck row.
        drawTooltip(g, font, tip, GOLD, tipX, anchor.rowY - 4)
    }

    /** Measures a tooltip's body (title + wrapped description) once, so size and draw stay in sync. */
    private fun layoutTooltip(
        font: class_327,
        title: String,
        description: String,
    ): TooltipLayout {
        // Wraps the description at 150 px. A blank description yields few or no lines, leaving
        // just the title.
        val lines = font.method_1728(class_5348.method_29430(description), TOOLTIP_TEXT_W)
        val w = maxOf(font.method_1727(title), if (lines.isNotEmpty()) lines.maxOf { font.method_30880(it) } else 0) + PAD * 2
        // Each line takes field_2000 + 2 px. With field_2000 = 9 and three lines, h = 6 + 11 + 33
        // + 3 = 53.
        val h = PAD + (font.field_2000 + 2) + lines.size * (font.field_2000 + 2) + PAD / 2
        return TooltipLayout(title, lines, w, h)
    }

    /** Draws a laid-out tooltip with its top-left corner at (anchorX, anchorY), clamped fully on-screen. */
    private fun drawTooltip(
        g: class_332,
        font: class_327,
        tip: TooltipLayout,
        color: Int,
        anchorX: Int,
        anchorY: Int,
    ) {
        val mc = class_310.method_1551()
        val w = tip.w
        val h = tip.h
        val lineH = font.field_2000 + 2
        // Clamped 2 px inside the screen. The floor at 2 keeps the range valid when the tooltip is
        // larger than the screen, pinning it top-left.
        val tipX = anchorX.coerceIn(2, (mc.method_22683().method_4486() - w - 2).coerceAtLeast(2))
        val tipY = anchorY.coerceIn(2, (mc.method_22683().method_4502() - h - 2).coerceAtLeast(2))

        g.method_51448().method_22903()
        // Raises everything drawn until the pop above the panels.
        g.method_51448().method_46416(0f, 0f, TOOLTIP_Z)
        fillRounded(g, tipX, tipY, tipX + w, tipY + h, TOOLTIP_BASE)
        // A colored stripe just inside the top edge, in the caller's color.
        g.method_25294(tipX + 1, tipY + 1, tipX + w - 1, tipY + 2, argb(0xB0, color))
        var ty = tipY + PAD - 1
        g.method_51433(font, tip.title, tipX + PAD, ty, argb(0xFF, color), false)
        ty += lineH
        for (line in tip.lines) {
            g.method_51430(font, line, tipX + PAD, ty, TEXT_MUTED, false)
            ty += lineH
        }
        g.method_51448().method_22909()
    }

    // ---- banner (anticipation toast) ------------------------------------------------------------

    private fun renderBanner(
        g: class_332,
        font: class_327,
        partialTick: Float,
    ) {
        val banner = AdventureHudState.banner ?: return
        // partialTick makes the animation move smoothly between ticks.
        val age = banner.ageTicks + partialTick
        val total = banner.totalTicks
        // An expired banner draws nothing, even if the state still holds it.
        if (age >= total) return

        // The pop-in lasts 8 ticks. easeOutBack briefly goes above 1, so the title overshoots
        // before settling.
        val popT = easeOutBack((age / 8f).coerceIn(0f, 1f))
        val outStart = total - 12f
        // The fade covers the last 12 ticks. With total 60 and age 54, the factor is 6 / 12 = 0.5,
        // giving alpha 127.
        val outFactor = if (age > outStart) ((total - age) / 12f).coerceIn(0f, 1f) else 1f
        // Stop drawing once the fade has made it unreadable.
        if (outFactor <= MIN_VISIBLE_ALPHA) return
        // Floored at 16 so a still-visible banner never drops to near-zero alpha.
        val alpha = (outFactor * 255).toInt().coerceIn(16, 255)

        val cx = g.method_51421() / 2
        val cy = (g.method_51443() * 0.28f).toInt()
        // Scale runs from 1.2 at the start of the pop to 2.0 when settled, peaking near 2.08 on
        // the overshoot.
        val scale = 2.0f * (0.6f + 0.4f * popT)
        val title = banner.title

        // Shadowed, centered title that pops in with the eased scale.
        g.method_51448().method_22903()
        g.method_51448().method_46416(cx.toFloat(), cy.toFloat(), 0f)
        g.method_51448().method_22905(scale, scale, 1f)
        // Drawn at the translated origin and raised half a line, so the title is centered on cy.
        g.method_25300(font, title, 0, -font.field_2000 / 2, argb(alpha, banner.color))
        g.method_51448().method_22909()

        // Rule lines either side of the title grow outward as the text pops.
        val ruleLen = (36f * popT).toInt()
        if (ruleLen > 1) {
            // Half the title's width in screen pixels after scaling, so the rules start 8 px clear
            // of the text.
            val half = (font.method_1727(title) * scale / 2f).toInt()
            val gap = 8
            val ruleAlpha = (alpha * 0.85f).toInt()
            val rule = argb(ruleAlpha, banner.color)
            g.method_25294(cx - half - gap - ruleLen, cy, cx - half - gap, cy + 1, rule)
            g.method_25294(cx + half + gap, cy, cx + half + gap + ruleLen, cy + 1, rule)
        }

        // Subtitle in white, below the title.
        if (banner.subtitle.isNotBlank()) {
            // The subtitle is placed 5 px below the bottom of the scaled title, at normal size.
            val subY = cy + (font.field_2000 * scale / 2f).toInt() + 5
            g.method_25300(font, banner.subtitle, cx, subY, argb(alpha, 0xFFFFFF))
        }
    }

    // ---- particles ------------------------------------------------------------------------------

    private fun renderParticles(
        g: class_332,
        partialTick: Float,
    ) {
        val particles = AdventureHudState.particles
        if (particles.isEmpty()) return
        for (p in particles) {
            // Fade is the remaining life fraction: life 10 of maxLife 40 gives 0.25, so alpha 63.
            val fade = (p.life.toFloat() / p.maxLife).coerceIn(0f, 1f)
            val alpha = (fade * 255).toInt()
            // Near-invisible particles are skipped rather than drawn.
            if (alpha <= 8) continue
            // Interpolates between the previous and current tick positions for smooth motion.
            val px = (p.prevX + (p.x - p.prevX) * partialTick).toInt()
            val py = (p.prevY + (p.y - p.prevY) * partialTick).toInt()
            g.method_25294(px, py, px + p.size, py + p.size, argb(alpha, p.color))
        }
    }

    // ---- vignette (danger read) -----------------------------------------------------------------

    private fun renderVignette(
        g: class_332,
        now: Long,
    ) {
        val alpha = AdventureHudState.vignetteAlpha(now)
        // Below this alpha the vignette would barely show, so nothing is drawn.
        if (alpha <= 0.015f) return
        // Any alpha bits in the stored color are dropped; alpha comes only from vignetteAlpha.
        val rgb = AdventureHudState.vignetteColor and 0xFFFFFF
        val w = g.method_51421()
        val h = g.method_51443()
        val edgeA = (alpha * 255).toInt().coerceIn(0, 255)
        val edge = argb(edgeA, rgb)
        val clear = argb(0, rgb)
        // The top and bottom bands each cover 30% of the height, fading from the edge color to
        // transparent.
        val bandV = (h * 0.30f).toInt().coerceAtLeast(1)
        g.method_25296(0, 0, w, bandV, edge, clear)
        g.method_25296(0, h - bandV, w, h, clear, edge)
        // The sides are built from 10 stepped strips across 18% of the width. Strip 0 gets 0.75 *
        // 0.95 ≈ 71% of the edge alpha, and inner strips get less.
        val bandH = (w * 0.18f).toInt().coerceAtLeast(1)
        val strips = 10
        for (i in 0 until strips) {
            val t = (i + 0.5f) / strips
            val stripA = (edgeA * 0.75f * (1f - t)).toInt()
            if (stripA <= 2) continue
            val c = argb(stripA, rgb)
            val x0 = bandH * i / strips
            val x1 = bandH * (i + 1) / strips
            // The side strips span only between the top and bottom bands, so the corners are not
            // darkened twice.
            g.method_25294(x0, bandV, x1, h - bandV, c)
            g.method_25294(w - x1, bandV, w - x0, h - bandV, c)
        }
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** Diamond color for a buff from its tier: green, then light blue, then purple for higher tiers. */
    private fun buffTierColor(tier: Int): Int =
        when (tier) {
            0 -> 0x90EE90
            1 -> 0x7EC8FA
            else -> 0xE07EFF
        }

    /** Crisp 5px diamond (rhombus) — stair-stepped scanlines, one solid fill each. */
    private fun drawDiamond(
        g: class_332,
        cx: Int,
        cy: Int,
        color: Int,
    ) {
        // Five scanlines, 1, 3, 5, 3 and 1 px wide, centered on (cx, cy).
        g.method_25294(cx, cy - 2, cx + 1, cy - 1, color)
        g.method_25294(cx - 1, cy - 1, cx + 2, cy, color)
        g.method_25294(cx - 2, cy, cx + 3, cy + 1, color)
        g.method_25294(cx - 1, cy + 1, cx + 2, cy + 2, color)
        g.method_25294(cx, cy + 2, cx + 1, cy + 3, color)
    }

    /**
     * Solid fill with all four corner pixels shaved — reads as a rounded rect at HUD scale. Rects smaller
     * than 3px either way are filled plainly.
     */
    private fun fillRounded(
        g: class_332,
        x0: Int,
        y0: Int,
        x1: Int,
        y1: Int,
        color: Int,
    ) {
        // Below 3 px in either direction, shaving corners would leave almost nothing, so a plain
        // fill is used.
        if (x1 - x0 < 3 || y1 - y0 < 3) {
            g.method_25294(x0, y0, x1, y1, color)
            return
        }
        g.method_25294(x0 + 1, y0, x1 - 1, y0 + 1, color)
        // The middle band is full width; the 1-px rows above and below are inset by one, leaving
        // the four corner pixels empty.
        g.method_25294(x0, y0 + 1, x1, y1 - 1, color)
        g.method_25294(x0 + 1, y1 - 1, x1 - 1, y1, color)
    }

    /** Ellipsis-truncates [text] to fit [maxWidth] pixels, so it can never overlap a panel edge. */
    private fun ellipsize(
        font: class_327,
        text: String,
        maxWidth: Int,
    ): String {
        // Text that already fits is returned unchanged, with no ellipsis.
        if (font.method_1727(text) <= maxWidth) return text
        val ellipsis = "…"
        val budget = (maxWidth - font.method_1727(ellipsis)).coerceAtLeast(0)
        // Trims the text to the width left after the ellipsis, then appends it. With maxWidth 0
        // only the ellipsis remains.
        return font.method_27523(text, budget) + ellipsis
    }

    /** Skin for the partner head: the tab-list skin, else one from [DeltaSkins], else the default skin. */
    private fun skinFor(uuid: UUID): class_8685 {
        val connection = class_310.method_1551().method_1562()
        // The first source wins: a tab-list entry's skin is used whenever the connection and the
        // entry both exist.
        connection?.method_2871(uuid)?.method_52810()?.let { return it }
        DeltaSkins.resolve(uuid)?.let { return it }
        // The last fallback derives a default skin from the UUID, so a head is always drawn.
        return class_1068.method_4648(uuid)
    }

    /** Resolves a cobblemon species id ("pikachu" or a full "cobblemon:pikachu") to its [Species]. */
    private fun resolveSpecies(id: String): Species? {
        // A blank id resolves to nothing, and the partner slot shows only its backing square.
        if (id.isBlank()) return null
        val identifier =
            runCatching { if (id.contains(':')) class_2960.method_60654(id) else cobblemonResource(id) }
                .getOrNull() ?: return null
        return PokemonSpecies.getByIdentifier(identifier)
    }

    /**
     * Returns 0 at t = 0 and 1 at t = 1, rising to about 1.10 near t = 0.58 before settling back.
     */
    private fun easeOutBack(t: Float): Float {
        val c1 = 1.70158f
        val c3 = c1 + 1f
        val x = t - 1f
        return 1f + c3 * x * x * x + c1 * x * x
    }

    /**
     * Clamps alpha to 0..255 and keeps only the low 24 bits of rgb, so argb(0x55, 0xFFD64A) is
     * 0x55FFD64A.
     */
    private fun argb(
        alpha: Int,
        rgb: Int,
    ): Int = (alpha.coerceIn(0, 255) shl 24) or (rgb and 0xFFFFFF)
}

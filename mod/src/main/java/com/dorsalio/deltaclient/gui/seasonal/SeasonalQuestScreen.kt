package com.dorsalio.deltaclient.gui.seasonal

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.dorsalio.deltaclient.network.summer.SummerQuest
import kotlin.math.roundToInt
import kotlin.math.sin
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * Seasonal-quest menu drawn on a 345×207 chrome texture: a header with the viewed tier and
 * prev/next navigation, a tier ribbon, a divider, and three quest cards for the viewed tier.
 *
 * Reads [questState] each frame: shows a loading skeleton until it has synced, an empty
 * notice when no tier is unlocked, and otherwise the quests of the viewed tier with their
 * progress and completion state.
 */
open class SeasonalQuestScreen(
    private val parent: class_437?,
    private val eventName: String,
    private val questState: SeasonalQuestData,
    private val background: class_2960,
    private val interiorFill: Int? = null,
) : class_437(class_2561.method_43470("$eventName Quests")) {

    companion object {
        const val MENU_WIDTH = 345
        const val MENU_HEIGHT = 207

        // === Geometry (menu-local) ==========================================================
        private const val LX = 24                  // content left
        private const val RX = 320                 // content right (exclusive)
        private const val NAV_Y = 17               // nav row top
        private const val NAV_SIZE = 16
        private const val PREV_X = 250
        private const val NEXT_X = 304
        private const val CARD_TOP0 = 46           // first card top
        private const val CARD_H = 45
        private const val CARD_STEP = 50           // card pitch
        private const val GLYPH_X = 32             // status glyph box left
        private const val NAME_X = 44
        private const val BAR_X0 = 32
        private const val BAR_X1 = 256             // bar right edge (count hugs the right)

        // === Palette (ARGB) =================================================================
        private const val OPAQUE = 0xFF000000.toInt()
        private const val PLATE = 0x243038         // idle row plate
        private const val PLATE_DONE = 0x223A31    // completed row plate
        private const val BAR_BORDER = 0x10161A
        private const val BAR_CHANNEL = 0x0C1216
        private const val TEAL = 0x54E0D8
        private const val CORAL = 0xFF7A6B
        private const val SKY = 0x6FD3FF
        private const val GREEN = 0x55FF55
        private const val GOLD = 0xFFD64A
        private const val WHITE = 0xFFFFFF
        private const val SLATE = 0x9AA4B0
        private const val RIBBON_TEALDIM = 0x2E6A66
        private const val RIBBON_LOCKED = 0x3A454E
        private const val NAV_ENABLED = 0x243640
        private const val NAV_DISABLED = 0x1A2429
        private const val HOVER_OVERLAY = 0x22FFFFFF
        // ~20%-alpha teal — the tier divider in its idle state.
        private const val DIVIDER_HAIRLINE = 0x3354E0D8
        // ~40%-alpha white — the completed-bar top highlight.
        private const val SHEEN = 0x66FFFFFF
        // Per-slot rail / bar accent.
        private val SLOT_ACCENTS = intArrayOf(TEAL, CORAL, SKY)

        // === Pixel glyphs ('#' = lit) — drawn with fills, no texture assets =================
        private val RING_GLYPH = arrayOf(
            ".#####.",
            "#.....#",
            "#.....#",
            "#.....#",
            "#.....#",
            "#.....#",
            ".#####.",
        )
        private val CHEVRON_L = arrayOf(
            "....#",
            "...##",
            "..###",
            ".####",
            "#####",
            ".####",
            "..###",
            "...##",
            "....#",
        )
        private val CHEVRON_R = arrayOf(
            "#....",
            "##...",
            "###..",
            "####.",
            "#####",
            "####.",
            "###..",
            "##...",
            "#....",
        )
    }

    private var viewedTier = 1
    private var selectedInitialTier = false

    override fun method_25426() {
        if (selectedInitialTier) return
        // Picks the starting tier before the first frame; until the state syncs this is only
        // provisional, because highestTier may still be 0.
        viewedTier = questState.highestTier.coerceAtLeast(1)
        // Only latch the "land on the highest unlocked tier" default once the state has
        // actually synced — opening on the loading skeleton must not pin us to tier 1.
        selectedInitialTier = questState.synced
    }

    // Centered; re-read live every access so a resize re-aligns.
    private fun originX(): Int = (field_22789 - MENU_WIDTH) / 2
    private fun originY(): Int = (field_22790 - MENU_HEIGHT) / 2

    /**
     * Left empty so the default background and blur are not drawn behind the chrome.
     */
    override fun method_57734(partialTick: Float) {}
    override fun method_57735(guiGraphics: class_332) {}
    /**
     * Returning false keeps the game running while this menu is open.
     */
    override fun method_25421(): Boolean = false

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val ox = originX(); val oy = originY()
        val font = field_22793

        // Clamping must come before the header, ribbon and divider read viewedTier, or one frame
        // could draw an out-of-range tier.
        clampViewedTier()

        // Optional solid fill behind the chrome's interior.
        interiorFill?.let { guiGraphics.method_25294(ox + 18, oy + 13, ox + 327, oy + 196, it) }

        // 1. Chrome.
        blitk(
            guiGraphics.method_51448(),
            texture = background,
            x = ox, y = oy,
            height = MENU_HEIGHT, width = MENU_WIDTH,
        )

        // 2. Header: title + viewed tier, nav buttons.
        renderHeader(guiGraphics, font, ox, oy, mouseX, mouseY)

        // 3. Tier ribbon.
        renderRibbon(guiGraphics, ox, oy)

        // 4. Highlight divider (turns gold once the viewed tier is fully done).
        renderDivider(guiGraphics, ox, oy)

        // 5. Quest list / loading / empty.
        if (!questState.synced) {
            renderLoading(guiGraphics, font, ox, oy)
        } else if (questState.highestTier < 1 || questState.tiers.isEmpty()) {
            renderEmpty(guiGraphics, font, ox, oy)
        } else {
            renderQuests(guiGraphics, font, ox, oy)
        }

        // super runs last so any added widgets draw above the menu.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)
    }

    // === Header =========================================================================

    private fun renderHeader(g: class_332, font: class_327, ox: Int, oy: Int, mouseX: Int, mouseY: Int) {
        // Title, left.
        g.method_51433(font, "$eventName Quests", ox + LX, oy + 15, GOLD, false)

        // Viewed tier: labels in slate, the number green when done, white otherwise.
        val viewed = questState.tier(viewedTier)
        val tierDone = viewed?.completed == true
        var tx = ox + LX
        val ty = oy + 26
        g.method_51433(font, "Tier ", tx, ty, SLATE, false)
        tx += font.method_1727("Tier ")
        // Shows "?" while loading or with nothing unlocked, because viewedTier is then a
        // placeholder of 1.
        val numText = if (questState.synced && questState.highestTier >= 1) viewedTier.toString() else "?"
        g.method_51433(font, numText, tx, ty, if (tierDone) GREEN else WHITE, false)
        tx += font.method_1727(numText)
        val totalText = " / ${questState.totalTiers}"
        g.method_51433(font, totalText, tx, ty, SLATE, false)
        if (tierDone) {
            g.method_51433(font, "✔", tx + font.method_1727(totalText) + 3, ty, GREEN, false)
        }

        // Prev / Next nav — enabled iff a move in that direction is possible.
        val canPrev = questState.highestTier >= 1 && viewedTier > 1
        // No lower-bound check is needed here because viewedTier is at least 1 after clamping, so
        // this is false whenever nothing is unlocked.
        val canNext = viewedTier < questState.highestTier
        renderNavButton(g, ox + PREV_X, oy + NAV_Y, prev = true, enabled = canPrev,
            hovered = overPrev(mouseX - ox, mouseY - oy))
        renderNavButton(g, ox + NEXT_X, oy + NAV_Y, prev = false, enabled = canNext,
            hovered = overNext(mouseX - ox, mouseY - oy))

    }

    private fun renderNavButton(
        g: class_332, bx: Int, by: Int, prev: Boolean, enabled: Boolean, hovered: Boolean,
    ) {
        val bg = if (enabled) NAV_ENABLED else NAV_DISABLED
        g.method_25294(bx, by, bx + NAV_SIZE, by + NAV_SIZE, bg or OPAQUE)
        // The hover tint is translucent and drawn over the opaque base, and only on enabled
        // buttons.
        if (enabled && hovered) g.method_25294(bx, by, bx + NAV_SIZE, by + NAV_SIZE, HOVER_OVERLAY)
        val color = when {
            !enabled -> SLATE
            hovered -> TEAL
            else -> WHITE
        }
        drawGlyph(g, bx + 5, by + 4, if (prev) CHEVRON_L else CHEVRON_R, color)
    }

    // === Ribbon ==========================================================================

    private fun renderRibbon(g: class_332, ox: Int, oy: Int) {
        val x0 = ox + LX
        val totalWidth = RX - LX
        val total = questState.totalTiers
        for (t in 1..total) {
            // Cell edges come from integer division of the whole width, so cells split the 296px
            // evenly with no gap piling up at the end, e.g. 4 tiers give edges at 0, 74, 148, 222.
            // The - 1 leaves a 1px gap between cells. With totalTiers of 0 the loop does not run.
            val cellX0 = x0 + (t - 1) * totalWidth / total
            val cellX1 = x0 + t * totalWidth / total - 1
            // Order matters: a locked tier stays grey even if it is viewed, and the viewed tier
            // shows white even if completed.
            val color = when {
                t > questState.highestTier -> RIBBON_LOCKED   // unreached
                t == viewedTier -> WHITE                      // currently viewed
                questState.tier(t)?.completed == true -> GOLD // completed
                else -> RIBBON_TEALDIM                        // reachable, not viewed
            }
            // Colours are RGB constants, so the alpha byte is OR-ed in here; without it the fill
            // would be fully transparent.
            g.method_25294(cellX0, oy + 38, cellX1, oy + 41, color or OPAQUE)
        }
    }

    // === Divider =========================================================================

    private fun renderDivider(g: class_332, ox: Int, oy: Int) {
        if (questState.tier(viewedTier)?.completed == true) {
            // Completed tier: a thicker opaque gold line.
            g.method_25294(ox + LX, oy + 43, ox + RX, oy + 45, 0xFFFFD64A.toInt())
        } else {
            g.method_25294(ox + LX, oy + 43, ox + RX, oy + 44, DIVIDER_HAIRLINE)
        }
    }

    // === Quest cards =====================================================================

    private fun renderQuests(g: class_332, font: class_327, ox: Int, oy: Int) {
        val quests = questState.tier(viewedTier)?.quests.orEmpty()
        // Always three rows; quests beyond the third are not shown.
        for (slot in 0 until 3) {
            renderCard(g, font, ox, oy, slot, quests.getOrNull(slot))
        }
    }

    /**
     * One quest row: a plate with a 2px rail on the left edge (the slot's accent, green once
     * completed), a status glyph, the ellipsized name, a progress bar and the count. A
     * completed row uses [PLATE_DONE], a green ✔, a slate name with a strike-rule and a
     * green bar. Empty slots draw only the plate and rail.
     */
    private fun renderCard(g: class_332, font: class_327, ox: Int, oy: Int, slot: Int, quest: SummerQuest?) {
        val ax = ox + LX
        val ax1 = ox + RX
        val cy = oy + CARD_TOP0 + slot * CARD_STEP

        val complete = quest?.completed == true
        val accent = SLOT_ACCENTS[slot]
        val railColor = if (complete) GREEN else accent

        // Plate.
        g.method_25294(ax, cy, ax1, cy + CARD_H, (if (complete) PLATE_DONE else PLATE) or OPAQUE)

        // Rail: 2px bar inset from the top and bottom.
        g.method_25294(ax, cy + 3, ax + 2, cy + CARD_H - 3, railColor or OPAQUE)

        // Empty slots stop after the plate and rail, so a tier with fewer than three quests still
        // shows three rows.
        if (quest == null) return

        // Status glyph — completed: green ✔; idle: the 7×7 ring in the row's accent.
        if (complete) {
            g.method_51433(font, "✔", ox + GLYPH_X, cy + 6, GREEN, false)
        } else {
            drawGlyph(g, ox + GLYPH_X, cy + 7, RING_GLYPH, accent)
        }

        // Quest name on one line via ellipsis. Completed: slate + a 1px strike-rule.
        val nameColor = if (complete) SLATE else WHITE
        // Leaves 8px before the right content edge, so the name never runs past the card.
        val name = ellipsize(font, quest.name, RX - NAME_X - 8)
        g.method_51433(font, name, ox + NAME_X, cy + 8, nameColor, false)
        if (complete) {
            g.method_25294(ox + NAME_X, cy + 12, ox + NAME_X + font.method_1727(name), cy + 13, 0xFF9AA4B0.toInt())
        }

        renderProgressBar(g, ox, cy, quest, complete)

        // Count, right-aligned near the card's right edge. Completed: green.
        val count = "${quest.current}/${quest.target}"
        val countColor = if (complete) GREEN else WHITE
        // Right-aligned 8px inside the card's right edge, at the bar's height.
        g.method_51433(font, count, ax1 - 8 - font.method_1727(count), cy + 29, countColor, false)
    }

    private fun renderProgressBar(g: class_332, ox: Int, cy: Int, quest: SummerQuest, complete: Boolean) {
        val x0 = ox + BAR_X0
        val x1 = ox + BAR_X1
        val y0 = cy + 30
        val y1 = cy + 37
        g.method_25294(x0, y0, x1, y1, BAR_BORDER or OPAQUE)
        g.method_25294(x0 + 1, y0 + 1, x1 - 1, y1 - 1, BAR_CHANNEL or OPAQUE)

        val innerLeft = x0 + 1
        val innerRight = x1 - 1
        val innerW = innerRight - innerLeft
        // A zero or negative target cannot be divided by, so the bar falls back to full when the
        // quest is complete and empty otherwise. Progress past the target or below zero is clamped
        // to 0..1.
        val fraction = when {
            quest.target > 0 -> (quest.current.toFloat() / quest.target).coerceIn(0f, 1f)
            complete -> 1f
            else -> 0f
        }
        // With BAR_X0 = 32 and BAR_X1 = 256 the channel is 222px wide, so half progress fills
        // 111px.
        var fillW = (innerW * fraction).roundToInt().coerceIn(0, innerW)
        // A quest with any progress gets at least 2px of fill, e.g. 1/1000 on a 222px channel
        // rounds to 0 but still shows a sliver; zero progress stays empty.
        if (quest.current > 0 && fillW < 2) fillW = 2 // never invisible at low progress
        if (fillW > 0) {
            // The card's slot is not passed in, so it is recovered from the card top: cy -
            // originY() gives CARD_TOP0 + slot * CARD_STEP, e.g. slot 2 is 46 + 100 = 146, and
            // (146 - 46) / 50 = 2. This only holds while the bar is drawn from the same cy as its
            // card.
            val fillColor = if (complete) GREEN else SLOT_ACCENTS[slotOf(cy - originY())]
            g.method_25294(innerLeft, y0 + 1, innerLeft + fillW, y1 - 1, fillColor or OPAQUE)
        }
        // Completed bars: a 1px pale highlight across the top of the channel.
        if (complete) g.method_25294(innerLeft, y0 + 1, innerRight, y0 + 2, SHEEN)
    }

    private fun slotOf(cardTopRel: Int): Int =
        ((cardTopRel - CARD_TOP0) / CARD_STEP).coerceIn(0, 2)

    // === Loading / empty =================================================================

    private fun renderLoading(g: class_332, font: class_327, ox: Int, oy: Int) {
        // Skeleton cards: ghost plates at a soft, slowly-breathing alpha (~6–11% white).
        val pulse = 0.06 + 0.05 * (0.5 + 0.5 * sin(System.currentTimeMillis() / 260.0))
        // The pulse stays within 0.06..0.11, so the alpha byte is about 15..28 over white; the
        // sine period is about 1.6 s.
        val ghost = ((pulse * 255).toInt() shl 24) or 0xFFFFFF
        for (slot in 0 until 3) {
            val cy = oy + CARD_TOP0 + slot * CARD_STEP
            g.method_25294(ox + LX, cy, ox + RX, cy + CARD_H, ghost)
            g.method_25294(ox + BAR_X0, cy + 30, ox + BAR_X1, cy + 37, ghost)
        }
        // Cycles one to three dots, changing every 400 ms.
        val dots = ".".repeat((1 + (System.currentTimeMillis() / 400 % 3)).toInt())
        g.method_25300(font, "Loading quests$dots", ox + MENU_WIDTH / 2, oy + 111, SLATE)
    }

    private fun renderEmpty(g: class_332, font: class_327, ox: Int, oy: Int) {
        g.method_25300(font, "No quests available", ox + MENU_WIDTH / 2, oy + 104, GOLD)
        g.method_25300(
            font, "Check back when the $eventName Event is live.",
            ox + MENU_WIDTH / 2, oy + 116, SLATE,
        )
    }

    // === Navigation logic ================================================================

    /** Clamp viewedTier to [1, highestTier]; on first sync land on the highest unlocked tier. */
    private fun clampViewedTier() {
        val hi = questState.highestTier
        // The initial tier is picked on the first frame where the state is synced, whether that
        // happens in init or later, and only once, so user navigation is not undone on later
        // frames.
        if (!selectedInitialTier && questState.synced) {
            viewedTier = hi.coerceAtLeast(1)
            selectedInitialTier = true
        }
        // Runs every frame so a shrinking highestTier or a resync never leaves the view on a
        // locked tier; with nothing unlocked the view rests on tier 1.
        viewedTier = when {
            hi < 1 -> 1
            else -> viewedTier.coerceIn(1, hi)
        }
    }

    private fun overPrev(mx: Int, my: Int): Boolean = inBox(mx, my, PREV_X, NAV_Y)
    private fun overNext(mx: Int, my: Int): Boolean = inBox(mx, my, NEXT_X, NAV_Y)
    /**
     * Half-open bounds match the fill, which covers bx until bx + NAV_SIZE.
     */
    private fun inBox(mx: Int, my: Int, bx: Int, by: Int): Boolean =
        mx >= bx && mx < bx + NAV_SIZE && my >= by && my < by + NAV_SIZE

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            val mx = mouseX.toInt() - originX()
            val my = mouseY.toInt() - originY()
            when {
                // A click over a button that cannot move falls through to the default handling
                // instead of being consumed.
                overPrev(mx, my) -> if (step(-1)) return true
                overNext(mx, my) -> if (step(1)) return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // The inventory key closes this menu.
        if (isInventoryKeyPressed(field_22787, keyCode, scanCode)) {
            method_25419(); return true
        }
        // Left / Right arrow keys step the tier.
        when (keyCode) {
            // Arrow keys are consumed only when the tier actually changes, so at either end they
            // reach the default handling.
            GLFW.GLFW_KEY_RIGHT -> if (step(1)) return true
            GLFW.GLFW_KEY_LEFT -> if (step(-1)) return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /** Advance/retreat the viewed tier, clamped to the highest unlocked. True iff it moved. */
    private fun step(delta: Int): Boolean {
        val hi = questState.highestTier
        // With no unlocked tier, coerceIn(1, 0) would throw, so stepping is refused first.
        if (hi < 1) return false
        val next = (viewedTier + delta).coerceIn(1, hi)
        if (next == viewedTier) return false
        viewedTier = next
        // The click sound plays only on a real move, never when the step was blocked at an end.
        field_22787?.method_1483()?.method_4873(
            class_1109.method_47978(class_3417.field_15015, 1.0f),
        )
        return true
    }

    /** Returns to the parent screen. */
    override fun method_25419() { field_22787?.method_1507(parent) }

    // === Dev-bridge hooks ================================================================

    /** The live row is synced — for the dev bridge's loading-wait. */
    internal fun devReady(): Boolean = questState.synced

    /** Snapshot of the screen's state for the dev bridge's navigate-and-assert. */
    internal fun devState(): String = """{"viewedTier": $viewedTier, "highestTier": ${questState.highestTier}}"""

    // === Text / glyph helpers ============================================================

    private fun ellipsize(font: class_327, text: String, maxWidth: Int): String {
        if (font.method_1727(text) <= maxWidth) return text
        // The budget is floored at 0 so a very narrow width still yields just the ellipsis instead
        // of a negative width.
        val budget = maxWidth - font.method_1727("…")
        return font.method_27523(text, budget.coerceAtLeast(0)) + "…"
    }

    private fun drawGlyph(g: class_332, x0: Int, y0: Int, glyph: Array<String>, color: Int) {
        val argb = color or OPAQUE
        // Each '#' becomes a 1×1 fill at its column and row offset; other characters stay clear.
        glyph.forEachIndexed { row, line ->
            line.forEachIndexed { col, ch ->
                if (ch == '#') g.method_25294(x0 + col, y0 + row, x0 + col + 1, y0 + row + 1, argb)
            }
        }
    }
}

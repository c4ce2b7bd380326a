package com.dorsalio.deltaclient.gui.dungeonhud

import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.network.dungeonhud.HudTask
import com.dorsalio.deltaclient.skin.DeltaSkins
import com.dorsalio.deltaclient.util.smallCaps
import java.util.UUID
import kotlin.math.sin
import net.minecraft.class_1068
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_7532
import net.minecraft.class_8685

/**
 * Draws the dungeon HUD.
 *
 * Visual language: a dark rounded panel with a 1px accent frame, a title in the
 * dungeon category's accent colour, tasks shown as rows with an accent progress bar,
 * and checkmarks in green when a task is satisfied.
 *
 * The panel is placed at its saved drag position (falling back to middle-right), and
 * its rect is exported to [DungeonHudState].
 *
 * Toasts stack under the panel and ride a springy slide-in; task progress bars fill
 * toward their values and recent progress flashes green; the level banner springs in
 * at the upper part of the screen; and a coloured vignette pulses at the screen edges.
 */
@Suppress("TooManyFunctions", "MagicNumber")
object DungeonHudRenderer {

    // --- Layout -------------------------------------------------------------

    private const val PANEL_WIDTH = 150
    private const val MARGIN_RIGHT = 8
    /** Inner padding of the panel. */
    private const val PAD = 6

    private const val TITLE_ROW_H = 13
    /** Title text scale over the vanilla font (1.0 = default). 1.25 = 25% bigger. */
    private const val TITLE_SCALE = 1.25f
    private const val CHIP_ROW_H = 14
    private const val LIVES_ROW_H = 12
    private const val TIMER_ROW_H = 12
    private const val DIVIDER_H = 6
    private const val TASK_ROW_H = 16

    // --- Colours ------------------------------------------------------------

    /** Category → accent colour; unknown categories fall back to [DEFAULT_ACCENT]. */
    private val ACCENTS: Map<String, Int> = mapOf(
        "ground" to 0xC98B45,
        "ice" to 0x7FDBFF,
        "fire" to 0xFF6B4A,
        "water" to 0x4A90FF,
        "grass" to 0x58D66C,
        "electric" to 0xFFE14A,
        "ghost" to 0xA66BFF,
        "dream" to 0xFF7ED4,
        "aether" to 0x58E8E0,
        "halloween2025" to 0xFF9A3C,
        "christmas2025" to 0xFF5C5C,
        "ranked" to 0x2FC7D9
    )
    private const val DEFAULT_ACCENT = 0xB48CFF

    private val PANEL_BASE = 0xCC0E1116.toInt()           // panel body fill
    private const val HEADER_SHEEN = 0x14FFFFFF          // inner glass sheen, title band
    private const val CONTENT_SHADE = 0x33000000          // slight content area depth
    private const val BAR_TRACK = 0x66000000              // progress bar track
    private val TEXT_PRIMARY = 0xFFE8ECF2.toInt()
    private val TEXT_MUTED = 0xFF9AA3B2.toInt()
    private const val GREEN = 0x55D96A                    // done-task checks, progress fill
    private const val RED = 0xFF5C5C                      // life hearts
    private const val GOLD = 0xFFD64A                     // streak chip
    private val HEART_LOST = 0xFF3A4150.toInt()           // lost life hearts

    /** Toasts and the banner below this alpha are skipped. */
    private const val MIN_VISIBLE_ALPHA = 0.05f

    // --- Hard-mode mark -----------------------------------------------------

    /** Cobblemon's alpha-symbol texture. */
    private val ALPHA_SYMBOL = class_2960.method_60655("cobblemon", "textures/particle/alpha_symbol.png")
    private const val ALPHA_SYMBOL_W = 12
    private const val ALPHA_SYMBOL_H = 13

    // --- Toasts / banner tuning ---------------------------------------------

    private const val TOAST_H = 18
    private const val TOAST_GAP = 3
    private const val TOAST_SLIDE_PX = 24f

    /**
     * Draw the dungeon HUD into the current GUI pass.
     */
    fun render(guiGraphics: class_332, partialTick: Float) {
        val mc = class_310.method_1551()
        val font: class_327 = mc.field_1772 ?: return
        val now = System.currentTimeMillis()

        renderVignette(guiGraphics, now)

        if (DungeonHudState.active) {
            renderPanel(guiGraphics, font, now)
            renderToasts(guiGraphics, font, partialTick)
        }
        renderParticles(guiGraphics, partialTick)
        renderBanner(guiGraphics, font, partialTick)
    }

    // --- Panel --------------------------------------------------------------

    private fun renderPanel(g: class_332, font: class_327, now: Long) {
        val accent = accentColor()
        val screenW = g.method_51421()
        val screenH = g.method_51443()

        // Which rows exist this frame — the panel height depends on it.
        val hasChips = DungeonHudState.hardMode || DungeonHudState.streak > 0 ||
            (DungeonHudState.bossFightStarted && DungeonHudState.bossStage > 1)
        val showTimer = DungeonHudState.bossFightStarted || DungeonHudState.timeLimitSeconds > 0

        val fixedH = PAD + TITLE_ROW_H +
            (if (hasChips) CHIP_ROW_H else 0) +
            LIVES_ROW_H +
            (if (showTimer) TIMER_ROW_H else 0) +
            DIVIDER_H

        // Placement: the saved drag position when set, otherwise middle-right.
        val x0 = (DungeonHudState.panelX ?: (screenW - MARGIN_RIGHT - PANEL_WIDTH))
            .coerceIn(0, (screenW - PANEL_WIDTH).coerceAtLeast(0))
        val dragged = DungeonHudState.panelY != null
        // The clamp subtracts an extra PAD so the saved position leaves a small gap above the
        // screen bottom. When the screen is shorter than the panel, coerceAtLeast(0) pins the
        // panel to the top.
        var y0 = (DungeonHudState.panelY ?: ((screenH - fixedH) / 2))
            .coerceIn(0, (screenH - fixedH - PAD).coerceAtLeast(0))

        // Clip tasks that don't fit and show a "+N more" line instead. A dragged panel
        // keeps its spot; a centred one centres the whole stack.
        val tasks = DungeonHudState.tasks
        // The 8 keeps a bottom margin under the panel. The y0 used here is only provisional; for a
        // centred panel it came from fixedH alone, so a long list may end up clipped more than the
        // final position needs.
        val availableForTasks = screenH - 8 - y0 - fixedH - PAD
        var visibleTasks = tasks.size
        var truncated = 0
        if (tasks.size * TASK_ROW_H > availableForTasks) {
            // The 10 reserves room for the "+N more" line, which takes 11 in tasksH. With 90px
            // free and 16px rows, (90 - 10) / 16 gives 5 rows. This can drop to 0, so every task
            // may end up inside the count.
            visibleTasks = ((availableForTasks - 10) / TASK_ROW_H).coerceAtLeast(0)
            truncated = tasks.size - visibleTasks
        }
        val tasksH = visibleTasks * TASK_ROW_H + (if (truncated > 0) 11 else 0)
        val panelH = fixedH + tasksH + PAD / 2
        // A centred panel is re-centred on its final height, so the task list cannot push it
        // off-centre; a dragged panel keeps its clamped y and only shrinks. Example: screen 240,
        // panel 120 gives y0 = 60.
        y0 = (if (dragged) y0 else (screenH - panelH) / 2).coerceIn(0, (screenH - panelH).coerceAtLeast(0))

        val y1 = y0 + panelH
        val contentX = x0 + PAD
        val contentW = PANEL_WIDTH - 2 * PAD
        val contentRight = contentX + contentW

        // Export the drawn bounds; toasts stack beneath them.
        DungeonHudState.setPanelRect(x0, y0, PANEL_WIDTH, panelH)

        // Frame: a dark fill under a 1px accent frame with a brighter top edge, a
        // translucent content area, and a softened header band.
        fillRounded(g, x0, y0, x0 + PANEL_WIDTH, y1, PANEL_BASE)
        // The sheen band covers only the title row and the optional chip row. The -2 pulls its
        // edge up a little from the first content row.
        val headerBandBottom = y0 + PAD + TITLE_ROW_H + (if (hasChips) CHIP_ROW_H else 0) - 2
        g.method_25294(x0 + 1, y0 + 1, x0 + PANEL_WIDTH - 1, headerBandBottom, HEADER_SHEEN)
        g.method_25294(x0 + 1, headerBandBottom, x0 + PANEL_WIDTH - 1, y1 - 1, CONTENT_SHADE)
        g.method_25294(x0 + 1, y0, x0 + PANEL_WIDTH - 1, y0 + 1, argb(0xE6, accent)) // top
        g.method_25294(x0, y0 + 1, x0 + 1, y1 - 1, argb(0x55, accent))                // left
        g.method_25294(x0 + PANEL_WIDTH - 1, y0 + 1, x0 + PANEL_WIDTH, y1 - 1, argb(0x55, accent)) // right
        g.method_25294(x0 + 1, y1 - 1, x0 + PANEL_WIDTH - 1, y1, argb(0x40, accent))  // bottom

        var y = y0 + PAD

        // Title: category in its accent colour, scaled up over the vanilla font
        // (matrix scale anchored at the title's pixel-left, ellipsized so a long
        // category can never bleed past the panel frame).
        val title = ellipsize(font, smallCaps(panelTitle()), ((contentW - 1) / TITLE_SCALE).toInt())
        // Push and pop keep the translate and scale confined to the title. Without them, every
        // later row would be drawn scaled.
        g.method_51448().method_22903()
        g.method_51448().method_46416(contentX.toFloat(), y.toFloat(), 0f)
        g.method_51448().method_22905(TITLE_SCALE, TITLE_SCALE, 1f)
        g.method_51433(font, title, 0, 0, argb(0xFF, accent), true)
        g.method_51448().method_22909()
        y += TITLE_ROW_H

        if (hasChips) {
            renderChips(g, font, contentX, contentRight, y, accent, now)
            y += CHIP_ROW_H
        }

        renderLives(g, font, contentX, contentRight, y, now)
        y += LIVES_ROW_H

        if (showTimer) {
            renderTimer(g, font, contentX, contentRight, y, accent, now)
            y += TIMER_ROW_H
        }

        // Divider between the still rows and the task list.
        g.method_25294(contentX, y + 2, contentRight, y + 3, argb(0x4D, accent))
        y += DIVIDER_H

        // Task rows.
        for (i in 0 until visibleTasks) {
            renderTask(g, font, i, tasks[i], contentX, contentRight, y, accent, now)
            y += TASK_ROW_H
        }
        if (truncated > 0) {
            g.method_51433(font, smallCaps("+$truncated more…"), contentX, y, TEXT_MUTED, false)
        }
    }

    /** Hard-mode mark and stage chip from the left edge, streak chip at the right edge. */
    private fun renderChips(g: class_332, font: class_327, left: Int, right: Int, y: Int, accent: Int, now: Long) {
        var cx = left
        // Hard mode: Cobblemon's alpha-symbol glyph.
        if (DungeonHudState.hardMode) {
            RenderSystem.enableBlend()
            // The texture is read as a full 58×61 image and drawn scaled into a 12×13 slot. Blend
            // is enabled so the glyph's transparent pixels show through.
            g.method_25293(ALPHA_SYMBOL, cx, y - 1, ALPHA_SYMBOL_W, ALPHA_SYMBOL_H, 0f, 0f, 58, 61, 58, 61)
            RenderSystem.disableBlend()
            cx += ALPHA_SYMBOL_W + 4
        }
        if (DungeonHudState.bossFightStarted && DungeonHudState.bossStage > 1) {
            val pulse = 0.65f + 0.35f * (0.5f + 0.5f * sin(now / 150.0).toFloat())
            drawChip(
                g, font, cx, y, smallCaps("STAGE ${DungeonHudState.bossStage}"), accent,
                (pulse * 0xFF).toInt()
            )
        }
        if (DungeonHudState.streak > 0) {
            val label = "★ ${DungeonHudState.streak}"
            val w = font.method_1727(label) + 8
            drawChip(g, font, right - w, y, label, GOLD, 0xFF)
        }
    }

    /** A small tinted pill; returns its right edge. */
    private fun drawChip(
        g: class_332, font: class_327, x: Int, y: Int, label: String, rgb: Int, alpha: Int
    ): Int {
        val w = font.method_1727(label) + 8
        val h = CHIP_ROW_H - 3
        // Chip alpha scales the fill (0x38) and the top edge (0x80) proportionally. At alpha 0xFF,
        // for example, the fill is 0x38.
        fillRounded(g, x, y, x + w, y + h, argb(0x38 * alpha / 0xFF, rgb))
        g.method_25294(x + 1, y, x + w - 1, y + 1, argb(0x80 * alpha / 0xFF, rgb))
        // The label alpha is floored at 0x10 so the text never fully disappears while the stage
        // chip pulses.
        g.method_51433(font, label, x + 4, y + 2, argb(alpha.coerceAtLeast(0x10), rgb), false)
        return x + w
    }

    private fun renderLives(g: class_332, font: class_327, left: Int, right: Int, y: Int, now: Long) {
        if (DungeonHudState.maxLives <= 0) return
        // Hit flash: a red wash behind the row plus a fading scale pop.
        val flashT = ((DungeonHudState.livesFlashUntilMillis - now) / 750f).coerceIn(0f, 1f)
        // The push sits outside the flash branch, so the pop at the end stays balanced whether or
        // not the pop-out scale is applied.
        g.method_51448().method_22903()
        if (flashT > 0f) {
            val s = 1f + 0.15f * flashT
            val pivotX = left.toFloat()
            val pivotY = (y + 4).toFloat()
            // Translate to the pivot, scale, then translate back, so the hearts grow from the
            // row's left edge rather than from the screen origin. At flashT = 1 they are 15%
            // larger.
            g.method_51448().method_46416(pivotX, pivotY, 0f)
            g.method_51448().method_22905(s, s, 1f)
            g.method_51448().method_46416(-pivotX, -pivotY, 0f)
            g.method_25294(left - 2, y - 2, right + 2, y + 9, argb((80 * flashT).toInt(), RED))
        }
        // Up to 10 lives are drawn as individual hearts. Above that they are shown as a count,
        // e.g. "❤ ×7/12", so the row cannot overflow the panel width.
        if (DungeonHudState.maxLives <= 10) {
            val heartW = font.method_1727("❤") + 2
            for (i in 0 until DungeonHudState.maxLives) {
                val color = if (i < DungeonHudState.lives) argb(0xFF, RED) else HEART_LOST
                g.method_51433(font, "❤", left + i * heartW, y, color, false)
            }
        } else {
            g.method_51433(font, "❤ ×${DungeonHudState.lives}", left, y, argb(0xFF, RED), false)
            val maxText = "/${DungeonHudState.maxLives}"
            g.method_51433(font, maxText, left + font.method_1727("❤ ×${DungeonHudState.lives}") + 1, y, TEXT_MUTED, false)
        }
        g.method_51448().method_22909()
    }

    private fun renderTimer(g: class_332, font: class_327, left: Int, right: Int, y: Int, accent: Int, now: Long) {
        if (DungeonHudState.bossFightStarted) {
            g.method_51433(font, smallCaps("BOSS FIGHT"), left, y + 1, argb(0xFF, accent), true)
            return
        }
        val remainingMillis = DungeonHudState.displayedRemainingMillis(now)
        // The remaining time is rounded up to whole seconds, so "0:00" appears only at zero. For
        // example, 1 ms left shows as "0:01".
        val totalSeconds = ((remainingMillis + 999) / 1000).toInt()
        val text = String.format("%d:%02d", totalSeconds / 60, totalSeconds % 60)
        val textW = font.method_1727(text)

        // The limit is floored at 1 to avoid dividing by zero when no time limit is set.
        val limit = DungeonHudState.timeLimitSeconds.coerceAtLeast(1)
        val frac = (remainingMillis / 1000f / limit).coerceIn(0f, 1f)
        val urgent = totalSeconds <= 60
        // Inside the final minute, alpha pulses between 0.55 and 1.0 of full brightness, on a sine
        // with a period of about 1.1 s.
        val alpha = if (urgent) (0xFF * (0.55f + 0.45f * (0.5f + 0.5f * sin(now / 180.0).toFloat()))).toInt() else 0xFF

        // Depleting bar with a lit 1px top edge, coloured by the remaining fraction.
        val barRight = right - textW - 5
        val barY = y + 2
        g.method_25294(left, barY, barRight, barY + 5, BAR_TRACK)
        val fillW = ((barRight - left) * frac).toInt()
        if (fillW > 0) {
            g.method_25294(left, barY, left + fillW, barY + 5, argb(alpha, timerColor(frac)))
            g.method_25294(left, barY, left + fillW, barY + 1, argb(0x55 * alpha / 0xFF, 0xFFFFFF))
        }

        // The text alpha is floored at 0x60 so the digits stay readable at the trough of the
        // pulse.
        val textColor = if (urgent) argb(alpha.coerceAtLeast(0x60), 0xFF6B5A) else TEXT_PRIMARY
        g.method_51433(font, text, right - textW, y, textColor, false)
    }

    private fun renderTask(
        g: class_332,
        font: class_327,
        index: Int,
        task: HudTask,
        left: Int,
        right: Int,
        y: Int,
        accent: Int,
        now: Long
    ) {
        // A task is complete only when required is greater than 0. A task with required = 0
        // therefore never shows as done, even though its count shows 0/0.
        val complete = task.required > 0 && task.completed >= task.required
        val a = if (complete) 0x99 else 0xFF

        // Progress jumped up within the flash window: tint the row green and let it fade.
        val flashLeft = DungeonHudState.taskFlashUntilMillis(index) - now
        if (flashLeft > 0L) {
            // The flash fades linearly over 600 ms. Expiry times further ahead than that are
            // clamped to full strength.
            val ft = (flashLeft / 600f).coerceIn(0f, 1f)
            g.method_25294(left - 2, y - 1, right + 2, y + TASK_ROW_H - 3, argb((0x46 * ft).toInt(), GREEN))
        }

        // Leading glyph: green check when done, otherwise an accent 1px diamond
        // bullet (no font dependency, crisp at GUI scale).
        val iconW = 10
        if (complete) {
            g.method_51433(font, "✔", left, y, argb(a, GREEN), false)
        } else {
            drawDiamond(g, left + 3, y + 4, argb(a, accent))
        }

        // Right-aligned "completed/required".
        val countText = "${task.completed}/${task.required}"
        val countW = font.method_1727(countText)
        g.method_51433(font, countText, right - countW, y, argb(a, if (complete) GREEN else accent), false)

        // Description, fitted to the space left of the count.
        val maxDescW = (right - countW - 4) - (left + iconW)
        val desc = ellipsize(font, smallCaps(task.description), maxDescW.coerceAtLeast(0))
        g.method_51433(font, desc, left + iconW, y, argb(a, TEXT_PRIMARY), false)

        // Progress bar filled to the state's displayed progress.
        val barY = y + 10
        g.method_25294(left, barY, right, barY + 2, BAR_TRACK)
        val fillW = ((right - left) * DungeonHudState.taskDisplayProgress(index).coerceIn(0f, 1f)).toInt()
        if (fillW > 0) g.method_25294(left, barY, left + fillW, barY + 2, argb(a, if (complete) GREEN else accent))
    }

    // --- Toasts -------------------------------------------------------------

    /**
     * Player toasts: slim rows that slide in from the right (ease-out-back) and fade
     * on the way out, stacked directly below the panel.
     */
    private fun renderToasts(g: class_332, font: class_327, partialTick: Float) {
        val toasts = DungeonHudState.toasts
        if (toasts.isEmpty()) return
        val accent = accentColor()
        val x0Base = DungeonHudState.panelRectX
        var y = DungeonHudState.panelRectY + DungeonHudState.panelRectH + TOAST_GAP + 1

        for (toast in toasts) {
            // Toasts that would cross the screen bottom are not drawn, and neither is any toast
            // after them.
            if (y + TOAST_H > g.method_51443()) break // screen cap
            val age = toast.ageTicks + partialTick
            // The shown toast lifetime is 90 ticks. The slide-in lasts 7 ticks and the fade covers
            // the last 12 ticks.
            if (age >= 90f) continue // expired but not yet pruned

            val eased = easeOutBack((age / 7f).coerceIn(0f, 1f))
            val fadeStart = 90f - 12f
            val alphaF = if (age > fadeStart) ((90f - age) / 12f).coerceIn(0f, 1f) else 1f
            // A faded toast still keeps its slot, so the toasts below it don't jump up before it
            // is pruned.
            if (alphaF <= MIN_VISIBLE_ALPHA) {
                y += TOAST_H + TOAST_GAP
                continue
            }
            // The alpha floor of 0x10 is reached only just above MIN_VISIBLE_ALPHA, because
            // anything below that was already skipped.
            val alpha = (alphaF * 0xFF).toInt().coerceIn(0x10, 0xFF)
            // easeOutBack overshoots past 1, so x0 briefly goes left of the panel edge before
            // settling back. That overshoot is the spring.
            val x0 = x0Base + ((1f - eased) * TOAST_SLIDE_PX).toInt()
            val x1 = x0 + PANEL_WIDTH
            val y1 = y + TOAST_H

            fillRounded(g, x0, y, x1, y1, argb(0xCC * alpha / 0xFF, 0x0E1116))
            g.method_25294(x0, y + 1, x0 + 2, y1 - 1, argb(0xE6 * alpha / 0xFF, accent)) // accent spine
            g.method_25294(x0 + 2, y, x1 - 1, y + 1, argb(0x30 * alpha / 0xFF, 0xFFFFFF)) // lit top edge

            // Player head, faded with the toast.
            RenderSystem.enableBlend()
            RenderSystem.defaultBlendFunc()
            // The shader colour fades the head with the toast. It must be reset to white
            // afterwards, or later draws stay tinted.
            g.method_51422(1f, 1f, 1f, alphaF)
            class_7532.method_52722(g, skinFor(toast.playerId), x0 + 4, y + 3, 12)
            g.method_51422(1f, 1f, 1f, 1f)
            RenderSystem.disableBlend()

            val textY = y + 5
            val label = smallCaps(toast.label)
            val labelX = x0 + 4 + 12 + 4
            g.method_51433(font, label, labelX, textY, argb(alpha, accent), false)
            val nameRight = x1 - PAD
            val maxNameW = nameRight - (labelX + font.method_1727(label) + 5)
            // The name is drawn only if more than 8px remain after the label, which avoids showing
            // just an ellipsis.
            if (maxNameW > 8) {
                val name = ellipsize(font, smallCaps(toast.playerName), maxNameW)
                g.method_51433(font, name, nameRight - font.method_1727(name), textY, argb(alpha, TEXT_MUTED), false)
            }
            y += TOAST_H + TOAST_GAP
        }
    }

    // --- Level banner -------------------------------------------------------

    /**
     * The banner title springs into place with an ease-out-back scale, lingers
     * briefly, and fades out, all on the banner's own tick clock.
     */
    private fun renderBanner(g: class_332, font: class_327, partialTick: Float) {
        val banner = DungeonHudState.banner ?: return
        val age = banner.ageTicks + partialTick
        // The banner lives for 70 ticks. It scales in over the first 8 and fades over the last 12.
        if (age >= 70f) return

        val eased = easeOutBack((age / 8f).coerceIn(0f, 1f))
        val fadeStart = 70f - 12f
        val alphaF = if (age > fadeStart) ((70f - age) / 12f).coerceIn(0f, 1f) else 1f
        if (alphaF <= MIN_VISIBLE_ALPHA) return
        val alpha = (alphaF * 0xFF).toInt().coerceIn(0x10, 0xFF)

        val cx = g.method_51421() / 2
        val cy = (g.method_51443() * 0.28f).toInt()
        // The scale runs from 1.2 at the first frame to 2.0 once landed, briefly overshooting past
        // 2.0 on the ease.
        val scale = 2.0f * (0.6f + 0.4f * eased) // grows slightly as it lands
        val title = smallCaps(banner.title)

        g.method_51448().method_22903()
        g.method_51448().method_46416(cx.toFloat(), cy.toFloat(), 0f)
        g.method_51448().method_22905(scale, scale, 1f)
        // Text is drawn at y = -lineHeight/2 after the translate, so it is vertically centred on
        // cy.
        g.method_25300(font, title, 0, -font.field_2000 / 2, argb(alpha, banner.color))
        g.method_51448().method_22909()

        // Accent rules flanking the title easing out to either side.
        val lineLen = (36f * eased).toInt()
        if (lineLen > 1) {
            // The title width is measured unscaled, so it is multiplied by scale to match the
            // drawn size.
            val titleHalfW = (font.method_1727(title) * scale / 2f).toInt()
            val gap = 8
            val lineColor = argb((alpha * 0.85f).toInt(), banner.color)
            g.method_25294(cx - titleHalfW - gap - lineLen, cy, cx - titleHalfW - gap, cy + 1, lineColor)
            g.method_25294(cx + titleHalfW + gap, cy, cx + titleHalfW + gap + lineLen, cy + 1, lineColor)
        }
        if (banner.subtitle.isNotBlank()) {
            val subY = cy + (font.field_2000 * scale / 2f).toInt() + 5
            g.method_25300(font, smallCaps(banner.subtitle), cx, subY, argb(alpha, 0xFFFFFF))
        }
    }

    // --- Confetti -----------------------------------------------------------

    /**
     * Pixel confetti. This only interpolates between the particles' last two
     * positions and fades them out with their remaining life.
     */
    private fun renderParticles(g: class_332, partialTick: Float) {
        val particles = DungeonHudState.particles
        if (particles.isEmpty()) return
        for (p in particles) {
            // A particle's remaining life maps linearly to its alpha. The y and x are interpolated
            // between ticks using partialTick.
            val lifeF = (p.life.toFloat() / p.maxLife).coerceIn(0f, 1f)
            val alpha = (0xFF * lifeF).toInt()
            if (alpha <= 0x08) continue // too faint to draw
            val x = (p.prevX + (p.x - p.prevX) * partialTick).toInt()
            val y = (p.prevY + (p.y - p.prevY) * partialTick).toInt()
            g.method_25294(x, y, x + p.size, y + p.size, argb(alpha, p.color))
        }
    }

    // --- Vignette -----------------------------------------------------------

    /**
     * Coloured pulse at the screen edges. Top and bottom are gradients fading toward
     * the centre; the sides are quantized strips, so the centre stays clear.
     */
    private fun renderVignette(g: class_332, now: Long) {
        val alphaF = DungeonHudState.vignetteAlpha(now)
        // Near-zero vignette alpha is skipped entirely, which avoids many nearly invisible
        // full-screen fills.
        if (alphaF <= 0.015f) return
        val rgb = DungeonHudState.vignetteColor and 0xFFFFFF
        val w = g.method_51421()
        val h = g.method_51443()
        val edgeA = (alphaF * 0xFF).toInt().coerceIn(0, 0xFF)
        val edge = argb(edgeA, rgb)
        // This is the rgb with alpha 0. The gradient blends toward a transparent version of the
        // same colour, so it doesn't darken toward black.
        val clear = rgb // alpha 0: gradient toward the centre fades out

        // The top and bottom bands each cover 30% of the height. The side strips run only between
        // them, so the corners are never filled twice.
        val bandV = (h * 0.30f).toInt().coerceAtLeast(1)
        g.method_25296(0, 0, w, bandV, edge, clear) // top
        g.method_25296(0, h - bandV, w, h, clear, edge) // bottom
        val bandH = (w * 0.18f).toInt().coerceAtLeast(1)
        // Sides: 10 quantized strips fading from the edge inward.
        val strips = 10
        for (i in 0 until strips) {
            // Strip alpha falls from 0.75 × edge at the outside toward 0. With 10 strips, strip 0
            // is at 0.7125 × edge and strip 9 at 0.0375 × edge.
            val stripA = (edgeA * 0.75f * (1f - (i + 0.5f) / strips)).toInt()
            if (stripA <= 0x02) continue
            val c = argb(stripA, rgb)
            // Integer splitting lets the strips tile bandH exactly, with no gaps or overlaps.
            val xa0 = bandH * i / strips
            val xa1 = bandH * (i + 1) / strips
            g.method_25294(xa0, bandV, xa1, h - bandV, c) // left
            g.method_25294(w - xa1, bandV, w - xa0, h - bandV, c) // right
        }
    }

    // --- Theming + helpers --------------------------------------------------

    private fun accentColor(): Int = accentFor(DungeonHudState.category)

    /** Accent colour for a dungeon category; unknown categories fall back to the default accent. */
    internal fun accentFor(category: String): Int = ACCENTS[category.lowercase()] ?: DEFAULT_ACCENT

    private fun panelTitle(): String {
        // "christmas2025" → "CHRISTMAS DUNGEON"; "ICE_1" → "ICE DUNGEON".
        val base = DungeonHudState.category.trimEnd { it.isDigit() }.trim('_', '-', ' ').uppercase()
        return if (base.isBlank()) "DUNGEON" else "$base DUNGEON"
    }

    /**
     * Skin for a toast's head: the tab list entry's skin, else the client's resolved
     * skin, else the default skin for the UUID.
     */
    private fun skinFor(uuid: UUID): class_8685 {
        val own = class_310.method_1551().method_1562()?.method_2871(uuid)?.method_52810()
        // The order of preference is the tab-list skin, then DeltaSkins, then the default skin for
        // the UUID.
        return own ?: DeltaSkins.resolve(uuid) ?: class_1068.method_4648(uuid)
    }

    /** Bar colour by remaining fraction: green at half or more, yellow to green above a fifth, red to yellow below. */
    private fun timerColor(frac: Float): Int = when {
        frac >= 0.5f -> GREEN
        // Between 0.2 and 0.5 the colour blends from yellow to green. Below 0.2 it goes from red
        // to yellow, e.g. frac 0.35 is halfway between yellow and green.
        frac >= 0.2f -> lerpColor(0xFFE14A, GREEN, (frac - 0.2f) / 0.3f)
        else -> lerpColor(0xE5533C, 0xFFE14A, (frac / 0.2f).coerceIn(0f, 1f))
    }

    /** Tiny 5px-tall diamond centred on (cx, cy). */
    internal fun drawDiamond(g: class_332, cx: Int, cy: Int, color: Int) {
        g.method_25294(cx, cy - 2, cx + 1, cy - 1, color)
        g.method_25294(cx - 1, cy - 1, cx + 2, cy, color)
        g.method_25294(cx - 2, cy, cx + 3, cy + 1, color)
        g.method_25294(cx - 1, cy + 1, cx + 2, cy + 2, color)
        g.method_25294(cx, cy + 2, cx + 1, cy + 3, color)
    }

    /** A filled rect with its corners clipped off (3px+ wide and tall), else a plain fill. */
    internal fun fillRounded(g: class_332, x0: Int, y0: Int, x1: Int, y1: Int, color: Int) {
        // Rects under 3px cannot lose their corners without leaving gaps, so they are filled
        // plainly.
        if (x1 - x0 < 3 || y1 - y0 < 3) {
            g.method_25294(x0, y0, x1, y1, color)
            return
        }
        g.method_25294(x0 + 1, y0, x1 - 1, y0 + 1, color)
        g.method_25294(x0, y0 + 1, x1, y1 - 1, color)
        g.method_25294(x0 + 1, y1 - 1, x1 - 1, y1, color)
    }

    /** Widest prefix of [text] that fits [maxWidth] after the ellipsis, with "…" appended. */
    private fun ellipsize(font: class_327, text: String, maxWidth: Int): String {
        if (font.method_1727(text) <= maxWidth) return text
        val ellipsis = "…"
        // The budget is floored at 0, so very narrow widths yield just "…".
        val budget = (maxWidth - font.method_1727(ellipsis)).coerceAtLeast(0)
        return font.method_27523(text, budget) + ellipsis
    }

    /** Overshooting ease-out — the spring that makes the banner and toasts feel alive. */
    private fun easeOutBack(t: Float): Float {
        val c1 = 1.70158f
        val c3 = c1 + 1f
        val x = t - 1f
        // This is the standard back easing with overshoot constant 1.70158. It gives 0 at t=0 and
        // 1 at t=1, and peaks around 1.1 in between.
        return 1f + c3 * x * x * x + c1 * x * x
    }

    /** Packs an 8-bit [alpha] over a 0xRRGGBB [rgb] color into an ARGB int. */
    internal fun argb(alpha: Int, rgb: Int): Int = (alpha.coerceIn(0, 255) shl 24) or (rgb and 0xFFFFFF)

    /** Linear blend between two 0xRRGGBB colors, [t] in 0..1; the result has no alpha. */
    internal fun lerpColor(from: Int, to: Int, t: Float): Int {
        val clamped = t.coerceIn(0f, 1f)
        val r = (((from shr 16) and 0xFF) + (((to shr 16) and 0xFF) - ((from shr 16) and 0xFF)) * clamped).toInt()
        val g = (((from shr 8) and 0xFF) + (((to shr 8) and 0xFF) - ((from shr 8) and 0xFF)) * clamped).toInt()
        val b = ((from and 0xFF) + ((to and 0xFF) - (from and 0xFF)) * clamped).toInt()
        return (r shl 16) or (g shl 8) or b
    }
}

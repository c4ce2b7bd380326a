/*
 * Draws a slanted battle-speed pill with a speed multiplier and a hover tooltip, and turns clicks
 * on it into speed changes. Both render and mouseClicked read the current state from
 * BattleSpeedClient, work out the pill's position with layout, then hit-test it with isHovered.
 * Nothing is cached between frames, so position and state are worked out again on every call.
 * Callers should pass the same tallMenuOpen to both methods so the clickable area matches the
 * drawn one.
 */
package com.dorsalio.deltaclient.gui.battle.update.battle.widgets

import com.cobblemon.mod.common.api.text.bold
import com.cobblemon.mod.common.client.render.drawScaledText
import com.dorsalio.deltaclient.battle.BattleSpeedClient
import com.dorsalio.deltaclient.network.battle.BattleSpeedStatePacket

import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_5481

/**
 * The in-battle speed control: a small slanted pill placed to the right of the turn
 * counter, or in a fallback position below it when the row has no room left before
 * the nameplate tile. Hovering shows a tooltip; clicking cycles the speed when this
 * client controls it.
 */
class BattleSpeedButton {

    /**
     * Where this frame's pill sits. Rendering, clicking and hovering all use the same
     * geometry.
     */
    private class Layout(val left: Int, val top: Int)

    /**
     * Where the pill should go this frame, or `null` for nowhere.
     *
     * With `tallMenuOpen` there is no fallback position: the pill only shows when it
     * fits beside the turn counter.
     */
    private fun layout(tallMenuOpen: Boolean): Layout? {
        val screenWidth = class_310.method_1551().method_22683().method_4486()
        val midX = screenWidth / 2
        /**
         * The top row is the rightmost row, because lower rows shift left, so this test checks
         * only the top row. For a screen width of 400, midX is 200 and left is 244; 244 + 18 + 2 =
         * 264 fits under 400 - 133 = 267. Any width of 393 or more passes, and 392 fails.
         */
        val left = midX - 41 + TURN_COUNTER_WIDTH + GAP
        if (left + ROW_WIDTH + GAP <= screenWidth - NAMEPLATE_RESERVE) {
            return Layout(left, TOP)
        }
        if (tallMenuOpen) return null
        // The fallback position needs enough width left over beside the 312px span.
        if (screenWidth - 312 < 27) {
            return null
        }
        /**
         * For a width of 392 this gives 196 - 9 + 4 = 191.
         */
        return Layout(midX - (ROW_WIDTH / 2) + 4, FALLBACK_TOP)
    }

    private fun isHovered(layout: Layout, mouseX: Double, mouseY: Double): Boolean {
        // floor comes before toInt so that a point just above the top gives row -1. toInt alone
        // would round it toward zero into row 0.
        val row = Math.floor(mouseY - layout.top).toInt()
        if (row !in 0 until HEIGHT) return false
        // Each row of the slanted pill starts `row` px further left.
        val rowLeft = layout.left - row
        // One pixel of slack on each side. With left 244 and row 3, rowLeft is 241 and x from 240
        // up to, but not including, 260 hits.
        return mouseX >= rowLeft - 1 && mouseX < rowLeft + ROW_WIDTH + 1
    }

    fun render(context: class_332, mouseX: Int, mouseY: Int, opacity: Float, tallMenuOpen: Boolean) {
        val state = BattleSpeedClient.currentState() ?: return
        // Below MIN_OPACITY nothing is drawn. The hover tooltip is skipped too.
        if (opacity < MIN_OPACITY) return
        val layout = layout(tallMenuOpen) ?: return
        val hovered = isHovered(layout, mouseX.toDouble(), mouseY.toDouble())
        val alpha = (opacity * 255).toInt().coerceIn(0, 255)
        // The hover shade appears only when the speed can be changed, but the tooltip still shows
        // for any hover.
        val plate = argb(alpha, if (hovered && state.controllable) PLATE_HOVER else PLATE)
        val speed = state.currentSpeed
        val accent = accentFor(speed)

        // Slanted plate, with an accent stripe on the bottom row when sped up.
        for (row in 0 until HEIGHT) {
            val x0 = layout.left - row
            val colour = if (accent != null && row == HEIGHT - 1) argb(alpha, accent) else plate
            // Each row is one pixel tall and starts one pixel further left than the row above, so
            // the bottom row sits 8px left of the top row.
            context.method_25294(x0, layout.top + row, x0 + ROW_WIDTH, layout.top + row + 1, colour)
        }

        // Shown as a multiplier rather than a word.
        drawScaledText(
            context,
            text = class_2561.method_43470("${speed}x").bold(),
            x = layout.left - 4 + ROW_WIDTH / 2,
            y = layout.top + (HEIGHT - 7) / 2 + 1,
            scale = TEXT_SCALE,
            opacity = opacity,
            centered = true,
            colour = accent ?: TEXT_MUTED,
            shadow = true
        )

        // The tooltip is drawn last, after the plate and the label.
        if (hovered) renderTooltip(context, state, layout)
    }

    /**
     * Consumes the click on a hit and passes it through off it. Only a controllable
     * state cycles the speed, with the UI button click sound.
     */
    fun mouseClicked(mouseX: Double, mouseY: Double, tallMenuOpen: Boolean): Boolean {
        val state = BattleSpeedClient.currentState() ?: return false
        val layout = layout(tallMenuOpen) ?: return false
        if (!isHovered(layout, mouseX, mouseY)) return false
        // Short-circuiting means cycle is never called on a state that can't be controlled. The
        // click sound plays only when cycle reports true, but the click is consumed either way.
        if (state.controllable && BattleSpeedClient.cycle()) {
            class_310.method_1551().method_1483().method_4873(
                class_1109.method_47978(class_3417.field_15015, 1.0f)
            )
        }
        return true
    }

    private fun renderTooltip(context: class_332, state: BattleSpeedStatePacket, layout: Layout) {
        val mc = class_310.method_1551()
        val font = mc.field_1772
        val lines = ArrayList<Pair<class_5481, Int>>()
        val speed = state.currentSpeed
        val accent = accentFor(speed)
        // Only speeds of 2 and up get an accent, so 1 or lower reads as normal.
        val title = if (accent == null) "Battle speed: normal" else "Battle speed: ${speed}x"
        lines.add(class_2561.method_43470(title).bold().method_30937() to (accent ?: TEXT_PRIMARY))
        val control = when {
            state.controllable -> "Click to change the speed."
            state.controllerName.isNotBlank() -> "${state.controllerName} controls the battle speed."
            else -> "Only the run leader controls the battle speed."
        }
        lines.add(class_2561.method_43470(control).method_30937() to TEXT_PRIMARY)

        // The extra pixel spaces the lines apart. The height below subtracts it once, because the
        // last line needs no gap after it.
        val pxPerLine = font.field_2000 + 1
        val textWidth = lines.maxOf { font.method_30880(it.first) }
        // A text width of 120 gives ceil(90) + 8 = 98.
        val w = kotlin.math.ceil(textWidth * TOOLTIP_SCALE).toInt() + TOOLTIP_PAD * 2
        val h = kotlin.math.ceil((lines.size * pxPerLine - 1) * TOOLTIP_SCALE).toInt() + TOOLTIP_PAD * 2

        // Opens below the pill, centred on it and kept inside the screen.
        val screenWidth = mc.method_22683().method_4486()
        // The upper bound is held at 2 or more so that coerceIn still has a valid range when the
        // tooltip is wider than the screen. In that case it pins the tooltip to x = 2.
        val x0 = (layout.left - 4 + ROW_WIDTH / 2 - w / 2).coerceIn(2, (screenWidth - w - 2).coerceAtLeast(2))
        val y0 = layout.top + HEIGHT + 3

        context.method_51448().method_22903()
        // The Z offset lifts the whole tooltip in front of what is drawn around it. The two calls
        // at the end undo this and the inner text transform.
        context.method_51448().method_22904(0.0, 0.0, TOOLTIP_Z)
        val base = argb(240, PLATE)
        // The top and bottom strips are inset by one pixel and the middle block spans the full
        // width, which cuts off the four corner pixels.
        context.method_25294(x0 + 1, y0, x0 + w - 1, y0 + 1, base)
        context.method_25294(x0, y0 + 1, x0 + w, y0 + h - 1, base)
        context.method_25294(x0 + 1, y0 + h - 1, x0 + w - 1, y0 + h, base)
        // A one-pixel accent line just inside the top edge, muted at normal speed.
        context.method_25294(x0 + 1, y0 + 1, x0 + w - 1, y0 + 2, argb(176, accent ?: TEXT_MUTED))

        context.method_51448().method_22903()
        // Translate first, then scale, so each line's y of i * pxPerLine is in unscaled font units
        // and shrinks by TOOLTIP_SCALE together with the text.
        context.method_51448().method_46416((x0 + TOOLTIP_PAD).toFloat(), (y0 + TOOLTIP_PAD).toFloat(), 0f)
        context.method_51448().method_22905(TOOLTIP_SCALE, TOOLTIP_SCALE, 1f)
        lines.forEachIndexed { i, (line, colour) ->
            context.method_51430(font, line, 0, i * pxPerLine, argb(255, colour), true)
        }
        context.method_51448().method_22909()
        context.method_51448().method_22909()
    }

    /**
     * Accent colour for a sped-up battle, or `null` at normal speed.
     */
    private fun accentFor(speed: Int): Int? = when {
        // Checked in order: 3 and up is fast, 2 is the plain accent.
        speed >= 3 -> ACCENT_FAST
        speed > 1 -> ACCENT
        else -> null
    }

    /**
     * The top byte holds the clamped alpha, and rgb is cut to 24 bits; for example, argb(240,
     * 0x2F2F2F) is 0xF02F2F2F.
     */
    private fun argb(alpha: Int, rgb: Int): Int =
        (alpha.coerceIn(0, 255) shl 24) or (rgb and 0x00FFFFFF)

    companion object {
        /** Width of the turn counter the pill sits beside. */
        private const val TURN_COUNTER_WIDTH = 83

        private const val TOP = 4

        // A height of 9 rows means the pill spans ROW_WIDTH + 8 pixels across. The label is
        // centred over the middle row, which starts 4px left of layout.left.
        private const val HEIGHT = 9
        private const val ROW_WIDTH = 18

        /** Gap kept between the pill and each of its two neighbours. */
        private const val GAP = 2

        /** Span at the right screen edge the pill must stay out of. */
        private const val NAMEPLATE_RESERVE = 133

        /** Top of the pill in the fallback position. */
        private const val FALLBACK_TOP = 41

        private const val TILE_CLEARANCE = 4
        private const val TEXT_SCALE = 0.75f

        // Colours are plain 24-bit RGB; argb adds the alpha when they are drawn.
        private const val PLATE = 0x2F2F2F
        private const val PLATE_HOVER = 0x4A4A4A
        private const val ACCENT = 0xFFD64A
        private const val ACCENT_FAST = 0xFF9F40
        private const val TEXT_PRIMARY = 0xE8ECF2
        private const val TEXT_MUTED = 0x9AA3B2
        private const val MIN_OPACITY = 0.1f

        // Depth at which the tooltip is drawn, in front of the rest of the battle UI.
        private const val TOOLTIP_Z = 500.0
        private const val TOOLTIP_PAD = 4
        private const val TOOLTIP_SCALE = 0.75f
    }
}

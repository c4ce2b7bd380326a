/*
 * Draws the pieces of an adventure GUI screen: live 3D monster portraits through Cobblemon's
 * profile renderer, nature-mint item icons, rounded plates, cells, buttons, chevrons, segmented
 * bars, scrollbars and scaled or ellipsized text, plus hover easing and click sounds. The
 * rectangle helpers take an IntArray laid out as [x0, y0, x1, y1], with the right and bottom edges
 * exclusive, and colours packed by argb. Two maps live as long as the screen and persist across
 * frames: idle-animation state keyed by species plus aspects, and resolved mint stacks keyed by
 * nature id. drawMonPortrait reads the partial tick from lastPartialTick instead of taking it as a
 * parameter.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.CobblemonSounds
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import net.minecraft.class_1109
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_437
import net.minecraft.class_5481
import net.minecraft.class_7923
import org.joml.Quaternionf
import org.joml.Vector3f
import kotlin.math.ceil
import kotlin.math.roundToInt

class AdventureScreen : class_437(class_2561.method_43473()) {

    companion object {
        /**
         * Kept in the companion so the value outlives any single screen instance and is shared by
         * all of them; internal, so other code in the module can read and set it.
         */
        internal var lastUserClosedSessionId: Int = 0
    }

    /**
     * Nothing here removes entries, so the map gains one for each distinct species and aspect
     * combination drawn while the screen is open.
     */
    private val monStates = HashMap<String, FloatingState>()     // per-mon idle-bob state
    private val mintCache = HashMap<String, class_1799>()        // resolved once per id, not per frame

    // Mint item for a chosen nature id: cobblemon:<id>_mint. A missing id falls back to
    // serious_mint, then to a plain vanilla item, so the grid never shows blanks.
    private fun mintStack(path: String): class_1799 = mintCache.getOrPut(path) {
        // For example, a path of "adamant" looks up cobblemon:adamant_mint; the comparison with
        // field_8162 on the next line is how a missing mint is detected.
        val specific = class_7923.field_41178.method_10223(class_2960.method_60654("cobblemon:${path}_mint"))
        val item = if (specific != class_1802.field_8162) specific
        else {
            val serious = class_7923.field_41178.method_10223(class_2960.method_60654("cobblemon:serious_mint"))
            if (serious != class_1802.field_8162) serious else class_1802.field_8407
        }
        class_1799(item)
    }
    /**
     * Handed to drawProfilePokemon as partialTicks, so portrait motion is interpolated by whatever
     * value was stored here last.
     */
    private var lastPartialTick = 0f

    // Live 3D monster render through Cobblemon's GUI model renderer. `aspects` carries the mon's
    // form/gender/shiny flags so the chosen costume renders.
    private fun drawMonPortrait(g: class_332, speciesId: String, aspects: List<String>, x: Int, y: Int, size: Int) {
        val species = resolveSpecies(speciesId) ?: return
        // Sorting makes the key independent of aspect order: ["shiny","female"] and
        // ["female","shiny"] both give "eevee|female,shiny" and share one FloatingState.
        val key = speciesId + "|" + aspects.sorted().joinToString(",")
        // The clip is inset by 1 px on each side so the model cannot draw over the portrait's
        // frame edge.
        g.method_44379(x + 1, y + 1, x + size - 1, y + size - 1)
        val pose = g.method_51448()
        pose.method_22903()
        // Everything scales from a 28 px reference: at size 28 the model anchors 2 px below the
        // top with scale 2.5; at size 56 the offset is 4 px and the scale 5.
        pose.method_22904(x + size / 2.0, y + 2.0 * size / 28.0, 0.0)
        val s = 2.5f * size / 28.0f
        pose.method_22905(s, s, 1f)
        // The FloatingState keeps each mon's idle animation between frames. Guarded so a render
        // failure leaves the portrait blank instead of crashing.
        runCatching {
            val renderable = RenderablePokemon(species, aspects.toSet())
            val rotation = Quaternionf().fromEulerXYZDegrees(Vector3f(13F, 35F, 0F))
            val floatingState = monStates.getOrPut(key) { FloatingState() }
            drawProfilePokemon(
                renderablePokemon = renderable,
                matrixStack = pose,
                rotation = rotation,
                state = floatingState,
                partialTicks = lastPartialTick,
                scale = 4.5f
            )
        }
        // The pop and the clip disable undo the push and the enable above in reverse order, and
        // they run even when the render throws, because runCatching swallows the exception.
        pose.method_22909()
        g.method_44380()
    }

    // ---- pokedata shell widgets ----
    private fun drawPlate(g: class_332, r: IntArray, accent: Int, hoverT: Float) {
        // A dark base at alpha 102 with a 1 px translucent white highlight along the top, inset 2
        // px so it stays inside the rounded corners.
        fillRounded(g, r[0], r[1], r[2], r[3], argb(102, 0))
        g.method_25294(r[0] + 2, r[1], r[2] - 2, r[1] + 1, argb(48, 0xFFFFFF))
        // The hover overlay scales with hoverT: at 0.5 the tint alpha is 10 and the border alpha
        // 96; coerceAtLeast(1) keeps a faint tint even when the product rounds down to 0.
        if (hoverT > 0.01f) {
            fillRounded(g, r[0], r[1], r[2], r[3], argb((20 * hoverT).toInt().coerceAtLeast(1), 0xFFFFFF))
            drawBorder(g, r, argb((192 * hoverT).toInt(), accent))
        }
    }

    private fun drawCell(g: class_332, r: IntArray, accent: Int, highlight: Boolean) {
        g.method_25294(r[0], r[1], r[2], r[3], argb(102, 0))
        // A highlighted cell gets a near-opaque accent border; any other cell gets a faint white
        // one.
        drawBorder(g, r, if (highlight) argb(230, accent) else argb(64, 0xFFFFFF))
    }

    private fun drawBorder(g: class_332, r: IntArray, color: Int) {
        // The left and right edges skip the top and bottom rows, so no pixel is filled twice and
        // translucent colours blend evenly.
        g.method_25294(r[0], r[1], r[2], r[1] + 1, color)
        g.method_25294(r[0], r[3] - 1, r[2], r[3], color)
        g.method_25294(r[0], r[1] + 1, r[0] + 1, r[3] - 1, color)
        g.method_25294(r[2] - 1, r[1] + 1, r[2], r[3] - 1, color)
    }

    // Button fill with 4px stepped corners; drawRoundedButtonBorder strokes the matching outline.
    private fun fillRoundedButton(g: class_332, r: IntArray, color: Int) {
        // A full-height centre band inset 4 px, then progressively shorter columns toward each
        // side make the stepped corners.
        g.method_25294(r[0] + 4, r[1], r[2] - 4, r[3], color)
        g.method_25294(r[0] + 2, r[1] + 1, r[0] + 4, r[3] - 1, color)
        g.method_25294(r[2] - 4, r[1] + 1, r[2] - 2, r[3] - 1, color)
        g.method_25294(r[0] + 1, r[1] + 2, r[0] + 2, r[3] - 2, color)
        g.method_25294(r[2] - 2, r[1] + 2, r[2] - 1, r[3] - 2, color)
        g.method_25294(r[0], r[1] + 4, r[0] + 1, r[3] - 4, color)
        g.method_25294(r[2] - 1, r[1] + 4, r[2], r[3] - 4, color)
    }

    private fun drawRoundedButtonBorder(g: class_332, r: IntArray, color: Int) {
        g.method_25294(r[0] + 4, r[1], r[2] - 4, r[1] + 1, color)
        g.method_25294(r[0] + 4, r[3] - 1, r[2] - 4, r[3], color)
        g.method_25294(r[0], r[1] + 4, r[0] + 1, r[3] - 4, color)
        g.method_25294(r[2] - 1, r[1] + 4, r[2], r[3] - 4, color)
        g.method_25294(r[0] + 2, r[1] + 1, r[0] + 4, r[1] + 2, color)
        g.method_25294(r[2] - 4, r[1] + 1, r[2] - 2, r[1] + 2, color)
        g.method_25294(r[0] + 1, r[1] + 2, r[0] + 2, r[1] + 4, color)
        g.method_25294(r[2] - 2, r[1] + 2, r[2] - 1, r[1] + 4, color)
        g.method_25294(r[0] + 2, r[3] - 2, r[0] + 4, r[3] - 1, color)
        g.method_25294(r[2] - 4, r[3] - 2, r[2] - 2, r[3] - 1, color)
        g.method_25294(r[0] + 1, r[3] - 4, r[0] + 2, r[3] - 2, color)
        g.method_25294(r[2] - 2, r[3] - 4, r[2] - 1, r[3] - 2, color)
    }

    // Right-pointing chevron drawn as stair-step pixels, built from short fills.
    private fun drawChevron(g: class_332, x: Int, cy: Int, hovered: Boolean) {
        // Each pass draws a 2×1 step: the upper arm descends from cy-4 and the lower arm rises
        // from cy+3 while both move right, so they meet at rows cy-1 and cy.
        val color = if (hovered) 0xFFFFFFFF.toInt() else 0xFF9AA3B2.toInt()
        for (i in 0 until 4) {
            g.method_25294(x + i, cy - 4 + i, x + i + 2, cy - 4 + i + 1, color)
            g.method_25294(x + i, cy + 3 - i, x + i + 2, cy + 3 - i + 1, color)
        }
    }

    private fun drawSegmentedBar(g: class_332, x: Int, y: Int, w: Int, h: Int, segments: Int, filled: Int, accent: Int) {
        if (segments <= 0) return
        val gap = 2
        // Float widths absorb the remainder: w=100 and 5 segments give (100-8)/5 = 18.4, so
        // segments start at x, x+20, x+41, x+61 and x+82 after rounding.
        val segW = ((w - gap * (segments - 1)).toFloat() / segments).coerceAtLeast(1f)
        var sx = x.toFloat()
        for (i in 0 until segments) {
            val x0 = sx.roundToInt()
            val x1 = (sx + segW).roundToInt()
            // A filled count at or below 0 leaves every segment empty; one at or above segments
            // fills them all.
            if (i < filled) {
                g.method_25294(x0, y, x1, y + h, argb(230, accent))
                g.method_25294(x0, y, x1, y + 1, argb(128, 0xFFFFFF))
            } else {
                g.method_25294(x0, y, x1, y + h, argb(102, 0))
            }
            sx += segW + gap
        }
    }

    private fun drawVerticalScrollbar(g: class_332, x: Int, top: Int, bottom: Int, scroll: Int, maxScroll: Int) {
        if (maxScroll <= 0) return
        val viewH = bottom - top
        val total = viewH + maxScroll
        // The thumb is proportional to the visible share: viewH 100 and maxScroll 300 give
        // 100*100/400 = 25 px, never less than 12.
        val thumbH = maxOf(12, viewH * viewH / total)
        // scroll is expected to lie in 0..maxScroll; scroll 150 of 300 places the thumb at top +
        // 75*150/300 = top + 37.
        val thumbY = top + (viewH - thumbH) * scroll / maxScroll
        g.method_25294(x, top, x + 3, bottom, argb(80, 0))
        g.method_25294(x, thumbY, x + 3, thumbY + thumbH, argb(192, 0xFFC94A))
    }

    // ---- small utils ----
    private fun fillRounded(g: class_332, x0: Int, y0: Int, x1: Int, y1: Int, color: Int) {
        val w = x1 - x0
        val h = y1 - y0
        // Below 6 px in either direction the inset corner columns would overlap, so a plain
        // rectangle is drawn instead.
        if (w < 6 || h < 6) {
            g.method_25294(x0, y0, x1, y1, color)
            return
        }
        g.method_25294(x0 + 2, y0, x1 - 2, y1, color)
        g.method_25294(x0 + 1, y0 + 1, x0 + 2, y1 - 1, color)
        g.method_25294(x1 - 2, y0 + 1, x1 - 1, y1 - 1, color)
        g.method_25294(x0, y0 + 2, x0 + 1, y1 - 2, color)
        g.method_25294(x1 - 1, y0 + 2, x1, y1 - 2, color)
    }

    // ---- scaled text helpers ----
    private fun sw(s: String, scale: Float): Int = ceil(field_22793.method_1727(s) * scale).toInt()

    private fun drawScaled(g: class_332, s: String, x: Int, y: Int, color: Int, scale: Float) {
        val p = g.method_51448()
        p.method_22903()
        p.method_22905(scale, scale, 1f)
        // The position is divided by the scale because it is applied inside the scaled matrix:
        // x=50 at scale 0.5 becomes 100 there and lands back at 50 on screen.
        g.method_51433(field_22793, s, Math.round(x / scale), Math.round(y / scale), color, true)
        p.method_22909()
    }

    private fun drawScaled(g: class_332, seq: class_5481, x: Int, y: Int, color: Int, scale: Float) {
        val p = g.method_51448()
        p.method_22903()
        p.method_22905(scale, scale, 1f)
        g.method_51430(field_22793, seq, Math.round(x / scale), Math.round(y / scale), color, true)
        p.method_22909()
    }

    private fun drawCenteredScaled(
        g: class_332,
        s: String,
        cx: Int,
        y: Int,
        color: Int,
        scale: Float,
        shadow: Boolean = true
    ) {
        val p = g.method_51448()
        p.method_22903()
        // Translating before scaling keeps cx and y in screen pixels while the half-width offset
        // below is in unscaled font pixels.
        p.method_46416(cx.toFloat(), y.toFloat(), 0f)
        p.method_22905(scale, scale, 1f)
        g.method_51433(field_22793, s, -field_22793.method_1727(s) / 2, 0, color, shadow)
        p.method_22909()
    }

    // Truncates text to fit `maxWidth` font pixels, ending it with an ellipsis.
    private fun ellipsize(text: String, maxWidth: Int): String {
        // Room for the ellipsis is reserved before trimming, clamped at 0 so a very narrow width
        // yields just the ellipsis.
        if (field_22793.method_1727(text) <= maxWidth) return text
        return field_22793.method_27523(
            text,
            (maxWidth - field_22793.method_1727("\u2026")).coerceAtLeast(0)
        ) + "\u2026"
    }

    private fun ellipsizeScaled(text: String, maxWidth: Int, scale: Float): String =
        ellipsize(text, (maxWidth / scale).toInt())

    private fun wrap(text: String, widthPx: Int, scale: Float): List<class_5481> =
        field_22793.method_1728(class_2561.method_43470(text), (widthPx / scale).toInt().coerceAtLeast(10))

    private fun hit(r: IntArray, x: Int, y: Int): Boolean =
        x >= r[0] && x < r[2] && y >= r[1] && y < r[3]

    // Eases a [FloatArray] hover lane toward its target by this frame's delta.
    private fun advanceHover(values: FloatArray, index: Int, hovered: Boolean, dt: Float) {
        // An out-of-range index is ignored instead of throwing.
        if (index !in values.indices) return
        val target = if (hovered) 1f else 0f
        // The easing factor is capped at 1: a dt of 0.05 closes 70% of the remaining gap, and any
        // dt of about 0.072 or more snaps straight to the target.
        val k = minOf(1f, dt * 14f)
        values[index] = values[index] + (target - values[index]) * k
    }

    /**
     * Alpha is clamped to 0..255 and any bits of rgb above 24 are dropped, so the two parts cannot
     * overlap.
     */
    private fun argb(alpha: Int, rgb: Int): Int = (alpha.coerceIn(0, 255) shl 24) or (rgb and 0xFFFFFF)

    private fun easeOutBack(t: Float): Float {
        val c1 = 1.70158f; val c3 = c1 + 1f
        val x = t - 1f
        // Gives 0 at t=0 and 1 at t=1, overshooting past 1 in between for a springy settle.
        return 1f + c3 * x * x * x + c1 * x * x
    }

    // ---- audio ----
    private fun playClick() {
        runCatching {
            // The safe calls skip the sound when there is no client or sound manager, and
            // runCatching absorbs any failure during playback.
            field_22787?.method_1483()?.method_4873(
                class_1109.method_4758(class_3417.field_15015.comp_349(), 1f)
            )
        }
    }

    private fun playPick() {
        runCatching { field_22787?.method_1483()?.method_4873(class_1109.method_4758(CobblemonSounds.POKEDEX_CLICK_SHORT, 1f)) }
    }

    private fun now(): Long = System.currentTimeMillis()

    // ---- immutable view models ----
    private class HubEntry(val label: String, val description: String, val icon: String, val accent: Int, val page: Int)
    private class ShopEntry(val label: String, val description: String, val icon: String, val accent: Int, val page: Int)
    // Output of the starter grid layout: the cell rectangles, the heading positions and the
    // total laid-out height.
    private class StarterGrid(val cellRects: List<IntArray>, val headers: List<Pair<Int, Int>>, val totalHeight: Int)
}

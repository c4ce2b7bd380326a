/*
 * Supplies the shared look of the screens in this package. layout() sizes a panel to the screen
 * and derives its inner stage, and chrome() paints the backdrop, background texture and header
 * divider for that Layout. The card, button, text and bar helpers then draw components inside the
 * Layout regions. Every textured backing goes through texturedBacking, a nine-slice stretch.
 * Helpers that tint the shader colour reset it to white afterwards so later draws are unaffected.
 */
package com.dorsalio.deltaclient.gui.ultraspace

import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.util.assetResource
import kotlin.math.roundToInt
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_327
import net.minecraft.class_332

object UltraSpaceTheme {
    val backgroundTexture = assetResource("textures/gui/ultraspace/background.png")
    private val aetherBackgroundTexture = assetResource("textures/gui/ultraspace/aether_background.png")
    private val buttonTexture = assetResource("textures/gui/gts/controls/empty_button_gray_wide.png")
    private val selectedButtonTexture = assetResource(
        "textures/gui/gts/controls/empty_button_gray_wide_selected.png"
    )
    private val panelTexture = assetResource("textures/gui/gts/controls/search_bar.png")

    // Scales the background panel to fit the screen and returns its inner
    // stage as the coordinate space for the components.
    fun layout(
        width: Int,
        height: Int,
        maxWidth: Int = 312,
        maxHeight: Int = 232,
    ): Layout {
        // The 8-pixel reserve keeps a 4-pixel margin on each side on small screens; for example
        // width 400 and height 300 give a 312x232 panel at (44, 34).
        val panelWidth = minOf(maxWidth, width - 8)
        val panelHeight = minOf(maxHeight, height - 8)
        val outer = Rect((width - panelWidth) / 2, (height - panelHeight) / 2, panelWidth, panelHeight)
        // The fractions map the 345x207 background art onto the scaled panel: for the 312x232
        // panel leftShelf is 16, so inner lands at (64, 52) and is 271x199 after the 4- and
        // 3-pixel padding that chrome() grows back when filling its backdrop.
        val leftShelf = (outer.w * 18f / 345).roundToInt()
        val inner = Rect(
            x = outer.x + leftShelf + 4,
            y = outer.y + (outer.h * 13f / 207).roundToInt() + 3,
            w = (outer.w * 309f / 345).roundToInt() - 8,
            h = (outer.h * 183f / 207).roundToInt() - 6
        )
        return Layout(outer, inner)
    }

    fun chrome(g: class_332, layout: Layout, aether: Boolean = false, showDivider: Boolean = true) {
        // Covers the whole drawing surface first, beneath every panel layer.
        g.method_25296(0, 0, g.method_51421(), g.method_51443(), -1_341_781_230, -804_910_318)
        val p = layout.inner
        // The backdrop is the inner rect grown by the same 4 and 3 pixels layout() padded in, and
        // it is drawn before the texture so the texture's transparent parts show it.
        g.method_25294(p.x - 4, p.y - 3, p.right + 4, p.bottom + 3, if (aether) AETHER_BACKGROUND else 0xFF0C121D.toInt())
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
        // Scale the complete 345x207 source texture onto the outer rect.
        val outer = layout.outer
        g.method_25293(if (aether) aetherBackgroundTexture else backgroundTexture, outer.x, outer.y, outer.w, outer.h, 0f, 0f, 345, 207, 345, 207)
        if (showDivider) {
            // One-pixel line headerHeight below the inner top, separating the header from the tabs
            // row.
            g.method_25294(p.x, p.y + layout.headerHeight, p.right, p.y + layout.headerHeight + 1, if (aether) 0xFFD7CDDF.toInt() else 0xFF304456.toInt())
        }
    }

    fun card(g: class_332, rect: Rect, tint: Int? = null) {
        // Each tint channel is divided by 103, so a channel of 103 draws the texture unchanged and
        // larger values brighten it; the shader colour is reset only when a tint was set.
        tint?.let { g.method_51422((it shr 16 and 255) / 103f, (it shr 8 and 255) / 103f, (it and 255) / 103f, 1f) }
        val source = panelTexture
        try { texturedBacking(g, source, rect, 122, 14, 2) } finally { if (tint != null) g.method_51422(1f, 1f, 1f, 1f) }
    }

    // Selected buttons use the pressed texture unless highlighted; without a
    // tint the brightness reflects the enabled and highlighted state.
    fun buttonBacking(g: class_332, rect: Rect, enabled: Boolean, selected: Boolean, highlighted: Boolean, tint: Int? = null) {
        val active = selected && !highlighted
        val source = if (active) selectedButtonTexture else buttonTexture
        if (tint != null) {
            // Pressed textures get a stronger multiplier: a channel of 122 gives 2.0 here instead
            // of about 1.18.
            val tone = if (active) 61f else 103f
            g.method_51422((tint shr 16 and 255) / tone, (tint shr 8 and 255) / tone, (tint and 255) / tone, 1f)
        } else {
            // Disabled wins over highlighted, so a disabled hovered button still draws at 0.45.
            val brightness = if (!enabled) 0.45f else if (highlighted) 1.55f else 1f
            g.method_51422(brightness, brightness, brightness, 1f)
        }
        // The finally block restores white even if drawing throws, so the tint never leaks into
        // later draws.
        try { texturedBacking(g, source, rect, 90, 14, 6) } finally { g.method_51422(1f, 1f, 1f, 1f) }
    }

    fun texturedBacking(
        g: class_332,
        texture: class_2960,
        rect: Rect,
        textureWidth: Int,
        textureHeight: Int,
        edgeX: Int,
        edgeY: Int = edgeX,
    ) {
        // Empty or negative rects draw nothing.
        if (rect.w <= 0 || rect.h <= 0) return
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()

        // Nine-slice blit: corners keep their size while edges and centre
        // stretch to fill the target rect.
        val stretchableX = minOf(edgeX, rect.w / 2)
        // Edges are capped at half the rect so opposite corners never overlap: a 10-wide rect with
        // edgeX 6 gets columns at x, x+5, x+5, x+10, an empty centre column the loop skips, and
        // 6-pixel source corners squeezed into 5.
        val stretchableY = minOf(edgeY, rect.h / 2)
        val destinationX = intArrayOf(rect.x, rect.x + stretchableX, rect.right - stretchableX, rect.right)
        val destinationY = intArrayOf(rect.y, rect.y + stretchableY, rect.bottom - stretchableY, rect.bottom)
        // Source cuts always use the full edge sizes regardless of the target size, measured in
        // pixels of a textureWidth by textureHeight sheet.
        val sourceX = intArrayOf(0, edgeX, textureWidth - edgeX, textureWidth)
        val sourceY = intArrayOf(0, edgeY, textureHeight - edgeY, textureHeight)

        for (y in 0 until 3) {
            val height = destinationY[y + 1] - destinationY[y]
            for (x in 0 until 3) {
                val width = destinationX[x + 1] - destinationX[x]
                // Zero-size cells come from the clamping above or from very thin rects and are
                // skipped.
                if (width <= 0 || height <= 0) continue
                g.method_25293(
                    texture,
                    destinationX[x],
                    destinationY[y],
                    width,
                    height,
                    sourceX[x].toFloat(),
                    sourceY[y].toFloat(),
                    sourceX[x + 1] - sourceX[x],
                    sourceY[y + 1] - sourceY[y],
                    textureWidth,
                    textureHeight,
                )
            }
        }
    }

    fun text(g: class_332, font: class_327, value: String, x: Int, y: Int, maxWidth: Int, color: Int = TEXT, scale: Float = 1f) {
        if (maxWidth <= 0) return
        // maxWidth is in screen pixels, and dividing by scale converts it to unscaled font units:
        // maxWidth 100 at scale 0.5 allows 200.
        val fit = (maxWidth / scale).toInt()
        // Overlong text is cut to leave room for the ellipsis within fit; if the ellipsis alone is
        // wider, the cut length floors at 0 and only the ellipsis remains.
        val shown = if (font.method_1727(value) <= fit) value else {
            font.method_27523(value, (fit - font.method_1727("...")).coerceAtLeast(0)) + "..."
        }
        // The text is drawn at 0,0 after translating to x,y and scaling, so the scale applies
        // around the text origin; the closing call must stay paired with this one.
        g.method_51448().method_22903()
        g.method_51448().method_22904(x.toDouble(), y.toDouble(), 0.0)
        g.method_51448().method_22905(scale, scale, 1f)
        g.method_51439(font, class_2561.method_43470(shown), 0, 0, color, false)
        g.method_51448().method_22909()
    }

    fun bar(g: class_332, rect: Rect, ratio: Double, color: Int) {
        // The dark track covers the whole rect, while the fill is inset by one pixel on every
        // side.
        g.method_25294(rect.x, rect.y, rect.right, rect.bottom, 0xFF080E17.toInt())
        // NaN or infinite ratios count as empty and others are clamped to 0..1; for example a
        // 52-wide rect at ratio 0.5 fills 25 pixels.
        val clamped = ratio.takeIf(Double::isFinite)?.coerceIn(0.0, 1.0) ?: 0.0
        val filled = ((rect.w - 2) * clamped).roundToInt()
        if (filled > 0) g.method_25294(rect.x + 1, rect.y + 1, rect.x + 1 + filled, rect.bottom - 1, color)
    }

    data class Rect(val x: Int, val y: Int, val w: Int, val h: Int) {
        val right get() = x + w
        val bottom get() = y + h
        /**
         * Half-open test: points on the right or bottom edge are outside, so adjacent rects never
         * both contain a point.
         */
        fun contains(mx: Double, my: Double) = mx >= x && my >= y && mx < right && my < bottom
        fun contains(mx: Int, my: Int) = contains(mx.toDouble(), my.toDouble())
    }

    data class Layout(val outer: Rect, val inner: Rect, val headerHeight: Int = 20) {
        /**
         * Rows under the header: tabs start 3 below it and are 18 high, the body starts 27 below
         * it, and its height minus 50 ends it 23 above the inner bottom, 5 above the 18-high
         * footer.
         */
        val tabs get() = Rect(inner.x, inner.y + headerHeight + 3, inner.w, 18)
        val body get() = Rect(inner.x, inner.y + headerHeight + 27, inner.w, inner.h - headerHeight - 50)
        val footer get() = Rect(inner.x, inner.bottom - 18, inner.w, 18)
    }

    /**
     * Colours are ARGB with full alpha; toInt turns these high-bit values into the negative Ints
     * the drawing calls take.
     */
    const val GOLD = 0xFFFFCF67.toInt()

    const val TEAL = 0xFF58E8E0.toInt()

    const val BLUE = 0xFF68B9FF.toInt()

    const val TEXT = 0xFFE8ECF2.toInt()

    const val MUTED = 0xFFC6C6C6.toInt()

    const val GREEN = 0xFF77DFAB.toInt()

    const val RED = 0xFFF38D8D.toInt()

    const val AETHER_BACKGROUND = 0xFF30253F.toInt()

    const val AETHER_HEADING = 0xFFE3DDEA.toInt()

    const val AETHER_MUTED = 0xFFC9BED6.toInt()
}

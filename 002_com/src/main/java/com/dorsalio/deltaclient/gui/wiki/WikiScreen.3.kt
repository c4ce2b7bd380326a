package com.dorsalio.deltaclient.gui.wiki

import com.cobblemon.mod.common.api.gui.blitk
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_5251
import kotlin.math.ceil

/**
 * In-game wiki screen.
 */
class WikiScreen : class_437(class_2561.method_43473()) {

    private var sectionIndex = 0 // which page-section to show

    // Selected carousel image per section index.
    private val mediaIndices: HashMap<Int, Int> = HashMap()
    private var imgFadePrev = -1
    private var imgFadeStart = 0L

    // Per-image reveal: an image first seen while still loading fades in once it is ready.
    private val revealSawPlaceholder: HashSet<String> = HashSet()
    private val revealStart: HashMap<String, Long> = HashMap()

    // Screen rectangle of the image frame drawn last.
    private var lastImageFrame: IntArray? = null

    private fun rightNavRect(ox: Int, oy: Int): IntArray? {
        val label = rightNavLabel() ?: return null
        // The right label is right-aligned 18 px in from the 345 px-wide panel's edge.
        val x = ox + 345 - 18 - sw(label)
        val y = oy + 18
        // The hit box reaches 2 px above the text baseline and 8 px below it so hovering covers
        // the glyphs.
        return IntArray(4).also { it[0] = x; it[1] = y - 2; it[2] = x + sw(label); it[3] = y + 8 }
    }

    private fun drawNav(g: class_332, ox: Int, oy: Int, mx: Int, my: Int) {
        leftNavLabel()?.let { label ->
            val r = leftNavRect(ox, oy)!!
            val hov = mx in r[0]..r[2] && my in r[1]..r[3]
            drawScaled(g, label, r[0], oy + 18, if (hov) 0xFFFFFFFF.toInt() else 0xFF8A8A8A.toInt())
        }
        rightNavLabel()?.let { label ->
            val r = rightNavRect(ox, oy)!!
            val hov = mx in r[0]..r[2] && my in r[1]..r[3]
            drawScaled(g, label, r[0], oy + 18, if (hov) 0xFFFFFFFF.toInt() else 0xFF8A8A8A.toInt())
        }
    }

    // ─── RENDER ─────────────────────────────────────────────────────────────

    // Media paths are lower-cased; a path without a folder resolves under the
    // current page's folder ("dungeons" when no page is set).
    private fun logicalPath(src: String): String {
        val s = src.removePrefix("/").lowercase()
        // A path that already contains a folder is used as given; only a bare file name gets the
        // page folder added.
        if ('/' in s) return s
        return (WikiState.currentPageId ?: "dungeons") + "/" + s
    }

    private fun resolveMedia(src: String): WikiImageCache.Resolved =
        WikiImageCache.resolve(logicalPath(src))

    // Largest caption line count (at most 2) over all sections, so the layout
    // stays the same when switching sections.
    private fun globalCaptionLines(innerW: Int): Int =
        getSections().flatMap { it.media ?: emptyList() }
            .mapNotNull { m -> m.alt?.takeIf { it.isNotBlank() }?.let {
                font.method_1728(class_2561.method_43470(it), wrapWidth(innerW - 8, 0.62f)).size } }
            .maxOrNull()?.coerceAtMost(2) ?: 0

    private fun globalMaxFacts(): Int =
        getSections().maxOfOrNull { s -> s.quickFacts?.count { it.label.isNotBlank() || it.value.isNotBlank() } ?: 0 } ?: 0

    private fun globalHasCarousel(): Boolean =
        getSections().any { (it.media?.size ?: 0) > 1 }

    private fun renderImagePage(g: class_332, section: WikiSection, imgs: List<WikiMedia>, rect: IntArray) {
        val x1 = rect[0]; val y1 = rect[1]; val x2 = rect[2]; val y2 = rect[3]
        // The stored index is clamped because the section's image count may be smaller than the
        // index remembered for it.
        val idx = (mediaIndices[sectionIndex] ?: 0).coerceIn(0, imgs.size - 1)
        val img = imgs[idx]

        // Warm the whole section so carousel transitions never pop.
        imgs.forEach { WikiImageCache.preload(logicalPath(it.src)) }

        val resolved = resolveMedia(img.src)
        val dims = intArrayOf(resolved.width, resolved.height)

        val pad = 6; val lm = 3; val gap = 3
        val cW = x2 - x1 - 2 * pad

        // Globals so every page grows uniformly and nothing else moves.
        val captionLines = globalCaptionLines(cW)
        // Each caption line is 6 px tall plus 5 px of box padding; e.g. two lines give a 17 px
        // box.
        val captionBoxH = if (captionLines > 0) captionLines * 6 + 5 else 0
        val factRows = globalMaxFacts()
        // 8 px covers the "Quick Facts" heading and each fact row adds 6 px.
        val factsBoxH = if (factRows > 0) 8 + factRows * 6 else 0
        val dotsH = if (globalHasCarousel()) 8 else 0

        var belowH = dotsH
        if (captionBoxH > 0) belowH += captionBoxH + gap
        if (factsBoxH > 0) belowH += factsBoxH + gap
        val availW = cW - 2 * lm
        val sy1 = y1 + pad
        // Height left for the image after the top padding, the inner margins and everything
        // stacked below it (dots, caption, facts with their gaps).
        val aRH = y2 - gap - belowH - sy1 - 2 * lm

        // Fit the image into the free area, keeping its aspect ratio.
        val scale = minOf(availW.toFloat() / dims[0], aRH.toFloat() / dims[1])
        val dw = dims[0] * scale
        val dh = dims[1] * scale
        val dx = x1 + (x2 - x1 - dw) / 2f
        // Sections without quick facts centre the image (with its caption) vertically.
        val factsPresent = (section.quickFacts?.count {
            it.label.isNotBlank() || it.value.isNotBlank() } ?: 0) > 0
        val capH = captionBoxH > 0 && !img.alt.isNullOrBlank()
        val groupH = dh + lm * 2 + if (capH) gap + captionBoxH else 0
        // The dots row reserves its height plus a gap at the bottom; without dots only the padding
        // is kept.
        val bottomReserve = if (dotsH > 0) dotsH + gap else pad
        val regionH = (y2 - bottomReserve - sy1).toFloat()
        // Centring only applies without quick facts; a negative slack is clamped to 0 so the image
        // never rises above the top margin.
        val vCenter = if (!factsPresent) ((regionH - groupH) / 2f).coerceAtLeast(0f) else 0f
        val dy = sy1 + lm + vCenter

        val rx1f = (dx - lm).toInt(); val ry1f = (dy - lm).toInt()
        val rx2f = (dx + dw + lm).toInt(); val ry2f = (dy + dh + lm).toInt()
        // Frame rectangle is kept so other code can refer to where the image was last drawn.
        lastImageFrame = intArrayOf(rx1f, ry1f, rx2f, ry2f)
        g.method_25294(rx1f, ry1f, rx2f, ry2f, 0xFFEFE6D0.toInt())

        // Cross-fade from the previous carousel image to the current one.
        val feNow = System.currentTimeMillis()
        // ft runs 0..1 over 450 ms from imgFadeStart; with no previous image (imgFadePrev < 0) the
        // current one draws at full alpha.
        val ft = if (imgFadePrev >= 0) {
            ((feNow - imgFadeStart).toFloat() / 450L).coerceIn(0f, 1f)
        } else 1f
        // The outgoing image draws at full alpha underneath, and the incoming one fades in over
        // it, so the frame never shows the background mid-fade.
        if (imgFadePrev in imgs.indices && imgFadePrev != idx) {
            drawMediaReveal(g, imgs[imgFadePrev].src, resolveMedia(imgs[imgFadePrev].src), dx, dy, dw, dh, 1f)
        }
        drawMediaReveal(g, img.src, resolved, dx, dy, dw, dh, ft)
        // Clearing imgFadePrev once the fade completes stops the old image from being drawn
        // beneath the new one on later frames.
        if (ft >= 1f) imgFadePrev = -1

        drawBorder(g, rx1f, ry1f, rx2f, ry2f, 0xFF7A6748.toInt())
        cornerBrackets(g, rx1f, ry1f, rx2f, ry2f, 0xFF7A6748.toInt())

        // Caption (only when this image has one).
        if (captionBoxH > 0) {
            val capLines = img.alt?.takeIf { it.isNotBlank() }
                ?.let { font.method_1728(class_2561.method_43470(it), wrapWidth(cW - 8, 0.62f)) }
                ?: emptyList()
            if (capLines.isNotEmpty()) {
                val cy = ry2f + gap
                g.method_25294(x1 + pad, cy, x2 - pad, cy + captionBoxH, 0xFFEFE6D0.toInt())
                drawBorder(g, x1 + pad, cy, x2 - pad, cy + captionBoxH, 0xFF7A6748.toInt())
                // Lines beyond the shared caption height are dropped so the caption box never
                // overflows.
                for ((li, ln) in capLines.take(captionLines).withIndex())
                    drawScaled(g, ln, x1 + pad + 4, cy + 4 + li * 6, 0xFF4A4032.toInt(), 0.62f)
            }
        }

        // Quick-facts strip (shared height so transitions never jump).
        if (factsBoxH > 0) {
            val facts = section.quickFacts
                ?.filter { it.label.isNotBlank() || it.value.isNotBlank() } ?: emptyList()
            if (facts.isNotEmpty()) {
                // Facts sit just above the dots row, anchored to the bottom, so their position
                // does not depend on the image's height.
                val fy = y2 - dotsH - factsBoxH - gap
                drawSubHeading(g, x1 + pad, fy, cW, "Quick Facts", 0.68f)
                var fyRun = fy + 8
                val green = class_5251.method_27717(0x4C8C2E)
                for (f in facts) {
                    val line = class_2561.method_43473()
                        .method_10852(class_2561.method_43470("› ")
                            .method_27696(class_2583.field_24360.method_27703(green)))
                        .method_10852(class_2561.method_43470("${f.label}: ").method_27692(class_124.field_1067))
                        .method_10852(class_2561.method_43470(f.value))
                    drawScaled(g, line.method_30937(), x1 + pad + 2, fyRun, 0xFF2A2A2A.toInt(), 0.62f)
                    fyRun += 6
                }
            }
        }

        // Carousel position dots.
        if (imgs.size > 1) {
            val dotW = 3; val dotGap = 5
            // Width of n dots spaced 5 apart minus the trailing gap; e.g. 3 dots: 3*5 - 2 = 13 px.
            val totalW = imgs.size * dotGap - (dotGap - dotW)
            var px = x1 + (x2 - x1 - totalW) / 2
            val py = y2 - 6
            for (di in imgs.indices) {
                g.method_25294(px, py, px + dotW, py + dotW,
                    if (di == idx) 0xFF5E9E34.toInt() else 0xFFC8C8C8.toInt())
                px += dotGap
            }
        }
    } // end renderImagePage

    /** Draws the texture scaled to fit inside the given rectangle, centred, keeping its aspect ratio. */
    private fun drawFitImage(g: class_332, tex: class_2960, dims: IntArray,
                             rx: Float, ry: Float, rw: Float, rh: Float, alpha: Float) {
        val s = minOf(rw / dims[0], rh / dims[1])
        val w = dims[0] * s
        val h = dims[1] * s
        val dx = rx + (rw - w) / 2f
        val dy = ry + (rh - h) / 2f
        // blitk multiplies positions by scale, so x and y are divided by s here to land at dx, dy
        // on screen.
        blitk(
            matrixStack = g.method_51448(),
            texture = tex,
            x = dx / s,
            y = dy / s,
            height = dims[1],
            width = dims[0],
            alpha = alpha,
            scale = s
        )
    }

    /** Draw one carousel item: nothing until ready; an item first seen while
     *  loading then fades in linearly over 350 ms, ready items draw directly. */
    private fun drawMediaReveal(g: class_332, key: String, r: WikiImageCache.Resolved,
                                dx: Float, dy: Float, dw: Float, dh: Float, alpha: Float) {
        if (!r.ready) { revealSawPlaceholder += key; return }
        val dims = intArrayOf(r.width, r.height)
        // An image that was ready the first time it was seen skips the reveal and draws at the
        // caller's alpha.
        if (key !in revealSawPlaceholder) {
            drawFitImage(g, r.texture, dims, dx, dy, dw, dh, alpha)
            return
        }
        // The reveal clock starts on the first ready frame, not when the placeholder was first
        // seen, so the whole 350 ms fade is visible.
        val start = revealStart.getOrPut(key) { System.currentTimeMillis() }
        val p = ((System.currentTimeMillis() - start).toFloat() / 350L).coerceIn(0f, 1f)
        drawFitImage(g, r.texture, dims, dx, dy, dw, dh, alpha * p)
        // Dropping both entries once fully shown means a later draw of the same key goes straight
        // through the direct path.
        if (p >= 1f) { revealSawPlaceholder -= key; revealStart.remove(key) }
    }

    // ─── SMALL HELPERS ─────────────────────────────────────────────────────

    /** Bold heading followed by a dotted rule up to the given width. */
    private fun drawSubHeading(g: class_332, x: Int, y: Int, maxW: Int, title: String, scale: Float) {
        val txt = class_2561.method_43470(title).method_27692(class_124.field_1067)
        drawScaled(g, txt.method_30937(), x, y, 0xFF4C8C2E.toInt(), scale)
        // Text width is scaled and rounded up so the rule starts past the heading's last pixel.
        val fillW = ceil(font.method_27525(txt) * scale).toInt()
        val lx = x + fillW + 5
        val ly = y + 4
        var off = lx
        // Dashes are 2 px long every 4 px, and a dash is only drawn if it ends within maxW.
        while (off + 2 <= x + maxW) { g.method_25294(off, ly, off + 2, ly + 1, 0xFF9A8E6E.toInt()); off += 4 }
    }

}

/*
 * Lays out and draws one wiki page with an image carousel, and handles the page's search box.
 * renderImagePage reserves space below the image for the caption, Quick Facts and carousel dots,
 * then draws the current image through drawMediaReveal, which fades in media that was first seen
 * while loading. advanceCarousel and pauseCarousel share mediaIndices, imgAdvanceAt and the
 * crossfade fields with renderImagePage: an advance sets imgFadePrev and imgFadeStart, and the
 * following draws read them to crossfade. The search box draws from searchQuery and searchFocused,
 * and its suggestions are cached per section and query.
 */
package com.dorsalio.deltaclient.gui.wiki

import com.cobblemon.mod.common.api.gui.blitk
import kotlin.math.min
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_5251

open class WikiScreen : class_437(class_2561.method_43470("Delta Client Wiki")) {

    /**
     * Current page; it is also the key into mediaIndices, so each section remembers its own
     * carousel position.
     */
    private var sectionIndex = 0
    // Image carousel: currently-shown image index per section.
    private val mediaIndices: HashMap<Int, Int> = hashMapOf()

    // ── Search ──
    private var searchQuery: String = ""
    private var searchFocused = false            // true while the search box has focus
    // Image lightbox / gallery viewer (null = closed).
    private var lightbox: Lightbox? = null
    // Image carousel auto-advance timer + crossfade.
    private var imgAdvanceAt = 0L
    /**
     * Index of the image being faded out, or -1 for no crossfade; advanceCarousel sets it, and it
     * is cleared once the fade completes or on pause.
     */
    private var imgFadePrev = -1
    private var imgFadeStart = 0L
    /** Media keys that were seen while still loading; they fade in once ready. */
    private val revealSawPlaceholder = HashSet<String>()
    /**
     * Time each key was first drawn after becoming ready; the entry is removed when its fade
     * reaches full alpha.
     */
    private val revealStart = HashMap<String, Long>()
    /** Last drawn image frame rectangle ([x1,y1,x2,y2]), or null for none. */
    private var lastImageFrame: IntArray? = null
    // ── Live search suggestions: cached list + its cache key + keyboard highlight ──
    private var searchSuggestionCache: List<SearchSuggestion> = emptyList()
    /**
     * Holds "sectionIndex/query" for the cached list; null means no list has been built yet.
     */
    private var searchSuggestionsFor: String? = null
    /**
     * -1 means no suggestion is highlighted.
     */
    private var suggestionIndex = -1

    private fun renderImagePage(
        g: class_332,
        section: WikiSection,
        imgs: List<WikiMedia>,
        rect: IntArray
    ) {
        val (x1, y1, x2, y2) = rect
        // Clamped because a stored index can outlast a shorter list; imgs must be non-empty, since
        // coerceIn throws on the empty range 0..-1.
        val idx = (mediaIndices[sectionIndex] ?: 0).coerceIn(0, imgs.size - 1)
        val img = imgs[idx]
        // Every image of the section goes to preload on each draw, not only the shown one.
        imgs.forEach { WikiImageCache.preload(logicalPath(it.src)) }
        val r = resolveMedia(img.src)
        val dims = intArrayOf(r.width, r.height)

        // Card geometry.
        val pad = 6          // card outer inset
        val mat = 3          // matting around the media
        val gap = 3
        val innerW = (x2 - x1 - 2 * pad)
        // Reserves are computed globally, so every page keeps the same layout; for example, 3
        // caption lines give 3*6+5 = 23 px, and 2 facts give 8+2*6 = 20 px.
        val capLinesReserve = globalCaptionLines(innerW)
        val capBoxH = if (capLinesReserve > 0) capLinesReserve * 6 + 5 else 0
        val factsReserve = globalMaxFacts()
        val factsH = if (factsReserve > 0) 8 + factsReserve * 6 else 0
        // Space reserved below the image: carousel dots, caption box and Quick Facts.
        val dotsH = if (globalHasCarousel()) 8 else 0
        // With dots, a 23 px caption and 20 px facts: belowH = 8 + (23+3) + (20+3) = 57.
        var belowH = dotsH
        if (capBoxH > 0) belowH += capBoxH + gap
        if (factsH > 0) belowH += factsH + gap
        val availW = innerW - 2 * mat
        // Height left for the image above the reserved block.
        val availH = (y2 - gap - belowH) - (y1 + pad) - 2 * mat
        // One scale fits both axes and keeps the aspect ratio; a 200x100 image with availW 150 and
        // availH 120 gives s = min(0.75, 1.2) = 0.75, drawn at 150x75. Small images are scaled up.
        val s = min(availW.toFloat() / dims[0], availH.toFloat() / dims[1])
        val dw = dims[0] * s; val dh = dims[1] * s
        // Centred across the full rect width, not only innerW.
        val cx = x1 + (x2 - x1 - dw) / 2f

        // When the section has no quick facts, centre the image (and its caption, if shown)
        // vertically in the free space; otherwise keep it at the top.
        val sectionHasFacts =
            (section.quickFacts?.count { it.label.isNotBlank() || it.value.isNotBlank() } ?: 0) > 0
        val capPresent = capBoxH > 0 && !img.alt.isNullOrBlank()
        val ghAdj = dh + 2 * mat + (if (capPresent) gap + capBoxH else 0)
        val bottomReserve = if (dotsH > 0) dotsH + gap else pad  // carousel keeps its dot band
        val freeMid = (y2 - bottomReserve) - (y1 + pad)
        // Only this section's facts decide centring; for example, freeMid 150 and ghAdj 100 shift
        // the image down by 25, and a negative result is clamped to 0, which keeps it at the top.
        val shiftY = if (!sectionHasFacts) ((freeMid - ghAdj) / 2f).coerceAtLeast(0f) else 0f
        val cy = (y1 + pad) + mat + shiftY

        // Matting frame + media.
        val matX1 = (cx - mat).toInt(); val matY1 = (cy - mat).toInt()
        val matX2 = (cx + dw + mat).toInt(); val matY2 = (cy + dh + mat).toInt()
        // Overwritten on every draw with the matting rectangle of the shown image.
        lastImageFrame = intArrayOf(matX1, matY1, matX2, matY2)
        g.method_25294(matX1, matY1, matX2, matY2, 0xFFEFE6D0.toInt())     // light cream matting
        // Crossfade from the previous image when we just auto-advanced.
        val fadeT = if (imgFadePrev < 0) 1f
        else ((System.currentTimeMillis() - imgFadeStart).toFloat() / 450f).coerceIn(0f, 1f)
        // The previous image is drawn at full alpha underneath, with the new one fading in over it
        // across 450 ms; the guard skips this if the list has shrunk or the indices match.
        if (imgFadePrev in imgs.indices && imgFadePrev != idx)
            drawMediaReveal(g, imgs[imgFadePrev].src, resolveMedia(imgs[imgFadePrev].src), cx, cy, dw, dh, 1f)
        drawMediaReveal(g, img.src, r, cx, cy, dw, dh, fadeT)
        // Once the fade is complete, the previous image stops being drawn.
        if (fadeT >= 1f) imgFadePrev = -1
        drawBorder(g, matX1, matY1, matX2, matY2, 0xFF7A6848.toInt())
        cornerBrackets(g, matX1, matY1, matX2, matY2, 0xFF7A6848.toInt())

        // Wrapped caption box, placed just below the image.
        if (capBoxH > 0) {
            val capText = img.alt?.takeIf { it.isNotBlank() }
            // Wrapped at the 0.62 text scale; a blank or missing alt leaves the reserved box empty
            // and undrawn.
            val capLines = capText?.let { getFont().method_1728(class_2561.method_43470(it), wrapWidth(innerW - 8, 0.62f)) } ?: emptyList()
            if (capLines.isNotEmpty()) {
                val by = matY2 + gap
                val bx1 = x1 + pad; val bx2 = x2 - pad
                g.method_25294(bx1, by, bx2, by + capBoxH, 0xFFEFE6D0.toInt())
                drawBorder(g, bx1, by, bx2, by + capBoxH, 0xFF7A6848.toInt())
                // Limited to the reserved line count so the text stays inside capBoxH, at 6 px per
                // line.
                capLines.take(capLinesReserve).forEachIndexed { i, ln ->
                    drawScaled(g, ln, bx1 + 4, by + 4 + i * 6, 0xFF4A4032.toInt(), 0.62f)
                }
            }
        }

        // Quick Facts pinned to the bottom of the content pane, above the carousel dots.
        if (factsH > 0) {
            val facts = section.quickFacts.orEmpty().filter { it.label.isNotBlank() || it.value.isNotBlank() }
            if (facts.isNotEmpty()) {
                // Measured up from the bottom edge so the facts stay pinned regardless of image
                // height: an 8 px heading, then 6 px per fact.
                val fy = y2 - dotsH - factsH - gap
                drawSubHeading(g, x1 + pad, fy, innerW, "Quick Facts", getFactScale() + 0.06f)
                var ly = fy + 8
                val arrowStyle = class_2583.field_24360.method_27703(class_5251.method_27717(0x4C8C2E))
                facts.forEach { f ->
                    val visual = class_2561.method_43473()
                        .method_10852(class_2561.method_43470("› ").method_27696(arrowStyle))
                        .method_10852(class_2561.method_43470("${f.label}: ").method_27692(class_124.field_1067))
                        .method_10852(class_2561.method_43470(f.value)).method_30937()
                    drawScaled(g, visual, x1 + pad + 2, ly, 0xFF2A2A2A.toInt(), getFactScale())
                    ly += 6
                }
            }
        }

        if (imgs.size > 1) {                                 // carousel dots
            val ds = 3; val gap = ds + 2
            // Dots are 3 px with a 5 px pitch, so n dots span n*5-2 px; 4 images span 18 px.
            val dw = imgs.size * gap - (gap - ds)
            var dx = x1 + (x2 - x1 - dw) / 2; val dy = y2 - 6
            for (i in imgs.indices) {
                g.method_25294(dx, dy, dx + ds, dy + ds, if (i == idx) 0xFF5E9E34.toInt() else 0xFFC8C8C8.toInt())
                dx += gap
            }
        }
    }

    /** Draws a texture fitted and centred in a region with the given alpha. */
    private fun drawFitImage(
        g: class_332, tex: class_2960, dims: IntArray,
        rx: Float, ry: Float, rw: Float, rh: Float, alpha: Float
    ) {
        // Same fit-and-centre scale as the page image, applied inside the given box.
        val s = min(rw / dims[0], rh / dims[1])
        val dw = dims[0] * s; val dh = dims[1] * s
        val dx = rx + (rw - dw) / 2f; val dy = ry + (rh - dh) / 2f
        blitk(g.method_51448(), tex, dx / s, dy / s, dims[1], dims[0], alpha = alpha, scale = s)
    }

    /** Draws a (possibly still-loading) media texture in a box. Nothing is drawn while it is
     *  loading; media that was seen loading fades in over 350 ms once ready, while media that was
     *  ready from the start is drawn at once. [outerAlpha] is applied on top (carousel crossfade). */
    protected fun drawMediaReveal(
        g: class_332, key: String, r: WikiImageCache.Resolved,
        x: Float, y: Float, w: Float, h: Float, outerAlpha: Float
    ) {
        // Until the media is ready nothing is drawn; the key is only remembered so it fades in
        // later.
        if (!r.ready) { revealSawPlaceholder.add(key); return }
        val dims = intArrayOf(r.width, r.height)
        if (key !in revealSawPlaceholder) {                 // was ready when it first appeared
            drawFitImage(g, r.texture, dims, x, y, w, h, outerAlpha); return
        }
        // The clock starts on the first ready frame; at 175 ms, t = 0.5, multiplied by outerAlpha.
        val t0 = revealStart.getOrPut(key) { System.currentTimeMillis() }
        val t = ((System.currentTimeMillis() - t0).toFloat() / 350f).coerceIn(0f, 1f)
        drawFitImage(g, r.texture, dims, x, y, w, h, outerAlpha * t)
        // Both maps are cleared after the fade, so later draws of this key take the immediate
        // path.
        if (t >= 1f) { revealSawPlaceholder.remove(key); revealStart.remove(key) }
    }

    /** Bold sub heading followed by a dashed rule up to the right edge of [width].
     *  Defaults to the sub-heading scale (see [getSubheadScale]). */
    protected fun drawSubHeading(g: class_332, x: Int, y: Int, width: Int, title: String,
                                 scale: Float = getSubheadScale()) {
        val label0 = class_2561.method_43470(title).method_27692(class_124.field_1067)
        val visual = label0.method_30937()
        drawScaled(g, visual, x, y, 0xFF4C8C2E.toInt(), scale)
        // Width of the bold label at this scale; the dashed rule starts 5 px after it.
        val lw = kotlin.math.ceil(getFont().method_27525(label0) * scale).toInt() // scaled px
        val ry = y + 4
        var rx = x + lw + 5
        val end = x + width
        // 2 px dashes with 2 px gaps, drawing only whole dashes that end at or before the right
        // edge.
        while (rx + 2 <= end) { g.method_25294(rx, ry, rx + 2, ry + 1, 0xFF9A8E6E.toInt()); rx += 4 }
    }

    /** Auto-advance the carousel every 4.5s and crossfade between images
     *  (disabled while the lightbox is open). */
    private fun advanceCarousel(imgs: List<WikiMedia>) {
        // Does nothing for a single image or while the lightbox is open.
        if (imgs.size <= 1 || lightbox != null) return
        val now = System.currentTimeMillis()
        // The first call only arms the timer, so the first advance comes 4.5 s after the carousel
        // appears.
        if (imgAdvanceAt == 0L) { imgAdvanceAt = now + 4500; return }
        if (now >= imgAdvanceAt) {
            val cur = (mediaIndices[sectionIndex] ?: 0).coerceIn(0, imgs.size - 1)
            imgFadePrev = cur; imgFadeStart = now
            // Wraps past the last image; with 3 images, index 2 advances to 0.
            mediaIndices[sectionIndex] = (cur + 1) % imgs.size
            imgAdvanceAt = now + 4500
        }
    }

    /** Pause auto-advance (manual interaction) for 10 seconds and cancel any crossfade. */
    private fun pauseCarousel() { imgAdvanceAt = System.currentTimeMillis() + 10_000; imgFadePrev = -1 }

    // ─────────────────────────── small drawing helpers ───────────────────────────

    protected fun drawBorder(g: class_332, x1: Int, y1: Int, x2: Int, y2: Int, color: Int) {
        // Four 1 px strips lying inside the rectangle: top, bottom, left and right.
        g.method_25294(x1, y1, x2, y1 + 1, color)
        g.method_25294(x1, y2 - 1, x2, y2, color)
        g.method_25294(x1, y1, x1 + 1, y2, color)
        g.method_25294(x2 - 1, y1, x2, y2, color)
    }

    /** Scissor for a rectangle given in layout coordinates: scaled by [layoutScale] into GUI
     *  pixels before cropping. */
    protected open fun enableLayoutScissor(g: class_332, x1: Int, y1: Int, x2: Int, y2: Int) {
        // The start is floored and the end ceiled so partly covered pixels stay inside; with s =
        // 1.5, x1 = 3 becomes 4 and x2 = 7 becomes 11.
        val s = layoutScale()
        g.method_44379(Math.floor((x1 * s).toDouble()).toInt(), Math.floor((y1 * s).toDouble()).toInt(),
            Math.ceil((x2 * s).toDouble()).toInt(), Math.ceil((y2 * s).toDouble()).toInt())
    }
    protected open fun disableLayoutScissor(g: class_332) { g.method_44380() }

    protected fun cornerBrackets(g: class_332, x1: Int, y1: Int, x2: Int, y2: Int, color: Int) {
        // Each corner gets two arms, 6 px long and 2 px thick.
        val l = 6; val t = 2
        g.method_25294(x1, y1, x1 + l, y1 + t, color); g.method_25294(x1, y1, x1 + t, y1 + l, color)
        g.method_25294(x2 - l, y1, x2, y1 + t, color); g.method_25294(x2 - t, y1, x2, y1 + l, color)
        g.method_25294(x1, y2 - t, x1 + l, y2, color); g.method_25294(x1, y2 - l, x1 + t, y2, color)
        g.method_25294(x2 - l, y2 - t, x2, y2, color); g.method_25294(x2 - t, y2 - l, x2, y2, color)
    }

    // ─────────────────────────── search ───────────────────────────

    protected fun sectionHasSearch(section: WikiSection): Boolean = !section.tiers.isNullOrEmpty()

    /** Top of a page's text area: below the heading band, and below the search box when the
     *  section has one. */
    private fun textContentTop(rect: IntArray, section: WikiSection): Int =
        rect[1] + 4 + 14 + if (sectionHasSearch(section)) 15 else 0

    /** Draws the search box. With [shoulderEffects] the placeholder reads "Search Pokemon…"
     *  and a clear "\u00d7" chip appears while there is a query. While focused, the end of the
     *  query stays visible and a blinking caret is drawn. */
    protected fun renderSearchBox(g: class_332, x: Int, y: Int, width: Int,
                                  shoulderEffects: Boolean = false) {
        val h = 12
        g.method_25294(x, y, x + width, y + h, 0xFFFFFFFF.toInt())
        drawBorder(g, x, y, x + width, y + h, if (searchFocused) 0xFF5E9E34.toInt() else 0xFF8A8A8A.toInt())
        val hasQ = searchQuery.isNotEmpty()
        val clearChip = shoulderEffects && hasQ
        // 4 px padding on each side, minus the 12 px chip square when the clear chip is shown.
        val textMax = width - 8 - (if (clearChip) h else 0)
        val txt = if (!hasQ) {
            if (shoulderEffects) "Search Pokemon\u2026" else "Search\u2026"
        } else if (searchFocused) tailClip(searchQuery, textMax) else ellipsize(searchQuery, textMax)
        drawScaled(g, txt, x + 4, y + 3, if (hasQ) 0xFF2A2A2A.toInt() else 0xFF8A8A8A.toInt())
        if (clearChip) {
            // Centred within the rightmost h pixels of the box.
            drawScaled(g, "\u00D7", x + width - h + (h - sw("\u00D7")) / 2, y + 3, 0xFF555555.toInt())
        }
        // Visible during alternate 500 ms periods, at the end of the shown text, or at the left
        // padding when the query is empty.
        if (searchFocused && System.currentTimeMillis() / 500 % 2 == 0L) {   // caret blink
            val cx = x + 4 + if (hasQ) sw(txt) else 0
            g.method_25294(cx, y + 2, cx + 1, y + h - 2, 0xFF2A2A2A.toInt())
        }
    }

    /** Tail-keeping clip (while typing, the END of a long query is visible): "…" + the suffix
     *  that fits. */
    private fun tailClip(text: String, maxWidth: Int): String {
        if (sw(text) <= maxWidth) return text
        var t = text
        // Drops leading characters until the ellipsis plus the rest fits; a very narrow width can
        // leave only the ellipsis.
        while (t.isNotEmpty() && sw("\u2026" + t) > maxWidth) t = t.drop(1)
        return "\u2026" + t
    }

    /** Suggestions for the current [searchQuery]; rebuilt only when the section or the query
     *  changes, which also resets the keyboard highlight. */
    protected fun searchSuggestions(): List<SearchSuggestion> {
        // Sections with shoulder effects show no suggestions.
        if (getSections().getOrNull(sectionIndex)?.hasShoulderEffects == true) return emptyList()
        // Including the section in the key rebuilds the list when switching pages, even if the
        // query is unchanged.
        val key = "$sectionIndex/$searchQuery"
        if (searchSuggestionsFor != key) {
            searchSuggestionCache = buildSearchSuggestions()
            searchSuggestionsFor = key
            suggestionIndex = -1
        }
        return searchSuggestionCache
    }
}

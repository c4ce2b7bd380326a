/*
 * Runs a paged, in-game wiki with a text column, an image carousel, a detail panel, search and a
 * full-screen image viewer. Presses, drags, releases, wheel turns and keys all pass the open
 * lightbox first, which takes every event while it is shown; after that each handler tries its
 * targets in a fixed order and stops at the first one that uses the event. Per-section scroll and
 * image state is kept in maps keyed by sectionIndex, and changeSection resets all of the page's
 * passing state. The render pass stores geometry such as lastImageFrame and the last content and
 * view heights, which the input handlers read back, so clicks and scrolls depend on at least one
 * earlier render.
 */
package com.dorsalio.deltaclient.gui.wiki

import com.cobblemon.mod.common.api.gui.blitk
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_437
import net.minecraft.class_5481
import org.lwjgl.glfw.GLFW
import kotlin.math.ceil
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * In-game wiki: sections of text and images, paged left and right.
 */
open class WikiScreen(private val parent: class_437?) : class_437(null) {

    /**
     * Index into getSections(); changeSection clamps it and the arrow keys check the bounds before
     * moving it.
     */
    private var sectionIndex = 0
    /**
     * Text scroll in pixels for each section, so going back to a section restores its position; a
     * missing key means 0.
     */
    private val scrollOffsets = HashMap<Int, Int>()
    private val mediaIndices  = HashMap<Int, Int>()  // section → active media index
    /**
     * While this is non-null the detail panel is open; each place that clears it also resets
     * infoScroll and infoScrollDragging.
     */
    private var selectedMon: WikiPortrait? = null
    private var infoScroll = 0
    private val openMoveCats = HashSet<String>()
    /**
     * Written during rendering and read by the wheel handler, which clamps infoScroll to content
     * minus view height and never below 0.
     */
    private var lastInfoContentHeight = 0
    private var lastInfoViewHeight = 0
    private var infoSbMax = 0
    private var infoScrollDragging = false
    // Search box text; while focused it receives the keyboard.
    private var searchQuery = ""
    private var searchFocused = false
    /**
     * The text column's counterpart of the info heights, which limits the values stored in
     * scrollOffsets.
     */
    private var lastTextContentHeight = 0
    private var lastTextViewHeight = 0
    private var scrollDragging = false
    /**
     * While non-null, every press, drag, release, wheel and key event is used by the lightbox and
     * goes nowhere else.
     */
    private var lightbox: Lightbox? = null
    private var lbDragging  = false
    /**
     * Set by any drag movement, so releasing the button after a pan does not count as a click on
     * the backdrop.
     */
    private var lbDragMoved = false
    /** Carousel auto-advance time of the active image; reset to 0 on section change. */
    private var imgAdvanceAt = 0L
    /** Previously shown image index for the cross-fade during auto-advance. -1 = none. */
    private var imgFadePrev = -1
    /** Image slot rect from the last render — hitbox for opening the lightbox. */
    private var lastImageFrame: IntArray? = null
    /** Highlighted search suggestion. -1 = none highlighted. */
    private var suggestionIndex = -1

    /**
     * A clickable row of the text column; [height] is its vertical extent and
     * clicks inside it are routed to [click].
     */
    protected abstract inner class Row {
        abstract val height: Int
        open val navigationKeys: List<String> = emptyList()
        /**
         * Called with the row's top-left at (x, y); y already has the column's scroll offset taken
         * off.
         */
        abstract fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int)
        /**
         * Return true to use the click; handleTextClick then plays the click sound.
         */
        open fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean = false
    }

    /**
     * While the lightbox is open a press is always used, and a left press only sets up a possible
     * pan or backdrop close. Otherwise a left press is tested against each target in priority
     * order.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val lb = lightbox
        if (lb != null) {
            if (button == 0 && !lb.closing) { lbDragging = true; lbDragMoved = false }
            return true
        }
        if (button == 0) {
            val ox = originX(); val oy = originY()
            // All hit tests below use these converted coordinates, not the raw mouseX and mouseY.
            val mx = layoutMouseX(mouseX); val my = layoutMouseY(mouseY)

            // Includes all four edges, unlike the half-open ranges used for the close button and
            // the panels below.
            fun hit(r: IntArray) = mx >= r[0] && mx <= r[2] && my >= r[1] && my <= r[3]

            leftNavRect(ox, oy)?.let  { if (hit(it)) { changeSection(-1); return true } }
            rightNavRect(ox, oy)?.let { if (hit(it)) { changeSection(1);  return true } }

            // The open detail's close button and scrollbar get the click first.
            val mon = selectedMon
            if (mon != null) {
                val close = infoCloseRect()
                if (mx in close[0]..<close[2] && my in close[1]..<close[3]) {
                    selectedMon = null; infoScroll = 0; infoScrollDragging = false; playClick(); return true
                }
                if (startInfoScrollDrag(mx, my)) return true
            }

            if (handleSuggestionClick(mx, my)) return true
            if (startScrollDrag(mx, my)) return true

            val sectionList = getSections()
            // With no sections there is nothing to index, so the press goes on to the superclass.
            if (sectionList.isEmpty()) return super.method_25402(mouseX, mouseY, button)
            val section  = sectionList[sectionIndex]
            val images   = section.images()
            val hasImg   = images.isNotEmpty()
            val imgRect  = if (hasImg) { if (imageOnLeft(section)) leftRect() else rightRect() } else null
            val textRect = textRect(section)

            // Clicking the search box focuses it and consumes the click; any other
            // click blurs it.
            searchFocused = false
            if (sectionHasSearch(section)) {
                // The box starts 18 px below the text rect's top (4 px padding plus 14) and is 15
                // px tall; a rect top of 40 gives a hit band of y 58 to 72.
                val sy = textRect[1] + 4 + 14
                if (mx >= textRect[0] + 4 && mx <= textRect[2] - 4 && my >= sy && my < sy + 15) {
                    searchFocused = true
                    playClick()
                    return true
                }
            }

            // Image clicks count only inside the image slot, which is checked before
            // handleImageClick runs.
            if (imgRect != null && mx in imgRect[0]..<imgRect[2] && my in imgRect[1]..<imgRect[3]
                && handleImageClick(images, imgRect, mx, my)) return true

            // The info panel blocks clicks from reaching the page behind it.
            if (mon != null) {
                // Presses inside the panel are used whether or not handleInfoClick acted on them,
                // so rows behind it never react.
                val panel = infoPanelRect()
                if (mx in panel[0]..<panel[2] && my in panel[1]..<panel[3]) {
                    if (handleInfoClick(mon, mx, my)) return true
                    return true
                }
            }

            if (handleTextClick(section, textRect, mx, my)) return true

            return super.method_25402(mouseX, mouseY, button)
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /** True when a click was consumed by the image — a dot jump, or the lightbox. */
    private fun handleImageClick(imgs: List<WikiMedia>, rect: IntArray, mx: Int, my: Int): Boolean {
        // A press on a dot jumps the carousel to that image and pauses auto-advance.
        dotIndexAt(imgs, rect, mx, my)?.let {
            mediaIndices[sectionIndex] = it; pauseCarousel(); playClick(); return true
        }
        // Frame stored by the last render; until one has run it is null and the lightbox cannot
        // open here.
        val frame  = lastImageFrame
        if (imgs.isNotEmpty() && frame != null && mx in frame[0]..<frame[2] && my in frame[1]..<frame[3]) {
            // The stored index is clamped to the image range, so a stored 4 with 3 images opens
            // image 2.
            openLightbox(imgs, rect, (mediaIndices[sectionIndex] ?: 0).coerceIn(0, imgs.size - 1))
            pauseCarousel()
            return true
        }
        return false
    }

    /** The index of the indicator dot under (mx, my), or null. */
    private fun dotIndexAt(imgs: List<WikiMedia>, rect: IntArray, mx: Int, my: Int): Int? {
        // One image or none draws no dots, so there is nothing to hit.
        if (imgs.size <= 1) return null
        val areaW = rect[2] - rect[0]
        val dot = 3; val gap = 5
        // Dots are 3 px wide on a 5 px pitch, so the row spans n*5-2 px; 4 images give 18 px,
        // centred in the area.
        val totalW = imgs.size * gap - (gap - dot)
        var dotX = rect[0] + (areaW - totalW) / 2
        val dotY = rect[3] - 6
        for (di in imgs.indices) {
            // Each dot's hitbox is padded 2 px to the left and right, 3 above and 4 below, giving
            // a 3 px dot a 7 by 10 px target.
            if (mx in (dotX - 2)..<(dotX + dot + 2) && my in (dotY - 3)..<(dotY + dot + 4)) return di
            dotX += gap
        }
        return null
    }

    /**
     * Finds the row under the click in the scrolled text column and lets that
     * row consume the click.
     */
    private fun handleTextClick(
        section: WikiSection, rect: IntArray, mx: Int, my: Int,
    ): Boolean {
        val textX = rect[0] + 4
        val textY = textContentTop(rect, section)
        val textH = rect[3] - 4
        // Inset 4 px on each side, with 3 more px taken from the width; rows are built for this
        // same width.
        val textW = rect[2] - 4 - textX - 3
        // Presses outside the visible content box are ignored, so rows scrolled out of view cannot
        // be clicked.
        if (mx !in textX..(rect[2] - 4) || my !in textY..textH) return false
        val scroll = scrollOffsets[sectionIndex] ?: 0
        var y = textY - scroll
        // Heights are added up from the scrolled top, and the first row whose band holds my gets
        // the click; with textY 50 and scroll 30, the first row starts at y 20.
        for (line in buildRows(section, textW)) {
            if (my in y..<(y + line.height) && line.click(mx, my, textX, y, textW)) {
                playClick(); return true
            }
            y += line.height
        }
        return false
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        lightbox?.let { lb ->
            if (lbDragging && !lb.closing) {
                // Pans by the raw screen delta, which lightboxRect adds to the centred target.
                lb.panX += deltaX.toFloat(); lb.panY += deltaY.toFloat()
                lbDragMoved = true
                return true
            }
        }
        val my = layoutMouseY(mouseY)
        // A drag on the info-panel scrollbar comes before one on the text scrollbar.
        if (infoScrollDragging) { updateInfoScrollDrag(my); return true }
        if (scrollDragging) { updateScrollDrag(my); return true }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // An active scrollbar drag ends first and uses the release.
        if (infoScrollDragging) { infoScrollDragging = false; return true }
        if (scrollDragging) { scrollDragging = false; return true }
        lightbox?.let { lb ->
            // A click on the backdrop (no drag) closes the lightbox.
            if (lbDragging && !lbDragMoved && !lb.closing && !pointInLightboxImage(lb, mouseX, mouseY))
                beginCloseLightbox()
            lbDragging = false
            return true
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    /** Wheel-zooms the lightbox; otherwise scrolls the info panel when the cursor
     *  is over it, or else the wiki text column. */
    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        // Each wheel unit scales zoom by 15%, clamped to 0.5–5; zoom 1 with scrollY 1 becomes
        // 1.15, and with -1 becomes 0.85. Wheel input is still used while the lightbox closes.
        lightbox?.let { lb -> if (!lb.closing) lb.zoom = (lb.zoom * (1f + 0.15f * scrollY.toFloat())).coerceIn(0.5f, 5f); return true }
        val mx = layoutMouseX(mouseX); val my = layoutMouseY(mouseY)
        if (selectedMon != null) {
            val panel = infoPanelRect()
            if (mx in panel[0]..<panel[2] && my in panel[1]..<panel[3]) {
                val maxSb = maxOf(0, lastInfoContentHeight - lastInfoViewHeight)
                // 12 px per wheel unit; a positive scrollY lowers the offset, moving toward the
                // top.
                infoScroll = (infoScroll - (scrollY * 12).toInt()).coerceIn(0, maxSb)
                return true
            }
        }
        val maxSb = maxOf(0, lastTextContentHeight - lastTextViewHeight)
        val cur = scrollOffsets[sectionIndex] ?: 0
        // The text column always uses the wheel, even when there is nothing to scroll.
        scrollOffsets[sectionIndex] = (cur - (scrollY * 12).toInt()).coerceIn(0, maxSb)
        return true
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (lightbox != null) {
            when (keyCode) {
                // Esc or E starts the close animation; every other key is used and ignored while
                // the lightbox is open.
                GLFW.GLFW_KEY_ESCAPE, GLFW.GLFW_KEY_E -> beginCloseLightbox()
            }
            return true
        }
        // The search box owns the keyboard while focused. Enter accepts the
        // highlighted suggestion (or unfocuses), Tab accepts the highlighted or
        // first one; ↑/↓ move the highlight; Esc unfocuses; Backspace edits.
        // Printable characters arrive via method_25400.
        if (searchFocused) {
            val opts = searchSuggestions()
            when (keyCode) {
                GLFW.GLFW_KEY_ESCAPE -> searchFocused = false
                GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER ->
                    opts.getOrNull(suggestionIndex)?.let(::acceptSuggestion) ?: run { searchFocused = false }

                GLFW.GLFW_KEY_TAB -> {
                    val pick = opts.getOrNull(if (suggestionIndex >= 0) suggestionIndex else 0)
                    if (pick != null) acceptSuggestion(pick)
                }
                GLFW.GLFW_KEY_BACKSPACE -> if (searchQuery.isNotEmpty()) searchQuery = searchQuery.dropLast(1)
                // Down stops at the last suggestion; Up can go down to -1, which means no
                // highlight.
                GLFW.GLFW_KEY_DOWN -> if (opts.isNotEmpty()) suggestionIndex = (suggestionIndex + 1).coerceAtMost(opts.lastIndex)
                GLFW.GLFW_KEY_UP -> suggestionIndex = (suggestionIndex - 1).coerceAtLeast(-1)
            }
            return true
        }
        // Esc closes the detail panel before the superclass's default Esc handling can run.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && selectedMon != null) {
            selectedMon = null; infoScroll = 0; infoScrollDragging = false; playClick(); return true
        }
        when (keyCode) {
            // Arrows use the key only when a move is possible, so at either end the key goes on to
            // the superclass.
            GLFW.GLFW_KEY_RIGHT -> if (sectionIndex < getSections().size - 1) { changeSection(1); return true }
            GLFW.GLFW_KEY_LEFT  -> if (sectionIndex > 0) { changeSection(-1); return true }
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(codePoint: Char, modifiers: Int): Boolean {
        // Control characters and '§' are rejected. The query is capped at 64 characters, and
        // characters past the cap are still used.
        if (searchFocused && !codePoint.isISOControl() && codePoint != '§') {
            if (searchQuery.length < 64) searchQuery += codePoint
            return true
        }
        return super.method_25400(codePoint, modifiers)
    }

    /**
     * Passes parent, which may be null, to method_1507 of field_22787 rather than just closing.
     */
    override fun method_25419() { field_22787?.method_1507(parent) }

    private fun changeSection(dir: Int) {
        // The target is clamped, so a step past either end does nothing: no sound and no reset.
        val next = (sectionIndex + dir).coerceIn(0, getSections().size - 1)
        if (next == sectionIndex) return
        sectionIndex = next
        selectedMon = null; infoScroll = 0; infoScrollDragging = false
        // Search text, open move categories and info scrollbar state belong to the page being
        // left.
        infoSbMax = 0; openMoveCats.clear(); searchQuery = ""; searchFocused = false
        // Restarts carousel timing and clears the cross-fade source for the new section.
        imgAdvanceAt = 0L; imgFadePrev = -1
        playClick()
    }

    protected fun playClick() {
        class_310.method_1551().method_1483().method_4873(class_1109.method_4758(class_3417.field_15015.comp_349(), 1.0f))
    }

    // ── Lightbox ────────────────────────────────────────────────────────────
    private fun openLightbox(imgs: List<WikiMedia>, rect: IntArray, idx: Int) {
        val res  = resolveMedia(imgs[idx].src)
        val tex  = res.texture; val iw = res.width; val ih = res.height
        // When there are several images, 14 px at the bottom of the slot is kept for the dots.
        val dots = if (imgs.size > 1) 14 else 0
        val areaW = rect[2] - rect[0]; val areaH = rect[3] - dots - rect[1]
        // The starting scale fits the image in the slot, so the animation starts where the
        // thumbnail is drawn; a 200×100 area with a 400×400 image gives 0.25.
        val s1   = min(areaW.toFloat() / iw, areaH.toFloat() / ih)
        lightbox = Lightbox(
            tex, iw, ih,
            srcCenterX = rect[0] + areaW / 2f, srcCenterY = rect[1] + areaH / 2f,
            srcScale   = s1, startMillis = System.currentTimeMillis(),
        )
        lbDragging = false; playClick()
    }

    /** Whether the image lightbox is currently open. */
    protected fun getLightboxOpen(): Boolean = lightbox != null

    /** Opens the image lightbox for [src], starting centered at (centerX, centerY) at [scale]. */
    protected fun openLightboxAt(src: String, centerX: Float, centerY: Float, scale: Float) {
        val res = resolveMedia(src)
        lightbox = Lightbox(res.texture, res.width, res.height, centerX, centerY, scale, System.currentTimeMillis())
        lbDragging = false; playClick()
    }

    private fun beginCloseLightbox() {
        val lb = lightbox ?: return
        // A second close request is ignored so the running animation is not restarted.
        if (lb.closing) return
        // Resetting startMillis makes renderLightbox time the 180 ms close from this moment.
        lb.closing = true; lb.startMillis = System.currentTimeMillis(); playClick()
    }

    private fun lightboxRect(lb: Lightbox, e: Float): Triple<Float, Float, Float> {
        // Fits 85% of the screen on the tighter side, times the wheel zoom; an 800×600 screen and
        // a 400×400 image give min(1.7, 1.275) = 1.275.
        val fitScale  = min(field_22789 * 0.85f / lb.imgW, field_22790 * 0.85f / lb.imgH) * lb.zoom
        val targetCX  = field_22789 / 2f + lb.panX; val targetCY = field_22790 / 2f + lb.panY
        // An e of 0 gives the thumbnail's centre and scale, and an e of 1 gives the fitted,
        // centred and panned view; values in between blend linearly.
        val cx = lb.srcCenterX + (targetCX - lb.srcCenterX) * e
        val cy = lb.srcCenterY + (targetCY - lb.srcCenterY) * e
        val s  = lb.srcScale   + (fitScale - lb.srcScale)   * e
        return Triple(cx, cy, s)
    }

    private fun pointInLightboxImage(lb: Lightbox, mx: Double, my: Double): Boolean {
        // Tested against the fully open geometry (e = 1) in raw screen coordinates.
        val (cx, cy, s) = lightboxRect(lb, 1f)
        val hw = lb.imgW * s / 2f; val hh = lb.imgH * s / 2f
        return mx >= cx - hw && mx <= cx + hw && my >= cy - hh && my <= cy + hh
    }

    /** Drawn on top of everything, full-screen. Opening eases in over 180ms; on
     *  close the same timing runs in reverse and the lightbox frees itself when
     *  it finishes. */
    protected fun renderLightbox(g: class_332) {
        val lb = lightbox ?: return
        val rawElapsed = (System.currentTimeMillis() - lb.startMillis).toFloat()
        val rawT = (rawElapsed / 180f).coerceIn(0f, 1f)
        // The lightbox is freed here, during rendering, once the close has run its full 180 ms.
        if (lb.closing && rawT >= 1f) { lightbox = null; return }
        val t        = if (lb.closing) 1f - rawT else rawT
        // Smoothstep: t 0.5 gives e 0.5, and t 0.25 gives e ≈ 0.156.
        val e        = t * t * (3f - 2f * t)                 // smooth ease-in-out, both directions
        // The black backdrop reaches 85% opacity; at e = 1 the top byte is 217.
        val alpha    = (e * 0.85f * 255f).roundToInt() shl 24
        // Translated by 300 on z so the backdrop and image draw over the page; popped at the end.
        val pose     = g.method_51448(); pose.method_22903(); pose.method_46416(0f, 0f, 300f)
        g.method_25294(0, 0, field_22789, field_22790, alpha)
        val (cx, cy, s) = lightboxRect(lb, e)
        val rw = lb.imgW * s; val rh = lb.imgH * s
        // Coordinates are divided by s to match the scale = s argument, so the top-left lands at
        // (cx - rw/2, cy - rh/2).
        blitk(pose, lb.src, (cx - rw / 2f) / s, (cy - rh / 2f) / s, lb.imgH, lb.imgW, scale = s)
        // The hint shows only when the lightbox is fully open, not during either animation.
        if (!lb.closing && rawT >= 1f) {
            g.method_27534(getFont(), class_2561.method_43471("deltaclient.ui.wiki.lightbox_hint"),
                field_22789 / 2, field_22790 - 14, 0xFFDDDDDD.toInt())
        }
        pose.method_22909()
    }

    /** Pixel width of [s] at [scale] (the text scale by default), rounded up. */
    protected fun sw(s: String, scale: Float = getTextScale()) = ceil(getFont().method_1727(s) * scale).toInt()
    /**
     * Turns a column width into unscaled font units for wrapping; 150 px at scale 0.75 allows 200.
     */
    protected fun wrapWidth(colW: Int) = (colW / getTextScale()).toInt()
    protected fun wrapWidth(colW: Int, scale: Float) = (colW / scale).toInt()

    /** Draws [s] at (x, y) scaled by [scale]; the position is divided by the scale
     *  and rounded, so the text lands on whole scaled pixels. */
    protected fun drawScaled(g: class_332, s: String, x: Int, y: Int, color: Int, scale: Float = getTextScale()) {
        // The push and pop keep the scale from carrying over into later draws.
        val pose = g.method_51448(); pose.method_22903()
        pose.method_22905(scale, scale, 1f)
        // x 10 at scale 0.75 becomes 13, which is drawn at 9.75 after scaling; so the text lands
        // within a fraction of a pixel of the request.
        g.method_51433(getFont(), s, (x / scale).roundToInt(), (y / scale).roundToInt(), color, false)
        pose.method_22909()
    }

    /** [drawScaled] for an already styled character sequence. */
    protected fun drawScaled(g: class_332, seq: class_5481, x: Int, y: Int, color: Int, scale: Float = getTextScale()) {
        val pose = g.method_51448(); pose.method_22903()
        pose.method_22905(scale, scale, 1f)
        g.method_51430(getFont(), seq, (x / scale).roundToInt(), (y / scale).roundToInt(), color, false)
        pose.method_22909()
    }
}

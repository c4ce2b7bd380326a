package com.dorsalio.deltaclient.gui.wiki

import com.cobblemon.mod.common.api.gui.blitk
import kotlin.math.ceil
import kotlin.math.roundToInt
import net.minecraft.class_1109
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_437
import net.minecraft.class_5481
import net.minecraft.class_7923
import net.minecraft.class_9280
import net.minecraft.class_9334
import org.lwjgl.glfw.GLFW

class WikiScreen(private val parent: class_437?) : class_437(class_2561.method_43473()) {
    private var sectionIndex = 0
    // Per-section text scroll and image index, keyed by section index.
    private val scrollOffsets = HashMap<Int, Int>()
    private val mediaIndices = HashMap<Int, Int>()
    private var selectedMon: WikiPortrait? = null
    private var infoScroll = 0
    private val openMoveCats = HashSet<String>()

    private var lastInfoContentHeight = 0
    private var lastInfoViewHeight = 0
    private var infoSbMax = 0
    private var infoScrollDragging = false
    private var searchQuery = ""
    private var searchFocused = false
    private var lastTextContentHeight = 0
    private var lastTextViewHeight = 0
    private var scrollDragging = false

    // Full-screen image lightbox, opened by clicking the section image. Scroll zooms, drag
    // pans; a click off the image, E or Esc closes it.
    private var lightbox: Lightbox? = null
    private var lbDragging = false
    private var lbDragMoved = false
    // Carousel timing and fade state; reset when the page changes.
    private var imgAdvanceAt = 0L
    private var imgFadePrev = -1
    private var lastImageFrame: IntArray? = null
    // Highlighted search suggestion, -1 for none.
    private var suggestionIndex = -1

    // One laid-out row of a section's text card; rows stack top to bottom and may take clicks.
    private abstract inner class Row {
        abstract val height: Int
        open val navigationKeys: List<String> = emptyList()
        abstract fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int)
        open fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean = false
    }

    private class Lightbox(
        val src: class_2960,
        val imgW: Int,
        val imgH: Int,
        // Full-screen transition state: the image geometry captured at click time animates from
        // here to its fit-to-screen rect. startMillis anchors the animation clock.
        val srcCenterX: Float,
        val srcCenterY: Float,
        val srcScale: Float,
        var startMillis: Long,
        var closing: Boolean = false,
        var zoom: Float = 1f,
        var panX: Float = 0f,
        var panY: Float = 0f,
    )

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // The lightbox swallows every click; a left press may start a pan drag.
        if (lightbox != null) {
            if (button == 0) {
                val lb = lightbox
                if (lb != null && !lb.closing) {
                    lbDragging = true; lbDragMoved = false
                }
            }
            return true
        }
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val ox = originX(); val oy = originY()
        val mx = layoutMouseX(mouseX); val my = layoutMouseY(mouseY)
        // Page navigation hot zones on either side.
        leftNavRect(ox, oy)?.let { if (mx in it[0] until it[2] + 1 && my in it[1] until it[3] + 1) { changeSection(-1); return true } }
        rightNavRect(ox, oy)?.let { if (mx in it[0] until it[2] + 1 && my in it[1] until it[3] + 1) { changeSection(1); return true } }
        // With the Pokédex modal open, its X closes it and its scrollbar can be grabbed.
        val mon = selectedMon
        if (mon != null) {
            val c = infoCloseRect()
            if (mx in c[0] until c[2] && my in c[1] until c[3]) {
                selectedMon = null; infoScroll = 0; infoScrollDragging = false
                playClick(); return true
            }
            if (startInfoScrollDrag(mx, my)) return true
            // Clicks inside the open Pokédex modal go to the info card and never reach the panels
            // behind it.
            val pr = infoPanelRect()
            if (mx in pr[0] until pr[2] && my in pr[1] until pr[3]) {
                // A click inside the modal is consumed whether or not the info card used it, so
                // the panels behind never see it.
                if (handleInfoClick(mon, mx, my)) return true
                return true
            }
        }
        // Click a search suggestion.
        if (handleSuggestionClick(mx, my)) return true
        // Grab the content scrollbar so it can be dragged.
        if (startScrollDrag(mx, my)) return true
        val sectionList = sections
        /**
         * With no sections there is nothing to hit-test, and the click goes to the base screen.
         */
        if (sectionList.isEmpty()) return super.method_25402(mouseX, mouseY, button)
        val s = sectionList[sectionIndex]
        val imgs = s.images()
        val imgRect: IntArray? = if (imgs.isNotEmpty()) (if (imageOnLeft(s)) leftRect() else rightRect()) else null
        val textRect = textRect(s)

        // The search box on a search-driven section: click it to start typing a query; a click
        // anywhere else unfocuses it.
        if (sectionHasSearch(s)) {
            // The search box is a 15 px strip starting 18 px below the top of the text card, inset
            // 4 px on each side.
            val boxY = textRect[1] + 4 + 14
            val onBox = mx >= textRect[0] + 4 && mx <= textRect[2] - 4 && my >= boxY && my < boxY + 15
            // Any click that reaches this point on a search page updates focus, so a click off the
            // box unfocuses it even when something else then handles that click.
            searchFocused = onBox
            if (onBox) { playClick(); return true }
        }

        // Image area: the carousel dots and the image itself take the click; the rest of the
        // area falls through to the text card.
        if (imgRect != null && mx in imgRect[0] until imgRect[2] && my in imgRect[1] until imgRect[3]) {
            if (handleImageClick(imgs, imgRect, mx, my)) return true
        }
        if (handleTextClick(s, textRect, mx, my)) return true
        return super.method_25402(mouseX, mouseY, button)
    }

    /** Dot nav (multi-image carousel) + image-click (opens the zoom lightbox). */
    private fun handleImageClick(imgs: List<WikiMedia>, rect: IntArray, mx: Int, my: Int): Boolean {
        dotIndexAt(imgs, rect, mx, my)?.let { i ->
            mediaIndices[sectionIndex] = i
            pauseCarousel()
            playClick()
            return true
        }
        // Click on the (non-dot) image → open the full-screen lightbox, starting from
        // the image currently showing.
        lastImageFrame?.let { f ->
            if (imgs.isNotEmpty() && mx in f[0] until f[2] && my in f[1] until f[3]) {
                // The stored index is clamped to the list, so an index beyond the images opens the
                // last one instead.
                openLightbox(imgs, rect, (mediaIndices[sectionIndex] ?: 0).coerceIn(0, imgs.lastIndex))
                pauseCarousel()
                return true
            }
        }
        return false
    }

    /** Hit test for the carousel nav dots: a centred row, with some padding around each dot. */
    private fun dotIndexAt(imgs: List<WikiMedia>, rect: IntArray, mx: Int, my: Int): Int? {
        if (imgs.size <= 1) return null
        val areaW = rect[2] - rect[0]
        val dot = 3; val gap = 5
        // Width of the dot row: n dots at a 5 px pitch, less the trailing gap. For 3 images this
        // is 3*5 - 2 = 13.
        val totalW = imgs.size * gap - (gap - dot)
        var dx = rect[0] + (areaW - totalW) / 2
        val dotY = rect[3] - 6
        for (i in imgs.indices) {
            // Hits reach 2 px to either side of each 3 px dot and a few px above and below, so the
            // small dots are easier to click.
            if (mx >= dx - 2 && mx < dx + dot + 2 && my >= dotY - 3 && my < dotY + dot + 4) return i
            dx += gap
        }
        return null
    }

    /** Hands a click in the text card to the row under the pointer; true when a row handled it. */
    private fun handleTextClick(s: WikiSection, rect: IntArray, mx: Int, my: Int): Boolean {
        val pad = 4
        val left = rect[0] + pad; val top = textContentTop(rect, s); val bottom = rect[3] - pad
        val right = rect[2] - pad
        val colW = right - left - 3
        if (mx < left || mx > right || my < top || my > bottom) return false
        val scroll = scrollOffsets[sectionIndex] ?: 0
        // Rows are laid out from the scrolled top in the same order buildRows gives them, so the
        // click lands on the row drawn under the pointer.
        var y = top - scroll
        for (row in buildRows(s, colW)) {
            if (my >= y && my < y + row.height && row.click(mx, my, left, y, colW)) {
                playClick(); return true
            }
            y += row.height
        }
        return false
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        // Lightbox: left-drag pans the zoomed image while it's open.
        lightbox?.let { lb ->
            if (lbDragging && !lb.closing) { lb.panX += deltaX.toFloat(); lb.panY += deltaY.toFloat(); lbDragMoved = true; return true }
        }
        val my = layoutMouseY(mouseY)
        // An active scrollbar drag owns the motion until release.
        if (infoScrollDragging) { updateInfoScrollDrag(my); return true }
        if (scrollDragging) { updateScrollDrag(my); return true }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // A drag end is always consumed by the drag that owned it.
        if (infoScrollDragging) { infoScrollDragging = false; return true }
        if (scrollDragging) { scrollDragging = false; return true }
        // Lightbox: a click without dragging that misses the image closes it.
        lightbox?.let {
            // A left press that never dragged and landed off the image closes the lightbox. A pan
            // drag or a click on the image leaves it open.
            if (lbDragging && !lbDragMoved && !it.closing && !pointInLightboxImage(it, mouseX, mouseY)) beginCloseLightbox()
            lbDragging = false
            return true
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        // Scroll zooms the lightbox image while it's open.
        lightbox?.let { lb ->
            if (!lb.closing) lb.zoom = (lb.zoom * (1f + 0.15f * scrollY.toFloat())).coerceIn(0.5f, 5f)
            return true
        }
        val mx = layoutMouseX(mouseX); val my = layoutMouseY(mouseY)
        // The hovered panel scrolls: the Pokédex modal when the pointer is over it, else the text.
        if (selectedMon != null) {
            val pr = infoPanelRect()
            if (mx in pr[0] until pr[2] && my in pr[1] until pr[3]) {
                val maxY = Math.max(0, lastInfoContentHeight - lastInfoViewHeight)
                // Each notch scrolls 12 px. The offset stays between 0 and the amount the content
                // overflows the view, as measured on the last render.
                infoScroll = (infoScroll - (scrollY * 12).toInt()).coerceIn(0, maxY)
                return true
            }
        }
        val max = Math.max(0, lastTextContentHeight - lastTextViewHeight)
        val cur = scrollOffsets[sectionIndex] ?: 0
        // Uses the text heights from the last render. When the content fits, max is 0 and the
        // offset stays pinned at 0.
        scrollOffsets[sectionIndex] = (cur - (scrollY * 12).toInt()).coerceIn(0, max)
        return true
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (lightbox != null) {
            when (keyCode) {
                GLFW.GLFW_KEY_ESCAPE, GLFW.GLFW_KEY_E -> beginCloseLightbox()
            }
            return true // modal: non-closing keys are swallowed while zoomed
        }
        // While the search box is focused: Enter takes the highlighted suggestion, Tab the
        // highlighted or top one, ↑↓ move the highlight.
        if (searchFocused) {
            val s = searchSuggestions()
            when (keyCode) {
                GLFW.GLFW_KEY_BACKSPACE -> if (searchQuery.isNotEmpty()) searchQuery = searchQuery.dropLast(1)
                GLFW.GLFW_KEY_ESCAPE -> searchFocused = false
                // Enter with no highlighted suggestion (index -1) just unfocuses the box.
                GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> s.getOrNull(suggestionIndex)?.let(::acceptSuggestion) ?: run { searchFocused = false }
                // Tab falls back to the top suggestion when none is highlighted.
                GLFW.GLFW_KEY_TAB -> s.getOrNull(if (suggestionIndex >= 0) suggestionIndex else 0)?.let(::acceptSuggestion)
                // Down stops at the last suggestion. Up can go back to -1, which means none is
                // highlighted.
                GLFW.GLFW_KEY_DOWN -> if (s.isNotEmpty()) suggestionIndex = (suggestionIndex + 1).coerceAtMost(s.lastIndex)
                GLFW.GLFW_KEY_UP -> suggestionIndex = (suggestionIndex - 1).coerceAtLeast(-1)
            }
            return true // every key is swallowed while the search box is focused
        }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && selectedMon != null) {
            selectedMon = null; infoScroll = 0; infoScrollDragging = false; playClick(); return true
        }
        when (keyCode) {
            GLFW.GLFW_KEY_RIGHT -> if (sectionIndex < sections.size - 1) { changeSection(1); return true }
            GLFW.GLFW_KEY_LEFT -> if (sectionIndex > 0) { changeSection(-1); return true }
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(codePoint: Char, modifiers: Int): Boolean {
        // Control characters and the § formatting code are rejected. Typed text is drawn as a
        // literal string, and § would start a format code.
        if (searchFocused && !codePoint.isISOControl() && codePoint != '§') {
            // The query is capped at 64 characters. Extra characters are still consumed rather
            // than passed on.
            if (searchQuery.length < 64) searchQuery += codePoint
            return true
        }
        return super.method_25400(codePoint, modifiers)
    }

    override fun method_25419() {
        field_22787?.method_1507(parent)
    }

    /** Move to an adjacent page (clamped) and reset page state. */
    private fun changeSection(dir: Int) {
        val next = (sectionIndex + dir).coerceIn(0, sections.size - 1)
        // At either end the clamp leaves the index unchanged, and the method returns before
        // resetting state or playing a sound.
        if (next == sectionIndex) return
        sectionIndex = next
        // Modal, move categories and search are per-page state and do not carry over. Scroll
        // offsets and image indices are kept per section.
        selectedMon = null; infoScroll = 0; infoScrollDragging = false; infoSbMax = 0; openMoveCats.clear()
        searchQuery = ""; searchFocused = false; suggestionIndex = -1
        imgAdvanceAt = 0L; imgFadePrev = -1 // fresh page starts its carousel cleanly
        playClick()
    }

    private fun playClick() {
        class_310.method_1551().method_1483().method_4873(
            class_1109.method_4758(class_3417.field_15015.comp_349(), 1.0f))
    }

    // ---- Lightbox ------------------------------------------------------
    /** Opens the lightbox so it grows out of the image as fitted in its section rect. */
    private fun openLightbox(imgs: List<WikiMedia>, rect: IntArray, idx: Int) {
        val resolved = resolveMedia(imgs[idx].src)
        val tex = resolved.texture
        val dims = intArrayOf(resolved.width, resolved.height)
        // When more than one image is shown, the bottom 14 px hold the carousel dots and are not
        // part of the image area.
        val dotsH = if (imgs.size > 1) 14 else 0
        val areaW = rect[2] - rect[0]
        val areaH = rect[3] - dotsH - rect[1]
        // The scale the image had in its section rect, so the lightbox starts from the same size.
        // In a 160x90 area, a 320x90 image starts at min(0.5, 1.0) = 0.5.
        val scale = minOf(areaW.toFloat() / dims[0], areaH.toFloat() / dims[1])
        lightbox = Lightbox(tex, dims[0], dims[1], rect[0] + areaW / 2f, rect[1] + areaH / 2f, scale, System.currentTimeMillis())
        lbDragging = false
        playClick()
    }

    private fun lightboxRect(lb: Lightbox, e: Float): Triple<Float, Float, Float> {
        // Fit the image to 85% of the screen on its tighter axis. On a 400x300 screen, a 200x200
        // image fits at min(1.7, 1.275) = 1.275.
        val fit = minOf(field_22789 * 0.85f / lb.imgW, field_22790 * 0.85f / lb.imgH)
        val endScale = fit * lb.zoom
        val endCx = field_22789 / 2f + lb.panX
        val endCy = field_22790 / 2f + lb.panY
        return Triple(
            lb.srcCenterX + (endCx - lb.srcCenterX) * e,
            lb.srcCenterY + (endCy - lb.srcCenterY) * e,
            lb.srcScale + (endScale - lb.srcScale) * e,
        )
    }

    /** True when the screen point is on the fully opened lightbox image (with pan and zoom). */
    private fun pointInLightboxImage(lb: Lightbox, mx: Double, my: Double): Boolean {
        val (cx, cy, scale) = lightboxRect(lb, 1f)
        val hw = lb.imgW * scale / 2f
        val hh = lb.imgH * scale / 2f
        return mx >= cx - hw && mx <= cx + hw && my >= cy - hh && my <= cy + hh
    }

    private fun beginCloseLightbox() {
        val lb = lightbox ?: return
        if (lb.closing) return
        lb.closing = true
        lb.startMillis = System.currentTimeMillis()
        playClick()
    }

    private fun renderLightbox(g: class_332) {
        val lb = lightbox ?: return
        // Transition progress: t opens 0→1 (image grows from its click position to the
        // fit-to-screen rect), or closes 1→0 (shrinks back) before the lightbox is dropped.
        val raw = ((System.currentTimeMillis() - lb.startMillis).toFloat() / 180L).coerceIn(0f, 1f)
        // A closing transition drops the lightbox only once its 180 ms run has finished, so the
        // shrink-back animation is drawn in full before input returns to the page.
        if (lb.closing && raw >= 1f) { lightbox = null; return }
        val opening = if (lb.closing) 1f - raw else raw
        val e = opening * opening * (3f - 2f * opening) // smoothstep easing
        val pose = g.method_51448(); pose.method_22903()
        // The image is drawn at a raised z so it sits above everything else the screen has drawn.
        pose.method_46416(0f, 0f, 300f)
        // Backdrop alpha follows the eased progress up to 85%: with e = 1 the alpha is 0.85 * 255
        // ≈ 217, shifted into the top byte.
        g.method_25294(0, 0, field_22789, field_22790, ((e * 0.85f * 255).roundToInt() shl 24))
        val (cx, cy, scale) = lightboxRect(lb, e)
        val dw = lb.imgW * scale; val dh = lb.imgH * scale
        // The position is given in pre-scale units, so dividing by scale puts the image's centre
        // at (cx, cy) once the scale is applied.
        blitk(g.method_51448(), lb.src, (cx - dw / 2f) / scale, (cy - dh / 2f) / scale, lb.imgH, lb.imgW, scale = scale)
        // The hint appears only when the lightbox is fully open and not closing.
        if (!lb.closing && raw >= 1f) {
            g.method_27534(font, class_2561.method_43471("deltaclient.ui.wiki.lightbox_hint"), field_22789 / 2, field_22790 - 14, 0xFFDDDDDD.toInt())
        }
        pose.method_22909()
    }

    // ---- Small-text helpers --------------------------------------------
    // Wiki body text and labels render at 0.75 scale unless told otherwise.
    private fun sw(s: String, scale: Float = 0.75f): Int = ceil(font.method_1727(s) * scale).toInt()
    /**
     * The wrap width in unscaled font units, because text is measured before scaling: a 150 px
     * column wraps at 200 at 0.75 scale.
     */
    private fun wrapWidth(colW: Int): Int = (colW / 0.75f).toInt()
    private fun wrapWidth(colW: Int, scale: Float): Int = (colW / scale).toInt()
    private fun drawScaled(g: class_332, s: String, x: Int, y: Int, color: Int, scale: Float = 0.75f) {
        val pose = g.method_51448(); pose.method_22903(); pose.method_22905(scale, scale, 1f)
        // Coordinates are divided by the scale, so the text lands at (x, y) in screen space once
        // the scale is applied.
        g.method_51433(font, s, Math.round(x / scale), Math.round(y / scale), color, false)
        pose.method_22909()
    }
    private fun drawScaled(g: class_332, seq: class_5481, x: Int, y: Int, color: Int, scale: Float = 0.75f) {
        val pose = g.method_51448(); pose.method_22903(); pose.method_22905(scale, scale, 1f)
        g.method_51430(font, seq, Math.round(x / scale), Math.round(y / scale), color, false)
        pose.method_22909()
    }

    // ---- Item icons ----------------------------------------------------
    private fun iconStack(id: String?, data: Int?): class_1799? {
        if (id.isNullOrBlank()) return null
        val s = class_1799(class_7923.field_41178.method_10223(class_2960.method_60654(id)))
        // A value is attached only when data is positive. Null or 0 leaves the stack with its
        // default components.
        if (data != null && data > 0) s.method_57379(class_9334.field_49637, class_9280(data))
        return s
    }

    // Items render at 16px; scale about the top-left corner so the icon is [size] pixels.
    private fun renderIconScaled(g: class_332, stack: class_1799, x: Int, y: Int, size: Int) {
        // For example, size 12 gives a factor of 0.75 on the 16 px item sprite. The translate
        // comes first, so the scale happens about (x, y).
        val s = size / 16f
        val pose = g.method_51448(); pose.method_22903()
        pose.method_22904(x.toDouble(), y.toDouble(), 0.0); pose.method_22905(s, s, 1f)
        g.method_51427(stack, 0, 0)
        pose.method_22909()
    }
}

/*
 * Draws a scrollable, section-based wiki page and resolves the image paths it uses. Each frame,
 * renderWiki clamps the current section index, picks a background, draws the page counter and the
 * links to the neighbouring sections, then lays out the image and text pages. Subclasses supply
 * the sections and the layout helpers. Tooltips requested during the frame are kept in fields and
 * drawn only after the scaled pose is popped, and the lightbox is drawn after everything else. The
 * global helpers at the end measure all sections at once, so the layout can be sized the same for
 * every section.
 */
package com.dorsalio.deltaclient.gui.wiki

import com.cobblemon.mod.common.api.gui.blitk
import com.dorsalio.deltaclient.util.assetResource
import java.util.Locale
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_5481

open class WikiScreen : class_437(null) {

    companion object {
        private val BACKGROUND: class_2960 = assetResource("textures/gui/wiki/page.png")
        private val VIABILITY_BACKGROUND: class_2960 = assetResource("textures/gui/wiki/viability_rankings.png")
    }

    // --- Section navigation ---

    private var sectionIndex = 0

    // Species shown in the info panel; null shows the placeholder instead.
    private var selectedMon: WikiPortrait? = null
    /**
     * Holds the last frame's partialTick, so code running outside renderWiki can still animate
     * with it.
     */
    private var lastPartialTick = 0f

    // --- Tooltip state ---
    // Tooltips are collected while the page renders and drawn after the page
    // content at the end of renderWiki().
    private var lastImageFrame: IntArray? = null
    /**
     * While this is non-null, pending tooltips are not drawn, so they never appear over the
     * lightbox.
     */
    private var lightbox: Lightbox? = null
    private var pendingTooltip: List<class_2561>? = null
    private var pendingFormattedTooltip: List<class_5481>? = null

    // --- Rendering ---

    protected open fun renderWiki(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val scale = layoutScale()
        // Mouse position in layout coordinates.
        val mx = (mouseX / scale).toInt()
        val my = (mouseY / scale).toInt()
        val originX = originX()
        val originY = originY()

        // Reset per-frame tooltip and image-frame state.
        pendingTooltip = null
        pendingFormattedTooltip = null
        lastImageFrame = null
        lastPartialTick = partialTick

        // All wiki content is drawn under one layout scale transform.
        val pose = g.method_51448()
        // Every exit from here has to pop this push, including the early return on the loading
        // path.
        pose.method_22903()
        pose.method_22905(scale, scale, 1f)

        val sections = getSections()
        // If the section list shrinks, the index is pulled back into range, so an index of 4 with
        // 3 sections becomes 2. An empty list leaves the index unchanged, and getOrNull then
        // returns null, which shows the loading text.
        if (sections.isNotEmpty()) sectionIndex = sectionIndex.coerceIn(0, sections.size - 1)
        val section = sections.getOrNull(sectionIndex)

        // Tier-list spreads use the viability rankings background.
        val bg = if (section != null && tierListUsesSpread(section)) VIABILITY_BACKGROUND else BACKGROUND
        blitk(g.method_51448(), bg, originX, originY, 207, 345)

        if (section == null) {
            g.method_27534(font, class_2561.method_43471("deltaclient.ui.wiki.loading"), originX + 172, originY + 103, 0xFF8A8A8A.toInt())
            // Pops the pose before the early return so the push above stays balanced.
            pose.method_22909()
            return
        }

        // Section counter, top-centre of the page.
        val counter = "${sectionIndex + 1} / ${sections.size}"
        drawScaled(g, counter, originX + 172 - sw(counter, 0.8f) / 2, originY + 18, 0xFF8A8A8A.toInt(), 0.8f)

        // Adjacent section titles as navigation labels, highlighted on hover.
        drawNav(g, originX, originY, mx, my)

        val imgs = section.images()
        val onLeft: Boolean
        if (imgs.isNotEmpty()) {
            advanceCarousel(imgs)
            onLeft = imageOnLeft(section)
            val imageRect = if (onLeft) leftRect() else rightRect()
            val textRect = textRect(section)

            // The image page is drawn before the text page, so text drawn later can overlap the
            // image.
            renderImagePage(g, section, imgs, imageRect)
            renderTextPage(g, section, textRect, mx, my)
        } else {
            renderTextPage(g, section, textRect(section), mx, my)
        }

        // Info panel for the tier-list spread.
        if (tierListUsesSpread(section)) {
            // A local copy lets the nullable var property be smart-cast to non-null.
            val sel = selectedMon
            if (sel != null) renderInfoPanel(g, sel, mx, my)
            else renderInfoPlaceholder(g)
        }

        pose.method_22909()
        if (lightbox == null) {
            // Tooltips use unscaled screen coordinates; a formatted tooltip
            // takes precedence over a plain one.
            val ft = pendingFormattedTooltip
            if (ft != null) g.method_51447(font, ft, mouseX, mouseY)
            else pendingTooltip?.let { g.method_51434(font, it, mouseX, mouseY) }
        }
        // Lightbox drawn last, over everything else.
        renderLightbox(g)
    }

    // --- Nav labels (adjacent-section titles) ---

    private fun leftNavLabel(): String? {
        // There is no left label on the first section.
        val i = sectionIndex - 1
        if (i < 0) return null
        return "< " + ellipsize(getSections()[i].title, 70)
    }

    private fun rightNavLabel(): String? {
        val i = sectionIndex + 1
        if (i >= getSections().size) return null
        return ellipsize(getSections()[i].title, 70) + " >"
    }

    private fun leftNavRect(originX: Int, originY: Int): IntArray? {
        val label = leftNavLabel() ?: return null
        val x = originX + 18; val y = originY + 18
        // The rectangle is [x0, y0, x1, y1], and it starts 2 pixels above the text baseline y.
        return intArrayOf(x, y - 2, x + sw(label), y + 8)
    }

    private fun rightNavRect(originX: Int, originY: Int): IntArray? {
        val label = rightNavLabel() ?: return null
        // The right label is right-aligned, so it always ends at originX + 327 whatever its width.
        val x = originX + 345 - 18 - sw(label); val y = originY + 18
        return intArrayOf(x, y - 2, x + sw(label), y + 8)
    }

    private fun drawNav(g: class_332, originX: Int, originY: Int, mx: Int, my: Int) {
        leftNavLabel()?.let { label ->
            val r = leftNavRect(originX, originY)!!
            // The ranges include both ends, so the rectangle's edge pixels also count as hovered.
            val hovered = mx in r[0]..r[2] && my in r[1]..r[3]
            drawScaled(g, label, r[0], originY + 18, if (hovered) 0xFFFFFFFF.toInt() else 0xFF8A8A8A.toInt())
        }
        rightNavLabel()?.let { label ->
            val r = rightNavRect(originX, originY)!!
            val hovered = mx in r[0]..r[2] && my in r[1]..r[3]
            drawScaled(g, label, r[0], originY + 18, if (hovered) 0xFFFFFFFF.toInt() else 0xFF8A8A8A.toInt())
        }
    }

    // Media paths

    /** A bare file name resolves under the current page's folder (default "dungeons"). */
    protected fun logicalPath(src: String): String {
        // A leading slash is dropped and the path is lowercased. "/Boss.PNG" becomes "boss.png",
        // and with no current page it then becomes "dungeons/boss.png". "Sub/X.png" becomes
        // "sub/x.png", which is returned without a folder prefix.
        val s = src.removePrefix("/").lowercase(java.util.Locale.ROOT)
        if ('/' in s) return s
        val folder = WikiState.currentPageId ?: "dungeons"
        return "$folder/$s"
    }

    protected fun resolveMedia(src: String): WikiImageCache.Resolved = WikiImageCache.resolve(logicalPath(src))

    // Text-extent helpers

    /** Max caption line count across all sections' media, capped at 2. */
    private fun globalCaptionLines(innerW: Int): Int {
        var max = 0
        for (sec in getSections()) for (m in (sec.media ?: emptyList())) {
            // Media with a null or blank alt text have no caption and are not counted.
            val cap = m.alt?.takeIf { it.isNotBlank() } ?: continue
            // The line count comes from wrapping the caption to innerW - 8 at the 0.62 text scale.
            val n = font.method_1728(class_2561.method_43470(cap), wrapWidth(innerW - 8, 0.62f)).size
            if (n > max) max = n
        }
        return max.coerceAtMost(2)
    }

    /** Most non-blank quick facts in any single section. */
    private fun globalMaxFacts(): Int =
        getSections().maxOfOrNull { s -> s.quickFacts?.count { it.label.isNotBlank() || it.value.isNotBlank() } ?: 0 } ?: 0

    /** True if any section has more than one media entry. */
    private fun globalHasCarousel(): Boolean = getSections().any { (it.media?.size ?: 0) > 1 }

}

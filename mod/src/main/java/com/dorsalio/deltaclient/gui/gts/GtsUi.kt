/*
 * Draws the GTS screen's chrome, buttons, text, item and badge icons, and the scaled Pokémon
 * summary panel, and runs the matching hit tests, all as stateless helpers on one shared object.
 * Callers pass a draw context, a layout Rect and the mouse position for each frame. Drawing
 * functions that return ItemHit or BadgeHit lists feed hoveredItem, hoveredBadge and
 * renderBadgeTooltip on the same frame. The summary panel is laid out in a fixed 134x148 space and
 * scaled into its rect. summaryTabAt and summaryOtherPageDirectionAt repeat that same mapping, so
 * clicks land on what was drawn. The only state is a cache of built item stacks keyed by the
 * inputs that produced them.
 */
package com.dorsalio.deltaclient.gui.gts

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.api.pokeball.PokeBalls
import com.cobblemon.mod.common.util.cobblemonResource
import com.dorsalio.deltaclient.network.gts.GtsPokemonData
import com.dorsalio.deltaclient.network.gts.GtsSummaryStatData
import com.dorsalio.deltaclient.util.assetResource
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sin
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_1921
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_7923
import net.minecraft.class_9279
import net.minecraft.class_9280
import net.minecraft.class_9334

/**
 * Holds texture ids, palette constants and draw helpers; the one mutable member is
 * resolvedItemSprites.
 */
object GtsUi {
    val GTS_BLUE_FRAME: class_2960 = assetResource("textures/gui/gts/gts_blue.png")
    val FILTER_ICON: class_2960 = cobblemonResource("textures/gui/pokedex/filter_icon.png")
    private val PAGE_ARROW_PREVIOUS = cobblemonResource("textures/gui/pokedex/info_arrow_left.png")
    private val PAGE_ARROW_NEXT = cobblemonResource("textures/gui/pokedex/info_arrow_right.png")
    private val GTS_PAGE_PREVIOUS_ENABLED = assetResource("textures/gui/gts/controls/page_previous_enabled.png")
    private val GTS_PAGE_PREVIOUS_DISABLED = assetResource("textures/gui/gts/controls/page_previous_disabled.png")
    private val GTS_PAGE_NEXT_ENABLED = assetResource("textures/gui/gts/controls/page_next_enabled.png")
    private val GTS_PAGE_NEXT_DISABLED = assetResource("textures/gui/gts/controls/page_next_disabled.png")
    private val GTS_PAGE_EMPTY = assetResource("textures/gui/gts/controls/page_button_empty.png")
    private val GTS_CONFIRM_BUTTON = assetResource("textures/gui/gts/controls/confirm_button.png")
    private val GTS_CONFIRM_BUTTON_GRAY = assetResource("textures/gui/gts/controls/confirm_button_gray.png")
    private val GTS_EMPTY_BUTTON = assetResource("textures/gui/gts/controls/empty_button.png")
    private val GTS_EMPTY_BUTTON_GRAY = assetResource("textures/gui/gts/controls/empty_button_gray.png")
    private val GTS_EMPTY_BUTTON_GRAY_MEDIUM = assetResource("textures/gui/gts/controls/empty_button_gray_medium.png")
    private val GTS_EMPTY_BUTTON_GRAY_WIDE = assetResource("textures/gui/gts/controls/empty_button_gray_wide.png")
    private val GTS_EMPTY_BUTTON_GRAY_WIDE_SELECTED = assetResource("textures/gui/gts/controls/empty_button_gray_wide_selected.png")
    private val GTS_SEARCH_BAR = assetResource("textures/gui/gts/controls/search_bar.png")
    private val GTS_VIEWER = assetResource("textures/gui/gts/gts_viewer.png")
    private val GTS_SUMMARY_STATS_OTHER_SIDEBARS = cobblemonResource("textures/gui/summary/summary_stats_other_sidebars.png")
    private val GTS_SUMMARY_STATS_OTHER_ARROW_LEFT = cobblemonResource("textures/gui/summary/summary_stats_other_sidebar_arrow_left.png")
    private val GTS_SUMMARY_STATS_OTHER_ARROW_RIGHT = cobblemonResource("textures/gui/summary/summary_stats_other_sidebar_arrow_right.png")
    private val PC_BACK_BUTTON = cobblemonResource("textures/gui/common/back_button.png")
    private val PC_BACK_ICON = cobblemonResource("textures/gui/common/back_button_icon.png")
    private val GENDER_ICON_MALE = cobblemonResource("textures/gui/pc/gender_icon_male.png")
    private val GENDER_ICON_FEMALE = cobblemonResource("textures/gui/pc/gender_icon_female.png")
    private val SLOT_SELECT = cobblemonResource("textures/gui/pokedex/slot_select.png")
    private val IV_TAB_MARKER = cobblemonResource("textures/gui/summary/summary_stats_tab_marker.png")
    private val STAT_INCREASE = cobblemonResource("textures/gui/summary/summary_stats_icon_increase.png")
    private val STAT_DECREASE = cobblemonResource("textures/gui/summary/summary_stats_icon_decrease.png")
    private val GENERIC_OTHER_OVERLAY = cobblemonResource("textures/gui/summary/summary_stats_generic_overlay.png")
    /**
     * Multiplier applied to the RGB tint of hovered, enabled texture buttons; values above 1
     * brighten the texture.
     */
    private const val CONTROL_HOVER_BRIGHTNESS = 1.55F
    private val SHINY_BADGE = class_2960.method_60655("cobblemon", "textures/item/advancements/shiny_icon.png")
    private val RADIANT_BADGE = assetResource("textures/gui/minimap/radiant_icon.png")
    private val ALPHA_BADGE = class_2960.method_60655("cobblemon", "textures/particle/alpha_symbol.png")

    /**
     * Size in pixels of the outer GTS frame that drawShell stretches its texture into.
     */
    const val WIDTH = 435
    const val HEIGHT = 374
    /**
     * Palette colours are packed as ARGB; the hex literals exceed Int range, so toInt() keeps the
     * same 32 bits and the stored Int may be negative.
     */
    const val TEXT = 0xFFE8F1F5.toInt()
    const val LABEL = 0xFF96D3E5.toInt()
    const val MUTED = 0xFF82A7B9.toInt()
    const val GOLD = 0xFFF2C94C.toInt()
    const val GREEN = 0xFF69E38B.toInt()
    const val RED = 0xFFFF6E78.toInt()
    const val WELL = 0xD802203D.toInt()
    const val WELL_ALT = 0xD8042948.toInt()
    const val WELL_HOVER = 0xF00A4164.toInt()
    const val LINE = 0xC035789E.toInt()
    const val LINE_BRIGHT = 0xFF78D5EC.toInt()
    const val BUTTON = 0xEE0B3B63.toInt()
    const val BUTTON_HOVER = 0xF0105885.toInt()
    const val BUTTON_ACTIVE = 0xF0136692.toInt()
    const val BUTTON_DISABLED = 0xB01B3447.toInt()
    const val DIM = 0xB0000810.toInt()
    const val LISTING_SUBTEXT = 0xFFD8FCFF.toInt()
    const val SUMMARY_DARK = 0xFF2F2F2F.toInt()
    const val SUMMARY_BODY = 0xFF4B4B4B.toInt()
    const val SUMMARY_PANEL = 0xFF676767.toInt()
    const val SUMMARY_HIGHLIGHT = 0xFF8D8D8D.toInt()
    const val SUMMARY_TEXT = 0xFFFFFFFF.toInt()
    const val SUMMARY_MUTED = 0xFFC6C6C6.toInt()

    private const val SUMMARY_OTHER_BACKGROUND = SUMMARY_DARK
    /**
     * Compared against the part of a stat key after its last colon, lowercased, so
     * "cobblemon:Fullness" is hidden as well.
     */
    private val HIDDEN_OTHER_SUMMARY_KEYS = setOf("fullness", "stamina")

    /**
     * Screen rectangle and tooltip text of one drawn aspect badge, as returned by badges.
     */
    data class BadgeHit(val rect: Rect, val label: String)

    /**
     * Integer rectangle in which right and bottom lie one past the last covered pixel, so width =
     * right - left.
     */
    data class Rect(val left: Int, val top: Int, val right: Int, val bottom: Int) {
        val width: Int get() = right - left
        val height: Int get() = bottom - top
        val centerX: Int get() = (left + right) / 2

        // Half-open test: a point on right or bottom is outside, so adjacent rects sharing an edge
        // never both claim it.
        fun contains(x: Int, y: Int): Boolean = x >= left && x < right && y >= top && y < bottom
    }

    /**
     * Declaration order is part of the layout: drawSummaryTabs and summaryTabAt both turn an
     * ordinal into a tab column 24 units wide.
     */
    enum class SummaryTab {
        STATS,
        IVS,
        EVS,
        OTHER,
    }

    /**
     * Stretches the frame texture to WIDTH x HEIGHT with its top-left corner at the given origin.
     */
    fun drawShell(g: class_332, originX: Int, originY: Int) {
        blitk(
            matrixStack = g.method_51448(),
            texture = GTS_BLUE_FRAME,
            x = originX,
            y = originY,
            width = WIDTH,
            height = HEIGHT,
        )
    }

    fun viewerBackground(g: class_332, rect: Rect) {
        // Stretches the whole 157x250 viewer texture over the rect, whatever the rect's size.
        g.method_25293(GTS_VIEWER, rect.left, rect.top, rect.width, rect.height, 0f, 0f, 157, 250, 157, 250)
    }

    /** Return the cropped portrait window inside the viewer's stretched visual chrome. */
    fun summaryPortraitAperture(viewer: Rect): Rect = Rect(
        viewer.left + 4,
        viewer.top + 20,
        viewer.left + 70,
        viewer.top + 86,
    )

    fun border(g: class_332, rect: Rect, color: Int) {
        // Top and bottom rows span the full width; the side columns skip the corner pixels so no
        // pixel is filled twice with a translucent colour.
        g.method_25294(rect.left, rect.top, rect.right, rect.top + 1, color)
        g.method_25294(rect.left, rect.bottom - 1, rect.right, rect.bottom, color)
        g.method_25294(rect.left, rect.top + 1, rect.left + 1, rect.bottom - 1, color)
        g.method_25294(rect.right - 1, rect.top + 1, rect.right, rect.bottom - 1, color)
    }

    /** Flat gutter-coloured backing behind the listing slots. */
    fun listingGridBackground(g: class_332, rect: Rect, gutter: Int = LISTING_SLOT_GUTTER) {
        // One fill in the gutter colour; the slots drawn on top leave this colour showing in the
        // gaps between them.
        g.method_25294(rect.left, rect.top, rect.right, rect.bottom, gutter)
    }

    /** Draw a horizontal gutter stroke plus a small joint and an edge tab at its right end. */
    fun listingGridConnector(
        g: class_332,
        left: Int,
        right: Int,
        lineTop: Int,
        jointX: Int,
        lineHeight: Int = 2,
        jointTop: Int = lineTop - 1,
        jointHeight: Int = 4,
    ) {
        // Nothing is drawn for an empty span or a non-positive stroke height.
        if (right <= left || lineHeight <= 0 || jointHeight <= 0) return
        // Both strokes are clamped to the [left, right] span.
        g.method_25294(left, lineTop, right, lineTop + lineHeight, LISTING_SLOT_GUTTER)
        // The joint is three pixels wide, from jointX - 2 to jointX + 1; with jointX = 50 and
        // right = 100 it fills x 48 to 51, and by default it reaches one pixel above and one below
        // a 2-pixel line.
        val jL = (jointX - 2).coerceAtMost(right)
        val jR = (jointX + 1).coerceIn(jL, right)
        if (jR <= jL) return
        g.method_25294(jL, jointTop, jR, jointTop + jointHeight, LISTING_SLOT_GUTTER)
        // A one-pixel tab at the right end of the span, as tall as the joint; it is skipped along
        // with the joint when the joint clamps to zero width.
        g.method_25294((right - 1).coerceAtLeast(left), jointTop, right, jointTop + jointHeight, LISTING_SLOT_GUTTER)
    }

    /** Solid slot fill with gutter-coloured corner pixels. */
    fun listingSlotBackground(g: class_332, rect: Rect, fill: Int = LISTING_SLOT_FILL, gutter: Int = LISTING_SLOT_GUTTER) {
        // Fills the rect, then repaints the four corner pixels in the gutter colour so slots
        // placed on the gutter backing look rounded.
        g.method_25294(rect.left, rect.top, rect.right, rect.bottom, fill)
        val c = gutter
        g.method_25294(rect.left, rect.top, rect.left + 1, rect.top + 1, c)
        g.method_25294(rect.right - 1, rect.top, rect.right, rect.top + 1, c)
        g.method_25294(rect.left, rect.bottom - 1, rect.left + 1, rect.bottom, c)
        g.method_25294(rect.right - 1, rect.bottom - 1, rect.right, rect.bottom, c)
    }

    private const val LISTING_SLOT_FILL = 0xFF007AC8.toInt()
    private const val LISTING_SLOT_GUTTER = 0xFF008ED4.toInt()

    /** Slot frame: solid edges without the corner pixels, which get a fainter tone. */
    private const val SLOT_EDGE = 0xFF35789E.toInt()
    private const val SLOT_CORNER = 0x8035789E.toInt()

    fun slotBackground(g: class_332, rect: Rect, color: Int) {
        // A rect under 3 pixels on either side has no interior, so it gets a plain fill and the
        // standard LINE border.
        if (rect.width < 3 || rect.height < 3) {
            g.method_25294(rect.left, rect.top, rect.right, rect.bottom, color)
            border(g, rect, LINE)
            return
        }
        // The fill stops one pixel inside each edge, so the translucent corner colour is not
        // blended over the slot colour.
        g.method_25294(rect.left + 1, rect.top + 1, rect.right - 1, rect.bottom - 1, color)
        g.method_25294(rect.left + 1, rect.top, rect.right - 1, rect.top + 1, SLOT_EDGE)
        g.method_25294(rect.left + 1, rect.bottom - 1, rect.right - 1, rect.bottom, SLOT_EDGE)
        g.method_25294(rect.left, rect.top + 1, rect.left + 1, rect.bottom - 1, SLOT_EDGE)
        g.method_25294(rect.right - 1, rect.top + 1, rect.right, rect.bottom - 1, SLOT_EDGE)
        // Each corner pixel is drawn once in SLOT_CORNER, which has the same RGB as SLOT_EDGE with
        // a lower alpha.
        g.method_25294(rect.left, rect.top, rect.left + 1, rect.top + 1, SLOT_CORNER)
        g.method_25294(rect.right - 1, rect.top, rect.right, rect.top + 1, SLOT_CORNER)
        g.method_25294(rect.left, rect.bottom - 1, rect.left + 1, rect.bottom, SLOT_CORNER)
        g.method_25294(rect.right - 1, rect.bottom - 1, rect.right, rect.bottom, SLOT_CORNER)
    }

    /** Draw Cobblemon's eight-by-eight selection corners as four stationary sprite quadrants. */
    fun selectionCorners(g: class_332, rect: Rect) {
        // Below 16 pixels the four 8x8 quadrants would overlap, so no corners are drawn.
        if (rect.width < 16 || rect.height < 16) return
        // Each quadrant is an 8x8 cut from a 25x50 sheet, at u 0 or 17 and v 25 or 42, drawn
        // unscaled at one corner of the rect.
        g.method_25293(SLOT_SELECT, rect.left, rect.top, 8, 8, 0f, 25f, 8, 8, 25, 50)
        g.method_25293(SLOT_SELECT, rect.right - 8, rect.top, 8, 8, 17f, 25f, 8, 8, 25, 50)
        g.method_25293(SLOT_SELECT, rect.left, rect.bottom - 8, 8, 8, 0f, 42f, 8, 8, 25, 50)
        g.method_25293(SLOT_SELECT, rect.right - 8, rect.bottom - 8, 8, 8, 17f, 42f, 8, 8, 25, 50)
    }

    fun button(
        g: class_332,
        font: class_327,
        rect: Rect,
        label: String,
        mouseX: Int,
        mouseY: Int,
        enabled: Boolean = true,
        active: Boolean = false,
        color: Int = BUTTON,
    ) {
        // Chrome first, then the label fitted inside the rect; a disabled button takes the MUTED
        // label colour.
        drawButtonChrome(g, rect, mouseX, mouseY, enabled, active, color)
        drawCenteredFitted(g, font, label, rect, if (enabled) TEXT else MUTED)
    }

    fun arrowButton(g: class_332, rect: Rect, previous: Boolean, mouseX: Int, mouseY: Int, enabled: Boolean) {
        // The returned hover state picks the sprite frame below, and it is false whenever the
        // button is disabled.
        val hovered = drawButtonChrome(g, rect, mouseX, mouseY, enabled, false, BUTTON)
        val icon = if (previous) PAGE_ARROW_PREVIOUS else PAGE_ARROW_NEXT
        val width = 7
        val height = 10
        val x = rect.centerX - width / 2
        val y = rect.top + (rect.height - height) / 2
        // The disabled tint is set just before the arrow draw so that it affects only the arrow,
        // not the chrome already drawn.
        if (!enabled) g.method_51422(0.55f, 0.65f, 0.70f, 0.45f)
        // The source sprites are twice as tall as their visible arrows; V switches frames on hover.
        g.method_25293(icon, x, y, width, height, 0f, if (hovered) 10f else 0f, 7, 10, 7, 20)
        // Sets the colour back to opaque white so the tint does not carry into later draws.
        if (!enabled) g.method_51422(1f, 1f, 1f, 1f)
    }

    /** Draw the 32x14 previous/next page frames; hovering brightens them. */
    fun gtsPageButton(g: class_332, rect: Rect, previous: Boolean, enabled: Boolean, mouseX: Int, mouseY: Int) {
        // Disabled buttons use separate textures instead of the 0.45 dimming used elsewhere.
        val texture = when {
            previous && enabled -> GTS_PAGE_PREVIOUS_ENABLED
            previous -> GTS_PAGE_PREVIOUS_DISABLED
            enabled -> GTS_PAGE_NEXT_ENABLED
            else -> GTS_PAGE_NEXT_DISABLED
        }
        val width = 32
        val height = 14
        val x = rect.centerX - width / 2
        val y = rect.top + (rect.height - height) / 2
        val hovered = enabled && rect.contains(mouseX, mouseY)
        // Only enabled buttons brighten; a disabled button's hover test is short-circuited to
        // false.
        val hover = if (hovered) CONTROL_HOVER_BRIGHTNESS else 1f
        blitk(matrixStack = g.method_51448(), texture = texture, x = x, y = y, width = width, height = height, red = hover, green = hover, blue = hover)
    }

    /** Draw the empty page-number field backing. */
    fun pageNumberField(g: class_332, rect: Rect) {
        blitk(
            matrixStack = g.method_51448(),
            texture = GTS_PAGE_EMPTY,
            x = rect.left,
            y = rect.top,
            width = rect.width,
            height = rect.height,
        )
    }

    /** Draw the 122x14 search bar centered in rect. */
    fun searchBar(g: class_332, rect: Rect) {
        // The bar is fixed at 122x14 and centred in the rect; a smaller rect does not shrink it.
        val width = 122
        val height = 14
        blitk(
            matrixStack = g.method_51448(),
            texture = GTS_SEARCH_BAR,
            x = rect.centerX - width / 2,
            y = rect.top + (rect.height - height) / 2,
            width = width,
            height = height,
        )
    }

    /** The back button atlas stacks the normal and hover frames vertically. */
    fun pcBackButton(g: class_332, rect: Rect, mouseX: Int, mouseY: Int, enabled: Boolean) {
        val width = 26
        val height = 13
        val x = rect.centerX - width / 2
        val y = rect.top + (rect.height - height) / 2
        // Hover is tested against the 26x13 drawn frame, not the caller's rect, so only the
        // visible button reacts.
        val actualRect = Rect(x, y, x + width, y + height)
        val red = if (enabled) 1f else 0.45f
        // With textureHeight twice the frame height, vOffset = height shows the lower (hover)
        // frame and 0 shows the upper one.
        blitk(
            matrixStack = g.method_51448(),
            texture = PC_BACK_BUTTON,
            x = x,
            y = y,
            width = width,
            height = height,
            vOffset = if (enabled && actualRect.contains(mouseX, mouseY)) height else 0,
            textureHeight = height * 2,
            red = red,
            green = red,
            blue = red,
        )
        val iconScale = 0.5f
        // Positions are divided by iconScale, the same compensation drawScaled uses, so the
        // half-size icon lands at offset (7, 4) inside the frame.
        blitk(
            matrixStack = g.method_51448(),
            texture = PC_BACK_ICON,
            x = (x + 7) / iconScale,
            y = (y + 4) / iconScale,
            width = 21,
            height = 11,
            red = red,
            green = red,
            blue = red,
            scale = iconScale,
        )
    }

    /** Draw the 34x14 confirm button; it shows its colored frame only while hovered and enabled. */
    fun confirmButton(g: class_332, rect: Rect, mouseX: Int, mouseY: Int, enabled: Boolean) {
        val width = 34
        val height = 14
        val x = rect.centerX - width / 2
        val y = rect.top + (rect.height - height) / 2
        val tint = if (enabled) 1f else 0.45f
        // Hover uses the caller's full rect; a disabled button keeps the gray texture and is also
        // dimmed to 0.45.
        val texture = if (enabled && rect.contains(mouseX, mouseY)) GTS_CONFIRM_BUTTON else GTS_CONFIRM_BUTTON_GRAY
        blitk(matrixStack = g.method_51448(), texture = texture, x = x, y = y, width = width, height = height, red = tint, green = tint, blue = tint)
    }

    /** Draw a neutral 34x14 button with a centered label. */
    fun emptyButton(g: class_332, font: class_327, rect: Rect, label: String, mouseX: Int, mouseY: Int, enabled: Boolean) {
        val width = 34
        val height = 14
        val x = rect.centerX - width / 2
        val y = rect.top + (rect.height - height) / 2
        val tint = if (enabled) 1f else 0.45f
        // Same texture and tint choice as confirmButton; the label is then fitted to the 34x14
        // drawn box, not to the caller's rect.
        val texture = if (enabled && rect.contains(mouseX, mouseY)) GTS_EMPTY_BUTTON else GTS_EMPTY_BUTTON_GRAY
        blitk(matrixStack = g.method_51448(), texture = texture, x = x, y = y, width = width, height = height, red = tint, green = tint, blue = tint)
        drawCenteredFitted(g, font, label, Rect(x, y, x + width, y + height), if (enabled) TEXT else MUTED)
    }

    /** Draw the 44x14 neutral button; an active button gets a green label. */
    fun mediumButton(
        g: class_332,
        font: class_327,
        rect: Rect,
        label: String,
        mouseX: Int,
        mouseY: Int,
        enabled: Boolean = true,
        active: Boolean = false,
    ) {
        val width = 44
        val height = 14
        val x = rect.centerX - width / 2
        val y = rect.top + (rect.height - height) / 2
        val hovered = enabled && rect.contains(mouseX, mouseY)
        // Brightness precedence: disabled 0.45, then hovered 1.55, otherwise 1.
        val light = if (!enabled) 0.45f else if (hovered) CONTROL_HOVER_BRIGHTNESS else 1f
        blitk(
            matrixStack = g.method_51448(),
            texture = GTS_EMPTY_BUTTON_GRAY_MEDIUM,
            x = x,
            y = y,
            width = width,
            height = height,
            red = light,
            green = light,
            blue = light,
        )
        val textColor = when {
            !enabled -> MUTED
            active -> GREEN
            else -> TEXT
        }
        drawCenteredFitted(g, font, label, Rect(x, y, x + width, y + height), textColor)
    }

    /** Draw the 90x14 wide navigation button; the selected frame shows while active and not hovered. */
    fun navigationButton(
        g: class_332,
        font: class_327,
        rect: Rect,
        label: String,
        mouseX: Int,
        mouseY: Int,
        enabled: Boolean = true,
        active: Boolean = false,
    ) {
        val width = 90
        val height = 14
        val x = rect.centerX - width / 2
        val y = rect.top + (rect.height - height) / 2
        val hovered = enabled && rect.contains(mouseX, mouseY)
        val light = if (!enabled) 0.45f else if (hovered) CONTROL_HOVER_BRIGHTNESS else 1f
        // Hovering an active button shows the plain wide texture brightened, so the selected frame
        // appears only while the pointer is elsewhere.
        blitk(
            matrixStack = g.method_51448(),
            texture = if (active && !hovered) GTS_EMPTY_BUTTON_GRAY_WIDE_SELECTED else GTS_EMPTY_BUTTON_GRAY_WIDE,
            x = x,
            y = y,
            width = width,
            height = height,
            red = light,
            green = light,
            blue = light,
        )
        val textColor = when {
            !enabled -> MUTED
            active -> 0xFFDBDBDB.toInt()
            else -> TEXT
        }
        // Scale is capped at 0.60 and shrinks to fit 86 pixels; unlike drawCenteredFitted it has
        // no lower bound, so a very long label can become tiny.
        val scale = minOf(0.60f, (width - 4).toFloat() / font.method_1727(label).coerceAtLeast(1))
        // Vertical centring uses the scaled line height; with height 14, scale 0.6 and a 9-pixel
        // line the text top is y + 4.3, rounded to y + 4.
        centeredScaled(g, font, label, x + width / 2, (y + (height - font.field_2000 * scale) / 2f).roundToInt(), textColor, scale)
    }

    private fun drawButtonChrome(
        g: class_332,
        rect: Rect,
        mouseX: Int,
        mouseY: Int,
        enabled: Boolean,
        active: Boolean,
        color: Int,
    ): Boolean {
        val hovered = enabled && rect.contains(mouseX, mouseY)
        // Fill precedence is disabled, then active, then hovered, then the caller's colour, so an
        // active button looks the same whether hovered or not.
        val fill = when {
            !enabled -> BUTTON_DISABLED
            active -> BUTTON_ACTIVE
            hovered -> BUTTON_HOVER
            else -> color
        }
        fillRoundedButton(g, rect, fill)
        // Active and hovered buttons share the bright border; disabled ones get a faint
        // translucent border.
        drawRoundedButtonBorder(g, rect, if (!enabled) 0x703A6377 else if (active || hovered) LINE_BRIGHT else LINE)
        // Two inset one-pixel strokes add a light top edge and a dark bottom edge, only on enabled
        // buttons larger than 12x8.
        if (enabled && rect.width > 12 && rect.height > 8) {
            g.method_25294(rect.left + 5, rect.top + 1, rect.right - 5, rect.top + 2, 0x306DE0FF)
            g.method_25294(rect.left + 5, rect.bottom - 2, rect.right - 5, rect.bottom - 1, 0x5000172B)
        }
        // Returned so callers such as arrowButton can pick a hover sprite without repeating the
        // hit test.
        return hovered
    }

    private fun fillRoundedButton(g: class_332, rect: Rect, color: Int) {
        // Below 9 pixels in either direction the staircase corners would overlap, so a plain
        // rectangle is used.
        if (rect.width < 9 || rect.height < 9) {
            g.method_25294(rect.left, rect.top, rect.right, rect.bottom, color)
            return
        }
        // Stacks progressively taller columns, inset by 4, 2, 1 and 0 pixels, to cut a stepped
        // rounded corner out of each end.
        g.method_25294(rect.left + 4, rect.top, rect.right - 4, rect.bottom, color)
        g.method_25294(rect.left + 2, rect.top + 1, rect.left + 4, rect.bottom - 1, color)
        g.method_25294(rect.right - 4, rect.top + 1, rect.right - 2, rect.bottom - 1, color)
        g.method_25294(rect.left + 1, rect.top + 2, rect.left + 2, rect.bottom - 2, color)
        g.method_25294(rect.right - 2, rect.top + 2, rect.right - 1, rect.bottom - 2, color)
        g.method_25294(rect.left, rect.top + 4, rect.left + 1, rect.bottom - 4, color)
        g.method_25294(rect.right - 1, rect.top + 4, rect.right, rect.bottom - 4, color)
    }

    private fun drawRoundedButtonBorder(g: class_332, rect: Rect, color: Int) {
        if (rect.width < 9 || rect.height < 9) {
            border(g, rect, color)
            return
        }
        // Traces the same stepped outline that fillRoundedButton fills, so border and fill line up
        // pixel for pixel.
        g.method_25294(rect.left + 4, rect.top, rect.right - 4, rect.top + 1, color)
        g.method_25294(rect.left + 4, rect.bottom - 1, rect.right - 4, rect.bottom, color)
        g.method_25294(rect.left, rect.top + 4, rect.left + 1, rect.bottom - 4, color)
        g.method_25294(rect.right - 1, rect.top + 4, rect.right, rect.bottom - 4, color)
        g.method_25294(rect.left + 2, rect.top + 1, rect.left + 4, rect.top + 2, color)
        g.method_25294(rect.right - 4, rect.top + 1, rect.right - 2, rect.top + 2, color)
        g.method_25294(rect.left + 1, rect.top + 2, rect.left + 2, rect.top + 4, color)
        g.method_25294(rect.right - 2, rect.top + 2, rect.right - 1, rect.top + 4, color)
        g.method_25294(rect.left + 2, rect.bottom - 2, rect.left + 4, rect.bottom - 1, color)
        g.method_25294(rect.right - 4, rect.bottom - 2, rect.right - 2, rect.bottom - 1, color)
        g.method_25294(rect.left + 1, rect.bottom - 4, rect.left + 2, rect.bottom - 2, color)
        g.method_25294(rect.right - 2, rect.bottom - 4, rect.right - 1, rect.bottom - 2, color)
    }

    fun drawCenteredFitted(g: class_332, font: class_327, text: String, rect: Rect, color: Int) {
        // Scale fits the text into the rect width minus 4, clamped to 0.38..0.72; for a 34-wide
        // rect and 60-pixel text that is 30 / 60 = 0.5.
        val available = (rect.width - 4).coerceAtLeast(1)
        val scale = minOf(0.72f, available.toFloat() / font.method_1727(text).coerceAtLeast(1)).coerceAtLeast(0.38f)
        val cx = rect.centerX
        // Centres the scaled line height vertically; kept as a float so half-pixel offsets survive
        // until rendering.
        val cy = rect.top + (rect.height - font.field_2000 * scale) / 2f
        val pose = g.method_51448()
        pose.method_22903()
        // Translating before scaling keeps the centre in screen pixels while the glyph offsets
        // below are scaled.
        pose.method_46416(cx.toFloat(), cy, 0f)
        pose.method_22905(scale, scale, 1f)
        // The -width/2 offset is in unscaled font units and shrinks with the pose scale, so the
        // text is centred on cx.
        g.method_51433(font, text, -font.method_1727(text) / 2, 0, color, false)
        pose.method_22909()
    }

    /** Scale from the top-left origin so callers can reason in scaled line heights. */
    fun drawScaled(
        g: class_332, font: class_327, text: String, x: Int, y: Int,
        color: Int, scale: Float, shadow: Boolean = false,
    ) {
        val pose = g.method_51448()
        pose.method_22903()
        pose.method_22905(scale, scale, 1f)
        // Dividing by the scale cancels the pose scale: x = 13 at scale 0.44 becomes 29.5, rounded
        // to 30, which draws at about 13.2 on screen.
        val scaledX = (x / scale).roundToInt()
        val scaledY = (y / scale).roundToInt()
        g.method_51433(font, text, scaledX, scaledY, color, shadow)
        pose.method_22909()
    }

    /** Shrink long names to fit maxWidth, never below the minimum scale. */
    fun drawScaledToFit(
        g: class_332, font: class_327, text: String, x: Int, y: Int, maxWidth: Int,
        color: Int, preferred: Float, minimum: Float = 0.35f, shadow: Boolean = false,
    ): Float {
        val width = font.method_1727(text).coerceAtLeast(1)
        // Same fit as drawCenteredFitted without the centring; a text width of 0 counts as 1 to
        // avoid dividing by zero.
        val scale = minOf(preferred, maxWidth.toFloat() / width).coerceAtLeast(minimum)
        drawScaled(g, font, text, x, y, color, scale, shadow)
        // The returned scale lets callers step down by the actual scaled line height.
        return scale
    }

    /** Draw text scaled and centered horizontally on centerX. */
    fun centeredScaled(g: class_332, font: class_327, text: String, centerX: Int, y: Int, color: Int, scale: Float) {
        val pose = g.method_51448()
        pose.method_22903()
        // Translate, then scale, then draw at -width/2 so the string is centred on centerX at any
        // scale.
        pose.method_46416(centerX.toFloat(), y.toFloat(), 0f)
        pose.method_22905(scale, scale, 1f)
        g.method_51433(font, text, -font.method_1727(text) / 2, 0, color, false)
        pose.method_22909()
    }

    fun ellipsize(font: class_327, text: String, maxWidth: Int, scale: Float = 1f): String {
        // A scaled draw can display measured_width * scale pixels. Convert between draw
        // pixels and logical measurement pixels before deciding whether to truncate.
        val logicalMaxWidth = (maxWidth / scale).toInt().coerceAtLeast(1)
        // With maxWidth 106 at scale 0.5 the logical limit is 212 font pixels; text within that is
        // returned unchanged.
        if (font.method_1727(text) <= logicalMaxWidth) return text
        val suffix = "\u2026"
        // Trims the text to the logical width minus the ellipsis width and appends the ellipsis,
        // so the result with its suffix still fits.
        return font.method_27523(text, (logicalMaxWidth - font.method_1727(suffix)).coerceAtLeast(0)) + suffix
    }

    /**
     * Negative amounts print as "$0"; 1234567 prints as "$1,234,567" because Locale.US fixes the
     * comma grouping.
     */
    fun money(value: Long): String = String.format(Locale.US, "$%,d", value.coerceAtLeast(0))

    fun remaining(expiresAt: Long, nowSeconds: Long = System.currentTimeMillis() / 1000L): String {
        // Expiry and now are epoch seconds; anything at or past the expiry reads "Expired".
        var seconds = expiresAt - nowSeconds
        if (seconds <= 0) return "Expired"
        val days = seconds / 86_400
        seconds %= 86_400
        val hours = seconds / 3_600
        seconds %= 3_600
        val minutes = seconds / 60
        // Only the two largest units show: 90061 seconds left gives 1 day, then 3661 leaves 1
        // hour, so "1d 1h".
        return when {
            days > 0 -> "${days}d ${hours}h"
            hours > 0 -> "${hours}h ${minutes}m"
            // Here seconds already holds the remainder under an hour, so 125 gives "2m 5s".
            minutes > 0 -> "${minutes}m ${seconds % 60}s"
            else -> "${seconds}s"
        }
    }

    fun ago(epochSeconds: Long?, nowSeconds: Long = System.currentTimeMillis() / 1000L): String {
        if (epochSeconds == null) return "—"
        // Elapsed time is clamped at 0, so a future timestamp reads "0s ago"; 7200 seconds reads
        // "2h ago" with the remainder dropped.
        val elapsed = (nowSeconds - epochSeconds).coerceAtLeast(0)
        return when {
            elapsed >= 86_400 -> "${elapsed / 86_400}d ago"
            elapsed >= 3_600 -> "${elapsed / 3_600}h ago"
            elapsed >= 60 -> "${elapsed / 60}m ago"
            else -> "${elapsed}s ago"
        }
    }

    /**
     * Drops any namespace before the first colon, turns underscores into spaces and capitalises
     * each word: "cobblemon:poke_ball" gives "Poke Ball"; null or blank gives "None".
     */
    fun displayId(value: String?): String = value?.takeIf { it.isNotBlank() }?.let {
        it.substringAfter(':').replace('_', ' ').split(' ').joinToString(" ") { word ->
            word.replaceFirstChar { c -> c.titlecase(Locale.ROOT) }
        }
    } ?: "None"

    data class ItemHit(val rect: Rect, val stack: class_1799)

    /**
     * Shared by the ball and held-item helpers; their keys start with "ball|" or "item|", so the
     * two never collide.
     */
    private val resolvedItemSprites = HashMap<String, class_1799>()

    /** Resolve a ball by its id, falling back to a cobblemon id derived from its display name. */
    fun caughtBallSprite(g: class_332, ballId: String?, fallbackName: String?, rect: Rect): ItemHit? {
        // Resolved stacks are cached per ball key.
        val key = "ball|${ballId.orEmpty()}|${fallbackName.orEmpty()}"
        /**
         * Stacks, including the empty stack for an unresolved ball, stay in the cache for the
         * object's lifetime, so a failed lookup is not retried.
         */
        val stack = resolvedItemSprites.getOrPut(key) {
            val exactId = ballId?.let(class_2960::method_12829)
            // The display name becomes a cobblemon id: "Poké Ball" lowercases, loses its accent,
            // and has each run of other characters replaced by an underscore, giving
            // cobblemon:poke_ball.
            val fallbackId = fallbackName?.substringAfter(':')
                ?.lowercase()
                ?.replace("poké", "poke")
                ?.replace(Regex("[^a-z0-9]+"), "_")
                ?.trim('_')
                ?.takeIf(String::isNotBlank)
                ?.let { class_2960.method_60655("cobblemon", it) }
            // The exact id is tried first, and the name-derived id only when that gives no ball;
            // with neither, the cached stack is empty.
            val resolved = exactId?.let(PokeBalls::getPokeBall) ?: fallbackId?.let(PokeBalls::getPokeBall)
            resolved?.stack() ?: class_1799.field_8037
        }
        /**
         * No backing is drawn, and an empty stack makes renderItemSprite return null, so no hit is
         * recorded.
         */
        return renderItemSprite(g, stack, rect, chrome = false)
    }

    /** Rebuild the held item with its server item id, custom model data and display name
     * so the icon and its tooltip match the listed item. */
    fun heldItemSprite(
        g: class_332,
        itemId: String?,
        serverItemId: String?,
        customModelData: Int?,
        displayName: String?,
        rect: Rect,
    ): ItemHit? {
        // Every input is part of the key, so listings that differ only in model data or name get
        // separate stacks.
        val key = "item|${itemId.orEmpty()}|${serverItemId.orEmpty()}|${customModelData ?: ""}|${displayName.orEmpty()}"
        val stack = resolvedItemSprites.getOrPut(key) {
            // An unknown id, a failed lookup or the air item all leave the getOrPut block early
            // with the empty stack, which is then cached.
            val item = itemId?.let(class_2960::method_12829)
                ?.let { class_7923.field_41178.method_17966(it).orElse(null) }
                ?.takeIf { it != class_1802.field_8162 }
                ?: return@getOrPut class_1799.field_8037
            class_1799(item).apply {
                serverItemId?.takeIf(String::isNotBlank)?.let {
                    // Stores the server item id as a "ServerItem" string in the stack's custom
                    // data, beside the model data and custom name applied below.
                    class_9279.method_57452(class_9334.field_49628, this) { nbt -> nbt.method_10582("ServerItem", it) }
                }
                customModelData?.let { method_57379(class_9334.field_49637, class_9280(it)) }
                displayName?.takeIf(String::isNotBlank)?.let {
                    method_57379(class_9334.field_49631, class_2561.method_43470(it))
                }
            }
        }
        return renderItemSprite(g, stack, rect, chrome = false)
    }

    private fun renderItemSprite(g: class_332, stack: class_1799, rect: Rect, chrome: Boolean = true): ItemHit? {
        // Empty stacks draw nothing and yield no hit, so they never produce tooltips.
        if (stack.method_7960()) return null
        if (chrome) {
            g.method_25294(rect.left, rect.top, rect.right, rect.bottom, SUMMARY_DARK)
            border(g, rect, SUMMARY_HIGHLIGHT)
        }
        // The icon is drawn as a square of the rect's shorter side, less 2 with chrome; a 12x12
        // rect without chrome gives size 12 and scale 0.75.
        val size = (minOf(rect.width, rect.height) - if (chrome) 2 else 0).coerceAtLeast(1)
        val scale = size / 16f
        if (scale <= 0f) return null
        val pose = g.method_51448()
        pose.method_22903()
        // Centres the square in the rect and moves it 200 forward on the depth axis before scaling
        // from the item's 16-pixel size.
        pose.method_46416(rect.left + (rect.width - size) / 2f, rect.top + (rect.height - size) / 2f, 200f)
        pose.method_22905(scale, scale, 1f)
        // A failed item render becomes false instead of propagating, and finally pops the pose on
        // both paths so the stack stays balanced.
        val rendered = try {
            g.method_51427(stack, 0, 0)
            true
        } catch (e: Exception) {
            false
        } finally {
            pose.method_22909()
        }
        // A hit is returned only after a successful render, so hover lookups match what is
        // visible.
        return if (rendered) ItemHit(rect, stack) else null
    }

    /**
     * Searches the newest hit first, so where rects overlap the item drawn last, which is on top,
     * wins.
     */
    fun hoveredItem(hits: List<ItemHit>, mouseX: Int, mouseY: Int): ItemHit? =
        hits.asReversed().firstOrNull { it.rect.contains(mouseX, mouseY) }

    fun hoveredBadge(hits: List<BadgeHit>, mouseX: Int, mouseY: Int): BadgeHit? =
        hits.asReversed().firstOrNull { it.rect.contains(mouseX, mouseY) }

    /** Draw Cobblemon's gender glyph. Unknown genders have no glyph. */
    fun genderIcon(g: class_332, gender: String, x: Int, y: Int, width: Int = 6, height: Int = 8): Boolean {
        // Case-insensitive; any value other than male or female draws nothing and returns false so
        // callers can skip the gap.
        val texture = when (gender.lowercase()) {
            "male" -> GENDER_ICON_MALE
            "female" -> GENDER_ICON_FEMALE
            else -> return false
        }
        g.method_25293(texture, x, y, width, height, 0f, 0f, 6, 8, 6, 8)
        return true
    }

    /** Render the Stats/IVs/EVs/Other summary, scaled from a 134x148 layout into rect. */
    fun summaryPanel(
        g: class_332, font: class_327, pokemon: GtsPokemonData, tab: SummaryTab,
        otherPage: Int, rect: Rect, mouseX: Int, mouseY: Int,
    ) {
        // A zero-sized or inverted rect draws nothing.
        if (rect.width <= 0 || rect.height <= 0) return
        // Uniform scale that fits the 134x148 layout; a 67x74 rect gives 0.5, and any slack on one
        // axis is split evenly by left and top.
        val scale = minOf(rect.width / 134f, rect.height / 148f)
        if (scale <= 0f) return
        val left = rect.left + (rect.width - 134f * scale) / 2f
        val top = rect.top + (rect.height - 148f * scale) / 2f
        val pose = g.method_51448()
        pose.method_22903()
        pose.method_46416(left, top, 0f)
        pose.method_22905(scale, scale, 1f)
        // The mouse is mapped back into layout units so the draw helpers can hit-test against
        // fixed layout coordinates.
        val localMouseX = (mouseX - left) / scale
        val localMouseY = (mouseY - top) / scale
        // The Other tab paints its own dark backing first, since it has no radar to fill the area.
        if (tab == SummaryTab.OTHER) {
            g.method_25294(0, 19, 134, 121, SUMMARY_OTHER_BACKGROUND)
            drawOtherSummary(g, font, pokemon, otherPage, localMouseX, localMouseY)
        } else {
            drawSummaryRadar(g, font, pokemon, tab, localMouseX, localMouseY)
        }
        // Tabs are drawn last, inside the same pose, so they stay on top of the tab content.
        drawSummaryTabs(g, font, tab)
        pose.method_22909()
    }

    private fun drawSummaryRadar(
        g: class_332, font: class_327, pokemon: GtsPokemonData, tab: SummaryTab, mouseX: Float, mouseY: Float,
    ) {
        // Stat indices in display order around the radar: HP, Atk, Def, Speed, Sp.Def, Sp.Atk.
        val order = intArrayOf(0, 1, 2, 5, 4, 3)
        // Radar centre and outer radius in layout units; the label positions and nature markers
        // below assume these values.
        val centerX = 67f
        val centerY = 70f
        val radius = 48f
        val summary = pokemon.summary
        // The OTHER branch is never reached from summaryPanel; it only makes the when exhaustive,
        // with an empty list and denominator 1.
        val stats = when (tab) {
            SummaryTab.STATS -> summary.finalStats
            SummaryTab.IVS -> summary.effectiveIvs
            SummaryTab.EVS -> summary.evs
            SummaryTab.OTHER -> emptyList()
        }
        // Each value is divided by its tab's maximum: 400 for stats, 31 for IVs, 252 for EVs;
        // larger stats are clamped at the outer edge.
        val denominator = when (tab) {
            SummaryTab.STATS -> 400f
            SummaryTab.IVS -> 31f
            SummaryTab.EVS -> 252f
            SummaryTab.OTHER -> 1f
        }
        val polygon = FloatArray(12)
        // Missing or negative values count as 0, and the floor 5/48 keeps every vertex at least 5
        // units from the centre; a stat of 200 lands at 0.5 of the radius, 24 units out.
        order.forEachIndexed { displayIndex, statIndex ->
            val normalized = ((stats.getOrElse(statIndex) { 0 }.coerceAtLeast(0) / denominator)
                .coerceIn(5f / radius, 1f))
            // Vertices start at the top (-90°) and step 60° clockwise on screen, giving HP at the
            // top and Speed at the bottom.
            val angle = Math.toRadians(-90.0 + displayIndex * 60.0)
            // Points are stored as interleaved x, y pairs, the layout fillConvexPolygon expects.
            polygon[displayIndex * 2] = centerX + radius * cos(angle).toFloat() * normalized
            polygon[displayIndex * 2 + 1] = centerY + radius * sin(angle).toFloat() * normalized
        }
        val polygonColor = when (tab) {
            SummaryTab.STATS -> 0x9932D7FF.toInt()
            SummaryTab.IVS -> 0x99D864FF.toInt()
            SummaryTab.EVS -> 0x99FFFF64.toInt()
            SummaryTab.OTHER -> 0
        }
        // Drawn before the labels so the text stays on top of the translucent polygon.
        fillConvexPolygon(g, polygon, polygonColor)

        val names = listOf("HP", "Atk", "Def", "Speed", "Sp.Def", "Sp.Atk")
        val labelPositions = listOf(
            67f to 10.50f,
            122f to 42.5f,
            122f to 93.5f,
            67f to 124.5f,
            12f to 93.5f,
            12f to 42.5f,
        )
        // Hovering any label swaps every label/value pair to its detailed form for the active tab.
        val censusHover = labelPositions.any { (x, y) ->
            mouseX in x - 12f..x + 12f && mouseY in y - 1f..y + 10f
        }
        // names and labelPositions are in display order; order maps each display slot back to its
        // source stat index for value lookups.
        names.forEachIndexed { displayIndex, name ->
            val (x, y) = labelPositions[displayIndex]
            val sourceIndex = order[displayIndex]
            // While hovered, the IV label shows raw/31, or "raw (effective)/31" when they differ,
            // such as "20 (31)/31"; EVs show value/252.
            val label = when {
                censusHover && tab == SummaryTab.IVS -> {
                    val raw = pokemon.ivs.getOrElse(sourceIndex) { 0 }
                    val effective = summary.effectiveIvs.getOrElse(sourceIndex) { raw }
                    if (raw == effective) "$raw/31" else "$raw ($effective)/31"
                }
                censusHover && tab == SummaryTab.EVS -> "${summary.evs.getOrElse(sourceIndex) { 0 }}/252"
                else -> name
            }
            // Only the Stats tab colours labels, tinting the nature-raised stat one colour and the
            // lowered stat another.
            val labelColor = when {
                tab == SummaryTab.STATS && sourceIndex == summary.natureIncreasedIndex -> 0xFFFB5454.toInt()
                tab == SummaryTab.STATS && sourceIndex == summary.natureDecreasedIndex -> 0xFF548BFB.toInt()
                else -> SUMMARY_TEXT
            }
            centeredScaled(g, font, label, x.roundToInt(), y.roundToInt(), labelColor, 0.5f)
            val value = when (tab) {
                // The HP slot shows current/max health instead of a single number.
                SummaryTab.STATS -> if (sourceIndex == 0) "${summary.currentHealth}/${summary.maxHealth}" else summary.finalStats.getOrElse(sourceIndex) { 0 }.toString()
                // The percentage floors effective/31, so an effective IV of 30 gives 96%.
                SummaryTab.IVS -> if (censusHover) {
                    val normalized = summary.effectiveIvs.getOrElse(sourceIndex) { 0 } / 31.0
                    "${floor(normalized * 100).toInt()}%"
                } else {
                    val raw = pokemon.ivs.getOrElse(sourceIndex) { 0 }
                    val effective = summary.effectiveIvs.getOrElse(sourceIndex) { raw }
                    if (raw == effective) "$raw" else "$raw ($effective)"
                }
                SummaryTab.EVS -> if (censusHover) {
                    val normalized = summary.evs.getOrElse(sourceIndex) { 0 } / 252.0
                    "${floor(normalized * 100).toInt()}%"
                } else {
                    "${summary.evs.getOrElse(sourceIndex) { 0 }}"
                }
                else -> ""
            }
            // The value line sits 5.5 units below its label at the same half scale.
            centeredScaled(g, font, value, x.roundToInt(), (y + 5.50f).roundToInt(), SUMMARY_TEXT, 0.5f)
        }

        // Each marker takes a source stat index; drawNatureMarker draws nothing for an index
        // outside 0..5.
        if (tab == SummaryTab.STATS) {
            drawNatureMarker(g, summary.natureIncreasedIndex, increased = true)
            drawNatureMarker(g, summary.natureDecreasedIndex, increased = false)
        }
    }

    private fun drawNatureMarker(g: class_332, statIndex: Int, increased: Boolean) {
        // Positions are keyed by source index: 3 (Sp.Atk) sits upper left and 5 (Speed) at the
        // bottom, matching the labels' display slots.
        val position = when (statIndex) {
            0 -> 65 to 6
            1 -> 120 to 38
            2 -> 120 to 89
            3 -> 10 to 38
            4 -> 10 to 89
            5 -> 65 to 120
            else -> return
        }
        // The 8x6 icon is drawn at half size, 4x3, beside the label.
        g.method_25293(
            if (increased) STAT_INCREASE else STAT_DECREASE,
            position.first, position.second, 4, 3, 0f, 0f, 8, 6, 8, 6,
        )
    }

    private fun drawOtherSummary(
        g: class_332, font: class_327, pokemon: GtsPokemonData, requestedPage: Int, mouseX: Float, mouseY: Float,
    ) {
        // Drawing and paging both use the same filtered list that summaryOtherPageCount counts.
        val stats = otherSummaryEntries(pokemon)
        if (stats.isEmpty()) {
            centeredScaled(g, font, "No other data", 67, 67, SUMMARY_MUTED, 0.55f)
            return
        }
        val pageCount = summaryOtherPageCount(pokemon)
        // pageCount is at least 1, so the clamp always has a valid range and out-of-range requests
        // snap to the first or last page.
        val page = requestedPage.coerceIn(0, pageCount - 1)
        // Four entries per page; their bar tops sit at 15, 44, 73 and 102.
        stats.drop(page * 4).take(4).forEachIndexed { index, stat ->
            val barTop = 15 + index * 29
            val translated = class_2561.method_43471(stat.translationKey).string
            // A key with no translation returns itself, so the stat key is prettified instead; the
            // name is then trimmed to 106 pixels at half scale.
            val name = ellipsize(font, if (translated == stat.translationKey) displayId(stat.key) else translated, 106, 0.5f)
            centeredScaled(g, font, name, 67, barTop + 2, SUMMARY_TEXT, 0.5f)
            // Position of the value between min and max, clamped to 0..1; value 50 with range
            // 0..200 gives 0.25, a fill of ceil(27.5) = 28 of 110 pixels, and a label of 25%.
            val ratio = ((stat.value.toDouble() - stat.min) / (stat.max.toDouble() - stat.min)).coerceIn(0.0, 1.0)
            val barRect = Rect(12, barTop + 13, 122, barTop + 23)
            val fillWidth = ceil(barRect.width * ratio).toInt().coerceIn(0, barRect.width)
            // The stat colour is forced fully opaque by OR-ing in an FF alpha byte.
            if (fillWidth > 0) g.method_25294(barRect.left, barRect.top, barRect.left + fillWidth, barRect.bottom, 0xFF000000.toInt() or stat.rgb)
            // An overlay id that fails to parse, or a missing one, falls back to the generic
            // overlay.
            val overlay = stat.overlayResource?.let { raw -> runCatching { class_2960.method_60654(raw) }.getOrNull() }
                ?: GENERIC_OTHER_OVERLAY
            g.method_25293(overlay, barRect.left, barRect.top, barRect.width, barRect.height, 0f, 0f, 220, 20, 220, 20)
            drawScaled(g, font, stat.value.toString(), 13, barTop + 8, SUMMARY_TEXT, 0.44f)
            val percent = "${floor(ratio * 100).toInt()}%"
            // Right-aligned at x 121 by subtracting the scaled text width.
            drawScaled(g, font, percent, 121 - scaledWidth(font, percent, 0.44f), barTop + 8, SUMMARY_TEXT, 0.44f)
        }
        // Sidebars, arrows and the page counter appear only when there is more than one page.
        if (pageCount <= 1) return
        g.method_25293(GTS_SUMMARY_STATS_OTHER_SIDEBARS, 0, 13, 134, 115, 0f, 0f, 134, 115, 134, 115)
        val left = Rect(0, 64, 14, 82)
        val right = Rect(120, 64, 134, 82)
        // Arrow hover boxes are the same rects summaryOtherPageDirectionAt tests, compared in
        // layout units.
        drawSummaryOtherArrow(g, -1, 67, previous = true, left.contains(mouseX.toInt(), mouseY.toInt()))
        drawSummaryOtherArrow(g, 128, 67, previous = false, right.contains(mouseX.toInt(), mouseY.toInt()))
        // Shown one-based, so the second of three pages reads "2/3".
        val count = "${page + 1}/$pageCount"
        centeredScaled(g, font, count, 67, 130, SUMMARY_MUTED, 0.45f)
    }

    private fun drawSummaryOtherArrow(g: class_332, x: Int, y: Int, previous: Boolean, hovered: Boolean) {
        // The arrow sheet is 14x28 with the normal frame on top and the hover frame 14 pixels
        // lower; each frame is drawn at half size, 7x7.
        g.method_25293(
            if (previous) GTS_SUMMARY_STATS_OTHER_ARROW_LEFT else GTS_SUMMARY_STATS_OTHER_ARROW_RIGHT,
            x, y, 7, 7, 0f, if (hovered) 14f else 0f, 14, 14, 14, 28,
        )
    }

    private fun drawSummaryTabs(g: class_332, font: class_327, selected: SummaryTab) {
        listOf("Stats", "IVs", "EVs", "Other").forEachIndexed { index, label ->
            val color = if (selected.ordinal == index) SUMMARY_TEXT else 0xFF8F8F8F.toInt()
            // Label centres are 24 units apart, the same pitch summaryTabAt divides by.
            val centerX = intArrayOf(31, 55, 79, 103)[index]
            centeredScaled(g, font, label, centerX, 143, color, 0.5f)
        }
        // The 4-wide marker is offset 2 units left of its tab's label centre, so it sits centred
        // under the label.
        val markerX = 29 + selected.ordinal * 24
        g.method_25293(IV_TAB_MARKER, markerX, 140, 4, 2, 0f, 0f, 8, 4, 8, 4)
    }

    fun summaryTabAt(rect: Rect, mouseX: Int, mouseY: Int): SummaryTab? {
        // Outside a scalable rect, or outside the band y 139..148 and x 16..112, returns null.
        val point = summaryLocal(rect, mouseX, mouseY) ?: return null
        if (point.second !in 139f..148f || point.first !in 16f..112f) return null
        // Each tab owns a 24-unit column from x 16: x 40 to 63 gives IVS; exactly 112 computes
        // index 4 and getOrNull returns null.
        return SummaryTab.entries.getOrNull(((point.first - 16f) / 24f).toInt())
    }

    /** Return -1 for the previous Other page arrow, +1 for the next, 0 otherwise. */
    fun summaryOtherPageDirectionAt(rect: Rect, mouseX: Int, mouseY: Int): Int {
        // The hit boxes are the arrow rects drawn by drawOtherSummary; a direction is returned
        // even when a single page shows no arrows.
        val point = summaryLocal(rect, mouseX, mouseY) ?: return 0
        if (point.first in 0f..14f && point.second in 64f..82f) return -1
        if (point.first in 120f..134f && point.second in 64f..82f) return 1
        return 0
    }

    /**
     * Rounds up in pages of four with a minimum of one: 0 entries give 1 page and 5 give 2.
     */
    fun summaryOtherPageCount(pokemon: GtsPokemonData): Int =
        max(1, ceil(otherSummaryEntries(pokemon).size / 4.0).toInt())

    /** The Other tab leaves out fullness and stamina entries before paging. */
    private fun otherSummaryEntries(pokemon: GtsPokemonData): List<GtsSummaryStatData> =
        pokemon.summary.otherStats.filterNot { it.key.substringAfterLast(':').lowercase() in HIDDEN_OTHER_SUMMARY_KEYS }

    /**
     * Repeats summaryPanel's scale and centring exactly; if one changes, the other must change too
     * or clicks will miss the drawn tabs and arrows.
     */
    private fun summaryLocal(rect: Rect, mouseX: Int, mouseY: Int): Pair<Float, Float>? {
        val scale = minOf(rect.width / 134f, rect.height / 148f)
        if (scale <= 0f) return null
        val left = rect.left + (rect.width - 134f * scale) / 2f
        val top = rect.top + (rect.height - 148f * scale) / 2f
        return (mouseX - left) / scale to (mouseY - top) / scale
    }

    /** Fan-triangulate the convex radar polygon into the GUI quad buffer; each triangle
     * repeats its last vertex to form a degenerate quad. */
    private fun fillConvexPolygon(g: class_332, points: FloatArray, color: Int) {
        // Needs at least three x, y pairs to form a triangle.
        val count = points.size / 2
        if (count < 3) return
        // The shoelace sum gives twice the signed area; its sign tells the winding. The radar's
        // angles increase with y pointing down, so its sum is positive.
        var signedArea = 0f
        for (index in 0 until count) {
            val next = (index + 1) % count
            signedArea += points[index * 2] * points[next * 2 + 1] - points[next * 2] * points[index * 2 + 1]
        }
        val consumers = g.method_51450()
        val buffer = consumers.getBuffer(class_1921.method_51785())
        val matrix = g.method_51448().method_23760().method_23761()
        // A fan from vertex 0 gives count - 2 triangles, four for the six-point radar.
        for (index in 1 until count - 1) {
            // Emit vertices in the same order regardless of the polygon's winding.
            val second = if (signedArea > 0f) index + 1 else index
            val third = if (signedArea > 0f) index else index + 1
            // Vertices go through the current pose matrix, so the fill follows summaryPanel's
            // translate and scale.
            buffer.method_22918(matrix, points[0], points[1], 0f).method_39415(color)
            buffer.method_22918(matrix, points[second * 2], points[second * 2 + 1], 0f).method_39415(color)
            buffer.method_22918(matrix, points[third * 2], points[third * 2 + 1], 0f).method_39415(color)
            // Repeating the third vertex turns each triangle into a degenerate quad for a buffer
            // that takes four vertices per primitive.
            buffer.method_22918(matrix, points[third * 2], points[third * 2 + 1], 0f).method_39415(color)
        }
    }

    fun badges(
        g: class_332, aspects: Collection<String>, startRight: Int, top: Int, size: Int,
    ): List<BadgeHit> {
        // Aspects are lowercased into a set, so case and duplicates do not matter.
        val flags = aspects.mapTo(mutableSetOf()) { it.lowercase() }
        val iconData = mutableListOf<Triple<class_2960, String, Pair<Int, Int>>>()
        // Badges are laid out right to left; each carries its source texture size.
        if ("alpha" in flags) iconData.add(Triple(ALPHA_BADGE, "Alpha", 58 to 61))
        // Order fixes placement: alpha, when present, takes the rightmost slot and shiny the
        // leftmost.
        if ("radiant" in flags) iconData.add(Triple(RADIANT_BADGE, "Radiant", 16 to 16))
        if ("shiny" in flags) iconData.add(Triple(SHINY_BADGE, "Shiny", 16 to 16))
        val hits = ArrayList<BadgeHit>()
        var right = startRight
        // Each badge's square is scaled from its own source size down to size x size.
        iconData.forEach { (texture, label, source) ->
            val rect = Rect(right - size, top, right, top + size)
            g.method_25293(
                texture, rect.left, rect.top, size, size, 0f, 0f,
                source.first, source.second, source.first, source.second,
            )
            // Steps left by 82% of the size, so badges overlap; with size 10 the step is 8 and
            // neighbours share 2 pixels.
            right -= (size * 0.82f).roundToInt().coerceAtLeast(1)
            // Hits are stored in draw order, so the reversed searches pick the badge drawn on top
            // of an overlap.
            hits.add(BadgeHit(rect, label))
        }
        return hits
    }

    fun renderBadgeTooltip(g: class_332, font: class_327, hits: List<BadgeHit>, mouseX: Int, mouseY: Int) {
        // Uses the same newest-first lookup as hoveredBadge and draws the label as a tooltip at
        // the mouse position.
        hits.asReversed().firstOrNull { it.rect.contains(mouseX, mouseY) }?.let {
            g.method_51438(font, class_2561.method_43470(it.label), mouseX, mouseY)
        }
    }

    /**
     * Rounded up, so right-aligned text never extends past its anchor.
     */
    fun scaledWidth(font: class_327, text: String, scale: Float): Int =
        ceil(font.method_1727(text) * scale).toInt()

}

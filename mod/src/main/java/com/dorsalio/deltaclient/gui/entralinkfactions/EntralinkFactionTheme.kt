/*
 * Holds the constants, layout math and drawing routines shared by the Entralink faction screens.
 * Screens centre the 430×280 panel with originX/originY, or with fitScale and the fitted origins.
 * They layer drawBackdrop, drawChrome and the plate, button, progress and item helpers on top.
 * drawChrome hands back the back-button rect, which hit later tests against the mouse. Two
 * id-keyed icon caches are the only shared state, filled lazily and never cleared here. Every
 * routine that sets an opacity restores the shader colour to opaque white in a finally block.
 */
package com.dorsalio.deltaclient.gui.entralinkfactions

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.client.render.renderScaledGuiItemIcon
import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.items.ServerItemRepository
import com.dorsalio.deltaclient.util.assetResource
import com.dorsalio.deltaclient.util.smallCaps
import kotlin.math.ceil
import kotlin.math.roundToInt
import net.minecraft.class_1109
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2487
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_3414
import net.minecraft.class_7923
import net.minecraft.class_9279
import net.minecraft.class_9334

/** Shared visual helpers for the Entralink faction screens. */
object EntralinkFactionTheme {
    /**
     * Baseline panel size in unscaled GUI pixels; the origin, fit and chrome code all derive
     * positions from these.
     */
    const val PANEL_W = 430
    const val PANEL_H = 280
    const val TITLE_H = 20
    const val PAD = 14

    /**
     * RGB-only colours with no alpha; callers combine them with argb to set a transparency.
     */
    const val PANEL_RGB = 0x0E1116
    const val GOLD = 0xFFC94A
    const val TEAL = 0x58E8E0
    const val GREEN = 0x55D96A
    const val RED = 0xEF6655
    const val FLARE = 0xFF744E
    const val PLASMA = 0x68B9FF
    const val WHITE = 0xFFFFFF
    /**
     * The TEXT_ colours already carry full alpha, and toInt() is needed because a 0xFF… literal is
     * a Long in Kotlin; it keeps the bit pattern as a negative Int.
     */
    const val TEXT_PRIMARY = 0xFFE8ECF2.toInt()
    const val TEXT_MUTED = 0xFF9AA3B2.toInt()
    const val TEXT_DARK = 0xFF11161C.toInt()

    /** Rogue-HUD background texture used as the panel frame. */
    private val backgroundTexture = assetResource("textures/gui/roguelike/background.png")
    private val backIcon = assetResource("textures/gui/currency/back_icon.png")
    /**
     * The background texture is 345×207 with a transparent hole at (18,13) sized 309×183; scaling
     * the texture so the hole matches a target rect frames that rect.
     */
    private const val BG_TEX_W = 345f
    private const val BG_TEX_H = 207f
    private const val BG_HOLE_X = 18f
    private const val BG_HOLE_Y = 13f
    private const val BG_HOLE_W = 309f
    private const val BG_HOLE_H = 183f
    /**
     * The back icon is 12×7 and sits in a texture 14 tall, so it holds two stacked states picked
     * by vOffset.
     */
    private const val BACK_W = 12
    private const val BACK_H = 7
    private const val BACK_TEX_H = 14

    /**
     * Maps id strings to stacks, filled on first lookup and never evicted, so later lookups return
     * the same stack instance.
     */
    private val iconCache = HashMap<String, class_1799>()
    private val serverItemIconCache = HashMap<String, class_1799>()

    /**
     * Integer centring that goes negative when the screen is smaller than the panel; a width of
     * 854 gives (854−430)/2 = 212.
     */
    fun originX(screenWidth: Int): Int = (screenWidth - PANEL_W) / 2
    fun originY(screenHeight: Int): Int = (screenHeight - PANEL_H) / 2

    /** Exact original-size fit, never enlarged above the baseline 430×280 surface. */
    fun fitScale(screenWidth: Int, screenHeight: Int): Float {
        // Leaves a 4px margin on each side, with coerceAtLeast(1) preventing a zero or negative
        // span. For an 1000×250 screen, 242/280 ≈ 0.864 beats 992/430 and the 1f cap, so the scale
        // is 0.864.
        val usableW = (screenWidth - 8).coerceAtLeast(1).toFloat()
        val usableH = (screenHeight - 8).coerceAtLeast(1).toFloat()
        return minOf(1f, usableW / PANEL_W, usableH / PANEL_H)
    }

    /** Unrounded origin that centers the scaled panel. */
    fun fittedOriginX(screenWidth: Int, scale: Float): Float = (screenWidth - PANEL_W * scale) / 2f
    /**
     * Kept as a Float so callers can translate without rounding. With height 250 and scale 0.864,
     * the origin is (250−242)/2 = 4.
     */
    fun fittedOriginY(screenHeight: Int, scale: Float): Float = (screenHeight - PANEL_H * scale) / 2f

    /**
     * Case-insensitive substring match, with "flare" tested first, so an id containing both words
     * gets FLARE.
     */
    fun accent(teamId: String): Int = when {
        teamId.contains("flare", ignoreCase = true) -> FLARE
        teamId.contains("plasma", ignoreCase = true) -> PLASMA
        else -> TEAL
    }

    /**
     * Same matching order as accent, so a team's icon and colour always agree.
     */
    fun defaultTeamIcon(teamId: String): String = when {
        teamId.contains("flare", ignoreCase = true) -> "minecraft:blaze_powder"
        teamId.contains("plasma", ignoreCase = true) -> "minecraft:nether_star"
        else -> "minecraft:ender_eye"
    }

    /** Dark translucent vertical gradient over the whole screen. */
    fun drawBackdrop(g: class_332) {
        // Both gradient colours share one RGB and differ only in alpha, 0x90 versus 0xC0.
        g.method_25296(
            0, 0, g.method_51421(), g.method_51443(),
            0x90060B12.toInt(), 0xC0060B12.toInt(),
        )
    }

    /** Draws the optional panel background, the title and the subtitle.
     * Returns the back-button rect when [showBack], otherwise null. */
    fun drawChrome(
        g: class_332,
        font: class_327,
        ox: Int,
        oy: Int,
        title: String,
        subtitle: String,
        showBack: Boolean,
        mouseX: Int,
        mouseY: Int,
        showSubtitleDivider: Boolean = true,
        drawBackground: Boolean = true,
        titleColor: Int = argb(255, GOLD),
        subtitleColor: Int = TEXT_MUTED,
        titleYOffset: Int = 0,
    ): IntArray? {
        // The backing layers are a 2px outset dark border, a faint title strip and a darkened
        // body. The texture is then scaled by 430/309 ≈ 1.392 and 280/183 ≈ 1.530, so its hole
        // covers the panel. For example, x = ox − 18·1.392 ≈ ox − 25 and width ≈ 480, both
        // truncated by toInt.
        if (drawBackground) {
            val x2 = ox + PANEL_W
            val y2 = oy + PANEL_H
            g.method_25294(ox - 2, oy - 2, x2 + 2, y2 + 2, argb(242, PANEL_RGB))
            g.method_25294(ox, oy, x2, oy + TITLE_H, 0x14FFFFFF)
            g.method_25294(ox, oy + TITLE_H, x2, y2, 0x33000000)
            // Blending lets the texture's transparent hole show the fills beneath it.
            RenderSystem.enableBlend()
            RenderSystem.defaultBlendFunc()
            val bgScaleX = PANEL_W / BG_HOLE_W
            val bgScaleY = PANEL_H / BG_HOLE_H
            g.method_25293(
                backgroundTexture,
                (ox - BG_HOLE_X * bgScaleX).toInt(), (oy - BG_HOLE_Y * bgScaleY).toInt(),
                (BG_TEX_W * bgScaleX).toInt(), (BG_TEX_H * bgScaleY).toInt(),
                0f, 0f, BG_TEX_W.toInt(), BG_TEX_H.toInt(), BG_TEX_W.toInt(), BG_TEX_H.toInt(),
            )
        }
        // The title is drawn at 1.08 scale. The subtitle starts 6px past the title's scaled width
        // (ox+15 versus ox+9) and ignores titleYOffset.
        drawScaled(g, font, title.smallCaps(), ox + 9, oy + 6 + titleYOffset, titleColor, 1.08f)
        if (subtitle.isNotBlank()) {
            val titleWidth = scaledWidth(font, title.smallCaps(), 1.08f)
            val displayedSubtitle = if (showSubtitleDivider) "· $subtitle" else subtitle
            drawScaled(g, font, displayedSubtitle.smallCaps(), ox + 15 + titleWidth, oy + 7, subtitleColor, 0.86f)
        }
        // The rect is [left, top, right, bottom], right-aligned 9px inside the panel and 12×7. Its
        // right and bottom edges are exclusive, matching hit.
        if (!showBack) return null
        val r = intArrayOf(ox + PANEL_W - BACK_W - 9, oy + 6, ox + PANEL_W - 9, oy + 6 + BACK_H)
        // When hovered, vOffset shifts the sample down by BACK_H to the lower state in the
        // texture.
        val hovered = hit(r, mouseX, mouseY)
        val pose = g.method_51448()
        blitk(
            matrixStack = pose,
            texture = backIcon,
            x = r[0],
            y = r[1],
            height = BACK_H,
            width = BACK_W,
            vOffset = if (hovered) BACK_H else 0,
            textureWidth = BACK_W,
            textureHeight = BACK_TEX_H,
        )
        return r
    }

    /** Stretches the rogue HUD frame so its inner hole covers the given rectangle. */
    fun drawRogueFrame(
        g: class_332,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        opacity: Float = 1f,
    ) {
        // Unlike drawChrome, this fits any rect and rounds instead of truncating. A 309×183 rect
        // gives scale 1, drawing the full 345×207 texture at (left−18, top−13).
        val widthPx = (right - left).coerceAtLeast(1).toFloat()
        val heightPx = (bottom - top).coerceAtLeast(1).toFloat()
        val exactScaleX = widthPx / BG_HOLE_W
        val exactScaleY = heightPx / BG_HOLE_H
        val scaleX = exactScaleX
        val scaleY = exactScaleY
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        // Opacity goes through shader alpha; the finally block resets it even if the draw throws,
        // so later draws are not left faded.
        RenderSystem.setShaderColor(1f, 1f, 1f, opacity.coerceIn(0f, 1f))
        try {
            g.method_25293(
                backgroundTexture,
                (left - BG_HOLE_X * scaleX).roundToInt(),
                (top - BG_HOLE_Y * scaleY).roundToInt(),
                (BG_TEX_W * scaleX).roundToInt(),
                (BG_TEX_H * scaleY).roundToInt(),
                0f, 0f, BG_TEX_W.toInt(), BG_TEX_H.toInt(), BG_TEX_W.toInt(), BG_TEX_H.toInt(),
            )
        } finally {
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
        }
    }

    /** A plate whose border takes the accent color when selected or hovered. */
    fun drawPlate(
        g: class_332,
        rect: IntArray,
        accent: Int,
        hover: Float,
        selected: Boolean = false,
    ) {
        // Selected plates get a darker black fill (alpha 146 versus 110), then a faint 1px
        // highlight along the top edge.
        fillRounded(g, rect[0], rect[1], rect[2], rect[3], argb(if (selected) 146 else 110, 0))
        g.method_25294(rect[0] + 2, rect[1], rect[2] - 2, rect[1] + 1, argb(52, 0xFFFFFF))
        // The 0.01 threshold ignores leftover eased hover. Hover 0.5 gives an accent border at
        // alpha 100, while idle plates get a white border at 56.
        val alpha = when {
            selected -> 232
            hover > 0.01f -> (200 * hover).roundToInt()
            else -> 56
        }
        drawBorder(g, rect, argb(alpha, if (selected || hover > 0.01f) accent else WHITE))
        // The hover wash peaks at alpha 20 when hover reaches 1.
        if (hover > 0.01f) fillRounded(g, rect[0] + 1, rect[1] + 1, rect[2] - 1, rect[3] - 1, argb((20 * hover).roundToInt(), WHITE))
    }

    /** Content container with a rounded accent border. */
    fun drawRoundedContainer(g: class_332, rect: IntArray, accent: Int) {
        // The container uses the 4px-stepped corners, so its border helper must match
        // fillRoundedButton's shape.
        fillRoundedButton(g, rect, argb(118, 0))
        drawRoundedBorder(g, rect, argb(130, accent))
        g.method_25294(rect[0] + 4, rect[1] + 1, rect[2] - 4, rect[1] + 2, argb(48, WHITE))
    }

    fun drawButton(
        g: class_332,
        font: class_327,
        rect: IntArray,
        text: String,
        accent: Int,
        enabled: Boolean,
        hovered: Boolean,
    ) {
        // Disabled buttons use a fixed grey regardless of accent, and hovering raises the accent
        // fill alpha from 200 to 242.
        val fill = when {
            !enabled -> argb(98, 0x20262C)
            hovered -> argb(242, accent)
            else -> argb(200, accent)
        }
        fillRoundedButton(g, rect, fill)
        drawRoundedBorder(g, rect, if (enabled) argb(if (hovered) 255 else 160, WHITE) else argb(64, WHITE))
        val color = if (enabled) TEXT_DARK else TEXT_MUTED
        // Text is centred on the rect's midpoint. The vertical offset is half of (rect height −
        // font.field_2000), plus 1.
        g.method_25300(font, text.smallCaps(), (rect[0] + rect[2]) / 2, rect[1] + (rect[3] - rect[1] - font.field_2000) / 2 + 1, color)
    }

    fun drawProgress(
        g: class_332,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        current: Int,
        target: Int,
        accent: Int,
        complete: Boolean = false,
        opacity: Float = 1f,
    ) {
        // Every layer's alpha goes through faded, so opacity 0.5 turns 232 into 116.
        val o = opacity.coerceIn(0f, 1f)
        fun faded(base: Int): Int = (base * o).roundToInt().coerceIn(0, 255)
        g.method_25294(x, y, x + width, y + height, argb(faded(232), 0x090D11))
        g.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, argb(faded(208), 0x1B232A))
        // With target ≤ 0, the bar is full only when complete. With width 100, current 3 and
        // target 1000, 0.003·98 rounds to 0, then the next line bumps it to 1 so any progress
        // stays visible.
        val fraction = if (target > 0) (current.toFloat() / target).coerceIn(0f, 1f) else if (complete) 1f else 0f
        var fillWidth = (fraction * (width - 2)).roundToInt().coerceIn(0, width - 2)
        if (current > 0 && fillWidth == 0) fillWidth = 1
        if (fillWidth > 0) {
            // A complete bar turns GREEN whatever its fraction, and its fill gets a 1px white
            // highlight on top.
            g.method_25294(x + 1, y + 1, x + 1 + fillWidth, y + height - 1, argb(faded(232), if (complete) GREEN else accent))
            g.method_25294(x + 1, y + 1, x + 1 + fillWidth, y + 2, argb(faded(120), WHITE))
        }
    }

    /** Draws [itemId]'s icon item at 16px scaled by [scale] around (centerX, centerY). */
    fun drawItem(
        g: class_332,
        itemId: String,
        centerX: Int,
        centerY: Int,
        scale: Double,
        opacity: Float = 1f,
    ): Boolean {
        // Returns false without drawing when icon yields null. Offsetting by 8·scale centres the
        // 16px icon on (centerX, centerY).
        val stack = icon(itemId) ?: return false
        RenderSystem.setShaderColor(1f, 1f, 1f, opacity.coerceIn(0f, 1f))
        try {
            renderScaledGuiItemIcon(stack, centerX - 8.0 * scale, centerY - 8.0 * scale, scale, matrix = g.method_51448())
        } finally {
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
        }
        return true
    }

    fun drawItemStack(
        g: class_332,
        stack: class_1799,
        centerX: Int,
        centerY: Int,
        scale: Double,
        opacity: Float = 1f,
    ): Boolean {
        // Same drawing as drawItem, but for a caller-supplied stack; it skips stacks whose
        // method_7960() is true.
        if (stack.method_7960()) return false
        RenderSystem.setShaderColor(1f, 1f, 1f, opacity.coerceIn(0f, 1f))
        try {
            renderScaledGuiItemIcon(stack, centerX - 8.0 * scale, centerY - 8.0 * scale, scale, matrix = g.method_51448())
        } finally {
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
        }
        return true
    }

    /** Renders an item known to [ServerItemRepository], tagged with its server item id. */
    fun drawServerItem(
        g: class_332,
        serverItemId: String,
        centerX: Int,
        centerY: Int,
        scale: Double,
        opacity: Float = 1f,
    ): Boolean {
        // Returns false for ids unknown to ServerItemRepository, letting callers draw a fallback.
        val stack = serverItemIcon(serverItemId) ?: return false
        RenderSystem.setShaderColor(1f, 1f, 1f, opacity.coerceIn(0f, 1f))
        try {
            renderScaledGuiItemIcon(stack, centerX - 8.0 * scale, centerY - 8.0 * scale, scale, matrix = g.method_51448())
        } finally {
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
        }
        return true
    }

    private fun serverItemIcon(serverItemId: String): class_1799? {
        // Repository membership is checked on every call, before the cache, so an id removed from
        // ServerItemRepository.items stops drawing even though its stack stays cached. The stack
        // is class_1802.field_8407 with a compound whose "ServerItem" key holds the id.
        if (serverItemId.isBlank() || !ServerItemRepository.items.containsKey(serverItemId)) return null
        return serverItemIconCache.getOrPut(serverItemId) {
            val stack = class_1799(class_1802.field_8407)
            val custom = class_2487().apply { method_10582("ServerItem", serverItemId) }
            stack.method_57379(class_9334.field_49628, class_9279.method_57456(custom))
            stack
        }
    }

    /**
     * Blank ids return null before touching the cache.
     */
    fun icon(itemId: String): class_1799? {
        if (itemId.isBlank()) return null
        val stack = iconCache.getOrPut(itemId) {
            // runCatching turns an id that fails to parse into null, which falls back to
            // class_1802.field_8162. That fallback is cached too, so a bad id is parsed only once.
            val item = runCatching {
                class_7923.field_41178.method_10223(class_2960.method_60654(itemId))
            }.getOrNull() ?: class_1802.field_8162
            class_1799(item)
        }
        // Cached stacks whose method_7960() is true are reported as null, so drawItem draws
        // nothing for them.
        return if (stack.method_7960()) null else stack
    }

    fun drawScaled(g: class_332, font: class_327, text: String, x: Int, y: Int, color: Int, scale: Float, shadow: Boolean = true) {
        val pose = g.method_51448()
        pose.method_22903()
        pose.method_22905(scale, scale, 1f)
        // Coordinates are divided by scale because the pose is already scaled, which puts the text
        // back at (x, y). With x = 100 and scale 1.08, 92.6 rounds to 93 and lands at ≈ 100.4, so
        // a fraction of a pixel can drift.
        g.method_51433(font, text, (x / scale).roundToInt(), (y / scale).roundToInt(), color, shadow)
        pose.method_22909()
    }

    fun drawCenteredScaled(g: class_332, font: class_327, text: String, centerX: Int, y: Int, color: Int, scale: Float) {
        val pose = g.method_51448()
        pose.method_22903()
        // Translating before scaling keeps the centre point fixed, while the −width/2 offset is in
        // unscaled font units.
        pose.method_46416(centerX.toFloat(), y.toFloat(), 0f)
        pose.method_22905(scale, scale, 1f)
        g.method_51433(font, text, -font.method_1727(text) / 2, 0, color, true)
        pose.method_22909()
    }

    /**
     * ceil rounds up, so layout based on this width never undercounts the drawn text.
     */
    fun scaledWidth(font: class_327, text: String, scale: Float): Int = ceil(font.method_1727(text) * scale).toInt()

    fun ellipsize(font: class_327, text: String, width: Int): String {
        if (font.method_1727(text) <= width) return text
        // The ellipsis width is reserved before trimming, and the budget is clamped to 0 when
        // width is smaller than the ellipsis itself.
        return font.method_27523(text, (width - font.method_1727("…")).coerceAtLeast(0)) + "…"
    }

    /**
     * Half-open test: a point on the right or bottom edge is outside.
     */
    fun hit(rect: IntArray, x: Int, y: Int): Boolean = x in rect[0] until rect[2] && y in rect[1] until rect[3]

    /**
     * Eases toward 1 or 0 at rate 14 per second, with the step capped at 1 so a long frame snaps.
     * From 0, hovered, with delta 0.05, it moves to 0.7, then to 0.91 on the next frame.
     */
    fun advanceHover(current: Float, hovered: Boolean, deltaSeconds: Float): Float = current + ((if (hovered) 1f else 0f) - current) * (deltaSeconds * 14f).coerceIn(0f, 1f)

    fun play(sound: class_3414, pitch: Float = 1f, volume: Float = 1f) {
        // Any failure while playing is swallowed, so a missing sound never interrupts a screen.
        runCatching {
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(sound, pitch, volume))
        }
    }

    /**
     * Alpha is clamped to 0–255 and rgb is masked to 24 bits; argb(242, PANEL_RGB) gives
     * 0xF20E1116.
     */
    fun argb(alpha: Int, rgb: Int): Int = (alpha.coerceIn(0, 255) shl 24) or (rgb and 0xFFFFFF)

    /** Filled rectangle with its four corners stepped in by 2px and 1px;
     * falls back to a plain rectangle when a side is shorter than 6px. */
    fun fillRounded(g: class_332, x0: Int, y0: Int, x1: Int, y1: Int, color: Int) {
        // Rects thinner than 6px on either side skip the stepped corners.
        if (x1 - x0 < 6 || y1 - y0 < 6) {
            g.method_25294(x0, y0, x1, y1, color)
            return
        }
        // A full-height centre column is drawn first, then 1px columns inset vertically by 1 and
        // then 2, forming the stepped corners.
        g.method_25294(x0 + 2, y0, x1 - 2, y1, color)
        g.method_25294(x0 + 1, y0 + 1, x0 + 2, y1 - 1, color)
        g.method_25294(x1 - 2, y0 + 1, x1 - 1, y1 - 1, color)
        g.method_25294(x0, y0 + 2, x0 + 1, y1 - 2, color)
        g.method_25294(x1 - 1, y0 + 2, x1, y1 - 2, color)
    }

    /** 1px outline with the corner pixels left out. */
    fun drawBorder(g: class_332, rect: IntArray, color: Int) {
        // Each edge stops 2px short of the corners, matching fillRounded's 2px corner step.
        g.method_25294(rect[0] + 2, rect[1], rect[2] - 2, rect[1] + 1, color)
        g.method_25294(rect[0] + 2, rect[3] - 1, rect[2] - 2, rect[3], color)
        g.method_25294(rect[0], rect[1] + 2, rect[0] + 1, rect[3] - 2, color)
        g.method_25294(rect[2] - 1, rect[1] + 2, rect[2], rect[3] - 2, color)
    }

    /**
     * Steps corners by 4, 2 and 1 pixels for a rounder shape than fillRounded, and has no
     * small-rect fallback.
     */
    fun fillRoundedButton(g: class_332, rect: IntArray, color: Int) {
        g.method_25294(rect[0] + 4, rect[1], rect[2] - 4, rect[3], color)
        g.method_25294(rect[0] + 2, rect[1] + 1, rect[0] + 4, rect[3] - 1, color)
        g.method_25294(rect[2] - 4, rect[1] + 1, rect[2] - 2, rect[3] - 1, color)
        g.method_25294(rect[0] + 1, rect[1] + 2, rect[0] + 2, rect[3] - 2, color)
        g.method_25294(rect[2] - 2, rect[1] + 2, rect[2] - 1, rect[3] - 2, color)
        g.method_25294(rect[0], rect[1] + 4, rect[0] + 1, rect[3] - 4, color)
        g.method_25294(rect[2] - 1, rect[1] + 4, rect[2], rect[3] - 4, color)
    }

    fun drawRoundedBorder(g: class_332, rect: IntArray, color: Int) {
        // The four straight edges are drawn inset 4px; the eight pieces below fill the
        // stair-stepped corners to match fillRoundedButton's outline.
        g.method_25294(rect[0] + 4, rect[1], rect[2] - 4, rect[1] + 1, color)
        g.method_25294(rect[0] + 4, rect[3] - 1, rect[2] - 4, rect[3], color)
        g.method_25294(rect[0], rect[1] + 4, rect[0] + 1, rect[3] - 4, color)
        g.method_25294(rect[2] - 1, rect[1] + 4, rect[2], rect[3] - 4, color)
        g.method_25294(rect[0] + 2, rect[1] + 1, rect[0] + 4, rect[1] + 2, color)
        g.method_25294(rect[2] - 4, rect[1] + 1, rect[2] - 2, rect[1] + 2, color)
        g.method_25294(rect[0] + 1, rect[1] + 2, rect[0] + 2, rect[1] + 4, color)
        g.method_25294(rect[2] - 2, rect[1] + 2, rect[2] - 1, rect[1] + 4, color)
        g.method_25294(rect[0] + 2, rect[3] - 2, rect[0] + 4, rect[3] - 1, color)
        g.method_25294(rect[2] - 4, rect[3] - 2, rect[2] - 2, rect[3] - 1, color)
        g.method_25294(rect[0] + 1, rect[3] - 4, rect[0] + 2, rect[3] - 2, color)
        g.method_25294(rect[2] - 2, rect[3] - 4, rect[2] - 1, rect[3] - 2, color)
    }
}

/*
 * Draws a collapsible column of quick-access buttons beside an inventory screen, with an optional
 * currency readout below it, and handles left clicks on both. The open/closed flag, animation
 * progress and frame timestamp live in the companion object, so every instance shares them and
 * they persist when screens change. Each render call advances the animation by the real time
 * elapsed, and both rendering and click handling read the resulting progress. The currency box's
 * hit rectangle is only stored while the box is drawn, so a render must happen before clicks on
 * the box can match. Button clicks either open a client screen or pass the button's command string
 * on.
 */
package com.dorsalio.deltaclient.gui.inventory

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.api.gui.drawRectangle
import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.currency.CurrencyRepository
import com.dorsalio.deltaclient.gui.currency.CurrencyPouchScreen
import com.dorsalio.deltaclient.gui.worldmap.AreaMapScreen
import com.dorsalio.deltaclient.gui.worldmap.WorldMapScreen
import net.minecraft.class_156
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_364
import net.minecraft.class_4068
import net.minecraft.class_6379
import net.minecraft.class_6382
import net.minecraft.class_757
import kotlin.math.ceil

/**
 * Reusable left-side panel of inventory quick-access buttons.
 *
 * Draws at [leftPos]/[topPos] (left edge of the button column, top edge of the
 * first button); the optional currency box hangs below [bottomPos], ending at [leftPos].
 */
class ExtendedInventoryRenderable(var leftPos: Int, val topPos: Int, val bottomPos: Int, val showCurrencyBox: Boolean) : class_4068, class_364, class_6379 {
    /**
     * Hit rectangle of the currency box from the last frame. While all four are zero, no point
     * satisfies x >= 0 && x < 0, so clicks never match the box before its first render.
     */
    private var currencyBoxLeft         = 0
    private var currencyBoxRight        = 0
    private var currencyBoxTop          = 0
    private var currencyBoxBottom       = 0

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Linear progress from advanceAnimation, passed through the smoothstep curve in ease.
        val eased = ease(advanceAnimation())

        // Collapsed state: a single grab tab that fades out as the panel opens.
        val tabVisibility = 1f - eased
        if (tabVisibility > 0f) {
            // The hovered frame appears only when fully collapsed. A u offset of 16 selects the
            // right half of the 32-wide tab sheet.
            val tabU = if (animationProgress == 0f && isExtendButtonHovered(mouseX, mouseY)) EXTEND_BUTTON_WIDTH else 0
            blitk(
                matrixStack = guiGraphics.method_51448(),
                texture     = extendButtonTexture,
                x           = extendButtonX(),
                y           = extendButtonY(),
                width       = EXTEND_BUTTON_WIDTH,
                height      = EXTEND_BUTTON_HEIGHT,
                uOffset     = tabU,
                textureWidth  = EXTEND_TEXTURE_WIDTH,
                textureHeight = EXTEND_BUTTON_HEIGHT,
                alpha       = tabVisibility
            )
        }

        if (eased > 0f) {
            // Highlights and tooltips appear only once the panel is fully open. This matches
            // method_25402, which ignores panel clicks while progress is below 1.
            val hoverActive = animationProgress >= 1f
            // Buttons slide in from the left, clipped to the column.
            val clipBottom = foldButtonY() + FOLD_BUTTON_HEIGHT
            // The clip spans from topPos to the fold button's bottom edge. With six buttons that
            // is 6 * 25 + 16 = 166 px, the same as columnHeight.
            guiGraphics.method_44379(leftPos, topPos, leftPos + BUTTON_WIDTH, clipBottom)
            guiGraphics.method_51448().method_22903()
            // Shifts the panel left by (1 - eased) * 26 px. At eased = 0.5 it moves 13 px, so only
            // its right half falls inside the clip.
            guiGraphics.method_51448().method_22904(-((1f - eased) * BUTTON_WIDTH).toDouble(), 0.0, 0.0)
            renderPanel(guiGraphics, mouseX, mouseY, hoverActive)
            guiGraphics.method_51448().method_22909()
            guiGraphics.method_44380()

            if (hoverActive) {
                // Uses the same hit test as renderPanel, so the tooltip always belongs to the
                // highlighted button.
                buttons.indices.firstOrNull { index ->
                    isHovered(mouseX, mouseY, topPos + index * BUTTON_STRIDE, BUTTON_HEIGHT)
                }?.let { index ->
                    guiGraphics.method_51438(class_310.method_1551().field_1772, class_2561.method_43470(buttons[index].tooltip), mouseX, mouseY)
                }
            }
        }

        // Drawn whatever the panel's open state is.
        if (showCurrencyBox) {
            renderCurrencyBox(guiGraphics, mouseX, mouseY)
        }
    }

    /**
     * Moves animationProgress linearly toward 0 or 1 by elapsed milliseconds / 250. A 16 ms frame
     * steps 0.064, so a full open takes about 16 frames. The timestamp is shared by all instances.
     */
    private fun advanceAnimation(): Float {
        val now = class_156.method_658()
        // Seeds the timestamp on the very first call, so that frame's delta is 0 instead of the
        // whole clock value.
        if (lastFrameMillis == 0L) lastFrameMillis = now
        // Caps a step at 100 ms, which is 0.4 of the animation, so a long gap between renders
        // cannot jump the panel. Negative deltas also become 0.
        val deltaMillis = (now - lastFrameMillis).coerceIn(0L, 100L)
        lastFrameMillis = now

        val target = if (extended) 1f else 0f
        if (animationProgress != target) {
            val dir = if (target > animationProgress) 1f else -1f
            animationProgress = (animationProgress + dir * deltaMillis / ANIM_DURATION_MS).coerceIn(0f, 1f)
            // Lands exactly on the target whenever a step would pass it.
            if ((dir > 0f && animationProgress > target) || (dir < 0f && animationProgress < target)) {
                animationProgress = target
            }
        }
        return animationProgress
    }

    private fun renderPanel(guiGraphics: class_332, mouseX: Int, mouseY: Int, hoverActive: Boolean) {
        buttons.forEachIndexed { index, button ->
            val buttonY = topPos + index * BUTTON_STRIDE
            // A v offset of 26 picks the hovered frame, stored directly below the normal one in
            // the sheet.
            val hovered = hoverActive && isHovered(mouseX, mouseY, buttonY, BUTTON_HEIGHT)
            blitk(
                matrixStack   = guiGraphics.method_51448(),
                texture       = texture,
                x             = leftPos,
                y             = buttonY,
                width         = BUTTON_WIDTH,
                height        = BUTTON_HEIGHT,
                vOffset       = if (hovered) BUTTON_HEIGHT else 0,
                textureWidth  = BUTTON_WIDTH,
                textureHeight = TEXTURE_HEIGHT
            )

            // The 5 px inset centres a 16 px icon in the 26 px button: 5 + 16 + 5 = 26.
            renderIcon(guiGraphics, button.icon, leftPos + 5, buttonY + 5)
        }

        // Fold button sits flush against the bottom edge of the last button.
        val foldY = foldButtonY()
        // The fold button uses texture rows 52–67 normally and 68–83 when hovered, which ends
        // exactly at TEXTURE_HEIGHT 84.
        val foldHovered = hoverActive && isHovered(mouseX, mouseY, foldY, FOLD_BUTTON_HEIGHT)
        blitk(
            matrixStack   = guiGraphics.method_51448(),
            texture       = texture,
            x             = leftPos,
            y             = foldY,
            width         = BUTTON_WIDTH,
            height        = FOLD_BUTTON_HEIGHT,
            vOffset       = FOLD_BUTTON_V_OFFSET + if (foldHovered) FOLD_BUTTON_HEIGHT else 0,
            textureWidth  = BUTTON_WIDTH,
            textureHeight = TEXTURE_HEIGHT
        )
    }

    /**
     * Sizes the box to its text and grows it leftward from leftPos. For 40 px of text: innerW =
     * 42, boxW = 52, left = leftPos - 52.
     */
    private fun renderCurrencyBox(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        val font    = class_310.method_1551().field_1772
        val symbol  = CurrencyRepository.symbol(1) ?: "$"
        val amount  = CurrencyRepository.get(1)
        // %,d groups thousands with the default locale's separator, so 1234567 becomes 1,234,567
        // in an English locale. If currency 1 has no symbol, "$" is used.
        val text    = String.format("%s%,d", symbol, amount)
        val textW   = font.method_1727(text)

        val innerW  = textW + 2 * CURRENCY_TEXT_PADDING
        val boxW    = 2 * CURRENCY_CAP_WIDTH + innerW
        // Right edge at leftPos, top edge at bottomPos.
        val left    = leftPos - boxW
        val right   = leftPos
        val top     = bottomPos
        val bottom  = bottomPos + CURRENCY_BOX_HEIGHT

        // Left cap (5px wide end piece)
        blitk(
            matrixStack   = guiGraphics.method_51448(),
            texture       = currencyBoxTexture,
            x             = left,
            y             = top,
            width         = CURRENCY_CAP_WIDTH,
            height        = CURRENCY_BOX_HEIGHT,
            uOffset       = 0,
            textureWidth  = CURRENCY_TEXTURE_WIDTH,
            textureHeight = CURRENCY_BOX_HEIGHT
        )

        // Middle section: stretched to the text width
        val midLeft = left + CURRENCY_CAP_WIDTH
        // Stretches the single source column at u = 5 across the whole text width, between the two
        // caps.
        blitkStretched(guiGraphics, currencyBoxTexture, midLeft, top, innerW, CURRENCY_BOX_HEIGHT, CURRENCY_MIDDLE_U.toFloat(), 1f, CURRENCY_TEXTURE_WIDTH.toFloat(), CURRENCY_BOX_HEIGHT.toFloat())

        // Right cap (5px wide end piece)
        blitk(
            matrixStack   = guiGraphics.method_51448(),
            texture       = currencyBoxTexture,
            x             = right - CURRENCY_CAP_WIDTH,
            y             = top,
            width         = CURRENCY_CAP_WIDTH,
            height        = CURRENCY_BOX_HEIGHT,
            uOffset       = CURRENCY_TEXTURE_WIDTH - CURRENCY_CAP_WIDTH,
            textureWidth  = CURRENCY_TEXTURE_WIDTH,
            textureHeight = CURRENCY_BOX_HEIGHT
        )

        // Text — starts right after the left cap + padding, inside the middle section
        val textX = left + CURRENCY_CAP_WIDTH + CURRENCY_TEXT_PADDING
        // Centres field_2000 within the 20 px box using integer division, then shifts the text
        // down by the 1 px padding.
        val textY = top + CURRENCY_TEXT_PADDING + (CURRENCY_BOX_HEIGHT - font.field_2000) / 2
        // The yellow tint tracks only the text's own rectangle, while the tooltip and click area
        // cover the whole box.
        val hovered = mouseX >= textX && mouseX < textX + textW &&
                mouseY >= textY && mouseY < textY + font.field_2000
        val color = if (hovered) 0xFFFF55 else 0xFFFFFF
        guiGraphics.method_25303(font, text, textX, textY, color)

        // Stored so that method_25402 can hit-test the box without measuring the text again.
        currencyBoxLeft     = left
        currencyBoxRight    = right
        currencyBoxTop      = top
        currencyBoxBottom   = bottom

        if (mouseX >= currencyBoxLeft && mouseX < currencyBoxRight &&
            mouseY >= currencyBoxTop  && mouseY < currencyBoxBottom) {
            val tooltip = class_2561.method_43470("ภ ").method_54663(0xFFFFFF)
                .method_10852(class_2561.method_43470("Open Pouch").method_54663(0x41D247))
            guiGraphics.method_51434(font, listOf(class_2561.method_43470("Currency Pouch"), tooltip), mouseX, mouseY)
        }
    }
    
    /**
     * Like Cobblemon's blitk but renders the full-height strip
     * [u, u + sourceWidth) of the source texture stretched to fill
     * [x, x + width) x [y, y + height). Used to stretch the currency box's
     * middle bar.
     */
    private fun blitkStretched(
        guiGraphics: class_332,
        texture: class_2960,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        u: Float,
        sourceWidth: Float,
        texW: Float,
        texH: Float
    ) {
        // Binds the texture and shader and enables standard blending at full opacity before
        // drawing one quad.
        RenderSystem.setShader { class_757.method_34542() }
        RenderSystem.setShaderTexture(0, texture)
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
        // Takes the current pose matrix, so the quad follows any translation already pushed on the
        // stack.
        val matrix = guiGraphics.method_51448().method_23760().method_23761()
        // Maps u to u / texW and u + sourceWidth to (u + sourceWidth) / texW. For the currency
        // middle this is 5/11 to 6/11 horizontally and 0 to 1 vertically.
        drawRectangle(
            matrix,
            x.toFloat(),
            y.toFloat(),
            (x + width).toFloat(),
            (y + height).toFloat(),
            0f,
            u / texW,
            (u + sourceWidth) / texW,
            0f,
            height / texH
        )
        // Leaves the shader colour at opaque white for later draws.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
    }

    /**
     * Item icons draw via method_51427. Texture icons are always drawn at 16×16.
     */
    private fun renderIcon(guiGraphics: class_332, icon: InventoryButtonIcon, x: Int, y: Int) {
        when (icon) {
            is InventoryButtonIcon.Item -> {
                guiGraphics.method_51427(icon.stack, x, y)
            }
            is InventoryButtonIcon.Texture -> {
                blitk(
                    matrixStack   = guiGraphics.method_51448(),
                    texture       = icon.resource,
                    x             = x,
                    y             = y,
                    width         = 16,
                    height        = 16
                )
            }
        }
    }

    /**
     * The last row of each span is excluded. With topPos 0 and stride 25, button 0 covers y 0–24
     * and button 1 covers 25–49, so the shared pixel row counts for only one button.
     */
    private fun isHovered(mouseX: Int, mouseY: Int, buttonY: Int, buttonHeight: Int): Boolean {
        return mouseX >= leftPos && mouseX < leftPos + BUTTON_WIDTH &&
                mouseY >= buttonY && mouseY < buttonY + buttonHeight - 1
    }
    
    private fun isCurrencyBoxHovered(mouseX: Int, mouseY: Int) =
        mouseX >= currencyBoxLeft && mouseX < currencyBoxRight &&
        mouseY >= currencyBoxTop  && mouseY < currencyBoxBottom

    /**
     * The fold button starts one stride after the last button. With six buttons that is topPos +
     * 150.
     */
    private fun foldButtonY() = topPos + buttons.size * BUTTON_STRIDE

    // The tab is anchored at the panel's bottom-left corner.
    private fun extendButtonX() = leftPos
    /**
     * Aligns the tab's bottom edge with bottomPos.
     */
    private fun extendButtonY() = bottomPos - EXTEND_BUTTON_HEIGHT

    private fun isExtendButtonHovered(mouseX: Int, mouseY: Int) =
        mouseX >= leftPos && mouseX < leftPos + EXTEND_BUTTON_WIDTH &&
                    mouseY >= extendButtonY() && mouseY < extendButtonY() + EXTEND_BUTTON_HEIGHT

    /**
     * Only button 0 counts. Checks run in order: currency box, expand tab while collapsed, ignore
     * while animating, fold button, then the panel buttons.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return false

        if (showCurrencyBox && isCurrencyBoxHovered(mouseX.toInt(), mouseY.toInt())) {
            val minecraft = class_310.method_1551()
            minecraft.method_1507(CurrencyPouchScreen(minecraft.field_1755))
            return true
        }

        // While collapsed, only the tab reacts. Setting extended starts the opening animation on
        // the next render.
        if (!extended) {
            if (isExtendButtonHovered(mouseX.toInt(), mouseY.toInt())) {
                extended = true
                return true
            }
            return false
        }

        // Clicks during the opening animation are swallowed by returning false, not handled.
        if (animationProgress < 1f) return false

        if (isHovered(mouseX.toInt(), mouseY.toInt(), foldButtonY(), FOLD_BUTTON_HEIGHT)) {
            extended = false
            return true
        }

        // Button rows use the same hit test as rendering, so a click acts on the highlighted
        // button.
        val index = buttons.indices.firstOrNull { isHovered(mouseX.toInt(), mouseY.toInt(), topPos + it * BUTTON_STRIDE, BUTTON_HEIGHT) }
            ?: return false

        val command = buttons[index].command
        // An empty command leaves the click unhandled.
        if (command.isEmpty()) return false
        // "warps" is handled locally. It opens the area map for the current dimension id if
        // AreaMapScreen.forDimension returns one, and the world map otherwise. Both are given
        // field_1755.
        if (command == "warps") {
            val minecraft = class_310.method_1551()
            val dim = minecraft.field_1687?.method_27983()?.method_29177()
            val areaMap = AreaMapScreen.forDimension(dim)
            minecraft.method_1507(
                if (areaMap != null) AreaMapScreen(minecraft.field_1755, areaMap)
                else WorldMapScreen(minecraft.field_1755)
            )
            return true
        }
        // Each call is skipped when its receiver is null, yet the click is still reported as
        // handled.
        class_310.method_1551().field_1724?.method_3137()
        class_310.method_1551().method_1562()?.method_45730(command)
        return true
    }

    /**
     * Focus and narration hooks do nothing, and the element never reports itself as focused.
     */
    override fun method_25365(focused: Boolean) {}
    override fun method_25370() = false
    override fun method_37018() = class_6379.class_6380.field_33784
    override fun method_37020(narrationElementOutput: class_6382) {}

    companion object {
        private const val BUTTON_WIDTH            = 26
        private const val BUTTON_HEIGHT           = 26
        /**
         * A stride one pixel less than BUTTON_HEIGHT makes adjacent button borders share a row.
         */
        private const val BUTTON_STRIDE           = 25
        private const val FOLD_BUTTON_HEIGHT       = 16
        /**
         * Fold frames start after the two 26 px button frames, at rows 0–51.
         */
        private const val FOLD_BUTTON_V_OFFSET    = 52
        private const val TEXTURE_HEIGHT          = 84

        // Texture sheet layout for the collapsed-state grab tab in textures/gui/inventory/extend_button.png.
        private const val EXTEND_BUTTON_WIDTH     = 16
        private const val EXTEND_BUTTON_HEIGHT    = 26
        /**
         * Holds two 16 px tab frames side by side.
         */
        private const val EXTEND_TEXTURE_WIDTH    = 32

        /** The texture atlas for the side panel. */
        private val texture = class_2960("delta", "textures/gui/inventory/side_panel_extended.png")
        
        /** Currency box: 11px wide source, 20px tall, stretched to fit text width */
        private val currencyBoxTexture = class_2960("delta", "textures/gui/inventory/currency_box.png")
        /**
         * 11 px = 5 px left cap + 1 px middle + 5 px right cap. The right cap's u is therefore 11
         * - 5 = 6.
         */
        private const val CURRENCY_TEXTURE_WIDTH = 11
        private const val CURRENCY_CAP_WIDTH = 5      // each end cap is 5px wide
        private const val CURRENCY_MIDDLE_U = 5       // middle pixel of the 11px source strip
        private const val CURRENCY_TEXT_PADDING = 1   // internal padding around text
        private const val CURRENCY_BOX_HEIGHT = 20

        /** Collapsed-state grab tab: normal (left half) and hovered (right half). */
        private val extendButtonTexture = class_2960("delta", "textures/gui/inventory/extend_button.png")

        /**
         * Duration of one full open or close, in milliseconds.
         */
        private const val ANIM_DURATION_MS = 250f

        private fun iconTexture(name: String) = class_2960("delta", "textures/gui/inventory/icons/$name.png")

        /**
         * Smoothstep 3t² − 2t³. For example, t = 0.25 gives 0.15625 and t = 0.5 gives 0.5.
         */
        private fun ease(t: Float): Float {
            return t * t * (3f - 2f * t)
        }

        /** Open/collapsed state, kept across inventory screens for the rest of the session. */
        var extended = true

        /** 0f = fully collapsed, 1f = fully opened. */
        var animationProgress = 1f

        /** Time of the last animation step, in milliseconds. */
        private var lastFrameMillis = 0L

        /** Pixel width of the button column currently revealed, eased via [animationProgress]. */
        fun getRevealedColumnWidth() = ceil(ease(animationProgress) * BUTTON_WIDTH).toInt()

        /** Ordered top-to-bottom. Command is sent to the server. */
        private val buttons = listOf(
            InventoryButton(
                icon    = InventoryButtonIcon.Texture(iconTexture("trainer_card")),
                command = "profile",
                tooltip = "Trainer Card"
            ),
            InventoryButton(
                icon    = InventoryButtonIcon.Texture(iconTexture("navigation")),
                command = "warps",
                tooltip = "World Map"
            ),
            InventoryButton(
                icon    = InventoryButtonIcon.Texture(iconTexture("pokedex")),
                command = "pc",
                tooltip = "PC"
            ),
            InventoryButton(
                icon    = InventoryButtonIcon.Texture(iconTexture("wallet")),
                command = "gts",
                tooltip = "GTS"
            ),
            InventoryButton(
                icon    = InventoryButtonIcon.Texture(iconTexture("cosmetic")),
                command = "cosmetics",
                tooltip = "Wardrobe"
            ),
            InventoryButton(
                icon    = InventoryButtonIcon.Texture(iconTexture("settings")),
                command = "settings",
                tooltip = "Settings"
            )
        )

        /** Pixel height of the whole panel column, including the fold button. */
        val columnHeight: Int = buttons.size * BUTTON_STRIDE + FOLD_BUTTON_HEIGHT
    }
}

/*
 * Draws a column of icon tabs beside the inventory panel and an optional currency box, and turns
 * left clicks on them into screen changes or server commands. Drawing happens in two passes: the
 * owning screen calls renderBehindPanel before its panel so only the protruding part of each tab
 * sprite shows, then the regular render call adds the hovered tab's tooltip and the currency box
 * on top. The currency pass caches the box bounds in instance fields that the click handler reads,
 * so a click can only hit the box after at least one render. Sprite sizes and textures are fixed
 * from the config once, when the companion initializes, while the button list is picked again from
 * the config on every render and click call.
 */
package com.dorsalio.deltaclient.gui.inventory

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.api.gui.drawRectangle
import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.currency.CurrencyRepository
import com.dorsalio.deltaclient.gui.currency.CurrencyPouchScreen
import com.dorsalio.deltaclient.gui.pokeradar.PokeRadarScreen
import com.dorsalio.deltaclient.gui.worldmap.AreaMapScreen
import com.dorsalio.deltaclient.gui.worldmap.WorldMapScreen
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_364
import net.minecraft.class_4068
import net.minecraft.class_437
import net.minecraft.class_6379
import net.minecraft.class_6382
import net.minecraft.class_757
import org.joml.Matrix4f

/**
 * Renders the column of clickable icon tabs to the left of the inventory panel,
 * plus an optional currency box. Each button shows an icon and a tooltip label;
 * clicking a button opens its client screen or closes the inventory and runs the
 * button's command on the server.
 *
 * The button set varies by server ([DeltaClient.getConfig]): one delta and one
 * academy layout.
 */
class SideTabsRenderable(
    var leftPos: Int,
    val topPos: Int,
    val bottomPos: Int,
    val showCurrencyBox: Boolean
) : class_4068, class_364, class_6379 {

    companion object {
        // Tab sprite sheet: the normal state on top and the hovered state below it.
        private val TEXTURE = if (DeltaClient.getConfig().isDelta()) class_2960("delta", "textures/gui/inventory/side_tabs.png") else class_2960("delta", "textures/gui/inventory/side_tabs_academy.png")
        /**
         * Sprite made of a left cap, one stretchable middle column and a right cap, sliced by the
         * CURRENCY_* constants below.
         */
        private val currencyBoxTexture = if (DeltaClient.getConfig().isDelta()) class_2960("delta", "textures/gui/inventory/currency_box.png") else class_2960("delta", "textures/gui/inventory/currency_box_academy.png")
        /**
         * Delta tabs are 30x26 px and academy tabs 26x24 px; every position, hover box and icon
         * inset derives from these two values.
         */
        private val BUTTON_WIDTH = if (DeltaClient.getConfig().isDelta()) 30 else 26
        private val BUTTON_HEIGHT = if (DeltaClient.getConfig().isDelta()) 26 else 24
        /**
         * Delta stride is 28 and academy stride 26, so tab i starts i strides below the first one.
         */
        private val BUTTON_STRIDE = BUTTON_HEIGHT + 2 // buttons are stacked with a 2px gap
        /**
         * The hovered sprite is read from the second row of the sheet, exactly one tab height
         * down.
         */
        private val HOVER_V_OFFSET = BUTTON_HEIGHT
        /**
         * The sheet holds two tab rows, so it is 52 px tall for delta and 48 px for academy.
         */
        private val TEXTURE_HEIGHT = BUTTON_HEIGHT * 2
        private const val HORIZONTAL_OFFSET = 3

        // Square icons centered in the button.
        private val ICON_INSET_X = if (DeltaClient.getConfig().isDelta()) 7 else 5
        /**
         * Insets center a 16 px icon: delta (30-16)/2 = 7 and (26-16)/2 = 5, academy (26-16)/2 = 5
         * and (24-16)/2 = 4.
         */
        private val ICON_INSET_Y = if (DeltaClient.getConfig().isDelta()) 5 else 4

        const val CREATIVE_TOP_OFFSET = 6

        // Animation state for the side tabs
        var animationProgress = 1f

        /**
         * List order sets vertical position. "warps" and "pokeradar" are handled on the client in
         * the click handler; every other command string is sent to the server.
         */
        private val deltaButtons = listOf(
            SideTabButton(SideTabButtonIcon.Texture(iconTexture("navigation")), "warps", "World Map"),
            SideTabButton(SideTabButtonIcon.Texture(iconTexture("pokeradar")), "pokeradar", "Poké Radar"),
            SideTabButton(SideTabButtonIcon.Texture(iconTexture("poketch")), "poketch", "Pokétch"),
            SideTabButton(SideTabButtonIcon.Texture(iconTexture("wallet")), "gts", "GTS"),
            SideTabButton(SideTabButtonIcon.Texture(iconTexture("cosmetic")), "cosmetics", "Wardrobe"),
            SideTabButton(SideTabButtonIcon.Texture(iconTexture("settings")), "settings", "Settings"),
        )

        /**
         * The academy layout has no "warps" tab, so the world map button exists only in the delta
         * layout.
         */
        private val academyButtons = listOf(
            SideTabButton(SideTabButtonIcon.Texture(iconTexture("pokeradar")), "pokeradar", "Poké Radar"),
            SideTabButton(SideTabButtonIcon.Texture(iconTexture("wallet")), "gts", "GTS"),
            SideTabButton(SideTabButtonIcon.Texture(iconTexture("cosmetic")), "cosmetics", "Wardrobe"),
            SideTabButton(SideTabButtonIcon.Texture(iconTexture("daycare")), "daycare", "Daycare"),
            SideTabButton(SideTabButtonIcon.Texture(iconTexture("wiki")), "wiki", "Wiki"),
        )

        // Total pixel height of the stacked buttons: each button after the first
        // adds its stride.
        val columnHeight = ((if (DeltaClient.getConfig().isDelta()) deltaButtons.size else academyButtons.size) - 1) * BUTTON_STRIDE + BUTTON_HEIGHT

        // Currency box: a 20px tall sprite with fixed-width end caps and a middle
        // section stretched to fit the text.
        private const val CURRENCY_BOX_HEIGHT = 20
        /**
         * 11 px wide = 5 px left cap + 1 px middle column + 5 px right cap.
         */
        private const val CURRENCY_TEXTURE_WIDTH = 11
        /**
         * Both caps use this width; the right cap is read from u = 5 + 1 = 6, which covers texels
         * 6 to 10.
         */
        private const val CURRENCY_CAP_WIDTH = 5
        private const val CURRENCY_MIDDLE_U = 5
        /**
         * Also serves as the one-pixel middle column when computing the right cap's u offset.
         */
        private const val CURRENCY_TEXT_PADDING = 1

        /**
         * Each button's 16x16 icon lives under the icons folder and is named by the given string.
         */
        private fun iconTexture(name: String): class_2960 =
            class_2960("delta", "textures/gui/inventory/icons/$name.png")

        /**
         * Width of the tab column that shows outside the panel edge.
         */
        val revealedColumnWidth: Int
            get() = BUTTON_WIDTH - 3
    }

    // Tabs start just left of the panel edge.
    private fun tabX(): Int = leftPos - 3 // Offset from left edge of panel

    /**
     * Academy tabs are pushed 5 px lower; for example, delta tab 2 starts at topPos + 56.
     */
    private fun buttonY(index: Int): Int = topPos + index * BUTTON_STRIDE + (if (DeltaClient.getConfig().isAcademy()) 5 else 0)

    /**
     * Hit-tests a half-open box. Horizontally it starts at leftPos rather than at tabX, so the
     * leftmost 3 px of the sprite do not count; for delta the range is [leftPos, leftPos + 27),
     * which matches revealedColumnWidth.
     */
    private fun isHovered(mouseX: Int, mouseY: Int, index: Int): Boolean {
        val y = buttonY(index)
        return mouseX >= leftPos &&
            mouseX < tabX() + BUTTON_WIDTH &&
            mouseY >= y && mouseY < y + BUTTON_HEIGHT
    }

    /**
     * Runs after the panel is drawn, so the tooltip and currency box appear above it. Tabs are
     * separated by a 2 px gap, so at most one index can match and firstOrNull takes it.
     */
    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val buttons = if (DeltaClient.getConfig().isDelta()) deltaButtons else academyButtons
        buttons.indices.firstOrNull { isHovered(mouseX, mouseY, it) }?.let { index ->
            guiGraphics.method_51438(
                class_310.method_1551().field_1772,
                class_2561.method_43470(buttons[index].tooltip),
                mouseX,
                mouseY
            )
        }

        // Drawing the box also refreshes the cached bounds that method_25402 uses for click
        // testing.
        if (showCurrencyBox) {
            renderCurrencyBox(guiGraphics, mouseX, mouseY)
        }
    }

    /**
     * Renders the side tabs BEHIND the inventory panel.
     * Call this before the main panel so it only shows the tabs outside the panel edge.
     */
    fun renderBehindPanel(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        val buttons = if (DeltaClient.getConfig().isDelta()) deltaButtons else academyButtons
        // The index passed here drives both the sprite position and the hover test, so the list
        // order must match the click handler's list order.
        buttons.forEachIndexed { index, button ->
            val hovered = isHovered(mouseX, mouseY, index)
            renderButton(guiGraphics, index, button, hovered)
        }
    }

    private fun renderButton(guiGraphics: class_332, index: Int, button: SideTabButton, hovered: Boolean) {
        val buttonTabX = tabX()
        val y = buttonY(index)
        // Zero selects the normal top row of the sheet; HOVER_V_OFFSET selects the hovered row.
        val vOffset = if (hovered) HOVER_V_OFFSET else 0

        // textureWidth equals BUTTON_WIDTH because the sheet is exactly one tab wide.
        blitk(
            matrixStack = guiGraphics.method_51448(),
            texture = TEXTURE,
            x = buttonTabX,
            y = y,
            height = BUTTON_HEIGHT,
            width = BUTTON_WIDTH,
            vOffset = vOffset,
            textureWidth = BUTTON_WIDTH,
            textureHeight = TEXTURE_HEIGHT
        )
        renderIcon(guiGraphics, button.icon, buttonTabX + ICON_INSET_X, y + ICON_INSET_Y)
    }

    /**
     * The box grows leftward from a fixed right edge at leftPos - 3. For example, text measuring
     * 30 px gives a 32 px label and a 42 px box whose left edge is at leftPos - 45.
     */
    private fun renderCurrencyBox(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        val minecraft = class_310.method_1551()
        val font = minecraft.field_1772
        // Both the symbol and the amount come from the repository for key 1, and "$" is used when
        // no symbol is returned.
        val symbol = CurrencyRepository.symbol(1) ?: "$"
        // %,d inserts the default locale's grouping separators, e.g. 1234567 becomes 1,234,567,
        // and it requires an integral amount.
        val currencyText = "%s%,d".format(
            symbol,
            CurrencyRepository.get(1)
        )
        val textWidth = font.method_1727(currencyText)
        // Text width plus padding on both sides.
        val labelWidth = textWidth + CURRENCY_TEXT_PADDING * 2
        val boxWidth = CURRENCY_CAP_WIDTH * 2 + labelWidth
        val boxRight = leftPos - 3
        val boxLeft = boxRight - boxWidth
        // The box's top edge sits at bottomPos.
        val boxY = bottomPos

        // Left end cap.
        blitk(
            matrixStack = guiGraphics.method_51448(),
            texture = currencyBoxTexture,
            x = boxLeft,
            y = boxY,
            height = CURRENCY_BOX_HEIGHT,
            width = CURRENCY_CAP_WIDTH,
            uOffset = 0,
            textureWidth = CURRENCY_TEXTURE_WIDTH,
            textureHeight = CURRENCY_BOX_HEIGHT
        )

        // Stretch a 1px column of the sprite's middle across the label width.
        blitkStretched(
            guiGraphics = guiGraphics,
            texture = currencyBoxTexture,
            x = boxLeft + CURRENCY_CAP_WIDTH,
            y = boxY,
            width = labelWidth,
            height = CURRENCY_BOX_HEIGHT,
            u = CURRENCY_CAP_WIDTH.toFloat(),
            sourceWidth = 1f,
            texW = CURRENCY_TEXTURE_WIDTH.toFloat(),
            texH = CURRENCY_BOX_HEIGHT.toFloat()
        )

        // Right end cap.
        blitk(
            matrixStack = guiGraphics.method_51448(),
            texture = currencyBoxTexture,
            x = boxRight - CURRENCY_CAP_WIDTH,
            y = boxY,
            height = CURRENCY_BOX_HEIGHT,
            width = CURRENCY_CAP_WIDTH,
            uOffset = CURRENCY_CAP_WIDTH + CURRENCY_TEXT_PADDING,
            textureWidth = CURRENCY_TEXTURE_WIDTH,
            textureHeight = CURRENCY_BOX_HEIGHT
        )

        // Text starts after the left cap and one padding pixel, at boxLeft + 6.
        val textX = boxLeft + CURRENCY_CAP_WIDTH + CURRENCY_TEXT_PADDING
        // Vertically centered plus one pixel of padding: with a 9 px line height, 1 + (20 - 9) / 2
        // = 6, so the text sits at boxY + 6.
        val textY = boxY + CURRENCY_TEXT_PADDING + ((CURRENCY_BOX_HEIGHT - font.field_2000) / 2)
        // Only the text itself turns yellow on hover; the tooltip below responds to the whole box.
        val textHovered = mouseX >= textX &&
            mouseX < textX + textWidth &&
            mouseY >= textY &&
            mouseY < textY + font.field_2000
        val textColor = if (textHovered) 0xFFFF55 else 0xFFFFFF
        guiGraphics.method_25303(font, currencyText, textX, textY, textColor)
        // These bounds are cached only after the box is drawn, and they stay at zero until the
        // first render, which makes the box unclickable before then.
        currencyBoxLeft = boxLeft
        currencyBoxRight = boxRight
        currencyBoxTop = boxY
        currencyBoxBottom = boxY + CURRENCY_BOX_HEIGHT

        // Uses the freshly computed geometry, which matches the values just cached.
        if (mouseX >= boxLeft &&
            mouseX < boxRight &&
            mouseY >= boxY &&
            mouseY < boxY + CURRENCY_BOX_HEIGHT
        ) {
            guiGraphics.method_51434(
                font,
                listOf(
                    class_2561.method_43470("Currency Pouch"),
                    class_2561.method_43470("ภ ").method_54663(0xFFFFFF)
                        .method_10852(class_2561.method_43470("Open Pouch").method_54663(0x41D247))
                ),
                mouseX,
                mouseY
            )
        }
    }

    /**
     * Stretches the horizontal texture slice [u, u + sourceWidth] across width screen pixels and
     * maps the full texture height. For example, u = 5, sourceWidth = 1 and texW = 11 give UVs
     * 5/11 to 6/11, so one texel column fills the whole label width.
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
        texH: Float,
    ) {
        // drawRectangle takes only a matrix and UVs, so the shader, the texture in slot 0 and
        // alpha blending must be set here before calling it.
        RenderSystem.setShader(class_757::method_34542)
        RenderSystem.setShaderTexture(0, texture)
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f)

        // Drawing with the current pose matrix keeps the stretched middle under the same
        // transforms as the two caps drawn with blitk.
        val matrix: Matrix4f = guiGraphics.method_51448().method_23760().method_23761()
        drawRectangle(
            matrix,
            x,
            y,
            x + width,
            y + height,
            0f,
            u / texW,
            (u + sourceWidth) / texW,
            0f,
            height / texH
        )

        // Leaves the shader color white after the draw.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
    }

    /**
     * Item icons are drawn as item stacks; texture icons are drawn at a fixed 16x16, which the
     * ICON_INSET values assume. All buttons shown here use textures.
     */
    private fun renderIcon(guiGraphics: class_332, icon: SideTabButtonIcon, x: Int, y: Int) {
        when (icon) {
            is SideTabButtonIcon.Item -> guiGraphics.method_51427(icon.stack, x, y)
            is SideTabButtonIcon.Texture -> blitk(
                matrixStack = guiGraphics.method_51448(),
                texture = icon.resource,
                x = x,
                y = y,
                height = 16,
                width = 16
            )
        }
    }

    // Screen-space bounds of the rendered currency box, cached on each render
    // so click hit-testing uses the exact final geometry.
    private var currencyBoxLeft = 0
    private var currencyBoxRight = 0
    private var currencyBoxTop = 0
    private var currencyBoxBottom = 0

    /**
     * Half-open test against the cached bounds; while they are all zero, no point can match.
     */
    private fun isCurrencyBoxHovered(mouseX: Int, mouseY: Int): Boolean {
        return mouseX >= currencyBoxLeft &&
            mouseX < currencyBoxRight &&
            mouseY >= currencyBoxTop &&
            mouseY < currencyBoxBottom
    }

    /**
     * Only button 0 is handled; any other button returns false so the click can fall through to
     * other handlers.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return false

        // The currency box opens the pouch screen and is checked before the tabs.
        if (showCurrencyBox && isCurrencyBoxHovered(mouseX.toInt(), mouseY.toInt())) {
            val minecraft = class_310.method_1551()
            // The client's field_1755 screen is handed to the pouch screen's constructor.
            minecraft.method_1507(CurrencyPouchScreen(minecraft.field_1755))
            return true
        }

        val buttons = if (DeltaClient.getConfig().isDelta()) deltaButtons else academyButtons
        // If no tab is under the cursor, the method returns false so the owning screen can still
        // handle the click.
        val clickedIndex = buttons.indices.firstOrNull { isHovered(mouseX.toInt(), mouseY.toInt(), it) } ?: return false
        val clicked = buttons[clickedIndex]
        // An empty command is not consumed; none of the listed buttons have one.
        if (clicked.command.isEmpty()) return false

        if (clicked.command == "warps") {
            val minecraft = class_310.method_1551()
            // The area map is used when forDimension returns a config for the current world's
            // dimension id. With no world loaded, null is passed, and if no config comes back the
            // world map screen opens instead.
            val worldMap: class_437 = AreaMapScreen.forDimension(minecraft.field_1687?.method_27983()?.method_29177())?.let { config ->
                AreaMapScreen(minecraft.field_1755, config)
            } ?: WorldMapScreen(minecraft.field_1755)
            minecraft.method_1507(worldMap)
            return true
        }

        if (clicked.command == "pokeradar") {
            val minecraft = class_310.method_1551()
            minecraft.method_1507(PokeRadarScreen(minecraft.field_1755))
            return true
        }

        // Any other tab closes the inventory and runs its command on the server.
        class_310.method_1551().field_1724?.method_3137()
        // The command string is sent as stored. If method_1562 returns null, nothing is sent, but
        // the inventory is still closed and the click is still consumed.
        class_310.method_1551().method_1562()?.method_45730(clicked.command)
        return true
    }

    /**
     * Focus is never tracked, so focus changes are ignored.
     */
    override fun method_25365(focused: Boolean) {}

    /**
     * Reports itself as never focused.
     */
    override fun method_25370(): Boolean = false

    /**
     * Returns the field_33784 narration priority and writes no narration below.
     */
    override fun method_37018(): class_6379.class_6380 = class_6379.class_6380.field_33784

    override fun method_37020(narrationElementOutput: class_6382) {}
}

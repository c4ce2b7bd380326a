/*
 * Draws a vertical column of side tabs beside an inventory panel, plus an optional currency box
 * under it, and turns left clicks on them into screens or commands. Callers draw the tabs with
 * renderBehindPanel before their panel, then call method_25394 afterwards for the tab tooltip and
 * the currency box. The button list, texture and sizes all depend on DeltaClient.config.isDelta.
 * The currency box bounds are stored during rendering and read back by the click handler, so
 * clicks on the box only work after at least one method_25394 pass has drawn it.
 */
package com.dorsalio.deltaclient.gui.inventory

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.api.gui.drawRectangle
import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.currency.CurrencyRepository
import com.dorsalio.deltaclient.gui.currency.CurrencyPouchScreen
import com.dorsalio.deltaclient.gui.daycare.DaycareScreen
import com.dorsalio.deltaclient.gui.pokeradar.PokeRadarScreen
import com.dorsalio.deltaclient.gui.worldmap.AreaMapScreen
import com.dorsalio.deltaclient.gui.worldmap.WorldMapScreen
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_364
import net.minecraft.class_4068
import net.minecraft.class_6379
import net.minecraft.class_6382
import net.minecraft.class_757

class SideTabsRenderable(
    var leftPos: Int,
    val topPos: Int,
    val bottomPos: Int,
    val showCurrencyBox: Boolean,
) : class_4068, class_364, class_6379 {

    companion object {
        /**
         * Companion values are computed once, when the companion is first initialized, so later
         * changes to config.isDelta do not change textures or sizes; buttonY and the button-list
         * choice read the config on every call.
         */
        private val texture: class_2960 = if (DeltaClient.config.isDelta)
            class_2960.method_60655("delta", "textures/gui/inventory/side_tabs.png")
        else
            class_2960.method_60655("delta", "textures/gui/inventory/side_tabs_academy.png")
        private val currencyBoxTexture: class_2960 = if (DeltaClient.config.isDelta)
            class_2960.method_60655("delta", "textures/gui/inventory/currency_box.png")
        else
            class_2960.method_60655("delta", "textures/gui/inventory/currency_box_academy.png")

        private val BUTTON_WIDTH = if (DeltaClient.config.isDelta) 30 else 26
        private val BUTTON_HEIGHT = if (DeltaClient.config.isDelta) 26 else 24
        /**
         * Leaves a 2 px gap between tabs, for example 26 + 2 = 28 on Delta and 24 + 2 = 26
         * otherwise.
         */
        private val BUTTON_STRIDE = BUTTON_HEIGHT + 2
        private val HOVER_V_OFFSET = BUTTON_HEIGHT
        /**
         * The tab texture holds two states stacked vertically: the normal state at v = 0 and the
         * hovered state at v = BUTTON_HEIGHT.
         */
        private val TEXTURE_HEIGHT = BUTTON_HEIGHT * 2
        private const val HORIZONTAL_OFFSET = 3

        private val ICON_INSET_X = if (DeltaClient.config.isDelta) 7 else 5
        private val ICON_INSET_Y = if (DeltaClient.config.isDelta) 5 else 4

        private val deltaButtons = listOf(
            SideTabButton(SideTabButtonIcon.Texture(iconTexture("navigation")), "warps", "World Map"),
            SideTabButton(SideTabButtonIcon.Texture(iconTexture("pokeradar")), "pokeradar", "Poké Radar"),
            SideTabButton(SideTabButtonIcon.Texture(DaycareScreen.BACKPACK_ART, iconTexture("daycare")), "daycare", "Daycare"),
            SideTabButton(SideTabButtonIcon.Texture(iconTexture("wallet")), "gts", "GTS"),
            SideTabButton(SideTabButtonIcon.Texture(iconTexture("cosmetic")), "cosmetics", "Wardrobe"),
            SideTabButton(SideTabButtonIcon.Texture(iconTexture("settings")), "settings", "Settings"),
        )

        private val academyButtons = listOf(
            SideTabButton(SideTabButtonIcon.Texture(iconTexture("pokeradar")), "pokeradar", "Poké Radar"),
            SideTabButton(SideTabButtonIcon.Texture(iconTexture("wallet")), "gts", "GTS"),
            SideTabButton(SideTabButtonIcon.Texture(iconTexture("cosmetic")), "cosmetics", "Wardrobe"),
            SideTabButton(SideTabButtonIcon.Texture(iconTexture("daycare")), "daycare", "Daycare"),
            SideTabButton(SideTabButtonIcon.Texture(iconTexture("wiki")), "wiki", "Wiki"),
        )

        private fun iconTexture(name: String) =
            class_2960.method_60655("delta", "textures/gui/inventory/icons/$name.png")

        /**
         * Spans from the top of the first tab to the bottom of the last one: Delta has 6 buttons,
         * so 5 * 28 + 26 = 166; the academy list has 5, so 4 * 26 + 24 = 128.
         */
        val columnHeight: Int = ((if (DeltaClient.config.isDelta) deltaButtons.size else academyButtons.size) - 1) * BUTTON_STRIDE + BUTTON_HEIGHT
        /**
         * Only the part of the tab right of leftPos counts, since tabs start HORIZONTAL_OFFSET to
         * its left: 30 - 3 = 27 on Delta, 26 - 3 = 23 otherwise.
         */
        val revealedColumnWidth: Int
            get() = BUTTON_WIDTH - HORIZONTAL_OFFSET

        const val CREATIVE_TOP_OFFSET = 6

        var animationProgress: Float = 1f

        private const val CURRENCY_BOX_HEIGHT    = 20
        private const val CURRENCY_TEXTURE_WIDTH = 11
        private const val CURRENCY_CAP_WIDTH     = 5
        /**
         * The 11 px currency texture is a 5 px left cap at u 0 to 4, a single middle column at u 5
         * and a 5 px right cap at u 6 to 10.
         */
        private const val CURRENCY_MIDDLE_U      = CURRENCY_CAP_WIDTH
        private const val CURRENCY_TEXT_PADDING  = 1
    }

    /**
     * Bounds from the last drawn currency box. While they are all 0, isCurrencyBoxHovered can
     * never be true, because mouseX would have to be at least 0 and below 0 at once.
     */
    private var currencyBoxLeft   = 0
    private var currencyBoxRight  = 0
    private var currencyBoxTop    = 0
    private var currencyBoxBottom = 0

    private fun tabX(): Int = leftPos - HORIZONTAL_OFFSET
    /**
     * Academy tabs are pushed 5 px lower. On Delta, index 2 sits at topPos + 2 * 28 = topPos + 56.
     */
    private fun buttonY(index: Int): Int = topPos + index * BUTTON_STRIDE + (if (DeltaClient.config.isAcademy) 5 else 0)

    /**
     * The hit box starts at leftPos rather than tabX(), so the 3 px strip of the tab left of
     * leftPos ignores hover and clicks. Its right edge is leftPos + 27 exclusive on Delta.
     */
    private fun isHovered(mouseX: Int, mouseY: Int, index: Int): Boolean {
        val buttonY = buttonY(index)
        return mouseX >= leftPos && mouseX < tabX() + BUTTON_WIDTH &&
                mouseY >= buttonY && mouseY < buttonY + BUTTON_HEIGHT
    }

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val targetButtons = if (DeltaClient.config.isDelta) deltaButtons else academyButtons
        // Only the first hovered tab gets a tooltip; tabs do not overlap, so at most one can
        // match.
        val hovered = targetButtons.withIndex().firstOrNull { isHovered(mouseX, mouseY, it.index) }?.value
        hovered?.let {
            guiGraphics.method_51438(class_310.method_1551().field_1772, class_2561.method_43470(it.tooltip), mouseX, mouseY)
        }
        if (showCurrencyBox) renderCurrencyBox(guiGraphics, mouseX, mouseY)
    }

    fun renderBehindPanel(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        val targetButtons = if (DeltaClient.config.isDelta) deltaButtons else academyButtons
        targetButtons.forEachIndexed { index, button ->
            drawTab(guiGraphics, index, button, isHovered(mouseX, mouseY, index))
        }
    }

    /**
     * The hover state picks the lower half of the texture, and the icon is drawn afterwards so it
     * sits on top of the tab background.
     */
    private fun drawTab(guiGraphics: class_332, index: Int, button: SideTabButton, hovered: Boolean) {
        val x = tabX()
        val y = buttonY(index)
        val matrix = guiGraphics.method_51448()
        val textureV = if (hovered) HOVER_V_OFFSET else 0
        blitk(
            matrixStack = matrix,
            texture = texture,
            x = x, y = y,
            height = BUTTON_HEIGHT, width = BUTTON_WIDTH,
            vOffset = textureV, textureWidth = BUTTON_WIDTH, textureHeight = TEXTURE_HEIGHT,
        )
        renderIcon(guiGraphics, button.icon, x + ICON_INSET_X, y + ICON_INSET_Y)
    }

    private fun renderCurrencyBox(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        val font   = class_310.method_1551().field_1772
        // Currency id 1 is shown, with "$" used when the repository returns no symbol. %,d adds
        // grouping separators to the amount.
        val symbol = CurrencyRepository.symbol(1) ?: "$"
        val text   = "%s%,d".format(symbol, CurrencyRepository.get(1))

        val textWidth  = font.method_1727(text)
        val innerWidth = textWidth + CURRENCY_TEXT_PADDING * 2
        // With a 40 px text, innerWidth is 42 and totalWidth is 5 * 2 + 42 = 52.
        val totalWidth = CURRENCY_CAP_WIDTH * 2 + innerWidth

        // The box is anchored by its right edge HORIZONTAL_OFFSET left of leftPos and grows
        // leftwards as the text widens: with totalWidth 52 it spans leftPos - 55 to leftPos - 3,
        // starting at bottomPos.
        val boxRight  = leftPos - HORIZONTAL_OFFSET
        val boxLeft   = boxRight - totalWidth
        val boxTop    = bottomPos
        val boxBottom = boxTop + CURRENCY_BOX_HEIGHT
        val boxHeight = CURRENCY_BOX_HEIGHT

        val midStartX = boxLeft  + CURRENCY_CAP_WIDTH
        val rightCapX = boxRight - CURRENCY_CAP_WIDTH

        val guiMatrix = guiGraphics.method_51448()

        // Left cap: leftmost columns of the source texture
        blitk(
            matrixStack   = guiMatrix,
            texture       = currencyBoxTexture,
            x             = boxLeft,
            y             = boxTop,
            height        = boxHeight,
            width         = CURRENCY_CAP_WIDTH,
            uOffset       = 0,
            textureWidth  = CURRENCY_TEXTURE_WIDTH,
            textureHeight = CURRENCY_BOX_HEIGHT,
        )

        // Middle: a single source column stretched across the text width
        val midTotalWidth = rightCapX - midStartX
        // The UVs span u 5 to 6 out of 11, so only the single middle column is stretched across
        // midTotalWidth, which is innerWidth, 42 in the example.
        val u = CURRENCY_MIDDLE_U.toFloat()
        blitkStretched(
            guiGraphics,
            currencyBoxTexture,
            midStartX,
            boxTop,
            midTotalWidth,
            boxHeight,
            u,
            1f,
            CURRENCY_TEXTURE_WIDTH.toFloat(),
            CURRENCY_BOX_HEIGHT.toFloat()
        )

        // Right cap: rightmost columns of the source texture
        blitk(
            matrixStack   = guiMatrix,
            texture       = currencyBoxTexture,
            x             = rightCapX,
            y             = boxTop,
            height        = boxHeight,
            width         = CURRENCY_CAP_WIDTH,
            uOffset       = CURRENCY_MIDDLE_U + 1,
            textureWidth  = CURRENCY_TEXTURE_WIDTH,
            textureHeight = CURRENCY_BOX_HEIGHT,
        )

        val textX = boxLeft + CURRENCY_CAP_WIDTH + CURRENCY_TEXT_PADDING
        // Centres the text vertically with a 1 px shift down. With font.field_2000 = 9, (20 - 9) /
        // 2 = 5, so textY = boxTop + 6 after integer division.
        val textY = boxTop + CURRENCY_TEXT_PADDING + (boxHeight - font.field_2000) / 2
        // This hover test covers only the text and turns it yellow. The tooltip below reacts to
        // the whole box.
        val hovered = mouseX >= textX && mouseX < textX + textWidth
                && mouseY >= textY && mouseY < textY + font.field_2000
        guiGraphics.method_25303(font, text, textX, textY, if (hovered) 0xFFFF55 else 0xFFFFFF)

        // Saved for method_25402, which has no access to the text width that sets boxLeft.
        currencyBoxLeft   = boxLeft
        currencyBoxRight  = boxRight
        currencyBoxTop    = boxTop
        currencyBoxBottom = boxBottom

        val labelHovered = mouseX >= boxLeft && mouseX < boxRight && mouseY >= boxTop && mouseY < boxTop + boxHeight
        if (labelHovered) {
            val tooltip = listOf(
                class_2561.method_43470("Currency Pouch"),
                class_2561.method_43470("ภ ").method_54663(0xFFFFFF).method_10852(class_2561.method_43470("Open Pouch").method_54663(0x41D247)),
            )
            guiGraphics.method_51434(font, tooltip, mouseX, mouseY)
        }
    }

    /**
     * Draws one textured quad with the UV range given directly in floats. blitk takes integer
     * offsets with a source region the same size as the target, so it cannot stretch one column.
     */
    private fun blitkStretched(
        guiGraphics: class_332,
        texture: class_2960,
        x: Int, y: Int, width: Int, height: Int,
        u: Float, sourceWidth: Float,
        texW: Float, texH: Float,
    ) {

        // Shader, texture and blend state must be set before drawRectangle, which draws with
        // whatever state is active.
        RenderSystem.setShader { class_757.method_34542() }
        RenderSystem.setShaderTexture(0, texture)
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
        // The last two UV arguments give v from 0 to height / texH. The box height and texture
        // height are both 20, so that range is 0 to 1.
        val matrix = guiGraphics.method_51448().method_23760().method_23761()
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
            height / texH,
        )
        // Resets the shader colour to white so that later draws are not tinted.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
    }

    private fun renderIcon(guiGraphics: class_332, icon: SideTabButtonIcon, x: Int, y: Int) {
        when (icon) {
            is SideTabButtonIcon.Item -> guiGraphics.method_51427(icon.stack, x, y)
            is SideTabButtonIcon.Texture -> {
                val matrix = guiGraphics.method_51448()
                // Use the fallback only when the primary texture is missing from the resource manager
                val resource = icon.fallback
                    ?.takeIf { class_310.method_1551().method_1478().method_14486(icon.resource).isEmpty }
                    ?: icon.resource
                // Texture icons are always drawn at 16 x 16, whatever the size of the source
                // image.
                blitk(
                    matrixStack = matrix,
                    texture = resource,
                    x = x,
                    y = y,
                    height = 16, width = 16,
                )
            }
        }
    }

    private fun isCurrencyBoxHovered(mouseX: Int, mouseY: Int) =
        mouseX >= currencyBoxLeft && mouseX < currencyBoxRight &&
                mouseY >= currencyBoxTop  && mouseY < currencyBoxBottom

    /**
     * Only button 0 is handled. The currency box is checked first, so it wins over any tab at the
     * same spot. A tab with an empty command returns false and leaves the click unhandled.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return false
        if (showCurrencyBox && isCurrencyBoxHovered(mouseX.toInt(), mouseY.toInt())) {
            val mc = class_310.method_1551()
            mc.method_1507(CurrencyPouchScreen(mc.field_1755))
            return true
        }
        val targetButtons = if (DeltaClient.config.isDelta) deltaButtons else academyButtons
        val matched = targetButtons.withIndex().firstOrNull { isHovered(mouseX.toInt(), mouseY.toInt(), it.index) }
        val targetButton = matched?.value ?: return false
        if (targetButton.command.isEmpty()) return false
        if (targetButton.command == "warps") {
            val mc = class_310.method_1551()
            // dim is null when field_1687 is null. AreaMapScreen.forDimension decides what that
            // gives, and a null config falls back to WorldMapScreen.
            val dim = mc.field_1687?.method_27983()?.method_29177()
            val areaConfig = AreaMapScreen.forDimension(dim)
            mc.method_1507(
                if (areaConfig != null) AreaMapScreen(mc.field_1755, areaConfig)
                else WorldMapScreen(mc.field_1755)
            )
            return true
        }
        if (targetButton.command == "pokeradar") {
            val mc = class_310.method_1551()
            mc.method_1507(PokeRadarScreen(mc.field_1755))
            return true
        }
        // Every command other than "warps" and "pokeradar" goes to method_45730 after method_3137
        // on field_1724. Each call is skipped silently when its receiver is null, and the click is
        // still reported as handled.
        class_310.method_1551().field_1724?.method_3137()
        class_310.method_1551().method_1562()?.method_45730(targetButton.command)
        return true
    }

    /**
     * The component never takes focus: focus changes are ignored and method_25370 always reports
     * false.
     */
    override fun method_25365(focused: Boolean) {}
    override fun method_25370(): Boolean = false
    /**
     * Always reports the field_33784 narration priority and adds nothing to the narration output.
     */
    override fun method_37018(): class_6379.class_6380 = class_6379.class_6380.field_33784
    override fun method_37020(narrationElementOutput: class_6382) {}
}

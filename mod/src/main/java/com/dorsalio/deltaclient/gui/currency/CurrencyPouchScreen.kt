package com.dorsalio.deltaclient.gui.currency

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.currency.CurrencyRepository
import com.dorsalio.deltaclient.util.assetResource
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_490

class CurrencyPouchScreen(
    private val parent: class_437? = null
) : class_437(class_2561.method_43471("deltaclient.ui.currency.title")) {

    companion object {
        const val MENU_WIDTH = 345
        const val MENU_HEIGHT = 207

        /**
         * The background is chosen on each read, so it follows the current mode just as the
         * buttons do.
         */
        private val background get() = if (DeltaClient.config.isDelta) {
            assetResource("textures/gui/currency/background.png")
        } else {
            assetResource("textures/gui/currency/background_academy.png")
        }
        private val backIcon = assetResource("textures/gui/currency/back_icon.png")
        private const val COLUMNS = 3

        // TEXTURE CROP measurements and values
        private const val BUTTON_WIDTH = 99
        private const val BUTTON_HEIGHT = 36
        private const val VALUE_BOX_TOP = 18
        private const val VALUE_BOX_HEIGHT = 18

        // background box positions and offsets.
        private const val GRID_GAP = 3
        private const val GRID_LEFT = 21
        private const val GRID_TOP = 30
        private const val COL_STEP = BUTTON_WIDTH + GRID_GAP
        /**
         * One row step is 36 + 3 = 39 pixels, matching the grid gap used between columns.
         */
        private const val ROW_STEP = BUTTON_HEIGHT + 3

        // back icon position and offsets
        private const val BACK_ICON_X = 311
        private const val BACK_ICON_Y = 17
        private const val BACK_ICON_WIDTH = 12
        private const val BACK_ICON_HEIGHT = 7
        /**
         * The back icon texture stacks two 7-pixel frames, normal on top and hovered below, so the
         * sheet is 14 pixels tall.
         */
        private const val BACK_ICON_TEXTURE_HEIGHT = BACK_ICON_HEIGHT * 2

        // List of Academy Mode Currency Buttons.
        private val academyCurrencyButtons = listOf(
            // Row 1: pokedollars left, credits center, safari points on the right
            CurrencyButton(balanceTexture("poke_dollars"), 1),
            CurrencyButton(balanceTexture("credits"), 4),
            CurrencyButton(balanceTexture("safari_points"), 7),
            // Row 2: battle points left.
            CurrencyButton(balanceTexture("battle_points"), 2),
            // remaining slots: empty placeholders
            CurrencyButton(balanceTexture("placeholder"), null),
            CurrencyButton(balanceTexture("placeholder"), null),
            CurrencyButton(balanceTexture("placeholder"), null),
            CurrencyButton(balanceTexture("placeholder"), null),
            CurrencyButton(balanceTexture("placeholder"), null),
            CurrencyButton(balanceTexture("placeholder"), null),
            CurrencyButton(balanceTexture("placeholder"), null),
            CurrencyButton(balanceTexture("placeholder"), null)
        )

        // List of Delta Mode Currency Buttons.
        private val deltaCurrencyButtons = listOf(
            // Row 1: pokedollars left, credits center, battle points on the right
            CurrencyButton(balanceTexture("poke_dollars"), 1),
            CurrencyButton(balanceTexture("credits"), 4),
            CurrencyButton(balanceTexture("battle_points"), 2),
            // Row 2: event points left, event tokens center, coins on the right
            CurrencyButton(balanceTexture("event_points"), 3),
            CurrencyButton(balanceTexture("event_tokens"), 9),
            CurrencyButton(balanceTexture("coins"), 5),
            // Row 3: safari points left, dream mist center, lux on the right
            CurrencyButton(balanceTexture("safari_points"), 7),
            CurrencyButton(balanceTexture("dream_mist"), 6),
            CurrencyButton(balanceTexture("lux"), 8),
            // Row 4: rogue points left, 2 empty place holders to the center and right
            CurrencyButton(balanceTexture("rogue_points"), 10),
            CurrencyButton(balanceTexture("placeholder"), null),
            CurrencyButton(balanceTexture("placeholder"), null),
        )

        // gets the resource path of the currency balance textures
        private fun balanceTexture(name: String) = assetResource("textures/gui/currency/balance/$name.png")
    }

    private data class CurrencyButton(
        val texture: class_2960,
        val currencyId: Int?
    )

    /**
     * Centers the menu; if the window is smaller than the menu this goes negative and the menu is
     * clipped evenly on both sides.
     */
    private fun originX() = (field_22789 - MENU_WIDTH) / 2
    private fun originY() = (field_22790 - MENU_HEIGHT) / 2
    /**
     * The index fills rows left to right, three per row, e.g. index 4 sits in column 1, offset 21
     * + 102 = 123 pixels from the menu's left edge.
     */
    private fun buttonX(index: Int) = originX() + GRID_LEFT + (index % COLUMNS) * COL_STEP
    /**
     * Index 4 falls in row 1, so it sits 30 + 39 = 69 pixels below the menu's top edge.
     */
    private fun buttonY(index: Int) = originY() + GRID_TOP + (index / COLUMNS) * ROW_STEP

    /**
     * Returning false keeps the game running while this screen is open.
     */
    override fun method_25421(): Boolean = false

    override fun method_57734(partialTick: Float) { }

    override fun method_57735(partialTick: class_332) { }

    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val x = originX()
        val y = originY()
        blitk(graphics.method_51448(), background, x, y, MENU_HEIGHT, MENU_WIDTH)
        val font = class_310.method_1551().field_1772
        // Mode is read every frame, so the button set follows the current config.
        val buttons = if (DeltaClient.config.isDelta) deltaCurrencyButtons else academyCurrencyButtons
        buttons.forEachIndexed { i, button ->
            val bx = buttonX(i)
            val by = buttonY(i)
            blitk(graphics.method_51448(), button.texture, bx, by, BUTTON_HEIGHT, BUTTON_WIDTH)

            val currencyId = button.currencyId
            // Placeholder slots carry no currency id and draw only their texture.
            if (currencyId != null) {
                val symbol = CurrencyRepository.symbol(currencyId).orEmpty()
                // The "%,d" pattern groups digits with the default locale's separator, e.g.
                // 1234567 becomes "1,234,567" after the symbol; a null symbol becomes an empty
                // prefix.
                val text = "%s%,d".format(symbol, CurrencyRepository.get(currencyId))
                // Centers the text horizontally; text wider than 99 pixels gets a negative offset
                // and spills past the button's left edge.
                val textX = bx + (BUTTON_WIDTH - font.method_1727(text)) / 2
                // Centers the text vertically in the 18-pixel value box in the lower half of each
                // 36-pixel button.
                val textY = by + VALUE_BOX_TOP + (VALUE_BOX_HEIGHT - font.field_2000) / 2
                graphics.method_25303(font, text, textX, textY, 0xFFFFFF)
            }
        }
        // back icon
        blitk(
            graphics.method_51448(),
            backIcon,
            originX() + BACK_ICON_X, originY() + BACK_ICON_Y,
            BACK_ICON_HEIGHT, BACK_ICON_WIDTH,
            vOffset = if (isBackIconHovered(mouseX, mouseY)) BACK_ICON_HEIGHT else 0,
            textureWidth = BACK_ICON_WIDTH,
            textureHeight = BACK_ICON_TEXTURE_HEIGHT
        )
        // The superclass draw runs last so any child widgets appear over the custom artwork.
        super.method_25394(graphics, mouseX, mouseY, partialTick)
    }

    private fun isBackIconHovered(mouseX: Int, mouseY: Int): Boolean {
        val ax = originX() + BACK_ICON_X
        val ay = originY() + BACK_ICON_Y
        // The hit area is half-open, matching the 12 by 7 drawn icon exactly.
        return mouseX in ax until ax + BACK_ICON_WIDTH && mouseY in ay until ay + BACK_ICON_HEIGHT
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button activates the back icon; other clicks fall through to the default
        // handling.
        if (button == 0 && isBackIconHovered(mouseX.toInt(), mouseY.toInt())) {
            returnToInventory()
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // the configured inventory key returns to the inventory
        if (isInventoryKeyPressed(field_22787, keyCode, scanCode)) {
            returnToInventory()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    // returns the player to the inventory, or to the parent screen when there is no player
    private fun returnToInventory() {
        val player = field_22787?.field_1724
        if (player != null) {
            // Opens a fresh inventory screen for the player rather than restoring the parent.
            field_22787?.method_1507(class_490(player))
        } else {
            // With no player, returns to the parent, which may be null and then closes to no
            // screen.
            field_22787?.method_1507(parent)
        }
    }
}

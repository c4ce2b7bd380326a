/*
 * Builds and runs a cosmetics screen around a spinnable preview of the local player.
 * Initialisation makes sure the player has an EquippedCosmetics entry in
 * EquippedCosmeticsRepository. It then creates category buttons, five armour-slot toggles and the
 * list, variant and purchase widgets, and finally applies the active category. Choosing a category
 * filters the list and loads the player's equipped cosmetic for that category into the variant
 * widget. Each frame draws the background, an animated poke ball, a platform, the rotated player
 * and either the purchase widget or the variant widget plus title. Closing sends the same
 * EquippedCosmetics object that the toggles changed in place to the server.
 */
package com.dorsalio.deltaclient.gui.cosmetic

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.api.text.bold
import com.cobblemon.mod.common.api.text.text
import com.cobblemon.mod.common.client.CobblemonResources
import com.cobblemon.mod.common.client.render.drawScaledText
import com.cobblemon.mod.common.util.asTranslated
import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.cobblemon.mod.common.util.math.geometry.toRadians
import com.dorsalio.deltaclient.cosmetic.ArmorSlot
import com.dorsalio.deltaclient.cosmetic.CosmeticCategory
import com.dorsalio.deltaclient.cosmetic.CosmeticRepository
import com.dorsalio.deltaclient.cosmetic.EquippedCosmetic
import com.dorsalio.deltaclient.cosmetic.EquippedCosmetics
import com.dorsalio.deltaclient.cosmetic.EquippedCosmeticsRepository
import com.dorsalio.deltaclient.currency.CurrencyRepository
import com.dorsalio.deltaclient.network.cosmetic.ServerboundEquippedCosmeticsUpdatePacket
import com.dorsalio.deltaclient.util.assetResource

import kotlin.math.PI
import kotlin.math.atan

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437
import net.minecraft.class_490
import net.minecraft.class_746

import org.joml.Quaternionf
import org.joml.Vector3f

/**
 * The constructor's category is only the starting value of activeCategory. If it has no category
 * button, changeCategory replaces it with HAT, so a screen opened with FEET starts on HAT.
 */
class CosmeticScreen(private val category: CosmeticCategory) : class_437(class_2561.method_43471("deltaclient.ui.cosmetic.title")) {

    /**
     * Rebuilt on every method_25426 call. Its keys are the only categories changeCategory accepts.
     */
    private val categoryButtons = mutableMapOf<CosmeticCategory, TriStateButton>()
    /**
     * Counts method_25393 calls; every third one advances pokeballFrame.
     */
    private var ticks = 0
    /**
     * Stays in 0..15 and selects a 109-pixel-high slice of the poke ball strip; 16 frames × 109 =
     * 1744, the strip height passed to blitk.
     */
    private var pokeballFrame = 0

    // Dragging logic for the player model preview
    private var isDragging = false
    /**
     * Mouse x from the previous drag event. It is updated on every drag, even when no preview drag
     * is active.
     */
    private var lastDragX = 0.0
    /**
     * Accumulated spin of the preview in degrees, turned into radians in renderPlayer.
     */
    private var playerYawRotation = 0.0

    // Assigned in method_25426() (init)
    lateinit var toggleHelmetButton: TriStateButton
    lateinit var toggleChestplateButton: TriStateButton
    lateinit var toggleElytraButton: TriStateButton
    lateinit var toggleLeggingsButton: TriStateButton
    lateinit var toggleBootsButton: TriStateButton

    lateinit var cosmeticList: CosmeticList
    lateinit var cosmeticVariantWidget: CosmeticVariantWidget
    lateinit var cosmeticPurchaseWidget: CosmeticPurchaseWidget

    /**
     * Reads through to the purchase widget, so accessing it before method_25426 has run throws for
     * the uninitialised lateinit.
     */
    val previewedCosmetic: EquippedCosmetic?
        get() = cosmeticPurchaseWidget.previewedCosmetic

    /**
     * The category whose cosmetics are listed; kept between rebuilds so method_25426 restores it.
     */
    private var activeCategory = category

    /**
     * Each widget is removed before it is recreated when its lateinit is already set, so running
     * this again leaves no duplicate children.
     */
    override fun method_25426() {
        super.method_25426()

        // Centres the 345×207 layout; with a width of 425, x = (425 − 345) / 2 = 40.
        val x = (field_22789 - BASE_WIDTH) / 2
        val y = (field_22790 - BASE_HEIGHT) / 2

        val playerCosmetics = EquippedCosmeticsRepository.playerCosmetics
        // Throws if there is no client or no local player.
        val player = field_22787!!.field_1724!!

        // Gets or creates the entry and stores it back, so the toggle lambdas below change the
        // object the close handler later sends.
        val equippedCosmetics = playerCosmetics[player.method_5667()] ?: EquippedCosmetics(player.method_5667())
        playerCosmetics[player.method_5667()] = equippedCosmetics

        // Remove the old category buttons before rebuilding them
        categoryButtons.values.forEach(::method_37066)
        categoryButtons.clear()

        // Categories shown as buttons
        val visibleCategories = listOf(
            CosmeticCategory.HAT,
            CosmeticCategory.BACKPACK,
            CosmeticCategory.ACCESSORY,
            CosmeticCategory.TAIL
        )

        // The lambda's category shadows the constructor property. Buttons stack 23 px apart from
        // y+29, so the fourth (TAIL) sits at y+98.
        visibleCategories.forEachIndexed { i, category ->
            val key = category.name.lowercase()

            // Force the FEET category to use the "outfit" icon string while keeping the label "Feet"
            val uiKey = if (category == CosmeticCategory.FEET) "outfit" else key

            // TOP BUTTON POSITIONS
            val button = TriStateButton(
                x + 21, y + 29 + i * 23, 18, 18, assetResource("textures/gui/cosmetic/${uiKey}_button.png"),
                tooltip = class_2561.method_43471("deltaclient.ui.cosmetic.$key.tooltip")
            ) {
                // Clicking a category button reruns changeCategory, which also switches the active
                // highlight.
                changeCategory(category)
            }
            categoryButtons[category] = button
            method_37063(button)
        }

        // Armor toggle buttons
        if (::toggleHelmetButton.isInitialized) method_37066(toggleHelmetButton)
        // The click flips both the button state and the slot, so the two stay in step from the
        // state set just after.
        toggleHelmetButton = TriStateButton(x + 295, y + 35, 11, 11, toggleHelmetIcon, tooltip = class_2561.method_43471("deltaclient.ui.cosmetic.toggle_helmet.tooltip")) {
            toggleHelmetButton.isButtonActive = !toggleHelmetButton.isButtonActive
            equippedCosmetics.toggleSlot(ArmorSlot.HELMET)
        }
        // An active toggle means the slot is reported disabled by equippedCosmetics.isDisabled.
        toggleHelmetButton.isButtonActive = equippedCosmetics.isDisabled(ArmorSlot.HELMET)
        method_37063(toggleHelmetButton)

        if (::toggleChestplateButton.isInitialized) method_37066(toggleChestplateButton)
        toggleChestplateButton = TriStateButton(x + 295, y + 49, 11, 11, toggleChestplateIcon, tooltip = class_2561.method_43471("deltaclient.ui.cosmetic.toggle_chestplate.tooltip")) {
            toggleChestplateButton.isButtonActive = !toggleChestplateButton.isButtonActive
            equippedCosmetics.toggleSlot(ArmorSlot.CHESTPLATE)
        }
        toggleChestplateButton.isButtonActive = equippedCosmetics.isDisabled(ArmorSlot.CHESTPLATE)
        method_37063(toggleChestplateButton)

        if (::toggleElytraButton.isInitialized) method_37066(toggleElytraButton)
        // The elytra toggle shares the chestplate row (y+49), one column to the right at x+309.
        toggleElytraButton = TriStateButton(x + 309, y + 49, 11, 11, toggleElytraIcon, tooltip = class_2561.method_43471("deltaclient.ui.cosmetic.toggle_elytra.tooltip")) {
            toggleElytraButton.isButtonActive = !toggleElytraButton.isButtonActive
            equippedCosmetics.toggleSlot(ArmorSlot.ELYTRA)
        }
        toggleElytraButton.isButtonActive = equippedCosmetics.isDisabled(ArmorSlot.ELYTRA)
        method_37063(toggleElytraButton)

        if (::toggleLeggingsButton.isInitialized) method_37066(toggleLeggingsButton)
        toggleLeggingsButton = TriStateButton(x + 295, y + 63, 11, 11, toggleLeggingsIcon, tooltip = class_2561.method_43471("deltaclient.ui.cosmetic.toggle_leggings.tooltip")) {
            toggleLeggingsButton.isButtonActive = !toggleLeggingsButton.isButtonActive
            equippedCosmetics.toggleSlot(ArmorSlot.LEGGINGS)
        }
        toggleLeggingsButton.isButtonActive = equippedCosmetics.isDisabled(ArmorSlot.LEGGINGS)
        method_37063(toggleLeggingsButton)

        if (::toggleBootsButton.isInitialized) method_37066(toggleBootsButton)
        toggleBootsButton = TriStateButton(x + 295, y + 77, 11, 11, toggleBootsIcon, tooltip = class_2561.method_43471("deltaclient.ui.cosmetic.toggle_boots.tooltip")) {
            toggleBootsButton.isButtonActive = !toggleBootsButton.isButtonActive
            equippedCosmetics.toggleSlot(ArmorSlot.BOOTS)
        }
        toggleBootsButton.isButtonActive = equippedCosmetics.isDisabled(ArmorSlot.BOOTS)
        method_37063(toggleBootsButton)

        // Cosmetic list, variant and purchase widgets
        if (::cosmeticList.isInitialized) method_37066(cosmeticList)
        // Gets every known cosmetic; filtering happens in changeCategory. The first callback
        // clears any preview and loads the selection, or null on deselect, into the variant
        // widget. The second previews a cosmetic with no variant. Both read the lateinit fields
        // when called, so they see the widgets created below.
        cosmeticList = CosmeticList(
            x + 44, y - 138,
            CosmeticRepository.cosmetics.values.toList(),
            { cosmetic, selected ->
                cosmeticPurchaseWidget.clearPreview()
                cosmeticVariantWidget.changeCosmetic(if (selected) cosmetic else null)
            },
            {
                cosmeticPurchaseWidget.previewCosmetic(EquippedCosmetic(it, null))
            }
        )
        method_37063(cosmeticList)

        if (::cosmeticVariantWidget.isInitialized) method_37066(cosmeticVariantWidget)
        // Picking a variant previews the cosmetic with that variant in the purchase widget.
        cosmeticVariantWidget = CosmeticVariantWidget(x + 183, y + 160) { cosmetic, variant ->
            cosmeticPurchaseWidget.previewCosmetic(EquippedCosmetic(cosmetic, variant))
        }
        method_37063(cosmeticVariantWidget)

        if (::cosmeticPurchaseWidget.isInitialized) method_37066(cosmeticPurchaseWidget)
        cosmeticPurchaseWidget = CosmeticPurchaseWidget(x + 183, y + 160)
        method_37063(cosmeticPurchaseWidget)

        // We change the category after initializing the screen
        changeCategory(activeCategory)
    }

    /**
     * Always leaves exactly one highlighted category button, the list filtered to activeCategory,
     * and the variant widget showing the equipped cosmetic, or null if none is equipped.
     */
    private fun changeCategory(category: CosmeticCategory) {
        activeCategory = if (category in categoryButtons) category else CosmeticCategory.HAT
        categoryButtons.forEach { (key, button) -> button.isButtonActive = key == activeCategory }
        cosmeticList.filterEntries(activeCategory)

        val player = field_22787!!.field_1724!!
        val cosmetic = EquippedCosmeticsRepository.getCosmetic(player.method_5667(), activeCategory)
        cosmeticVariantWidget.changeCosmetic(cosmetic?.cosmetic)
    }

    /**
     * Reruns changeCategory for the current category so the list and variant widget are reloaded.
     */
    fun refreshAccess() = changeCategory(activeCategory)

    override fun method_25393() {
        ticks++
        if (ticks % 3 == 0) pokeballFrame = (pokeballFrame + 1) % 16
        super.method_25393()
    }

    /**
     * A press inside the preview box (x+183..x+324, y+26..y+147, edges included) starts a drag.
     * The press is still passed to super so widgets there get it too.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val x = (field_22789 - BASE_WIDTH) / 2
        val y = (field_22790 - BASE_HEIGHT) / 2
        // Dragging area check
        if (mouseX >= x + 183 && mouseX <= x + 324 && mouseY >= y + 26 && mouseY <= y + 147) {
            isDragging = true
            lastDragX = mouseX
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Any button release ends the drag, wherever the mouse is.
        isDragging = false
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        // Moving the mouse 10 px right subtracts 10 degrees. The % 360 only limits one step's
        // change, not the running total.
        if (isDragging) playerYawRotation += (lastDragX - mouseX) % 360
        lastDragX = mouseX
        return super.method_25403(mouseX, mouseY, button, dragX, dragY)
    }

    /**
     * Overridden with empty bodies so the base class versions do nothing on this screen.
     */
    override fun method_57734(partialTick: Float) {}
    override fun method_57735(partialTick: class_332) {}
    override fun method_25421(): Boolean = false

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val x = (field_22789 - BASE_WIDTH) / 2
        val y = (field_22790 - BASE_HEIGHT) / 2
        // Draws nothing if the local player is gone.
        val player = field_22787!!.field_1724 ?: return

        renderBackgroundTextures(guiGraphics, x, y)
        renderPlayer(guiGraphics, player, x + 255, y + 132, mouseX, mouseY)

        // Called after the background textures and the player model have been drawn.
        method_25420(guiGraphics, mouseX, mouseY, partialTick)

        renderCategoryButtons(guiGraphics, mouseX, mouseY, partialTick)

        // The visibility flags are reset every frame from hasSelectedCosmetic, so only one of the
        // purchase and variant widgets is marked visible at a time.
        if (cosmeticPurchaseWidget.hasSelectedCosmetic()) {
            cosmeticList.method_25394(guiGraphics, mouseX, mouseY, partialTick)
            cosmeticPurchaseWidget.visible = true
            cosmeticVariantWidget.visible = false
            cosmeticPurchaseWidget.method_25394(guiGraphics, mouseX, mouseY, partialTick)
        } else {
            cosmeticPurchaseWidget.visible = false
            cosmeticVariantWidget.visible = true

            cosmeticList.method_25394(guiGraphics, mouseX, mouseY, partialTick)
            cosmeticVariantWidget.method_25394(guiGraphics, mouseX, mouseY, partialTick)

            renderCosmeticTitle(guiGraphics, player, x + 186, y + 150)
        }

        // Drawn late and raised in depth so the toggles sit over the preview area they overlap.
        renderArmorToggleButtons(guiGraphics, mouseX, mouseY, partialTick)

        renderBalance(guiGraphics, x, y)
    }

    /**
     * Shifts the text left by 4.3975 per character of the balance. A balance of 1500 has 4
     * characters, so the text starts at x + 247 − 17.59 ≈ x + 229.4.
     */
    fun renderBalance(guiGraphics: class_332, x: Int, y: Int) {
        // Current credit balance
        val balance = CurrencyRepository.get(4)
        val length = balance.toString().length

        val font = CobblemonResources.DEFAULT_LARGE

        val text = "deltaclient.ui.cosmetic.balance".asTranslated(balance)

        drawScaledText(
            guiGraphics,
            font = font,
            text = text.bold(),
            x = x + 247 - (length * 4.3975),
            y = y + 15,
            centered = false,
            shadow = true
        )
    }

    fun renderBackgroundTextures(guiGraphics: class_332, x: Int, y: Int) {
        blitk(
            guiGraphics.method_51448(),
            texture = background,
            x = x, y = y,
            width = BASE_WIDTH, height = BASE_HEIGHT
        )

        blitk(
            guiGraphics.method_51448(),
            texture = pokeball,
            x = x + 200, y = y + 33,
            width = 109, height = 109,
            vOffset = 109 * pokeballFrame,
            textureHeight = 1744
        )

        // Platform base drawn at half scale
        blitk(
            guiGraphics.method_51448(),
            texture = base,
            x = (x + 226) / 0.5F,
            y = (y + 125) / 0.5F,
            width = 113, height = 30,
            scale = 0.5F
        )
    }

    fun renderCategoryButtons(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        categoryButtons.values.forEach {
            it.method_25394(guiGraphics, mouseX, mouseY, partialTick)
        }
    }

    fun renderArmorToggleButtons(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Pushes the pose, moves 100 units along z, draws, then pops so later drawing is not
        // offset.
        guiGraphics.method_51448().method_22903()
        guiGraphics.method_51448().method_22904(0.0, 0.0, 100.0)
        toggleHelmetButton.method_25394(guiGraphics, mouseX, mouseY, partialTick)
        toggleChestplateButton.method_25394(guiGraphics, mouseX, mouseY, partialTick)
        toggleLeggingsButton.method_25394(guiGraphics, mouseX, mouseY, partialTick)
        toggleBootsButton.method_25394(guiGraphics, mouseX, mouseY, partialTick)
        toggleElytraButton.method_25394(guiGraphics, mouseX, mouseY, partialTick)
        guiGraphics.method_51448().method_22909()
    }

    fun renderCosmeticTitle(guiGraphics: class_332, player: class_746, x: Int, y: Int) {
        // Shows the variant's name when there is one, otherwise the cosmetic's. Nothing is drawn
        // when the category has no equipped cosmetic.
        val cosmetic = EquippedCosmeticsRepository.getCosmetic(player.method_5667(), activeCategory) ?: return
        drawScaledText(
            guiGraphics,
            font = CobblemonResources.DEFAULT_LARGE,
            text = (cosmetic.variant?.name ?: cosmetic.cosmetic.name).text().bold(),
            x = x, y = y,
            shadow = true
        )
    }

    /**
     * Saves the player's rotations and held items, poses the player for the preview, draws it,
     * then restores every saved value.
     */
    fun renderPlayer(guiGraphics: class_332, player: class_746, x: Int, y: Int, mouseX: Int, mouseY: Int) {
        val playerYBodyRotO = player.method_36454()
        val playerYBodyRot = player.field_6283
        val playerYHeadRot = player.field_6241
        val playerYHeadRotO = player.field_6259
        val playerXRot = player.method_36455()
        val mainHandItem = player.method_6047()
        val offhandItem = player.method_6079()

        // Head yaw follows the mouse; a cursor 40 px left of the model gives atan(1) ≈ 0.785,
        // turning the head by about 23.6 degrees from 180.
        val yaw = (atan(((x - mouseX) / 40F).toDouble())).toFloat()
        val pitch = (atan(((y - mouseY) / 40F).toDouble())).toFloat()

        player.field_6283 = 180F
        player.method_36456(180F)
        // −pitch × 20 can reach about ±31.4 because atan is within ±π/2, so the clamp limits it to
        // ±25.
        player.method_36457((-pitch * 20F).coerceIn(-25F, 25F))
        player.field_6241 = 180F + yaw * 30F
        player.field_6259 = player.field_6241
        // Both hands are emptied for the preview and restored afterwards.
        player.method_6122(net.minecraft.class_1268.field_5808, class_1799.field_8037)
        player.method_6122(net.minecraft.class_1268.field_5810, class_1799.field_8037)

        // The draw scale is 45 divided by player.method_55693(). The model is rotated by π about
        // Z, then by the negative drag spin about Y.
        class_490.method_48472(
            guiGraphics, x.toFloat(), y.toFloat(), 45 / player.method_55693(), Vector3f(),
            Quaternionf().rotateZ(PI.toFloat()).rotateY(-playerYawRotation.toRadians()),
            null, player
        )

        // Each value is restored from the variable it was saved in, so the player in the world
        // keeps its own pose and items.
        player.field_6283 = playerYBodyRot
        player.method_36456(playerYBodyRotO)
        player.method_36457(playerXRot)
        player.field_6241 = playerYHeadRot
        player.field_6259 = playerYHeadRotO
        player.method_6122(net.minecraft.class_1268.field_5808, mainHandItem)
        player.method_6122(net.minecraft.class_1268.field_5810, offhandItem)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // The inventory key closes the screen unless the focused element is a class_342.
        if (isInventoryKeyPressed(this, field_22787, keyCode, scanCode) && this.method_25399() !is class_342) {
            this.method_25419()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    // Sends the equipped cosmetics to the server when the screen closes
    override fun method_25419() {
        val playerCosmetics = EquippedCosmeticsRepository.playerCosmetics
        val equippedCosmetics = playerCosmetics[field_22787!!.field_1724!!.method_5667()] ?: return
        ClientPlayNetworking.send(ServerboundEquippedCosmeticsUpdatePacket(equippedCosmetics))
        super.method_25419()
    }

    companion object {
        private val background = assetResource("textures/gui/cosmetic/cosmetic_screen_background.png")

        private val pokeball = assetResource("textures/gui/cosmetic/cosmetic_screen_poke_ball.png")

        private val base = assetResource("textures/gui/cosmetic/platform_base.png")

        // The 'toggle' icons used by TriStateButtons
        private val toggleHelmetIcon = assetResource("textures/gui/cosmetic/toggle_helmet.png")
        private val toggleChestplateIcon = assetResource("textures/gui/cosmetic/toggle_chest_plate.png")
        private val toggleLeggingsIcon = assetResource("textures/gui/cosmetic/toggle_leggings.png")
        private val toggleBootsIcon = assetResource("textures/gui/cosmetic/toggle_boots.png")
        private val toggleElytraIcon = assetResource("textures/gui/cosmetic/toggle_elytra.png")

        /**
         * All widget and texture offsets in this class are relative to a centred area of this
         * size.
         */
        const val BASE_WIDTH = 345
        const val BASE_HEIGHT = 207
    }

}

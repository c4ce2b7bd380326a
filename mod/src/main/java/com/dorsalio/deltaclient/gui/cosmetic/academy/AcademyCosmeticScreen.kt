/*
 * Builds and draws a cosmetics screen where the player browses owned cosmetics in an inventory
 * mode, or previews and buys them in a shop mode, next to a drag-rotatable preview of their own
 * character. The init method rebuilds every widget around a centred origin. Mode and category
 * clicks both run through changeCategory, which refilters the shared cosmetic list. Selecting a
 * list entry either toggles its equipped state or, in shop mode, sets previewingCosmetic. The
 * render pass reads previewingCosmetic each frame to swap the list for the purchase and cancel
 * buttons, and closing the screen sends the player's equipped cosmetics to the server.
 */
package com.dorsalio.deltaclient.gui.cosmetic.academy

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.api.text.bold
import com.cobblemon.mod.common.api.text.plus
import com.cobblemon.mod.common.api.text.text
import com.cobblemon.mod.common.api.text.white
import com.cobblemon.mod.common.api.text.yellow
import com.cobblemon.mod.common.client.CobblemonResources
import com.cobblemon.mod.common.client.render.drawScaledText
import com.cobblemon.mod.common.util.asTranslated
import com.cobblemon.mod.common.util.math.geometry.toRadians
import com.dorsalio.deltaclient.cosmetic.ArmorSlot
import com.dorsalio.deltaclient.cosmetic.BedrockCosmeticModel
import com.dorsalio.deltaclient.cosmetic.Cosmetic
import com.dorsalio.deltaclient.cosmetic.CosmeticCategory
import com.dorsalio.deltaclient.cosmetic.CosmeticRepository
import com.dorsalio.deltaclient.cosmetic.CustomModelDataCosmeticModel
import com.dorsalio.deltaclient.cosmetic.EquippedCosmetics
import com.dorsalio.deltaclient.cosmetic.EquippedCosmeticsRepository
import com.dorsalio.deltaclient.currency.CurrencyRepository
import com.dorsalio.deltaclient.network.cosmetic.PurchaseCosmeticPacket
import com.dorsalio.deltaclient.network.cosmetic.ServerboundEquippedCosmeticsUpdatePacket
import com.dorsalio.deltaclient.util.assetResource

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_124
import net.minecraft.class_1268
import net.minecraft.class_1657
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2487
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_490
import net.minecraft.class_9279
import net.minecraft.class_9334

import org.joml.Quaternionf
import org.joml.Vector3f

/**
 * Screen opened on a given starting category; that category is applied at the end of init through
 * changeCategory, after which activeCategory tracks later clicks.
 */
class AcademyCosmeticScreen(
    private val category: CosmeticCategory
) : class_437(class_2561.method_43471("deltaclient.ui.cosmetic.title")) {

    /**
     * Chooses what a list click does: INVENTORY equips or unequips, SHOP opens the purchase
     * preview.
     */
    enum class CosmeticScreenMode {
        INVENTORY, SHOP
    }

    /**
     * Set only when a press lands inside the player preview area and cleared on any release, so
     * drags that start elsewhere leave the model still.
     */
    private var isDragging = false
    /**
     * Mouse x from the last press or drag event, used to turn horizontal movement into a yaw
     * change.
     */
    private var lastDragX: Double = 0.0
    /**
     * Accumulated preview yaw in degrees; it is not wrapped, only each per-event change passes
     * through % 360.
     */
    private var playerYawRotation: Double = 0.0

    /**
     * Category selector buttons; changeCategory marks the one matching the active category through
     * isButtonActive.
     */
    lateinit var hatButton: AcademyTriStateButton
    lateinit var accessoryButton: AcademyTriStateButton
    lateinit var faceButton: AcademyTriStateButton
    lateinit var shirtButton: AcademyTriStateButton
    lateinit var outfitButton: AcademyTriStateButton

    /**
     * Per-slot armor toggles whose isButtonActive mirrors EquippedCosmetics.isDisabled for the
     * matching ArmorSlot.
     */
    lateinit var toggleHelmetButton: AcademyTriStateButton
    lateinit var toggleChestplateButton: AcademyTriStateButton
    lateinit var toggleLeggingsButton: AcademyTriStateButton
    lateinit var toggleBootsButton: AcademyTriStateButton

    /**
     * Shared list widget, refiltered by activeCategory and activeMode whenever either changes.
     */
    lateinit var cosmeticList: AcademyCosmeticList

    lateinit var inventoryButton: AcademyTriStateButton
    lateinit var shopButton: AcademyTriStateButton

    /**
     * Shown only while a cosmetic is being previewed; isButtonDisabled is set in
     * onCosmeticSelected from the credit balance.
     */
    lateinit var purchaseButton: AcademyQuadStateButton
    lateinit var cancelPurchaseButton: AcademyTriStateButton

    /**
     * Survives re-init because it is a field; init still resets it to the constructor's category.
     */
    var activeCategory: CosmeticCategory = CosmeticCategory.HAT
    /**
     * Not reset by init, so a rebuilt screen keeps the mode it was in.
     */
    var activeMode = CosmeticScreenMode.INVENTORY

    /**
     * Non-null only in shop mode after a list click; most of the visibility logic in the render
     * method branches on it.
     */
    var previewingCosmetic: Cosmetic? = null

    /**
     * Read fresh on every access, so the balance, icon position and affordability check follow
     * CurrencyRepository without caching.
     */
    private val creditBalance: Long get() = CurrencyRepository.get(4)

    /**
     * Can run more than once on the same screen, which is why each widget is removed through
     * method_37066 before being replaced and added again with method_37063.
     */
    override fun method_25426() {
        super.method_25426()

        // Centres the 345 by 207 layout; a 545-wide window gives x = (545 - 345) / 2 = 100, and
        // every widget offset below is relative to this origin.
        val x = (field_22789 - BASE_WIDTH) / 2
        val y = (field_22790 - BASE_HEIGHT) / 2

        // Ensures the repository holds an entry for this player by writing back either the
        // existing object or a fresh EquippedCosmetics; the armor toggle lambdas below capture
        // this same instance.
        val equippedCosmetics = EquippedCosmeticsRepository
            .playerCosmetics
            .getOrElse(this.field_22787!!.field_1724!!.method_5667()) { EquippedCosmetics(this.field_22787!!.field_1724!!.method_5667()) }
            .also { EquippedCosmeticsRepository.playerCosmetics[this.field_22787!!.field_1724!!.method_5667()] = it }

        // Without this removal a second init would leave the old button registered alongside the
        // new one.
        if (this::inventoryButton.isInitialized) {
            method_37066(inventoryButton)
        }
        inventoryButton = AcademyTriStateButton(
            x + 18, y + 18,
            22, 22,
            inventory,
            listOf(
                class_2561.method_43471("deltaclient.ui.cosmetic.academy.inventory.tooltip.title").method_27692(
                    class_124.field_1068
                ),
                class_2561.method_43471("deltaclient.ui.cosmetic.academy.inventory.tooltip.description")
                    .method_27692(class_124.field_1080)
            )
        ) {
            // Switching mode drops any preview and re-enables the list, then reuses changeCategory
            // so the list is refiltered for the new mode.
            activeMode = CosmeticScreenMode.INVENTORY

            inventoryButton.isButtonActive = true
            shopButton.isButtonActive = false

            previewingCosmetic = null

            cosmeticList.field_22763 = true
            purchaseButton.field_22764 = false
            cancelPurchaseButton.field_22764 = false

            changeCategory(activeCategory)
        }
        method_37063(inventoryButton)

        if (this::shopButton.isInitialized) {
            method_37066(shopButton)
        }
        shopButton = AcademyTriStateButton(
            x + 50, y + 18,
            22, 22,
            shop,
            listOf(
                class_2561.method_43471("deltaclient.ui.cosmetic.academy.shop.tooltip.title")
                    .method_27692(class_124.field_1068),
                class_2561.method_43471("deltaclient.ui.cosmetic.academy.shop.tooltip.description")
                    .method_27692(class_124.field_1080)
            )
        ) {
            // Mirror of the inventory handler with the modes swapped; the category is kept and
            // only the filter changes.
            activeMode = CosmeticScreenMode.SHOP

            inventoryButton.isButtonActive = false
            shopButton.isButtonActive = true

            previewingCosmetic = null

            cosmeticList.field_22763 = true
            purchaseButton.field_22764 = false
            cancelPurchaseButton.field_22764 = false

            changeCategory(activeCategory)
        }
        method_37063(shopButton)

        if (this::hatButton.isInitialized) {
            method_37066(hatButton)
        }
        hatButton = AcademyTriStateButton(
            x + 18, y + 49,
            22, 22,
            hatIcon,
            listOf(
                class_2561.method_43471("deltaclient.ui.cosmetic.academy.hat.tooltip.title")
                    .method_27692(class_124.field_1068),
                class_2561.method_43471("deltaclient.ui.cosmetic.academy.hat.tooltip.description")
                    .method_27692(class_124.field_1080)
            )
        ) {
            changeCategory(CosmeticCategory.HAT)
        }
        method_37063(hatButton)

        if (this::faceButton.isInitialized) {
            method_37066(faceButton)
        }
        faceButton = AcademyTriStateButton(x + 18, y + 74, 22, 22, faceIcon, listOf(
            class_2561.method_43471("deltaclient.ui.cosmetic.academy.face.tooltip.title")
                .method_27692(class_124.field_1068),
            class_2561.method_43471("deltaclient.ui.cosmetic.academy.face.tooltip.description")
                .method_27692(class_124.field_1080)
        )) {
            changeCategory(CosmeticCategory.FACE)
        }
        method_37063(faceButton)

        if (this::accessoryButton.isInitialized) {
            method_37066(accessoryButton)
        }
        accessoryButton = AcademyTriStateButton(
            x + 18, y + 99,
            22, 22,
            neckIcon,
            listOf(
                class_2561.method_43471("deltaclient.ui.cosmetic.academy.accessory.tooltip.title")
                    .method_27692(class_124.field_1068),
                class_2561.method_43471("deltaclient.ui.cosmetic.academy.accessory.tooltip.description")
                    .method_27692(class_124.field_1080)
            )
        ) {
            changeCategory(CosmeticCategory.ACCESSORY)
        }
        method_37063(accessoryButton)

        if (this::shirtButton.isInitialized) {
            method_37066(shirtButton)
        }
        shirtButton = AcademyTriStateButton(x + 18, y + 124, 22, 22, shirtIcon, listOf(
            class_2561.method_43471("deltaclient.ui.cosmetic.academy.shirt.tooltip.title")
                .method_27692(class_124.field_1068),
            class_2561.method_43471("deltaclient.ui.cosmetic.academy.shirt.tooltip.description")
                .method_27692(class_124.field_1080)
        )) {
            changeCategory(CosmeticCategory.SHIRT)
        }
        method_37063(shirtButton)

        if (this::outfitButton.isInitialized) {
            method_37066(outfitButton)
        }
        outfitButton = AcademyTriStateButton(x + 18, y + 149, 22, 22, outfitIcon, listOf(
            class_2561.method_43471("deltaclient.ui.cosmetic.academy.outfit.tooltip.title")
                .method_27692(class_124.field_1068),
            class_2561.method_43471("deltaclient.ui.cosmetic.academy.outfit.tooltip.description")
                .method_27692(class_124.field_1080)
        )) {
            // The outfit button selects CosmeticCategory.FEET, and changeCategory highlights it on
            // that same value.
            changeCategory(CosmeticCategory.FEET)
        }
        method_37063(outfitButton)

        if (this::toggleHelmetButton.isInitialized) {
            method_37066(toggleHelmetButton)
        }
        toggleHelmetButton = AcademyTriStateButton(x + 304, y + 35, 11, 11, toggleHelmetIcon, listOf(
            class_2561.method_43471("deltaclient.ui.cosmetic.academy.toggle_helmet.tooltip.title")
                .method_27692(class_124.field_1068),
            class_2561.method_43471("deltaclient.ui.cosmetic.academy.toggle_helmet.tooltip.description")
                .method_27692(class_124.field_1080)
        )) {
            // Flips the button and the stored slot together so the two stay in step; a mismatch
            // would only be corrected on the next init.
            toggleHelmetButton.isButtonActive = !toggleHelmetButton.isButtonActive
            equippedCosmetics.toggleSlot(ArmorSlot.HELMET)
        }

        // Seeds the button from stored state, so a slot already disabled shows as active on open.
        toggleHelmetButton.isButtonActive = equippedCosmetics.isDisabled(ArmorSlot.HELMET)
        method_37063(toggleHelmetButton)

        if (this::toggleChestplateButton.isInitialized) {
            method_37066(toggleChestplateButton)
        }
        toggleChestplateButton = AcademyTriStateButton(x + 304, y + 49, 11, 11, toggleChestplateIcon, listOf(
            class_2561.method_43471("deltaclient.ui.cosmetic.academy.toggle_chestplate.tooltip.title")
                .method_27692(class_124.field_1068),
            class_2561.method_43471("deltaclient.ui.cosmetic.academy.toggle_chestplate.tooltip.description")
                .method_27692(class_124.field_1080)
        )) {
            toggleChestplateButton.isButtonActive = !toggleChestplateButton.isButtonActive
            equippedCosmetics.toggleSlot(ArmorSlot.CHESTPLATE)
        }

        toggleChestplateButton.isButtonActive = equippedCosmetics.isDisabled(ArmorSlot.CHESTPLATE)
        method_37063(toggleChestplateButton)

        if (this::toggleLeggingsButton.isInitialized) {
            method_37066(toggleLeggingsButton)
        }
        toggleLeggingsButton = AcademyTriStateButton(x + 304, y + 63, 11, 11, toggleLeggingsIcon, listOf(
            class_2561.method_43471("deltaclient.ui.cosmetic.academy.toggle_leggings.tooltip.title")
                .method_27692(class_124.field_1068),
            class_2561.method_43471("deltaclient.ui.cosmetic.academy.toggle_leggings.tooltip.description")
                .method_27692(class_124.field_1080)
        )) {
            toggleLeggingsButton.isButtonActive = !toggleLeggingsButton.isButtonActive
            equippedCosmetics.toggleSlot(ArmorSlot.LEGGINGS)
        }

        toggleLeggingsButton.isButtonActive = equippedCosmetics.isDisabled(ArmorSlot.LEGGINGS)
        method_37063(toggleLeggingsButton)

        if (this::toggleBootsButton.isInitialized) {
            method_37066(toggleBootsButton)
        }
        toggleBootsButton = AcademyTriStateButton(x + 304, y + 77, 11, 11, toggleBootsIcon, listOf(
            class_2561.method_43471("deltaclient.ui.cosmetic.academy.toggle_boots.tooltip.title")
                .method_27692(class_124.field_1068),
            class_2561.method_43471("deltaclient.ui.cosmetic.academy.toggle_boots.tooltip.description")
                .method_27692(class_124.field_1080)
        )) {
            toggleBootsButton.isButtonActive = !toggleBootsButton.isButtonActive
            equippedCosmetics.toggleSlot(ArmorSlot.BOOTS)
        }

        toggleBootsButton.isButtonActive = equippedCosmetics.isDisabled(ArmorSlot.BOOTS)
        method_37063(toggleBootsButton)

        if (this::cosmeticList.isInitialized) {
            method_37066(cosmeticList)
        }
        // Receives every cosmetic from CosmeticRepository; filterEntries narrows it per category
        // and mode, and clicks are routed to onCosmeticSelected.
        cosmeticList = AcademyCosmeticList(
            x + 50,
            y - 92,
            CosmeticRepository.cosmetics.values.toList(),
            { onCosmeticSelected(it) }
        )
        method_37063(cosmeticList)

        if (this::purchaseButton.isInitialized) {
            method_37066(purchaseButton)
        }
        // The tooltip holds the insufficient-credits text, shown in renderTooltipIfHovered only
        // while the button is disabled and hovered.
        purchaseButton = AcademyQuadStateButton(x + 50, y + 112, 124, 28, purchaseButtonIcon, listOf(
            class_2561.method_43471("deltaclient.ui.cosmetic.academy.insufficient_credits.tooltip.title")
                .method_27692(class_124.field_1068),
            class_2561.method_43471("deltaclient.ui.cosmetic.academy.insufficient_credits.tooltip.description")
                .method_27692(class_124.field_1080)
        ), {
            // Guards against a click when no preview is open or no player exists, since the steps
            // below dereference both.
            if (previewingCosmetic == null) return@AcademyQuadStateButton
            if (class_310.method_1551().field_1724 == null) return@AcademyQuadStateButton

            val playerEquipped = EquippedCosmeticsRepository.getOrCreate(class_310.method_1551().field_1724!!.method_5667())

            // The packet carries the cosmetic id, a null argument and the player's equipped set;
            // the local changes below do not wait for any reply.
            ClientPlayNetworking.send(PurchaseCosmeticPacket(previewingCosmetic!!.id, null, playerEquipped))

            // Equipped locally straight away, so the preview model and title show the new item
            // before the server answers.
            playerEquipped.equip(previewingCosmetic!!)

            // Removed from the unpurchased collection before refiltering so the bought cosmetic
            // drops out of the shop listing at once.
            CosmeticRepository.unpurchasedCosmetics.remove(previewingCosmetic!!)

            cosmeticList.filterEntries(activeCategory, activeMode)

            previewingCosmetic = null
        }, null).apply {
            // Starts hidden; the render method shows it only while previewingCosmetic is set.
            this.field_22764 = false
        }
        method_37063(purchaseButton)

        if (this::cancelPurchaseButton.isInitialized) {
            method_37066(cancelPurchaseButton)
        }
        // Clearing previewingCosmetic is enough, because the next render frame restores the list
        // and hides both purchase buttons.
        cancelPurchaseButton = AcademyTriStateButton(x + 50, y + 143, 124, 28, cancelPurchaseButtonIcon, null) {
            previewingCosmetic = null
        }.apply {
            this.field_22764 = false
        }
        method_37063(cancelPurchaseButton)

        // Runs after every widget exists, as changeCategory touches the category buttons, the list
        // and both purchase buttons.
        changeCategory(category)

        // Done after changeCategory so the mode buttons reflect activeMode carried over from
        // before a re-init.
        inventoryButton.isButtonActive = activeMode == CosmeticScreenMode.INVENTORY
        shopButton.isButtonActive = activeMode == CosmeticScreenMode.SHOP
    }

    /**
     * Shared by the category buttons, both mode buttons and init; it highlights the matching
     * category button, refilters with the current mode, calls method_25307 with 0.0 and cancels
     * any open purchase preview.
     */
    private fun changeCategory(category: CosmeticCategory) {
        hatButton.isButtonActive = category == CosmeticCategory.HAT
        faceButton.isButtonActive = category == CosmeticCategory.FACE
        accessoryButton.isButtonActive = category == CosmeticCategory.ACCESSORY
        shirtButton.isButtonActive = category == CosmeticCategory.SHIRT
        outfitButton.isButtonActive = category == CosmeticCategory.FEET

        activeCategory = category

        // The filter reads activeCategory, so the assignment above must come first.
        cosmeticList.filterEntries(activeCategory, activeMode)
        cosmeticList.method_25307(0.0)

        // Switching category abandons a pending purchase instead of keeping a preview that may not
        // belong to the new list.
        previewingCosmetic = null

        cosmeticList.field_22763 = true
        purchaseButton.field_22764 = false
        cancelPurchaseButton.field_22764 = false
    }

    /**
     * Public hook that reapplies the current filter without changing category, preview or scroll
     * state.
     */
    fun refreshAccess() {
        cosmeticList.filterEntries(activeCategory, activeMode)
    }

    /**
     * Starts a rotation drag only inside the preview rectangle x+183..x+324 by y+26..y+147, then
     * still passes the press on to the base class so widgets get it.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val x = (field_22789 - BASE_WIDTH) / 2
        val y = (field_22790 - BASE_HEIGHT) / 2

        if (mouseX >= x + 183 && mouseX <= x + 324 &&
            mouseY >= y + 26 && mouseY <= y + 147) {
            isDragging = true
            lastDragX = mouseX
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Any release ends the drag, whichever button or position.
     */
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        isDragging = false
        return super.method_25406(mouseX, mouseY, button)
    }

    /**
     * Dragging left raises the yaw: lastDragX 200 and mouseX 190 add 10 degrees; lastDragX updates
     * even when not rotating so a later drag starts from the current point.
     */
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        if (isDragging) {
            playerYawRotation += (lastDragX - mouseX) % 360
        }
        lastDragX = mouseX
        return super.method_25403(mouseX, mouseY, button, dragX, dragY)
    }

    override fun method_57734(partialTick: Float) {}

    override fun method_57735(partialTick: class_332) {}

    /**
     * Returning false here is the override the game checks to decide whether opening this screen
     * pauses play.
     */
    override fun method_25421() = false

    /**
     * Draw order matters: background textures, then the player model, then widgets, with the armor
     * toggles, balance and tooltips last so they sit on top.
     */
    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val x = (this.field_22789 - BASE_WIDTH) / 2
        val y = (this.field_22790 - BASE_HEIGHT) / 2
        // Rendering stops entirely when there is no client player, since the preview and title
        // both need one.
        val player = this.field_22787!!.field_1724 ?: return

        renderBackgroundTextures(guiGraphics, x, y)

        renderPlayer(guiGraphics, player, x + 253, y + 164)

        method_25420(guiGraphics, mouseX, mouseY, partialTick)

        inventoryButton.method_25394(guiGraphics, mouseX, mouseY, partialTick)
        shopButton.method_25394(guiGraphics, mouseX, mouseY, partialTick)

        renderCategoryButtons(guiGraphics, mouseX, mouseY, partialTick)

        // Active and visible flags are forced every frame from previewingCosmetic, so any writes
        // to them elsewhere only last until the next frame.
        if (previewingCosmetic == null) {
            cosmeticList.field_22763 = true
            cosmeticList.field_22764 = true
            purchaseButton.field_22763 = false
            purchaseButton.field_22764 = false
            cancelPurchaseButton.field_22763 = false
            cancelPurchaseButton.field_22764 = false

            cosmeticList.method_25394(guiGraphics, mouseX, mouseY, partialTick)
        } else {
            cosmeticList.field_22763 = false
            cosmeticList.field_22764 = false
            purchaseButton.field_22763 = true
            purchaseButton.field_22764 = true
            cancelPurchaseButton.field_22763 = true
            cancelPurchaseButton.field_22764 = true

            purchaseButton.method_25394(guiGraphics, mouseX, mouseY, partialTick)
            cancelPurchaseButton.method_25394(guiGraphics, mouseX, mouseY, partialTick)

            // Tile at x+50, y+72, 28 pixels square, which the item previews below draw inside with
            // a 6-pixel inset.
            blitk(guiGraphics.method_51448(), cosmeticTile, x + 50, y + 72, 28, 28)

            // displayModel holds one of two model kinds; fold picks the Bedrock path or the
            // custom-model-data path to draw the item icon.
            previewingCosmetic!!.displayModel.fold(
                { model -> this.renderBedrockPreview(guiGraphics, x, y, this, model) },
                { model -> this.renderCustomPreview(guiGraphics, x, y, model) }
            )

            val purchaseText = "deltaclient.ui.cosmetic.academy.purchase.prompt".asTranslated().bold()

            // Prompt sits right of the tile: 50 + 28 + 4 puts it 4 pixels past the tile edge.
            drawScaledText(guiGraphics, null, purchaseText, x + 50 + 28 + 4, y + 72 + 12, scale = 0.65f)

            // Coordinates are divided by the scale because blitk scales them along with the texture
            blitk(
                guiGraphics.method_51448(),
                creditIcon,
                (x + 50 + 28 + 4 + 54) / 0.05f,
                (y + 72 + 8) / 0.05f,
                224,
                224,
                textureWidth = 224,
                textureHeight = 224,
                scale = 0.05f
            )

            // The price is drawn in yellow at x + 148, to the right of the credit icon placed just
            // before it.
            drawScaledText(
                guiGraphics,
                null,
                previewingCosmetic!!.price.toString().yellow().bold() + " ?".white().bold(),
                x + 50 + 28 + 70,
                y + 72 + 12,
                scale = 0.65f
            )

            // Both branches draw the same confirm label; only its colour changes with whether the
            // player can afford the cosmetic.
            if (purchaseButton.isButtonDisabled) {
                drawScaledText(
                    guiGraphics,
                    null,
                    "deltaclient.ui.cosmetic.academy.purchase.confirm".asTranslated().bold().method_54663(0xFFAAB3A6.toInt()),
                    x + 110,
                    y + 122,
                    scale = 1.0f,
                    centered = true
                )
            } else {
                drawScaledText(
                    guiGraphics,
                    null,
                    "deltaclient.ui.cosmetic.academy.purchase.confirm".asTranslated().bold().method_54663(0xFF30581D.toInt()),
                    x + 110,
                    y + 122,
                    scale = 1.0f,
                    centered = true
                )
            }

            drawScaledText(
                guiGraphics,
                null,
                "deltaclient.ui.cosmetic.academy.purchase.cancel".asTranslated().bold().method_54663(0xFF631313.toInt()),
                x + 110,
                y + 154,
                scale = 1.0f,
                centered = true
            )
        }

        // Drawn in both modes; renderCosmeticTitle chooses between the previewed and the equipped
        // name.
        renderCosmeticTitle(guiGraphics, player, x + 188, y + 181)
        renderArmorToggleButtons(guiGraphics, mouseX, mouseY, partialTick)
        renderBalance(guiGraphics, x, y)
        // Last call, so tooltips paint over everything else on the screen.
        renderTooltipIfHovered(guiGraphics, mouseX, mouseY)
    }

    /**
     * Draws at most one button tooltip, then separately a list-entry or purchase tooltip depending
     * on preview state.
     */
    fun renderTooltipIfHovered(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        // The first hovered button wins; each of these buttons is built with a non-null tooltip
        // list, which the !! relies on.
        when {
            inventoryButton.method_49606() -> renderTooltip(guiGraphics, inventoryButton.tooltip!!, mouseX, mouseY)
            shopButton.method_49606() -> renderTooltip(guiGraphics, shopButton.tooltip!!, mouseX, mouseY)
            hatButton.method_49606() -> renderTooltip(guiGraphics, hatButton.tooltip!!, mouseX, mouseY)
            faceButton.method_49606() -> renderTooltip(guiGraphics, faceButton.tooltip!!, mouseX, mouseY)
            accessoryButton.method_49606() -> renderTooltip(guiGraphics, accessoryButton.tooltip!!, mouseX, mouseY)
            shirtButton.method_49606() -> renderTooltip(guiGraphics, shirtButton.tooltip!!, mouseX, mouseY)
            outfitButton.method_49606() -> renderTooltip(guiGraphics, outfitButton.tooltip!!, mouseX, mouseY)
            toggleHelmetButton.method_49606() -> renderTooltip(
                guiGraphics,
                toggleHelmetButton.tooltip!!,
                mouseX,
                mouseY
            )
            toggleChestplateButton.method_49606() -> renderTooltip(
                guiGraphics,
                toggleChestplateButton.tooltip!!,
                mouseX,
                mouseY
            )
            toggleLeggingsButton.method_49606() -> renderTooltip(
                guiGraphics,
                toggleLeggingsButton.tooltip!!,
                mouseX,
                mouseY
            )
            toggleBootsButton.method_49606() -> renderTooltip(
                guiGraphics,
                toggleBootsButton.tooltip!!,
                mouseX,
                mouseY
            )
        }

        // Hovering a list entry shows only the cosmetic's translated name, and only while the list
        // is in use.
        if (previewingCosmetic == null) {
            cosmeticList.getHoveredCosmetic(mouseX, mouseY)?.let {
                renderTooltip(guiGraphics, listOf(it.name.asTranslated()), mouseX, mouseY)
            }
        } else {
            // The insufficient-credits tooltip appears only when the purchase button is disabled
            // and under the cursor.
            if (purchaseButton.isButtonDisabled && purchaseButton.isButtonHovered(mouseX, mouseY)) {
                renderTooltip(guiGraphics, purchaseButton.tooltip!!, mouseX, mouseY)
            }
        }
    }

    /**
     * Shifts the number left by 6.5 pixels per extra digit: a balance of 1234 has 4 digits, giving
     * x + 308 - 19.5 = x + 288.5.
     */
    fun renderBalance(guiGraphics: class_332, x: Int, y: Int) {
        val textSize = creditBalance.toString().length
        drawScaledText(
            guiGraphics,
            null,
            creditBalance.toString().text().bold().method_54663(0xFF0B4C63.toInt()),
            x + 308 - ((textSize - 1) * 6.5),
            y + 17
        )
    }

    /**
     * Swaps the whole background for the purchase variant while previewing, then draws the credit
     * icon, which must follow the same digit shift as renderBalance to stay beside the number.
     */
    fun renderBackgroundTextures(guiGraphics: class_332, x: Int, y: Int) {
        // Same digit count as in renderBalance; with 4 digits the icon lands at x + 295 - 19.5 = x
        // + 275.5.
        val textSize = creditBalance.toString().length

        if (previewingCosmetic != null) {
            blitk(guiGraphics.method_51448(), purchaseBackground, x, y, 207, 345)
        } else {
            blitk(guiGraphics.method_51448(), background, x, y, 207, 345)
        }

        // Pushes the pose and lifts the icon 100 units in z so it draws above the background, then
        // pops so later drawing is unaffected.
        guiGraphics.method_51448().method_22903()
        guiGraphics.method_51448().method_22904(0.0, 0.0, 100.0)
        blitk(
            guiGraphics.method_51448(),
            creditIcon,
            (x + 295 - ((textSize - 1) * 6.5)) / 0.05f,
            (y + 15) / 0.05f,
            224,
            224,
            textureWidth = 224,
            textureHeight = 224,
            scale = 0.05f
        )
        guiGraphics.method_51448().method_22909()
    }

    /**
     * Kept apart from the mode buttons so the render method can place both before the list or
     * purchase widgets.
     */
    fun renderCategoryButtons(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        hatButton.method_25394(guiGraphics, mouseX, mouseY, partialTick)
        faceButton.method_25394(guiGraphics, mouseX, mouseY, partialTick)
        accessoryButton.method_25394(guiGraphics, mouseX, mouseY, partialTick)
        shirtButton.method_25394(guiGraphics, mouseX, mouseY, partialTick)
        outfitButton.method_25394(guiGraphics, mouseX, mouseY, partialTick)
    }

    /**
     * Drawn after the player model and lifted 100 units in z inside a push/pop pair, keeping the
     * small toggles in front of the model that shares their area.
     */
    fun renderArmorToggleButtons(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        guiGraphics.method_51448().method_22903()
        guiGraphics.method_51448().method_22904(0.0, 0.0, 100.0)

        toggleHelmetButton.method_25394(guiGraphics, mouseX, mouseY, partialTick)
        toggleChestplateButton.method_25394(guiGraphics, mouseX, mouseY, partialTick)
        toggleLeggingsButton.method_25394(guiGraphics, mouseX, mouseY, partialTick)
        toggleBootsButton.method_25394(guiGraphics, mouseX, mouseY, partialTick)

        guiGraphics.method_51448().method_22909()
    }

    /**
     * Returns after the preview name, so the equipped-item lookup runs only when nothing is being
     * previewed.
     */
    fun renderCosmeticTitle(guiGraphics: class_332, player: class_1657, x: Int, y: Int) {
        if (previewingCosmetic != null) {
            drawScaledText(
                guiGraphics,
                CobblemonResources.DEFAULT_LARGE,
                previewingCosmetic!!.name.asTranslated().bold(),
                x,
                y,
                scale = 0.94f,
                shadow = true
            )

            return
        } else {
            // Shows the player's equipped cosmetic for the active category; if none is equipped no
            // title is drawn.
            EquippedCosmeticsRepository.getCosmetic(player.method_5667(), activeCategory)?.cosmetic?.let {
                drawScaledText(
                    guiGraphics,
                    CobblemonResources.DEFAULT_LARGE,
                    it.name.asTranslated().bold(),
                    x,
                    y,
                    scale = 0.94f,
                    shadow = true
                )
            }
        }
    }

    /**
     * Converts each line with method_30937 before passing them to method_51447 at the given
     * position, using the client's default font.
     */
    fun renderTooltip(graphics: class_332, text: List<class_2561>, x: Int, y: Int) {
        val font: class_327 = class_310.method_1551().field_1772
        graphics.method_51447(font, text.map { e: class_2561 -> e.method_30937() }, x, y)
    }

    /**
     * Temporarily rewrites the player's rotations and held items to draw a forward-facing,
     * empty-handed model, then restores every saved value, so the live player is left as it was.
     */
    fun renderPlayer(guiGraphics: class_332, player: class_1657, x: Int, y: Int) {
        // All five angles and both hand stacks are captured before any change, since the restore
        // block below depends on them.
        val yRot = player.method_36454()
        val yBodyRot = player.field_6283
        val yHeadRot = player.field_6241
        val yHeadRotO = player.field_6259
        val xRot = player.method_36455()

        val mainHandItem = player.method_6047()
        val offhandItem = player.method_6079()

        // Face the player forward with empty hands for the preview, then restore the original state
        player.field_6283 = 180f
        player.method_36456(180f)
        player.method_36457(0f)
        player.field_6241 = player.method_36454()
        player.field_6259 = player.method_36454()

        // Both hands are set to the empty stack so held items do not appear in the preview.
        player.method_6122(class_1268.field_5808, class_1799.field_8037)
        player.method_6122(class_1268.field_5810, class_1799.field_8037)

        // Size is 55 divided by player.method_55693(); the rotation applies rotateZ by π followed
        // by a Y rotation of -playerYawRotation, converted from degrees to radians.
        class_490.method_48472(
            guiGraphics,
            x.toFloat(), y.toFloat(),
            55 / player.method_55693(),
            Vector3f(),
            Quaternionf()
                .rotateZ(Math.PI.toFloat())
                .rotateY(-playerYawRotation.toRadians()),
            null,
            player
        )

        // Restores in full; leaving any value changed would alter the real player after the screen
        // closes.
        player.field_6283 = yBodyRot
        player.method_36456(yRot)
        player.method_36457(xRot)
        player.field_6241 = yHeadRot
        player.field_6259 = yHeadRotO
        player.method_6122(class_1268.field_5808, mainHandItem)
        player.method_6122(class_1268.field_5810, offhandItem)
    }

    /**
     * Sends the stored equipped set to the server once on close instead of on each toggle; if the
     * repository has no entry for the player, nothing is sent.
     */
    override fun method_25419() {
        EquippedCosmeticsRepository.playerCosmetics[this.field_22787!!.field_1724!!.method_5667()]?.also {
            ClientPlayNetworking.send(ServerboundEquippedCosmeticsUpdatePacket(it))
        }

        super.method_25419()
    }

    /**
     * Handles list clicks: in inventory mode toggles equip state, in shop mode opens the purchase
     * preview.
     */
    private fun onCosmeticSelected(cosmetic: Cosmetic) {
        // Ignores clicks while a preview is open, because the list must not change the selection
        // mid-purchase.
        if (previewingCosmetic != null) return

        if (activeMode == CosmeticScreenMode.INVENTORY) {
            val playerEquipped = EquippedCosmeticsRepository.getOrCreate(this.field_22787!!.field_1724!!.method_5667())

            // Equipping and unequipping change only local state here; the server learns of it
            // through the packet sent when the screen closes.
            if (playerEquipped.isEquipped(cosmetic)) {
                playerEquipped.unequip(cosmetic)
            } else {
                playerEquipped.equip(cosmetic)
            }
        } else if (activeMode == CosmeticScreenMode.SHOP) {
            // Entering preview disables the list and shows the purchase buttons; the render pass
            // keeps these states in line from then on.
            previewingCosmetic = cosmetic

            cosmeticList.field_22763 = false
            purchaseButton.field_22764 = true
            cancelPurchaseButton.field_22764 = true

            // A null price counts as 0, so such a cosmetic is never marked unaffordable; a price
            // of 500 with a balance of 300 disables the button.
            purchaseButton.isButtonDisabled = creditBalance < (cosmetic.price ?: 0)
        }
    }

    /**
     * Builds a fresh item stack each frame whose custom data compound holds the previewed
     * cosmetic's id under CosmeticModelData, and draws it as the tile icon.
     */
    private fun renderBedrockPreview(guiGraphics: class_332, x: Int, y: Int, screen: AcademyCosmeticScreen, model: BedrockCosmeticModel) {
        val item = class_1799(class_1802.field_8407).apply {
            method_57379(class_9334.field_49628, class_9279.method_57456(class_2487().apply {
                method_10582("CosmeticModelData", screen.previewingCosmetic!!.id)
            }))
        }

        // An offset of 6 centres a 16-pixel item in the 28-pixel tile: 6 + 16 + 6 = 28.
        guiGraphics.method_51427(item, x + 50 + 6, y + 72 + 6)
    }

    /**
     * Draws the model's prepared steveStack directly, at the same inset as the Bedrock path.
     */
    private fun renderCustomPreview(guiGraphics: class_332, x: Int, y: Int, model: CustomModelDataCosmeticModel) {
        val item = model.steveStack
        guiGraphics.method_51427(item, x + 50 + 6, y + 72 + 6)
    }

    companion object {
        /**
         * Layout size used to centre the screen; every widget offset and the drag rectangle are
         * relative to the origin these produce.
         */
        const val BASE_WIDTH = 345
        const val BASE_HEIGHT = 207

        private val background = assetResource("textures/gui/cosmetic/academy/cosmetic_screen_background.png")

        private val purchaseBackground = assetResource("textures/gui/cosmetic/academy/cosmetic_screen_background_purchasing.png")

        private val hatIcon = assetResource("textures/gui/cosmetic/academy/hat_button.png")

        private val faceIcon = assetResource("textures/gui/cosmetic/academy/face_button.png")

        private val neckIcon = assetResource("textures/gui/cosmetic/academy/neck_button.png")

        private val shirtIcon = assetResource("textures/gui/cosmetic/academy/shirt_button.png")

        private val outfitIcon = assetResource("textures/gui/cosmetic/academy/outfit_button.png")

        private val toggleHelmetIcon = assetResource("textures/gui/cosmetic/academy/toggle_helmet.png")

        private val toggleChestplateIcon = assetResource("textures/gui/cosmetic/academy/toggle_chest_plate.png")

        private val toggleLeggingsIcon = assetResource("textures/gui/cosmetic/academy/toggle_leggings.png")

        private val toggleBootsIcon = assetResource("textures/gui/cosmetic/academy/toggle_boots.png")

        private val inventory = assetResource("textures/gui/cosmetic/academy/inventory_button.png")

        private val shop = assetResource("textures/gui/cosmetic/academy/shop_button.png")

        private val creditIcon = assetResource("textures/gui/cosmetic/academy/credit_icon.png")

        private val purchaseButtonIcon = assetResource("textures/gui/cosmetic/academy/purchase_button.png")

        private val cancelPurchaseButtonIcon = assetResource("textures/gui/cosmetic/academy/cancel_button.png")

        private val cosmeticTile = assetResource("textures/gui/cosmetic/academy/cosmetic_tile.png")
    }
}

/*
 * Draws one horizontal row of cosmetic tiles inside a scrolling list and turns clicks on a tile
 * into equip, unequip or purchase actions. Rendering picks a background per purchase state, draws
 * the cosmetic's item icon, then adds an active or hover overlay. Render records the row origin in
 * x and y, and click handling reuses that origin, so clicks line up with whatever was drawn last.
 * Purchased cosmetics are toggled in EquippedCosmeticsRepository before onClickPurchased is told
 * the new state; unpurchased ones go straight to onClickUnpurchased.
 */
package com.dorsalio.deltaclient.gui.cosmetic

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.client.gui.ScrollingWidget
import com.dorsalio.deltaclient.cosmetic.Cosmetic
import com.dorsalio.deltaclient.cosmetic.CosmeticRepository
import com.dorsalio.deltaclient.cosmetic.EquippedCosmetics
import com.dorsalio.deltaclient.cosmetic.EquippedCosmeticsRepository
import com.dorsalio.deltaclient.util.assetResource

import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2487
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_5250
import net.minecraft.class_9279
import net.minecraft.class_9334

class CosmeticRow(
    val cosmetics: List<Cosmetic>,
    val onClickPurchased: (Cosmetic, Boolean) -> Unit,
    val onClickUnpurchased: (Cosmetic) -> Unit,
) : ScrollingWidget.Slot<CosmeticRow>() {


    /**
     * Row origin from the latest render call; it stays 0,0 until the first render.
     */
    private var x = 0
    private var y = 0

    override fun method_37006(): class_5250 {
        // Label reads "<first name> to <last name>"; first() and last() throw on an empty
        // cosmetics list.
        return class_2561.method_43470(cosmetics.first().name).method_27693(" to ")
            .method_27693(cosmetics.last().name)
    }

    override fun method_25343(
        guiGraphics: class_332,
        index: Int,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        mouseX: Int,
        mouseY: Int,
        hovering: Boolean,
        partialTick: Float
    ) {
        this.x = x
        this.y = y
        for ((i, cosmetic) in cosmetics.withIndex()) {
            // Tiles are 25 pixels wide on a 26-pixel stride, leaving a 1-pixel gap; with x = 10,
            // tile 2 starts at 62.
            val elementX = x + i * 26
            val elementY = y + 3

            // An unpurchased cosmetic that cannot be bought gets its own tile ahead of the plain
            // unpurchased one; anything else counts as owned.
            val tile = when {
                CosmeticRepository.isUnpurchased(cosmetic) && !cosmetic.purchaseable -> unpurchaseableCosmeticTile
                CosmeticRepository.isUnpurchased(cosmetic) -> unpurchasedCosmeticTile
                else -> cosmeticTile
            }
            guiGraphics.method_51448().blitk(
                texture = tile,
                x = elementX,
                y = elementY,
                width = 25,
                height = 25
            )

            // The left model builds a fresh stack that carries the cosmetic id under
            // "CosmeticModelData", while the right model supplies a ready-made stack; both icons
            // sit 4 and 6 pixels into the tile.
            cosmetic.displayModel.fold(
                onLeft = { bedModel ->
                    val stack = class_1799(class_1802.field_8407)
                    val component = class_2487().also {
                        it.method_10582("CosmeticModelData", cosmetic.id)
                    }

                    val blockEntityData = class_9279.method_57456(component)
                    stack.method_57379(class_9334.field_49628, blockEntityData)
                    guiGraphics.method_51427(stack, elementX + 4, elementY + 6)
                },
                onRight = { customModel ->

                    guiGraphics.method_51427(customModel.steveStack, elementX + 4, elementY + 6)
                },
            )

            // Throws if no screen is open or the open screen is not a CosmeticScreen; while a
            // cosmetic is being previewed, no tile is marked active.
            val isActive = when (class_310.method_1551().field_1755!!.let { it as CosmeticScreen }.previewedCosmetic) {
                null -> class_310.method_1551().field_1724?.method_5667()?.let {
                    EquippedCosmeticsRepository.playerCosmetics[it]?.isEquipped(cosmetic)
                } == true
                else -> false
            }

            // The active overlay wins over hover, so an equipped tile never shows the hover frame.
            if (isActive) {
                guiGraphics.method_51448().blitk(
                    texture = cosmeticTileActive,
                    x = elementX,
                    y = elementY,
                    width = 25,
                    height = 25
                )
            } else if (isSlotHovered(elementX, elementY, mouseX, mouseY)) {
                guiGraphics.method_51448().blitk(
                    texture = cosmeticTileHover,
                    x = elementX,
                    y = elementY,
                    width = 25,
                    height = 25
                )
            }
        }
    }


    override fun method_25402(mouseX: Double, mouseY: Double, button: Int) : Boolean {
        for ((i, cosmetic) in cosmetics.withIndex()) {
            val elementX = x + i * 26
            val elementY = y + 3
            // Every tile under the pointer is handled, and the click is reported as consumed even
            // when it hit no tile.
            if (isSlotHovered(elementX, elementY, mouseX.toInt(), mouseY.toInt()))
                when (CosmeticRepository.isUnpurchased(cosmetic)) {
                    true -> selectUnpurchasedCosmetic(cosmetic)
                    else -> selectCosmetic(cosmetic)
                }
        }
        return true
    }

    private fun selectUnpurchasedCosmetic(cosmetic: Cosmetic) {
        onClickUnpurchased(cosmetic)
    }

    private fun selectCosmetic(cosmetic: Cosmetic) {
        // Without a local player, nothing is toggled and no callback fires.
        val player = class_310.method_1551().field_1724 ?: return
        val equippedCosmetics = EquippedCosmeticsRepository.playerCosmetics[player.method_5667()]
            ?: EquippedCosmetics(player.method_5667())

        // Stores the set even when it was just created, so the toggle below is kept in the
        // repository.
        EquippedCosmeticsRepository.playerCosmetics[player.method_5667()] = equippedCosmetics

        // Toggles the equipped state, then passes the resulting state to onClickPurchased: false
        // after unequipping, true after equipping.
        when (equippedCosmetics.isEquipped(cosmetic)) {
            true -> {
                equippedCosmetics.unequip(cosmetic)
                onClickPurchased(cosmetic, false)
            }

            else -> {
                equippedCosmetics.equip(cosmetic)
                onClickPurchased(cosmetic, true)
            }
        }
    }

    private fun isSlotHovered(x: Int, y: Int, mouseX: Int, mouseY: Int) : Boolean {
        // Both bounds are inclusive, so a tile at 62 reacts from 62 through 87; the next tile
        // starts at 88.
        return (x <= mouseX && mouseX <= x + 25) && (y <= mouseY && mouseY <= y + 25) == true
    }


    companion object {
        private val cosmeticTile = assetResource("textures/gui/cosmetic/cosmetic_tile.png")
        private val cosmeticTileHover = assetResource("textures/gui/cosmetic/cosmetic_tile_hover.png")
        private val cosmeticTileActive = assetResource("textures/gui/cosmetic/cosmetic_tile_active.png")
        private val unpurchasedCosmeticTile = assetResource("textures/gui/cosmetic/unpurchased_cosmetic_tile.png")
        private val unpurchaseableCosmeticTile = assetResource("textures/gui/cosmetic/unpurchaseable_cosmetic_tile.png")
    }
}

/*
 * Draws one row of up to four cosmetic tiles and handles hover and click hit tests on them.
 * Rendering saves the row's origin in x and y, and getHoveredCosmetic and the click handler
 * rebuild each tile's bounds from that saved origin. Each tile is 28 px square and tiles start 30
 * px apart, which leaves a 2 px gap between them. A cosmetic's icon comes from its displayModel,
 * and an overlay marks it as equipped or hovered.
 */
package com.dorsalio.deltaclient.gui.cosmetic.academy

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.client.gui.ScrollingWidget
import com.dorsalio.deltaclient.cosmetic.Cosmetic
import com.dorsalio.deltaclient.cosmetic.CosmeticRepository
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

class AcademyCosmeticRow(
    val cosmetics: List<Cosmetic>,
    val onClick: (Cosmetic) -> Unit
) : ScrollingWidget.Slot<AcademyCosmeticRow>() {
    /**
     * Both stay 0 until the first render, so any hit test before that uses the origin 0,0.
     */
    private var x = 0
    private var y = 0
    /**
     * Rows built by filterEntries with chunked(4) always hold at least one cosmetic, so first()
     * and last() have something to return.
     */
    override fun method_37006(): class_5250 {
        return class_2561.method_43470(cosmetics.first().name).method_27693(" to ").method_27693(cosmetics.last().name)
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
        isMouseOver: Boolean,
        partialTicks: Float
    ) {
        this.x = x
        this.y = y
        // Indexes here count only cosmetics that are not invisible.
        cosmetics
            .filterNot { CosmeticRepository.isInvisible(it) }
            .forEachIndexed { index, cosmetic ->
                val count = index
                val x = x + (count * 30)
                val y = y + 4

                val matrix = guiGraphics.method_51448()
                blitk(
                    matrix,
                    cosmeticTile,
                    x,
                    y,
                    28,
                    28
                )

                // A bedrock model is shown as a class_1802.field_8407 stack tagged with
                // CosmeticModelData set to the cosmetic id, while a custom model data cosmetic
                // uses its own steveStack. The 6 px offset centres a 16 px item inside the 28 px
                // tile, since 6 + 16 + 6 = 28.
                cosmetic.displayModel.fold(
                    { bedrockCosmeticModel ->
                        val stack = class_1799(class_1802.field_8407)
                        stack.method_57379(class_9334.field_49628, class_9279.method_57456(class_2487().apply {
                            method_10582("CosmeticModelData", cosmetic.id)
                        }))

                        guiGraphics.method_51427(stack, x + 6, y + 6)
                    },
                    { customModelDataCosmeticModel ->
                        val stack = customModelDataCosmeticModel.steveStack
                        guiGraphics.method_51427(stack, x + 6, y + 6)
                    }
                )

                // If there is no local player, or no entry for its method_5667() key in
                // playerCosmetics, the tile counts as not equipped.
                val isActive = class_310.method_1551().field_1724?.let {
                    EquippedCosmeticsRepository.playerCosmetics[it.method_5667()]?.isEquipped(cosmetic)
                } ?: false
                // The equipped overlay wins over hover, so an equipped tile never shows the hover
                // texture.
                when {
                    isActive -> {
                        val matrix = guiGraphics.method_51448()
                        blitk(
                            matrix,
                            cosmeticTileActive,
                            x,
                            y,
                            28,
                            28
                        )
                    }

                    this.isSlotHovered(x, y, mouseX, mouseY) -> {
                        val matrix = guiGraphics.method_51448()
                        blitk(
                            matrix,
                            cosmeticTileHover,
                            x,
                            y,
                            28,
                            28
                        )
                    }
                }

            }

    }

    /**
     * Tile bounds come from the origin saved at the last render, following the same layout as
     * method_25343.
     */
    fun getHoveredCosmetic(mouseX: Int, mouseY: Int): Cosmetic? {
        cosmetics.forEachIndexed { index, cosmetic ->
            val count = index
            val x = x + (count * 30)
            val y = y + 4

            if (isSlotHovered(x, y, mouseX, mouseY)) {
                return cosmetic
            }
        }

        return null
    }

    /**
     * Because tiles don't overlap, at most one onClick fires, and a click in a gap fires none. The
     * method returns true even when no tile was hit.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        cosmetics.forEachIndexed { index, cosmetic ->
            val count = index
            val x = x + (count * 30)
            val y = y + 4

            if (isSlotHovered(x, y, mouseX.toInt(), mouseY.toInt())) {
                onClick(cosmetic)
            }
        }
        return true
    }

    private fun isSlotHovered(x: Int, y: Int, mouseX: Int, mouseY: Int): Boolean {
        // The bounds are inclusive, so a tile at x = 100 covers 100 to 127, which is exactly the
        // 28 px the tile is drawn at.
        return x <= mouseX && mouseX <= x + 27 && y <= mouseY && mouseY <= y + 27
    }

    /**
     * All rows share the same three tile textures: plain, hover and equipped.
     */
    companion object {
        private val cosmeticTile =
            assetResource("textures/gui/cosmetic/academy/cosmetic_tile.png")
        private val cosmeticTileHover =
            assetResource("textures/gui/cosmetic/academy/cosmetic_tile_hover.png")
        private val cosmeticTileActive =
            assetResource("textures/gui/cosmetic/academy/cosmetic_tile_active.png")
    }

}

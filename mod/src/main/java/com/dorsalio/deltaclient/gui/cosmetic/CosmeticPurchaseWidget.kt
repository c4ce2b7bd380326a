/*
 * Shows a purchase bar for one previewed cosmetic: its price, a confirm button and a cancel
 * button, drawn and clickable only while visible is true. Each render recomputes whether confirm
 * is disabled, and the confirm tooltip reads that flag, so it reflects the last drawn frame.
 * Confirming sends PurchaseCosmeticPacket with the player's current EquippedCosmetics, equips the
 * cosmetic locally and clears the preview. Cancelling only clears the preview.
 */
package com.dorsalio.deltaclient.gui.cosmetic

import com.cobblemon.mod.common.api.text.bold
import com.cobblemon.mod.common.client.CobblemonResources
import com.cobblemon.mod.common.client.gui.summary.widgets.SoundlessWidget
import com.cobblemon.mod.common.client.render.drawScaledText
import com.cobblemon.mod.common.util.asTranslated
import com.dorsalio.deltaclient.cosmetic.EquippedCosmetic
import com.dorsalio.deltaclient.cosmetic.EquippedCosmetics
import com.dorsalio.deltaclient.cosmetic.EquippedCosmeticsRepository
import com.dorsalio.deltaclient.currency.CurrencyRepository
import com.dorsalio.deltaclient.network.cosmetic.PurchaseCosmeticPacket
import com.dorsalio.deltaclient.util.assetResource
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332

class CosmeticPurchaseWidget(val pX: Int, val pY: Int) : SoundlessWidget(pX, pY, 141, 34, class_2561.method_43471("deltaclient.ui.cosmetic.purchase")) {
    /**
     * Holds the cosmetic and optional variant on offer. While it is null nothing is drawn and
     * confirm does nothing.
     */
    var previewedCosmetic: EquippedCosmetic? = null
    lateinit var purchaseButton: QuadStateButton
    lateinit var cancelButton: QuadStateButton
    var visible = false

    companion object {
        private val purchaseConfirm = assetResource("textures/gui/cosmetic/purchase_confirm.png")
        private val purchaseCancel = assetResource("textures/gui/cosmetic/purchase_cancel.png")
    }

    init {
        // A variant's purchaseable flag overrides the cosmetic's whenever a variant is set. The
        // tooltip reports an unavailable item first, then the disabled state that rendering set
        // from the balance.
        purchaseButton = QuadStateButton(pX + 19, pY + 4, 50, 25, purchaseConfirm,
            tooltip = {
                val previewedCosmetic = previewedCosmetic ?: return@QuadStateButton null
                val purchaseable = previewedCosmetic.variant?.purchaseable ?: previewedCosmetic.cosmetic.purchaseable
                if (!purchaseable) {
                    "deltaclient.ui.cosmetic.purchase.unavailable".asTranslated()
                } else if (it.isButtonDisabled) {
                    "deltaclient.ui.cosmetic.purchase.insufficient_funds".asTranslated()
                } else {
                    null
                }
            }, clickAction = {
                val previewedCosmetic = previewedCosmetic ?: return@QuadStateButton
                val purchaseable = previewedCosmetic.variant?.purchaseable ?: previewedCosmetic.cosmetic.purchaseable
                if (!purchaseable) {
                    return@QuadStateButton
                }
                val cosmeticId = previewedCosmetic.cosmetic.id
                val cosmeticVariantId = previewedCosmetic.variant?.id

                val equippedCosmetics = EquippedCosmeticsRepository.getOrCreate(class_310.method_1551().field_1724!!.method_5667())
                ClientPlayNetworking.send(PurchaseCosmeticPacket(cosmeticId, cosmeticVariantId, equippedCosmetics))
                // todo: add checks to ensure cosmetic was successfully purchased
                val player = class_310.method_1551().field_1724
                if (player != null) {
                    // Looks up the player's entry in playerCosmetics by method_5667(). If none
                    // exists, a new EquippedCosmetics receives the equip instead.
                    var cosmetics = com.dorsalio.deltaclient.cosmetic.EquippedCosmeticsRepository.playerCosmetics[player.method_5667()]
                    if (cosmetics == null) {
                        cosmetics = EquippedCosmetics(player.method_5667())
                    }
                    cosmetics.equip(previewedCosmetic.cosmetic, previewedCosmetic.variant)
                }
                clearPreview()
            })
        addWidget(purchaseButton)
        // This button has no tooltip, and clicking it only clears the preview, so the bar draws
        // nothing on the next frame.
        cancelButton = QuadStateButton(pX + 72, pY + 4, 50, 25, purchaseCancel, null, {
            clearPreview()
        })
        addWidget(cancelButton)
    }

    /**
     * Checks only the preview, not visible.
     */
    fun hasSelectedCosmetic(): Boolean {
        return previewedCosmetic != null
    }

    fun previewCosmetic(cosmetic: EquippedCosmetic) {
        previewedCosmetic = cosmetic
    }

    fun clearPreview() {
        previewedCosmetic = null
    }

    override fun method_48579(context: class_332, mouseX: Int, mouseY: Int, partialTicks: Float) {
        if (!visible) {
            return
        }
        // Without a preview nothing is drawn, not even the buttons.
        val selectedCosmetic = previewedCosmetic ?: return
        val itemStack = selectedCosmetic.cosmetic
        val itemStackVariant = selectedCosmetic.variant
        // A variant's price replaces the cosmetic's even when the variant's price is null, and in
        // that case no title is drawn.
        val price = if (itemStackVariant != null) itemStackVariant.price else itemStack.price
        val purchaseable = itemStackVariant?.purchaseable ?: itemStack.purchaseable
        // Confirm is disabled when the item is unavailable or its price exceeds
        // CurrencyRepository.get(4). A price of 500 against 300 disables it, 300 against 300 does
        // not, and a null price never disables it by itself.
        purchaseButton.isButtonDisabled = !purchaseable || price != null && price > CurrencyRepository.get(4)
        if (price != null) {
            context.drawScaledText(
                font = CobblemonResources.DEFAULT_LARGE,
                text = "deltaclient.ui.cosmetic.purchase.title".asTranslated(price).bold(),
                x = pX + 3,
                y = this.method_46427() - 10,
                shadow = true
            )
        }
        // The buttons are drawn after the disabled flag is set, so they show this frame's state.
        purchaseButton.method_25394(context, mouseX, mouseY, partialTicks)
        cancelButton.method_25394(context, mouseX, mouseY, partialTicks)
        // Labels sit inside the buttons' areas, which start at pX + 19 and pX + 72.
        context.drawScaledText(
            font = CobblemonResources.DEFAULT_LARGE,
            text = "deltaclient.ui.cosmetic.purchase".asTranslated().bold(),
            x = pX + 26,
            y = this.method_46427() + 11,
            shadow = true
        )
        context.drawScaledText(
            font = CobblemonResources.DEFAULT_LARGE,
            text = "deltaclient.ui.cosmetic.cancel".asTranslated().bold(),
            x = pX + 84,
            y = this.method_46427() + 11,
            shadow = true
        )
    }

    /**
     * While hidden, the click is reported as unhandled and never reaches the buttons.
     */
    override fun method_25402(pMouseX: Double, pMouseY: Double, pButton: Int): Boolean {
        if (!visible) {
            return false
        }
        return super.method_25402(pMouseX, pMouseY, pButton)
    }
}

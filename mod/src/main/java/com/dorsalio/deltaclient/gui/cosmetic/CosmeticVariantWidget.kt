/*
 * Shows a cosmetic's visible variants as a strip of up to four buttons per page, with arrow
 * buttons to move between pages. Clicking a variant toggles whether it is equipped for the local
 * player, and the preview callback is also wired to each button. changeCosmetic resets the strip
 * to page 0. paginate rebuilds two parallel lists, the variants and their buttons, which rendering
 * reads by position, so both must keep the same order and length. Equipped and disabled states are
 * read again from the repositories on every frame.
 */
package com.dorsalio.deltaclient.gui.cosmetic

import com.cobblemon.mod.common.client.gui.summary.widgets.SoundlessWidget
import com.dorsalio.deltaclient.cosmetic.Cosmetic
import com.dorsalio.deltaclient.cosmetic.CosmeticRepository
import com.dorsalio.deltaclient.cosmetic.CosmeticVariant
import com.dorsalio.deltaclient.cosmetic.EquippedCosmeticsRepository
import com.dorsalio.deltaclient.util.assetResource

import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2487
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_9279
import net.minecraft.class_9334

class CosmeticVariantWidget(
    val pX: Int,
    val pY: Int,
    val onPreviewVariant: (Cosmetic, CosmeticVariant) -> Unit
    ) : SoundlessWidget(pX, pY, 141, 34, class_2561.method_43471("deltaclient.ui.cosmetic.variants")) {

    private var cosmetic: Cosmetic? = null
    private var index: Int = 0
    private val variants: MutableList<CosmeticVariant> = mutableListOf()
    private val variantButtons: MutableList<VariantButton> = mutableListOf()

    /**
     * Arrow clicks only step the page by one; paginate shows or hides each arrow so that paging
     * stays within the variant list.
     */
    private var arrowLeftButton: TriStateButton = TriStateButton(pX + 7, pY + 12, 7, 10, arrowLeft, null) {paginate(index - 1)}
        .also { addWidget(it) }

    private var arrowRightButton: TriStateButton = TriStateButton(pX + 129, pY + 12, 7, 10, arrowRight, null) {paginate(index + 1)}
        .also { addWidget(it) }

    var visible: Boolean = true

    fun changeCosmetic(cosmetic: Cosmetic?) {
        this.cosmetic = cosmetic
        paginate(0)
    }

    // Shows up to four visible variants per page, starting at page `index`.
    private fun paginate(index: Int) {
        this.index = index

        // Both arrows are hidden first, so an early return (no cosmetic, or a page past the end)
        // leaves them hidden.
        arrowLeftButton.field_22764 = false
        arrowRightButton.field_22764 = false

        // Old buttons are removed from the children before the lists are cleared, so stale buttons
        // stop receiving clicks.
        variantButtons.forEach { removeWidget(it) }
        variants.clear()
        variantButtons.clear()

        (cosmetic?.variants ?: return)
            .filter { !CosmeticRepository.isInvisible(it) }
            .let { sortVariants(it) }
            .let {
                // A page that starts past the end leaves the strip empty. Example: with 6
                // variants, page 1 gives endIndex = min(8, 6) = 6 and shows items 4 and 5. The
                // left arrow is shown, and the right arrow is hidden because 6 < 6 is false.
                if (it.size <= 4 * index) { return }

                val endIndex = ((4 * index) + 4).coerceAtMost(it.size)
                it.subList(4 * index, endIndex).forEachIndexed { i1, variant ->
                    variants.add(variant)
                    // Slot i sits at pX + 17 + 28·i, so the slots start at offsets 17, 45, 73 and
                    // 101. The last slot ends at 126, just before the right arrow at 129.
                    variantButtons.add(VariantButton(pX + 17 + (i1 * 28), pY + 4, 25, 25, null, { equipVariant(variant, it as VariantButton) }, { button -> onPreviewVariant(cosmetic!!, variant) }))
                }

                variantButtons.forEach { addWidget(it) }

                arrowLeftButton.field_22764 = index != 0
                arrowRightButton.field_22764 = endIndex < it.size
            }
    }

    // Owned variants first, then purchasable ones, then the ones that cannot be purchased; each group by name.
    private fun sortVariants(variants: List<CosmeticVariant>) : List<CosmeticVariant> {
        // A variant counts as purchased whenever isUnpurchased is false, whatever its purchaseable
        // flag says.
        val unpurchaseableCosmetics = variants.filter { CosmeticRepository.isUnpurchased(it) && !it.purchaseable }.sortedBy { it.name }
        val unpurchasedCosmetics = variants.filter { CosmeticRepository.isUnpurchased(it) && it.purchaseable }.sortedBy { it.name }
        val purchasedCosmetics = variants.filter { !CosmeticRepository.isUnpurchased(it) }.sortedBy { it.name }
        return purchasedCosmetics + unpurchasedCosmetics + unpurchaseableCosmetics
    }

    private fun equipVariant(variant: CosmeticVariant, button: VariantButton) {
        if (cosmetic == null) { return }
        val player = class_310.method_1551().field_1724 ?: return
        val uuid = player.method_5667()
        val equippedCosmetics = EquippedCosmeticsRepository.getOrCreate(uuid)

        // The clicked button's state is read before every button is cleared. Clicking an active
        // variant falls back to equip(cosmetic) with no variant; otherwise only the clicked button
        // is marked active.
        val isButtonActive = button.isButtonActive
        variantButtons.forEach { it.isButtonActive = false }

        if (isButtonActive) {
            equippedCosmetics.equip(cosmetic!!)
        } else {
            equippedCosmetics.equip(cosmetic!!, variant)
            button.isButtonActive = true
        }
    }

    override fun method_48579(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        if (!visible) return
        if (cosmetic == null) return
        val player = class_310.method_1551().field_1724 ?: return
        val uuid = player.method_5667()
        val equippedCosmetics = EquippedCosmeticsRepository.getOrCreate(uuid)

        // variants[i1] relies on paginate having filled both lists in the same order.
        variantButtons.forEachIndexed { i1, variantButton ->
            val variant = variants[i1]
            // This overwrites whatever equipVariant set, so the buttons always follow the
            // repository.
            variantButton.isButtonActive = equippedCosmetics.isEquipped(cosmetic!!, variant)
            variantButton.isButtonDisabled = CosmeticRepository.isUnpurchased(variant)
            variantButton.method_25394(guiGraphics, mouseX, mouseY, partialTick)
            // The first branch builds a new stack each frame that carries the cosmetic and variant
            // ids. The second branch draws the given model's steveStack. Both draw at offset (4,
            // 6) inside the button.
            variant.displayModel.fold({
                val item = class_1799(class_1802.field_8407)
                val nbt = class_2487()
                nbt.method_10582("CosmeticModelData", cosmetic!!.id)
                nbt.method_10582("CosmeticVariantData", variant.id)

                item.method_57379(class_9334.field_49628, class_9279.method_57456(nbt))

                guiGraphics.method_51427(item, variantButton.method_46426() + 4, variantButton.method_46427() + 6)
            }, {
                val item = it.steveStack

                guiGraphics.method_51427(item, variantButton.method_46426() + 4, variantButton.method_46427() + 6)
            })
        }

        arrowLeftButton.method_25394(guiGraphics, mouseX, mouseY, partialTick)
        arrowRightButton.method_25394(guiGraphics, mouseX, mouseY, partialTick)
    }

    override fun method_25402(pMouseX: Double, pMouseY: Double, pButton: Int): Boolean {
        if (!visible || cosmetic == null) return false
        // The children are copied first because an arrow click runs paginate, which adds and
        // removes widgets while the list is being iterated. any stops at the first child that
        // handles the click.
        return children.toList().any {
            it.method_25402(pMouseX, pMouseY, pButton)
        }
    }

    companion object {
        private val arrowLeft = assetResource("textures/gui/cosmetic/arrow_left.png")
        private val arrowRight = assetResource("textures/gui/cosmetic/arrow_right.png")
    }
}

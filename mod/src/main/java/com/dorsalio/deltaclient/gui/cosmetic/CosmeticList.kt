/*
 * Lists one category of cosmetics as rows of five in a scrolling widget and draws its own
 * three-pixel scrollbar. filterEntries rebuilds the rows from the constructor's list in the order
 * set by sortCosmetics. Each CosmeticRow receives both click callbacks unchanged.
 */
package com.dorsalio.deltaclient.gui.cosmetic

import com.cobblemon.mod.common.client.gui.ScrollingWidget
import com.dorsalio.deltaclient.cosmetic.Cosmetic
import com.dorsalio.deltaclient.cosmetic.CosmeticCategory
import com.dorsalio.deltaclient.cosmetic.CosmeticRepository
import net.minecraft.class_332
import net.minecraft.class_3532
import net.minecraft.class_5253

class CosmeticList(val pX: Int, pY: Int, val cosmetics: List<Cosmetic>, val onClickPurchased: (Cosmetic, Boolean) -> Unit, val onClickUnpurchased: (Cosmetic) -> Unit) : ScrollingWidget<CosmeticRow>(pY,  pX,139, 166, 27) {
    override fun method_25329(): Int {
        // This x is the left edge of the scrollbar that renderScrollbar draws: pX plus
        // field_22758, minus 7.
        return this.pX + this.field_22758 - 7
    }

    override fun renderScrollbar(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val i = this.method_25329()
        val j = (i + 3)
        // k is the track height. The thumb length l is k*k divided by method_25317, so k = 166 and
        // 332 gives 83, and l is then clamped to 32..k-8.
        val k = this.method_55443() - this.method_46427()
        var l = ((k * k).toFloat() / this.method_25317().toFloat()).toInt()
        l = class_3532.method_15340(l, 32, k - 8)
        // Maps the scroll amount onto the free track (k - l) to get the thumb's top m, which never
        // goes above the track top.
        var m = this.method_25341().toInt() * (k - l) / this.method_25331() + this.method_46427()
        if (m < this.method_46427()) {
            m = this.method_46427()
        }
        context.method_25294(i, this.method_46427() + 3, j, this.method_55443() - 3, class_5253.class_5254.method_27764(255, 58, 150, 182))
        context.method_25294(i, m + 3, j, m + l - 3, class_5253.class_5254.method_27764(255, 252, 252, 252))
    }

    override fun method_44397(context: class_332, mouseX: Int, mouseY: Int, partialTicks: Float, index: Int, x: Int, y: Int, width: Int, height: Int) {
        val entry = this.method_25326(index)
        // The boolean passed is whether this entry equals the result of method_25336().
        entry.method_25343(context, index, x, y, width, height, mouseX, mouseY, this.method_25336() == entry, partialTicks)
    }

    /**
     * Purchased cosmetics come first, then unpurchased ones that can be bought, then unpurchased
     * ones that can't, each group sorted by name. For example, purchased B, buyable A and
     * unbuyable C come out as B, A, C.
     */
    private fun sortCosmetics(cosmetics: List<Cosmetic>): List<Cosmetic> {
        val unpurchaseableCosmetics = cosmetics
            .filter { CosmeticRepository.isUnpurchased(it)
                        && !it.purchaseable }
            .sortedBy { it.name }
        val unpurchasedCosmetics = cosmetics
            .filter { CosmeticRepository.isUnpurchased(it)
                    && it.purchaseable }
            .sortedBy { it.name }
        val purchasedCosmetics = cosmetics
            .filter { !CosmeticRepository.isUnpurchased(it) }
            .sortedBy { it.name }

        return purchasedCosmetics + unpurchasedCosmetics + unpurchaseableCosmetics
    }

    fun filterEntries(category: CosmeticCategory) {
        // Keeps only cosmetics of the given category that CosmeticRepository does not mark
        // invisible.
        val unsortedCosmetics = this.cosmetics.filter { cosmetic ->
            cosmetic.category == category && !CosmeticRepository.isInvisible(cosmetic) }

        val sortedCosmetics = sortCosmetics(unsortedCosmetics)

        // Each row holds up to five cosmetics, so 12 matches give rows of 5, 5 and 2.
        val chunkedCosmetics = sortedCosmetics.chunked(5)

        this.method_25339()
        for (chunk in chunkedCosmetics) {
            this.method_25321(CosmeticRow(chunk, this.onClickPurchased, this.onClickUnpurchased))
        }
    }
}

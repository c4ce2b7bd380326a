/*
 * Shows a scrollable grid of cosmetics for one category, four to a row, with a custom thin
 * scrollbar. filterEntries picks the cosmetics for the category and mode, orders them with
 * sortCosmetics, splits them into groups of four and rebuilds the rows from those groups. Each
 * AcademyCosmeticRow does its own drawing and hit tests, while this list passes render calls,
 * hover queries and clicks down to the right row.
 */
package com.dorsalio.deltaclient.gui.cosmetic.academy

import com.cobblemon.mod.common.client.gui.ScrollingWidget
import com.dorsalio.deltaclient.cosmetic.Cosmetic
import com.dorsalio.deltaclient.cosmetic.CosmeticCategory
import com.dorsalio.deltaclient.cosmetic.CosmeticRepository
import net.minecraft.class_332
import net.minecraft.class_3532
import net.minecraft.class_5253

/**
 * pY is passed to the base constructor before pX, and pX is kept as a field because the scrollbar
 * position is computed from it; each row is 30 high, and every row gets the same onClick.
 */
class AcademyCosmeticList(
    val pX: Int,
    pY: Int,
    val cosmetics: List<Cosmetic>,
    val onClick: (Cosmetic) -> Unit
) : ScrollingWidget<AcademyCosmeticRow>(pY, pX, 128, 140, 30) {

    /**
     * This scrollbar x is also where renderScrollbar starts drawing, so moving it moves both the
     * drawn bar and the value the base class reads from this method.
     */
    override fun method_25329(): Int {
        return pX + field_22758 - 7
    }

    override fun renderScrollbar(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val scrollBarPos = this.method_25329()
        val rightEdge = scrollBarPos + 4
        val scrollHeight = this.method_55443() - this.method_46427()
        // The bar gets shorter as the content grows: with a track of 140 and method_25317() of
        // 560, 140*140/560 = 35, which is then held between 32 and 132.
        var barHeight = ((scrollHeight * scrollHeight).toFloat() / method_25317()).toInt()
        barHeight = class_3532.method_15340(barHeight, 32, scrollHeight - 8)
        // The bar's top moves in proportion to the scroll amount across the track space the bar
        // leaves free (scrollHeight - barHeight), measured from the track top.
        var barTop = this.method_25341().toInt() * (scrollHeight - barHeight) / method_25331() + this.method_46427()
        if (barTop < this.method_46427()) {
            barTop = this.method_46427()
        }

        // The fill is inset 3 px at each end of the bar and spans scrollBarPos+1 to
        // scrollBarPos+4.
        context.method_25294(
            scrollBarPos + 1,
            barTop + 3,
            rightEdge,
            barTop + barHeight - 3,
            class_5253.class_5254.method_27764(255, 252, 252, 252)
        )
    }

    override fun method_44397(
        context: class_332,
        mouseX: Int,
        mouseY: Int,
        partialTick: Float,
        index: Int,
        settingX: Int,
        settingY: Int,
        width: Int,
        height: Int
    ) {
        // The row gets the isMouseOver flag from method_25336(), but AcademyCosmeticRow runs its
        // own per-tile hover test instead.
        val entry = method_25326(index)
        entry.method_25343(
            context,
            index,
            settingX,
            settingY,
            width,
            height,
            mouseX,
            mouseY,
            method_25336() == entry,
            partialTick
        )
    }

    fun getHoveredCosmetic(mouseX: Int, mouseY: Int): Cosmetic? {
        // Only the row under the mouse at the last render is asked: rows scrolled out of view keep
        // the positions they were last drawn at.
        return method_37019()?.getHoveredCosmetic(mouseX, mouseY)
    }

    /**
     * Orders purchased cosmetics first, then unpurchased ones that can be bought, then unpurchased
     * ones that can't, sorting each group by name.
     */
    private fun sortCosmetics(cosmetics: List<Cosmetic>): List<Cosmetic> {
        val unpurchaseableCosmetics =
            cosmetics.filter { CosmeticRepository.isUnpurchased(it) && !it.purchaseable }.sortedBy { it.name }
        val unpurchasedCosmetics =
            cosmetics.filter { CosmeticRepository.isUnpurchased(it) && it.purchaseable }.sortedBy { it.name }
        val purchasedCosmetics = cosmetics.filterNot { CosmeticRepository.isUnpurchased(it) }.sortedBy { it.name }
        return purchasedCosmetics + unpurchasedCosmetics + unpurchaseableCosmetics
    }

    /**
     * INVENTORY shows only owned cosmetics and any other mode shows only unowned ones, so just one
     * part of sortCosmetics' ordering is in play. For example, 10 matches give rows of 4, 4 and 2;
     * no matches give no rows.
     */
    fun filterEntries(category: CosmeticCategory, mode: AcademyCosmeticScreen.CosmeticScreenMode) {
        val filteredCosmetics = this.cosmetics.filter {
            if (mode == AcademyCosmeticScreen.CosmeticScreenMode.INVENTORY) {
                it.category == category && !CosmeticRepository.isInvisible(it) && !CosmeticRepository.isUnpurchased(it)
            } else {
                it.category == category && !CosmeticRepository.isInvisible(it) && CosmeticRepository.isUnpurchased(it)
            }
        }
            .let { sortCosmetics(it) }
            .chunked(4)

        // method_25339 runs before the new rows are added, so switching category or mode rebuilds
        // the list rather than adding to it.
        this.method_25339()
        filteredCosmetics.forEach {
            this.method_25321(AcademyCosmeticRow(it, onClick))
        }
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // While field_22763 is false, the click goes neither to the base class nor to any row.
        if (!this.field_22763) {
            return false
        }
        return super.method_25402(mouseX, mouseY, button)
    }


}

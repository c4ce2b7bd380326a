/*
 * Shows a scrolling five-by-five grid of wardrobe entries with a scrollbar. filter rebuilds the
 * entries from a category, query and set of expanded ids, then scrollTo clamps the row and
 * updateButtons refreshes the fixed set of buttons. Button slot index maps to the entry at row *
 * COLUMNS + index. Each button picks its tile by comparing its entry with equipped(). The
 * scrollbar reads maxRow and row through lambdas and moves the grid through scrollTo.
 *
 * Builds the wardrobe list for one cosmetic category and works out each entry's label, lock state,
 * price, right-click action and tooltip. wardrobeEntries keeps repository cosmetics that match the
 * category, are visible and contain the trimmed query (ignoring case), sorts them, then puts each
 * expanded base's visible variants right after it. The extension properties query
 * CosmeticRepository on every access, so they always reflect its current purchase state.
 */
package com.dorsalio.deltaclient.gui.cosmetic

import com.dorsalio.deltaclient.cosmetic.Cosmetic
import com.dorsalio.deltaclient.cosmetic.CosmeticCategory
import com.dorsalio.deltaclient.cosmetic.CosmeticRepository
import com.dorsalio.deltaclient.cosmetic.EquippedCosmetic
import com.dorsalio.deltaclient.cosmetic.EquippedCosmetics
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_5250
import net.minecraft.class_7919

internal class CosmeticList(
    val x: Int,
    val y: Int,
    private val equipped: () -> EquippedCosmetics,
    onSelect: (EquippedCosmetic) -> Unit
) {
    private val tile = wardrobeTexture("cosmetic_slot")
    private val variantTile = wardrobeTexture("cosmetic_slot_variant")
    private val hoveredTile = wardrobeTexture("cosmetic_slot_hover")
    private val activeTile = wardrobeTexture("cosmetic_slot_active")
    private val lockedIcon = wardrobeTexture("locked")
    private val buyableIcon = wardrobeTexture("buyable")
    private var entries = listOf<EquippedCosmetic>()
    private var expanded = setOf<String>()
    var row = 0
        private set
    /**
     * Number of entry rows, rounded up, minus the visible rows, floored at zero; for example 27
     * entries make 6 rows, so maxRow is 1, while 20 entries give 0.
     */
    private val maxRow get() = maxOf((entries.size + COLUMNS - 1) / COLUMNS - ROWS, 0)
    val barRight get() = scrollbar.right

    /**
     * Placed 139 pixels right of x, which equals GRID_WIDTH. The lambdas let it always see the
     * current maxRow and row.
     */
    private val scrollbar = WardrobeScrollbar(x + 139, y, 139, ROWS, { maxRow }, { row }, ::scrollTo)
    /**
     * Slots are laid out row-major, so index 7 is column 2, row 1, drawn at x + 56, y + 28. Labels
     * start empty until updateButtons sets them.
     */
    val buttons: List<WardrobeButton> = List(COLUMNS * ROWS) { index ->
        WardrobeButton(x + index % COLUMNS * PITCH, y + index / COLUMNS * PITCH, TILE, TILE, class_2561.method_43473(), {
            // Locked entries can still be selected when they carry a purchasePrice.
            entry(index)?.takeIf { !it.locked || it.purchasePrice != null }?.let(onSelect)
        }, { graphics ->
            val cosmetic = entry(index) ?: return@WardrobeButton
            val worn = equipped().get(cosmetic.cosmetic.category)
            // Highlighted when the worn cosmetic matches and either the variant ids match, which
            // includes both being null, or this is the base entry of a cosmetic that is not
            // expanded.
            val selected = worn?.cosmetic?.id == cosmetic.cosmetic.id &&
                (worn.variant?.id == cosmetic.variant?.id ||
                    cosmetic.variant == null && cosmetic.cosmetic.id !in expanded)
            graphics.drawTexture(
                if (method_49606()) hoveredTile else if (selected) activeTile else if (cosmetic.variant != null) variantTile else tile,
                method_46426(),
                method_46427(),
                method_25368(),
                method_25364()
            )
            WardrobeIconRenderer.render(graphics, cosmetic, method_46426() + 5, method_46427() + 5)
            if (cosmetic.locked) {
                val texture = if (cosmetic.purchasePrice != null) buyableIcon else lockedIcon
                graphics.method_51448().method_22903()
                // The offset of 200 on the third axis is set between the push and the pop, so the
                // badge draws over the icon.
                graphics.method_51448().method_46416(0f, 0f, 200f)
                graphics.drawTexture(
                    texture,
                    method_46426() + method_25368() - BADGE_WIDTH - 1,
                    method_46427() + method_25364() - BADGE_HEIGHT - 1,
                    BADGE_WIDTH,
                    BADGE_HEIGHT
                )
                graphics.method_51448().method_22909()
            }
        })
    }

    fun filter(category: CosmeticCategory, query: String, expanded: Set<String> = emptySet(), firstRow: Int = 0) {
        this.expanded = expanded
        entries = wardrobeEntries(category, query, expanded)
        // Ends any drag in progress, so the drag does not carry over into the new entry list.
        endScrollbarDrag()
        scrollTo(firstRow)
    }
    /**
     * For example, with maxRow 1, scrollTo(5) stops at row 1.
     */
    fun scrollTo(firstRow: Int) { row = firstRow.coerceIn(0, maxRow); updateButtons() }
    fun scroll(rows: Int) = scrollTo(row + rows)
    /**
     * Returns null when no button is under the mouse or the slot under it is empty.
     */
    fun itemAt(mouseX: Double, mouseY: Double) = buttons.indexOfFirst { it.method_25405(mouseX, mouseY) }.takeIf { it >= 0 }?.let(::entry)

    /** Scrolls down so that the first variant entry of the given cosmetic becomes visible. */
    fun revealFirstChroma(cosmetic: Cosmetic) {
        val index = entries.indexOfFirst { it.cosmetic == cosmetic && it.variant != null }
        // A missing variant gives -1, so nothing scrolls. At row 0, index 27 is at least 25, so it
        // scrolls to 27 / 5 - 5 + 1 = 1, which puts that entry on the bottom visible row.
        if (index >= (row + ROWS) * COLUMNS) scrollTo(index / COLUMNS - ROWS + 1)
    }

    /**
     * The area covers the grid plus the scrollbar, out to its right edge.
     */
    fun contains(mouseX: Double, mouseY: Double) = mouseX >= x && mouseX < barRight && mouseY >= y && mouseY < y + GRID_HEIGHT
    fun renderScrollbar(graphics: class_332) = scrollbar.render(graphics)
    fun startScrollbarDrag(mouseX: Double, mouseY: Double) = scrollbar.startDrag(mouseX, mouseY)
    fun dragScrollbar(mouseY: Double) = scrollbar.drag(mouseY)
    fun endScrollbarDrag() = scrollbar.endDrag()

    private fun entry(index: Int) = entries.getOrNull(row * COLUMNS + index)
    private fun updateButtons() = buttons.forEachIndexed { index, button ->
        val cosmetic = entry(index)
        button.method_25355(class_2561.method_43470(cosmetic?.displayName.orEmpty()))
        // Empty slots are hidden and disabled, and they get a null tooltip.
        button.field_22764 = cosmetic != null
        button.field_22763 = cosmetic != null
        button.method_47400(cosmetic?.let { class_7919.method_47407(tooltipText(it, it.cosmetic.id in expanded)) })
    }

    companion object {
        private const val COLUMNS = 5
        private const val ROWS = 5
        private const val TILE = 27
        private const val BADGE_WIDTH = 9
        private const val BADGE_HEIGHT = 10
        private const val PITCH = 28
        private const val GRID_WIDTH = COLUMNS * PITCH - 1
        private const val GRID_HEIGHT = ROWS * PITCH - 1
    }
}

// Owned entries first, then purchasable locked ones, then alphabetically by name.
private val catalogueOrder = compareBy<EquippedCosmetic>(
    { it.locked },
    { it.locked && it.purchasePrice == null },
    { it.displayName.lowercase() },
)

val EquippedCosmetic.displayName: String
    get() = variant?.name ?: cosmetic.name

/**
 * Locked when either the cosmetic or the chosen variant is unpurchased, so a variant of an owned
 * cosmetic can still be locked.
 */
val EquippedCosmetic.locked: Boolean
    get() = CosmeticRepository.isUnpurchased(cosmetic) || variant?.let(CosmeticRepository::isUnpurchased) == true

/**
 * Null unless the entry is locked and purchasable; the variant's flag and price take precedence
 * over the cosmetic's, e.g. a locked variant priced -5 yields 0.
 */
val EquippedCosmetic.purchasePrice: Int?
    get() = if (locked && (variant?.purchaseable ?: cosmetic.purchaseable)) {
        when {
            // A variant gets no price while its base cosmetic is still unpurchased.
            variant != null && CosmeticRepository.isUnpurchased(cosmetic) -> null
            else -> (variant?.price ?: cosmetic.price)?.coerceAtLeast(0)
        }
    } else {
        null
    }

/**
 * Only base entries expand, and only when at least one variant is visible.
 */
private val EquippedCosmetic.canExpand: Boolean
    get() = variant == null && cosmetic.variants.orEmpty().any { !CosmeticRepository.isInvisible(it) }

fun EquippedCosmetic.rightClick(shiftDown: Boolean): WardrobeRightClick? = when {
    // Locked and expandable: PREVIEW without shift, PALETTES with it; unlocked and not expandable:
    // null.
    locked && (!shiftDown || !canExpand) -> WardrobeRightClick.PREVIEW
    canExpand -> WardrobeRightClick.PALETTES
    else -> null
}

fun EquippedCosmetic.tooltipText(expanded: Boolean): class_2561 {
    val text = class_2561.method_43470(displayName)
    if (locked) {
        purchasePrice?.let {
            text.method_27693("\n")
                .method_10852(class_2561.method_43470(CosmeticScreen.credits(it)).method_54663(0x4A99D4))
            text.method_27693("\n")
                .method_10852(tooltipClickHint("\u0e20", "purchase"))
        }
        text.method_27693("\n")
            .method_10852(tooltipClickHint("\u0e21", "preview"))
    }
    if (canExpand) {
        text.method_27693("\n")
            .method_10852(
                tooltipClickHint(
                    if (locked) "\u0e38 + \u0e21" else "\u0e21",
                    if (expanded) "hide_palettes" else "show_palettes",
                ),
            )
    }
    return text
}

fun wardrobeEntries(category: CosmeticCategory, query: String, expanded: Set<String> = emptySet()): List<EquippedCosmetic> {
    val bases = CosmeticRepository.cosmetics.values
        .filter { it.category == category && !CosmeticRepository.isInvisible(it) && it.name.contains(query.trim(), true) }
        .map { EquippedCosmetic(it) }
        .sortedWith(catalogueOrder)

    return buildList {
        for (base in bases) {
            add(base)
            // Variants appear only under their own base, so a base dropped by the query also hides
            // its variants.
            if (base.cosmetic.id in expanded) {
                addAll(
                    base.cosmetic.variants.orEmpty()
                        .filterNot(CosmeticRepository::isInvisible)
                        .map { EquippedCosmetic(base.cosmetic, it) }
                        .sortedWith(catalogueOrder),
                )
            }
        }
    }
}

private fun tooltipClickHint(glyph: String, action: String): class_5250 =
    class_2561.method_43470("$glyph ").method_54663(0xFFFFFF).method_10852(wardrobeText(action).method_54663(0x539548))

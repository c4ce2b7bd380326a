/*
 * Builds the wardrobe list for one cosmetic category and works out each entry's label, lock state,
 * price, right-click action and tooltip. wardrobeEntries keeps repository cosmetics that match the
 * category, are visible and contain the trimmed query (ignoring case), sorts them, then puts each
 * expanded base's visible variants right after it. The extension properties query
 * CosmeticRepository on every access, so they always reflect its current purchase state.
 */
package com.dorsalio.deltaclient.gui.cosmetic

import com.dorsalio.deltaclient.cosmetic.CosmeticCategory
import com.dorsalio.deltaclient.cosmetic.CosmeticRepository
import com.dorsalio.deltaclient.cosmetic.EquippedCosmetic

import net.minecraft.class_2561
import net.minecraft.class_5250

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

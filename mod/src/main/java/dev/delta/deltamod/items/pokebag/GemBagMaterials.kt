/*
 * Defines which items Gem Bags accept and how each storage block maps back to its loose item. A
 * lazily built loose-to-block map is inverted lazily into a block-to-loose map. The material
 * function uses that inverse, returning the loose item for a known block and anything else
 * unchanged. The accepts function rejects empty stacks, then takes any stack that is in the
 * gem-bag tag, is either side of the map, or is an underground block.
 */
package dev.delta.deltamod.items.pokebag

import com.cobblemon.mod.common.CobblemonItems
import dev.delta.deltamod.blocks.UndergroundMaterials
import dev.delta.deltamod.items.DeltaItems
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2960
import net.minecraft.class_6862
import net.minecraft.class_7924

/**
 * Materials that Gem Bags can hold. Loose items are the canonical
 * representation: [material] maps a storage block back to its loose item.
 */
object GemBagMaterials {

    /**
     * Tag key named delta:gem_bag_items, so items tagged through data can be accepted without
     * adding them to the map.
     */
    private val gemBagItems: class_6862<class_1792> =
        class_6862.method_40092(class_7924.field_41197, class_2960.method_60655("delta", "gem_bag_items"))

    /**
     * Keys are loose items and values are their storage blocks. Being lazy, the map reads the
     * other item holders only on first use.
     */
    val storageBlocks: Map<class_1792, class_1792> by lazy {
        buildMap {
            // The shared entries go in first, so a later put with the same loose item replaces the
            // shared block.
            putAll(UndergroundMaterials.STORAGE_BLOCKS)

            // --- Vanilla materials ---
            put(class_1802.field_8713,  class_1802.field_8797)
            put(class_1802.field_33400, class_1802.field_33505)
            put(class_1802.field_33402, class_1802.field_33507)
            put(class_1802.field_33401, class_1802.field_33506)
            put(class_1802.field_8620,  class_1802.field_8773)
            put(class_1802.field_8695,  class_1802.field_8494)
            put(class_1802.field_27022, class_1802.field_27071)
            put(class_1802.field_22020, class_1802.field_22018)
            put(class_1802.field_8477,  class_1802.field_8603)
            put(class_1802.field_8687,  class_1802.field_8733)
            put(class_1802.field_8759,  class_1802.field_8055)
            put(class_1802.field_8725,  class_1802.field_8793)

            // --- Delta ---
            put(DeltaItems.RAW_CRYSTAL, DeltaItems.RAW_CRYSTAL_BLOCK)

            // --- Cobblemon evolution stones ---
            put(CobblemonItems.FIRE_STONE,    CobblemonItems.FIRE_STONE_BLOCK)
            put(CobblemonItems.WATER_STONE,   CobblemonItems.WATER_STONE_BLOCK)
            put(CobblemonItems.THUNDER_STONE, CobblemonItems.THUNDER_STONE_BLOCK)
            put(CobblemonItems.LEAF_STONE,    CobblemonItems.LEAF_STONE_BLOCK)
            put(CobblemonItems.MOON_STONE,    CobblemonItems.MOON_STONE_BLOCK)
            put(CobblemonItems.SUN_STONE,     CobblemonItems.SUN_STONE_BLOCK)
            put(CobblemonItems.SHINY_STONE,   CobblemonItems.SHINY_STONE_BLOCK)
            put(CobblemonItems.DUSK_STONE,    CobblemonItems.DUSK_STONE_BLOCK)
            put(CobblemonItems.DAWN_STONE,    CobblemonItems.DAWN_STONE_BLOCK)
            put(CobblemonItems.ICE_STONE,     CobblemonItems.ICE_STONE_BLOCK)
        }
    }

    /** Normalise any material item to its loose-item form. */
    fun material(item: class_1792): class_1792 = looseItems[item] ?: item

    /** True if [stack] can be stored in a Gem Bag. */
    fun accepts(stack: class_1799): Boolean =
        !stack.method_7960() && (
            stack.method_31573(gemBagItems) ||
            storageBlocks.containsKey(stack.method_7909()) ||
            looseItems.containsKey(stack.method_7909()) ||
            stack.method_7909() in undergroundBlocks
        )

    // -------------------------------------------------------------------------
    // Internals
    // -------------------------------------------------------------------------

    private val looseItems: Map<class_1792, class_1792> by lazy {
        // When two loose items share one block, associate keeps the later entry. For example,
        // material(FIRE_STONE_BLOCK) gives FIRE_STONE, while material(FIRE_STONE) finds no key and
        // returns FIRE_STONE itself.
        storageBlocks.entries.associate { (loose, block) -> block to loose }
    }

    private val undergroundBlocks: HashSet<class_1792> by lazy {
        // Each underground block is turned into its item form so it can be compared with the
        // result of method_7909 in accepts.
        UndergroundMaterials.ALL_BLOCKS.values.mapTo(HashSet()) { it.method_8389() }
    }
}

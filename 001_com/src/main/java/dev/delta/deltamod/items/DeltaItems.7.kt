/*
 * Creates and registers the mod's items the first time the object is loaded, then connects some of
 * them to game systems. Most properties call a register helper, which registers a new item under
 * an id built from "delta" and the given name, then appends the item to ALL. These calls run in
 * declaration order while the object initialises. init() runs after that and adds fuel burn times,
 * compost chances, five aliases for renamed bag ids and one map entry for the air lock door.
 * cushion() returns one of the five cushion items by colour, using a lazily built map.
 */
package dev.delta.deltamod.items

import net.fabricmc.fabric.api.event.registry.FabricRegistry
import net.fabricmc.fabric.api.registry.CompostingChanceRegistry
import net.fabricmc.fabric.api.registry.FuelRegistry
import net.minecraft.class_1767
import net.minecraft.class_1792
import net.minecraft.class_2248
import net.minecraft.class_2378
import net.minecraft.class_2960
import net.minecraft.class_5620
import net.minecraft.class_7923

@Suppress("MemberVisibilityCanBePrivate")
object DeltaItems {
    /**
     * Every register helper appends to this list during object initialisation, so it must stay
     * declared above the first property that calls a helper. If it were moved lower, it would
     * still be null when those calls run, and the append would throw.
     */
    private val ALL = mutableListOf<class_1792>()

    // Custom items
    private val AIR_LOCK_DOOR = AirLockDoorItem(class_1792.class_1793()).also { ALL += it }

    // Block items
    private val PALE_OAK_SAPLING = registerBlock("pale_oak_sapling", DeltaBlocks.PALE_OAK_SAPLING, SAPLING)
    private val PALE_OAK_LEAVES = registerBlock("pale_oak_leaves", DeltaBlocks.PALE_OAK_LEAVES, LEAVES)
    private val POPLAR_SAPLING = registerBlock("poplar_sapling", DeltaBlocks.POPLAR_SAPLING, SAPLING)
    private val RED_POPLAR_LEAVES = registerBlock("red_poplar_leaves", DeltaBlocks.RED_POPLAR_LEAVES, LEAVES)
    private val ORANGE_POPLAR_LEAVES = registerBlock("orange_poplar_leaves", DeltaBlocks.ORANGE_POPLAR_LEAVES, LEAVES)
    private val YELLOW_POPLAR_LEAVES = registerBlock("yellow_poplar_leaves", DeltaBlocks.YELLOW_POPLAR_LEAVES, LEAVES)
    private val BUSH = registerBlock("bush", DeltaBlocks.BUSH, SHORT_GRASS)
    private val FIREFLY_BUSH = registerBlock("firefly_bush", DeltaBlocks.FIREFLY_BUSH, SHORT_GRASS)
    private val CACTUS_FLOWER = registerBlock("cactus_flower", DeltaBlocks.CACTUS_FLOWER, DANDELION)
    /**
     * The trailing true sets requiresClaim, which registerBlock passes into SimpleDeltaBlockItem.
     * Every other block item here uses the false default.
     */
    private val SHORT_DRY_GRASS = registerBlock("short_dry_grass", DeltaBlocks.SHORT_DRY_GRASS, SHORT_GRASS, true)
    private val TALL_DRY_GRASS = registerBlock("tall_dry_grass", DeltaBlocks.TALL_DRY_GRASS, TALL_GRASS, true)
    private val WILDFLOWERS = registerBlock("wildflowers", DeltaBlocks.WILDFLOWERS, DANDELION)
    private val LEAF_LITTER = registerBlock("leaf_litter", DeltaBlocks.LEAF_LITTER, FLOWERING_AZALEA)
    private val RED_SHRUB = registerBlock("red_shrub", DeltaBlocks.RED_SHRUB, AZALEA)
    private val PALE_MOSS_BLOCK = registerBlock("pale_moss_block", DeltaBlocks.PALE_MOSS_BLOCK, MOSS_BLOCK)
    private val PALE_MOSS_CARPET = registerBlock("pale_moss_carpet", DeltaBlocks.PALE_MOSS_CARPET, MOSS_CARPET)
    private val PALE_HANGING_MOSS = registerBlock("pale_hanging_moss", DeltaBlocks.PALE_HANGING_MOSS, HANGING_ROOTS)
    private val SHELF_MUSHROOM = registerBlock("shelf_mushroom", DeltaBlocks.SHELF_MUSHROOM, RED_MUSHROOM)

    // Shelves
    private val ACACIA_SHELF = registerBlock("acacia_shelf", DeltaBlocks.ACACIA_SHELF, SHELF)
    /**
     * All eleven shelves share the same fallback, and init() gives each of them a burn time of
     * 300.
     */
    private val BAMBOO_SHELF = registerBlock("bamboo_shelf", DeltaBlocks.BAMBOO_SHELF, SHELF)
    private val BIRCH_SHELF = registerBlock("birch_shelf", DeltaBlocks.BIRCH_SHELF, SHELF)
    private val CHERRY_SHELF = registerBlock("cherry_shelf", DeltaBlocks.CHERRY_SHELF, SHELF)
    private val DARK_OAK_SHELF = registerBlock("dark_oak_shelf", DeltaBlocks.DARK_OAK_SHELF, SHELF)
    private val JUNGLE_SHELF = registerBlock("jungle_shelf", DeltaBlocks.JUNGLE_SHELF, SHELF)
    private val MANGROVE_SHELF = registerBlock("mangrove_shelf", DeltaBlocks.MANGROVE_SHELF, SHELF)
    private val OAK_SHELF = registerBlock("oak_shelf", DeltaBlocks.OAK_SHELF, SHELF)
    private val PALE_OAK_SHELF = registerBlock("pale_oak_shelf", DeltaBlocks.PALE_OAK_SHELF, SHELF)
    private val POPLAR_SHELF = registerBlock("poplar_shelf", DeltaBlocks.POPLAR_SHELF, SHELF)
    private val SPRUCE_SHELF = registerBlock("spruce_shelf", DeltaBlocks.SPRUCE_SHELF, SHELF)

    /**
     * Cushions are built directly rather than through a register helper, so this code neither
     * registers them nor adds them to ALL.
     */
    val BLUE_CUSHION = CushionItem(DeltaBlocks.BLUE_CUSHION, class_1792.class_1793())
    val BROWN_CUSHION = CushionItem(DeltaBlocks.BROWN_CUSHION, class_1792.class_1793())
    val GREEN_CUSHION = CushionItem(DeltaBlocks.GREEN_CUSHION, class_1792.class_1793())
    val RED_CUSHION = CushionItem(DeltaBlocks.RED_CUSHION, class_1792.class_1793())
    val BLACK_CUSHION = CushionItem(DeltaBlocks.BLACK_CUSHION, class_1792.class_1793())

    /**
     * The map is built on first use, when the five cushion properties above already hold their
     * items. Each of the five colour constants maps to exactly one cushion.
     */
    private val cushions: Map<class_1767, CushionItem> by lazy {
        mapOf(
            class_1767.field_7966 to BLUE_CUSHION, class_1767.field_7957 to BROWN_CUSHION, class_1767.field_7942 to GREEN_CUSHION,
            class_1767.field_7964 to RED_CUSHION, class_1767.field_7963 to BLACK_CUSHION,
        )
    }

    /**
     * getValue throws NoSuchElementException for a colour outside the five mapped ones, rather
     * than returning null.
     */
    fun cushion(color: class_1767): CushionItem = cushions.getValue(color)

    /**
     * Calling this first triggers the object's initialisation, so every property above, and every
     * registration it makes, exists before the code below runs.
     */
    fun init() {
        // Fuel burn time is given in game ticks, so 300 ticks is fifteen seconds at 20 ticks per
        // second.
        listOf(
            ACACIA_SHELF, BAMBOO_SHELF, BIRCH_SHELF, CHERRY_SHELF,
            DARK_OAK_SHELF, JUNGLE_SHELF, MANGROVE_SHELF, OAK_SHELF,
            PALE_OAK_SHELF, POPLAR_SHELF, SPRUCE_SHELF
        ).forEach { FuelRegistry.INSTANCE.add(it, 300) }

        // Cushions burn for 50 ticks, a sixth of a shelf's time. Reading cushions.values here
        // builds the lazy map if cushion() has not been called yet.
        cushions.values.forEach { FuelRegistry.INSTANCE.add(it, 50) }

        // The cast exposes Fabric's alias API on the same registry that the register helpers write
        // to.
        val registry = class_7923.field_41178 as FabricRegistry
        // After each alias, a lookup by the old bag id resolves to the item registered under the
        // new id.
        addBagAlias(registry, "small_poke_bag", "small_bag")
        addBagAlias(registry, "medium_poke_bag", "medium_bag")
        addBagAlias(registry, "large_poke_bag", "large_bag")
        addBagAlias(registry, "huge_poke_bag", "huge_bag")
        addBagAlias(registry, "giant_poke_bag", "giant_bag")

        // These sixteen plant items get a 0.3 compost chance, so roughly three in ten of them put
        // into a composter raise its level.
        listOf(
            PALE_OAK_LEAVES, RED_POPLAR_LEAVES, ORANGE_POPLAR_LEAVES,
            YELLOW_POPLAR_LEAVES, PALE_OAK_SAPLING, POPLAR_SAPLING, LEAF_LITTER,
            BUSH, FIREFLY_BUSH, CACTUS_FLOWER, SHORT_DRY_GRASS, TALL_DRY_GRASS, WILDFLOWERS,
            RED_SHRUB, PALE_MOSS_CARPET, PALE_HANGING_MOSS
        ).forEach { CompostingChanceRegistry.INSTANCE.add(it, 0.3f) }

        // The mushroom and the full moss block get the higher 0.65 chance, while the moss carpet
        // stays in the 0.3 group above.
        CompostingChanceRegistry.INSTANCE.add(SHELF_MUSHROOM, 0.65f)
        CompostingChanceRegistry.INSTANCE.add(PALE_MOSS_BLOCK, 0.65f)

        // The map returned by comp_1982 is changed in place through index assignment, so every
        // reader of that same map sees the AIR_LOCK_DOOR entry. Any existing entry for that key is
        // replaced.
        val collect = class_5620.field_27776.comp_1982()
        collect[AIR_LOCK_DOOR] = class_5620.field_27782
    }

    // Maps an old delta item id onto its new one
    private fun addBagAlias(registry: FabricRegistry, oldId: String, newId: String) {
        // Both ids use the same "delta" first argument and differ only in the second, for example
        // "small_poke_bag" becomes "small_bag".
        registry.addAlias(class_2960.method_60655("delta", oldId), class_2960.method_60655("delta", newId))
    }

    // ==============================================================================================
    //  REGISTERING
    // ==============================================================================================

    fun registerBlock(id: String, block: class_2248, fallback: class_1792, requiresClaim: Boolean = false): SimpleDeltaBlockItem =
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("delta", id), SimpleDeltaBlockItem(block, fallback, requiresClaim))
            .also { ALL.add(it) }

    /**
     * The item comes back typed as T, so callers keep its concrete type instead of the base item
     * type.
     */
    fun <T : class_1792> registerItem(id: String, item: T): T =
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("delta", id), item)
            .also { ALL.add(it) }

    /**
     * The helpers from here down differ only in the item class they construct. Each one registers
     * under a "delta" id and appends to ALL in the same way, so a new item kind can follow this
     * pattern.
     */
    fun registerSign(id: String, sign: class_2248, wallSign: class_2248, fallback: class_1792): SimpleDeltaSignItem =
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("delta", id), SimpleDeltaSignItem(sign, wallSign, fallback))
            .also { ALL.add(it) }

    fun registerHangingSign(id: String, sign: class_2248, wallSign: class_2248, fallback: class_1792): SimpleDeltaHangingSignItem =
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("delta", id), SimpleDeltaHangingSignItem(sign, wallSign, fallback))
            .also { ALL.add(it) }

    fun registerStandingAndWall(id: String, block: class_2248, wallBlock: class_2248, fallback: class_1792): SimpleDeltaStandingAndWallBlockItem =
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("delta", id), SimpleDeltaStandingAndWallBlockItem(block, wallBlock, fallback))
            .also { ALL.add(it) }

    fun registerWaterLily(id: String, block: class_2248, fallback: class_1792): SimpleDeltaPlaceOnWaterBlockItem =
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("delta", id), SimpleDeltaPlaceOnWaterBlockItem(block, fallback))
            .also { ALL.add(it) }

    /**
     * Like the other helpers, this returns the registered item so the result can be stored
     * directly in a property.
     */
    fun registerDoubleBlockItem(id: String, block: class_2248, fallback: class_1792): SimpleDeltaDoubleHighBlockItem =
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("delta", id), SimpleDeltaDoubleHighBlockItem(block, fallback))
            .also { ALL.add(it) }

}

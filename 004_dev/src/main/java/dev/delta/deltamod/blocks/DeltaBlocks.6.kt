/*
 * Holds the mod's block instances as typed singleton properties that stay unset until they are
 * assigned from inside this object, because every setter is private. Other code reads the fields
 * directly, so each read has to come after that assignment. A lateinit property that is read while
 * unset throws UninitializedPropertyAccessException instead of returning null. The groups share no
 * state beyond the object itself, and the only derived value, SHELVES, is rebuilt from the shelf
 * fields on every access.
 */
package dev.delta.deltamod.blocks

/**
 * As a Kotlin object this is a single instance per class loader, so every reader sees the same
 * fields, with no copy per world or per player.
 */
object DeltaBlocks {
    // ── Copper ────────────────────────────────────────────────────────────────
    lateinit var EXPOSED_COPPER_LANTERN: WeatheringCopperLanternBlock
        /**
         * The private setter keeps assignment inside this object, so other code can read each
         * block but cannot put in a different instance. The same holds for every property below.
         */
        private set
    lateinit var WEATHERED_COPPER_LANTERN: WeatheringCopperLanternBlock
        private set
    lateinit var OXIDIZED_COPPER_LANTERN: WeatheringCopperLanternBlock
        private set
    lateinit var WAXED_COPPER_LANTERN: SimpleDeltaLanternBlock
        private set
    lateinit var WAXED_EXPOSED_COPPER_LANTERN: SimpleDeltaLanternBlock
        private set
    lateinit var WAXED_WEATHERED_COPPER_LANTERN: SimpleDeltaLanternBlock
        private set
    lateinit var WAXED_OXIDIZED_COPPER_LANTERN: SimpleDeltaLanternBlock
        private set
    /**
     * The standing torch and the wall torch are separate fields of separate types, so any code
     * that links one to the other has to name both.
     */
    lateinit var COPPER_TORCH: SimpleDeltaTorchBlock
        private set
    lateinit var COPPER_WALL_TORCH: SimpleDeltaWallTorchBlock
        private set

    // ── Wool and concrete slabs/stairs ────────────────────────────────────────
    lateinit var WHITE_WOOL_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var WHITE_WOOL_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var WHITE_CONCRETE_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var WHITE_CONCRETE_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var ORANGE_WOOL_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var ORANGE_WOOL_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var ORANGE_CONCRETE_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var ORANGE_CONCRETE_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var MAGENTA_WOOL_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var MAGENTA_WOOL_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var MAGENTA_CONCRETE_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var MAGENTA_CONCRETE_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var LIGHT_BLUE_WOOL_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var LIGHT_BLUE_WOOL_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var LIGHT_BLUE_CONCRETE_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var LIGHT_BLUE_CONCRETE_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var YELLOW_WOOL_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var YELLOW_WOOL_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var YELLOW_CONCRETE_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var YELLOW_CONCRETE_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var LIME_WOOL_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var LIME_WOOL_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var LIME_CONCRETE_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var LIME_CONCRETE_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var PINK_WOOL_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var PINK_WOOL_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var PINK_CONCRETE_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var PINK_CONCRETE_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var GRAY_WOOL_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var GRAY_WOOL_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var GRAY_CONCRETE_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var GRAY_CONCRETE_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var LIGHT_GRAY_WOOL_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var LIGHT_GRAY_WOOL_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var LIGHT_GRAY_CONCRETE_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var LIGHT_GRAY_CONCRETE_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var CYAN_WOOL_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var CYAN_WOOL_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var CYAN_CONCRETE_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var CYAN_CONCRETE_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var PURPLE_WOOL_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var PURPLE_WOOL_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var PURPLE_CONCRETE_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var PURPLE_CONCRETE_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var BLUE_WOOL_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var BLUE_WOOL_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var BLUE_CONCRETE_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var BLUE_CONCRETE_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var BROWN_WOOL_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var BROWN_WOOL_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var BROWN_CONCRETE_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var BROWN_CONCRETE_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var GREEN_WOOL_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var GREEN_WOOL_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var GREEN_CONCRETE_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var GREEN_CONCRETE_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var RED_WOOL_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var RED_WOOL_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var RED_CONCRETE_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var RED_CONCRETE_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var BLACK_WOOL_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var BLACK_WOOL_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var BLACK_CONCRETE_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var BLACK_CONCRETE_STAIRS: SimpleDeltaStairBlock
        private set

    // ── Misc blocks ───────────────────────────────────────────────────────────
    lateinit var BUSH: SpreadingBushBlock
        private set
    lateinit var FIREFLY_BUSH: FireflyBushBlock
        private set
    lateinit var POISONOUS_SEED: PoisonousSeedCropBlock
        private set
    lateinit var VILELET: VileletBlock
        private set
    lateinit var CACTUS_FLOWER: CactusFlowerBlock
        private set
    lateinit var SHORT_DRY_GRASS: DryGrassBlock
        private set
    lateinit var TALL_DRY_GRASS: DryGrassBlock
        private set
    lateinit var WILDFLOWERS: WildflowersBlock
        private set
    lateinit var LEAF_LITTER: LeafLitterBlock
        private set
    lateinit var RED_SHRUB: SimpleDeltaPlantBlock
        private set
    lateinit var PALE_MOSS_BLOCK: PaleMossBlock
        private set
    lateinit var PALE_MOSS_CARPET: MossyCarpetBlock
        private set
    lateinit var PALE_HANGING_MOSS: HangingMossBlock
        private set
    lateinit var SHELF_MUSHROOM: ShelfMushroomBlock
        private set

    // ── Shelves ───────────────────────────────────────────────────────────────
    lateinit var ACACIA_SHELF: ShelfBlock
        private set
    lateinit var BAMBOO_SHELF: ShelfBlock
        private set
    lateinit var BIRCH_SHELF: ShelfBlock
        private set
    lateinit var CHERRY_SHELF: ShelfBlock
        private set
    lateinit var CRIMSON_SHELF: ShelfBlock
        private set
    lateinit var DARK_OAK_SHELF: ShelfBlock
        private set
    lateinit var JUNGLE_SHELF: ShelfBlock
        private set
    lateinit var MANGROVE_SHELF: ShelfBlock
        private set
    lateinit var OAK_SHELF: ShelfBlock
        private set
    lateinit var PALE_OAK_SHELF: ShelfBlock
        private set
    lateinit var POPLAR_SHELF: ShelfBlock
        private set
    lateinit var SPRUCE_SHELF: ShelfBlock
        private set
    lateinit var WARPED_SHELF: ShelfBlock
        private set

    /**
     * The custom getter builds a new list on every access, so two reads never return the same List
     * instance. Each read touches all thirteen lateinit fields, and if any shelf is still unset
     * the whole read throws. For example, reading SHELVES when only OAK_SHELF has been assigned
     * fails on ACACIA_SHELF, the first element, before any list is made. Elements keep the order
     * written here, so index 8 is always OAK_SHELF.
     */
    val SHELVES: List<ShelfBlock>
        get() = listOf(
            ACACIA_SHELF,
            BAMBOO_SHELF,
            BIRCH_SHELF,
            CHERRY_SHELF,
            CRIMSON_SHELF,
            DARK_OAK_SHELF,
            JUNGLE_SHELF,
            MANGROVE_SHELF,
            OAK_SHELF,
            PALE_OAK_SHELF,
            POPLAR_SHELF,
            SPRUCE_SHELF,
            WARPED_SHELF
        )
}

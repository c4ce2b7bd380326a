/*
 * Keeps one private slot in a single object for each custom block: building sets, plants, logs,
 * leaves, glass, crystals and themed stone. Each slot is typed with the block class that block
 * uses. Every slot is lateinit, so the object holds no block instances until code inside it
 * assigns them. Reading a slot before that throws UninitializedPropertyAccessException. The slots
 * are private, so only members of this object can read or assign them, or test them with
 * ::NAME.isInitialized. No declaration has an initializer, so the order of the declarations sets
 * up no dependency between them.
 */
package dev.delta.deltamod.blocks

/**
 * As a Kotlin object there is one instance per class loader, created on first access, and creating
 * it builds no blocks, because every slot starts out unset.
 */
object DeltaBlocks {
    /**
     * A lateinit slot accepts only a non-null value of its declared type or a subtype. It can
     * never be set back to null, so once assigned it stays usable until it is reassigned.
     */
    private lateinit var DEEP_SEA_BLOCK: SimpleDeltaBlock
    private lateinit var DEEP_SEA_COBBLESTONE: SimpleDeltaBlock
    private lateinit var DEEP_SEA_MOSS_BLOCK: SimpleDeltaBlock

    /**
     * The glowing variants share SimpleDeltaBlock with the plain ones, so the declared type does
     * not tell them apart. Any difference has to come from how each instance is built.
     */
    private lateinit var GLOWING_DEEP_SEA_MOSS_BLOCK: SimpleDeltaBlock
    private lateinit var DEEP_SEA_FULL_MOSS_BLOCK: SimpleDeltaBlock
    private lateinit var GLOWING_DEEP_SEA_FULL_MOSS_BLOCK: SimpleDeltaBlock

    /**
     * The pad and the lily are declared with different classes, SimpleWaterLilyBlock and
     * DeepSeaLilyBlock. To swap them, their declared types must change too.
     */
    private lateinit var DEEP_SEA_LILY_PAD: SimpleWaterLilyBlock
    private lateinit var DEEP_SEA_LILY: DeepSeaLilyBlock

    /**
     * One class, DeepSeaMushroomBlock, covers both mushroom colours, so a change to it affects
     * both slots.
     */
    private lateinit var BLUE_MUSHROOM: DeepSeaMushroomBlock
    private lateinit var PURPLE_MUSHROOM: DeepSeaMushroomBlock
    private lateinit var DEEP_SEA_CRYSTAL_CLUSTER: DeepSeaCrystalClusterBlock

    private lateinit var CRYSTAL_GRASS: SimpleDeltaBushBlock

    /**
     * Both large crystal colours share LargeCrystalBlock, in the same way as the mushrooms above.
     */
    private lateinit var LARGE_BLUE_CRYSTAL: LargeCrystalBlock
    private lateinit var LARGE_PURPLE_CRYSTAL: LargeCrystalBlock

    private lateinit var DESERT_SAND: DesertSandBlock
    private lateinit var POINTED_CRYSTAL: PointedCrystalBlock

    private lateinit var CRYSTAL_ORE: CrystalOreBlock
    private lateinit var CRYSTAL_SHARD_BLOCK: SimpleDeltaBlock

    /**
     * A building set is a base SimpleDeltaBlock with slab, stairs and wall slots, each in its own
     * class. The same pattern repeats for the sandstone, sand brick, grove brick, cosmic tile,
     * glimmering brick, metal, ruin and crater sets. The plank sets have no wall slot.
     */
    private lateinit var CRYSTAL_BRICKS: SimpleDeltaBlock
    private lateinit var CRYSTAL_BRICK_SLAB: SimpleDeltaSlabBlock
    private lateinit var CRYSTAL_BRICK_STAIRS: SimpleDeltaStairBlock
    private lateinit var CRYSTAL_BRICK_WALL: SimpleDeltaWallBlock

    private lateinit var CHISELED_CRYSTAL_BRICKS: SimpleDeltaBlock

    private lateinit var RAW_CRYSTAL: SimpleDeltaBlock
    private lateinit var CRYSTAL_TREE_LOG: CrystalTreeLogBlock
    private lateinit var CRYSTAL_TREE_LEAVES: SimpleDeltaBlock
    private lateinit var BUDDING_CRYSTAL: BuddingCrystalBlock

    /**
     * The plain and stripped cyclone logs share SimpleDeltaLogBlock. The same holds for the bloom
     * and forest logs further down.
     */
    private lateinit var CYCLONE_LOG: SimpleDeltaLogBlock
    private lateinit var CYCLONE_LEAVES: SimpleDeltaLeavesBlock
    private lateinit var CYCLONE_PLANKS: SimpleDeltaBlock

    private lateinit var STRIPPED_CYCLONE_LOG: SimpleDeltaLogBlock
    private lateinit var CYCLONE_PLANK_STAIRS: SimpleDeltaStairBlock
    private lateinit var CYCLONE_PLANK_SLAB: SimpleDeltaSlabBlock

    private lateinit var FLOWERING_CYCLONE_LEAVES: SimpleDeltaLeavesBlock
    private lateinit var CYCLONE_VINE: SimpleDeltaVineBlock

    private lateinit var CYCLONE_COBBLESTONE: SimpleDeltaBlock
    /**
     * CHISELED_CYCLONE_STONE has its own class, while CYCLONE_COBBLESTONE and
     * CYCLONE_COBBLED_GRASS next to it are plain SimpleDeltaBlock slots.
     */
    private lateinit var CHISELED_CYCLONE_STONE: ChiseledCycloneStoneBlock
    private lateinit var CYCLONE_COBBLED_GRASS: SimpleDeltaBlock

    private lateinit var CYCLONE_PLANT: CyclonePlantBlock
    private lateinit var CYCLONE_GRASS: SimpleDeltaBushBlock
    private lateinit var CYCLONE_FLOWER_BULB: CycloneFlowerBulbBlock
    private lateinit var WISPHIR_FLOWER: SimpleDeltaFlowerBlock

    /**
     * CrystalGlassBlock is also the type of GLIMMERING_GLASS, so a change to that class reaches
     * both glass slots.
     */
    private lateinit var CRYSTAL_GLASS: CrystalGlassBlock
    private lateinit var FRAMED_CRYSTAL_GLASS: FramedCrystalGlassBlock

    private lateinit var DESERT_SANDSTONE: SimpleDeltaBlock
    private lateinit var DESERT_SANDSTONE_STAIRS: SimpleDeltaStairBlock
    private lateinit var DESERT_SANDSTONE_SLAB: SimpleDeltaSlabBlock
    private lateinit var DESERT_SANDSTONE_WALL: SimpleDeltaWallBlock
    private lateinit var COBBLED_SAND: CobbledDesertSandBlock
    private lateinit var SAND_BRICKS: SimpleDeltaBlock
    /**
     * DESERT_SAND_BRICKS has its own class, while SAND_BRICKS just above it is a plain
     * SimpleDeltaBlock.
     */
    private lateinit var DESERT_SAND_BRICKS: DesertSandBricksBlock

    private lateinit var SAND_BRICK_STAIRS: SimpleDeltaStairBlock
    private lateinit var SAND_BRICK_SLAB: SimpleDeltaSlabBlock
    private lateinit var SAND_BRICK_WALL: SimpleDeltaWallBlock
    private lateinit var CHISELED_DESERT_SANDSTONE: SimpleDeltaBlock
    private lateinit var CRYSTAL_INFUSED_CHISELED_DESERT_SANDSTONE: CrystalInfusedChiseledDesertSandstoneBlock

    /**
     * GLOWING_PLANT uses the same flower class as WISPHIR_FLOWER and several oasis, glimmering and
     * bloom flowers.
     */
    private lateinit var GLOWING_PLANT: SimpleDeltaFlowerBlock

    private lateinit var ANCIENT_GROVE_BRICKS: SimpleDeltaBlock
    private lateinit var ANCIENT_GROVE_BRICK_STAIRS: SimpleDeltaStairBlock
    private lateinit var ANCIENT_GROVE_BRICK_SLAB: SimpleDeltaSlabBlock
    private lateinit var ANCIENT_GROVE_BRICK_WALL: SimpleDeltaWallBlock
    private lateinit var ANCIENT_GROVE_CHISELED_BRICKS: SimpleDeltaBlock
    private lateinit var ANCIENT_GROVE_COBBLESTONE: SimpleDeltaBlock
    private lateinit var ANCIENT_GROVE_CRACKED_BRICKS: SimpleDeltaBlock
    private lateinit var ANCIENT_GROVE_DIRT: SimpleDeltaBlock
    private lateinit var ANCIENT_GROVE_LEAVES: SimpleDeltaLeavesBlock
    private lateinit var ANCIENT_GROVE_LOG: SimpleDeltaLogBlock
    private lateinit var ANCIENT_GROVE_MOSS: SimpleDeltaBlock
    private lateinit var ANCIENT_GROVE_PILLAR: SimpleDeltaBlock
    private lateinit var ANCIENT_GROVE_PLANKS: SimpleDeltaBlock
    private lateinit var ANCIENT_GROVE_PLANK_STAIRS: SimpleDeltaStairBlock
    private lateinit var ANCIENT_GROVE_PLANK_SLAB: SimpleDeltaSlabBlock

    private lateinit var ANCIENT_GROVE_STAKATAKA_EYE: SimpleDeltaBlock
    private lateinit var ANCIENT_GROVE_VINES: SimpleDeltaVineBlock

    private lateinit var COSMIC_TILES: SimpleDeltaBlock
    private lateinit var COSMIC_TILE_STAIRS: SimpleDeltaStairBlock
    private lateinit var COSMIC_TILE_SLAB: SimpleDeltaSlabBlock
    private lateinit var COSMIC_TILE_WALL: SimpleDeltaWallBlock

    private lateinit var COSMIC_PLANKS: SimpleDeltaBlock
    private lateinit var COSMIC_PLANK_STAIRS: SimpleDeltaStairBlock
    private lateinit var COSMIC_PLANK_SLAB: SimpleDeltaSlabBlock

    private lateinit var COSMIC_LOG: SimpleDeltaLogBlock
    /**
     * The three coloured cosmic leaves share one leaves type, so only their assigned instances can
     * differ.
     */
    private lateinit var COSMIC_LEAVES_YELLOW: SimpleDeltaLeavesBlock
    private lateinit var COSMIC_LEAVES_MAGENTA: SimpleDeltaLeavesBlock
    private lateinit var COSMIC_LEAVES_CYAN: SimpleDeltaLeavesBlock
    private lateinit var COSMIC_GRASS_BLOCK: SimpleDeltaBlock
    private lateinit var COSMIC_DIRT: SimpleDeltaBlock
    private lateinit var COSMIC_COBBLESTONE: SimpleDeltaBlock

    private lateinit var COSMIC_SHORT_GRASS: SimpleDeltaBushBlock
    /**
     * COSMIC_SAND and GLIMMERING_SAND share DeltaSandBlock, while DESERT_SAND and FOREST_SAND each
     * have their own sand class.
     */
    private lateinit var COSMIC_SAND: DeltaSandBlock
    /**
     * COSMIC_PLANT is declared with CyclonePlantBlock, the same class as CYCLONE_PLANT. Editing
     * that class changes both plants.
     */
    private lateinit var COSMIC_PLANT: CyclonePlantBlock

    private lateinit var GLIMMERING_TREE_BLOCK: SimpleDeltaBlock
    private lateinit var GLIMMERING_TREE_LOG: SimpleDeltaLogBlock

    private lateinit var GLIMMERING_PLANKS: SimpleDeltaBlock
    private lateinit var GLIMMERING_PLANK_STAIRS: SimpleDeltaStairBlock
    private lateinit var GLIMMERING_PLANK_SLAB: SimpleDeltaSlabBlock

    private lateinit var GLIMMERING_CRYSTAL: GlimmeringCrystalBlock
    private lateinit var GLIMMERING_PLANT: SimpleDeltaFlowerBlock

    private lateinit var GLIMMERING_GLASS: CrystalGlassBlock

    private lateinit var GLIMMERING_SAND: DeltaSandBlock
    /**
     * GLIMMERING_TRAPDOOR and FOREST_TRAPDOOR share SimpleDeltaTrapdoorBlock.
     */
    private lateinit var GLIMMERING_TRAPDOOR: SimpleDeltaTrapdoorBlock

    private lateinit var GLIMMERING_COBBLESTONE: SimpleDeltaBlock
    private lateinit var GLIMMERING_BRICK: SimpleDeltaBlock
    private lateinit var GLIMMERING_BRICK_STAIRS: SimpleDeltaStairBlock
    private lateinit var GLIMMERING_BRICK_SLAB: SimpleDeltaSlabBlock
    private lateinit var GLIMMERING_BRICK_WALL: SimpleDeltaWallBlock

    private lateinit var OASIS_STONE: SimpleDeltaBlock
    private lateinit var MOSSY_OASIS_STONE: SimpleDeltaBlock
    private lateinit var OASIS_MOSS_BLOCK: SimpleDeltaBlock
    private lateinit var CHISELED_MOSSY_OASIS_STONE: SimpleDeltaBlock
    private lateinit var OASIS_NEST_BLOCK: SimpleDeltaBlock
    private lateinit var OASIS_NEST_ROOT: SimpleDeltaBlock
    /**
     * The four petal colours are carpet slots, like the moss, leaf and bloom petal carpets
     * elsewhere in this object.
     */
    private lateinit var BLUE_PETALS: SimpleDeltaCarpetBlock
    private lateinit var ORANGE_PETALS: SimpleDeltaCarpetBlock
    private lateinit var WHITE_PETALS: SimpleDeltaCarpetBlock
    private lateinit var PURPLE_PETALS: SimpleDeltaCarpetBlock
    private lateinit var MARIGOLD: SimpleDeltaFlowerBlock
    private lateinit var LILY: SimpleDeltaFlowerBlock
    private lateinit var LAVENDER: SimpleDeltaFlowerBlock
    private lateinit var OASIS_SHORT_GRASS: SimpleDeltaBushBlock

    private lateinit var STARDUST_GRASS_BLOCK: SimpleDeltaBlock
    private lateinit var STARDUST_SHORT_GRASS: SimpleDeltaBushBlock
    private lateinit var STARDUST_SOIL: SimpleDeltaBlock

    /**
     * This carpet slot sits apart from JUNGLE_DIRT and MOSSY_JUNGLE_DIRT further down. Its
     * position has no effect, because the slots carry no initializers.
     */
    private lateinit var MOSSY_JUNGLE_DIRT_PATCH: SimpleDeltaCarpetBlock

    private lateinit var BLOOM_DIRT: SimpleDeltaBlock
    private lateinit var BLOOM_GRASS_BLOCK: SimpleDeltaBlock
    private lateinit var BLOOM_LOG: SimpleDeltaLogBlock
    private lateinit var STRIPPED_BLOOM_LOG: SimpleDeltaLogBlock
    private lateinit var BLOOM_PLANKS: SimpleDeltaBlock
    private lateinit var BLOOM_PLANK_STAIRS: SimpleDeltaStairBlock
    private lateinit var BLOOM_PLANK_SLAB: SimpleDeltaSlabBlock
    private lateinit var BLOOM_LEAVES: SimpleDeltaLeavesBlock
    private lateinit var FLOWERING_BLOOM_LEAVES: SimpleDeltaLeavesBlock
    private lateinit var BLOOM_VINE: SimpleDeltaVineBlock

    /**
     * The stem, cap and light slots share SimpleDeltaHugeMushroomBlock, while BLOOMSHROOM has its
     * own class.
     */
    private lateinit var BLOOMSHROOM_STEM: SimpleDeltaHugeMushroomBlock
    private lateinit var BLOOMSHROOM_BLOCK: SimpleDeltaHugeMushroomBlock
    private lateinit var BLOOMLIGHT: SimpleDeltaHugeMushroomBlock
    private lateinit var BLOOMSHROOM: BloomshroomBlock

    private lateinit var BLOOM_GRASS: SimpleDeltaBushBlock
    private lateinit var BLOOM_FLOWER_BULB: SimpleDeltaFlowerBlock
    private lateinit var BLOOM_PETAL_CARPET: SimpleDeltaCarpetBlock
    private lateinit var FLORIZIM_FLOWER: SimpleDeltaFlowerBlock

    private lateinit var FOREST_DIRT: SimpleDeltaBlock

    private lateinit var JUNGLE_DIRT: SimpleDeltaBlock
    private lateinit var MOSSY_JUNGLE_DIRT: SimpleDeltaBlock

    private lateinit var FOREST_MOSS_BLOCK: SimpleDeltaBlock
    private lateinit var FOREST_MOSS_CARPET: SimpleDeltaCarpetBlock

    private lateinit var FLOWERING_FOREST_MOSS_BLOCK: SimpleDeltaBlock
    private lateinit var FLOWERING_FOREST_MOSS_CARPET: SimpleDeltaCarpetBlock

    private lateinit var FOREST_COBBLESTONE: SimpleDeltaBlock
    private lateinit var MOSSY_FOREST_COBBLESTONE: SimpleDeltaBlock
    /**
     * FOREST_SAND has its own class. The packed slab and stairs after it use the generic slab and
     * stair classes.
     */
    private lateinit var FOREST_SAND: ForestSandBlock
    private lateinit var PACKED_FOREST_SAND_SLAB: SimpleDeltaSlabBlock
    private lateinit var PACKED_FOREST_SAND_STAIRS: SimpleDeltaStairBlock

    private lateinit var LEAF_CARPET: SimpleDeltaCarpetBlock

    private lateinit var FOREST_LOG: SimpleDeltaLogBlock
    private lateinit var MOSSY_FOREST_LOG: SimpleDeltaLogBlock
    private lateinit var STRIPPED_FOREST_LOG: SimpleDeltaLogBlock
    private lateinit var FOREST_LEAVES: SimpleDeltaLeavesBlock
    private lateinit var FLOWERING_FOREST_LEAVES: SimpleDeltaLeavesBlock
    private lateinit var FOREST_PLANKS: SimpleDeltaBlock
    private lateinit var FOREST_PLANK_SLAB: SimpleDeltaSlabBlock
    private lateinit var FOREST_PLANK_STAIRS: SimpleDeltaStairBlock
    private lateinit var FOREST_TRAPDOOR: SimpleDeltaTrapdoorBlock
    private lateinit var FOREST_TREE_SPROUT: ForestTreeSprout

    private lateinit var FOREST_VINE: SimpleDeltaVineBlock
    private lateinit var FLOWERING_FOREST_VINE: SimpleDeltaVineBlock

    private lateinit var FLOWERING_SHORT_GRASS: SimpleDeltaBushBlock
    private lateinit var FOREST_SHORT_GRASS: SimpleDeltaBushBlock

    private lateinit var METAL_BRICKS: SimpleDeltaBlock
    private lateinit var METAL_BRICK_STAIRS: SimpleDeltaStairBlock
    private lateinit var METAL_BRICK_SLAB: SimpleDeltaSlabBlock
    private lateinit var METAL_BRICK_WALL: SimpleDeltaWallBlock

    private lateinit var METAL_TILE: SimpleDeltaBlock
    /**
     * METAL_LADDER is the only ladder slot, typed SimpleDeltaLadderBlock.
     */
    private lateinit var METAL_LADDER: SimpleDeltaLadderBlock

    private lateinit var RUIN_STONE_BRICKS: SimpleDeltaBlock
    private lateinit var RUIN_STONE_BRICK_STAIRS: SimpleDeltaStairBlock
    private lateinit var RUIN_STONE_BRICK_SLAB: SimpleDeltaSlabBlock
    private lateinit var RUIN_STONE_BRICK_WALL: SimpleDeltaWallBlock
    private lateinit var RUIN_RUBBLE: SimpleDeltaBlock
    private lateinit var RUIN_MOSAIC: SimpleDeltaBlock
    private lateinit var RUIN_COBBLESTONE: SimpleDeltaBlock

    /**
     * This rusted set is declared wall-first, the reverse of the other sets. That changes nothing,
     * since order carries no dependency here.
     */
    private lateinit var RUSTED_METAL_BRICK_WALL: SimpleDeltaWallBlock
    private lateinit var RUSTED_METAL_BRICK_SLAB: SimpleDeltaSlabBlock
    private lateinit var RUSTED_METAL_BRICK_STAIRS: SimpleDeltaStairBlock
    private lateinit var RUSTED_METAL_BRICKS: SimpleDeltaBlock
    private lateinit var RUSTED_METAL_TILE: SimpleDeltaBlock

    private lateinit var CRATER_STONE: SimpleDeltaBlock
    private lateinit var CRATER_STONE_STAIRS: SimpleDeltaStairBlock
    private lateinit var CRATER_STONE_SLAB: SimpleDeltaSlabBlock
    private lateinit var CRATER_STONE_WALL: SimpleDeltaWallBlock
    private lateinit var INNER_CRATER_STONE: SimpleDeltaBlock
    private lateinit var INNER_CRATER_STONE_STAIRS: SimpleDeltaStairBlock
    private lateinit var INNER_CRATER_STONE_SLAB: SimpleDeltaSlabBlock
    private lateinit var INNER_CRATER_STONE_WALL: SimpleDeltaWallBlock

    /**
     * The dark green and light green inner crater sets repeat the four-slot pattern of
     * INNER_CRATER_STONE with the same classes.
     */
    private lateinit var INNER_CRATER_STONE_DARK_GREEN: SimpleDeltaBlock
    private lateinit var INNER_CRATER_STONE_DARK_GREEN_STAIRS: SimpleDeltaStairBlock
    private lateinit var INNER_CRATER_STONE_DARK_GREEN_SLAB: SimpleDeltaSlabBlock
    private lateinit var INNER_CRATER_STONE_DARK_GREEN_WALL: SimpleDeltaWallBlock

    private lateinit var INNER_CRATER_STONE_LIGHT_GREEN: SimpleDeltaBlock
    private lateinit var INNER_CRATER_STONE_LIGHT_GREEN_STAIRS: SimpleDeltaStairBlock
    private lateinit var INNER_CRATER_STONE_LIGHT_GREEN_SLAB: SimpleDeltaSlabBlock
    private lateinit var INNER_CRATER_STONE_LIGHT_GREEN_WALL: SimpleDeltaWallBlock

    /**
     * The molten crater stone has a wall slot but no slab or stairs slot.
     */
    private lateinit var MOLTEN_CRATER_STONE: SimpleDeltaBlock
    private lateinit var MOLTEN_CRATER_STONE_WALL: SimpleDeltaWallBlock

    private lateinit var OUTER_CRATER_WALL: SimpleDeltaWallBlock
    private lateinit var ULTRA_CRATER: SimpleDeltaBlock
    private lateinit var ULTRA_CRATER_STAIRS: SimpleDeltaStairBlock
    private lateinit var ULTRA_CRATER_SLAB: SimpleDeltaSlabBlock
    private lateinit var ULTRA_CRATER_WALL: SimpleDeltaWallBlock
    /**
     * CRATER_SPIRE is the only crater slot with a dedicated class. Every other crater slot uses
     * the generic block, stair, slab and wall types.
     */
    private lateinit var CRATER_SPIRE: CraterSpireBlock
}

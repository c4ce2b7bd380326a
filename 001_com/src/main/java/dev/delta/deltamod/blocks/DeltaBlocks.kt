/*
 * Holds the mod's block instances in one shared place, each exposed as a read-only property typed
 * to the concrete block class it refers to. Callers reach a block through the singleton, as in
 * DeltaBlocks.CRYSTAL_ORE. Because each declared type is the specific subclass rather than a
 * common supertype, any members that subclass adds can be used at the call site without a cast.
 * Properties sit in runs that share a name prefix, and shaped variants (slab, stairs, wall,
 * carpet) use the matching SimpleDelta wrapper types. Every property is a val, so no reference can
 * be reassigned once the object holds it.
 */
package dev.delta.deltamod.blocks

/**
 * As a Kotlin object there is exactly one instance, created on first access to any member, so
 * every read of a given property anywhere in the program yields the same block reference.
 */
object DeltaBlocks {

    // DeltaMod Blocks
    val CHISELED_CRYSTAL_BRICKS: SimpleDeltaBlock
    /**
     * The declared type controls what callers may do with a block: DESERT_SAND_BRICKS has its own
     * class, while SAND_BRICKS further down is a plain SimpleDeltaBlock, so changing either type
     * changes which members compile at every call site.
     */
    val DESERT_SAND_BRICKS: DesertSandBricksBlock
    val COBBLED_SAND: CobbledDesertSandBlock
    /**
     * CrystalGlassBlock is also the type of GLIMMERING_GLASS, so any change to that class affects
     * both properties, not just the crystal family.
     */
    val CRYSTAL_GLASS: CrystalGlassBlock
    val CHISELED_DESERT_SANDSTONE: SimpleDeltaBlock
    val CRYSTAL_INFUSED_CHISELED_DESERT_SANDSTONE: CrystalInfusedChiseledDesertSandstoneBlock
    val CRYSTAL_ORE: CrystalOreBlock
    val CRYSTAL_SHARD_BLOCK: SimpleDeltaBlock
    val DESERT_SAND: DesertSandBlock
    val FRAMED_CRYSTAL_GLASS: FramedCrystalGlassBlock
    val RAW_CRYSTAL: SimpleDeltaBlock
    val SAND_BRICKS: SimpleDeltaBlock
    /**
     * The wall, slab and stairs variants of SAND_BRICKS are separate properties with their own
     * wrapper types, not values derived from the base block, so each one must be kept in step by
     * hand when the family changes.
     */
    val SAND_BRICK_WALL: SimpleDeltaWallBlock
    val SAND_BRICK_SLAB: SimpleDeltaSlabBlock
    val SAND_BRICK_STAIRS: SimpleDeltaStairBlock
    val CRYSTAL_TREE_LOG: CrystalTreeLogBlock
    val CRYSTAL_TREE_LEAVES: SimpleDeltaBlock
    val BUDDING_CRYSTAL: BuddingCrystalBlock
    val DESERT_SANDSTONE: SimpleDeltaBlock
    val DESERT_SANDSTONE_SLAB: SimpleDeltaSlabBlock
    val DESERT_SANDSTONE_STAIRS: SimpleDeltaStairBlock
    val DESERT_SANDSTONE_WALL: SimpleDeltaWallBlock
    val CRYSTAL_BRICKS: SimpleDeltaBlock
    val CRYSTAL_BRICK_SLAB: SimpleDeltaSlabBlock
    val CRYSTAL_BRICK_STAIRS: SimpleDeltaStairBlock
    val CRYSTAL_BRICK_WALL: SimpleDeltaWallBlock
    /**
     * Like BUDDING_CRYSTAL and CRYSTAL_ORE, this entry has its own class, while most crystal
     * building blocks around it share SimpleDeltaBlock.
     */
    val POINTED_CRYSTAL: PointedCrystalBlock
    val FOREST_DIRT: SimpleDeltaBlock
    val JUNGLE_DIRT: SimpleDeltaBlock
    val MOSSY_JUNGLE_DIRT: SimpleDeltaBlock
    val MOSSY_JUNGLE_DIRT_PATCH: SimpleDeltaCarpetBlock
    val OASIS_STONE: SimpleDeltaBlock
    val MOSSY_OASIS_STONE: SimpleDeltaBlock
    val OASIS_MOSS_BLOCK: SimpleDeltaBlock
    val CHISELED_MOSSY_OASIS_STONE: SimpleDeltaBlock
    val OASIS_NEST_BLOCK: SimpleDeltaBlock
    val OASIS_NEST_ROOT: SimpleDeltaBlock
    val BLUE_PETALS: SimpleDeltaCarpetBlock
    val ORANGE_PETALS: SimpleDeltaCarpetBlock
    val WHITE_PETALS: SimpleDeltaCarpetBlock
    val PURPLE_PETALS: SimpleDeltaCarpetBlock
    val MARIGOLD: SimpleDeltaFlowerBlock
    val LILY: SimpleDeltaFlowerBlock
    val LAVENDER: SimpleDeltaFlowerBlock
    val OASIS_SHORT_GRASS: SimpleDeltaBushBlock
    val FOREST_MOSS_BLOCK: SimpleDeltaBlock
    val FOREST_MOSS_CARPET: SimpleDeltaCarpetBlock
    val FLOWERING_FOREST_MOSS_BLOCK: SimpleDeltaBlock
    val FLOWERING_FOREST_MOSS_CARPET: SimpleDeltaCarpetBlock
    val FOREST_COBBLESTONE: SimpleDeltaBlock
    val MOSSY_FOREST_COBBLESTONE: SimpleDeltaBlock
    val FOREST_SAND: ForestSandBlock
    val LEAF_CARPET: SimpleDeltaCarpetBlock
    /**
     * FOREST_LOG, MOSSY_FOREST_LOG and STRIPPED_FOREST_LOG all share SimpleDeltaLogBlock, so
     * nothing in their types distinguishes the stripped or mossy forms; any difference lies in the
     * instances.
     */
    val FOREST_LOG: SimpleDeltaLogBlock
    val FOREST_PLANKS: SimpleDeltaBlock
    val MOSSY_FOREST_LOG: SimpleDeltaLogBlock
    val FOREST_LEAVES: SimpleDeltaLeavesBlock
    val FLOWERING_FOREST_LEAVES: SimpleDeltaLeavesBlock
    val STRIPPED_FOREST_LOG: SimpleDeltaLogBlock
    val FOREST_VINE: SimpleDeltaVineBlock
    val FLOWERING_FOREST_VINE: SimpleDeltaVineBlock
    val FLOWERING_SHORT_GRASS: SimpleDeltaBushBlock
    val FOREST_SHORT_GRASS: SimpleDeltaBushBlock
    val FOREST_TREE_SPROUT: ForestTreeSprout
    val FOREST_PLANK_STAIRS: SimpleDeltaStairBlock
    val FOREST_PLANK_SLAB: SimpleDeltaSlabBlock
    val PACKED_FOREST_SAND_STAIRS: SimpleDeltaStairBlock
    val PACKED_FOREST_SAND_SLAB: SimpleDeltaSlabBlock
    val FOREST_TRAPDOOR: SimpleDeltaTrapdoorBlock
    val DEEP_SEA_BLOCK: SimpleDeltaBlock
    val DEEP_SEA_COBBLESTONE: SimpleDeltaBlock
    val DEEP_SEA_MOSS_BLOCK: SimpleDeltaBlock
    val GLOWING_DEEP_SEA_MOSS_BLOCK: SimpleDeltaBlock
    val DEEP_SEA_FULL_MOSS_BLOCK: SimpleDeltaBlock
    val GLOWING_DEEP_SEA_FULL_MOSS_BLOCK: SimpleDeltaBlock
    val DEEP_SEA_LILY_PAD: SimpleWaterLilyBlock
    val DEEP_SEA_LILY: DeepSeaLilyBlock
    /**
     * BLUE_MUSHROOM and PURPLE_MUSHROOM share DeepSeaMushroomBlock, so code that needs one colour
     * in particular must compare against the property itself, not test the type.
     */
    val BLUE_MUSHROOM: DeepSeaMushroomBlock
    val PURPLE_MUSHROOM: DeepSeaMushroomBlock
    val DEEP_SEA_CRYSTAL_CLUSTER: DeepSeaCrystalClusterBlock
    val CRYSTAL_GRASS: SimpleDeltaBushBlock
    val LARGE_BLUE_CRYSTAL: LargeCrystalBlock
    val LARGE_PURPLE_CRYSTAL: LargeCrystalBlock
    val BLOOM_DIRT: SimpleDeltaBlock
    val BLOOM_GRASS_BLOCK: SimpleDeltaBlock
    val BLOOM_LOG: SimpleDeltaLogBlock
    val STRIPPED_BLOOM_LOG: SimpleDeltaLogBlock
    val BLOOM_PLANKS: SimpleDeltaBlock
    val BLOOM_PLANK_STAIRS: SimpleDeltaStairBlock
    val BLOOM_PLANK_SLAB: SimpleDeltaSlabBlock
    val BLOOM_LEAVES: SimpleDeltaLeavesBlock
    val FLOWERING_BLOOM_LEAVES: SimpleDeltaLeavesBlock
    val BLOOM_VINE: SimpleDeltaVineBlock
    val BLOOMSHROOM: BloomshroomBlock
    /**
     * The stem, cap block and BLOOMLIGHT share SimpleDeltaHugeMushroomBlock, while BLOOMSHROOM
     * above has its own class, so a type check on SimpleDeltaHugeMushroomBlock matches these three
     * but not BLOOMSHROOM.
     */
    val BLOOMSHROOM_STEM: SimpleDeltaHugeMushroomBlock
    val BLOOMSHROOM_BLOCK: SimpleDeltaHugeMushroomBlock
    val BLOOMLIGHT: SimpleDeltaHugeMushroomBlock
    val FLORIZIM_FLOWER: SimpleDeltaFlowerBlock
    val BLOOM_GRASS: SimpleDeltaBushBlock
    val BLOOM_PETAL_CARPET: SimpleDeltaCarpetBlock
    val BLOOM_FLOWER_BULB: SimpleDeltaFlowerBlock
    val CYCLONE_COBBLED_GRASS: SimpleDeltaBlock
    val CYCLONE_COBBLESTONE: SimpleDeltaBlock
    val CHISELED_CYCLONE_STONE: ChiseledCycloneStoneBlock
    val CYCLONE_LOG: SimpleDeltaLogBlock
    val STRIPPED_CYCLONE_LOG: SimpleDeltaLogBlock
    val CYCLONE_PLANKS: SimpleDeltaBlock
    val CYCLONE_PLANK_STAIRS: SimpleDeltaStairBlock
    val CYCLONE_PLANK_SLAB: SimpleDeltaSlabBlock
    val CYCLONE_LEAVES: SimpleDeltaLeavesBlock
    val FLOWERING_CYCLONE_LEAVES: SimpleDeltaLeavesBlock
    val CYCLONE_VINE: SimpleDeltaVineBlock
    val CYCLONE_FLOWER_BULB: CycloneFlowerBulbBlock
    val WISPHIR_FLOWER: SimpleDeltaFlowerBlock
    val CYCLONE_GRASS: SimpleDeltaBushBlock
    /**
     * CyclonePlantBlock is reused for COSMIC_PLANT, so an instance check on this type matches
     * blocks from both the cyclone and cosmic runs.
     */
    val CYCLONE_PLANT: CyclonePlantBlock
    val GLIMMERING_BRICK: SimpleDeltaBlock
    val GLIMMERING_BRICK_STAIRS: SimpleDeltaStairBlock
    val GLIMMERING_BRICK_SLAB: SimpleDeltaSlabBlock
    val GLIMMERING_BRICK_WALL: SimpleDeltaWallBlock
    val GLIMMERING_COBBLESTONE: SimpleDeltaBlock
    val GLIMMERING_GLASS: CrystalGlassBlock
    val GLIMMERING_PLANKS: SimpleDeltaBlock
    val GLIMMERING_PLANK_STAIRS: SimpleDeltaStairBlock
    val GLIMMERING_PLANK_SLAB: SimpleDeltaSlabBlock
    val GLIMMERING_TRAPDOOR: SimpleDeltaTrapdoorBlock
    /**
     * GLIMMERING_SAND and COSMIC_SAND share DeltaSandBlock, whereas DESERT_SAND and FOREST_SAND
     * each have a class of their own.
     */
    val GLIMMERING_SAND: DeltaSandBlock
    val GLIMMERING_TREE_BLOCK: SimpleDeltaBlock
    val GLIMMERING_TREE_LOG: SimpleDeltaLogBlock
    val GLIMMERING_CRYSTAL: GlimmeringCrystalBlock
    val GLIMMERING_PLANT: SimpleDeltaFlowerBlock
    val STARDUST_GRASS_BLOCK: SimpleDeltaBlock
    val STARDUST_SHORT_GRASS: SimpleDeltaBushBlock
    val STARDUST_SOIL: SimpleDeltaBlock
    val COSMIC_TILES: SimpleDeltaBlock
    val COSMIC_TILE_STAIRS: SimpleDeltaStairBlock
    val COSMIC_TILE_SLAB: SimpleDeltaSlabBlock
    val COSMIC_TILE_WALL: SimpleDeltaWallBlock
    val COSMIC_SHORT_GRASS: SimpleDeltaBushBlock
    val COSMIC_SAND: DeltaSandBlock
    val COSMIC_PLANT: CyclonePlantBlock
    val COSMIC_PLANKS: SimpleDeltaBlock
    val COSMIC_PLANK_STAIRS: SimpleDeltaStairBlock
    val COSMIC_PLANK_SLAB: SimpleDeltaSlabBlock
    val COSMIC_LOG: SimpleDeltaLogBlock
    /**
     * The three leaf colours share SimpleDeltaLeavesBlock, so callers can only tell them apart by
     * which property they read.
     */
    val COSMIC_LEAVES_YELLOW: SimpleDeltaLeavesBlock
    val COSMIC_LEAVES_MAGENTA: SimpleDeltaLeavesBlock
    val COSMIC_LEAVES_CYAN: SimpleDeltaLeavesBlock
    val COSMIC_GRASS_BLOCK: SimpleDeltaBlock
    val COSMIC_DIRT: SimpleDeltaBlock
    val COSMIC_COBBLESTONE: SimpleDeltaBlock
    val ANCIENT_GROVE_BRICKS: SimpleDeltaBlock
    val ANCIENT_GROVE_BRICK_STAIRS: SimpleDeltaStairBlock
    val ANCIENT_GROVE_BRICK_SLAB: SimpleDeltaSlabBlock
    val ANCIENT_GROVE_BRICK_WALL: SimpleDeltaWallBlock
    val ANCIENT_GROVE_CHISELED_BRICKS: SimpleDeltaBlock
    val ANCIENT_GROVE_COBBLESTONE: SimpleDeltaBlock
    val ANCIENT_GROVE_CRACKED_BRICKS: SimpleDeltaBlock
    val ANCIENT_GROVE_DIRT: SimpleDeltaBlock
    val ANCIENT_GROVE_LEAVES: SimpleDeltaLeavesBlock
    val ANCIENT_GROVE_LOG: SimpleDeltaLogBlock
    val ANCIENT_GROVE_MOSS: SimpleDeltaBlock
    val ANCIENT_GROVE_PILLAR: SimpleDeltaBlock
    val ANCIENT_GROVE_PLANKS: SimpleDeltaBlock
    val ANCIENT_GROVE_PLANK_STAIRS: SimpleDeltaStairBlock
    val ANCIENT_GROVE_PLANK_SLAB: SimpleDeltaSlabBlock
    val ANCIENT_GROVE_STAKATAKA_EYE: SimpleDeltaBlock
    val ANCIENT_GROVE_VINES: SimpleDeltaVineBlock
    val GLOWING_PLANT: SimpleDeltaFlowerBlock
    val RUSTED_METAL_TILE: SimpleDeltaBlock
    val RUSTED_METAL_BRICKS: SimpleDeltaBlock
    val RUSTED_METAL_BRICK_STAIRS: SimpleDeltaStairBlock
    val RUSTED_METAL_BRICK_SLAB: SimpleDeltaSlabBlock
    val RUSTED_METAL_BRICK_WALL: SimpleDeltaWallBlock
    val RUIN_STONE_BRICKS: SimpleDeltaBlock
    /**
     * Each property name is the public handle that callers read, so renaming or retyping any
     * entry, including this last one, changes every call site that uses it.
     */
    val RUIN_STONE_BRICK_STAIRS: SimpleDeltaStairBlock


}

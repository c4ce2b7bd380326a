/*
 * Holds one read-only reference per block in a single shared object, so every caller reaches the
 * same instance through DeltaBlocks.NAME. Each property is typed with its concrete block class
 * rather than a common supertype, so code using CRYSTAL_ORE, for example, sees CrystalOreBlock
 * members without a cast.
 */
package dev.delta.deltamod.blocks

/**
 * As a Kotlin object, these properties are set once, when the object is first accessed; as vals,
 * none can be reassigned afterwards.
 */
object DeltaBlocks {
    val CHISELED_CRYSTAL_BRICKS: SimpleDeltaBlock

    val DESERT_SAND_BRICKS: DesertSandBricksBlock

    val COBBLED_SAND: CobbledDesertSandBlock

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
     * SAND_BRICKS and this wall, slab and stairs form one material set, with each shape held as
     * its own property of the matching shape type.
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

    val POINTED_CRYSTAL: PointedCrystalBlock

    val FOREST_DIRT: SimpleDeltaBlock

    val JUNGLE_DIRT: SimpleDeltaBlock

    val MOSSY_JUNGLE_DIRT: SimpleDeltaBlock

    /**
     * This patch and the petal entries all share SimpleDeltaCarpetBlock, so code can tell them
     * apart only by which property it reads, not by type.
     */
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

    /**
     * The flowers share one type and the short grass has another, so a caller cannot treat them as
     * the same kind through these declarations alone.
     */
    val MARIGOLD: SimpleDeltaFlowerBlock

    val LILY: SimpleDeltaFlowerBlock

    val LAVENDER: SimpleDeltaFlowerBlock

    val OASIS_SHORT_GRASS: SimpleDeltaBushBlock

    val FOREST_MOSS_BLOCK: SimpleDeltaBlock

    val FOREST_MOSS_CARPET: SimpleDeltaCarpetBlock

    val FLOWERING_FOREST_MOSS_BLOCK: SimpleDeltaBlock

    val FLOWERING_FOREST_MOSS_CARPET: SimpleDeltaCarpetBlock

    val FOREST_COBBLESTONE: SimpleDeltaBlock

}

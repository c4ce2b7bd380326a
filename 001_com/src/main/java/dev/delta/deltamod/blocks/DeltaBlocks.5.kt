/*
 * Holds one shared instance per custom block as read-only properties of a singleton, grouped into
 * bloom, cyclone and glimmering sets. Each property is typed to the block class it uses, such as
 * log, slab, stair, leaves, vine or flower.
 */
package dev.delta.deltamod.blocks

/**
 * As a Kotlin object it is created once, on first access to any member, so every use of a block
 * here refers to the same instance.
 */
object DeltaBlocks {
    // Large purple crystal
    val LARGE_PURPLE_CRYSTAL: LargeCrystalBlock

    // ==================== BLOOM BLOCKS ====================

    val BLOOM_DIRT: SimpleDeltaBlock
    val BLOOM_GRASS_BLOCK: SimpleDeltaBlock
    /**
     * Logs and stripped logs share SimpleDeltaLogBlock, so only the property holding each one
     * tells them apart.
     */
    val BLOOM_LOG: SimpleDeltaLogBlock
    val STRIPPED_BLOOM_LOG: SimpleDeltaLogBlock
    val BLOOM_PLANKS: SimpleDeltaBlock
    val BLOOM_PLANK_STAIRS: SimpleDeltaStairBlock
    val BLOOM_PLANK_SLAB: SimpleDeltaSlabBlock
    val BLOOM_LEAVES: SimpleDeltaLeavesBlock
    val FLOWERING_BLOOM_LEAVES: SimpleDeltaLeavesBlock
    val BLOOM_VINE: SimpleDeltaVineBlock
    /**
     * Only the cap-forming plant has its own class here, while its stem, block and light share
     * SimpleDeltaHugeMushroomBlock.
     */
    val BLOOMSHROOM: BloomshroomBlock
    val BLOOMSHROOM_STEM: SimpleDeltaHugeMushroomBlock
    val BLOOMSHROOM_BLOCK: SimpleDeltaHugeMushroomBlock
    val BLOOMLIGHT: SimpleDeltaHugeMushroomBlock
    val FLORIZIM_FLOWER: SimpleDeltaFlowerBlock
    val BLOOM_GRASS: SimpleDeltaBushBlock
    val BLOOM_PETAL_CARPET: SimpleDeltaCarpetBlock
    val BLOOM_FLOWER_BULB: SimpleDeltaFlowerBlock

    // ==================== CYCLONE BLOCKS ====================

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
    /**
     * Unlike BLOOM_FLOWER_BULB, a plain SimpleDeltaFlowerBlock, the cyclone bulb has a dedicated
     * class.
     */
    val CYCLONE_FLOWER_BULB: CycloneFlowerBulbBlock
    val WISPHIR_FLOWER: SimpleDeltaFlowerBlock
    val CYCLONE_GRASS: SimpleDeltaBushBlock
    val CYCLONE_PLANT: CyclonePlantBlock

    // ==================== GLIMMERING BLOCKS ====================

    val GLIMMERING_BRICK: SimpleDeltaBlock
    val GLIMMERING_BRICK_STAIRS: SimpleDeltaStairBlock
    val GLIMMERING_BRICK_SLAB: SimpleDeltaSlabBlock
    val GLIMMERING_BRICK_WALL: SimpleDeltaWallBlock
    val GLIMMERING_COBBLESTONE: SimpleDeltaBlock
    /**
     * Glass, sand and crystal use dedicated classes; the other glimmering entries reuse the shared
     * simple types.
     */
    val GLIMMERING_GLASS: CrystalGlassBlock
    val GLIMMERING_PLANKS: SimpleDeltaBlock
    val GLIMMERING_PLANK_STAIRS: SimpleDeltaStairBlock
    val GLIMMERING_PLANK_SLAB: SimpleDeltaSlabBlock
    val GLIMMERING_TRAPDOOR: SimpleDeltaTrapdoorBlock
    val GLIMMERING_SAND: DeltaSandBlock
    val GLIMMERING_TREE_BLOCK: SimpleDeltaBlock
    val GLIMMERING_TREE_LOG: SimpleDeltaLogBlock
    val GLIMMERING_CRYSTAL: GlimmeringCrystalBlock
    /**
     * Shares SimpleDeltaFlowerBlock with FLORIZIM_FLOWER and WISPHIR_FLOWER.
     */
    val GLIMMERING_PLANT: SimpleDeltaFlowerBlock
}

/*
 * Holds one shared, read-only reference per mod block in a singleton object, sorted into Bloom,
 * Cyclone and Glimmering groups by the divider comments. Each field's declared type fixes which
 * block class callers get when they read it, so changing a type changes what code using that field
 * can do.
 */
package dev.delta.deltamod.blocks

object DeltaBlocks {

    /**
     * Sits outside every group and is the only field typed LargeCrystalBlock.
     */
    val LARGE_PURPLE_CRYSTAL: LargeCrystalBlock


    // ----- <Bloom Group> -----
    val BLOOM_DIRT: SimpleDeltaBlock
    val BLOOM_GRASS_BLOCK: SimpleDeltaBlock
    /**
     * The plain and stripped logs share SimpleDeltaLogBlock; only their names tell them apart.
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
     * BLOOMSHROOM has its own BloomshroomBlock type, while the three fields below all share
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

    // ----- </Bloom Group> -----





    // ----- <Cyclone Group> -----
    val CYCLONE_COBBLED_GRASS: SimpleDeltaBlock
    val CYCLONE_COBBLESTONE: SimpleDeltaBlock
    /**
     * Unlike the other Cyclone stone fields, this one has its own class rather than
     * SimpleDeltaBlock.
     */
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
     * The Cyclone bulb uses CycloneFlowerBulbBlock, whereas BLOOM_FLOWER_BULB is a plain
     * SimpleDeltaFlowerBlock.
     */
    val CYCLONE_FLOWER_BULB: CycloneFlowerBulbBlock
    val WISPHIR_FLOWER: SimpleDeltaFlowerBlock
    val CYCLONE_GRASS: SimpleDeltaBushBlock
    val CYCLONE_PLANT: CyclonePlantBlock


    // ----- </Cyclone Group> -----




    // ----- <Glimmering Group> -----

    val GLIMMERING_BRICK: SimpleDeltaBlock
    val GLIMMERING_BRICK_STAIRS: SimpleDeltaStairBlock
    val GLIMMERING_BRICK_SLAB: SimpleDeltaSlabBlock
    /**
     * Only the Glimmering group declares a wall field.
     */
    val GLIMMERING_BRICK_WALL: SimpleDeltaWallBlock

    val GLIMMERING_COBBLESTONE: SimpleDeltaBlock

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
     * GLIMMERING_PLANT reuses SimpleDeltaFlowerBlock, the same type as the flower fields in the
     * other groups.
     */
    val GLIMMERING_PLANT: SimpleDeltaFlowerBlock


    // ----- </Glimmering Group> -----




}

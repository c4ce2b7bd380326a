/*
 * Gathers a reference to each of the mod's blocks in one Kotlin singleton object, grouped by
 * material set: cyclone wood, glimmering, stardust, cosmic, ancient grove, ruin, metal and crater.
 * Each property is a val, so code reading DeltaBlocks always gets the same shared instance and
 * can't reassign it. Most sets follow one pattern: a base block, then its stairs and slab, and a
 * wall for the masonry sets. Each property is typed with its concrete block class rather than a
 * common supertype, so callers can use that class's members without casting.
 */
package dev.delta.deltamod.blocks

object DeltaBlocks {

    //===================//
    //====WOOD BLOCKS====//
    //===================//
    // Cyclone Wood
    val CYCLONE_PLANKS: SimpleDeltaBlock
    /**
     * Stairs and slab come right after the planks they are named for; this base, stairs, slab
     * order recurs in each set below.
     */
    val CYCLONE_PLANK_STAIRS: SimpleDeltaStairBlock
    val CYCLONE_PLANK_SLAB: SimpleDeltaSlabBlock
    val CYCLONE_LEAVES: SimpleDeltaLeavesBlock
    val FLOWERING_CYCLONE_LEAVES: SimpleDeltaLeavesBlock
    val CYCLONE_VINE: SimpleDeltaVineBlock

    /**
     * The bulb and the plant each have their own block class, while the flower and grass use the
     * generic flower and bush classes shared with other sets.
     */
    val CYCLONE_FLOWER_BULB: CycloneFlowerBulbBlock
    val WISPHIR_FLOWER: SimpleDeltaFlowerBlock
    val CYCLONE_GRASS: SimpleDeltaBushBlock
    val CYCLONE_PLANT: CyclonePlantBlock

    //========================//
    //====GLIMMERING BLOCKS====//
    //========================//
    val GLIMMERING_BRICK: SimpleDeltaBlock
    val GLIMMERING_BRICK_STAIRS: SimpleDeltaStairBlock
    val GLIMMERING_BRICK_SLAB: SimpleDeltaSlabBlock
    val GLIMMERING_BRICK_WALL: SimpleDeltaWallBlock
    val GLIMMERING_COBBLESTONE: SimpleDeltaBlock
    /**
     * This is the only block in the object typed as CrystalGlassBlock.
     */
    val GLIMMERING_GLASS: CrystalGlassBlock
    val GLIMMERING_PLANKS: SimpleDeltaBlock
    val GLIMMERING_PLANK_STAIRS: SimpleDeltaStairBlock
    val GLIMMERING_PLANK_SLAB: SimpleDeltaSlabBlock
    val GLIMMERING_TRAPDOOR: SimpleDeltaTrapdoorBlock

    /**
     * DeltaSandBlock is also the type of COSMIC_SAND, so a change to that class affects both
     * sands.
     */
    val GLIMMERING_SAND: DeltaSandBlock
    val GLIMMERING_TREE_BLOCK: SimpleDeltaBlock
    val GLIMMERING_TREE_LOG: SimpleDeltaLogBlock
    val GLIMMERING_CRYSTAL: GlimmeringCrystalBlock

    val GLIMMERING_PLANT: SimpleDeltaFlowerBlock

//===========================//
//=====Stardust BLOCKS=====//
//==========================//
val STARDUST_GRASS_BLOCK: SimpleDeltaBlock
    /**
     * This short grass uses the same SimpleDeltaBushBlock class as CYCLONE_GRASS and
     * COSMIC_SHORT_GRASS.
     */
    val STARDUST_SHORT_GRASS: SimpleDeltaBushBlock
    val STARDUST_SOIL: SimpleDeltaBlock

    //===========================//
    //=====Cosmic BLOCKS=====//
    //==========================//
    val COSMIC_TILES: SimpleDeltaBlock
    val COSMIC_TILE_STAIRS: SimpleDeltaStairBlock
    val COSMIC_TILE_SLAB: SimpleDeltaSlabBlock
    val COSMIC_TILE_WALL: SimpleDeltaWallBlock
    val COSMIC_SHORT_GRASS: SimpleDeltaBushBlock
    val COSMIC_SAND: DeltaSandBlock
    /**
     * Although it is named for the cosmic set, this plant is typed CyclonePlantBlock, the same
     * class as CYCLONE_PLANT.
     */
    val COSMIC_PLANT: CyclonePlantBlock
    val COSMIC_PLANKS: SimpleDeltaBlock
    val COSMIC_PLANK_STAIRS: SimpleDeltaStairBlock
    val COSMIC_PLANK_SLAB: SimpleDeltaSlabBlock
    val COSMIC_LOG: SimpleDeltaLogBlock
    /**
     * The three leaf colours share one class and differ only in which instance each property
     * holds.
     */
    val COSMIC_LEAVES_YELLOW: SimpleDeltaLeavesBlock
    val COSMIC_LEAVES_MAGENTA: SimpleDeltaLeavesBlock
    val COSMIC_LEAVES_CYAN: SimpleDeltaLeavesBlock
    val COSMIC_GRASS_BLOCK: SimpleDeltaBlock
    val COSMIC_DIRT: SimpleDeltaBlock
    val COSMIC_COBBLESTONE: SimpleDeltaBlock

    //======================//
    //====ANCIENT GROVE====//
    //====================//
    val ANCIENT_GROVE_BRICKS: SimpleDeltaBlock
    /**
     * The brick group takes stairs, slab and wall, but the plank group further down takes only
     * stairs and slab.
     */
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

    //===================//
    //====RUIN BLOCKS====//
    //===================//
    val RUIN_STONE_BRICKS: SimpleDeltaBlock
    val RUIN_STONE_BRICK_STAIRS: SimpleDeltaStairBlock
    val RUIN_STONE_BRICK_SLAB: SimpleDeltaSlabBlock
    val RUIN_STONE_BRICK_WALL: SimpleDeltaWallBlock
    val RUIN_RUBBLE: SimpleDeltaBlock
    val RUIN_MOSAIC: SimpleDeltaBlock
    val RUIN_COBBLESTONE: SimpleDeltaBlock
    /**
     * The rusted metal tile has no stairs, slab or wall; only the rusted bricks get the full
     * group.
     */
    val RUSTED_METAL_TILE: SimpleDeltaBlock
    val RUSTED_METAL_BRICKS: SimpleDeltaBlock
    val RUSTED_METAL_BRICK_STAIRS: SimpleDeltaStairBlock
    val RUSTED_METAL_BRICK_SLAB: SimpleDeltaSlabBlock
    val RUSTED_METAL_BRICK_WALL: SimpleDeltaWallBlock

    //=====================//
    //====METAL BLOCKS====//
    //===================//
    val METAL_TILE: SimpleDeltaBlock
    /**
     * This is the only ladder-typed block in the object.
     */
    val METAL_LADDER: SimpleDeltaLadderBlock
    val METAL_BRICKS: SimpleDeltaBlock
    val METAL_BRICK_STAIRS: SimpleDeltaStairBlock
    val METAL_BRICK_SLAB: SimpleDeltaSlabBlock
    val METAL_BRICK_WALL: SimpleDeltaWallBlock

    //====================//
    //====CRATER BLOCKS====//
    //===================//
    val CRATER_STONE: SimpleDeltaBlock
    val CRATER_STONE_STAIRS: SimpleDeltaStairBlock
    val CRATER_STONE_SLAB: SimpleDeltaSlabBlock
    val CRATER_STONE_WALL: SimpleDeltaWallBlock
    /**
     * Inner crater stone and its dark and light green variants each repeat the full base, stairs,
     * slab and wall group.
     */
    val INNER_CRATER_STONE: SimpleDeltaBlock
    val INNER_CRATER_STONE_STAIRS: SimpleDeltaStairBlock
    val INNER_CRATER_STONE_SLAB: SimpleDeltaSlabBlock
    val INNER_CRATER_STONE_WALL: SimpleDeltaWallBlock
    val INNER_CRATER_STONE_DARK_GREEN: SimpleDeltaBlock
    val INNER_CRATER_STONE_DARK_GREEN_STAIRS: SimpleDeltaStairBlock
    val INNER_CRATER_STONE_DARK_GREEN_SLAB: SimpleDeltaSlabBlock
    val INNER_CRATER_STONE_DARK_GREEN_WALL: SimpleDeltaWallBlock
    val INNER_CRATER_STONE_LIGHT_GREEN: SimpleDeltaBlock
    val INNER_CRATER_STONE_LIGHT_GREEN_STAIRS: SimpleDeltaStairBlock
    val INNER_CRATER_STONE_LIGHT_GREEN_SLAB: SimpleDeltaSlabBlock
    val INNER_CRATER_STONE_LIGHT_GREEN_WALL: SimpleDeltaWallBlock
    /**
     * Molten crater stone has a wall declared, but no stairs or slab.
     */
    val MOLTEN_CRATER_STONE: SimpleDeltaBlock
    val MOLTEN_CRATER_STONE_WALL: SimpleDeltaWallBlock
    /**
     * OUTER_CRATER_WALL has no matching base block declared in this object.
     */
    val OUTER_CRATER_WALL: SimpleDeltaWallBlock
    /**
     * ULTRA_CRATER has stairs declared, but no slab or wall.
     */
    val ULTRA_CRATER: SimpleDeltaBlock
    val ULTRA_CRATER_STAIRS: SimpleDeltaStairBlock
}

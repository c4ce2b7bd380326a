/*
 * Collects block items into one Kotlin singleton, with one read-only property per block, so other
 * code can refer to each item by a fixed name such as DeltaItems.CYCLONE_LOG. Entries are grouped
 * by material family: bloom, cyclone, glimmering, stardust and cosmic, ancient grove, rusted metal
 * and ruin stone. Wherever a family has stairs, slab or wall variants, they come directly after
 * their base block. The object declares eighty-nine entries: eighty-seven typed
 * SimpleDeltaBlockItem and two typed SimpleDeltaDoubleHighBlockItem.
 */
package dev.delta.deltamod.items

/**
 * As a Kotlin object, its single instance is created the first time any member is read, and
 * property initializers run top to bottom. An initializer that reads another entry must therefore
 * sit below that entry.
 */
object DeltaItems {
    /**
     * The bloom family has ten entries, all of type SimpleDeltaBlockItem.
     */
    val FLOWERING_BLOOM_LEAVES: SimpleDeltaBlockItem = TODO()
    val BLOOM_VINE: SimpleDeltaBlockItem = TODO()
    val BLOOMSHROOM: SimpleDeltaBlockItem = TODO()
    val BLOOMSHROOM_STEM: SimpleDeltaBlockItem = TODO()
    val BLOOMSHROOM_BLOCK: SimpleDeltaBlockItem = TODO()
    val BLOOMLIGHT: SimpleDeltaBlockItem = TODO()
    val FLORIZIM_FLOWER: SimpleDeltaBlockItem = TODO()
    val BLOOM_GRASS: SimpleDeltaBlockItem = TODO()
    val BLOOM_PETAL_CARPET: SimpleDeltaBlockItem = TODO()
    val BLOOM_FLOWER_BULB: SimpleDeltaBlockItem = TODO()

    /**
     * The cyclone family has fifteen entries. Fourteen share the common item type, and the plant
     * at the end of the group does not.
     */
    val CYCLONE_COBBLED_GRASS: SimpleDeltaBlockItem = TODO()
    val CYCLONE_COBBLESTONE: SimpleDeltaBlockItem = TODO()
    val CHISELED_CYCLONE_STONE: SimpleDeltaBlockItem = TODO()
    val CYCLONE_LOG: SimpleDeltaBlockItem = TODO()
    val STRIPPED_CYCLONE_LOG: SimpleDeltaBlockItem = TODO()
    val CYCLONE_PLANKS: SimpleDeltaBlockItem = TODO()
    val CYCLONE_PLANK_STAIRS: SimpleDeltaBlockItem = TODO()
    val CYCLONE_PLANK_SLAB: SimpleDeltaBlockItem = TODO()
    val CYCLONE_LEAVES: SimpleDeltaBlockItem = TODO()
    val FLOWERING_CYCLONE_LEAVES: SimpleDeltaBlockItem = TODO()
    val CYCLONE_VINE: SimpleDeltaBlockItem = TODO()
    val CYCLONE_FLOWER_BULB: SimpleDeltaBlockItem = TODO()
    val WISPHIR_FLOWER: SimpleDeltaBlockItem = TODO()
    val CYCLONE_GRASS: SimpleDeltaBlockItem = TODO()
    /**
     * This is one of only two entries declared as SimpleDeltaDoubleHighBlockItem; COSMIC_PLANT is
     * the other. The explicit type is the only thing that sets them apart in this object, so
     * changing it changes the type that code reading this property sees.
     */
    val CYCLONE_PLANT: SimpleDeltaDoubleHighBlockItem = TODO()

    val GLIMMERING_BRICK: SimpleDeltaBlockItem = TODO()
    val GLIMMERING_BRICK_STAIRS: SimpleDeltaBlockItem = TODO()
    val GLIMMERING_BRICK_SLAB: SimpleDeltaBlockItem = TODO()
    val GLIMMERING_BRICK_WALL: SimpleDeltaBlockItem = TODO()
    val GLIMMERING_COBBLESTONE: SimpleDeltaBlockItem = TODO()
    val GLIMMERING_GLASS: SimpleDeltaBlockItem = TODO()
    val GLIMMERING_PLANKS: SimpleDeltaBlockItem = TODO()
    val GLIMMERING_PLANK_STAIRS: SimpleDeltaBlockItem = TODO()
    val GLIMMERING_PLANK_SLAB: SimpleDeltaBlockItem = TODO()
    val GLIMMERING_TRAPDOOR: SimpleDeltaBlockItem = TODO()
    val GLIMMERING_SAND: SimpleDeltaBlockItem = TODO()
    val GLIMMERING_TREE_BLOCK: SimpleDeltaBlockItem = TODO()
    val GLIMMERING_TREE_LOG: SimpleDeltaBlockItem = TODO()
    val GLIMMERING_CRYSTAL: SimpleDeltaBlockItem = TODO()
    val GLIMMERING_PLANT: SimpleDeltaBlockItem = TODO()

    /**
     * Stardust ground blocks and cosmic tiles, grass, sand and plant share this ten-entry group.
     * Cosmic wood, leaves and soil are in the next group.
     */
    val STARDUST_GRASS_BLOCK: SimpleDeltaBlockItem = TODO()
    val STARDUST_SHORT_GRASS: SimpleDeltaBlockItem = TODO()
    val STARDUST_SOIL: SimpleDeltaBlockItem = TODO()
    val COSMIC_TILES: SimpleDeltaBlockItem = TODO()
    val COSMIC_TILE_STAIRS: SimpleDeltaBlockItem = TODO()
    val COSMIC_TILE_SLAB: SimpleDeltaBlockItem = TODO()
    val COSMIC_TILE_WALL: SimpleDeltaBlockItem = TODO()
    val COSMIC_SHORT_GRASS: SimpleDeltaBlockItem = TODO()
    val COSMIC_SAND: SimpleDeltaBlockItem = TODO()
    /**
     * This is the second double-high entry, paired with CYCLONE_PLANT.
     */
    val COSMIC_PLANT: SimpleDeltaDoubleHighBlockItem = TODO()

    val COSMIC_PLANKS: SimpleDeltaBlockItem = TODO()
    val COSMIC_PLANK_STAIRS: SimpleDeltaBlockItem = TODO()
    val COSMIC_PLANK_SLAB: SimpleDeltaBlockItem = TODO()
    val COSMIC_LOG: SimpleDeltaBlockItem = TODO()
    val COSMIC_LEAVES_YELLOW: SimpleDeltaBlockItem = TODO()
    val COSMIC_LEAVES_MAGENTA: SimpleDeltaBlockItem = TODO()
    val COSMIC_LEAVES_CYAN: SimpleDeltaBlockItem = TODO()
    val COSMIC_GRASS_BLOCK: SimpleDeltaBlockItem = TODO()
    val COSMIC_DIRT: SimpleDeltaBlockItem = TODO()
    val COSMIC_COBBLESTONE: SimpleDeltaBlockItem = TODO()

    /**
     * Ancient grove is the largest family, with eighteen entries. It ends with GLOWING_PLANT,
     * which has no family prefix, so a search by prefix will miss it.
     */
    val ANCIENT_GROVE_BRICKS: SimpleDeltaBlockItem = TODO()
    val ANCIENT_GROVE_BRICK_STAIRS: SimpleDeltaBlockItem = TODO()
    val ANCIENT_GROVE_BRICK_SLAB: SimpleDeltaBlockItem = TODO()
    val ANCIENT_GROVE_BRICK_WALL: SimpleDeltaBlockItem = TODO()
    val ANCIENT_GROVE_CHISELED_BRICKS: SimpleDeltaBlockItem = TODO()
    val ANCIENT_GROVE_COBBLESTONE: SimpleDeltaBlockItem = TODO()
    val ANCIENT_GROVE_CRACKED_BRICKS: SimpleDeltaBlockItem = TODO()
    val ANCIENT_GROVE_DIRT: SimpleDeltaBlockItem = TODO()
    val ANCIENT_GROVE_LEAVES: SimpleDeltaBlockItem = TODO()
    val ANCIENT_GROVE_LOG: SimpleDeltaBlockItem = TODO()
    val ANCIENT_GROVE_MOSS: SimpleDeltaBlockItem = TODO()
    val ANCIENT_GROVE_PILLAR: SimpleDeltaBlockItem = TODO()
    val ANCIENT_GROVE_PLANKS: SimpleDeltaBlockItem = TODO()
    val ANCIENT_GROVE_PLANK_STAIRS: SimpleDeltaBlockItem = TODO()
    val ANCIENT_GROVE_PLANK_SLAB: SimpleDeltaBlockItem = TODO()
    val ANCIENT_GROVE_STAKATAKA_EYE: SimpleDeltaBlockItem = TODO()
    val ANCIENT_GROVE_VINES: SimpleDeltaBlockItem = TODO()
    val GLOWING_PLANT: SimpleDeltaBlockItem = TODO()

    /**
     * Rusted metal and ruin stone are the last two sets, with five and six entries. Each has a
     * brick wall after its slab.
     */
    val RUSTED_METAL_TILE: SimpleDeltaBlockItem = TODO()
    val RUSTED_METAL_BRICKS: SimpleDeltaBlockItem = TODO()
    val RUSTED_METAL_BRICK_STAIRS: SimpleDeltaBlockItem = TODO()
    val RUSTED_METAL_BRICK_SLAB: SimpleDeltaBlockItem = TODO()
    val RUSTED_METAL_BRICK_WALL: SimpleDeltaBlockItem = TODO()

    val RUIN_STONE_BRICKS: SimpleDeltaBlockItem = TODO()
    val RUIN_STONE_BRICK_STAIRS: SimpleDeltaBlockItem = TODO()
    val RUIN_STONE_BRICK_SLAB: SimpleDeltaBlockItem = TODO()
    val RUIN_STONE_BRICK_WALL: SimpleDeltaBlockItem = TODO()
    val RUIN_RUBBLE: SimpleDeltaBlockItem = TODO()
    val RUIN_MOSAIC: SimpleDeltaBlockItem = TODO()

}

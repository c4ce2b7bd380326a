/*
 * Keeps one shared set of item references for the mod's blocks and materials as read-only
 * properties on a Kotlin singleton object, next to a private, initially empty mutable list typed
 * as class_1792. Because this is an object, its state is set up once, on first access, and every
 * caller then sees the same instances. Most properties are typed SimpleDeltaBlockItem, but a few
 * carry other declared types, so code reading them gets that specific type without a cast.
 * Properties are grouped by material family, so each base block sits near its stairs, slab and
 * wall variants.
 */
package dev.delta.deltamod.items

import net.minecraft.class_1792

/**
 * Kotlin runs an object's initialization in source order, the first time any member is touched.
 * During that setup, a property can only rely on the ones declared above it; one declared further
 * down still holds its default at that point.
 */
object DeltaItems {
    /**
     * Held as a MutableList so entries can be appended after creation. ArrayList keeps insertion
     * order and accepts duplicates, so any ordering or uniqueness has to come from whatever code
     * fills it. Being private, it can only be read or changed from inside this object.
     */
    private val ALL: MutableList<class_1792> = ArrayList()

    /**
     * Every property here is a val, so its reference is fixed once the object is initialized.
     * Assigning to it elsewhere fails to compile, and changing an entry's declared type changes
     * what every reader receives.
     */
    val CHISELED_CRYSTAL_BRICKS: SimpleDeltaBlockItem
    val CRYSTAL_BRICKS: SimpleDeltaBlockItem
    val CRYSTAL_GLASS: SimpleDeltaBlockItem
    val CRYSTAL_SHARD_BLOCK: SimpleDeltaBlockItem
    val FRAMED_CRYSTAL_GLASS: SimpleDeltaBlockItem
    val RAW_CRYSTAL_BLOCK: SimpleDeltaBlockItem
    /**
     * The sand and desert-sandstone family starts here, with its slab, stairs and wall variants
     * listed beside the base blocks.
     */
    val COBBLED_SAND: SimpleDeltaBlockItem
    val DESERT_SAND_BRICKS: SimpleDeltaBlockItem
    val CHISELED_DESERT_SANDSTONE: SimpleDeltaBlockItem
    val CRYSTAL_INFUSED_CHISELED_DESERT_SANDSTONE: SimpleDeltaBlockItem
    val SAND_BRICKS: SimpleDeltaBlockItem
    val SAND_BRICK_WALL: SimpleDeltaBlockItem
    val CRYSTAL_ORE: SimpleDeltaBlockItem
    val DESERT_SANDSTONE: SimpleDeltaBlockItem
    val DESERT_SANDSTONE_SLAB: SimpleDeltaBlockItem
    val DESERT_SANDSTONE_STAIRS: SimpleDeltaBlockItem
    val DESERT_SANDSTONE_WALL: SimpleDeltaBlockItem
    val DESERT_SAND: SimpleDeltaBlockItem
    val CRYSTAL_BRICK_SLAB: SimpleDeltaBlockItem
    val CRYSTAL_BRICK_STAIRS: SimpleDeltaBlockItem
    val CRYSTAL_BRICK_WALL: SimpleDeltaBlockItem
    val CRYSTAL_TREE_LOG: SimpleDeltaBlockItem
    val CRYSTAL_TREE_LEAVES: SimpleDeltaBlockItem
    val BUDDING_CRYSTAL: SimpleDeltaBlockItem
    /**
     * RAW_CRYSTAL is the only property typed SimpleDeltaItem rather than a block item type. Code
     * that walks these properties must not assume every one is a SimpleDeltaBlockItem.
     */
    val RAW_CRYSTAL: SimpleDeltaItem
    val POINTED_CRYSTAL: SimpleDeltaBlockItem
    /**
     * The dirt, oasis and forest families follow. Each entry, including the carpets, vines and
     * grasses, keeps the plain SimpleDeltaBlockItem type.
     */
    val FOREST_DIRT: SimpleDeltaBlockItem
    val JUNGLE_DIRT: SimpleDeltaBlockItem
    val MOSSY_JUNGLE_DIRT: SimpleDeltaBlockItem
    val MOSSY_JUNGLE_DIRT_PATCH: SimpleDeltaBlockItem
    val OASIS_STONE: SimpleDeltaBlockItem
    val MOSSY_OASIS_STONE: SimpleDeltaBlockItem
    val OASIS_MOSS_BLOCK: SimpleDeltaBlockItem
    val CHISELED_MOSSY_OASIS_STONE: SimpleDeltaBlockItem
    val OASIS_NEST_BLOCK: SimpleDeltaBlockItem
    val OASIS_NEST_ROOT: SimpleDeltaBlockItem
    val BLUE_PETALS: SimpleDeltaBlockItem
    val ORANGE_PETALS: SimpleDeltaBlockItem
    val WHITE_PETALS: SimpleDeltaBlockItem
    val PURPLE_PETALS: SimpleDeltaBlockItem
    val MARIGOLD: SimpleDeltaBlockItem
    val LILY: SimpleDeltaBlockItem
    val LAVENDER: SimpleDeltaBlockItem
    val OASIS_SHORT_GRASS: SimpleDeltaBlockItem
    val FOREST_MOSS_BLOCK: SimpleDeltaBlockItem
    val FOREST_MOSS_CARPET: SimpleDeltaBlockItem
    val FLOWERING_FOREST_MOSS_BLOCK: SimpleDeltaBlockItem
    val FLOWERING_FOREST_MOSS_CARPET: SimpleDeltaBlockItem
    val FOREST_COBBLESTONE: SimpleDeltaBlockItem
    val MOSSY_FOREST_COBBLESTONE: SimpleDeltaBlockItem
    val FOREST_SAND: SimpleDeltaBlockItem
    val LEAF_CARPET: SimpleDeltaBlockItem
    val FOREST_LOG: SimpleDeltaBlockItem
    val MOSSY_FOREST_LOG: SimpleDeltaBlockItem
    val FOREST_PLANKS: SimpleDeltaBlockItem
    val FOREST_LEAVES: SimpleDeltaBlockItem
    val FLOWERING_FOREST_LEAVES: SimpleDeltaBlockItem
    val STRIPPED_FOREST_LOG: SimpleDeltaBlockItem
    val FOREST_VINE: SimpleDeltaBlockItem
    val FLOWERING_FOREST_VINE: SimpleDeltaBlockItem
    val FLOWERING_SHORT_GRASS: SimpleDeltaBlockItem
    val FOREST_SHORT_GRASS: SimpleDeltaBlockItem
    val FOREST_TREE_SPROUT: SimpleDeltaBlockItem
    val FOREST_PLANK_STAIRS: SimpleDeltaBlockItem
    val FOREST_PLANK_SLAB: SimpleDeltaBlockItem
    val PACKED_FOREST_SAND_STAIRS: SimpleDeltaBlockItem
    val PACKED_FOREST_SAND_SLAB: SimpleDeltaBlockItem
    val FOREST_TRAPDOOR: SimpleDeltaBlockItem
    val DEEP_SEA_BLOCK: SimpleDeltaBlockItem
    val DEEP_SEA_COBBLESTONE: SimpleDeltaBlockItem
    val DEEP_SEA_MOSS: SimpleDeltaBlockItem
    val GLOWING_DEEP_SEA_MOSS: SimpleDeltaBlockItem
    val DEEP_SEA_FULL_MOSS: SimpleDeltaBlockItem
    val GLOWING_DEEP_SEA_FULL_MOSS: SimpleDeltaBlockItem
    /**
     * DEEP_SEA_LILY_PAD is the only property typed SimpleDeltaPlaceOnWaterBlockItem. Replacing it
     * with SimpleDeltaBlockItem would change the declared type every reader of this property gets.
     */
    val DEEP_SEA_LILY_PAD: SimpleDeltaPlaceOnWaterBlockItem
    val DEEP_SEA_LILY: SimpleDeltaBlockItem
    val BLUE_MUSHROOM: SimpleDeltaBlockItem
    val PURPLE_MUSHROOM: SimpleDeltaBlockItem
    val DEEP_SEA_CRYSTAL_CLUSTER: SimpleDeltaBlockItem
    val CRYSTAL_GRASS: SimpleDeltaBlockItem
    /**
     * This is the first of four SimpleDeltaDoubleHighBlockItem properties. The others are
     * LARGE_PURPLE_CRYSTAL, CYCLONE_PLANT and COSMIC_PLANT; all remaining entries in these
     * families are SimpleDeltaBlockItem.
     */
    val LARGE_BLUE_CRYSTAL: SimpleDeltaDoubleHighBlockItem
    val LARGE_PURPLE_CRYSTAL: SimpleDeltaDoubleHighBlockItem
    /**
     * The bloom family runs from dirt through logs, planks, leaves, vines and mushroom blocks,
     * ending at BLOOM_FLOWER_BULB.
     */
    val BLOOM_DIRT: SimpleDeltaBlockItem
    val BLOOM_GRASS_BLOCK: SimpleDeltaBlockItem
    val BLOOM_LOG: SimpleDeltaBlockItem
    val STRIPPED_BLOOM_LOG: SimpleDeltaBlockItem
    val BLOOM_PLANKS: SimpleDeltaBlockItem
    val BLOOM_PLANK_STAIRS: SimpleDeltaBlockItem
    val BLOOM_PLANK_SLAB: SimpleDeltaBlockItem
    val BLOOM_LEAVES: SimpleDeltaBlockItem
    val FLOWERING_BLOOM_LEAVES: SimpleDeltaBlockItem
    val BLOOM_VINE: SimpleDeltaBlockItem
    val BLOOMSHROOM: SimpleDeltaBlockItem
    val BLOOMSHROOM_STEM: SimpleDeltaBlockItem
    val BLOOMSHROOM_BLOCK: SimpleDeltaBlockItem
    val BLOOMLIGHT: SimpleDeltaBlockItem
    val FLORIZIM_FLOWER: SimpleDeltaBlockItem
    val BLOOM_GRASS: SimpleDeltaBlockItem
    val BLOOM_PETAL_CARPET: SimpleDeltaBlockItem
    val BLOOM_FLOWER_BULB: SimpleDeltaBlockItem
    /**
     * The cyclone family follows the same layout as bloom. CYCLONE_PLANT is the one entry in it
     * with a double-high type.
     */
    val CYCLONE_COBBLED_GRASS: SimpleDeltaBlockItem
    val CYCLONE_COBBLESTONE: SimpleDeltaBlockItem
    val CHISELED_CYCLONE_STONE: SimpleDeltaBlockItem
    val CYCLONE_LOG: SimpleDeltaBlockItem
    val STRIPPED_CYCLONE_LOG: SimpleDeltaBlockItem
    val CYCLONE_PLANKS: SimpleDeltaBlockItem
    val CYCLONE_PLANK_STAIRS: SimpleDeltaBlockItem
    val CYCLONE_PLANK_SLAB: SimpleDeltaBlockItem
    val CYCLONE_LEAVES: SimpleDeltaBlockItem
    val FLOWERING_CYCLONE_LEAVES: SimpleDeltaBlockItem
    val CYCLONE_VINE: SimpleDeltaBlockItem
    val CYCLONE_FLOWER_BULB: SimpleDeltaBlockItem
    val WISPHIR_FLOWER: SimpleDeltaBlockItem
    val CYCLONE_GRASS: SimpleDeltaBlockItem
    /**
     * This is the third of the four SimpleDeltaDoubleHighBlockItem properties, after the two large
     * crystals.
     */
    val CYCLONE_PLANT: SimpleDeltaDoubleHighBlockItem
    /**
     * The glimmering family lists brick, plank, glass, sand and tree blocks. Its brick and plank
     * bases sit next to their stairs and slab variants.
     */
    val GLIMMERING_BRICK: SimpleDeltaBlockItem
    val GLIMMERING_BRICK_STAIRS: SimpleDeltaBlockItem
    val GLIMMERING_BRICK_SLAB: SimpleDeltaBlockItem
    val GLIMMERING_BRICK_WALL: SimpleDeltaBlockItem
    val GLIMMERING_COBBLESTONE: SimpleDeltaBlockItem
    val GLIMMERING_GLASS: SimpleDeltaBlockItem
    val GLIMMERING_PLANKS: SimpleDeltaBlockItem
    val GLIMMERING_PLANK_STAIRS: SimpleDeltaBlockItem
    val GLIMMERING_PLANK_SLAB: SimpleDeltaBlockItem
    val GLIMMERING_TRAPDOOR: SimpleDeltaBlockItem
    val GLIMMERING_SAND: SimpleDeltaBlockItem
    val GLIMMERING_TREE_BLOCK: SimpleDeltaBlockItem
    val GLIMMERING_TREE_LOG: SimpleDeltaBlockItem
    val GLIMMERING_CRYSTAL: SimpleDeltaBlockItem
    val GLIMMERING_PLANT: SimpleDeltaBlockItem
    /**
     * Stardust blocks are declared just before the cosmic family. They keep the
     * SimpleDeltaBlockItem type used by the cosmic blocks that follow.
     */
    val STARDUST_GRASS_BLOCK: SimpleDeltaBlockItem
    val STARDUST_SHORT_GRASS: SimpleDeltaBlockItem
    val STARDUST_SOIL: SimpleDeltaBlockItem
    val COSMIC_TILES: SimpleDeltaBlockItem
    val COSMIC_TILE_STAIRS: SimpleDeltaBlockItem
    val COSMIC_TILE_SLAB: SimpleDeltaBlockItem
    val COSMIC_TILE_WALL: SimpleDeltaBlockItem
    val COSMIC_SHORT_GRASS: SimpleDeltaBlockItem
    val COSMIC_SAND: SimpleDeltaBlockItem
    /**
     * COSMIC_PLANT is the last of the four SimpleDeltaDoubleHighBlockItem properties in the
     * object.
     */
    val COSMIC_PLANT: SimpleDeltaDoubleHighBlockItem
    val COSMIC_PLANKS: SimpleDeltaBlockItem
    val COSMIC_PLANK_STAIRS: SimpleDeltaBlockItem
    val COSMIC_PLANK_SLAB: SimpleDeltaBlockItem
    val COSMIC_LOG: SimpleDeltaBlockItem
    /**
     * The three cosmic leaf colours are separate properties, so each colour has its own item
     * reference.
     */
    val COSMIC_LEAVES_YELLOW: SimpleDeltaBlockItem
    val COSMIC_LEAVES_MAGENTA: SimpleDeltaBlockItem
    val COSMIC_LEAVES_CYAN: SimpleDeltaBlockItem
    val COSMIC_GRASS_BLOCK: SimpleDeltaBlockItem
    val COSMIC_DIRT: SimpleDeltaBlockItem
    val COSMIC_COBBLESTONE: SimpleDeltaBlockItem
    /**
     * The ancient grove family gathers bricks, planks, pillar, moss, vines and
     * ANCIENT_GROVE_STAKATAKA_EYE under one prefix.
     */
    val ANCIENT_GROVE_BRICKS: SimpleDeltaBlockItem
    val ANCIENT_GROVE_BRICK_STAIRS: SimpleDeltaBlockItem
    val ANCIENT_GROVE_BRICK_SLAB: SimpleDeltaBlockItem
    val ANCIENT_GROVE_BRICK_WALL: SimpleDeltaBlockItem
    val ANCIENT_GROVE_CHISELED_BRICKS: SimpleDeltaBlockItem
    val ANCIENT_GROVE_COBBLESTONE: SimpleDeltaBlockItem
    val ANCIENT_GROVE_CRACKED_BRICKS: SimpleDeltaBlockItem
    val ANCIENT_GROVE_DIRT: SimpleDeltaBlockItem
    val ANCIENT_GROVE_LEAVES: SimpleDeltaBlockItem
    val ANCIENT_GROVE_LOG: SimpleDeltaBlockItem
    val ANCIENT_GROVE_MOSS: SimpleDeltaBlockItem
    val ANCIENT_GROVE_PILLAR: SimpleDeltaBlockItem
    val ANCIENT_GROVE_PLANKS: SimpleDeltaBlockItem
    val ANCIENT_GROVE_PLANK_STAIRS: SimpleDeltaBlockItem
    val ANCIENT_GROVE_PLANK_SLAB: SimpleDeltaBlockItem
    val ANCIENT_GROVE_STAKATAKA_EYE: SimpleDeltaBlockItem
    val ANCIENT_GROVE_VINES: SimpleDeltaBlockItem
    val GLOWING_PLANT: SimpleDeltaBlockItem
    /**
     * Each of the rusted metal, ruin and metal families groups a base block with its stairs, slab
     * and wall variants.
     */
    val RUSTED_METAL_TILE: SimpleDeltaBlockItem
    val RUSTED_METAL_BRICKS: SimpleDeltaBlockItem
    val RUSTED_METAL_BRICK_STAIRS: SimpleDeltaBlockItem
    val RUSTED_METAL_BRICK_SLAB: SimpleDeltaBlockItem
    val RUSTED_METAL_BRICK_WALL: SimpleDeltaBlockItem
    val RUIN_STONE_BRICKS: SimpleDeltaBlockItem
    val RUIN_STONE_BRICK_STAIRS: SimpleDeltaBlockItem
    val RUIN_STONE_BRICK_SLAB: SimpleDeltaBlockItem
    val RUIN_STONE_BRICK_WALL: SimpleDeltaBlockItem
    val RUIN_RUBBLE: SimpleDeltaBlockItem
    val RUIN_MOSAIC: SimpleDeltaBlockItem
    val RUIN_COBBLESTONE: SimpleDeltaBlockItem
    /**
     * The metal family closes the object. A property added after it is initialized last, so no
     * property above it can rely on it during setup.
     */
    val METAL_TILE: SimpleDeltaBlockItem
    val METAL_LADDER: SimpleDeltaBlockItem
    val METAL_BRICKS: SimpleDeltaBlockItem
    val METAL_BRICK_STAIRS: SimpleDeltaBlockItem
    val METAL_BRICK_SLAB: SimpleDeltaBlockItem
    val METAL_BRICK_WALL: SimpleDeltaBlockItem

}

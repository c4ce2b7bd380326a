/*
 * Holds the mod's item references as one Kotlin object: a private list of class_1792 values, then
 * a long run of public read-only properties, one per block or item, grouped by material family.
 * Other code can reach an item only through these named properties, because the list is private.
 * As an object, it has a single instance created lazily on first access, and its properties are
 * set up once, in the order they are written.
 */
package dev.delta.deltamod.items

import net.minecraft.class_1792

/**
 * The JVM runs the initialization of a Kotlin object once, under its class-initialization lock, so
 * every thread that reads a property sees the same fully set value without extra synchronization.
 */
object DeltaItems {

    // Every item created by this object
    private val ALL = mutableListOf<class_1792>()

    /**
     * Each entry is a public val with an explicit concrete type rather than class_1792, so callers
     * can use that type's own members without casting; the getter can't be reassigned from
     * outside.
     */
    val CHISELED_CRYSTAL_BRICKS: SimpleDeltaBlockItem

    val CRYSTAL_BRICKS: SimpleDeltaBlockItem

    val CRYSTAL_GLASS: SimpleDeltaBlockItem

    val CRYSTAL_SHARD_BLOCK: SimpleDeltaBlockItem

    val FRAMED_CRYSTAL_GLASS: SimpleDeltaBlockItem

    val RAW_CRYSTAL_BLOCK: SimpleDeltaBlockItem

    /**
     * The sand and desert sandstone family starts here; each stair, slab and wall variant is its
     * own property, so adding a new shape means declaring another val of the same type.
     */
    val COBBLED_SAND: SimpleDeltaBlockItem

    val DESERT_SAND_BRICKS: SimpleDeltaBlockItem

    val CHISELED_DESERT_SANDSTONE: SimpleDeltaBlockItem

    val CRYSTAL_INFUSED_CHISELED_DESERT_SANDSTONE: SimpleDeltaBlockItem

    val SAND_BRICKS: SimpleDeltaBlockItem

    val SAND_BRICK_WALL: SimpleDeltaBlockItem

    val SAND_BRICK_SLAB: SimpleDeltaBlockItem

    val SAND_BRICK_STAIRS: SimpleDeltaBlockItem

    /**
     * Callers refer to these properties by name at compile time, so renaming one breaks every use,
     * while moving a declaration only changes when it is initialized relative to its neighbours.
     */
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
     * RAW_CRYSTAL is the only property in this object typed SimpleDeltaItem rather than a block
     * item type, so code that needs a block item can't take it without a cast.
     */
    val RAW_CRYSTAL: SimpleDeltaItem

    val POINTED_CRYSTAL: SimpleDeltaBlockItem

    /**
     * The dirt family for forest and jungle begins here; MOSSY_JUNGLE_DIRT and
     * MOSSY_JUNGLE_DIRT_PATCH are separate properties, not one value with a variant flag.
     */
    val FOREST_DIRT: SimpleDeltaBlockItem

    val JUNGLE_DIRT: SimpleDeltaBlockItem

    val MOSSY_JUNGLE_DIRT: SimpleDeltaBlockItem

    val MOSSY_JUNGLE_DIRT_PATCH: SimpleDeltaBlockItem

    /**
     * The oasis stone, moss, nest, petal and flower entries run up to OASIS_SHORT_GRASS; all share
     * the SimpleDeltaBlockItem type.
     */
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

    /**
     * The forest family runs to FOREST_TRAPDOOR, including the plank and packed sand stairs and
     * slabs.
     */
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

    /**
     * The deep sea family starts here; its members are SimpleDeltaBlockItem except the lily pad
     * below.
     */
    val DEEP_SEA_BLOCK: SimpleDeltaBlockItem

    val DEEP_SEA_COBBLESTONE: SimpleDeltaBlockItem

    val DEEP_SEA_MOSS: SimpleDeltaBlockItem

    val GLOWING_DEEP_SEA_MOSS: SimpleDeltaBlockItem

    val DEEP_SEA_FULL_MOSS: SimpleDeltaBlockItem

    val GLOWING_DEEP_SEA_FULL_MOSS: SimpleDeltaBlockItem

    /**
     * DEEP_SEA_LILY_PAD is the only property typed SimpleDeltaPlaceOnWaterBlockItem; changing that
     * type changes the public signature every caller compiles against.
     */
    val DEEP_SEA_LILY_PAD: SimpleDeltaPlaceOnWaterBlockItem

    val DEEP_SEA_LILY: SimpleDeltaBlockItem

    val BLUE_MUSHROOM: SimpleDeltaBlockItem

    val PURPLE_MUSHROOM: SimpleDeltaBlockItem

    val DEEP_SEA_CRYSTAL_CLUSTER: SimpleDeltaBlockItem

    val CRYSTAL_GRASS: SimpleDeltaBlockItem

    /**
     * LARGE_BLUE_CRYSTAL and LARGE_PURPLE_CRYSTAL, along with CYCLONE_PLANT and COSMIC_PLANT
     * further down, are the four properties typed SimpleDeltaDoubleHighBlockItem.
     */
    val LARGE_BLUE_CRYSTAL: SimpleDeltaDoubleHighBlockItem

    val LARGE_PURPLE_CRYSTAL: SimpleDeltaDoubleHighBlockItem

    /**
     * The bloom family runs from BLOOM_DIRT to BLOOM_FLOWER_BULB, covering soil, wood, leaves,
     * vine, bloomshroom parts and flowers.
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
     * The cyclone family ends with CYCLONE_PLANT, the only double-high entry in this group.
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

    val CYCLONE_PLANT: SimpleDeltaDoubleHighBlockItem

    /**
     * The glimmering family mixes brick, plank, glass, sand, tree and crystal entries, all typed
     * SimpleDeltaBlockItem.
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
     * The stardust entries are followed by the cosmic family, which ends at COSMIC_COBBLESTONE;
     * COSMIC_PLANT is its one double-high entry.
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

    val COSMIC_PLANT: SimpleDeltaDoubleHighBlockItem

    val COSMIC_PLANKS: SimpleDeltaBlockItem

    val COSMIC_PLANK_STAIRS: SimpleDeltaBlockItem

    val COSMIC_PLANK_SLAB: SimpleDeltaBlockItem

    val COSMIC_LOG: SimpleDeltaBlockItem

    /**
     * The three cosmic leaf colours are separate properties, so adding a colour means another val
     * rather than a parameter.
     */
    val COSMIC_LEAVES_YELLOW: SimpleDeltaBlockItem

    val COSMIC_LEAVES_MAGENTA: SimpleDeltaBlockItem

    val COSMIC_LEAVES_CYAN: SimpleDeltaBlockItem

    val COSMIC_GRASS_BLOCK: SimpleDeltaBlockItem

    val COSMIC_DIRT: SimpleDeltaBlockItem

    val COSMIC_COBBLESTONE: SimpleDeltaBlockItem

    /**
     * The ancient grove family includes stairs, slab and wall for bricks, and stairs and slab for
     * planks.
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
     * The rusted metal, ruin stone and plain metal families follow, each with its own stair, slab
     * and wall properties where declared.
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

    val METAL_TILE: SimpleDeltaBlockItem

    val METAL_LADDER: SimpleDeltaBlockItem

    val METAL_BRICKS: SimpleDeltaBlockItem

    val METAL_BRICK_STAIRS: SimpleDeltaBlockItem

    val METAL_BRICK_SLAB: SimpleDeltaBlockItem

    val METAL_BRICK_WALL: SimpleDeltaBlockItem

    /**
     * The crater family runs to the end of the object: the base, inner and two green inner stones
     * each have stairs, slab and wall, and a few molten, outer and ultra entries follow.
     */
    val CRATER_STONE: SimpleDeltaBlockItem

    val CRATER_STONE_STAIRS: SimpleDeltaBlockItem

    val CRATER_STONE_SLAB: SimpleDeltaBlockItem

    val CRATER_STONE_WALL: SimpleDeltaBlockItem

    val INNER_CRATER_STONE: SimpleDeltaBlockItem

    val INNER_CRATER_STONE_STAIRS: SimpleDeltaBlockItem

    val INNER_CRATER_STONE_SLAB: SimpleDeltaBlockItem

    val INNER_CRATER_STONE_WALL: SimpleDeltaBlockItem

    /**
     * The dark green and light green inner crater stones repeat the same four-property pattern, so
     * each colour brings four properties.
     */
    val INNER_CRATER_STONE_DARK_GREEN: SimpleDeltaBlockItem

    val INNER_CRATER_STONE_DARK_GREEN_STAIRS: SimpleDeltaBlockItem

    val INNER_CRATER_STONE_DARK_GREEN_SLAB: SimpleDeltaBlockItem

    val INNER_CRATER_STONE_DARK_GREEN_WALL: SimpleDeltaBlockItem

    val INNER_CRATER_STONE_LIGHT_GREEN: SimpleDeltaBlockItem

    val INNER_CRATER_STONE_LIGHT_GREEN_STAIRS: SimpleDeltaBlockItem

    val INNER_CRATER_STONE_LIGHT_GREEN_SLAB: SimpleDeltaBlockItem

    val INNER_CRATER_STONE_LIGHT_GREEN_WALL: SimpleDeltaBlockItem

    val MOLTEN_CRATER_STONE: SimpleDeltaBlockItem

    val MOLTEN_CRATER_STONE_WALL: SimpleDeltaBlockItem

    val OUTER_CRATER_WALL: SimpleDeltaBlockItem

    /**
     * ULTRA_CRATER and ULTRA_CRATER_STAIRS are the last properties initialized, since Kotlin sets
     * an object's properties in the order they are written.
     */
    val ULTRA_CRATER: SimpleDeltaBlockItem

    /**
     * Appending new properties after this line leaves the initialization order of every earlier
     * property unchanged.
     */
    val ULTRA_CRATER_STAIRS: SimpleDeltaBlockItem

}

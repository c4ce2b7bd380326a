/*
 * Gives the mod's blocks their item forms and creates its standalone items, storing each result as
 * a property of one Kotlin object. Every property is one call to a register helper. Block entries
 * pass an id string, a block from DeltaBlocks and a third argument, which is either a class_1802
 * field or a class_2246 field turned into the same type through method_8389(). Item entries build
 * a new item object and pass it to registerItem with an id. Kotlin runs these initializers one by
 * one in the order they are written, the first time anything touches DeltaItems, so moving a line
 * changes when its call runs.
 */
package dev.delta.deltamod.items

import dev.delta.deltamod.blocks.DeltaBlocks
import dev.delta.deltamod.items.pokebag.PokeBagItem
import net.minecraft.class_1792
import net.minecraft.class_1802
import net.minecraft.class_1814
import net.minecraft.class_2246

/**
 * As a Kotlin object, DeltaItems is set up once per class loader, the first time any of its
 * members is read, and that runs every initializer in the body, not just the one being read. The
 * first DeltaBlocks reference also forces DeltaBlocks to initialize if it has not already. If any
 * call throws here, the JVM reports an initializer error, and every later access to DeltaItems
 * fails instead of retrying.
 */
object DeltaItems {
    // Blocks

    // Flame Crystal
    val CHISELED_CRYSTAL_BRICKS = registerBlock("chiseled_crystal_bricks", DeltaBlocks.CHISELED_CRYSTAL_BRICKS, class_1802.field_20406)
    /**
     * Each entry picks its own third argument: CRYSTAL_BRICKS passes field_20405 while its
     * chiseled neighbour passes field_20406. When copying a line for a new block, change this
     * argument as well as the id and the DeltaBlocks reference.
     */
    val CRYSTAL_BRICKS = registerBlock("crystal_bricks", DeltaBlocks.CRYSTAL_BRICKS, class_1802.field_20405)
    /**
     * CRYSTAL_GLASS and FRAMED_CRYSTAL_GLASS pass the same class_1802.field_8280, so they differ
     * only in id and block.
     */
    val CRYSTAL_GLASS = registerBlock("crystal_glass", DeltaBlocks.CRYSTAL_GLASS, class_1802.field_8280)
    /**
     * CRYSTAL_SHARD_BLOCK and RAW_CRYSTAL_BLOCK share class_1802.field_20404.
     */
    val CRYSTAL_SHARD_BLOCK = registerBlock("crystal_shard_block", DeltaBlocks.CRYSTAL_SHARD_BLOCK, class_1802.field_20404)
    val FRAMED_CRYSTAL_GLASS = registerBlock("framed_crystal_glass", DeltaBlocks.FRAMED_CRYSTAL_GLASS, class_1802.field_8280)
    /**
     * RAW_CRYSTAL_BLOCK wraps DeltaBlocks.RAW_CRYSTAL. The property named RAW_CRYSTAL further down
     * in this object is a separate SimpleDeltaItem, so the same name means a block in DeltaBlocks
     * and a plain item here.
     */
    val RAW_CRYSTAL_BLOCK = registerBlock("raw_crystal_block", DeltaBlocks.RAW_CRYSTAL, class_1802.field_20404)
    /**
     * COBBLED_SAND, DESERT_SAND_BRICKS, DESERT_SANDSTONE and CRYSTAL_TREE_LOG all pass
     * class_1802.field_20384.
     */
    val COBBLED_SAND = registerBlock("cobbled_sand", DeltaBlocks.COBBLED_SAND, class_1802.field_20384)
    val DESERT_SAND_BRICKS = registerBlock("desert_sand_bricks", DeltaBlocks.DESERT_SAND_BRICKS, class_1802.field_20384)
    val CHISELED_DESERT_SANDSTONE = registerBlock("chiseled_desert_sandstone", DeltaBlocks.CHISELED_DESERT_SANDSTONE, class_1802.field_8552)
    val CRYSTAL_INFUSED_CHISELED_DESERT_SANDSTONE = registerBlock("crystal_infused_chiseled_desert_sandstone", DeltaBlocks.CRYSTAL_INFUSED_CHISELED_DESERT_SANDSTONE, class_1802.field_8552)
    val SAND_BRICKS = registerBlock("sand_bricks", DeltaBlocks.SAND_BRICKS, class_1802.field_20385)
    /**
     * The walls in this group do not share one argument: SAND_BRICK_WALL and DESERT_SANDSTONE_WALL
     * use field_8223, and CRYSTAL_BRICK_WALL uses field_8057.
     */
    val SAND_BRICK_WALL = registerBlock("sand_brick_wall", DeltaBlocks.SAND_BRICK_WALL, class_1802.field_8223)
    val CRYSTAL_ORE = registerBlock("crystal_ore", DeltaBlocks.CRYSTAL_ORE, class_1802.field_8787)
    val DESERT_SANDSTONE = registerBlock("desert_sandstone", DeltaBlocks.DESERT_SANDSTONE, class_1802.field_20384)
    /**
     * The desert sandstone slab and stairs use field_18888 and field_8443. The crystal brick slab
     * and stairs further down use a different pair, field_8588 and field_8673.
     */
    val DESERT_SANDSTONE_SLAB = registerBlock("desert_sandstone_slab", DeltaBlocks.DESERT_SANDSTONE_SLAB, class_1802.field_18888)
    val DESERT_SANDSTONE_STAIRS = registerBlock("desert_sandstone_stairs", DeltaBlocks.DESERT_SANDSTONE_STAIRS, class_1802.field_8443)
    val DESERT_SANDSTONE_WALL = registerBlock("desert_sandstone_wall", DeltaBlocks.DESERT_SANDSTONE_WALL, class_1802.field_8223)
    val DESERT_SAND = registerBlock("desert_sand", DeltaBlocks.DESERT_SAND, class_1802.field_8858)
    val CRYSTAL_BRICK_SLAB = registerBlock("crystal_brick_slab", DeltaBlocks.CRYSTAL_BRICK_SLAB, class_1802.field_8588)
    val CRYSTAL_BRICK_STAIRS = registerBlock("crystal_brick_stairs", DeltaBlocks.CRYSTAL_BRICK_STAIRS, class_1802.field_8673)
    val CRYSTAL_BRICK_WALL = registerBlock("crystal_brick_wall", DeltaBlocks.CRYSTAL_BRICK_WALL, class_1802.field_8057)
    /**
     * CRYSTAL_TREE_LOG takes the sand-group argument field_20384, not the field_8583 that
     * FOREST_LOG and MOSSY_FOREST_LOG pass.
     */
    val CRYSTAL_TREE_LOG = registerBlock("crystal_tree_log", DeltaBlocks.CRYSTAL_TREE_LOG, class_1802.field_20384)
    val CRYSTAL_TREE_LEAVES = registerBlock("crystal_tree_leaves", DeltaBlocks.CRYSTAL_TREE_LEAVES, class_1802.field_20391)
    /**
     * BUDDING_CRYSTAL is the only entry passing class_1802.field_27067.
     */
    val BUDDING_CRYSTAL = registerBlock("budding_crystal", DeltaBlocks.BUDDING_CRYSTAL, class_1802.field_27067)
    /**
     * RAW_CRYSTAL does not wrap a block. It builds a new class_1792.class_1793, calls
     * method_7889(64) on it, and passes that together with class_1802.field_27063 to
     * SimpleDeltaItem. registerItem's result is cast back to SimpleDeltaItem so the property keeps
     * that type. If registerItem returned an object of another class, the cast would throw
     * ClassCastException while DeltaItems is being set up.
     */
    val RAW_CRYSTAL = registerItem("raw_crystal", SimpleDeltaItem(class_1792.class_1793().method_7889(64), class_1802.field_27063)) as SimpleDeltaItem
    /**
     * POINTED_CRYSTAL passes class_1802.field_28042, as do GLIMMERING_CRYSTAL and CRATER_SPIRE
     * further down.
     */
    val POINTED_CRYSTAL = registerBlock("pointed_crystal", DeltaBlocks.POINTED_CRYSTAL, class_1802.field_28042)

    // Crystal Forest
    val FOREST_DIRT = registerBlock("forest_dirt", DeltaBlocks.FOREST_DIRT, class_1802.field_8831)
    /**
     * JUNGLE_DIRT, FOREST_DIRT and BLOOM_DIRT all pass class_1802.field_8831.
     */
    val JUNGLE_DIRT = registerBlock("jungle_dirt", DeltaBlocks.JUNGLE_DIRT, class_1802.field_8831)
    /**
     * The moss entries follow one pattern here and in later groups: full moss blocks pass
     * class_1802.field_28654, and patches, petals and carpets pass field_28653.
     */
    val MOSSY_JUNGLE_DIRT = registerBlock("mossy_jungle_dirt", DeltaBlocks.MOSSY_JUNGLE_DIRT, class_1802.field_28654)
    val MOSSY_JUNGLE_DIRT_PATCH = registerBlock("mossy_jungle_dirt_patch", DeltaBlocks.MOSSY_JUNGLE_DIRT_PATCH, class_1802.field_28653)
    /**
     * OASIS_STONE passes class_1802.field_20391, the same argument as CRYSTAL_TREE_LEAVES.
     */
    val OASIS_STONE = registerBlock("oasis_stone", DeltaBlocks.OASIS_STONE, class_1802.field_20391)
    val MOSSY_OASIS_STONE = registerBlock("mossy_oasis_stone", DeltaBlocks.MOSSY_OASIS_STONE, class_1802.field_28654)
    val OASIS_MOSS_BLOCK = registerBlock("oasis_moss_block", DeltaBlocks.OASIS_MOSS_BLOCK, class_1802.field_28654)
    /**
     * This is the first entry that gives its third argument as a class_2246 field converted with
     * method_8389() instead of a class_1802 field. Both forms fill the same parameter, so they
     * must produce the same type for the call to compile.
     */
    val CHISELED_MOSSY_OASIS_STONE = registerBlock("chiseled_mossy_oasis_stone", DeltaBlocks.CHISELED_MOSSY_OASIS_STONE, class_2246.field_10552.method_8389())
    /**
     * OASIS_NEST_BLOCK, OASIS_NEST_ROOT and GLIMMERING_TREE_BLOCK all pass class_2246.field_10126.
     */
    val OASIS_NEST_BLOCK = registerBlock("oasis_nest_block", DeltaBlocks.OASIS_NEST_BLOCK, class_2246.field_10126.method_8389())
    val OASIS_NEST_ROOT = registerBlock("oasis_nest_root", DeltaBlocks.OASIS_NEST_ROOT, class_2246.field_10126.method_8389())
    val BLUE_PETALS = registerBlock("blue_petals", DeltaBlocks.BLUE_PETALS, class_1802.field_28653)
    val ORANGE_PETALS = registerBlock("orange_petals", DeltaBlocks.ORANGE_PETALS, class_1802.field_28653)
    val WHITE_PETALS = registerBlock("white_petals", DeltaBlocks.WHITE_PETALS, class_1802.field_28653)
    val PURPLE_PETALS = registerBlock("purple_petals", DeltaBlocks.PURPLE_PETALS, class_1802.field_28653)
    /**
     * MARIGOLD, LILY and LAVENDER share class_2246.field_10182. So do FLORIZIM_FLOWER, both flower
     * bulbs, WISPHIR_FLOWER, GLIMMERING_PLANT and GLOWING_PLANT further down.
     */
    val MARIGOLD = registerBlock("marigold", DeltaBlocks.MARIGOLD, class_2246.field_10182.method_8389())
    val LILY = registerBlock("lily", DeltaBlocks.LILY, class_2246.field_10182.method_8389())
    val LAVENDER = registerBlock("lavender", DeltaBlocks.LAVENDER, class_2246.field_10182.method_8389())
    /**
     * The short grasses in this group pass class_1802.field_8602. The later Cyclone, Stardust and
     * Cosmic grasses pass class_2246.field_10479 instead.
     */
    val OASIS_SHORT_GRASS = registerBlock("oasis_short_grass", DeltaBlocks.OASIS_SHORT_GRASS, class_1802.field_8602)
    val FOREST_MOSS_BLOCK = registerBlock("forest_moss_block", DeltaBlocks.FOREST_MOSS_BLOCK, class_1802.field_28654)
    val FOREST_MOSS_CARPET = registerBlock("forest_moss_carpet", DeltaBlocks.FOREST_MOSS_CARPET, class_1802.field_28653)
    val FLOWERING_FOREST_MOSS_BLOCK = registerBlock("flowering_forest_moss_block", DeltaBlocks.FLOWERING_FOREST_MOSS_BLOCK, class_1802.field_28654)
    val FLOWERING_FOREST_MOSS_CARPET = registerBlock("flowering_forest_moss_carpet", DeltaBlocks.FLOWERING_FOREST_MOSS_CARPET, class_1802.field_28653)
    val FOREST_COBBLESTONE = registerBlock("forest_cobblestone", DeltaBlocks.FOREST_COBBLESTONE, class_1802.field_20412)
    val MOSSY_FOREST_COBBLESTONE = registerBlock("mossy_forest_cobblestone", DeltaBlocks.MOSSY_FOREST_COBBLESTONE, class_1802.field_20392)
    val FOREST_SAND = registerBlock("forest_sand", DeltaBlocks.FOREST_SAND, class_1802.field_8858)
    val LEAF_CARPET = registerBlock("leaf_carpet", DeltaBlocks.LEAF_CARPET, class_1802.field_28653)
    val FOREST_LOG = registerBlock("forest_log", DeltaBlocks.FOREST_LOG, class_1802.field_8583)
    val MOSSY_FOREST_LOG = registerBlock("mossy_forest_log", DeltaBlocks.MOSSY_FOREST_LOG, class_1802.field_8583)
    val FOREST_PLANKS = registerBlock("forest_planks", DeltaBlocks.FOREST_PLANKS, class_1802.field_8118)
    /**
     * FOREST_LEAVES and FLOWERING_FOREST_LEAVES share class_1802.field_17503. Leaves in the later
     * groups pass class_2246.field_10503.
     */
    val FOREST_LEAVES = registerBlock("forest_leaves", DeltaBlocks.FOREST_LEAVES, class_1802.field_17503)
    val FLOWERING_FOREST_LEAVES = registerBlock("flowering_forest_leaves", DeltaBlocks.FLOWERING_FOREST_LEAVES, class_1802.field_17503)
    val STRIPPED_FOREST_LOG = registerBlock("stripped_forest_log", DeltaBlocks.STRIPPED_FOREST_LOG, class_1802.field_8415)
    /**
     * Both forest vines pass class_1802.field_17523. The Bloom, Cyclone and Ancient Grove vines
     * pass class_2246.field_10597.
     */
    val FOREST_VINE = registerBlock("forest_vine", DeltaBlocks.FOREST_VINE, class_1802.field_17523)
    val FLOWERING_FOREST_VINE = registerBlock("flowering_forest_vine", DeltaBlocks.FLOWERING_FOREST_VINE, class_1802.field_17523)
    val FLOWERING_SHORT_GRASS = registerBlock("flowering_short_grass", DeltaBlocks.FLOWERING_SHORT_GRASS, class_1802.field_8602)
    val FOREST_SHORT_GRASS = registerBlock("forest_short_grass", DeltaBlocks.FOREST_SHORT_GRASS, class_1802.field_8602)
    val FOREST_TREE_SPROUT = registerBlock("forest_tree_sprout", DeltaBlocks.FOREST_TREE_SPROUT, class_1802.field_17535)
    /**
     * Plank stairs and slabs pass the pair class_2246.field_10563 and field_10119. The Bloom,
     * Cyclone, Glimmering, Cosmic and Ancient Grove plank stairs and slabs reuse the same pair.
     */
    val FOREST_PLANK_STAIRS = registerBlock("forest_plank_stairs", DeltaBlocks.FOREST_PLANK_STAIRS, class_2246.field_10563.method_8389())
    val FOREST_PLANK_SLAB = registerBlock("forest_plank_slab", DeltaBlocks.FOREST_PLANK_SLAB, class_2246.field_10119.method_8389())
    /**
     * The packed forest sand stairs and slab pass their own pair, field_10142 and field_10007, not
     * the plank pair above.
     */
    val PACKED_FOREST_SAND_STAIRS = registerBlock("packed_forest_sand_stairs", DeltaBlocks.PACKED_FOREST_SAND_STAIRS, class_2246.field_10142.method_8389())
    val PACKED_FOREST_SAND_SLAB = registerBlock("packed_forest_sand_slab", DeltaBlocks.PACKED_FOREST_SAND_SLAB, class_2246.field_10007.method_8389())
    /**
     * FOREST_TRAPDOOR and GLIMMERING_TRAPDOOR share class_2246.field_10137.
     */
    val FOREST_TRAPDOOR = registerBlock("forest_trapdoor", DeltaBlocks.FOREST_TRAPDOOR, class_2246.field_10137.method_8389())

    // Deep Sea
    val DEEP_SEA_BLOCK = registerBlock("deep_sea_block", DeltaBlocks.DEEP_SEA_BLOCK, class_1802.field_29024)
    /**
     * DEEP_SEA_COBBLESTONE is the only entry passing class_1802.field_23843.
     */
    val DEEP_SEA_COBBLESTONE = registerBlock("deep_sea_cobblestone", DeltaBlocks.DEEP_SEA_COBBLESTONE, class_1802.field_23843)
    /**
     * The four Deep Sea moss properties drop the _BLOCK suffix from their Kotlin names, but the id
     * strings and DeltaBlocks references keep it. Searching for the property name will not find
     * the id.
     */
    val DEEP_SEA_MOSS = registerBlock("deep_sea_moss_block", DeltaBlocks.DEEP_SEA_MOSS_BLOCK, class_1802.field_28654)
    val GLOWING_DEEP_SEA_MOSS = registerBlock("glowing_deep_sea_moss_block", DeltaBlocks.GLOWING_DEEP_SEA_MOSS_BLOCK, class_1802.field_28654)
    val DEEP_SEA_FULL_MOSS = registerBlock("deep_sea_full_moss_block", DeltaBlocks.DEEP_SEA_FULL_MOSS_BLOCK, class_1802.field_28654)
    val GLOWING_DEEP_SEA_FULL_MOSS = registerBlock("glowing_deep_sea_full_moss_block", DeltaBlocks.GLOWING_DEEP_SEA_FULL_MOSS_BLOCK, class_1802.field_28654)
    /**
     * DEEP_SEA_LILY_PAD is the only entry that goes through registerWaterLily. DEEP_SEA_LILY on
     * the next line passes the same class_1802.field_17524 through registerBlock, so the helper
     * used is the only difference between the two.
     */
    val DEEP_SEA_LILY_PAD = registerWaterLily("deep_sea_lily_pad", DeltaBlocks.DEEP_SEA_LILY_PAD, class_1802.field_17524)
    val DEEP_SEA_LILY = registerBlock("deep_sea_lily", DeltaBlocks.DEEP_SEA_LILY, class_1802.field_17524)
    /**
     * BLUE_MUSHROOM and PURPLE_MUSHROOM share class_1802.field_17517.
     */
    val BLUE_MUSHROOM = registerBlock("blue_mushroom", DeltaBlocks.BLUE_MUSHROOM, class_1802.field_17517)
    val PURPLE_MUSHROOM = registerBlock("purple_mushroom", DeltaBlocks.PURPLE_MUSHROOM, class_1802.field_17517)
    /**
     * DEEP_SEA_CRYSTAL_CLUSTER passes field_27068, the same argument as the two large crystals
     * below.
     */
    val DEEP_SEA_CRYSTAL_CLUSTER = registerBlock("deep_sea_crystal_cluster", DeltaBlocks.DEEP_SEA_CRYSTAL_CLUSTER, class_1802.field_27068)

    // Blue Crystal Cavern
    val CRYSTAL_GRASS = registerBlock("crystal_grass", DeltaBlocks.CRYSTAL_GRASS, class_1802.field_8602)
    /**
     * registerDoubleBlockItem takes the same id, block and third argument as registerBlock. It is
     * used for exactly five entries: the two large crystals, CYCLONE_PLANT, COSMIC_PLANT and
     * ICY_ROCK_LARGE.
     */
    val LARGE_BLUE_CRYSTAL = registerDoubleBlockItem("large_blue_crystal", DeltaBlocks.LARGE_BLUE_CRYSTAL, class_1802.field_27068)
    val LARGE_PURPLE_CRYSTAL = registerDoubleBlockItem("large_purple_crystal", DeltaBlocks.LARGE_PURPLE_CRYSTAL, class_1802.field_27068)

    // Bloom Grove
    val BLOOM_DIRT = registerBlock("bloom_dirt", DeltaBlocks.BLOOM_DIRT, class_1802.field_8831)
    /**
     * BLOOM_GRASS_BLOCK passes class_1802.field_8270, while STARDUST_GRASS_BLOCK and
     * COSMIC_GRASS_BLOCK pass class_2246.field_10219.
     */
    val BLOOM_GRASS_BLOCK = registerBlock("bloom_grass_block", DeltaBlocks.BLOOM_GRASS_BLOCK, class_1802.field_8270)
    /**
     * Every entry in the Bloom Grove group uses the class_2246-with-method_8389() form. Logs pass
     * field_10431, stripped logs field_10519 and planks field_10161, and the later wood groups
     * follow the same mapping.
     */
    val BLOOM_LOG = registerBlock("bloom_log", DeltaBlocks.BLOOM_LOG, class_2246.field_10431.method_8389())
    val STRIPPED_BLOOM_LOG = registerBlock("stripped_bloom_log", DeltaBlocks.STRIPPED_BLOOM_LOG, class_2246.field_10519.method_8389())
    val BLOOM_PLANKS = registerBlock("bloom_planks", DeltaBlocks.BLOOM_PLANKS, class_2246.field_10161.method_8389())
    val BLOOM_PLANK_STAIRS = registerBlock("bloom_plank_stairs", DeltaBlocks.BLOOM_PLANK_STAIRS, class_2246.field_10563.method_8389())
    val BLOOM_PLANK_SLAB = registerBlock("bloom_plank_slab", DeltaBlocks.BLOOM_PLANK_SLAB, class_2246.field_10119.method_8389())
    val BLOOM_LEAVES = registerBlock("bloom_leaves", DeltaBlocks.BLOOM_LEAVES, class_2246.field_10503.method_8389())
    val FLOWERING_BLOOM_LEAVES = registerBlock("flowering_bloom_leaves", DeltaBlocks.FLOWERING_BLOOM_LEAVES, class_2246.field_10503.method_8389())
    val BLOOM_VINE = registerBlock("bloom_vine", DeltaBlocks.BLOOM_VINE, class_2246.field_10597.method_8389())
    val BLOOMSHROOM = registerBlock("bloomshroom", DeltaBlocks.BLOOMSHROOM, class_2246.field_10251.method_8389())
    val BLOOMSHROOM_STEM = registerBlock("bloomshroom_stem", DeltaBlocks.BLOOMSHROOM_STEM, class_2246.field_10556.method_8389())
    /**
     * BLOOMSHROOM_BLOCK and BLOOMLIGHT share class_2246.field_10580.
     */
    val BLOOMSHROOM_BLOCK = registerBlock("bloomshroom_block", DeltaBlocks.BLOOMSHROOM_BLOCK, class_2246.field_10580.method_8389())
    val BLOOMLIGHT = registerBlock("bloomlight", DeltaBlocks.BLOOMLIGHT, class_2246.field_10580.method_8389())
    val FLORIZIM_FLOWER = registerBlock("florizim_flower", DeltaBlocks.FLORIZIM_FLOWER, class_2246.field_10182.method_8389())
    val BLOOM_GRASS = registerBlock("bloom_grass", DeltaBlocks.BLOOM_GRASS, class_2246.field_10479.method_8389())
    /**
     * BLOOM_PETAL_CARPET is the only entry passing class_2246.field_28680.
     */
    val BLOOM_PETAL_CARPET = registerBlock("bloom_petal_carpet", DeltaBlocks.BLOOM_PETAL_CARPET, class_2246.field_28680.method_8389())
    val BLOOM_FLOWER_BULB = registerBlock("bloom_flower_bulb", DeltaBlocks.BLOOM_FLOWER_BULB, class_2246.field_10182.method_8389())

    // Cyclone Ruins
    val CYCLONE_COBBLED_GRASS = registerBlock("cyclone_cobbled_grass", DeltaBlocks.CYCLONE_COBBLED_GRASS, class_2246.field_10445.method_8389())
    /**
     * CYCLONE_COBBLED_GRASS and CYCLONE_COBBLESTONE share class_2246.field_10445. So do
     * GLIMMERING_COBBLESTONE, COSMIC_COBBLESTONE, ANCIENT_GROVE_COBBLESTONE, RUIN_MOSAIC and
     * RUIN_COBBLESTONE.
     */
    val CYCLONE_COBBLESTONE = registerBlock("cyclone_cobblestone", DeltaBlocks.CYCLONE_COBBLESTONE, class_2246.field_10445.method_8389())
    /**
     * The chiseled stones here, in the Oasis set and in the Ancient Grove set all pass
     * class_2246.field_10552.
     */
    val CHISELED_CYCLONE_STONE = registerBlock("chiseled_cyclone_stone", DeltaBlocks.CHISELED_CYCLONE_STONE, class_2246.field_10552.method_8389())
    val CYCLONE_LOG = registerBlock("cyclone_log", DeltaBlocks.CYCLONE_LOG, class_2246.field_10431.method_8389())
    val STRIPPED_CYCLONE_LOG = registerBlock("stripped_cyclone_log", DeltaBlocks.STRIPPED_CYCLONE_LOG, class_2246.field_10519.method_8389())
    val CYCLONE_PLANKS = registerBlock("cyclone_planks", DeltaBlocks.CYCLONE_PLANKS, class_2246.field_10161.method_8389())
    val CYCLONE_PLANK_STAIRS = registerBlock("cyclone_plank_stairs", DeltaBlocks.CYCLONE_PLANK_STAIRS, class_2246.field_10563.method_8389())
    val CYCLONE_PLANK_SLAB = registerBlock("cyclone_plank_slab", DeltaBlocks.CYCLONE_PLANK_SLAB, class_2246.field_10119.method_8389())
    val CYCLONE_LEAVES = registerBlock("cyclone_leaves", DeltaBlocks.CYCLONE_LEAVES, class_2246.field_10503.method_8389())
    val FLOWERING_CYCLONE_LEAVES = registerBlock("flowering_cyclone_leaves", DeltaBlocks.FLOWERING_CYCLONE_LEAVES, class_2246.field_10503.method_8389())
    val CYCLONE_VINE = registerBlock("cyclone_vine", DeltaBlocks.CYCLONE_VINE, class_2246.field_10597.method_8389())
    val CYCLONE_FLOWER_BULB = registerBlock("cyclone_flower_bulb", DeltaBlocks.CYCLONE_FLOWER_BULB, class_2246.field_10182.method_8389())
    val WISPHIR_FLOWER = registerBlock("wisphir_flower", DeltaBlocks.WISPHIR_FLOWER, class_2246.field_10182.method_8389())
    val CYCLONE_GRASS = registerBlock("cyclone_grass", DeltaBlocks.CYCLONE_GRASS, class_2246.field_10479.method_8389())
    /**
     * CYCLONE_PLANT goes through registerDoubleBlockItem with class_2246.field_10214, the same
     * call shape as COSMIC_PLANT.
     */
    val CYCLONE_PLANT = registerDoubleBlockItem("cyclone_plant", DeltaBlocks.CYCLONE_PLANT, class_2246.field_10214.method_8389())

    /**
     * The brick, brick stairs, brick slab and brick wall entries use the four fields 10056, 10392,
     * 10131 and 10252. The Ancient Grove and ruin stone brick sets use the same four.
     */
    val GLIMMERING_BRICK = registerBlock("glimmering_brick", DeltaBlocks.GLIMMERING_BRICK, class_2246.field_10056.method_8389())
    val GLIMMERING_BRICK_STAIRS = registerBlock("glimmering_brick_stairs", DeltaBlocks.GLIMMERING_BRICK_STAIRS, class_2246.field_10392.method_8389())
    val GLIMMERING_BRICK_SLAB = registerBlock("glimmering_brick_slab", DeltaBlocks.GLIMMERING_BRICK_SLAB, class_2246.field_10131.method_8389())
    val GLIMMERING_BRICK_WALL = registerBlock("glimmering_brick_wall", DeltaBlocks.GLIMMERING_BRICK_WALL, class_2246.field_10252.method_8389())
    val GLIMMERING_COBBLESTONE = registerBlock("glimmering_cobblestone", DeltaBlocks.GLIMMERING_COBBLESTONE, class_2246.field_10445.method_8389())

    /**
     * GLIMMERING_GLASS is the only entry passing class_2246.field_10033.
     */
    val GLIMMERING_GLASS = registerBlock("glimmering_glass", DeltaBlocks.GLIMMERING_GLASS, class_2246.field_10033.method_8389())

    val GLIMMERING_PLANKS = registerBlock("glimmering_planks", DeltaBlocks.GLIMMERING_PLANKS, class_2246.field_10161.method_8389())
    val GLIMMERING_PLANK_STAIRS = registerBlock("glimmering_plank_stairs", DeltaBlocks.GLIMMERING_PLANK_STAIRS, class_2246.field_10563.method_8389())
    val GLIMMERING_PLANK_SLAB = registerBlock("glimmering_plank_slab", DeltaBlocks.GLIMMERING_PLANK_SLAB, class_2246.field_10119.method_8389())
    val GLIMMERING_TRAPDOOR = registerBlock("glimmering_trapdoor", DeltaBlocks.GLIMMERING_TRAPDOOR, class_2246.field_10137.method_8389())

    /**
     * GLIMMERING_SAND and COSMIC_SAND share class_2246.field_10102.
     */
    val GLIMMERING_SAND = registerBlock("glimmering_sand", DeltaBlocks.GLIMMERING_SAND, class_2246.field_10102.method_8389())

    // Glimmering Tree
    val GLIMMERING_TREE_BLOCK = registerBlock("glimmering_tree_block", DeltaBlocks.GLIMMERING_TREE_BLOCK, class_2246.field_10126.method_8389())
    val GLIMMERING_TREE_LOG = registerBlock("glimmering_tree_log", DeltaBlocks.GLIMMERING_TREE_LOG, class_2246.field_10431.method_8389())
    /**
     * Unlike the rest of its group, GLIMMERING_CRYSTAL passes a class_1802 field directly,
     * field_28042.
     */
    val GLIMMERING_CRYSTAL = registerBlock("glimmering_crystal", DeltaBlocks.GLIMMERING_CRYSTAL, class_1802.field_28042)
    val GLIMMERING_PLANT = registerBlock("glimmering_plant", DeltaBlocks.GLIMMERING_PLANT, class_2246.field_10182.method_8389())

    // Stardust
    val STARDUST_GRASS_BLOCK = registerBlock("stardust_grass_block", DeltaBlocks.STARDUST_GRASS_BLOCK, class_2246.field_10219.method_8389())
    val STARDUST_SHORT_GRASS = registerBlock("stardust_short_grass", DeltaBlocks.STARDUST_SHORT_GRASS, class_2246.field_10479.method_8389())
    /**
     * STARDUST_SOIL, COSMIC_DIRT and ANCIENT_GROVE_DIRT all pass class_2246.field_10566.
     */
    val STARDUST_SOIL = registerBlock("stardust_soil", DeltaBlocks.STARDUST_SOIL, class_2246.field_10566.method_8389())

    // Cosmic
    val COSMIC_TILES = registerBlock("cosmic_tiles", DeltaBlocks.COSMIC_TILES, class_2246.field_28896.method_8389())
    /**
     * The four cosmic tile entries pass the consecutive fields field_28896 through field_28899,
     * one for each of tiles, stairs, slab and wall.
     */
    val COSMIC_TILE_STAIRS = registerBlock("cosmic_tile_stairs", DeltaBlocks.COSMIC_TILE_STAIRS, class_2246.field_28897.method_8389())
    val COSMIC_TILE_SLAB = registerBlock("cosmic_tile_slab", DeltaBlocks.COSMIC_TILE_SLAB, class_2246.field_28898.method_8389())
    val COSMIC_TILE_WALL = registerBlock("cosmic_tile_wall", DeltaBlocks.COSMIC_TILE_WALL, class_2246.field_28899.method_8389())
    val COSMIC_SHORT_GRASS = registerBlock("cosmic_short_grass", DeltaBlocks.COSMIC_SHORT_GRASS, class_2246.field_10479.method_8389())
    val COSMIC_SAND = registerBlock("cosmic_sand", DeltaBlocks.COSMIC_SAND, class_2246.field_10102.method_8389())
    val COSMIC_PLANT = registerDoubleBlockItem("cosmic_plant", DeltaBlocks.COSMIC_PLANT, class_2246.field_10214.method_8389())
    val COSMIC_PLANKS = registerBlock("cosmic_planks", DeltaBlocks.COSMIC_PLANKS, class_2246.field_10161.method_8389())
    val COSMIC_PLANK_STAIRS = registerBlock("cosmic_plank_stairs", DeltaBlocks.COSMIC_PLANK_STAIRS, class_2246.field_10563.method_8389())
    val COSMIC_PLANK_SLAB = registerBlock("cosmic_plank_slab", DeltaBlocks.COSMIC_PLANK_SLAB, class_2246.field_10119.method_8389())
    val COSMIC_LOG = registerBlock("cosmic_log", DeltaBlocks.COSMIC_LOG, class_2246.field_10431.method_8389())
    /**
     * The three coloured cosmic leaves all pass class_2246.field_10503 and differ only in id and
     * block.
     */
    val COSMIC_LEAVES_YELLOW = registerBlock("cosmic_leaves_yellow", DeltaBlocks.COSMIC_LEAVES_YELLOW, class_2246.field_10503.method_8389())
    val COSMIC_LEAVES_MAGENTA = registerBlock("cosmic_leaves_magenta", DeltaBlocks.COSMIC_LEAVES_MAGENTA, class_2246.field_10503.method_8389())
    val COSMIC_LEAVES_CYAN = registerBlock("cosmic_leaves_cyan", DeltaBlocks.COSMIC_LEAVES_CYAN, class_2246.field_10503.method_8389())
    val COSMIC_GRASS_BLOCK = registerBlock("cosmic_grass_block", DeltaBlocks.COSMIC_GRASS_BLOCK, class_2246.field_10219.method_8389())
    val COSMIC_DIRT = registerBlock("cosmic_dirt", DeltaBlocks.COSMIC_DIRT, class_2246.field_10566.method_8389())
    val COSMIC_COBBLESTONE = registerBlock("cosmic_cobblestone", DeltaBlocks.COSMIC_COBBLESTONE, class_2246.field_10445.method_8389())

    // Ancient Grove
    val ANCIENT_GROVE_BRICKS = registerBlock("ancient_grove_bricks", DeltaBlocks.ANCIENT_GROVE_BRICKS, class_2246.field_10056.method_8389())
    val ANCIENT_GROVE_BRICK_STAIRS = registerBlock("ancient_grove_brick_stairs", DeltaBlocks.ANCIENT_GROVE_BRICK_STAIRS, class_2246.field_10392.method_8389())
    val ANCIENT_GROVE_BRICK_SLAB = registerBlock("ancient_grove_brick_slab", DeltaBlocks.ANCIENT_GROVE_BRICK_SLAB, class_2246.field_10131.method_8389())
    val ANCIENT_GROVE_BRICK_WALL = registerBlock("ancient_grove_brick_wall", DeltaBlocks.ANCIENT_GROVE_BRICK_WALL, class_2246.field_10252.method_8389())
    val ANCIENT_GROVE_CHISELED_BRICKS = registerBlock("ancient_grove_chiseled_bricks", DeltaBlocks.ANCIENT_GROVE_CHISELED_BRICKS, class_2246.field_10552.method_8389())
    val ANCIENT_GROVE_COBBLESTONE = registerBlock("ancient_grove_cobblestone", DeltaBlocks.ANCIENT_GROVE_COBBLESTONE, class_2246.field_10445.method_8389())
    /**
     * ANCIENT_GROVE_CRACKED_BRICKS is the only entry passing class_2246.field_10416.
     */
    val ANCIENT_GROVE_CRACKED_BRICKS = registerBlock("ancient_grove_cracked_bricks", DeltaBlocks.ANCIENT_GROVE_CRACKED_BRICKS, class_2246.field_10416.method_8389())
    val ANCIENT_GROVE_DIRT = registerBlock("ancient_grove_dirt", DeltaBlocks.ANCIENT_GROVE_DIRT, class_2246.field_10566.method_8389())
    val ANCIENT_GROVE_LEAVES = registerBlock("ancient_grove_leaves", DeltaBlocks.ANCIENT_GROVE_LEAVES, class_2246.field_10503.method_8389())
    val ANCIENT_GROVE_LOG = registerBlock("ancient_grove_log", DeltaBlocks.ANCIENT_GROVE_LOG, class_2246.field_10431.method_8389())
    /**
     * ANCIENT_GROVE_MOSS passes class_2246.field_28681, not the class_1802.field_28654 that the
     * other moss blocks use.
     */
    val ANCIENT_GROVE_MOSS = registerBlock("ancient_grove_moss", DeltaBlocks.ANCIENT_GROVE_MOSS, class_2246.field_28681.method_8389())
    /**
     * ANCIENT_GROVE_PILLAR passes class_2246.field_23151, and ANCIENT_GROVE_STAKATAKA_EYE passes
     * field_10282. Neither field is used by any other entry.
     */
    val ANCIENT_GROVE_PILLAR = registerBlock("ancient_grove_pillar", DeltaBlocks.ANCIENT_GROVE_PILLAR, class_2246.field_23151.method_8389())
    val ANCIENT_GROVE_PLANKS = registerBlock("ancient_grove_planks", DeltaBlocks.ANCIENT_GROVE_PLANKS, class_2246.field_10161.method_8389())
    val ANCIENT_GROVE_PLANK_STAIRS = registerBlock("ancient_grove_plank_stairs", DeltaBlocks.ANCIENT_GROVE_PLANK_STAIRS, class_2246.field_10563.method_8389())
    val ANCIENT_GROVE_PLANK_SLAB = registerBlock("ancient_grove_plank_slab", DeltaBlocks.ANCIENT_GROVE_PLANK_SLAB, class_2246.field_10119.method_8389())
    val ANCIENT_GROVE_STAKATAKA_EYE = registerBlock("ancient_grove_stakataka_eye", DeltaBlocks.ANCIENT_GROVE_STAKATAKA_EYE, class_2246.field_10282.method_8389())
    val ANCIENT_GROVE_VINES = registerBlock("ancient_grove_vines", DeltaBlocks.ANCIENT_GROVE_VINES, class_2246.field_10597.method_8389())
    val GLOWING_PLANT = registerBlock("glowing_plant", DeltaBlocks.GLOWING_PLANT, class_2246.field_10182.method_8389())

    // Rusted Metal
    // @formatter:off
    val RUSTED_METAL_TILE         = registerBlock("rusted_metal_tile", DeltaBlocks.RUSTED_METAL_TILE, class_2246.field_10085.method_8389())
    /**
     * Inside the formatter-off region the '=' signs are lined up in one column by hand. New lines
     * should follow that alignment. The rusted metal brick set uses fields 10104, 10089, 10191 and
     * 10269.
     */
    val RUSTED_METAL_BRICKS       = registerBlock("rusted_metal_bricks", DeltaBlocks.RUSTED_METAL_BRICKS, class_2246.field_10104.method_8389())
    val RUSTED_METAL_BRICK_STAIRS = registerBlock("rusted_metal_brick_stairs", DeltaBlocks.RUSTED_METAL_BRICK_STAIRS, class_2246.field_10089.method_8389())
    val RUSTED_METAL_BRICK_SLAB   = registerBlock("rusted_metal_brick_slab", DeltaBlocks.RUSTED_METAL_BRICK_SLAB, class_2246.field_10191.method_8389())
    val RUSTED_METAL_BRICK_WALL   = registerBlock("rusted_metal_brick_wall", DeltaBlocks.RUSTED_METAL_BRICK_WALL, class_2246.field_10269.method_8389())

    val RUIN_STONE_BRICKS         = registerBlock("ruin_stone_bricks", DeltaBlocks.RUIN_STONE_BRICKS, class_2246.field_10056.method_8389())
    val RUIN_STONE_BRICK_STAIRS   = registerBlock("ruin_stone_brick_stairs", DeltaBlocks.RUIN_STONE_BRICK_STAIRS, class_2246.field_10392.method_8389())
    val RUIN_STONE_BRICK_SLAB     = registerBlock("ruin_stone_brick_slab", DeltaBlocks.RUIN_STONE_BRICK_SLAB, class_2246.field_10131.method_8389())
    val RUIN_STONE_BRICK_WALL     = registerBlock("ruin_stone_brick_wall", DeltaBlocks.RUIN_STONE_BRICK_WALL, class_2246.field_10252.method_8389())
    /**
     * RUIN_RUBBLE is the only entry passing class_2246.field_9989.
     */
    val RUIN_RUBBLE               = registerBlock("ruin_rubble", DeltaBlocks.RUIN_RUBBLE, class_2246.field_9989.method_8389())
    val RUIN_MOSAIC               = registerBlock("ruin_mosaic", DeltaBlocks.RUIN_MOSAIC, class_2246.field_10445.method_8389())
    val RUIN_COBBLESTONE          = registerBlock("ruin_cobblestone", DeltaBlocks.RUIN_COBBLESTONE, class_2246.field_10445.method_8389())

    /**
     * METAL_TILE, RUSTED_METAL_TILE and both CABLE_WIRE entries share class_2246.field_10085.
     */
    val METAL_TILE                = registerBlock("metal_tile", DeltaBlocks.METAL_TILE, class_2246.field_10085.method_8389())
    /**
     * METAL_LADDER is the only entry passing class_2246.field_9983.
     */
    val METAL_LADDER              = registerBlock("metal_ladder", DeltaBlocks.METAL_LADDER, class_2246.field_9983.method_8389())
    /**
     * The plain metal brick set reuses the rusted set's four fields, so the two sets differ only
     * in ids and blocks.
     */
    val METAL_BRICKS              = registerBlock("metal_bricks", DeltaBlocks.METAL_BRICKS, class_2246.field_10104.method_8389())
    val METAL_BRICK_STAIRS        = registerBlock("metal_brick_stairs", DeltaBlocks.METAL_BRICK_STAIRS, class_2246.field_10089.method_8389())
    val METAL_BRICK_SLAB          = registerBlock("metal_brick_slab", DeltaBlocks.METAL_BRICK_SLAB, class_2246.field_10191.method_8389())
    val METAL_BRICK_WALL          = registerBlock("metal_brick_wall", DeltaBlocks.METAL_BRICK_WALL, class_2246.field_10269.method_8389())

    /**
     * The stone, stairs, slab and wall entries use the fields 10340, 10440, 10454 and 10252. The
     * same set repeats for inner crater stone and its dark green and light green versions, and for
     * ultra crater, boulder and dark stone.
     */
    val CRATER_STONE              = registerBlock("crater_stone", DeltaBlocks.CRATER_STONE, class_2246.field_10340.method_8389())
    val CRATER_STONE_STAIRS       = registerBlock("crater_stone_stairs", DeltaBlocks.CRATER_STONE_STAIRS, class_2246.field_10440.method_8389())
    val CRATER_STONE_SLAB         = registerBlock("crater_stone_slab", DeltaBlocks.CRATER_STONE_SLAB, class_2246.field_10454.method_8389())
    val CRATER_STONE_WALL         = registerBlock("crater_stone_wall", DeltaBlocks.CRATER_STONE_WALL, class_2246.field_10252.method_8389())
    val INNER_CRATER_STONE        = registerBlock("inner_crater_stone", DeltaBlocks.INNER_CRATER_STONE, class_2246.field_10340.method_8389())
    val INNER_CRATER_STONE_STAIRS = registerBlock("inner_crater_stone_stairs", DeltaBlocks.INNER_CRATER_STONE_STAIRS, class_2246.field_10440.method_8389())
    val INNER_CRATER_STONE_SLAB   = registerBlock("inner_crater_stone_slab", DeltaBlocks.INNER_CRATER_STONE_SLAB, class_2246.field_10454.method_8389())
    val INNER_CRATER_STONE_WALL   = registerBlock("inner_crater_stone_wall", DeltaBlocks.INNER_CRATER_STONE_WALL, class_2246.field_10252.method_8389())
    val INNER_CRATER_STONE_DARK_GREEN        = registerBlock("inner_crater_stone_dark_green", DeltaBlocks.INNER_CRATER_STONE_DARK_GREEN, class_2246.field_10340.method_8389())
    val INNER_CRATER_STONE_DARK_GREEN_STAIRS = registerBlock("inner_crater_stone_dark_green_stairs", DeltaBlocks.INNER_CRATER_STONE_DARK_GREEN_STAIRS, class_2246.field_10440.method_8389())
    val INNER_CRATER_STONE_DARK_GREEN_SLAB   = registerBlock("inner_crater_stone_dark_green_slab", DeltaBlocks.INNER_CRATER_STONE_DARK_GREEN_SLAB, class_2246.field_10454.method_8389())
    val INNER_CRATER_STONE_DARK_GREEN_WALL   = registerBlock("inner_crater_stone_dark_green_wall", DeltaBlocks.INNER_CRATER_STONE_DARK_GREEN_WALL, class_2246.field_10252.method_8389())
    val INNER_CRATER_STONE_LIGHT_GREEN        = registerBlock("inner_crater_stone_light_green", DeltaBlocks.INNER_CRATER_STONE_LIGHT_GREEN, class_2246.field_10340.method_8389())
    val INNER_CRATER_STONE_LIGHT_GREEN_STAIRS = registerBlock("inner_crater_stone_light_green_stairs", DeltaBlocks.INNER_CRATER_STONE_LIGHT_GREEN_STAIRS, class_2246.field_10440.method_8389())
    val INNER_CRATER_STONE_LIGHT_GREEN_SLAB   = registerBlock("inner_crater_stone_light_green_slab", DeltaBlocks.INNER_CRATER_STONE_LIGHT_GREEN_SLAB, class_2246.field_10454.method_8389())
    val INNER_CRATER_STONE_LIGHT_GREEN_WALL   = registerBlock("inner_crater_stone_light_green_wall", DeltaBlocks.INNER_CRATER_STONE_LIGHT_GREEN_WALL, class_2246.field_10252.method_8389())
    /**
     * MOLTEN_CRATER_STONE passes its own field_10092, but its wall uses the shared wall field
     * 10252.
     */
    val MOLTEN_CRATER_STONE       = registerBlock("molten_crater_stone", DeltaBlocks.MOLTEN_CRATER_STONE, class_2246.field_10092.method_8389())
    val MOLTEN_CRATER_STONE_WALL  = registerBlock("molten_crater_stone_wall", DeltaBlocks.MOLTEN_CRATER_STONE_WALL, class_2246.field_10252.method_8389())
    /**
     * OUTER_CRATER_WALL has no matching full block or stairs entry in this object. It passes the
     * shared wall field 10252.
     */
    val OUTER_CRATER_WALL         = registerBlock("outer_crater_wall", DeltaBlocks.OUTER_CRATER_WALL, class_2246.field_10252.method_8389())
    val ULTRA_CRATER              = registerBlock("ultra_crater", DeltaBlocks.ULTRA_CRATER, class_2246.field_10340.method_8389())
    val ULTRA_CRATER_STAIRS       = registerBlock("ultra_crater_stairs", DeltaBlocks.ULTRA_CRATER_STAIRS, class_2246.field_10440.method_8389())
    val ULTRA_CRATER_SLAB         = registerBlock("ultra_crater_slab", DeltaBlocks.ULTRA_CRATER_SLAB, class_2246.field_10454.method_8389())
    val ULTRA_CRATER_WALL         = registerBlock("ultra_crater_wall", DeltaBlocks.ULTRA_CRATER_WALL, class_2246.field_10252.method_8389())
    /**
     * CRATER_SPIRE passes the class_1802.field_28042 used by the pointed crystals, not a
     * class_2246 field.
     */
    val CRATER_SPIRE              = registerBlock("crater_spire", DeltaBlocks.CRATER_SPIRE, class_1802.field_28042)
    val BOULDER_BLOCK             = registerBlock("boulder_block", DeltaBlocks.BOULDER_BLOCK, class_2246.field_10340.method_8389())
    val BOULDER_BLOCK_STAIRS      = registerBlock("boulder_block_stairs", DeltaBlocks.BOULDER_BLOCK_STAIRS, class_2246.field_10440.method_8389())
    val BOULDER_BLOCK_SLAB        = registerBlock("boulder_block_slab", DeltaBlocks.BOULDER_BLOCK_SLAB, class_2246.field_10454.method_8389())
    val BOULDER_BLOCK_WALL        = registerBlock("boulder_block_wall", DeltaBlocks.BOULDER_BLOCK_WALL, class_2246.field_10252.method_8389())
    val CABLE_WIRE                = registerBlock("cable_wire", DeltaBlocks.CABLE_WIRE, class_2246.field_10085.method_8389())
    val CABLE_WIRE_DOUBLE         = registerBlock("cable_wire_double", DeltaBlocks.CABLE_WIRE_DOUBLE, class_2246.field_10085.method_8389())
    val DARK_STONE                = registerBlock("dark_stone", DeltaBlocks.DARK_STONE, class_2246.field_10340.method_8389())
    val DARK_STONE_STAIRS         = registerBlock("dark_stone_stairs", DeltaBlocks.DARK_STONE_STAIRS, class_2246.field_10440.method_8389())
    val DARK_STONE_SLAB           = registerBlock("dark_stone_slab", DeltaBlocks.DARK_STONE_SLAB, class_2246.field_10454.method_8389())
    val DARK_STONE_WALL           = registerBlock("dark_stone_wall", DeltaBlocks.DARK_STONE_WALL, class_2246.field_10252.method_8389())
    /**
     * LUMINESCENT_BLOCK and ULTRA_PLANT share class_2246.field_10174.
     */
    val LUMINESCENT_BLOCK         = registerBlock("luminescent_block", DeltaBlocks.LUMINESCENT_BLOCK, class_2246.field_10174.method_8389())
    val ULTRA_PLANT               = registerBlock("ultra_plant", DeltaBlocks.ULTRA_PLANT, class_2246.field_10174.method_8389())
    // @formatter:on

    // Utility
    val ELEVATOR = registerBlock("elevator", DeltaBlocks.ELEVATOR, class_1802.field_20402, true)
    /**
     * ELEVATOR and MOVEMENT_PLATE are the only calls that pass a fourth argument, true. Every
     * other registerBlock call leaves it out, so it relies on a default value for that parameter
     * or on an overload.
     */
    val MOVEMENT_PLATE = registerBlock("movement_plate", DeltaBlocks.MOVEMENT_PLATE, class_1802.field_19044, true)
    /**
     * RUBY_CHEST goes through the plain registerBlock path with class_1802.field_8106.
     */
    val RUBY_CHEST = registerBlock("ruby_chest", DeltaBlocks.RUBY_CHEST, class_1802.field_8106)
    /**
     * Each teleport pad colour passes its own class_1802 field: 8850, 8482, 8115 and 8664.
     */
    val TELEPORT_PAD_WHITE = registerBlock("teleport_pad_white", DeltaBlocks.TELEPORT_PAD_WHITE, class_1802.field_8850)
    val TELEPORT_PAD_RED = registerBlock("teleport_pad_red", DeltaBlocks.TELEPORT_PAD_RED, class_1802.field_8482)
    val TELEPORT_PAD_BLUE = registerBlock("teleport_pad_blue", DeltaBlocks.TELEPORT_PAD_BLUE, class_1802.field_8115)
    val TELEPORT_PAD_GREEN = registerBlock("teleport_pad_green", DeltaBlocks.TELEPORT_PAD_GREEN, class_1802.field_8664)

    // Dungeon
    val DUNGEON_CREATOR = registerBlock("dungeon_creator", DeltaBlocks.DUNGEON_CREATOR, class_1802.field_23256)
    /**
     * The dungeon blocks pass class_1802 fields that no other entry uses.
     */
    val DUNGEON_MARKER = registerBlock("dungeon_marker", DeltaBlocks.DUNGEON_MARKER, class_1802.field_22420)
    val DUNGEON_CORNER = registerBlock("dungeon_corner", DeltaBlocks.DUNGEON_CORNER, class_1802.field_8525)
    /**
     * RELIC_SAND is the only entry passing class_1802.field_42689.
     */
    val RELIC_SAND = registerBlock("relic_sand", DeltaBlocks.RELIC_SAND, class_1802.field_42689)

    // Unique
    val ICY_ROCK = registerBlock("icy_rock", DeltaBlocks.ICY_ROCK, class_1802.field_8081)
    /**
     * ICY_ROCK_LARGE passes the same class_1802.field_8081 as ICY_ROCK. It differs from ICY_ROCK
     * by going through registerDoubleBlockItem instead of registerBlock.
     */
    val ICY_ROCK_LARGE = registerDoubleBlockItem("icy_rock_large", DeltaBlocks.ICY_ROCK_LARGE, class_1802.field_8081)

    // Tools & Gear
    val SMALL_BAG = registerItem("small_bag", PokeBagItem(3, class_1814.field_8903)) as PokeBagItem

    /**
     * Each bag is a new PokeBagItem built from an Int and a class_1814 field and passed to
     * registerItem. The cast gives the property the PokeBagItem type. In written order the Int
     * values are 3, 4, 5, 6, 8, 10, 6 and 6.
     */
    val MEDIUM_BAG = registerItem("medium_bag", PokeBagItem(4, class_1814.field_8903)) as PokeBagItem

    val LARGE_BAG = registerItem("large_bag", PokeBagItem(5, class_1814.field_8903)) as PokeBagItem

    /**
     * The first three bags pass class_1814.field_8903. From HUGE_BAG onward, every bag passes
     * field_8904.
     */
    val HUGE_BAG = registerItem("huge_bag", PokeBagItem(6, class_1814.field_8904)) as PokeBagItem

    val GIANT_BAG = registerItem("giant_bag", PokeBagItem(8, class_1814.field_8904)) as PokeBagItem

    val AETHER_BACKPACK = registerItem("aether_backpack", PokeBagItem(10, class_1814.field_8904)) as PokeBagItem

    /**
     * PLASMA_BAG is the only bag that passes a third constructor argument, 2. The others rely on
     * that parameter's default or on a shorter constructor.
     */
    val PLASMA_BAG = registerItem("plasma_bag", PokeBagItem(6, class_1814.field_8904, 2)) as PokeBagItem

    /**
     * FLARE_BAG is built with exactly the same arguments as HUGE_BAG, 6 and field_8904. Only the
     * id tells the two items apart.
     */
    val FLARE_BAG = registerItem("flare_bag", PokeBagItem(6, class_1814.field_8904)) as PokeBagItem

    /**
     * CHISEL builds its settings with method_7895(1920) and does not call method_7889, unlike
     * RAW_CRYSTAL. The result of registerItem is cast to ChiselItem and throws ClassCastException
     * if it is any other class.
     */
    val CHISEL = registerItem("chisel", ChiselItem(class_1792.class_1793().method_7895(1920))) as ChiselItem
}

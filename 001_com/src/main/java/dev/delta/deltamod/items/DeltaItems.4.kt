/*
 * Builds one inventory item for each of the mod's blocks and hands it to registerItem under a
 * lowercase string id, keeping the result in a named property so other code can refer to the item
 * directly. Every entry has the same shape. It reads a block from DeltaBlocks and wraps it in
 * SimpleDeltaBlockItem, or in SimpleDeltaDoubleHighBlockItem for the two tall plants. It passes
 * the wrapper with fresh Item.Settings and stores what comes back. All entries run once, top to
 * bottom, the first time the DeltaItems object is touched, and each depends on DeltaBlocks having
 * built its block first.
 */
package dev.delta.deltamod.items

import dev.delta.deltamod.blocks.DeltaBlocks
import net.minecraft.item.Item

/**
 * As a Kotlin object, DeltaItems is a single instance whose properties are set in declaration
 * order by one static initializer, which runs the first time any member is read. Nothing below
 * executes until then, so code that needs these items registered must reference DeltaItems, for
 * example by reading one property, before it relies on them. After that, further reads return the
 * stored items and never call registerItem again.
 */
object DeltaItems {
    //Custom block items
    val STRIPPED_CYCLONE_LOG: SimpleDeltaBlockItem =
        registerItem("stripped_cyclone_log", SimpleDeltaBlockItem(DeltaBlocks.STRIPPED_CYCLONE_LOG, Item.Settings()))
    /**
     * The entry above makes the first read of DeltaBlocks, which runs that object's own
     * initializer in full before its value comes back, so every block exists before any item here
     * is built. If the DeltaBlocks initializer were ever made to read DeltaItems, that circular
     * start-up would let one side see properties that are still null on the JVM.
     */
    val CYCLONE_PLANKS: SimpleDeltaBlockItem =
        registerItem("cyclone_planks", SimpleDeltaBlockItem(DeltaBlocks.CYCLONE_PLANKS, Item.Settings()))
    /**
     * Each entry builds its own Item.Settings(), a mutable builder, so a setting added to one
     * item, such as a stack size, touches only that item. Sharing one instance across entries
     * would carry such a change into every item built from it.
     */
    val CYCLONE_PLANK_STAIRS: SimpleDeltaBlockItem =
        registerItem("cyclone_plank_stairs", SimpleDeltaBlockItem(DeltaBlocks.CYCLONE_PLANK_STAIRS, Item.Settings()))
    /**
     * Worked example of the naming rule every entry keeps: the property CYCLONE_PLANK_SLAB reads
     * DeltaBlocks.CYCLONE_PLANK_SLAB and uses the id "cyclone_plank_slab", which is the property
     * name in lowercase. An entry that breaks this match still compiles, but its item then carries
     * a different name from its block.
     */
    val CYCLONE_PLANK_SLAB: SimpleDeltaBlockItem =
        registerItem("cyclone_plank_slab", SimpleDeltaBlockItem(DeltaBlocks.CYCLONE_PLANK_SLAB, Item.Settings()))
    val CYCLONE_LEAVES: SimpleDeltaBlockItem =
        registerItem("cyclone_leaves", SimpleDeltaBlockItem(DeltaBlocks.CYCLONE_LEAVES, Item.Settings()))
    /**
     * No id string appears twice in this object. A new entry should keep it that way, since two
     * entries with one id would give registerItem the same name for two different items.
     */
    val FLOWERING_CYCLONE_LEAVES: SimpleDeltaBlockItem =
        registerItem("flowering_cyclone_leaves", SimpleDeltaBlockItem(DeltaBlocks.FLOWERING_CYCLONE_LEAVES, Item.Settings()))
    val CYCLONE_VINE: SimpleDeltaBlockItem =
        registerItem("cyclone_vine", SimpleDeltaBlockItem(DeltaBlocks.CYCLONE_VINE, Item.Settings()))
    /**
     * The declared type on each property is the wrapper class built on its line, so the result of
     * registerItem must be assignable to that wrapper. Changing the wrapper class of an entry
     * means changing its declared type with it.
     */
    val CYCLONE_FLOWER_BULB: SimpleDeltaBlockItem =
        registerItem("cyclone_flower_bulb", SimpleDeltaBlockItem(DeltaBlocks.CYCLONE_FLOWER_BULB, Item.Settings()))
    val WISPHIR_FLOWER: SimpleDeltaBlockItem =
        registerItem("wisphir_flower", SimpleDeltaBlockItem(DeltaBlocks.WISPHIR_FLOWER, Item.Settings()))
    val CYCLONE_GRASS: SimpleDeltaBlockItem =
        registerItem("cyclone_grass", SimpleDeltaBlockItem(DeltaBlocks.CYCLONE_GRASS, Item.Settings()))
    /**
     * Only this entry and COSMIC_PLANT use SimpleDeltaDoubleHighBlockItem instead of
     * SimpleDeltaBlockItem. The declared type of the property changes with it, so callers reading
     * CYCLONE_PLANT get the double-high wrapper type, not the plain one.
     */
    val CYCLONE_PLANT: SimpleDeltaDoubleHighBlockItem =
        registerItem("cyclone_plant", SimpleDeltaDoubleHighBlockItem(DeltaBlocks.CYCLONE_PLANT, Item.Settings()))
    /**
     * Entries are grouped by block family: cyclone above, glimmering from here. Moving an entry
     * within the object changes only the order in which its registerItem call runs during
     * initialization, not which item a property holds.
     */
    val GLIMMERING_BRICK: SimpleDeltaBlockItem =
        registerItem("glimmering_brick", SimpleDeltaBlockItem(DeltaBlocks.GLIMMERING_BRICK, Item.Settings()))
    val GLIMMERING_BRICK_STAIRS: SimpleDeltaBlockItem =
        registerItem("glimmering_brick_stairs", SimpleDeltaBlockItem(DeltaBlocks.GLIMMERING_BRICK_STAIRS, Item.Settings()))
    val GLIMMERING_BRICK_SLAB: SimpleDeltaBlockItem =
        registerItem("glimmering_brick_slab", SimpleDeltaBlockItem(DeltaBlocks.GLIMMERING_BRICK_SLAB, Item.Settings()))
    /**
     * Nothing on this line differs from the full-block entries except the id and the block read.
     * Stairs, slabs and walls therefore get the same default Item.Settings as full blocks.
     */
    val GLIMMERING_BRICK_WALL: SimpleDeltaBlockItem =
        registerItem("glimmering_brick_wall", SimpleDeltaBlockItem(DeltaBlocks.GLIMMERING_BRICK_WALL, Item.Settings()))
    val GLIMMERING_COBBLESTONE: SimpleDeltaBlockItem =
        registerItem("glimmering_cobblestone", SimpleDeltaBlockItem(DeltaBlocks.GLIMMERING_COBBLESTONE, Item.Settings()))
    val GLIMMERING_GLASS: SimpleDeltaBlockItem =
        registerItem("glimmering_glass", SimpleDeltaBlockItem(DeltaBlocks.GLIMMERING_GLASS, Item.Settings()))
    val GLIMMERING_PLANKS: SimpleDeltaBlockItem =
        registerItem("glimmering_planks", SimpleDeltaBlockItem(DeltaBlocks.GLIMMERING_PLANKS, Item.Settings()))
    val GLIMMERING_PLANK_STAIRS: SimpleDeltaBlockItem =
        registerItem("glimmering_plank_stairs", SimpleDeltaBlockItem(DeltaBlocks.GLIMMERING_PLANK_STAIRS, Item.Settings()))
    val GLIMMERING_PLANK_SLAB: SimpleDeltaBlockItem =
        registerItem("glimmering_plank_slab", SimpleDeltaBlockItem(DeltaBlocks.GLIMMERING_PLANK_SLAB, Item.Settings()))
    val GLIMMERING_TRAPDOOR: SimpleDeltaBlockItem =
        registerItem("glimmering_trapdoor", SimpleDeltaBlockItem(DeltaBlocks.GLIMMERING_TRAPDOOR, Item.Settings()))
    val GLIMMERING_SAND: SimpleDeltaBlockItem =
        registerItem("glimmering_sand", SimpleDeltaBlockItem(DeltaBlocks.GLIMMERING_SAND, Item.Settings()))
    val GLIMMERING_TREE_BLOCK: SimpleDeltaBlockItem =
        registerItem("glimmering_tree_block", SimpleDeltaBlockItem(DeltaBlocks.GLIMMERING_TREE_BLOCK, Item.Settings()))
    val GLIMMERING_TREE_LOG: SimpleDeltaBlockItem =
        registerItem("glimmering_tree_log", SimpleDeltaBlockItem(DeltaBlocks.GLIMMERING_TREE_LOG, Item.Settings()))
    val GLIMMERING_CRYSTAL: SimpleDeltaBlockItem =
        registerItem("glimmering_crystal", SimpleDeltaBlockItem(DeltaBlocks.GLIMMERING_CRYSTAL, Item.Settings()))
    val GLIMMERING_PLANT: SimpleDeltaBlockItem =
        registerItem("glimmering_plant", SimpleDeltaBlockItem(DeltaBlocks.GLIMMERING_PLANT, Item.Settings()))
    /**
     * The stardust entries begin here. As elsewhere, each property is a val, so once the
     * initializer has assigned it, the reference never changes for the life of the object.
     */
    val STARDUST_GRASS_BLOCK: SimpleDeltaBlockItem =
        registerItem("stardust_grass_block", SimpleDeltaBlockItem(DeltaBlocks.STARDUST_GRASS_BLOCK, Item.Settings()))
    val STARDUST_SHORT_GRASS: SimpleDeltaBlockItem =
        registerItem("stardust_short_grass", SimpleDeltaBlockItem(DeltaBlocks.STARDUST_SHORT_GRASS, Item.Settings()))
    val STARDUST_SOIL: SimpleDeltaBlockItem =
        registerItem("stardust_soil", SimpleDeltaBlockItem(DeltaBlocks.STARDUST_SOIL, Item.Settings()))
    /**
     * The cosmic block family begins here and runs through COSMIC_COBBLESTONE. Its entries are not
     * in alphabetical order, so find an item by its property name rather than by its position.
     */
    val COSMIC_TILES: SimpleDeltaBlockItem =
        registerItem("cosmic_tiles", SimpleDeltaBlockItem(DeltaBlocks.COSMIC_TILES, Item.Settings()))
    val COSMIC_TILE_STAIRS: SimpleDeltaBlockItem =
        registerItem("cosmic_tile_stairs", SimpleDeltaBlockItem(DeltaBlocks.COSMIC_TILE_STAIRS, Item.Settings()))
    val COSMIC_TILE_SLAB: SimpleDeltaBlockItem =
        registerItem("cosmic_tile_slab", SimpleDeltaBlockItem(DeltaBlocks.COSMIC_TILE_SLAB, Item.Settings()))
    val COSMIC_TILE_WALL: SimpleDeltaBlockItem =
        registerItem("cosmic_tile_wall", SimpleDeltaBlockItem(DeltaBlocks.COSMIC_TILE_WALL, Item.Settings()))
    val COSMIC_SHORT_GRASS: SimpleDeltaBlockItem =
        registerItem("cosmic_short_grass", SimpleDeltaBlockItem(DeltaBlocks.COSMIC_SHORT_GRASS, Item.Settings()))
    val COSMIC_SAND: SimpleDeltaBlockItem =
        registerItem("cosmic_sand", SimpleDeltaBlockItem(DeltaBlocks.COSMIC_SAND, Item.Settings()))
    /**
     * This is the second and last use of SimpleDeltaDoubleHighBlockItem. As with CYCLONE_PLANT,
     * the property type is the double-high wrapper, so code expecting SimpleDeltaBlockItem cannot
     * take this value unless one class extends the other.
     */
    val COSMIC_PLANT: SimpleDeltaDoubleHighBlockItem =
        registerItem("cosmic_plant", SimpleDeltaDoubleHighBlockItem(DeltaBlocks.COSMIC_PLANT, Item.Settings()))
    val COSMIC_PLANKS: SimpleDeltaBlockItem =
        registerItem("cosmic_planks", SimpleDeltaBlockItem(DeltaBlocks.COSMIC_PLANKS, Item.Settings()))
    val COSMIC_PLANK_STAIRS: SimpleDeltaBlockItem =
        registerItem("cosmic_plank_stairs", SimpleDeltaBlockItem(DeltaBlocks.COSMIC_PLANK_STAIRS, Item.Settings()))
    val COSMIC_PLANK_SLAB: SimpleDeltaBlockItem =
        registerItem("cosmic_plank_slab", SimpleDeltaBlockItem(DeltaBlocks.COSMIC_PLANK_SLAB, Item.Settings()))
    val COSMIC_LOG: SimpleDeltaBlockItem =
        registerItem("cosmic_log", SimpleDeltaBlockItem(DeltaBlocks.COSMIC_LOG, Item.Settings()))
    /**
     * The three leaf colours are three separate blocks, each with its own item and id, not one
     * item with a variant. Adding a colour means adding both a DeltaBlocks entry and a line here.
     */
    val COSMIC_LEAVES_YELLOW: SimpleDeltaBlockItem =
        registerItem("cosmic_leaves_yellow", SimpleDeltaBlockItem(DeltaBlocks.COSMIC_LEAVES_YELLOW, Item.Settings()))
    val COSMIC_LEAVES_MAGENTA: SimpleDeltaBlockItem =
        registerItem("cosmic_leaves_magenta", SimpleDeltaBlockItem(DeltaBlocks.COSMIC_LEAVES_MAGENTA, Item.Settings()))
    val COSMIC_LEAVES_CYAN: SimpleDeltaBlockItem =
        registerItem("cosmic_leaves_cyan", SimpleDeltaBlockItem(DeltaBlocks.COSMIC_LEAVES_CYAN, Item.Settings()))
    val COSMIC_GRASS_BLOCK: SimpleDeltaBlockItem =
        registerItem("cosmic_grass_block", SimpleDeltaBlockItem(DeltaBlocks.COSMIC_GRASS_BLOCK, Item.Settings()))
    val COSMIC_DIRT: SimpleDeltaBlockItem =
        registerItem("cosmic_dirt", SimpleDeltaBlockItem(DeltaBlocks.COSMIC_DIRT, Item.Settings()))
    val COSMIC_COBBLESTONE: SimpleDeltaBlockItem =
        registerItem("cosmic_cobblestone", SimpleDeltaBlockItem(DeltaBlocks.COSMIC_COBBLESTONE, Item.Settings()))
    /**
     * A failure while building any entry aborts the whole object initializer, for example an
     * exception from a DeltaBlocks property or from registerItem. On the JVM, later reads of
     * DeltaItems then fail with NoClassDefFoundError instead of returning the entries that had
     * already succeeded.
     */
    val ANCIENT_GROVE_BRICKS: SimpleDeltaBlockItem =
        registerItem("ancient_grove_bricks", SimpleDeltaBlockItem(DeltaBlocks.ANCIENT_GROVE_BRICKS, Item.Settings()))
    val ANCIENT_GROVE_BRICK_STAIRS: SimpleDeltaBlockItem =
        registerItem("ancient_grove_brick_stairs", SimpleDeltaBlockItem(DeltaBlocks.ANCIENT_GROVE_BRICK_STAIRS, Item.Settings()))
    val ANCIENT_GROVE_BRICK_SLAB: SimpleDeltaBlockItem =
        registerItem("ancient_grove_brick_slab", SimpleDeltaBlockItem(DeltaBlocks.ANCIENT_GROVE_BRICK_SLAB, Item.Settings()))
    val ANCIENT_GROVE_BRICK_WALL: SimpleDeltaBlockItem =
        registerItem("ancient_grove_brick_wall", SimpleDeltaBlockItem(DeltaBlocks.ANCIENT_GROVE_BRICK_WALL, Item.Settings()))
    val ANCIENT_GROVE_CHISELED_BRICKS: SimpleDeltaBlockItem =
        registerItem("ancient_grove_chiseled_bricks", SimpleDeltaBlockItem(DeltaBlocks.ANCIENT_GROVE_CHISELED_BRICKS, Item.Settings()))
    val ANCIENT_GROVE_COBBLESTONE: SimpleDeltaBlockItem =
        registerItem("ancient_grove_cobblestone", SimpleDeltaBlockItem(DeltaBlocks.ANCIENT_GROVE_COBBLESTONE, Item.Settings()))
    val ANCIENT_GROVE_CRACKED_BRICKS: SimpleDeltaBlockItem =
        registerItem("ancient_grove_cracked_bricks", SimpleDeltaBlockItem(DeltaBlocks.ANCIENT_GROVE_CRACKED_BRICKS, Item.Settings()))
    val ANCIENT_GROVE_DIRT: SimpleDeltaBlockItem =
        registerItem("ancient_grove_dirt", SimpleDeltaBlockItem(DeltaBlocks.ANCIENT_GROVE_DIRT, Item.Settings()))
    val ANCIENT_GROVE_LEAVES: SimpleDeltaBlockItem =
        registerItem("ancient_grove_leaves", SimpleDeltaBlockItem(DeltaBlocks.ANCIENT_GROVE_LEAVES, Item.Settings()))
    val ANCIENT_GROVE_LOG: SimpleDeltaBlockItem =
        registerItem("ancient_grove_log", SimpleDeltaBlockItem(DeltaBlocks.ANCIENT_GROVE_LOG, Item.Settings()))
    val ANCIENT_GROVE_MOSS: SimpleDeltaBlockItem =
        registerItem("ancient_grove_moss", SimpleDeltaBlockItem(DeltaBlocks.ANCIENT_GROVE_MOSS, Item.Settings()))
    val ANCIENT_GROVE_PILLAR: SimpleDeltaBlockItem =
        registerItem("ancient_grove_pillar", SimpleDeltaBlockItem(DeltaBlocks.ANCIENT_GROVE_PILLAR, Item.Settings()))
    val ANCIENT_GROVE_PLANKS: SimpleDeltaBlockItem =
        registerItem("ancient_grove_planks", SimpleDeltaBlockItem(DeltaBlocks.ANCIENT_GROVE_PLANKS, Item.Settings()))
    val ANCIENT_GROVE_PLANK_STAIRS: SimpleDeltaBlockItem =
        registerItem("ancient_grove_plank_stairs", SimpleDeltaBlockItem(DeltaBlocks.ANCIENT_GROVE_PLANK_STAIRS, Item.Settings()))
    val ANCIENT_GROVE_PLANK_SLAB: SimpleDeltaBlockItem =
        registerItem("ancient_grove_plank_slab", SimpleDeltaBlockItem(DeltaBlocks.ANCIENT_GROVE_PLANK_SLAB, Item.Settings()))
    val ANCIENT_GROVE_STAKATAKA_EYE: SimpleDeltaBlockItem =
        registerItem("ancient_grove_stakataka_eye", SimpleDeltaBlockItem(DeltaBlocks.ANCIENT_GROVE_STAKATAKA_EYE, Item.Settings()))
    val ANCIENT_GROVE_VINES: SimpleDeltaBlockItem =
        registerItem("ancient_grove_vines", SimpleDeltaBlockItem(DeltaBlocks.ANCIENT_GROVE_VINES, Item.Settings()))
    val GLOWING_PLANT: SimpleDeltaBlockItem =
        registerItem("glowing_plant", SimpleDeltaBlockItem(DeltaBlocks.GLOWING_PLANT, Item.Settings()))
    /**
     * Every property is public, so other code can use an item directly instead of looking it up by
     * its id string.
     */
    val RUSTED_METAL_TILE: SimpleDeltaBlockItem =
        registerItem("rusted_metal_tile", SimpleDeltaBlockItem(DeltaBlocks.RUSTED_METAL_TILE, Item.Settings()))
    val RUSTED_METAL_BRICKS: SimpleDeltaBlockItem =
        registerItem("rusted_metal_bricks", SimpleDeltaBlockItem(DeltaBlocks.RUSTED_METAL_BRICKS, Item.Settings()))
    val RUSTED_METAL_BRICK_STAIRS: SimpleDeltaBlockItem =
        registerItem("rusted_metal_brick_stairs", SimpleDeltaBlockItem(DeltaBlocks.RUSTED_METAL_BRICK_STAIRS, Item.Settings()))
    val RUSTED_METAL_BRICK_SLAB: SimpleDeltaBlockItem =
        registerItem("rusted_metal_brick_slab", SimpleDeltaBlockItem(DeltaBlocks.RUSTED_METAL_BRICK_SLAB, Item.Settings()))
    val RUSTED_METAL_BRICK_WALL: SimpleDeltaBlockItem =
        registerItem("rusted_metal_brick_wall", SimpleDeltaBlockItem(DeltaBlocks.RUSTED_METAL_BRICK_WALL, Item.Settings()))
    val RUIN_STONE_BRICKS: SimpleDeltaBlockItem =
        registerItem("ruin_stone_bricks", SimpleDeltaBlockItem(DeltaBlocks.RUIN_STONE_BRICKS, Item.Settings()))
    val RUIN_STONE_BRICK_STAIRS: SimpleDeltaBlockItem =
        registerItem("ruin_stone_brick_stairs", SimpleDeltaBlockItem(DeltaBlocks.RUIN_STONE_BRICK_STAIRS, Item.Settings()))
    val RUIN_STONE_BRICK_SLAB: SimpleDeltaBlockItem =
        registerItem("ruin_stone_brick_slab", SimpleDeltaBlockItem(DeltaBlocks.RUIN_STONE_BRICK_SLAB, Item.Settings()))
    val RUIN_STONE_BRICK_WALL: SimpleDeltaBlockItem =
        registerItem("ruin_stone_brick_wall", SimpleDeltaBlockItem(DeltaBlocks.RUIN_STONE_BRICK_WALL, Item.Settings()))
    val RUIN_RUBBLE: SimpleDeltaBlockItem =
        registerItem("ruin_rubble", SimpleDeltaBlockItem(DeltaBlocks.RUIN_RUBBLE, Item.Settings()))
    val RUIN_MOSAIC: SimpleDeltaBlockItem =
        registerItem("ruin_mosaic", SimpleDeltaBlockItem(DeltaBlocks.RUIN_MOSAIC, Item.Settings()))
    val RUIN_COBBLESTONE: SimpleDeltaBlockItem =
        registerItem("ruin_cobblestone", SimpleDeltaBlockItem(DeltaBlocks.RUIN_COBBLESTONE, Item.Settings()))
    /**
     * The metal entries begin here. Each reads a DeltaBlocks property of the same name, so
     * renaming a block property there requires renaming the read on the matching line here, or
     * this object no longer compiles.
     */
    val METAL_TILE: SimpleDeltaBlockItem =
        registerItem("metal_tile", SimpleDeltaBlockItem(DeltaBlocks.METAL_TILE, Item.Settings()))
    val METAL_LADDER: SimpleDeltaBlockItem =
        registerItem("metal_ladder", SimpleDeltaBlockItem(DeltaBlocks.METAL_LADDER, Item.Settings()))
    val METAL_BRICKS: SimpleDeltaBlockItem =
        registerItem("metal_bricks", SimpleDeltaBlockItem(DeltaBlocks.METAL_BRICKS, Item.Settings()))
    val METAL_BRICK_STAIRS: SimpleDeltaBlockItem =
        registerItem("metal_brick_stairs", SimpleDeltaBlockItem(DeltaBlocks.METAL_BRICK_STAIRS, Item.Settings()))
    val METAL_BRICK_SLAB: SimpleDeltaBlockItem =
        registerItem("metal_brick_slab", SimpleDeltaBlockItem(DeltaBlocks.METAL_BRICK_SLAB, Item.Settings()))
    val METAL_BRICK_WALL: SimpleDeltaBlockItem =
        registerItem("metal_brick_wall", SimpleDeltaBlockItem(DeltaBlocks.METAL_BRICK_WALL, Item.Settings()))
    /**
     * The crater stone family has four variants: plain, inner, inner dark green and inner light
     * green. Each gets the full stairs, slab and wall set, sixteen entries in all, while molten
     * crater stone below gets only a block and a wall.
     */
    val CRATER_STONE: SimpleDeltaBlockItem =
        registerItem("crater_stone", SimpleDeltaBlockItem(DeltaBlocks.CRATER_STONE, Item.Settings()))
    val CRATER_STONE_STAIRS: SimpleDeltaBlockItem =
        registerItem("crater_stone_stairs", SimpleDeltaBlockItem(DeltaBlocks.CRATER_STONE_STAIRS, Item.Settings()))
    val CRATER_STONE_SLAB: SimpleDeltaBlockItem =
        registerItem("crater_stone_slab", SimpleDeltaBlockItem(DeltaBlocks.CRATER_STONE_SLAB, Item.Settings()))
    val CRATER_STONE_WALL: SimpleDeltaBlockItem =
        registerItem("crater_stone_wall", SimpleDeltaBlockItem(DeltaBlocks.CRATER_STONE_WALL, Item.Settings()))
    val INNER_CRATER_STONE: SimpleDeltaBlockItem =
        registerItem("inner_crater_stone", SimpleDeltaBlockItem(DeltaBlocks.INNER_CRATER_STONE, Item.Settings()))
    val INNER_CRATER_STONE_STAIRS: SimpleDeltaBlockItem =
        registerItem("inner_crater_stone_stairs", SimpleDeltaBlockItem(DeltaBlocks.INNER_CRATER_STONE_STAIRS, Item.Settings()))
    val INNER_CRATER_STONE_SLAB: SimpleDeltaBlockItem =
        registerItem("inner_crater_stone_slab", SimpleDeltaBlockItem(DeltaBlocks.INNER_CRATER_STONE_SLAB, Item.Settings()))
    val INNER_CRATER_STONE_WALL: SimpleDeltaBlockItem =
        registerItem("inner_crater_stone_wall", SimpleDeltaBlockItem(DeltaBlocks.INNER_CRATER_STONE_WALL, Item.Settings()))
    val INNER_CRATER_STONE_DARK_GREEN: SimpleDeltaBlockItem =
        registerItem("inner_crater_stone_dark_green", SimpleDeltaBlockItem(DeltaBlocks.INNER_CRATER_STONE_DARK_GREEN, Item.Settings()))
    val INNER_CRATER_STONE_DARK_GREEN_STAIRS: SimpleDeltaBlockItem =
        registerItem("inner_crater_stone_dark_green_stairs", SimpleDeltaBlockItem(DeltaBlocks.INNER_CRATER_STONE_DARK_GREEN_STAIRS, Item.Settings()))
    val INNER_CRATER_STONE_DARK_GREEN_SLAB: SimpleDeltaBlockItem =
        registerItem("inner_crater_stone_dark_green_slab", SimpleDeltaBlockItem(DeltaBlocks.INNER_CRATER_STONE_DARK_GREEN_SLAB, Item.Settings()))
    val INNER_CRATER_STONE_DARK_GREEN_WALL: SimpleDeltaBlockItem =
        registerItem("inner_crater_stone_dark_green_wall", SimpleDeltaBlockItem(DeltaBlocks.INNER_CRATER_STONE_DARK_GREEN_WALL, Item.Settings()))
    val INNER_CRATER_STONE_LIGHT_GREEN: SimpleDeltaBlockItem =
        registerItem("inner_crater_stone_light_green", SimpleDeltaBlockItem(DeltaBlocks.INNER_CRATER_STONE_LIGHT_GREEN, Item.Settings()))
    val INNER_CRATER_STONE_LIGHT_GREEN_STAIRS: SimpleDeltaBlockItem =
        registerItem("inner_crater_stone_light_green_stairs", SimpleDeltaBlockItem(DeltaBlocks.INNER_CRATER_STONE_LIGHT_GREEN_STAIRS, Item.Settings()))
    val INNER_CRATER_STONE_LIGHT_GREEN_SLAB: SimpleDeltaBlockItem =
        registerItem("inner_crater_stone_light_green_slab", SimpleDeltaBlockItem(DeltaBlocks.INNER_CRATER_STONE_LIGHT_GREEN_SLAB, Item.Settings()))
    val INNER_CRATER_STONE_LIGHT_GREEN_WALL: SimpleDeltaBlockItem =
        registerItem("inner_crater_stone_light_green_wall", SimpleDeltaBlockItem(DeltaBlocks.INNER_CRATER_STONE_LIGHT_GREEN_WALL, Item.Settings()))
    val MOLTEN_CRATER_STONE: SimpleDeltaBlockItem =
        registerItem("molten_crater_stone", SimpleDeltaBlockItem(DeltaBlocks.MOLTEN_CRATER_STONE, Item.Settings()))
    val MOLTEN_CRATER_STONE_WALL: SimpleDeltaBlockItem =
        registerItem("molten_crater_stone_wall", SimpleDeltaBlockItem(DeltaBlocks.MOLTEN_CRATER_STONE_WALL, Item.Settings()))
    /**
     * This is the last entry. Its initializer is the final step of DeltaItems start-up, so once it
     * returns, every item property above is assigned.
     */
    val OUTER_CRATER_WALL: SimpleDeltaBlockItem =
        registerItem("outer_crater_wall", SimpleDeltaBlockItem(DeltaBlocks.OUTER_CRATER_WALL, Item.Settings()))
}

/*
 * Holds a set of private, late-initialized item references in a single Kotlin object: block items
 * for the crater, boulder, dark stone, cable, teleport pad and dungeon blocks, one double-high
 * block item, eight bag items and one chisel item. Every field is private and lateinit, so only
 * code inside this object can assign or read them. Reading a field before it has been assigned
 * throws UninitializedPropertyAccessException rather than returning null.
 */
package dev.delta.deltamod.items

import dev.delta.deltamod.items.pokebag.PokeBagItem

/**
 * As a Kotlin object this has exactly one instance, created on first access, so these fields are
 * state shared by everything in the process that reaches them through the object.
 */
object DeltaItems {
    /**
     * lateinit is allowed here only because the type is a non-null class type; Kotlin rejects
     * lateinit on nullable or primitive types.
     */
    private lateinit var CRATER_STONE: SimpleDeltaBlockItem
    private lateinit var CRATER_STONE_STAIRS: SimpleDeltaBlockItem
    private lateinit var CRATER_STONE_SLAB: SimpleDeltaBlockItem
    private lateinit var CRATER_STONE_WALL: SimpleDeltaBlockItem
    private lateinit var INNER_CRATER_STONE: SimpleDeltaBlockItem
    private lateinit var INNER_CRATER_STONE_STAIRS: SimpleDeltaBlockItem
    private lateinit var INNER_CRATER_STONE_SLAB: SimpleDeltaBlockItem
    private lateinit var INNER_CRATER_STONE_WALL: SimpleDeltaBlockItem
    private lateinit var INNER_CRATER_STONE_DARK_GREEN: SimpleDeltaBlockItem
    private lateinit var INNER_CRATER_STONE_DARK_GREEN_STAIRS: SimpleDeltaBlockItem
    private lateinit var INNER_CRATER_STONE_DARK_GREEN_SLAB: SimpleDeltaBlockItem
    private lateinit var INNER_CRATER_STONE_DARK_GREEN_WALL: SimpleDeltaBlockItem
    private lateinit var INNER_CRATER_STONE_LIGHT_GREEN: SimpleDeltaBlockItem
    private lateinit var INNER_CRATER_STONE_LIGHT_GREEN_STAIRS: SimpleDeltaBlockItem
    private lateinit var INNER_CRATER_STONE_LIGHT_GREEN_SLAB: SimpleDeltaBlockItem
    private lateinit var INNER_CRATER_STONE_LIGHT_GREEN_WALL: SimpleDeltaBlockItem
    /**
     * Molten crater stone has only a base block and a wall entry, with no stairs or slab, unlike
     * the crater stone groups above it.
     */
    private lateinit var MOLTEN_CRATER_STONE: SimpleDeltaBlockItem
    private lateinit var MOLTEN_CRATER_STONE_WALL: SimpleDeltaBlockItem
    private lateinit var OUTER_CRATER_WALL: SimpleDeltaBlockItem
    private lateinit var ULTRA_CRATER: SimpleDeltaBlockItem
    private lateinit var ULTRA_CRATER_STAIRS: SimpleDeltaBlockItem
    private lateinit var ULTRA_CRATER_SLAB: SimpleDeltaBlockItem
    private lateinit var ULTRA_CRATER_WALL: SimpleDeltaBlockItem
    private lateinit var CRATER_SPIRE: SimpleDeltaBlockItem
    private lateinit var BOULDER_BLOCK: SimpleDeltaBlockItem
    private lateinit var BOULDER_BLOCK_STAIRS: SimpleDeltaBlockItem
    private lateinit var BOULDER_BLOCK_SLAB: SimpleDeltaBlockItem
    private lateinit var BOULDER_BLOCK_WALL: SimpleDeltaBlockItem
    private lateinit var CABLE_WIRE: SimpleDeltaBlockItem
    private lateinit var CABLE_WIRE_DOUBLE: SimpleDeltaBlockItem
    private lateinit var DARK_STONE: SimpleDeltaBlockItem
    private lateinit var DARK_STONE_STAIRS: SimpleDeltaBlockItem
    private lateinit var DARK_STONE_SLAB: SimpleDeltaBlockItem
    private lateinit var DARK_STONE_WALL: SimpleDeltaBlockItem
    private lateinit var LUMINESCENT_BLOCK: SimpleDeltaBlockItem
    private lateinit var ULTRA_PLANT: SimpleDeltaBlockItem
    private lateinit var ELEVATOR: SimpleDeltaBlockItem
    private lateinit var MOVEMENT_PLATE: SimpleDeltaBlockItem
    private lateinit var RUBY_CHEST: SimpleDeltaBlockItem
    private lateinit var TELEPORT_PAD_WHITE: SimpleDeltaBlockItem
    private lateinit var TELEPORT_PAD_RED: SimpleDeltaBlockItem
    private lateinit var TELEPORT_PAD_BLUE: SimpleDeltaBlockItem
    private lateinit var TELEPORT_PAD_GREEN: SimpleDeltaBlockItem
    private lateinit var DUNGEON_CREATOR: SimpleDeltaBlockItem
    private lateinit var DUNGEON_MARKER: SimpleDeltaBlockItem
    private lateinit var DUNGEON_CORNER: SimpleDeltaBlockItem
    private lateinit var RELIC_SAND: SimpleDeltaBlockItem
    private lateinit var ICY_ROCK: SimpleDeltaBlockItem
    /**
     * This field is typed differently from its neighbours, so any value assigned here must be a
     * SimpleDeltaDoubleHighBlockItem or a subtype of it.
     */
    private lateinit var ICY_ROCK_LARGE: SimpleDeltaDoubleHighBlockItem
    /**
     * From here to FLARE_BAG every field shares the PokeBagItem type, so code in this object can
     * handle any of them through that one type.
     */
    private lateinit var SMALL_BAG: PokeBagItem
    private lateinit var MEDIUM_BAG: PokeBagItem
    private lateinit var LARGE_BAG: PokeBagItem
    private lateinit var HUGE_BAG: PokeBagItem
    private lateinit var GIANT_BAG: PokeBagItem
    private lateinit var AETHER_BACKPACK: PokeBagItem
    private lateinit var PLASMA_BAG: PokeBagItem
    private lateinit var FLARE_BAG: PokeBagItem
    /**
     * This is the only ChiselItem field, and like the others it must be assigned before its first
     * read.
     */
    private lateinit var CHISEL: ChiselItem
}

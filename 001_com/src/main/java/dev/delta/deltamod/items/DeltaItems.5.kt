/*
 * Holds one typed, read-only reference for each item under a fixed constant name, grouped by block
 * family. Callers read an item as DeltaItems.NAME. Kotlin creates the object, and so sets every
 * field, on that first access. Each field's declared type is the narrowest item class for that
 * entry, so callers can use members of, for example, PokeBagItem or AirLockDoorItem without a
 * cast.
 */
package dev.delta.deltamod.items

import dev.delta.deltamod.items.pokebag.PokeBagItem

/**
 * As a Kotlin object this is a single instance, initialized once under JVM class-initialization
 * locking, so every thread sees the same references. Because every property is a val, none of them
 * can be reassigned once initialization finishes.
 */
object DeltaItems {
    /**
     * Each stone family lists the base block and then its stairs, slab and wall as separate
     * entries, all typed SimpleDeltaBlockItem.
     */
    val ULTRA_CRATER: SimpleDeltaBlockItem
    val ULTRA_CRATER_STAIRS: SimpleDeltaBlockItem
    val ULTRA_CRATER_SLAB: SimpleDeltaBlockItem
    val ULTRA_CRATER_WALL: SimpleDeltaBlockItem
    val CRATER_SPIRE: SimpleDeltaBlockItem

    val BOULDER_BLOCK: SimpleDeltaBlockItem
    val BOULDER_BLOCK_STAIRS: SimpleDeltaBlockItem
    val BOULDER_BLOCK_SLAB: SimpleDeltaBlockItem
    val BOULDER_BLOCK_WALL: SimpleDeltaBlockItem

    val CABLE_WIRE: SimpleDeltaBlockItem
    val CABLE_WIRE_DOUBLE: SimpleDeltaBlockItem

    val DARK_STONE: SimpleDeltaBlockItem
    val DARK_STONE_STAIRS: SimpleDeltaBlockItem
    val DARK_STONE_SLAB: SimpleDeltaBlockItem
    val DARK_STONE_WALL: SimpleDeltaBlockItem

    val LUMINESCENT_BLOCK: SimpleDeltaBlockItem
    val ULTRA_PLANT: SimpleDeltaBlockItem

    /**
     * EXPLORER_KIT is typed SimpleDeltaItem rather than SimpleDeltaBlockItem, like RESIN_BRICK and
     * COPPER_NUGGET further down.
     */
    val EXPLORER_KIT: SimpleDeltaItem

    val ELEVATOR: SimpleDeltaBlockItem
    /**
     * Both door entries share AirLockDoorItem, so code that handles one can handle the other
     * through the same type.
     */
    val AIR_LOCK_DOOR: AirLockDoorItem
    val GRAY_AIR_LOCK_DOOR: AirLockDoorItem

    /**
     * Each of these three entries has its own class, so callers get the type-specific members of
     * each.
     */
    val ULTRA_CONDUIT_PLATFORM: UltraConduitPlatformItem
    val ULTRA_CONDUIT_EXTENDER: UltraConduitExtenderItem
    val ULTRA_CONDUIT: UltraConduitItem

    val ULTRA_PORTAL_FRAME: SimpleDeltaBlockItem
    val EYE_OF_STAKATAKA: EyeOfStakatakaItem

    val MOVEMENT_PLATE: SimpleDeltaBlockItem

    val RUBY_CHEST: SimpleDeltaBlockItem
    val SAPPHIRE_CHEST: SimpleDeltaBlockItem

    val TELEPORT_PAD_WHITE: SimpleDeltaBlockItem
    val TELEPORT_PAD_RED: SimpleDeltaBlockItem
    val TELEPORT_PAD_BLUE: SimpleDeltaBlockItem
    val TELEPORT_PAD_GREEN: SimpleDeltaBlockItem

    val DUNGEON_CREATOR: SimpleDeltaBlockItem
    val DUNGEON_MARKER: SimpleDeltaBlockItem
    val DUNGEON_CORNER: SimpleDeltaBlockItem

    val RELIC_SAND: SimpleDeltaBlockItem
    val ICY_ROCK: SimpleDeltaBlockItem
    /**
     * ICY_ROCK_LARGE uses the double-high item type, as PALE_OAK_DOOR and POPLAR_DOOR do below.
     */
    val ICY_ROCK_LARGE: SimpleDeltaDoubleHighBlockItem

    /**
     * All eight bag entries share PokeBagItem, which is the only item type this file imports from
     * another package; the other types resolve from this package.
     */
    val SMALL_BAG: PokeBagItem
    val MEDIUM_BAG: PokeBagItem
    val LARGE_BAG: PokeBagItem
    val HUGE_BAG: PokeBagItem
    val GIANT_BAG: PokeBagItem
    val AETHER_BACKPACK: PokeBagItem
    val PLASMA_BAG: PokeBagItem
    val FLARE_BAG: PokeBagItem

    val CHISEL: ChiselItem

    val PALE_OAK_LOG: SimpleDeltaBlockItem
    val PALE_OAK_WOOD: SimpleDeltaBlockItem
    val STRIPPED_PALE_OAK_LOG: SimpleDeltaBlockItem
    val STRIPPED_PALE_OAK_WOOD: SimpleDeltaBlockItem
    val PALE_OAK_PLANKS: SimpleDeltaBlockItem
    val PALE_OAK_STAIRS: SimpleDeltaBlockItem
    val PALE_OAK_SLAB: SimpleDeltaBlockItem
    val PALE_OAK_FENCE: SimpleDeltaBlockItem
    val PALE_OAK_FENCE_GATE: SimpleDeltaBlockItem
    val PALE_OAK_DOOR: SimpleDeltaDoubleHighBlockItem
    val PALE_OAK_TRAPDOOR: SimpleDeltaBlockItem
    val PALE_OAK_PRESSURE_PLATE: SimpleDeltaBlockItem
    val PALE_OAK_BUTTON: SimpleDeltaBlockItem
    /**
     * Signs and hanging signs have their own item types, used in the same way in both wood
     * families.
     */
    val PALE_OAK_SIGN: SimpleDeltaSignItem
    val PALE_OAK_HANGING_SIGN: SimpleDeltaHangingSignItem
    val PALE_OAK_SAPLING: SimpleDeltaBlockItem
    val PALE_OAK_LEAVES: SimpleDeltaBlockItem

    val POPLAR_LOG: SimpleDeltaBlockItem
    val POPLAR_WOOD: SimpleDeltaBlockItem
    val STRIPPED_POPLAR_LOG: SimpleDeltaBlockItem
    val STRIPPED_POPLAR_WOOD: SimpleDeltaBlockItem
    val POPLAR_PLANKS: SimpleDeltaBlockItem
    val POPLAR_STAIRS: SimpleDeltaBlockItem
    val POPLAR_SLAB: SimpleDeltaBlockItem
    val POPLAR_FENCE: SimpleDeltaBlockItem
    val POPLAR_FENCE_GATE: SimpleDeltaBlockItem
    val POPLAR_DOOR: SimpleDeltaDoubleHighBlockItem
    val POPLAR_TRAPDOOR: SimpleDeltaBlockItem
    val POPLAR_PRESSURE_PLATE: SimpleDeltaBlockItem
    val POPLAR_BUTTON: SimpleDeltaBlockItem
    val POPLAR_SIGN: SimpleDeltaSignItem
    val POPLAR_HANGING_SIGN: SimpleDeltaHangingSignItem
    val POPLAR_SAPLING: SimpleDeltaBlockItem
    /**
     * Poplar has three leaves entries where pale oak has one; every other poplar entry matches a
     * pale oak entry.
     */
    val RED_POPLAR_LEAVES: SimpleDeltaBlockItem
    val ORANGE_POPLAR_LEAVES: SimpleDeltaBlockItem
    val YELLOW_POPLAR_LEAVES: SimpleDeltaBlockItem

    val RESIN_BLOCK: SimpleDeltaBlockItem
    val RESIN_BRICKS: SimpleDeltaBlockItem
    val RESIN_BRICK_STAIRS: SimpleDeltaBlockItem
    val RESIN_BRICK_SLAB: SimpleDeltaBlockItem
    val RESIN_BRICK_WALL: SimpleDeltaBlockItem
    val CHISELED_RESIN_BRICKS: SimpleDeltaBlockItem
    val RESIN_CLUMP: SimpleDeltaBlockItem
    val RESIN_BRICK: SimpleDeltaItem

    /**
     * The bars and chains each list four base entries followed by their four WAXED_ counterparts,
     * in the same order. The lanterns stop after the EXPOSED_ entry.
     */
    val COPPER_NUGGET: SimpleDeltaItem
    val COPPER_BARS: SimpleDeltaBlockItem
    val EXPOSED_COPPER_BARS: SimpleDeltaBlockItem
    val WEATHERED_COPPER_BARS: SimpleDeltaBlockItem
    val OXIDIZED_COPPER_BARS: SimpleDeltaBlockItem
    val WAXED_COPPER_BARS: SimpleDeltaBlockItem
    val WAXED_EXPOSED_COPPER_BARS: SimpleDeltaBlockItem
    val WAXED_WEATHERED_COPPER_BARS: SimpleDeltaBlockItem
    val WAXED_OXIDIZED_COPPER_BARS: SimpleDeltaBlockItem
    val COPPER_CHAIN: SimpleDeltaBlockItem
    val EXPOSED_COPPER_CHAIN: SimpleDeltaBlockItem
    val WEATHERED_COPPER_CHAIN: SimpleDeltaBlockItem
    val OXIDIZED_COPPER_CHAIN: SimpleDeltaBlockItem
    val WAXED_COPPER_CHAIN: SimpleDeltaBlockItem
    val WAXED_EXPOSED_COPPER_CHAIN: SimpleDeltaBlockItem
    val WAXED_WEATHERED_COPPER_CHAIN: SimpleDeltaBlockItem
    val WAXED_OXIDIZED_COPPER_CHAIN: SimpleDeltaBlockItem
    val COPPER_LANTERN: SimpleDeltaBlockItem
    val EXPOSED_COPPER_LANTERN: SimpleDeltaBlockItem
}

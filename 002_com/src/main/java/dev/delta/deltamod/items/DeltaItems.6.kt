/*
 * Registers the mod's block items and one bag item under the "delta" namespace, and keeps each
 * registered object in ALL. Every property is built by one of the register helpers below. Each
 * helper wraps a block in an item type and passes it to class_2378.method_10230 along with
 * class_7923.field_41178 and an id made from "delta" and the given path. It then appends the
 * returned value to ALL. Kotlin runs these property initializers in declaration order the first
 * time the object is touched, so all registrations finish before any code in init() runs, which
 * then adds aliases from old poke bag ids to the current bag ids.
 */
package dev.delta.deltamod.items

import dev.delta.deltamod.items.pokebag.PokeBagItem
import net.fabricmc.fabric.api.event.registry.FabricRegistry
import net.minecraft.class_1792
import net.minecraft.class_2248
import net.minecraft.class_2378
import net.minecraft.class_2960
import net.minecraft.class_7923

/**
 * Every property here is a registration side effect, so touching any member of this object
 * registers all of them at once. Reordering the properties changes the order in which ids enter
 * the registry and ALL, but not which ids get registered.
 */
object DeltaItems {
    /**
     * Worked example: this call builds an id from the namespace "delta" and the path
     * "ruin_cobblestone". It wraps DeltaBlocks.RUIN_COBBLESTONE in a SimpleDeltaBlockItem with
     * Items.COBBLESTONE as the fallback and requiresClaim left at false. The registered item is
     * added to ALL and stored in this property.
     */
    val RUIN_COBBLESTONE: SimpleDeltaBlockItem = registerBlock(
        id = "ruin_cobblestone",
        block = DeltaBlocks.RUIN_COBBLESTONE,
        fallback = Items.COBBLESTONE
    )
    val METAL_TILE: SimpleDeltaBlockItem = registerBlock(
        id = "metal_tile",
        block = DeltaBlocks.METAL_TILE,
        fallback = Items.IRON_BLOCK
    )
    val METAL_LADDER: SimpleDeltaBlockItem = registerBlock(
        id = "metal_ladder",
        block = DeltaBlocks.METAL_LADDER,
        fallback = Items.LADDER
    )
    val METAL_BRICKS: SimpleDeltaBlockItem = registerBlock(
        id = "metal_bricks",
        block = DeltaBlocks.METAL_BRICKS,
        fallback = Items.IRON_BLOCK
    )
    /**
     * Within a set, the stairs, slab and wall items take a matching shaped vanilla item as their
     * fallback, here the cobbled deepslate stairs, rather than the full block's fallback.
     */
    val METAL_BRICK_STAIRS: SimpleDeltaBlockItem = registerBlock(
        id = "metal_brick_stairs",
        block = DeltaBlocks.METAL_BRICK_STAIRS,
        fallback = Items.COBBLED_DEEPSLATE_STAIRS
    )
    val METAL_BRICK_SLAB: SimpleDeltaBlockItem = registerBlock(
        id = "metal_brick_slab",
        block = DeltaBlocks.METAL_BRICK_SLAB,
        fallback = Items.COBBLED_DEEPSLATE_SLAB
    )
    val METAL_BRICK_WALL: SimpleDeltaBlockItem = registerBlock(
        id = "metal_brick_wall",
        block = DeltaBlocks.METAL_BRICK_WALL,
        fallback = Items.COBBLED_DEEPSLATE_WALL
    )
    val CRATER_STONE: SimpleDeltaBlockItem = registerBlock(
        id = "crater_stone",
        block = DeltaBlocks.CRATER_STONE,
        fallback = Items.STONE
    )
    val CRATER_STONE_STAIRS: SimpleDeltaBlockItem = registerBlock(
        id = "crater_stone_stairs",
        block = DeltaBlocks.CRATER_STONE_STAIRS,
        fallback = Items.STONE_STAIRS
    )
    val CRATER_STONE_SLAB: SimpleDeltaBlockItem = registerBlock(
        id = "crater_stone_slab",
        block = DeltaBlocks.CRATER_STONE_SLAB,
        fallback = Items.STONE_SLAB
    )
    val CRATER_STONE_WALL: SimpleDeltaBlockItem = registerBlock(
        id = "crater_stone_wall",
        block = DeltaBlocks.CRATER_STONE_WALL,
        fallback = Items.STONE_BRICK_WALL
    )
    /**
     * The inner crater stone sets, including the dark green and light green ones below, all follow
     * one pattern. The full block falls back to Items.DEEPSLATE, and its stairs, slab and wall
     * fall back to the cobbled deepslate versions.
     */
    val INNER_CRATER_STONE: SimpleDeltaBlockItem = registerBlock(
        id = "inner_crater_stone",
        block = DeltaBlocks.INNER_CRATER_STONE,
        fallback = Items.DEEPSLATE
    )
    val INNER_CRATER_STONE_STAIRS: SimpleDeltaBlockItem = registerBlock(
        id = "inner_crater_stone_stairs",
        block = DeltaBlocks.INNER_CRATER_STONE_STAIRS,
        fallback = Items.COBBLED_DEEPSLATE_STAIRS
    )
    val INNER_CRATER_STONE_SLAB: SimpleDeltaBlockItem = registerBlock(
        id = "inner_crater_stone_slab",
        block = DeltaBlocks.INNER_CRATER_STONE_SLAB,
        fallback = Items.COBBLED_DEEPSLATE_SLAB
    )
    val INNER_CRATER_STONE_WALL: SimpleDeltaBlockItem = registerBlock(
        id = "inner_crater_stone_wall",
        block = DeltaBlocks.INNER_CRATER_STONE_WALL,
        fallback = Items.COBBLED_DEEPSLATE_WALL
    )
    val INNER_CRATER_STONE_DARK_GREEN: SimpleDeltaBlockItem = registerBlock(
        id = "inner_crater_stone_dark_green",
        block = DeltaBlocks.INNER_CRATER_STONE_DARK_GREEN,
        fallback = Items.DEEPSLATE
    )
    val INNER_CRATER_STONE_DARK_GREEN_STAIRS: SimpleDeltaBlockItem = registerBlock(
        id = "inner_crater_stone_dark_green_stairs",
        block = DeltaBlocks.INNER_CRATER_STONE_DARK_GREEN_STAIRS,
        fallback = Items.COBBLED_DEEPSLATE_STAIRS
    )
    val INNER_CRATER_STONE_DARK_GREEN_SLAB: SimpleDeltaBlockItem = registerBlock(
        id = "inner_crater_stone_dark_green_slab",
        block = DeltaBlocks.INNER_CRATER_STONE_DARK_GREEN_SLAB,
        fallback = Items.COBBLED_DEEPSLATE_SLAB
    )
    val INNER_CRATER_STONE_DARK_GREEN_WALL: SimpleDeltaBlockItem = registerBlock(
        id = "inner_crater_stone_dark_green_wall",
        block = DeltaBlocks.INNER_CRATER_STONE_DARK_GREEN_WALL,
        fallback = Items.COBBLED_DEEPSLATE_WALL
    )
    val INNER_CRATER_STONE_LIGHT_GREEN: SimpleDeltaBlockItem = registerBlock(
        id = "inner_crater_stone_light_green",
        block = DeltaBlocks.INNER_CRATER_STONE_LIGHT_GREEN,
        fallback = Items.DEEPSLATE
    )
    val INNER_CRATER_STONE_LIGHT_GREEN_STAIRS: SimpleDeltaBlockItem = registerBlock(
        id = "inner_crater_stone_light_green_stairs",
        block = DeltaBlocks.INNER_CRATER_STONE_LIGHT_GREEN_STAIRS,
        fallback = Items.COBBLED_DEEPSLATE_STAIRS
    )
    val INNER_CRATER_STONE_LIGHT_GREEN_SLAB: SimpleDeltaBlockItem = registerBlock(
        id = "inner_crater_stone_light_green_slab",
        block = DeltaBlocks.INNER_CRATER_STONE_LIGHT_GREEN_SLAB,
        fallback = Items.COBBLED_DEEPSLATE_SLAB
    )
    val INNER_CRATER_STONE_LIGHT_GREEN_WALL: SimpleDeltaBlockItem = registerBlock(
        id = "inner_crater_stone_light_green_wall",
        block = DeltaBlocks.INNER_CRATER_STONE_LIGHT_GREEN_WALL,
        fallback = Items.COBBLED_DEEPSLATE_WALL
    )
    /**
     * Molten crater stone has only a full block and a wall item here, with no stairs or slab.
     */
    val MOLTEN_CRATER_STONE: SimpleDeltaBlockItem = registerBlock(
        id = "molten_crater_stone",
        block = DeltaBlocks.MOLTEN_CRATER_STONE,
        fallback = Items.MAGMA_BLOCK
    )
    val MOLTEN_CRATER_STONE_WALL: SimpleDeltaBlockItem = registerBlock(
        id = "molten_crater_stone_wall",
        block = DeltaBlocks.MOLTEN_CRATER_STONE_WALL,
        fallback = Items.COBBLED_DEEPSLATE_WALL
    )
    val OUTER_CRATER_WALL: SimpleDeltaBlockItem = registerBlock(
        id = "outer_crater_wall",
        block = DeltaBlocks.OUTER_CRATER_WALL,
        fallback = Items.COBBLED_DEEPSLATE_WALL
    )
    val ULTRA_CRATER: SimpleDeltaBlockItem = registerBlock(
        id = "ultra_crater",
        block = DeltaBlocks.ULTRA_CRATER,
        fallback = Items.PURPUR_BLOCK
    )
    val ULTRA_CRATER_STAIRS: SimpleDeltaBlockItem = registerBlock(
        id = "ultra_crater_stairs",
        block = DeltaBlocks.ULTRA_CRATER_STAIRS,
        fallback = Items.PURPUR_STAIRS
    )
    val ULTRA_CRATER_SLAB: SimpleDeltaBlockItem = registerBlock(
        id = "ultra_crater_slab",
        block = DeltaBlocks.ULTRA_CRATER_SLAB,
        fallback = Items.PURPUR_SLAB
    )
    val ULTRA_CRATER_WALL: SimpleDeltaBlockItem = registerBlock(
        id = "ultra_crater_wall",
        block = DeltaBlocks.ULTRA_CRATER_WALL,
        fallback = Items.PURPUR_SLAB
    )
    val CRATER_SPIRE: SimpleDeltaBlockItem = registerBlock(
        id = "crater_spire",
        block = DeltaBlocks.CRATER_SPIRE,
        fallback = Items.PURPUR_BLOCK
    )
    val BOULDER_BLOCK: SimpleDeltaBlockItem = registerBlock(
        id = "boulder_block",
        block = DeltaBlocks.BOULDER_BLOCK,
        fallback = Items.COBBLESTONE
    )
    val BOULDER_BLOCK_STAIRS: SimpleDeltaBlockItem = registerBlock(
        id = "boulder_block_stairs",
        block = DeltaBlocks.BOULDER_BLOCK_STAIRS,
        fallback = Items.COBBLESTONE_STAIRS
    )
    val BOULDER_BLOCK_SLAB: SimpleDeltaBlockItem = registerBlock(
        id = "boulder_block_slab",
        block = DeltaBlocks.BOULDER_BLOCK_SLAB,
        fallback = Items.COBBLESTONE_SLAB
    )
    val BOULDER_BLOCK_WALL: SimpleDeltaBlockItem = registerBlock(
        id = "boulder_block_wall",
        block = DeltaBlocks.BOULDER_BLOCK_WALL,
        fallback = Items.COBBLESTONE_WALL
    )
    val CABLE_WIRE: SimpleDeltaBlockItem = registerBlock(
        id = "cable_wire",
        block = DeltaBlocks.CABLE_WIRE,
        fallback = Items.IRON_BLOCK
    )
    val CABLE_WIRE_DOUBLE: SimpleDeltaBlockItem = registerBlock(
        id = "cable_wire_double",
        block = DeltaBlocks.CABLE_WIRE_DOUBLE,
        fallback = Items.IRON_BLOCK
    )
    val DARK_STONE: SimpleDeltaBlockItem = registerBlock(
        id = "dark_stone",
        block = DeltaBlocks.DARK_STONE,
        fallback = Items.BLACKSTONE
    )
    val DARK_STONE_STAIRS: SimpleDeltaBlockItem = registerBlock(
        id = "dark_stone_stairs",
        block = DeltaBlocks.DARK_STONE_STAIRS,
        fallback = Items.BLACKSTONE_STAIRS
    )
    val DARK_STONE_SLAB: SimpleDeltaBlockItem = registerBlock(
        id = "dark_stone_slab",
        block = DeltaBlocks.DARK_STONE_SLAB,
        fallback = Items.BLACKSTONE_SLAB
    )
    val DARK_STONE_WALL: SimpleDeltaBlockItem = registerBlock(
        id = "dark_stone_wall",
        block = DeltaBlocks.DARK_STONE_WALL,
        fallback = Items.BLACKSTONE_WALL
    )
    val LUMINESCENT_BLOCK: SimpleDeltaBlockItem = registerBlock(
        id = "luminescent_block",
        block = DeltaBlocks.LUMINESCENT_BLOCK,
        fallback = Items.GLOWSTONE
    )
    val ULTRA_PLANT: SimpleDeltaBlockItem = registerBlock(
        id = "ultra_plant",
        block = DeltaBlocks.ULTRA_PLANT,
        fallback = Items.OAK_SAPLING
    )
    val ELEVATOR: SimpleDeltaBlockItem = registerBlock(
        id = "elevator",
        block = DeltaBlocks.ELEVATOR,
        fallback = Items.IRON_BLOCK
    )
    val MOVEMENT_PLATE: SimpleDeltaBlockItem = registerBlock(
        id = "movement_plate",
        block = DeltaBlocks.MOVEMENT_PLATE,
        fallback = Items.STONE_PRESSURE_PLATE
    )
    val RUBY_CHEST: SimpleDeltaBlockItem = registerBlock(
        id = "ruby_chest",
        block = DeltaBlocks.RUBY_CHEST,
        fallback = Items.CHEST
    )
    /**
     * Both teleport pads share the stone pressure plate fallback, as MOVEMENT_PLATE does, so only
     * the block passed in tells these items apart.
     */
    val TELEPORT_PAD_WHITE: SimpleDeltaBlockItem = registerBlock(
        id = "teleport_pad_white",
        block = DeltaBlocks.TELEPORT_PAD_WHITE,
        fallback = Items.STONE_PRESSURE_PLATE
    )
    val TELEPORT_PAD_RED: SimpleDeltaBlockItem = registerBlock(
        id = "teleport_pad_red",
        block = DeltaBlocks.TELEPORT_PAD_RED,
        fallback = Items.STONE_PRESSURE_PLATE
    )
    /**
     * Goes through registerItem rather than registerBlock, so it has no fallback or requiresClaim.
     * The generic return type keeps the property typed as PokeBagItem instead of a plain
     * class_1792.
     */
    val SMALL_BAG: PokeBagItem = registerItem(
        id = "small_bag",
        item = PokeBagItem()
    )

    // Maps the old poke bag ids onto the current bag ids.
    fun init() {
        // Calling init() first forces this object's initialization, so every registration above
        // has run before the aliases are added. The registry is cast to FabricRegistry to reach
        // addAlias. The Kotlin cast throws ClassCastException if that object does not implement
        // FabricRegistry.
        val registry = class_7923.field_41178 as FabricRegistry
        // Example: after this call, the id with namespace "delta" and path "small_poke_bag" is an
        // alias of the id with path "small_bag" in the same namespace.
        addBagAlias(registry, "small_poke_bag", "small_bag")
        addBagAlias(registry, "medium_poke_bag", "medium_bag")
        addBagAlias(registry, "large_poke_bag", "large_bag")
        addBagAlias(registry, "huge_poke_bag", "huge_bag")
        addBagAlias(registry, "giant_poke_bag", "giant_bag")
    }

    /**
     * Both ids are built in the "delta" namespace, so callers pass only paths. The alias points
     * from oldId to newId, so swapping the arguments would reverse the mapping.
     */
    private fun addBagAlias(registry: FabricRegistry, oldId: String, newId: String) {
        registry.addAlias(
            class_2960.method_60655("delta", oldId),
            class_2960.method_60655("delta", newId)
        )
    }

    /**
     * Builds the id from "delta" and id, wraps block and fallback in a new SimpleDeltaBlockItem,
     * and registers it in class_7923.field_41178 through class_2378.method_10230. It then adds the
     * returned value to ALL and returns it. requiresClaim defaults to false, and no call in this
     * object overrides it, so every block item declared here is created with false.
     */
    fun registerBlock(
        id: String,
        block: class_2248,
        fallback: class_1792,
        requiresClaim: Boolean = false
    ): SimpleDeltaBlockItem =
        class_2378.method_10230(
            class_7923.field_41178,
            class_2960.method_60655("delta", id),
            SimpleDeltaBlockItem(
                block = block,
                fallback = fallback,
                requiresClaim = requiresClaim
            )
        ).also(ALL::add)

    /**
     * Registers an item that is already built, as given, instead of wrapping a block. T lets
     * callers keep the concrete item type, as SMALL_BAG does with PokeBagItem. Like the other
     * helpers, it adds the returned value to ALL before returning it.
     */
    fun <T : class_1792> registerItem(id: String, item: T): T =
        class_2378.method_10230(
            class_7923.field_41178,
            class_2960.method_60655("delta", id),
            item
        ).also(ALL::add)

    /**
     * Follows the same flow as registerBlock, but wraps the block in
     * SimpleDeltaPlaceOnWaterBlockItem and has no requiresClaim parameter. No property in this
     * object calls it.
     */
    fun registerWaterLily(id: String, block: class_2248, fallback: class_1792): SimpleDeltaPlaceOnWaterBlockItem =
        class_2378.method_10230(
            class_7923.field_41178,
            class_2960.method_60655("delta", id),
            SimpleDeltaPlaceOnWaterBlockItem(
                block = block,
                fallback = fallback
            )
        ).also(ALL::add)

    /**
     * Follows the same flow with SimpleDeltaDoubleHighBlockItem. It also has no requiresClaim
     * parameter and no caller inside this object.
     */
    fun registerDoubleBlockItem(id: String, block: class_2248, fallback: class_1792): SimpleDeltaDoubleHighBlockItem =
        class_2378.method_10230(
            class_7923.field_41178,
            class_2960.method_60655("delta", id),
            SimpleDeltaDoubleHighBlockItem(
                block = block,
                fallback = fallback
            )
        ).also(ALL::add)
}

package dev.delta.deltamod.blocks

/**
 * As a Kotlin object there is exactly one instance, so it holds every field below, and each is a
 * private val, readable only inside this object and fixed once assigned.
 */
object DeltaBlocks {

    /**
     * Most materials form a family: a full block followed by its stair, slab and wall forms, each
     * form declared with its own shared type.
     */
    private val RUIN_STONE_BRICKS: SimpleDeltaBlock
    private val RUIN_STONE_BRICK_STAIRS: SimpleDeltaStairBlock
    private val RUIN_STONE_BRICK_SLAB: SimpleDeltaSlabBlock
    private val RUIN_STONE_BRICK_WALL: SimpleDeltaWallBlock
    private val RUIN_RUBBLE: SimpleDeltaBlock
    private val RUIN_MOSAIC: SimpleDeltaBlock
    private val RUIN_COBBLESTONE: SimpleDeltaBlock

    private val METAL_TILE: SimpleDeltaBlock
    /**
     * The ladder is the only metal entry with its own type; the other metal pieces reuse the
     * shared full, stair, slab and wall types.
     */
    private val METAL_LADDER: SimpleDeltaLadderBlock
    private val METAL_BRICKS: SimpleDeltaBlock
    private val METAL_BRICK_STAIRS: SimpleDeltaStairBlock
    private val METAL_BRICK_SLAB: SimpleDeltaSlabBlock
    private val METAL_BRICK_WALL: SimpleDeltaWallBlock

    private val CRATER_STONE: SimpleDeltaBlock
    private val CRATER_STONE_STAIRS: SimpleDeltaStairBlock
    private val CRATER_STONE_SLAB: SimpleDeltaSlabBlock
    private val CRATER_STONE_WALL: SimpleDeltaWallBlock
    private val INNER_CRATER_STONE: SimpleDeltaBlock
    private val INNER_CRATER_STONE_STAIRS: SimpleDeltaStairBlock
    private val INNER_CRATER_STONE_SLAB: SimpleDeltaSlabBlock
    private val INNER_CRATER_STONE_WALL: SimpleDeltaWallBlock
    /**
     * The dark-green and light-green variants repeat the same four-part pattern as the plain inner
     * crater stone above them.
     */
    private val INNER_CRATER_STONE_DARK_GREEN: SimpleDeltaBlock
    private val INNER_CRATER_STONE_DARK_GREEN_STAIRS: SimpleDeltaStairBlock
    private val INNER_CRATER_STONE_DARK_GREEN_SLAB: SimpleDeltaSlabBlock
    private val INNER_CRATER_STONE_DARK_GREEN_WALL: SimpleDeltaWallBlock
    private val INNER_CRATER_STONE_LIGHT_GREEN: SimpleDeltaBlock
    private val INNER_CRATER_STONE_LIGHT_GREEN_STAIRS: SimpleDeltaStairBlock
    private val INNER_CRATER_STONE_LIGHT_GREEN_SLAB: SimpleDeltaSlabBlock
    private val INNER_CRATER_STONE_LIGHT_GREEN_WALL: SimpleDeltaWallBlock
    /**
     * Molten crater stone has only a full block and a wall form, and the outer crater wall is
     * declared with no matching full block field.
     */
    private val MOLTEN_CRATER_STONE: SimpleDeltaBlock
    private val MOLTEN_CRATER_STONE_WALL: SimpleDeltaWallBlock
    private val OUTER_CRATER_WALL: SimpleDeltaWallBlock

    private val ULTRA_CRATER:       SimpleDeltaBlock
    private val ULTRA_CRATER_STAIRS: SimpleDeltaStairBlock
    private val ULTRA_CRATER_SLAB:   SimpleDeltaSlabBlock
    private val ULTRA_CRATER_WALL:   SimpleDeltaWallBlock
    /**
     * Crater spire is the one entry in this group with a dedicated type; the rest use the shared
     * simple types.
     */
    private val CRATER_SPIRE:        CraterSpireBlock
    private val BOULDER_BLOCK:       SimpleDeltaBlock
    private val BOULDER_BLOCK_STAIRS: SimpleDeltaStairBlock
    private val BOULDER_BLOCK_SLAB:  SimpleDeltaSlabBlock
    private val BOULDER_BLOCK_WALL:  SimpleDeltaWallBlock

    /**
     * Both cable fields are typed SimpleDeltaLogBlock, not SimpleDeltaBlock.
     */
    private val CABLE_WIRE:            SimpleDeltaLogBlock
    private val CABLE_WIRE_DOUBLE:     SimpleDeltaLogBlock

    private val DARK_STONE:        SimpleDeltaBlock
    private val DARK_STONE_STAIRS: SimpleDeltaStairBlock
    private val DARK_STONE_SLAB:   SimpleDeltaSlabBlock
    private val DARK_STONE_WALL:   SimpleDeltaWallBlock
    private val LUMINESCENT_BLOCK: SimpleDeltaBlock
    private val ULTRA_PLANT:       SimpleDeltaBlock
    private val ELEVATOR:          ElevatorBlock
    private val RUBY_CHEST:        RubyChestBlock
    private val MOVEMENT_PLATE:    MovementPlateBlock
    /**
     * The four teleport pads share one type and differ only by field name.
     */
    private val TELEPORT_PAD_WHITE: TeleportPadBlock
    private val TELEPORT_PAD_RED:   TeleportPadBlock
    private val TELEPORT_PAD_BLUE:  TeleportPadBlock
    private val TELEPORT_PAD_GREEN: TeleportPadBlock
    private val DUNGEON_CREATOR:   DungeonCreatorBlock
    private val DUNGEON_MARKER:    DungeonMarkerBlock
    private val DUNGEON_CORNER:    DungeonCornerBlock

    private val RELIC_SAND:            RelicSandBlock
    /**
     * Only the sinking sand has a separate type; the disturbed sand reuses RelicSandBlock, the
     * same type as the plain sand.
     */
    private val RELIC_SAND_SINKING:    RelicSandSinkingBlock
    private val RELIC_SAND_DISTURBED:  RelicSandBlock

    private val ICY_ROCK: SimpleDeltaBlock
    /**
     * The large icy rock has its own type, while the plain icy rock uses the shared simple type.
     */
    private val ICY_ROCK_LARGE: IcyRockLargeBlock

}

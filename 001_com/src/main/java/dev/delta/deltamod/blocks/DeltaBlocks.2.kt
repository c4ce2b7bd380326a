/*
 * Holds one private, read-only reference to each of the mod's blocks in a single object, grouped
 * by material family under the banner comments. Most families follow one pattern: a
 * SimpleDeltaBlock base with a SimpleDeltaStairBlock, a SimpleDeltaSlabBlock and a
 * SimpleDeltaWallBlock beside it. Some families carry only some of those shapes, and others use
 * their own block types. Every property is a private val, so each is bound once and can be read
 * only from inside DeltaBlocks.
 */
package dev.delta.deltamod.blocks

/**
 * As a Kotlin object, DeltaBlocks exists as one instance that the JVM initializes on first access,
 * so all of these fields are set up together at that moment.
 */
object DeltaBlocks {

    // ── Ruin Stone Brick Slab ─────────────────────────────────────────────────

    private val RUIN_STONE_BRICK_SLAB: SimpleDeltaSlabBlock

    // ── Ruin Stone Brick Wall ─────────────────────────────────────────────────

    private val RUIN_STONE_BRICK_WALL: SimpleDeltaWallBlock

    // ── Ruin Rubble ───────────────────────────────────────────────────────────

    private val RUIN_RUBBLE: SimpleDeltaBlock

    // ── Ruin Mosaic ───────────────────────────────────────────────────────────

    private val RUIN_MOSAIC: SimpleDeltaBlock

    // ── Ruin Cobblestone ──────────────────────────────────────────────────────

    private val RUIN_COBBLESTONE: SimpleDeltaBlock

    // ── Metal Tile ───────────────────────────────────────────────────────────
    private val METAL_TILE: SimpleDeltaBlock

    // ── Metal Ladder ──────────────────────────────────────────────────────────
    private val METAL_LADDER: SimpleDeltaLadderBlock

    // ── Metal Bricks ─────────────────────────────────────────────────────────
    private val METAL_BRICKS: SimpleDeltaBlock

    // ── Metal Brick Stairs ────────────────────────────────────────────────────
    private val METAL_BRICK_STAIRS: SimpleDeltaStairBlock

    // ── Metal Brick Slab ──────────────────────────────────────────────────────
    private val METAL_BRICK_SLAB: SimpleDeltaSlabBlock

    // ── Metal Brick Wall ──────────────────────────────────────────────────────
    private val METAL_BRICK_WALL: SimpleDeltaWallBlock

    // ── Crater Stone ─────────────────────────────────────────────────────────
    private val CRATER_STONE: SimpleDeltaBlock

    // ── Crater Stone Stairs ───────────────────────────────────────────────────
    private val CRATER_STONE_STAIRS: SimpleDeltaStairBlock

    // ── Crater Stone Slab ─────────────────────────────────────────────────────
    private val CRATER_STONE_SLAB: SimpleDeltaSlabBlock

    // ── Crater Stone Wall ─────────────────────────────────────────────────────

    private val CRATER_STONE_WALL: SimpleDeltaWallBlock

    // ── Inner Crater Stone ───────────────────────────────────────────────

    private val INNER_CRATER_STONE: SimpleDeltaBlock
    /**
     * The stairs, slab and wall take the base block's name as a prefix and add a shape suffix, the
     * naming every complete family here follows. A new shape for a family should keep that prefix
     * and use the matching SimpleDelta type.
     */
    private val INNER_CRATER_STONE_STAIRS: SimpleDeltaStairBlock
    private val INNER_CRATER_STONE_SLAB: SimpleDeltaSlabBlock
    private val INNER_CRATER_STONE_WALL: SimpleDeltaWallBlock

    // ── Inner Crater Stone (dark green) ──────────────────────────────────

    private val INNER_CRATER_STONE_DARK_GREEN: SimpleDeltaBlock
    /**
     * The dark green variant repeats the full four-shape set under its own fields, so each colour
     * is a separate base block with its own stairs, slab and wall.
     */
    private val INNER_CRATER_STONE_DARK_GREEN_STAIRS: SimpleDeltaStairBlock
    private val INNER_CRATER_STONE_DARK_GREEN_SLAB: SimpleDeltaSlabBlock
    private val INNER_CRATER_STONE_DARK_GREEN_WALL: SimpleDeltaWallBlock

    // ── Inner Crater Stone (light green) ─────────────────────────────────

    private val INNER_CRATER_STONE_LIGHT_GREEN: SimpleDeltaBlock
    /**
     * Light green repeats the four shapes again. Adding another colour means declaring all four
     * fields, since no shape is shared between colours.
     */
    private val INNER_CRATER_STONE_LIGHT_GREEN_STAIRS: SimpleDeltaStairBlock
    private val INNER_CRATER_STONE_LIGHT_GREEN_SLAB: SimpleDeltaSlabBlock
    private val INNER_CRATER_STONE_LIGHT_GREEN_WALL: SimpleDeltaWallBlock

    // ── Molten Crater Stone ───────────────────────────────────────────────

    private val MOLTEN_CRATER_STONE: SimpleDeltaBlock
    /**
     * Molten crater stone has only a wall beside its base block, with no stairs or slab fields.
     */
    private val MOLTEN_CRATER_STONE_WALL: SimpleDeltaWallBlock


    // ── Outer Crater Wall ─────────────────────────────────────────────────────

    private val OUTER_CRATER_WALL: SimpleDeltaWallBlock

    // ── Ultra Crater ─────────────────────────────────────────────────────────
    private val ULTRA_CRATER: SimpleDeltaBlock
    /**
     * Ultra crater has the complete base, stairs, slab and wall set.
     */
    private val ULTRA_CRATER_STAIRS: SimpleDeltaStairBlock
    private val ULTRA_CRATER_SLAB: SimpleDeltaSlabBlock
    private val ULTRA_CRATER_WALL: SimpleDeltaWallBlock

    // ── Crater Spire ──────────────────────────────────────────────────────────
    private val CRATER_SPIRE: CraterSpireBlock

    // ── Boulder Block ─────────────────────────────────────────────────────────
    private val BOULDER_BLOCK: SimpleDeltaBlock
    /**
     * Boulder block follows the same four-shape pattern as the crater families.
     */
    private val BOULDER_BLOCK_STAIRS: SimpleDeltaStairBlock
    private val BOULDER_BLOCK_SLAB: SimpleDeltaSlabBlock
    private val BOULDER_BLOCK_WALL: SimpleDeltaWallBlock

    // ── Cable Wire ────────────────────────────────────────────────────────────
    private val CABLE_WIRE: SimpleDeltaLogBlock
    /**
     * Both cable fields share the SimpleDeltaLogBlock type, so the single and double cable are two
     * instances of one class rather than two classes.
     */
    private val CABLE_WIRE_DOUBLE: SimpleDeltaLogBlock

    // ── Dark Stone ────────────────────────────────────────────────────────────
    private val DARK_STONE: SimpleDeltaBlock
    /**
     * Dark stone is another complete four-shape family.
     */
    private val DARK_STONE_STAIRS: SimpleDeltaStairBlock
    private val DARK_STONE_SLAB: SimpleDeltaSlabBlock
    private val DARK_STONE_WALL: SimpleDeltaWallBlock

    // ── Luminescent Block ─────────────────────────────────────────────────────
    private val LUMINESCENT_BLOCK: SimpleDeltaBlock

    // ── Ultra Plant ───────────────────────────────────────────────────────────
    private val ULTRA_PLANT: SimpleDeltaBlock

    // ── Elevator ──────────────────────────────────────────────────────────────
    private val ELEVATOR: ElevatorBlock

    // ── Air Lock Door ─────────────────────────────────────────────────────────
    private val AIR_LOCK_DOOR: AirLockDoorBlock
    /**
     * The gray door is a second AirLockDoorBlock instance, not a distinct type.
     */
    private val GRAY_AIR_LOCK_DOOR: AirLockDoorBlock

    // ── Ultra Portal ──────────────────────────────────────────────────────────
    private val ULTRA_PORTAL_FRAME: UltraPortalFrameBlock
    /**
     * The portal and its frame are held as two different types, UltraPortalFrameBlock and
     * UltraPortalBlock.
     */
    private val ULTRA_PORTAL: UltraPortalBlock

    // ── Ruby Chest ────────────────────────────────────────────────────────────
    private val RUBY_CHEST: RubyChestBlock

    // ── Movement Plate ────────────────────────────────────────────────────────
    private val MOVEMENT_PLATE: MovementPlateBlock

    // ── Teleport Pad ──────────────────────────────────────────────────────────
    private val TELEPORT_PAD_WHITE: TeleportPadBlock
    /**
     * The four pad colours are separate instances of one TeleportPadBlock type, one field per
     * colour.
     */
    private val TELEPORT_PAD_RED: TeleportPadBlock
    private val TELEPORT_PAD_BLUE: TeleportPadBlock
    private val TELEPORT_PAD_GREEN: TeleportPadBlock

    // ── Dungeon Creator ───────────────────────────────────────────────────────
    private val DUNGEON_CREATOR: DungeonCreatorBlock
    /**
     * The creator, marker and corner each have their own block type rather than sharing one.
     */
    private val DUNGEON_MARKER: DungeonMarkerBlock
    private val DUNGEON_CORNER: DungeonCornerBlock

    // ── Relic Sand ────────────────────────────────────────────────────────────
    private val RELIC_SAND: RelicSandBlock
    /**
     * The sinking state has its own type, RelicSandSinkingBlock.
     */
    private val RELIC_SAND_SINKING: RelicSandSinkingBlock
    /**
     * Disturbed sand reuses RelicSandBlock, so it is a second instance of the plain sand's type.
     */
    private val RELIC_SAND_DISTURBED: RelicSandBlock

    // ── Icy Rock ──────────────────────────────────────────────────────────────
    private val ICY_ROCK: SimpleDeltaBlock
    /**
     * The large rock has its own IcyRockLargeBlock type, while the plain ICY_ROCK is a
     * SimpleDeltaBlock.
     */
    private val ICY_ROCK_LARGE: IcyRockLargeBlock

}

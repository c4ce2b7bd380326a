package dev.delta.deltamod.blocks

import net.minecraft.class_4719
import net.minecraft.class_8813

/**
 * Singleton holding one read-only reference per block, so every caller shares the same instances;
 * each val is assigned once and never replaced.
 */
object DeltaBlocks {
    val ULTRA_CRATER_SLAB: SimpleDeltaSlabBlock
    val ULTRA_CRATER_WALL: SimpleDeltaWallBlock
    val CRATER_SPIRE: CraterSpireBlock
    val BOULDER_BLOCK: SimpleDeltaBlock
    val BOULDER_BLOCK_STAIRS: SimpleDeltaStairBlock
    val BOULDER_BLOCK_SLAB: SimpleDeltaSlabBlock
    val BOULDER_BLOCK_WALL: SimpleDeltaWallBlock
    /**
     * Single and double cable are separate instances of one class, so code that must tell them
     * apart has to compare references, not types.
     */
    val CABLE_WIRE: SimpleDeltaLogBlock
    val CABLE_WIRE_DOUBLE: SimpleDeltaLogBlock
    val DARK_STONE: SimpleDeltaBlock
    val DARK_STONE_STAIRS: SimpleDeltaStairBlock
    val DARK_STONE_SLAB: SimpleDeltaSlabBlock
    val DARK_STONE_WALL: SimpleDeltaWallBlock
    val LUMINESCENT_BLOCK: SimpleDeltaBlock
    val ULTRA_PLANT: SimpleDeltaBlock
    val ELEVATOR: ElevatorBlock
    val AIR_LOCK_DOOR: AirLockDoorBlock
    /**
     * Both airlock doors share AirLockDoorBlock, so only the instance tells the gray one from the
     * plain one.
     */
    val GRAY_AIR_LOCK_DOOR: AirLockDoorBlock
    val ULTRA_CONDUIT_PLATFORM: UltraConduitPlatformBlock
    val ULTRA_PORTAL_FRAME: UltraPortalFrameBlock
    val ULTRA_PORTAL: UltraPortalBlock
    /**
     * The three gem chests are instances of one class, so the gem is known from the reference.
     */
    val RUBY_CHEST: GemChestBlock
    val SAPPHIRE_CHEST: GemChestBlock
    val OPAL_CHEST: GemChestBlock
    val MOVEMENT_PLATE: MovementPlateBlock
    /**
     * All four pad colors share TeleportPadBlock, so color is known only from which reference is
     * held.
     */
    val TELEPORT_PAD_WHITE: TeleportPadBlock
    val TELEPORT_PAD_RED: TeleportPadBlock
    val TELEPORT_PAD_BLUE: TeleportPadBlock
    val TELEPORT_PAD_GREEN: TeleportPadBlock
    val DUNGEON_CREATOR: DungeonCreatorBlock
    val DUNGEON_MARKER: DungeonMarkerBlock
    val DUNGEON_CORNER: DungeonCornerBlock

    /**
     * Plain and disturbed relic sand share RelicSandBlock, while the sinking variant has a class
     * of its own.
     */
    val RELIC_SAND: RelicSandBlock
    val RELIC_SAND_SINKING: RelicSandSinkingBlock
    val RELIC_SAND_DISTURBED: RelicSandBlock
    val ICY_ROCK: SimpleDeltaBlock
    val ICY_ROCK_LARGE: IcyRockLargeBlock
    /**
     * These two fields are typed class_4719 and class_8813 rather than a Delta block class, and
     * are grouped with the pale oak set.
     */
    val PALE_OAK_WOOD_TYPE: class_4719
    val PALE_OAK_GROWER: class_8813
    /**
     * Log, wood and both stripped forms share SimpleDeltaPillarBlock.
     */
    val PALE_OAK_LOG: SimpleDeltaPillarBlock
    val PALE_OAK_WOOD: SimpleDeltaPillarBlock
    val STRIPPED_PALE_OAK_LOG: SimpleDeltaPillarBlock
    val STRIPPED_PALE_OAK_WOOD: SimpleDeltaPillarBlock
    val PALE_OAK_PLANKS: SimpleDeltaBlock
    val PALE_OAK_STAIRS: SimpleDeltaStairBlock
    val PALE_OAK_SLAB: SimpleDeltaSlabBlock
    val PALE_OAK_FENCE: SimpleDeltaFenceBlock
    val PALE_OAK_FENCE_GATE: SimpleDeltaFenceGateBlock
    val PALE_OAK_DOOR: SimpleDeltaDoorBlock
    val PALE_OAK_TRAPDOOR: SimpleDeltaTrapdoorBlock
    val PALE_OAK_PRESSURE_PLATE: SimpleDeltaPressurePlateBlock
    val PALE_OAK_BUTTON: SimpleDeltaButtonBlock
    val PALE_OAK_SIGN: SimpleDeltaStandingSignBlock
}

/*
 * Holds one field per custom block, grouped into material families in which a base block usually
 * comes with stair, slab and wall variants, plus a generic helper that registers a block under the
 * "delta" namespace. Because the fields belong to a Kotlin object, they are set up when the object
 * is first accessed, and init() gives startup code a way to trigger that.
 */
package dev.delta.deltamod.blocks

import net.minecraft.class_2248
import net.minecraft.class_2378
import net.minecraft.class_2960
import net.minecraft.class_7923

object DeltaBlocks {

    // Glowing Plant
    val GLOWING_PLANT: SimpleDeltaFlowerBlock

    /**
     * Only stair and slab are declared for the ancient grove plank family, with no base block or
     * wall field here.
     */
    val ANCIENT_GROVE_PLANK_STAIRS: SimpleDeltaStairBlock
    val ANCIENT_GROVE_PLANK_SLAB: SimpleDeltaSlabBlock

    // Ancient Grove Stakataka Eye
    val ANCIENT_GROVE_STAKATAKA_EYE: SimpleDeltaBlock

    // Ancient Grove Vines
    val ANCIENT_GROVE_VINES: SimpleDeltaVineBlock

    // Rusted Metal
    val RUSTED_METAL_TILE: SimpleDeltaBlock

    // Rusted Metal Brick Set
    val RUSTED_METAL_BRICKS: SimpleDeltaBlock
    /**
     * Each variant is declared with its shape class, so callers get stair, slab or wall behavior
     * without casting from a shared block type.
     */
    val RUSTED_METAL_BRICK_STAIRS: SimpleDeltaStairBlock
    val RUSTED_METAL_BRICK_SLAB: SimpleDeltaSlabBlock
    val RUSTED_METAL_BRICK_WALL: SimpleDeltaWallBlock

    // Ruin Stone Bricks
    val RUIN_STONE_BRICKS: SimpleDeltaBlock
    val RUIN_STONE_BRICK_STAIRS: SimpleDeltaStairBlock
    val RUIN_STONE_BRICK_SLAB: SimpleDeltaSlabBlock
    val RUIN_STONE_BRICK_WALL: SimpleDeltaWallBlock

    // Ruin Rubble
    val RUIN_RUBBLE: SimpleDeltaBlock

    // Ruin Mosaic
    val RUIN_MOSAIC: SimpleDeltaBlock

    // Ruin Cobblestone
    val RUIN_COBBLESTONE: SimpleDeltaBlock

    // Metal
    val METAL_TILE: SimpleDeltaBlock
    /**
     * The metal family is the only one with a ladder field.
     */
    val METAL_LADDER: SimpleDeltaLadderBlock

    // Metal Brick Set
    val METAL_BRICKS: SimpleDeltaBlock
    val METAL_BRICK_STAIRS: SimpleDeltaStairBlock
    val METAL_BRICK_SLAB: SimpleDeltaSlabBlock
    val METAL_BRICK_WALL: SimpleDeltaWallBlock

    // ── Crater Blocks ────────────────────────────────────────────────
    val CRATER_STONE: SimpleDeltaBlock
    /**
     * Crater stone follows the full pattern of base block, stairs, slab and wall.
     */
    val CRATER_STONE_STAIRS: SimpleDeltaStairBlock
    val CRATER_STONE_SLAB: SimpleDeltaSlabBlock
    val CRATER_STONE_WALL: SimpleDeltaWallBlock

    val INNER_CRATER_STONE: SimpleDeltaBlock
    val INNER_CRATER_STONE_STAIRS: SimpleDeltaStairBlock
    val INNER_CRATER_STONE_SLAB: SimpleDeltaSlabBlock
    val INNER_CRATER_STONE_WALL: SimpleDeltaWallBlock

    /**
     * The dark green and light green inner crater stones repeat that same four-part pattern.
     */
    val INNER_CRATER_STONE_DARK_GREEN: SimpleDeltaBlock
    val INNER_CRATER_STONE_DARK_GREEN_STAIRS: SimpleDeltaStairBlock
    val INNER_CRATER_STONE_DARK_GREEN_SLAB: SimpleDeltaSlabBlock
    val INNER_CRATER_STONE_DARK_GREEN_WALL: SimpleDeltaWallBlock

    val INNER_CRATER_STONE_LIGHT_GREEN: SimpleDeltaBlock
    val INNER_CRATER_STONE_LIGHT_GREEN_STAIRS: SimpleDeltaStairBlock
    val INNER_CRATER_STONE_LIGHT_GREEN_SLAB: SimpleDeltaSlabBlock
    val INNER_CRATER_STONE_LIGHT_GREEN_WALL: SimpleDeltaWallBlock

    /**
     * Molten crater stone has only a wall variant, with no stairs or slab.
     */
    val MOLTEN_CRATER_STONE: SimpleDeltaBlock
    val MOLTEN_CRATER_STONE_WALL: SimpleDeltaWallBlock

    /**
     * This wall stands alone, with no matching base block field.
     */
    val OUTER_CRATER_WALL: SimpleDeltaWallBlock

    val ULTRA_CRATER: SimpleDeltaBlock
    val ULTRA_CRATER_STAIRS: SimpleDeltaStairBlock
    val ULTRA_CRATER_SLAB: SimpleDeltaSlabBlock
    val ULTRA_CRATER_WALL: SimpleDeltaWallBlock

    /**
     * Unlike every other field, the spire uses its own block class.
     */
    val CRATER_SPIRE: CraterSpireBlock

    /**
     * Has no body, but calling it accesses the object, so Kotlin runs the object's initialization
     * before returning, and only on the first call.
     */
    fun init() {}

    // Adds the block to the block registry under the "delta" namespace and returns it.
    fun <T : class_2248> register(id: String, block: T): T =
        class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("delta", id), block)
}

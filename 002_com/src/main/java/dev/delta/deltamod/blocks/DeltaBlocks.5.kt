/*
 * Holds the mod's blocks as fields of one object, grouped by material family (ancient grove,
 * rusted metal, ruin stone, metal, crater stone), with each field typed by its own Simple Delta
 * block class. The register helper passes a block and a string id under the "delta" namespace to
 * class_2378.method_10230 along with class_7923.field_41175, then returns the result with its
 * exact type. init lets callers force the object to load.
 */
package dev.delta.deltamod.blocks

import net.minecraft.class_2248
import net.minecraft.class_2378
import net.minecraft.class_2960
import net.minecraft.class_7923

object DeltaBlocks {

    val ANCIENT_GROVE_PILLAR: SimpleDeltaBlock
    val ANCIENT_GROVE_PLANKS: SimpleDeltaBlock
    val ANCIENT_GROVE_PLANK_STAIRS: SimpleDeltaStairBlock
    val ANCIENT_GROVE_PLANK_SLAB: SimpleDeltaSlabBlock
    val ANCIENT_GROVE_STAKATAKA_EYE: SimpleDeltaBlock
    val ANCIENT_GROVE_VINES: SimpleDeltaVineBlock
    val GLOWING_PLANT: SimpleDeltaFlowerBlock
    val RUSTED_METAL_TILE: SimpleDeltaBlock
    val RUSTED_METAL_BRICKS: SimpleDeltaBlock
    val RUSTED_METAL_BRICK_STAIRS: SimpleDeltaStairBlock
    val RUSTED_METAL_BRICK_SLAB: SimpleDeltaSlabBlock
    val RUSTED_METAL_BRICK_WALL: SimpleDeltaWallBlock

    val RUIN_STONE_BRICKS: SimpleDeltaBlock
    val RUIN_STONE_BRICK_STAIRS: SimpleDeltaStairBlock
    val RUIN_STONE_BRICK_SLAB: SimpleDeltaSlabBlock
    val RUIN_STONE_BRICK_WALL: SimpleDeltaWallBlock
    val RUIN_RUBBLE: SimpleDeltaBlock
    val RUIN_MOSAIC: SimpleDeltaBlock
    val RUIN_COBBLESTONE: SimpleDeltaBlock
    val METAL_TILE: SimpleDeltaBlock
    val METAL_LADDER: SimpleDeltaLadderBlock
    val METAL_BRICKS: SimpleDeltaBlock
    val METAL_BRICK_STAIRS: SimpleDeltaStairBlock
    val METAL_BRICK_SLAB: SimpleDeltaSlabBlock
    val METAL_BRICK_WALL: SimpleDeltaWallBlock

    val CRATER_STONE: SimpleDeltaBlock
    val CRATER_STONE_STAIRS: SimpleDeltaStairBlock
    val CRATER_STONE_SLAB: SimpleDeltaSlabBlock
    val CRATER_STONE_WALL: SimpleDeltaWallBlock
    val INNER_CRATER_STONE: SimpleDeltaBlock
    val INNER_CRATER_STONE_STAIRS: SimpleDeltaStairBlock
    val INNER_CRATER_STONE_SLAB: SimpleDeltaSlabBlock
    val INNER_CRATER_STONE_WALL: SimpleDeltaWallBlock
    val INNER_CRATER_STONE_DARK_GREEN: SimpleDeltaBlock
    val INNER_CRATER_STONE_DARK_GREEN_STAIRS: SimpleDeltaStairBlock
    val INNER_CRATER_STONE_DARK_GREEN_SLAB: SimpleDeltaSlabBlock
    val INNER_CRATER_STONE_DARK_GREEN_WALL: SimpleDeltaWallBlock
    val INNER_CRATER_STONE_LIGHT_GREEN: SimpleDeltaBlock
    val INNER_CRATER_STONE_LIGHT_GREEN_STAIRS: SimpleDeltaStairBlock
    val INNER_CRATER_STONE_LIGHT_GREEN_SLAB: SimpleDeltaSlabBlock
    val INNER_CRATER_STONE_LIGHT_GREEN_WALL: SimpleDeltaWallBlock
    /**
     * The molten family has only a wall variant, with no stairs or slab.
     */
    val MOLTEN_CRATER_STONE: SimpleDeltaBlock
    val MOLTEN_CRATER_STONE_WALL: SimpleDeltaWallBlock
    val OUTER_CRATER_WALL: SimpleDeltaWallBlock

    /**
     * Unlike the crater stone families above, the ultra crater family has stairs and a slab but no
     * wall.
     */
    val ULTRA_CRATER: SimpleDeltaBlock
    val ULTRA_CRATER_STAIRS: SimpleDeltaStairBlock
    val ULTRA_CRATER_SLAB: SimpleDeltaSlabBlock

    /**
     * The body does nothing, but calling it references DeltaBlocks, which makes the JVM initialize
     * the object so its fields are set before anything reads them.
     */
    fun init() {}

    /**
     * T is generic so a caller storing into a SimpleDeltaStairBlock field keeps that type without
     * a cast. For example, the id "crater_stone" yields the identifier delta:crater_stone.
     */
    fun <T : class_2248> register(id: String, block: T): T {
        val registered = class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("delta", id), block)
        return registered
    }
}

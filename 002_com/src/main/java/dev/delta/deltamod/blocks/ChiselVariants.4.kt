/*
 * Holds decorative block variants as read-only properties of one object, grouped by pattern name.
 * Most patterns come as a trio of a full block, a stair block and a slab block, which callers
 * reach by name through the object; the object keeps no other state.
 */
package dev.delta.deltamod.blocks

/**
 * Kotlin creates this object once, on first access, so every reference to one of these properties
 * sees the same instance.
 */
object ChiselVariants {

    /**
     * Each trio shares one name stem: the base block, then the _STAIRS and _SLAB forms, typed
     * SimpleDeltaStairBlock and SimpleDeltaSlabBlock.
     */
    val ICE_PANELS: SimpleDeltaBlock
    val ICE_PANELS_STAIRS: SimpleDeltaStairBlock
    val ICE_PANELS_SLAB: SimpleDeltaSlabBlock

    val ICE_TILES: SimpleDeltaBlock
    val ICE_TILES_STAIRS: SimpleDeltaStairBlock
    val ICE_TILES_SLAB: SimpleDeltaSlabBlock

    val CUT_ICE: SimpleDeltaBlock
    val CUT_ICE_STAIRS: SimpleDeltaStairBlock
    val CUT_ICE_SLAB: SimpleDeltaSlabBlock

    val ICE_BRICKS: SimpleDeltaBlock
    val ICE_BRICKS_STAIRS: SimpleDeltaStairBlock
    val ICE_BRICKS_SLAB: SimpleDeltaSlabBlock

    val SMALL_ICE_BRICKS: SimpleDeltaBlock
    val SMALL_ICE_BRICKS_STAIRS: SimpleDeltaStairBlock
    val SMALL_ICE_BRICKS_SLAB: SimpleDeltaSlabBlock

    val ICE_PILLAR: SimpleDeltaBlock
    val ICE_PILLAR_STAIRS: SimpleDeltaStairBlock
    val ICE_PILLAR_SLAB: SimpleDeltaSlabBlock

    val CHISELED_ICE: SimpleDeltaBlock
    val CHISELED_ICE_STAIRS: SimpleDeltaStairBlock
    val CHISELED_ICE_SLAB: SimpleDeltaSlabBlock

    val LAYERED_ICE: SimpleDeltaBlock
    val LAYERED_ICE_STAIRS: SimpleDeltaStairBlock
    val LAYERED_ICE_SLAB: SimpleDeltaSlabBlock

    /**
     * The amethyst trios keep the same base, stairs, slab order as the ice trios above.
     */
    val AMETHYST_DIAGONAL_DIAMOND: SimpleDeltaBlock
    val AMETHYST_DIAGONAL_DIAMOND_STAIRS: SimpleDeltaStairBlock
    val AMETHYST_DIAGONAL_DIAMOND_SLAB: SimpleDeltaSlabBlock

    val AMETHYST_SMALL_BRICKS: SimpleDeltaBlock
    val AMETHYST_SMALL_BRICKS_STAIRS: SimpleDeltaStairBlock
    val AMETHYST_SMALL_BRICKS_SLAB: SimpleDeltaSlabBlock

    val AMETHYST_LARGE_PANELS: SimpleDeltaBlock
    val AMETHYST_LARGE_PANELS_STAIRS: SimpleDeltaStairBlock
    val AMETHYST_LARGE_PANELS_SLAB: SimpleDeltaSlabBlock

    val AMETHYST_DIAMOND_FRAMES: SimpleDeltaBlock
    val AMETHYST_DIAMOND_FRAMES_STAIRS: SimpleDeltaStairBlock
    val AMETHYST_DIAMOND_FRAMES_SLAB: SimpleDeltaSlabBlock

    val AMETHYST_PILLARS: SimpleDeltaBlock
    val AMETHYST_PILLARS_STAIRS: SimpleDeltaStairBlock
    val AMETHYST_PILLARS_SLAB: SimpleDeltaSlabBlock

    val AMETHYST_CONCENTRIC_SQUARES: SimpleDeltaBlock
    val AMETHYST_CONCENTRIC_SQUARES_STAIRS: SimpleDeltaStairBlock
    val AMETHYST_CONCENTRIC_SQUARES_SLAB: SimpleDeltaSlabBlock

    val AMETHYST_HORIZONTAL_BANDS: SimpleDeltaBlock
    val AMETHYST_HORIZONTAL_BANDS_STAIRS: SimpleDeltaStairBlock
    val AMETHYST_HORIZONTAL_BANDS_SLAB: SimpleDeltaSlabBlock

    /**
     * These last two patterns have only a full block, with no stair or slab property.
     */
    val AMETHYST_HERRINGBONE: SimpleDeltaBlock

    val BLACKSTONE_LAYERED: SimpleDeltaBlock

}

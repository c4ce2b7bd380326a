/*
 * Declares, as read-only properties of one Kotlin object, chiseled resin, snow and stone-brick
 * blocks, most grouped as a full block followed by its stairs and slab. The JVM initializes the
 * object on first access, so all properties are set together the first time any one is read.
 */
package dev.delta.deltamod.blocks

/**
 * These vals have no initializer at the declaration, so Kotlin requires each to be assigned
 * exactly once during object initialization; a new property needs its assignment too.
 */
object ChiselVariants {
    /**
     * Every family names its variants <pattern>_STAIRS and <pattern>_SLAB.
     */
    val RESIN_MEDIUM_TILES_STAIRS: SimpleDeltaStairBlock
    val RESIN_MEDIUM_TILES_SLAB: SimpleDeltaSlabBlock

    // ── Borda ──
    val RESIN_FRAMED_BORDER: SimpleDeltaBlock
    val RESIN_FRAMED_BORDER_STAIRS: SimpleDeltaStairBlock
    val RESIN_FRAMED_BORDER_SLAB: SimpleDeltaSlabBlock

    // ── Quadrados Aninhados ──
    val RESIN_NESTED_SQUARES: SimpleDeltaBlock
    val RESIN_NESTED_SQUARES_STAIRS: SimpleDeltaStairBlock
    val RESIN_NESTED_SQUARES_SLAB: SimpleDeltaSlabBlock

    // ── Xadrez Pequeno ──
    val RESIN_SMALL_CHECKERBOARD: SimpleDeltaBlock
    val RESIN_SMALL_CHECKERBOARD_STAIRS: SimpleDeltaStairBlock
    val RESIN_SMALL_CHECKERBOARD_SLAB: SimpleDeltaSlabBlock

    // ── Painéis Divididos ──
    val RESIN_DIVIDED_PANELS: SimpleDeltaBlock
    val RESIN_DIVIDED_PANELS_STAIRS: SimpleDeltaStairBlock
    val RESIN_DIVIDED_PANELS_SLAB: SimpleDeltaSlabBlock

    // ── Tábuas Horizontais ──
    val RESIN_HORIZONTAL_PLANKS: SimpleDeltaBlock
    val RESIN_HORIZONTAL_PLANKS_STAIRS: SimpleDeltaStairBlock
    val RESIN_HORIZONTAL_PLANKS_SLAB: SimpleDeltaSlabBlock

    // ═══════════════════════════════════════════════════════════════════
    // NEVE — Chiseled
    // ═══════════════════════════════════════════════════════════════════

    val SNOW_LARGE_TILES: SimpleDeltaBlock
    /**
     * Snow families use the same three types as resin, and each declared type fixes which block
     * class its assignment must produce.
     */
    val SNOW_LARGE_TILES_STAIRS: SimpleDeltaStairBlock
    val SNOW_LARGE_TILES_SLAB: SimpleDeltaSlabBlock

    val SNOW_SMALL_BRICKS: SimpleDeltaBlock
    val SNOW_SMALL_BRICKS_STAIRS: SimpleDeltaStairBlock
    val SNOW_SMALL_BRICKS_SLAB: SimpleDeltaSlabBlock

    val SNOW_CROSS_GRID: SimpleDeltaBlock
    val SNOW_CROSS_GRID_STAIRS: SimpleDeltaStairBlock
    val SNOW_CROSS_GRID_SLAB: SimpleDeltaSlabBlock

    val SNOW_CRACKED: SimpleDeltaBlock
    val SNOW_CRACKED_STAIRS: SimpleDeltaStairBlock
    val SNOW_CRACKED_SLAB: SimpleDeltaSlabBlock

    val SNOW_SQUARE_TILES: SimpleDeltaBlock
    val SNOW_SQUARE_TILES_STAIRS: SimpleDeltaStairBlock
    val SNOW_SQUARE_TILES_SLAB: SimpleDeltaSlabBlock

    val SNOW_LARGE_BLOCKS: SimpleDeltaBlock
    val SNOW_LARGE_BLOCKS_STAIRS: SimpleDeltaStairBlock
    val SNOW_LARGE_BLOCKS_SLAB: SimpleDeltaSlabBlock

    val SNOW_LAYERED_LINES: SimpleDeltaBlock
    val SNOW_LAYERED_LINES_STAIRS: SimpleDeltaStairBlock
    val SNOW_LAYERED_LINES_SLAB: SimpleDeltaSlabBlock

    val SNOW_HERRINGBONE: SimpleDeltaBlock
    val SNOW_HERRINGBONE_STAIRS: SimpleDeltaStairBlock
    val SNOW_HERRINGBONE_SLAB: SimpleDeltaSlabBlock

    // ═══════════════════════════════════════════════════════════════════
    // Tijolos de Pedra Extras
    // ═══════════════════════════════════════════════════════════════════

    // ── Inteiros ──
    val STONE_BRICK_FULL_BRICKS: SimpleDeltaBlock
    /**
     * A stairs property accepts only a SimpleDeltaStairBlock or subtype, so a mismatched
     * assignment fails to compile.
     */
    val STONE_BRICK_FULL_BRICKS_STAIRS: SimpleDeltaStairBlock
    val STONE_BRICK_FULL_BRICKS_SLAB: SimpleDeltaSlabBlock
}

/*
 * Holds one shared set of references to decorative block variants, grouped under four material
 * headings: resin, snow, stone brick, and eleven wood types under log planks. Most patterns appear
 * as a run of three fields built on one name stem: a SimpleDeltaBlock with the bare stem, a
 * SimpleDeltaStairBlock with _STAIRS added, and a SimpleDeltaSlabBlock with _SLAB added. There are
 * no methods. Other code reaches a variant by naming its field directly, so the field names are
 * the interface that callers depend on.
 */
package dev.delta.deltamod.blocks

/**
 * As a Kotlin object, ChiselVariants has exactly one instance, and it is created when the object
 * is first accessed. Each val in it is assigned once and can never be reassigned, so every caller
 * that reads a field sees the same reference.
 */
object ChiselVariants {
    // Resin
    val RESIN_FRAMED_BORDER_SLAB: SimpleDeltaSlabBlock
    /**
     * From here on, the resin fields use the order found throughout the object: the full block,
     * then its stairs, then its slab. A change to one stem usually means changing all three fields
     * together.
     */
    val RESIN_NESTED_SQUARES: SimpleDeltaBlock
    val RESIN_NESTED_SQUARES_STAIRS: SimpleDeltaStairBlock
    val RESIN_NESTED_SQUARES_SLAB: SimpleDeltaSlabBlock
    val RESIN_SMALL_CHECKERBOARD: SimpleDeltaBlock
    val RESIN_SMALL_CHECKERBOARD_STAIRS: SimpleDeltaStairBlock
    val RESIN_SMALL_CHECKERBOARD_SLAB: SimpleDeltaSlabBlock
    /**
     * The declared type of each field fixes what kind of block it may hold. Assigning a
     * SimpleDeltaStairBlock to a field typed SimpleDeltaSlabBlock fails to compile, so when a
     * variant is added, its suffix and its type must match.
     */
    val RESIN_DIVIDED_PANELS: SimpleDeltaBlock
    val RESIN_DIVIDED_PANELS_STAIRS: SimpleDeltaStairBlock
    val RESIN_DIVIDED_PANELS_SLAB: SimpleDeltaSlabBlock
    val RESIN_HORIZONTAL_PLANKS: SimpleDeltaBlock
    val RESIN_HORIZONTAL_PLANKS_STAIRS: SimpleDeltaStairBlock
    val RESIN_HORIZONTAL_PLANKS_SLAB: SimpleDeltaSlabBlock

    // Snow
    val SNOW_LARGE_TILES: SimpleDeltaBlock
    /**
     * Snow has eight stems here, each with a full block, stairs and slab: 8 × 3 = 24 fields. The
     * stems are large tiles, small bricks, cross grid, cracked, square tiles, large blocks,
     * layered lines and herringbone.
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
    /**
     * The HERRINGBONE stem also appears under stone brick and under every wood type. The pattern
     * word alone never identifies a block; only the material prefix keeps these field names
     * distinct within the object.
     */
    val SNOW_HERRINGBONE: SimpleDeltaBlock
    val SNOW_HERRINGBONE_STAIRS: SimpleDeltaStairBlock
    val SNOW_HERRINGBONE_SLAB: SimpleDeltaSlabBlock

    // Stone Brick
    val STONE_BRICK_FULL_BRICKS: SimpleDeltaBlock
    /**
     * Stone brick also has eight stems in triples, which gives another 24 fields. SMALL_BRICKS and
     * HERRINGBONE repeat stems used by snow, and RUNNING_BOND repeats one used by wood, so
     * renaming a pattern means searching all sections.
     */
    val STONE_BRICK_FULL_BRICKS_STAIRS: SimpleDeltaStairBlock
    val STONE_BRICK_FULL_BRICKS_SLAB: SimpleDeltaSlabBlock
    val STONE_BRICK_SMALL_BRICKS: SimpleDeltaBlock
    val STONE_BRICK_SMALL_BRICKS_STAIRS: SimpleDeltaStairBlock
    val STONE_BRICK_SMALL_BRICKS_SLAB: SimpleDeltaSlabBlock
    val STONE_BRICK_RUNNING_BOND: SimpleDeltaBlock
    val STONE_BRICK_RUNNING_BOND_STAIRS: SimpleDeltaStairBlock
    val STONE_BRICK_RUNNING_BOND_SLAB: SimpleDeltaSlabBlock
    val STONE_BRICK_LARGE_PANELS: SimpleDeltaBlock
    val STONE_BRICK_LARGE_PANELS_STAIRS: SimpleDeltaStairBlock
    val STONE_BRICK_LARGE_PANELS_SLAB: SimpleDeltaSlabBlock
    val STONE_BRICK_PILLARS: SimpleDeltaBlock
    val STONE_BRICK_PILLARS_STAIRS: SimpleDeltaStairBlock
    val STONE_BRICK_PILLARS_SLAB: SimpleDeltaSlabBlock
    val STONE_BRICK_LATTICE: SimpleDeltaBlock
    val STONE_BRICK_LATTICE_STAIRS: SimpleDeltaStairBlock
    val STONE_BRICK_LATTICE_SLAB: SimpleDeltaSlabBlock
    val STONE_BRICK_HERRINGBONE: SimpleDeltaBlock
    val STONE_BRICK_HERRINGBONE_STAIRS: SimpleDeltaStairBlock
    val STONE_BRICK_HERRINGBONE_SLAB: SimpleDeltaSlabBlock
    val STONE_BRICK_LAYERED: SimpleDeltaBlock
    val STONE_BRICK_LAYERED_STAIRS: SimpleDeltaStairBlock
    val STONE_BRICK_LAYERED_SLAB: SimpleDeltaSlabBlock

    // Log Planks
    val ACACIA_RANDOM_OFFSET: SimpleDeltaBlock
    /**
     * The log planks section is ordered by pattern first and then by wood. Within each pattern,
     * the eleven woods always follow the same alphabetical order: acacia, birch, cherry, crimson,
     * dark oak, jungle, mangrove, oak, pale oak, spruce, warped.
     */
    val ACACIA_RANDOM_OFFSET_STAIRS: SimpleDeltaStairBlock
    val ACACIA_RANDOM_OFFSET_SLAB: SimpleDeltaSlabBlock
    val BIRCH_RANDOM_OFFSET: SimpleDeltaBlock
    val BIRCH_RANDOM_OFFSET_STAIRS: SimpleDeltaStairBlock
    val BIRCH_RANDOM_OFFSET_SLAB: SimpleDeltaSlabBlock
    val CHERRY_RANDOM_OFFSET: SimpleDeltaBlock
    val CHERRY_RANDOM_OFFSET_STAIRS: SimpleDeltaStairBlock
    val CHERRY_RANDOM_OFFSET_SLAB: SimpleDeltaSlabBlock
    val CRIMSON_RANDOM_OFFSET: SimpleDeltaBlock
    val CRIMSON_RANDOM_OFFSET_STAIRS: SimpleDeltaStairBlock
    val CRIMSON_RANDOM_OFFSET_SLAB: SimpleDeltaSlabBlock
    /**
     * Wood prefixes can span more than one underscore-separated token, as DARK_OAK does here and
     * PALE_OAK does below. The boundary between the wood and the pattern therefore cannot be found
     * by taking the first token of a field name.
     */
    val DARK_OAK_RANDOM_OFFSET: SimpleDeltaBlock
    val DARK_OAK_RANDOM_OFFSET_STAIRS: SimpleDeltaStairBlock
    val DARK_OAK_RANDOM_OFFSET_SLAB: SimpleDeltaSlabBlock
    val JUNGLE_RANDOM_OFFSET: SimpleDeltaBlock
    val JUNGLE_RANDOM_OFFSET_STAIRS: SimpleDeltaStairBlock
    val JUNGLE_RANDOM_OFFSET_SLAB: SimpleDeltaSlabBlock
    val MANGROVE_RANDOM_OFFSET: SimpleDeltaBlock
    val MANGROVE_RANDOM_OFFSET_STAIRS: SimpleDeltaStairBlock
    val MANGROVE_RANDOM_OFFSET_SLAB: SimpleDeltaSlabBlock
    val OAK_RANDOM_OFFSET: SimpleDeltaBlock
    val OAK_RANDOM_OFFSET_STAIRS: SimpleDeltaStairBlock
    val OAK_RANDOM_OFFSET_SLAB: SimpleDeltaSlabBlock
    val PALE_OAK_RANDOM_OFFSET: SimpleDeltaBlock
    val PALE_OAK_RANDOM_OFFSET_STAIRS: SimpleDeltaStairBlock
    val PALE_OAK_RANDOM_OFFSET_SLAB: SimpleDeltaSlabBlock
    val SPRUCE_RANDOM_OFFSET: SimpleDeltaBlock
    val SPRUCE_RANDOM_OFFSET_STAIRS: SimpleDeltaStairBlock
    val SPRUCE_RANDOM_OFFSET_SLAB: SimpleDeltaSlabBlock
    val WARPED_RANDOM_OFFSET: SimpleDeltaBlock
    val WARPED_RANDOM_OFFSET_STAIRS: SimpleDeltaStairBlock
    val WARPED_RANDOM_OFFSET_SLAB: SimpleDeltaSlabBlock
    /**
     * The horizontal rows pattern repeats the same eleven woods. A complete wood pattern therefore
     * takes 11 woods × 3 shapes = 33 fields, as the random offset group above does.
     */
    val ACACIA_HORIZONTAL_ROWS: SimpleDeltaBlock
    val ACACIA_HORIZONTAL_ROWS_STAIRS: SimpleDeltaStairBlock
    val ACACIA_HORIZONTAL_ROWS_SLAB: SimpleDeltaSlabBlock
    val BIRCH_HORIZONTAL_ROWS: SimpleDeltaBlock
    val BIRCH_HORIZONTAL_ROWS_STAIRS: SimpleDeltaStairBlock
    val BIRCH_HORIZONTAL_ROWS_SLAB: SimpleDeltaSlabBlock
    val CHERRY_HORIZONTAL_ROWS: SimpleDeltaBlock
    val CHERRY_HORIZONTAL_ROWS_STAIRS: SimpleDeltaStairBlock
    val CHERRY_HORIZONTAL_ROWS_SLAB: SimpleDeltaSlabBlock
    val CRIMSON_HORIZONTAL_ROWS: SimpleDeltaBlock
    val CRIMSON_HORIZONTAL_ROWS_STAIRS: SimpleDeltaStairBlock
    val CRIMSON_HORIZONTAL_ROWS_SLAB: SimpleDeltaSlabBlock
    val DARK_OAK_HORIZONTAL_ROWS: SimpleDeltaBlock
    val DARK_OAK_HORIZONTAL_ROWS_STAIRS: SimpleDeltaStairBlock
    val DARK_OAK_HORIZONTAL_ROWS_SLAB: SimpleDeltaSlabBlock
    val JUNGLE_HORIZONTAL_ROWS: SimpleDeltaBlock
    val JUNGLE_HORIZONTAL_ROWS_STAIRS: SimpleDeltaStairBlock
    val JUNGLE_HORIZONTAL_ROWS_SLAB: SimpleDeltaSlabBlock
    val MANGROVE_HORIZONTAL_ROWS: SimpleDeltaBlock
    val MANGROVE_HORIZONTAL_ROWS_STAIRS: SimpleDeltaStairBlock
    val MANGROVE_HORIZONTAL_ROWS_SLAB: SimpleDeltaSlabBlock
    val OAK_HORIZONTAL_ROWS: SimpleDeltaBlock
    val OAK_HORIZONTAL_ROWS_STAIRS: SimpleDeltaStairBlock
    val OAK_HORIZONTAL_ROWS_SLAB: SimpleDeltaSlabBlock
    val PALE_OAK_HORIZONTAL_ROWS: SimpleDeltaBlock
    val PALE_OAK_HORIZONTAL_ROWS_STAIRS: SimpleDeltaStairBlock
    val PALE_OAK_HORIZONTAL_ROWS_SLAB: SimpleDeltaSlabBlock
    val SPRUCE_HORIZONTAL_ROWS: SimpleDeltaBlock
    val SPRUCE_HORIZONTAL_ROWS_STAIRS: SimpleDeltaStairBlock
    val SPRUCE_HORIZONTAL_ROWS_SLAB: SimpleDeltaSlabBlock
    val WARPED_HORIZONTAL_ROWS: SimpleDeltaBlock
    val WARPED_HORIZONTAL_ROWS_STAIRS: SimpleDeltaStairBlock
    val WARPED_HORIZONTAL_ROWS_SLAB: SimpleDeltaSlabBlock
    /**
     * Running bond is the third complete wood pattern. Together with random offset and horizontal
     * rows, it brings the wood fields so far to 3 × 33 = 99.
     */
    val ACACIA_RUNNING_BOND: SimpleDeltaBlock
    val ACACIA_RUNNING_BOND_STAIRS: SimpleDeltaStairBlock
    val ACACIA_RUNNING_BOND_SLAB: SimpleDeltaSlabBlock
    val BIRCH_RUNNING_BOND: SimpleDeltaBlock
    val BIRCH_RUNNING_BOND_STAIRS: SimpleDeltaStairBlock
    val BIRCH_RUNNING_BOND_SLAB: SimpleDeltaSlabBlock
    val CHERRY_RUNNING_BOND: SimpleDeltaBlock
    val CHERRY_RUNNING_BOND_STAIRS: SimpleDeltaStairBlock
    val CHERRY_RUNNING_BOND_SLAB: SimpleDeltaSlabBlock
    val CRIMSON_RUNNING_BOND: SimpleDeltaBlock
    val CRIMSON_RUNNING_BOND_STAIRS: SimpleDeltaStairBlock
    val CRIMSON_RUNNING_BOND_SLAB: SimpleDeltaSlabBlock
    val DARK_OAK_RUNNING_BOND: SimpleDeltaBlock
    val DARK_OAK_RUNNING_BOND_STAIRS: SimpleDeltaStairBlock
    val DARK_OAK_RUNNING_BOND_SLAB: SimpleDeltaSlabBlock
    val JUNGLE_RUNNING_BOND: SimpleDeltaBlock
    val JUNGLE_RUNNING_BOND_STAIRS: SimpleDeltaStairBlock
    val JUNGLE_RUNNING_BOND_SLAB: SimpleDeltaSlabBlock
    val MANGROVE_RUNNING_BOND: SimpleDeltaBlock
    val MANGROVE_RUNNING_BOND_STAIRS: SimpleDeltaStairBlock
    val MANGROVE_RUNNING_BOND_SLAB: SimpleDeltaSlabBlock
    val OAK_RUNNING_BOND: SimpleDeltaBlock
    val OAK_RUNNING_BOND_STAIRS: SimpleDeltaStairBlock
    val OAK_RUNNING_BOND_SLAB: SimpleDeltaSlabBlock
    val PALE_OAK_RUNNING_BOND: SimpleDeltaBlock
    val PALE_OAK_RUNNING_BOND_STAIRS: SimpleDeltaStairBlock
    val PALE_OAK_RUNNING_BOND_SLAB: SimpleDeltaSlabBlock
    val SPRUCE_RUNNING_BOND: SimpleDeltaBlock
    val SPRUCE_RUNNING_BOND_STAIRS: SimpleDeltaStairBlock
    val SPRUCE_RUNNING_BOND_SLAB: SimpleDeltaSlabBlock
    val WARPED_RUNNING_BOND: SimpleDeltaBlock
    val WARPED_RUNNING_BOND_STAIRS: SimpleDeltaStairBlock
    val WARPED_RUNNING_BOND_SLAB: SimpleDeltaSlabBlock
    /**
     * Herringbone is the fourth complete wood pattern, which brings the four full wood patterns to
     * 4 × 33 = 132 fields. Its block, stairs and slab for each wood sit next to each other, just
     * as in the earlier groups.
     */
    val ACACIA_HERRINGBONE: SimpleDeltaBlock
    val ACACIA_HERRINGBONE_STAIRS: SimpleDeltaStairBlock
    val ACACIA_HERRINGBONE_SLAB: SimpleDeltaSlabBlock
    val BIRCH_HERRINGBONE: SimpleDeltaBlock
    val BIRCH_HERRINGBONE_STAIRS: SimpleDeltaStairBlock
    val BIRCH_HERRINGBONE_SLAB: SimpleDeltaSlabBlock
    val CHERRY_HERRINGBONE: SimpleDeltaBlock
    val CHERRY_HERRINGBONE_STAIRS: SimpleDeltaStairBlock
    val CHERRY_HERRINGBONE_SLAB: SimpleDeltaSlabBlock
    val CRIMSON_HERRINGBONE: SimpleDeltaBlock
    val CRIMSON_HERRINGBONE_STAIRS: SimpleDeltaStairBlock
    val CRIMSON_HERRINGBONE_SLAB: SimpleDeltaSlabBlock
    val DARK_OAK_HERRINGBONE: SimpleDeltaBlock
    val DARK_OAK_HERRINGBONE_STAIRS: SimpleDeltaStairBlock
    val DARK_OAK_HERRINGBONE_SLAB: SimpleDeltaSlabBlock
    val JUNGLE_HERRINGBONE: SimpleDeltaBlock
    val JUNGLE_HERRINGBONE_STAIRS: SimpleDeltaStairBlock
    val JUNGLE_HERRINGBONE_SLAB: SimpleDeltaSlabBlock
    val MANGROVE_HERRINGBONE: SimpleDeltaBlock
    val MANGROVE_HERRINGBONE_STAIRS: SimpleDeltaStairBlock
    val MANGROVE_HERRINGBONE_SLAB: SimpleDeltaSlabBlock
    val OAK_HERRINGBONE: SimpleDeltaBlock
    val OAK_HERRINGBONE_STAIRS: SimpleDeltaStairBlock
    val OAK_HERRINGBONE_SLAB: SimpleDeltaSlabBlock
    val PALE_OAK_HERRINGBONE: SimpleDeltaBlock
    val PALE_OAK_HERRINGBONE_STAIRS: SimpleDeltaStairBlock
    val PALE_OAK_HERRINGBONE_SLAB: SimpleDeltaSlabBlock
    val SPRUCE_HERRINGBONE: SimpleDeltaBlock
    val SPRUCE_HERRINGBONE_STAIRS: SimpleDeltaStairBlock
    val SPRUCE_HERRINGBONE_SLAB: SimpleDeltaSlabBlock
    val WARPED_HERRINGBONE: SimpleDeltaBlock
    val WARPED_HERRINGBONE_STAIRS: SimpleDeltaStairBlock
    val WARPED_HERRINGBONE_SLAB: SimpleDeltaSlabBlock
    /**
     * Chaotic random starts the same alphabetical wood order. Acacia has its full block, stairs
     * and slab here.
     */
    val ACACIA_CHAOTIC_RANDOM: SimpleDeltaBlock
    val ACACIA_CHAOTIC_RANDOM_STAIRS: SimpleDeltaStairBlock
    val ACACIA_CHAOTIC_RANDOM_SLAB: SimpleDeltaSlabBlock
    /**
     * Birch chaotic random is given as a full block and stairs. These are the last two fields the
     * object declares, so a new wood entry for this pattern would follow them in the same
     * alphabetical order.
     */
    val BIRCH_CHAOTIC_RANDOM: SimpleDeltaBlock
    val BIRCH_CHAOTIC_RANDOM_STAIRS: SimpleDeltaStairBlock
}

/*
 * Builds one fixed set of decorative blocks as a Kotlin singleton: each public base block gets a
 * private stair whose constructor receives that base's default block state, and most bases also
 * get a private slab built with no arguments. Everything is created in one pass when the object is
 * first touched, in the order the properties are written, so a stair can only read a base declared
 * above it. Only the bases are reachable by name from outside; the stair and slab instances exist
 * purely as private properties here.
 */
package dev.delta.deltamod.blocks

// Block, stair and slab variants for chiseled ice, amethyst, blackstone, brick, end stone,
// honeycomb, mud brick, quartz and resin.
object ChiselVariants {
    /**
     * Public base block built with no arguments, so every base here gets whatever defaults
     * SimpleDeltaBlock supplies; each call makes a new instance, so no two bases are ever the same
     * object.
     */
    val ICE_PANELS = SimpleDeltaBlock()
    private val ICE_PANELS_STAIRS = SimpleDeltaStairBlock(ICE_PANELS.defaultBlockState)
    /**
     * The slab takes no argument, so nothing in the code ties it to ICE_PANELS; changing the base
     * block leaves this slab as it is, unlike the stair above.
     */
    private val ICE_PANELS_SLAB = SimpleDeltaSlabBlock()

    /**
     * Same three-step pattern as the panels: base first, then a stair fed the base's default
     * state, then an independent slab.
     */
    val ICE_TILES = SimpleDeltaBlock()
    private val ICE_TILES_STAIRS = SimpleDeltaStairBlock(ICE_TILES.defaultBlockState)
    private val ICE_TILES_SLAB = SimpleDeltaSlabBlock()

    val CUT_ICE = SimpleDeltaBlock()
    /**
     * Private, so other code cannot reach this stair through ChiselVariants; only this object
     * holds a reference to it.
     */
    private val CUT_ICE_STAIRS = SimpleDeltaStairBlock(CUT_ICE.defaultBlockState)
    private val CUT_ICE_SLAB = SimpleDeltaSlabBlock()

    val ICE_BRICKS = SimpleDeltaBlock()
    private val ICE_BRICKS_STAIRS = SimpleDeltaStairBlock(ICE_BRICKS.defaultBlockState)
    private val ICE_BRICKS_SLAB = SimpleDeltaSlabBlock()

    val SMALL_ICE_BRICKS = SimpleDeltaBlock()
    private val SMALL_ICE_BRICKS_STAIRS = SimpleDeltaStairBlock(SMALL_ICE_BRICKS.defaultBlockState)
    private val SMALL_ICE_BRICKS_SLAB = SimpleDeltaSlabBlock()

    /**
     * Declared as a plain SimpleDeltaBlock like the others; nothing here gives the pillar
     * different behaviour from the flat variants.
     */
    val ICE_PILLAR = SimpleDeltaBlock()
    private val ICE_PILLAR_STAIRS = SimpleDeltaStairBlock(ICE_PILLAR.defaultBlockState)
    private val ICE_PILLAR_SLAB = SimpleDeltaSlabBlock()

    /**
     * Every property in this object is a val, so each block reference is set once during
     * initialization and never reassigned afterwards.
     */
    val CHISELED_ICE = SimpleDeltaBlock()
    private val CHISELED_ICE_STAIRS = SimpleDeltaStairBlock(CHISELED_ICE.defaultBlockState)
    private val CHISELED_ICE_SLAB = SimpleDeltaSlabBlock()

    val LAYERED_ICE = SimpleDeltaBlock()
    private val LAYERED_ICE_STAIRS = SimpleDeltaStairBlock(LAYERED_ICE.defaultBlockState)
    private val LAYERED_ICE_SLAB = SimpleDeltaSlabBlock()

    // ---- AMETHYST CHISEL VARIANTS ----
    val AMETHYST_DIAGONAL_DIAMOND = SimpleDeltaBlock()
    /**
     * The amethyst group follows the ice group's layout; like every group from ice through quartz
     * it holds eight bases, each with its stair built from that base's state.
     */
    private val AMETHYST_DIAGONAL_DIAMOND_STAIRS = SimpleDeltaStairBlock(AMETHYST_DIAGONAL_DIAMOND.defaultBlockState)
    private val AMETHYST_DIAGONAL_DIAMOND_SLAB = SimpleDeltaSlabBlock()

    val AMETHYST_SMALL_BRICKS = SimpleDeltaBlock()
    private val AMETHYST_SMALL_BRICKS_STAIRS = SimpleDeltaStairBlock(AMETHYST_SMALL_BRICKS.defaultBlockState)
    private val AMETHYST_SMALL_BRICKS_SLAB = SimpleDeltaSlabBlock()

    val AMETHYST_LARGE_PANELS = SimpleDeltaBlock()
    private val AMETHYST_LARGE_PANELS_STAIRS = SimpleDeltaStairBlock(AMETHYST_LARGE_PANELS.defaultBlockState)
    private val AMETHYST_LARGE_PANELS_SLAB = SimpleDeltaSlabBlock()

    val AMETHYST_DIAMOND_FRAMES = SimpleDeltaBlock()
    private val AMETHYST_DIAMOND_FRAMES_STAIRS = SimpleDeltaStairBlock(AMETHYST_DIAMOND_FRAMES.defaultBlockState)
    private val AMETHYST_DIAMOND_FRAMES_SLAB = SimpleDeltaSlabBlock()

    val AMETHYST_PILLARS = SimpleDeltaBlock()
    private val AMETHYST_PILLARS_STAIRS = SimpleDeltaStairBlock(AMETHYST_PILLARS.defaultBlockState)
    private val AMETHYST_PILLARS_SLAB = SimpleDeltaSlabBlock()

    val AMETHYST_CONCENTRIC_SQUARES = SimpleDeltaBlock()
    private val AMETHYST_CONCENTRIC_SQUARES_STAIRS =
        SimpleDeltaStairBlock(AMETHYST_CONCENTRIC_SQUARES.defaultBlockState)
    private val AMETHYST_CONCENTRIC_SQUARES_SLAB = SimpleDeltaSlabBlock()

    val AMETHYST_HORIZONTAL_BANDS = SimpleDeltaBlock()
    private val AMETHYST_HORIZONTAL_BANDS_STAIRS = SimpleDeltaStairBlock(AMETHYST_HORIZONTAL_BANDS.defaultBlockState)
    private val AMETHYST_HORIZONTAL_BANDS_SLAB = SimpleDeltaSlabBlock()

    val AMETHYST_HERRINGBONE = SimpleDeltaBlock()
    private val AMETHYST_HERRINGBONE_STAIRS = SimpleDeltaStairBlock(AMETHYST_HERRINGBONE.defaultBlockState)
    private val AMETHYST_HERRINGBONE_SLAB = SimpleDeltaSlabBlock()

    // ---- BLACKSTONE CHISEL VARIANTS ----
    val BLACKSTONE_LARGE_BLOCKS = SimpleDeltaBlock()
    /**
     * If any block constructor here throws, the JVM reports ExceptionInInitializerError on the
     * first access to ChiselVariants and NoClassDefFoundError on later ones, so one bad entry
     * makes every block in this object unreachable.
     */
    private val BLACKSTONE_LARGE_BLOCKS_STAIRS = SimpleDeltaStairBlock(BLACKSTONE_LARGE_BLOCKS.defaultBlockState)
    private val BLACKSTONE_LARGE_BLOCKS_SLAB = SimpleDeltaSlabBlock()

    val BLACKSTONE_STAGGERED_BRICKS = SimpleDeltaBlock()
    private val BLACKSTONE_STAGGERED_BRICKS_STAIRS =
        SimpleDeltaStairBlock(BLACKSTONE_STAGGERED_BRICKS.defaultBlockState)
    private val BLACKSTONE_STAGGERED_BRICKS_SLAB = SimpleDeltaSlabBlock()

    val BLACKSTONE_LAYERED = SimpleDeltaBlock()
    private val BLACKSTONE_LAYERED_STAIRS = SimpleDeltaStairBlock(BLACKSTONE_LAYERED.defaultBlockState)
    private val BLACKSTONE_LAYERED_SLAB = SimpleDeltaSlabBlock()

    val BLACKSTONE_FRAMED_PANELS = SimpleDeltaBlock()
    private val BLACKSTONE_FRAMED_PANELS_STAIRS =
        SimpleDeltaStairBlock(BLACKSTONE_FRAMED_PANELS.defaultBlockState)
    private val BLACKSTONE_FRAMED_PANELS_SLAB = SimpleDeltaSlabBlock()

    val BLACKSTONE_SMALL_TILES = SimpleDeltaBlock()
    private val BLACKSTONE_SMALL_TILES_STAIRS = SimpleDeltaStairBlock(BLACKSTONE_SMALL_TILES.defaultBlockState)
    private val BLACKSTONE_SMALL_TILES_SLAB = SimpleDeltaSlabBlock()

    val BLACKSTONE_VERTICAL_STACK = SimpleDeltaBlock()
    private val BLACKSTONE_VERTICAL_STACK_STAIRS = SimpleDeltaStairBlock(BLACKSTONE_VERTICAL_STACK.defaultBlockState)
    private val BLACKSTONE_VERTICAL_STACK_SLAB = SimpleDeltaSlabBlock()

    val BLACKSTONE_SMOOTH_PANELS = SimpleDeltaBlock()
    private val BLACKSTONE_SMOOTH_PANELS_STAIRS = SimpleDeltaStairBlock(BLACKSTONE_SMOOTH_PANELS.defaultBlockState)
    private val BLACKSTONE_SMOOTH_PANELS_SLAB = SimpleDeltaSlabBlock()

    val BLACKSTONE_HERRINGBONE = SimpleDeltaBlock()
    private val BLACKSTONE_HERRINGBONE_STAIRS = SimpleDeltaStairBlock(BLACKSTONE_HERRINGBONE.defaultBlockState)
    private val BLACKSTONE_HERRINGBONE_SLAB = SimpleDeltaSlabBlock()

    // ---- BRICK CHISEL VARIANTS ----
    val BRICK_LARGE_PANELS = SimpleDeltaBlock()
    /**
     * Brick group: eight bases, each paired with a stair taken from its own state, following the
     * same order rule.
     */
    private val BRICK_LARGE_PANELS_STAIRS = SimpleDeltaStairBlock(BRICK_LARGE_PANELS.defaultBlockState)
    private val BRICK_LARGE_PANELS_SLAB = SimpleDeltaSlabBlock()

    val BRICK_SMALL_BRICKS = SimpleDeltaBlock()
    private val BRICK_SMALL_BRICKS_STAIRS = SimpleDeltaStairBlock(BRICK_SMALL_BRICKS.defaultBlockState)
    private val BRICK_SMALL_BRICKS_SLAB = SimpleDeltaSlabBlock()

    val BRICK_RUNNING_BOND = SimpleDeltaBlock()
    private val BRICK_RUNNING_BOND_STAIRS = SimpleDeltaStairBlock(BRICK_RUNNING_BOND.defaultBlockState)
    private val BRICK_RUNNING_BOND_SLAB = SimpleDeltaSlabBlock()

    val BRICK_STACKED_BOND = SimpleDeltaBlock()
    private val BRICK_STACKED_BOND_STAIRS = SimpleDeltaStairBlock(BRICK_STACKED_BOND.defaultBlockState)
    private val BRICK_STACKED_BOND_SLAB = SimpleDeltaSlabBlock()

    val BRICK_HEAVY_MORTAR = SimpleDeltaBlock()
    private val BRICK_HEAVY_MORTAR_STAIRS = SimpleDeltaStairBlock(BRICK_HEAVY_MORTAR.defaultBlockState)
    private val BRICK_HEAVY_MORTAR_SLAB = SimpleDeltaSlabBlock()

    /**
     * Several groups reuse a HERRINGBONE suffix; the material prefix is what keeps the property
     * names distinct within this single object.
     */
    val BRICK_HERRINGBONE = SimpleDeltaBlock()
    private val BRICK_HERRINGBONE_STAIRS = SimpleDeltaStairBlock(BRICK_HERRINGBONE.defaultBlockState)
    private val BRICK_HERRINGBONE_SLAB = SimpleDeltaSlabBlock()

    val BRICK_FRAMED_PANELS = SimpleDeltaBlock()
    private val BRICK_FRAMED_PANELS_STAIRS = SimpleDeltaStairBlock(BRICK_FRAMED_PANELS.defaultBlockState)
    private val BRICK_FRAMED_PANELS_SLAB = SimpleDeltaSlabBlock()

    val BRICK_RANDOM_JOINTS = SimpleDeltaBlock()
    private val BRICK_RANDOM_JOINTS_STAIRS = SimpleDeltaStairBlock(BRICK_RANDOM_JOINTS.defaultBlockState)
    private val BRICK_RANDOM_JOINTS_SLAB = SimpleDeltaSlabBlock()

    // ---- END STONE CHISEL VARIANTS ----
    val END_STONE_LARGE_BRICKS = SimpleDeltaBlock()
    /**
     * End stone group starts here; the stair again depends on the base just above, and the slab
     * does not.
     */
    private val END_STONE_LARGE_BRICKS_STAIRS = SimpleDeltaStairBlock(END_STONE_LARGE_BRICKS.defaultBlockState)
    private val END_STONE_LARGE_BRICKS_SLAB = SimpleDeltaSlabBlock()

    val END_STONE_HORIZONTAL_LAYERS = SimpleDeltaBlock()
    private val END_STONE_HORIZONTAL_LAYERS_STAIRS = SimpleDeltaStairBlock(END_STONE_HORIZONTAL_LAYERS.defaultBlockState)
    private val END_STONE_HORIZONTAL_LAYERS_SLAB = SimpleDeltaSlabBlock()

    val END_STONE_LARGE_TILES = SimpleDeltaBlock()
    private val END_STONE_LARGE_TILES_STAIRS = SimpleDeltaStairBlock(END_STONE_LARGE_TILES.defaultBlockState)
    private val END_STONE_LARGE_TILES_SLAB = SimpleDeltaSlabBlock()

    val END_STONE_RANDOM_BRICKS = SimpleDeltaBlock()
    private val END_STONE_RANDOM_BRICKS_STAIRS = SimpleDeltaStairBlock(END_STONE_RANDOM_BRICKS.defaultBlockState)
    private val END_STONE_RANDOM_BRICKS_SLAB = SimpleDeltaSlabBlock()

    /**
     * Default block state is read once here, when the stair is constructed, and is not read again
     * by anything in this object afterwards.
     */
    val END_STONE_DIAGONAL_CROSS = SimpleDeltaBlock()
    private val END_STONE_DIAGONAL_CROSS_STAIRS = SimpleDeltaStairBlock(END_STONE_DIAGONAL_CROSS.defaultBlockState)
    private val END_STONE_DIAGONAL_CROSS_SLAB = SimpleDeltaSlabBlock()

    val END_STONE_VERTICAL_COLUMNS = SimpleDeltaBlock()
    private val END_STONE_VERTICAL_COLUMNS_STAIRS = SimpleDeltaStairBlock(END_STONE_VERTICAL_COLUMNS.defaultBlockState)
    private val END_STONE_VERTICAL_COLUMNS_SLAB = SimpleDeltaSlabBlock()

    val END_STONE_LATTICE_GRID = SimpleDeltaBlock()
    private val END_STONE_LATTICE_GRID_STAIRS = SimpleDeltaStairBlock(END_STONE_LATTICE_GRID.defaultBlockState)
    private val END_STONE_LATTICE_GRID_SLAB = SimpleDeltaSlabBlock()

    val END_STONE_HORIZONTAL_RIBS = SimpleDeltaBlock()
    private val END_STONE_HORIZONTAL_RIBS_STAIRS = SimpleDeltaStairBlock(END_STONE_HORIZONTAL_RIBS.defaultBlockState)
    private val END_STONE_HORIZONTAL_RIBS_SLAB = SimpleDeltaSlabBlock()

    // ---- HONEYCOMB CHISEL VARIANTS ----
    val HONEYCOMB_RINGS = SimpleDeltaBlock()
    /**
     * Honeycomb group: the same base, stair and slab layout, with the stair fed
     * HONEYCOMB_RINGS.defaultBlockState.
     */
    private val HONEYCOMB_RINGS_STAIRS = SimpleDeltaStairBlock(HONEYCOMB_RINGS.defaultBlockState)
    private val HONEYCOMB_RINGS_SLAB = SimpleDeltaSlabBlock()

    val HONEYCOMB_DIAGONAL_STRIPES = SimpleDeltaBlock()
    private val HONEYCOMB_DIAGONAL_STRIPES_STAIRS =
        SimpleDeltaStairBlock(HONEYCOMB_DIAGONAL_STRIPES.defaultBlockState)
    private val HONEYCOMB_DIAGONAL_STRIPES_SLAB = SimpleDeltaSlabBlock()

    val HONEYCOMB_CROSS = SimpleDeltaBlock()
    private val HONEYCOMB_CROSS_STAIRS = SimpleDeltaStairBlock(HONEYCOMB_CROSS.defaultBlockState)
    private val HONEYCOMB_CROSS_SLAB = SimpleDeltaSlabBlock()

    val HONEYCOMB_HORIZONTAL_LINES = SimpleDeltaBlock()
    private val HONEYCOMB_HORIZONTAL_LINES_STAIRS =
        SimpleDeltaStairBlock(HONEYCOMB_HORIZONTAL_LINES.defaultBlockState)
    private val HONEYCOMB_HORIZONTAL_LINES_SLAB = SimpleDeltaSlabBlock()

    val HONEYCOMB_PEBBLED = SimpleDeltaBlock()
    private val HONEYCOMB_PEBBLED_STAIRS = SimpleDeltaStairBlock(HONEYCOMB_PEBBLED.defaultBlockState)
    private val HONEYCOMB_PEBBLED_SLAB = SimpleDeltaSlabBlock()

    val HONEYCOMB_CHEVRON = SimpleDeltaBlock()
    private val HONEYCOMB_CHEVRON_STAIRS = SimpleDeltaStairBlock(HONEYCOMB_CHEVRON.defaultBlockState)
    private val HONEYCOMB_CHEVRON_SLAB = SimpleDeltaSlabBlock()

    /**
     * Like every base, this is public, so other code can refer to it directly as
     * ChiselVariants.HONEYCOMB_GRID.
     */
    val HONEYCOMB_GRID = SimpleDeltaBlock()
    private val HONEYCOMB_GRID_STAIRS = SimpleDeltaStairBlock(HONEYCOMB_GRID.defaultBlockState)
    private val HONEYCOMB_GRID_SLAB = SimpleDeltaSlabBlock()

    val HONEYCOMB_STEPPED = SimpleDeltaBlock()
    private val HONEYCOMB_STEPPED_STAIRS = SimpleDeltaStairBlock(HONEYCOMB_STEPPED.defaultBlockState)
    private val HONEYCOMB_STEPPED_SLAB = SimpleDeltaSlabBlock()

    // ---- MUD BRICK CHISEL VARIANTS ----
    val MUD_BRICK_BRICKS = SimpleDeltaBlock()
    /**
     * Mud brick group: eight bases, and each stair reads the state of the base declared directly
     * before it.
     */
    private val MUD_BRICK_BRICKS_STAIRS = SimpleDeltaStairBlock(MUD_BRICK_BRICKS.defaultBlockState)
    private val MUD_BRICK_BRICKS_SLAB = SimpleDeltaSlabBlock()

    val MUD_BRICK_SMALL_BRICKS = SimpleDeltaBlock()
    private val MUD_BRICK_SMALL_BRICKS_STAIRS = SimpleDeltaStairBlock(MUD_BRICK_SMALL_BRICKS.defaultBlockState)
    private val MUD_BRICK_SMALL_BRICKS_SLAB = SimpleDeltaSlabBlock()

    val MUD_BRICK_TILES = SimpleDeltaBlock()
    private val MUD_BRICK_TILES_STAIRS = SimpleDeltaStairBlock(MUD_BRICK_TILES.defaultBlockState)
    private val MUD_BRICK_TILES_SLAB = SimpleDeltaSlabBlock()

    val MUD_BRICK_LARGE_PANELS = SimpleDeltaBlock()
    private val MUD_BRICK_LARGE_PANELS_STAIRS = SimpleDeltaStairBlock(MUD_BRICK_LARGE_PANELS.defaultBlockState)
    private val MUD_BRICK_LARGE_PANELS_SLAB = SimpleDeltaSlabBlock()

    val MUD_BRICK_HERRINGBONE = SimpleDeltaBlock()
    private val MUD_BRICK_HERRINGBONE_STAIRS = SimpleDeltaStairBlock(MUD_BRICK_HERRINGBONE.defaultBlockState)
    private val MUD_BRICK_HERRINGBONE_SLAB = SimpleDeltaSlabBlock()

    /**
     * Stair and slab below follow the same rule: the stair is bound to this base's state, the slab
     * is built on its own.
     */
    val MUD_BRICK_PLANKS = SimpleDeltaBlock()
    private val MUD_BRICK_PLANKS_STAIRS = SimpleDeltaStairBlock(MUD_BRICK_PLANKS.defaultBlockState)
    private val MUD_BRICK_PLANKS_SLAB = SimpleDeltaSlabBlock()

    val MUD_BRICK_RIBBED = SimpleDeltaBlock()
    private val MUD_BRICK_RIBBED_STAIRS = SimpleDeltaStairBlock(MUD_BRICK_RIBBED.defaultBlockState)
    private val MUD_BRICK_RIBBED_SLAB = SimpleDeltaSlabBlock()

    val MUD_BRICK_CROSS = SimpleDeltaBlock()
    private val MUD_BRICK_CROSS_STAIRS = SimpleDeltaStairBlock(MUD_BRICK_CROSS.defaultBlockState)
    private val MUD_BRICK_CROSS_SLAB = SimpleDeltaSlabBlock()

    // ---- QUARTZ CHISEL VARIANTS ----
    val QUARTZ_LARGE_PANELS = SimpleDeltaBlock()
    /**
     * Quartz group: eight bases, each with a private stair made from the base's default state.
     */
    private val QUARTZ_LARGE_PANELS_STAIRS = SimpleDeltaStairBlock(QUARTZ_LARGE_PANELS.defaultBlockState)
    private val QUARTZ_LARGE_PANELS_SLAB = SimpleDeltaSlabBlock()

    val QUARTZ_SMALL_BRICKS = SimpleDeltaBlock()
    private val QUARTZ_SMALL_BRICKS_STAIRS = SimpleDeltaStairBlock(QUARTZ_SMALL_BRICKS.defaultBlockState)
    private val QUARTZ_SMALL_BRICKS_SLAB = SimpleDeltaSlabBlock()

    val QUARTZ_TILES = SimpleDeltaBlock()
    private val QUARTZ_TILES_STAIRS = SimpleDeltaStairBlock(QUARTZ_TILES.defaultBlockState)
    private val QUARTZ_TILES_SLAB = SimpleDeltaSlabBlock()

    val QUARTZ_LARGE_BLOCKS = SimpleDeltaBlock()
    private val QUARTZ_LARGE_BLOCKS_STAIRS = SimpleDeltaStairBlock(QUARTZ_LARGE_BLOCKS.defaultBlockState)
    private val QUARTZ_LARGE_BLOCKS_SLAB = SimpleDeltaSlabBlock()

    val QUARTZ_STACKED = SimpleDeltaBlock()
    private val QUARTZ_STACKED_STAIRS = SimpleDeltaStairBlock(QUARTZ_STACKED.defaultBlockState)
    private val QUARTZ_STACKED_SLAB = SimpleDeltaSlabBlock()

    /**
     * Pillar variant declared the same way as the flat quartz patterns; no extra arguments
     * distinguish it.
     */
    val QUARTZ_PILLARS = SimpleDeltaBlock()
    private val QUARTZ_PILLARS_STAIRS = SimpleDeltaStairBlock(QUARTZ_PILLARS.defaultBlockState)
    private val QUARTZ_PILLARS_SLAB = SimpleDeltaSlabBlock()

    val QUARTZ_FRAMED = SimpleDeltaBlock()
    private val QUARTZ_FRAMED_STAIRS = SimpleDeltaStairBlock(QUARTZ_FRAMED.defaultBlockState)
    private val QUARTZ_FRAMED_SLAB = SimpleDeltaSlabBlock()

    /**
     * The last eight-base group ends with this entry and its stair and slab below.
     */
    val QUARTZ_WOVEN = SimpleDeltaBlock()
    private val QUARTZ_WOVEN_STAIRS = SimpleDeltaStairBlock(QUARTZ_WOVEN.defaultBlockState)
    private val QUARTZ_WOVEN_SLAB = SimpleDeltaSlabBlock()

    // ---- RESIN CHISEL VARIANTS ----
    val RESIN_HORIZONTAL_BRICKS = SimpleDeltaBlock()
    /**
     * Resin group: four bases, fewer than the eight in each earlier group, each still followed by
     * a stair made from its state.
     */
    private val RESIN_HORIZONTAL_BRICKS_STAIRS = SimpleDeltaStairBlock(RESIN_HORIZONTAL_BRICKS.defaultBlockState)
    private val RESIN_HORIZONTAL_BRICKS_SLAB = SimpleDeltaSlabBlock()

    val RESIN_LARGE_TILES = SimpleDeltaBlock()
    private val RESIN_LARGE_TILES_STAIRS = SimpleDeltaStairBlock(RESIN_LARGE_TILES.defaultBlockState)
    private val RESIN_LARGE_TILES_SLAB = SimpleDeltaSlabBlock()

    /**
     * Medium tiles are a separate base from the large tiles above, each with its own stair and
     * slab instances.
     */
    val RESIN_MEDIUM_TILES = SimpleDeltaBlock()
    private val RESIN_MEDIUM_TILES_STAIRS = SimpleDeltaStairBlock(RESIN_MEDIUM_TILES.defaultBlockState)
    private val RESIN_MEDIUM_TILES_SLAB = SimpleDeltaSlabBlock()

    /**
     * Last public base in the object; its stair on the next line reads its state, so the two must
     * stay in this order.
     */
    val RESIN_FRAMED_BORDER = SimpleDeltaBlock()
    /**
     * Final property initialized when the object loads; once this line runs, every block here has
     * been constructed.
     */
    private val RESIN_FRAMED_BORDER_STAIRS = SimpleDeltaStairBlock(RESIN_FRAMED_BORDER.defaultBlockState)

}

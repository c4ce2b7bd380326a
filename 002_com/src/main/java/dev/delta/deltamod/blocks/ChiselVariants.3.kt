/*
 * Holds one private reference for every shape of a set of block variants, all inside a single
 * Kotlin object. Each variant has three shapes: a full block, a stair and a slab. Their types are
 * SimpleDeltaBlock, SimpleDeltaStairBlock and SimpleDeltaSlabBlock. The fields are grouped by
 * pattern: first across wood types in alphabetical order, then across sandstone and red sandstone.
 * Every field is lateinit, so none holds a value when the object is created. Because the fields
 * are private, only code inside this object can assign or read them, and each must be assigned
 * before its first read.
 */
package dev.delta.deltamod.blocks

/**
 * As a Kotlin object it has exactly one instance, created on first access, so these fields are
 * shared state for the whole process. Whatever assigns them writes that single copy, and every
 * later read sees the block most recently stored there.
 */
object ChiselVariants {

    /**
     * Reading any lateinit field here before it is assigned throws
     * UninitializedPropertyAccessException rather than returning null. Assignment must therefore
     * come before any lookup. Within this object, ::FIELD.isInitialized can test a field before it
     * is read.
     */
    private lateinit var BIRCH_CHAOTIC_RANDOM_SLAB: SimpleDeltaSlabBlock
    /**
     * From here on, each wood gets three fields in a fixed order: full block, stairs, slab. The
     * stair and slab names are the full block's name plus _STAIRS or _SLAB. For example,
     * CHERRY_CHAOTIC_RANDOM pairs with CHERRY_CHAOTIC_RANDOM_STAIRS and
     * CHERRY_CHAOTIC_RANDOM_SLAB.
     */
    private lateinit var CHERRY_CHAOTIC_RANDOM: SimpleDeltaBlock
    private lateinit var CHERRY_CHAOTIC_RANDOM_STAIRS: SimpleDeltaStairBlock
    private lateinit var CHERRY_CHAOTIC_RANDOM_SLAB: SimpleDeltaSlabBlock
    private lateinit var CRIMSON_CHAOTIC_RANDOM: SimpleDeltaBlock
    private lateinit var CRIMSON_CHAOTIC_RANDOM_STAIRS: SimpleDeltaStairBlock
    private lateinit var CRIMSON_CHAOTIC_RANDOM_SLAB: SimpleDeltaSlabBlock
    private lateinit var DARK_OAK_CHAOTIC_RANDOM: SimpleDeltaBlock
    private lateinit var DARK_OAK_CHAOTIC_RANDOM_STAIRS: SimpleDeltaStairBlock
    private lateinit var DARK_OAK_CHAOTIC_RANDOM_SLAB: SimpleDeltaSlabBlock
    private lateinit var JUNGLE_CHAOTIC_RANDOM: SimpleDeltaBlock
    private lateinit var JUNGLE_CHAOTIC_RANDOM_STAIRS: SimpleDeltaStairBlock
    private lateinit var JUNGLE_CHAOTIC_RANDOM_SLAB: SimpleDeltaSlabBlock
    private lateinit var MANGROVE_CHAOTIC_RANDOM: SimpleDeltaBlock
    private lateinit var MANGROVE_CHAOTIC_RANDOM_STAIRS: SimpleDeltaStairBlock
    private lateinit var MANGROVE_CHAOTIC_RANDOM_SLAB: SimpleDeltaSlabBlock
    private lateinit var OAK_CHAOTIC_RANDOM: SimpleDeltaBlock
    private lateinit var OAK_CHAOTIC_RANDOM_STAIRS: SimpleDeltaStairBlock
    private lateinit var OAK_CHAOTIC_RANDOM_SLAB: SimpleDeltaSlabBlock
    private lateinit var PALE_OAK_CHAOTIC_RANDOM: SimpleDeltaBlock
    private lateinit var PALE_OAK_CHAOTIC_RANDOM_STAIRS: SimpleDeltaStairBlock
    private lateinit var PALE_OAK_CHAOTIC_RANDOM_SLAB: SimpleDeltaSlabBlock
    private lateinit var SPRUCE_CHAOTIC_RANDOM: SimpleDeltaBlock
    private lateinit var SPRUCE_CHAOTIC_RANDOM_STAIRS: SimpleDeltaStairBlock
    private lateinit var SPRUCE_CHAOTIC_RANDOM_SLAB: SimpleDeltaSlabBlock
    private lateinit var WARPED_CHAOTIC_RANDOM: SimpleDeltaBlock
    private lateinit var WARPED_CHAOTIC_RANDOM_STAIRS: SimpleDeltaStairBlock
    private lateinit var WARPED_CHAOTIC_RANDOM_SLAB: SimpleDeltaSlabBlock

    /**
     * Eleven woods, acacia through warped in alphabetical order, each with block, stairs and slab:
     * 11 × 3 = 33 fields. The same wood list and order repeat in the next two groups. Adding a
     * wood therefore means adding one triple in the matching alphabetical spot of each wood group.
     */
    private lateinit var ACACIA_VERTICAL_COLUMNS: SimpleDeltaBlock
    private lateinit var ACACIA_VERTICAL_COLUMNS_STAIRS: SimpleDeltaStairBlock
    private lateinit var ACACIA_VERTICAL_COLUMNS_SLAB: SimpleDeltaSlabBlock
    private lateinit var BIRCH_VERTICAL_COLUMNS: SimpleDeltaBlock
    private lateinit var BIRCH_VERTICAL_COLUMNS_STAIRS: SimpleDeltaStairBlock
    private lateinit var BIRCH_VERTICAL_COLUMNS_SLAB: SimpleDeltaSlabBlock
    private lateinit var CHERRY_VERTICAL_COLUMNS: SimpleDeltaBlock
    private lateinit var CHERRY_VERTICAL_COLUMNS_STAIRS: SimpleDeltaStairBlock
    private lateinit var CHERRY_VERTICAL_COLUMNS_SLAB: SimpleDeltaSlabBlock
    private lateinit var CRIMSON_VERTICAL_COLUMNS: SimpleDeltaBlock
    private lateinit var CRIMSON_VERTICAL_COLUMNS_STAIRS: SimpleDeltaStairBlock
    private lateinit var CRIMSON_VERTICAL_COLUMNS_SLAB: SimpleDeltaSlabBlock
    private lateinit var DARK_OAK_VERTICAL_COLUMNS: SimpleDeltaBlock
    private lateinit var DARK_OAK_VERTICAL_COLUMNS_STAIRS: SimpleDeltaStairBlock
    private lateinit var DARK_OAK_VERTICAL_COLUMNS_SLAB: SimpleDeltaSlabBlock
    private lateinit var JUNGLE_VERTICAL_COLUMNS: SimpleDeltaBlock
    private lateinit var JUNGLE_VERTICAL_COLUMNS_STAIRS: SimpleDeltaStairBlock
    private lateinit var JUNGLE_VERTICAL_COLUMNS_SLAB: SimpleDeltaSlabBlock
    private lateinit var MANGROVE_VERTICAL_COLUMNS: SimpleDeltaBlock
    private lateinit var MANGROVE_VERTICAL_COLUMNS_STAIRS: SimpleDeltaStairBlock
    private lateinit var MANGROVE_VERTICAL_COLUMNS_SLAB: SimpleDeltaSlabBlock
    private lateinit var OAK_VERTICAL_COLUMNS: SimpleDeltaBlock
    private lateinit var OAK_VERTICAL_COLUMNS_STAIRS: SimpleDeltaStairBlock
    private lateinit var OAK_VERTICAL_COLUMNS_SLAB: SimpleDeltaSlabBlock
    private lateinit var PALE_OAK_VERTICAL_COLUMNS: SimpleDeltaBlock
    private lateinit var PALE_OAK_VERTICAL_COLUMNS_STAIRS: SimpleDeltaStairBlock
    private lateinit var PALE_OAK_VERTICAL_COLUMNS_SLAB: SimpleDeltaSlabBlock
    private lateinit var SPRUCE_VERTICAL_COLUMNS: SimpleDeltaBlock
    private lateinit var SPRUCE_VERTICAL_COLUMNS_STAIRS: SimpleDeltaStairBlock
    private lateinit var SPRUCE_VERTICAL_COLUMNS_SLAB: SimpleDeltaSlabBlock
    private lateinit var WARPED_VERTICAL_COLUMNS: SimpleDeltaBlock
    private lateinit var WARPED_VERTICAL_COLUMNS_STAIRS: SimpleDeltaStairBlock
    private lateinit var WARPED_VERTICAL_COLUMNS_SLAB: SimpleDeltaSlabBlock

    /**
     * Same eleven-wood layout as the vertical columns group. Only the pattern word in the middle
     * of each name differs, so ACACIA_PARQUET_MIXED pairs with ACACIA_PARQUET_MIXED_STAIRS and
     * ACACIA_PARQUET_MIXED_SLAB.
     */
    private lateinit var ACACIA_PARQUET_MIXED: SimpleDeltaBlock
    private lateinit var ACACIA_PARQUET_MIXED_STAIRS: SimpleDeltaStairBlock
    private lateinit var ACACIA_PARQUET_MIXED_SLAB: SimpleDeltaSlabBlock
    private lateinit var BIRCH_PARQUET_MIXED: SimpleDeltaBlock
    private lateinit var BIRCH_PARQUET_MIXED_STAIRS: SimpleDeltaStairBlock
    private lateinit var BIRCH_PARQUET_MIXED_SLAB: SimpleDeltaSlabBlock
    private lateinit var CHERRY_PARQUET_MIXED: SimpleDeltaBlock
    private lateinit var CHERRY_PARQUET_MIXED_STAIRS: SimpleDeltaStairBlock
    private lateinit var CHERRY_PARQUET_MIXED_SLAB: SimpleDeltaSlabBlock
    private lateinit var CRIMSON_PARQUET_MIXED: SimpleDeltaBlock
    private lateinit var CRIMSON_PARQUET_MIXED_STAIRS: SimpleDeltaStairBlock
    private lateinit var CRIMSON_PARQUET_MIXED_SLAB: SimpleDeltaSlabBlock
    private lateinit var DARK_OAK_PARQUET_MIXED: SimpleDeltaBlock
    private lateinit var DARK_OAK_PARQUET_MIXED_STAIRS: SimpleDeltaStairBlock
    private lateinit var DARK_OAK_PARQUET_MIXED_SLAB: SimpleDeltaSlabBlock
    private lateinit var JUNGLE_PARQUET_MIXED: SimpleDeltaBlock
    private lateinit var JUNGLE_PARQUET_MIXED_STAIRS: SimpleDeltaStairBlock
    private lateinit var JUNGLE_PARQUET_MIXED_SLAB: SimpleDeltaSlabBlock
    private lateinit var MANGROVE_PARQUET_MIXED: SimpleDeltaBlock
    private lateinit var MANGROVE_PARQUET_MIXED_STAIRS: SimpleDeltaStairBlock
    private lateinit var MANGROVE_PARQUET_MIXED_SLAB: SimpleDeltaSlabBlock
    private lateinit var OAK_PARQUET_MIXED: SimpleDeltaBlock
    private lateinit var OAK_PARQUET_MIXED_STAIRS: SimpleDeltaStairBlock
    private lateinit var OAK_PARQUET_MIXED_SLAB: SimpleDeltaSlabBlock
    private lateinit var PALE_OAK_PARQUET_MIXED: SimpleDeltaBlock
    private lateinit var PALE_OAK_PARQUET_MIXED_STAIRS: SimpleDeltaStairBlock
    private lateinit var PALE_OAK_PARQUET_MIXED_SLAB: SimpleDeltaSlabBlock
    private lateinit var SPRUCE_PARQUET_MIXED: SimpleDeltaBlock
    private lateinit var SPRUCE_PARQUET_MIXED_STAIRS: SimpleDeltaStairBlock
    private lateinit var SPRUCE_PARQUET_MIXED_SLAB: SimpleDeltaSlabBlock
    private lateinit var WARPED_PARQUET_MIXED: SimpleDeltaBlock
    private lateinit var WARPED_PARQUET_MIXED_STAIRS: SimpleDeltaStairBlock
    private lateinit var WARPED_PARQUET_MIXED_SLAB: SimpleDeltaSlabBlock

    /**
     * Last wood group, again 33 fields. The lateinit check applies to each field on its own.
     * Assigning ACACIA_UNIFORM_HORIZONTAL does not make ACACIA_UNIFORM_HORIZONTAL_STAIRS or
     * ACACIA_UNIFORM_HORIZONTAL_SLAB readable; each needs its own assignment.
     */
    private lateinit var ACACIA_UNIFORM_HORIZONTAL: SimpleDeltaBlock
    private lateinit var ACACIA_UNIFORM_HORIZONTAL_STAIRS: SimpleDeltaStairBlock
    private lateinit var ACACIA_UNIFORM_HORIZONTAL_SLAB: SimpleDeltaSlabBlock
    private lateinit var BIRCH_UNIFORM_HORIZONTAL: SimpleDeltaBlock
    private lateinit var BIRCH_UNIFORM_HORIZONTAL_STAIRS: SimpleDeltaStairBlock
    private lateinit var BIRCH_UNIFORM_HORIZONTAL_SLAB: SimpleDeltaSlabBlock
    private lateinit var CHERRY_UNIFORM_HORIZONTAL: SimpleDeltaBlock
    private lateinit var CHERRY_UNIFORM_HORIZONTAL_STAIRS: SimpleDeltaStairBlock
    private lateinit var CHERRY_UNIFORM_HORIZONTAL_SLAB: SimpleDeltaSlabBlock
    private lateinit var CRIMSON_UNIFORM_HORIZONTAL: SimpleDeltaBlock
    private lateinit var CRIMSON_UNIFORM_HORIZONTAL_STAIRS: SimpleDeltaStairBlock
    private lateinit var CRIMSON_UNIFORM_HORIZONTAL_SLAB: SimpleDeltaSlabBlock
    private lateinit var DARK_OAK_UNIFORM_HORIZONTAL: SimpleDeltaBlock
    private lateinit var DARK_OAK_UNIFORM_HORIZONTAL_STAIRS: SimpleDeltaStairBlock
    private lateinit var DARK_OAK_UNIFORM_HORIZONTAL_SLAB: SimpleDeltaSlabBlock
    private lateinit var JUNGLE_UNIFORM_HORIZONTAL: SimpleDeltaBlock
    private lateinit var JUNGLE_UNIFORM_HORIZONTAL_STAIRS: SimpleDeltaStairBlock
    private lateinit var JUNGLE_UNIFORM_HORIZONTAL_SLAB: SimpleDeltaSlabBlock
    private lateinit var MANGROVE_UNIFORM_HORIZONTAL: SimpleDeltaBlock
    private lateinit var MANGROVE_UNIFORM_HORIZONTAL_STAIRS: SimpleDeltaStairBlock
    private lateinit var MANGROVE_UNIFORM_HORIZONTAL_SLAB: SimpleDeltaSlabBlock
    private lateinit var OAK_UNIFORM_HORIZONTAL: SimpleDeltaBlock
    private lateinit var OAK_UNIFORM_HORIZONTAL_STAIRS: SimpleDeltaStairBlock
    private lateinit var OAK_UNIFORM_HORIZONTAL_SLAB: SimpleDeltaSlabBlock
    private lateinit var PALE_OAK_UNIFORM_HORIZONTAL: SimpleDeltaBlock
    private lateinit var PALE_OAK_UNIFORM_HORIZONTAL_STAIRS: SimpleDeltaStairBlock
    private lateinit var PALE_OAK_UNIFORM_HORIZONTAL_SLAB: SimpleDeltaSlabBlock
    private lateinit var SPRUCE_UNIFORM_HORIZONTAL: SimpleDeltaBlock
    private lateinit var SPRUCE_UNIFORM_HORIZONTAL_STAIRS: SimpleDeltaStairBlock
    private lateinit var SPRUCE_UNIFORM_HORIZONTAL_SLAB: SimpleDeltaSlabBlock
    private lateinit var WARPED_UNIFORM_HORIZONTAL: SimpleDeltaBlock
    private lateinit var WARPED_UNIFORM_HORIZONTAL_STAIRS: SimpleDeltaStairBlock
    private lateinit var WARPED_UNIFORM_HORIZONTAL_SLAB: SimpleDeltaSlabBlock

    /**
     * The stone groups switch to two bases, SANDSTONE and RED_SANDSTONE, each with block, stairs
     * and slab. That gives 2 × 3 = 6 fields per pattern, and in every stone group the red triple
     * follows the plain one.
     */
    private lateinit var SANDSTONE_ROUGH: SimpleDeltaBlock
    private lateinit var SANDSTONE_ROUGH_STAIRS: SimpleDeltaStairBlock
    private lateinit var SANDSTONE_ROUGH_SLAB: SimpleDeltaSlabBlock
    private lateinit var RED_SANDSTONE_ROUGH: SimpleDeltaBlock
    private lateinit var RED_SANDSTONE_ROUGH_STAIRS: SimpleDeltaStairBlock
    private lateinit var RED_SANDSTONE_ROUGH_SLAB: SimpleDeltaSlabBlock

    /**
     * The red variant's name is the plain name with RED_ in front. For example,
     * SANDSTONE_SMALL_BRICKS becomes RED_SANDSTONE_SMALL_BRICKS, and both keep the same _STAIRS
     * and _SLAB suffixes.
     */
    private lateinit var SANDSTONE_SMALL_BRICKS: SimpleDeltaBlock
    private lateinit var SANDSTONE_SMALL_BRICKS_STAIRS: SimpleDeltaStairBlock
    private lateinit var SANDSTONE_SMALL_BRICKS_SLAB: SimpleDeltaSlabBlock
    private lateinit var RED_SANDSTONE_SMALL_BRICKS: SimpleDeltaBlock
    private lateinit var RED_SANDSTONE_SMALL_BRICKS_STAIRS: SimpleDeltaStairBlock
    private lateinit var RED_SANDSTONE_SMALL_BRICKS_SLAB: SimpleDeltaSlabBlock

    /**
     * Eight sandstone patterns are declared, from ROUGH through LINED, so the stone part of this
     * object holds 8 × 6 = 48 fields. Each pattern keeps the same six-field shape as this one.
     */
    private lateinit var SANDSTONE_LARGE_TILES: SimpleDeltaBlock
    private lateinit var SANDSTONE_LARGE_TILES_STAIRS: SimpleDeltaStairBlock
    private lateinit var SANDSTONE_LARGE_TILES_SLAB: SimpleDeltaSlabBlock
    private lateinit var RED_SANDSTONE_LARGE_TILES: SimpleDeltaBlock
    private lateinit var RED_SANDSTONE_LARGE_TILES_STAIRS: SimpleDeltaStairBlock
    private lateinit var RED_SANDSTONE_LARGE_TILES_SLAB: SimpleDeltaSlabBlock

    /**
     * The fields are var, so a later assignment replaces the stored block. lateinit only guards
     * reads made before the first assignment; it does not stop a field from being written again.
     */
    private lateinit var SANDSTONE_LAYERED: SimpleDeltaBlock
    private lateinit var SANDSTONE_LAYERED_STAIRS: SimpleDeltaStairBlock
    private lateinit var SANDSTONE_LAYERED_SLAB: SimpleDeltaSlabBlock
    private lateinit var RED_SANDSTONE_LAYERED: SimpleDeltaBlock
    private lateinit var RED_SANDSTONE_LAYERED_STAIRS: SimpleDeltaStairBlock
    private lateinit var RED_SANDSTONE_LAYERED_SLAB: SimpleDeltaSlabBlock

    /**
     * The stone pattern here is named COLUMNS alone, while the wood group above is
     * VERTICAL_COLUMNS. A name search for SANDSTONE_VERTICAL_COLUMNS finds nothing, but a search
     * on COLUMNS matches both groups.
     */
    private lateinit var SANDSTONE_COLUMNS: SimpleDeltaBlock
    private lateinit var SANDSTONE_COLUMNS_STAIRS: SimpleDeltaStairBlock
    private lateinit var SANDSTONE_COLUMNS_SLAB: SimpleDeltaSlabBlock
    private lateinit var RED_SANDSTONE_COLUMNS: SimpleDeltaBlock
    private lateinit var RED_SANDSTONE_COLUMNS_STAIRS: SimpleDeltaStairBlock
    private lateinit var RED_SANDSTONE_COLUMNS_SLAB: SimpleDeltaSlabBlock

    /**
     * Same two-base layout: the plain triple comes first, then the red triple. Each is ordered
     * block, stairs, slab, like every earlier group.
     */
    private lateinit var SANDSTONE_HERRINGBONE: SimpleDeltaBlock
    private lateinit var SANDSTONE_HERRINGBONE_STAIRS: SimpleDeltaStairBlock
    private lateinit var SANDSTONE_HERRINGBONE_SLAB: SimpleDeltaSlabBlock
    private lateinit var RED_SANDSTONE_HERRINGBONE: SimpleDeltaBlock
    private lateinit var RED_SANDSTONE_HERRINGBONE_STAIRS: SimpleDeltaStairBlock
    private lateinit var RED_SANDSTONE_HERRINGBONE_SLAB: SimpleDeltaSlabBlock

    /**
     * Six more fields under the same naming rule: base, then pattern, then an optional _STAIRS or
     * _SLAB suffix.
     */
    private lateinit var SANDSTONE_CROSS: SimpleDeltaBlock
    private lateinit var SANDSTONE_CROSS_STAIRS: SimpleDeltaStairBlock
    private lateinit var SANDSTONE_CROSS_SLAB: SimpleDeltaSlabBlock
    private lateinit var RED_SANDSTONE_CROSS: SimpleDeltaBlock
    private lateinit var RED_SANDSTONE_CROSS_STAIRS: SimpleDeltaStairBlock
    private lateinit var RED_SANDSTONE_CROSS_SLAB: SimpleDeltaSlabBlock

    /**
     * Final group. With 28 fields in the first wood group, 33 in each of the other three and 48
     * for stone, the object declares 175 lateinit fields, ending with RED_SANDSTONE_LINED_SLAB.
     */
    private lateinit var SANDSTONE_LINED: SimpleDeltaBlock
    private lateinit var SANDSTONE_LINED_STAIRS: SimpleDeltaStairBlock
    private lateinit var SANDSTONE_LINED_SLAB: SimpleDeltaSlabBlock
    private lateinit var RED_SANDSTONE_LINED: SimpleDeltaBlock
    private lateinit var RED_SANDSTONE_LINED_STAIRS: SimpleDeltaStairBlock
    private lateinit var RED_SANDSTONE_LINED_SLAB: SimpleDeltaSlabBlock
}

/*
 * Holds a singleton set of chiseled wood block variants, grouped by pattern and wood type. Most
 * wood types in a pattern come as a full block plus a matching stairs and slab block. Callers only
 * read these references, since they are vals and cannot be reassigned after the object is set up.
 */
package dev.delta.deltamod.blocks

/**
 * Being a Kotlin object, it is initialized on first access, and touching any one field sets up all
 * of them together.
 */
object ChiselVariants {
    /**
     * Mixed parquet pattern for oak, pale oak, spruce and warped wood, with each wood's block,
     * stairs and slab listed next to each other.
     */
    val OAK_PARQUET_MIXED: SimpleDeltaBlock
    val OAK_PARQUET_MIXED_STAIRS: SimpleDeltaStairBlock
    val OAK_PARQUET_MIXED_SLAB: SimpleDeltaSlabBlock
    val PALE_OAK_PARQUET_MIXED: SimpleDeltaBlock
    val PALE_OAK_PARQUET_MIXED_STAIRS: SimpleDeltaStairBlock
    val PALE_OAK_PARQUET_MIXED_SLAB: SimpleDeltaSlabBlock
    val SPRUCE_PARQUET_MIXED: SimpleDeltaBlock
    val SPRUCE_PARQUET_MIXED_STAIRS: SimpleDeltaStairBlock
    val SPRUCE_PARQUET_MIXED_SLAB: SimpleDeltaSlabBlock
    val WARPED_PARQUET_MIXED: SimpleDeltaBlock
    val WARPED_PARQUET_MIXED_STAIRS: SimpleDeltaStairBlock
    val WARPED_PARQUET_MIXED_SLAB: SimpleDeltaSlabBlock
    /**
     * Uniform horizontal pattern, listed alphabetically by wood type from acacia onward, keeping
     * the block, stairs, slab order.
     */
    val ACACIA_UNIFORM_HORIZONTAL: SimpleDeltaBlock
    val ACACIA_UNIFORM_HORIZONTAL_STAIRS: SimpleDeltaStairBlock
    val ACACIA_UNIFORM_HORIZONTAL_SLAB: SimpleDeltaSlabBlock
    val BIRCH_UNIFORM_HORIZONTAL: SimpleDeltaBlock
    val BIRCH_UNIFORM_HORIZONTAL_STAIRS: SimpleDeltaStairBlock
    val BIRCH_UNIFORM_HORIZONTAL_SLAB: SimpleDeltaSlabBlock
    val CHERRY_UNIFORM_HORIZONTAL: SimpleDeltaBlock
    val CHERRY_UNIFORM_HORIZONTAL_STAIRS: SimpleDeltaStairBlock
    val CHERRY_UNIFORM_HORIZONTAL_SLAB: SimpleDeltaSlabBlock
    val CRIMSON_UNIFORM_HORIZONTAL: SimpleDeltaBlock
    val CRIMSON_UNIFORM_HORIZONTAL_STAIRS: SimpleDeltaStairBlock
    val CRIMSON_UNIFORM_HORIZONTAL_SLAB: SimpleDeltaSlabBlock
    val DARK_OAK_UNIFORM_HORIZONTAL: SimpleDeltaBlock
    val DARK_OAK_UNIFORM_HORIZONTAL_STAIRS: SimpleDeltaStairBlock
    val DARK_OAK_UNIFORM_HORIZONTAL_SLAB: SimpleDeltaSlabBlock
    val JUNGLE_UNIFORM_HORIZONTAL: SimpleDeltaBlock
    val JUNGLE_UNIFORM_HORIZONTAL_STAIRS: SimpleDeltaStairBlock
    val JUNGLE_UNIFORM_HORIZONTAL_SLAB: SimpleDeltaSlabBlock
    val MANGROVE_UNIFORM_HORIZONTAL: SimpleDeltaBlock
    val MANGROVE_UNIFORM_HORIZONTAL_STAIRS: SimpleDeltaStairBlock
    val MANGROVE_UNIFORM_HORIZONTAL_SLAB: SimpleDeltaSlabBlock
    val OAK_UNIFORM_HORIZONTAL: SimpleDeltaBlock
    val OAK_UNIFORM_HORIZONTAL_STAIRS: SimpleDeltaStairBlock
    val OAK_UNIFORM_HORIZONTAL_SLAB: SimpleDeltaSlabBlock
    val PALE_OAK_UNIFORM_HORIZONTAL: SimpleDeltaBlock
    val PALE_OAK_UNIFORM_HORIZONTAL_STAIRS: SimpleDeltaStairBlock
    val PALE_OAK_UNIFORM_HORIZONTAL_SLAB: SimpleDeltaSlabBlock
    /**
     * The spruce entry follows pale oak, continuing the alphabetical order of this group.
     */
    val SPRUCE_UNIFORM_HORIZONTAL: SimpleDeltaBlock

}

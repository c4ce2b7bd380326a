/*
 * Holds read-only handles to decorative wood blocks in one singleton, sorted under pattern
 * headings. Each property's type gives its shape: SimpleDeltaBlock is a full block,
 * SimpleDeltaStairBlock is stairs and SimpleDeltaSlabBlock is a slab. The object has no methods
 * and no mutable state, so other code only reads these properties by name. As a Kotlin object it
 * is created once, on first access to any member, and every reader then sees the same instances.
 * Within each pattern the woods follow one alphabetical order, from acacia to warped.
 */
package dev.delta.deltamod.blocks

/**
 * Turns off the compiler's unused-symbol warnings for the whole object, so properties that nothing
 * references do not raise warnings.
 */
@Suppress("unused")
object ChiselVariants {

    // RANDOM OFFSET

    val WARPED_RANDOM_OFFSET_SLAB: SimpleDeltaSlabBlock


    // HORIZONTAL ROWS

    val ACACIA_HORIZONTAL_ROWS: SimpleDeltaBlock
    /**
     * The stairs and slab names reuse the base block's wood and pattern prefix and add _STAIRS or
     * _SLAB, so a search for one prefix finds all three shapes.
     */
    val ACACIA_HORIZONTAL_ROWS_STAIRS: SimpleDeltaStairBlock
    val ACACIA_HORIZONTAL_ROWS_SLAB: SimpleDeltaSlabBlock

    val BIRCH_HORIZONTAL_ROWS: SimpleDeltaBlock
    val BIRCH_HORIZONTAL_ROWS_STAIRS: SimpleDeltaStairBlock
    val BIRCH_HORIZONTAL_ROWS_SLAB: SimpleDeltaSlabBlock

    val CHERRY_HORIZONTAL_ROWS: SimpleDeltaBlock
    val CHERRY_HORIZONTAL_ROWS_STAIRS: SimpleDeltaStairBlock
    val CHERRY_HORIZONTAL_ROWS_SLAB: SimpleDeltaSlabBlock

    /**
     * Crimson falls into the alphabetical wood order like the other woods, between cherry and dark
     * oak.
     */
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

    /**
     * Warped closes the horizontal rows group, which lists eleven woods, each as a block, stairs
     * and slab.
     */
    val WARPED_HORIZONTAL_ROWS: SimpleDeltaBlock
    val WARPED_HORIZONTAL_ROWS_STAIRS: SimpleDeltaStairBlock
    val WARPED_HORIZONTAL_ROWS_SLAB: SimpleDeltaSlabBlock


    // RUNNING BOND

    val ACACIA_RUNNING_BOND: SimpleDeltaBlock
    /**
     * The running bond group repeats the eleven woods and three shapes of the horizontal rows in
     * the same order, so the two groups match name for name.
     */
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

    /**
     * Warped again comes last, which keeps the running bond group the same length as the
     * horizontal rows group.
     */
    val WARPED_RUNNING_BOND: SimpleDeltaBlock
    val WARPED_RUNNING_BOND_STAIRS: SimpleDeltaStairBlock
    val WARPED_RUNNING_BOND_SLAB: SimpleDeltaSlabBlock


    // HERRINGBONE

    val ACACIA_HERRINGBONE: SimpleDeltaBlock
    /**
     * Herringbone keeps the same wood order, and its entries from acacia through pale oak each
     * carry all three shapes.
     */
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
    /**
     * Spruce herringbone is declared as a block and stairs, and these are the last properties in
     * the object.
     */
    val SPRUCE_HERRINGBONE_STAIRS: SimpleDeltaStairBlock
}

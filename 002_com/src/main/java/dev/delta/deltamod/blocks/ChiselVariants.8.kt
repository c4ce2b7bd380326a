/*
 * Holds one shared instance of each chiseled wood variant block, created the first time the object
 * is accessed. Most families come as a full block, a stair built from that block instance, and a
 * slab built from its own properties. Every properties set here uses strength 2.0F for break time
 * and 3.0F for explosion resistance, and only the sound type varies with the wood. Kotlin runs
 * these initializers top to bottom, so a full block must stay declared above the stair that
 * receives it.
 */
package dev.delta.deltamod.blocks

import net.minecraft.world.level.block.SoundType
import net.minecraft.world.level.block.state.BlockBehaviour

object ChiselVariants {

    // ── Herringbone variants ──
    val SPRUCE_HERRINGBONE_SLAB = SimpleDeltaSlabBlock(BlockBehaviour.Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD))

    /**
     * Warped herringbone uses the plain WOOD sound, while the warped chaotic random set uses
     * NETHER_WOOD, so the two families sound different when broken or placed.
     */
    val WARPED_HERRINGBONE = SimpleDeltaBlock(BlockBehaviour.Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD))
    /**
     * The stair takes the block object itself, not properties; if this line moved above
     * WARPED_HERRINGBONE, it would receive null during initialization.
     */
    val WARPED_HERRINGBONE_STAIRS = SimpleDeltaStairBlock(WARPED_HERRINGBONE)
    /**
     * The slab builds a separate Properties instead of reusing the block's, so a strength or sound
     * change on the full block does not carry over; edit both lines together.
     */
    val WARPED_HERRINGBONE_SLAB = SimpleDeltaSlabBlock(BlockBehaviour.Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD))

    // ── Chaotic Random ──
    val ACACIA_CHAOTIC_RANDOM = SimpleDeltaBlock(BlockBehaviour.Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD))
    /**
     * Same pairing as every stair in this object: the argument is the full block declared on the
     * line directly above.
     */
    val ACACIA_CHAOTIC_RANDOM_STAIRS = SimpleDeltaStairBlock(ACACIA_CHAOTIC_RANDOM)
    val ACACIA_CHAOTIC_RANDOM_SLAB = SimpleDeltaSlabBlock(BlockBehaviour.Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD))

    val BIRCH_CHAOTIC_RANDOM = SimpleDeltaBlock(BlockBehaviour.Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD))
    val BIRCH_CHAOTIC_RANDOM_STAIRS = SimpleDeltaStairBlock(BIRCH_CHAOTIC_RANDOM)
    val BIRCH_CHAOTIC_RANDOM_SLAB = SimpleDeltaSlabBlock(BlockBehaviour.Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD))

    /**
     * Cherry uses CHERRY_WOOD on both the block and the slab; keep the two sound types matched
     * when editing either one.
     */
    val CHERRY_CHAOTIC_RANDOM = SimpleDeltaBlock(BlockBehaviour.Properties.of().strength(2.0F, 3.0F).sound(SoundType.CHERRY_WOOD))
    val CHERRY_CHAOTIC_RANDOM_STAIRS = SimpleDeltaStairBlock(CHERRY_CHAOTIC_RANDOM)
    val CHERRY_CHAOTIC_RANDOM_SLAB = SimpleDeltaSlabBlock(BlockBehaviour.Properties.of().strength(2.0F, 3.0F).sound(SoundType.CHERRY_WOOD))

    /**
     * In the chaotic random group, crimson and warped take NETHER_WOOD, cherry takes CHERRY_WOOD,
     * and every other wood takes WOOD.
     */
    val CRIMSON_CHAOTIC_RANDOM = SimpleDeltaBlock(BlockBehaviour.Properties.of().strength(2.0F, 3.0F).sound(SoundType.NETHER_WOOD))
    val CRIMSON_CHAOTIC_RANDOM_STAIRS = SimpleDeltaStairBlock(CRIMSON_CHAOTIC_RANDOM)
    val CRIMSON_CHAOTIC_RANDOM_SLAB = SimpleDeltaSlabBlock(BlockBehaviour.Properties.of().strength(2.0F, 3.0F).sound(SoundType.NETHER_WOOD))

    val DARK_OAK_CHAOTIC_RANDOM = SimpleDeltaBlock(BlockBehaviour.Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD))
    val DARK_OAK_CHAOTIC_RANDOM_STAIRS = SimpleDeltaStairBlock(DARK_OAK_CHAOTIC_RANDOM)
    val DARK_OAK_CHAOTIC_RANDOM_SLAB = SimpleDeltaSlabBlock(BlockBehaviour.Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD))

    val JUNGLE_CHAOTIC_RANDOM = SimpleDeltaBlock(BlockBehaviour.Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD))
    val JUNGLE_CHAOTIC_RANDOM_STAIRS = SimpleDeltaStairBlock(JUNGLE_CHAOTIC_RANDOM)
    val JUNGLE_CHAOTIC_RANDOM_SLAB = SimpleDeltaSlabBlock(BlockBehaviour.Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD))

    val MANGROVE_CHAOTIC_RANDOM = SimpleDeltaBlock(BlockBehaviour.Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD))
    val MANGROVE_CHAOTIC_RANDOM_STAIRS = SimpleDeltaStairBlock(MANGROVE_CHAOTIC_RANDOM)
    val MANGROVE_CHAOTIC_RANDOM_SLAB = SimpleDeltaSlabBlock(BlockBehaviour.Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD))

    val OAK_CHAOTIC_RANDOM = SimpleDeltaBlock(BlockBehaviour.Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD))
    val OAK_CHAOTIC_RANDOM_STAIRS = SimpleDeltaStairBlock(OAK_CHAOTIC_RANDOM)
    val OAK_CHAOTIC_RANDOM_SLAB = SimpleDeltaSlabBlock(BlockBehaviour.Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD))

    /**
     * Pale oak uses the same WOOD sound and strength values as the other overworld woods in this
     * group.
     */
    val PALE_OAK_CHAOTIC_RANDOM = SimpleDeltaBlock(BlockBehaviour.Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD))
    val PALE_OAK_CHAOTIC_RANDOM_STAIRS = SimpleDeltaStairBlock(PALE_OAK_CHAOTIC_RANDOM)
    val PALE_OAK_CHAOTIC_RANDOM_SLAB = SimpleDeltaSlabBlock(BlockBehaviour.Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD))

    val SPRUCE_CHAOTIC_RANDOM = SimpleDeltaBlock(BlockBehaviour.Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD))
    val SPRUCE_CHAOTIC_RANDOM_STAIRS = SimpleDeltaStairBlock(SPRUCE_CHAOTIC_RANDOM)
    val SPRUCE_CHAOTIC_RANDOM_SLAB = SimpleDeltaSlabBlock(BlockBehaviour.Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD))

    /**
     * Warped repeats the crimson pattern, with NETHER_WOOD on both the full block and the slab.
     */
    val WARPED_CHAOTIC_RANDOM = SimpleDeltaBlock(BlockBehaviour.Properties.of().strength(2.0F, 3.0F).sound(SoundType.NETHER_WOOD))
    val WARPED_CHAOTIC_RANDOM_STAIRS = SimpleDeltaStairBlock(WARPED_CHAOTIC_RANDOM)
    val WARPED_CHAOTIC_RANDOM_SLAB = SimpleDeltaSlabBlock(BlockBehaviour.Properties.of().strength(2.0F, 3.0F).sound(SoundType.NETHER_WOOD))

    // ── Vertical Columns ──
    val ACACIA_VERTICAL_COLUMNS = SimpleDeltaBlock(BlockBehaviour.Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD))
    /**
     * Built from ACACIA_VERTICAL_COLUMNS, so it depends on that line running first.
     */
    val ACACIA_VERTICAL_COLUMNS_STAIRS = SimpleDeltaStairBlock(ACACIA_VERTICAL_COLUMNS)
    val ACACIA_VERTICAL_COLUMNS_SLAB = SimpleDeltaSlabBlock(BlockBehaviour.Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD))

    /**
     * Declared as a standalone full block; nothing in this object refers to it.
     */
    val BIRCH_VERTICAL_COLUMNS = SimpleDeltaBlock(BlockBehaviour.Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD))

}

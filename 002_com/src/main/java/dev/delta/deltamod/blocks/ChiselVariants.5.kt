/*
 * Builds chiseled end stone and honeycomb blocks as fixed properties of one singleton, grouped so
 * that a full block is followed by a stair and often a slab made from it. Each full block comes
 * from create with a string key and a property copy of a vanilla block. The stair and slab calls
 * reuse that same key and take the full block itself as their base. Kotlin initializes an object's
 * properties top to bottom on first access, so all these calls run together the first time any
 * member of ChiselVariants is read.
 */
package dev.delta.deltamod.blocks

import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.state.BlockBehaviour

// Chiseled patterns, each with a full block and the stair and slab built from it.
object ChiselVariants {
    /**
     * The stair and slab pass the same key string as their base block, so renaming a pattern means
     * changing the key on all of its lines together.
     */
    val END_STONE_HORIZONTAL_LAYERS_STAIRS: SimpleDeltaStairBlock = createSimpleStairBlock("end_stone_horizontal_layers", END_STONE_HORIZONTAL_LAYERS)
    val END_STONE_HORIZONTAL_LAYERS_SLAB: SimpleDeltaSlabBlock = createSimpleSlabBlock("end_stone_horizontal_layers", END_STONE_HORIZONTAL_LAYERS)
    /**
     * ofFullCopy copies every property of Blocks.END_STONE, such as hardness, blast resistance and
     * sound, so this block acts like plain end stone unless those properties are changed.
     */
    val END_STONE_LARGE_TILES: SimpleDeltaBlock = create("end_stone_large_tiles", BlockBehaviour.Properties.ofFullCopy(Blocks.END_STONE))
    val END_STONE_LARGE_TILES_STAIRS: SimpleDeltaStairBlock = createSimpleStairBlock("end_stone_large_tiles", END_STONE_LARGE_TILES)
    val END_STONE_LARGE_TILES_SLAB: SimpleDeltaSlabBlock = createSimpleSlabBlock("end_stone_large_tiles", END_STONE_LARGE_TILES)
    /**
     * Unlike the other end stone patterns here, this base copies Blocks.END_STONE_BRICKS rather
     * than Blocks.END_STONE, so it takes its behaviour from the brick block.
     */
    val END_STONE_RANDOM_BRICKS: SimpleDeltaBlock = create("end_stone_random_bricks", BlockBehaviour.Properties.ofFullCopy(Blocks.END_STONE_BRICKS))
    val END_STONE_RANDOM_BRICKS_STAIRS: SimpleDeltaStairBlock = createSimpleStairBlock("end_stone_random_bricks", END_STONE_RANDOM_BRICKS)
    val END_STONE_RANDOM_BRICKS_SLAB: SimpleDeltaSlabBlock = createSimpleSlabBlock("end_stone_random_bricks", END_STONE_RANDOM_BRICKS)
    val END_STONE_DIAGONAL_CROSS: SimpleDeltaBlock = create("end_stone_diagonal_cross", BlockBehaviour.Properties.ofFullCopy(Blocks.END_STONE))
    /**
     * Order matters here: this stair reads END_STONE_DIAGONAL_CROSS during initialization, so the
     * base line must stay above it.
     */
    val END_STONE_DIAGONAL_CROSS_STAIRS: SimpleDeltaStairBlock = createSimpleStairBlock("end_stone_diagonal_cross", END_STONE_DIAGONAL_CROSS)
    val END_STONE_DIAGONAL_CROSS_SLAB: SimpleDeltaSlabBlock = createSimpleSlabBlock("end_stone_diagonal_cross", END_STONE_DIAGONAL_CROSS)
    /**
     * A new pattern keeps the same three-line shape: a SimpleDeltaBlock from create, then a
     * SimpleDeltaStairBlock and a SimpleDeltaSlabBlock that take it as their base.
     */
    val END_STONE_VERTICAL_COLUMNS: SimpleDeltaBlock = create("end_stone_vertical_columns", BlockBehaviour.Properties.ofFullCopy(Blocks.END_STONE))
    val END_STONE_VERTICAL_COLUMNS_STAIRS: SimpleDeltaStairBlock = createSimpleStairBlock("end_stone_vertical_columns", END_STONE_VERTICAL_COLUMNS)
    val END_STONE_VERTICAL_COLUMNS_SLAB: SimpleDeltaSlabBlock = createSimpleSlabBlock("end_stone_vertical_columns", END_STONE_VERTICAL_COLUMNS)
    val END_STONE_LATTICE_GRID: SimpleDeltaBlock = create("end_stone_lattice_grid", BlockBehaviour.Properties.ofFullCopy(Blocks.END_STONE))
    val END_STONE_LATTICE_GRID_STAIRS: SimpleDeltaStairBlock = createSimpleStairBlock("end_stone_lattice_grid", END_STONE_LATTICE_GRID)
    val END_STONE_LATTICE_GRID_SLAB: SimpleDeltaSlabBlock = createSimpleSlabBlock("end_stone_lattice_grid", END_STONE_LATTICE_GRID)
    val END_STONE_HORIZONTAL_RIBS: SimpleDeltaBlock = create("end_stone_horizontal_ribs", BlockBehaviour.Properties.ofFullCopy(Blocks.END_STONE))
    val END_STONE_HORIZONTAL_RIBS_STAIRS: SimpleDeltaStairBlock = createSimpleStairBlock("end_stone_horizontal_ribs", END_STONE_HORIZONTAL_RIBS)
    val END_STONE_HORIZONTAL_RIBS_SLAB: SimpleDeltaSlabBlock = createSimpleSlabBlock("end_stone_horizontal_ribs", END_STONE_HORIZONTAL_RIBS)
    /**
     * From here on, each base copies Blocks.HONEYCOMB_BLOCK instead of end stone, so these
     * patterns share the vanilla honeycomb block's hardness and sound.
     */
    val HONEYCOMB_RINGS: SimpleDeltaBlock = create("honeycomb_rings", BlockBehaviour.Properties.ofFullCopy(Blocks.HONEYCOMB_BLOCK))
    val HONEYCOMB_RINGS_STAIRS: SimpleDeltaStairBlock = createSimpleStairBlock("honeycomb_rings", HONEYCOMB_RINGS)
    val HONEYCOMB_RINGS_SLAB: SimpleDeltaSlabBlock = createSimpleSlabBlock("honeycomb_rings", HONEYCOMB_RINGS)
    val HONEYCOMB_DIAGONAL_STRIPES: SimpleDeltaBlock = create("honeycomb_diagonal_stripes", BlockBehaviour.Properties.ofFullCopy(Blocks.HONEYCOMB_BLOCK))
    val HONEYCOMB_DIAGONAL_STRIPES_STAIRS: SimpleDeltaStairBlock = createSimpleStairBlock("honeycomb_diagonal_stripes", HONEYCOMB_DIAGONAL_STRIPES)
    val HONEYCOMB_DIAGONAL_STRIPES_SLAB: SimpleDeltaSlabBlock = createSimpleSlabBlock("honeycomb_diagonal_stripes", HONEYCOMB_DIAGONAL_STRIPES)
    val HONEYCOMB_CROSS: SimpleDeltaBlock = create("honeycomb_cross", BlockBehaviour.Properties.ofFullCopy(Blocks.HONEYCOMB_BLOCK))
    val HONEYCOMB_CROSS_STAIRS: SimpleDeltaStairBlock = createSimpleStairBlock("honeycomb_cross", HONEYCOMB_CROSS)
    val HONEYCOMB_CROSS_SLAB: SimpleDeltaSlabBlock = createSimpleSlabBlock("honeycomb_cross", HONEYCOMB_CROSS)
    val HONEYCOMB_HORIZONTAL_LINES: SimpleDeltaBlock = create("honeycomb_horizontal_lines", BlockBehaviour.Properties.ofFullCopy(Blocks.HONEYCOMB_BLOCK))
    val HONEYCOMB_HORIZONTAL_LINES_STAIRS: SimpleDeltaStairBlock = createSimpleStairBlock("honeycomb_horizontal_lines", HONEYCOMB_HORIZONTAL_LINES)
    val HONEYCOMB_HORIZONTAL_LINES_SLAB: SimpleDeltaSlabBlock = createSimpleSlabBlock("honeycomb_horizontal_lines", HONEYCOMB_HORIZONTAL_LINES)
    /**
     * Each pattern's constant name is its key in upper case, for example "honeycomb_pebbled" gives
     * HONEYCOMB_PEBBLED, which keeps a key easy to find from its field.
     */
    val HONEYCOMB_PEBBLED: SimpleDeltaBlock = create("honeycomb_pebbled", BlockBehaviour.Properties.ofFullCopy(Blocks.HONEYCOMB_BLOCK))
    val HONEYCOMB_PEBBLED_STAIRS: SimpleDeltaStairBlock = createSimpleStairBlock("honeycomb_pebbled", HONEYCOMB_PEBBLED)
    val HONEYCOMB_PEBBLED_SLAB: SimpleDeltaSlabBlock = createSimpleSlabBlock("honeycomb_pebbled", HONEYCOMB_PEBBLED)
    val HONEYCOMB_CHEVRON: SimpleDeltaBlock = create("honeycomb_chevron", BlockBehaviour.Properties.ofFullCopy(Blocks.HONEYCOMB_BLOCK))
    val HONEYCOMB_CHEVRON_STAIRS: SimpleDeltaStairBlock = createSimpleStairBlock("honeycomb_chevron", HONEYCOMB_CHEVRON)
    val HONEYCOMB_CHEVRON_SLAB: SimpleDeltaSlabBlock = createSimpleSlabBlock("honeycomb_chevron", HONEYCOMB_CHEVRON)
    val HONEYCOMB_GRID: SimpleDeltaBlock = create("honeycomb_grid", BlockBehaviour.Properties.ofFullCopy(Blocks.HONEYCOMB_BLOCK))
    val HONEYCOMB_GRID_STAIRS: SimpleDeltaStairBlock = createSimpleStairBlock("honeycomb_grid", HONEYCOMB_GRID)
    val HONEYCOMB_GRID_SLAB: SimpleDeltaSlabBlock = createSimpleSlabBlock("honeycomb_grid", HONEYCOMB_GRID)
    /**
     * This base follows the same honeycomb copy as the patterns above it.
     */
    val HONEYCOMB_STEPPED: SimpleDeltaBlock = create("honeycomb_stepped", BlockBehaviour.Properties.ofFullCopy(Blocks.HONEYCOMB_BLOCK))
    /**
     * The stair takes HONEYCOMB_STEPPED, declared just above, as its base, and it uses the same
     * key.
     */
    val HONEYCOMB_STEPPED_STAIRS: SimpleDeltaStairBlock = createSimpleStairBlock("honeycomb_stepped", HONEYCOMB_STEPPED)
}

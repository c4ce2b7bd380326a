/*
 * Declares the mod's items as properties of one singleton, each built by a block(...) or item(...)
 * call whose arguments range from none, through a named simulation option, to a DeltaBlocks entry,
 * a list of custom model data values, a renderer and item settings. Kotlin runs these initializers
 * top to bottom the first time DeltaItems is touched. Only the budding crystal attaches a use
 * action. That action applies in the BLOCK interact context and forwards world, user and hand to
 * CrystalTreeHarvest.harvest with false. Its text key is the block's translationKey with ".use"
 * appended, so a key "x" becomes "x.use".
 */
package dev.delta.deltamod.items

import net.minecraft.class_1792
import net.minecraft.class_2561

object DeltaItems {
    /**
     * Declared first because object properties initialize in order. An initializer placed above
     * this line that read or appended to ALL would find it still unset.
     */
    val ALL = mutableListOf<class_1792>()

    /**
     * These argument-free calls are identical, so nothing in the call itself tells one item from
     * another. Anything that differs must come from within block().
     */
    val CHISELED_CRYSTAL_BRICKS = block()
    val CRYSTAL_BRICKS = block()
    val CRYSTAL_GLASS = block()
    val CRYSTAL_SHARD_BLOCK = block()
    val FRAMED_CRYSTAL_GLASS = block()
    val RAW_CRYSTAL_BLOCK = block()
    val COBBLED_SAND = block()
    val DESERT_SAND_BRICKS = block()
    val CHISELED_DESERT_SANDSTONE = block()
    val CRYSTAL_INFUSED_CHISELED_DESERT_SANDSTONE = block()
    val SAND_BRICKS = block()
    val SAND_BRICK_WALL = block()
    val CRYSTAL_ORE = block()
    val DESERT_SANDSTONE = block()
    val DESERT_SANDSTONE_SLAB = block()
    val DESERT_SANDSTONE_STAIRS = block()
    val DESERT_SANDSTONE_WALL = block()
    val DESERT_SAND = block()
    val CRYSTAL_BRICK_SLAB = block()
    val CRYSTAL_BRICK_STAIRS = block()
    val CRYSTAL_BRICK_WALL = block()

    /**
     * Log and leaves pair their DeltaBlocks entry with string model data and
     * SimpleDeltaBlockItemRenderer. The leaves add a single 0.0f float after the string.
     */
    val CRYSTAL_TREE_LOG = block(DeltaBlocks.CRYSTAL_TREE_LOG, listOf(CustomModelDataString("tree_log")), SimpleDeltaBlockItemRenderer)
    val CRYSTAL_TREE_LEAVES = block(
        DeltaBlocks.CRYSTAL_TREE_LEAVES,
        listOf(CustomModelDataString("tree"), CustomModelDataFloats(0.0f)),
        SimpleDeltaBlockItemRenderer,
    )

    // Using the budding crystal on a block harvests the crystal tree
    val BUDDING_CRYSTAL = block(
        DeltaBlocks.BUDDING_CRYSTAL,
        listOf(CustomModelDataString("growing_crystal"), CustomModelDataFloats(0.0f)),
        SimpleDeltaBlockItemRenderer,
        DeltaItemSettings().fireResistant()
            .use(
                DeltaItemSettings.InteractContext.BLOCK,
                DeltaUse.create(class_2561.method_43471(DeltaBlocks.BUDDING_CRYSTAL.translationKey + ".use"))
                    .register { world, user, hand -> CrystalTreeHarvest.harvest(world, user, hand, false) },
            ),
    )
    /**
     * Built from a DeltaItem rather than a block, with fire-resistant settings and three floats of
     * model data. The declared SimpleDeltaItem type is what callers see for this property.
     */
    val RAW_CRYSTAL: SimpleDeltaItem = item(
        DeltaItem(DeltaItemSettings().fireResistant()),
        listOf(CustomModelDataFloats(0.0f, 0.0f, 1.0f)),
    )
    /**
     * The model data list is empty, but it still has to be passed, because the renderer and
     * settings that follow are given by position.
     */
    val POINTED_CRYSTAL = block(
        DeltaBlocks.POINTED_CRYSTAL,
        listOf(),
        SimpleDeltaBlockItemRenderer,
        DeltaItemSettings().fireResistant(),
    )
    /**
     * Naming collisionSim lets these calls skip the model data, renderer and settings parameters.
     * The first two also pass their DeltaBlocks entry. The later ones leave it out.
     */
    val FOREST_DIRT = block(DeltaBlocks.FOREST_DIRT, collisionSim = true)
    val JUNGLE_DIRT = block(DeltaBlocks.JUNGLE_DIRT, collisionSim = true)
    val MOSSY_JUNGLE_DIRT = block()
    val MOSSY_JUNGLE_DIRT_PATCH = block(collisionSim = true)

    val OASIS_STONE = block(collisionSim = true)
    val MOSSY_OASIS_STONE = block()
    /**
     * simSettings takes a SimulationSettingsFactory value in place of the collisionSim flag. The
     * moss block, nest, root and leaf carpet all use passThrough.
     */
    val OASIS_MOSS_BLOCK = block(simSettings = SimulationSettingsFactory.passThrough)
    val CHISELED_MOSSY_OASIS_STONE = block(collisionSim = true)

    val OASIS_NEST_BLOCK = block(simSettings = SimulationSettingsFactory.passThrough)
    val OASIS_NEST_ROOT = block(simSettings = SimulationSettingsFactory.passThrough)

    /**
     * Petals, flowers and grass pass an empty model data list with the renderer, while the forest
     * leaves and sprout below pass one 0.0f float.
     */
    val BLUE_PETALS = block(DeltaBlocks.BLUE_PETALS, listOf(), SimpleDeltaBlockItemRenderer)
    val ORANGE_PETALS = block(DeltaBlocks.ORANGE_PETALS, listOf(), SimpleDeltaBlockItemRenderer)
    val WHITE_PETALS = block(DeltaBlocks.WHITE_PETALS, listOf(), SimpleDeltaBlockItemRenderer)
    val PURPLE_PETALS = block(DeltaBlocks.PURPLE_PETALS, listOf(), SimpleDeltaBlockItemRenderer)
    val MARIGOLD = block(DeltaBlocks.MARIGOLD, listOf(), SimpleDeltaBlockItemRenderer)
    val LILY = block(DeltaBlocks.LILY, listOf(), SimpleDeltaBlockItemRenderer)
    val LAVENDER = block(DeltaBlocks.LAVENDER, listOf(), SimpleDeltaBlockItemRenderer)
    val OASIS_SHORT_GRASS = block(DeltaBlocks.OASIS_SHORT_GRASS, listOf(), SimpleDeltaBlockItemRenderer)

    val FOREST_MOSS_BLOCK = block()
    val FOREST_MOSS_CARPET = block(collisionSim = true)
    val FLOWERING_FOREST_MOSS_BLOCK = block()
    val FLOWERING_FOREST_MOSS_CARPET = block(collisionSim = true)

    val FOREST_SAND = block(collisionSim = true)
    val FOREST_COBBLESTONE = block(collisionSim = true)
    val MOSSY_FOREST_COBBLESTONE = block()
    val LEAF_CARPET = block(simSettings = SimulationSettingsFactory.passThrough)

    val FOREST_LOG = block()
    val MOSSY_FOREST_LOG = block()
    val FOREST_PLANKS = block()
    val FOREST_LEAVES = block(DeltaBlocks.FOREST_LEAVES, listOf(CustomModelDataFloats(0.0f)), SimpleDeltaBlockItemRenderer)
    val FLOWERING_FOREST_LEAVES = block(DeltaBlocks.FLOWERING_FOREST_LEAVES, listOf(CustomModelDataFloats(0.0f)), SimpleDeltaBlockItemRenderer)
    val STRIPPED_FOREST_LOG = block()

    /**
     * Vines combine the positional block, list and renderer with a named simSettings. They are the
     * only entries here that set both.
     */
    val FOREST_VINE = block(DeltaBlocks.FOREST_VINE, listOf(), SimpleDeltaBlockItemRenderer, simSettings = SimulationSettingsFactory.passThrough)
    val FLOWERING_FOREST_VINE = block(DeltaBlocks.FLOWERING_FOREST_VINE, listOf(), SimpleDeltaBlockItemRenderer, simSettings = SimulationSettingsFactory.passThrough)
    val FLOWERING_SHORT_GRASS = block(DeltaBlocks.FLOWERING_SHORT_GRASS, listOf(), SimpleDeltaBlockItemRenderer)
    val FOREST_SHORT_GRASS = block(DeltaBlocks.FOREST_SHORT_GRASS, listOf(), SimpleDeltaBlockItemRenderer)

    val FOREST_TREE_SPROUT = block(DeltaBlocks.FOREST_TREE_SPROUT, listOf(CustomModelDataFloats(0.0f)), SimpleDeltaBlockItemRenderer)
    val FOREST_PLANK_STAIRS = block()
    val FOREST_PLANK_SLAB = block()
    val PACKED_FOREST_SAND_STAIRS = block()
    val PACKED_FOREST_SAND_SLAB = block()
    val FOREST_TRAPDOOR = block()

    val DEEP_SEA_BLOCK = block(collisionSim = true)
    val DEEP_SEA_COBBLESTONE = block()
    val DEEP_SEA_MOSS = block()
    val GLOWING_DEEP_SEA_MOSS = block()
    val DEEP_SEA_FULL_MOSS = block(collisionSim = true)
    val GLOWING_DEEP_SEA_FULL_MOSS = block(collisionSim = true)
    /**
     * The lily pad and the two large crystals skip block() and wrap DeltaPlaceOnWaterBlockItem and
     * DeltaDoubleHighBlockItem instances in item(). method_7889 is given 16 for the lily pad and
     * 64 for both crystals.
     */
    val DEEP_SEA_LILY_PAD: SimpleDeltaPlaceOnWaterBlockItem = item(DeltaPlaceOnWaterBlockItem(class_1792.class_1793().method_7889(16), DeltaBlocks.DEEP_SEA_LILY_PAD))
    val DEEP_SEA_LILY = block(DeltaBlocks.DEEP_SEA_LILY, listOf(), SimpleDeltaBlockItemRenderer)
    val BLUE_MUSHROOM = block(DeltaBlocks.BLUE_MUSHROOM, listOf(), SimpleDeltaBlockItemRenderer)
    val PURPLE_MUSHROOM = block(DeltaBlocks.PURPLE_MUSHROOM, listOf(), SimpleDeltaBlockItemRenderer)
    /**
     * Unlike its neighbours, this passes only the block and leaves out the model data list and
     * renderer.
     */
    val DEEP_SEA_CRYSTAL_CLUSTER = block(DeltaBlocks.DEEP_SEA_CRYSTAL_CLUSTER)
    val CRYSTAL_GRASS = block(DeltaBlocks.CRYSTAL_GRASS, listOf(), SimpleDeltaBlockItemRenderer)
    val LARGE_BLUE_CRYSTAL: SimpleDeltaDoubleHighBlockItem = item(DeltaDoubleHighBlockItem(class_1792.class_1793().method_7889(64), DeltaBlocks.LARGE_BLUE_CRYSTAL))
    val LARGE_PURPLE_CRYSTAL: SimpleDeltaDoubleHighBlockItem = item(DeltaDoubleHighBlockItem(class_1792.class_1793().method_7889(64), DeltaBlocks.LARGE_PURPLE_CRYSTAL))

    /**
     * The bloom set uses only argument-free calls, like the crystal and sand blocks at the top.
     */
    val BLOOM_DIRT = block()
    val BLOOM_GRASS_BLOCK = block()
    val BLOOM_LOG = block()
    val STRIPPED_BLOOM_LOG = block()
    val BLOOM_PLANKS = block()
    val BLOOM_PLANK_STAIRS = block()
    val BLOOM_PLANK_SLAB = block()
    val BLOOM_LEAVES = block()
}

/*
 * Holds the mod's blocks as one Kotlin object whose vals are built eagerly, top to bottom, the
 * first time any field of DeltaBlocks is read. Most entries pass a material and sound to the
 * properties helper. Others build BlockBehaviour.Properties directly when they need more, such as
 * strength, random ticks, a tool requirement, a map colour or a light level. Stair entries take
 * the default state of a block that already exists, which ties their order to their base block.
 * Each field is one shared block instance, and nothing in the object changes after initialisation.
 */
package dev.delta.deltamod.blocks

import net.minecraft.world.level.block.SoundType
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.material.Material
import net.minecraft.world.level.material.MaterialColor

/**
 * Kotlin runs these initializers in declaration order, so an entry may only use fields declared
 * above it. Moving a stair above its base block would make the stair's initializer read a base
 * that has not been built yet.
 */
object DeltaBlocks {

    /**
     * The lightLevel lambda ignores the BlockState it receives and returns 1, so every state of
     * this block gives the same light. Block light runs from 0 to 15.
     */
    val CHISELED_CRYSTAL_BRICKS: SimpleDeltaBlock =
        SimpleDeltaBlock(properties(Material.STONE, SoundType.GLASS).lightLevel { 1 })

    val DESERT_SAND_BRICKS: DesertSandBricksBlock =
        DesertSandBricksBlock(properties(Material.STONE, SoundType.SAND))

    val COBBLED_SAND: CobbledDesertSandBlock =
        CobbledDesertSandBlock(properties(Material.STONE, SoundType.SAND))

    /**
     * strength with one argument sets both destroy time and explosion resistance to 0.3. The light
     * level of 4 matches FRAMED_CRYSTAL_GLASS, so the two glass variants light an area equally.
     */
    val CRYSTAL_GLASS: CrystalGlassBlock =
        CrystalGlassBlock(BlockBehaviour.Properties.of(Material.GLASS).strength(0.3F).sound(SoundType.GLASS).lightLevel { 4 })

    val CHISELED_DESERT_SANDSTONE: SimpleDeltaBlock =
        SimpleDeltaBlock(properties(Material.STONE, SoundType.SAND))

    val CRYSTAL_INFUSED_CHISELED_DESERT_SANDSTONE: CrystalInfusedChiseledDesertSandstoneBlock =
        CrystalInfusedChiseledDesertSandstoneBlock(properties(Material.STONE, SoundType.SAND))

    /**
     * strength(3f, 6f) gives a destroy time of 3 and an explosion resistance of 6. With
     * requiresCorrectToolForDrops, breaking the block without a suitable tool drops nothing.
     * randomTicks makes the game deliver random ticks to CrystalOreBlock.
     */
    val CRYSTAL_ORE: CrystalOreBlock = CrystalOreBlock(
        BlockBehaviour.Properties.of(Material.STONE)
            .sound(SoundType.DEEPSLATE)
            .requiresCorrectToolForDrops()
            .strength(3f, 6f)
            .lightLevel { 2 }
            .randomTicks()
    )

    /**
     * This entry sets no strength call, unlike the crystal glass and ore entries. Only its
     * material, sound and a constant light of 6 are set here.
     */
    val CRYSTAL_SHARD_BLOCK: SimpleDeltaBlock =
        SimpleDeltaBlock(BlockBehaviour.Properties.of(Material.AMETHYST).sound(SoundType.AMETHYST).lightLevel { 6 })

    val DESERT_SAND: DesertSandBlock =
        DesertSandBlock(properties(Material.SAND, SoundType.SAND))

    val FRAMED_CRYSTAL_GLASS: FramedCrystalGlassBlock =
        FramedCrystalGlassBlock(BlockBehaviour.Properties.of(Material.GLASS).strength(0.3F).sound(SoundType.GLASS).lightLevel { 4 })

    val RAW_CRYSTAL: SimpleDeltaBlock =
        SimpleDeltaBlock(BlockBehaviour.Properties.of(Material.AMETHYST).sound(SoundType.AMETHYST).lightLevel { 5 })

    val SAND_BRICKS: SimpleDeltaBlock =
        SimpleDeltaBlock(properties(Material.STONE, SoundType.SAND))

    val SAND_BRICK_WALL: SimpleDeltaWallBlock =
        SimpleDeltaWallBlock(properties(Material.STONE, SoundType.SAND))

    val SAND_BRICK_SLAB: SimpleDeltaSlabBlock =
        SimpleDeltaSlabBlock(properties(Material.STONE, SoundType.SAND))

    /**
     * The stair is built from SAND_BRICKS.defaultBlockState(), so SAND_BRICKS must be initialised
     * first. That is why it sits above this line.
     */
    val SAND_BRICK_STAIRS: SimpleDeltaStairBlock =
        SimpleDeltaStairBlock(SAND_BRICKS.defaultBlockState())

    /**
     * The log uses Material.LEAVES with amethyst sound rather than a wood material. Material
     * choice affects behaviour the game keys on material, such as how it is mined or replaced.
     */
    val CRYSTAL_TREE_LOG: CrystalTreeLogBlock =
        CrystalTreeLogBlock(properties(Material.LEAVES, SoundType.AMETHYST))

    val CRYSTAL_TREE_LEAVES: SimpleDeltaBlock =
        SimpleDeltaBlock(properties(Material.LEAVES, SoundType.AMETHYST))

    /**
     * Unlike RAW_CRYSTAL, this block needs the correct tool to drop anything and has a strength of
     * 1.5. It also gets random ticks, so BuddingCrystalBlock's tick handling is invoked.
     */
    val BUDDING_CRYSTAL: BuddingCrystalBlock =
        BuddingCrystalBlock(BlockBehaviour.Properties.of(Material.AMETHYST).requiresCorrectToolForDrops().strength(1.5F).sound(SoundType.AMETHYST).randomTicks().lightLevel { 3 })

    val DESERT_SANDSTONE: SimpleDeltaBlock =
        SimpleDeltaBlock(properties(Material.STONE, SoundType.SAND))

    val DESERT_SANDSTONE_SLAB: SimpleDeltaSlabBlock =
        SimpleDeltaSlabBlock(properties(Material.STONE, SoundType.SAND))

    /**
     * The stair depends on DESERT_SANDSTONE's default state, which is declared three entries
     * above.
     */
    val DESERT_SANDSTONE_STAIRS: SimpleDeltaStairBlock =
        SimpleDeltaStairBlock(DESERT_SANDSTONE.defaultBlockState())

    val DESERT_SANDSTONE_WALL: SimpleDeltaWallBlock =
        SimpleDeltaWallBlock(properties(Material.STONE, SoundType.SAND))

    /**
     * The crystal brick family repeats the same material, glass sound and light level 1 on the
     * block, slab and wall. The stair inherits its look from CRYSTAL_BRICKS' state. A change to
     * one of these should be copied to the others to keep them consistent.
     */
    val CRYSTAL_BRICKS: SimpleDeltaBlock =
        SimpleDeltaBlock(properties(Material.STONE, SoundType.GLASS).lightLevel { 1 })
    val CRYSTAL_BRICK_SLAB: SimpleDeltaSlabBlock =
        SimpleDeltaSlabBlock(properties(Material.STONE, SoundType.GLASS).lightLevel { 1 })
    val CRYSTAL_BRICK_STAIRS: SimpleDeltaStairBlock =
        SimpleDeltaStairBlock(CRYSTAL_BRICKS.defaultBlockState())
    val CRYSTAL_BRICK_WALL: SimpleDeltaWallBlock =
        SimpleDeltaWallBlock(properties(Material.STONE, SoundType.GLASS).lightLevel { 1 })

    val POINTED_CRYSTAL: PointedCrystalBlock =
        PointedCrystalBlock(BlockBehaviour.Properties.of(Material.AMETHYST).sound(SoundType.AMETHYST).lightLevel { 6 })

    val FOREST_DIRT: SimpleDeltaBlock =
        SimpleDeltaBlock(properties(Material.DIRT, SoundType.GRAVEL))

    val JUNGLE_DIRT: SimpleDeltaBlock =
        SimpleDeltaBlock(properties(Material.DIRT, SoundType.GRAVEL))
    val MOSSY_JUNGLE_DIRT: SimpleDeltaBlock =
        SimpleDeltaBlock(properties(Material.DIRT, SoundType.GRAVEL))
    /**
     * The patch shares its material and sound with the dirt blocks above but uses the carpet block
     * class.
     */
    val MOSSY_JUNGLE_DIRT_PATCH: SimpleDeltaCarpetBlock =
        SimpleDeltaCarpetBlock(properties(Material.DIRT, SoundType.GRAVEL))

    val OASIS_STONE: SimpleDeltaBlock =
        SimpleDeltaBlock(properties(Material.STONE, SoundType.STONE))
    val MOSSY_OASIS_STONE: SimpleDeltaBlock =
        SimpleDeltaBlock(properties(Material.STONE, SoundType.STONE))
    val OASIS_MOSS_BLOCK: SimpleDeltaBlock =
        SimpleDeltaBlock(properties(Material.MOSS, SoundType.MOSS))
    val CHISELED_MOSSY_OASIS_STONE: SimpleDeltaBlock =
        SimpleDeltaBlock(properties(Material.STONE, SoundType.STONE))
    /**
     * The nest block and root use Material.WOOD with the nether-roots sound.
     */
    val OASIS_NEST_BLOCK: SimpleDeltaBlock =
        SimpleDeltaBlock(properties(Material.WOOD, SoundType.NETHER_ROOTS))
    val OASIS_NEST_ROOT: SimpleDeltaBlock =
        SimpleDeltaBlock(properties(Material.WOOD, SoundType.NETHER_ROOTS))

    /**
     * All four petal carpets share identical properties. They are separate instances only so each
     * can be a distinct block.
     */
    val BLUE_PETALS: SimpleDeltaCarpetBlock =
        SimpleDeltaCarpetBlock(properties(Material.GRASS, SoundType.MOSS_CARPET))
    val ORANGE_PETALS: SimpleDeltaCarpetBlock =
        SimpleDeltaCarpetBlock(properties(Material.GRASS, SoundType.MOSS_CARPET))
    val WHITE_PETALS: SimpleDeltaCarpetBlock =
        SimpleDeltaCarpetBlock(properties(Material.GRASS, SoundType.MOSS_CARPET))
    val PURPLE_PETALS: SimpleDeltaCarpetBlock =
        SimpleDeltaCarpetBlock(properties(Material.GRASS, SoundType.MOSS_CARPET))

    /**
     * The second argument to Properties.of sets the map colour. noCollission lets entities walk
     * through. instabreak sets destroy time to zero. noOcclusion stops the flower hiding
     * neighbouring faces. OffsetType.XZ shifts the model horizontally by an amount derived from
     * its position, so a row of flowers is not grid-aligned.
     */
    val MARIGOLD: SimpleDeltaFlowerBlock =
        SimpleDeltaFlowerBlock(deltamod.OASIS_HELL, BlockBehaviour.Properties.of(Material.PLANT, MaterialColor.TERRACOTTA_ORANGE).noCollission().instabreak().sound(SoundType.GRASS).noOcclusion().offsetType(BlockBehaviour.OffsetType.XZ))
    val LILY: SimpleDeltaFlowerBlock =
        SimpleDeltaFlowerBlock(deltamod.OASIS_HELL, BlockBehaviour.Properties.of(Material.PLANT, MaterialColor.TERRACOTTA_GRAY).noCollission().instabreak().sound(SoundType.GRASS).noOcclusion().offsetType(BlockBehaviour.OffsetType.XZ))
    val LAVENDER: SimpleDeltaFlowerBlock =
        SimpleDeltaFlowerBlock(deltamod.OASIS_HELL, BlockBehaviour.Properties.of(Material.PLANT, MaterialColor.TERRACOTTA_PURPLE).noCollission().instabreak().sound(SoundType.GRASS).noOcclusion().offsetType(BlockBehaviour.OffsetType.XZ))
    val OASIS_SHORT_GRASS: SimpleDeltaBushBlock =
        SimpleDeltaBushBlock(properties(Material.PLANT, SoundType.GRASS))

    /**
     * The forest moss blocks and carpets below use Material.SAND with sand sound, unlike
     * OASIS_MOSS_BLOCK, which uses Material.MOSS.
     */
    val FOREST_MOSS_BLOCK: SimpleDeltaBlock =
        SimpleDeltaBlock(properties(Material.SAND, SoundType.SAND))

    val FOREST_MOSS_CARPET: SimpleDeltaCarpetBlock =
        SimpleDeltaCarpetBlock(properties(Material.SAND, SoundType.SAND))

    val FLOWERING_FOREST_MOSS_BLOCK: SimpleDeltaBlock =
        SimpleDeltaBlock(properties(Material.SAND, SoundType.SAND))

    val FLOWERING_FOREST_MOSS_CARPET: SimpleDeltaCarpetBlock =
        SimpleDeltaCarpetBlock(properties(Material.SAND, SoundType.SAND))

    val FOREST_COBBLESTONE: SimpleDeltaBlock =
        SimpleDeltaBlock(properties(Material.STONE, SoundType.GRAVEL))

    val MOSSY_FOREST_COBBLESTONE: SimpleDeltaBlock =
        SimpleDeltaBlock(properties(Material.STONE, SoundType.GRAVEL))

    val FOREST_SAND: ForestSandBlock =
        ForestSandBlock(properties(Material.SAND, SoundType.SAND))

    val LEAF_CARPET: SimpleDeltaCarpetBlock =
        SimpleDeltaCarpetBlock(properties(Material.LEAVES, SoundType.GRASS))

    /**
     * The plain, mossy and stripped forest logs share the same wood properties and differ only by
     * instance.
     */
    val FOREST_LOG: SimpleDeltaLogBlock =
        SimpleDeltaLogBlock(properties(Material.WOOD, SoundType.WOOD))

    val FOREST_PLANKS: SimpleDeltaBlock =
        SimpleDeltaBlock(properties(Material.WOOD, SoundType.WOOD))

    val MOSSY_FOREST_LOG: SimpleDeltaLogBlock =
        SimpleDeltaLogBlock(properties(Material.WOOD, SoundType.WOOD))

    val FOREST_LEAVES: SimpleDeltaLeavesBlock =
        SimpleDeltaLeavesBlock(properties(Material.LEAVES, SoundType.GRASS))

    val FLOWERING_FOREST_LEAVES: SimpleDeltaLeavesBlock =
        SimpleDeltaLeavesBlock(properties(Material.LEAVES, SoundType.GRASS))

    val STRIPPED_FOREST_LOG: SimpleDeltaLogBlock =
        SimpleDeltaLogBlock(properties(Material.WOOD, SoundType.WOOD))

    val FOREST_VINE: SimpleDeltaVineBlock =
        SimpleDeltaVineBlock(properties(Material.PLANT, SoundType.VINE))

    val FLOWERING_FOREST_VINE: SimpleDeltaVineBlock =
        SimpleDeltaVineBlock(properties(Material.PLANT, SoundType.VINE))

    val FLOWERING_SHORT_GRASS: SimpleDeltaBushBlock =
        SimpleDeltaBushBlock(properties(Material.PLANT, SoundType.GRASS))

    val FOREST_SHORT_GRASS: SimpleDeltaBushBlock =
        SimpleDeltaBushBlock(properties(Material.PLANT, SoundType.GRASS))

    /**
     * REPLACEABLE_PLANT lets the sprout be overwritten when another block is placed into its
     * space. randomTicks makes the game deliver random ticks to ForestTreeSprout. AZALEA supplies
     * the break and step sounds.
     */
    val FOREST_TREE_SPROUT: ForestTreeSprout =
        ForestTreeSprout(BlockBehaviour.Properties.of(Material.REPLACEABLE_PLANT, MaterialColor.TERRACOTTA_GREEN)
            .noCollission().randomTicks().instabreak().sound(SoundType.AZALEA).noOcclusion())

    val FOREST_PLANK_STAIRS: SimpleDeltaStairBlock =
        SimpleDeltaStairBlock(FOREST_PLANKS.defaultBlockState())

    val FOREST_PLANK_SLAB: SimpleDeltaSlabBlock =
        SimpleDeltaSlabBlock(properties(Material.WOOD, SoundType.WOOD))

    /**
     * The stair takes FOREST_SAND's default state, so FOREST_SAND must remain declared above this
     * line.
     */
    val PACKED_FOREST_SAND_STAIRS: SimpleDeltaStairBlock =
        SimpleDeltaStairBlock(FOREST_SAND.defaultBlockState())
    val PACKED_FOREST_SAND_SLAB: SimpleDeltaSlabBlock =
        SimpleDeltaSlabBlock(properties(Material.STONE, SoundType.SAND))

    val FOREST_TRAPDOOR: SimpleDeltaTrapdoorBlock =
        SimpleDeltaTrapdoorBlock(properties(Material.WOOD, SoundType.WOOD))

    val DEEP_SEA_BLOCK: SimpleDeltaBlock =
        SimpleDeltaBlock(properties(Material.STONE, SoundType.STONE))

    val DEEP_SEA_COBBLESTONE: SimpleDeltaBlock =
        SimpleDeltaBlock(properties(Material.STONE, SoundType.STONE))

    /**
     * strength(0.1F) makes the moss break almost at once. randomTicks is set here and on the
     * glowing variant, but not on the two full moss blocks below.
     */
    val DEEP_SEA_MOSS_BLOCK: SimpleDeltaBlock =
        SimpleDeltaBlock(BlockBehaviour.Properties.of(Material.MOSS).strength(0.1F).sound(SoundType.MOSS).randomTicks())

    /**
     * This entry is identical to DEEP_SEA_MOSS_BLOCK apart from its constant light level of 8.
     */
    val GLOWING_DEEP_SEA_MOSS_BLOCK: SimpleDeltaBlock =
        SimpleDeltaBlock(BlockBehaviour.Properties.of(Material.MOSS).strength(0.1F).sound(SoundType.MOSS).lightLevel { 8 }.randomTicks())

    val DEEP_SEA_FULL_MOSS_BLOCK: SimpleDeltaBlock =
        SimpleDeltaBlock(properties(Material.MOSS, SoundType.MOSS))

    val GLOWING_DEEP_SEA_FULL_MOSS_BLOCK: SimpleDeltaBlock =
        SimpleDeltaBlock(properties(Material.MOSS, SoundType.MOSS).lightLevel { 8 })

    /**
     * The lily pad combines Material.NETHER_WOOD, tuff sound and a strength of 0.5 for both
     * destroy time and resistance.
     */
    val DEEP_SEA_LILY_PAD: SimpleWaterLilyBlock =
        SimpleWaterLilyBlock(BlockBehaviour.Properties.of(Material.NETHER_WOOD).sound(SoundType.TUFF).strength(0.5F))

    /**
     * The lily has no collision, breaks instantly, gives light 4 and receives random ticks for
     * DeepSeaLilyBlock.
     */
    val DEEP_SEA_LILY: DeepSeaLilyBlock =
        DeepSeaLilyBlock(BlockBehaviour.Properties.of(Material.PLANT).instabreak().randomTicks().sound(SoundType.AZALEA).noCollission().lightLevel { 4 })

    /**
     * The blue and purple mushrooms share identical properties, including light 1. Only their
     * instances differ.
     */
    val BLUE_MUSHROOM: DeepSeaMushroomBlock =
        DeepSeaMushroomBlock(BlockBehaviour.Properties.of(Material.PLANT).instabreak().sound(SoundType.AZALEA).noCollission().lightLevel { 1 })

    val PURPLE_MUSHROOM: DeepSeaMushroomBlock =
        DeepSeaMushroomBlock(BlockBehaviour.Properties.of(Material.PLANT).instabreak().sound(SoundType.AZALEA).noCollission().lightLevel { 1 })

    val DEEP_SEA_CRYSTAL_CLUSTER: DeepSeaCrystalClusterBlock =
        DeepSeaCrystalClusterBlock(BlockBehaviour.Properties.of(Material.AMETHYST).sound(SoundType.AMETHYST).lightLevel { 4 })

    val CRYSTAL_GRASS: SimpleDeltaBushBlock =
        SimpleDeltaBushBlock(BlockBehaviour.Properties.of(Material.AMETHYST).sound(SoundType.AMETHYST).instabreak().noCollission().lightLevel { 6 })

    /**
     * At light level 8, this block ties with the glowing moss for the brightest constant light in
     * the object.
     */
    val LARGE_BLUE_CRYSTAL: LargeCrystalBlock =
        LargeCrystalBlock(BlockBehaviour.Properties.of(Material.AMETHYST).sound(SoundType.AMETHYST).lightLevel { 8 })
}

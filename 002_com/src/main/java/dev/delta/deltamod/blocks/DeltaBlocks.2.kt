/*
 * Creates every custom block as a constant on one Kotlin object. Each constant gets a string id
 * and a new block instance, and the pair is passed to register. Most instances take properties
 * that class_4970.class_2251.method_9630 copies from an existing class_2246 block, sometimes
 * changed by further chained calls, along with that block or its method_9564() result. Others use
 * their own no-argument constructors. Object properties initialize from top to bottom, so every
 * entry that takes an earlier constant relies on the order of declarations here, and all the
 * register calls run together when the object is first accessed.
 */
package dev.delta.deltamod.blocks

import net.minecraft.class_2246
import net.minecraft.class_2498
import net.minecraft.class_4970
import net.minecraft.class_8177

/**
 * Kotlin initializes an object's properties once, in the JVM static initializer, on first access
 * to DeltaBlocks. No block here exists until some other code references this object. If any
 * constructor or register call throws, initialization fails for the whole object. The first access
 * then raises ExceptionInInitializerError, and every later access raises NoClassDefFoundError, so
 * no constant stays usable.
 */
object DeltaBlocks {

    // ══════════════════════════════════════════════════════════════════
    // Crystal & Desert Blocks
    // ══════════════════════════════════════════════════════════════════

    val CHISELED_CRYSTAL_BRICKS: SimpleDeltaBlock = register("chiseled_crystal_bricks",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10297), class_2246.field_10297.method_9564()))
    /**
     * DesertSandBricksBlock is built with no arguments, so its properties are set inside its own
     * class rather than copied here. The same is true of every other no-argument constructor in
     * this object, such as CobbledDesertSandBlock, CrystalGlassBlock and CrystalOreBlock.
     */
    val DESERT_SAND_BRICKS: DesertSandBricksBlock = register("desert_sand_bricks", DesertSandBricksBlock())
    /**
     * The id "cobbled_sand" is a separate literal, unlike the property name COBBLED_SAND or the
     * class name CobbledDesertSandBlock. Only the literal goes to register, so renaming the
     * property or the class leaves that argument unchanged, while editing the string changes it.
     */
    val COBBLED_SAND: CobbledDesertSandBlock = register("cobbled_sand", CobbledDesertSandBlock())
    /**
     * CrystalGlassBlock is also used for GLIMMERING_GLASS further down. Each register call
     * receives its own new instance, so the two constants hold different objects of the same
     * class.
     */
    val CRYSTAL_GLASS: CrystalGlassBlock = register("crystal_glass", CrystalGlassBlock())
    /**
     * A SimpleDeltaBlock takes two values built from one class_2246 block: the properties that
     * method_9630 copies from it, and the result of its method_9564(). Here both come from
     * class_2246.field_10292, the same block whose copied properties feed the next entry.
     */
    val CHISELED_DESERT_SANDSTONE: SimpleDeltaBlock = register("chiseled_desert_sandstone",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10292), class_2246.field_10292.method_9564()))
    /**
     * Unlike SimpleDeltaBlock, this constructor takes only the copied properties of
     * class_2246.field_10292, with no second block value.
     */
    val CRYSTAL_INFUSED_CHISELED_DESERT_SANDSTONE: CrystalInfusedChiseledDesertSandstoneBlock = register(
        "crystal_infused_chiseled_desert_sandstone",
        CrystalInfusedChiseledDesertSandstoneBlock(class_4970.class_2251.method_9630(class_2246.field_10292)))
    /**
     * CrystalOreBlock takes no arguments, so its properties are not set in this object. Changing
     * them means editing that class, not this line.
     */
    val CRYSTAL_ORE: CrystalOreBlock = register("crystal_ore", CrystalOreBlock())
    val CRYSTAL_SHARD_BLOCK: SimpleDeltaBlock = register("crystal_shard_block",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10135), class_2246.field_10135.method_9564()))
    /**
     * DESERT_SAND uses a no-argument DesertSandBlock. It is a different class from DeltaSandBlock,
     * which GLIMMERING_SAND and COSMIC_SAND use later.
     */
    val DESERT_SAND: DesertSandBlock = register("desert_sand", DesertSandBlock())
    /**
     * FramedCrystalGlassBlock is a separate class from CrystalGlassBlock, so the framed and plain
     * glass do not share a constructor here.
     */
    val FRAMED_CRYSTAL_GLASS: FramedCrystalGlassBlock = register("framed_crystal_glass", FramedCrystalGlassBlock())
    /**
     * The property is named RAW_CRYSTAL, but the literal passed to register is
     * "raw_crystal_block". Any lookup by id must use the string, not the property name.
     */
    val RAW_CRYSTAL: SimpleDeltaBlock = register("raw_crystal_block",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10135), class_2246.field_10135.method_9564()))
    val SAND_BRICKS: SimpleDeltaBlock = register("sand_bricks",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10361), class_2246.field_10361.method_9564()))
    /**
     * A SimpleDeltaWallBlock takes the copied properties and the class_2246 block itself, not its
     * method_9564() result. Here both come from class_2246.field_10630, the same block
     * DESERT_SANDSTONE_WALL uses below.
     */
    val SAND_BRICK_WALL: SimpleDeltaWallBlock = register("sand_brick_wall",
        SimpleDeltaWallBlock(class_4970.class_2251.method_9630(class_2246.field_10630), class_2246.field_10630))
    val CRYSTAL_TREE_LOG: CrystalTreeLogBlock = register("crystal_tree_log", CrystalTreeLogBlock())
    /**
     * Although it is named as leaves, this is a plain SimpleDeltaBlock that copies
     * class_2246.field_10135, the same source as CRYSTAL_SHARD_BLOCK and RAW_CRYSTAL. The other
     * leaf entries use SimpleDeltaLeavesBlock.
     */
    val CRYSTAL_TREE_LEAVES: SimpleDeltaBlock = register("crystal_tree_leaves",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10135), class_2246.field_10135.method_9564()))
    /**
     * BuddingCrystalBlock and PointedCrystalBlock both take no arguments here, so their properties
     * are set inside their own classes.
     */
    val BUDDING_CRYSTAL: BuddingCrystalBlock = register("budding_crystal", BuddingCrystalBlock())
    val DESERT_SANDSTONE: SimpleDeltaBlock = register("desert_sandstone",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_9979), class_2246.field_9979.method_9564()))
    /**
     * A slab, like a wall, takes properties copied from a class_2246 block plus that same block
     * object. Here both arguments name class_2246.field_10007, which PACKED_FOREST_SAND_SLAB also
     * uses.
     */
    val DESERT_SANDSTONE_SLAB: SimpleDeltaSlabBlock = register("desert_sandstone_slab",
        SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10007), class_2246.field_10007))
    /**
     * SimpleDeltaStairBlock takes the DESERT_SANDSTONE instance declared above, not copied
     * properties. If this line were moved above that declaration, the parent would be read before
     * it is initialized. The second argument is a class_2246 block, class_2246.field_10142.
     */
    val DESERT_SANDSTONE_STAIRS: SimpleDeltaStairBlock = register("desert_sandstone_stairs",
        SimpleDeltaStairBlock(DESERT_SANDSTONE, class_2246.field_10142))
    val DESERT_SANDSTONE_WALL: SimpleDeltaWallBlock = register("desert_sandstone_wall",
        SimpleDeltaWallBlock(class_4970.class_2251.method_9630(class_2246.field_10630), class_2246.field_10630))
    val CRYSTAL_BRICKS: SimpleDeltaBlock = register("crystal_bricks",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10006), class_2246.field_10006.method_9564()))
    val CRYSTAL_BRICK_SLAB: SimpleDeltaSlabBlock = register("crystal_brick_slab",
        SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10236), class_2246.field_10236))
    /**
     * This follows the same parent-first rule: CRYSTAL_BRICKS must stay declared above, because
     * its instance is the stair's first argument. class_2246.field_10190 is the second.
     */
    val CRYSTAL_BRICK_STAIRS: SimpleDeltaStairBlock = register("crystal_brick_stairs",
        SimpleDeltaStairBlock(CRYSTAL_BRICKS, class_2246.field_10190))
    /**
     * The crystal brick wall copies class_2246.field_10530, while the sand brick wall and the
     * desert sandstone wall above both use class_2246.field_10630.
     */
    val CRYSTAL_BRICK_WALL: SimpleDeltaWallBlock = register("crystal_brick_wall",
        SimpleDeltaWallBlock(class_4970.class_2251.method_9630(class_2246.field_10530), class_2246.field_10530))
    /**
     * PointedCrystalBlock takes no arguments, which ends the crystal and desert group.
     */
    val POINTED_CRYSTAL: PointedCrystalBlock = register("pointed_crystal", PointedCrystalBlock())

    // ══════════════════════════════════════════════════════════════════
    // Oasis Blocks
    // ══════════════════════════════════════════════════════════════════

    val FOREST_DIRT: SimpleDeltaBlock = register("forest_dirt",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10566), class_2246.field_10566.method_9564()))
    /**
     * FOREST_DIRT and JUNGLE_DIRT copy class_2246.field_10566, as do BLOOM_DIRT, STARDUST_SOIL,
     * COSMIC_DIRT and ANCIENT_GROVE_DIRT further down. In this object these entries differ only by
     * id.
     */
    val JUNGLE_DIRT: SimpleDeltaBlock = register("jungle_dirt",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10566), class_2246.field_10566.method_9564()))
    /**
     * MOSSY_JUNGLE_DIRT, MOSSY_OASIS_STONE and OASIS_MOSS_BLOCK all copy class_2246.field_28681
     * and pass its method_9564() result. The moss blocks in later groups do the same.
     */
    val MOSSY_JUNGLE_DIRT: SimpleDeltaBlock = register("mossy_jungle_dirt",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_28681), class_2246.field_28681.method_9564()))
    /**
     * A SimpleDeltaCarpetBlock takes copied properties and the class_2246 block. This patch has no
     * method_22488() call, unlike the petal carpets below. Both start from class_2246.field_28680
     * but end with differently configured properties.
     */
    val MOSSY_JUNGLE_DIRT_PATCH: SimpleDeltaCarpetBlock = register("mossy_jungle_dirt_patch",
        SimpleDeltaCarpetBlock(class_4970.class_2251.method_9630(class_2246.field_28680), class_2246.field_28680))
    val OASIS_STONE: SimpleDeltaBlock = register("oasis_stone",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10340), class_2246.field_10340.method_9564()))
    val MOSSY_OASIS_STONE: SimpleDeltaBlock = register("mossy_oasis_stone",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_28681), class_2246.field_28681.method_9564()))
    val OASIS_MOSS_BLOCK: SimpleDeltaBlock = register("oasis_moss_block",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_28681), class_2246.field_28681.method_9564()))
    /**
     * CHISELED_MOSSY_OASIS_STONE copies class_2246.field_10552, the same block that
     * ChiseledCycloneStoneBlock, ANCIENT_GROVE_CHISELED_BRICKS and DUNGEON_CORNER use.
     */
    val CHISELED_MOSSY_OASIS_STONE: SimpleDeltaBlock = register("chiseled_mossy_oasis_stone",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10552), class_2246.field_10552.method_9564()))
    /**
     * OASIS_NEST_BLOCK and OASIS_NEST_ROOT are built identically from class_2246.field_10126, as
     * is GLIMMERING_TREE_BLOCK later, so only their ids set them apart here.
     */
    val OASIS_NEST_BLOCK: SimpleDeltaBlock = register("oasis_nest_block",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10126), class_2246.field_10126.method_9564()))
    val OASIS_NEST_ROOT: SimpleDeltaBlock = register("oasis_nest_root",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10126), class_2246.field_10126.method_9564()))

    // ── Oasis Carpets ──

    val BLUE_PETALS: SimpleDeltaCarpetBlock = register("blue_petals",
        SimpleDeltaCarpetBlock(class_4970.class_2251.method_9630(class_2246.field_28680).method_22488(), class_2246.field_28680))
    /**
     * The four petal carpets differ only in id. Each one appends method_22488() to the properties
     * copied from class_2246.field_28680 and passes class_2246.field_28680 as the block argument.
     */
    val ORANGE_PETALS: SimpleDeltaCarpetBlock = register("orange_petals",
        SimpleDeltaCarpetBlock(class_4970.class_2251.method_9630(class_2246.field_28680).method_22488(), class_2246.field_28680))
    val WHITE_PETALS: SimpleDeltaCarpetBlock = register("white_petals",
        SimpleDeltaCarpetBlock(class_4970.class_2251.method_9630(class_2246.field_28680).method_22488(), class_2246.field_28680))
    val PURPLE_PETALS: SimpleDeltaCarpetBlock = register("purple_petals",
        SimpleDeltaCarpetBlock(class_4970.class_2251.method_9630(class_2246.field_28680).method_22488(), class_2246.field_28680))

    // ── Oasis Flowers ──

    val MARIGOLD: SimpleDeltaFlowerBlock = register("marigold",
        SimpleDeltaFlowerBlock(
            class_4970.class_2251.method_9630(class_2246.field_10182),
            class_2246.field_10182, setOf(MOSSY_OASIS_STONE)))
    /**
     * The third argument is a set with one element, the MOSSY_OASIS_STONE instance. That property
     * must stay declared above these flowers so that the set holds an initialized block.
     * FLORIZIM_FLOWER and others pass only two arguments, so the constructor also accepts a form
     * without the set.
     */
    val LILY: SimpleDeltaFlowerBlock = register("lily",
        SimpleDeltaFlowerBlock(
            class_4970.class_2251.method_9630(class_2246.field_10182),
            class_2246.field_10182, setOf(MOSSY_OASIS_STONE)))
    val LAVENDER: SimpleDeltaFlowerBlock = register("lavender",
        SimpleDeltaFlowerBlock(
            class_4970.class_2251.method_9630(class_2246.field_10182),
            class_2246.field_10182, setOf(MOSSY_OASIS_STONE)))
    /**
     * SimpleDeltaBushBlock also takes an optional set. This entry passes MOSSY_OASIS_STONE, while
     * the later bushes call the no-argument form.
     */
    val OASIS_SHORT_GRASS: SimpleDeltaBushBlock = register("oasis_short_grass",
        SimpleDeltaBushBlock(setOf(MOSSY_OASIS_STONE)))

    // ══════════════════════════════════════════════════════════════════
    // Forest Blocks
    // ══════════════════════════════════════════════════════════════════

    val FOREST_MOSS_BLOCK: SimpleDeltaBlock = register("forest_moss_block",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_28681), class_2246.field_28681.method_9564()))
    val FOREST_MOSS_CARPET: SimpleDeltaCarpetBlock = register("forest_moss_carpet",
        SimpleDeltaCarpetBlock(class_4970.class_2251.method_9630(class_2246.field_28680), class_2246.field_28680))
    /**
     * The flowering moss block and carpet are built exactly like the plain pair above them, from
     * class_2246.field_28681 and class_2246.field_28680, so only their ids differ here.
     */
    val FLOWERING_FOREST_MOSS_BLOCK: SimpleDeltaBlock = register("flowering_forest_moss_block",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_28681), class_2246.field_28681.method_9564()))
    val FLOWERING_FOREST_MOSS_CARPET: SimpleDeltaCarpetBlock = register("flowering_forest_moss_carpet",
        SimpleDeltaCarpetBlock(class_4970.class_2251.method_9630(class_2246.field_28680), class_2246.field_28680))
    val FOREST_COBBLESTONE: SimpleDeltaBlock = register("forest_cobblestone",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10445), class_2246.field_10445.method_9564()))
    /**
     * MOSSY_FOREST_COBBLESTONE copies class_2246.field_9989, unlike the plain cobblestones, which
     * use class_2246.field_10445. RUIN_RUBBLE shares this source.
     */
    val MOSSY_FOREST_COBBLESTONE: SimpleDeltaBlock = register("mossy_forest_cobblestone",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_9989), class_2246.field_9989.method_9564()))
    /**
     * The ForestSandBlock instance is also the parent of PACKED_FOREST_SAND_STAIRS, so this
     * declaration has to stay above that stair entry.
     */
    val FOREST_SAND: ForestSandBlock = register("forest_sand", ForestSandBlock())
    val LEAF_CARPET: SimpleDeltaCarpetBlock = register("leaf_carpet",
        SimpleDeltaCarpetBlock(class_4970.class_2251.method_9630(class_2246.field_28680).method_22488(), class_2246.field_28680))
    /**
     * SimpleDeltaLogBlock takes only a class_2246 block, with no copied properties. The plain and
     * mossy forest logs both pass class_2246.field_10431, while the stripped logs pass
     * class_2246.field_10519.
     */
    val FOREST_LOG: SimpleDeltaLogBlock = register("forest_log", SimpleDeltaLogBlock(class_2246.field_10431))
    val FOREST_PLANKS: SimpleDeltaBlock = register("forest_planks",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10161), class_2246.field_10161.method_9564()))
    val MOSSY_FOREST_LOG: SimpleDeltaLogBlock = register("mossy_forest_log", SimpleDeltaLogBlock(class_2246.field_10431))
    /**
     * A SimpleDeltaLeavesBlock takes the copied properties of class_2246.field_10503 plus that
     * block. Every leaves entry built with this class uses the same source, so only the id tells
     * them apart.
     */
    val FOREST_LEAVES: SimpleDeltaLeavesBlock = register("forest_leaves",
        SimpleDeltaLeavesBlock(class_4970.class_2251.method_9630(class_2246.field_10503), class_2246.field_10503))
    val FLOWERING_FOREST_LEAVES: SimpleDeltaLeavesBlock = register("flowering_forest_leaves",
        SimpleDeltaLeavesBlock(class_4970.class_2251.method_9630(class_2246.field_10503), class_2246.field_10503))
    val STRIPPED_FOREST_LOG: SimpleDeltaLogBlock = register("stripped_forest_log",
        SimpleDeltaLogBlock(class_2246.field_10519))

    // ── Forest Vines ──

    val FOREST_VINE: SimpleDeltaVineBlock = register("forest_vine",
        SimpleDeltaVineBlock(class_4970.class_2251.method_9630(class_2246.field_10597)))
    /**
     * SimpleDeltaVineBlock takes only the copied properties of class_2246.field_10597. The plain
     * and flowering vines, and the bloom, cyclone and ancient grove vines, are all built the same
     * way.
     */
    val FLOWERING_FOREST_VINE: SimpleDeltaVineBlock = register("flowering_forest_vine",
        SimpleDeltaVineBlock(class_4970.class_2251.method_9630(class_2246.field_10597)))

    // ── Forest Grass / Plants ──

    val FLOWERING_SHORT_GRASS: SimpleDeltaBushBlock = register("flowering_short_grass", SimpleDeltaBushBlock())
    /**
     * These bushes call the no-argument form, so they pass no set of ground blocks. Whatever that
     * form applies is decided inside SimpleDeltaBushBlock.
     */
    val FOREST_SHORT_GRASS: SimpleDeltaBushBlock = register("forest_short_grass", SimpleDeltaBushBlock())
    /**
     * ForestTreeSprout takes no arguments and is the only constant of that class in this object.
     */
    val FOREST_TREE_SPROUT: ForestTreeSprout = register("forest_tree_sprout", ForestTreeSprout())

    // ── Stairs, Slabs, & Trapdoor ──

    val FOREST_PLANK_STAIRS: SimpleDeltaStairBlock = register("forest_plank_stairs",
        SimpleDeltaStairBlock(FOREST_PLANKS, class_2246.field_10563))
    val FOREST_PLANK_SLAB: SimpleDeltaSlabBlock = register("forest_plank_slab",
        SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10119), class_2246.field_10119))
    /**
     * The parent is FOREST_SAND, a ForestSandBlock rather than a SimpleDeltaBlock, so the stair
     * constructor's first parameter accepts both classes. Its second argument,
     * class_2246.field_10142, matches the one DESERT_SANDSTONE_STAIRS uses.
     */
    val PACKED_FOREST_SAND_STAIRS: SimpleDeltaStairBlock = register("packed_forest_sand_stairs",
        SimpleDeltaStairBlock(FOREST_SAND, class_2246.field_10142))
    val PACKED_FOREST_SAND_SLAB: SimpleDeltaSlabBlock = register("packed_forest_sand_slab",
        SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10007), class_2246.field_10007))
    /**
     * SimpleDeltaTrapdoorBlock takes class_8177.field_42823 first, then the properties copied from
     * class_2246.field_10137, then that same block. GLIMMERING_TRAPDOOR repeats all three
     * arguments.
     */
    val FOREST_TRAPDOOR: SimpleDeltaTrapdoorBlock = register("forest_trapdoor",
        SimpleDeltaTrapdoorBlock(class_8177.field_42823, class_4970.class_2251.method_9630(class_2246.field_10137), class_2246.field_10137))

    // ══════════════════════════════════════════════════════════════════
    // Deep Sea Blocks
    // ══════════════════════════════════════════════════════════════════

    val DEEP_SEA_BLOCK: SimpleDeltaBlock = register("deep_sea_block",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_29032), class_2246.field_29032.method_9564()))
    val DEEP_SEA_COBBLESTONE: SimpleDeltaBlock = register("deep_sea_cobblestone",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10445), class_2246.field_10445.method_9564()))
    val DEEP_SEA_MOSS_BLOCK: SimpleDeltaBlock = register("deep_sea_moss_block",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_28681), class_2246.field_28681.method_9564()))
    /**
     * The properties copied from class_2246.field_28681 are passed to method_9631 with a lambda
     * that ignores its parameter and returns 2 for every input. DEEP_SEA_MOSS_BLOCK above is the
     * same apart from this call, and the full moss pair below repeats the pattern.
     */
    val GLOWING_DEEP_SEA_MOSS_BLOCK: SimpleDeltaBlock = register("glowing_deep_sea_moss_block",
        SimpleDeltaBlock(
            class_4970.class_2251.method_9630(class_2246.field_28681).method_9631 { _ -> 2 },
            class_2246.field_28681.method_9564()))
    val DEEP_SEA_FULL_MOSS_BLOCK: SimpleDeltaBlock = register("deep_sea_full_moss_block",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_28681), class_2246.field_28681.method_9564()))
    val GLOWING_DEEP_SEA_FULL_MOSS_BLOCK: SimpleDeltaBlock = register("glowing_deep_sea_full_moss_block",
        SimpleDeltaBlock(
            class_4970.class_2251.method_9630(class_2246.field_28681).method_9631 { _ -> 2 },
            class_2246.field_28681.method_9564()))
    /**
     * SimpleWaterLilyBlock takes only the properties copied from class_2246.field_10588.
     * DEEP_SEA_LILY uses a separate no-argument class.
     */
    val DEEP_SEA_LILY_PAD: SimpleWaterLilyBlock = register("deep_sea_lily_pad",
        SimpleWaterLilyBlock(class_4970.class_2251.method_9630(class_2246.field_10588)))
    val DEEP_SEA_LILY: DeepSeaLilyBlock = register("deep_sea_lily", DeepSeaLilyBlock())

    // ── Deep Sea Flora ──

    val BLUE_MUSHROOM: DeepSeaMushroomBlock = register("blue_mushroom", DeepSeaMushroomBlock())
    /**
     * Both mushrooms use the no-argument DeepSeaMushroomBlock constructor, so only their ids
     * separate them in this object. The two LargeCrystalBlock entries below follow the same
     * pattern.
     */
    val PURPLE_MUSHROOM: DeepSeaMushroomBlock = register("purple_mushroom", DeepSeaMushroomBlock())
    /**
     * DeepSeaCrystalClusterBlock takes no arguments, so its properties are set inside its class.
     */
    val DEEP_SEA_CRYSTAL_CLUSTER: DeepSeaCrystalClusterBlock = register("deep_sea_crystal_cluster", DeepSeaCrystalClusterBlock())
    val CRYSTAL_GRASS: SimpleDeltaBushBlock = register("crystal_grass", SimpleDeltaBushBlock())

    // ══════════════════════════════════════════════════════════════════
    // Large Crystals
    // ══════════════════════════════════════════════════════════════════

    val LARGE_BLUE_CRYSTAL: LargeCrystalBlock = register("large_blue_crystal", LargeCrystalBlock())
    val LARGE_PURPLE_CRYSTAL: LargeCrystalBlock = register("large_purple_crystal", LargeCrystalBlock())

    // ══════════════════════════════════════════════════════════════════
    // Bloom Grove Blocks
    // ══════════════════════════════════════════════════════════════════

    val BLOOM_DIRT: SimpleDeltaBlock = register("bloom_dirt",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10566), class_2246.field_10566.method_9564()))
    val BLOOM_GRASS_BLOCK: SimpleDeltaBlock = register("bloom_grass_block",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10219), class_2246.field_10219.method_9564()))
    /**
     * The bloom logs follow the forest log pattern: class_2246.field_10431 for the plain log and
     * class_2246.field_10519 for the stripped one.
     */
    val BLOOM_LOG: SimpleDeltaLogBlock = register("bloom_log", SimpleDeltaLogBlock(class_2246.field_10431))
    val STRIPPED_BLOOM_LOG: SimpleDeltaLogBlock = register("stripped_bloom_log", SimpleDeltaLogBlock(class_2246.field_10519))
    val BLOOM_PLANKS: SimpleDeltaBlock = register("bloom_planks",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10161), class_2246.field_10161.method_9564()))
    val BLOOM_PLANK_STAIRS: SimpleDeltaStairBlock = register("bloom_plank_stairs",
        SimpleDeltaStairBlock(BLOOM_PLANKS, class_2246.field_10563))
    val BLOOM_PLANK_SLAB: SimpleDeltaSlabBlock = register("bloom_plank_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10119), class_2246.field_10119))
    val BLOOM_LEAVES: SimpleDeltaLeavesBlock = register("bloom_leaves",
        SimpleDeltaLeavesBlock(class_4970.class_2251.method_9630(class_2246.field_10503), class_2246.field_10503))
    val FLOWERING_BLOOM_LEAVES: SimpleDeltaLeavesBlock = register("flowering_bloom_leaves",
        SimpleDeltaLeavesBlock(class_4970.class_2251.method_9630(class_2246.field_10503), class_2246.field_10503))
    val BLOOM_VINE: SimpleDeltaVineBlock = register("bloom_vine", SimpleDeltaVineBlock(class_4970.class_2251.method_9630(class_2246.field_10597)))
    val BLOOMSHROOM: BloomshroomBlock = register("bloomshroom", BloomshroomBlock())
    /**
     * SimpleDeltaHugeMushroomBlock takes copied properties and the source block. The stem uses
     * class_2246.field_10556, while the cap and light use class_2246.field_10580 with
     * method_22488() appended.
     */
    val BLOOMSHROOM_STEM: SimpleDeltaHugeMushroomBlock = register("bloomshroom_stem",
        SimpleDeltaHugeMushroomBlock(class_4970.class_2251.method_9630(class_2246.field_10556), class_2246.field_10556))
    val BLOOMSHROOM_BLOCK: SimpleDeltaHugeMushroomBlock = register("bloomshroom_block",
        SimpleDeltaHugeMushroomBlock(class_4970.class_2251.method_9630(class_2246.field_10580).method_22488(), class_2246.field_10580))
    /**
     * Compared with BLOOMSHROOM_BLOCK, the only addition is method_9631, called after
     * method_22488() with a lambda that returns 8 for any input. The block argument is still
     * class_2246.field_10580.
     */
    val BLOOMLIGHT: SimpleDeltaHugeMushroomBlock = register("bloomlight",
        SimpleDeltaHugeMushroomBlock(
            class_4970.class_2251.method_9630(class_2246.field_10580).method_22488().method_9631 { _ -> 8 },
            class_2246.field_10580))
    /**
     * This flower uses the two-argument form with no ground set, as do BLOOM_FLOWER_BULB,
     * WISPHIR_FLOWER and GLOWING_PLANT.
     */
    val FLORIZIM_FLOWER: SimpleDeltaFlowerBlock = register("florizim_flower", SimpleDeltaFlowerBlock(class_4970.class_2251.method_9630(class_2246.field_10182), class_2246.field_10182))
    val BLOOM_GRASS: SimpleDeltaBushBlock = register("bloom_grass", SimpleDeltaBushBlock())
    val BLOOM_PETAL_CARPET: SimpleDeltaCarpetBlock = register("bloom_petal_carpet",
        SimpleDeltaCarpetBlock(class_4970.class_2251.method_9630(class_2246.field_28680).method_22488(), class_2246.field_28680))
    val BLOOM_FLOWER_BULB: SimpleDeltaFlowerBlock = register("bloom_flower_bulb",
        SimpleDeltaFlowerBlock(class_4970.class_2251.method_9630(class_2246.field_10182), class_2246.field_10182))

    // ══════════════════════════════════════════════════════════════════
    // Cyclone Grove Blocks
    // ══════════════════════════════════════════════════════════════════

    val CYCLONE_COBBLED_GRASS: SimpleDeltaBlock = register("cyclone_cobbled_grass",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10445), class_2246.field_10445.method_9564()))
    val CYCLONE_COBBLESTONE: SimpleDeltaBlock = register("cyclone_cobblestone",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10445), class_2246.field_10445.method_9564()))
    /**
     * ChiseledCycloneStoneBlock takes only the properties copied from class_2246.field_10552, with
     * no second block value.
     */
    val CHISELED_CYCLONE_STONE: ChiseledCycloneStoneBlock = register("chiseled_cyclone_stone",
        ChiseledCycloneStoneBlock(class_4970.class_2251.method_9630(class_2246.field_10552)))
    val CYCLONE_LOG: SimpleDeltaLogBlock = register("cyclone_log", SimpleDeltaLogBlock(class_2246.field_10431))
    val STRIPPED_CYCLONE_LOG: SimpleDeltaLogBlock = register("stripped_cyclone_log", SimpleDeltaLogBlock(class_2246.field_10519))
    val CYCLONE_PLANKS: SimpleDeltaBlock = register("cyclone_planks",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10161), class_2246.field_10161.method_9564()))
    val CYCLONE_PLANK_STAIRS: SimpleDeltaStairBlock = register("cyclone_plank_stairs",
        SimpleDeltaStairBlock(CYCLONE_PLANKS, class_2246.field_10563))
    val CYCLONE_PLANK_SLAB: SimpleDeltaSlabBlock = register("cyclone_plank_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10119), class_2246.field_10119))
    val CYCLONE_LEAVES: SimpleDeltaLeavesBlock = register("cyclone_leaves",
        SimpleDeltaLeavesBlock(class_4970.class_2251.method_9630(class_2246.field_10503), class_2246.field_10503))
    val FLOWERING_CYCLONE_LEAVES: SimpleDeltaLeavesBlock = register("flowering_cyclone_leaves",
        SimpleDeltaLeavesBlock(class_4970.class_2251.method_9630(class_2246.field_10503), class_2246.field_10503))
    val CYCLONE_VINE: SimpleDeltaVineBlock = register("cyclone_vine", SimpleDeltaVineBlock(class_4970.class_2251.method_9630(class_2246.field_10597)))
    val CYCLONE_FLOWER_BULB: CycloneFlowerBulbBlock = register("cyclone_flower_bulb", CycloneFlowerBulbBlock())
    val WISPHIR_FLOWER: SimpleDeltaFlowerBlock = register("wisphir_flower", SimpleDeltaFlowerBlock(class_4970.class_2251.method_9630(class_2246.field_10182), class_2246.field_10182))
    val CYCLONE_GRASS: SimpleDeltaBushBlock = register("cyclone_grass", SimpleDeltaBushBlock())
    /**
     * CyclonePlantBlock is also used for COSMIC_PLANT. The two are separate no-argument instances
     * of the same class.
     */
    val CYCLONE_PLANT: CyclonePlantBlock = register("cyclone_plant", CyclonePlantBlock())

    // ══════════════════════════════════════════════════════════════════
    // Glimmering Delta Blocks
    // ══════════════════════════════════════════════════════════════════

    val GLIMMERING_BRICK: SimpleDeltaBlock = register("glimmering_brick",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10056), class_2246.field_10056.method_9564()))
    /**
     * In this file, brick stairs pass class_2246.field_10392 as the second argument, while plank
     * stairs pass class_2246.field_10563. The brick slab and wall use class_2246.field_10131 and
     * class_2246.field_10252, which the ruin and ancient grove bricks repeat.
     */
    val GLIMMERING_BRICK_STAIRS: SimpleDeltaStairBlock = register("glimmering_brick_stairs",
        SimpleDeltaStairBlock(GLIMMERING_BRICK, class_2246.field_10392))
    val GLIMMERING_BRICK_SLAB: SimpleDeltaSlabBlock = register("glimmering_brick_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10131), class_2246.field_10131))
    val GLIMMERING_BRICK_WALL: SimpleDeltaWallBlock = register("glimmering_brick_wall",
        SimpleDeltaWallBlock(class_4970.class_2251.method_9630(class_2246.field_10252), class_2246.field_10252))
    val GLIMMERING_COBBLESTONE: SimpleDeltaBlock = register("glimmering_cobblestone",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10445), class_2246.field_10445.method_9564()))
    val GLIMMERING_GLASS: CrystalGlassBlock = register("glimmering_glass", CrystalGlassBlock())
    val GLIMMERING_PLANKS: SimpleDeltaBlock = register("glimmering_planks",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10161), class_2246.field_10161.method_9564()))
    val GLIMMERING_PLANK_STAIRS: SimpleDeltaStairBlock = register("glimmering_plank_stairs",
        SimpleDeltaStairBlock(GLIMMERING_PLANKS, class_2246.field_10563))
    val GLIMMERING_PLANK_SLAB: SimpleDeltaSlabBlock = register("glimmering_plank_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10119), class_2246.field_10119))
    val GLIMMERING_TRAPDOOR: SimpleDeltaTrapdoorBlock = register("glimmering_trapdoor",
        SimpleDeltaTrapdoorBlock(class_8177.field_42823, class_4970.class_2251.method_9630(class_2246.field_10137), class_2246.field_10137))
    /**
     * GLIMMERING_SAND is a DeltaSandBlock, the class COSMIC_SAND also uses. GLIMMERING_PLANT puts
     * this instance in its ground set, so it must stay declared above that plant.
     */
    val GLIMMERING_SAND: DeltaSandBlock = register("glimmering_sand", DeltaSandBlock())
    val GLIMMERING_TREE_BLOCK: SimpleDeltaBlock = register("glimmering_tree_block",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10126), class_2246.field_10126.method_9564()))
    val GLIMMERING_TREE_LOG: SimpleDeltaLogBlock = register("glimmering_tree_log", SimpleDeltaLogBlock(class_2246.field_10431))
    val GLIMMERING_CRYSTAL: GlimmeringCrystalBlock = register("glimmering_crystal", GlimmeringCrystalBlock())
    /**
     * The ground set here holds GLIMMERING_SAND instead of MOSSY_OASIS_STONE, so this is the only
     * flower tied to a block from its own group.
     */
    val GLIMMERING_PLANT: SimpleDeltaFlowerBlock = register("glimmering_plant",
        SimpleDeltaFlowerBlock(
            class_4970.class_2251.method_9630(class_2246.field_10182),
            class_2246.field_10182, setOf(GLIMMERING_SAND)))

    // ══════════════════════════════════════════════════════════════════
    // Stardust Forest Blocks
    // ══════════════════════════════════════════════════════════════════

    val STARDUST_GRASS_BLOCK: SimpleDeltaBlock = register("stardust_grass_block",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10219), class_2246.field_10219.method_9564()))
    val STARDUST_SHORT_GRASS: SimpleDeltaBushBlock = register("stardust_short_grass", SimpleDeltaBushBlock())
    val STARDUST_SOIL: SimpleDeltaBlock = register("stardust_soil",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10566), class_2246.field_10566.method_9564()))
    /**
     * The cosmic tile family takes its stair, slab and wall sources from class_2246.field_28897,
     * class_2246.field_28898 and class_2246.field_28899, while the full block copies
     * class_2246.field_28896.
     */
    val COSMIC_TILES: SimpleDeltaBlock = register("cosmic_tiles",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_28896), class_2246.field_28896.method_9564()))
    val COSMIC_TILE_STAIRS: SimpleDeltaStairBlock = register("cosmic_tile_stairs",
        SimpleDeltaStairBlock(COSMIC_TILES, class_2246.field_28897))
    val COSMIC_TILE_SLAB: SimpleDeltaSlabBlock = register("cosmic_tile_slab",
        SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_28898), class_2246.field_28898))
    val COSMIC_TILE_WALL: SimpleDeltaWallBlock = register("cosmic_tile_wall",
        SimpleDeltaWallBlock(class_4970.class_2251.method_9630(class_2246.field_28899), class_2246.field_28899))
    val COSMIC_SHORT_GRASS: SimpleDeltaBushBlock = register("cosmic_short_grass", SimpleDeltaBushBlock())
    val COSMIC_SAND: DeltaSandBlock = register("cosmic_sand", DeltaSandBlock())
    val COSMIC_PLANT: CyclonePlantBlock = register("cosmic_plant", CyclonePlantBlock())
    val COSMIC_PLANKS: SimpleDeltaBlock = register("cosmic_planks",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10161), class_2246.field_10161.method_9564()))
    val COSMIC_PLANK_STAIRS: SimpleDeltaStairBlock = register("cosmic_plank_stairs",
        SimpleDeltaStairBlock(COSMIC_PLANKS, class_2246.field_10563))
    val COSMIC_PLANK_SLAB: SimpleDeltaSlabBlock = register("cosmic_plank_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10119), class_2246.field_10119))
    val COSMIC_LOG: SimpleDeltaLogBlock = register("cosmic_log", SimpleDeltaLogBlock(class_2246.field_10431))
    /**
     * The yellow, magenta and cyan cosmic leaves are built identically, so any colour difference
     * lies outside these constructor arguments.
     */
    val COSMIC_LEAVES_YELLOW: SimpleDeltaLeavesBlock = register("cosmic_leaves_yellow",
        SimpleDeltaLeavesBlock(class_4970.class_2251.method_9630(class_2246.field_10503), class_2246.field_10503))
    val COSMIC_LEAVES_MAGENTA: SimpleDeltaLeavesBlock = register("cosmic_leaves_magenta",
        SimpleDeltaLeavesBlock(class_4970.class_2251.method_9630(class_2246.field_10503), class_2246.field_10503))
    val COSMIC_LEAVES_CYAN: SimpleDeltaLeavesBlock = register("cosmic_leaves_cyan",
        SimpleDeltaLeavesBlock(class_4970.class_2251.method_9630(class_2246.field_10503), class_2246.field_10503))
    val COSMIC_GRASS_BLOCK: SimpleDeltaBlock = register("cosmic_grass_block",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10219), class_2246.field_10219.method_9564()))
    val COSMIC_DIRT: SimpleDeltaBlock = register("cosmic_dirt",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10566), class_2246.field_10566.method_9564()))
    val COSMIC_COBBLESTONE: SimpleDeltaBlock = register("cosmic_cobblestone",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10445), class_2246.field_10445.method_9564()))

    // ══════════════════════════════════════════════════════════════════
    // Ancient Grove Blocks
    // ══════════════════════════════════════════════════════════════════

    val ANCIENT_GROVE_BRICKS: SimpleDeltaBlock = register("ancient_grove_bricks",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10056), class_2246.field_10056.method_9564()))
    val ANCIENT_GROVE_BRICK_STAIRS: SimpleDeltaStairBlock = register("ancient_grove_brick_stairs",
        SimpleDeltaStairBlock(ANCIENT_GROVE_BRICKS, class_2246.field_10392))
    val ANCIENT_GROVE_BRICK_SLAB: SimpleDeltaSlabBlock = register("ancient_grove_brick_slab",
        SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10131), class_2246.field_10131))
    val ANCIENT_GROVE_BRICK_WALL: SimpleDeltaWallBlock = register("ancient_grove_brick_wall",
        SimpleDeltaWallBlock(class_4970.class_2251.method_9630(class_2246.field_10252), class_2246.field_10252))
    val ANCIENT_GROVE_CHISELED_BRICKS: SimpleDeltaBlock = register("ancient_grove_chiseled_bricks",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10552), class_2246.field_10552.method_9564()))
    val ANCIENT_GROVE_COBBLESTONE: SimpleDeltaBlock = register("ancient_grove_cobblestone",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10445), class_2246.field_10445.method_9564()))
    val ANCIENT_GROVE_CRACKED_BRICKS: SimpleDeltaBlock = register("ancient_grove_cracked_bricks",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10416), class_2246.field_10416.method_9564()))
    val ANCIENT_GROVE_DIRT: SimpleDeltaBlock = register("ancient_grove_dirt",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10566), class_2246.field_10566.method_9564()))
    val ANCIENT_GROVE_LEAVES: SimpleDeltaLeavesBlock = register("ancient_grove_leaves",
        SimpleDeltaLeavesBlock(class_4970.class_2251.method_9630(class_2246.field_10503), class_2246.field_10503))
    val ANCIENT_GROVE_LOG: SimpleDeltaLogBlock = register("ancient_grove_log", SimpleDeltaLogBlock(class_2246.field_10431))
    val ANCIENT_GROVE_MOSS: SimpleDeltaBlock = register("ancient_grove_moss",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_28681), class_2246.field_28681.method_9564()))
    /**
     * The pillar is a plain SimpleDeltaBlock that copies class_2246.field_23151 and passes its
     * method_9564() result, the same two-argument form as the bricks.
     */
    val ANCIENT_GROVE_PILLAR: SimpleDeltaBlock = register("ancient_grove_pillar",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_23151), class_2246.field_23151.method_9564()))
    val ANCIENT_GROVE_PLANKS: SimpleDeltaBlock = register("ancient_grove_planks",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10161), class_2246.field_10161.method_9564()))
    val ANCIENT_GROVE_PLANK_STAIRS: SimpleDeltaStairBlock = register("ancient_grove_plank_stairs",
        SimpleDeltaStairBlock(ANCIENT_GROVE_PLANKS, class_2246.field_10563))
    val ANCIENT_GROVE_PLANK_SLAB: SimpleDeltaSlabBlock = register("ancient_grove_plank_slab",
        SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10119), class_2246.field_10119))
    /**
     * This entry copies class_2246.field_10282 and otherwise follows the ordinary SimpleDeltaBlock
     * pattern.
     */
    val ANCIENT_GROVE_STAKATAKA_EYE: SimpleDeltaBlock = register("ancient_grove_stakataka_eye",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10282), class_2246.field_10282.method_9564()))
    val ANCIENT_GROVE_VINES: SimpleDeltaVineBlock = register("ancient_grove_vines", SimpleDeltaVineBlock(class_4970.class_2251.method_9630(class_2246.field_10597)))
    val GLOWING_PLANT: SimpleDeltaFlowerBlock = register("glowing_plant",
        SimpleDeltaFlowerBlock(
            class_4970.class_2251.method_9630(class_2246.field_42734),
            class_2246.field_10182))

    // ══════════════════════════════════════════════════════════════════
    // Redier Blocks
    // ══════════════════════════════════════════════════════════════════

    val RUSTED_METAL_TILE: SimpleDeltaBlock = register("rusted_metal_tile",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10085), class_2246.field_10085.method_9564()))
    /**
     * The rusted and plain metal sets use the same class_2246 sources: class_2246.field_10085 for
     * tiles, class_2246.field_10104 for bricks, class_2246.field_10089 for stairs,
     * class_2246.field_10191 for slabs and class_2246.field_10269 for walls. Only their ids differ
     * here.
     */
    val RUSTED_METAL_BRICKS: SimpleDeltaBlock = register("rusted_metal_bricks",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10104), class_2246.field_10104.method_9564()))
    val RUSTED_METAL_BRICK_STAIRS: SimpleDeltaStairBlock = register("rusted_metal_brick_stairs",
        SimpleDeltaStairBlock(RUSTED_METAL_BRICKS, class_2246.field_10089))
    val RUSTED_METAL_BRICK_SLAB: SimpleDeltaSlabBlock = register("rusted_metal_brick_slab",
        SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10191), class_2246.field_10191))
    val RUSTED_METAL_BRICK_WALL: SimpleDeltaWallBlock = register("rusted_metal_brick_wall",
        SimpleDeltaWallBlock(class_4970.class_2251.method_9630(class_2246.field_10269), class_2246.field_10269))

    // ── Ruin Blocks ──

    val RUIN_STONE_BRICKS: SimpleDeltaBlock = register("ruin_stone_bricks",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10056), class_2246.field_10056.method_9564()))
    val RUIN_STONE_BRICK_STAIRS: SimpleDeltaStairBlock = register("ruin_stone_brick_stairs",
        SimpleDeltaStairBlock(RUIN_STONE_BRICKS, class_2246.field_10392))
    val RUIN_STONE_BRICK_SLAB: SimpleDeltaSlabBlock = register("ruin_stone_brick_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10131), class_2246.field_10131))
    val RUIN_STONE_BRICK_WALL: SimpleDeltaWallBlock = register("ruin_stone_brick_wall",
        SimpleDeltaWallBlock(class_4970.class_2251.method_9630(class_2246.field_10252), class_2246.field_10252))
    val RUIN_RUBBLE: SimpleDeltaBlock = register("ruin_rubble",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_9989), class_2246.field_9989.method_9564()))
    val RUIN_MOSAIC: SimpleDeltaBlock = register("ruin_mosaic",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10445), class_2246.field_10445.method_9564()))
    val RUIN_COBBLESTONE: SimpleDeltaBlock = register("ruin_cobblestone",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10445), class_2246.field_10445.method_9564()))
    val METAL_TILE: SimpleDeltaBlock = register("metal_tile",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10085), class_2246.field_10085.method_9564()))
    /**
     * SimpleDeltaLadderBlock takes no arguments, so its properties are set in its own class.
     */
    val METAL_LADDER: SimpleDeltaLadderBlock = register("metal_ladder", SimpleDeltaLadderBlock())
    val METAL_BRICKS: SimpleDeltaBlock = register("metal_bricks",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10104), class_2246.field_10104.method_9564()))
    val METAL_BRICK_STAIRS: SimpleDeltaStairBlock = register("metal_brick_stairs",
        SimpleDeltaStairBlock(METAL_BRICKS, class_2246.field_10089))
    val METAL_BRICK_SLAB: SimpleDeltaSlabBlock = register("metal_brick_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10191), class_2246.field_10191))
    val METAL_BRICK_WALL: SimpleDeltaWallBlock = register("metal_brick_wall",
        SimpleDeltaWallBlock(class_4970.class_2251.method_9630(class_2246.field_10269), class_2246.field_10269))

    // ══════════════════════════════════════════════════════════════════
    // Crater Blocks
    // ══════════════════════════════════════════════════════════════════

    val CRATER_STONE: SimpleDeltaBlock = register("crater_stone",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10340), class_2246.field_10340.method_9564()))
    /**
     * CRATER_STONE, INNER_CRATER_STONE, both green variants, ULTRA_CRATER, BOULDER_BLOCK and
     * DARK_STONE each form the same set of four. The full block copies class_2246.field_10340, the
     * stairs take the full block and class_2246.field_10440, the slab uses class_2246.field_10454,
     * and the wall uses class_2246.field_10252.
     */
    val CRATER_STONE_STAIRS: SimpleDeltaStairBlock = register("crater_stone_stairs", SimpleDeltaStairBlock(CRATER_STONE, class_2246.field_10440))
    val CRATER_STONE_SLAB: SimpleDeltaSlabBlock = register("crater_stone_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10454), class_2246.field_10454))
    val CRATER_STONE_WALL: SimpleDeltaWallBlock = register("crater_stone_wall",
        SimpleDeltaWallBlock(class_4970.class_2251.method_9630(class_2246.field_10252), class_2246.field_10252))
    val INNER_CRATER_STONE: SimpleDeltaBlock = register("inner_crater_stone",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10340), class_2246.field_10340.method_9564()))
    val INNER_CRATER_STONE_STAIRS: SimpleDeltaStairBlock = register("inner_crater_stone_stairs",
        SimpleDeltaStairBlock(INNER_CRATER_STONE, class_2246.field_10440))
    val INNER_CRATER_STONE_SLAB: SimpleDeltaSlabBlock = register("inner_crater_stone_slab",
        SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10454), class_2246.field_10454))
    val INNER_CRATER_STONE_WALL: SimpleDeltaWallBlock = register("inner_crater_stone_wall",
        SimpleDeltaWallBlock(class_4970.class_2251.method_9630(class_2246.field_10252), class_2246.field_10252))
    val INNER_CRATER_STONE_DARK_GREEN: SimpleDeltaBlock = register("inner_crater_stone_dark_green",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10340), class_2246.field_10340.method_9564()))
    val INNER_CRATER_STONE_DARK_GREEN_STAIRS: SimpleDeltaStairBlock = register("inner_crater_stone_dark_green_stairs",
        SimpleDeltaStairBlock(INNER_CRATER_STONE_DARK_GREEN, class_2246.field_10440))
    val INNER_CRATER_STONE_DARK_GREEN_SLAB: SimpleDeltaSlabBlock = register("inner_crater_stone_dark_green_slab",
        SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10454), class_2246.field_10454))
    val INNER_CRATER_STONE_DARK_GREEN_WALL: SimpleDeltaWallBlock = register("inner_crater_stone_dark_green_wall",
        SimpleDeltaWallBlock(class_4970.class_2251.method_9630(class_2246.field_10252), class_2246.field_10252))
    val INNER_CRATER_STONE_LIGHT_GREEN: SimpleDeltaBlock = register("inner_crater_stone_light_green",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10340), class_2246.field_10340.method_9564()))
    val INNER_CRATER_STONE_LIGHT_GREEN_STAIRS: SimpleDeltaStairBlock = register("inner_crater_stone_light_green_stairs",
        SimpleDeltaStairBlock(INNER_CRATER_STONE_LIGHT_GREEN, class_2246.field_10440))
    val INNER_CRATER_STONE_LIGHT_GREEN_SLAB: SimpleDeltaSlabBlock = register("inner_crater_stone_light_green_slab",
        SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10454), class_2246.field_10454))
    val INNER_CRATER_STONE_LIGHT_GREEN_WALL: SimpleDeltaWallBlock = register("inner_crater_stone_light_green_wall",
        SimpleDeltaWallBlock(class_4970.class_2251.method_9630(class_2246.field_10252), class_2246.field_10252))
    val MOLTEN_CRATER_STONE: SimpleDeltaBlock = register("molten_crater_stone",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10092), class_2246.field_10092.method_9564()))
    /**
     * This wall copies class_2246.field_10252 like the other crater walls, independent of the
     * class_2246.field_10092 source used by MOLTEN_CRATER_STONE above.
     */
    val MOLTEN_CRATER_STONE_WALL: SimpleDeltaWallBlock = register("molten_crater_stone_wall",
        SimpleDeltaWallBlock(class_4970.class_2251.method_9630(class_2246.field_10252), class_2246.field_10252))
    val OUTER_CRATER_WALL: SimpleDeltaWallBlock = register("outer_crater_wall",
        SimpleDeltaWallBlock(class_4970.class_2251.method_9630(class_2246.field_10252), class_2246.field_10252))
    val ULTRA_CRATER: SimpleDeltaBlock = register("ultra_crater",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10340), class_2246.field_10340.method_9564()))
    val ULTRA_CRATER_STAIRS: SimpleDeltaStairBlock = register("ultra_crater_stairs", SimpleDeltaStairBlock(ULTRA_CRATER, class_2246.field_10440))
    val ULTRA_CRATER_SLAB: SimpleDeltaSlabBlock = register("ultra_crater_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10454), class_2246.field_10454))
    val ULTRA_CRATER_WALL: SimpleDeltaWallBlock = register("ultra_crater_wall",
        SimpleDeltaWallBlock(class_4970.class_2251.method_9630(class_2246.field_10252), class_2246.field_10252))
    /**
     * CraterSpireBlock takes no arguments and is the only constant of its class here.
     */
    val CRATER_SPIRE: CraterSpireBlock = register("crater_spire", CraterSpireBlock())
    val BOULDER_BLOCK: SimpleDeltaBlock = register("boulder_block",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10340), class_2246.field_10340.method_9564()))
    val BOULDER_BLOCK_STAIRS: SimpleDeltaStairBlock = register("boulder_block_stairs", SimpleDeltaStairBlock(BOULDER_BLOCK, class_2246.field_10440))
    val BOULDER_BLOCK_SLAB: SimpleDeltaSlabBlock = register("boulder_block_slab",
        SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10454), class_2246.field_10454))
    val BOULDER_BLOCK_WALL: SimpleDeltaWallBlock = register("boulder_block_wall",
        SimpleDeltaWallBlock(class_4970.class_2251.method_9630(class_2246.field_10252), class_2246.field_10252))

    // ── Cable & Misc Blocks ──

    val CABLE_WIRE: SimpleDeltaLogBlock = register("cable_wire", SimpleDeltaLogBlock(class_2246.field_10533))
    /**
     * Both cable entries use SimpleDeltaLogBlock with class_2246.field_10533. They share that
     * class's behaviour and differ only by id.
     */
    val CABLE_WIRE_DOUBLE: SimpleDeltaLogBlock = register("cable_wire_double", SimpleDeltaLogBlock(class_2246.field_10533))
    val DARK_STONE: SimpleDeltaBlock = register("dark_stone",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10340), class_2246.field_10340.method_9564()))
    val DARK_STONE_STAIRS: SimpleDeltaStairBlock = register("dark_stone_stairs", SimpleDeltaStairBlock(DARK_STONE, class_2246.field_10440))
    val DARK_STONE_SLAB: SimpleDeltaSlabBlock = register("dark_stone_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10454), class_2246.field_10454))
    val DARK_STONE_WALL: SimpleDeltaWallBlock = register("dark_stone_wall",
        SimpleDeltaWallBlock(class_4970.class_2251.method_9630(class_2246.field_10252), class_2246.field_10252))

    // ── Luminescent Deep Blocks ──

    val LUMINESCENT_BLOCK: SimpleDeltaBlock = register("luminescent_block",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10174), class_2246.field_10174.method_9564()))
    /**
     * ULTRA_PLANT chains method_9626 with class_2498.field_27197, then method_22488(), onto
     * properties copied from class_2246.field_10174. LUMINESCENT_BLOCK above uses the copy
     * unchanged, and both pass the method_9564() result of class_2246.field_10174.
     */
    val ULTRA_PLANT: SimpleDeltaBlock = register("ultra_plant",
        SimpleDeltaBlock(
            class_4970.class_2251.method_9630(class_2246.field_10174).method_9626(class_2498.field_27197).method_22488(),
            class_2246.field_10174.method_9564()))

    // ── Tech Blocks ──

    val ELEVATOR: ElevatorBlock = register("elevator", ElevatorBlock(class_4970.class_2251.method_9630(class_2246.field_10153)))
    /**
     * RubyChestBlock takes only the properties copied from class_2246.field_10034. Any further
     * setup belongs to that class.
     */
    val RUBY_CHEST: RubyChestBlock = register("ruby_chest", RubyChestBlock(class_4970.class_2251.method_9630(class_2246.field_10034)))
    val MOVEMENT_PLATE: MovementPlateBlock = register("movement_plate",
        MovementPlateBlock(
            class_4970.class_2251.method_9630(class_2246.field_10466).method_22488()))
    /**
     * Each teleport pad copies properties from a different class_2246 block and passes that same
     * block second. MOVEMENT_PLATE shares the white pad's source, class_2246.field_10466, but
     * appends method_22488() and passes no block argument.
     */
    val TELEPORT_PAD_WHITE: TeleportPadBlock = register("teleport_pad_white",
        TeleportPadBlock(class_4970.class_2251.method_9630(class_2246.field_10466), class_2246.field_10466))
    val TELEPORT_PAD_RED: TeleportPadBlock = register("teleport_pad_red",
        TeleportPadBlock(class_4970.class_2251.method_9630(class_2246.field_10536), class_2246.field_10536))
    val TELEPORT_PAD_BLUE: TeleportPadBlock = register("teleport_pad_blue",
        TeleportPadBlock(class_4970.class_2251.method_9630(class_2246.field_10043), class_2246.field_10043))
    val TELEPORT_PAD_GREEN: TeleportPadBlock = register("teleport_pad_green",
        TeleportPadBlock(class_4970.class_2251.method_9630(class_2246.field_10338), class_2246.field_10338))

    // ── Dungeon Blocks ──

    val DUNGEON_CREATOR: DungeonCreatorBlock = register("dungeon_creator",
        DungeonCreatorBlock(class_4970.class_2251.method_9630(class_2246.field_23261)))
    /**
     * Each dungeon block takes only copied properties: the marker from class_2246.field_22422 and
     * the corner from class_2246.field_10552, while the creator above uses class_2246.field_23261.
     */
    val DUNGEON_MARKER: DungeonMarkerBlock = register("dungeon_marker",
        DungeonMarkerBlock(class_4970.class_2251.method_9630(class_2246.field_22422)))
    val DUNGEON_CORNER: DungeonCornerBlock = register("dungeon_corner",
        DungeonCornerBlock(class_4970.class_2251.method_9630(class_2246.field_10552)))

    // ── Relic Sand ──

    val RELIC_SAND: RelicSandBlock = register(
        "relic_sand",
        RelicSandBlock(RelicSandBlock.baseProperties())
    )
    /**
     * RelicSandSinkingBlock takes no arguments. The two RelicSandBlock entries instead call
     * RelicSandBlock.baseProperties() through the class name, which needs no instance, and pass
     * each result to a new constructor.
     */
    val RELIC_SAND_SINKING: RelicSandSinkingBlock = register(
        "relic_sand_sinking",
        RelicSandSinkingBlock()
    )
    /**
     * This entry is built exactly like RELIC_SAND, with its own baseProperties() call and a
     * separate instance. Inside this object only the id separates the two.
     */
    val RELIC_SAND_DISTURBED: RelicSandBlock = register(
        "relic_sand_disturbed",
        RelicSandBlock(RelicSandBlock.baseProperties())
    )

    // ── Rock ──

    val ICY_ROCK: SimpleDeltaBlock = register("icy_rock",
        SimpleDeltaBlock(
            class_4970.class_2251.method_9630(class_2246.field_10340).method_22488(),
            class_2246.field_10225.method_9564()))
    /**
     * IcyRockLargeBlock takes no arguments. It is the last register call, so the object finishes
     * initializing after this line.
     */
    val ICY_ROCK_LARGE: IcyRockLargeBlock = register("icy_rock_large", IcyRockLargeBlock())
}

/*
 * Declares the mod's blocks as properties of one Kotlin object, each built by a create call. The
 * same one-argument create call yields SimpleDeltaBlock, DesertSandBlock and other types, so its
 * result type is inferred from each property's declared type. Properties initialize in textual
 * order when the object is first accessed, so all create calls run together, once. Slabs, stairs,
 * walls, the log and some carpets pass a properties lambda that refers to another block, and each
 * referenced block is declared above the block that uses it.
 */
package dev.delta.deltamod.blocks

import net.minecraft.world.level.block.state.BlockBehaviour.OffsetType

/**
 * Silences unused-declaration warnings for the properties below.
 */
@Suppress("Unused")
object DeltaBlocks {
  val CHISELED_CRYSTAL_BRICKS: SimpleDeltaBlock = create("chiseled_crystal_bricks")
  val DESERT_SAND_BRICKS: DesertSandBricksBlock = create("desert_sand_bricks")
  val COBBLED_SAND: CobbledDesertSandBlock = create("cobbled_sand")
  val CRYSTAL_GLASS: CrystalGlassBlock = create("crystal_glass")
  val CHISELED_DESERT_SANDSTONE: SimpleDeltaBlock = create("chiseled_desert_sandstone")
  val CRYSTAL_INFUSED_CHISELED_DESERT_SANDSTONE: CrystalInfusedChiseledDesertSandstoneBlock =
    create(
      "crystal_infused_chiseled_desert_sandstone"
    )
  val CRYSTAL_ORE: CrystalOreBlock = create("crystal_ore")
  val CRYSTAL_SHARD_BLOCK: SimpleDeltaBlock = create("crystal_shard_block")
  val DESERT_SAND: DesertSandBlock = create("desert_sand")
  val FRAMED_CRYSTAL_GLASS: FramedCrystalGlassBlock = create("framed_crystal_glass")
  val RAW_CRYSTAL: SimpleDeltaBlock = create("raw_crystal_block")
  val SAND_BRICKS: SimpleDeltaBlock = create("sand_bricks")
  /**
   * Stays below SAND_BRICKS because reading a property of this object before its initializer has
   * run yields null. Moving a variant above its base would give create a null block if the lambda
   * runs during initialization.
   */
  val SAND_BRICK_WALL: SimpleDeltaWallBlock =
    create("sand_brick_wall", { wallBlockProperties(SAND_BRICKS) })
  val CRYSTAL_TREE_LOG: CrystalTreeLogBlock =
    create("crystal_tree_log", { simpleLogBlockProperties(SAND_BRICKS) })
  val CRYSTAL_TREE_LEAVES: SimpleDeltaBlock = create("crystal_tree_leaves")
  val BUDDING_CRYSTAL: BuddingCrystalBlock = create("budding_crystal")
  val DESERT_SANDSTONE: SimpleDeltaBlock = create("desert_sandstone")
  val DESERT_SANDSTONE_SLAB: SimpleDeltaSlabBlock =
    create("desert_sandstone_slab", { slabBlockProperties(DESERT_SANDSTONE) })
  val DESERT_SANDSTONE_STAIRS: SimpleDeltaStairBlock =
    create("desert_sandstone_stairs", { stairBlockProperties(DESERT_SANDSTONE) })
  val DESERT_SANDSTONE_WALL: SimpleDeltaWallBlock =
    create("desert_sandstone_wall", { wallBlockProperties(DESERT_SANDSTONE) })
  val CRYSTAL_BRICKS: SimpleDeltaBlock = create("crystal_bricks")
  val CRYSTAL_BRICK_SLAB: SimpleDeltaSlabBlock =
    create("crystal_brick_slab", { slabBlockProperties(CRYSTAL_BRICKS) })
  val CRYSTAL_BRICK_STAIRS: SimpleDeltaStairBlock =
    create("crystal_brick_stairs", { stairBlockProperties(CRYSTAL_BRICKS) })
  val CRYSTAL_BRICK_WALL: SimpleDeltaWallBlock =
    create("crystal_brick_wall", { wallBlockProperties(CRYSTAL_BRICKS) })
  val POINTED_CRYSTAL: PointedCrystalBlock = create("pointed_crystal")
  val FOREST_DIRT: SimpleDeltaBlock = create("forest_dirt")
  val JUNGLE_DIRT: SimpleDeltaBlock = create("jungle_dirt")
  val MOSSY_JUNGLE_DIRT: SimpleDeltaBlock = create("mossy_jungle_dirt")
  val MOSSY_JUNGLE_DIRT_PATCH: SimpleDeltaCarpetBlock = create("mossy_jungle_dirt_patch")
  val OASIS_STONE: SimpleDeltaBlock = create("oasis_stone")
  val MOSSY_OASIS_STONE: SimpleDeltaBlock = create("mossy_oasis_stone")
  val OASIS_MOSS_BLOCK: SimpleDeltaBlock = create("oasis_moss_block")
  val CHISELED_MOSSY_OASIS_STONE: SimpleDeltaBlock = create("chiseled_mossy_oasis_stone")
  val OASIS_NEST_BLOCK: SimpleDeltaBlock = create("oasis_nest_block")
  val OASIS_NEST_ROOT: SimpleDeltaBlock = create("oasis_nest_root")
  /**
   * The four petal carpets build their properties from carpetBlockProperties() with no base block.
   * OffsetType.NONE keeps each placed petal at the block position instead of shifting it by a
   * position-based offset.
   */
  val BLUE_PETALS: SimpleDeltaCarpetBlock =
    create("blue_petals", {
      carpetBlockProperties().offsetType(OffsetType.NONE)
    })
  val ORANGE_PETALS: SimpleDeltaCarpetBlock =
    create("orange_petals", {
      carpetBlockProperties().offsetType(OffsetType.NONE)
    })
  val WHITE_PETALS: SimpleDeltaCarpetBlock =
    create("white_petals", {
      carpetBlockProperties().offsetType(OffsetType.NONE)
    })
  val PURPLE_PETALS: SimpleDeltaCarpetBlock =
    create("purple_petals", {
      carpetBlockProperties().offsetType(OffsetType.NONE)
    })
  /**
   * Flowers pass a third Settings argument: MARIGOLD and LAVENDER configure it through
   * callBlockSprite, while LILY passes a default Settings(). noCollission lets entities move
   * through the block.
   */
  val MARIGOLD: SimpleDeltaFlowerBlock =
    create(
      "marigold",
      { deltaBlockProperties().offsetType(OffsetType.NONE).noCollission() },
      Settings { s: Settings -> s.callBlockSprite() },
    )
  val LILY: SimpleDeltaFlowerBlock =
    create(
      "lily",
      { deltaBlockProperties().offsetType(OffsetType.NONE).noCollission() },
      Settings(),
    )
  val LAVENDER: SimpleDeltaFlowerBlock =
    create(
      "lavender",
      { deltaBlockProperties().offsetType(OffsetType.NONE).noCollission() },
      Settings { s: Settings -> s.callBlockSprite() },
    )
  /**
   * Unlike the other property lambdas here, this one names its argument and passes it into
   * deltaBlockProperties. Whatever properties create supplies are built on rather than ignored.
   */
  val OASIS_SHORT_GRASS: SimpleDeltaBushBlock =
    create(
      "oasis_short_grass",
      { properties -> deltaBlockProperties(properties).offsetType(OffsetType.NONE) },
      Settings { s: Settings -> s.callBlockSprite() },
    )
  val FOREST_MOSS_BLOCK: SimpleDeltaBlock = create("forest_moss_block")
  val FOREST_MOSS_CARPET: SimpleDeltaCarpetBlock =
    create("forest_moss_carpet", { carpetBlockProperties(FOREST_MOSS_BLOCK) })
  val FLOWERING_FOREST_MOSS_BLOCK: SimpleDeltaBlock = create("flowering_forest_moss_block")
  /**
   * Differs from FOREST_MOSS_CARPET only by adding OffsetType.NONE on top of the properties taken
   * from its base block.
   */
  val FLOWERING_FOREST_MOSS_CARPET: SimpleDeltaCarpetBlock =
    create(
      "flowering_forest_moss_carpet",
      { carpetBlockProperties(FLOWERING_FOREST_MOSS_BLOCK).offsetType(OffsetType.NONE) },
    )
  val FOREST_COBBLESTONE: SimpleDeltaBlock = create("forest_cobblestone")
  val MOSSY_FOREST_COBBLESTONE: SimpleDeltaBlock = create("mossy_forest_cobblestone")
  val FOREST_SAND: ForestSandBlock = create("forest_sand")
}

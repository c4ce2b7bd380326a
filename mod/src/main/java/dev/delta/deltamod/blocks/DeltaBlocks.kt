/*
 * Builds every custom block and registers each one once under the "delta-mod" namespace as the
 * DeltaBlocks object initializes. Each property constructs a block instance, usually from settings
 * taken with class_4970.class_2251.method_9630 from a class_2246 field. It passes that instance to
 * the private register helper and casts the returned class_2248 back to its concrete type, so
 * callers get typed access. Kotlin runs these initializers top to bottom on the first access to
 * the object, so all registrations happen together and exactly once. Stairs, flowers and bushes
 * that refer to earlier properties rely on that order. All properties are vals and are never
 * reassigned.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.particle.DeltaParticles
import net.fabricmc.fabric.api.`object`.builder.v1.block.entity.FabricBlockEntityType
import net.fabricmc.fabric.api.event.registry.FabricRegistry
import net.fabricmc.fabric.api.registry.FlammableBlockRegistry
import net.fabricmc.fabric.api.registry.OxidizableBlocksRegistry
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2378
import net.minecraft.class_2498
import net.minecraft.class_2591
import net.minecraft.class_2960
import net.minecraft.class_4719
import net.minecraft.class_4970
import net.minecraft.class_5321
import net.minecraft.class_5955
import net.minecraft.class_7923
import net.minecraft.class_7924
import net.minecraft.class_8177
import net.minecraft.class_8813
import java.util.Optional

/**
 * Holds the registered blocks as properties of a singleton. The JVM initializes it once, on the
 * first reference to any member, and that single pass constructs and registers every entry in
 * declaration order. An exception from any constructor or from the registry call aborts the whole
 * pass. The first access then fails with ExceptionInInitializerError, later accesses fail as well,
 * and none of the properties becomes usable. Registration is a side effect of this initialization,
 * so code that needs the blocks registered must touch this object before it relies on them.
 */
object DeltaBlocks {

    // ── UTILITY ───────────────────────────────────────────────────────────────

    // Registers the block in the block registry under the mod namespace and returns it
    private fun register(name: String, block: class_2248): class_2248 =
        class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("delta-mod", name), block)

    // ── DESERT BLOCKS ────────────────────────────────────────────────────────

    val CHISELED_CRYSTAL_BRICKS: SimpleDeltaBlock =
        register(
            "chiseled_crystal_bricks",
            SimpleDeltaBlock(
                class_4970.class_2251.method_9630(class_2246.field_10297),
                class_2246.field_10297.method_9564()
            )
        ) as SimpleDeltaBlock
    /**
     * Block classes with no-argument constructors, like this one, choose their own settings inside
     * the class; only the registry name "desert_sand_bricks" is supplied here. The cast back to
     * DesertSandBricksBlock throws ClassCastException during initialization if the object register
     * hands back is not of that type.
     */
    val DESERT_SAND_BRICKS: DesertSandBricksBlock =
        register(
            "desert_sand_bricks",
            DesertSandBricksBlock()
        ) as DesertSandBricksBlock
    /**
     * The property COBBLED_SAND, the registry name "cobbled_sand" and the class
     * CobbledDesertSandBlock are all spelled differently. The identifier is built from the string,
     * so any lookup by identifier must use "cobbled_sand".
     */
    val COBBLED_SAND: CobbledDesertSandBlock =
        register(
            "cobbled_sand",
            CobbledDesertSandBlock()
        ) as CobbledDesertSandBlock
    /**
     * CrystalGlassBlock is instantiated again for GLIMMERING_GLASS further down; each construction
     * is registered under its own name, so the two are distinct registry entries of one class.
     */
    val CRYSTAL_GLASS: CrystalGlassBlock =
        register(
            "crystal_glass",
            CrystalGlassBlock()
        ) as CrystalGlassBlock
    /**
     * Settings and the state passed second both come from class_2246.field_10292, the same field
     * CRYSTAL_INFUSED_CHISELED_DESERT_SANDSTONE takes its settings from next.
     */
    val CHISELED_DESERT_SANDSTONE: SimpleDeltaBlock =
        register(
            "chiseled_desert_sandstone",
            SimpleDeltaBlock(
                class_4970.class_2251.method_9630(class_2246.field_10292),
                class_2246.field_10292.method_9564()
            )
        ) as SimpleDeltaBlock
    /**
     * Takes only a settings argument, while SimpleDeltaBlock also gets a state; it shares
     * field_10292 with the plain chiseled sandstone above, so a change to either one's source
     * field leaves them out of step.
     */
    val CRYSTAL_INFUSED_CHISELED_DESERT_SANDSTONE: CrystalInfusedChiseledDesertSandstoneBlock =
        register(
            "crystal_infused_chiseled_desert_sandstone",
            CrystalInfusedChiseledDesertSandstoneBlock(class_4970.class_2251.method_9630(class_2246.field_10292))
        ) as CrystalInfusedChiseledDesertSandstoneBlock
    /**
     * Compact form of the same register-then-cast pattern; CrystalOreBlock supplies its own
     * settings.
     */
    val CRYSTAL_ORE: CrystalOreBlock =
        register("crystal_ore", CrystalOreBlock()) as CrystalOreBlock
    /**
     * CRYSTAL_SHARD_BLOCK, RAW_CRYSTAL and CRYSTAL_TREE_LEAVES are all built from field_10135 with
     * identical arguments, so in this object they differ only by registry name.
     */
    val CRYSTAL_SHARD_BLOCK: SimpleDeltaBlock =
        register(
            "crystal_shard_block",
            SimpleDeltaBlock(
                class_4970.class_2251.method_9630(class_2246.field_10135),
                class_2246.field_10135.method_9564()
            )
        ) as SimpleDeltaBlock
    /**
     * DesertSandBlock is a separate class from CobbledDesertSandBlock and DesertSandBricksBlock;
     * all three are constructed without arguments.
     */
    val DESERT_SAND: DesertSandBlock =
        register(
            "desert_sand",
            DesertSandBlock()
        ) as DesertSandBlock
    /**
     * Registered separately from CRYSTAL_GLASS, with its own class FramedCrystalGlassBlock rather
     * than a second CrystalGlassBlock.
     */
    val FRAMED_CRYSTAL_GLASS: FramedCrystalGlassBlock =
        register(
            "framed_crystal_glass",
            FramedCrystalGlassBlock()
        ) as FramedCrystalGlassBlock
    /**
     * The registry name is "raw_crystal_block" while the property is RAW_CRYSTAL; renaming the
     * property leaves the identifier alone, but editing the string changes the registered
     * identifier.
     */
    val RAW_CRYSTAL: SimpleDeltaBlock =
        register(
            "raw_crystal_block",
            SimpleDeltaBlock(
                class_4970.class_2251.method_9630(class_2246.field_10135),
                class_2246.field_10135.method_9564()
            )
        ) as SimpleDeltaBlock
    /**
     * SAND_BRICK_STAIRS passes this property as its base, so it must stay declared above the
     * stairs. SimpleDeltaBlock receives both settings and a state from field_10361.
     */
    val SAND_BRICKS: SimpleDeltaBlock =
        register(
            "sand_bricks",
            SimpleDeltaBlock(
                class_4970.class_2251.method_9630(class_2246.field_10361),
                class_2246.field_10361.method_9564()
            )
        ) as SimpleDeltaBlock
    /**
     * Wall entries take settings from a field and then that same field as a second argument; here
     * both are field_10630, which DESERT_SANDSTONE_WALL reuses.
     */
    val SAND_BRICK_WALL: SimpleDeltaWallBlock =
        register(
            "sand_brick_wall",
            SimpleDeltaWallBlock(
                class_4970.class_2251.method_9630(class_2246.field_10630),
                class_2246.field_10630
            )
        ) as SimpleDeltaWallBlock
    /**
     * Slab entries follow the same pair pattern; field_10007 is also used by DESERT_SANDSTONE_SLAB
     * and PACKED_FOREST_SAND_SLAB, so those three get identical settings.
     */
    val SAND_BRICK_SLAB: SimpleDeltaSlabBlock =
        register(
            "sand_brick_slab",
            SimpleDeltaSlabBlock(
                class_4970.class_2251.method_9630(class_2246.field_10007),
                class_2246.field_10007
            )
        ) as SimpleDeltaSlabBlock
    /**
     * Stairs take a block from this object as the first argument instead of settings. SAND_BRICKS
     * is already constructed and registered when this line runs, because Kotlin initializes object
     * properties in declaration order, and moving the stairs above SAND_BRICKS would leave the
     * base unavailable here. The second argument, field_10142, is shared with
     * DESERT_SANDSTONE_STAIRS and PACKED_FOREST_SAND_STAIRS.
     */
    val SAND_BRICK_STAIRS: SimpleDeltaStairBlock = register(
        "sand_brick_stairs",
        SimpleDeltaStairBlock(
            SAND_BRICKS,
            class_2246.field_10142
        )
    ) as SimpleDeltaStairBlock

    // ── CRYSTAL TREE ─────────────────────────────────────────────────────────

    val CRYSTAL_TREE_LOG: CrystalTreeLogBlock =
        register("crystal_tree_log", CrystalTreeLogBlock()) as CrystalTreeLogBlock
    /**
     * Unlike the forest, bloom, cyclone and cosmic leaves, which use SimpleDeltaLeavesBlock, this
     * entry is a plain SimpleDeltaBlock built from field_10135 like the shard and raw crystal
     * blocks.
     */
    val CRYSTAL_TREE_LEAVES: SimpleDeltaBlock =
        register(
            "crystal_tree_leaves",
            SimpleDeltaBlock(
                class_4970.class_2251.method_9630(class_2246.field_10135),
                class_2246.field_10135.method_9564()
            )
        ) as SimpleDeltaBlock
    /**
     * BuddingCrystalBlock configures itself; only the registry name is given here.
     */
    val BUDDING_CRYSTAL: BuddingCrystalBlock =
        register("budding_crystal", BuddingCrystalBlock()) as BuddingCrystalBlock
    /**
     * Base block for DESERT_SANDSTONE_STAIRS, so its declaration has to precede that property;
     * settings and state come from field_9979.
     */
    val DESERT_SANDSTONE: SimpleDeltaBlock =
        register(
            "desert_sandstone",
            SimpleDeltaBlock(
                class_4970.class_2251.method_9630(class_2246.field_9979),
                class_2246.field_9979.method_9564()
            )
        ) as SimpleDeltaBlock
    /**
     * Same field_10007 pair as SAND_BRICK_SLAB, so the two slabs differ only by registry name.
     */
    val DESERT_SANDSTONE_SLAB: SimpleDeltaSlabBlock =
        register(
            "desert_sandstone_slab",
            SimpleDeltaSlabBlock(
                class_4970.class_2251.method_9630(class_2246.field_10007),
                class_2246.field_10007
            )
        ) as SimpleDeltaSlabBlock
    /**
     * Uses DESERT_SANDSTONE as the base, which is initialized a few properties earlier; keep that
     * order when moving entries.
     */
    val DESERT_SANDSTONE_STAIRS: SimpleDeltaStairBlock =
        register(
            "desert_sandstone_stairs",
            SimpleDeltaStairBlock(
                DESERT_SANDSTONE,
                class_2246.field_10142
            )
        ) as SimpleDeltaStairBlock
    /**
     * Shares field_10630 with SAND_BRICK_WALL.
     */
    val DESERT_SANDSTONE_WALL: SimpleDeltaWallBlock =
        register(
            "desert_sandstone_wall",
            SimpleDeltaWallBlock(
                class_4970.class_2251.method_9630(class_2246.field_10630),
                class_2246.field_10630
            )
        ) as SimpleDeltaWallBlock
    /**
     * Base of CRYSTAL_BRICK_STAIRS; field_10006 feeds both settings and state, and no other entry
     * draws on that field.
     */
    val CRYSTAL_BRICKS: SimpleDeltaBlock =
        register(
            "crystal_bricks",
            SimpleDeltaBlock(
                class_4970.class_2251.method_9630(class_2246.field_10006),
                class_2246.field_10006.method_9564()
            )
        ) as SimpleDeltaBlock
    /**
     * Uses field_10236, where the sand and sandstone slabs use field_10007.
     */
    val CRYSTAL_BRICK_SLAB: SimpleDeltaSlabBlock =
        register(
            "crystal_brick_slab",
            SimpleDeltaSlabBlock(
                class_4970.class_2251.method_9630(class_2246.field_10236),
                class_2246.field_10236
            )
        ) as SimpleDeltaSlabBlock
    /**
     * The second argument is field_10190 rather than the field_10142 of the sand and sandstone
     * stairs; the base CRYSTAL_BRICKS must stay declared above.
     */
    val CRYSTAL_BRICK_STAIRS: SimpleDeltaStairBlock =
        register(
            "crystal_brick_stairs",
            SimpleDeltaStairBlock(
                CRYSTAL_BRICKS,
                class_2246.field_10190
            )
        ) as SimpleDeltaStairBlock
    /**
     * Wall built from field_10530 instead of the field_10630 the sand walls use.
     */
    val CRYSTAL_BRICK_WALL: SimpleDeltaWallBlock =
        register(
            "crystal_brick_wall",
            SimpleDeltaWallBlock(
                class_4970.class_2251.method_9630(class_2246.field_10530),
                class_2246.field_10530
            )
        ) as SimpleDeltaWallBlock
    /**
     * PointedCrystalBlock has a no-argument constructor and sets itself up.
     */
    val POINTED_CRYSTAL: PointedCrystalBlock =
        register("pointed_crystal", PointedCrystalBlock()) as PointedCrystalBlock
    /**
     * FOREST_DIRT and JUNGLE_DIRT take field_10566 for both arguments, as do BLOOM_DIRT,
     * STARDUST_SOIL, COSMIC_DIRT and ANCIENT_GROVE_DIRT; they are separate instances with the same
     * configuration.
     */
    val FOREST_DIRT: SimpleDeltaBlock = register(
        "forest_dirt",
        SimpleDeltaBlock(
            class_4970.class_2251.method_9630(class_2246.field_10566),
            class_2246.field_10566.method_9564()
        )
    ) as SimpleDeltaBlock
    /**
     * Constructed identically to FOREST_DIRT; only the registry name "jungle_dirt" tells them
     * apart.
     */
    val JUNGLE_DIRT: SimpleDeltaBlock = register(
        "jungle_dirt",
        SimpleDeltaBlock(
            class_4970.class_2251.method_9630(class_2246.field_10566),
            class_2246.field_10566.method_9564()
        )
    ) as SimpleDeltaBlock

    // ── OASIS BLOCKS ─────────────────────────────────────────────────────────
    val MOSSY_JUNGLE_DIRT: SimpleDeltaBlock = register(
        "mossy_jungle_dirt",
        SimpleDeltaBlock(
            class_4970.class_2251.method_9630(class_2246.field_28681),
            class_2246.field_28681.method_9564()
        )
    ) as SimpleDeltaBlock

    /**
     * Carpet entries pass settings from field_28680 and that field itself, while the matching full
     * block MOSSY_JUNGLE_DIRT uses field_28681.
     */
    val MOSSY_JUNGLE_DIRT_PATCH: SimpleDeltaCarpetBlock = register(
        "mossy_jungle_dirt_patch",
        SimpleDeltaCarpetBlock(
            class_4970.class_2251.method_9630(class_2246.field_28680),
            class_2246.field_28680
        )
    ) as SimpleDeltaCarpetBlock

    /**
     * Built from field_10340, the same field the crater, boulder and dark stone blocks and
     * ICY_ROCK's settings start from.
     */
    val OASIS_STONE: SimpleDeltaBlock = register(
        "oasis_stone",
        SimpleDeltaBlock(
            class_4970.class_2251.method_9630(class_2246.field_10340),
            class_2246.field_10340.method_9564()
        )
    ) as SimpleDeltaBlock
    /**
     * Put inside the block sets handed to MARIGOLD, LILY, LAVENDER and OASIS_SHORT_GRASS, so it
     * must stay declared above all four or those sets would be built before it exists.
     */
    val MOSSY_OASIS_STONE: SimpleDeltaBlock = register(
        "mossy_oasis_stone",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_28681), class_2246.field_28681.method_9564())
    ) as SimpleDeltaBlock
    /**
     * No type is written; Kotlin infers SimpleDeltaBlock from the trailing cast, so changing the
     * cast changes the property's public type.
     */
    val OASIS_MOSS_BLOCK = register(
        "oasis_moss_block",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_28681), class_2246.field_28681.method_9564())
    ) as SimpleDeltaBlock
    /**
     * Chiseled entries use field_10552, the same field CHISELED_CYCLONE_STONE,
     * ANCIENT_GROVE_CHISELED_BRICKS and DUNGEON_CORNER take settings from.
     */
    val CHISELED_MOSSY_OASIS_STONE: SimpleDeltaBlock = register(
        "chiseled_mossy_oasis_stone",
        SimpleDeltaBlock(
            class_4970.class_2251.method_9630(class_2246.field_10552),
            class_2246.field_10552.method_9564()
        )
    ) as SimpleDeltaBlock
    /**
     * Type inferred from the cast; OASIS_NEST_BLOCK, OASIS_NEST_ROOT and GLIMMERING_TREE_BLOCK are
     * all configured from field_10126.
     */
    val OASIS_NEST_BLOCK = register(
        "oasis_nest_block",
        SimpleDeltaBlock(
            class_4970.class_2251.method_9630(class_2246.field_10126),
            class_2246.field_10126.method_9564()
        )
    ) as SimpleDeltaBlock
    /**
     * Same construction as OASIS_NEST_BLOCK; only the name distinguishes them.
     */
    val OASIS_NEST_ROOT = register(
        "oasis_nest_root",
        SimpleDeltaBlock(
            class_4970.class_2251.method_9630(class_2246.field_10126),
            class_2246.field_10126.method_9564()
        )
    ) as SimpleDeltaBlock
    /**
     * The four petal carpets append method_22488() to the settings obtained from field_28680, a
     * step that FOREST_MOSS_CARPET and MOSSY_JUNGLE_DIRT_PATCH leave out. Each entry calls
     * method_9630 itself rather than sharing one settings value with its neighbours.
     */
    val BLUE_PETALS: SimpleDeltaCarpetBlock = register(
        "blue_petals",
        SimpleDeltaCarpetBlock(
            class_4970.class_2251.method_9630(class_2246.field_28680).method_22488(),
            class_2246.field_28680
        )
    ) as SimpleDeltaCarpetBlock
    /**
     * Identical to BLUE_PETALS apart from the registry name.
     */
    val ORANGE_PETALS: SimpleDeltaCarpetBlock = register(
        "orange_petals",
        SimpleDeltaCarpetBlock(
            class_4970.class_2251.method_9630(class_2246.field_28680).method_22488(),
            class_2246.field_28680
        )
    ) as SimpleDeltaCarpetBlock
    /**
     * Same settings chain as the other petals, including method_22488().
     */
    val WHITE_PETALS: SimpleDeltaCarpetBlock = register(
        "white_petals",
        SimpleDeltaCarpetBlock(
            class_4970.class_2251.method_9630(class_2246.field_28680).method_22488(),
            class_2246.field_28680
        )
    ) as SimpleDeltaCarpetBlock
    /**
     * Last of the four petal carpets; all four are independent instances.
     */
    val PURPLE_PETALS: SimpleDeltaCarpetBlock = register(
        "purple_petals",
        SimpleDeltaCarpetBlock(
            class_4970.class_2251.method_9630(class_2246.field_28680).method_22488(),
            class_2246.field_28680
        )
    ) as SimpleDeltaCarpetBlock
    /**
     * Flowers pass settings from field_10182, that field again, and a set holding
     * MOSSY_OASIS_STONE. setOf builds the set while this line runs, so MOSSY_OASIS_STONE must
     * already be initialized, which its earlier declaration ensures. FLORIZIM_FLOWER and other
     * flowers are constructed without the set, so the constructor takes it as an optional
     * parameter or through an overload.
     */
    val MARIGOLD: SimpleDeltaFlowerBlock = register(
        "marigold",
        SimpleDeltaFlowerBlock(
            class_4970.class_2251.method_9630(class_2246.field_10182),
            class_2246.field_10182,
            setOf(MOSSY_OASIS_STONE)
        )
    ) as SimpleDeltaFlowerBlock
    /**
     * Each flower builds its own single-element set; the sets are equal by content.
     */
    val LILY: SimpleDeltaFlowerBlock = register(
        "lily",
        SimpleDeltaFlowerBlock(class_4970.class_2251.method_9630(class_2246.field_10182), class_2246.field_10182, setOf(MOSSY_OASIS_STONE))
    ) as SimpleDeltaFlowerBlock
    /**
     * Third flower tied to MOSSY_OASIS_STONE; its arguments match MARIGOLD's exactly.
     */
    val LAVENDER: SimpleDeltaFlowerBlock = register(
        "lavender",
        SimpleDeltaFlowerBlock(
            class_4970.class_2251.method_9630(class_2246.field_10182),
            class_2246.field_10182,
            setOf(MOSSY_OASIS_STONE)
        )
    ) as SimpleDeltaFlowerBlock
    /**
     * SimpleDeltaBushBlock receives only the set here, while the forest, bloom, crystal, cyclone,
     * stardust and cosmic grasses call it with no arguments at all.
     */
    val OASIS_SHORT_GRASS: SimpleDeltaBushBlock =
        register(
            "oasis_short_grass",
            SimpleDeltaBushBlock(setOf(MOSSY_OASIS_STONE))
        ) as SimpleDeltaBushBlock

    // ── FOREST BLOCKS ────────────────────────────────────────────────────────
    val FOREST_MOSS_BLOCK: SimpleDeltaBlock =
        register(
            "forest_moss_block",
            SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_28681), class_2246.field_28681.method_9564())
        ) as SimpleDeltaBlock

    /**
     * Carpet from field_28680 without the method_22488() call the petal carpets add.
     */
    val FOREST_MOSS_CARPET: SimpleDeltaCarpetBlock =
        register(
            "forest_moss_carpet",
            SimpleDeltaCarpetBlock(
                class_4970.class_2251.method_9630(class_2246.field_28680),
                class_2246.field_28680
            )
        ) as SimpleDeltaCarpetBlock

    /**
     * Same field_28681 arguments as FOREST_MOSS_BLOCK; the flowering form differs only by name.
     */
    val FLOWERING_FOREST_MOSS_BLOCK: SimpleDeltaBlock =
        register(
            "flowering_forest_moss_block",
            SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_28681), class_2246.field_28681.method_9564())
        ) as SimpleDeltaBlock

    /**
     * Matches FOREST_MOSS_CARPET argument for argument.
     */
    val FLOWERING_FOREST_MOSS_CARPET: SimpleDeltaCarpetBlock =
        register(
            "flowering_forest_moss_carpet",
            SimpleDeltaCarpetBlock(
                class_4970.class_2251.method_9630(class_2246.field_28680),
                class_2246.field_28680
            )
        ) as SimpleDeltaCarpetBlock


    /**
     * Cobblestone entries use field_10445, which the deep sea, cyclone, glimmering, cosmic,
     * ancient grove and ruin cobblestones share, along with CYCLONE_COBBLED_GRASS and RUIN_MOSAIC.
     */
    val FOREST_COBBLESTONE: SimpleDeltaBlock =
        register(
            "forest_cobblestone",
            SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10445), class_2246.field_10445.method_9564())
        ) as SimpleDeltaBlock

    /**
     * Built from field_9989, the same field as RUIN_RUBBLE.
     */
    val MOSSY_FOREST_COBBLESTONE: SimpleDeltaBlock =
        register(
            "mossy_forest_cobblestone",
            SimpleDeltaBlock(
                class_4970.class_2251.method_9630(class_2246.field_9989),
                class_2246.field_9989.method_9564()
            )
        ) as SimpleDeltaBlock

    /**
     * Base block of PACKED_FOREST_SAND_STAIRS, so it has to stay above that property even though
     * many entries lie between them.
     */
    val FOREST_SAND: ForestSandBlock =
        register("forest_sand", ForestSandBlock()) as ForestSandBlock

    /**
     * Adds method_22488() like the petal carpets, unlike the moss carpets beside it.
     */
    val LEAF_CARPET: SimpleDeltaCarpetBlock =
        register(
            "leaf_carpet",
            SimpleDeltaCarpetBlock(class_4970.class_2251.method_9630(class_2246.field_28680).method_22488(), class_2246.field_28680)
        ) as SimpleDeltaCarpetBlock

    /**
     * Log entries pass only a class_2246 field to SimpleDeltaLogBlock, with no separate settings;
     * the unstripped logs here all use field_10431.
     */
    val FOREST_LOG: SimpleDeltaLogBlock =
        register(
            "forest_log",
            SimpleDeltaLogBlock(class_2246.field_10431)
        ) as SimpleDeltaLogBlock

    /**
     * Plank entries share field_10161; this one is the base of FOREST_PLANK_STAIRS.
     */
    val FOREST_PLANKS: SimpleDeltaBlock =
        register(
            "forest_planks",
            SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10161), class_2246.field_10161.method_9564())
        ) as SimpleDeltaBlock

    /**
     * Configured exactly like FOREST_LOG; only the name differs.
     */
    val MOSSY_FOREST_LOG: SimpleDeltaLogBlock =
        register(
            "mossy_forest_log",
            SimpleDeltaLogBlock(class_2246.field_10431)
        ) as SimpleDeltaLogBlock

    /**
     * Every SimpleDeltaLeavesBlock in this object receives settings from field_10503 plus that
     * field itself.
     */
    val FOREST_LEAVES: SimpleDeltaLeavesBlock =
        register(
            "forest_leaves",
            SimpleDeltaLeavesBlock(class_4970.class_2251.method_9630(class_2246.field_10503), class_2246.field_10503)
        ) as SimpleDeltaLeavesBlock

    /**
     * Same pair as FOREST_LEAVES, registered separately.
     */
    val FLOWERING_FOREST_LEAVES: SimpleDeltaLeavesBlock =
        register(
            "flowering_forest_leaves",
            SimpleDeltaLeavesBlock(class_4970.class_2251.method_9630(class_2246.field_10503), class_2246.field_10503)
        ) as SimpleDeltaLeavesBlock

    /**
     * Stripped logs use field_10519 instead of field_10431; STRIPPED_BLOOM_LOG and
     * STRIPPED_CYCLONE_LOG follow the same pattern.
     */
    val STRIPPED_FOREST_LOG: SimpleDeltaLogBlock =
        register(
            "stripped_forest_log",
            SimpleDeltaLogBlock(class_2246.field_10519)
        ) as SimpleDeltaLogBlock

    /**
     * Vines take only settings, drawn from field_10597, with no second field argument.
     */
    val FOREST_VINE: SimpleDeltaVineBlock =
        register(
            "forest_vine",
            SimpleDeltaVineBlock(class_4970.class_2251.method_9630(class_2246.field_10597))
        ) as SimpleDeltaVineBlock

    /**
     * Same settings source as FOREST_VINE.
     */
    val FLOWERING_FOREST_VINE: SimpleDeltaVineBlock =
        register(
            "flowering_forest_vine",
            SimpleDeltaVineBlock(class_4970.class_2251.method_9630(class_2246.field_10597))
        ) as SimpleDeltaVineBlock

    /**
     * No-argument bush, so no block set is given, in contrast to OASIS_SHORT_GRASS.
     */
    val FLOWERING_SHORT_GRASS: SimpleDeltaBushBlock =
        register(
            "flowering_short_grass",
            SimpleDeltaBushBlock()
        ) as SimpleDeltaBushBlock

    /**
     * Separate instance configured the same as FLOWERING_SHORT_GRASS.
     */
    val FOREST_SHORT_GRASS: SimpleDeltaBushBlock =
        register(
            "forest_short_grass",
            SimpleDeltaBushBlock()
        ) as SimpleDeltaBushBlock

    /**
     * ForestTreeSprout is built without arguments and, unlike most classes here, has no Block
     * suffix in its name.
     */
    val FOREST_TREE_SPROUT: ForestTreeSprout =
        register(
            "forest_tree_sprout",
            ForestTreeSprout()
        ) as ForestTreeSprout

    /**
     * The base FOREST_PLANKS must come earlier; field_10563 is the second argument of every plank
     * stair in this object.
     */
    val FOREST_PLANK_STAIRS: SimpleDeltaStairBlock = register(
        "forest_plank_stairs",
        SimpleDeltaStairBlock(
            FOREST_PLANKS,
            class_2246.field_10563
        )
    ) as SimpleDeltaStairBlock

    /**
     * Plank slabs all use field_10119 for settings and the second argument.
     */
    val FOREST_PLANK_SLAB: SimpleDeltaSlabBlock = register(
        "forest_plank_slab",
        SimpleDeltaSlabBlock(
            class_4970.class_2251.method_9630(class_2246.field_10119),
            class_2246.field_10119
        )
    ) as SimpleDeltaSlabBlock

    /**
     * The base is FOREST_SAND, a ForestSandBlock rather than a SimpleDeltaBlock, so the stairs
     * constructor accepts that class as a base too. The registry name says "packed" although the
     * base's name does not.
     */
    val PACKED_FOREST_SAND_STAIRS: SimpleDeltaStairBlock = register(
        "packed_forest_sand_stairs",
        SimpleDeltaStairBlock(
            FOREST_SAND,
            class_2246.field_10142
        )
    ) as SimpleDeltaStairBlock

    /**
     * Uses the field_10007 pair of the sand slabs, not the plank slab field.
     */
    val PACKED_FOREST_SAND_SLAB: SimpleDeltaSlabBlock = register(
        "packed_forest_sand_slab",
        SimpleDeltaSlabBlock(
            class_4970.class_2251.method_9630(class_2246.field_10007),
            class_2246.field_10007
        )
    ) as SimpleDeltaSlabBlock

    /**
     * Trapdoors take class_8177.field_42823 first, then settings and the field field_10137;
     * GLIMMERING_TRAPDOOR passes the same three values.
     */
    val FOREST_TRAPDOOR: SimpleDeltaTrapdoorBlock =
        register(
            "forest_trapdoor",
            SimpleDeltaTrapdoorBlock(
                class_8177.field_42823,
                class_4970.class_2251.method_9630(class_2246.field_10137),
                class_2246.field_10137
            )
        ) as SimpleDeltaTrapdoorBlock

    // ── DEEP SEA BLOCKS ──────────────────────────────────────────────────────

    val DEEP_SEA_BLOCK: SimpleDeltaBlock =
        register(
            "deep_sea_block",
            SimpleDeltaBlock(
                class_4970.class_2251.method_9630(class_2246.field_29032),
                class_2246.field_29032.method_9564()
            )
        ) as SimpleDeltaBlock

    /**
     * Another field_10445 cobblestone, while DEEP_SEA_BLOCK above is built from field_29032.
     */
    val DEEP_SEA_COBBLESTONE: SimpleDeltaBlock =
        register(
            "deep_sea_cobblestone",
            SimpleDeltaBlock(
                class_4970.class_2251.method_9630(class_2246.field_10445),
                class_2246.field_10445.method_9564()
            )
        ) as SimpleDeltaBlock

    /**
     * Plain moss block; its GLOWING counterpart adds only the method_9631 call.
     */
    val DEEP_SEA_MOSS_BLOCK: SimpleDeltaBlock =
        register(
            "deep_sea_moss_block",
            SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_28681), class_2246.field_28681.method_9564())
        ) as SimpleDeltaBlock

    /**
     * method_9631 receives a lambda that ignores whatever it is passed and returns the constant 2;
     * apart from that the arguments match DEEP_SEA_MOSS_BLOCK. The state argument still comes from
     * field_28681 without that change.
     */
    val GLOWING_DEEP_SEA_MOSS_BLOCK: SimpleDeltaBlock =
        register(
            "glowing_deep_sea_moss_block",
            SimpleDeltaBlock(
                class_4970.class_2251.method_9630(class_2246.field_28681).method_9631 { 2 },
                class_2246.field_28681.method_9564()
            )
        ) as SimpleDeltaBlock

    /**
     * Configured like DEEP_SEA_MOSS_BLOCK under a different registry name.
     */
    val DEEP_SEA_FULL_MOSS_BLOCK: SimpleDeltaBlock =
        register(
            "deep_sea_full_moss_block",
            SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_28681), class_2246.field_28681.method_9564())
        ) as SimpleDeltaBlock

    /**
     * Relates to DEEP_SEA_FULL_MOSS_BLOCK exactly as the glowing moss block relates to the plain
     * one: same arguments plus the constant-2 lambda.
     */
    val GLOWING_DEEP_SEA_FULL_MOSS_BLOCK: SimpleDeltaBlock =
        register(
            "glowing_deep_sea_full_moss_block",
            SimpleDeltaBlock(
                class_4970.class_2251.method_9630(class_2246.field_28681).method_9631 { 2 },
                class_2246.field_28681.method_9564()
            )
        ) as SimpleDeltaBlock

    /**
     * SimpleWaterLilyBlock takes only settings, from field_10588.
     */
    val DEEP_SEA_LILY_PAD: SimpleWaterLilyBlock =
        register(
            "deep_sea_lily_pad",
            SimpleWaterLilyBlock(class_4970.class_2251.method_9630(class_2246.field_10588))
        ) as SimpleWaterLilyBlock

    /**
     * DeepSeaLilyBlock is a separate class from the lily pad above and configures itself.
     */
    val DEEP_SEA_LILY: DeepSeaLilyBlock =
        register("deep_sea_lily", DeepSeaLilyBlock()) as DeepSeaLilyBlock

    /**
     * BLUE_MUSHROOM and PURPLE_MUSHROOM are two instances of one class with no constructor
     * arguments; nothing here distinguishes them but the registry name.
     */
    val BLUE_MUSHROOM: DeepSeaMushroomBlock =
        register("blue_mushroom", DeepSeaMushroomBlock()) as DeepSeaMushroomBlock

    /**
     * Second DeepSeaMushroomBlock instance.
     */
    val PURPLE_MUSHROOM: DeepSeaMushroomBlock =
        register("purple_mushroom", DeepSeaMushroomBlock()) as DeepSeaMushroomBlock

    /**
     * DeepSeaCrystalClusterBlock is built without arguments.
     */
    val DEEP_SEA_CRYSTAL_CLUSTER: DeepSeaCrystalClusterBlock =
        register(
            "deep_sea_crystal_cluster",
            DeepSeaCrystalClusterBlock()
        ) as DeepSeaCrystalClusterBlock

    /**
     * No-argument bush registered as "crystal_grass".
     */
    val CRYSTAL_GRASS: SimpleDeltaBushBlock =
        register(
            "crystal_grass",
            SimpleDeltaBushBlock()
        ) as SimpleDeltaBushBlock

    /**
     * Like the two mushrooms, the two large crystals are one class constructed identically and
     * told apart only by name.
     */
    val LARGE_BLUE_CRYSTAL: LargeCrystalBlock =
        register("large_blue_crystal", LargeCrystalBlock()) as LargeCrystalBlock

    /**
     * Second LargeCrystalBlock instance.
     */
    val LARGE_PURPLE_CRYSTAL: LargeCrystalBlock =
        register("large_purple_crystal", LargeCrystalBlock()) as LargeCrystalBlock


    // ── BLOOM BLOCKS ─────────────────────────────────────────────────────────

    val BLOOM_DIRT: SimpleDeltaBlock =
        register(
            "bloom_dirt",
            SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10566), class_2246.field_10566.method_9564())
        ) as SimpleDeltaBlock

    /**
     * Grass block entries use field_10219, repeated by STARDUST_GRASS_BLOCK and
     * COSMIC_GRASS_BLOCK.
     */
    val BLOOM_GRASS_BLOCK: SimpleDeltaBlock =
        register(
            "bloom_grass_block",
            SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10219), class_2246.field_10219.method_9564())
        ) as SimpleDeltaBlock

    /**
     * Unstripped log from field_10431.
     */
    val BLOOM_LOG: SimpleDeltaLogBlock =
        register(
            "bloom_log",
            SimpleDeltaLogBlock(class_2246.field_10431)
        ) as SimpleDeltaLogBlock

    /**
     * Stripped counterpart from field_10519.
     */
    val STRIPPED_BLOOM_LOG: SimpleDeltaLogBlock =
        register(
            "stripped_bloom_log",
            SimpleDeltaLogBlock(class_2246.field_10519)
        ) as SimpleDeltaLogBlock

    /**
     * Base of BLOOM_PLANK_STAIRS, so it must precede it.
     */
    val BLOOM_PLANKS: SimpleDeltaBlock =
        register(
            "bloom_planks",
            SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10161), class_2246.field_10161.method_9564())
        ) as SimpleDeltaBlock

    /**
     * Relies on BLOOM_PLANKS above; field_10563 as for the other plank stairs.
     */
    val BLOOM_PLANK_STAIRS: SimpleDeltaStairBlock = register(
        "bloom_plank_stairs",
        SimpleDeltaStairBlock(BLOOM_PLANKS, class_2246.field_10563)
    ) as SimpleDeltaStairBlock

    /**
     * Plank slab from field_10119.
     */
    val BLOOM_PLANK_SLAB: SimpleDeltaSlabBlock = register(
        "bloom_plank_slab",
        SimpleDeltaSlabBlock(
            class_4970.class_2251.method_9630(class_2246.field_10119),
            class_2246.field_10119
        )
    ) as SimpleDeltaSlabBlock

    /**
     * Leaves from the field_10503 pair.
     */
    val BLOOM_LEAVES: SimpleDeltaLeavesBlock =
        register(
            "bloom_leaves",
            SimpleDeltaLeavesBlock(class_4970.class_2251.method_9630(class_2246.field_10503), class_2246.field_10503)
        ) as SimpleDeltaLeavesBlock

    /**
     * Same pair as BLOOM_LEAVES.
     */
    val FLOWERING_BLOOM_LEAVES: SimpleDeltaLeavesBlock =
        register(
            "flowering_bloom_leaves",
            SimpleDeltaLeavesBlock(class_4970.class_2251.method_9630(class_2246.field_10503), class_2246.field_10503)
        ) as SimpleDeltaLeavesBlock

    /**
     * Vine settings from field_10597.
     */
    val BLOOM_VINE: SimpleDeltaVineBlock =
        register(
            "bloom_vine",
            SimpleDeltaVineBlock(class_4970.class_2251.method_9630(class_2246.field_10597))
        ) as SimpleDeltaVineBlock

    /**
     * BloomshroomBlock configures itself, whereas BLOOMSHROOM_STEM and BLOOMSHROOM_BLOCK use
     * SimpleDeltaHugeMushroomBlock.
     */
    val BLOOMSHROOM: BloomshroomBlock =
        register("bloomshroom", BloomshroomBlock()) as BloomshroomBlock

    /**
     * Stem settings and second argument come from field_10556, with no method_22488() call.
     */
    val BLOOMSHROOM_STEM: SimpleDeltaHugeMushroomBlock =
        register(
            "bloomshroom_stem",
            SimpleDeltaHugeMushroomBlock(class_4970.class_2251.method_9630(class_2246.field_10556), class_2246.field_10556)
        ) as SimpleDeltaHugeMushroomBlock

    /**
     * Appends method_22488() to settings from field_10580.
     */
    val BLOOMSHROOM_BLOCK: SimpleDeltaHugeMushroomBlock =
        register(
            "bloomshroom_block",
            SimpleDeltaHugeMushroomBlock(
                class_4970.class_2251.method_9630(class_2246.field_10580).method_22488(),
                class_2246.field_10580
            )
        ) as SimpleDeltaHugeMushroomBlock

    /**
     * Same chain as BLOOMSHROOM_BLOCK followed by method_9631 with a lambda returning the constant
     * 8; the second argument remains the plain field_10580.
     */
    val BLOOMLIGHT: SimpleDeltaHugeMushroomBlock =
        register(
            "bloomlight",
            SimpleDeltaHugeMushroomBlock(
                class_4970.class_2251.method_9630(class_2246.field_10580).method_22488().method_9631 { 8 },
                class_2246.field_10580
            )
        ) as SimpleDeltaHugeMushroomBlock

    /**
     * Two-argument flower, so no block set is given, unlike the oasis flowers and
     * GLIMMERING_PLANT.
     */
    val FLORIZIM_FLOWER: SimpleDeltaFlowerBlock =
        register(
            "florizim_flower",
            SimpleDeltaFlowerBlock(class_4970.class_2251.method_9630(class_2246.field_10182), class_2246.field_10182)
        ) as SimpleDeltaFlowerBlock

    /**
     * No-argument bush.
     */
    val BLOOM_GRASS: SimpleDeltaBushBlock =
        register(
            "bloom_grass",
            SimpleDeltaBushBlock()
        ) as SimpleDeltaBushBlock

    /**
     * Petal carpet with method_22488(), like BLUE_PETALS.
     */
    val BLOOM_PETAL_CARPET: SimpleDeltaCarpetBlock =
        register(
            "bloom_petal_carpet",
            SimpleDeltaCarpetBlock(
                class_4970.class_2251.method_9630(class_2246.field_28680).method_22488(),
                class_2246.field_28680
            )
        ) as SimpleDeltaCarpetBlock

    /**
     * Built exactly like FLORIZIM_FLOWER.
     */
    val BLOOM_FLOWER_BULB: SimpleDeltaFlowerBlock =
        register(
            "bloom_flower_bulb",
            SimpleDeltaFlowerBlock(class_4970.class_2251.method_9630(class_2246.field_10182), class_2246.field_10182)
        ) as SimpleDeltaFlowerBlock

    // ── CYCLONE FOREST BLOCKS ─────────────────────────────────────────────────

    val CYCLONE_COBBLED_GRASS: SimpleDeltaBlock =
        register(
            "cyclone_cobbled_grass",
            SimpleDeltaBlock(
                class_4970.class_2251.method_9630(class_2246.field_10445),
                class_2246.field_10445.method_9564()
            )
        ) as SimpleDeltaBlock

    /**
     * Same field_10445 arguments as CYCLONE_COBBLED_GRASS above; the two differ only by name.
     */
    val CYCLONE_COBBLESTONE: SimpleDeltaBlock =
        register(
            "cyclone_cobblestone",
            SimpleDeltaBlock(
                class_4970.class_2251.method_9630(class_2246.field_10445),
                class_2246.field_10445.method_9564()
            )
        ) as SimpleDeltaBlock

    /**
     * ChiseledCycloneStoneBlock gets settings from field_10552 but, unlike
     * CHISELED_MOSSY_OASIS_STONE, no separate state argument.
     */
    val CHISELED_CYCLONE_STONE: ChiseledCycloneStoneBlock =
        register(
            "chiseled_cyclone_stone",
            ChiseledCycloneStoneBlock(class_4970.class_2251.method_9630(class_2246.field_10552))
        ) as ChiseledCycloneStoneBlock

    /**
     * Unstripped log from field_10431.
     */
    val CYCLONE_LOG: SimpleDeltaLogBlock =
        register(
            "cyclone_log",
            SimpleDeltaLogBlock(class_2246.field_10431)
        ) as SimpleDeltaLogBlock

    /**
     * Stripped log from field_10519.
     */
    val STRIPPED_CYCLONE_LOG: SimpleDeltaLogBlock =
        register(
            "stripped_cyclone_log",
            SimpleDeltaLogBlock(class_2246.field_10519)
        ) as SimpleDeltaLogBlock

    /**
     * Base of CYCLONE_PLANK_STAIRS.
     */
    val CYCLONE_PLANKS: SimpleDeltaBlock =
        register(
            "cyclone_planks",
            SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10161), class_2246.field_10161.method_9564())
        ) as SimpleDeltaBlock

    /**
     * Depends on CYCLONE_PLANKS being initialized first.
     */
    val CYCLONE_PLANK_STAIRS: SimpleDeltaStairBlock = register(
        "cyclone_plank_stairs",
        SimpleDeltaStairBlock(CYCLONE_PLANKS, class_2246.field_10563)
    ) as SimpleDeltaStairBlock

    /**
     * Plank slab from field_10119.
     */
    val CYCLONE_PLANK_SLAB: SimpleDeltaSlabBlock = register(
        "cyclone_plank_slab",
        SimpleDeltaSlabBlock(
            class_4970.class_2251.method_9630(class_2246.field_10119),
            class_2246.field_10119
        )
    ) as SimpleDeltaSlabBlock

    /**
     * Leaves from the field_10503 pair.
     */
    val CYCLONE_LEAVES: SimpleDeltaLeavesBlock =
        register(
            "cyclone_leaves",
            SimpleDeltaLeavesBlock(class_4970.class_2251.method_9630(class_2246.field_10503), class_2246.field_10503)
        ) as SimpleDeltaLeavesBlock

    /**
     * Same pair as CYCLONE_LEAVES.
     */
    val FLOWERING_CYCLONE_LEAVES: SimpleDeltaLeavesBlock =
        register(
            "flowering_cyclone_leaves",
            SimpleDeltaLeavesBlock(class_4970.class_2251.method_9630(class_2246.field_10503), class_2246.field_10503)
        ) as SimpleDeltaLeavesBlock

    /**
     * Vine settings from field_10597.
     */
    val CYCLONE_VINE: SimpleDeltaVineBlock =
        register(
            "cyclone_vine",
            SimpleDeltaVineBlock(class_4970.class_2251.method_9630(class_2246.field_10597))
        ) as SimpleDeltaVineBlock

    /**
     * CycloneFlowerBulbBlock configures itself, while BLOOM_FLOWER_BULB is a
     * SimpleDeltaFlowerBlock.
     */
    val CYCLONE_FLOWER_BULB: CycloneFlowerBulbBlock =
        register("cyclone_flower_bulb", CycloneFlowerBulbBlock()) as CycloneFlowerBulbBlock

    /**
     * Two-argument flower from field_10182.
     */
    val WISPHIR_FLOWER: SimpleDeltaFlowerBlock =
        register(
            "wisphir_flower",
            SimpleDeltaFlowerBlock(class_4970.class_2251.method_9630(class_2246.field_10182), class_2246.field_10182)
        ) as SimpleDeltaFlowerBlock

    /**
     * No-argument bush.
     */
    val CYCLONE_GRASS: SimpleDeltaBushBlock =
        register(
            "cyclone_grass",
            SimpleDeltaBushBlock()
        ) as SimpleDeltaBushBlock

    /**
     * CyclonePlantBlock is reused for COSMIC_PLANT; the two are separate instances.
     */
    val CYCLONE_PLANT: CyclonePlantBlock =
        register("cyclone_plant", CyclonePlantBlock()) as CyclonePlantBlock

    // ── GLIMMERING FOREST BLOCKS ──────────────────────────────────────────────

    val GLIMMERING_BRICK: SimpleDeltaBlock =
        register(
            "glimmering_brick",
            SimpleDeltaBlock(
                class_4970.class_2251.method_9630(class_2246.field_10056),
                class_2246.field_10056.method_9564()
            )
        ) as SimpleDeltaBlock

    /**
     * Brick stairs pass field_10392, shared with the ancient grove and ruin stone brick stairs;
     * GLIMMERING_BRICK must be declared above.
     */
    val GLIMMERING_BRICK_STAIRS: SimpleDeltaStairBlock = register(
        "glimmering_brick_stairs",
        SimpleDeltaStairBlock(
            GLIMMERING_BRICK,
            class_2246.field_10392
        )
    ) as SimpleDeltaStairBlock

    /**
     * Brick slab from field_10131.
     */
    val GLIMMERING_BRICK_SLAB: SimpleDeltaSlabBlock = register(
        "glimmering_brick_slab",
        SimpleDeltaSlabBlock(
            class_4970.class_2251.method_9630(class_2246.field_10131),
            class_2246.field_10131
        )
    ) as SimpleDeltaSlabBlock

    /**
     * Brick wall from field_10252, the wall field most walls from here on share.
     */
    val GLIMMERING_BRICK_WALL: SimpleDeltaWallBlock = register(
        "glimmering_brick_wall",
        SimpleDeltaWallBlock(
            class_4970.class_2251.method_9630(class_2246.field_10252),
            class_2246.field_10252
        )
    ) as SimpleDeltaWallBlock

    /**
     * Cobblestone from field_10445.
     */
    val GLIMMERING_COBBLESTONE: SimpleDeltaBlock =
        register(
            "glimmering_cobblestone",
            SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10445), class_2246.field_10445.method_9564())
        ) as SimpleDeltaBlock

    /**
     * Reuses CrystalGlassBlock, the class of CRYSTAL_GLASS.
     */
    val GLIMMERING_GLASS: CrystalGlassBlock =
        register("glimmering_glass", CrystalGlassBlock()) as CrystalGlassBlock

    /**
     * Base of GLIMMERING_PLANK_STAIRS.
     */
    val GLIMMERING_PLANKS: SimpleDeltaBlock =
        register(
            "glimmering_planks",
            SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10161), class_2246.field_10161.method_9564())
        ) as SimpleDeltaBlock

    /**
     * Plank stairs over GLIMMERING_PLANKS with field_10563.
     */
    val GLIMMERING_PLANK_STAIRS: SimpleDeltaStairBlock = register(
        "glimmering_plank_stairs",
        SimpleDeltaStairBlock(
            GLIMMERING_PLANKS,
            class_2246.field_10563
        )
    ) as SimpleDeltaStairBlock

    /**
     * Plank slab from field_10119.
     */
    val GLIMMERING_PLANK_SLAB: SimpleDeltaSlabBlock = register(
        "glimmering_plank_slab",
        SimpleDeltaSlabBlock(
            class_4970.class_2251.method_9630(class_2246.field_10119),
            class_2246.field_10119
        )
    ) as SimpleDeltaSlabBlock

    /**
     * Same three trapdoor arguments as FOREST_TRAPDOOR.
     */
    val GLIMMERING_TRAPDOOR: SimpleDeltaTrapdoorBlock =
        register(
            "glimmering_trapdoor",
            SimpleDeltaTrapdoorBlock(
                class_8177.field_42823,
                class_4970.class_2251.method_9630(class_2246.field_10137),
                class_2246.field_10137
            )
        ) as SimpleDeltaTrapdoorBlock

    /**
     * Goes into GLIMMERING_PLANT's block set, so it must stay declared above that entry;
     * DeltaSandBlock is reused for COSMIC_SAND.
     */
    val GLIMMERING_SAND: DeltaSandBlock =
        register("glimmering_sand", DeltaSandBlock()) as DeltaSandBlock

    /**
     * Built from field_10126, as are the oasis nest blocks.
     */
    val GLIMMERING_TREE_BLOCK: SimpleDeltaBlock = register(
        "glimmering_tree_block",
        SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10126), class_2246.field_10126.method_9564())
    ) as SimpleDeltaBlock

    /**
     * Log from field_10431.
     */
    val GLIMMERING_TREE_LOG: SimpleDeltaLogBlock =
        register(
            "glimmering_tree_log",
            SimpleDeltaLogBlock(class_2246.field_10431)
        ) as SimpleDeltaLogBlock

    /**
     * GlimmeringCrystalBlock configures itself.
     */
    val GLIMMERING_CRYSTAL: GlimmeringCrystalBlock =
        register("glimmering_crystal", GlimmeringCrystalBlock()) as GlimmeringCrystalBlock

    /**
     * The only flower whose set holds something other than MOSSY_OASIS_STONE; GLIMMERING_SAND is a
     * DeltaSandBlock, so the set parameter also accepts blocks that are not SimpleDeltaBlocks.
     */
    val GLIMMERING_PLANT: SimpleDeltaFlowerBlock = register(
        "glimmering_plant",
        SimpleDeltaFlowerBlock(
            class_4970.class_2251.method_9630(class_2246.field_10182),
            class_2246.field_10182,
            setOf(GLIMMERING_SAND)
        )
    ) as SimpleDeltaFlowerBlock

    // ── COSMIC / STARDUST BLOCKS ──────────────────────────────────────────────

    val STARDUST_GRASS_BLOCK: SimpleDeltaBlock =
        register(
            "stardust_grass_block",
            SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10219), class_2246.field_10219.method_9564())
        ) as SimpleDeltaBlock

    /**
     * Bush without a set.
     */
    val STARDUST_SHORT_GRASS: SimpleDeltaBushBlock =
        register(
            "stardust_short_grass",
            SimpleDeltaBushBlock()
        ) as SimpleDeltaBushBlock

    /**
     * Built from field_10566, like the dirt entries.
     */
    val STARDUST_SOIL: SimpleDeltaBlock =
        register(
            "stardust_soil",
            SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10566), class_2246.field_10566.method_9564())
        ) as SimpleDeltaBlock

    // ── COSMIC FOREST BLOCKS ──────────────────────────────────────────────────

    val COSMIC_TILES: SimpleDeltaBlock =
        register(
            "cosmic_tiles",
            SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_28896), class_2246.field_28896.method_9564())
        ) as SimpleDeltaBlock

    /**
     * Stairs over COSMIC_TILES with field_28897; COSMIC_TILES is built from field_28896 and must
     * come first.
     */
    val COSMIC_TILE_STAIRS: SimpleDeltaStairBlock = register(
        "cosmic_tile_stairs",
        SimpleDeltaStairBlock(COSMIC_TILES, class_2246.field_28897)
    ) as SimpleDeltaStairBlock

    /**
     * Slab from field_28898.
     */
    val COSMIC_TILE_SLAB: SimpleDeltaSlabBlock = register(
        "cosmic_tile_slab",
        SimpleDeltaSlabBlock(
            class_4970.class_2251.method_9630(class_2246.field_28898),
            class_2246.field_28898
        )
    ) as SimpleDeltaSlabBlock

    /**
     * Wall from field_28899 rather than the common field_10252.
     */
    val COSMIC_TILE_WALL: SimpleDeltaWallBlock = register(
        "cosmic_tile_wall",
        SimpleDeltaWallBlock(
            class_4970.class_2251.method_9630(class_2246.field_28899),
            class_2246.field_28899
        )
    ) as SimpleDeltaWallBlock

    /**
     * No-argument bush.
     */
    val COSMIC_SHORT_GRASS: SimpleDeltaBushBlock =
        register(
            "cosmic_short_grass",
            SimpleDeltaBushBlock()
        ) as SimpleDeltaBushBlock

    /**
     * Second DeltaSandBlock instance after GLIMMERING_SAND.
     */
    val COSMIC_SAND: DeltaSandBlock =
        register("cosmic_sand", DeltaSandBlock()) as DeltaSandBlock

    /**
     * Typed as CyclonePlantBlock despite the cosmic name, because it reuses that class.
     */
    val COSMIC_PLANT: CyclonePlantBlock =
        register("cosmic_plant", CyclonePlantBlock()) as CyclonePlantBlock

    /**
     * Base of COSMIC_PLANK_STAIRS.
     */
    val COSMIC_PLANKS: SimpleDeltaBlock =
        register(
            "cosmic_planks",
            SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10161), class_2246.field_10161.method_9564())
        ) as SimpleDeltaBlock

    /**
     * Plank stairs with field_10563.
     */
    val COSMIC_PLANK_STAIRS: SimpleDeltaStairBlock = register(
        "cosmic_plank_stairs",
        SimpleDeltaStairBlock(
            COSMIC_PLANKS,
            class_2246.field_10563
        )
    ) as SimpleDeltaStairBlock

    /**
     * Plank slab from field_10119.
     */
    val COSMIC_PLANK_SLAB: SimpleDeltaSlabBlock = register(
        "cosmic_plank_slab",
        SimpleDeltaSlabBlock(
            class_4970.class_2251.method_9630(class_2246.field_10119),
            class_2246.field_10119
        )
    ) as SimpleDeltaSlabBlock

    /**
     * Log from field_10431.
     */
    val COSMIC_LOG: SimpleDeltaLogBlock =
        register(
            "cosmic_log",
            SimpleDeltaLogBlock(class_2246.field_10431)
        ) as SimpleDeltaLogBlock

    /**
     * The three cosmic leaves are built identically from the field_10503 pair and differ only by
     * the colour suffix in the registry name.
     */
    val COSMIC_LEAVES_YELLOW: SimpleDeltaLeavesBlock =
        register(
            "cosmic_leaves_yellow",
            SimpleDeltaLeavesBlock(class_4970.class_2251.method_9630(class_2246.field_10503), class_2246.field_10503)
        ) as SimpleDeltaLeavesBlock

    /**
     * Same arguments as COSMIC_LEAVES_YELLOW.
     */
    val COSMIC_LEAVES_MAGENTA: SimpleDeltaLeavesBlock =
        register(
            "cosmic_leaves_magenta",
            SimpleDeltaLeavesBlock(class_4970.class_2251.method_9630(class_2246.field_10503), class_2246.field_10503)
        ) as SimpleDeltaLeavesBlock

    /**
     * Same arguments again.
     */
    val COSMIC_LEAVES_CYAN: SimpleDeltaLeavesBlock =
        register(
            "cosmic_leaves_cyan",
            SimpleDeltaLeavesBlock(class_4970.class_2251.method_9630(class_2246.field_10503), class_2246.field_10503)
        ) as SimpleDeltaLeavesBlock

    /**
     * Grass block from field_10219.
     */
    val COSMIC_GRASS_BLOCK: SimpleDeltaBlock =
        register(
            "cosmic_grass_block",
            SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10219), class_2246.field_10219.method_9564())
        ) as SimpleDeltaBlock

    /**
     * Dirt from field_10566.
     */
    val COSMIC_DIRT: SimpleDeltaBlock =
        register(
            "cosmic_dirt",
            SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10566), class_2246.field_10566.method_9564())
        ) as SimpleDeltaBlock

    /**
     * Cobblestone from field_10445.
     */
    val COSMIC_COBBLESTONE: SimpleDeltaBlock =
        register(
            "cosmic_cobblestone",
            SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10445), class_2246.field_10445.method_9564())
        ) as SimpleDeltaBlock

    // ── ANCIENT GROVE BLOCKS ──────────────────────────────────────────────────

    val ANCIENT_GROVE_BRICKS: SimpleDeltaBlock =
        register(
            "ancient_grove_bricks",
            SimpleDeltaBlock(
                class_4970.class_2251.method_9630(class_2246.field_10056),
                class_2246.field_10056.method_9564()
            )
        ) as SimpleDeltaBlock

    /**
     * Brick stairs over ANCIENT_GROVE_BRICKS with field_10392.
     */
    val ANCIENT_GROVE_BRICK_STAIRS: SimpleDeltaStairBlock = register(
        "ancient_grove_brick_stairs",
        SimpleDeltaStairBlock(
            ANCIENT_GROVE_BRICKS,
            class_2246.field_10392
        )
    ) as SimpleDeltaStairBlock

    /**
     * Brick slab from field_10131.
     */
    val ANCIENT_GROVE_BRICK_SLAB: SimpleDeltaSlabBlock = register(
        "ancient_grove_brick_slab",
        SimpleDeltaSlabBlock(
            class_4970.class_2251.method_9630(class_2246.field_10131),
            class_2246.field_10131
        )
    ) as SimpleDeltaSlabBlock

    /**
     * Brick wall from field_10252.
     */
    val ANCIENT_GROVE_BRICK_WALL: SimpleDeltaWallBlock = register(
        "ancient_grove_brick_wall",
        SimpleDeltaWallBlock(
            class_4970.class_2251.method_9630(class_2246.field_10252),
            class_2246.field_10252
        )
    ) as SimpleDeltaWallBlock

    /**
     * Chiseled bricks from field_10552.
     */
    val ANCIENT_GROVE_CHISELED_BRICKS: SimpleDeltaBlock =
        register(
            "ancient_grove_chiseled_bricks",
            SimpleDeltaBlock(
                class_4970.class_2251.method_9630(class_2246.field_10552),
                class_2246.field_10552.method_9564()
            )
        ) as SimpleDeltaBlock

    /**
     * Cobblestone from field_10445.
     */
    val ANCIENT_GROVE_COBBLESTONE: SimpleDeltaBlock =
        register(
            "ancient_grove_cobblestone",
            SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10445), class_2246.field_10445.method_9564())
        ) as SimpleDeltaBlock

    /**
     * Cracked bricks take field_10416, which no other entry uses.
     */
    val ANCIENT_GROVE_CRACKED_BRICKS: SimpleDeltaBlock =
        register(
            "ancient_grove_cracked_bricks",
            SimpleDeltaBlock(
                class_4970.class_2251.method_9630(class_2246.field_10416),
                class_2246.field_10416.method_9564()
            )
        ) as SimpleDeltaBlock

    /**
     * Dirt from field_10566.
     */
    val ANCIENT_GROVE_DIRT: SimpleDeltaBlock =
        register(
            "ancient_grove_dirt",
            SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10566), class_2246.field_10566.method_9564())
        ) as SimpleDeltaBlock

    /**
     * Leaves from the field_10503 pair.
     */
    val ANCIENT_GROVE_LEAVES: SimpleDeltaLeavesBlock =
        register(
            "ancient_grove_leaves",
            SimpleDeltaLeavesBlock(class_4970.class_2251.method_9630(class_2246.field_10503), class_2246.field_10503)
        ) as SimpleDeltaLeavesBlock

    /**
     * Log from field_10431.
     */
    val ANCIENT_GROVE_LOG: SimpleDeltaLogBlock =
        register(
            "ancient_grove_log",
            SimpleDeltaLogBlock(class_2246.field_10431)
        ) as SimpleDeltaLogBlock

    /**
     * Moss from field_28681.
     */
    val ANCIENT_GROVE_MOSS: SimpleDeltaBlock =
        register(
            "ancient_grove_moss",
            SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_28681), class_2246.field_28681.method_9564())
        ) as SimpleDeltaBlock

    /**
     * Built from field_23151, used nowhere else here; it is a plain SimpleDeltaBlock rather than a
     * SimpleDeltaLogBlock.
     */
    val ANCIENT_GROVE_PILLAR: SimpleDeltaBlock =
        register(
            "ancient_grove_pillar",
            SimpleDeltaBlock(
                class_4970.class_2251.method_9630(class_2246.field_23151),
                class_2246.field_23151.method_9564()
            )
        ) as SimpleDeltaBlock

    /**
     * Base of ANCIENT_GROVE_PLANK_STAIRS.
     */
    val ANCIENT_GROVE_PLANKS: SimpleDeltaBlock =
        register(
            "ancient_grove_planks",
            SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10161), class_2246.field_10161.method_9564())
        ) as SimpleDeltaBlock

    /**
     * Plank stairs with field_10563.
     */
    val ANCIENT_GROVE_PLANK_STAIRS: SimpleDeltaStairBlock = register(
        "ancient_grove_plank_stairs",
        SimpleDeltaStairBlock(
            ANCIENT_GROVE_PLANKS,
            class_2246.field_10563
        )
    ) as SimpleDeltaStairBlock

    /**
     * Plank slab from field_10119.
     */
    val ANCIENT_GROVE_PLANK_SLAB: SimpleDeltaSlabBlock = register(
        "ancient_grove_plank_slab",
        SimpleDeltaSlabBlock(
            class_4970.class_2251.method_9630(class_2246.field_10119),
            class_2246.field_10119
        )
    ) as SimpleDeltaSlabBlock

    /**
     * Uses field_10282 for settings and state.
     */
    val ANCIENT_GROVE_STAKATAKA_EYE: SimpleDeltaBlock =
        register(
            "ancient_grove_stakataka_eye",
            SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10282), class_2246.field_10282.method_9564())
        ) as SimpleDeltaBlock

    /**
     * Vine settings from field_10597.
     */
    val ANCIENT_GROVE_VINES: SimpleDeltaVineBlock =
        register(
            "ancient_grove_vines",
            SimpleDeltaVineBlock(class_4970.class_2251.method_9630(class_2246.field_10597))
        ) as SimpleDeltaVineBlock

    /**
     * Settings come from field_42734 while the second argument is field_10182, so the two differ;
     * in the other SimpleDeltaFlowerBlock entries both come from field_10182.
     */
    val GLOWING_PLANT: SimpleDeltaFlowerBlock =
        register(
            "glowing_plant",
            SimpleDeltaFlowerBlock(
                class_4970.class_2251.method_9630(class_2246.field_42734),
                class_2246.field_10182
            )
        ) as SimpleDeltaFlowerBlock

    // ── RUINS / METAL BLOCKS ──────────────────────────────────────────────────

    val RUSTED_METAL_TILE: SimpleDeltaBlock =
        register(
            "rusted_metal_tile",
            SimpleDeltaBlock(
                class_4970.class_2251.method_9630(class_2246.field_10085),
                class_2246.field_10085.method_9564()
            )
        ) as SimpleDeltaBlock

    /**
     * Built from field_10104; METAL_BRICKS is constructed the same way.
     */
    val RUSTED_METAL_BRICKS: SimpleDeltaBlock =
        register(
            "rusted_metal_bricks",
            SimpleDeltaBlock(
                class_4970.class_2251.method_9630(class_2246.field_10104),
                class_2246.field_10104.method_9564()
            )
        ) as SimpleDeltaBlock

    /**
     * Stairs with field_10089 over RUSTED_METAL_BRICKS, which must be declared first.
     */
    val RUSTED_METAL_BRICK_STAIRS: SimpleDeltaStairBlock = register(
        "rusted_metal_brick_stairs",
        SimpleDeltaStairBlock(
            RUSTED_METAL_BRICKS,
            class_2246.field_10089
        )
    ) as SimpleDeltaStairBlock

    /**
     * Slab from field_10191.
     */
    val RUSTED_METAL_BRICK_SLAB: SimpleDeltaSlabBlock = register(
        "rusted_metal_brick_slab",
        SimpleDeltaSlabBlock(
            class_4970.class_2251.method_9630(class_2246.field_10191),
            class_2246.field_10191
        )
    ) as SimpleDeltaSlabBlock

    /**
     * Wall from field_10269, the same field METAL_BRICK_WALL uses.
     */
    val RUSTED_METAL_BRICK_WALL: SimpleDeltaWallBlock = register(
        "rusted_metal_brick_wall",
        SimpleDeltaWallBlock(
            class_4970.class_2251.method_9630(class_2246.field_10269),
            class_2246.field_10269
        )
    ) as SimpleDeltaWallBlock

    /**
     * Ruin bricks mirror GLIMMERING_BRICK and ANCIENT_GROVE_BRICKS: field_10056 for the block,
     * then field_10392, field_10131 and field_10252 for stairs, slab and wall.
     */
    val RUIN_STONE_BRICKS: SimpleDeltaBlock =
        register(
            "ruin_stone_bricks",
            SimpleDeltaBlock(
                class_4970.class_2251.method_9630(class_2246.field_10056),
                class_2246.field_10056.method_9564()
            )
        ) as SimpleDeltaBlock

    /**
     * Stairs over RUIN_STONE_BRICKS.
     */
    val RUIN_STONE_BRICK_STAIRS: SimpleDeltaStairBlock = register(
        "ruin_stone_brick_stairs",
        SimpleDeltaStairBlock(
            RUIN_STONE_BRICKS,
            class_2246.field_10392
        )
    ) as SimpleDeltaStairBlock

    /**
     * Brick slab from field_10131.
     */
    val RUIN_STONE_BRICK_SLAB: SimpleDeltaSlabBlock = register(
        "ruin_stone_brick_slab",
        SimpleDeltaSlabBlock(
            class_4970.class_2251.method_9630(class_2246.field_10131),
            class_2246.field_10131
        )
    ) as SimpleDeltaSlabBlock

    /**
     * Brick wall from field_10252.
     */
    val RUIN_STONE_BRICK_WALL: SimpleDeltaWallBlock = register(
        "ruin_stone_brick_wall",
        SimpleDeltaWallBlock(
            class_4970.class_2251.method_9630(class_2246.field_10252),
            class_2246.field_10252
        )
    ) as SimpleDeltaWallBlock

    /**
     * Built from field_9989, like MOSSY_FOREST_COBBLESTONE.
     */
    val RUIN_RUBBLE: SimpleDeltaBlock =
        register(
            "ruin_rubble",
            SimpleDeltaBlock(
                class_4970.class_2251.method_9630(class_2246.field_9989),
                class_2246.field_9989.method_9564()
            )
        ) as SimpleDeltaBlock

    /**
     * Uses the cobblestone field field_10445.
     */
    val RUIN_MOSAIC: SimpleDeltaBlock =
        register(
            "ruin_mosaic",
            SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10445), class_2246.field_10445.method_9564())
        ) as SimpleDeltaBlock

    /**
     * Cobblestone from field_10445.
     */
    val RUIN_COBBLESTONE: SimpleDeltaBlock =
        register(
            "ruin_cobblestone",
            SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10445), class_2246.field_10445.method_9564())
        ) as SimpleDeltaBlock

    /**
     * Same field_10085 as RUSTED_METAL_TILE.
     */
    val METAL_TILE: SimpleDeltaBlock =
        register(
            "metal_tile",
            SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10085), class_2246.field_10085.method_9564())
        ) as SimpleDeltaBlock

    /**
     * SimpleDeltaLadderBlock is constructed without arguments.
     */
    val METAL_LADDER: SimpleDeltaLadderBlock =
        register("metal_ladder", SimpleDeltaLadderBlock()) as SimpleDeltaLadderBlock

    /**
     * Base of METAL_BRICK_STAIRS.
     */
    val METAL_BRICKS: SimpleDeltaBlock =
        register(
            "metal_bricks",
            SimpleDeltaBlock(
                class_4970.class_2251.method_9630(class_2246.field_10104),
                class_2246.field_10104.method_9564()
            )
        ) as SimpleDeltaBlock

    /**
     * Stairs with field_10089, as for the rusted bricks.
     */
    val METAL_BRICK_STAIRS: SimpleDeltaStairBlock = register(
        "metal_brick_stairs",
        SimpleDeltaStairBlock(
            METAL_BRICKS,
            class_2246.field_10089
        )
    ) as SimpleDeltaStairBlock

    /**
     * Slab from field_10191.
     */
    val METAL_BRICK_SLAB: SimpleDeltaSlabBlock = register(
        "metal_brick_slab",
        SimpleDeltaSlabBlock(
            class_4970.class_2251.method_9630(class_2246.field_10191),
            class_2246.field_10191
        )
    ) as SimpleDeltaSlabBlock

    /**
     * Wall from field_10269.
     */
    val METAL_BRICK_WALL: SimpleDeltaWallBlock = register(
        "metal_brick_wall",
        SimpleDeltaWallBlock(
            class_4970.class_2251.method_9630(class_2246.field_10269),
            class_2246.field_10269
        )
    ) as SimpleDeltaWallBlock

    // ── CRATER BLOCKS ─────────────────────────────────────────────────────────

    val CRATER_STONE: SimpleDeltaBlock =
        register(
            "crater_stone",
            SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10340), class_2246.field_10340.method_9564())
        ) as SimpleDeltaBlock

    /**
     * Stone-type stairs use field_10440 with the crater stone as base, which must be declared
     * first.
     */
    val CRATER_STONE_STAIRS: SimpleDeltaStairBlock = register(
        "crater_stone_stairs",
        SimpleDeltaStairBlock(
            CRATER_STONE,
            class_2246.field_10440
        )
    ) as SimpleDeltaStairBlock

    /**
     * Stone slabs here use field_10454.
     */
    val CRATER_STONE_SLAB: SimpleDeltaSlabBlock = register(
        "crater_stone_slab",
        SimpleDeltaSlabBlock(
            class_4970.class_2251.method_9630(class_2246.field_10454),
            class_2246.field_10454
        )
    ) as SimpleDeltaSlabBlock

    /**
     * Wall from field_10252.
     */
    val CRATER_STONE_WALL: SimpleDeltaWallBlock = register(
        "crater_stone_wall",
        SimpleDeltaWallBlock(
            class_4970.class_2251.method_9630(class_2246.field_10252),
            class_2246.field_10252
        )
    ) as SimpleDeltaWallBlock

    /**
     * Inner crater stone and its dark and light green variants are all field_10340 blocks, each
     * followed by its own stairs, slab and wall.
     */
    val INNER_CRATER_STONE: SimpleDeltaBlock =
        register(
            "inner_crater_stone",
            SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10340), class_2246.field_10340.method_9564())
        ) as SimpleDeltaBlock

    /**
     * Stairs over INNER_CRATER_STONE.
     */
    val INNER_CRATER_STONE_STAIRS: SimpleDeltaStairBlock = register(
        "inner_crater_stone_stairs",
        SimpleDeltaStairBlock(INNER_CRATER_STONE, class_2246.field_10440)
    ) as SimpleDeltaStairBlock

    /**
     * Slab from field_10454.
     */
    val INNER_CRATER_STONE_SLAB: SimpleDeltaSlabBlock = register(
        "inner_crater_stone_slab",
        SimpleDeltaSlabBlock(
            class_4970.class_2251.method_9630(class_2246.field_10454),
            class_2246.field_10454
        )
    ) as SimpleDeltaSlabBlock

    /**
     * Wall from field_10252.
     */
    val INNER_CRATER_STONE_WALL: SimpleDeltaWallBlock = register(
        "inner_crater_stone_wall",
        SimpleDeltaWallBlock(
            class_4970.class_2251.method_9630(class_2246.field_10252),
            class_2246.field_10252
        )
    ) as SimpleDeltaWallBlock

    /**
     * Same arguments as INNER_CRATER_STONE.
     */
    val INNER_CRATER_STONE_DARK_GREEN: SimpleDeltaBlock =
        register(
            "inner_crater_stone_dark_green",
            SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10340), class_2246.field_10340.method_9564())
        ) as SimpleDeltaBlock

    /**
     * Stairs over the dark green variant.
     */
    val INNER_CRATER_STONE_DARK_GREEN_STAIRS: SimpleDeltaStairBlock = register(
        "inner_crater_stone_dark_green_stairs",
        SimpleDeltaStairBlock(INNER_CRATER_STONE_DARK_GREEN, class_2246.field_10440)
    ) as SimpleDeltaStairBlock

    /**
     * Slab from field_10454.
     */
    val INNER_CRATER_STONE_DARK_GREEN_SLAB: SimpleDeltaSlabBlock = register(
        "inner_crater_stone_dark_green_slab",
        SimpleDeltaSlabBlock(
            class_4970.class_2251.method_9630(class_2246.field_10454),
            class_2246.field_10454
        )
    ) as SimpleDeltaSlabBlock

    /**
     * Wall from field_10252.
     */
    val INNER_CRATER_STONE_DARK_GREEN_WALL: SimpleDeltaWallBlock = register(
        "inner_crater_stone_dark_green_wall",
        SimpleDeltaWallBlock(
            class_4970.class_2251.method_9630(class_2246.field_10252),
            class_2246.field_10252
        )
    ) as SimpleDeltaWallBlock

    /**
     * Same arguments as INNER_CRATER_STONE.
     */
    val INNER_CRATER_STONE_LIGHT_GREEN: SimpleDeltaBlock =
        register(
            "inner_crater_stone_light_green",
            SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10340), class_2246.field_10340.method_9564())
        ) as SimpleDeltaBlock

    /**
     * Stairs over the light green variant.
     */
    val INNER_CRATER_STONE_LIGHT_GREEN_STAIRS: SimpleDeltaStairBlock = register(
        "inner_crater_stone_light_green_stairs",
        SimpleDeltaStairBlock(INNER_CRATER_STONE_LIGHT_GREEN, class_2246.field_10440)
    ) as SimpleDeltaStairBlock

    /**
     * Slab from field_10454.
     */
    val INNER_CRATER_STONE_LIGHT_GREEN_SLAB: SimpleDeltaSlabBlock = register(
        "inner_crater_stone_light_green_slab",
        SimpleDeltaSlabBlock(
            class_4970.class_2251.method_9630(class_2246.field_10454),
            class_2246.field_10454
        )
    ) as SimpleDeltaSlabBlock

    /**
     * Wall from field_10252.
     */
    val INNER_CRATER_STONE_LIGHT_GREEN_WALL: SimpleDeltaWallBlock = register(
        "inner_crater_stone_light_green_wall",
        SimpleDeltaWallBlock(
            class_4970.class_2251.method_9630(class_2246.field_10252),
            class_2246.field_10252
        )
    ) as SimpleDeltaWallBlock

    /**
     * Built from field_10092, which no other entry uses.
     */
    val MOLTEN_CRATER_STONE: SimpleDeltaBlock =
        register(
            "molten_crater_stone",
            SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10092), class_2246.field_10092.method_9564())
        ) as SimpleDeltaBlock

    /**
     * Its wall does not take field_10092; like most walls here it uses field_10252.
     */
    val MOLTEN_CRATER_STONE_WALL: SimpleDeltaWallBlock = register(
        "molten_crater_stone_wall",
        SimpleDeltaWallBlock(
            class_4970.class_2251.method_9630(class_2246.field_10252),
            class_2246.field_10252
        )
    ) as SimpleDeltaWallBlock

    /**
     * Standalone wall using the common field_10252 pair.
     */
    val OUTER_CRATER_WALL: SimpleDeltaWallBlock = register(
        "outer_crater_wall",
        SimpleDeltaWallBlock(
            class_4970.class_2251.method_9630(class_2246.field_10252),
            class_2246.field_10252
        )
    ) as SimpleDeltaWallBlock

    // ── ULTRA / ULTRA CRATER BLOCKS ───────────────────────────────────────────

    val ULTRA_CRATER: SimpleDeltaBlock =
        register(
            "ultra_crater",
            SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10340), class_2246.field_10340.method_9564())
        ) as SimpleDeltaBlock

    /**
     * Stairs over ULTRA_CRATER with field_10440.
     */
    val ULTRA_CRATER_STAIRS: SimpleDeltaStairBlock = register(
        "ultra_crater_stairs",
        SimpleDeltaStairBlock(ULTRA_CRATER, class_2246.field_10440)
    ) as SimpleDeltaStairBlock

    /**
     * Slab from field_10454.
     */
    val ULTRA_CRATER_SLAB: SimpleDeltaSlabBlock = register(
        "ultra_crater_slab",
        SimpleDeltaSlabBlock(
            class_4970.class_2251.method_9630(class_2246.field_10454),
            class_2246.field_10454
        )
    ) as SimpleDeltaSlabBlock

    /**
     * Wall from field_10252.
     */
    val ULTRA_CRATER_WALL: SimpleDeltaWallBlock = register(
        "ultra_crater_wall",
        SimpleDeltaWallBlock(
            class_4970.class_2251.method_9630(class_2246.field_10252),
            class_2246.field_10252
        )
    ) as SimpleDeltaWallBlock

    /**
     * CraterSpireBlock configures itself.
     */
    val CRATER_SPIRE: CraterSpireBlock =
        register("crater_spire", CraterSpireBlock()) as CraterSpireBlock

    // ── BOULDER BLOCKS ────────────────────────────────────────────────────────

    val BOULDER_BLOCK: SimpleDeltaBlock =
        register(
            "boulder_block",
            SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10340), class_2246.field_10340.method_9564())
        ) as SimpleDeltaBlock

    /**
     * Stairs over BOULDER_BLOCK with field_10440.
     */
    val BOULDER_BLOCK_STAIRS: SimpleDeltaStairBlock = register(
        "boulder_block_stairs",
        SimpleDeltaStairBlock(BOULDER_BLOCK, class_2246.field_10440)
    ) as SimpleDeltaStairBlock

    /**
     * Slab from field_10454.
     */
    val BOULDER_BLOCK_SLAB: SimpleDeltaSlabBlock = register(
        "boulder_block_slab",
        SimpleDeltaSlabBlock(
            class_4970.class_2251.method_9630(class_2246.field_10454),
            class_2246.field_10454
        )
    ) as SimpleDeltaSlabBlock

    /**
     * Wall from field_10252.
     */
    val BOULDER_BLOCK_WALL: SimpleDeltaWallBlock = register(
        "boulder_block_wall",
        SimpleDeltaWallBlock(
            class_4970.class_2251.method_9630(class_2246.field_10252),
            class_2246.field_10252
        )
    ) as SimpleDeltaWallBlock

    /**
     * The cable wires are SimpleDeltaLogBlocks built from field_10533 instead of the wood log
     * field, and CABLE_WIRE_DOUBLE is configured identically.
     */
    val CABLE_WIRE: SimpleDeltaLogBlock =
        register(
            "cable_wire",
            SimpleDeltaLogBlock(class_2246.field_10533)
        ) as SimpleDeltaLogBlock

    /**
     * Same field_10533 as CABLE_WIRE.
     */
    val CABLE_WIRE_DOUBLE: SimpleDeltaLogBlock =
        register(
            "cable_wire_double",
            SimpleDeltaLogBlock(class_2246.field_10533)
        ) as SimpleDeltaLogBlock

    /**
     * Base of DARK_STONE_STAIRS.
     */
    val DARK_STONE: SimpleDeltaBlock =
        register(
            "dark_stone",
            SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10340), class_2246.field_10340.method_9564())
        ) as SimpleDeltaBlock

    /**
     * Stairs with field_10440.
     */
    val DARK_STONE_STAIRS: SimpleDeltaStairBlock = register(
        "dark_stone_stairs",
        SimpleDeltaStairBlock(DARK_STONE, class_2246.field_10440)
    ) as SimpleDeltaStairBlock

    /**
     * Slab from field_10454.
     */
    val DARK_STONE_SLAB: SimpleDeltaSlabBlock = register(
        "dark_stone_slab",
        SimpleDeltaSlabBlock(
            class_4970.class_2251.method_9630(class_2246.field_10454),
            class_2246.field_10454
        )
    ) as SimpleDeltaSlabBlock

    /**
     * Wall from field_10252.
     */
    val DARK_STONE_WALL: SimpleDeltaWallBlock = register(
        "dark_stone_wall",
        SimpleDeltaWallBlock(
            class_4970.class_2251.method_9630(class_2246.field_10252),
            class_2246.field_10252
        )
    ) as SimpleDeltaWallBlock

    /**
     * Uses field_10174 for both arguments; ULTRA_PLANT's settings chain starts from the same
     * field.
     */
    val LUMINESCENT_BLOCK: SimpleDeltaBlock =
        register(
            "luminescent_block",
            SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10174), class_2246.field_10174.method_9564())
        ) as SimpleDeltaBlock

    // ── ULTRA PLANT ──────────────────────────────────────────────────────────

    val ULTRA_PLANT = register(
        "ultra_plant",
        SimpleDeltaBlock(
            class_4970.class_2251.method_9630(class_2246.field_10174).method_9626(class_2498.field_27197).method_22488(),
            class_2246.field_10174.method_9564()
        )
    ) as SimpleDeltaBlock

    // ── FUNCTIONAL BLOCKS ────────────────────────────────────────────────────

    val ELEVATOR: ElevatorBlock =
        register("elevator", ElevatorBlock(class_4970.class_2251.method_9630(class_2246.field_10153))) as ElevatorBlock
    /**
     * Air lock doors take only settings, from field_9973; GRAY_AIR_LOCK_DOOR is built the same
     * way.
     */
    val AIR_LOCK_DOOR: AirLockDoorBlock =
        register(
            "air_lock_door",
            AirLockDoorBlock(class_4970.class_2251.method_9630(class_2246.field_9973))
        ) as AirLockDoorBlock
    /**
     * Second AirLockDoorBlock instance, distinguished only by name.
     */
    val GRAY_AIR_LOCK_DOOR: AirLockDoorBlock =
        register(
            "gray_air_lock_door",
            AirLockDoorBlock(class_4970.class_2251.method_9630(class_2246.field_9973))
        ) as AirLockDoorBlock
    /**
     * Frame settings from field_10540; UltraPortalBlock below is a separate class.
     */
    val ULTRA_PORTAL_FRAME: UltraPortalFrameBlock =
        register(
            "ultra_portal_frame",
            UltraPortalFrameBlock(class_4970.class_2251.method_9630(class_2246.field_10540))
        ) as UltraPortalFrameBlock
    /**
     * The only entry whose settings start from method_9637 instead of being taken from a
     * class_2246 field, so every setting comes from this chain. That chain is method_9629 with
     * -1.0f and 3600000.0f, then method_9634, method_22488, method_42327 and a method_9631 lambda
     * returning the constant 11.
     */
    val ULTRA_PORTAL: UltraPortalBlock =
        register(
            "ultra_portal",
            UltraPortalBlock(
                class_4970.class_2251.method_9637()
                    .method_9629(-1.0f, 3600000.0f).method_9634()
                    .method_22488().method_42327().method_9631 { 11 }
            )
        ) as UltraPortalBlock
    /**
     * RubyChestBlock takes settings from field_10034.
     */
    val RUBY_CHEST: GemChestBlock =
        register("ruby_chest", GemChestBlock(class_4970.class_2251.method_9630(class_2246.field_10034), GemChestBlock.Variant.RUBY)) as GemChestBlock
    /**
     * Adds method_22488() to settings from field_10466.
     */
    val MOVEMENT_PLATE: MovementPlateBlock =
        register(
            "movement_plate",
            MovementPlateBlock(class_4970.class_2251.method_9630(class_2246.field_10466).method_22488())
        ) as MovementPlateBlock
    /**
     * Teleport pads pass settings and the same field as a second argument. The four colours differ
     * only in that field: field_10466, field_10536, field_10043 and field_10338.
     */
    val TELEPORT_PAD_WHITE: TeleportPadBlock =
        register(
            "teleport_pad_white",
            TeleportPadBlock(class_4970.class_2251.method_9630(class_2246.field_10466), class_2246.field_10466)
        ) as TeleportPadBlock
    /**
     * Red pad from field_10536.
     */
    val TELEPORT_PAD_RED: TeleportPadBlock =
        register(
            "teleport_pad_red",
            TeleportPadBlock(class_4970.class_2251.method_9630(class_2246.field_10536), class_2246.field_10536)
        ) as TeleportPadBlock
    /**
     * Blue pad from field_10043.
     */
    val TELEPORT_PAD_BLUE: TeleportPadBlock =
        register(
            "teleport_pad_blue",
            TeleportPadBlock(class_4970.class_2251.method_9630(class_2246.field_10043), class_2246.field_10043)
        ) as TeleportPadBlock
    /**
     * Green pad from field_10338.
     */
    val TELEPORT_PAD_GREEN: TeleportPadBlock =
        register(
            "teleport_pad_green",
            TeleportPadBlock(class_4970.class_2251.method_9630(class_2246.field_10338), class_2246.field_10338)
        ) as TeleportPadBlock
    /**
     * DungeonCreatorBlock settings from field_23261.
     */
    val DUNGEON_CREATOR: DungeonCreatorBlock =
        register(
            "dungeon_creator",
            DungeonCreatorBlock(class_4970.class_2251.method_9630(class_2246.field_23261))
        ) as DungeonCreatorBlock
    /**
     * DungeonMarkerBlock settings from field_22422.
     */
    val DUNGEON_MARKER: DungeonMarkerBlock =
        register(
            "dungeon_marker",
            DungeonMarkerBlock(class_4970.class_2251.method_9630(class_2246.field_22422))
        ) as DungeonMarkerBlock
    /**
     * Settings from field_10552, shared with the chiseled stones.
     */
    val DUNGEON_CORNER: DungeonCornerBlock =
        register(
            "dungeon_corner",
            DungeonCornerBlock(class_4970.class_2251.method_9630(class_2246.field_10552))
        ) as DungeonCornerBlock

    // ── RELIC SAND BLOCKS ─────────────────────────────────────────────────────

    val RELIC_SAND: RelicSandBlock =
        register("relic_sand", RelicSandBlock(RelicSandBlock.baseProperties())) as RelicSandBlock
    /**
     * RelicSandSinkingBlock takes no settings argument, unlike the two RelicSandBlock entries
     * beside it.
     */
    val RELIC_SAND_SINKING: RelicSandSinkingBlock =
        register("relic_sand_sinking", RelicSandSinkingBlock()) as RelicSandSinkingBlock
    /**
     * Same class and the same baseProperties() call as RELIC_SAND; the two are told apart only by
     * their registry names.
     */
    val RELIC_SAND_DISTURBED: RelicSandBlock =
        register("relic_sand_disturbed", RelicSandBlock(RelicSandBlock.baseProperties())) as RelicSandBlock

    /**
     * Settings come from field_10340 with method_22488(), but the state passed second comes from
     * field_10225. In most SimpleDeltaBlock entries both arguments draw on one field; here they
     * draw on two.
     */
    val ICY_ROCK: SimpleDeltaBlock =
        register(
            "icy_rock",
            SimpleDeltaBlock(
                class_4970.class_2251.method_9630(class_2246.field_10340).method_22488(),
                class_2246.field_10225.method_9564()
            )
        ) as SimpleDeltaBlock
    /**
     * IcyRockLargeBlock is built without arguments.
     */
    val ICY_ROCK_LARGE: IcyRockLargeBlock =
        register("icy_rock_large", IcyRockLargeBlock()) as IcyRockLargeBlock

    // ── Blocks of the newer declaration set, registered under "delta" ───────────

    val ULTRA_CONDUIT_PLATFORM: UltraConduitPlatformBlock =
        registerBlock("ultra_conduit_platform", UltraConduitPlatformBlock(class_4970.class_2251.method_9630(class_2246.field_9973)))
    val SAPPHIRE_CHEST: GemChestBlock =
        registerBlock("sapphire_chest", GemChestBlock(class_4970.class_2251.method_9630(class_2246.field_10034), GemChestBlock.Variant.SAPPHIRE))
    val OPAL_CHEST: GemChestBlock =
        registerBlock("opal_chest", GemChestBlock(class_4970.class_2251.method_9630(class_2246.field_10034), GemChestBlock.Variant.OPAL))
    val PALE_OAK_WOOD_TYPE: class_4719 = class_4719("delta:pale_oak", class_8177.field_42823)
    val PALE_OAK_GROWER: class_8813 = class_8813(
        "delta:pale_oak",
        Optional.empty(),
        Optional.of(class_5321.method_29179(class_7924.field_41239, class_2960.method_60655("delta", "pale_oak"))),
        Optional.empty()
    )
    val PALE_OAK_LOG: SimpleDeltaPillarBlock =
        registerBlock("pale_oak_log", SimpleDeltaPillarBlock(class_4970.class_2251.method_9630(class_2246.field_10431), class_2246.field_10431))
    val PALE_OAK_WOOD: SimpleDeltaPillarBlock =
        registerBlock("pale_oak_wood", SimpleDeltaPillarBlock(class_4970.class_2251.method_9630(class_2246.field_10126), class_2246.field_10126))
    val STRIPPED_PALE_OAK_LOG: SimpleDeltaPillarBlock =
        registerBlock("stripped_pale_oak_log", SimpleDeltaPillarBlock(class_4970.class_2251.method_9630(class_2246.field_10519), class_2246.field_10519))
    val STRIPPED_PALE_OAK_WOOD: SimpleDeltaPillarBlock =
        registerBlock("stripped_pale_oak_wood", SimpleDeltaPillarBlock(class_4970.class_2251.method_9630(class_2246.field_10250), class_2246.field_10250))
    val PALE_OAK_PLANKS: SimpleDeltaBlock =
        registerBlock("pale_oak_planks", SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10161), class_2246.field_10161.method_9564()))
    val PALE_OAK_STAIRS: SimpleDeltaStairBlock =
        registerBlock("pale_oak_stairs", SimpleDeltaStairBlock(PALE_OAK_PLANKS, class_2246.field_10563))
    val PALE_OAK_SLAB: SimpleDeltaSlabBlock =
        registerBlock("pale_oak_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10119), class_2246.field_10119))
    val PALE_OAK_FENCE: SimpleDeltaFenceBlock =
        registerBlock("pale_oak_fence", SimpleDeltaFenceBlock(class_4970.class_2251.method_9630(class_2246.field_10620), class_2246.field_10620))
    val PALE_OAK_FENCE_GATE: SimpleDeltaFenceGateBlock =
        registerBlock("pale_oak_fence_gate", SimpleDeltaFenceGateBlock(PALE_OAK_WOOD_TYPE, class_4970.class_2251.method_9630(class_2246.field_10188), class_2246.field_10188))
    val PALE_OAK_DOOR: SimpleDeltaDoorBlock =
        registerBlock("pale_oak_door", SimpleDeltaDoorBlock(class_8177.field_42823, class_4970.class_2251.method_9630(class_2246.field_10149), class_2246.field_10149))
    val PALE_OAK_TRAPDOOR: SimpleDeltaTrapdoorBlock =
        registerBlock("pale_oak_trapdoor", SimpleDeltaTrapdoorBlock(class_8177.field_42823, class_4970.class_2251.method_9630(class_2246.field_10137), class_2246.field_10137))
    val PALE_OAK_PRESSURE_PLATE: SimpleDeltaPressurePlateBlock =
        registerBlock("pale_oak_pressure_plate", SimpleDeltaPressurePlateBlock(class_4970.class_2251.method_9630(class_2246.field_10484), class_2246.field_10484))
    val PALE_OAK_BUTTON: SimpleDeltaButtonBlock =
        registerBlock("pale_oak_button", SimpleDeltaButtonBlock(class_8177.field_42823, 30, class_4970.class_2251.method_9630(class_2246.field_10057), class_2246.field_10057))
    val PALE_OAK_SIGN: SimpleDeltaStandingSignBlock =
        registerBlock("pale_oak_sign", SimpleDeltaStandingSignBlock(PALE_OAK_WOOD_TYPE, class_4970.class_2251.method_9630(class_2246.field_10121).method_22488(), class_2246.field_10121))
    val PALE_OAK_WALL_SIGN: SimpleDeltaWallSignBlock =
        registerBlock("pale_oak_wall_sign", SimpleDeltaWallSignBlock(PALE_OAK_WOOD_TYPE, class_4970.class_2251.method_9630(class_2246.field_10121).method_22488(), class_2246.field_10121))
    val PALE_OAK_HANGING_SIGN: SimpleDeltaCeilingHangingSignBlock =
        registerBlock("pale_oak_hanging_sign", SimpleDeltaCeilingHangingSignBlock(PALE_OAK_WOOD_TYPE, class_4970.class_2251.method_9630(class_2246.field_40262).method_22488(), class_2246.field_40262))
    val PALE_OAK_WALL_HANGING_SIGN: SimpleDeltaWallHangingSignBlock =
        registerBlock("pale_oak_wall_hanging_sign", SimpleDeltaWallHangingSignBlock(PALE_OAK_WOOD_TYPE, class_4970.class_2251.method_9630(class_2246.field_40262).method_22488(), class_2246.field_40262))
    val PALE_OAK_SAPLING: SimpleDeltaSaplingBlock =
        registerBlock("pale_oak_sapling", SimpleDeltaSaplingBlock(PALE_OAK_GROWER, class_4970.class_2251.method_9630(class_2246.field_10394), class_2246.field_10394))
    val POTTED_PALE_OAK_SAPLING: SimpleDeltaFlowerPotBlock =
        registerBlock("potted_pale_oak_sapling", SimpleDeltaFlowerPotBlock(PALE_OAK_SAPLING, class_4970.class_2251.method_9630(class_2246.field_10394), class_2246.field_10394))
    val PALE_OAK_LEAVES: ParticleLeavesBlock =
        registerBlock("pale_oak_leaves", ParticleLeavesBlock(class_4970.class_2251.method_9630(class_2246.field_10503), class_2246.field_10503, 0.02f, { DeltaParticles.PALE_OAK_LEAVES }, false))
    val POPLAR_WOOD_TYPE: class_4719 = class_4719("delta:poplar", class_8177.field_42823)
    val POPLAR_GROWER: class_8813 = class_8813(
        "delta:poplar",
        Optional.empty(),
        Optional.of(class_5321.method_29179(class_7924.field_41239, class_2960.method_60655("delta", "poplar"))),
        Optional.empty()
    )
    val POPLAR_LOG: SimpleDeltaPillarBlock =
        registerBlock("poplar_log", SimpleDeltaPillarBlock(class_4970.class_2251.method_9630(class_2246.field_10431), class_2246.field_10431))
    val POPLAR_WOOD: SimpleDeltaPillarBlock =
        registerBlock("poplar_wood", SimpleDeltaPillarBlock(class_4970.class_2251.method_9630(class_2246.field_10126), class_2246.field_10126))
    val STRIPPED_POPLAR_LOG: SimpleDeltaPillarBlock =
        registerBlock("stripped_poplar_log", SimpleDeltaPillarBlock(class_4970.class_2251.method_9630(class_2246.field_10519), class_2246.field_10519))
    val STRIPPED_POPLAR_WOOD: SimpleDeltaPillarBlock =
        registerBlock("stripped_poplar_wood", SimpleDeltaPillarBlock(class_4970.class_2251.method_9630(class_2246.field_10250), class_2246.field_10250))
    val POPLAR_PLANKS: SimpleDeltaBlock =
        registerBlock("poplar_planks", SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10161), class_2246.field_10161.method_9564()))
    val POPLAR_STAIRS: SimpleDeltaStairBlock =
        registerBlock("poplar_stairs", SimpleDeltaStairBlock(POPLAR_PLANKS, class_2246.field_10563))
    val POPLAR_SLAB: SimpleDeltaSlabBlock =
        registerBlock("poplar_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10119), class_2246.field_10119))
    val POPLAR_FENCE: SimpleDeltaFenceBlock =
        registerBlock("poplar_fence", SimpleDeltaFenceBlock(class_4970.class_2251.method_9630(class_2246.field_10620), class_2246.field_10620))
    val POPLAR_FENCE_GATE: SimpleDeltaFenceGateBlock =
        registerBlock("poplar_fence_gate", SimpleDeltaFenceGateBlock(POPLAR_WOOD_TYPE, class_4970.class_2251.method_9630(class_2246.field_10188), class_2246.field_10188))
    val POPLAR_DOOR: SimpleDeltaDoorBlock =
        registerBlock("poplar_door", SimpleDeltaDoorBlock(class_8177.field_42823, class_4970.class_2251.method_9630(class_2246.field_10149), class_2246.field_10149))
    val POPLAR_TRAPDOOR: SimpleDeltaTrapdoorBlock =
        registerBlock("poplar_trapdoor", SimpleDeltaTrapdoorBlock(class_8177.field_42823, class_4970.class_2251.method_9630(class_2246.field_10137), class_2246.field_10137))
    val POPLAR_PRESSURE_PLATE: SimpleDeltaPressurePlateBlock =
        registerBlock("poplar_pressure_plate", SimpleDeltaPressurePlateBlock(class_4970.class_2251.method_9630(class_2246.field_10484), class_2246.field_10484))
    val POPLAR_BUTTON: SimpleDeltaButtonBlock =
        registerBlock("poplar_button", SimpleDeltaButtonBlock(class_8177.field_42823, 30, class_4970.class_2251.method_9630(class_2246.field_10057), class_2246.field_10057))
    val POPLAR_SIGN: SimpleDeltaStandingSignBlock =
        registerBlock("poplar_sign", SimpleDeltaStandingSignBlock(POPLAR_WOOD_TYPE, class_4970.class_2251.method_9630(class_2246.field_10121).method_22488(), class_2246.field_10121))
    val POPLAR_WALL_SIGN: SimpleDeltaWallSignBlock =
        registerBlock("poplar_wall_sign", SimpleDeltaWallSignBlock(POPLAR_WOOD_TYPE, class_4970.class_2251.method_9630(class_2246.field_10121).method_22488(), class_2246.field_10121))
    val POPLAR_HANGING_SIGN: SimpleDeltaCeilingHangingSignBlock =
        registerBlock("poplar_hanging_sign", SimpleDeltaCeilingHangingSignBlock(POPLAR_WOOD_TYPE, class_4970.class_2251.method_9630(class_2246.field_40262).method_22488(), class_2246.field_40262))
    val POPLAR_WALL_HANGING_SIGN: SimpleDeltaWallHangingSignBlock =
        registerBlock("poplar_wall_hanging_sign", SimpleDeltaWallHangingSignBlock(POPLAR_WOOD_TYPE, class_4970.class_2251.method_9630(class_2246.field_40262).method_22488(), class_2246.field_40262))
    val POPLAR_SAPLING: SimpleDeltaSaplingBlock =
        registerBlock("poplar_sapling", SimpleDeltaSaplingBlock(POPLAR_GROWER, class_4970.class_2251.method_9630(class_2246.field_10394), class_2246.field_10394))
    val POTTED_POPLAR_SAPLING: SimpleDeltaFlowerPotBlock =
        registerBlock("potted_poplar_sapling", SimpleDeltaFlowerPotBlock(POPLAR_SAPLING, class_4970.class_2251.method_9630(class_2246.field_10394), class_2246.field_10394))
    val RED_POPLAR_LEAVES: ParticleLeavesBlock =
        registerBlock("red_poplar_leaves", ParticleLeavesBlock(class_4970.class_2251.method_9630(class_2246.field_10503), class_2246.field_10503, 0.02f, { DeltaParticles.RED_POPLAR_LEAVES }, true))
    val ORANGE_POPLAR_LEAVES: ParticleLeavesBlock =
        registerBlock("orange_poplar_leaves", ParticleLeavesBlock(class_4970.class_2251.method_9630(class_2246.field_10503), class_2246.field_10503, 0.02f, { DeltaParticles.ORANGE_POPLAR_LEAVES }, true))
    val YELLOW_POPLAR_LEAVES: ParticleLeavesBlock =
        registerBlock("yellow_poplar_leaves", ParticleLeavesBlock(class_4970.class_2251.method_9630(class_2246.field_10503), class_2246.field_10503, 0.02f, { DeltaParticles.YELLOW_POPLAR_LEAVES }, true))
    val RESIN_BLOCK: SimpleDeltaBlock =
        registerBlock("resin_block", SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_21212), class_2246.field_21212.method_9564()))
    val RESIN_BRICKS: SimpleDeltaBlock =
        registerBlock("resin_bricks", SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10518), class_2246.field_10518.method_9564()))
    val RESIN_BRICK_STAIRS: SimpleDeltaStairBlock =
        registerBlock("resin_brick_stairs", SimpleDeltaStairBlock(RESIN_BRICKS, class_2246.field_10420))
    val RESIN_BRICK_SLAB: SimpleDeltaSlabBlock =
        registerBlock("resin_brick_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_18891), class_2246.field_18891))
    val RESIN_BRICK_WALL: SimpleDeltaWallBlock =
        registerBlock("resin_brick_wall", SimpleDeltaWallBlock(class_4970.class_2251.method_9630(class_2246.field_10413), class_2246.field_10413))
    val CHISELED_RESIN_BRICKS: SimpleDeltaBlock =
        registerBlock("chiseled_resin_bricks", SimpleDeltaBlock(class_4970.class_2251.method_9630(class_2246.field_10117), class_2246.field_10117.method_9564()))
    val RESIN_CLUMP: ResinClumpBlock =
        registerBlock("resin_clump", ResinClumpBlock(class_4970.class_2251.method_9630(class_2246.field_37569), class_2246.field_37569))
    val COPPER_BARS: WeatheringCopperBarsBlock =
        registerBlock("copper_bars", WeatheringCopperBarsBlock(class_5955.class_5811.field_28704, class_4970.class_2251.method_9630(class_2246.field_10576), class_2246.field_10576))
    val EXPOSED_COPPER_BARS: WeatheringCopperBarsBlock =
        registerBlock("exposed_copper_bars", WeatheringCopperBarsBlock(class_5955.class_5811.field_28705, class_4970.class_2251.method_9630(class_2246.field_10576), class_2246.field_10576))
    val WEATHERED_COPPER_BARS: WeatheringCopperBarsBlock =
        registerBlock("weathered_copper_bars", WeatheringCopperBarsBlock(class_5955.class_5811.field_28706, class_4970.class_2251.method_9630(class_2246.field_10576), class_2246.field_10576))
    val OXIDIZED_COPPER_BARS: WeatheringCopperBarsBlock =
        registerBlock("oxidized_copper_bars", WeatheringCopperBarsBlock(class_5955.class_5811.field_28707, class_4970.class_2251.method_9630(class_2246.field_10576), class_2246.field_10576))
    val WAXED_COPPER_BARS: SimpleDeltaBarsBlock =
        registerBlock("waxed_copper_bars", SimpleDeltaBarsBlock(class_4970.class_2251.method_9630(class_2246.field_10576), class_2246.field_10576))
    val WAXED_EXPOSED_COPPER_BARS: SimpleDeltaBarsBlock =
        registerBlock("waxed_exposed_copper_bars", SimpleDeltaBarsBlock(class_4970.class_2251.method_9630(class_2246.field_10576), class_2246.field_10576))
    val WAXED_WEATHERED_COPPER_BARS: SimpleDeltaBarsBlock =
        registerBlock("waxed_weathered_copper_bars", SimpleDeltaBarsBlock(class_4970.class_2251.method_9630(class_2246.field_10576), class_2246.field_10576))
    val WAXED_OXIDIZED_COPPER_BARS: SimpleDeltaBarsBlock =
        registerBlock("waxed_oxidized_copper_bars", SimpleDeltaBarsBlock(class_4970.class_2251.method_9630(class_2246.field_10576), class_2246.field_10576))
    val COPPER_CHAIN: WeatheringCopperChainBlock =
        registerBlock("copper_chain", WeatheringCopperChainBlock(class_5955.class_5811.field_28704, class_4970.class_2251.method_9630(class_2246.field_23985), class_2246.field_23985))
    val EXPOSED_COPPER_CHAIN: WeatheringCopperChainBlock =
        registerBlock("exposed_copper_chain", WeatheringCopperChainBlock(class_5955.class_5811.field_28705, class_4970.class_2251.method_9630(class_2246.field_23985), class_2246.field_23985))
    val WEATHERED_COPPER_CHAIN: WeatheringCopperChainBlock =
        registerBlock("weathered_copper_chain", WeatheringCopperChainBlock(class_5955.class_5811.field_28706, class_4970.class_2251.method_9630(class_2246.field_23985), class_2246.field_23985))
    val OXIDIZED_COPPER_CHAIN: WeatheringCopperChainBlock =
        registerBlock("oxidized_copper_chain", WeatheringCopperChainBlock(class_5955.class_5811.field_28707, class_4970.class_2251.method_9630(class_2246.field_23985), class_2246.field_23985))
    val WAXED_COPPER_CHAIN: SimpleDeltaChainBlock =
        registerBlock("waxed_copper_chain", SimpleDeltaChainBlock(class_4970.class_2251.method_9630(class_2246.field_23985), class_2246.field_23985))
    val WAXED_EXPOSED_COPPER_CHAIN: SimpleDeltaChainBlock =
        registerBlock("waxed_exposed_copper_chain", SimpleDeltaChainBlock(class_4970.class_2251.method_9630(class_2246.field_23985), class_2246.field_23985))
    val WAXED_WEATHERED_COPPER_CHAIN: SimpleDeltaChainBlock =
        registerBlock("waxed_weathered_copper_chain", SimpleDeltaChainBlock(class_4970.class_2251.method_9630(class_2246.field_23985), class_2246.field_23985))
    val WAXED_OXIDIZED_COPPER_CHAIN: SimpleDeltaChainBlock =
        registerBlock("waxed_oxidized_copper_chain", SimpleDeltaChainBlock(class_4970.class_2251.method_9630(class_2246.field_23985), class_2246.field_23985))
    val COPPER_LANTERN: WeatheringCopperLanternBlock =
        registerBlock("copper_lantern", WeatheringCopperLanternBlock(class_5955.class_5811.field_28704, class_4970.class_2251.method_9630(class_2246.field_16541), class_2246.field_16541))
    val EXPOSED_COPPER_LANTERN: WeatheringCopperLanternBlock =
        registerBlock("exposed_copper_lantern", WeatheringCopperLanternBlock(class_5955.class_5811.field_28705, class_4970.class_2251.method_9630(class_2246.field_16541), class_2246.field_16541))
    val WEATHERED_COPPER_LANTERN: WeatheringCopperLanternBlock =
        registerBlock("weathered_copper_lantern", WeatheringCopperLanternBlock(class_5955.class_5811.field_28706, class_4970.class_2251.method_9630(class_2246.field_16541), class_2246.field_16541))
    val OXIDIZED_COPPER_LANTERN: WeatheringCopperLanternBlock =
        registerBlock("oxidized_copper_lantern", WeatheringCopperLanternBlock(class_5955.class_5811.field_28707, class_4970.class_2251.method_9630(class_2246.field_16541), class_2246.field_16541))
    val WAXED_COPPER_LANTERN: SimpleDeltaLanternBlock =
        registerBlock("waxed_copper_lantern", SimpleDeltaLanternBlock(class_4970.class_2251.method_9630(class_2246.field_16541), class_2246.field_16541))
    val WAXED_EXPOSED_COPPER_LANTERN: SimpleDeltaLanternBlock =
        registerBlock("waxed_exposed_copper_lantern", SimpleDeltaLanternBlock(class_4970.class_2251.method_9630(class_2246.field_16541), class_2246.field_16541))
    val WAXED_WEATHERED_COPPER_LANTERN: SimpleDeltaLanternBlock =
        registerBlock("waxed_weathered_copper_lantern", SimpleDeltaLanternBlock(class_4970.class_2251.method_9630(class_2246.field_16541), class_2246.field_16541))
    val WAXED_OXIDIZED_COPPER_LANTERN: SimpleDeltaLanternBlock =
        registerBlock("waxed_oxidized_copper_lantern", SimpleDeltaLanternBlock(class_4970.class_2251.method_9630(class_2246.field_16541), class_2246.field_16541))
    val COPPER_TORCH: SimpleDeltaTorchBlock =
        registerBlock("copper_torch", SimpleDeltaTorchBlock(DeltaParticles.COPPER_FIRE_FLAME, class_4970.class_2251.method_9630(class_2246.field_10336).method_22488(), class_2246.field_10336))
    val COPPER_WALL_TORCH: SimpleDeltaWallTorchBlock =
        registerBlock("copper_wall_torch", SimpleDeltaWallTorchBlock(DeltaParticles.COPPER_FIRE_FLAME, class_4970.class_2251.method_9630(class_2246.field_10336).method_22488(), class_2246.field_10336))
    val WHITE_WOOL_SLAB: SimpleDeltaSlabBlock =
        registerBlock("white_wool_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10601), class_2246.field_10601))
    val WHITE_WOOL_STAIRS: SimpleDeltaStairBlock =
        registerBlock("white_wool_stairs", SimpleDeltaStairBlock(class_2246.field_10245, class_2246.field_10245))
    val WHITE_CONCRETE_SLAB: SimpleDeltaSlabBlock =
        registerBlock("white_concrete_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10601), class_2246.field_10601))
    val WHITE_CONCRETE_STAIRS: SimpleDeltaStairBlock =
        registerBlock("white_concrete_stairs", SimpleDeltaStairBlock(class_2246.field_10245, class_2246.field_10245))
    val ORANGE_WOOL_SLAB: SimpleDeltaSlabBlock =
        registerBlock("orange_wool_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10624), class_2246.field_10624))
    val ORANGE_WOOL_STAIRS: SimpleDeltaStairBlock =
        registerBlock("orange_wool_stairs", SimpleDeltaStairBlock(class_2246.field_10420, class_2246.field_10420))
    val ORANGE_CONCRETE_SLAB: SimpleDeltaSlabBlock =
        registerBlock("orange_concrete_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10624), class_2246.field_10624))
    val ORANGE_CONCRETE_STAIRS: SimpleDeltaStairBlock =
        registerBlock("orange_concrete_stairs", SimpleDeltaStairBlock(class_2246.field_10420, class_2246.field_10420))
    val MAGENTA_WOOL_SLAB: SimpleDeltaSlabBlock =
        registerBlock("magenta_wool_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_22128), class_2246.field_22128))
    val MAGENTA_WOOL_STAIRS: SimpleDeltaStairBlock =
        registerBlock("magenta_wool_stairs", SimpleDeltaStairBlock(class_2246.field_22098, class_2246.field_22098))
    val MAGENTA_CONCRETE_SLAB: SimpleDeltaSlabBlock =
        registerBlock("magenta_concrete_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_22128), class_2246.field_22128))
    val MAGENTA_CONCRETE_STAIRS: SimpleDeltaStairBlock =
        registerBlock("magenta_concrete_stairs", SimpleDeltaStairBlock(class_2246.field_22098, class_2246.field_22098))
    val LIGHT_BLUE_WOOL_SLAB: SimpleDeltaSlabBlock =
        registerBlock("light_blue_wool_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10236), class_2246.field_10236))
    val LIGHT_BLUE_WOOL_STAIRS: SimpleDeltaStairBlock =
        registerBlock("light_blue_wool_stairs", SimpleDeltaStairBlock(class_2246.field_10190, class_2246.field_10190))
    val LIGHT_BLUE_CONCRETE_SLAB: SimpleDeltaSlabBlock =
        registerBlock("light_blue_concrete_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10236), class_2246.field_10236))
    val LIGHT_BLUE_CONCRETE_STAIRS: SimpleDeltaStairBlock =
        registerBlock("light_blue_concrete_stairs", SimpleDeltaStairBlock(class_2246.field_10190, class_2246.field_10190))
    val YELLOW_WOOL_SLAB: SimpleDeltaSlabBlock =
        registerBlock("yellow_wool_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_40292), class_2246.field_40292))
    val YELLOW_WOOL_STAIRS: SimpleDeltaStairBlock =
        registerBlock("yellow_wool_stairs", SimpleDeltaStairBlock(class_2246.field_40287, class_2246.field_40287))
    val YELLOW_CONCRETE_SLAB: SimpleDeltaSlabBlock =
        registerBlock("yellow_concrete_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_40292), class_2246.field_40292))
    val YELLOW_CONCRETE_STAIRS: SimpleDeltaStairBlock =
        registerBlock("yellow_concrete_stairs", SimpleDeltaStairBlock(class_2246.field_40287, class_2246.field_40287))
    val LIME_WOOL_SLAB: SimpleDeltaSlabBlock =
        registerBlock("lime_wool_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_27168), class_2246.field_27168))
    val LIME_WOOL_STAIRS: SimpleDeltaStairBlock =
        registerBlock("lime_wool_stairs", SimpleDeltaStairBlock(class_2246.field_27139, class_2246.field_27139))
    val LIME_CONCRETE_SLAB: SimpleDeltaSlabBlock =
        registerBlock("lime_concrete_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_27168), class_2246.field_27168))
    val LIME_CONCRETE_STAIRS: SimpleDeltaStairBlock =
        registerBlock("lime_concrete_stairs", SimpleDeltaStairBlock(class_2246.field_27139, class_2246.field_27139))
    val PINK_WOOL_SLAB: SimpleDeltaSlabBlock =
        registerBlock("pink_wool_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_42746), class_2246.field_42746))
    val PINK_WOOL_STAIRS: SimpleDeltaStairBlock =
        registerBlock("pink_wool_stairs", SimpleDeltaStairBlock(class_2246.field_42744, class_2246.field_42744))
    val PINK_CONCRETE_SLAB: SimpleDeltaSlabBlock =
        registerBlock("pink_concrete_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_42746), class_2246.field_42746))
    val PINK_CONCRETE_STAIRS: SimpleDeltaStairBlock =
        registerBlock("pink_concrete_stairs", SimpleDeltaStairBlock(class_2246.field_42744, class_2246.field_42744))
    val GRAY_WOOL_SLAB: SimpleDeltaSlabBlock =
        registerBlock("gray_wool_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_28890), class_2246.field_28890))
    val GRAY_WOOL_STAIRS: SimpleDeltaStairBlock =
        registerBlock("gray_wool_stairs", SimpleDeltaStairBlock(class_2246.field_28889, class_2246.field_28889))
    val GRAY_CONCRETE_SLAB: SimpleDeltaSlabBlock =
        registerBlock("gray_concrete_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_28890), class_2246.field_28890))
    val GRAY_CONCRETE_STAIRS: SimpleDeltaStairBlock =
        registerBlock("gray_concrete_stairs", SimpleDeltaStairBlock(class_2246.field_28889, class_2246.field_28889))
    val LIGHT_GRAY_WOOL_SLAB: SimpleDeltaSlabBlock =
        registerBlock("light_gray_wool_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10016), class_2246.field_10016))
    val LIGHT_GRAY_WOOL_STAIRS: SimpleDeltaStairBlock =
        registerBlock("light_gray_wool_stairs", SimpleDeltaStairBlock(class_2246.field_10386, class_2246.field_10386))
    val LIGHT_GRAY_CONCRETE_SLAB: SimpleDeltaSlabBlock =
        registerBlock("light_gray_concrete_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10016), class_2246.field_10016))
    val LIGHT_GRAY_CONCRETE_STAIRS: SimpleDeltaStairBlock =
        registerBlock("light_gray_concrete_stairs", SimpleDeltaStairBlock(class_2246.field_10386, class_2246.field_10386))
    val CYAN_WOOL_SLAB: SimpleDeltaSlabBlock =
        registerBlock("cyan_wool_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_22129), class_2246.field_22129))
    val CYAN_WOOL_STAIRS: SimpleDeltaStairBlock =
        registerBlock("cyan_wool_stairs", SimpleDeltaStairBlock(class_2246.field_22099, class_2246.field_22099))
    val CYAN_CONCRETE_SLAB: SimpleDeltaSlabBlock =
        registerBlock("cyan_concrete_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_22129), class_2246.field_22129))
    val CYAN_CONCRETE_STAIRS: SimpleDeltaStairBlock =
        registerBlock("cyan_concrete_stairs", SimpleDeltaStairBlock(class_2246.field_22099, class_2246.field_22099))
    val PURPLE_WOOL_SLAB: SimpleDeltaSlabBlock =
        registerBlock("purple_wool_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10175), class_2246.field_10175))
    val PURPLE_WOOL_STAIRS: SimpleDeltaStairBlock =
        registerBlock("purple_wool_stairs", SimpleDeltaStairBlock(class_2246.field_9992, class_2246.field_9992))
    val PURPLE_CONCRETE_SLAB: SimpleDeltaSlabBlock =
        registerBlock("purple_concrete_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10175), class_2246.field_10175))
    val PURPLE_CONCRETE_STAIRS: SimpleDeltaStairBlock =
        registerBlock("purple_concrete_stairs", SimpleDeltaStairBlock(class_2246.field_9992, class_2246.field_9992))
    val BLUE_WOOL_SLAB: SimpleDeltaSlabBlock =
        registerBlock("blue_wool_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10623), class_2246.field_10623))
    val BLUE_WOOL_STAIRS: SimpleDeltaStairBlock =
        registerBlock("blue_wool_stairs", SimpleDeltaStairBlock(class_2246.field_10130, class_2246.field_10130))
    val BLUE_CONCRETE_SLAB: SimpleDeltaSlabBlock =
        registerBlock("blue_concrete_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10623), class_2246.field_10623))
    val BLUE_CONCRETE_STAIRS: SimpleDeltaStairBlock =
        registerBlock("blue_concrete_stairs", SimpleDeltaStairBlock(class_2246.field_10130, class_2246.field_10130))
    val BROWN_WOOL_SLAB: SimpleDeltaSlabBlock =
        registerBlock("brown_wool_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10071), class_2246.field_10071))
    val BROWN_WOOL_STAIRS: SimpleDeltaStairBlock =
        registerBlock("brown_wool_stairs", SimpleDeltaStairBlock(class_2246.field_10569, class_2246.field_10569))
    val BROWN_CONCRETE_SLAB: SimpleDeltaSlabBlock =
        registerBlock("brown_concrete_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10071), class_2246.field_10071))
    val BROWN_CONCRETE_STAIRS: SimpleDeltaStairBlock =
        registerBlock("brown_concrete_stairs", SimpleDeltaStairBlock(class_2246.field_10569, class_2246.field_10569))
    val GREEN_WOOL_SLAB: SimpleDeltaSlabBlock =
        registerBlock("green_wool_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10623), class_2246.field_10623))
    val GREEN_WOOL_STAIRS: SimpleDeltaStairBlock =
        registerBlock("green_wool_stairs", SimpleDeltaStairBlock(class_2246.field_10130, class_2246.field_10130))
    val GREEN_CONCRETE_SLAB: SimpleDeltaSlabBlock =
        registerBlock("green_concrete_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_10623), class_2246.field_10623))
    val GREEN_CONCRETE_STAIRS: SimpleDeltaStairBlock =
        registerBlock("green_concrete_stairs", SimpleDeltaStairBlock(class_2246.field_10130, class_2246.field_10130))
    val RED_WOOL_SLAB: SimpleDeltaSlabBlock =
        registerBlock("red_wool_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_37564), class_2246.field_37564))
    val RED_WOOL_STAIRS: SimpleDeltaStairBlock =
        registerBlock("red_wool_stairs", SimpleDeltaStairBlock(class_2246.field_37561, class_2246.field_37561))
    val RED_CONCRETE_SLAB: SimpleDeltaSlabBlock =
        registerBlock("red_concrete_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_37564), class_2246.field_37564))
    val RED_CONCRETE_STAIRS: SimpleDeltaStairBlock =
        registerBlock("red_concrete_stairs", SimpleDeltaStairBlock(class_2246.field_37561, class_2246.field_37561))
    val BLACK_WOOL_SLAB: SimpleDeltaSlabBlock =
        registerBlock("black_wool_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_23872), class_2246.field_23872))
    val BLACK_WOOL_STAIRS: SimpleDeltaStairBlock =
        registerBlock("black_wool_stairs", SimpleDeltaStairBlock(class_2246.field_23870, class_2246.field_23870))
    val BLACK_CONCRETE_SLAB: SimpleDeltaSlabBlock =
        registerBlock("black_concrete_slab", SimpleDeltaSlabBlock(class_4970.class_2251.method_9630(class_2246.field_23872), class_2246.field_23872))
    val BLACK_CONCRETE_STAIRS: SimpleDeltaStairBlock =
        registerBlock("black_concrete_stairs", SimpleDeltaStairBlock(class_2246.field_23870, class_2246.field_23870))
    val BUSH: SpreadingBushBlock =
        registerBlock("bush", SpreadingBushBlock(class_4970.class_2251.method_9630(class_2246.field_10112), class_2246.field_10112))
    val FIREFLY_BUSH: FireflyBushBlock =
        registerBlock("firefly_bush", FireflyBushBlock(class_4970.class_2251.method_9630(class_2246.field_10112), class_2246.field_10112))
    val POISONOUS_SEED: PoisonousSeedCropBlock =
        registerBlock("poisonous_seed", PoisonousSeedCropBlock(class_4970.class_2251.method_9630(class_2246.field_10479).method_22488()))
    val VILELET: VileletBlock =
        registerBlock("vilelet", VileletBlock(class_4970.class_2251.method_9630(class_2246.field_10479).method_22488()))
    val CACTUS_FLOWER: CactusFlowerBlock =
        registerBlock("cactus_flower", CactusFlowerBlock(class_4970.class_2251.method_9630(class_2246.field_10315), class_2246.field_10315))
    val SHORT_DRY_GRASS: DryGrassBlock =
        registerBlock("short_dry_grass", DryGrassBlock(class_4970.class_2251.method_9630(class_2246.field_10428), class_2246.field_10428))
    val TALL_DRY_GRASS: DryGrassBlock =
        registerBlock("tall_dry_grass", DryGrassBlock(class_4970.class_2251.method_9630(class_2246.field_10428), class_2246.field_10428))
    val WILDFLOWERS: WildflowersBlock =
        registerBlock("wildflowers", WildflowersBlock(class_4970.class_2251.method_9630(class_2246.field_42750), class_2246.field_42750))
    val LEAF_LITTER: LeafLitterBlock =
        registerBlock("leaf_litter", LeafLitterBlock(class_4970.class_2251.method_9630(class_2246.field_10473), class_2246.field_10473))
    val RED_SHRUB: SimpleDeltaPlantBlock =
        registerBlock("red_shrub", SimpleDeltaPlantBlock(class_4970.class_2251.method_9630(class_2246.field_22125), class_2246.field_22125))
    val PALE_MOSS_BLOCK: PaleMossBlock =
        registerBlock("pale_moss_block", PaleMossBlock(class_4970.class_2251.method_9630(class_2246.field_28681)))
    val PALE_MOSS_CARPET: MossyCarpetBlock =
        registerBlock("pale_moss_carpet", MossyCarpetBlock(class_4970.class_2251.method_9630(class_2246.field_28680)))
    val PALE_HANGING_MOSS: HangingMossBlock =
        registerBlock("pale_hanging_moss", HangingMossBlock(class_4970.class_2251.method_9630(class_2246.field_10597).method_22488()))
    val SHELF_MUSHROOM: ShelfMushroomBlock =
        registerBlock("shelf_mushroom", ShelfMushroomBlock(class_4970.class_2251.method_9630(class_2246.field_10005), class_2246.field_10005))
    val ACACIA_SHELF: ShelfBlock =
        registerBlock("acacia_shelf", ShelfBlock(class_4970.class_2251.method_9630(class_2246.field_10608), class_2246.field_10608))
    val BAMBOO_SHELF: ShelfBlock =
        registerBlock("bamboo_shelf", ShelfBlock(class_4970.class_2251.method_9630(class_2246.field_40285), class_2246.field_40285))
    val BIRCH_SHELF: ShelfBlock =
        registerBlock("birch_shelf", ShelfBlock(class_4970.class_2251.method_9630(class_2246.field_10486), class_2246.field_10486))
    val CHERRY_SHELF: ShelfBlock =
        registerBlock("cherry_shelf", ShelfBlock(class_4970.class_2251.method_9630(class_2246.field_42740), class_2246.field_42740))
    val CRIMSON_SHELF: ShelfBlock =
        registerBlock("crimson_shelf", ShelfBlock(class_4970.class_2251.method_9630(class_2246.field_22094), class_2246.field_22094))
    val DARK_OAK_SHELF: ShelfBlock =
        registerBlock("dark_oak_shelf", ShelfBlock(class_4970.class_2251.method_9630(class_2246.field_10246), class_2246.field_10246))
    val JUNGLE_SHELF: ShelfBlock =
        registerBlock("jungle_shelf", ShelfBlock(class_4970.class_2251.method_9630(class_2246.field_10017), class_2246.field_10017))
    val MANGROVE_SHELF: ShelfBlock =
        registerBlock("mangrove_shelf", ShelfBlock(class_4970.class_2251.method_9630(class_2246.field_37555), class_2246.field_37555))
    val OAK_SHELF: ShelfBlock =
        registerBlock("oak_shelf", ShelfBlock(class_4970.class_2251.method_9630(class_2246.field_10137), class_2246.field_10137))
    val PALE_OAK_SHELF: ShelfBlock =
        registerBlock("pale_oak_shelf", ShelfBlock(class_4970.class_2251.method_9630(class_2246.field_10137), class_2246.field_10137))
    val POPLAR_SHELF: ShelfBlock =
        registerBlock("poplar_shelf", ShelfBlock(class_4970.class_2251.method_9630(class_2246.field_10137), class_2246.field_10137))
    val SPRUCE_SHELF: ShelfBlock =
        registerBlock("spruce_shelf", ShelfBlock(class_4970.class_2251.method_9630(class_2246.field_10323), class_2246.field_10323))
    val WARPED_SHELF: ShelfBlock =
        registerBlock("warped_shelf", ShelfBlock(class_4970.class_2251.method_9630(class_2246.field_22095), class_2246.field_22095))

    /**
     * The custom getter builds a new list on every access, so two reads never return the same List
     * instance. Each read touches all thirteen lateinit fields, and if any shelf is still unset
     * the whole read throws. For example, reading SHELVES when only OAK_SHELF has been assigned
     * fails on ACACIA_SHELF, the first element, before any list is made. Elements keep the order
     * written here, so index 8 is always OAK_SHELF.
     */
    val SHELVES: List<ShelfBlock>
        get() = listOf(
            ACACIA_SHELF,
            BAMBOO_SHELF,
            BIRCH_SHELF,
            CHERRY_SHELF,
            CRIMSON_SHELF,
            DARK_OAK_SHELF,
            JUNGLE_SHELF,
            MANGROVE_SHELF,
            OAK_SHELF,
            PALE_OAK_SHELF,
            POPLAR_SHELF,
            SPRUCE_SHELF,
            WARPED_SHELF
        )

    /**
     * The alias makes lookups of delta:ultra_conduit resolve to delta:ultra_conduit_platform in
     * the registry that register writes to. The sign blocks then go to field_11911 and the hanging
     * ones to field_40330, so those block entity types accept them.
     */
    /**
     * Calling it accesses the object, so Kotlin runs the object's initialization before the body
     * runs, and only on the first call.
     */
    fun init() {
        (class_7923.field_41175 as FabricRegistry).addAlias(class_2960.method_60655("delta", "ultra_conduit"), class_2960.method_60655("delta", "ultra_conduit_platform"))

        (class_2591.field_11911 as FabricBlockEntityType).addSupportedBlock(PALE_OAK_SIGN)
        (class_2591.field_11911 as FabricBlockEntityType).addSupportedBlock(PALE_OAK_WALL_SIGN)
        (class_2591.field_11911 as FabricBlockEntityType).addSupportedBlock(POPLAR_SIGN)
        (class_2591.field_11911 as FabricBlockEntityType).addSupportedBlock(POPLAR_WALL_SIGN)
        (class_2591.field_40330 as FabricBlockEntityType).addSupportedBlock(PALE_OAK_HANGING_SIGN)
        (class_2591.field_40330 as FabricBlockEntityType).addSupportedBlock(PALE_OAK_WALL_HANGING_SIGN)
        (class_2591.field_40330 as FabricBlockEntityType).addSupportedBlock(POPLAR_HANGING_SIGN)
        (class_2591.field_40330 as FabricBlockEntityType).addSupportedBlock(POPLAR_WALL_HANGING_SIGN)

        // Fabric's add takes the burn chance first and the spread chance second.
        val flammableInstance = FlammableBlockRegistry.getDefaultInstance()
        listOf(
            PALE_OAK_LOG, PALE_OAK_WOOD, STRIPPED_PALE_OAK_LOG, STRIPPED_PALE_OAK_WOOD,
            POPLAR_LOG, POPLAR_WOOD, STRIPPED_POPLAR_LOG, STRIPPED_POPLAR_WOOD
        ).forEach {
            // Logs and woods get burn 5 and spread 5, so they both catch and pass fire on slowly.
            flammableInstance.add(it, 5, 5)
        }
        listOf(
            PALE_OAK_PLANKS, PALE_OAK_STAIRS, PALE_OAK_SLAB, PALE_OAK_FENCE, PALE_OAK_FENCE_GATE,
            POPLAR_PLANKS, POPLAR_STAIRS, POPLAR_SLAB, POPLAR_FENCE, POPLAR_FENCE_GATE
        ).forEach {
            // The plank shapes keep burn 5 but spread at 20, four times the logs' value.
            flammableInstance.add(it, 5, 20)
        }
        listOf(
            PALE_OAK_LEAVES, RED_POPLAR_LEAVES, ORANGE_POPLAR_LEAVES, YELLOW_POPLAR_LEAVES,
            WHITE_WOOL_SLAB, WHITE_WOOL_STAIRS, ORANGE_WOOL_SLAB, ORANGE_WOOL_STAIRS,
            MAGENTA_WOOL_SLAB, MAGENTA_WOOL_STAIRS, LIGHT_BLUE_WOOL_SLAB, LIGHT_BLUE_WOOL_STAIRS,
            YELLOW_WOOL_SLAB, YELLOW_WOOL_STAIRS, LIME_WOOL_SLAB, LIME_WOOL_STAIRS,
            PINK_WOOL_SLAB, PINK_WOOL_STAIRS, GRAY_WOOL_SLAB, GRAY_WOOL_STAIRS,
            LIGHT_GRAY_WOOL_SLAB, LIGHT_GRAY_WOOL_STAIRS, CYAN_WOOL_SLAB, CYAN_WOOL_STAIRS,
            PURPLE_WOOL_SLAB, PURPLE_WOOL_STAIRS, BLUE_WOOL_SLAB, BLUE_WOOL_STAIRS,
            BROWN_WOOL_SLAB, BROWN_WOOL_STAIRS, GREEN_WOOL_SLAB, GREEN_WOOL_STAIRS,
            RED_WOOL_SLAB, RED_WOOL_STAIRS, BLACK_WOOL_SLAB, BLACK_WOOL_STAIRS
        ).forEach {
            // Leaves and wool slabs and stairs get 30 and 60, so they catch six times faster than
            // planks.
            flammableInstance.add(it, 30, 60)
        }
        listOf(
            BUSH, FIREFLY_BUSH, CACTUS_FLOWER, SHORT_DRY_GRASS, TALL_DRY_GRASS,
            WILDFLOWERS, LEAF_LITTER, RED_SHRUB, POISONOUS_SEED, VILELET
        ).forEach {
            // Plants get 60 and 100, the highest odds in this method.
            flammableInstance.add(it, 60, 100)
        }

        listOf(PALE_MOSS_BLOCK, PALE_MOSS_CARPET, PALE_HANGING_MOSS).forEach {
            // Pale moss is slow to catch at 5 but spreads at 100, like the plants.
            flammableInstance.add(it, 5, 100)
        }

        // Every shelf is made flammable except crimson and warped, which the filter drops.
        SHELVES
            .filter { it != CRIMSON_SHELF && it != WARPED_SHELF }
            .forEach {
                flammableInstance.add(it, 30, 20)
            }

        // Each copper stage oxidizes into the next one and waxes into its waxed counterpart.
        listOf(
            listOf(COPPER_BARS, EXPOSED_COPPER_BARS, WEATHERED_COPPER_BARS, OXIDIZED_COPPER_BARS) to
                    listOf(WAXED_COPPER_BARS, WAXED_EXPOSED_COPPER_BARS, WAXED_WEATHERED_COPPER_BARS, WAXED_OXIDIZED_COPPER_BARS),
            listOf(COPPER_CHAIN, EXPOSED_COPPER_CHAIN, WEATHERED_COPPER_CHAIN, OXIDIZED_COPPER_CHAIN) to
                    listOf(WAXED_COPPER_CHAIN, WAXED_EXPOSED_COPPER_CHAIN, WAXED_WEATHERED_COPPER_CHAIN, WAXED_OXIDIZED_COPPER_CHAIN),
            listOf(COPPER_LANTERN, EXPOSED_COPPER_LANTERN, WEATHERED_COPPER_LANTERN, OXIDIZED_COPPER_LANTERN) to
                    listOf(WAXED_COPPER_LANTERN, WAXED_EXPOSED_COPPER_LANTERN, WAXED_WEATHERED_COPPER_LANTERN, WAXED_OXIDIZED_COPPER_LANTERN)
        ).forEach {
            val (stages, waxedStages) = it
            // zipWithNext on four stages yields three pairs (copper to exposed, exposed to
            // weathered, weathered to oxidized), so oxidized gets no further stage and the list
            // order alone sets the chain.
            stages.zipWithNext { previousStage, nextStage ->
                OxidizableBlocksRegistry.registerOxidizableBlockPair(previousStage, nextStage)
            }
            // zip pairs by index, so waxedStages must line up with stages. If one list were
            // shorter, zip would stop at its length and leave the remaining stages without a waxed
            // form.
            stages.zip(waxedStages) { previousStage, waxedStage ->
                OxidizableBlocksRegistry.registerWaxableBlockPair(previousStage, waxedStage)
            }
        }
    }

    /**
     * The generic T keeps the concrete type, so for example a SimpleDeltaSlabBlock comes back
     * typed as a slab.
     */
    fun <T : class_2248> registerBlock(id: String, block: T): T = class_2378.method_10230(
        class_7923.field_41175, class_2960.method_60655("delta", id), block
    )
}

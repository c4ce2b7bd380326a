/*
 * Creates every item of the program as a property of one object, so the first access to DeltaItems
 * runs all the initializers from top to bottom. Each helper call therefore happens once, in
 * declaration order. Most entries take a block from DeltaBlocks, cast it to class_2248, and pass
 * it with a string id and a third argument to a register helper; the property keeps the
 * SimpleDeltaBlockItem that comes back. Standalone items are built in place, passed to
 * registerItem and cast back to their own type. The cushions map is built lazily over the sixteen
 * cushion properties.
 */
package dev.delta.deltamod.items

import dev.delta.deltamod.blocks.DeltaBlocks
import dev.delta.deltamod.items.pokebag.PokeBagItem
import net.fabricmc.fabric.api.event.registry.FabricRegistry
import net.fabricmc.fabric.api.registry.CompostingChanceRegistry
import net.fabricmc.fabric.api.registry.FuelRegistry
import net.minecraft.class_1767
import net.minecraft.class_1792
import net.minecraft.class_1802
import net.minecraft.class_1814
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2378
import net.minecraft.class_2960
import net.minecraft.class_5620
import net.minecraft.class_7923

object DeltaItems {
    val ALL = mutableListOf<class_1792>()

    /**
     * Reading a DeltaBlocks member forces DeltaBlocks to initialise first, so its blocks exist
     * before this first helper call. The `as class_2248` cast is checked at run time. If a
     * DeltaBlocks field held some other type, initialising DeltaItems would throw, and the JVM
     * would report an ExceptionInInitializerError. Every later access to DeltaItems would then
     * fail as well. Because initializers run top to bottom, an initializer here must only read
     * properties declared above it; reading one declared below would see it still unset.
     */
    val CHISELED_CRYSTAL_BRICKS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "chiseled_crystal_bricks",
            DeltaBlocks.CHISELED_CRYSTAL_BRICKS as class_2248,
            class_1802.field_20406
        )
    /**
     * The two crystal brick entries pass different third arguments, field_20405 and field_20406.
     * Sharing a family name does not make them share settings. Each property passes its own value,
     * and only that value reaches the helper.
     */
    val CRYSTAL_BRICKS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "crystal_bricks",
            DeltaBlocks.CRYSTAL_BRICKS as class_2248,
            class_1802.field_20405
        )
    /**
     * CRYSTAL_GLASS and FRAMED_CRYSTAL_GLASS pass the same constant, class_1802.field_8280, and
     * differ only in id and block. Changing the constant on one line leaves the other entry as it
     * was.
     */
    val CRYSTAL_GLASS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "crystal_glass",
            DeltaBlocks.CRYSTAL_GLASS as class_2248,
            class_1802.field_8280
        )
    /**
     * CRYSTAL_SHARD_BLOCK and RAW_CRYSTAL_BLOCK both pass class_1802.field_20404. To give either
     * its own setting, change only that entry's third argument; no other property reads it.
     */
    val CRYSTAL_SHARD_BLOCK: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "crystal_shard_block",
            DeltaBlocks.CRYSTAL_SHARD_BLOCK as class_2248,
            class_1802.field_20404
        )
    /**
     * The id string is written out by hand rather than derived from the Kotlin property name.
     * Renaming the property keeps the registered id as it is, and editing the id string leaves
     * every Kotlin reference to the property working.
     */
    val FRAMED_CRYSTAL_GLASS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "framed_crystal_glass",
            DeltaBlocks.FRAMED_CRYSTAL_GLASS as class_2248,
            class_1802.field_8280
        )
    /**
     * The property and the id say raw_crystal_block, while the block read is
     * DeltaBlocks.RAW_CRYSTAL. The id "raw_crystal" is used separately by the standalone
     * RAW_CRYSTAL item further down. When renaming either id, the two strings must stay distinct.
     */
    val RAW_CRYSTAL_BLOCK: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "raw_crystal_block",
            DeltaBlocks.RAW_CRYSTAL as class_2248,
            class_1802.field_20404
        )
    /**
     * COBBLED_SAND, DESERT_SAND_BRICKS, DESERT_SANDSTONE and CRYSTAL_TREE_LOG all pass
     * class_1802.field_20384. The four can be regrouped or separated by editing their third
     * arguments one line at a time.
     */
    val COBBLED_SAND: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "cobbled_sand",
            DeltaBlocks.COBBLED_SAND as class_2248,
            class_1802.field_20384
        )
    /**
     * DESERT_SAND_BRICKS repeats the third argument of COBBLED_SAND just above. Only its id and
     * its DeltaBlocks field set it apart from that entry.
     */
    val DESERT_SAND_BRICKS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "desert_sand_bricks",
            DeltaBlocks.DESERT_SAND_BRICKS as class_2248,
            class_1802.field_20384
        )
    /**
     * CHISELED_DESERT_SANDSTONE and its crystal-infused variant below both pass field_8552. The
     * only differences between the two calls are the id and the DeltaBlocks field.
     */
    val CHISELED_DESERT_SANDSTONE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "chiseled_desert_sandstone",
            DeltaBlocks.CHISELED_DESERT_SANDSTONE as class_2248,
            class_1802.field_8552
        )
    /**
     * This is the longest id in the object. The id goes to registerBlock as a literal, so any
     * change to it has to be made here; nothing else in the object derives it.
     */
    val CRYSTAL_INFUSED_CHISELED_DESERT_SANDSTONE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "crystal_infused_chiseled_desert_sandstone",
            DeltaBlocks.CRYSTAL_INFUSED_CHISELED_DESERT_SANDSTONE as class_2248,
            class_1802.field_8552
        )
    /**
     * SAND_BRICKS opens a bricks, wall, slab, stairs group. The wall, slab and stairs use
     * field_8223, field_18888 and field_8443. The desert sandstone wall, slab and stairs further
     * down reuse exactly those three constants.
     */
    val SAND_BRICKS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "sand_bricks",
            DeltaBlocks.SAND_BRICKS as class_2248,
            class_1802.field_20385
        )
    /**
     * Within the sand brick group the order is wall, slab, stairs. The desert sandstone group
     * below declares slab, stairs, wall instead. Since helper calls follow declaration order,
     * moving these lines changes the order in which the calls happen.
     */
    val SAND_BRICK_WALL: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "sand_brick_wall",
            DeltaBlocks.SAND_BRICK_WALL as class_2248,
            class_1802.field_8223
        )
    /**
     * The sand brick slab shares field_18888 with DESERT_SANDSTONE_SLAB. The crystal brick slab
     * uses field_8588 instead, so the slab entries do not all share one value.
     */
    val SAND_BRICK_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "sand_brick_slab",
            DeltaBlocks.SAND_BRICK_SLAB as class_2248,
            class_1802.field_18888
        )
    /**
     * The sand brick stairs share field_8443 with DESERT_SANDSTONE_STAIRS. CRYSTAL_BRICK_STAIRS
     * passes field_8673, which keeps it independent of both.
     */
    val SAND_BRICK_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "sand_brick_stairs",
            DeltaBlocks.SAND_BRICK_STAIRS as class_2248,
            class_1802.field_8443
        )
    /**
     * CRYSTAL_ORE is the only entry in the object that passes class_1802.field_8787. Changing it
     * affects no other property.
     */
    val CRYSTAL_ORE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "crystal_ore",
            DeltaBlocks.CRYSTAL_ORE as class_2248,
            class_1802.field_8787
        )
    /**
     * DESERT_SANDSTONE is declared after its chiseled and crystal-infused variants. None of these
     * initializers reads another DeltaItems property, so the order between them only sets the
     * order of the helper calls.
     */
    val DESERT_SANDSTONE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "desert_sandstone",
            DeltaBlocks.DESERT_SANDSTONE as class_2248,
            class_1802.field_20384
        )
    /**
     * The desert sandstone slab, stairs and wall pass the same three constants as the sand brick
     * slab, stairs and wall. Pairing them up like this keeps the two groups configured the same
     * way.
     */
    val DESERT_SANDSTONE_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "desert_sandstone_slab",
            DeltaBlocks.DESERT_SANDSTONE_SLAB as class_2248,
            class_1802.field_18888
        )
    val DESERT_SANDSTONE_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "desert_sandstone_stairs",
            DeltaBlocks.DESERT_SANDSTONE_STAIRS as class_2248,
            class_1802.field_8443
        )
    /**
     * DESERT_SANDSTONE_WALL reuses field_8223 from SAND_BRICK_WALL. CRYSTAL_BRICK_WALL takes
     * field_8057, so wall entries do not share one value either.
     */
    val DESERT_SANDSTONE_WALL: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "desert_sandstone_wall",
            DeltaBlocks.DESERT_SANDSTONE_WALL as class_2248,
            class_1802.field_8223
        )
    /**
     * DESERT_SAND and FOREST_SAND both pass class_1802.field_8858. GLIMMERING_SAND and COSMIC_SAND
     * use the class_2246.field_10102 form instead.
     */
    val DESERT_SAND: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "desert_sand",
            DeltaBlocks.DESERT_SAND as class_2248,
            class_1802.field_8858
        )
    /**
     * The crystal brick slab, stairs and wall pass field_8588, field_8673 and field_8057. None of
     * these three appears in the sand or sandstone groups, so this family is configured separately
     * from them.
     */
    val CRYSTAL_BRICK_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "crystal_brick_slab",
            DeltaBlocks.CRYSTAL_BRICK_SLAB as class_2248,
            class_1802.field_8588
        )
    val CRYSTAL_BRICK_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "crystal_brick_stairs",
            DeltaBlocks.CRYSTAL_BRICK_STAIRS as class_2248,
            class_1802.field_8673
        )
    /**
     * CRYSTAL_BRICK_WALL is the only user of field_8057 in the object.
     */
    val CRYSTAL_BRICK_WALL: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "crystal_brick_wall",
            DeltaBlocks.CRYSTAL_BRICK_WALL as class_2248,
            class_1802.field_8057
        )
    /**
     * CRYSTAL_TREE_LOG passes the same class_1802.field_20384 as the sand entries above. The
     * forest logs further down use field_8583 instead.
     */
    val CRYSTAL_TREE_LOG: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "crystal_tree_log",
            DeltaBlocks.CRYSTAL_TREE_LOG as class_2248,
            class_1802.field_20384
        )
    /**
     * CRYSTAL_TREE_LEAVES shares class_1802.field_20391 with OASIS_STONE. A leaves block and a
     * stone block are therefore handed the same third argument.
     */
    val CRYSTAL_TREE_LEAVES: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "crystal_tree_leaves",
            DeltaBlocks.CRYSTAL_TREE_LEAVES as class_2248,
            class_1802.field_20391
        )
    /**
     * BUDDING_CRYSTAL is the only entry that passes class_1802.field_27067.
     */
    val BUDDING_CRYSTAL: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "budding_crystal",
            DeltaBlocks.BUDDING_CRYSTAL as class_2248,
            class_1802.field_27067
        )
    /**
     * Unlike the entries above, this item is built here. It takes a fresh class_1792.class_1793()
     * builder with method_7889(64) applied, plus a class_1802 constant, and is then handed to
     * registerItem. The trailing cast narrows the helper's result to SimpleDeltaItem. If the
     * helper ever returned another type, the cast would throw during initialisation.
     */
    val RAW_CRYSTAL: SimpleDeltaItem =
        DeltaItems.registerItem(
            "raw_crystal",
            SimpleDeltaItem(
                class_1792.class_1793().method_7889(64),
                class_1802.field_27063
            )
        )
    /**
     * POINTED_CRYSTAL, GLIMMERING_CRYSTAL and CRATER_SPIRE all pass class_1802.field_28042, even
     * though they belong to different block families.
     */
    val POINTED_CRYSTAL: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "pointed_crystal",
            DeltaBlocks.POINTED_CRYSTAL as class_2248,
            class_1802.field_28042
        )
    /**
     * FOREST_DIRT, JUNGLE_DIRT and BLOOM_DIRT pass class_1802.field_8831. STARDUST_SOIL,
     * COSMIC_DIRT and ANCIENT_GROVE_DIRT use class_2246.field_10566 instead.
     */
    val FOREST_DIRT: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "forest_dirt",
            DeltaBlocks.FOREST_DIRT as class_2248,
            class_1802.field_8831
        )
    val JUNGLE_DIRT: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "jungle_dirt",
            DeltaBlocks.JUNGLE_DIRT as class_2248,
            class_1802.field_8831
        )
    /**
     * class_1802.field_28654 is passed by nine entries. These are MOSSY_JUNGLE_DIRT,
     * MOSSY_OASIS_STONE, OASIS_MOSS_BLOCK, FOREST_MOSS_BLOCK, FLOWERING_FOREST_MOSS_BLOCK and the
     * four deep sea moss entries. It is the most repeated class_1802 constant in the object.
     */
    val MOSSY_JUNGLE_DIRT: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "mossy_jungle_dirt",
            DeltaBlocks.MOSSY_JUNGLE_DIRT as class_2248,
            class_1802.field_28654
        )
    /**
     * class_1802.field_28653 is passed by eight entries: this patch, the four petals, both forest
     * moss carpets and LEAF_CARPET.
     */
    val MOSSY_JUNGLE_DIRT_PATCH: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "mossy_jungle_dirt_patch",
            DeltaBlocks.MOSSY_JUNGLE_DIRT_PATCH as class_2248,
            class_1802.field_28653
        )
    /**
     * OASIS_STONE shares field_20391 with CRYSTAL_TREE_LEAVES. MOSSY_OASIS_STONE below switches to
     * the moss constant.
     */
    val OASIS_STONE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "oasis_stone",
            DeltaBlocks.OASIS_STONE as class_2248,
            class_1802.field_20391
        )
    val MOSSY_OASIS_STONE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "mossy_oasis_stone",
            DeltaBlocks.MOSSY_OASIS_STONE as class_2248,
            class_1802.field_28654
        )
    /**
     * OASIS_MOSS_BLOCK and MOSSY_OASIS_STONE pass the same constant, so only their ids and blocks
     * tell the two calls apart.
     */
    val OASIS_MOSS_BLOCK: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "oasis_moss_block",
            DeltaBlocks.OASIS_MOSS_BLOCK as class_2248,
            class_1802.field_28654
        )
    /**
     * From here on, some entries pass class_2246.field_X.method_8389() instead of a class_1802
     * constant. Both forms fill the same third parameter. The method_8389 call runs once, during
     * initialisation, so the class_2246 field it reads must already be set when DeltaItems first
     * loads.
     */
    val CHISELED_MOSSY_OASIS_STONE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "chiseled_mossy_oasis_stone",
            DeltaBlocks.CHISELED_MOSSY_OASIS_STONE as class_2248,
            class_2246.field_10552.method_8389()
        )
    /**
     * OASIS_NEST_BLOCK and OASIS_NEST_ROOT both pass class_2246.field_10126. So do
     * GLIMMERING_TREE_BLOCK, PALE_OAK_WOOD and POPLAR_WOOD.
     */
    val OASIS_NEST_BLOCK: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "oasis_nest_block",
            DeltaBlocks.OASIS_NEST_BLOCK as class_2248,
            class_2246.field_10126.method_8389()
        )
    val OASIS_NEST_ROOT: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "oasis_nest_root",
            DeltaBlocks.OASIS_NEST_ROOT as class_2248,
            class_2246.field_10126.method_8389()
        )
    /**
     * The four petal entries pass the same field_28653 and differ only in id and block. Adding a
     * fifth colour means adding a line like these with its own id and DeltaBlocks field.
     */
    val BLUE_PETALS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "blue_petals",
            DeltaBlocks.BLUE_PETALS as class_2248,
            class_1802.field_28653
        )
    val ORANGE_PETALS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "orange_petals",
            DeltaBlocks.ORANGE_PETALS as class_2248,
            class_1802.field_28653
        )
    val WHITE_PETALS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "white_petals",
            DeltaBlocks.WHITE_PETALS as class_2248,
            class_1802.field_28653
        )
    val PURPLE_PETALS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "purple_petals",
            DeltaBlocks.PURPLE_PETALS as class_2248,
            class_1802.field_28653
        )
    /**
     * Nine flower-like entries pass class_2246.field_10182.method_8389(). These are MARIGOLD,
     * LILY, LAVENDER, FLORIZIM_FLOWER, BLOOM_FLOWER_BULB, CYCLONE_FLOWER_BULB, WISPHIR_FLOWER,
     * GLIMMERING_PLANT and GLOWING_PLANT.
     */
    val MARIGOLD: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "marigold",
            DeltaBlocks.MARIGOLD as class_2248,
            class_2246.field_10182.method_8389()
        )
    val LILY: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "lily",
            DeltaBlocks.LILY as class_2248,
            class_2246.field_10182.method_8389()
        )
    val LAVENDER: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "lavender",
            DeltaBlocks.LAVENDER as class_2248,
            class_2246.field_10182.method_8389()
        )
    /**
     * OASIS_SHORT_GRASS, FLOWERING_SHORT_GRASS, FOREST_SHORT_GRASS and CRYSTAL_GRASS pass
     * class_1802.field_8602. The bloom, cyclone, stardust and cosmic grasses use
     * class_2246.field_10479 instead.
     */
    val OASIS_SHORT_GRASS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "oasis_short_grass",
            DeltaBlocks.OASIS_SHORT_GRASS as class_2248,
            class_1802.field_8602
        )
    /**
     * FOREST_MOSS_BLOCK and FOREST_MOSS_CARPET pass different constants, field_28654 and
     * field_28653. The same block/carpet split holds for the flowering pair below.
     */
    val FOREST_MOSS_BLOCK: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "forest_moss_block",
            DeltaBlocks.FOREST_MOSS_BLOCK as class_2248,
            class_1802.field_28654
        )
    val FOREST_MOSS_CARPET: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "forest_moss_carpet",
            DeltaBlocks.FOREST_MOSS_CARPET as class_2248,
            class_1802.field_28653
        )
    val FLOWERING_FOREST_MOSS_BLOCK: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "flowering_forest_moss_block",
            DeltaBlocks.FLOWERING_FOREST_MOSS_BLOCK as class_2248,
            class_1802.field_28654
        )
    val FLOWERING_FOREST_MOSS_CARPET: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "flowering_forest_moss_carpet",
            DeltaBlocks.FLOWERING_FOREST_MOSS_CARPET as class_2248,
            class_1802.field_28653
        )
    /**
     * The forest cobblestone and its mossy form pass different constants, field_20412 and
     * field_20392. They are not a shared pair like the forest logs.
     */
    val FOREST_COBBLESTONE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "forest_cobblestone",
            DeltaBlocks.FOREST_COBBLESTONE as class_2248,
            class_1802.field_20412
        )
    val MOSSY_FOREST_COBBLESTONE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "mossy_forest_cobblestone",
            DeltaBlocks.MOSSY_FOREST_COBBLESTONE as class_2248,
            class_1802.field_20392
        )
    val FOREST_SAND: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "forest_sand",
            DeltaBlocks.FOREST_SAND as class_2248,
            class_1802.field_8858
        )
    /**
     * LEAF_CARPET joins the carpets and petals on field_28653. LEAF_LITTER further down uses
     * class_2246.field_10473 instead.
     */
    val LEAF_CARPET: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "leaf_carpet",
            DeltaBlocks.LEAF_CARPET as class_2248,
            class_1802.field_28653
        )
    /**
     * FOREST_LOG and MOSSY_FOREST_LOG share field_8583. STRIPPED_FOREST_LOG passes field_8415, so
     * the stripped form is set apart from the two.
     */
    val FOREST_LOG: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "forest_log",
            DeltaBlocks.FOREST_LOG as class_2248,
            class_1802.field_8583
        )
    val MOSSY_FOREST_LOG: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "mossy_forest_log",
            DeltaBlocks.MOSSY_FOREST_LOG as class_2248,
            class_1802.field_8583
        )
    /**
     * FOREST_PLANKS passes the class_1802 constant field_8118. The later wood families pass
     * class_2246.field_10161.method_8389() for their planks, so the forest set is the only plank
     * entry built from a class_1802 constant.
     */
    val FOREST_PLANKS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "forest_planks",
            DeltaBlocks.FOREST_PLANKS as class_2248,
            class_1802.field_8118
        )
    /**
     * FOREST_LEAVES and FLOWERING_FOREST_LEAVES both pass field_17503 and differ only in id and
     * block.
     */
    val FOREST_LEAVES: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "forest_leaves",
            DeltaBlocks.FOREST_LEAVES as class_2248,
            class_1802.field_17503
        )
    val FLOWERING_FOREST_LEAVES: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "flowering_forest_leaves",
            DeltaBlocks.FLOWERING_FOREST_LEAVES as class_2248,
            class_1802.field_17503
        )
    val STRIPPED_FOREST_LOG: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "stripped_forest_log",
            DeltaBlocks.STRIPPED_FOREST_LOG as class_2248,
            class_1802.field_8415
        )
    /**
     * The plain and flowering forest vines both pass field_17523. The other families' vines use
     * class_2246.field_10597.
     */
    val FOREST_VINE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "forest_vine",
            DeltaBlocks.FOREST_VINE as class_2248,
            class_1802.field_17523
        )
    val FLOWERING_FOREST_VINE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "flowering_forest_vine",
            DeltaBlocks.FLOWERING_FOREST_VINE as class_2248,
            class_1802.field_17523
        )
    val FLOWERING_SHORT_GRASS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "flowering_short_grass",
            DeltaBlocks.FLOWERING_SHORT_GRASS as class_2248,
            class_1802.field_8602
        )
    val FOREST_SHORT_GRASS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "forest_short_grass",
            DeltaBlocks.FOREST_SHORT_GRASS as class_2248,
            class_1802.field_8602
        )
    /**
     * FOREST_TREE_SPROUT is the only entry passing class_1802.field_17535.
     */
    val FOREST_TREE_SPROUT: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "forest_tree_sprout",
            DeltaBlocks.FOREST_TREE_SPROUT as class_2248,
            class_1802.field_17535
        )
    /**
     * The pair class_2246.field_10563 and field_10119 is used for the stairs and slab of every
     * plank set from here on. That covers forest, bloom, cyclone, glimmering, cosmic, ancient
     * grove, pale oak and poplar.
     */
    val FOREST_PLANK_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "forest_plank_stairs",
            DeltaBlocks.FOREST_PLANK_STAIRS as class_2248,
            class_2246.field_10563.method_8389()
        )
    val FOREST_PLANK_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "forest_plank_slab",
            DeltaBlocks.FOREST_PLANK_SLAB as class_2248,
            class_2246.field_10119.method_8389()
        )
    /**
     * The packed forest sand stairs and slab pass field_10142 and field_10007. No other entry uses
     * either constant.
     */
    val PACKED_FOREST_SAND_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "packed_forest_sand_stairs",
            DeltaBlocks.PACKED_FOREST_SAND_STAIRS as class_2248,
            class_2246.field_10142.method_8389()
        )
    val PACKED_FOREST_SAND_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "packed_forest_sand_slab",
            DeltaBlocks.PACKED_FOREST_SAND_SLAB as class_2248,
            class_2246.field_10007.method_8389()
        )
    /**
     * class_2246.field_10137 is passed by FOREST_TRAPDOOR, GLIMMERING_TRAPDOOR, PALE_OAK_TRAPDOOR
     * and POPLAR_TRAPDOOR, and also by the oak, pale oak and poplar shelves.
     */
    val FOREST_TRAPDOOR: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "forest_trapdoor",
            DeltaBlocks.FOREST_TRAPDOOR as class_2248,
            class_2246.field_10137.method_8389()
        )
    /**
     * DEEP_SEA_BLOCK and DEEP_SEA_COBBLESTONE pass field_29024 and field_23843. Each constant
     * appears only once in the object.
     */
    val DEEP_SEA_BLOCK: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "deep_sea_block",
            DeltaBlocks.DEEP_SEA_BLOCK as class_2248,
            class_1802.field_29024
        )
    val DEEP_SEA_COBBLESTONE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "deep_sea_cobblestone",
            DeltaBlocks.DEEP_SEA_COBBLESTONE as class_2248,
            class_1802.field_23843
        )
    /**
     * The property is DEEP_SEA_MOSS, but both the id and the DeltaBlocks field carry a _block
     * suffix. Only the id string is handed to the helper, so the Kotlin name can change without
     * affecting what is registered.
     */
    val DEEP_SEA_MOSS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "deep_sea_moss_block",
            DeltaBlocks.DEEP_SEA_MOSS_BLOCK as class_2248,
            class_1802.field_28654
        )
    /**
     * This entry has the same name/id split as DEEP_SEA_MOSS, adding the glowing prefix. It passes
     * the same moss constant.
     */
    val GLOWING_DEEP_SEA_MOSS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "glowing_deep_sea_moss_block",
            DeltaBlocks.GLOWING_DEEP_SEA_MOSS_BLOCK as class_2248,
            class_1802.field_28654
        )
    /**
     * The full moss pair keeps the _block suffix in both the id and the block, and drops it from
     * the property name. Keep that in mind when searching by name.
     */
    val DEEP_SEA_FULL_MOSS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "deep_sea_full_moss_block",
            DeltaBlocks.DEEP_SEA_FULL_MOSS_BLOCK as class_2248,
            class_1802.field_28654
        )
    val GLOWING_DEEP_SEA_FULL_MOSS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "glowing_deep_sea_full_moss_block",
            DeltaBlocks.GLOWING_DEEP_SEA_FULL_MOSS_BLOCK as class_2248,
            class_1802.field_28654
        )
    /**
     * Only DEEP_SEA_LILY_PAD goes through registerWaterLily. DEEP_SEA_LILY below passes the same
     * field_17524 through plain registerBlock. What separates the two is the choice of helper, not
     * the third argument.
     */
    val DEEP_SEA_LILY_PAD: SimpleDeltaPlaceOnWaterBlockItem =
        DeltaItems.registerWaterLily(
            "deep_sea_lily_pad",
            DeltaBlocks.DEEP_SEA_LILY_PAD as class_2248,
            class_1802.field_17524
        )
    val DEEP_SEA_LILY: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "deep_sea_lily",
            DeltaBlocks.DEEP_SEA_LILY as class_2248,
            class_1802.field_17524
        )
    /**
     * BLUE_MUSHROOM and PURPLE_MUSHROOM share class_1802.field_17517 and differ only in id and
     * block.
     */
    val BLUE_MUSHROOM: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "blue_mushroom",
            DeltaBlocks.BLUE_MUSHROOM as class_2248,
            class_1802.field_17517
        )
    val PURPLE_MUSHROOM: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "purple_mushroom",
            DeltaBlocks.PURPLE_MUSHROOM as class_2248,
            class_1802.field_17517
        )
    /**
     * DEEP_SEA_CRYSTAL_CLUSTER passes field_27068, the same constant the two large crystals use
     * with registerDoubleBlockItem.
     */
    val DEEP_SEA_CRYSTAL_CLUSTER: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "deep_sea_crystal_cluster",
            DeltaBlocks.DEEP_SEA_CRYSTAL_CLUSTER as class_2248,
            class_1802.field_27068
        )
    val CRYSTAL_GRASS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "crystal_grass",
            DeltaBlocks.CRYSTAL_GRASS as class_2248,
            class_1802.field_8602
        )
    /**
     * registerDoubleBlockItem takes the same three arguments as registerBlock and returns the same
     * SimpleDeltaBlockItem type. It is used here, for LARGE_PURPLE_CRYSTAL, CYCLONE_PLANT,
     * COSMIC_PLANT, ICY_ROCK_LARGE and the pale oak and poplar doors. Moving an entry between the
     * two helpers changes only the called name at this site.
     */
    val LARGE_BLUE_CRYSTAL: SimpleDeltaDoubleHighBlockItem =
        DeltaItems.registerDoubleBlockItem(
            "large_blue_crystal",
            DeltaBlocks.LARGE_BLUE_CRYSTAL as class_2248,
            class_1802.field_27068
        )
    val LARGE_PURPLE_CRYSTAL: SimpleDeltaDoubleHighBlockItem =
        DeltaItems.registerDoubleBlockItem(
            "large_purple_crystal",
            DeltaBlocks.LARGE_PURPLE_CRYSTAL as class_2248,
            class_1802.field_27068
        )
    /**
     * BLOOM_DIRT rejoins the class_1802.field_8831 dirt group, although the rest of the bloom set
     * uses class_2246 fields.
     */
    val BLOOM_DIRT: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "bloom_dirt",
            DeltaBlocks.BLOOM_DIRT as class_2248,
            class_1802.field_8831
        )
    /**
     * BLOOM_GRASS_BLOCK is the only entry passing class_1802.field_8270. STARDUST_GRASS_BLOCK and
     * COSMIC_GRASS_BLOCK pass class_2246.field_10219 instead.
     */
    val BLOOM_GRASS_BLOCK: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "bloom_grass_block",
            DeltaBlocks.BLOOM_GRASS_BLOCK as class_2248,
            class_1802.field_8270
        )
    /**
     * The class_2246-based wood sets share one pattern: field_10431 for logs, field_10519 for
     * stripped logs, field_10161 for planks and field_10503 for leaves. Bloom, cyclone, cosmic,
     * ancient grove, pale oak and poplar follow it, and GLIMMERING_TREE_LOG uses the same log
     * field.
     */
    val BLOOM_LOG: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "bloom_log",
            DeltaBlocks.BLOOM_LOG as class_2248,
            class_2246.field_10431.method_8389()
        )
    val STRIPPED_BLOOM_LOG: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "stripped_bloom_log",
            DeltaBlocks.STRIPPED_BLOOM_LOG as class_2248,
            class_2246.field_10519.method_8389()
        )
    val BLOOM_PLANKS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "bloom_planks",
            DeltaBlocks.BLOOM_PLANKS as class_2248,
            class_2246.field_10161.method_8389()
        )
    val BLOOM_PLANK_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "bloom_plank_stairs",
            DeltaBlocks.BLOOM_PLANK_STAIRS as class_2248,
            class_2246.field_10563.method_8389()
        )
    val BLOOM_PLANK_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "bloom_plank_slab",
            DeltaBlocks.BLOOM_PLANK_SLAB as class_2248,
            class_2246.field_10119.method_8389()
        )
    /**
     * BLOOM_LEAVES and FLOWERING_BLOOM_LEAVES both pass field_10503. The same plain/flowering
     * pairing repeats for cyclone leaves.
     */
    val BLOOM_LEAVES: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "bloom_leaves",
            DeltaBlocks.BLOOM_LEAVES as class_2248,
            class_2246.field_10503.method_8389()
        )
    val FLOWERING_BLOOM_LEAVES: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "flowering_bloom_leaves",
            DeltaBlocks.FLOWERING_BLOOM_LEAVES as class_2248,
            class_2246.field_10503.method_8389()
        )
    /**
     * class_2246.field_10597 is passed by BLOOM_VINE, CYCLONE_VINE, ANCIENT_GROVE_VINES and
     * PALE_HANGING_MOSS.
     */
    val BLOOM_VINE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "bloom_vine",
            DeltaBlocks.BLOOM_VINE as class_2248,
            class_2246.field_10597.method_8389()
        )
    /**
     * BLOOMSHROOM, BLOOMSHROOM_STEM and BLOOMSHROOM_BLOCK pass field_10251, field_10556 and
     * field_10580. BLOOMLIGHT reuses only the last of these.
     */
    val BLOOMSHROOM: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "bloomshroom",
            DeltaBlocks.BLOOMSHROOM as class_2248,
            class_2246.field_10251.method_8389()
        )
    val BLOOMSHROOM_STEM: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "bloomshroom_stem",
            DeltaBlocks.BLOOMSHROOM_STEM as class_2248,
            class_2246.field_10556.method_8389()
        )
    val BLOOMSHROOM_BLOCK: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "bloomshroom_block",
            DeltaBlocks.BLOOMSHROOM_BLOCK as class_2248,
            class_2246.field_10580.method_8389()
        )
    /**
     * BLOOMLIGHT shares field_10580 with BLOOMSHROOM_BLOCK, so the two differ only in id and
     * block.
     */
    val BLOOMLIGHT: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "bloomlight",
            DeltaBlocks.BLOOMLIGHT as class_2248,
            class_2246.field_10580.method_8389()
        )
    val FLORIZIM_FLOWER: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "florizim_flower",
            DeltaBlocks.FLORIZIM_FLOWER as class_2248,
            class_2246.field_10182.method_8389()
        )
    /**
     * class_2246.field_10479 is passed by BLOOM_GRASS, CYCLONE_GRASS, STARDUST_SHORT_GRASS and
     * COSMIC_SHORT_GRASS.
     */
    val BLOOM_GRASS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "bloom_grass",
            DeltaBlocks.BLOOM_GRASS as class_2248,
            class_2246.field_10479.method_8389()
        )
    /**
     * BLOOM_PETAL_CARPET shares class_2246.field_28680 with PALE_MOSS_CARPET. The older carpets
     * above use class_1802.field_28653 instead.
     */
    val BLOOM_PETAL_CARPET: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "bloom_petal_carpet",
            DeltaBlocks.BLOOM_PETAL_CARPET as class_2248,
            class_2246.field_28680.method_8389()
        )
    val BLOOM_FLOWER_BULB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "bloom_flower_bulb",
            DeltaBlocks.BLOOM_FLOWER_BULB as class_2248,
            class_2246.field_10182.method_8389()
        )
    /**
     * class_2246.field_10445 is passed by seven entries: both cyclone cobbles,
     * GLIMMERING_COBBLESTONE, COSMIC_COBBLESTONE, ANCIENT_GROVE_COBBLESTONE, RUIN_MOSAIC and
     * RUIN_COBBLESTONE.
     */
    val CYCLONE_COBBLED_GRASS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "cyclone_cobbled_grass",
            DeltaBlocks.CYCLONE_COBBLED_GRASS as class_2248,
            class_2246.field_10445.method_8389()
        )
    val CYCLONE_COBBLESTONE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "cyclone_cobblestone",
            DeltaBlocks.CYCLONE_COBBLESTONE as class_2248,
            class_2246.field_10445.method_8389()
        )
    /**
     * CHISELED_CYCLONE_STONE, CHISELED_MOSSY_OASIS_STONE and ANCIENT_GROVE_CHISELED_BRICKS share
     * class_2246.field_10552.
     */
    val CHISELED_CYCLONE_STONE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "chiseled_cyclone_stone",
            DeltaBlocks.CHISELED_CYCLONE_STONE as class_2248,
            class_2246.field_10552.method_8389()
        )
    val CYCLONE_LOG: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "cyclone_log",
            DeltaBlocks.CYCLONE_LOG as class_2248,
            class_2246.field_10431.method_8389()
        )
    val STRIPPED_CYCLONE_LOG: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "stripped_cyclone_log",
            DeltaBlocks.STRIPPED_CYCLONE_LOG as class_2248,
            class_2246.field_10519.method_8389()
        )
    val CYCLONE_PLANKS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "cyclone_planks",
            DeltaBlocks.CYCLONE_PLANKS as class_2248,
            class_2246.field_10161.method_8389()
        )
    val CYCLONE_PLANK_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "cyclone_plank_stairs",
            DeltaBlocks.CYCLONE_PLANK_STAIRS as class_2248,
            class_2246.field_10563.method_8389()
        )
    val CYCLONE_PLANK_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "cyclone_plank_slab",
            DeltaBlocks.CYCLONE_PLANK_SLAB as class_2248,
            class_2246.field_10119.method_8389()
        )
    val CYCLONE_LEAVES: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "cyclone_leaves",
            DeltaBlocks.CYCLONE_LEAVES as class_2248,
            class_2246.field_10503.method_8389()
        )
    val FLOWERING_CYCLONE_LEAVES: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "flowering_cyclone_leaves",
            DeltaBlocks.FLOWERING_CYCLONE_LEAVES as class_2248,
            class_2246.field_10503.method_8389()
        )
    val CYCLONE_VINE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "cyclone_vine",
            DeltaBlocks.CYCLONE_VINE as class_2248,
            class_2246.field_10597.method_8389()
        )
    val CYCLONE_FLOWER_BULB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "cyclone_flower_bulb",
            DeltaBlocks.CYCLONE_FLOWER_BULB as class_2248,
            class_2246.field_10182.method_8389()
        )
    val WISPHIR_FLOWER: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "wisphir_flower",
            DeltaBlocks.WISPHIR_FLOWER as class_2248,
            class_2246.field_10182.method_8389()
        )
    val CYCLONE_GRASS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "cyclone_grass",
            DeltaBlocks.CYCLONE_GRASS as class_2248,
            class_2246.field_10479.method_8389()
        )
    /**
     * CYCLONE_PLANT and COSMIC_PLANT are the two registerDoubleBlockItem entries that pass
     * class_2246.field_10214.
     */
    val CYCLONE_PLANT: SimpleDeltaDoubleHighBlockItem =
        DeltaItems.registerDoubleBlockItem(
            "cyclone_plant",
            DeltaBlocks.CYCLONE_PLANT as class_2248,
            class_2246.field_10214.method_8389()
        )
    /**
     * GLIMMERING_BRICK, ANCIENT_GROVE_BRICKS and RUIN_STONE_BRICKS share one set of four
     * constants. Their full block, stairs, slab and wall use class_2246.field_10056, field_10392,
     * field_10131 and field_10252.
     */
    val GLIMMERING_BRICK: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "glimmering_brick",
            DeltaBlocks.GLIMMERING_BRICK as class_2248,
            class_2246.field_10056.method_8389()
        )
    val GLIMMERING_BRICK_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "glimmering_brick_stairs",
            DeltaBlocks.GLIMMERING_BRICK_STAIRS as class_2248,
            class_2246.field_10392.method_8389()
        )
    val GLIMMERING_BRICK_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "glimmering_brick_slab",
            DeltaBlocks.GLIMMERING_BRICK_SLAB as class_2248,
            class_2246.field_10131.method_8389()
        )
    /**
     * class_2246.field_10252 is passed by twelve wall entries, the most shared value in the
     * object. Besides the three brick walls, it covers every crater, ultra crater, boulder and
     * dark stone wall, including the molten and outer crater walls.
     */
    val GLIMMERING_BRICK_WALL: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "glimmering_brick_wall",
            DeltaBlocks.GLIMMERING_BRICK_WALL as class_2248,
            class_2246.field_10252.method_8389()
        )
    val GLIMMERING_COBBLESTONE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "glimmering_cobblestone",
            DeltaBlocks.GLIMMERING_COBBLESTONE as class_2248,
            class_2246.field_10445.method_8389()
        )
    /**
     * GLIMMERING_GLASS is the only entry passing class_2246.field_10033. The crystal glass entries
     * above use a class_1802 constant.
     */
    val GLIMMERING_GLASS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "glimmering_glass",
            DeltaBlocks.GLIMMERING_GLASS as class_2248,
            class_2246.field_10033.method_8389()
        )
    val GLIMMERING_PLANKS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "glimmering_planks",
            DeltaBlocks.GLIMMERING_PLANKS as class_2248,
            class_2246.field_10161.method_8389()
        )
    val GLIMMERING_PLANK_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "glimmering_plank_stairs",
            DeltaBlocks.GLIMMERING_PLANK_STAIRS as class_2248,
            class_2246.field_10563.method_8389()
        )
    val GLIMMERING_PLANK_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "glimmering_plank_slab",
            DeltaBlocks.GLIMMERING_PLANK_SLAB as class_2248,
            class_2246.field_10119.method_8389()
        )
    val GLIMMERING_TRAPDOOR: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "glimmering_trapdoor",
            DeltaBlocks.GLIMMERING_TRAPDOOR as class_2248,
            class_2246.field_10137.method_8389()
        )
    /**
     * GLIMMERING_SAND and COSMIC_SAND share class_2246.field_10102.
     */
    val GLIMMERING_SAND: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "glimmering_sand",
            DeltaBlocks.GLIMMERING_SAND as class_2248,
            class_2246.field_10102.method_8389()
        )
    val GLIMMERING_TREE_BLOCK: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "glimmering_tree_block",
            DeltaBlocks.GLIMMERING_TREE_BLOCK as class_2248,
            class_2246.field_10126.method_8389()
        )
    val GLIMMERING_TREE_LOG: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "glimmering_tree_log",
            DeltaBlocks.GLIMMERING_TREE_LOG as class_2248,
            class_2246.field_10431.method_8389()
        )
    /**
     * GLIMMERING_CRYSTAL switches back to the class_1802 form, passing field_28042 like
     * POINTED_CRYSTAL. The entries around it all use class_2246 fields.
     */
    val GLIMMERING_CRYSTAL: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "glimmering_crystal",
            DeltaBlocks.GLIMMERING_CRYSTAL as class_2248,
            class_1802.field_28042
        )
    val GLIMMERING_PLANT: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "glimmering_plant",
            DeltaBlocks.GLIMMERING_PLANT as class_2248,
            class_2246.field_10182.method_8389()
        )
    /**
     * STARDUST_GRASS_BLOCK and COSMIC_GRASS_BLOCK share class_2246.field_10219. STARDUST_SOIL,
     * COSMIC_DIRT and ANCIENT_GROVE_DIRT share field_10566.
     */
    val STARDUST_GRASS_BLOCK: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "stardust_grass_block",
            DeltaBlocks.STARDUST_GRASS_BLOCK as class_2248,
            class_2246.field_10219.method_8389()
        )
    val STARDUST_SHORT_GRASS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "stardust_short_grass",
            DeltaBlocks.STARDUST_SHORT_GRASS as class_2248,
            class_2246.field_10479.method_8389()
        )
    val STARDUST_SOIL: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "stardust_soil",
            DeltaBlocks.STARDUST_SOIL as class_2248,
            class_2246.field_10566.method_8389()
        )
    /**
     * The cosmic tiles, stairs, slab and wall pass class_2246.field_28896 through field_28899, one
     * each. No other entry uses these four.
     */
    val COSMIC_TILES: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "cosmic_tiles",
            DeltaBlocks.COSMIC_TILES as class_2248,
            class_2246.field_28896.method_8389()
        )
    val COSMIC_TILE_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "cosmic_tile_stairs",
            DeltaBlocks.COSMIC_TILE_STAIRS as class_2248,
            class_2246.field_28897.method_8389()
        )
    val COSMIC_TILE_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "cosmic_tile_slab",
            DeltaBlocks.COSMIC_TILE_SLAB as class_2248,
            class_2246.field_28898.method_8389()
        )
    val COSMIC_TILE_WALL: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "cosmic_tile_wall",
            DeltaBlocks.COSMIC_TILE_WALL as class_2248,
            class_2246.field_28899.method_8389()
        )
    val COSMIC_SHORT_GRASS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "cosmic_short_grass",
            DeltaBlocks.COSMIC_SHORT_GRASS as class_2248,
            class_2246.field_10479.method_8389()
        )
    val COSMIC_SAND: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "cosmic_sand",
            DeltaBlocks.COSMIC_SAND as class_2248,
            class_2246.field_10102.method_8389()
        )
    /**
     * COSMIC_PLANT mirrors CYCLONE_PLANT: same helper, same class_2246.field_10214, different id
     * and block.
     */
    val COSMIC_PLANT: SimpleDeltaDoubleHighBlockItem =
        DeltaItems.registerDoubleBlockItem(
            "cosmic_plant",
            DeltaBlocks.COSMIC_PLANT as class_2248,
            class_2246.field_10214.method_8389()
        )
    val COSMIC_PLANKS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "cosmic_planks",
            DeltaBlocks.COSMIC_PLANKS as class_2248,
            class_2246.field_10161.method_8389()
        )
    val COSMIC_PLANK_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "cosmic_plank_stairs",
            DeltaBlocks.COSMIC_PLANK_STAIRS as class_2248,
            class_2246.field_10563.method_8389()
        )
    val COSMIC_PLANK_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "cosmic_plank_slab",
            DeltaBlocks.COSMIC_PLANK_SLAB as class_2248,
            class_2246.field_10119.method_8389()
        )
    val COSMIC_LOG: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "cosmic_log",
            DeltaBlocks.COSMIC_LOG as class_2248,
            class_2246.field_10431.method_8389()
        )
    /**
     * The three cosmic leaves colours pass the same field_10503. The colour lives only in the id
     * and the DeltaBlocks field.
     */
    val COSMIC_LEAVES_YELLOW: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "cosmic_leaves_yellow",
            DeltaBlocks.COSMIC_LEAVES_YELLOW as class_2248,
            class_2246.field_10503.method_8389()
        )
    val COSMIC_LEAVES_MAGENTA: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "cosmic_leaves_magenta",
            DeltaBlocks.COSMIC_LEAVES_MAGENTA as class_2248,
            class_2246.field_10503.method_8389()
        )
    val COSMIC_LEAVES_CYAN: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "cosmic_leaves_cyan",
            DeltaBlocks.COSMIC_LEAVES_CYAN as class_2248,
            class_2246.field_10503.method_8389()
        )
    val COSMIC_GRASS_BLOCK: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "cosmic_grass_block",
            DeltaBlocks.COSMIC_GRASS_BLOCK as class_2248,
            class_2246.field_10219.method_8389()
        )
    val COSMIC_DIRT: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "cosmic_dirt",
            DeltaBlocks.COSMIC_DIRT as class_2248,
            class_2246.field_10566.method_8389()
        )
    val COSMIC_COBBLESTONE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "cosmic_cobblestone",
            DeltaBlocks.COSMIC_COBBLESTONE as class_2248,
            class_2246.field_10445.method_8389()
        )
    val ANCIENT_GROVE_BRICKS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "ancient_grove_bricks",
            DeltaBlocks.ANCIENT_GROVE_BRICKS as class_2248,
            class_2246.field_10056.method_8389()
        )
    val ANCIENT_GROVE_BRICK_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "ancient_grove_brick_stairs",
            DeltaBlocks.ANCIENT_GROVE_BRICK_STAIRS as class_2248,
            class_2246.field_10392.method_8389()
        )
    val ANCIENT_GROVE_BRICK_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "ancient_grove_brick_slab",
            DeltaBlocks.ANCIENT_GROVE_BRICK_SLAB as class_2248,
            class_2246.field_10131.method_8389()
        )
    val ANCIENT_GROVE_BRICK_WALL: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "ancient_grove_brick_wall",
            DeltaBlocks.ANCIENT_GROVE_BRICK_WALL as class_2248,
            class_2246.field_10252.method_8389()
        )
    val ANCIENT_GROVE_CHISELED_BRICKS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "ancient_grove_chiseled_bricks",
            DeltaBlocks.ANCIENT_GROVE_CHISELED_BRICKS as class_2248,
            class_2246.field_10552.method_8389()
        )
    val ANCIENT_GROVE_COBBLESTONE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "ancient_grove_cobblestone",
            DeltaBlocks.ANCIENT_GROVE_COBBLESTONE as class_2248,
            class_2246.field_10445.method_8389()
        )
    /**
     * ANCIENT_GROVE_CRACKED_BRICKS is the only entry passing class_2246.field_10416.
     */
    val ANCIENT_GROVE_CRACKED_BRICKS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "ancient_grove_cracked_bricks",
            DeltaBlocks.ANCIENT_GROVE_CRACKED_BRICKS as class_2248,
            class_2246.field_10416.method_8389()
        )
    val ANCIENT_GROVE_DIRT: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "ancient_grove_dirt",
            DeltaBlocks.ANCIENT_GROVE_DIRT as class_2248,
            class_2246.field_10566.method_8389()
        )
    val ANCIENT_GROVE_LEAVES: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "ancient_grove_leaves",
            DeltaBlocks.ANCIENT_GROVE_LEAVES as class_2248,
            class_2246.field_10503.method_8389()
        )
    val ANCIENT_GROVE_LOG: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "ancient_grove_log",
            DeltaBlocks.ANCIENT_GROVE_LOG as class_2248,
            class_2246.field_10431.method_8389()
        )
    /**
     * ANCIENT_GROVE_MOSS shares class_2246.field_28681 with PALE_MOSS_BLOCK. The older moss blocks
     * use class_1802.field_28654 instead.
     */
    val ANCIENT_GROVE_MOSS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "ancient_grove_moss",
            DeltaBlocks.ANCIENT_GROVE_MOSS as class_2248,
            class_2246.field_28681.method_8389()
        )
    /**
     * ANCIENT_GROVE_PILLAR is the only entry passing class_2246.field_23151.
     */
    val ANCIENT_GROVE_PILLAR: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "ancient_grove_pillar",
            DeltaBlocks.ANCIENT_GROVE_PILLAR as class_2248,
            class_2246.field_23151.method_8389()
        )
    val ANCIENT_GROVE_PLANKS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "ancient_grove_planks",
            DeltaBlocks.ANCIENT_GROVE_PLANKS as class_2248,
            class_2246.field_10161.method_8389()
        )
    val ANCIENT_GROVE_PLANK_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "ancient_grove_plank_stairs",
            DeltaBlocks.ANCIENT_GROVE_PLANK_STAIRS as class_2248,
            class_2246.field_10563.method_8389()
        )
    val ANCIENT_GROVE_PLANK_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "ancient_grove_plank_slab",
            DeltaBlocks.ANCIENT_GROVE_PLANK_SLAB as class_2248,
            class_2246.field_10119.method_8389()
        )
    /**
     * This block item is separate from EYE_OF_STAKATAKA further down, which is a standalone
     * EyeOfStakatakaItem with its own id. Nothing in either initializer links the two.
     */
    val ANCIENT_GROVE_STAKATAKA_EYE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "ancient_grove_stakataka_eye",
            DeltaBlocks.ANCIENT_GROVE_STAKATAKA_EYE as class_2248,
            class_2246.field_10282.method_8389()
        )
    val ANCIENT_GROVE_VINES: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "ancient_grove_vines",
            DeltaBlocks.ANCIENT_GROVE_VINES as class_2248,
            class_2246.field_10597.method_8389()
        )
    val GLOWING_PLANT: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "glowing_plant",
            DeltaBlocks.GLOWING_PLANT as class_2248,
            class_2246.field_10182.method_8389()
        )
    /**
     * RUSTED_METAL_TILE shares class_2246.field_10085 with METAL_TILE, CABLE_WIRE and
     * CABLE_WIRE_DOUBLE.
     */
    val RUSTED_METAL_TILE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "rusted_metal_tile",
            DeltaBlocks.RUSTED_METAL_TILE as class_2248,
            class_2246.field_10085.method_8389()
        )
    /**
     * Rusted metal and plain metal bricks share one set of four constants. Their bricks, stairs,
     * slab and wall use class_2246.field_10104, field_10089, field_10191 and field_10269.
     */
    val RUSTED_METAL_BRICKS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "rusted_metal_bricks",
            DeltaBlocks.RUSTED_METAL_BRICKS as class_2248,
            class_2246.field_10104.method_8389()
        )
    val RUSTED_METAL_BRICK_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "rusted_metal_brick_stairs",
            DeltaBlocks.RUSTED_METAL_BRICK_STAIRS as class_2248,
            class_2246.field_10089.method_8389()
        )
    val RUSTED_METAL_BRICK_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "rusted_metal_brick_slab",
            DeltaBlocks.RUSTED_METAL_BRICK_SLAB as class_2248,
            class_2246.field_10191.method_8389()
        )
    val RUSTED_METAL_BRICK_WALL: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "rusted_metal_brick_wall",
            DeltaBlocks.RUSTED_METAL_BRICK_WALL as class_2248,
            class_2246.field_10269.method_8389()
        )
    /**
     * The ruin stone bricks reuse the glimmering and ancient grove brick constants. All three
     * brick families therefore get identical third arguments.
     */
    val RUIN_STONE_BRICKS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "ruin_stone_bricks",
            DeltaBlocks.RUIN_STONE_BRICKS as class_2248,
            class_2246.field_10056.method_8389()
        )
    val RUIN_STONE_BRICK_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "ruin_stone_brick_stairs",
            DeltaBlocks.RUIN_STONE_BRICK_STAIRS as class_2248,
            class_2246.field_10392.method_8389()
        )
    val RUIN_STONE_BRICK_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "ruin_stone_brick_slab",
            DeltaBlocks.RUIN_STONE_BRICK_SLAB as class_2248,
            class_2246.field_10131.method_8389()
        )
    val RUIN_STONE_BRICK_WALL: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "ruin_stone_brick_wall",
            DeltaBlocks.RUIN_STONE_BRICK_WALL as class_2248,
            class_2246.field_10252.method_8389()
        )
    /**
     * RUIN_RUBBLE is the only entry passing class_2246.field_9989.
     */
    val RUIN_RUBBLE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "ruin_rubble",
            DeltaBlocks.RUIN_RUBBLE as class_2248,
            class_2246.field_9989.method_8389()
        )
    val RUIN_MOSAIC: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "ruin_mosaic",
            DeltaBlocks.RUIN_MOSAIC as class_2248,
            class_2246.field_10445.method_8389()
        )
    val RUIN_COBBLESTONE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "ruin_cobblestone",
            DeltaBlocks.RUIN_COBBLESTONE as class_2248,
            class_2246.field_10445.method_8389()
        )
    val METAL_TILE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "metal_tile",
            DeltaBlocks.METAL_TILE as class_2248,
            class_2246.field_10085.method_8389()
        )
    /**
     * METAL_LADDER is the only entry passing class_2246.field_9983. It sits between the metal tile
     * and the metal bricks, so it is registered between them.
     */
    val METAL_LADDER: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "metal_ladder",
            DeltaBlocks.METAL_LADDER as class_2248,
            class_2246.field_9983.method_8389()
        )
    val METAL_BRICKS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "metal_bricks",
            DeltaBlocks.METAL_BRICKS as class_2248,
            class_2246.field_10104.method_8389()
        )
    val METAL_BRICK_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "metal_brick_stairs",
            DeltaBlocks.METAL_BRICK_STAIRS as class_2248,
            class_2246.field_10089.method_8389()
        )
    val METAL_BRICK_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "metal_brick_slab",
            DeltaBlocks.METAL_BRICK_SLAB as class_2248,
            class_2246.field_10191.method_8389()
        )
    val METAL_BRICK_WALL: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "metal_brick_wall",
            DeltaBlocks.METAL_BRICK_WALL as class_2248,
            class_2246.field_10269.method_8389()
        )
    /**
     * Many stone families pass the same four constants: class_2246.field_10340, field_10440,
     * field_10454 and field_10252 for full block, stairs, slab and wall. These are the crater
     * stone, all three inner crater stones, ultra crater, boulder block and dark stone families.
     */
    val CRATER_STONE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "crater_stone",
            DeltaBlocks.CRATER_STONE as class_2248,
            class_2246.field_10340.method_8389()
        )
    val CRATER_STONE_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "crater_stone_stairs",
            DeltaBlocks.CRATER_STONE_STAIRS as class_2248,
            class_2246.field_10440.method_8389()
        )
    val CRATER_STONE_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "crater_stone_slab",
            DeltaBlocks.CRATER_STONE_SLAB as class_2248,
            class_2246.field_10454.method_8389()
        )
    val CRATER_STONE_WALL: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "crater_stone_wall",
            DeltaBlocks.CRATER_STONE_WALL as class_2248,
            class_2246.field_10252.method_8389()
        )
    val INNER_CRATER_STONE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "inner_crater_stone",
            DeltaBlocks.INNER_CRATER_STONE as class_2248,
            class_2246.field_10340.method_8389()
        )
    val INNER_CRATER_STONE_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "inner_crater_stone_stairs",
            DeltaBlocks.INNER_CRATER_STONE_STAIRS as class_2248,
            class_2246.field_10440.method_8389()
        )
    val INNER_CRATER_STONE_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "inner_crater_stone_slab",
            DeltaBlocks.INNER_CRATER_STONE_SLAB as class_2248,
            class_2246.field_10454.method_8389()
        )
    val INNER_CRATER_STONE_WALL: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "inner_crater_stone_wall",
            DeltaBlocks.INNER_CRATER_STONE_WALL as class_2248,
            class_2246.field_10252.method_8389()
        )
    /**
     * The dark green and light green inner crater stones have their own four properties each.
     * Their colour appears only in the ids and DeltaBlocks fields; the third arguments are the
     * same as for plain inner crater stone.
     */
    val INNER_CRATER_STONE_DARK_GREEN: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "inner_crater_stone_dark_green",
            DeltaBlocks.INNER_CRATER_STONE_DARK_GREEN as class_2248,
            class_2246.field_10340.method_8389()
        )
    val INNER_CRATER_STONE_DARK_GREEN_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "inner_crater_stone_dark_green_stairs",
            DeltaBlocks.INNER_CRATER_STONE_DARK_GREEN_STAIRS as class_2248,
            class_2246.field_10440.method_8389()
        )
    val INNER_CRATER_STONE_DARK_GREEN_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "inner_crater_stone_dark_green_slab",
            DeltaBlocks.INNER_CRATER_STONE_DARK_GREEN_SLAB as class_2248,
            class_2246.field_10454.method_8389()
        )
    val INNER_CRATER_STONE_DARK_GREEN_WALL: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "inner_crater_stone_dark_green_wall",
            DeltaBlocks.INNER_CRATER_STONE_DARK_GREEN_WALL as class_2248,
            class_2246.field_10252.method_8389()
        )
    val INNER_CRATER_STONE_LIGHT_GREEN: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "inner_crater_stone_light_green",
            DeltaBlocks.INNER_CRATER_STONE_LIGHT_GREEN as class_2248,
            class_2246.field_10340.method_8389()
        )
    val INNER_CRATER_STONE_LIGHT_GREEN_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "inner_crater_stone_light_green_stairs",
            DeltaBlocks.INNER_CRATER_STONE_LIGHT_GREEN_STAIRS as class_2248,
            class_2246.field_10440.method_8389()
        )
    val INNER_CRATER_STONE_LIGHT_GREEN_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "inner_crater_stone_light_green_slab",
            DeltaBlocks.INNER_CRATER_STONE_LIGHT_GREEN_SLAB as class_2248,
            class_2246.field_10454.method_8389()
        )
    val INNER_CRATER_STONE_LIGHT_GREEN_WALL: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "inner_crater_stone_light_green_wall",
            DeltaBlocks.INNER_CRATER_STONE_LIGHT_GREEN_WALL as class_2248,
            class_2246.field_10252.method_8389()
        )
    /**
     * MOLTEN_CRATER_STONE is the only entry passing class_2246.field_10092. Its wall goes back to
     * the shared wall constant.
     */
    val MOLTEN_CRATER_STONE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "molten_crater_stone",
            DeltaBlocks.MOLTEN_CRATER_STONE as class_2248,
            class_2246.field_10092.method_8389()
        )
    val MOLTEN_CRATER_STONE_WALL: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "molten_crater_stone_wall",
            DeltaBlocks.MOLTEN_CRATER_STONE_WALL as class_2248,
            class_2246.field_10252.method_8389()
        )
    /**
     * OUTER_CRATER_WALL stands alone, with no full block, stairs or slab registered next to it in
     * this object.
     */
    val OUTER_CRATER_WALL: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "outer_crater_wall",
            DeltaBlocks.OUTER_CRATER_WALL as class_2248,
            class_2246.field_10252.method_8389()
        )
    val ULTRA_CRATER: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "ultra_crater",
            DeltaBlocks.ULTRA_CRATER as class_2248,
            class_2246.field_10340.method_8389()
        )
    val ULTRA_CRATER_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "ultra_crater_stairs",
            DeltaBlocks.ULTRA_CRATER_STAIRS as class_2248,
            class_2246.field_10440.method_8389()
        )
    val ULTRA_CRATER_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "ultra_crater_slab",
            DeltaBlocks.ULTRA_CRATER_SLAB as class_2248,
            class_2246.field_10454.method_8389()
        )
    val ULTRA_CRATER_WALL: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "ultra_crater_wall",
            DeltaBlocks.ULTRA_CRATER_WALL as class_2248,
            class_2246.field_10252.method_8389()
        )
    /**
     * CRATER_SPIRE is the third user of class_1802.field_28042, after the pointed and glimmering
     * crystals.
     */
    val CRATER_SPIRE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "crater_spire",
            DeltaBlocks.CRATER_SPIRE as class_2248,
            class_1802.field_28042
        )
    val BOULDER_BLOCK: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "boulder_block",
            DeltaBlocks.BOULDER_BLOCK as class_2248,
            class_2246.field_10340.method_8389()
        )
    val BOULDER_BLOCK_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "boulder_block_stairs",
            DeltaBlocks.BOULDER_BLOCK_STAIRS as class_2248,
            class_2246.field_10440.method_8389()
        )
    val BOULDER_BLOCK_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "boulder_block_slab",
            DeltaBlocks.BOULDER_BLOCK_SLAB as class_2248,
            class_2246.field_10454.method_8389()
        )
    val BOULDER_BLOCK_WALL: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "boulder_block_wall",
            DeltaBlocks.BOULDER_BLOCK_WALL as class_2248,
            class_2246.field_10252.method_8389()
        )
    /**
     * CABLE_WIRE and CABLE_WIRE_DOUBLE go through plain registerBlock with the same third
     * argument. Nothing at this call site distinguishes the double form.
     */
    val CABLE_WIRE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "cable_wire",
            DeltaBlocks.CABLE_WIRE as class_2248,
            class_2246.field_10085.method_8389()
        )
    val CABLE_WIRE_DOUBLE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "cable_wire_double",
            DeltaBlocks.CABLE_WIRE_DOUBLE as class_2248,
            class_2246.field_10085.method_8389()
        )
    val DARK_STONE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "dark_stone",
            DeltaBlocks.DARK_STONE as class_2248,
            class_2246.field_10340.method_8389()
        )
    val DARK_STONE_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "dark_stone_stairs",
            DeltaBlocks.DARK_STONE_STAIRS as class_2248,
            class_2246.field_10440.method_8389()
        )
    val DARK_STONE_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "dark_stone_slab",
            DeltaBlocks.DARK_STONE_SLAB as class_2248,
            class_2246.field_10454.method_8389()
        )
    val DARK_STONE_WALL: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "dark_stone_wall",
            DeltaBlocks.DARK_STONE_WALL as class_2248,
            class_2246.field_10252.method_8389()
        )
    /**
     * LUMINESCENT_BLOCK and ULTRA_PLANT share class_2246.field_10174.
     */
    val LUMINESCENT_BLOCK: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "luminescent_block",
            DeltaBlocks.LUMINESCENT_BLOCK as class_2248,
            class_2246.field_10174.method_8389()
        )
    val ULTRA_PLANT: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "ultra_plant",
            DeltaBlocks.ULTRA_PLANT as class_2248,
            class_2246.field_10174.method_8389()
        )
    /**
     * This is built the same way as RAW_CRYSTAL, but method_7889 receives 1 instead of 64 and the
     * class_1802 constant is different. Each standalone item gets its own fresh builder, so
     * settings applied to one never carry over to another.
     */
    val EXPLORER_KIT: SimpleDeltaItem =
        DeltaItems.registerItem(
            "explorer_kit",
            SimpleDeltaItem(
                class_1792.class_1793().method_7889(1),
                class_1802.field_8403
            )
        )
    /**
     * ELEVATOR and MOVEMENT_PLATE are the only registerBlock calls that pass a fourth argument,
     * true. Every other call leaves it out.
     */
    val ELEVATOR: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "elevator",
            DeltaBlocks.ELEVATOR as class_2248,
            class_1802.field_20402,
            true
        )
    /**
     * AirLockDoorItem takes a block and a literal string. That string is not derived from the id,
     * so renaming "air_lock_door" does not update it. The cast to AirLockDoorItem throws during
     * initialisation if registerItem hands back another type.
     */
    val AIR_LOCK_DOOR: AirLockDoorItem =
        DeltaItems.registerItem(
            "air_lock_door",
            AirLockDoorItem(DeltaBlocks.AIR_LOCK_DOOR as class_2248, "Air Lock Door")
        )
    /**
     * The gray door follows the same pattern. Its second string is written out by hand too and has
     * to be kept in step with the id by hand.
     */
    val GRAY_AIR_LOCK_DOOR: AirLockDoorItem =
        DeltaItems.registerItem(
            "gray_air_lock_door",
            AirLockDoorItem(DeltaBlocks.GRAY_AIR_LOCK_DOOR as class_2248, "Gray Air Lock Door")
        )
    /**
     * UltraConduitPlatformItem is the only conduit-related item constructed with a DeltaBlocks
     * block. The extender and conduit below take no arguments at all.
     */
    val ULTRA_CONDUIT_PLATFORM: UltraConduitPlatformItem =
        DeltaItems.registerItem(
            "ultra_conduit_platform",
            UltraConduitPlatformItem(DeltaBlocks.ULTRA_CONDUIT_PLATFORM as class_2248)
        )
    /**
     * UltraConduitExtenderItem receives nothing from this object beyond being registered under its
     * id.
     */
    val ULTRA_CONDUIT_EXTENDER: UltraConduitExtenderItem =
        DeltaItems.registerItem(
            "ultra_conduit_extender",
            UltraConduitExtenderItem()
        )
    /**
     * Like the extender, UltraConduitItem is constructed with no arguments. Its cast assumes
     * registerItem's result is this same type.
     */
    val ULTRA_CONDUIT: UltraConduitItem =
        DeltaItems.registerItem(
            "ultra_conduit",
            UltraConduitItem()
        )
    /**
     * ULTRA_PORTAL_FRAME is the only entry passing class_1802.field_8281.
     */
    val ULTRA_PORTAL_FRAME: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "ultra_portal_frame",
            DeltaBlocks.ULTRA_PORTAL_FRAME as class_2248,
            class_1802.field_8281
        )
    /**
     * EyeOfStakatakaItem is constructed with no arguments and only registered here.
     */
    val EYE_OF_STAKATAKA: EyeOfStakatakaItem =
        DeltaItems.registerItem(
            "eye_of_stakataka",
            EyeOfStakatakaItem()
        )
    /**
     * MOVEMENT_PLATE is the second and last entry to pass true as the fourth argument, matching
     * ELEVATOR.
     */
    val MOVEMENT_PLATE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "movement_plate",
            DeltaBlocks.MOVEMENT_PLATE as class_2248,
            class_1802.field_19044,
            true
        )
    /**
     * RUBY_CHEST and SAPPHIRE_CHEST share class_1802.field_8106 and differ only in id and block.
     */
    val RUBY_CHEST: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "ruby_chest",
            DeltaBlocks.RUBY_CHEST as class_2248,
            class_1802.field_8106
        )
    val SAPPHIRE_CHEST: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "sapphire_chest",
            DeltaBlocks.SAPPHIRE_CHEST as class_2248,
            class_1802.field_8106
        )
    val OPAL_CHEST: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "opal_chest",
            DeltaBlocks.OPAL_CHEST as class_2248,
            class_1802.field_8106
        )
    /**
     * The teleport pads each pass the same class_1802 constant as the matching cushion's second
     * argument. White is field_8850, red field_8482, blue field_8115 and green field_8664.
     */
    val TELEPORT_PAD_WHITE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "teleport_pad_white",
            DeltaBlocks.TELEPORT_PAD_WHITE as class_2248,
            class_1802.field_8850
        )
    val TELEPORT_PAD_RED: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "teleport_pad_red",
            DeltaBlocks.TELEPORT_PAD_RED as class_2248,
            class_1802.field_8482
        )
    val TELEPORT_PAD_BLUE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "teleport_pad_blue",
            DeltaBlocks.TELEPORT_PAD_BLUE as class_2248,
            class_1802.field_8115
        )
    val TELEPORT_PAD_GREEN: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "teleport_pad_green",
            DeltaBlocks.TELEPORT_PAD_GREEN as class_2248,
            class_1802.field_8664
        )
    /**
     * The dungeon creator, marker and corner pass field_23256, field_22420 and field_8525. Each
     * appears only once in the object.
     */
    val DUNGEON_CREATOR: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "dungeon_creator",
            DeltaBlocks.DUNGEON_CREATOR as class_2248,
            class_1802.field_23256
        )
    val DUNGEON_MARKER: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "dungeon_marker",
            DeltaBlocks.DUNGEON_MARKER as class_2248,
            class_1802.field_22420
        )
    val DUNGEON_CORNER: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "dungeon_corner",
            DeltaBlocks.DUNGEON_CORNER as class_2248,
            class_1802.field_8525
        )
    /**
     * RELIC_SAND is the only entry passing class_1802.field_42689.
     */
    val RELIC_SAND: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "relic_sand",
            DeltaBlocks.RELIC_SAND as class_2248,
            class_1802.field_42689
        )
    /**
     * ICY_ROCK and ICY_ROCK_LARGE share field_8081. Plain ICY_ROCK goes through registerBlock and
     * the large one through registerDoubleBlockItem.
     */
    val ICY_ROCK: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "icy_rock",
            DeltaBlocks.ICY_ROCK as class_2248,
            class_1802.field_8081
        )
    val ICY_ROCK_LARGE: SimpleDeltaDoubleHighBlockItem =
        DeltaItems.registerDoubleBlockItem(
            "icy_rock_large",
            DeltaBlocks.ICY_ROCK_LARGE as class_2248,
            class_1802.field_8081
        )
    /**
     * Each bag is a PokeBagItem built with an integer and a class_1814 constant. Across small,
     * medium, large, huge, giant and aether the integer rises 3, 4, 5, 6, 8, 10. The constant
     * switches from field_8903 to field_8904 starting at HUGE_BAG.
     */
    val SMALL_BAG: PokeBagItem =
        DeltaItems.registerItem(
            "small_bag",
            PokeBagItem(3, class_1814.field_8903)
        )
    val MEDIUM_BAG: PokeBagItem =
        DeltaItems.registerItem(
            "medium_bag",
            PokeBagItem(4, class_1814.field_8903)
        )
    val LARGE_BAG: PokeBagItem =
        DeltaItems.registerItem(
            "large_bag",
            PokeBagItem(5, class_1814.field_8903)
        )
    /**
     * HUGE_BAG is where the second argument changes to class_1814.field_8904. Every bag from here
     * to the end of the list keeps that value.
     */
    val HUGE_BAG: PokeBagItem =
        DeltaItems.registerItem(
            "huge_bag",
            PokeBagItem(6, class_1814.field_8904)
        )
    val GIANT_BAG: PokeBagItem =
        DeltaItems.registerItem(
            "giant_bag",
            PokeBagItem(8, class_1814.field_8904)
        )
    val GEM_BAG: PokeBagItem =
        DeltaItems.registerItem(
            "gem_bag",
            PokeBagItem(3, class_1814.field_8903)
        )
    /**
     * AETHER_BACKPACK has the largest first argument, 10, of all bags declared here.
     */
    val AETHER_BACKPACK: PokeBagItem =
        DeltaItems.registerItem(
            "aether_backpack",
            PokeBagItem(10, class_1814.field_8904)
        )
    /**
     * PLASMA_BAG is the only bag constructed with a third argument, 2. Apart from that, its first
     * two arguments match HUGE_BAG.
     */
    val PLASMA_BAG: PokeBagItem =
        DeltaItems.registerItem(
            "plasma_bag",
            PokeBagItem(6, class_1814.field_8904, 2)
        )
    /**
     * FLARE_BAG's arguments are identical to HUGE_BAG's. The two remain separate instances under
     * separate ids.
     */
    val FLARE_BAG: PokeBagItem =
        DeltaItems.registerItem(
            "flare_bag",
            PokeBagItem(6, class_1814.field_8904)
        )
    /**
     * The chisel's builder is the only one here configured with method_7895, given 1920, rather
     * than method_7889.
     */
    val CHISEL: ChiselItem =
        DeltaItems.registerItem(
            "chisel",
            ChiselItem(
                class_1792.class_1793().method_7895(1920)
            )
        )
    /**
     * The pale oak set uses the class_2246 wood pattern throughout. That covers logs, wood,
     * stripped forms, planks, stairs, slab, fence, gate, door, trapdoor, pressure plate, button,
     * signs, sapling and leaves, in that order.
     */
    val PALE_OAK_LOG: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "pale_oak_log",
            DeltaBlocks.PALE_OAK_LOG as class_2248,
            class_2246.field_10431.method_8389()
        )
    /**
     * Wood entries pass class_2246.field_10126 and stripped wood entries pass field_10250. Both
     * pale oak and poplar follow this.
     */
    val PALE_OAK_WOOD: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "pale_oak_wood",
            DeltaBlocks.PALE_OAK_WOOD as class_2248,
            class_2246.field_10126.method_8389()
        )
    val STRIPPED_PALE_OAK_LOG: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "stripped_pale_oak_log",
            DeltaBlocks.STRIPPED_PALE_OAK_LOG as class_2248,
            class_2246.field_10519.method_8389()
        )
    val STRIPPED_PALE_OAK_WOOD: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "stripped_pale_oak_wood",
            DeltaBlocks.STRIPPED_PALE_OAK_WOOD as class_2248,
            class_2246.field_10250.method_8389()
        )
    val PALE_OAK_PLANKS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "pale_oak_planks",
            DeltaBlocks.PALE_OAK_PLANKS as class_2248,
            class_2246.field_10161.method_8389()
        )
    val PALE_OAK_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "pale_oak_stairs",
            DeltaBlocks.PALE_OAK_STAIRS as class_2248,
            class_2246.field_10563.method_8389()
        )
    val PALE_OAK_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "pale_oak_slab",
            DeltaBlocks.PALE_OAK_SLAB as class_2248,
            class_2246.field_10119.method_8389()
        )
    /**
     * Fences pass class_2246.field_10620 and fence gates pass field_10188, for pale oak and poplar
     * alike.
     */
    val PALE_OAK_FENCE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "pale_oak_fence",
            DeltaBlocks.PALE_OAK_FENCE as class_2248,
            class_2246.field_10620.method_8389()
        )
    val PALE_OAK_FENCE_GATE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "pale_oak_fence_gate",
            DeltaBlocks.PALE_OAK_FENCE_GATE as class_2248,
            class_2246.field_10188.method_8389()
        )
    /**
     * Doors are the only full wood-set entries that go through registerDoubleBlockItem, passing
     * class_2246.field_10149.
     */
    val PALE_OAK_DOOR: SimpleDeltaDoubleHighBlockItem =
        DeltaItems.registerDoubleBlockItem(
            "pale_oak_door",
            DeltaBlocks.PALE_OAK_DOOR as class_2248,
            class_2246.field_10149.method_8389()
        )
    val PALE_OAK_TRAPDOOR: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "pale_oak_trapdoor",
            DeltaBlocks.PALE_OAK_TRAPDOOR as class_2248,
            class_2246.field_10137.method_8389()
        )
    /**
     * Pressure plates pass class_2246.field_10484 and buttons pass field_10057, shared by pale oak
     * and poplar.
     */
    val PALE_OAK_PRESSURE_PLATE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "pale_oak_pressure_plate",
            DeltaBlocks.PALE_OAK_PRESSURE_PLATE as class_2248,
            class_2246.field_10484.method_8389()
        )
    val PALE_OAK_BUTTON: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "pale_oak_button",
            DeltaBlocks.PALE_OAK_BUTTON as class_2248,
            class_2246.field_10057.method_8389()
        )
    /**
     * registerSign receives a standing block and a wall block. One item is returned for both.
     * After the casts both arguments are class_2248, so swapping them would still compile; their
     * order here has to match the helper's parameter order.
     */
    val PALE_OAK_SIGN: SimpleDeltaSignItem =
        DeltaItems.registerSign(
            "pale_oak_sign",
            DeltaBlocks.PALE_OAK_SIGN as class_2248,
            DeltaBlocks.PALE_OAK_WALL_SIGN as class_2248,
            class_2246.field_10121.method_8389()
        )
    /**
     * registerHangingSign has the same two-block shape: hanging block first, wall hanging block
     * second. The casts give both the same static type, so a swap would not be caught by the
     * compiler.
     */
    val PALE_OAK_HANGING_SIGN: SimpleDeltaHangingSignItem =
        DeltaItems.registerHangingSign(
            "pale_oak_hanging_sign",
            DeltaBlocks.PALE_OAK_HANGING_SIGN as class_2248,
            DeltaBlocks.PALE_OAK_WALL_HANGING_SIGN as class_2248,
            class_2246.field_40262.method_8389()
        )
    /**
     * Saplings pass class_2246.field_10394, shared by pale oak and poplar.
     */
    val PALE_OAK_SAPLING: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "pale_oak_sapling",
            DeltaBlocks.PALE_OAK_SAPLING as class_2248,
            class_2246.field_10394.method_8389()
        )
    val PALE_OAK_LEAVES: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "pale_oak_leaves",
            DeltaBlocks.PALE_OAK_LEAVES as class_2248,
            class_2246.field_10503.method_8389()
        )
    /**
     * The poplar set repeats the pale oak set line for line with the same third arguments. Adding
     * or reordering an entry in one set leaves the other unchanged.
     */
    val POPLAR_LOG: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "poplar_log",
            DeltaBlocks.POPLAR_LOG as class_2248,
            class_2246.field_10431.method_8389()
        )
    val POPLAR_WOOD: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "poplar_wood",
            DeltaBlocks.POPLAR_WOOD as class_2248,
            class_2246.field_10126.method_8389()
        )
    val STRIPPED_POPLAR_LOG: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "stripped_poplar_log",
            DeltaBlocks.STRIPPED_POPLAR_LOG as class_2248,
            class_2246.field_10519.method_8389()
        )
    val STRIPPED_POPLAR_WOOD: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "stripped_poplar_wood",
            DeltaBlocks.STRIPPED_POPLAR_WOOD as class_2248,
            class_2246.field_10250.method_8389()
        )
    val POPLAR_PLANKS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "poplar_planks",
            DeltaBlocks.POPLAR_PLANKS as class_2248,
            class_2246.field_10161.method_8389()
        )
    val POPLAR_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "poplar_stairs",
            DeltaBlocks.POPLAR_STAIRS as class_2248,
            class_2246.field_10563.method_8389()
        )
    val POPLAR_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "poplar_slab",
            DeltaBlocks.POPLAR_SLAB as class_2248,
            class_2246.field_10119.method_8389()
        )
    val POPLAR_FENCE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "poplar_fence",
            DeltaBlocks.POPLAR_FENCE as class_2248,
            class_2246.field_10620.method_8389()
        )
    val POPLAR_FENCE_GATE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "poplar_fence_gate",
            DeltaBlocks.POPLAR_FENCE_GATE as class_2248,
            class_2246.field_10188.method_8389()
        )
    val POPLAR_DOOR: SimpleDeltaDoubleHighBlockItem =
        DeltaItems.registerDoubleBlockItem(
            "poplar_door",
            DeltaBlocks.POPLAR_DOOR as class_2248,
            class_2246.field_10149.method_8389()
        )
    val POPLAR_TRAPDOOR: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "poplar_trapdoor",
            DeltaBlocks.POPLAR_TRAPDOOR as class_2248,
            class_2246.field_10137.method_8389()
        )
    val POPLAR_PRESSURE_PLATE: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "poplar_pressure_plate",
            DeltaBlocks.POPLAR_PRESSURE_PLATE as class_2248,
            class_2246.field_10484.method_8389()
        )
    val POPLAR_BUTTON: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "poplar_button",
            DeltaBlocks.POPLAR_BUTTON as class_2248,
            class_2246.field_10057.method_8389()
        )
    /**
     * The poplar sign follows the same standing-then-wall argument order as the pale oak sign
     * above.
     */
    val POPLAR_SIGN: SimpleDeltaSignItem =
        DeltaItems.registerSign(
            "poplar_sign",
            DeltaBlocks.POPLAR_SIGN as class_2248,
            DeltaBlocks.POPLAR_WALL_SIGN as class_2248,
            class_2246.field_10121.method_8389()
        )
    val POPLAR_HANGING_SIGN: SimpleDeltaHangingSignItem =
        DeltaItems.registerHangingSign(
            "poplar_hanging_sign",
            DeltaBlocks.POPLAR_HANGING_SIGN as class_2248,
            DeltaBlocks.POPLAR_WALL_HANGING_SIGN as class_2248,
            class_2246.field_40262.method_8389()
        )
    val POPLAR_SAPLING: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "poplar_sapling",
            DeltaBlocks.POPLAR_SAPLING as class_2248,
            class_2246.field_10394.method_8389()
        )
    /**
     * Poplar has three leaves colours, red, orange and yellow. All pass field_10503 and differ
     * only in id and block.
     */
    val RED_POPLAR_LEAVES: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "red_poplar_leaves",
            DeltaBlocks.RED_POPLAR_LEAVES as class_2248,
            class_2246.field_10503.method_8389()
        )
    val ORANGE_POPLAR_LEAVES: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "orange_poplar_leaves",
            DeltaBlocks.ORANGE_POPLAR_LEAVES as class_2248,
            class_2246.field_10503.method_8389()
        )
    val YELLOW_POPLAR_LEAVES: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "yellow_poplar_leaves",
            DeltaBlocks.YELLOW_POPLAR_LEAVES as class_2248,
            class_2246.field_10503.method_8389()
        )
    /**
     * The resin set passes field_21212, field_10518, field_10420, field_18891, field_10413 and
     * field_10117 for the block, bricks, stairs, slab, wall and chiseled bricks. field_10420 also
     * appears for the orange wool and concrete stairs.
     */
    val RESIN_BLOCK: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "resin_block",
            DeltaBlocks.RESIN_BLOCK as class_2248,
            class_2246.field_21212.method_8389()
        )
    val RESIN_BRICKS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "resin_bricks",
            DeltaBlocks.RESIN_BRICKS as class_2248,
            class_2246.field_10518.method_8389()
        )
    val RESIN_BRICK_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "resin_brick_stairs",
            DeltaBlocks.RESIN_BRICK_STAIRS as class_2248,
            class_2246.field_10420.method_8389()
        )
    val RESIN_BRICK_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "resin_brick_slab",
            DeltaBlocks.RESIN_BRICK_SLAB as class_2248,
            class_2246.field_18891.method_8389()
        )
    val RESIN_BRICK_WALL: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "resin_brick_wall",
            DeltaBlocks.RESIN_BRICK_WALL as class_2248,
            class_2246.field_10413.method_8389()
        )
    val CHISELED_RESIN_BRICKS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "chiseled_resin_bricks",
            DeltaBlocks.CHISELED_RESIN_BRICKS as class_2248,
            class_2246.field_10117.method_8389()
        )
    /**
     * RESIN_CLUMP is the only entry passing class_2246.field_37569.
     */
    val RESIN_CLUMP: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "resin_clump",
            DeltaBlocks.RESIN_CLUMP as class_2248,
            class_2246.field_37569.method_8389()
        )
    /**
     * RESIN_BRICK passes a bare class_1792.class_1793() builder with no method applied. It
     * therefore gets whatever that builder holds by default, unlike RAW_CRYSTAL and EXPLORER_KIT.
     */
    val RESIN_BRICK: SimpleDeltaItem =
        DeltaItems.registerItem(
            "resin_brick",
            SimpleDeltaItem(class_1792.class_1793(), class_1802.field_8621)
        )
    /**
     * COPPER_NUGGET is built like RESIN_BRICK, with an unconfigured builder and a single
     * class_1802 constant.
     */
    val COPPER_NUGGET: SimpleDeltaItem =
        DeltaItems.registerItem(
            "copper_nugget",
            SimpleDeltaItem(class_1792.class_1793(), class_1802.field_8397)
        )
    /**
     * All eight copper bar states, plain and waxed, pass class_2246.field_10576. The weathering
     * stage is carried only by the id and the DeltaBlocks field.
     */
    val COPPER_BARS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "copper_bars",
            DeltaBlocks.COPPER_BARS as class_2248,
            class_2246.field_10576.method_8389()
        )
    val EXPOSED_COPPER_BARS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "exposed_copper_bars",
            DeltaBlocks.EXPOSED_COPPER_BARS as class_2248,
            class_2246.field_10576.method_8389()
        )
    val WEATHERED_COPPER_BARS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "weathered_copper_bars",
            DeltaBlocks.WEATHERED_COPPER_BARS as class_2248,
            class_2246.field_10576.method_8389()
        )
    val OXIDIZED_COPPER_BARS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "oxidized_copper_bars",
            DeltaBlocks.OXIDIZED_COPPER_BARS as class_2248,
            class_2246.field_10576.method_8389()
        )
    /**
     * The waxed bars come after the four unwaxed ones and repeat the same exposed, weathered and
     * oxidized sequence.
     */
    val WAXED_COPPER_BARS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "waxed_copper_bars",
            DeltaBlocks.WAXED_COPPER_BARS as class_2248,
            class_2246.field_10576.method_8389()
        )
    val WAXED_EXPOSED_COPPER_BARS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "waxed_exposed_copper_bars",
            DeltaBlocks.WAXED_EXPOSED_COPPER_BARS as class_2248,
            class_2246.field_10576.method_8389()
        )
    val WAXED_WEATHERED_COPPER_BARS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "waxed_weathered_copper_bars",
            DeltaBlocks.WAXED_WEATHERED_COPPER_BARS as class_2248,
            class_2246.field_10576.method_8389()
        )
    val WAXED_OXIDIZED_COPPER_BARS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "waxed_oxidized_copper_bars",
            DeltaBlocks.WAXED_OXIDIZED_COPPER_BARS as class_2248,
            class_2246.field_10576.method_8389()
        )
    /**
     * The eight copper chain states pass class_2246.field_23985 and follow the same
     * unwaxed-then-waxed order as the bars.
     */
    val COPPER_CHAIN: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "copper_chain",
            DeltaBlocks.COPPER_CHAIN as class_2248,
            class_2246.field_23985.method_8389()
        )
    val EXPOSED_COPPER_CHAIN: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "exposed_copper_chain",
            DeltaBlocks.EXPOSED_COPPER_CHAIN as class_2248,
            class_2246.field_23985.method_8389()
        )
    val WEATHERED_COPPER_CHAIN: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "weathered_copper_chain",
            DeltaBlocks.WEATHERED_COPPER_CHAIN as class_2248,
            class_2246.field_23985.method_8389()
        )
    val OXIDIZED_COPPER_CHAIN: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "oxidized_copper_chain",
            DeltaBlocks.OXIDIZED_COPPER_CHAIN as class_2248,
            class_2246.field_23985.method_8389()
        )
    val WAXED_COPPER_CHAIN: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "waxed_copper_chain",
            DeltaBlocks.WAXED_COPPER_CHAIN as class_2248,
            class_2246.field_23985.method_8389()
        )
    val WAXED_EXPOSED_COPPER_CHAIN: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "waxed_exposed_copper_chain",
            DeltaBlocks.WAXED_EXPOSED_COPPER_CHAIN as class_2248,
            class_2246.field_23985.method_8389()
        )
    val WAXED_WEATHERED_COPPER_CHAIN: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "waxed_weathered_copper_chain",
            DeltaBlocks.WAXED_WEATHERED_COPPER_CHAIN as class_2248,
            class_2246.field_23985.method_8389()
        )
    val WAXED_OXIDIZED_COPPER_CHAIN: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "waxed_oxidized_copper_chain",
            DeltaBlocks.WAXED_OXIDIZED_COPPER_CHAIN as class_2248,
            class_2246.field_23985.method_8389()
        )
    /**
     * The eight copper lantern states pass class_2246.field_16541 in the same order again.
     */
    val COPPER_LANTERN: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "copper_lantern",
            DeltaBlocks.COPPER_LANTERN as class_2248,
            class_2246.field_16541.method_8389()
        )
    val EXPOSED_COPPER_LANTERN: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "exposed_copper_lantern",
            DeltaBlocks.EXPOSED_COPPER_LANTERN as class_2248,
            class_2246.field_16541.method_8389()
        )
    val WEATHERED_COPPER_LANTERN: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "weathered_copper_lantern",
            DeltaBlocks.WEATHERED_COPPER_LANTERN as class_2248,
            class_2246.field_16541.method_8389()
        )
    val OXIDIZED_COPPER_LANTERN: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "oxidized_copper_lantern",
            DeltaBlocks.OXIDIZED_COPPER_LANTERN as class_2248,
            class_2246.field_16541.method_8389()
        )
    val WAXED_COPPER_LANTERN: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "waxed_copper_lantern",
            DeltaBlocks.WAXED_COPPER_LANTERN as class_2248,
            class_2246.field_16541.method_8389()
        )
    val WAXED_EXPOSED_COPPER_LANTERN: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "waxed_exposed_copper_lantern",
            DeltaBlocks.WAXED_EXPOSED_COPPER_LANTERN as class_2248,
            class_2246.field_16541.method_8389()
        )
    val WAXED_WEATHERED_COPPER_LANTERN: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "waxed_weathered_copper_lantern",
            DeltaBlocks.WAXED_WEATHERED_COPPER_LANTERN as class_2248,
            class_2246.field_16541.method_8389()
        )
    val WAXED_OXIDIZED_COPPER_LANTERN: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "waxed_oxidized_copper_lantern",
            DeltaBlocks.WAXED_OXIDIZED_COPPER_LANTERN as class_2248,
            class_2246.field_16541.method_8389()
        )
    /**
     * registerStandingAndWall takes the standing torch first and the wall torch second, both cast
     * to class_2248. A swap would compile unnoticed, so the order must match the helper.
     */
    val COPPER_TORCH: SimpleDeltaStandingAndWallBlockItem =
        DeltaItems.registerStandingAndWall(
            "copper_torch",
            DeltaBlocks.COPPER_TORCH as class_2248,
            DeltaBlocks.COPPER_WALL_TORCH as class_2248,
            class_2246.field_10336.method_8389()
        )
    /**
     * Each colour declares wool slab, wool stairs, concrete slab and concrete stairs. The wool and
     * concrete entries of one colour pass the same slab constant and the same stairs constant; for
     * white these are field_10601 and field_10245.
     */
    val WHITE_WOOL_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "white_wool_slab",
            DeltaBlocks.WHITE_WOOL_SLAB as class_2248,
            class_2246.field_10601.method_8389()
        )
    val WHITE_WOOL_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "white_wool_stairs",
            DeltaBlocks.WHITE_WOOL_STAIRS as class_2248,
            class_2246.field_10245.method_8389()
        )
    val WHITE_CONCRETE_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "white_concrete_slab",
            DeltaBlocks.WHITE_CONCRETE_SLAB as class_2248,
            class_2246.field_10601.method_8389()
        )
    val WHITE_CONCRETE_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "white_concrete_stairs",
            DeltaBlocks.WHITE_CONCRETE_STAIRS as class_2248,
            class_2246.field_10245.method_8389()
        )
    /**
     * Orange uses class_2246.field_10624 for both slabs and field_10420 for both stairs.
     */
    val ORANGE_WOOL_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "orange_wool_slab",
            DeltaBlocks.ORANGE_WOOL_SLAB as class_2248,
            class_2246.field_10624.method_8389()
        )
    val ORANGE_WOOL_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "orange_wool_stairs",
            DeltaBlocks.ORANGE_WOOL_STAIRS as class_2248,
            class_2246.field_10420.method_8389()
        )
    val ORANGE_CONCRETE_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "orange_concrete_slab",
            DeltaBlocks.ORANGE_CONCRETE_SLAB as class_2248,
            class_2246.field_10624.method_8389()
        )
    val ORANGE_CONCRETE_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "orange_concrete_stairs",
            DeltaBlocks.ORANGE_CONCRETE_STAIRS as class_2248,
            class_2246.field_10420.method_8389()
        )
    /**
     * Magenta uses field_22128 for both slabs and field_22098 for both stairs.
     */
    val MAGENTA_WOOL_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "magenta_wool_slab",
            DeltaBlocks.MAGENTA_WOOL_SLAB as class_2248,
            class_2246.field_22128.method_8389()
        )
    val MAGENTA_WOOL_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "magenta_wool_stairs",
            DeltaBlocks.MAGENTA_WOOL_STAIRS as class_2248,
            class_2246.field_22098.method_8389()
        )
    val MAGENTA_CONCRETE_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "magenta_concrete_slab",
            DeltaBlocks.MAGENTA_CONCRETE_SLAB as class_2248,
            class_2246.field_22128.method_8389()
        )
    val MAGENTA_CONCRETE_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "magenta_concrete_stairs",
            DeltaBlocks.MAGENTA_CONCRETE_STAIRS as class_2248,
            class_2246.field_22098.method_8389()
        )
    /**
     * Light blue uses field_10236 for both slabs and field_10190 for both stairs.
     */
    val LIGHT_BLUE_WOOL_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "light_blue_wool_slab",
            DeltaBlocks.LIGHT_BLUE_WOOL_SLAB as class_2248,
            class_2246.field_10236.method_8389()
        )
    val LIGHT_BLUE_WOOL_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "light_blue_wool_stairs",
            DeltaBlocks.LIGHT_BLUE_WOOL_STAIRS as class_2248,
            class_2246.field_10190.method_8389()
        )
    val LIGHT_BLUE_CONCRETE_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "light_blue_concrete_slab",
            DeltaBlocks.LIGHT_BLUE_CONCRETE_SLAB as class_2248,
            class_2246.field_10236.method_8389()
        )
    val LIGHT_BLUE_CONCRETE_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "light_blue_concrete_stairs",
            DeltaBlocks.LIGHT_BLUE_CONCRETE_STAIRS as class_2248,
            class_2246.field_10190.method_8389()
        )
    /**
     * Yellow uses field_40292 for both slabs and field_40287 for both stairs.
     */
    val YELLOW_WOOL_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "yellow_wool_slab",
            DeltaBlocks.YELLOW_WOOL_SLAB as class_2248,
            class_2246.field_40292.method_8389()
        )
    val YELLOW_WOOL_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "yellow_wool_stairs",
            DeltaBlocks.YELLOW_WOOL_STAIRS as class_2248,
            class_2246.field_40287.method_8389()
        )
    val YELLOW_CONCRETE_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "yellow_concrete_slab",
            DeltaBlocks.YELLOW_CONCRETE_SLAB as class_2248,
            class_2246.field_40292.method_8389()
        )
    val YELLOW_CONCRETE_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "yellow_concrete_stairs",
            DeltaBlocks.YELLOW_CONCRETE_STAIRS as class_2248,
            class_2246.field_40287.method_8389()
        )
    /**
     * Lime uses field_27168 for both slabs and field_27139 for both stairs.
     */
    val LIME_WOOL_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "lime_wool_slab",
            DeltaBlocks.LIME_WOOL_SLAB as class_2248,
            class_2246.field_27168.method_8389()
        )
    val LIME_WOOL_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "lime_wool_stairs",
            DeltaBlocks.LIME_WOOL_STAIRS as class_2248,
            class_2246.field_27139.method_8389()
        )
    val LIME_CONCRETE_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "lime_concrete_slab",
            DeltaBlocks.LIME_CONCRETE_SLAB as class_2248,
            class_2246.field_27168.method_8389()
        )
    val LIME_CONCRETE_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "lime_concrete_stairs",
            DeltaBlocks.LIME_CONCRETE_STAIRS as class_2248,
            class_2246.field_27139.method_8389()
        )
    /**
     * Pink uses field_42746 for both slabs and field_42744 for both stairs.
     */
    val PINK_WOOL_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "pink_wool_slab",
            DeltaBlocks.PINK_WOOL_SLAB as class_2248,
            class_2246.field_42746.method_8389()
        )
    val PINK_WOOL_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "pink_wool_stairs",
            DeltaBlocks.PINK_WOOL_STAIRS as class_2248,
            class_2246.field_42744.method_8389()
        )
    val PINK_CONCRETE_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "pink_concrete_slab",
            DeltaBlocks.PINK_CONCRETE_SLAB as class_2248,
            class_2246.field_42746.method_8389()
        )
    val PINK_CONCRETE_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "pink_concrete_stairs",
            DeltaBlocks.PINK_CONCRETE_STAIRS as class_2248,
            class_2246.field_42744.method_8389()
        )
    /**
     * Gray uses field_28890 for both slabs and field_28889 for both stairs.
     */
    val GRAY_WOOL_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "gray_wool_slab",
            DeltaBlocks.GRAY_WOOL_SLAB as class_2248,
            class_2246.field_28890.method_8389()
        )
    val GRAY_WOOL_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "gray_wool_stairs",
            DeltaBlocks.GRAY_WOOL_STAIRS as class_2248,
            class_2246.field_28889.method_8389()
        )
    val GRAY_CONCRETE_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "gray_concrete_slab",
            DeltaBlocks.GRAY_CONCRETE_SLAB as class_2248,
            class_2246.field_28890.method_8389()
        )
    val GRAY_CONCRETE_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "gray_concrete_stairs",
            DeltaBlocks.GRAY_CONCRETE_STAIRS as class_2248,
            class_2246.field_28889.method_8389()
        )
    /**
     * Light gray uses field_10016 for both slabs and field_10386 for both stairs.
     */
    val LIGHT_GRAY_WOOL_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "light_gray_wool_slab",
            DeltaBlocks.LIGHT_GRAY_WOOL_SLAB as class_2248,
            class_2246.field_10016.method_8389()
        )
    val LIGHT_GRAY_WOOL_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "light_gray_wool_stairs",
            DeltaBlocks.LIGHT_GRAY_WOOL_STAIRS as class_2248,
            class_2246.field_10386.method_8389()
        )
    val LIGHT_GRAY_CONCRETE_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "light_gray_concrete_slab",
            DeltaBlocks.LIGHT_GRAY_CONCRETE_SLAB as class_2248,
            class_2246.field_10016.method_8389()
        )
    val LIGHT_GRAY_CONCRETE_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "light_gray_concrete_stairs",
            DeltaBlocks.LIGHT_GRAY_CONCRETE_STAIRS as class_2248,
            class_2246.field_10386.method_8389()
        )
    /**
     * Cyan uses field_22129 for both slabs and field_22099 for both stairs.
     */
    val CYAN_WOOL_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "cyan_wool_slab",
            DeltaBlocks.CYAN_WOOL_SLAB as class_2248,
            class_2246.field_22129.method_8389()
        )
    val CYAN_WOOL_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "cyan_wool_stairs",
            DeltaBlocks.CYAN_WOOL_STAIRS as class_2248,
            class_2246.field_22099.method_8389()
        )
    val CYAN_CONCRETE_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "cyan_concrete_slab",
            DeltaBlocks.CYAN_CONCRETE_SLAB as class_2248,
            class_2246.field_22129.method_8389()
        )
    val CYAN_CONCRETE_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "cyan_concrete_stairs",
            DeltaBlocks.CYAN_CONCRETE_STAIRS as class_2248,
            class_2246.field_22099.method_8389()
        )
    /**
     * Purple uses field_10175 for both slabs and field_9992 for both stairs.
     */
    val PURPLE_WOOL_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "purple_wool_slab",
            DeltaBlocks.PURPLE_WOOL_SLAB as class_2248,
            class_2246.field_10175.method_8389()
        )
    val PURPLE_WOOL_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "purple_wool_stairs",
            DeltaBlocks.PURPLE_WOOL_STAIRS as class_2248,
            class_2246.field_9992.method_8389()
        )
    val PURPLE_CONCRETE_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "purple_concrete_slab",
            DeltaBlocks.PURPLE_CONCRETE_SLAB as class_2248,
            class_2246.field_10175.method_8389()
        )
    val PURPLE_CONCRETE_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "purple_concrete_stairs",
            DeltaBlocks.PURPLE_CONCRETE_STAIRS as class_2248,
            class_2246.field_9992.method_8389()
        )
    /**
     * Blue uses field_10623 for both slabs and field_10130 for both stairs.
     */
    val BLUE_WOOL_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "blue_wool_slab",
            DeltaBlocks.BLUE_WOOL_SLAB as class_2248,
            class_2246.field_10623.method_8389()
        )
    val BLUE_WOOL_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "blue_wool_stairs",
            DeltaBlocks.BLUE_WOOL_STAIRS as class_2248,
            class_2246.field_10130.method_8389()
        )
    val BLUE_CONCRETE_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "blue_concrete_slab",
            DeltaBlocks.BLUE_CONCRETE_SLAB as class_2248,
            class_2246.field_10623.method_8389()
        )
    val BLUE_CONCRETE_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "blue_concrete_stairs",
            DeltaBlocks.BLUE_CONCRETE_STAIRS as class_2248,
            class_2246.field_10130.method_8389()
        )
    /**
     * Brown uses field_10071 for both slabs and field_10569 for both stairs.
     */
    val BROWN_WOOL_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "brown_wool_slab",
            DeltaBlocks.BROWN_WOOL_SLAB as class_2248,
            class_2246.field_10071.method_8389()
        )
    val BROWN_WOOL_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "brown_wool_stairs",
            DeltaBlocks.BROWN_WOOL_STAIRS as class_2248,
            class_2246.field_10569.method_8389()
        )
    val BROWN_CONCRETE_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "brown_concrete_slab",
            DeltaBlocks.BROWN_CONCRETE_SLAB as class_2248,
            class_2246.field_10071.method_8389()
        )
    val BROWN_CONCRETE_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "brown_concrete_stairs",
            DeltaBlocks.BROWN_CONCRETE_STAIRS as class_2248,
            class_2246.field_10569.method_8389()
        )
    /**
     * Green passes field_10623 and field_10130 for its slabs and stairs, the same pair as the blue
     * entries.
     */
    val GREEN_WOOL_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "green_wool_slab",
            DeltaBlocks.GREEN_WOOL_SLAB as class_2248,
            class_2246.field_10623.method_8389()
        )
    val GREEN_WOOL_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "green_wool_stairs",
            DeltaBlocks.GREEN_WOOL_STAIRS as class_2248,
            class_2246.field_10130.method_8389()
        )
    val GREEN_CONCRETE_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "green_concrete_slab",
            DeltaBlocks.GREEN_CONCRETE_SLAB as class_2248,
            class_2246.field_10623.method_8389()
        )
    val GREEN_CONCRETE_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "green_concrete_stairs",
            DeltaBlocks.GREEN_CONCRETE_STAIRS as class_2248,
            class_2246.field_10130.method_8389()
        )
    /**
     * Red uses field_37564 for both slabs and field_37561 for both stairs.
     */
    val RED_WOOL_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "red_wool_slab",
            DeltaBlocks.RED_WOOL_SLAB as class_2248,
            class_2246.field_37564.method_8389()
        )
    val RED_WOOL_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "red_wool_stairs",
            DeltaBlocks.RED_WOOL_STAIRS as class_2248,
            class_2246.field_37561.method_8389()
        )
    val RED_CONCRETE_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "red_concrete_slab",
            DeltaBlocks.RED_CONCRETE_SLAB as class_2248,
            class_2246.field_37564.method_8389()
        )
    val RED_CONCRETE_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "red_concrete_stairs",
            DeltaBlocks.RED_CONCRETE_STAIRS as class_2248,
            class_2246.field_37561.method_8389()
        )
    /**
     * Black uses field_23872 for both slabs and field_23870 for both stairs. It closes the colour
     * list, so the black entries are the last of these registered.
     */
    val BLACK_WOOL_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "black_wool_slab",
            DeltaBlocks.BLACK_WOOL_SLAB as class_2248,
            class_2246.field_23872.method_8389()
        )
    val BLACK_WOOL_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "black_wool_stairs",
            DeltaBlocks.BLACK_WOOL_STAIRS as class_2248,
            class_2246.field_23870.method_8389()
        )
    val BLACK_CONCRETE_SLAB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "black_concrete_slab",
            DeltaBlocks.BLACK_CONCRETE_SLAB as class_2248,
            class_2246.field_23872.method_8389()
        )
    val BLACK_CONCRETE_STAIRS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "black_concrete_stairs",
            DeltaBlocks.BLACK_CONCRETE_STAIRS as class_2248,
            class_2246.field_23870.method_8389()
        )
    /**
     * BUSH and FIREFLY_BUSH share class_2246.field_10112.
     */
    val BUSH: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "bush",
            DeltaBlocks.BUSH as class_2248,
            class_2246.field_10112.method_8389()
        )
    val FIREFLY_BUSH: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "firefly_bush",
            DeltaBlocks.FIREFLY_BUSH as class_2248,
            class_2246.field_10112.method_8389()
        )
    /**
     * CACTUS_FLOWER is the only entry passing class_2246.field_10315.
     */
    val CACTUS_FLOWER: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "cactus_flower",
            DeltaBlocks.CACTUS_FLOWER as class_2248,
            class_2246.field_10315.method_8389()
        )
    /**
     * SHORT_DRY_GRASS and TALL_DRY_GRASS share class_2246.field_10428, and both go through plain
     * registerBlock.
     */
    val SHORT_DRY_GRASS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "short_dry_grass",
            DeltaBlocks.SHORT_DRY_GRASS as class_2248,
            class_2246.field_10428.method_8389()
        )
    val TALL_DRY_GRASS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "tall_dry_grass",
            DeltaBlocks.TALL_DRY_GRASS as class_2248,
            class_2246.field_10428.method_8389()
        )
    /**
     * WILDFLOWERS is the only entry passing class_2246.field_42750.
     */
    val WILDFLOWERS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "wildflowers",
            DeltaBlocks.WILDFLOWERS as class_2248,
            class_2246.field_42750.method_8389()
        )
    /**
     * LEAF_LITTER passes class_2246.field_10473, unlike the class_1802.field_28653 used by
     * LEAF_CARPET.
     */
    val LEAF_LITTER: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "leaf_litter",
            DeltaBlocks.LEAF_LITTER as class_2248,
            class_2246.field_10473.method_8389()
        )
    /**
     * RED_SHRUB is the only entry passing class_2246.field_22125.
     */
    val RED_SHRUB: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "red_shrub",
            DeltaBlocks.RED_SHRUB as class_2248,
            class_2246.field_22125.method_8389()
        )
    /**
     * PALE_MOSS_BLOCK, PALE_MOSS_CARPET and PALE_HANGING_MOSS pass field_28681, field_28680 and
     * field_10597. They share these with ANCIENT_GROVE_MOSS, BLOOM_PETAL_CARPET and the vine
     * entries.
     */
    val PALE_MOSS_BLOCK: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "pale_moss_block",
            DeltaBlocks.PALE_MOSS_BLOCK as class_2248,
            class_2246.field_28681.method_8389()
        )
    val PALE_MOSS_CARPET: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "pale_moss_carpet",
            DeltaBlocks.PALE_MOSS_CARPET as class_2248,
            class_2246.field_28680.method_8389()
        )
    val PALE_HANGING_MOSS: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "pale_hanging_moss",
            DeltaBlocks.PALE_HANGING_MOSS as class_2248,
            class_2246.field_10597.method_8389()
        )
    /**
     * SHELF_MUSHROOM is the only entry passing class_2246.field_10005. It is declared before the
     * wooden shelves and is registered before them.
     */
    val SHELF_MUSHROOM: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "shelf_mushroom",
            DeltaBlocks.SHELF_MUSHROOM as class_2248,
            class_2246.field_10005.method_8389()
        )
    /**
     * Each wooden shelf passes a class_2246 field of its own, one per wood type. The exception is
     * the oak, pale oak and poplar shelves further down.
     */
    val ACACIA_SHELF: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "acacia_shelf",
            DeltaBlocks.ACACIA_SHELF as class_2248,
            class_2246.field_10608.method_8389()
        )
    val BAMBOO_SHELF: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "bamboo_shelf",
            DeltaBlocks.BAMBOO_SHELF as class_2248,
            class_2246.field_40285.method_8389()
        )
    val BIRCH_SHELF: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "birch_shelf",
            DeltaBlocks.BIRCH_SHELF as class_2248,
            class_2246.field_10486.method_8389()
        )
    val CHERRY_SHELF: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "cherry_shelf",
            DeltaBlocks.CHERRY_SHELF as class_2248,
            class_2246.field_42740.method_8389()
        )
    val CRIMSON_SHELF: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "crimson_shelf",
            DeltaBlocks.CRIMSON_SHELF as class_2248,
            class_2246.field_22094.method_8389()
        )
    val DARK_OAK_SHELF: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "dark_oak_shelf",
            DeltaBlocks.DARK_OAK_SHELF as class_2248,
            class_2246.field_10246.method_8389()
        )
    val JUNGLE_SHELF: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "jungle_shelf",
            DeltaBlocks.JUNGLE_SHELF as class_2248,
            class_2246.field_10017.method_8389()
        )
    val MANGROVE_SHELF: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "mangrove_shelf",
            DeltaBlocks.MANGROVE_SHELF as class_2248,
            class_2246.field_37555.method_8389()
        )
    /**
     * OAK_SHELF, PALE_OAK_SHELF and POPLAR_SHELF all pass class_2246.field_10137, the value the
     * trapdoor entries also use.
     */
    val OAK_SHELF: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "oak_shelf",
            DeltaBlocks.OAK_SHELF as class_2248,
            class_2246.field_10137.method_8389()
        )
    val PALE_OAK_SHELF: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "pale_oak_shelf",
            DeltaBlocks.PALE_OAK_SHELF as class_2248,
            class_2246.field_10137.method_8389()
        )
    val POPLAR_SHELF: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "poplar_shelf",
            DeltaBlocks.POPLAR_SHELF as class_2248,
            class_2246.field_10137.method_8389()
        )
    val SPRUCE_SHELF: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "spruce_shelf",
            DeltaBlocks.SPRUCE_SHELF as class_2248,
            class_2246.field_10323.method_8389()
        )
    val WARPED_SHELF: SimpleDeltaBlockItem =
        DeltaItems.registerBlock(
            "warped_shelf",
            DeltaBlocks.WARPED_SHELF as class_2248,
            class_2246.field_22095.method_8389()
        )
    /**
     * Each CushionItem is built with a class_1767 constant and a class_1802 constant. The sixteen
     * cushions use sixteen different class_1767 fields. That keeps the cushions map below at one
     * entry per cushion.
     */
    val WHITE_CUSHION: CushionItem =
        DeltaItems.registerItem(
            "white_cushion",
            CushionItem(
                class_1767.field_7952,
                class_1802.field_8850
            )
        )
    /**
     * The second argument of each cushion is distinct from the other cushions'. Four of them match
     * the teleport pads' third arguments, colour for colour.
     */
    val ORANGE_CUSHION: CushionItem =
        DeltaItems.registerItem(
            "orange_cushion",
            CushionItem(
                class_1767.field_7946,
                class_1802.field_8683
            )
        )
    val MAGENTA_CUSHION: CushionItem =
        DeltaItems.registerItem(
            "magenta_cushion",
            CushionItem(
                class_1767.field_7958,
                class_1802.field_8384
            )
        )
    val LIGHT_BLUE_CUSHION: CushionItem =
        DeltaItems.registerItem(
            "light_blue_cushion",
            CushionItem(
                class_1767.field_7951,
                class_1802.field_8078
            )
        )
    val YELLOW_CUSHION: CushionItem =
        DeltaItems.registerItem(
            "yellow_cushion",
            CushionItem(
                class_1767.field_7947,
                class_1802.field_8142
            )
        )
    val LIME_CUSHION: CushionItem =
        DeltaItems.registerItem(
            "lime_cushion",
            CushionItem(
                class_1767.field_7961,
                class_1802.field_8253
            )
        )
    val PINK_CUSHION: CushionItem =
        DeltaItems.registerItem(
            "pink_cushion",
            CushionItem(
                class_1767.field_7954,
                class_1802.field_8580
            )
        )
    val GRAY_CUSHION: CushionItem =
        DeltaItems.registerItem(
            "gray_cushion",
            CushionItem(
                class_1767.field_7944,
                class_1802.field_8875
            )
        )
    val LIGHT_GRAY_CUSHION: CushionItem =
        DeltaItems.registerItem(
            "light_gray_cushion",
            CushionItem(
                class_1767.field_7967,
                class_1802.field_8654
            )
        )
    val CYAN_CUSHION: CushionItem =
        DeltaItems.registerItem(
            "cyan_cushion",
            CushionItem(
                class_1767.field_7955,
                class_1802.field_8290
            )
        )
    val PURPLE_CUSHION: CushionItem =
        DeltaItems.registerItem(
            "purple_cushion",
            CushionItem(
                class_1767.field_7945,
                class_1802.field_8098
            )
        )
    /**
     * BLUE_CUSHION's second argument, class_1802.field_8115, is the same value TELEPORT_PAD_BLUE
     * passes.
     */
    val BLUE_CUSHION: CushionItem =
        DeltaItems.registerItem(
            "blue_cushion",
            CushionItem(
                class_1767.field_7966,
                class_1802.field_8115
            )
        )
    val BROWN_CUSHION: CushionItem =
        DeltaItems.registerItem(
            "brown_cushion",
            CushionItem(
                class_1767.field_7957,
                class_1802.field_8294
            )
        )
    /**
     * GREEN_CUSHION's second argument, field_8664, matches TELEPORT_PAD_GREEN's.
     */
    val GREEN_CUSHION: CushionItem =
        DeltaItems.registerItem(
            "green_cushion",
            CushionItem(
                class_1767.field_7942,
                class_1802.field_8664
            )
        )
    /**
     * RED_CUSHION's second argument, field_8482, matches TELEPORT_PAD_RED's.
     */
    val RED_CUSHION: CushionItem =
        DeltaItems.registerItem(
            "red_cushion",
            CushionItem(
                class_1767.field_7964,
                class_1802.field_8482
            )
        )
    /**
     * BLACK_CUSHION is the last property declared. The cushions map reads it, so all sixteen
     * cushions exist whenever the map is first built.
     */
    val BLACK_CUSHION: CushionItem =
        DeltaItems.registerItem(
            "black_cushion",
            CushionItem(
                class_1767.field_7963,
                class_1802.field_8611
            )
        )

    // Cushion items keyed by their dye colour.
    val cushions: Map<class_1767, CushionItem> by lazy {
        // The lazy block runs once, on the first read of cushions. Kotlin's default lazy mode is
        // synchronized, so concurrent first reads all get the same map. associateBy keeps the last
        // item for a repeated key. With sixteen distinct colours the map holds sixteen entries; a
        // colour without a cushion here gives null from get. A new cushion property has to be
        // added to this list too, or lookups by its colour will not find it.
        listOf(
            WHITE_CUSHION,
            ORANGE_CUSHION,
            MAGENTA_CUSHION,
            LIGHT_BLUE_CUSHION,
            YELLOW_CUSHION,
            LIME_CUSHION,
            PINK_CUSHION,
            GRAY_CUSHION,
            LIGHT_GRAY_CUSHION,
            CYAN_CUSHION,
            PURPLE_CUSHION,
            BLUE_CUSHION,
            BROWN_CUSHION,
            GREEN_CUSHION,
            RED_CUSHION,
            BLACK_CUSHION
        )
            .associateBy { it.color }
    }

    /**
     * getValue throws NoSuchElementException for a colour without a cushion, rather than returning
     * null.
     */
    fun cushion(color: class_1767): CushionItem = cushions.getValue(color)

    /**
     * Calling this first triggers the object's initialisation, so every property above, and every
     * registration it makes, exists before the code below runs.
     */
    fun init() {
        // Fuel burn time is given in game ticks, so 300 ticks is fifteen seconds at 20 ticks per
        // second.
        listOf(
            ACACIA_SHELF, BAMBOO_SHELF, BIRCH_SHELF, CHERRY_SHELF,
            DARK_OAK_SHELF, JUNGLE_SHELF, MANGROVE_SHELF, OAK_SHELF,
            PALE_OAK_SHELF, POPLAR_SHELF, SPRUCE_SHELF
        ).forEach { FuelRegistry.INSTANCE.add(it, 300) }

        // Cushions burn for 50 ticks, a sixth of a shelf's time. Reading cushions.values here
        // builds the lazy map if cushion() has not been called yet.
        cushions.values.forEach { FuelRegistry.INSTANCE.add(it, 50) }

        // The cast exposes Fabric's alias API on the same registry that the register helpers write
        // to.
        val registry = class_7923.field_41178 as FabricRegistry
        // After each alias, a lookup by the old bag id resolves to the item registered under the
        // new id.
        addBagAlias(registry, "small_poke_bag", "small_bag")
        addBagAlias(registry, "medium_poke_bag", "medium_bag")
        addBagAlias(registry, "large_poke_bag", "large_bag")
        addBagAlias(registry, "huge_poke_bag", "huge_bag")
        addBagAlias(registry, "giant_poke_bag", "giant_bag")

        // These sixteen plant items get a 0.3 compost chance, so roughly three in ten of them put
        // into a composter raise its level.
        listOf(
            PALE_OAK_LEAVES, RED_POPLAR_LEAVES, ORANGE_POPLAR_LEAVES,
            YELLOW_POPLAR_LEAVES, PALE_OAK_SAPLING, POPLAR_SAPLING, LEAF_LITTER,
            BUSH, FIREFLY_BUSH, CACTUS_FLOWER, SHORT_DRY_GRASS, TALL_DRY_GRASS, WILDFLOWERS,
            RED_SHRUB, PALE_MOSS_CARPET, PALE_HANGING_MOSS
        ).forEach { CompostingChanceRegistry.INSTANCE.add(it, 0.3f) }

        // The mushroom and the full moss block get the higher 0.65 chance, while the moss carpet
        // stays in the 0.3 group above.
        CompostingChanceRegistry.INSTANCE.add(SHELF_MUSHROOM, 0.65f)
        CompostingChanceRegistry.INSTANCE.add(PALE_MOSS_BLOCK, 0.65f)

        // The map returned by comp_1982 is changed in place through index assignment, so every
        // reader of that same map sees the AIR_LOCK_DOOR entry. Any existing entry for that key is
        // replaced.
        val collect = class_5620.field_27776.comp_1982()
        collect[AIR_LOCK_DOOR] = class_5620.field_27782
    }

    // Maps an old delta item id onto its new one
    private fun addBagAlias(registry: FabricRegistry, oldId: String, newId: String) {
        // Both ids use the same "delta" first argument and differ only in the second, for example
        // "small_poke_bag" becomes "small_bag".
        registry.addAlias(class_2960.method_60655("delta", oldId), class_2960.method_60655("delta", newId))
    }

    // ==============================================================================================
    //  REGISTERING
    // ==============================================================================================

    fun registerBlock(id: String, block: class_2248, fallback: class_1792, requiresClaim: Boolean = false): SimpleDeltaBlockItem =
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("delta", id), SimpleDeltaBlockItem(block, fallback, requiresClaim))
            .also { ALL.add(it) }

    /**
     * The item comes back typed as T, so callers keep its concrete type instead of the base item
     * type.
     */
    fun <T : class_1792> registerItem(id: String, item: T): T =
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("delta", id), item)
            .also { ALL.add(it) }

    /**
     * The helpers from here down differ only in the item class they construct. Each one registers
     * under a "delta" id and appends to ALL in the same way, so a new item kind can follow this
     * pattern.
     */
    fun registerSign(id: String, sign: class_2248, wallSign: class_2248, fallback: class_1792): SimpleDeltaSignItem =
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("delta", id), SimpleDeltaSignItem(sign, wallSign, fallback))
            .also { ALL.add(it) }

    fun registerHangingSign(id: String, sign: class_2248, wallSign: class_2248, fallback: class_1792): SimpleDeltaHangingSignItem =
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("delta", id), SimpleDeltaHangingSignItem(sign, wallSign, fallback))
            .also { ALL.add(it) }

    fun registerStandingAndWall(id: String, block: class_2248, wallBlock: class_2248, fallback: class_1792): SimpleDeltaStandingAndWallBlockItem =
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("delta", id), SimpleDeltaStandingAndWallBlockItem(block, wallBlock, fallback))
            .also { ALL.add(it) }

    fun registerWaterLily(id: String, block: class_2248, fallback: class_1792): SimpleDeltaPlaceOnWaterBlockItem =
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("delta", id), SimpleDeltaPlaceOnWaterBlockItem(block, fallback))
            .also { ALL.add(it) }

    /**
     * Like the other helpers, this returns the registered item so the result can be stored
     * directly in a property.
     */
    fun registerDoubleBlockItem(id: String, block: class_2248, fallback: class_1792): SimpleDeltaDoubleHighBlockItem =
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("delta", id), SimpleDeltaDoubleHighBlockItem(block, fallback))
            .also { ALL.add(it) }

}

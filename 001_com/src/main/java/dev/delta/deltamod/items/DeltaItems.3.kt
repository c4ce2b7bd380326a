/*
 * Holds one shared set of item references for the mod, each in its own private non-null field,
 * plus a growing list of class_1792 values. Callers reach every reference only through a matching
 * get function, and reach the list only through getALL. The fields and the list are module-wide
 * state held by one object, so each value read is the same instance for every caller. The order of
 * calls matters: a field must be assigned inside the object before its getter runs, or the read
 * fails.
 */
package dev.delta.deltamod.items

import net.minecraft.class_1792

/**
 * Being a Kotlin object, there is exactly one instance, created on first access to any member; ALL
 * is built at that moment. The lateinit fields start unassigned, with no default value.
 */
object DeltaItems {
    /**
     * Private so that only code inside this object can add to it; outside code gets a read-only
     * List view from getALL. Being a plain list, it keeps insertion order and does not reject
     * duplicates. It is empty until something adds to it.
     */
    private val ALL = mutableListOf<class_1792>()

    /**
     * Every field below is lateinit: non-null by type yet unassigned at first, so reading one
     * before it is set throws UninitializedPropertyAccessException naming the field. Each is a
     * private var, so only code in this object can assign it. Keep them private. If one were made
     * a public property, Kotlin would generate a JVM method with the same name and signature as
     * the explicit getter, and compilation would fail with a platform declaration clash.
     */
    private lateinit var CRYSTAL_ORE: SimpleDeltaBlockItem
    private lateinit var BUDDING_CRYSTAL: SimpleDeltaBlockItem
    private lateinit var POINTED_CRYSTAL: SimpleDeltaBlockItem
    private lateinit var RAW_CRYSTAL_BLOCK: SimpleDeltaBlockItem
    /**
     * The only field declared as SimpleDeltaItem rather than one of the block-item types, so
     * getRAW_CRYSTAL returns that narrower-named type. Callers expecting SimpleDeltaBlockItem
     * cannot take it without a cast.
     */
    private lateinit var RAW_CRYSTAL: SimpleDeltaItem
    private lateinit var CRYSTAL_SHARD_BLOCK: SimpleDeltaBlockItem
    private lateinit var CRYSTAL_BRICKS: SimpleDeltaBlockItem
    private lateinit var CRYSTAL_BRICK_SLAB: SimpleDeltaBlockItem
    private lateinit var CRYSTAL_BRICK_STAIRS: SimpleDeltaBlockItem
    private lateinit var CRYSTAL_BRICK_WALL: SimpleDeltaBlockItem
    private lateinit var CHISELED_CRYSTAL_BRICKS: SimpleDeltaBlockItem
    private lateinit var CRYSTAL_GLASS: SimpleDeltaBlockItem
    private lateinit var FRAMED_CRYSTAL_GLASS: SimpleDeltaBlockItem
    private lateinit var CRYSTAL_TREE_LOG: SimpleDeltaBlockItem
    private lateinit var CRYSTAL_TREE_LEAVES: SimpleDeltaBlockItem
    private lateinit var DESERT_SAND: SimpleDeltaBlockItem
    private lateinit var DESERT_SANDSTONE: SimpleDeltaBlockItem
    private lateinit var DESERT_SANDSTONE_STAIRS: SimpleDeltaBlockItem
    private lateinit var DESERT_SANDSTONE_SLAB: SimpleDeltaBlockItem
    private lateinit var DESERT_SANDSTONE_WALL: SimpleDeltaBlockItem
    private lateinit var SAND_BRICKS: SimpleDeltaBlockItem
    private lateinit var SAND_BRICK_STAIRS: SimpleDeltaBlockItem
    private lateinit var SAND_BRICK_SLAB: SimpleDeltaBlockItem
    private lateinit var SAND_BRICK_WALL: SimpleDeltaBlockItem
    private lateinit var DESERT_SAND_BRICKS: SimpleDeltaBlockItem
    private lateinit var CRYSTAL_INFUSED_CHISELED_DESERT_SANDSTONE: SimpleDeltaBlockItem
    private lateinit var CHISELED_DESERT_SANDSTONE: SimpleDeltaBlockItem
    private lateinit var COBBLED_SAND: SimpleDeltaBlockItem
    private lateinit var OASIS_STONE: SimpleDeltaBlockItem
    private lateinit var MOSSY_OASIS_STONE: SimpleDeltaBlockItem
    private lateinit var CHISELED_MOSSY_OASIS_STONE: SimpleDeltaBlockItem
    private lateinit var OASIS_MOSS_BLOCK: SimpleDeltaBlockItem
    private lateinit var OASIS_NEST_BLOCK: SimpleDeltaBlockItem
    private lateinit var OASIS_NEST_ROOT: SimpleDeltaBlockItem
    private lateinit var OASIS_SHORT_GRASS: SimpleDeltaBlockItem
    private lateinit var WHITE_PETALS: SimpleDeltaBlockItem
    private lateinit var ORANGE_PETALS: SimpleDeltaBlockItem
    private lateinit var BLUE_PETALS: SimpleDeltaBlockItem
    private lateinit var PURPLE_PETALS: SimpleDeltaBlockItem
    private lateinit var LILY: SimpleDeltaBlockItem
    private lateinit var MARIGOLD: SimpleDeltaBlockItem
    private lateinit var LAVENDER: SimpleDeltaBlockItem
    private lateinit var FOREST_DIRT: SimpleDeltaBlockItem
    private lateinit var JUNGLE_DIRT: SimpleDeltaBlockItem
    private lateinit var MOSSY_JUNGLE_DIRT: SimpleDeltaBlockItem
    private lateinit var MOSSY_JUNGLE_DIRT_PATCH: SimpleDeltaBlockItem
    private lateinit var FOREST_MOSS_BLOCK: SimpleDeltaBlockItem
    private lateinit var FOREST_MOSS_CARPET: SimpleDeltaBlockItem
    private lateinit var FLOWERING_FOREST_MOSS_BLOCK: SimpleDeltaBlockItem
    private lateinit var FLOWERING_FOREST_MOSS_CARPET: SimpleDeltaBlockItem
    private lateinit var FOREST_COBBLESTONE: SimpleDeltaBlockItem
    private lateinit var MOSSY_FOREST_COBBLESTONE: SimpleDeltaBlockItem
    private lateinit var FOREST_SAND: SimpleDeltaBlockItem
    private lateinit var LEAF_CARPET: SimpleDeltaBlockItem
    private lateinit var FOREST_LOG: SimpleDeltaBlockItem
    private lateinit var MOSSY_FOREST_LOG: SimpleDeltaBlockItem
    private lateinit var FOREST_PLANKS: SimpleDeltaBlockItem
    private lateinit var FOREST_LEAVES: SimpleDeltaBlockItem
    private lateinit var FLOWERING_FOREST_LEAVES: SimpleDeltaBlockItem
    private lateinit var STRIPPED_FOREST_LOG: SimpleDeltaBlockItem
    private lateinit var FOREST_VINE: SimpleDeltaBlockItem
    private lateinit var FLOWERING_FOREST_VINE: SimpleDeltaBlockItem
    private lateinit var FLOWERING_SHORT_GRASS: SimpleDeltaBlockItem
    private lateinit var FOREST_SHORT_GRASS: SimpleDeltaBlockItem
    private lateinit var FOREST_TREE_SPROUT: SimpleDeltaBlockItem
    private lateinit var FOREST_PLANK_STAIRS: SimpleDeltaBlockItem
    private lateinit var FOREST_PLANK_SLAB: SimpleDeltaBlockItem
    private lateinit var PACKED_FOREST_SAND_STAIRS: SimpleDeltaBlockItem
    private lateinit var PACKED_FOREST_SAND_SLAB: SimpleDeltaBlockItem
    private lateinit var FOREST_TRAPDOOR: SimpleDeltaBlockItem
    private lateinit var DEEP_SEA_BLOCK: SimpleDeltaBlockItem
    private lateinit var DEEP_SEA_COBBLESTONE: SimpleDeltaBlockItem
    private lateinit var DEEP_SEA_MOSS: SimpleDeltaBlockItem
    private lateinit var GLOWING_DEEP_SEA_MOSS: SimpleDeltaBlockItem
    private lateinit var DEEP_SEA_FULL_MOSS: SimpleDeltaBlockItem
    private lateinit var GLOWING_DEEP_SEA_FULL_MOSS: SimpleDeltaBlockItem
    /**
     * The only field of type SimpleDeltaPlaceOnWaterBlockItem. Its getter keeps that exact type so
     * callers can use members of that class without casting.
     */
    private lateinit var DEEP_SEA_LILY_PAD: SimpleDeltaPlaceOnWaterBlockItem
    private lateinit var DEEP_SEA_LILY: SimpleDeltaBlockItem
    private lateinit var BLUE_MUSHROOM: SimpleDeltaBlockItem
    private lateinit var PURPLE_MUSHROOM: SimpleDeltaBlockItem
    private lateinit var DEEP_SEA_CRYSTAL_CLUSTER: SimpleDeltaBlockItem
    private lateinit var CRYSTAL_GRASS: SimpleDeltaBlockItem
    /**
     * These two fields are the only ones typed SimpleDeltaDoubleHighBlockItem. Changing their type
     * means changing the return type of their getters too.
     */
    private lateinit var LARGE_BLUE_CRYSTAL: SimpleDeltaDoubleHighBlockItem
    private lateinit var LARGE_PURPLE_CRYSTAL: SimpleDeltaDoubleHighBlockItem
    private lateinit var BLOOM_DIRT: SimpleDeltaBlockItem
    private lateinit var BLOOM_GRASS_BLOCK: SimpleDeltaBlockItem
    private lateinit var BLOOM_LOG: SimpleDeltaBlockItem
    private lateinit var STRIPPED_BLOOM_LOG: SimpleDeltaBlockItem
    private lateinit var BLOOM_PLANKS: SimpleDeltaBlockItem
    private lateinit var BLOOM_PLANK_STAIRS: SimpleDeltaBlockItem
    private lateinit var BLOOM_PLANK_SLAB: SimpleDeltaBlockItem
    private lateinit var BLOOM_LEAVES: SimpleDeltaBlockItem
    private lateinit var FLOWERING_BLOOM_LEAVES: SimpleDeltaBlockItem
    private lateinit var BLOOM_VINE: SimpleDeltaBlockItem
    private lateinit var BLOOMSHROOM: SimpleDeltaBlockItem
    private lateinit var BLOOMSHROOM_STEM: SimpleDeltaBlockItem
    private lateinit var BLOOMSHROOM_BLOCK: SimpleDeltaBlockItem
    private lateinit var BLOOMLIGHT: SimpleDeltaBlockItem
    private lateinit var FLORIZIM_FLOWER: SimpleDeltaBlockItem
    private lateinit var BLOOM_GRASS: SimpleDeltaBlockItem
    private lateinit var BLOOM_PETAL_CARPET: SimpleDeltaBlockItem
    private lateinit var BLOOM_FLOWER_BULB: SimpleDeltaBlockItem
    private lateinit var CYCLONE_COBBLED_GRASS: SimpleDeltaBlockItem
    private lateinit var CYCLONE_COBBLESTONE: SimpleDeltaBlockItem
    private lateinit var CHISELED_CYCLONE_STONE: SimpleDeltaBlockItem
    /**
     * Last field. A new entry needs both a field here and a matching getter below, with the same
     * declared type in both places.
     */
    private lateinit var CYCLONE_LOG: SimpleDeltaBlockItem

    /**
     * Returns the same list instance that ALL holds, not a copy. The List type only hides the
     * mutators, so items added later through ALL also show up for a caller who kept the earlier
     * result. The list behind mutableListOf is fail-fast when iterated, so adding to ALL while a
     * caller loops over this result throws ConcurrentModificationException.
     */
    fun getALL(): List<class_1792> {
        return ALL
    }

    /**
     * Each getter from here on returns its field directly, with no caching, fallback or null
     * check. A call made before the field is assigned therefore throws rather than returning null.
     * Kotlin code calls these as functions, for example DeltaItems.getCRYSTAL_BRICKS(), because no
     * property syntax exists for them.
     */
    fun getCHISELED_CRYSTAL_BRICKS(): SimpleDeltaBlockItem {
        return CHISELED_CRYSTAL_BRICKS
    }

    fun getCRYSTAL_BRICKS(): SimpleDeltaBlockItem {
        return CRYSTAL_BRICKS
    }

    fun getCRYSTAL_GLASS(): SimpleDeltaBlockItem {
        return CRYSTAL_GLASS
    }

    /**
     * Getters are not listed in field declaration order, so look up a getter by its field name
     * rather than by its position.
     */
    fun getCRYSTAL_SHARD_BLOCK(): SimpleDeltaBlockItem {
        return CRYSTAL_SHARD_BLOCK
    }

    fun getFRAMED_CRYSTAL_GLASS(): SimpleDeltaBlockItem {
        return FRAMED_CRYSTAL_GLASS
    }

    fun getRAW_CRYSTAL_BLOCK(): SimpleDeltaBlockItem {
        return RAW_CRYSTAL_BLOCK
    }

    /**
     * Desert-group getters start here. Note that getCRYSTAL_ORE sits among them further down even
     * though its field is declared first.
     */
    fun getCOBBLED_SAND(): SimpleDeltaBlockItem {
        return COBBLED_SAND
    }

    fun getDESERT_SAND_BRICKS(): SimpleDeltaBlockItem {
        return DESERT_SAND_BRICKS
    }

    fun getCHISELED_DESERT_SANDSTONE(): SimpleDeltaBlockItem {
        return CHISELED_DESERT_SANDSTONE
    }

    fun getCRYSTAL_INFUSED_CHISELED_DESERT_SANDSTONE(): SimpleDeltaBlockItem {
        return CRYSTAL_INFUSED_CHISELED_DESERT_SANDSTONE
    }

    fun getSAND_BRICKS(): SimpleDeltaBlockItem {
        return SAND_BRICKS
    }

    /**
     * Wall, slab and stairs getters for SAND_BRICKS each return a separate field. Reading one
     * never assigns or checks the others.
     */
    fun getSAND_BRICK_WALL(): SimpleDeltaBlockItem {
        return SAND_BRICK_WALL
    }

    fun getSAND_BRICK_SLAB(): SimpleDeltaBlockItem {
        return SAND_BRICK_SLAB
    }

    fun getSAND_BRICK_STAIRS(): SimpleDeltaBlockItem {
        return SAND_BRICK_STAIRS
    }

    /**
     * Placed in the desert run of getters but returns the first-declared field. Its position in
     * the list does not affect behaviour.
     */
    fun getCRYSTAL_ORE(): SimpleDeltaBlockItem {
        return CRYSTAL_ORE
    }

    fun getDESERT_SANDSTONE(): SimpleDeltaBlockItem {
        return DESERT_SANDSTONE
    }

    fun getDESERT_SANDSTONE_SLAB(): SimpleDeltaBlockItem {
        return DESERT_SANDSTONE_SLAB
    }

    fun getDESERT_SANDSTONE_STAIRS(): SimpleDeltaBlockItem {
        return DESERT_SANDSTONE_STAIRS
    }

    fun getDESERT_SANDSTONE_WALL(): SimpleDeltaBlockItem {
        return DESERT_SANDSTONE_WALL
    }

    fun getDESERT_SAND(): SimpleDeltaBlockItem {
        return DESERT_SAND
    }

    /**
     * Crystal brick shape getters come here, after the desert ones, even though their fields sit
     * next to CRYSTAL_BRICKS near the top.
     */
    fun getCRYSTAL_BRICK_SLAB(): SimpleDeltaBlockItem {
        return CRYSTAL_BRICK_SLAB
    }

    fun getCRYSTAL_BRICK_STAIRS(): SimpleDeltaBlockItem {
        return CRYSTAL_BRICK_STAIRS
    }

    fun getCRYSTAL_BRICK_WALL(): SimpleDeltaBlockItem {
        return CRYSTAL_BRICK_WALL
    }

    fun getCRYSTAL_TREE_LOG(): SimpleDeltaBlockItem {
        return CRYSTAL_TREE_LOG
    }

    fun getCRYSTAL_TREE_LEAVES(): SimpleDeltaBlockItem {
        return CRYSTAL_TREE_LEAVES
    }

    fun getBUDDING_CRYSTAL(): SimpleDeltaBlockItem {
        return BUDDING_CRYSTAL
    }

    /**
     * Return type is SimpleDeltaItem, matching its field. This is the only getter here that does
     * not return a block-item type.
     */
    fun getRAW_CRYSTAL(): SimpleDeltaItem {
        return RAW_CRYSTAL
    }

    fun getPOINTED_CRYSTAL(): SimpleDeltaBlockItem {
        return POINTED_CRYSTAL
    }

    /**
     * Dirt getters for forest and jungle begin here. Each returns only its own field, so the mossy
     * variants are not derived from the plain ones.
     */
    fun getFOREST_DIRT(): SimpleDeltaBlockItem {
        return FOREST_DIRT
    }

    fun getJUNGLE_DIRT(): SimpleDeltaBlockItem {
        return JUNGLE_DIRT
    }

    fun getMOSSY_JUNGLE_DIRT(): SimpleDeltaBlockItem {
        return MOSSY_JUNGLE_DIRT
    }

    fun getMOSSY_JUNGLE_DIRT_PATCH(): SimpleDeltaBlockItem {
        return MOSSY_JUNGLE_DIRT_PATCH
    }

    /**
     * Oasis getters start here. Their fields are declared in a different order from these getters.
     */
    fun getOASIS_STONE(): SimpleDeltaBlockItem {
        return OASIS_STONE
    }

    fun getMOSSY_OASIS_STONE(): SimpleDeltaBlockItem {
        return MOSSY_OASIS_STONE
    }

    fun getOASIS_MOSS_BLOCK(): SimpleDeltaBlockItem {
        return OASIS_MOSS_BLOCK
    }

    fun getCHISELED_MOSSY_OASIS_STONE(): SimpleDeltaBlockItem {
        return CHISELED_MOSSY_OASIS_STONE
    }

    fun getOASIS_NEST_BLOCK(): SimpleDeltaBlockItem {
        return OASIS_NEST_BLOCK
    }

    fun getOASIS_NEST_ROOT(): SimpleDeltaBlockItem {
        return OASIS_NEST_ROOT
    }

    /**
     * Petal getters are listed blue, orange, white, purple, while their fields go white, orange,
     * blue, purple. Only the names link getters to fields.
     */
    fun getBLUE_PETALS(): SimpleDeltaBlockItem {
        return BLUE_PETALS
    }

    fun getORANGE_PETALS(): SimpleDeltaBlockItem {
        return ORANGE_PETALS
    }

    fun getWHITE_PETALS(): SimpleDeltaBlockItem {
        return WHITE_PETALS
    }

    fun getPURPLE_PETALS(): SimpleDeltaBlockItem {
        return PURPLE_PETALS
    }

    /**
     * Flower getters are again ordered differently from their fields, which run LILY, MARIGOLD,
     * LAVENDER.
     */
    fun getMARIGOLD(): SimpleDeltaBlockItem {
        return MARIGOLD
    }

    fun getLILY(): SimpleDeltaBlockItem {
        return LILY
    }

    fun getLAVENDER(): SimpleDeltaBlockItem {
        return LAVENDER
    }

    fun getOASIS_SHORT_GRASS(): SimpleDeltaBlockItem {
        return OASIS_SHORT_GRASS
    }

    /**
     * Forest getters start here and run to getFOREST_TRAPDOOR. This run covers moss, stone, sand,
     * wood, plants and building shapes.
     */
    fun getFOREST_MOSS_BLOCK(): SimpleDeltaBlockItem {
        return FOREST_MOSS_BLOCK
    }

    fun getFOREST_MOSS_CARPET(): SimpleDeltaBlockItem {
        return FOREST_MOSS_CARPET
    }

    fun getFLOWERING_FOREST_MOSS_BLOCK(): SimpleDeltaBlockItem {
        return FLOWERING_FOREST_MOSS_BLOCK
    }

    fun getFLOWERING_FOREST_MOSS_CARPET(): SimpleDeltaBlockItem {
        return FLOWERING_FOREST_MOSS_CARPET
    }

    fun getFOREST_COBBLESTONE(): SimpleDeltaBlockItem {
        return FOREST_COBBLESTONE
    }

    fun getMOSSY_FOREST_COBBLESTONE(): SimpleDeltaBlockItem {
        return MOSSY_FOREST_COBBLESTONE
    }

    fun getFOREST_SAND(): SimpleDeltaBlockItem {
        return FOREST_SAND
    }

    fun getLEAF_CARPET(): SimpleDeltaBlockItem {
        return LEAF_CARPET
    }

    /**
     * Log, plank and leaf getters each read an independent field. No getter here builds one value
     * from another.
     */
    fun getFOREST_LOG(): SimpleDeltaBlockItem {
        return FOREST_LOG
    }

    fun getMOSSY_FOREST_LOG(): SimpleDeltaBlockItem {
        return MOSSY_FOREST_LOG
    }

    fun getFOREST_PLANKS(): SimpleDeltaBlockItem {
        return FOREST_PLANKS
    }

    fun getFOREST_LEAVES(): SimpleDeltaBlockItem {
        return FOREST_LEAVES
    }

    fun getFLOWERING_FOREST_LEAVES(): SimpleDeltaBlockItem {
        return FLOWERING_FOREST_LEAVES
    }

    fun getSTRIPPED_FOREST_LOG(): SimpleDeltaBlockItem {
        return STRIPPED_FOREST_LOG
    }

    fun getFOREST_VINE(): SimpleDeltaBlockItem {
        return FOREST_VINE
    }

    fun getFLOWERING_FOREST_VINE(): SimpleDeltaBlockItem {
        return FLOWERING_FOREST_VINE
    }

    fun getFLOWERING_SHORT_GRASS(): SimpleDeltaBlockItem {
        return FLOWERING_SHORT_GRASS
    }

    fun getFOREST_SHORT_GRASS(): SimpleDeltaBlockItem {
        return FOREST_SHORT_GRASS
    }

    fun getFOREST_TREE_SPROUT(): SimpleDeltaBlockItem {
        return FOREST_TREE_SPROUT
    }

    fun getFOREST_PLANK_STAIRS(): SimpleDeltaBlockItem {
        return FOREST_PLANK_STAIRS
    }

    fun getFOREST_PLANK_SLAB(): SimpleDeltaBlockItem {
        return FOREST_PLANK_SLAB
    }

    /**
     * Packed forest sand shapes have getters and fields, but no plain packed forest sand field
     * exists in this object to pair with them.
     */
    fun getPACKED_FOREST_SAND_STAIRS(): SimpleDeltaBlockItem {
        return PACKED_FOREST_SAND_STAIRS
    }

    fun getPACKED_FOREST_SAND_SLAB(): SimpleDeltaBlockItem {
        return PACKED_FOREST_SAND_SLAB
    }

    fun getFOREST_TRAPDOOR(): SimpleDeltaBlockItem {
        return FOREST_TRAPDOOR
    }

    /**
     * Deep-sea getters start here. The plain and glowing moss variants each have their own field
     * and getter.
     */
    fun getDEEP_SEA_BLOCK(): SimpleDeltaBlockItem {
        return DEEP_SEA_BLOCK
    }

    fun getDEEP_SEA_COBBLESTONE(): SimpleDeltaBlockItem {
        return DEEP_SEA_COBBLESTONE
    }

    fun getDEEP_SEA_MOSS(): SimpleDeltaBlockItem {
        return DEEP_SEA_MOSS
    }

    fun getGLOWING_DEEP_SEA_MOSS(): SimpleDeltaBlockItem {
        return GLOWING_DEEP_SEA_MOSS
    }

    fun getDEEP_SEA_FULL_MOSS(): SimpleDeltaBlockItem {
        return DEEP_SEA_FULL_MOSS
    }

    fun getGLOWING_DEEP_SEA_FULL_MOSS(): SimpleDeltaBlockItem {
        return GLOWING_DEEP_SEA_FULL_MOSS
    }

    /**
     * Keeps the SimpleDeltaPlaceOnWaterBlockItem return type of its field rather than widening it
     * to SimpleDeltaBlockItem.
     */
    fun getDEEP_SEA_LILY_PAD(): SimpleDeltaPlaceOnWaterBlockItem {
        return DEEP_SEA_LILY_PAD
    }

    fun getDEEP_SEA_LILY(): SimpleDeltaBlockItem {
        return DEEP_SEA_LILY
    }

    fun getBLUE_MUSHROOM(): SimpleDeltaBlockItem {
        return BLUE_MUSHROOM
    }

    fun getPURPLE_MUSHROOM(): SimpleDeltaBlockItem {
        return PURPLE_MUSHROOM
    }

    fun getDEEP_SEA_CRYSTAL_CLUSTER(): SimpleDeltaBlockItem {
        return DEEP_SEA_CRYSTAL_CLUSTER
    }

    /**
     * CRYSTAL_GRASS is declared among the deep-sea fields, and its getter follows the same
     * position.
     */
    fun getCRYSTAL_GRASS(): SimpleDeltaBlockItem {
        return CRYSTAL_GRASS
    }

    /**
     * Both large-crystal getters return SimpleDeltaDoubleHighBlockItem to match their fields. They
     * are the last getters here with a type other than SimpleDeltaBlockItem.
     */
    fun getLARGE_BLUE_CRYSTAL(): SimpleDeltaDoubleHighBlockItem {
        return LARGE_BLUE_CRYSTAL
    }

    fun getLARGE_PURPLE_CRYSTAL(): SimpleDeltaDoubleHighBlockItem {
        return LARGE_PURPLE_CRYSTAL
    }

    /**
     * Bloom getters start here and follow their field order one-to-one, up to
     * getBLOOM_FLOWER_BULB.
     */
    fun getBLOOM_DIRT(): SimpleDeltaBlockItem {
        return BLOOM_DIRT
    }

    fun getBLOOM_GRASS_BLOCK(): SimpleDeltaBlockItem {
        return BLOOM_GRASS_BLOCK
    }

    fun getBLOOM_LOG(): SimpleDeltaBlockItem {
        return BLOOM_LOG
    }

    fun getSTRIPPED_BLOOM_LOG(): SimpleDeltaBlockItem {
        return STRIPPED_BLOOM_LOG
    }

    fun getBLOOM_PLANKS(): SimpleDeltaBlockItem {
        return BLOOM_PLANKS
    }

    fun getBLOOM_PLANK_STAIRS(): SimpleDeltaBlockItem {
        return BLOOM_PLANK_STAIRS
    }

    fun getBLOOM_PLANK_SLAB(): SimpleDeltaBlockItem {
        return BLOOM_PLANK_SLAB
    }

    fun getBLOOM_LEAVES(): SimpleDeltaBlockItem {
        return BLOOM_LEAVES
    }

    fun getFLOWERING_BLOOM_LEAVES(): SimpleDeltaBlockItem {
        return FLOWERING_BLOOM_LEAVES
    }

    fun getBLOOM_VINE(): SimpleDeltaBlockItem {
        return BLOOM_VINE
    }

    /**
     * The three BLOOMSHROOM getters read three separate fields. A call to one does not require the
     * other two to be assigned.
     */
    fun getBLOOMSHROOM(): SimpleDeltaBlockItem {
        return BLOOMSHROOM
    }

    fun getBLOOMSHROOM_STEM(): SimpleDeltaBlockItem {
        return BLOOMSHROOM_STEM
    }

    fun getBLOOMSHROOM_BLOCK(): SimpleDeltaBlockItem {
        return BLOOMSHROOM_BLOCK
    }

    fun getBLOOMLIGHT(): SimpleDeltaBlockItem {
        return BLOOMLIGHT
    }

    fun getFLORIZIM_FLOWER(): SimpleDeltaBlockItem {
        return FLORIZIM_FLOWER
    }

    fun getBLOOM_GRASS(): SimpleDeltaBlockItem {
        return BLOOM_GRASS
    }

    fun getBLOOM_PETAL_CARPET(): SimpleDeltaBlockItem {
        return BLOOM_PETAL_CARPET
    }

    fun getBLOOM_FLOWER_BULB(): SimpleDeltaBlockItem {
        return BLOOM_FLOWER_BULB
    }

    /**
     * Cyclone getters start here and keep the same order as the last four fields.
     */
    fun getCYCLONE_COBBLED_GRASS(): SimpleDeltaBlockItem {
        return CYCLONE_COBBLED_GRASS
    }

    fun getCYCLONE_COBBLESTONE(): SimpleDeltaBlockItem {
        return CYCLONE_COBBLESTONE
    }

    fun getCHISELED_CYCLONE_STONE(): SimpleDeltaBlockItem {
        return CHISELED_CYCLONE_STONE
    }

    /**
     * Last getter. Like the rest, it throws if CYCLONE_LOG has not yet been assigned inside this
     * object.
     */
    fun getCYCLONE_LOG(): SimpleDeltaBlockItem {
        return CYCLONE_LOG
    }
}

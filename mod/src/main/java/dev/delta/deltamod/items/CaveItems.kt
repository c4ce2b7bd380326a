/*
 * Registers one item for each cave block under the "delta" namespace and keeps them all in one
 * ordered list. Each property initializer calls register, which builds a CaveBlockItem from the
 * block, a fallback from class_1802 and a display name. It passes that item to
 * class_2378.method_10230 with class_7923.field_41178 and the identifier delta:<name>, and the
 * property stores what that call returns. Kotlin runs these initializers in declaration order the
 * first time the object is touched, so reading any property or calling init performs every
 * registration once. The first CaveBlocks reference initializes CaveBlocks before the first item
 * is built.
 */
package dev.delta.deltamod.items

import dev.delta.deltamod.blocks.CaveBlocks
import net.minecraft.class_1792
import net.minecraft.class_1802
import net.minecraft.class_2248
import net.minecraft.class_2378
import net.minecraft.class_2960
import net.minecraft.class_7923

/**
 * Registration happens only as a side effect of initialization, and the object changes no state of
 * its own after its initializers finish. Each name passed to register becomes the identifier path,
 * so SULFUR is registered as delta:sulfur.
 */
object CaveItems {
    // Basic materials
    val SULFUR: class_1792 = register("sulfur", CaveBlocks.SULFUR, class_1802.field_8385)
    val CINNABAR: class_1792 = register("cinnabar", CaveBlocks.CINNABAR, class_1802.field_8353)
    /**
     * With no displayName argument, the name comes from the default in register: potent_sulfur
     * splits into potent and sulfur, each part gets its first letter title-cased, and the result
     * is Potent Sulfur.
     */
    val POTENT_SULFUR: class_1792 = register("potent_sulfur", CaveBlocks.POTENT_SULFUR, class_1802.field_8686)

    val SULFUR_SPIKE: class_1792 = register("sulfur_spike", CaveBlocks.SULFUR_SPIKE, class_1802.field_28042)
    /**
     * Fallbacks may be shared: ICICLE passes the same class_1802.field_28042 as SULFUR_SPIKE. Each
     * register call constructs its own CaveBlockItem, so the two items are still separate objects.
     */
    val ICICLE: class_1792 = register("icicle", CaveBlocks.ICICLE, class_1802.field_28042)
    val ICE_CRYSTAL: class_1792 = register("ice_crystal", CaveBlocks.ICE_CRYSTAL, class_1802.field_27069)
    val BRITTLE_ICE: class_1792 = register("brittle_ice", CaveBlocks.BRITTLE_ICE, class_1802.field_8426)
    /**
     * The explicit displayName replaces the default, which would have been Prismarite Block; the
     * identifier still uses the path prismarite_block.
     */
    val PRISMARITE_BLOCK: class_1792 = register("prismarite_block", CaveBlocks.PRISMARITE_BLOCK, class_1802.field_27064, "Block of Prismarite")
    val METEOR_BLOCK: class_1792 = register("meteor_block", CaveBlocks.METEOR_BLOCK, class_1802.field_8354)

    // Calcite Blocks
    val CALCITE_PILLAR: class_1792 = register("calcite_pillar", CaveBlocks.CALCITE_PILLAR, class_1802.field_8746)
    val CALCITE_SLAB: class_1792 = register("calcite_slab", CaveBlocks.CALCITE_SLAB, class_1802.field_8659)
    val CALCITE_STAIRS: class_1792 = register("calcite_stairs", CaveBlocks.CALCITE_STAIRS, class_1802.field_8860)
    /**
     * class_1802.field_8559 is the fallback here and also for POLISHED_CALCITE_WALL,
     * POLISHED_CALCITE_BRICK_WALL and SNOW_BRICK_WALL.
     */
    val CALCITE_WALL: class_1792 = register("calcite_wall", CaveBlocks.CALCITE_WALL, class_1802.field_8559)

    val POLISHED_CALCITE: class_1792 = register("polished_calcite", CaveBlocks.POLISHED_CALCITE, class_1802.field_20403)
    val POLISHED_CALCITE_SLAB: class_1792 = register("polished_calcite_slab", CaveBlocks.POLISHED_CALCITE_SLAB, class_1802.field_8569)
    val POLISHED_CALCITE_STAIRS: class_1792 = register("polished_calcite_stairs", CaveBlocks.POLISHED_CALCITE_STAIRS, class_1802.field_8650)
    val POLISHED_CALCITE_WALL: class_1792 = register("polished_calcite_wall", CaveBlocks.POLISHED_CALCITE_WALL, class_1802.field_8559)

    val POLISHED_CALCITE_BRICKS: class_1792 = register("polished_calcite_bricks", CaveBlocks.POLISHED_CALCITE_BRICKS, class_1802.field_23830)
    /**
     * polished_calcite_brick_slab has four parts and becomes Polished Calcite Brick Slab. Only the
     * first character of each part is changed, so any other characters in a name pass through as
     * written.
     */
    val POLISHED_CALCITE_BRICK_SLAB: class_1792 = register("polished_calcite_brick_slab", CaveBlocks.POLISHED_CALCITE_BRICK_SLAB, class_1802.field_8412)
    val POLISHED_CALCITE_BRICK_STAIRS: class_1792 = register("polished_calcite_brick_stairs", CaveBlocks.POLISHED_CALCITE_BRICK_STAIRS, class_1802.field_8499)
    val POLISHED_CALCITE_BRICK_WALL: class_1792 = register("polished_calcite_brick_wall", CaveBlocks.POLISHED_CALCITE_BRICK_WALL, class_1802.field_8559)

    val PACKED_ICE_BRICKS: class_1792 = register("packed_ice_bricks", CaveBlocks.PACKED_ICE_BRICKS, class_1802.field_8081)
    val PACKED_ICE_BRICK_SLAB: class_1792 = register("packed_ice_brick_slab", CaveBlocks.PACKED_ICE_BRICK_SLAB, class_1802.field_8588)
    val PACKED_ICE_BRICK_STAIRS: class_1792 = register("packed_ice_brick_stairs", CaveBlocks.PACKED_ICE_BRICK_STAIRS, class_1802.field_8673)
    val PACKED_ICE_BRICK_WALL: class_1792 = register("packed_ice_brick_wall", CaveBlocks.PACKED_ICE_BRICK_WALL, class_1802.field_8057)
    /**
     * CHISELED_PACKED_ICE reuses the field_8081 fallback of PACKED_ICE_BRICKS.
     */
    val CHISELED_PACKED_ICE: class_1792 = register("chiseled_packed_ice", CaveBlocks.CHISELED_PACKED_ICE, class_1802.field_8081)

    val SNOW_BRICKS: class_1792 = register("snow_bricks", CaveBlocks.SNOW_BRICKS, class_1802.field_8246)
    val SNOW_BRICK_SLAB: class_1792 = register("snow_brick_slab", CaveBlocks.SNOW_BRICK_SLAB, class_1802.field_8217)
    val SNOW_BRICK_STAIRS: class_1792 = register("snow_brick_stairs", CaveBlocks.SNOW_BRICK_STAIRS, class_1802.field_8430)
    val SNOW_BRICK_WALL: class_1792 = register("snow_brick_wall", CaveBlocks.SNOW_BRICK_WALL, class_1802.field_8559)

    val SULFUR_SLAB: class_1792 = register("sulfur_slab", CaveBlocks.SULFUR_SLAB, class_1802.field_18888)
    val SULFUR_STAIRS: class_1792 = register("sulfur_stairs", CaveBlocks.SULFUR_STAIRS, class_1802.field_8443)
    val SULFUR_WALL: class_1792 = register("sulfur_wall", CaveBlocks.SULFUR_WALL, class_1802.field_8223)
    val POLISHED_SULFUR: class_1792 = register("polished_sulfur", CaveBlocks.POLISHED_SULFUR, class_1802.field_20388)
    val POLISHED_SULFUR_SLAB: class_1792 = register("polished_sulfur_slab", CaveBlocks.POLISHED_SULFUR_SLAB, class_1802.field_8872)
    val POLISHED_SULFUR_STAIRS: class_1792 = register("polished_sulfur_stairs", CaveBlocks.POLISHED_SULFUR_STAIRS, class_1802.field_8166)
    /**
     * POLISHED_SULFUR_WALL shares field_8223 with SULFUR_WALL.
     */
    val POLISHED_SULFUR_WALL: class_1792 = register("polished_sulfur_wall", CaveBlocks.POLISHED_SULFUR_WALL, class_1802.field_8223)

    val SULFUR_BRICKS: class_1792 = register("sulfur_bricks", CaveBlocks.SULFUR_BRICKS, class_1802.field_20400)
    val SULFUR_BRICK_SLAB: class_1792 = register("sulfur_brick_slab", CaveBlocks.SULFUR_BRICK_SLAB, class_1802.field_8282)
    val SULFUR_BRICK_STAIRS: class_1792 = register("sulfur_brick_stairs", CaveBlocks.SULFUR_BRICK_STAIRS, class_1802.field_8152)
    val SULFUR_BRICK_WALL: class_1792 = register("sulfur_brick_wall", CaveBlocks.SULFUR_BRICK_WALL, class_1802.field_8819)
    val CHISELED_SULFUR: class_1792 = register("chiseled_sulfur", CaveBlocks.CHISELED_SULFUR, class_1802.field_8552)

    val CINNABAR_SLAB: class_1792 = register("cinnabar_slab", CaveBlocks.CINNABAR_SLAB, class_1802.field_8522)
    val CINNABAR_STAIRS: class_1792 = register("cinnabar_stairs", CaveBlocks.CINNABAR_STAIRS, class_1802.field_8302)
    val CINNABAR_WALL: class_1792 = register("cinnabar_wall", CaveBlocks.CINNABAR_WALL, class_1802.field_8419)
    val POLISHED_CINNABAR: class_1792 = register("polished_cinnabar", CaveBlocks.POLISHED_CINNABAR, class_1802.field_20397)
    val POLISHED_CINNABAR_SLAB: class_1792 = register("polished_cinnabar_slab", CaveBlocks.POLISHED_CINNABAR_SLAB, class_1802.field_8228)
    val POLISHED_CINNABAR_STAIRS: class_1792 = register("polished_cinnabar_stairs", CaveBlocks.POLISHED_CINNABAR_STAIRS, class_1802.field_8319)
    val POLISHED_CINNABAR_WALL: class_1792 = register("polished_cinnabar_wall", CaveBlocks.POLISHED_CINNABAR_WALL, class_1802.field_8488)
    val CINNABAR_BRICKS: class_1792 = register("cinnabar_bricks", CaveBlocks.CINNABAR_BRICKS, class_1802.field_20410)
    /**
     * The brick slab, stairs and wall repeat the fallbacks of CINNABAR_SLAB, CINNABAR_STAIRS and
     * CINNABAR_WALL.
     */
    val CINNABAR_BRICK_SLAB: class_1792 = register("cinnabar_brick_slab", CaveBlocks.CINNABAR_BRICK_SLAB, class_1802.field_8522)
    val CINNABAR_BRICK_STAIRS: class_1792 = register("cinnabar_brick_stairs", CaveBlocks.CINNABAR_BRICK_STAIRS, class_1802.field_8302)
    val CINNABAR_BRICK_WALL: class_1792 = register("cinnabar_brick_wall", CaveBlocks.CINNABAR_BRICK_WALL, class_1802.field_8419)
    val CHISELED_CINNABAR: class_1792 = register("chiseled_cinnabar", CaveBlocks.CHISELED_CINNABAR, class_1802.field_23829)

    /**
     * ALL must stay below every item property. Kotlin assigns the properties from top to bottom,
     * so a list built above them would capture null for each item not yet assigned. The list holds
     * all 54 items in declaration order. It is written out by hand rather than gathered from the
     * properties, so a new item has to be added both as a property and here.
     */
    val ALL: List<class_1792> = listOf(
        SULFUR, CINNABAR, POTENT_SULFUR,
        SULFUR_SPIKE, ICICLE, ICE_CRYSTAL, BRITTLE_ICE, PRISMARITE_BLOCK, METEOR_BLOCK,

        CALCITE_PILLAR, CALCITE_SLAB, CALCITE_STAIRS, CALCITE_WALL,
        POLISHED_CALCITE, POLISHED_CALCITE_SLAB, POLISHED_CALCITE_STAIRS, POLISHED_CALCITE_WALL,
        POLISHED_CALCITE_BRICKS, POLISHED_CALCITE_BRICK_SLAB, POLISHED_CALCITE_BRICK_STAIRS, POLISHED_CALCITE_BRICK_WALL,

        PACKED_ICE_BRICKS, PACKED_ICE_BRICK_SLAB, PACKED_ICE_BRICK_STAIRS, PACKED_ICE_BRICK_WALL, CHISELED_PACKED_ICE,
        SNOW_BRICKS, SNOW_BRICK_SLAB, SNOW_BRICK_STAIRS, SNOW_BRICK_WALL,

        SULFUR_SLAB, SULFUR_STAIRS, SULFUR_WALL,
        POLISHED_SULFUR, POLISHED_SULFUR_SLAB, POLISHED_SULFUR_STAIRS, POLISHED_SULFUR_WALL,
        SULFUR_BRICKS, SULFUR_BRICK_SLAB, SULFUR_BRICK_STAIRS, SULFUR_BRICK_WALL, CHISELED_SULFUR,

        CINNABAR_SLAB, CINNABAR_STAIRS, CINNABAR_WALL,
        POLISHED_CINNABAR, POLISHED_CINNABAR_SLAB, POLISHED_CINNABAR_STAIRS, POLISHED_CINNABAR_WALL,
        CINNABAR_BRICKS, CINNABAR_BRICK_SLAB, CINNABAR_BRICK_STAIRS, CINNABAR_BRICK_WALL, CHISELED_CINNABAR
    )

    /**
     * The body is empty. A call only forces the object to initialize, which runs every register
     * call above, and later calls do nothing more because initialization happens once.
     */
    fun init() {
    }

    // The display name defaults to the registry name with each '_'-separated part title-cased
    private fun register(
        name: String,
        block: class_2248,
        fallback: class_1792,
        displayName: String = name.split('_').joinToString(" ") { part ->
            part.replaceFirstChar { it.titlecase() }
        }
    ): class_1792 = class_2378.method_10230(
        class_7923.field_41178,
        class_2960.method_60655("delta", name),
        CaveBlockItem(block, fallback, displayName)
    )
}

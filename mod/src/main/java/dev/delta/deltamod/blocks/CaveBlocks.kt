/*
 * Creates and registers the mod's cave and decorative building blocks as properties of one object,
 * so each block exists once and can be reached by name. Each property builds a block and passes it
 * to register, which files it under the "delta" namespace and returns the same instance with its
 * concrete type. Slabs, stairs, walls and the polished, brick and chiseled forms mostly take their
 * settings from a block declared earlier. Kotlin initializes object properties from top to bottom,
 * so each base must stay above everything derived from it. Registration happens once, when the
 * object is first touched, and init exists to trigger that.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.DeltaSounds

import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2378
import net.minecraft.class_2498
import net.minecraft.class_2960
import net.minecraft.class_3620
import net.minecraft.class_4970
import net.minecraft.class_7923

/**
 * Holds no mutable state. Every property is assigned exactly once during object initialization,
 * and the JVM never reruns that initialization, however often init or the properties are accessed.
 */
object CaveBlocks {

    /**
     * Settings are copied from an existing block with method_9630 and then given their own
     * class_3620 value and sound. The second argument is another block's state from method_9564.
     * The whole Sulfur family below reads SULFUR while the object initializes, so it must keep
     * this early position.
     */
    val SULFUR: SimpleDeltaBlock = register(
        "sulfur",
        SimpleDeltaBlock(
            class_4970.class_2251.method_9630(class_2246.field_10340)
                .method_31710(class_3620.field_16010)
                .method_9626(DeltaSounds.SULFUR),
            class_2246.field_10143.method_9564()
        )
    )

    /**
     * Built like SULFUR but with its own class_3620 value and sound. The Cinnabar family near the
     * end reads this property. If it were moved below them, they would see it before assignment
     * and pass null into the settings copy.
     */
    val CINNABAR: SimpleDeltaBlock = register(
        "cinnabar",
        SimpleDeltaBlock(
            class_4970.class_2251.method_9630(class_2246.field_10340)
                .method_31710(class_3620.field_16020)
                .method_9626(DeltaSounds.CINNABAR),
            class_2246.field_10328.method_9564()
        )
    )

    /**
     * These constructors take no arguments here, so any settings these blocks have come from
     * inside their own classes. That means their position in the object does not matter.
     */
    val POTENT_SULFUR: PotentSulfurBlock = register(
        "potent_sulfur", PotentSulfurBlock()
    )

    /** A sulfur spike — like pointed dripstone, but made of sulfur. */
    val SULFUR_SPIKE: CaveSpeleothemBlock = register(
        "sulfur_spike", CaveSpeleothemBlock(
            class_4970.class_2251.method_9630(class_2246.field_28048)
                .method_31710(class_3620.field_16010)
                .method_9626(DeltaSounds.SULFUR_SPIKE)
        )
    )

    /**
     * Every name string here is distinct. It becomes the path of the block's identifier under the
     * fixed "delta" namespace.
     */
    val ICICLE: CaveIcicleBlock = register("icicle", CaveIcicleBlock())

    val ICE_CRYSTAL: IceCrystalBlock = register("ice_crystal", IceCrystalBlock())

    val BRITTLE_ICE: BrittleIceBlock = register("brittle_ice", BrittleIceBlock())

    /**
     * Both arguments come from one existing block: its settings, unchanged, and its default state.
     */
    val PRISMARITE_BLOCK: SimpleDeltaBlock = register(
        "prismarite_block",
        SimpleDeltaBlock(
            class_4970.class_2251.method_9630(class_2246.field_27159),
            class_2246.field_27159.method_9564()
        )
    )

    /**
     * Copies an existing block's settings and overrides only the class_3620 value. That same
     * block's default state is the second argument.
     */
    val METEOR_BLOCK: SimpleDeltaBlock = register(
        "meteor_block",
        SimpleDeltaBlock(
            class_4970.class_2251.method_9630(class_2246.field_10092)
                .method_31710(class_3620.field_16014),
            class_2246.field_10092.method_9564()
        )
    )

    // --- Calcite family ---

    val CALCITE_PILLAR: SimpleDeltaPillarBlock = register(
        "calcite_pillar", SimpleDeltaPillarBlock(
            class_4970.class_2251.method_9630(class_2246.field_27114),
            class_2246.field_10437
        )
    )

    /**
     * The plain calcite slab, stairs and wall take an existing block rather than a mod block as
     * their settings source. The slab and wall route it through method_55226, while
     * SimpleDeltaStairBlock receives the block itself.
     */
    val CALCITE_SLAB: SimpleDeltaSlabBlock = register(
        "calcite_slab", slab(class_2246.field_27114, class_2246.field_10507)
    )

    val CALCITE_STAIRS: SimpleDeltaStairBlock = register(
        "calcite_stairs", SimpleDeltaStairBlock(class_2246.field_27114, class_2246.field_10216)
    )

    val CALCITE_WALL: SimpleDeltaWallBlock = register(
        "calcite_wall", wall(class_2246.field_27114, class_2246.field_10517)
    )

    /**
     * Declared ahead of its slab, stairs, wall and bricks because each of them reads this property
     * during initialization.
     */
    val POLISHED_CALCITE: SimpleDeltaBlock = register(
        "polished_calcite",
        SimpleDeltaBlock(
            class_4970.class_2251.method_9630(class_2246.field_27114),
            class_2246.field_10346.method_9564()
        )
    )

    /**
     * Expands to SimpleDeltaSlabBlock(method_55226(POLISHED_CALCITE), field_10412).
     */
    val POLISHED_CALCITE_SLAB: SimpleDeltaSlabBlock = register(
        "polished_calcite_slab", slab(POLISHED_CALCITE, class_2246.field_10412)
    )

    val POLISHED_CALCITE_STAIRS: SimpleDeltaStairBlock = register(
        "polished_calcite_stairs", SimpleDeltaStairBlock(POLISHED_CALCITE, class_2246.field_10310)
    )

    val POLISHED_CALCITE_WALL: SimpleDeltaWallBlock = register(
        "polished_calcite_wall", wall(POLISHED_CALCITE, class_2246.field_10517)
    )

    /**
     * Copies POLISHED_CALCITE with method_9630, not the method_55226 used by the sulfur and
     * cinnabar variants. The three brick shapes below then derive from this block.
     */
    val POLISHED_CALCITE_BRICKS: SimpleDeltaBlock = register(
        "polished_calcite_bricks", SimpleDeltaBlock(
            class_4970.class_2251.method_9630(POLISHED_CALCITE),
            class_2246.field_23868.method_9564()
        )
    )

    val POLISHED_CALCITE_BRICK_SLAB: SimpleDeltaSlabBlock = register(
        "polished_calcite_brick_slab", slab(POLISHED_CALCITE_BRICKS, class_2246.field_10237)
    )

    val POLISHED_CALCITE_BRICK_STAIRS: SimpleDeltaStairBlock = register(
        "polished_calcite_brick_stairs",
        SimpleDeltaStairBlock(POLISHED_CALCITE_BRICKS, class_2246.field_10451)
    )

    /**
     * Shares fallback field_10517 with CALCITE_WALL, POLISHED_CALCITE_WALL and SNOW_BRICK_WALL, so
     * one source block backs all four walls.
     */
    val POLISHED_CALCITE_BRICK_WALL: SimpleDeltaWallBlock = register(
        "polished_calcite_brick_wall", wall(POLISHED_CALCITE_BRICKS, class_2246.field_10517)
    )

    // --- Packed Ice Bricks family ---

    val PACKED_ICE_BRICKS: SimpleDeltaBlock = register(
        "packed_ice_bricks", SimpleDeltaBlock(
            class_4970.class_2251.method_9630(class_2246.field_10225)
                .method_29292()
                .method_9628(0.6f)
                .method_9626(DeltaSounds.PACKED_ICE),
            class_2246.field_10225.method_9564()
        )
    )

    /**
     * PACKED_ICE_BRICKS, declared just above, adds method_29292, method_9628(0.6f) and its own
     * sound to copied settings. This slab, the stairs and the wall derive from that adjusted block
     * rather than from the original.
     */
    val PACKED_ICE_BRICK_SLAB: SimpleDeltaSlabBlock = register(
        "packed_ice_brick_slab", slab(PACKED_ICE_BRICKS, class_2246.field_10236)
    )

    val PACKED_ICE_BRICK_STAIRS: SimpleDeltaStairBlock = register(
        "packed_ice_brick_stairs",
        SimpleDeltaStairBlock(PACKED_ICE_BRICKS, class_2246.field_10190)
    )

    val PACKED_ICE_BRICK_WALL: SimpleDeltaWallBlock = register(
        "packed_ice_brick_wall", wall(PACKED_ICE_BRICKS, class_2246.field_10530)
    )

    /**
     * Copies the settings of PACKED_ICE_BRICKS but uses the same field_10225 default state as that
     * block, so the two share their second argument.
     */
    val CHISELED_PACKED_ICE: SimpleDeltaBlock = register(
        "chiseled_packed_ice", SimpleDeltaBlock(
            class_4970.class_2251.method_9630(PACKED_ICE_BRICKS),
            class_2246.field_10225.method_9564()
        )
    )

    // --- Snow Bricks family ---

    val SNOW_BRICKS: SimpleDeltaBlock = register(
        "snow_bricks", SimpleDeltaBlock(
            class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_16022)
                .method_29292()
                .method_9632(0.6f)
                .method_9626(class_2498.field_11548),
            class_2246.field_10491.method_9564()
        )
    )

    /**
     * SNOW_BRICKS starts from method_9637 instead of copying a block, so its class_3620 value,
     * method_29292, method_9632(0.6f) and class_2498 sound are all set explicitly. The shapes
     * below derive from it.
     */
    val SNOW_BRICK_SLAB: SimpleDeltaSlabBlock = register(
        "snow_brick_slab", slab(SNOW_BRICKS, class_2246.field_10601)
    )

    val SNOW_BRICK_STAIRS: SimpleDeltaStairBlock = register(
        "snow_brick_stairs", SimpleDeltaStairBlock(SNOW_BRICKS, class_2246.field_10245)
    )

    val SNOW_BRICK_WALL: SimpleDeltaWallBlock = register(
        "snow_brick_wall", wall(SNOW_BRICKS, class_2246.field_10517)
    )

    // --- Sulfur family ---

    val SULFUR_SLAB: SimpleDeltaSlabBlock = register(
        "sulfur_slab", slab(SULFUR, class_2246.field_10007)
    )

    /**
     * Stairs receive SULFUR directly. Only slab and wall wrap their base in method_55226.
     */
    val SULFUR_STAIRS: SimpleDeltaStairBlock = register(
        "sulfur_stairs", SimpleDeltaStairBlock(SULFUR, class_2246.field_10142)
    )

    /**
     * Shares fallback field_10630 with POLISHED_SULFUR_WALL.
     */
    val SULFUR_WALL: SimpleDeltaWallBlock = register(
        "sulfur_wall", wall(SULFUR, class_2246.field_10630)
    )

    /**
     * The polished, brick and chiseled sulfur forms all derive settings from SULFUR through
     * method_55226. They differ only in the default state passed as the second argument.
     */
    val POLISHED_SULFUR: SimpleDeltaBlock = register(
        "polished_sulfur", SimpleDeltaBlock(
            class_4970.class_2251.method_55226(SULFUR),
            class_2246.field_10467.method_9564()
        )
    )

    val POLISHED_SULFUR_SLAB: SimpleDeltaSlabBlock = register(
        "polished_sulfur_slab", slab(POLISHED_SULFUR, class_2246.field_10262)
    )

    val POLISHED_SULFUR_STAIRS: SimpleDeltaStairBlock = register(
        "polished_sulfur_stairs", SimpleDeltaStairBlock(POLISHED_SULFUR, class_2246.field_10549)
    )

    val POLISHED_SULFUR_WALL: SimpleDeltaWallBlock = register(
        "polished_sulfur_wall", wall(POLISHED_SULFUR, class_2246.field_10630)
    )

    /**
     * Declared before its slab, stairs and wall for the same ordering reason as POLISHED_SULFUR.
     */
    val SULFUR_BRICKS: SimpleDeltaBlock = register(
        "sulfur_bricks", SimpleDeltaBlock(
            class_4970.class_2251.method_55226(SULFUR),
            class_2246.field_10462.method_9564()
        )
    )

    val SULFUR_BRICK_SLAB: SimpleDeltaSlabBlock = register(
        "sulfur_brick_slab", slab(SULFUR_BRICKS, class_2246.field_10064)
    )

    val SULFUR_BRICK_STAIRS: SimpleDeltaStairBlock = register(
        "sulfur_brick_stairs", SimpleDeltaStairBlock(SULFUR_BRICKS, class_2246.field_10012)
    )

    val SULFUR_BRICK_WALL: SimpleDeltaWallBlock = register(
        "sulfur_brick_wall", wall(SULFUR_BRICKS, class_2246.field_10001)
    )

    /**
     * Not a base for any other block here, so its position only needs to follow SULFUR.
     */
    val CHISELED_SULFUR: SimpleDeltaBlock = register(
        "chiseled_sulfur", SimpleDeltaBlock(
            class_4970.class_2251.method_55226(SULFUR),
            class_2246.field_10292.method_9564()
        )
    )

    // --- Cinnabar family ---

    val CINNABAR_SLAB: SimpleDeltaSlabBlock = register(
        "cinnabar_slab", slab(CINNABAR, class_2246.field_10478)
    )

    val CINNABAR_STAIRS: SimpleDeltaStairBlock = register(
        "cinnabar_stairs", SimpleDeltaStairBlock(CINNABAR, class_2246.field_10497)
    )

    val CINNABAR_WALL: SimpleDeltaWallBlock = register(
        "cinnabar_wall", wall(CINNABAR, class_2246.field_10311)
    )

    /**
     * Mirrors POLISHED_SULFUR, deriving from CINNABAR instead.
     */
    val POLISHED_CINNABAR: SimpleDeltaBlock = register(
        "polished_cinnabar", SimpleDeltaBlock(
            class_4970.class_2251.method_55226(CINNABAR),
            class_2246.field_10289.method_9564()
        )
    )

    val POLISHED_CINNABAR_SLAB: SimpleDeltaSlabBlock = register(
        "polished_cinnabar_slab", slab(POLISHED_CINNABAR, class_2246.field_10329)
    )

    val POLISHED_CINNABAR_STAIRS: SimpleDeltaStairBlock = register(
        "polished_cinnabar_stairs", SimpleDeltaStairBlock(POLISHED_CINNABAR, class_2246.field_10435)
    )

    val POLISHED_CINNABAR_WALL: SimpleDeltaWallBlock = register(
        "polished_cinnabar_wall", wall(POLISHED_CINNABAR, class_2246.field_10072)
    )

    /**
     * Read by the three brick shapes below, so it must stay above them.
     */
    val CINNABAR_BRICKS: SimpleDeltaBlock = register(
        "cinnabar_bricks", SimpleDeltaBlock(
            class_4970.class_2251.method_55226(CINNABAR),
            class_2246.field_9986.method_9564()
        )
    )

    /**
     * Passes the same fallback blocks as CINNABAR_SLAB. The stairs and wall below likewise repeat
     * the fallbacks of the plain cinnabar stairs and wall.
     */
    val CINNABAR_BRICK_SLAB: SimpleDeltaSlabBlock = register(
        "cinnabar_brick_slab", slab(CINNABAR_BRICKS, class_2246.field_10478)
    )

    val CINNABAR_BRICK_STAIRS: SimpleDeltaStairBlock = register(
        "cinnabar_brick_stairs", SimpleDeltaStairBlock(CINNABAR_BRICKS, class_2246.field_10497)
    )

    val CINNABAR_BRICK_WALL: SimpleDeltaWallBlock = register(
        "cinnabar_brick_wall", wall(CINNABAR_BRICKS, class_2246.field_10311)
    )

    /**
     * The last block created. ALL, which lists every block, is declared after it and would hold
     * nulls for any block moved below it.
     */
    val CHISELED_CINNABAR: SimpleDeltaBlock = register(
        "chiseled_cinnabar", SimpleDeltaBlock(
            class_4970.class_2251.method_55226(CINNABAR),
            class_2246.field_23866.method_9564()
        )
    )

    /**
     * Any call reaches the object and so runs every initializer above in declaration order.
     * Repeated calls do nothing further.
     */
    fun init() { /* calling this forces object initialization, which registers the blocks */ }

    /**
     * Derives settings from base through method_55226 and passes fallback through unchanged. base
     * must already be assigned, which the declaration order ensures.
     */
    private fun slab(base: class_2248, fallback: class_2248): SimpleDeltaSlabBlock =
        SimpleDeltaSlabBlock(class_4970.class_2251.method_55226(base), fallback)

    /**
     * Same derivation as slab, with method_51369 applied to the derived settings before the wall
     * is built.
     */
    private fun wall(base: class_2248, fallback: class_2248): SimpleDeltaWallBlock =
        SimpleDeltaWallBlock(class_4970.class_2251.method_55226(base).method_51369(), fallback)

    /** All blocks registered here. */
    val ALL: List<class_2248> = listOf(
        SULFUR, CINNABAR, POTENT_SULFUR, SULFUR_SPIKE, ICICLE, ICE_CRYSTAL, BRITTLE_ICE,
        PRISMARITE_BLOCK, METEOR_BLOCK,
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
     * Registers block in class_7923.field_41175 under class_2960.method_60655("delta", name) and
     * returns it typed as T. For example, "sulfur_slab" becomes delta:sulfur_slab, and the
     * property keeps the SimpleDeltaSlabBlock type instead of class_2248.
     */
    private fun <T : class_2248> register(name: String, block: T): T =
        class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("delta", name), block)
}

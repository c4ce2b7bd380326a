/*
 * Registers seven cave blocks in class_7923.field_41175 under the delta namespace the first time
 * the object is touched. It keeps a typed reference to each block and the ALL list. Calling the
 * empty init() is enough to run every registration, and only once, since Kotlin runs an object's
 * initializer on first access.
 */
package dev.delta.deltamod.blocks

import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2378
import net.minecraft.class_2960
import net.minecraft.class_3620
import net.minecraft.class_4970
import net.minecraft.class_7923

object CaveBlocks {
    val SULFUR: SimpleDeltaBlock
    val CINNABAR: SimpleDeltaBlock
    val POTENT_SULFUR: PotentSulfurBlock
    val SULFUR_SPIKE: CaveSpeleothemBlock
    val ICICLE: CaveIcicleBlock
    val ICE_CRYSTAL: IceCrystalBlock
    val BRITTLE_ICE: BrittleIceBlock
    val ALL: List<class_2248>

    init {
        // The two plain stones copy class_2246.field_10340's settings and change only the map
        // color; the second argument is another block's default state.
        SULFUR = register(
            "sulfur",
            SimpleDeltaBlock(
                class_4970.class_2251.method_9630(class_2246.field_10340).method_31710(class_3620.field_16010),
                class_2246.field_10143.method_9564(),
            ),
        )
        CINNABAR = register(
            "cinnabar",
            SimpleDeltaBlock(
                class_4970.class_2251.method_9630(class_2246.field_10340).method_31710(class_3620.field_16020),
                class_2246.field_10328.method_9564(),
            ),
        )
        POTENT_SULFUR = register("potent_sulfur", PotentSulfurBlock())
        SULFUR_SPIKE = register(
            "sulfur_spike",
            CaveSpeleothemBlock(
                class_4970.class_2251.method_9630(class_2246.field_28048).method_31710(class_3620.field_16010),
            ),
        )
        ICICLE = register("icicle", CaveIcicleBlock())
        ICE_CRYSTAL = register("ice_crystal", IceCrystalBlock())
        BRITTLE_ICE = register("brittle_ice", BrittleIceBlock())
        // Built last, after every field has been assigned.
        ALL = listOf(SULFUR, CINNABAR, POTENT_SULFUR, SULFUR_SPIKE, ICICLE, ICE_CRYSTAL, BRITTLE_ICE)
    }

    /**
     * Returns the block it was given, so each field keeps its subclass type.
     */
    private fun <T : class_2248> register(name: String, block: T): T =
        class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("delta", name), block)

    fun init() = Unit
}

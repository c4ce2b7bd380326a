/*
 * The mod's particle types, each a simple type without options registered under the "delta"
 * namespace as the object initializes. Blocks show them (copper torch flames, falling pale oak and
 * poplar leaves, fireflies, sulfur bubbles and geysers) and the client binds a factory to each.
 */
package dev.delta.deltamod.particle

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes
import net.minecraft.class_2378
import net.minecraft.class_2400
import net.minecraft.class_2960
import net.minecraft.class_7923

object DeltaParticles {
    val COPPER_FIRE_FLAME: class_2400 = register("copper_fire_flame")
    val PALE_OAK_LEAVES: class_2400 = register("pale_oak_leaves")
    val RED_POPLAR_LEAVES: class_2400 = register("red_poplar_leaves")
    val ORANGE_POPLAR_LEAVES: class_2400 = register("orange_poplar_leaves")
    val YELLOW_POPLAR_LEAVES: class_2400 = register("yellow_poplar_leaves")
    val FIREFLY: class_2400 = register("firefly")
    val SULFUR_BUBBLES: class_2400 = register("sulfur_bubbles")
    val NOXIOUS_GAS: class_2400 = register("noxious_gas")
    val NOXIOUS_GAS_CLOUD: class_2400 = register("noxious_gas_cloud")
    val GEYSER: class_2400 = register("geyser")
    val GEYSER_BASE: class_2400 = register("geyser_base")
    val GEYSER_POOF: class_2400 = register("geyser_poof")
    val GEYSER_PLUME: class_2400 = register("geyser_plume")

    /** Touches the object, so its particle types are registered. */
    fun init() {}

    private fun register(name: String): class_2400 =
        class_2378.method_10230(class_7923.field_41180, class_2960.method_60655("delta", name), FabricParticleTypes.simple())
}

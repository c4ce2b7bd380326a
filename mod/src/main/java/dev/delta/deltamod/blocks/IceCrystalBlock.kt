/*
 * Defines an ice crystal that reuses the vanilla cluster block's facing-based shape with height 7
 * and inset 3. It copies its settings from one vanilla block but overrides the map colour, sets
 * light to 4 and uses its own sound group. Every state maps to that vanilla block, with both
 * cluster properties carried over so the fallback keeps its orientation and water.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.DeltaSounds
import dev.delta.deltamod.ditto.DittoBlock
import net.minecraft.class_1937
import net.minecraft.class_2246
import net.minecraft.class_2338
import net.minecraft.class_2680
import net.minecraft.class_3419
import net.minecraft.class_3620
import net.minecraft.class_4970
import net.minecraft.class_5542
import net.minecraft.class_5819

/**
 * Cluster-shaped ice crystal with a light level of 4 and an occasional ambient sound,
 * falling back to the vanilla cluster with the same facing and waterlogging.
 */
class IceCrystalBlock : class_5542(
    /* height = */ 7.0f,
    /* aabbOffset = */ 3.0f,
    /* properties = */ class_4970.class_2251.method_9630(class_2246.field_27161)
        .method_31710(class_3620.field_16016).method_9631 { 4 }.method_9626(DeltaSounds.ICE_CRYSTAL),
), DittoBlock {
    override fun getVanillaBlockState(state: class_2680): class_2680 =
        class_2246.field_27161.method_9564()
            .method_11657(
                class_5542.field_27087,
                state.method_11654(class_5542.field_27087),
            )
            .method_11657(
                class_5542.field_27086,
                state.method_11654(class_5542.field_27086),
            )

    override fun method_9496(state: class_2680, level: class_1937, pos: class_2338, random: class_5819) {
        // The ambient sound plays only when a 1-in-250 draw hits 0 and the block directly below is
        // one particular vanilla block; the random check runs first, so the world lookup is
        // usually skipped.
        if (random.method_43048(250) == 0 && level.method_8320(pos.method_10074()).method_27852(class_2246.field_10225)) {
            level.method_8486(
                pos.method_10263().toDouble(), pos.method_10264().toDouble(), pos.method_10260().toDouble(),
                DeltaSounds.ICE_CRYSTAL_AMBIENT, class_3419.field_15256, 1.0f, 1.0f, false
            )
        }
    }
}

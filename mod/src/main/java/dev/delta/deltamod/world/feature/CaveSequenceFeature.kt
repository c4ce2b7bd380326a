/*
 * Places a list of the mod's unconfigured cave features one after another at the same origin, in
 * the listed order, so a single placement can grow, for example, a pool and then spikes around it.
 * It counts as placed when any of them placed.
 */
package dev.delta.deltamod.world.feature

import com.mojang.serialization.Codec
import java.util.Optional

import net.minecraft.class_2960
import net.minecraft.class_3031
import net.minecraft.class_3037
import net.minecraft.class_3111
import net.minecraft.class_5821
import net.minecraft.class_7923

class CaveSequenceFeature : class_3031<CaveSequenceFeature.Configuration>(Configuration.CODEC) {
    /** the ids of the features to place, in order */
    class Configuration(val features: List<class_2960>) : class_3037 {
        companion object {
            val CODEC: Codec<Configuration> = class_2960.field_25139.listOf().xmap(::Configuration, Configuration::features)
        }
    }

    override fun method_13151(context: class_5821<Configuration>): Boolean {
        var placed = false
        for (id in context.method_33656().features) {
            @Suppress("UNCHECKED_CAST")
            val feature = class_7923.field_41144.method_10223(id) as? class_3031<class_3111> ?: continue
            placed = feature.method_13151(
                class_5821(Optional.empty(), context.method_33652(), context.method_33653(), context.method_33654(), context.method_33655(), class_3111.field_24894),
            ) || placed
        }
        return placed
    }
}

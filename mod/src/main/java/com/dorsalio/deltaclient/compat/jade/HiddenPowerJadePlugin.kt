/*
 * Shows a wild Pokémon's IVs, nature and ability in Jade's entity tooltip, using data held by
 * WildPokemonInspection. The plugin registers one provider for PokemonEntity. Each time a tooltip
 * is built, it fetches a still-fresh inspection matching the entity's UUID and appends three
 * lines.
 */
package com.dorsalio.deltaclient.compat.jade

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import net.minecraft.class_2561
import net.minecraft.class_2960
import snownee.jade.api.EntityAccessor
import snownee.jade.api.IEntityComponentProvider
import snownee.jade.api.ITooltip
import snownee.jade.api.IWailaClientRegistration
import snownee.jade.api.IWailaPlugin
import snownee.jade.api.config.IPluginConfig

class HiddenPowerJadePlugin : IWailaPlugin {
    override fun registerClient(registration: IWailaClientRegistration) {
        registration.registerEntityComponent(Provider, PokemonEntity::class.java)
    }

    private object Provider : IEntityComponentProvider {
        override fun getUid(): class_2960 = class_2960.method_60655("deltaclient", "hidden_power")

        override fun appendTooltip(tooltip: ITooltip, accessor: EntityAccessor, config: IPluginConfig) {
            val entity = accessor.entity as? PokemonEntity ?: return
            // Only wild (unowned) Pokémon are inspected
            if (entity.method_6139() != null) return
            // Null unless an inspection for this exact UUID arrived in the last 850 ms, so the
            // tooltip gets nothing extra.
            val scan = WildPokemonInspection.view(entity.method_5667()) ?: return
            val stats = listOf("HP", "Atk", "Def", "SpA", "SpD", "Spe")
            // zip pairs labels with scan.ivs in order and stops at the shorter list; for example,
            // ivs [31, 0, …] give "HP 31  Atk 0 …".
            tooltip.add(class_2561.method_43470(stats.zip(scan.ivs).joinToString("  ") { (stat, iv) -> "$stat $iv" }))
            // Nature and ability are added as translation keys, so they render in the client's
            // language.
            tooltip.add(class_2561.method_43470("Nature: ").method_10852(class_2561.method_43471("cobblemon.nature.${scan.nature.method_12832()}")))
            tooltip.add(class_2561.method_43470("Ability: ").method_10852(class_2561.method_43471("cobblemon.ability.${scan.ability}")))
        }
    }
}

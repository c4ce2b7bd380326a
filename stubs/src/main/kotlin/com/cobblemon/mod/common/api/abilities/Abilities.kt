// Stand-in for Cobblemon's ability registry: only the members this mod calls. It holds the
// abilities the host registers; Cobblemon loads them from its data.
package com.cobblemon.mod.common.api.abilities

object Abilities {
    private val byName = LinkedHashMap<String, AbilityTemplate>()

    /** Registers an ability (the host's part). */
    fun register(ability: AbilityTemplate): AbilityTemplate = ability.also { byName[it.name.lowercase()] = it }

    /** The ability with this name, or null. */
    fun get(name: String): AbilityTemplate? = byName[name.lowercase()]

    /** Every ability. */
    fun all(): Collection<AbilityTemplate> = byName.values.toList()
}

/** An ability: its name and the lang keys of its display name and description. */
class AbilityTemplate(
    val name: String,
    val displayName: String = "cobblemon.ability.$name",
    val description: String = "cobblemon.ability.$name.desc",
)

// Stand-in for Cobblemon's PropertiesCompletionProvider (completes Pokémon property keys and
// values): only the members this mod calls. It completes the keys and values the host registers.
package com.cobblemon.mod.common.pokemon.properties

import com.mojang.brigadier.suggestion.Suggestions
import com.mojang.brigadier.suggestion.SuggestionsBuilder
import java.util.concurrent.CompletableFuture

object PropertiesCompletionProvider {
    private val values = LinkedHashMap<String, Collection<String>>()

    /** Registers a key and its values (the host's part). */
    fun register(key: String, keyValues: Collection<String>) {
        values[key] = keyValues
    }

    /** Every property key. */
    fun keys(): Collection<String> = values.keys.toList()

    /** The values of the key that start with what is typed. */
    fun suggestValues(key: String, currentValue: String, builder: SuggestionsBuilder): CompletableFuture<Suggestions> {
        values[key]?.filter { it.startsWith(currentValue) }?.forEach { builder.suggest(it) }
        return builder.buildFuture()
    }
}

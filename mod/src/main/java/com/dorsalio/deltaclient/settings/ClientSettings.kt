/*
 * Holds a replaceable map of string settings that callers read as booleans, where apply swaps in a
 * copied snapshot, clear empties it, and reads see whichever whole map was last assigned.
 */
package com.dorsalio.deltaclient.settings

/**
 * Client settings held as a string snapshot, looked up by key.
 */
object ClientSettings {
    const val BATTLE_MINIMAP = "battle_minimap"
    const val HIDE_SHOULDER_POKEMON = "hide_shoulder_pokemon"
    const val HIDE_PASTURE_POKEMON_ON_MAPS = "hide_pasture_pokemon_on_maps"

    /**
     * Volatile so a map assigned on one thread is visible to readers on others.
     */
    @Volatile
    private var values: Map<String, String> = emptyMap()

    fun apply(snapshot: Map<String, String>) {
        values = snapshot.toMap()
    }

    fun clear() {
        values = emptyMap()
    }

    /**
     * Only exactly "true" or "false" parse; a missing key, "TRUE" or "1" all return the fallback.
     */
    fun bool(key: String, fallback: Boolean): Boolean =
        values[key]?.toBooleanStrictOrNull() ?: fallback
}

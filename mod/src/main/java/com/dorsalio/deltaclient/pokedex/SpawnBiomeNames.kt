/*
 * Turns each spawn selector into zero or more display names, then merges the lists, drops empty
 * strings, removes names that differ only in case and sorts them case-insensitively. Selectors
 * starting with '#' expand to every keyed biome that registry returns for that tag. Selectors
 * containing ':' give one name, but only when registry?.method_10250 is true. Any other selector
 * is kept as text. A failed lookup, including a null registry, adds the placeholder, which the
 * dedupe keeps to a single entry.
 */
package com.dorsalio.deltaclient.pokedex

import net.minecraft.class_1959
import net.minecraft.class_2378
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_6862
import net.minecraft.class_7924

/**
 * Resolves Cobblemon's spawn-biome selectors - `#tag`, `namespace:biome` or a plain phrase - into
 * the readable biome names of the current registry.
 */
object SpawnBiomeNames {
    /**
     * Several failing selectors still show this only once, because of distinctBy.
     */
    private const val UNAVAILABLE = "Biome list unavailable"

    fun resolve(selectors: List<String>, registry: class_2378<class_1959>?): List<String> =
        selectors
            .flatMap { selector ->
                if (selector.startsWith('#')) {
                    // A failed parse, a null registry or a missing tag falls through to the
                    // placeholder. A tag that is found but whose holders all lack keys yields an
                    // empty list instead, since mapNotNull never returns null.
                    class_2960.method_12829(selector.substring(1))
                        ?.let { class_6862.method_40092(class_7924.field_41236, it) }
                        ?.let { registry?.method_40266(it)?.orElse(null) }
                        ?.mapNotNull { holder ->
                            val biomeKey = holder.method_40230().orElse(null)
                            biomeKey?.method_29177()?.let { biomeName(it) }
                        }
                        ?: listOf(UNAVAILABLE)
                } else if (':' in selector) {
                    // Unlike the tag branch, the whole selector is passed, colon included.
                    class_2960
                        .method_12829(selector)
                        ?.takeIf { registry?.method_10250(it) == true }
                        ?.let { listOf(biomeName(it)) }
                        ?: listOf(UNAVAILABLE)
                } else {
                    // Plain phrases are shown as written, minus a leading "In ".
                    listOf(selector.removePrefix("In ").trim())
                }
            }.filter { it.isNotEmpty() }
            // Drops names that differ only in case.
            .distinctBy { it.lowercase() }
            .sortedWith(String.CASE_INSENSITIVE_ORDER)

    private fun biomeName(id: class_2960): String {
        // Example: a path of "cold/snowy_taiga" becomes "Snowy Taiga". Both '_' and '-' split
        // words.
        val englishFallback = id.method_12832()
            .substringAfterLast('/')
            .split('_', '-')
            .joinToString(" ") { word -> word.replaceFirstChar { it.titlecase() } }
        // The fallback is used with the key built from method_42093("biome"), and .string gives
        // the final text.
        return class_2561.method_48321(id.method_42093("biome"), englishFallback).string
    }
}

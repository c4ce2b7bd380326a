/*
 * Turns a compact text id into an item stack or a display label. parse splits the string; stack
 * resolves the item from the registry and attaches the optional model-data and name components;
 * displayName prefers the parsed name, then the stack's name, then a label built from the id.
 * Unknown or blank ids produce the empty stack rather than an error.
 */
package com.dorsalio.deltaclient.util

import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_7923
import net.minecraft.class_9280
import net.minecraft.class_9334

/**
 * Parse + build item ids in the form:
 *
 * ```
 * registryId                          → item, no customModelData, no name
 * registryId#customModelData          → item + CUSTOM_MODEL_DATA component
 * registryId#customModelData#name     → item + CUSTOM_MODEL_DATA + CUSTOM_NAME
 * ```
 *
 * `#` is the separator.
 */
object ItemIds {
    data class Parsed(
        val registryId: String,
        val customModelData: Int?,
        val name: String?,
    )

    fun parse(raw: String): Parsed {
        /**
         * The limit keeps any further separators inside the name, so example:gem#5#a#b gives the
         * name a#b.
         */
        val parts = raw.split('#', limit = 3)
        val registryId = parts[0].trim()
        /**
         * A non-numeric middle part becomes null without affecting the name, so
         * example:gem#x#Shiny still gets the name Shiny.
         */
        val cmd = parts.getOrNull(1)?.trim()?.toIntOrNull()
        val name = parts.getOrNull(2)?.trim()?.takeIf { it.isNotEmpty() }
        return Parsed(registryId, cmd, name)
    }

    fun stack(raw: String): class_1799 {
        if (raw.isBlank()) return class_1799.field_8037
        val parsed = parse(raw)

        val item: class_1792 =
            runCatching {
                // A malformed id throws and is caught; both that and a null lookup fall back to
                // field_8162, which the next check turns into the empty stack.
                class_7923.field_41178.method_10223(class_2960.method_60654(parsed.registryId))
            }.getOrNull() ?: class_1802.field_8162

        if (item == class_1802.field_8162) return class_1799.field_8037

        val stack = class_1799(item)

        parsed.customModelData?.let { cmd ->
            stack.method_57379(class_9334.field_49637, class_9280(cmd))
        }

        parsed.name?.let { name ->
            stack.method_57379(class_9334.field_49631, class_2561.method_43470(name))
        }

        return stack
    }

    fun displayName(raw: String): String {
        val parsed = parse(raw)
        // An explicit name is returned without any registry lookup.
        parsed.name?.let { return it }
        val stack = stack(raw)
        if (stack.method_7960()) {
            // Fallback label for unresolved ids: example:blue_gem becomes Blue gem, with only the
            // first letter capitalised.
            return parsed.registryId.substringAfter(':').replace('_', ' ').replaceFirstChar { it.uppercase() }
        }
        return stack.method_7964().string
    }
}

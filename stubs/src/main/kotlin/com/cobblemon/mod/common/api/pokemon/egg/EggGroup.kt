// Stand-in for Cobblemon's EggGroup enum: only what this mod calls (valueOf and name). No part of
// the mod names a group, so the enum has no constants and valueOf refuses every name.
package com.cobblemon.mod.common.api.pokemon.egg

enum class EggGroup {
    ;

    companion object {
        /** The group with this id, or null. */
        fun fromIdentifier(identifier: String): EggGroup? = entries.firstOrNull { it.name.equals(identifier, ignoreCase = true) }
    }
}

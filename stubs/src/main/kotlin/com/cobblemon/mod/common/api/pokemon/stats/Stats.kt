// Stand-in for Cobblemon's Stats (the battle stats): only the constants this mod names.
package com.cobblemon.mod.common.api.pokemon.stats

enum class Stats {
    HP,
    ATTACK,
    DEFENCE,
    SPECIAL_ATTACK,
    SPECIAL_DEFENCE,
    SPEED,
    EVASION,
    ACCURACY,
}

// Stand-in for Cobblemon's Stats: only the members this mod calls.
package com.cobblemon.mod.common.api.pokemon.stats

enum class Stats {
    HP, ATTACK, DEFENCE, SPECIAL_ATTACK, SPECIAL_DEFENCE, SPEED, EVASION, ACCURACY
}

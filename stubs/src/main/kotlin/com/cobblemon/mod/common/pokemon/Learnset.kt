// Stand-in for Cobblemon's Learnset (the moves a form learns, by level, TM and egg): only the
// members this mod calls.
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.api.moves.MoveTemplate

class Learnset {
    val levelUpMoves = mutableMapOf<Int, MutableList<MoveTemplate>>()
    val tmMoves = mutableListOf<MoveTemplate>()
    val eggMoves = mutableListOf<MoveTemplate>()
}

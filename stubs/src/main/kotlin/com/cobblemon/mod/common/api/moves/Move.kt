// Stand-in for Cobblemon's Move (a move a Pokémon knows): only the members this mod calls.
package com.cobblemon.mod.common.api.moves

class Move(val template: MoveTemplate) {
    /** The move's name (its template's). */
    val name: String get() = template.name
}

/*
 * Maps a bot id to its Connect 4 AI constructor; an unknown id gives null.
 */
package com.dorsalio.deltaclient.games.connect4

object C4Bots {
    fun byId(id: String): (() -> C4Ai)? =
        when (id) {
            "morrigan" -> ::HexManiacMorriganC4
            "blanche" -> ::AceTrainerBlancheC4
            "joey" -> ::YoungsterJoeyC4
            else -> null
        }
}

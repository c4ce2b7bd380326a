package com.dorsalio.deltaclient.games.battleship

/** Bot ids → a factory for a fresh AI. */
object BsBots {
    /**
     * Each call of the returned factory makes a new AI; unknown ids return null.
     */
    fun byId(id: String): (() -> BsAi)? = when (id) {
        "morrigan" -> ::HexManiacMorriganBs
        "blanche" -> ::AceTrainerBlancheBs
        "joey" -> ::YoungsterJoeyBs
        else -> null
    }
}

/*
 * Holds the fixed list of selectable opponents and a lookup by id. Each entry pairs a difficulty
 * from 1 to 3 with a lambda that constructs a new AI object on every call, plus two or three taunt
 * lines for every UnoTaunt value.
 */
package com.dorsalio.deltaclient.games.uno

object UnoTrainers {
    /**
     * Entries are in ascending difficulty; a second entry reusing an id would never be returned by
     * byId, since find stops at the first match.
     */
    val ROSTER = listOf(
        UnoTrainer("joey", "Youngster Joey", 1, "textures/gui/uno/skins/joey.png", { YoungsterJoey() },
            mapOf(
                UnoTaunt.PLAYS_DRAW to listOf("Take that!", "Gotcha!", "Heh heh!"),
                UnoTaunt.GOT_DRAWN_ON to listOf("Hey! No fair!", "Aw, come on!", "My Rattata wouldn't stand for this!"),
                UnoTaunt.ONE_LEFT to listOf("UNO!! Wait, do I say that?", "One left! One left!"),
                UnoTaunt.WIN to listOf("Top percentage!!", "I did it! Just like my Rattata!"),
                UnoTaunt.LOSE to listOf("Aw, man...", "Best two out of three?!"))),
        UnoTrainer("morrigan", "Hex Maniac Morrigan", 2, "textures/gui/uno/skins/morrigan.png", { HexManiacMorrigan() },
            mapOf(
                UnoTaunt.PLAYS_DRAW to listOf("Hehehe... suffer~", "The cards hunger.", "Drink deep~"),
                UnoTaunt.GOT_DRAWN_ON to listOf("Ooh... I *like* this pain...", "More. MORE.", "A curse for a curse~"),
                UnoTaunt.ONE_LEFT to listOf("One little card left...", "The spirits say soon~"),
                UnoTaunt.WIN to listOf("The cards whispered to me~", "It was foretold. Hehehe."),
                UnoTaunt.LOSE to listOf("Curses...", "The spirits lied to me..."))),
        UnoTrainer("blanche", "Ace Trainer Blanche", 3, "textures/gui/uno/skins/blanche.png", { AceTrainerBlanche() },
            mapOf(
                UnoTaunt.PLAYS_DRAW to listOf("Calculated.", "You held nothing better."),
                UnoTaunt.GOT_DRAWN_ON to listOf("An acceptable loss.", "Noted."),
                UnoTaunt.ONE_LEFT to listOf("Endgame.", "Check."),
                UnoTaunt.WIN to listOf("As expected.", "The math was never in your favor."),
                UnoTaunt.LOSE to listOf("...recalibrating.", "A statistical anomaly."))))

    /**
     * Returns null when no trainer matches, and the comparison is case-sensitive, so "Joey" gives
     * null while "joey" gives Youngster Joey.
     */
    fun byId(id: String) = ROSTER.find { it.id == id }
}

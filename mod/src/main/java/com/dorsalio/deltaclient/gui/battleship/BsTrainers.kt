/*
 * Holds the battleship trainer roster: each entry pairs a seat identity fetched from UnoTrainers
 * with a factory for that trainer's battleship AI and a pool of lines keyed by Mood. ROSTER is
 * built once, when the object is first touched, and byId searches it. Identity fields are read
 * through from the UnoTrainer on every access rather than stored here, so the roster and the Uno
 * trainer table stay in step.
 */
package com.dorsalio.deltaclient.gui.battleship

import com.dorsalio.deltaclient.games.battleship.AceTrainerBlancheBs
import com.dorsalio.deltaclient.games.battleship.BsAi
import com.dorsalio.deltaclient.games.battleship.HexManiacMorriganBs
import com.dorsalio.deltaclient.games.battleship.YoungsterJoeyBs
import com.dorsalio.deltaclient.games.uno.UnoTrainer
import com.dorsalio.deltaclient.games.uno.UnoTrainers

/**
 * Client-side identity + banter table for the battleship trainers. Pairs an
 * [UnoTrainer] (the shared seat identity — name + skin) with the game's [BsAi]
 * factory and the battleship-flavoured line pools the GUI speaks.
 */
object BsTrainers {

    /** When a trainer speaks a line. */
    enum class Mood { SUNK_THEIRS, LOST_SHIP, FIRST_BLOOD, NEAR_MISS, WIN, LOSE }

    /**
     * makeAi receives a constructor reference such as ::YoungsterJoeyBs, so each call builds a new
     * AI instance. lines maps each Mood to the lines a trainer can say for it, and looking up a
     * Mood that is absent from the map gives null.
     */
    class Entry(
        val trainer: UnoTrainer,
        val makeAi: () -> BsAi,
        val lines: Map<Mood, List<String>>,
    ) {
        /**
         * These getters forward to trainer on every read, so an entry holds no identity state of
         * its own.
         */
        val id: String get() = trainer.id
        val displayName: String get() = trainer.displayName
        val skinPath: String get() = trainer.skinPath
        val difficulty: Int get() = trainer.difficulty
    }

    /**
     * Entries are built eagerly in the listed order: joey, morrigan, blanche. Each
     * UnoTrainers.byId lookup is forced with !!, so if any of these ids is missing there,
     * initialising BsTrainers throws a NullPointerException. Every entry supplies two lines for
     * each of the six moods.
     */
    val ROSTER: List<Entry> = listOf(
        Entry(
            UnoTrainers.byId("joey")!!,
            ::YoungsterJoeyBs,
            mapOf(
                Mood.SUNK_THEIRS to listOf("Direct hit!! Top percentage aim!", "Blub blub blub! Down it goes!"),
                Mood.LOST_SHIP to listOf("My Magikarp!! You'll pay for that!", "Aw man, that one was my favorite!"),
                Mood.FIRST_BLOOD to listOf("First hit! I'm on FIRE!", "Gotcha! Right in the hull!"),
                Mood.NEAR_MISS to listOf("Whew! That was WAY close!", "Ha! Missed me! ...I think!"),
                Mood.WIN to listOf("TOP PERCENTAGE ADMIRAL!!", "I rule the seas!!"),
                Mood.LOSE to listOf("My whole fleet... glub...", "Rematch! The waves were against me!"),
            ),
        ),
        Entry(
            UnoTrainers.byId("morrigan")!!,
            ::HexManiacMorriganBs,
            mapOf(
                Mood.SUNK_THEIRS to listOf("Another wreck for my collection~", "The deep welcomes it home."),
                Mood.LOST_SHIP to listOf("It returns... to the shadows below...", "You sank a ghost ship. It will be back~"),
                Mood.FIRST_BLOOD to listOf("First blood belongs to the sea~", "I heard your hull creak from here."),
                Mood.NEAR_MISS to listOf("The spirits nudged that one aside~", "Hehehe... cold. So very cold."),
                Mood.WIN to listOf("Your fleet sleeps with the Frillish now~", "The ocean floor thanks you for the gifts."),
                Mood.LOSE to listOf("Impossible... the cards foretold victory...", "The sea will remember this."),
            ),
        ),
        Entry(
            UnoTrainers.byId("blanche")!!,
            ::AceTrainerBlancheBs,
            mapOf(
                Mood.SUNK_THEIRS to listOf("Target eliminated. As projected.", "Probability collapses to certainty."),
                Mood.LOST_SHIP to listOf("An acceptable loss. Recalculating.", "Noted. The model adjusts."),
                Mood.FIRST_BLOOD to listOf("Opening exchange: mine.", "Contact confirmed."),
                Mood.NEAR_MISS to listOf("Off by one. Statistically irrelevant.", "Your spread is inefficient."),
                Mood.WIN to listOf("The grid has spoken.", "Checkmate was decided ten shots ago."),
                Mood.LOSE to listOf("...the density map did not foresee this.", "A statistical outlier. Enjoy it."),
            ),
        ),
    )

    /**
     * Scans the three entries in order and compares each trainer id, returning the first match or
     * null. For example, byId("morrigan") returns the second entry, and an id not in the roster
     * returns null.
     */
    fun byId(id: String): Entry? = ROSTER.firstOrNull { it.id == id }
}

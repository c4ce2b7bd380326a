/*
 * Builds the Connect 4 trainer roster. Each entry pairs a shared UnoTrainer, looked up by id, with
 * a factory for its C4Ai brain and a table of one-liners keyed by Mood. ROSTER is built when the
 * object is first accessed. Each lookup ends in !!, so if "joey", "morrigan" or "blanche" is
 * missing from UnoTrainers, object initialization throws and no entry is usable. makeAi is a
 * reference to each brain's constructor, so every call returns a new brain instead of sharing one
 * across games. Callers find entries with byId and read name, skin and difficulty through the
 * entry, which delegates them to the trainer.
 */
package com.dorsalio.deltaclient.gui.connect4

import com.dorsalio.deltaclient.games.connect4.AceTrainerBlancheC4
import com.dorsalio.deltaclient.games.connect4.C4Ai
import com.dorsalio.deltaclient.games.connect4.HexManiacMorriganC4
import com.dorsalio.deltaclient.games.connect4.YoungsterJoeyC4
import com.dorsalio.deltaclient.games.uno.UnoTrainer
import com.dorsalio.deltaclient.games.uno.UnoTrainers

/**
 * The Connect 4 trainer roster: the shared [UnoTrainer] entries (name, skin and
 * difficulty), each paired with its C4-playing brain and a small mood dialogue table.
 */
object C4Trainers {

    /** The cues a trainer speaks a one-liner for. */
    enum class Mood {

        /** The trainer completed four in a row. */
        TOOK_WIN,

        /** The trainer's line was blocked. */
        GOT_BLOCKED,

        /** The trainer set up a threat. */
        MADE_THREAT,

        /** The trainer won the game. */
        WIN,

        /** The trainer lost the game. */
        LOSE,

        /** The game ended in a draw. */
        DRAW
    }

    /**
     * @property trainer the shared UnoTrainer entry (name + skin)
     * @property makeAi builds the C4 brain for this trainer
     * @property lines dialogue keyed by mood
     */
    class Entry(
        val trainer: UnoTrainer,
        val makeAi: () -> C4Ai,
        val lines: Map<Mood, List<String>>
    ) {
        /**
         * These four getters have no backing field; each access reads the wrapped trainer again,
         * so the values always match what the shared UnoTrainer entry currently reports.
         */
        val id: String get() = trainer.id
        val displayName: String get() = trainer.displayName
        val skinPath: String get() = trainer.skinPath
        val difficulty: Int get() = trainer.difficulty
    }

    /**
     * The roster order is joey, morrigan, blanche, as listed. Every lines map covers all six Mood
     * values with exactly two strings each. So for any trainer and any mood, lines[mood] is a
     * non-null list with two entries, and picking one line from it cannot hit an empty list.
     */
    val ROSTER: List<Entry> = listOf(
        Entry(
            trainer = UnoTrainers.byId("joey")!!,
            makeAi = ::YoungsterJoeyC4,
            lines = mapOf(
                Mood.TOOK_WIN to listOf(
                    "Four! FOUR! Count 'em!",
                    "Did you even see that coming?!"
                ),
                Mood.GOT_BLOCKED to listOf(
                    "Hey!! I was building that!",
                    "Aw, you SAW that?!"
                ),
                Mood.MADE_THREAT to listOf(
                    "Heh heh, better watch this row!",
                    "No stopping me now!"
                ),
                Mood.WIN to listOf(
                    "Top percentage connecting!!",
                    "I did it! Just like my Rattata would!"
                ),
                Mood.LOSE to listOf(
                    "Best two out of three?!",
                    "My Rattata distracted me..."
                ),
                Mood.DRAW to listOf(
                    "A tie?! Rematch! RIGHT NOW!",
                    "Nobody wins? That's so weird."
                )
            )
        ),
        Entry(
            trainer = UnoTrainers.byId("morrigan")!!,
            makeAi = ::HexManiacMorriganC4,
            lines = mapOf(
                Mood.TOOK_WIN to listOf(
                    "Four little souls, all in a row~",
                    "The spirits aligned... hehehe."
                ),
                Mood.GOT_BLOCKED to listOf(
                    "Ooh... clever little mortal.",
                    "That line was cursed anyway~"
                ),
                Mood.MADE_THREAT to listOf(
                    "Something wicked builds~",
                    "Do you feel it creeping closer?"
                ),
                Mood.WIN to listOf(
                    "It was foretold~ Hehehe.",
                    "The board belongs to the shadows now."
                ),
                Mood.LOSE to listOf(
                    "The spirits... miscounted...",
                    "Curses. Actual curses."
                ),
                Mood.DRAW to listOf(
                    "Stalemate~ how deliciously eerie.",
                    "The board died with its secrets."
                )
            )
        ),
        Entry(
            trainer = UnoTrainers.byId("blanche")!!,
            makeAi = ::AceTrainerBlancheC4,
            lines = mapOf(
                Mood.TOOK_WIN to listOf(
                    "Line complete. As projected.",
                    "You left it open. I did not."
                ),
                Mood.GOT_BLOCKED to listOf(
                    "Noted.",
                    "An adequate defense."
                ),
                Mood.MADE_THREAT to listOf(
                    "Consider your next move carefully.",
                    "The trap is set. Seeing it will not help."
                ),
                Mood.WIN to listOf(
                    "The math was never in your favor.",
                    "Four in a row. Zero surprises."
                ),
                Mood.LOSE to listOf(
                    "...recalibrating.",
                    "A statistical anomaly."
                ),
                Mood.DRAW to listOf(
                    "Equilibrium. Unsatisfying.",
                    "A perfect defense on both sides. Dull."
                )
            )
        )
    )

    /**
     * Searches the roster in order using the delegated trainer id. It returns null for an unknown
     * id, and if ids were ever duplicated the earlier entry would win.
     */
    fun byId(id: String): Entry? = ROSTER.firstOrNull { it.id == id }
}

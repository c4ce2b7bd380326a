/*
 * Defines the Tycoon opponent roster: each entry reuses an UNO trainer record found by id and adds
 * an AI factory, a token species and chat lines grouped by game event. Entry reads its identity,
 * skin and difficulty from the wrapped trainer, so those values always match the UNO roster. The
 * roster and the player token list are built once, when the object is first accessed. byId is the
 * lookup into that roster.
 */
package com.dorsalio.deltaclient.gui.tycoon

import com.dorsalio.deltaclient.games.uno.UnoTrainer
import com.dorsalio.deltaclient.games.uno.UnoTrainers

/**
 * The roster of Tycoon opponents. Each Entry pairs an UNO trainer with a
 * TycoonAi builder, a token species and a line bank.
 */
object TycoonTrainers {

    /**
     * Keys for each trainer's line bank. Every roster entry below supplies a non-empty list for
     * all ten values, so a lookup by any Mood finds one to two lines.
     */
    enum class Mood {
        BOUGHT, PAID_RENT, GOT_RENT, POT_WIN, JAILED,
        TRADE_OFFER, TRADE_ACCEPTED, TRADE_DECLINED, BANKRUPT, WIN
    }

    /**
     * One opponent: UNO roster data (identity + skin + difficulty) by
     * delegation, plus the Tycoon-specific bits — the AI builder,
     * the token, and the line bank.
     */
    class Entry(
        val trainer: UnoTrainer,
        val makeAi: () -> TycoonAi,
        val tokenSpecies: String,
        val lines: Map<Mood, List<String>>,
    ) {
        /**
         * These are getters, not stored fields, so each read goes through to the wrapped
         * UnoTrainer at that moment.
         */
        val id get() = trainer.id
        val displayName get() = trainer.displayName
        val skinPath get() = trainer.skinPath
        val difficulty get() = trainer.difficulty
    }

    /**
     * Each trainer is fetched with !!, so if UnoTrainers.byId returns null for joey, morrigan or
     * blanche, a NullPointerException is thrown while this object initializes, and TycoonTrainers
     * cannot be used at all. The makeAi references are stored, not called, here; an AI is only
     * produced when a caller invokes makeAi.
     */
    val ROSTER: List<Entry> = listOf(
        Entry(
            UnoTrainers.byId("joey")!!, ::TycoonJoey, "rattata",
            mapOf(
                Mood.BOUGHT to listOf("Mine! All mine!", "My Rattata approves this purchase!"),
                Mood.PAID_RENT to listOf("Aw man, my allowance...", "That's... a lot of zeroes."),
                Mood.GOT_RENT to listOf("Heh heh, pay up!", "Top percentage landlord!"),
                Mood.POT_WIN to listOf("JACKPOT!!", "Nurse Joy loves me!"),
                Mood.JAILED to listOf("I was framed! FRAMED!"),
                Mood.TRADE_OFFER to listOf("Wanna make a deal? Please?"),
                Mood.TRADE_ACCEPTED to listOf("Deal! Shake on it!"),
                Mood.TRADE_DECLINED to listOf("Aw, come on!"),
                Mood.BANKRUPT to listOf("But... my Rattata..."),
                Mood.WIN to listOf("TOP PERCENTAGE TYCOON!!")
            )
        ),
        Entry(
            UnoTrainers.byId("morrigan")!!, ::TycoonMorrigan, "gastly",
            mapOf(
                Mood.BOUGHT to listOf("Another soul for the collection~", "It called to me."),
                Mood.PAID_RENT to listOf("A curse upon this street...", "The spirits object to this bill."),
                Mood.GOT_RENT to listOf("Hehehe... the rent is *haunted*.", "Pay the toll~"),
                Mood.POT_WIN to listOf("The pot whispered my name~"),
                Mood.JAILED to listOf("These bars cannot hold what has no body."),
                Mood.TRADE_OFFER to listOf("A bargain... from beyond~"),
                Mood.TRADE_ACCEPTED to listOf("Sealed in ectoplasm."),
                Mood.TRADE_DECLINED to listOf("You'll regret this in the afterlife."),
                Mood.BANKRUPT to listOf("I return... to the shadows..."),
                Mood.WIN to listOf("The board was always mine. Hehehe~")
            )
        ),
        Entry(
            UnoTrainers.byId("blanche")!!, ::TycoonBlanche, "alakazam",
            mapOf(
                Mood.BOUGHT to listOf("A sound acquisition.", "The numbers approve."),
                Mood.PAID_RENT to listOf("An accounted-for expense.", "Noted. And resented."),
                Mood.GOT_RENT to listOf("Invoice settled.", "As projected."),
                Mood.POT_WIN to listOf("Statistically overdue."),
                Mood.JAILED to listOf("A rounding error in the justice system."),
                Mood.TRADE_OFFER to listOf("Consider this proposal. It is fair."),
                Mood.TRADE_ACCEPTED to listOf("A rational decision."),
                Mood.TRADE_DECLINED to listOf("You have declined value. Curious."),
                Mood.BANKRUPT to listOf("...the model did not foresee this."),
                Mood.WIN to listOf("The market has spoken.")
            )
        ),
    )

    /** Selectable player tokens. */
    val PLAYER_TOKENS = listOf(
        "pikachu", "eevee", "charmander", "squirtle",
        "bulbasaur", "snorlax", "gengar", "meowth",
        "psyduck", "magikarp", "jigglypuff", "dratini",
    )

    /**
     * Linear search over the three entries, comparing against the trainer's id. It returns the
     * first match if two entries share an id, and null if none matches.
     */
    fun byId(id: String): Entry? = ROSTER.find { it.id == id }
}

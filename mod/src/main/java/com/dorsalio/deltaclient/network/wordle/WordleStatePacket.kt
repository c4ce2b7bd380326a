/*
 * Carries a whole Wordle game snapshot (settings, guessed rows, outcome, answer, streaks and
 * totals, first-solver info, countdown) as one payload tagged with ID. CODEC writes the sixteen
 * fields in a fixed sequence and reads them back in that same sequence. It hands guess rows and
 * the two optional strings to the WordleWire helpers.
 */
package com.dorsalio.deltaclient.network.wordle

import com.dorsalio.deltaclient.games.wordle.WordleGuessRow
import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Every field is a val set at construction, so decode builds a new instance instead of filling one
 * in.
 */
public class WordleStatePacket(
    public val active: Boolean,
    public val puzzleDay: Long,
    public val wordLength: Int,
    public val maxGuesses: Int,
    public val guessMinIntervalMs: Long,
    public val rows: List<WordleGuessRow>,
    public val solved: Boolean,
    public val failed: Boolean,
    public val answer: String?,
    public val streak: Int,
    public val bestStreak: Int,
    public val totalSolved: Int,
    public val totalPlayed: Int,
    public val firstSolverName: String?,
    public val youWereFirst: Boolean,
    public val secondsUntilNext: Int,
) : class_8710 {
    /**
     * Returns the shared companion ID, so every instance reports the same identifier.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    public companion object {
        /**
         * Built from modResource with the "wordle_state" path, and the sending and receiving sides
         * must use this same identifier.
         */
        public val ID: class_8710.class_9154<WordleStatePacket> =
            class_8710.class_9154(modResource("wordle_state"))
        public val CODEC: class_9139<class_2540, WordleStatePacket> = object : class_9139<class_2540, WordleStatePacket> {
            // Each write has a matching read in decode at the same position. Adding, removing or
            // reordering a field here without matching decode shifts every later field.
            override fun encode(buf: class_2540, p: WordleStatePacket) {
                buf.method_52964(p.active)
                buf.method_10791(p.puzzleDay)
                buf.method_10804(p.wordLength)
                buf.method_10804(p.maxGuesses)
                buf.method_10791(p.guessMinIntervalMs)
                buf.method_34062(p.rows) { b, row -> WordleWire.writeGuessRow(b, row) }
                buf.method_52964(p.solved)
                buf.method_52964(p.failed)
                WordleWire.writeNullableUtf(buf, p.answer)
                buf.method_10804(p.streak)
                buf.method_10804(p.bestStreak)
                buf.method_10804(p.totalSolved)
                buf.method_10804(p.totalPlayed)
                WordleWire.writeNullableUtf(buf, p.firstSolverName)
                buf.method_52964(p.youWereFirst)
                buf.method_10804(p.secondsUntilNext)
            }

            // Kotlin evaluates named arguments in the order written at the call site. So this
            // listing, not the constructor's parameter order, fixes the read sequence, and it must
            // match encode.
            override fun decode(buf: class_2540): WordleStatePacket = WordleStatePacket(
                active = buf.readBoolean(),
                puzzleDay = buf.method_10792(),
                wordLength = buf.method_10816(),
                maxGuesses = buf.method_10816(),
                guessMinIntervalMs = buf.method_10792(),
                rows = buf.method_34066 { WordleWire.readGuessRow(it) },
                solved = buf.readBoolean(),
                failed = buf.readBoolean(),
                answer = WordleWire.readNullableUtf(buf),
                streak = buf.method_10816(),
                bestStreak = buf.method_10816(),
                totalSolved = buf.method_10816(),
                totalPlayed = buf.method_10816(),
                firstSolverName = WordleWire.readNullableUtf(buf),
                youWereFirst = buf.readBoolean(),
                secondsUntilNext = buf.method_10816(),
            )
        }
    }
}

/*
 * Holds one Wordle guess, a puzzle day number and the guessed text, under the "wordle_guess" ID.
 * Encode writes the Long first and the String second, and decode reads them by position in that
 * same order into the constructor.
 */
package com.dorsalio.deltaclient.network.wordle

import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class WordleGuessPacket(
    val puzzleDay: Long,
    val guess: String,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<WordleGuessPacket> =
            class_8710.class_9154(modResource("wordle_guess"))

        val CODEC: class_9139<class_2540, WordleGuessPacket> =
            object : class_9139<class_2540, WordleGuessPacket> {
                // Arguments are evaluated in order, so the first buffer read fills puzzleDay and
                // the second fills guess; swapping either side would misread the stream.
                override fun decode(buffer: class_2540): WordleGuessPacket = WordleGuessPacket(
                    buffer.method_10792(),
                    buffer.method_19772(),
                )

                override fun encode(buffer: class_2540, packet: WordleGuessPacket) {
                    buffer.method_10791(packet.puzzleDay)
                    buffer.method_10814(packet.guess)
                }
            }
    }
}

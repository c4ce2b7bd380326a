/*
 * Reports the outcome of a Wordle guess under the "wordle_guess_result" ID: whether it was
 * accepted, an optional reject reason and guess row, solved and failed flags, the answer, the
 * streak, and who solved first. CODEC writes the fields in declaration order and puts a presence
 * flag before each nullable enum or row, and decode reads them in the identical order. Guess rows
 * and nullable strings go through WordleWire's paired read and write helpers, so each of those
 * pairs must keep its own layout consistent.
 */
package com.dorsalio.deltaclient.network.wordle

import com.dorsalio.deltaclient.games.wordle.GuessRejectReason
import com.dorsalio.deltaclient.games.wordle.WordleGuessRow
import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class WordleGuessResultPacket(
    val accepted: Boolean,
    val reject: GuessRejectReason?,
    val row: WordleGuessRow?,
    val solved: Boolean,
    val failed: Boolean,
    val answer: String?,
    val streak: Int,
    val youWereFirst: Boolean,
    val firstSolverName: String?,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<WordleGuessResultPacket> =
            class_8710.class_9154(modResource("wordle_guess_result"))

        val CODEC: class_9139<class_2540, WordleGuessResultPacket> =
            object : class_9139<class_2540, WordleGuessResultPacket> {
                override fun decode(buffer: class_2540): WordleGuessResultPacket =
                    WordleGuessResultPacket(
                        accepted = buffer.readBoolean(),
                        reject = if (buffer.readBoolean()) buffer.method_10818(GuessRejectReason::class.java) else null,
                        row = if (buffer.readBoolean()) WordleWire.readGuessRow(buffer) else null,
                        solved = buffer.readBoolean(),
                        failed = buffer.readBoolean(),
                        answer = WordleWire.readNullableUtf(buffer),
                        streak = buffer.method_10816(),
                        youWereFirst = buffer.readBoolean(),
                        firstSolverName = WordleWire.readNullableUtf(buffer),
                    )

                override fun encode(buffer: class_2540, packet: WordleGuessResultPacket) {
                    buffer.method_52964(packet.accepted)
                    // The flag goes first so decode knows whether to read the enum; for a null
                    // reject, only this false Boolean is written.
                    buffer.method_52964(packet.reject != null)
                    packet.reject?.let { buffer.method_10817(it) }
                    buffer.method_52964(packet.row != null)
                    packet.row?.let { WordleWire.writeGuessRow(buffer, it) }
                    buffer.method_52964(packet.solved)
                    buffer.method_52964(packet.failed)
                    WordleWire.writeNullableUtf(buffer, packet.answer)
                    // streak is written with method_10804 here and read with method_10816 in
                    // decode, so changing one call means changing the other.
                    buffer.method_10804(packet.streak)
                    buffer.method_52964(packet.youWereFirst)
                    WordleWire.writeNullableUtf(buffer, packet.firstSolverName)
                }
            }
    }
}

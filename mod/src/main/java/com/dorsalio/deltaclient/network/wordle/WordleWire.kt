/*
 * Writes one guess row as its word then its verdict list, and writes an optional string as a
 * presence flag followed by the text only when it is present.
 */
package com.dorsalio.deltaclient.network.wordle

import com.dorsalio.deltaclient.games.wordle.LetterVerdict
import com.dorsalio.deltaclient.games.wordle.WordleGuessRow

import net.minecraft.class_2540

/** Shared encode/decode helpers for Wordle wire packets. */
public object WordleWire {
    public fun writeGuessRow(buf: class_2540, row: WordleGuessRow) {
        buf.method_10814(row.word)
        buf.method_34062(row.verdicts) { b, v -> b.method_10817(v) }
    }

    public fun readGuessRow(buf: class_2540): WordleGuessRow = WordleGuessRow(
        word = buf.method_19772(),
        verdicts = buf.method_34066 { it.method_10818(LetterVerdict::class.java) },
    )

    /**
     * A null value writes only a false flag, so readNullableUtf stops after the flag and returns
     * null.
     */
    public fun writeNullableUtf(buf: class_2540, value: String?) {
        buf.method_52964(value != null)
        if (value != null) buf.method_10814(value)
    }

    public fun readNullableUtf(buf: class_2540): String? =
        if (buf.readBoolean()) buf.method_19772() else null
}

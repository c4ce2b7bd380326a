/*
 * Tests the Wordle screen against server packets. Opening the screen asks for the puzzle unless a
 * state has already been delivered, and guesses go out only at full length with the state's puzzle
 * day. Verdict rows are drawn, and a stale-day rejection asks for the puzzle again.
 * WordleLogic.computeVerdicts takes the answer first and the guess second, and its handling of
 * repeated letters and letter case is checked directly.
 */
package com.dorsalio.deltaclient.gui.wordle

import com.dorsalio.deltaclient.games.wordle.GuessRejectReason
import com.dorsalio.deltaclient.games.wordle.LetterVerdict
import com.dorsalio.deltaclient.games.wordle.WordleGuessRow
import com.dorsalio.deltaclient.games.wordle.WordleLogic
import com.dorsalio.deltaclient.network.wordle.WordleGuessPacket
import com.dorsalio.deltaclient.network.wordle.WordleGuessResultPacket
import com.dorsalio.deltaclient.network.wordle.WordleOpenPacket
import com.dorsalio.deltaclient.network.wordle.WordleStatePacket
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW

class WordleTest {
    /**
     * An active state whose 20L is the puzzle day that every guess must echo.
     */
    private fun state() = WordleStatePacket(
        true, 20L, 5, 6, 0L, emptyList(), false, false, null, 0, 0, 0, 0, null, false, 3600,
    )

    @Test
    fun `the board asks for the puzzle, sends a guess and shows the verdict row`() {
        val host = StandInHost.start()
        ClientPlayNetworking.clearSent()
        // Opening WordleScreen with no state yet sends WordleOpenPacket.
        host.client().method_1507(WordleScreen(null))
        assertTrue(host.sent().any { it is WordleOpenPacket })
        host.deliver(state())

        // Three letters followed by enter sends nothing. Typing two more letters gives five, which
        // are sent uppercased as PIKAX.
        host.type("pik")
        host.key(GLFW.GLFW_KEY_ENTER)
        assertTrue(host.sent().none { it is WordleGuessPacket }, "a too-short word is not sent")

        host.type("ax")
        host.key(GLFW.GLFW_KEY_ENTER)
        val guess = host.sent().filterIsInstance<WordleGuessPacket>().single()
        assertEquals("PIKAX", guess.guess)
        assertEquals(20L, guess.puzzleDay)

        // The verdicts come from WordleLogic with PIKAS as the answer, so the row drawn matches
        // what the server would compute.
        val verdicts = WordleLogic.computeVerdicts("PIKAS", "PIKAX")
        host.deliver(WordleGuessResultPacket(true, null, WordleGuessRow("PIKAX", verdicts), false, false, null, 0, false, null))
        val texts = host.renderScreen().filter { it.kind == "text" }.map { it.text }
        assertTrue(listOf("P", "I", "K", "A", "X").all { it in texts }, "the row's letters are drawn: $texts")
        host.client().method_1507(null)
    }

    @Test
    fun `a state delivered before the screen opens is shown without asking again`() {
        val host = StandInHost.start()
        host.deliver(state())
        ClientPlayNetworking.clearSent()
        // The state delivered before clearSent is kept, so opening the screen sends no
        // WordleOpenPacket.
        host.client().method_1507(WordleScreen(null))
        assertTrue(host.sent().none { it is WordleOpenPacket })
        host.type("pikax")
        host.key(GLFW.GLFW_KEY_ENTER)
        assertEquals(20L, host.sent().filterIsInstance<WordleGuessPacket>().single().puzzleDay)
        // The day rolled over on the server: the new board is asked for at once.
        host.deliver(WordleGuessResultPacket(false, GuessRejectReason.STALE_DAY, null, false, false, null, 0, false, null))
        assertTrue(host.sent().any { it is WordleOpenPacket })
        host.client().method_1507(null)
    }

    @Test
    fun `verdicts count a repeated letter once per unmatched answer letter`() {
        // Answer ABBEY and guess BOBBY. B and Y at indices 2 and 4 are correct, leaving A, B and E
        // unmatched in the answer. The first B takes that spare B and is present, O is absent, and
        // the B at index 3 finds no unmatched B left, so it is absent.
        val v = WordleLogic.computeVerdicts("ABBEY", "BOBBY")
        assertEquals(listOf(LetterVerdict.PRESENT, LetterVerdict.ABSENT, LetterVerdict.CORRECT, LetterVerdict.ABSENT, LetterVerdict.CORRECT), v)
        // Lower-case input still scores every letter correct, so the comparison ignores case.
        assertEquals(List(5) { LetterVerdict.CORRECT }, WordleLogic.computeVerdicts("eevee", "EEVEE"))
    }
}

/*
 * Checks the team preview screen that a TeamPreviewPacket opens. Both teams and the rival name are
 * drawn, row clicks change the pick and send the full selection, and only a closing packet with
 * the matching session shuts the screen. The second test shows that a preview is dropped while a
 * DialogueStatePacket holds a dialogue open, and opens again once the dialogue closes.
 */
package com.dorsalio.deltaclient.gui.battle.preview

import com.dorsalio.deltaclient.battle.TestBattle
import com.dorsalio.deltaclient.network.battle.DeltaBattlePokemonDTO
import com.dorsalio.deltaclient.network.dialogue.DialogueStatePacket
import com.dorsalio.deltaclient.network.teampreview.TeamPreviewPacket
import com.dorsalio.deltaclient.network.teampreview.TeamPreviewSelectionPacket
import java.util.UUID
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_2561
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class TeamPreviewTest {
    private val host = StandInHost.start()

    /**
     * Only the ability string varies, and it is the text the test later looks for on screen.
     */
    private fun mon(ability: String) = DeltaBattlePokemonDTO(UUID.randomUUID(), false, ability, emptyList(), null, emptyMap(), null, null)

    /**
     * A y point 5 px below the top of the given row slot; slot 1 gives TOP + ROW_HEIGHT + 5.
     */
    private fun rowY(slot: Int) = TeamPreviewWidget.TOP + slot * TeamPreviewWidget.ROW_HEIGHT + 5.0

    @Test
    fun `the preview shows both teams, picks send the selection and the server closes it`() {
        TestBattle(host)
        val session = UUID.randomUUID()
        // Opens a session that allows one pick, with two own Pokémon, one opposing Pokémon and a
        // deadline a minute ahead.
        host.deliver(TeamPreviewPacket(true, session, 1, listOf(mon("static"), mon("torrent")), listOf(mon("blaze")), System.currentTimeMillis() + 60_000, class_2561.method_43470("Rival")))
        val screen = assertInstanceOf(TeamPreviewScreen::class.java, host.client().field_1755)
        val text = host.renderScreen().mapNotNull { it.text() }
        // The filter keeps draw order, so the rival name comes first, then the own team, then the
        // opponent.
        assertEquals(listOf("Rival", "static", "torrent", "blaze"), text.filter { it in setOf("Rival", "static", "torrent", "blaze") })

        val x = TeamPreviewWidget.LEFT + 10.0
        host.click(x, rowY(1))
        host.click(x, rowY(0)) // the one pick allowed is taken
        assertEquals(listOf(1), screen.preview.selection)
        // Clicking the picked row again removes it. The refused click above sent nothing, so the
        // last two packets carry {1} and then the empty set.
        host.click(x, rowY(1))
        val sent = host.sent().filterIsInstance<TeamPreviewSelectionPacket>().takeLast(2)
        assertEquals(listOf(setOf(1), emptySet<Int>()), sent.map { it.selected })

        // A close for another session leaves the screen open.
        host.deliver(TeamPreviewPacket(false, UUID.randomUUID()))
        assertEquals(screen, host.client().field_1755)
        host.deliver(TeamPreviewPacket(false, session))
        assertNull(host.client().field_1755)
    }

    @Test
    fun `a preview that arrives while a dialogue is open is dropped`() {
        host.client().method_1507(null)
        host.deliver(DialogueStatePacket(true, 7, text = class_2561.method_43470("Hello")))
        host.deliver(TeamPreviewPacket(true, UUID.randomUUID(), 1, listOf(mon("static")), listOf(mon("blaze")), System.currentTimeMillis() + 60_000, class_2561.method_43470("Rival")))
        assertNull(host.client().field_1755)
        host.deliver(DialogueStatePacket(false))
        host.deliver(TeamPreviewPacket(true, UUID.randomUUID(), 1, listOf(mon("static")), listOf(mon("blaze")), System.currentTimeMillis() + 60_000, class_2561.method_43470("Rival")))
        assertInstanceOf(TeamPreviewScreen::class.java, host.client().field_1755)
        // Clears the screen so it does not carry into other tests.
        host.client().method_1507(null)
    }
}

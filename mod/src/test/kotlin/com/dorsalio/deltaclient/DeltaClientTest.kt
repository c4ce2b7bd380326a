/*
 * Drives the client through a StandInHost that runs the entrypoints, joins and leaves sessions,
 * delivers packets, presses keys, ticks and records what was sent. The tests cover entrypoint
 * order, per-session handshake gating, hotkey pacing, session cleanup, once-per-session research
 * requests, the wiki and dialogue HUD, and S2C receivers.
 */
package com.dorsalio.deltaclient

import com.dorsalio.deltaclient.gui.dungeonhud.DungeonHudState
import com.dorsalio.deltaclient.gui.entralinkfactions.FusionLabHudState
import com.dorsalio.deltaclient.gui.wiki.WikiScreen
import com.dorsalio.deltaclient.network.cosmetic.RequestCosmeticScreenPacket
import com.dorsalio.deltaclient.network.dialogue.DialogueStatePacket
import com.dorsalio.deltaclient.network.dungeonhud.DungeonHudStatePacket
import com.dorsalio.deltaclient.network.pokedex.ResearchSyncRequestPacket
import com.dorsalio.deltaclient.network.entralinkfactions.FusionLabHudPacket
import com.dorsalio.deltaclient.network.handshake.HandshakePacket
import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_2561
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DeltaClientTest {
    /**
     * JUnit creates a new instance for each test by default, so every test starts its own host.
     */
    private val host = StandInHost.start()

    @Test
    fun `start runs the main entrypoints before the client ones`() {
        // Both main entrypoints run before either client one, and within each group the listed
        // order is expected.
        assertEquals(
            listOf(
                "main: dev.delta.deltamod.DeltaMod",
                "main: com.dorsalio.deltaclient.DeltaCommon",
                "client: com.dorsalio.deltaclient.DeltaClient",
                "client: dev.delta.deltamod.DeltaModClient",
            ),
            host.entrypointsRun(),
        )
    }

    @Test
    fun `join sends the handshake and the server's answer opens or closes the gate`() {
        host.disconnect()
        host.join()
        val handshake = host.sent().filterIsInstance<HandshakePacket>().last()
        assertEquals(DeltaClient.version, handshake.version)

        host.deliver(HandshakeResponsePacket(true))
        assertFalse(DeltaClient.isDisabled)
        // A later answer overrides an earlier one: true clears the disabled flag and false sets
        // it.
        host.deliver(HandshakeResponsePacket(false))
        assertTrue(DeltaClient.isDisabled)

        // A new session starts closed again until its own handshake is accepted.
        host.deliver(HandshakeResponsePacket(true))
        host.disconnect()
        host.join()
        // The previous session was accepted, yet the key sends nothing here because the new
        // session has no accepted handshake yet.
        host.press("key.delta.cosmetic")
        host.tick(1)
        assertEquals(0, host.sent().count { it is RequestCosmeticScreenPacket })
        host.deliver(HandshakeResponsePacket(true))
        host.press("key.delta.cosmetic")
        host.tick(1)
        // The count covers every packet sent so far, so 1 also confirms that the press before
        // acceptance sent none.
        assertEquals(1, host.sent().count { it is RequestCosmeticScreenPacket })
    }

    @Test
    fun `command hotkeys send their command, one per tick`() {
        host.sentCommands().clear()
        host.press("key.delta.openpc")
        host.press("key.delta.spectatenearest")
        // Both keys are pressed before the same tick, yet only the first command goes out; the
        // second waits for the next tick.
        host.tick(1)
        assertEquals(listOf("pc"), host.sentCommands())
        host.tick(1)
        assertEquals(listOf("pc", "spectatenearest"), host.sentCommands())
    }

    @Test
    fun `disconnect and a tick with no player clear the session's state`() {
        host.deliver(FusionLabHudPacket(active = true, phase = "wave"))
        host.deliver(DungeonHudStatePacket(true, "ice_1"))
        host.disconnect()
        // Disconnecting clears the fusion lab state at once, while the dungeon HUD state stays
        // until a tick runs with no player.
        assertFalse(FusionLabHudState.active)
        assertTrue(DungeonHudState.active)
        host.tick(1)
        assertFalse(DungeonHudState.active)
        host.join()
    }

    @Test
    fun `research data is asked for once per session, again after rejoining`() {
        host.deliver(HandshakeResponsePacket(true))
        DeltaClient.requestResearchSync()
        DeltaClient.requestResearchSync()
        host.disconnect()
        host.join()
        host.deliver(HandshakeResponsePacket(true))
        DeltaClient.requestResearchSync()
        // Two calls in one session send one request, and the rejoined session sends one more once
        // its handshake is accepted.
        assertEquals(2, host.sent().count { it is ResearchSyncRequestPacket })
    }

    @Test
    fun `the wiki key opens the wiki and the dialogue box draws on the HUD`() {
        host.press("key.delta.wiki")
        host.tick(1)
        assertTrue(host.client().field_1755 is WikiScreen)
        // field_1755 holds the current screen, and passing null to method_1507 closes the wiki
        // before the dialogue check.
        host.client().method_1507(null)

        host.deliver(DialogueStatePacket(true, 7, class_2561.method_43470("Rowan"), text = class_2561.method_43470("Hello")))
        val texts = host.renderHud().mapNotNull { it.text() }
        assertTrue(texts.any { "Rowan" in it }, texts.toString())
        host.deliver(DialogueStatePacket(false))
    }

    @Test
    fun `every S2C type registered at start has a receiver or is one the README names`() {
        val readme = java.io.File("../../../README.md").readText()
        // The README is read three directories above the working directory; every S2C type with no
        // receiver must appear there in backticks, so an empty list passes.
        assertEquals(emptyList<String>(), StandInHost.unreceivedS2C().map { it.toString() }.filter { "`$it`" !in readme })
    }
}

/*
 * Checks how DialogueInputPriority claims keyboard and mouse events while a dialogue is open, and
 * how PalkiaCutscene supplies a camera pose and sets the value of field_1690.method_31044() while
 * it runs. Each test instance starts its own StandInHost with the handshake accepted. Each test
 * begins by calling method_1507(null) on the client. The dialogue tests also clear
 * ClientPlayNetworking's sent list, so host.sent() holds only that test's packets. A delivered
 * DialogueStatePacket opens or closes a session, handle is called with the window, key and action,
 * and the advance packet it sends is read back from host.sent().
 */
package com.dorsalio.deltaclient.mixin

import com.cobblemon.mod.common.client.keybind.boundKey
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.gui.dialoguehud.DialogueInputPriority
import com.dorsalio.deltaclient.network.dialogue.DialogueAdvancePacket
import com.dorsalio.deltaclient.network.dialogue.DialogueStatePacket
import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import com.dorsalio.deltaclient.network.palkia.SpearPillarPortalCutscenePacket
import com.dorsalio.deltaclient.palkia.PalkiaCutscene
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_2561
import net.minecraft.class_3675
import net.minecraft.class_5498
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW

/** The keyboard and mouse mixins hand their events to DialogueInputPriority; the camera mixins read the cutscenes' poses. */
class CinematicInputTest {
    /**
     * The HandshakeResponsePacket(true) is delivered as the host is built, so it is in place
     * before any test step runs.
     */
    private val host = StandInHost.start().also { it.deliver(HandshakeResponsePacket(true)) }
    /**
     * A getter, so the window value is read from the host's client on each use; the first test
     * adds one to it to get a window the handler must not claim.
     */
    private val window get() = host.client().method_22683().method_4490()

    @Test
    fun `while a dialogue is open the advance key goes to it first, other keys and closed dialogues pass`() {
        host.client().method_1507(null)
        ClientPlayNetworking.clearSent()
        val advance = DeltaClient.dialogueAdvanceKey.boundKey()
        val other = class_3675.class_307.field_1668.method_1447(GLFW.GLFW_KEY_W)
        // No dialogue is open yet, so even the bound advance key passes through.
        assertFalse(DialogueInputPriority.handle(window, advance, GLFW.GLFW_PRESS))
        host.deliver(DialogueStatePacket(true, 7, text = class_2561.method_43470("Hello")))
        // Session 7 is open now, but a key other than the advance binding still passes through.
        assertFalse(DialogueInputPriority.handle(window, other, GLFW.GLFW_PRESS))
        // The first press reveals the page, the second asks for the next one; repeats and the
        // release of a taken key are taken too.
        for (press in 1..2) {
            assertTrue(DialogueInputPriority.handle(window, advance, GLFW.GLFW_PRESS))
            assertTrue(DialogueInputPriority.handle(window, advance, GLFW.GLFW_REPEAT))
            assertTrue(DialogueInputPriority.handle(window, advance, GLFW.GLFW_RELEASE))
        }
        // single() fails if the two presses sent no DialogueAdvancePacket or more than one, and
        // the one sent must carry the session id 7 from the state packet.
        assertEquals(7, host.sent().filterIsInstance<DialogueAdvancePacket>().single().sessionId)
        // An event from any window other than the client's passes through even while the dialogue
        // is open.
        assertFalse(DialogueInputPriority.handle(window + 1, advance, GLFW.GLFW_PRESS))
        // A closed-state packet ends the session, after which the advance key passes through
        // again.
        host.deliver(DialogueStatePacket(false))
        assertFalse(DialogueInputPriority.handle(window, advance, GLFW.GLFW_PRESS))
    }

    @Test
    fun `a click bound as the advance key goes to the open dialogue before the game`() {
        host.client().method_1507(null)
        ClientPlayNetworking.clearSent()
        val click = class_3675.class_307.field_1672.method_1447(GLFW.GLFW_MOUSE_BUTTON_LEFT)
        // Rebinds the shared DeltaClient advance key to the left mouse button; the binding
        // outlives this test, so the last line sets a keyboard binding again.
        DeltaClient.dialogueAdvanceKey.method_1422(click)
        host.deliver(DialogueStatePacket(true, 3, text = class_2561.method_43470("Hi")))
        for (press in 1..2) {
            assertTrue(DialogueInputPriority.handle(window, click, GLFW.GLFW_PRESS))
            assertTrue(DialogueInputPriority.handle(window, click, GLFW.GLFW_RELEASE))
        }
        // Two press-and-release pairs send exactly one advance packet, for session 3.
        assertEquals(3, host.sent().filterIsInstance<DialogueAdvancePacket>().single().sessionId)
        host.deliver(DialogueStatePacket(false))
        assertFalse(DialogueInputPriority.handle(window, click, GLFW.GLFW_PRESS))
        // Binds the advance key back to GLFW_KEY_G so tests that run afterwards see a keyboard
        // binding.
        DeltaClient.dialogueAdvanceKey.method_1422(class_3675.class_307.field_1668.method_1447(GLFW.GLFW_KEY_G))
    }

    @Test
    fun `while a cinematic runs the camera pose comes from it and movement is held, and afterwards both are released`() {
        host.client().method_1507(null)
        host.deliver(SpearPillarPortalCutscenePacket(0.0, 70.0, 8.0))
        // Ticks one at a time, at most 100 times, until the cutscene reports active; once it is
        // active the remaining repeats do nothing.
        repeat(100) { if (!PalkiaCutscene.isActive()) host.tick(1) }
        host.tick(10)
        // PalkiaInputFreezeMixin blanks the movement input while the cutscene is active.
        assertTrue(PalkiaCutscene.isActive())
        assertNotNull(PalkiaCutscene.cameraPose(0f))
        // While the cutscene is active, field_1690.method_31044() reads field_26665.
        assertEquals(class_5498.field_26665, host.client().field_1690.method_31044())
        // 10 + 160 ticks after the start take the cutscene past its end.
        host.tick(160)
        assertFalse(PalkiaCutscene.isActive())
        assertNull(PalkiaCutscene.cameraPose(0f))
        // After the cutscene the setting reads field_26664.
        assertEquals(class_5498.field_26664, host.client().field_1690.method_31044())
    }
}

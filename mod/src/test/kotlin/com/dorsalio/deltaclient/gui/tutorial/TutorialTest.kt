/*
 * Covers the tutorial client features on one shared host. These are the chapter menu opened by
 * TutorialMenuPacket with its reward and start actions, closed sessions, the spawn tour and Ultra
 * Space letterboxes, camera frame playback, and the Area Zero map screen. Menu actions return as
 * TutorialMenuActionPacket tagged with the menu's session. TutorialClientHooks' cutscene flag is
 * checked as letterboxes toggle, while frames play, and after a disconnect.
 */
package com.dorsalio.deltaclient.gui.tutorial

import com.dorsalio.deltaclient.gui.worldmap.AreaMapScreen
import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import com.dorsalio.deltaclient.network.tutorial.AreaZeroTutorialScreen
import com.dorsalio.deltaclient.network.tutorial.AreaZeroTutorialScreenPacket
import com.dorsalio.deltaclient.network.tutorial.SpawnTourLetterboxPacket
import com.dorsalio.deltaclient.network.tutorial.TutorialCameraFramePacket
import com.dorsalio.deltaclient.network.tutorial.TutorialMenuActionPacket
import com.dorsalio.deltaclient.network.tutorial.TutorialMenuEntry
import com.dorsalio.deltaclient.network.tutorial.TutorialMenuPacket
import com.dorsalio.deltaclient.network.tutorial.TutorialMenuRewardPacket
import com.dorsalio.deltaclient.network.tutorial.UltraSpaceLetterboxPacket
import com.dorsalio.deltaclient.tutorial.TutorialCameraPlayback
import java.util.UUID
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_5498
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class TutorialTest {
    private val host = StandInHost.start().also { it.deliver(HandshakeResponsePacket(true)) }

    /**
     * Finds a child with field_22764 set and this exact label, then clicks one pixel inside its
     * corner.
     */
    private fun press(label: String) {
        val button = host.client().field_1755!!.children().first { it.field_22764 && it.method_25369().string == label }
        host.click(button.method_46426() + 1.0, button.method_46427() + 1.0)
    }

    @Test
    fun `the chapter menu opens on its packet, claims its reward and starts the picked chapter`() {
        ClientPlayNetworking.clearSent()
        host.client().method_1507(null)
        val session = UUID.randomUUID()
        // The last argument is 1 for pc, which Start can launch. The second test shows that 0
        // gives a Locked button.
        val entries = listOf(TutorialMenuEntry("pc", "The PC", "", "minecraft:chest", "", 1), TutorialMenuEntry("gym", "Gyms", "", "", "", 0))
        host.deliver(TutorialMenuPacket(session, "Tutorials", entries))
        assertTrue(host.client().field_1755 is TutorialScreen)
        // With these counts a Claim Reward button appears on the open menu.
        host.deliver(TutorialMenuRewardPacket(session, 3, 3, 1))
        press("Claim Reward")
        press("Start")
        val actions = host.sent().filterIsInstance<TutorialMenuActionPacket>()
        // Claiming sends an empty tutorialId, while starting sends the picked chapter's id, pc.
        assertEquals(listOf(TutorialMenuActionPacket.ACTION_CLAIM_REWARD to "", TutorialMenuActionPacket.ACTION_START to "pc"), actions.map { it.action to it.tutorialId })
        assertTrue(actions.all { it.sessionId == session })
        // Starting a chapter also closes the menu.
        assertNull(host.client().field_1755)
    }

    @Test
    fun `a closed session's menu stays closed and the reward waits for an open menu`() {
        host.client().method_1507(null)
        val session = UUID.randomUUID()
        host.deliver(TutorialMenuRewardPacket(session, 1, 3, 0))
        host.deliver(TutorialMenuPacket(session, "Tutorials", listOf(TutorialMenuEntry("pc", "The PC", "", "", "", 0))))
        // A reward that arrived before any menu was open gives no Claim Reward button.
        assertTrue(host.client().field_1755!!.children().none { it.method_25369().string == "Claim Reward" })
        // The Locked button for an entry with 0 has field_22763 unset.
        assertFalse(host.client().field_1755!!.children().first { it.method_25369().string == "Locked" }.field_22763)
        ClientPlayNetworking.clearSent()
        // method_25419 on the menu sends CLOSE. After that, a menu packet for the same session no
        // longer opens a screen.
        host.client().field_1755!!.method_25419()
        assertEquals(TutorialMenuActionPacket.ACTION_CLOSE, host.sent().filterIsInstance<TutorialMenuActionPacket>().single().action)
        host.deliver(TutorialMenuPacket(session, "Tutorials", emptyList()))
        assertNull(host.client().field_1755)
    }

    @Test
    fun `the spawn tour and Ultra Space letterboxes and the camera frames run the tour and end`() {
        val options = host.client().field_1690
        // Starts from field_26665. The letterbox switches to field_26664, and ending it restores
        // field_26665.
        options.method_31043(class_5498.field_26665)
        host.deliver(SpawnTourLetterboxPacket(true))
        host.tick(1)
        assertTrue(TutorialClientHooks.isCutsceneActive())
        assertEquals(class_5498.field_26664, options.method_31044())
        // The spawn tour letterbox appears on the HUD as a fill in this colour.
        assertTrue(host.renderHud().any { it.kind() == "fill" && it.color() == 0xD464E88D.toInt() })
        host.deliver(SpawnTourLetterboxPacket(false))
        assertEquals(class_5498.field_26665, options.method_31044())
        assertFalse(TutorialClientHooks.isCutsceneActive())

        host.deliver(UltraSpaceLetterboxPacket(true))
        // The Ultra Space letterbox uses a second colour, and no draw in that colour remains once
        // it ends.
        assertTrue(host.renderHud().any { it.kind() == "fill" && it.color() == 0xD458E8E0.toInt() })
        host.deliver(UltraSpaceLetterboxPacket(false))
        assertTrue(host.renderHud().none { it.color() == 0xD458E8E0.toInt() })

        val camera = host.client().field_1719!!.method_5628()
        // Twenty-one frames, ticks 0 to 20, with x equal to the tick, so the camera pose should
        // travel from 0 toward 20.
        for (tick in 0..20) host.deliver(TutorialCameraFramePacket(camera, tick, tick.toDouble(), 70.0, 0.0, 0f, 0f))
        assertTrue(TutorialClientHooks.isCutsceneActive())
        val start = TutorialCameraPlayback.pose(camera)!!.x
        // After 300 ms of real time, x should have moved past its start but not yet reached the
        // last frame's 20.
        Thread.sleep(300)
        val later = TutorialCameraPlayback.pose(camera)!!.x
        assertTrue(later > start && later < 20.0, "camera moved from $start to $later")
        // The disconnect ends the cutscene, and join reconnects the host for the other tests.
        host.disconnect()
        host.join()
        assertFalse(TutorialClientHooks.isCutsceneActive())
    }

    @Test
    fun `the Area Zero tutorial map opens on its packet and only its own run's clear closes it`() {
        val run = UUID.randomUUID()
        host.deliver(AreaZeroTutorialScreenPacket(run, AreaZeroTutorialScreen.MAP))
        assertTrue(host.client().field_1755 is AreaMapScreen)
        // A clear for some other run leaves the map open.
        host.deliver(AreaZeroTutorialScreenPacket(UUID.randomUUID(), AreaZeroTutorialScreen.CLEAR))
        assertTrue(host.client().field_1755 is AreaMapScreen)
        host.deliver(AreaZeroTutorialScreenPacket(run, AreaZeroTutorialScreen.CLEAR))
        assertNull(host.client().field_1755)
    }
}

/*
 * Exercises the dungeon HUD through its packets: state, event, toast, boss bar, VS, interact-hint,
 * room-shift and spore packets go to one host, and each test reads back what renderHud,
 * renderScreen or renderWorld drew or what DungeonHudState, DungeonBossBarState and
 * DungeonSporeFogState hold. The host is a field, so its state carries from test to test; leave()
 * runs after each test and sends an inactive state so the next test starts with no run overlays.
 * Text checks compare against smallCaps output, the form the HUD's labels are expected in.
 */
package com.dorsalio.deltaclient.gui.dungeonhud

import com.cobblemon.mod.common.client.CobblemonClient
import com.dorsalio.deltaclient.battle.TestBattle
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.network.dungeonhud.DungeonBossBarPacket
import com.dorsalio.deltaclient.network.dungeonhud.DungeonEventPacket
import com.dorsalio.deltaclient.network.dungeonhud.DungeonEventType
import com.dorsalio.deltaclient.network.dungeonhud.DungeonHudStatePacket
import com.dorsalio.deltaclient.network.dungeonhud.DungeonShiftOverlayPacket
import com.dorsalio.deltaclient.network.dungeonhud.DungeonSporesPacket
import com.dorsalio.deltaclient.network.dungeonhud.DungeonToastPacket
import com.dorsalio.deltaclient.network.dungeonhud.DungeonVsPacket
import com.dorsalio.deltaclient.network.dungeonhud.HudTask
import com.dorsalio.deltaclient.util.smallCaps
import java.util.UUID
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1309
import net.minecraft.class_243
import net.minecraft.class_408
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DungeonHudTest {
    private val host = StandInHost.start()

    /**
     * Keeps only draws of kind "text"; other kinds such as "head" and "entity" are checked on the
     * full draw list.
     */
    private fun texts() = host.renderHud().filter { it.kind == "text" }.map { it.text }

    @AfterEach
    fun leave() {
        host.client().method_1507(null)
        // The last test shows that an inactive state also empties the boss bars, so this one
        // packet resets the overlays that tests share.
        host.deliver(DungeonHudStatePacket(active = false))
    }

    @Test
    fun `the run panel draws its state, banner and toast, drags from chat and hides when inactive`() {
        // For dungeon id "ice_1" the panel title is expected to start with "ICE DUNGEON", and the
        // single task "Defeat wild", at 1 of 4, is expected as a drawn line.
        host.deliver(DungeonHudStatePacket(true, "ice_1", lives = 2, maxLives = 3, timeRemainingSeconds = 90,
            timeLimitSeconds = 120, tasks = listOf(HudTask("kill", "Defeat wild", 1, 4))))
        // The event type goes on the wire as the enum's ordinal.
        host.deliver(DungeonEventPacket(DungeonEventType.BOSS_UNLOCKED.ordinal, "Boss room open"))
        host.deliver(DungeonToastPacket(UUID.randomUUID(), "Ash", "Found loot"))
        val drawn = host.renderHud()
        val texts = drawn.filter { it.kind == "text" }.map { it.text }
        assertTrue(texts.any { it.startsWith(smallCaps("ICE DUNGEON")) })
        assertTrue(texts.any { it.startsWith(smallCaps("Defeat wild")) })
        assertTrue(smallCaps("Boss room open") in texts)
        // The toast must draw its text and at least one draw of kind "head".
        assertTrue(smallCaps("Found loot") in texts && drawn.any { it.kind == "head" })

        // The drag is tried with class_408 open, and the press that starts it is expected to
        // return false. The grab point lies 4 pixels inside the panel's drawn rectangle, the
        // pointer moves to 200,150 and the button is released there.
        host.client().method_1507(class_408(""))
        val grabX = DungeonHudState.panelRectX + 4
        val grabY = DungeonHudState.panelRectY + 4
        assertFalse(host.click(grabX.toDouble(), grabY.toDouble(), 0))
        host.renderScreen(200, 150)
        host.release(200.0, 150.0, 0)
        // Rendering again at 10,10 after the release must leave the panel where it was, which
        // shows the drag ended on release.
        host.renderScreen(10, 10)
        // 196 and 146 are the release point minus the 4-pixel grab offset (200 - 4, 150 - 4), so
        // the panel keeps the spot where it was grabbed.
        assertEquals(196, DungeonHudState.panelX)
        assertEquals(146, DungeonHudState.panelY)

        TestBattle(host)
        host.client().method_1507(BattleGUI()) // in battle only the panel's top strip drags it
        assertFalse(host.click(DungeonHudState.panelRectX + 4.0, DungeonHudState.panelRectY + 4.0, 0))
        host.renderScreen(100, 80)
        host.release(100.0, 80.0, 0)
        // The grab point 4 pixels into the panel falls inside that top strip, so the drag works
        // under BattleGUI as well: 100 - 4 and 80 - 4 give 96,76.
        assertEquals(96 to 76, DungeonHudState.panelX to DungeonHudState.panelY)
        // Resets CobblemonClient.battle so the later tests see no battle.
        CobblemonClient.battle = null

        host.deliver(DungeonHudStatePacket(active = false))
        // Once the state is inactive, the panel title no longer draws.
        assertFalse(texts().any { it.startsWith(smallCaps("ICE DUNGEON")) })
    }

    @Test
    fun `the boss bar shows its health and the VS banner slides in for its time`() {
        host.deliver(DungeonHudStatePacket(true, "ice"))
        host.deliver(DungeonBossBarPacket(1, true, "Kyurem", 300f, 400f))
        // Twenty ticks pass before the check, and the drawn bar text must hold both 300 and 400.
        host.tick(20)
        assertTrue(texts().any { it.contains("300") && it.contains("400") })

        // The VS packet names the NPC only by method_5628(), so the entity is added to field_1687
        // first; the HUD is then expected to draw it as an "entity" draw labelled with its name.
        val npc = class_1309("Cynthia").also { host.client().field_1687!!.addEntity(it) }
        host.deliver(DungeonVsPacket(npc.method_5628(), "Cynthia", "ice"))
        host.tick(5)
        assertTrue(host.renderHud().any { it.kind == "entity" && it.text == "Cynthia" })
        // By 205 ticks the VS banner has run its time and no entity draw remains.
        host.tick(200)
        assertFalse(host.renderHud().any { it.kind == "entity" })
    }

    @Test
    fun `interact hints, the room-shift preview and the spore fog take their packets`() {
        // The hint map is keyed by method_5628(), and the hint "Open" is expected once the target
        // is set into field_1692.
        val target = class_1309("Chest").also { host.client().field_1692 = it }
        host.deliver(DungeonHudStatePacket(true, "ice"))
        host.deliver(com.dorsalio.deltaclient.network.dungeonhud.DungeonInteractHintPacket(mapOf(target.method_5628() to "Open")))
        assertTrue("Open" in texts())

        // The box corners 1,2,3 and 4,5,6 are expected in the world render as doubles 1,2,3 and
        // 5,6,7: the upper corner grows by one so the box covers the whole last block.
        host.deliver(DungeonShiftOverlayPacket(40, listOf(DungeonShiftOverlayPacket.Entry(true, listOf(intArrayOf(1, 2, 3, 4, 5, 6))))))
        val boxes = host.renderWorld().values.flatten()
        assertTrue(boxes.any { it.contentEquals(doubleArrayOf(1.0, 2.0, 3.0, 5.0, 6.0, 7.0)) })

        host.deliver(DungeonSporesPacket(listOf(intArrayOf(0, 0, 0))))
        // A spore at block 0,0,0 gives a positive fog factor at that block's centre, 0.5,0.5,0.5.
        assertTrue(DungeonSporeFogState.targetFactor(class_243(0.5, 0.5, 0.5)) > 0f)
        // Resets field_1692 so the hint target does not carry into other tests.
        host.client().field_1692 = null
    }

    @Test
    fun `banners queue behind a critical one and run out, an inactive state ends the run overlays`() {
        host.deliver(DungeonHudStatePacket(true, "ice"))
        host.deliver(DungeonEventPacket(DungeonEventType.TASK_COMPLETE.ordinal, "Task done"))
        host.deliver(DungeonEventPacket(DungeonEventType.VICTORY.ordinal, "Victory"))
        // VICTORY, sent after TASK_COMPLETE, holds the banner slot at once.
        assertEquals("Victory", DungeonHudState.banner!!.title)
        host.tick(DungeonHudState.BANNER_TOTAL_TICKS)
        // After one BANNER_TOTAL_TICKS span no banner is left, so no other banner takes over once
        // Victory has run.
        assertNull(DungeonHudState.banner)

        host.deliver(DungeonBossBarPacket(1, true, "Kyurem", 1f, 2f))
        host.deliver(DungeonHudStatePacket(active = false))
        // No bar packet removed the bar; the inactive state alone empties
        // DungeonBossBarState.bars.
        assertTrue(DungeonBossBarState.bars.isEmpty())
    }
}

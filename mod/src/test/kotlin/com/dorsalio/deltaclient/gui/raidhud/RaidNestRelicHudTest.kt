/*
 * Delivers raid, nest, relic and dungeon HUD state packets and reads the HUD draw list. An active
 * packet draws its panel, and an inactive one removes it. The raid panel also stops taking drags
 * while the dungeon panel covers it. Each test turns off every panel it switched on.
 */
package com.dorsalio.deltaclient.gui.raidhud

import com.dorsalio.deltaclient.network.dungeonhud.DungeonHudStatePacket
import com.dorsalio.deltaclient.network.nest.NestHudStatePacket
import com.dorsalio.deltaclient.network.raid.RaidHudStatePacket
import com.dorsalio.deltaclient.network.relicpuzzle.RelicHudStatePacket
import com.dorsalio.deltaclient.util.smallCaps
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RaidNestRelicHudTest {
    private val host = StandInHost.start()

    /**
     * Entries without text map to empty strings, so the contains checks can run on every entry.
     */
    private fun texts() = host.renderHud().map { it.text ?: "" }

    @Test
    fun `raid, nest and relic state packets each draw their panel until an inactive one`() {
        host.deliver(RaidHudStatePacket(true, "raid", "Groudon", 3, 3, 60, 120, 1, 3))
        // The expected names go through smallCaps as well, so they match the text the panels
        // actually draw.
        assertTrue(texts().any { it.contains(smallCaps("Groudon")) })
        host.deliver(RaidHudStatePacket(false))

        host.deliver(NestHudStatePacket(true, "Ember", true, lives = 2, wave = 1, totalWaves = 3, pokemonName = "Vulpix"))
        assertTrue(texts().any { it.contains(smallCaps("Ember Nest")) })
        host.deliver(NestHudStatePacket(false))
        assertFalse(texts().any { it.contains(smallCaps("Ember Nest")) })

        host.deliver(RelicHudStatePacket(true, 2, 5, "Sunken Hall", 60, 120))
        assertTrue(texts().any { it.contains(smallCaps("Sunken Hall")) })
        host.deliver(RelicHudStatePacket(false))
    }

    @Test
    fun `the raid panel hidden behind the dungeon panel takes no drags`() {
        host.deliver(RaidHudStatePacket(true, "raid", "Groudon", 3, 3, 60, 120, 1, 3))
        host.renderHud()
        // After one render, the raid panel's rectangle is known, and a point one pixel inside it
        // counts as in the panel.
        assertTrue(RaidHudState.isInPanel(RaidHudState.panelRectX + 1, RaidHudState.panelRectY + 1))
        host.deliver(DungeonHudStatePacket(true, "ice_1", lives = 2, maxLives = 3, timeRemainingSeconds = 90, timeLimitSeconds = 120))
        host.renderHud()
        // Once the dungeon panel is drawn, the same point no longer counts, so drags there do not
        // reach the raid panel.
        assertFalse(RaidHudState.isInPanel(RaidHudState.panelRectX + 1, RaidHudState.panelRectY + 1))
        host.deliver(DungeonHudStatePacket(active = false))
        host.deliver(RaidHudStatePacket(false))
    }
}

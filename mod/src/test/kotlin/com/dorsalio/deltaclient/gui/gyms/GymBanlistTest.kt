/*
 * Checks that OpenGymBanlistScreenPacket opens GymBanlistScreen with its entries split across
 * tabs. Choice Scarf shows only after the Items tab is clicked. Moody and Baton Pass show together
 * under "Abilities & Moves".
 */
package com.dorsalio.deltaclient.gui.gyms

import com.dorsalio.deltaclient.network.gyms.GymBanlistItem
import com.dorsalio.deltaclient.network.gyms.GymBanlistNamedEntry
import com.dorsalio.deltaclient.network.gyms.GymBanlistPokemon
import com.dorsalio.deltaclient.network.gyms.OpenGymBanlistScreenPacket
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class GymBanlistTest {
    @Test
    fun `the banlist packet opens the tabbed Pokemon, items and moves`() {
        val host = StandInHost.start()
        host.client().method_1507(null)
        host.deliver(OpenGymBanlistScreenPacket(
            "uu", listOf(GymBanlistPokemon("cobblemon:mewtwo", emptyList(), "Mewtwo")),
            listOf(GymBanlistItem("cobblemon:choice_scarf", "Choice Scarf", "minecraft:stick", 0)),
            listOf(GymBanlistNamedEntry("moody", "Moody")), listOf(GymBanlistNamedEntry("baton_pass", "Baton Pass")),
        ))
        assertTrue(host.client().field_1755 is GymBanlistScreen)
        fun texts() = host.renderScreen().mapNotNull { it.text }
        // The item is not drawn at first, so the tab shown on opening is not Items.
        assertFalse(texts().any { it.contains("Choice Scarf") })
        // The tab label must match exactly, and the click lands one pixel past x1 + tx and y1 +
        // ty.
        fun clickTab(label: String) = host.renderScreen().first { it.text == label }.let { host.click(it.x1 + it.tx + 1.0, it.y1 + it.ty + 1.0) }
        clickTab("Items")
        assertTrue(texts().any { it.contains("Choice Scarf") })
        clickTab("Abilities & Moves")
        assertTrue(texts().containsAll(listOf("Moody", "Baton Pass")))
        host.client().method_1507(null)
    }
}

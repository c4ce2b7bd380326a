/*
 * Opens a trainer card for the host's own player from an OpenTrainerCardPacket. It checks the
 * stored TrainerCardRepository entry, the drawn texts and badge textures, and a bio edit. Badge
 * textures come from the blits record, which is cleared first so only this render counts. The bio
 * is edited by clicking its row, typing and pressing 257 (GLFW enter), and an accepted edit both
 * sends UpdateTrainerBioPacket and updates the repository.
 */
package com.dorsalio.deltaclient.gui.trainer

import com.cobblemon.mod.common.api.gui.blits
import com.dorsalio.deltaclient.network.cosmetic.EquippedCosmeticsData
import com.dorsalio.deltaclient.network.trainer.OpenTrainerCardPacket
import com.dorsalio.deltaclient.network.trainer.UpdateTrainerBioPacket
import com.dorsalio.deltaclient.trainer.BadgeInfo
import com.dorsalio.deltaclient.trainer.TrainerCardRepository
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class TrainerCardTest {
    private val host = StandInHost.start()

    @Test
    fun `the trainer card opens with its stats and badges, a bio edit is sent and a refused one is not`() {
        // The card is built for the uuid that field_1724's method_5667 returns.
        val uuid = host.client().field_1724!!.method_5667()
        host.deliver(
            OpenTrainerCardPacket(
                uuid, "Ash", 1234567, 151, 0, 5400, 3, "Champion", "", EquippedCosmeticsData(uuid, emptyList(), emptyList()),
                listOf(BadgeInfo("gym/fire", "Fire Badge", true, 0), BadgeInfo("gym/water", "Water Badge", false, 0)), emptyList(),
            ),
        )
        // The card opens once the skin preload has finished, off the receiving thread.
        repeat(100) { if (host.client().field_1755 !is TrainerCardScreen) Thread.sleep(20) }
        assertTrue(host.client().field_1755 is TrainerCardScreen)
        assertEquals("Ash", TrainerCardRepository.get(uuid)!!.name)

        blits.clear()
        val texts = host.renderScreen().mapNotNull { it.text() }
        // Formatting examples: 1234567 is shown as $1,234,567, 5400 as 1.5h (5400 / 3600), rank 3
        // as #3, and the empty bio as its placeholder.
        assertTrue(texts.containsAll(listOf("Ash", "$1,234,567", "1.5h", "Champion", "#3", "Click to set bio...")), texts.toString())
        val badges = blits.map { it.texture.method_12832() }.filter { "/badges/" in it }
        // An earned badge uses its id path, and an unearned one is looked up under empty/.
        assertEquals(listOf("textures/gui/trainer/badges/gym/fire.png", "textures/gui/trainer/badges/empty/gym/water.png"), badges)

        // The bio row of the card (row 7, 16 pixels a row from y 32, from x 24).
        val x = (854 - TrainerCardScreen.MENU_WIDTH) / 2 + 80.0
        // Centres the card in an 854 by 480 window and then adds 32 + 7 * 16 + 2 to land inside
        // the bio row.
        val y = (480 - TrainerCardScreen.MENU_HEIGHT) / 2 + 32 + 7 * 16 + 2.0
        host.click(x, y)
        host.type("Gotta catch")
        host.key(257)
        assertEquals("Gotta catch", (host.sent().last() as UpdateTrainerBioPacket).bio)
        // The accepted bio is stored locally as well as sent.
        assertEquals("Gotta catch", TrainerCardRepository.get(uuid)!!.bio)

        // A character the bio refuses is not taken, so the unchanged bio sends nothing.
        val sentBefore = host.sent().size
        host.click(x, y)
        host.type("é")
        host.key(257)
        assertEquals(sentBefore, host.sent().size)
    }
}

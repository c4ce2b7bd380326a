/*
 * Checks CustomPauseScreen: once shown it has no class_7842 child, two link buttons record their
 * links in click order, and the Wiki button switches the client to WikiScreen.
 */
package com.dorsalio.deltaclient.gui

import com.dorsalio.deltaclient.gui.wiki.WikiScreen
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_156
import net.minecraft.class_4185
import net.minecraft.class_7842
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CustomPauseScreenTest {
    @Test
    fun `the pause screen drops the game's title and its Discord, Wiki and Store buttons do what they name`() {
        val host = StandInHost.start()
        // MinecraftMixin hands the game's pause screen on as this one, keeping whether the menu shows.
        val screen = CustomPauseScreen(true)
        host.client().method_1507(screen)
        assertTrue(screen.method_25396().none { it is class_7842 })
        // Buttons keyed by label; getValue throws if a label is missing.
        val buttons = screen.method_25396().filterIsInstance<class_4185>().associateBy { it.method_25369().string }
        // Clearing OPENED_LINKS first leaves only this test's clicks in it.
        class_156.OPENED_LINKS.clear()
        buttons.getValue("Discord").method_25306()
        buttons.getValue("Store").method_25306()
        // The order matches the click order above.
        assertEquals(listOf("https://invite.example/community", "https://store.example/"), class_156.OPENED_LINKS)
        buttons.getValue("Wiki").method_25306()
        assertTrue(host.client().field_1755 is WikiScreen)
        // Clears the screen so WikiScreen does not stay open.
        host.client().method_1507(null)
    }
}

/*
 * Opens each kind of bag the way a player does, by putting it in the main hand and calling the
 * item's use method, then checks the server menu and the client screen. The menu's slots are the
 * bag's rows times nine, followed by 36 player slots. A stack placed in the last bag slot is read
 * back through a fresh PokeBagContainer over the same stack. host.openMenu then carries the menu
 * to the client, whose screen is checked for its rows and drawn items.
 */
package dev.delta.deltamod.items

import com.mojang.authlib.GameProfile
import com.mojang.authlib.properties.Property
import dev.delta.deltamod.items.pokebag.PokeBagItem
import dev.delta.deltamod.items.pokebag.inventory.PokeBagContainer
import dev.delta.deltamod.items.pokebag.inventory.PokeBagMenu
import dev.delta.deltamod.items.pokebag.inventory.PokeBagScreen
import java.util.UUID
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1268
import net.minecraft.class_1799
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PokeBagTest {
    private val host = StandInHost.start().also { it.join() }
    private val player = class_3222(GameProfile(UUID.randomUUID(), "packer")).also {
        MinecraftServer().method_3760().connect(it)
        it.method_7334().properties.put("deltaclient", Property("deltaclient", "true"))
    }

    private fun use(bag: PokeBagItem): class_1799 {
        val stack = class_1799(bag)
        player.method_6122(class_1268.field_5808, stack)
        bag.method_7836(player.method_37908(), player, class_1268.field_5808)
        return stack
    }

    @Test
    fun `each bag opens its menu with its rows and the client shows it on the bag screen`() {
        for (bag in listOf(DeltaItems.SMALL_BAG, DeltaItems.GIANT_BAG, DeltaItems.AETHER_BACKPACK, DeltaItems.GEM_BAG)) {
            val stack = use(bag)
            val menu = player.field_7512 as PokeBagMenu
            // For a bag of 3 rows this expects 27 + 36 = 63 slots, and index 26 is the last bag
            // slot, just before the player's.
            assertEquals(bag.size * 9 + 36, menu.field_7761.size)
            menu.field_7761[bag.size * 9 - 1].method_53512(class_1799(DeltaItems.RAW_CRYSTAL, 5))
            assertEquals(5, PokeBagContainer(bag.size * 9, stack).method_5438(bag.size * 9 - 1).method_7947())

            host.openMenu(player)
            val screen = host.client().field_1755 as PokeBagScreen
            assertEquals(bag.size, screen.method_17577().rows)
            assertTrue(host.renderScreen().any { it.kind() == "item" })
        }
    }
}

/*
 * Exercises the Academy build's poke bag and Hoopa ring. The build is selected before any test
 * runs by writing the config file the mod reads at start and registering Trinkets, and the file is
 * deleted afterwards. Each test gets a fresh host, a server player joined to a new server, and the
 * bound bag key. From there the tests drive key input, packets, the bag menu and screen, the
 * tooltip preview, and ring throws on both the server and the client.
 */
package com.dorsalio.deltaclient.academy

import com.dorsalio.deltaclient.academy.hooparing.AcademyHoopaRingEvents
import com.dorsalio.deltaclient.academy.hooparing.AcademyThrownHoopaRing
import com.dorsalio.deltaclient.academy.items.AcademyItems
import com.dorsalio.deltaclient.academy.pokebag.AcademyBagClient
import com.dorsalio.deltaclient.academy.pokebag.AcademyBagInputPriority
import com.dorsalio.deltaclient.academy.pokebag.AcademyOpenPokeBagPacket
import com.dorsalio.deltaclient.academy.pokebag.AcademyPokeBagContainer
import com.dorsalio.deltaclient.academy.pokebag.AcademyPokeBagMenu
import com.dorsalio.deltaclient.academy.pokebag.AcademyPokeBagScreen
import com.cobblemon.mod.common.client.keybind.boundKey
import com.misterpemodder.shulkerboxtooltip.api.ShulkerBoxTooltipApi
import com.misterpemodder.shulkerboxtooltip.api.provider.PreviewProviderRegistry
import com.mojang.authlib.GameProfile
import dev.emi.trinkets.api.SlotReference
import dev.emi.trinkets.api.TrinketsApi
import java.util.UUID
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.fabricmc.loader.api.FabricLoader
import net.fabricmc.loader.impl.FabricLoaderImpl
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1268
import net.minecraft.class_1713
import net.minecraft.class_1799
import net.minecraft.class_1937
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_3966
import net.minecraft.class_7923
import net.minecraft.server.MinecraftServer
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test

class AcademyBagTest {
    companion object {
        /**
         * A getter, so the path is resolved again from the loader's config dir on each use.
         */
        private val configFile get() = FabricLoader.getInstance().configDir.resolve("deltaclient.json").toFile()

        // The Academy build is chosen by the config file the mod reads at start; Trinkets is loaded.
        @BeforeAll
        @JvmStatic
        fun academyBuild() {
            configFile.parentFile.mkdirs()
            configFile.writeText("""{"platform":"academy","version":1}""")
            FabricLoaderImpl.INSTANCE.addMod("trinkets", "1.0.0")
        }

        @AfterAll
        @JvmStatic
        fun deltaBuildAgain() {
            configFile.delete()
        }
    }

    private val host = StandInHost.start()
    private val player = class_3222(GameProfile(UUID.randomUUID(), "student")).also { MinecraftServer().method_3760().connect(it) }
    /**
     * The !! fails the test at construction if the bag key was never registered.
     */
    private val key = AcademyBagClient.getOpenBagKey()!!.boundKey()

    /**
     * The container is built over the bag stack, so the 7 gold coins written into the given slot
     * end up in the stack's own contents.
     */
    private fun bagWithCoins(slot: Int) = class_1799(AcademyItems.MEDIUM_POKE_BAG).also {
        AcademyPokeBagContainer(36, it).method_5447(slot, class_1799(AcademyItems.GOLD_COIN, 7))
    }

    @Test
    fun `the bag key opens the worn bag, its screen and tooltip show its contents, and a landed Hoopa ring fires its event`() {
        // The item is registered under Cobblemon's namespace as cobblemon:medium_poke_bag.
        assertEquals(class_2960.method_60655("cobblemon", "medium_poke_bag"), class_7923.field_41178.method_10221(AcademyItems.MEDIUM_POKE_BAG))
        val bag = bagWithCoins(35)
        TrinketsApi.getTrinketComponent(player).get().equip(SlotReference("back", 0), bag)

        // The key is only handled when no screen is open, so any screen is closed first.
        host.client().method_1507(null)
        assertTrue(AcademyBagInputPriority.press(key))
        assertTrue(AcademyBagInputPriority.click(key))
        // Press and click come before the release; releasing earlier opens nothing, as the third
        // test shows.
        AcademyBagInputPriority.release(key)
        assertTrue(host.sent().last() is AcademyOpenPokeBagPacket)
        // The packet sent by the client is fed to the server side as though this player sent it.
        ServerPlayNetworking.receive(player, host.sent().last())

        val menu = player.field_7512 as AcademyPokeBagMenu
        // 36 bag slots followed by the player's 36 inventory slots gives 72; the bag's slots come
        // first, so bag slot 35 is menu slot 35.
        assertEquals(4 * 9 + 36, menu.field_7761.size)
        assertEquals(7, menu.field_7761[35].method_7677().method_7947())
        host.openMenu(player)
        // 36 bag slots at 9 per row gives 4 rows.
        assertEquals(4, (host.client().field_1755 as AcademyPokeBagScreen).method_17577().rows)
        assertTrue(host.renderScreen().any { it.kind() == "item" })

        val previews = PreviewProviderRegistry()
        // Every shulkerboxtooltip entrypoint registers its providers into this registry, which is
        // where the bag's provider comes from.
        host.entrypoints("shulkerboxtooltip", ShulkerBoxTooltipApi::class.java).forEach { it.registerProviders(previews) }
        val preview = previews.get(AcademyItems.MEDIUM_POKE_BAG).getInventory { bag }
        assertEquals(36, preview.size)
        assertEquals(AcademyItems.GOLD_COIN, preview[35].method_7909())

        val landed = mutableListOf<AcademyThrownHoopaRing>()
        AcademyHoopaRingEvents.HOOPA_RING_ACTIVATED.subscribe { landed += it.entity }
        player.method_6122(class_1268.field_5808, class_1799(AcademyItems.HOOPA_RING, 2))
        AcademyItems.HOOPA_RING.method_7836(player.method_37908(), player, class_1268.field_5808)
        // Throwing uses up one of the 2 rings in the hand.
        assertEquals(1, player.method_5998(class_1268.field_5808).method_7947())
        val ring = player.method_37908().entities().filterIsInstance<AcademyThrownHoopaRing>().single()
        ring.method_7488(class_3966(class_3222(GameProfile(UUID.randomUUID(), "target"))))
        // Hitting an entity on the server fires the event once, carrying the thrown ring.
        assertEquals(listOf(ring), landed)
        assertTrue(ring.method_31481())
    }

    @Test
    fun `the open bag cannot be moved, its slots write back into the stack, and only the held stack keeps it open`() {
        val bag = bagWithCoins(0)
        player.method_31548().method_5447(0, bag)
        // The same stack instance sits in inventory slot 0 and in the main hand, so the menu can
        // find it by identity.
        player.method_6122(class_1268.field_5808, bag)
        AcademyItems.MEDIUM_POKE_BAG.method_7836(player.method_37908(), player, class_1268.field_5808)
        val menu = player.field_7512 as AcademyPokeBagMenu
        // Identity (===) finds the exact slot that shows the held bag.
        val bagSlot = menu.field_7761.indexOfFirst { it.method_7677() === bag }

        menu.method_7593(bagSlot, 0, class_1713.field_7790, player)
        // After a pickup click the bag still sits in its slot as the same instance.
        assertTrue(menu.field_7761[bagSlot].method_7677() === bag)
        // A bag slot accepts no other bag.
        assertFalse(menu.field_7761[5].method_7680(class_1799(AcademyItems.SMALL_POKE_BAG)))

        // A shift-click moves the coins out of the bag, and the bag stack no longer holds them.
        menu.method_7601(player, 0)
        assertTrue(AcademyPokeBagContainer(36, bag).method_5438(0).method_7960())
        // The menu stays valid while the player holds the exact stack it opened.
        assertTrue(menu.method_7597(player))
        // A copy with the same contents does not count as the held bag, so this menu is not valid.
        assertFalse(AcademyPokeBagMenu(1, player.method_31548(), bag.method_7972()).method_7597(player))
    }

    @Test
    fun `the bag key takes priority only in the world with no screen, and a press released before the click opens nothing`() {
        // Records the packet count so that this test ignores packets sent by earlier steps.
        val sent = host.sent().size
        host.client().method_1507(null)
        AcademyBagInputPriority.press(key)
        AcademyBagInputPriority.press(key)
        AcademyBagInputPriority.release(key)
        // The click is still taken, but because the press was released first no open packet is
        // sent.
        assertTrue(AcademyBagInputPriority.click(key))
        assertEquals(sent, host.sent().size)

        // With a bag screen open the key no longer takes priority: press and click both return
        // false and nothing is sent.
        host.client().method_1507(AcademyPokeBagScreen(AcademyPokeBagMenu(2, player.method_31548(), class_1799(AcademyItems.SMALL_POKE_BAG)), player.method_31548(), class_1799.field_8037.method_7964()))
        assertFalse(AcademyBagInputPriority.press(key))
        assertFalse(AcademyBagInputPriority.click(key))
        assertEquals(sent, host.sent().size)
    }

    @Test
    fun `a Hoopa ring landing on the client fires nothing and stays until the server removes it`() {
        val landed = mutableListOf<AcademyThrownHoopaRing>()
        AcademyHoopaRingEvents.HOOPA_RING_ACTIVATED.subscribe { landed += it.entity }
        // The true argument makes this a client-side world, where landing neither fires the event
        // nor removes the ring.
        val ring = AcademyThrownHoopaRing(class_1937(true))
        ring.method_7488(class_3966(player))
        assertTrue(landed.isEmpty())
        assertFalse(ring.method_31481())
        // The ring still reports the Hoopa ring as its item.
        assertEquals(AcademyItems.HOOPA_RING, ring.method_7495().method_7909())
    }
}

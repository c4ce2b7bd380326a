/*
 * Checks the flare bag's hotbar refill by firing the end-of-server-tick listeners by hand. A
 * hotbar slot holding crystal glass that empties between two ticks is refilled from a packed bag
 * in slot 8. A slot passed to FlareBagRefillManager.suppressDroppedSlot before it empties stays
 * empty. Each tick() runs the listeners once, so the slot's contents are seen on one tick and its
 * emptiness on the next.
 */
package dev.delta.deltamod.items

import com.mojang.authlib.GameProfile
import dev.delta.deltamod.items.pokebag.FlareBagRefillManager
import dev.delta.deltamod.items.pokebag.PokeBagItem
import dev.delta.deltamod.items.pokebag.inventory.PokeBagContainer
import java.util.UUID
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1799
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class FlareBagRefillTest {
    private val host = StandInHost.start()
    private val server = MinecraftServer()
    private val player = class_3222(GameProfile(UUID.randomUUID(), "builder")).also { server.method_3760().connect(it) }
    private val inventory = player.method_31548()

    private fun tick() = ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server)

    /**
     * Builds a flare bag whose container, sized at the bag's rows times nine over the bag stack,
     * gets ten crystal glass in slot 0 and is then marked changed, so the returned bag already
     * holds the glass.
     */
    private fun packBag(): class_1799 {
        val bag = class_1799(DeltaItems.FLARE_BAG)
        val contents = PokeBagContainer((DeltaItems.FLARE_BAG as PokeBagItem).size * 9, bag)
        contents.method_5447(0, class_1799(DeltaItems.CRYSTAL_GLASS, 10))
        contents.method_5431()
        return bag
    }

    @Test
    fun `a flare bag refills a used-up hotbar slot but not one whose item was dropped`() {
        inventory.method_5447(8, packBag())
        inventory.method_5447(0, class_1799(DeltaItems.CRYSTAL_GLASS, 1))
        // This first tick sees slot 0 holding glass, so emptying it before the next tick counts as
        // using it up.
        tick()
        inventory.method_5447(0, class_1799.field_8037)
        tick()
        assertTrue(class_1799.method_31577(class_1799(DeltaItems.CRYSTAL_GLASS), inventory.method_5438(0)))
        // All ten glass from the bag arrive, not just the one that was used.
        assertEquals(10, inventory.method_5438(0).method_7947())

        inventory.method_5447(1, class_1799(DeltaItems.CRYSTAL_GLASS, 1))
        // A fresh bag goes in because the first refill emptied the old one of its ten glass.
        inventory.method_5447(8, packBag())
        tick()
        // The slot is marked as dropped before it empties, and that mark is what stops the next
        // tick from refilling it.
        FlareBagRefillManager.suppressDroppedSlot(player, 1)
        inventory.method_5447(1, class_1799.field_8037)
        tick()
        assertTrue(inventory.method_5438(1).method_7960())
    }
}

/*
 * Tests GemBagCollection.collect, which moves a picked-up stack into a gem bag in the player's
 * inventory. The player carries a deltaclient profile property, which collect requires. bagHolding
 * seeds a bag in slot 8 with one stack, and that stack's material decides what the bag accepts.
 * Collected gems pack nine to a block. A refused pickup keeps its full count.
 */
package dev.delta.deltamod.items

import com.mojang.authlib.GameProfile
import com.mojang.authlib.properties.Property
import dev.delta.deltamod.items.pokebag.GemBagCollection
import dev.delta.deltamod.items.pokebag.inventory.PokeBagContainer
import java.util.UUID
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1799
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class GemBagTest {
    private val host = StandInHost.start()
    private val player = class_3222(GameProfile(UUID.randomUUID(), "miner")).also {
        MinecraftServer().method_3760().connect(it)
        it.method_7334().properties.put("deltaclient", Property("deltaclient", "true"))
    }

    private fun bagHolding(stack: class_1799): class_1799 {
        val bag = class_1799(DeltaItems.GEM_BAG)
        PokeBagContainer(DeltaItems.GEM_BAG.size * 9, bag).method_5447(0, stack)
        player.method_31548().method_5447(8, bag)
        return bag
    }

    /**
     * Reads the bag back as item-to-count pairs and skips empty slots, so toMap gives one entry
     * per item kind.
     */
    private fun contents(bag: class_1799) = PokeBagContainer(DeltaItems.GEM_BAG.size * 9, bag).items.filterNot { it.method_7960() }.map { it.method_7909() to it.method_7947() }

    @Test
    fun `a picked-up gem goes into the gem bag that holds its material and nine pack into a block`() {
        val bag = bagHolding(class_1799(DeltaItems.RAW_CRYSTAL, 5))
        val pickup = class_1799(DeltaItems.RAW_CRYSTAL, 15)
        assertTrue(GemBagCollection.collect(player, pickup))
        assertTrue(pickup.method_7960())
        // Worked numbers: 5 held plus 15 picked up makes 20 raw crystal, which packs into 2 blocks
        // of nine with 2 left over.
        assertEquals(mapOf(DeltaItems.RAW_CRYSTAL to 2, DeltaItems.RAW_CRYSTAL_BLOCK to 2), contents(bag).toMap())
    }

    @Test
    fun `a bag without the material, or a player without the client, takes nothing`() {
        bagHolding(class_1799(DeltaItems.RAW_CRYSTAL, 5))
        val other = class_1799(net.minecraft.class_1802.field_8477, 4)
        assertFalse(GemBagCollection.collect(player, other))
        assertEquals(4, other.method_7947())
        // Removing only the client marker is enough to make collect refuse crystal, which the bag
        // does hold.
        player.method_7334().properties.removeAll("deltaclient")
        val crystal = class_1799(DeltaItems.RAW_CRYSTAL, 3)
        assertFalse(GemBagCollection.collect(player, crystal))
        assertEquals(3, crystal.method_7947())
    }
}

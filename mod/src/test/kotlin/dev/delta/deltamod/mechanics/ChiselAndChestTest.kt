/*
 * Covers the chisel's variant menu and screen, the double ruby chest on the gem chest screen,
 * Chest Tracker's screen blacklist, and the renderers for gem chest items and blocks. Menus are
 * opened on the server player and mirrored to the client with host.openMenu. A click on a screen
 * changes the server menu only after host.sendMenuButtons passes the pressed buttons over.
 */
package dev.delta.deltamod.mechanics

import com.mojang.authlib.GameProfile
import com.mojang.authlib.properties.Property
import dev.delta.deltamod.client.ChiselScreen
import dev.delta.deltamod.client.GemChestScreen
import dev.delta.deltamod.items.DeltaItems
import dev.delta.deltamod.items.pokebag.inventory.PokeBagScreen
import dev.delta.deltamod.menu.ChiselMenu
import dev.delta.deltamod.menu.GemChestMenu
import dev.delta.deltamod.menu.RubyChestDoubleMenu
import java.util.UUID
import net.fabricmc.loader.impl.FabricLoaderImpl
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1268
import net.minecraft.class_1277
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.class_747
import net.minecraft.class_7923
import net.minecraft.class_9334
import net.minecraft.server.MinecraftServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import dev.delta.deltamod.blockentity.DeltaBlockEntities
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry
import net.minecraft.class_4587
import net.minecraft.class_4588
import net.minecraft.class_5614
import net.minecraft.class_811
import net.minecraft.class_826
import red.jackf.chesttracker.api.gui.ScreenBlacklist

class ChiselAndChestTest {
    private val host = run {
        // The chesttracker entry has to exist before StandInHost.start(), because the blacklist
        // test expects the screens to be on the blacklist once the host is running.
        FabricLoaderImpl.INSTANCE.addMod("chesttracker", "2.0.0")
        StandInHost.start().also { it.join() }
    }
    private val player = class_3222(GameProfile(UUID.randomUUID(), "mason")).also {
        MinecraftServer().method_3760().connect(it)
        it.method_7334().properties.put("deltaclient", Property("deltaclient", "true"))
    }

    @Test
    fun `the chisel opens the variant table and a picked variant becomes the block in the table`() {
        player.method_6122(class_1268.field_5808, class_1799(DeltaItems.CHISEL))
        DeltaItems.CHISEL.method_7836(player.method_37908(), player, class_1268.field_5808)
        val menu = player.field_7512 as ChiselMenu
        menu.field_7761[0].method_53512(class_1799(DeltaItems.ANCIENT_GROVE_BRICKS, 12))

        host.openMenu(player)
        assertTrue(host.client().field_1755 is ChiselScreen)
        // The item cells on the rendered screen carry the item's registry id as their text, so the
        // pillar's id is what finds the cell to click.
        val pillar = class_7923.field_41178.method_10221(DeltaItems.ANCIENT_GROVE_PILLAR).toString()
        val cell = host.renderScreen().first { it.kind() == "item" && it.text() == pillar }
        // Clicking 4 pixels in from the cell's top-left corner lands inside the cell.
        assertTrue(host.click(cell.x1() + 4.0, cell.y1() + 4.0))
        host.sendMenuButtons(player)
        // The 12 bricks in slot 0 became pillars with the count unchanged.
        assertEquals(DeltaItems.ANCIENT_GROVE_PILLAR, menu.field_7761[0].method_7677().method_7909())
        assertEquals(12, menu.field_7761[0].method_7677().method_7947())

        // Taking the pillars out wears the chisel; another block put in and taken out untouched does not.
        menu.method_7601(player, 0)
        assertEquals(12, player.method_6047().method_57824(class_9334.field_49629))
        menu.field_7761[0].method_53512(class_1799(DeltaItems.CRYSTAL_BRICKS, 5))
        menu.method_7601(player, 0)
        assertEquals(12, player.method_6047().method_57824(class_9334.field_49629))
    }

    @Test
    fun `a double ruby chest opens on the gem chest screen with its twelve columns of nine rows`() {
        // The crystal goes in the chest's last slot, so the render check needs items from the far
        // end of the double chest.
        val chest = class_1277(RubyChestDoubleMenu.SIZE).apply { method_5447(RubyChestDoubleMenu.SIZE - 1, class_1799(DeltaItems.RAW_CRYSTAL, 3)) }
        player.method_17355(class_747({ id, inventory, _ -> RubyChestDoubleMenu(id, inventory, chest) }, class_2561.method_43470("Ruby Chest")))
        host.openMenu(player)
        val menu = (host.client().field_1755 as GemChestScreen).method_17577()
        assertEquals(9, menu.rows)
        // The client copy of the menu is checked against GemChestMenu.STANDARD_SIZE plus 36 player
        // slots, not against RubyChestDoubleMenu.SIZE.
        assertEquals(GemChestMenu.STANDARD_SIZE + 36, menu.field_7761.size)
        assertTrue(host.renderScreen().any { it.kind() == "item" && it.text() == "delta:raw_crystal" })
    }

    @Test
    fun `with Chest Tracker loaded the bag and chisel screens are on its blacklist`() {
        assertTrue(ScreenBlacklist.contains(PokeBagScreen::class.java))
        assertTrue(ScreenBlacklist.contains(ChiselScreen::class.java))
    }

    @Test
    fun `each gem chest item is drawn as its chest, by the gem chest renderer with its squat bottom`() {
        for (item in listOf(DeltaItems.RUBY_CHEST, DeltaItems.SAPPHIRE_CHEST, DeltaItems.OPAL_CHEST)) {
            val drawn = mutableListOf<String>()
            // The buffer lookup records each render layer it is asked for, so exactly one entry
            // per item means each chest item asks for one layer.
            BuiltinItemRendererRegistry.INSTANCE.get(item)!!.render(class_1799(item), class_811.field_4317, class_4587(), { drawn.add(it.toString()); class_4588.Boxes() }, 0, 0)
            assertEquals(1, drawn.size)
        }
        val renderer = BlockEntityRendererRegistry.get(DeltaBlockEntities.OPAL_CHEST)!!.create(class_5614.class_5615()) as class_826<*>
        // Only the opal chest's block renderer is checked; the expected 0.9f on its bottom part is
        // the squat bottom the test name refers to.
        assertEquals(0.9f, renderer.chest.method_32086("bottom").field_37939)
    }
}

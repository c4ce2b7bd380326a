/*
 * Exercises PcSearchController on a real PCGUI that has two boxes of 30 slots each. A search
 * projects the matches from every box onto the current page of slots, and each projected slot
 * remembers the real box and slot behind it. Ctrl-clicks build a mass selection, which blocks
 * release until Escape or a plain click clears it. open shows the screen and attaches the
 * controller, and bind runs again after each filter change, rebuilding the slots and passing them
 * to bindSlots.
 */
package com.dorsalio.deltaclient.gui.pc

import com.cobblemon.mod.common.api.storage.party.PartyPosition
import com.cobblemon.mod.common.api.storage.pc.PCPosition
import com.cobblemon.mod.common.client.gui.pc.BoxStorageSlot
import com.cobblemon.mod.common.client.gui.pc.FilterWidget
import com.cobblemon.mod.common.client.gui.pc.PCGUI
import com.cobblemon.mod.common.client.gui.pc.PCGUIConfiguration
import com.cobblemon.mod.common.client.gui.pc.PartyStorageSlot
import com.cobblemon.mod.common.client.storage.ClientPC
import com.cobblemon.mod.common.client.storage.ClientParty
import com.cobblemon.mod.common.pokemon.Pokemon
import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import java.util.UUID
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_2561
import net.minecraft.class_3675
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW

/** The PC mixins hand the PC screen's init, slot setup, clicks, keys and release check to PcSearchController. */
class PcSearchTest {
    private val host = StandInHost.start().also { it.deliver(HandshakeResponsePacket(true)) }
    /**
     * Every Pokémon gets a fresh random UUID, so two with the same name are still distinct.
     */
    private fun mon(name: String) = Pokemon(UUID.randomUUID(), class_2561.method_43470(name), 20, 20)
    private val pikachu = mon("Pikachu")
    private val pichu = mon("Pichu")
    /**
     * Box 0 holds Pikachu, Eevee and Raichu in slots 0, 3 and 4, and box 1 holds Pichu in slot 2.
     * Every other slot is null.
     */
    private val pc = ClientPC().apply {
        boxes += MutableList<Pokemon?>(30) { null }.also { it[0] = pikachu; it[3] = mon("Eevee"); it[4] = mon("Raichu") }
        boxes += MutableList<Pokemon?>(30) { null }.also { it[2] = pichu }
    }
    private val gui = PCGUI(pc, ClientParty(), PCGUIConfiguration())
    private val filter = FilterWidget(0, 0, 80, 12)
    private lateinit var slots: ArrayList<BoxStorageSlot>

    /** What the init mixin and the storage widget's slot setup do in the game. */
    private fun open() {
        host.client().method_1507(gui)
        PcSearchController.attach(gui, filter, gui.storage)
        bind()
    }

    private fun bind() {
        // The slots form a grid six wide, 25 pixels apart, starting at (10, 10). For slot 7: x =
        // 10 + 1·25 = 35 and y = 10 + 1·25 = 35. A single party slot sits at (200, 10).
        slots = ArrayList(List(30) { BoxStorageSlot(gui.storage, PCPosition(gui.storage.box, it), 10 + it % 6 * 25, 10 + it / 6 * 25) })
        PcSearchController.bindSlots(gui.storage, slots, ArrayList(listOf(PartyStorageSlot(gui.storage, PartyPosition(0), 200, 10))))
    }

    private fun clickSlot(index: Int, ctrl: Boolean = false) {
        // Left control is held only for this click and is released in finally, so an exception
        // cannot leave it held for later clicks.
        class_3675.setHeld(GLFW.GLFW_KEY_LEFT_CONTROL, ctrl)
        try {
            // The click lands 5 pixels right of and below the slot's method_46426 and method_46427
            // coordinates.
            PcSearchController.handleMouseClicked(gui, slots[index].method_46426() + 5.0, slots[index].method_46427() + 5.0, 0)
        } finally {
            class_3675.setHeld(GLFW.GLFW_KEY_LEFT_CONTROL, false)
        }
    }

    @Test
    fun `typing in the PC search shows the matches of every box on the first page, clearing it shows the box again`() {
        open()
        gui.storage.box = 0
        filter.method_1852("pi")
        bind()
        // "pi" matches Pikachu in box 0 and Pichu in box 1. They fill slots 0 and 1 in box order,
        // and slot 2 is left empty because Raichu and Eevee do not match.
        assertEquals(listOf(pikachu, pichu, null), (0..2).map { PcSearchController.getProjectedPokemon(slots[it]) })
        // The projected Pichu reports where it really lives, which is box 1, slot 2.
        assertEquals(PCPosition(1, 2), PcSearchController.getProjectedPosition(slots[1]))
        // Slot 2 lies past the last match. It still counts as projected, but it cannot be clicked.
        assertTrue(PcSearchController.isProjected(slots[2]) && !PcSearchController.canClickProjectedSlot(slots[2]))
        filter.method_1852("")
        bind()
        assertFalse(PcSearchController.isProjected(slots[0]))
        // Clearing the search ends the projection, and box 0 is still the selected box.
        assertEquals(0, gui.storage.box)
    }

    @Test
    fun `search pages wrap, ctrl-clicks mark a selection that blocks release until escape, a click outside drops it`() {
        open()
        filter.method_1852("chu")
        bind()
        // "chu" matches Pikachu, Raichu and Pichu. Three results fit on one page of 30, so page 1
        // and page −1 both wrap to page 0.
        assertEquals(0, PcSearchController.normalizePage(gui.storage, 1), "three results: one page")
        assertEquals(0, PcSearchController.normalizePage(gui.storage, -1))
        filter.method_1852("")
        bind()

        clickSlot(3)
        assertFalse(PcSearchController.hasMassSelection(gui), "a plain click is the PC's own")
        // Slot 5 is empty, so this ctrl-click starts no mark.
        clickSlot(5, ctrl = true)
        assertFalse(PcSearchController.hasMassSelection(gui), "a mark starts only on a Pokémon")
        // Pikachu in slot 0 and Raichu in slot 4 are marked.
        clickSlot(0, ctrl = true)
        clickSlot(4, ctrl = true)
        assertTrue(PcSearchController.hasMassSelection(gui))
        assertTrue(PcSearchController.blocksRelease(gui.storage))
        // Escape is consumed here, returning true, and it clears the marks.
        assertTrue(PcSearchController.handleKeyPressed(gui, GLFW.GLFW_KEY_ESCAPE, 0))
        assertFalse(PcSearchController.blocksRelease(gui.storage))

        clickSlot(0, ctrl = true)
        // Slot 20 is empty. A plain click there drops the selection and leaves nothing grabbed.
        clickSlot(20)
        assertFalse(PcSearchController.hasMassSelection(gui))
        assertNull(gui.storage.grabbedSlot)
    }
}

// Stand-in for Cobblemon's PC storage slots (box slots, party slots and the slot held on the
// cursor): only the members this mod calls. A slot shows the Pokémon at its position.
package com.cobblemon.mod.common.client.gui.pc

import com.cobblemon.mod.common.api.storage.party.PartyPosition
import com.cobblemon.mod.common.api.storage.pc.PCPosition
import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_339

private const val SLOT_SIZE = 25

abstract class StorageSlot(x: Int, y: Int, val parent: StorageWidget) :
    class_339(x, y, SLOT_SIZE, SLOT_SIZE, class_2561.method_43473()) {
    abstract val pokemon: Pokemon?

    fun isHovered(mouseX: Number, mouseY: Number): Boolean {
        val x = mouseX.toDouble()
        val y = mouseY.toDouble()
        return x >= method_46426() && y >= method_46427() && x < method_46426() + method_25368() && y < method_46427() + method_25364()
    }

    override fun method_25348(mouseX: Double, mouseY: Double) {
    }

    /** Whether the slot takes clicks. */
    open fun clickable(): Boolean = field_22763
}

class BoxStorageSlot(parent: StorageWidget, val position: PCPosition, x: Int, y: Int) : StorageSlot(x, y, parent) {
    override val pokemon: Pokemon? get() = parent.pcGui.pc[position]
}

class PartyStorageSlot(parent: StorageWidget, val position: PartyPosition, x: Int, y: Int) : StorageSlot(x, y, parent) {
    override val pokemon: Pokemon? get() = parent.pcGui.party[position]
}

/** The slot held on the cursor, with the Pokémon picked up. */
class GrabbedStorageSlot(x: Int, y: Int, parent: StorageWidget, override val pokemon: Pokemon) : StorageSlot(x, y, parent) {
    /** Draws the held Pokémon (its name, in the stand-in) at the position. */
    fun renderSlot(context: class_332, posX: Int, posY: Int, partialTicks: Float) {
        context.method_51433(class_310.method_1551().field_1772, pokemon.getDisplayName().getString(), posX, posY, 0xFFFFFF, false)
    }
}

/*
 * The menu of an open bag: the bag's rows of nine PokeBagSlots first, then the three-by-nine
 * player grid and the hotbar. The bag item's size is its row count and picks nothing else; the
 * bag item picks the registered menu type. The slots read and write the carried bag stack through
 * PokeBagContainer. isOpenBag is the shared guard: shift-moves, clicks, hotbar swaps and the
 * player slots all refuse to move the stack that backs this menu.
 */
package dev.delta.deltamod.items.pokebag.inventory

import dev.delta.deltamod.items.pokebag.PokeBagItem
import net.minecraft.class_1657
import net.minecraft.class_1661
import net.minecraft.class_1703
import net.minecraft.class_1713
import net.minecraft.class_1735
import net.minecraft.class_1799

class PokeBagMenu(
    id: Int,
    inventory: class_1661,
    val pokebag: class_1799,
) : class_1703(PokeBagMenuType.forBag(pokebag.method_7909() as PokeBagItem), id) {
    val rows = (pokebag.method_7909() as PokeBagItem).size

    /** Sized rows * 9, so its indexes match the bag slots, which are added first. */
    val container = PokeBagContainer(rows * 9, pokebag)

    init {
        for (row in 0 until rows) {
            repeat(9) { column ->
                method_7621(PokeBagSlot(container, column + row * 9, 8 + column * 18, 18 + row * 18))
            }
        }

        // The player area sits under the bag rows: 3 rows put the main grid at y 85 and the
        // hotbar at y 143.
        val inventoryOffset = (rows - 4) * 18
        repeat(3) { row ->
            repeat(9) { column ->
                addPlayerSlot(inventory, column + row * 9 + 9, 8 + column * 18, 103 + row * 18 + inventoryOffset)
            }
        }
        repeat(9) { column ->
            addPlayerSlot(inventory, column, 8 + column * 18, 161 + inventoryOffset)
        }
    }

    /**
     * On the client the menu holds a fresh stack built by PokeBagMenuType, so identity never
     * matches there, and any stack of the same bag item counts as open.
     */
    fun isOpenBag(stack: class_1799, player: class_1657): Boolean =
        stack === pokebag ||
            (player.method_37908().field_9236 && stack.method_7909() === pokebag.method_7909())

    override fun method_7597(player: class_1657): Boolean = container.method_5443(player)

    override fun method_7601(player: class_1657, index: Int): class_1799 {
        if (index !in field_7761.indices || !method_7597(player)) return class_1799.field_8037
        val slot = field_7761[index]
        if (!slot.method_7681() || !slot.method_7674(player)) return class_1799.field_8037

        val original = slot.method_7677()
        val result = original.method_7972()
        // Bag stacks go to the player slots, filled from the end; player stacks go into the bag,
        // filled from the front.
        val moved = if (index < container.method_5439()) {
            method_7616(original, container.method_5439(), field_7761.size, true)
        } else {
            method_7616(original, 0, container.method_5439(), false)
        }
        if (!moved) return class_1799.field_8037
        if (original.method_7960()) slot.method_53512(class_1799.field_8037) else slot.method_7668()
        return result
    }

    override fun method_7593(slotId: Int, button: Int, clickType: class_1713, player: class_1657) {
        if (!method_7597(player)) return
        // Clicks on the open bag's own slot are dropped, and so are hotbar swaps (button 0 to 8,
        // or 40 for the offhand) that would move it.
        if (slotId in field_7761.indices && isOpenBag(field_7761[slotId].method_7677(), player)) return
        if (clickType == class_1713.field_7791 && (button in 0..8 || button == 40)) {
            if (isOpenBag(player.method_31548().method_5438(button), player)) return
        }
        super.method_7593(slotId, button, clickType, player)
    }

    /** Player slots refuse both removal and insertion while they hold the open bag. */
    private fun addPlayerSlot(inventory: class_1661, index: Int, x: Int, y: Int) {
        method_7621(object : class_1735(inventory, index, x, y) {
            override fun method_7674(player: class_1657): Boolean =
                !isOpenBag(method_7677(), player) && super.method_7674(player)

            override fun method_7680(stack: class_1799): Boolean =
                !isOpenBag(method_7677(), inventory.field_7546) && super.method_7680(stack)
        })
    }
}

/*
 * Builds a chest-style menu whose slots read and write the carried bag stack through
 * AcademyPokeBagContainer. The bag's rows of nine slots come first, then the three-by-nine player
 * grid and the hotbar. The bag item's size gives the row count, and that count also picks the
 * registered menu type through AcademyPokeBagMenus.forRows. isOpenBag is the shared guard:
 * shift-moves, clicks, hotbar swaps and the player slots all refuse to move the stack that backs
 * this menu.
 */
package com.dorsalio.deltaclient.academy.pokebag

import com.dorsalio.deltaclient.academy.items.AcademyPokeBagItem

import net.minecraft.class_1657
import net.minecraft.class_1661
import net.minecraft.class_1703
import net.minecraft.class_1713
import net.minecraft.class_1735
import net.minecraft.class_1799

/**
 * Menu backed directly by the carried bag item.
 */
public class AcademyPokeBagMenu(
    id: Int,
    inventory: class_1661,
    val pokebag: class_1799,
) : class_1703(
    AcademyPokeBagMenus.forRows((pokebag.method_7909() as AcademyPokeBagItem).size),
    id,
) {
    val rows = (pokebag.method_7909() as AcademyPokeBagItem).size
    /**
     * The container is sized to rows * 9, so its indexes match the bag slots, which are added
     * first; for example, 6 rows give 54.
     */
    val container = AcademyPokeBagContainer(rows * 9, pokebag)

    init {
        container.method_5435(inventory.field_7546)

        for (row in 0 until rows) {
            repeat(9) { column ->
                method_7621(
                    object : class_1735(
                        container,
                        column + row * 9,
                        8 + column * 18,
                        18 + row * 18,
                    ) {
                        // Each bag slot accepts only stacks whose item returns true from
                        // method_31568.
                        override fun method_7680(stack: class_1799) = stack.method_7909().method_31568()
                    },
                )
            }
        }

        // Shifts the player area relative to a four-row bag. With 3 rows the offset is -18, which
        // puts the main grid at y 85 and the hotbar at y 143; with 6 rows it is +36.
        val inventoryOffset = (rows - 4) * 18

        // Player indexes 9 to 35 fill the three main rows, and the hotbar below takes indexes 0 to
        // 8.
        repeat(3) { row ->
            repeat(9) { column ->
                addPlayerSlot(
                    inventory,
                    column + row * 9 + 9,
                    8 + column * 18,
                    103 + row * 18 + inventoryOffset,
                )
            }
        }

        repeat(9) { column ->
            addPlayerSlot(inventory, column, 8 + column * 18, 161 + inventoryOffset)
        }
    }

    /**
     * On the client the menu holds a fresh stack built by AcademyPokeBagMenus, so identity never
     * matches there, and any stack of the same bag item counts as open.
     */
    fun isOpenBag(stack: class_1799, player: class_1657): Boolean =
        stack === pokebag ||
            (player.method_37908().field_9236 && stack.method_7909() === pokebag.method_7909())

    override fun method_7597(player: class_1657): Boolean = container.method_5443(player)

    override fun method_7595(player: class_1657) {
        super.method_7595(player)
        container.method_5432(player)
    }

    override fun method_7601(player: class_1657, index: Int): class_1799 {
        // Slots from 0 up to the container size are the bag; all later slots belong to the player.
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
        // The returned copy shows the stack as it was before the move; an emptied slot is cleared,
        // otherwise method_7668 is called on it.
        if (original.method_7960()) slot.method_53512(class_1799.field_8037) else slot.method_7668()
        return result
    }

    override fun method_7593(
        slotId: Int,
        button: Int,
        clickType: class_1713,
        player: class_1657,
    ) {
        if (!method_7597(player)) return

        // Clicks on the open bag's own slot are dropped. For a field_7791 click, the button is a
        // player inventory index (0 to 8 or 40), and the stack at that index is checked as well.
        if (slotId in field_7761.indices && isOpenBag(field_7761[slotId].method_7677(), player)) return
        if (clickType == class_1713.field_7791 && (button in 0..8 || button == 40)) {
            val hotbar = player.method_31548().method_5438(button)
            if (isOpenBag(hotbar, player)) return
        }

        super.method_7593(slotId, button, clickType, player)
    }

    /**
     * Player slots refuse both removal and insertion while they hold the open bag.
     */
    private fun addPlayerSlot(inventory: class_1661, index: Int, x: Int, y: Int) {
        method_7621(object : class_1735(inventory, index, x, y) {
            override fun method_7674(player: class_1657): Boolean {
                val carried = method_7677()
                return !isOpenBag(carried, player) && super.method_7674(player)
            }

            override fun method_7680(stack: class_1799): Boolean {
                val carried = method_7677()
                val player = inventory.field_7546
                return !isOpenBag(carried, player) && super.method_7680(stack)
            }
        })
    }
}

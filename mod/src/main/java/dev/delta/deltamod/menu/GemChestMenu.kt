/*
 * Lays out a chest menu of any slot count that fills whole rows, with the player's inventory
 * centred beneath it, and handles shift-click transfers between the two halves. The container is
 * told when the menu opens (in init) and when it closes (in method_7595), and it decides whether
 * the menu stays valid.
 */
package dev.delta.deltamod.menu

import net.minecraft.class_1263
import net.minecraft.class_1657
import net.minecraft.class_1661
import net.minecraft.class_1703
import net.minecraft.class_1713
import net.minecraft.class_1735
import net.minecraft.class_1799
import net.minecraft.class_3917

class GemChestMenu(
    type: class_3917<GemChestMenu>,
    id: Int,
    playerInventory: class_1661,
    container: class_1263
) : class_1703(type, id)
{
    private val container = container

    private val chestSlots = container.method_5439()
    /**
     * Only the registered opal type gets 18 columns. Every other type, ruby included, uses 12.
     */
    private val columns = if (type === DeltaMenuTypes.OPAL_CHEST_DOUBLE) 18 else STANDARD_COLUMNS
    val rows = chestSlots / columns
    /**
     * With the standard 12 columns the panel is 230 wide and the player grid starts at x 35. With
     * the opal's 18 columns these become 338 and 89.
     */
    val panelWidth = columns * SLOT_STEP + 14
    // Centres the nine-wide player inventory under the wider chest grid
    val playerX = 8 + (columns - 9) * SLOT_STEP / 2
    private var creativeDragSlots = 0

    init
    {
        // A size that leaves a partial row throws IllegalArgumentException here.
        require(chestSlots > 0 && chestSlots % columns == 0)
        container.method_5435(playerInventory.field_7546)

        for (index in 0 until chestSlots)
            method_7621(class_1735(container, index, 8 + index % columns * SLOT_STEP, 18 + index / columns * SLOT_STEP))

        // The player grid starts below the chest rows, at y 193 for 9 rows or y 247 for the opal's
        // 12. Slots 0 to 8 sit 58 lower: three rows plus a 4-pixel gap.
        val playerY = rows * SLOT_STEP + 31

        for (row in 0 until 3)
            for (col in 0 until 9)
                method_7621(class_1735(playerInventory, 9 + col + row * 9, playerX + col * SLOT_STEP, playerY + row * SLOT_STEP))

        for (col in 0 until 9)
            method_7621(class_1735(playerInventory, col, playerX + col * SLOT_STEP, playerY + 58))
    }

    override fun method_7593(slotId: Int, button: Int, clickType: class_1713, player: class_1657)
    {
        // Limits how many slots a single creative drag may add to
        if (clickType == class_1713.field_7789 && method_7620(button) == 2)
        {
            when (method_7594(button))
            {
                0 -> creativeDragSlots = 0
                1 ->
                {
                    // After 128 slots, further continue clicks are dropped without reaching super.
                    // A header of 0 starts the count again.
                    if (creativeDragSlots >= MAX_CLICK_CHANGES) return
                    creativeDragSlots++
                }
            }
        }

        super.method_7593(slotId, button, clickType, player)
    }

    override fun method_7601(player: class_1657, index: Int): class_1799
    {
        val slots = field_7761
        val slot = slots.getOrNull(index) ?: return class_1799.field_8037
        if (!slot.method_7681()) return class_1799.field_8037

        val stack = slot.method_7677()
        val result = stack.method_7972()
        // Items from the chest go into the player slots, searched from the end. Items from the
        // player go into the chest, searched from the front.
        val moved = if (index < chestSlots)
            method_7616(stack, chestSlots, slots.size, true)
        else
            method_7616(stack, 0, chestSlots, false)

        // Returns the copy taken before the move, or empty when nothing moved.
        if (!moved) return class_1799.field_8037
        if (stack.method_7960()) slot.method_53512(class_1799.field_8037) else slot.method_7668()
        return result
    }

    override fun method_7597(player: class_1657): Boolean = container.method_5443(player)

    override fun method_7595(player: class_1657)
    {
        super.method_7595(player)
        container.method_5432(player)
    }

    companion object
    {
        private const val STANDARD_COLUMNS = 12
        const val STANDARD_ROWS = 9
        const val STANDARD_SIZE = STANDARD_COLUMNS * STANDARD_ROWS
        const val SLOT_STEP = 18
        private const val MAX_CLICK_CHANGES = 128
    }
}

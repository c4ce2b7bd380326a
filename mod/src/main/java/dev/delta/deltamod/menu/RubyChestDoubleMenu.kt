/*
 * Lays out a 12×9 grid over a 108-slot container with the player's 27 inventory slots and 9 hotbar
 * slots below, so menu indices 0–107 are the container and 108–143 the player. Shift-moving sends
 * container stacks to the player range, in reverse order, and player stacks into the container.
 * Closing hands the player to the container's close hook, matching the open call made at
 * construction.
 */
package dev.delta.deltamod.menu

import net.minecraft.class_1263
import net.minecraft.class_1657
import net.minecraft.class_1661
import net.minecraft.class_1703
import net.minecraft.class_1735
import net.minecraft.class_1799

/**
 * Menu for a double ruby chest: a 12×9 container grid above the
 * player inventory.
 */
class RubyChestDoubleMenu(
    id: Int,
    playerInventory: class_1661,
    private val container: class_1263,
) : class_1703(DeltaMenuTypes.RUBY_CHEST_DOUBLE, id) {

    init {
        // Checked before any slot is bound, since the grid uses container indices 0 to SIZE − 1.
        class_1703.method_17359(container, SIZE)
        container.method_5435(playerInventory.field_7546)

        // § CHEST GRID 12×9 (x 8, y 18)
        for (row in 0 until ROWS) for (col in 0 until COLS)
            method_7621(class_1735(container, col + row * COLS, 8 + col * 18, 18 + row * 18))

        // § PLAYER INVENTORY 3×9 + HOTBAR (x 34, rows y 193 / 251) - centred under the grid.
        for (row in 0 until 3) for (col in 0 until 9)
            // Inventory indices start at 9 because 0–8 are the hotbar; for example, row 2, col 8
            // is index 35 at x 178, y 229.
            method_7621(class_1735(playerInventory, col + row * 9 + 9, PLAYER_X + col * 18, PLAYER_Y + row * 18))
        for (col in 0 until 9)
            // Hotbar y is 193 + 58 = 251, leaving a gap below the last inventory row, which ends
            // at 247.
            method_7621(class_1735(playerInventory, col, PLAYER_X + col * 18, PLAYER_Y + 58))
    }

    override fun method_7597(player: class_1657): Boolean = container.method_5443(player)

    override fun method_7601(player: class_1657, index: Int): class_1799 {
        var result = class_1799.field_8037
        val slot = method_7611(index) as class_1735

        if (slot.method_7681()) {
            val stack = slot.method_7677()
            result = stack.method_7972()
            // When nothing could be moved, the method returns the empty stack.
            if (index < SIZE) { if (!method_7616(stack, SIZE, field_7761.size, true)) return class_1799.field_8037 }
            else if (!method_7616(stack, 0, SIZE, false)) return class_1799.field_8037

            if (stack.method_7960()) slot.method_53512(class_1799.field_8037) else slot.method_7668()
        }
        return result
    }

    override fun method_7595(player: class_1657) {
        super.method_7595(player)
        container.method_5432(player)
    }

    companion object {
        const val COLS = 12
        const val ROWS = 9
        const val SIZE = COLS * ROWS
        const val PLAYER_X = 34
        const val PLAYER_Y = 193
    }
}

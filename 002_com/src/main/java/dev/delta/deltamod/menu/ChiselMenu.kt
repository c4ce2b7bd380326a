package dev.delta.deltamod.menu

import dev.delta.deltamod.blocks.ChiselGroups
import dev.delta.deltamod.items.ChiselItem
import net.minecraft.class_1277
import net.minecraft.class_1304
import net.minecraft.class_1657
import net.minecraft.class_1661
import net.minecraft.class_1703
import net.minecraft.class_1735
import net.minecraft.class_1747
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_2248

/**
 * Menu of the chisel: a single work slot above the player inventory.
 * A button click ([method_7604]) turns the work stack into another
 * variant of its block's chisel group. Taking out anything other than
 * the block that was put in costs chisel durability, one per item.
 */
class ChiselMenu(
    id: Int,
    private val playerInventory: class_1661,
) : class_1703(DeltaMenuTypes.CHISEL, id) {

    /** Container behind the work slot (menu index 0). */
    val work = class_1277(1)

    /**
     * Block of the stack last placed into the work slot; taking that
     * same block back out is free.
     */
    private var inputBlock: class_2248? = null

    init {
        // Work slot, menu index 0.
        method_7621(object : class_1735(work, 0, 24, 35) {
            override fun method_7673(stack: class_1799) {
                val previous = method_7677().method_7909()
                super.method_7673(stack)
                // Adding more of the item already in the slot keeps the recorded input block.
                if (previous == stack.method_7909()) return
                // A non-block item leaves inputBlock null, and chargeDurability then never charges
                // for that stack.
                val blockItem = stack.method_7909() as? class_1747
                inputBlock = blockItem?.method_7711()
            }

            override fun method_7667(player: class_1657, stack: class_1799) {
                // Charge before super() handles the taken stack.
                chargeDurability(player, stack.method_7909(), stack.method_7947())
                super.method_7667(player, stack)
            }
        })

        // Player inventory 3×9 + hotbar.
        for (row in 0 until 3) for (col in 0 until 9)
            // Menu indices 1..27 are the main inventory and 28..36 the hotbar; the shift-click
            // ranges depend on this order.
            method_7621(class_1735(playerInventory, col + row * 9 + 9, 8 + col * 18, 89 + row * 18))
        for (col in 0 until 9)
            method_7621(class_1735(playerInventory, col, 8 + col * 18, 147))
    }

    /**
     * Button [id] selects the variant at that index of the work block's
     * chisel group; the work stack is replaced by that variant, keeping
     * count and components.
     */
    override fun method_7604(player: class_1657, id: Int): Boolean {
        val stack = work.method_5438(0)
        val block = (stack.method_7909() as? class_1747)?.method_7711() ?: return false
        val variants = ChiselGroups.variantsFor(block) ?: return false
        // An out-of-range button id is rejected without touching the work stack.
        if (id < 0 || id >= variants.size) return false
        val target = variants[id]
        // Choosing the current variant counts as handled but changes nothing.
        if (target == block) return true
        // The container is written directly, not through the slot, so inputBlock keeps the
        // original block. Taking the new variant out is then charged.
        work.method_5447(0, class_1799(target, stack.method_7947()).also { it.method_57365(stack.method_57353()) })
        method_7623()
        return true
    }

    private fun chargeDurability(player: class_1657, item: class_1792, count: Int) {
        // Charges only when this check is false, so durability is spent once rather than on both
        // sides.
        if (player.method_37908().field_9236) return // server-side only
        val taken = (item as? class_1747)?.method_7711() ?: return
        val input = inputBlock ?: return
        // For example, put in 16 of block A, pick variant B, and take the 16 out: the chisel takes
        // 16 damage. Taking A back out costs nothing.
        if (taken != input) damageChisel(player, count)
    }

    /**
     * Damages the chisel in the main hand, else the one in the off hand,
     * else the first chisel in the player's main inventory.
     */
    private fun damageChisel(player: class_1657, amount: Int) {
        // A zero or negative count never damages a chisel.
        if (amount <= 0) return
        val mainHand = player.method_6047()
        if (mainHand.method_7909() is ChiselItem) {
            mainHand.method_7970(amount, player, class_1304.field_6173)
            return
        }

        val offHand = player.method_6079()
        if (offHand.method_7909() is ChiselItem) {
            offHand.method_7970(amount, player, class_1304.field_6171)
            return
        }

        val items = player.method_31548().field_7547
        // A chisel found here is damaged with the main-hand slot as the reported slot.
        val chisel = items.firstOrNull { it.method_7909() is ChiselItem } ?: return
        chisel.method_7970(amount, player, class_1304.field_6173)
    }

    override fun method_7597(player: class_1657): Boolean = true

    /** Charges for whatever is left in the work slot, then gives it back to the player. */
    override fun method_7595(player: class_1657) {
        // The leftover is charged before it is handed back. This is the only charge for a stack
        // still in the slot when the menu closes.
        super.method_7595(player)
        val leftover = work.method_5438(0)
        if (!leftover.method_7960()) chargeDurability(player, leftover.method_7909(), leftover.method_7947())
        method_7607(player, work)
    }

    /** Shift-click between the work slot and the player inventory. */
    override fun method_7601(player: class_1657, index: Int): class_1799 {
        val slot = field_7761[index]
        if (!slot.method_7681()) return class_1799.field_8037
        val stack = slot.method_7677()
        val result = stack.method_7972()
        if (index == 0) {
            // Charge only for what was actually moved.
            val before = stack.method_7947()
            // With reverse set, the stack fills from the end of the inventory range first, so the
            // hotbar before the main inventory.
            if (!method_7616(stack, 1, field_7761.size, true)) return class_1799.field_8037
            val moved = before - stack.method_7947()
            // Only the count that fitted is charged. If 40 of a 64 stack fit, the charge is 40 and
            // 24 stay in the slot.
            if (moved > 0)
                chargeDurability(player, result.method_7909(), moved)
        } else if (stack.method_7909() !is class_1747 || !method_7616(stack, 0, 1, false)) {
            // Not placeable into the work slot: move between inventory and hotbar.
            if (index in 1..27) {
                if (!method_7616(stack, 28, field_7761.size, false)) return class_1799.field_8037
            } else if (!method_7616(stack, 1, 28, false)) return class_1799.field_8037
        }

        if (stack.method_7960()) slot.method_7673(class_1799.field_8037) else slot.method_7668()
        if (stack.method_7947() == result.method_7947()) return class_1799.field_8037
        // The work slot was already charged above, so calling its take hook here would charge
        // twice.
        if (index != 0) slot.method_7667(player, stack)

        return result
    }

    companion object {
        /**
         * These repeat the literal coordinates used in init and must be kept in step with them.
         */
        const val WORK_X = 24
        const val WORK_Y = 35
        const val GRID_X = 62
        const val GRID_Y = 19
        const val GRID_COLS = 4
        const val INV_X = 8
        const val INV_Y = 89
        const val HOTBAR_Y = 147
    }
}

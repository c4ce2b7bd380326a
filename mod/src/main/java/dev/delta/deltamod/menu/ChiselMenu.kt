/*
 * Runs the chisel's one-slot work menu: the init block lays out the slots, method_7604 swaps the
 * work stack for another block in its group, and method_7667, method_7601 and method_7595 each
 * route blocks leaving the work slot through chargeDurability. That method compares the block
 * leaving against inputBlock, which the work slot's method_7673 records when another item is put
 * in. It then hands the count to damageChisel, which picks which chisel to damage.
 */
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
 * The chisel's menu: one work slot holding the block being chiselled, a
 * variant grid drawn from that block, and the player inventory.
 */
class ChiselMenu(
    id: Int,
    private val playerInventory: class_1661,
) : class_1703(DeltaMenuTypes.CHISEL, id) {

    val work = class_1277(1)

    /**
     * The block last put into the work slot (adding more of the same keeps it);
     * taking out any other block costs the chisel durability.
     */
    private var inputBlock: class_2248? = null

    /**
     * Slot order matters to method_7601: index 0 is the work slot, 1..27 the main inventory and
     * 28..36 the hotbar. For example, row 1, col 2 maps to inventory index 20, drawn at x 44, y
     * 107.
     */
    init {
        method_7621(object : class_1735(work, 0, WORK_X, WORK_Y) {
            override fun method_7680(stack: class_1799): Boolean {
                // Only block items whose block has a variant group are accepted.
                val block = (stack.method_7909() as? class_1747)?.method_7711() ?: return false
                return ChiselGroups.variantsFor(block) != null
            }

            override fun method_7673(stack: class_1799) {
                // inputBlock is set by a non-empty stack of another item than the slot holds, so
                // blocks taken out are judged against the block last put in.
                if (!stack.method_7960() && (inputBlock == null || stack.method_7909() != this.method_7677().method_7909())) {
                    inputBlock = (stack.method_7909() as? class_1747)?.method_7711()
                }
                super.method_7673(stack)
            }

            override fun method_7667(player: class_1657, stack: class_1799) {
                chargeDurability(player, stack.method_7909(), stack.method_7947())
                super.method_7667(player, stack)
            }
        })
        for (row in 0 until 3) {
            for (col in 0 until 9) {
                method_7621(class_1735(playerInventory, 9 + col + row * 9, INV_X + col * 18, INV_Y + row * 18))
            }
        }
        for (col in 0 until 9) {
            method_7621(class_1735(playerInventory, col, INV_X + col * 18, HOTBAR_Y))
        }
    }

    /**
     * Picks a variant. The id is a position in the block's own group; an id
     * outside the group is ignored.
     */
    override fun method_7604(player: class_1657, id: Int): Boolean {
        val stack = work.method_5438(0)
        val source = (stack.method_7909() as? class_1747)?.method_7711() ?: return false
        val variants = ChiselGroups.variantsFor(source) ?: return false
        if (id !in variants.indices) return false
        val target = variants[id]
        if (target == source) return true
        val next = class_1799(target, stack.method_7947())
        // The new stack keeps the old count and carries over what method_57353 returns, applied
        // through method_57365.
        next.method_57365(stack.method_57353())
        work.method_5447(0, next)
        // method_7623 runs only after the swap has been made.
        method_7623()
        return true
    }

    /**
     * Charges durability for a quantity of blocks leaving the menu, when they
     * are a different block than the one put in.
     */
    private fun chargeDurability(player: class_1657, item: class_1792, count: Int) {
        // No durability is charged when the world's field_9236 flag is set.
        if (player.method_37908().field_9236) return
        val produced = (item as? class_1747)?.method_7711() ?: return
        val input = inputBlock ?: return
        // For example, if stone went in and 10 bricks come out, the chisel takes 10 damage; taking
        // stone back out costs nothing.
        if (produced == input) return
        damageChisel(player, count)
    }

    /**
     * Damages the chisel in the main hand, else the one in the off hand, else
     * the first one found in the inventory.
     */
    private fun damageChisel(player: class_1657, amount: Int) {
        if (amount <= 0) return
        val main = player.method_6047()
        if (main.method_7909() is ChiselItem) {
            main.method_7970(amount, player, class_1304.field_6173)
            return
        }
        val off = player.method_6079()
        if (off.method_7909() is ChiselItem) {
            off.method_7970(amount, player, class_1304.field_6171)
            return
        }
        // The inventory fallback uses the first match in field_7547 and passes field_6173, the
        // same value used for the main hand.
        val chisel = player.method_31548().field_7547.firstOrNull { it.method_7909() is ChiselItem }
        chisel?.method_7970(amount, player, class_1304.field_6173)
    }

    override fun method_7597(player: class_1657) = true

    /**
     * Whatever is still in the work slot is charged before method_7607 hands the work container
     * back to the player.
     */
    override fun method_7595(player: class_1657) {
        super.method_7595(player)
        val stack = work.method_5438(0)
        if (!stack.method_7960()) {
            chargeDurability(player, stack.method_7909(), stack.method_7947())
        }
        method_7607(player, work)
    }

    override fun method_7601(player: class_1657, index: Int): class_1799 {
        val slot = field_7761[index]
        if (!slot.method_7681()) return class_1799.field_8037
        val stack = slot.method_7677()
        val result = stack.method_7972()
        if (index == 0) {
            // Shift-clicking out of the work slot is charged like taking by hand.
            val before = stack.method_7947()
            // The reverse scan targets indices 1 to 36. Only the amount that actually moved is
            // charged.
            if (!method_7616(stack, 1, field_7761.size, true)) return class_1799.field_8037
            val moved = before - stack.method_7947()
            if (moved > 0) chargeDurability(player, result.method_7909(), moved)
        } else if (stack.method_7909() is class_1747 && method_7616(stack, 0, 1, false)) {
            // Moved into the work slot.
        } else if (index in 1..27) {
            // Main inventory slots send stacks to the hotbar, and hotbar slots send them back to
            // the main inventory.
            if (!method_7616(stack, 28, field_7761.size, false)) return class_1799.field_8037
        } else if (!method_7616(stack, 1, 28, false)) {
            return class_1799.field_8037
        }
        if (stack.method_7960()) slot.method_7673(class_1799.field_8037) else slot.method_7668()
        // If the count did not change, nothing moved and an empty stack is returned.
        if (stack.method_7947() == result.method_7947()) return class_1799.field_8037
        // The work slot is skipped here because its method_7667 would charge the chisel a second
        // time.
        if (index != 0) slot.method_7667(player, stack)
        return result
    }

    companion object {
        // Slot layout in GUI pixels.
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

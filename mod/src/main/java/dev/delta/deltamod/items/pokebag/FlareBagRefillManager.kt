/*
 * Rebuilds emptied hotbar slots from flare bags at the end of every server tick. Each tick
 * compares every online player's hotbar with the snapshot taken on the tick before, refills slots
 * that qualify, then stores a fresh snapshot. suppressDroppedSlot marks slots that must not be
 * refilled, and the mark is consumed on the next tick whether or not a refill runs. Both maps are
 * keyed by player UUID and pruned to the players seen in that tick. init must be called once so
 * that tick runs at all.
 */
package dev.delta.deltamod.items.pokebag

import dev.delta.deltamod.items.DeltaItems
import dev.delta.deltamod.items.pokebag.inventory.PokeBagContainer
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.minecraft.class_1661
import net.minecraft.class_1735
import net.minecraft.class_1747
import net.minecraft.class_1781
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_6862
import net.minecraft.class_7924
import net.minecraft.class_9334
import net.minecraft.server.MinecraftServer
import java.util.UUID

object FlareBagRefillManager {
    private const val HOTBAR_SIZE = 9
    /**
     * Stacks in either tag count as refillable, alongside the item types and the component checked
     * in isRefillable.
     */
    private val pokeBalls = itemTag("cobblemon", "poke_balls")
    private val medicines = itemTag("delta", "flare_bag_medicines")

    /**
     * Each player's hotbar from the previous tick, with null for slots that cannot be refilled.
     */
    private val snapshots = mutableMapOf<UUID, Array<SlotSnapshot?>>()
    private val droppedSlots = mutableMapOf<UUID, BooleanArray>()

    fun init() {
        ServerTickEvents.END_SERVER_TICK.register(::tick)
    }

    private fun tick(server: MinecraftServer) {
        val onlinePlayers = HashSet<UUID>(server.method_3788())
        for (player in server.method_3760().method_14571()) {
            onlinePlayers += player.method_5667()
            val previous = snapshots[player.method_5667()]
            // Removing the marks here means a mark blocks only the next comparison and never
            // carries over to later ticks.
            val dropped = droppedSlots.remove(player.method_5667())

            // A player's first tick has no snapshot, so that tick only records a baseline. While
            // field_7512 differs from field_7498, the snapshot is still refreshed but nothing is
            // refilled.
            if (previous != null && player.field_7512 == player.field_7498) {
                refillExhaustedSlots(player, previous, dropped)
            }

            // The snapshot is taken after the refill, so a refilled slot becomes the new baseline.
            snapshots[player.method_5667()] = player.snapshot()
        }

        // Players not iterated this tick lose their stored state.
        snapshots.keys.retainAll(onlinePlayers)
        droppedSlots.keys.retainAll(onlinePlayers)
    }

    @JvmStatic
    fun suppressDroppedSlot(player: class_3222, hotbarSlot: Int) {
        // Slots outside 0..8 are ignored without a mark.
        if (hotbarSlot !in 0 until HOTBAR_SIZE) return
        val dropped = droppedSlots.getOrPut(player.method_5667()) { BooleanArray(HOTBAR_SIZE) }
        dropped[hotbarSlot] = true
    }

    // Refills hotbar slots that ran empty since the last tick from the items stored in a flare bag.
    private fun refillExhaustedSlots(
        player: class_3222,
        previous: Array<SlotSnapshot?>,
        dropped: BooleanArray?,
    ) {
        for (hotbarSlot in 0 until HOTBAR_SIZE) {
            if (dropped?.get(hotbarSlot) == true) continue
            val snapshot = previous[hotbarSlot] ?: continue
            if (!player.method_31548().method_5438(hotbarSlot).method_7960()) continue
            // A slot is refilled only if the total count fell below the baseline. For example, a
            // hotbar stack of 1 with 3 more elsewhere gives a baseline of 4. Using it leaves 3,
            // which triggers a refill. Moving it leaves 4, which does not.
            if (player.countMatching(snapshot.stack) >= snapshot.inventoryCount) continue

            val refill = player.method_31548().takeFirstMatchingStack(snapshot.stack)
            // With no flare bag or no matching stack in one, the slot stays empty.
            if (!refill.method_7960()) {
                player.method_31548().method_5447(hotbarSlot, refill)
                player.method_31548().method_5431()
                player.field_7512.method_7623()
            }
        }
    }

    private fun class_1661.takeFirstMatchingStack(template: class_1799): class_1799 {
        for (inventorySlot in 0 until method_5439()) {
            val bagStack = method_5438(inventorySlot)
            if (!bagStack.method_31574(DeltaItems.FLARE_BAG)) continue

            val bag = bagStack.method_7909() as PokeBagItem
            // Bag capacity is size times 9, so a bag of size 3 gives 27 slots.
            val bagContainer = PokeBagContainer(bag.size * HOTBAR_SIZE, bagStack)
            for (bagSlot in 0 until bagContainer.method_5439()) {
                if (class_1799.method_31577(template, bagContainer.method_5438(bagSlot))) {
                    // The search stops at the first match in the first bag that holds one, and
                    // later bags are not searched.
                    return bagContainer.method_5441(bagSlot) ?: class_1799.field_8037
                }
            }
        }

        return class_1799.field_8037
    }

    private fun class_3222.snapshot(): Array<SlotSnapshot?> {
        return Array(HOTBAR_SIZE) { hotbarSlot ->
            val stack = method_31548().method_5438(hotbarSlot)
            if (stack.method_7960() || !stack.isRefillable()) {
                null
            } else {
                // The count stored with each stack is the baseline that refillExhaustedSlots
                // compares against.
                SlotSnapshot(stack.method_7972(), countMatching(stack))
            }
        }
    }

    private fun class_3222.countMatching(template: class_1799): Int {
        var total = 0

        for (slot in 0 until method_31548().method_5439()) {
            val stack = method_31548().method_5438(slot)
            if (class_1799.method_31577(template, stack)) {
                total += stack.method_7947()
            }
        }

        // Slots of field_7498 that are backed by the inventory are skipped, so they are not
        // counted twice.
        if (field_7512 == field_7498) {
            for (slot: class_1735 in field_7498.field_7761) {
                if (slot.field_7871 != method_31548() && class_1799.method_31577(template, slot.method_7677())) {
                    total += slot.method_7677().method_7947()
                }
            }
        }

        // A matching stack held in the carried slot counts too, so lifting an item out of a slot
        // does not trigger a refill.
        val carried = field_7512.method_34255()
        if (class_1799.method_31577(template, carried)) {
            total += carried.method_7947()
        }

        return total
    }

    private fun class_1799.isRefillable(): Boolean {
        return method_7909() is class_1747 ||
            method_7909() is class_1781 ||
            method_57826(class_9334.field_50075) ||
            method_31573(pokeBalls) ||
            method_31573(medicines)
    }

    private fun itemTag(namespace: String, path: String): class_6862<class_1792> {
        return class_6862.method_40092(class_7924.field_41197, class_2960.method_60655(namespace, path))
    }

    private data class SlotSnapshot(val stack: class_1799, val inventoryCount: Int)
}

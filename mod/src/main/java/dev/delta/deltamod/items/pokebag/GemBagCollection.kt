/*
 * Routes picked-up gem material into the gem bags in the player's inventory and folds loose
 * material into storage-block stacks. collect walks the inventory slots and skips bags that hold
 * nothing of the same material group. For each remaining bag, compress first uses up nine-item
 * units, topping up from the incoming stack, and store then merges what is left into matching
 * stacks and free slots. The incoming stack is changed in place, so the caller keeps whatever
 * count remains. compact runs the same compression over a whole bag with no incoming items.
 */
package dev.delta.deltamod.items.pokebag

import dev.delta.deltamod.items.DeltaItems
import dev.delta.deltamod.items.pokebag.inventory.PokeBagContainer
import dev.delta.deltamod.items.pokebag.inventory.PokeBagMenu

import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_3222

/**
 * Moves picked-up gem materials into the player's gem bags that already hold the same material,
 * compressing loose materials into their storage blocks where possible.
 */
object GemBagCollection {
    /**
     * Nine loose items make one storage block: 20 loose items form two blocks and leave two items
     * over.
     */
    private const val ITEMS_PER_BLOCK = 9

    @JvmStatic
    fun collect(player: class_3222, incoming: class_1799): Boolean {
        // Returns false and changes nothing when the player fails the isDeltaClient check, the
        // item is not a bag material, or the method_31568 check on its item fails.
        if (
            !PokeBagItem.isDeltaClient(player)
            || !GemBagMaterials.accepts(incoming)
            || !incoming.method_7909().method_31568()
        ) {
            return false
        }

        val originalCount = incoming.method_7947()
        val itemId = GemBagMaterials.material(incoming.method_7909())
        val inventory = player.method_31548()
        // Set only when the player's current menu is a PokeBagMenu; each slot is compared to it by
        // identity, so the bag on screen is edited through its open container.
        val openBag = player.field_7512 as? PokeBagMenu

        for (slot in 0..<inventory.method_5439()) {
            val bagStack = inventory.method_5438(slot)
            if (!bagStack.method_31574(DeltaItems.GEM_BAG)) continue
            // Use the open menu's container so changes show up in the open screen
            val bag = if (openBag?.pokebag === bagStack) openBag.container else PokeBagContainer(DeltaItems.GEM_BAG.size * 9, bagStack)
            // A bag collects only material it already holds, matched by material group rather than
            // by exact item.
            val hasCompatibleMaterial = bag.items.any {
                !it.method_7960() && GemBagMaterials.material(it.method_7909()) == itemId
            }
            if (!hasCompatibleMaterial) continue

            val beforeCollect = incoming.method_7947()
            val storageBlock = GemBagMaterials.storageBlocks[incoming.method_7909()]
            // Compression runs only when incoming matches a fresh stack of its item under
            // method_31577; otherwise the items are stored loose.
            val compressed = storageBlock != null
                && class_1799.method_31577(incoming, incoming.method_7909().method_7854())
                && compress(bag, incoming.method_7909(), storageBlock, incoming)
            store(bag, incoming)
            // The bag is marked changed only when something moved into it, so bags with no room
            // get no write.
            if (compressed || incoming.method_7947() < beforeCollect) bag.method_5431()
            if (incoming.method_7960()) break
        }

        // An unchanged count means nothing fit into any bag, so the caller keeps the pickup as
        // normal.
        if (incoming.method_7947() == originalCount) return false
        inventory.method_5431()
        return true
    }

    /** Compresses every loose material in the bag that has a storage block. */
    internal fun compact(bag: PokeBagContainer) {
        // Collected into a set so each distinct item is compressed once, even when it spans
        // several slots.
        val materials = bag.items.filterNot { it.method_7960() }.map { it.method_7909() }.toSet()
        var changed = false
        for (material in materials) {
            val storageBlock = GemBagMaterials.storageBlocks[material] ?: continue
            if (compress(bag, material, storageBlock)) changed = true
        }
        if (changed) bag.method_5431()
    }

    /**
     * Fills in two passes. The first tops up existing matching stacks to the bag's per-stack
     * limit; the second splits incoming into empty slots, each capped at that limit. Anything left
     * stays in incoming.
     */
    private fun store(bag: PokeBagContainer, incoming: class_1799) {
        for (stored in bag.items) {
            if (incoming.method_7960()) return
            if (stored.method_7960() || !class_1799.method_31577(stored, incoming)) continue
            val moved = minOf(incoming.method_7947(), bag.method_58350(stored) - stored.method_7947())
            if (moved <= 0) continue
            stored.method_7933(moved)
            incoming.method_7934(moved)
        }

        for (slot in bag.items.indices) {
            if (incoming.method_7960()) return
            if (bag.items[slot].method_7960()) bag.items[slot] = incoming.method_7971(bag.method_58350(incoming))
        }
    }

    /**
     * Turns loose [material] in the bag, topped up from [incoming], into [storageBlock] stacks
     * while enough items and room remain. Returns whether the bag changed.
     */
    private fun compress(
        bag: PokeBagContainer,
        material: class_1792,
        storageBlock: class_1792,
        incoming: class_1799 = class_1799.field_8037,
    ): Boolean {
        val gem = material.method_7854()
        val block = storageBlock.method_7854()
        val blockMax = bag.method_58350(block)
        var changed = false

        while (true) {
            // Smallest stacks first so they are the ones freed up
            val gemSlots = bag.items.indices
                .filter { !bag.items[it].method_7960() && class_1799.method_31577(bag.items[it], gem) }
                .sortedBy { bag.items[it].method_7947() }
            // Counts incoming too, so 5 stored plus 4 incoming still make one block. The sum is a
            // Long so that many large stacks cannot overflow it.
            val totalCount = gemSlots.sumOf { bag.items[it].method_7947().toLong() } + incoming.method_7947()
            if (totalCount < ITEMS_PER_BLOCK) return changed

            val blockSlot = bag.items.indexOfFirst {
                !it.method_7960() && it.method_7947() < blockMax && class_1799.method_31577(it, block)
            }
            // Each round fills at most one block stack, so a large total takes several rounds of
            // up to blockMax blocks each.
            val room = if (blockSlot >= 0) blockMax - bag.items[blockSlot].method_7947() else blockMax
            val blocks = minOf(totalCount / ITEMS_PER_BLOCK, room.toLong()).toInt()
            // Stored gems are removed first, and only the shortfall comes from incoming. With no
            // partial block stack and no empty slot, the round goes ahead only if the smallest gem
            // stack holds no more than gemsToRemove, because that stack is emptied to make room
            // for the blocks.
            var gemsToRemove = blocks * ITEMS_PER_BLOCK

            // A new block stack needs a free slot, either already empty or emptied by this step
            if (blockSlot < 0 && bag.items.none { it.method_7960() } && (gemSlots.isEmpty() || bag.items[gemSlots.first()].method_7947() > gemsToRemove)) return changed

            for (slot in gemSlots) {
                if (gemsToRemove == 0) break
                val stored = bag.items[slot]
                val removed = minOf(gemsToRemove, stored.method_7947())
                stored.method_7934(removed)
                gemsToRemove -= removed
                // Emptied slots are reset to the empty stack so the free-slot search below can
                // find them.
                if (stored.method_7960()) bag.items[slot] = class_1799.field_8037
            }
            if (gemsToRemove > 0) incoming.method_7934(gemsToRemove)

            if (blockSlot >= 0) {
                bag.items[blockSlot].method_7933(blocks)
            } else {
                // A free slot is certain here: one was already empty, or the check above ensured
                // the smallest gem stack was emptied.
                bag.items[bag.items.indexOfFirst { it.method_7960() }] = block.method_46651(blocks)
            }
            changed = true
        }
    }
}

/*
 * Holds three item stacks for a shelf block and keeps saved data, item components and clients in
 * step with them. Saving and the client update tag share writeContents, and every change marked
 * through method_5431 ends in setChanged, which fires a game event and pushes a block update. The
 * NoUpdate helpers skip that step and leave it to the caller.
 */
package dev.delta.deltamod.blockentity

import net.minecraft.class_1262
import net.minecraft.class_1263
import net.minecraft.class_1657
import net.minecraft.class_1799
import net.minecraft.class_2338
import net.minecraft.class_2371
import net.minecraft.class_2487
import net.minecraft.class_2586
import net.minecraft.class_2596
import net.minecraft.class_2602
import net.minecraft.class_2622
import net.minecraft.class_2680
import net.minecraft.class_5712
import net.minecraft.class_6880
import net.minecraft.class_7225
import net.minecraft.class_9288
import net.minecraft.class_9323
import net.minecraft.class_9334

/**
 * Storage for the shelf block. Holds three slots and implements [class_1263].
 * Items persist via the standard [class_1262] tag round-trip.
 */
class ShelfBlockEntity(pos: class_2338, state: class_2680) :
    class_2586(DeltaBlockEntities.SHELF, pos, state), class_1263 {

    val items: class_2371<class_1799> = class_2371.method_10213(MAX_ITEMS, class_1799.field_8037)
    var alignItemsToBottom: Boolean = false
        private set

    // Persistence

    override fun method_11014(tag: class_2487, registries: class_7225.class_7874) {
        super.method_11014(tag, registries)
        // Reset first so that any slot the tag does not list ends up as the empty stack instead of
        // keeping what it held before loading.
        items.clear()
        class_1262.method_5429(tag, items, registries)
        alignItemsToBottom = tag.method_10577(ALIGN_ITEMS_TO_BOTTOM_TAG)
    }

    override fun method_11007(tag: class_2487, registries: class_7225.class_7874) {
        super.method_11007(tag, registries)
        writeContents(tag, registries)
    }

    /** Sends the shelf contents to clients as a block-entity data packet. */
    override fun method_38235(): class_2596<class_2602> =
        class_2622.method_38585(this)

    /**
     * The client sync tag carries only the items and the align flag, without whatever
     * super.method_11007 would add.
     */
    override fun method_16887(registries: class_7225.class_7874): class_2487 =
        class_2487().apply { writeContents(tag = this, registries = registries) }

    private fun writeContents(tag: class_2487, registries: class_7225.class_7874) {
        // The true argument writes the item list even when every slot is empty, so a client
        // receiving the update clears its slots too.
        class_1262.method_5427(tag, items, true, registries)
        tag.method_10556(ALIGN_ITEMS_TO_BOTTOM_TAG, alignItemsToBottom)
    }

    // Container implementation

    override fun method_5439(): Int = items.size

    override fun method_5442(): Boolean = items.all { it.method_7960() }

    override fun method_5438(slot: Int): class_1799 = items[slot]

    /**
     * The change mark, and with it the game event and block update, happens only when a non-empty
     * stack was actually taken out.
     */
    override fun method_5434(slot: Int, amount: Int): class_1799 {
        val result = class_1262.method_5430(items, slot, amount)
        if (!result.method_7960()) {
            method_5431()
        }
        return result
    }

    // Takes up to a full stack out of the slot without marking the shelf changed.
    override fun method_5441(slot: Int): class_1799 =
        class_1262.method_5430(items, slot, method_5444())

    override fun method_5447(slot: Int, stack: class_1799) {
        setItemNoUpdate(slot, stack)
        method_5431()
    }

    /**
     * Stores the caller's own stack object, then applies method_58408 to it with the limit
     * method_58350 gives for that stack. No change is marked, so callers must call method_5431
     * once done.
     */
    fun setItemNoUpdate(slot: Int, stack: class_1799) {
        items[slot] = stack
        stack.method_58408(method_58350(stack))
    }

    /**
     * Returns what the slot held, or the empty stack if it was empty. Neither step marks the shelf
     * changed.
     */
    fun swapItemNoUpdate(slot: Int, held: class_1799): class_1799 {
        val retrieved = method_5441(slot)
        setItemNoUpdate(slot, held)
        return retrieved
    }

    /**
     * Accepts when the slot is empty or its count is below the limit for the offered stack. For
     * example, with a limit of 64, a slot holding 10 passes and one holding 64 fails.
     */
    override fun method_5437(slot: Int, stack: class_1799): Boolean =
        method_5438(slot).method_7960() || method_5438(slot).method_7947() < method_58350(stack)

    override fun method_5443(player: class_1657): Boolean =
        class_1263.method_49105(this, player)

    override fun method_5448() { items.clear() }

    fun setChanged(event: class_6880<class_5712>?) {
        // Calls super rather than method_5431, because the override below routes back here and
        // would recurse forever.
        super.method_5431()
        val level = field_11863 ?: return
        // A null event skips the game event but still sends the block update, with the same state
        // as both old and new.
        if (event != null) {
            level.method_43276(event, field_11867, class_5712.class_7397.method_43287(method_11010()))
        }
        level.method_8413(field_11867, method_11010(), method_11010(), 3)
    }

    override fun method_5431() { setChanged(class_5712.field_28174) }

    override fun method_57568(componentInput: class_2586.class_9473) {
        super.method_57568(componentInput)
        componentInput.method_58695(class_9334.field_49622, class_9288.field_49334).method_57492(items)
    }

    override fun method_57567(components: class_9323.class_9324) {
        super.method_57567(components)
        components.method_57840(class_9334.field_49622, class_9288.method_57493(items))
    }

    override fun method_57569(tag: class_2487) {
        // The items already travel as the field_49622 component written in method_57567, so the
        // Items entry is dropped from the tag.
        tag.method_10551("Items")
    }

    companion object {
        /** Number of inventory slots. */
        const val MAX_ITEMS = 3
        private const val ALIGN_ITEMS_TO_BOTTOM_TAG = "align_items_to_bottom"
    }
}

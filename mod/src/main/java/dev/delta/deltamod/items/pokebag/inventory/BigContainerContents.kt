/*
 * Holds the slot list for bags with multiplied stack counts and converts it to saved and network
 * form. CODEC writes only occupied slots as index, item and count entries through asSlots, and
 * fromSlots rebuilds a list sized to the highest index plus one. STREAM_CODEC sends the whole
 * list, up to 256 entries.
 */
package dev.delta.deltamod.items.pokebag.inventory

import com.mojang.serialization.Codec
import com.mojang.serialization.codecs.RecordCodecBuilder
import net.minecraft.class_1799
import net.minecraft.class_2371
import net.minecraft.class_5699
import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

class BigContainerContents private constructor(private val items: List<class_1799>) {
    private data class SlotEntry(val index: Int, val item: class_1799)

    fun copyInto(target: class_2371<class_1799>) {
        for (index in target.indices) {
            // Target slots beyond the stored list get class_1799.field_8037, so a shorter list
            // from fromSlots still fills every target slot.
            target[index] = items.getOrElse(index) { class_1799.field_8037 }.method_7972()
        }
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is BigContainerContents && class_1799.method_57362(items, other.items)
    }

    override fun hashCode(): Int {
        return class_1799.method_57361(items)
    }

    private fun asSlots(): List<SlotEntry> {
        return items
            .mapIndexedNotNull { index, stack ->
                if (stack.method_7960()) {
                    // Empty stacks are dropped, so saved data lists only occupied slots together
                    // with their indices.
                    null
                } else {
                    SlotEntry(index, stack)
                }
            }
    }

    companion object {
        // The count is stored separately so stacks above the vanilla limit survive serialization.
        private val SLOT_ENTRY_CODEC: Codec<SlotEntry> =
            RecordCodecBuilder.create { instance ->
                instance.group(
                    Codec.intRange(0, 255).fieldOf("slot").forGetter(SlotEntry::index),
                    class_1799.field_49747.fieldOf("item").forGetter(SlotEntry::item),
                    class_5699.field_33442.optionalFieldOf("count", 1).forGetter { it.item.method_7947() }
                ).apply(instance) { index, item, count ->
                    SlotEntry(index, item.method_46651(count))
                }
            }

        val CODEC: Codec<BigContainerContents> =
            SLOT_ENTRY_CODEC.sizeLimitedListOf(256)
                .xmap({ fromSlots(it) }, { it.asSlots() })

        val STREAM_CODEC: class_9139<class_9129, BigContainerContents> =
            class_1799.field_49268
                .method_56433(class_9135.method_58000(256))
                .method_56432(::BigContainerContents, BigContainerContents::items)

        fun fromItems(items: List<class_1799>): BigContainerContents = BigContainerContents(items.map(class_1799::method_7972))

        private fun fromSlots(slots: List<SlotEntry>): BigContainerContents {
            // Entries at slots 0 and 5 give 6 slots, with 1 to 4 left as field_8037; no entries
            // give an empty list.
            val size = slots.maxOfOrNull(SlotEntry::index)?.plus(1) ?: 0
            val items = class_2371.method_10213(size, class_1799.field_8037)
            slots.forEach { items[it.index] = it.item }
            return BigContainerContents(items)
        }
    }
}

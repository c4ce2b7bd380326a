/*
 * Describes one catalogue cosmetic and builds two display stacks from class_1802.field_8407 up
 * front, each tagged with a model-data number under "CustomModelData"; read() decodes one entry
 * from a packet buffer.
 */
package com.dorsalio.deltaclient.cosmetic

import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2540

class Cosmetic  // Model Data used for non-limb types
    (val id: String, private val type: CosmeticType, private val baseModelData: Int, // non-limb types will have baseModelData == alexModelData
     private val alexModelData: Int = baseModelData) {
    private val baseDisplayItem: class_1799
    private val alexDisplayItem: class_1799

    init {
        this.baseDisplayItem = class_1799(class_1802.field_8407).apply { this.method_7948().method_10569("CustomModelData", this@Cosmetic.baseModelData) }
        this.alexDisplayItem = class_1799(class_1802.field_8407).apply { this.method_7948().method_10569("CustomModelData", this@Cosmetic.alexModelData) }
    }


    // Returns the same stored instance on every call; for non-limb cosmetics both stacks carry the
    // same number.
    fun getDisplayItem(alex: Boolean): class_1799 {
        return if (alex) this.alexDisplayItem else this.baseDisplayItem
    }

    companion object {
        fun read(buffer: class_2540): Cosmetic {
            val id = buffer.method_19772()
            val type = CosmeticType.entries[buffer.readInt()]
            // Layout is the string id, the type ordinal, then two ints (base, then alex) for limb
            // types or one otherwise; an ordinal outside CosmeticType.entries throws.
            return if (type.isLimb) Cosmetic(id, type, buffer.readInt(), buffer.readInt()) else Cosmetic(id, type, buffer.readInt())
        }
    }
}

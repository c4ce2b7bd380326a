/*
 * Tracks which cosmetic id a player has in each CosmeticType slot and converts that mapping to and
 * from a packet buffer.
 */
package com.dorsalio.deltaclient.cosmetic

import java.util.LinkedHashMap

import net.minecraft.class_2540

data class CosmeticData(private val equipped: MutableMap<CosmeticType, String> = LinkedHashMap()) {


    fun getEquipped(type: CosmeticType): String? {
        return equipped[type]
    }

    fun setEquipped(type: CosmeticType, id: String) {
        equipped[type] = id
    }

    fun removeEquipped(type: CosmeticType) {
        equipped.remove(type)
    }

    fun clear() {
        equipped.clear()
    }

    fun write(buf: class_2540) {
        // One record is written per cosmetic type, so the count must match
        buf.writeInt(CosmeticType.entries.size)
        // With only HAT set, the buffer holds 8, then ordinal 0 with true and the id, then
        // ordinals 1 to 7 each with false.
        for (type in CosmeticType.entries) {
            buf.writeInt(type.ordinal)
            if (this.equipped.containsKey(type)) {
                buf.writeBoolean(true)
                buf.method_10814(this.equipped[type])
            } else buf.writeBoolean(false)
        }
    }

    companion object {
        fun read(buf: class_2540): CosmeticData {
            val equipped: MutableMap<CosmeticType, String> = LinkedHashMap()
            val readInt = buf.readInt()
            // Records may come in any order or cover only some types; a repeated type overwrites
            // the earlier one, and an unknown ordinal throws.
            for (i in 0..<readInt) {
                val type = CosmeticType.entries[buf.readInt()]
                val readBoolean = buf.readBoolean()
                if (readBoolean) equipped[type] = buf.method_19772()
            }
            return CosmeticData(equipped)
        }
    }
}

/*
 * Defines a payload carrying a cosmetic category and a list of disabled cosmetics, along with the
 * codec that moves it to and from a class_2540 buffer. Encode writes the category first, then the
 * list. Each list element is written as the cosmetic id, then the optional variant, then the
 * invisible flag. Decode reads these fields in exactly the same order, so any change to one side
 * must be mirrored on the other.
 */
package com.dorsalio.deltaclient.network.cosmetic

import com.cobblemon.mod.common.util.readString
import com.cobblemon.mod.common.util.writeString
import com.dorsalio.deltaclient.cosmetic.CosmeticCategory

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

class OpenCosmeticScreenPacket(val category: CosmeticCategory, val disabled: List<DisabledCosmetic>) : class_8710 {

    companion object {
        /**
         * method_56479 returns this constant for every instance, which ties all such packets to
         * one identifier.
         */
        val ID = class_8710.class_9154<OpenCosmeticScreenPacket>(
            class_2960.method_60654("delta:cosmetics/open")
        )

        val CODEC: class_9139<class_2540, OpenCosmeticScreenPacket> =
            object : class_9139<class_2540, OpenCosmeticScreenPacket> {

                override fun encode(buffer: class_2540, packet: OpenCosmeticScreenPacket) {
                    buffer.method_10817(packet.category)
                    buffer.method_34062(packet.disabled) { _, disabledCosmetic ->
                        buffer.writeString(disabledCosmetic.cosmetic)
                        // The variant is nullable, so it goes through method_43826 with its own
                        // writer lambda, and decode pairs it with method_43827 at the same
                        // position.
                        buffer.method_43826(disabledCosmetic.variant) { _, variant -> buffer.writeString(variant) }
                        buffer.method_52964(disabledCosmetic.invisible)
                    }
                }

                override fun decode(buffer: class_2540) = OpenCosmeticScreenPacket(
                    buffer.method_10818(CosmeticCategory::class.java),
                    buffer.method_34066 { _ ->
                        DisabledCosmetic(
                            buffer.readString(),
                            buffer.method_43827 { _ -> buffer.readString() },
                            buffer.readBoolean()
                        )
                    }
                )
            }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

}

/*
 * Carries a choice of infusion species for one slot within a numbered session, under the
 * "wicke_armor_infusion_action" id. CODEC writes the session, the slot, then the species, capped
 * at 64 characters. It reads them back in the same order. validate is called before encoding and
 * after decoding, so an invalid packet throws IllegalArgumentException on either side.
 */
package com.dorsalio.deltaclient.network.ultraspace

import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

data class WickeArmorInfusionActionPacket(
    val sessionId: Int,
    val slotIndex: Int,
    val speciesId: String,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<WickeArmorInfusionActionPacket> =
            class_8710.class_9154(modResource("wicke_armor_infusion_action"))

        val CODEC: class_9139<class_2540, WickeArmorInfusionActionPacket> =
            object : class_9139<class_2540, WickeArmorInfusionActionPacket> {
                override fun encode(
                    buffer: class_2540,
                    value: WickeArmorInfusionActionPacket,
                ) {
                    value.validate()
                    buffer.method_10804(value.sessionId)
                    buffer.method_10804(value.slotIndex)
                    buffer.method_10788(value.speciesId, 64)
                }

                override fun decode(buffer: class_2540): WickeArmorInfusionActionPacket {
                    return WickeArmorInfusionActionPacket(
                        buffer.method_10816(),
                        buffer.method_10816(),
                        buffer.method_10800(64),
                    ).also { it.validate() }
                }
            }
    }

    /**
     * Session ids start at 1, slots are limited to 0, 1 or 2, and the species id must satisfy
     * WickeArmorMenuStatePacket.validSpeciesId.
     */
    private fun validate() {
        require(
            sessionId > 0 &&
                slotIndex in 0..2 &&
                WickeArmorMenuStatePacket.validSpeciesId(speciesId),
        )
    }
}

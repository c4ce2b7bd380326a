/*
 * Carries a list of disabled cosmetics under its own payload identifier, with a hand-written codec
 * that turns it into buffer bytes and back. Each entry goes out as cosmetic name, then variant,
 * then invisible flag, and decode rebuilds a DisabledCosmetic from those three fields in that same
 * order; method_56479 hands back the shared ID.
 */
package com.dorsalio.deltaclient.network.cosmetic

import com.cobblemon.mod.common.util.readString
import com.cobblemon.mod.common.util.writeString

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

class UpdateDisabledCosmeticsPacket(
    val disabled: List<DisabledCosmetic>,
) : class_8710 {
    companion object {
        val ID = class_8710.class_9154<UpdateDisabledCosmeticsPacket>(class_2960.method_60654("delta:cosmetics/access"))
        val CODEC = object : class_9139<class_2540, UpdateDisabledCosmeticsPacket> {
            override fun encode(buffer: class_2540, packet: UpdateDisabledCosmeticsPacket) {
                buffer.method_34062(packet.disabled) { _, disabledCosmetic ->
                    buffer.writeString(disabledCosmetic.cosmetic)
                    // The variant goes through a helper paired with method_43827 in decode, so
                    // both sides must keep using that matching pair.
                    buffer.method_43826(disabledCosmetic.variant) { _, variant -> buffer.writeString(variant) }
                    buffer.method_52964(disabledCosmetic.invisible)
                }
            }

            override fun decode(buffer: class_2540) = UpdateDisabledCosmeticsPacket(
                disabled = buffer.method_34066 {
                    DisabledCosmetic(
                        cosmetic = buffer.readString(),
                        variant = buffer.method_43827 { buffer.readString() },
                        invisible = buffer.readBoolean()
                    )
                },
            )
        }
    }

    override fun method_56479() = ID
}

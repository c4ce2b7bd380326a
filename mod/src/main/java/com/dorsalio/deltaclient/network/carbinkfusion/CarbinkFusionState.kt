/*
 * Carries one snapshot of a Carbink fusion session as a network payload: the session and its
 * revision, the open page, the party, the left and right picks, the possible outcomes, prices and
 * balances, Diancie charges, and a message with an error flag. The companion object pairs one
 * shared payload ID with a codec. The codec's encoder and decoder walk the fields in the same
 * fixed order, and both hand nested portraits to FusionPortrait.
 */
package com.dorsalio.deltaclient.network.carbinkfusion

import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Implementing class_8710 lets a state be sent as a payload, and method_56479 returns the single
 * ID shared by every instance.
 */
data class CarbinkFusionState(
    val session: UUID,
    val revision: Int,
    val openingPage: CarbinkFusionPage?,
    val party: List<CarbinkFusionPokemon>,
    val left: UUID?,
    val right: UUID?,
    val outcomes: List<CarbinkFusionOutcome>,
    val price: Int,
    val rubyBalance: Int,
    val sapphireBalance: Int,
    val requiredCarbink: Int,
    val diancie: UUID?,
    val charges: Int,
    val requiredCharges: Int,
    val message: String,
    val error: Boolean
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<CarbinkFusionState> = ID

    companion object {
        val ID: class_8710.class_9154<CarbinkFusionState> =
            class_8710.class_9154(class_2960.method_60654("deltaclient:carbink_fusion_state"))

        /**
         * The first lambda writes and the second reads. Fields have no tags and are matched only
         * by position, so a field added, removed or moved in one lambda must change the same way
         * in the other.
         */
        val CODEC: class_9139<class_2540, CarbinkFusionState> = class_9139.method_56437(
            { buf: class_2540, value: CarbinkFusionState ->
                buf.method_10797(value.session)
                buf.method_10804(value.revision)
                // -1 marks a missing opening page
                buf.method_10804(value.openingPage?.ordinal ?: -1)
                // Each party entry writes id, name, portrait and tier, which is the order of the
                // CarbinkFusionPokemon constructor arguments in the decoder.
                buf.method_34062(value.party) { output, item ->
                    output.method_10797(item.id)
                    output.method_10814(item.name)
                    item.portrait.write(output)
                    output.method_10804(item.tier)
                }
                // Both left and right may be null, and each one pairs with a readOptionalUuid call
                // at the same position in the decoder.
                buf.writeOptionalUuid(value.left)
                buf.writeOptionalUuid(value.right)
                // An outcome writes its portrait first and then label and chance, unlike a party
                // entry, where the portrait comes after the name.
                buf.method_34062(value.outcomes) { output, item ->
                    item.portrait.write(output)
                    output.method_10814(item.label)
                    output.method_10804(item.chance)
                }
                // These four ints are read back as four consecutive reads. Swapping two of them
                // here would silently swap their values on the other side with no decode error.
                buf.method_10804(value.price)
                buf.method_10804(value.rubyBalance)
                buf.method_10804(value.sapphireBalance)
                buf.method_10804(value.requiredCarbink)
                buf.writeOptionalUuid(value.diancie)
                buf.method_10804(value.charges)
                buf.method_10804(value.requiredCharges)
                buf.method_10814(value.message)
                buf.method_52964(value.error)
            },
            { buf: class_2540 ->
                CarbinkFusionState(
                    buf.method_10790(),
                    buf.method_10816(),
                    CarbinkFusionPage.entries.getOrNull(buf.method_10816()),
                    buf.method_34066 { input ->
                        CarbinkFusionPokemon(
                            input.method_10790(),
                            input.method_19772(),
                            FusionPortrait.read(input),
                            input.method_10816()
                        )
                    },
                    buf.readOptionalUuid(),
                    buf.readOptionalUuid(),
                    buf.method_34066 { input ->
                        CarbinkFusionOutcome(
                            FusionPortrait.read(input),
                            input.method_19772(),
                            input.method_10816()
                        )
                    },
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.readOptionalUuid(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_19772(),
                    buf.readBoolean()
                )
            }
        )
    }
}

/*
 * Wraps a FusionMenuStatePacket in a payload registered under the "fusion_menu_state_v2" id, and
 * gives it a hand-written codec. Encoding walks the state in one fixed order: top-level fields,
 * the recipe list with each recipe's aspects and ingredients nested inside, an optional held disc,
 * the partner list, and then the closing flags and text. Decoding reads the values back in exactly
 * that order and rebuilds the state object. Any field that is added or moved must change in both
 * places at the same position.
 */
package com.dorsalio.deltaclient.network.entralinkfactions

import com.cobblemon.mod.common.util.readItemStack
import com.cobblemon.mod.common.util.writeItemStack
import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * The payload holds only the wrapped state, and all of its wire handling lives in CODEC.
 */
class FusionMenuStateV2Packet(val state: FusionMenuStatePacket) : class_8710 {
    /**
     * Returns the shared companion ID, so every instance reports the same payload type.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID = class_8710.class_9154<FusionMenuStateV2Packet>(modResource("fusion_menu_state_v2"))
        /**
         * Field order here is the wire format. Decode has no tags to realign on, so a single
         * mismatch corrupts every value that follows it.
         */
        val CODEC: class_9139<class_9129, FusionMenuStateV2Packet> = object : class_9139<class_9129, FusionMenuStateV2Packet> {
            override fun encode(buffer: class_9129, packet: FusionMenuStateV2Packet) {
                val state = packet.state
                buffer.method_52964(state.active)
                buffer.method_10804(state.sessionId)
                buffer.method_10804(state.page)
                buffer.method_10814(state.teamId)
                buffer.method_10814(state.teamName)
                // Negative values are sent as 0, so a balance of -5 goes out as 0. Decode does not
                // clamp, and relies on this encoder to keep the value non-negative.
                buffer.method_10791(state.dreamMistBalance.coerceAtLeast(0))
                // Each recipe is written as id, name, species, aspects, difficulty, cost,
                // ingredients, affordable, locked and lockReason. The reader at the recipe decode
                // mirrors that sequence.
                buffer.method_34062(state.recipes) { current, recipe ->
                    current.method_10814(recipe.id)
                    current.method_10814(recipe.displayName)
                    current.method_10814(recipe.speciesId)
                    current.method_34062(recipe.aspects) { aspectCurrent, aspect -> aspectCurrent.method_10814(aspect) }
                    current.method_10804(recipe.difficulty.coerceAtLeast(0))
                    current.method_10804(recipe.dreamMistCost.coerceAtLeast(0))
                    current.method_34062(recipe.ingredients) { itemCurrent, ingredient ->
                        itemCurrent.method_10814(ingredient.itemId)
                        itemCurrent.method_10814(ingredient.displayName)
                        itemCurrent.method_10804(ingredient.owned.coerceAtLeast(0))
                        itemCurrent.method_10804(ingredient.required.coerceAtLeast(0))
                        // The icon stack follows the four ingredient fields, and decode reads it
                        // at the same point, after required.
                        buffer.writeItemStack(ingredient.iconStack)
                    }
                    current.method_52964(recipe.affordable)
                    current.method_52964(recipe.locked)
                    current.method_10814(recipe.lockReason)
                }
                val heldDisc = state.heldDisc
                // This presence flag comes first. When it is false, no disc fields follow, and
                // decode yields null.
                buffer.method_52964(heldDisc != null)
                if (heldDisc != null) {
                    buffer.method_10814(heldDisc.id)
                    buffer.method_10814(heldDisc.displayName)
                    buffer.method_10814(heldDisc.speciesId)
                    buffer.method_34062(heldDisc.aspects) { aspectCurrent, aspect -> aspectCurrent.method_10814(aspect) }
                    buffer.method_10804(heldDisc.difficulty.coerceAtLeast(0))
                }
                buffer.method_34062(state.partners) { current, partner ->
                    current.method_10814(partner.id)
                    current.method_10814(partner.displayName)
                    current.method_52964(partner.ready)
                    current.method_10814(partner.status)
                }
                buffer.method_10814(state.selectedPartnerId)
                buffer.method_52964(state.canStartLab)
                // Both refund percentages are clamped to 0..100, so 150 is sent as 100 and -10 as
                // 0.
                buffer.method_10804(state.dnaRefundPercent.coerceIn(0, 100))
                buffer.method_10804(state.dreamMistRefundPercent.coerceIn(0, 100))
                buffer.method_34062(state.infoLines) { current, line -> current.method_10814(line) }
                buffer.method_10814(state.message)
                buffer.method_52964(state.error)
            }

            // Reads each value in the exact sequence that encode wrote it, then builds the state
            // in one step at the end.
            override fun decode(buffer: class_9129): FusionMenuStateV2Packet {
                val active = buffer.readBoolean()
                val sessionId = buffer.method_10816()
                val page = buffer.method_10816()
                val teamId = buffer.method_19772()
                val teamName = buffer.method_19772()
                val dreamMistBalance = buffer.method_10792()
                val recipes = buffer.method_34066 {
                    FusionRecipeView(
                        id = it.method_19772(),
                        displayName = it.method_19772(),
                        speciesId = it.method_19772(),
                        aspects = it.method_34066 { aspect -> aspect.method_19772() },
                        difficulty = it.method_10816(),
                        dreamMistCost = it.method_10816(),
                        ingredients = it.method_34066 { ingredient ->
                            FusionIngredientView(
                                itemId = ingredient.method_19772(),
                                displayName = ingredient.method_19772(),
                                owned = ingredient.method_10816(),
                                required = ingredient.method_10816(),
                                iconStack = buffer.readItemStack()
                            )
                        },
                        affordable = it.readBoolean(),
                        locked = it.readBoolean(),
                        lockReason = it.method_19772()
                    )
                }
                // Consumes the presence flag that encode wrote before the held disc. The five disc
                // fields are read only when that flag is true.
                val heldDisc = if (buffer.readBoolean()) {
                    FusionHeldDiscView(
                        id = buffer.method_19772(),
                        displayName = buffer.method_19772(),
                        speciesId = buffer.method_19772(),
                        aspects = buffer.method_34066 { aspect -> aspect.method_19772() },
                        difficulty = buffer.method_10816()
                    )
                } else {
                    null
                }
                val partners = buffer.method_34066 {
                    FusionLabPartnerView(
                        id = it.method_19772(),
                        displayName = it.method_19772(),
                        ready = it.readBoolean(),
                        status = it.method_19772()
                    )
                }
                val selectedPartnerId = buffer.method_19772()
                val canStartLab = buffer.readBoolean()
                val dnaRefundPercent = buffer.method_10816()
                val dreamMistRefundPercent = buffer.method_10816()
                val infoLines = buffer.method_34066 { it.method_19772() }
                val message = buffer.method_19772()
                val error = buffer.readBoolean()
                // Arguments are positional, so their order must match the FusionMenuStatePacket
                // constructor's parameter order. That order differs from the wire order only in
                // that all values are already read.
                return FusionMenuStateV2Packet(
                    FusionMenuStatePacket(active, sessionId, page, teamId, teamName, dreamMistBalance, recipes, heldDisc, partners, selectedPartnerId, canStartLab, dnaRefundPercent, dreamMistRefundPercent, infoLines, message, error)
                )
            }
        }
    }
}

/*
 * Sends the whole fusion menu state as one custom payload: the constructor holds every field, ID
 * names the payload type, and CODEC turns an instance into a flat sequence of buffer writes and
 * back. Encoding walks the fields in a fixed order and hands each recipe to encodeRecipe. Decoding
 * reads that same order and hands each recipe to decodeRecipe. Lists go out as sequences, and the
 * held disc goes out as a presence flag followed by its fields. Nothing in the stream marks where
 * a field ends, so a field added or moved must change encode, decode and the recipe helpers
 * together.
 */
package com.dorsalio.deltaclient.network.entralinkfactions

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Only active is required. FusionMenuStatePacket(false) takes every default: the hub page, empty
 * strings and lists, no held disc, zero balances and no error.
 */
class FusionMenuStatePacket(
    val active: Boolean,
    val sessionId: Int = 0,
    val page: Int = PAGE_HUB,
    val teamId: String = "",
    val teamName: String = "",
    val dreamMistBalance: Long = 0L,
    val recipes: List<FusionRecipeView> = emptyList(),
    val heldDisc: FusionHeldDiscView? = null,
    val partners: List<FusionLabPartnerView> = emptyList(),
    val selectedPartnerId: String = "",
    val canStartLab: Boolean = false,
    val dnaRefundPercent: Int = 0,
    val dreamMistRefundPercent: Int = 0,
    val infoLines: List<String> = emptyList(),
    val message: String = "",
    val error: Boolean = false
) : class_8710 {
    /**
     * Every instance returns the same shared ID, so all of them report one payload type.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * These are the page codes sent in the page field, but decode accepts any int, not only
         * these three.
         */
        const val PAGE_HUB = 0
        const val PAGE_MACHINE = 1
        const val PAGE_LAB = 2

        val ID: class_8710.class_9154<FusionMenuStatePacket> =
            class_8710.class_9154(modResource("fusion_menu_state"))

        val CODEC = object : class_9139<class_2540, FusionMenuStatePacket> {
            override fun decode(buf: class_2540): FusionMenuStatePacket {
                val active = buf.readBoolean()
                val sessionId = buf.method_10816()
                val page = buf.method_10816()
                val teamId = buf.method_19772()
                val teamName = buf.method_19772()
                val mist = buf.method_10792()
                val recipes = buf.method_34066 { decodeRecipe(it) }
                // The held disc is only present when the preceding flag is set
                val hasHeld = buf.readBoolean()
                val held = if (hasHeld) FusionHeldDiscView(
                    id = buf.method_19772(),
                    displayName = buf.method_19772(),
                    speciesId = buf.method_19772(),
                    aspects = buf.method_34066 { it.method_19772() },
                    difficulty = buf.method_10816()
                ) else null
                val partners = buf.method_34066 {
                    FusionLabPartnerView(
                        id = it.method_19772(),
                        displayName = it.method_19772(),
                        ready = it.readBoolean(),
                        status = it.method_19772()
                    )
                }
                // Kotlin evaluates arguments in the order they appear at the call site. So the
                // inline reads here still run after partners, in the order encode writes
                // selectedPartnerId through error. Reordering these named arguments would read
                // bytes into the wrong fields.
                return FusionMenuStatePacket(
                    active = active, sessionId = sessionId, page = page, teamId = teamId,
                    teamName = teamName, dreamMistBalance = mist, recipes = recipes,
                    heldDisc = held, partners = partners, selectedPartnerId = buf.method_19772(),
                    canStartLab = buf.readBoolean(), dnaRefundPercent = buf.method_10816(),
                    dreamMistRefundPercent = buf.method_10816(), infoLines = buf.method_34066 { it.method_19772() },
                    message = buf.method_19772(), error = buf.readBoolean()
                )
            }

            override fun encode(buf: class_2540, packet: FusionMenuStatePacket) {
                buf.method_52964(packet.active)
                buf.method_10804(packet.sessionId)
                buf.method_10804(packet.page)
                buf.method_10814(packet.teamId)
                buf.method_10814(packet.teamName)
                // A negative balance goes out as 0, so -40 arrives as 0. Decode does no clamping
                // of its own, so the limits set in encode hold only for packets that went through
                // encode.
                buf.method_10791(packet.dreamMistBalance.coerceAtLeast(0L))
                buf.method_34062(packet.recipes) { out, recipe -> encodeRecipe(out, recipe) }
                // This writes the flag that decode checks before reading the disc fields. When it
                // is false, nothing else is written for the disc.
                buf.method_52964(packet.heldDisc != null)
                packet.heldDisc?.let {
                    buf.method_10814(it.id); buf.method_10814(it.displayName); buf.method_10814(it.speciesId)
                    buf.method_34062(it.aspects) { out, value -> out.method_10814(value) }
                    buf.method_10804(it.difficulty.coerceAtLeast(0))
                }
                buf.method_34062(packet.partners) { out, partner ->
                    out.method_10814(partner.id); out.method_10814(partner.displayName); out.method_52964(partner.ready); out.method_10814(partner.status)
                }
                buf.method_10814(packet.selectedPartnerId)
                buf.method_52964(packet.canStartLab)
                // Both refund percentages are clamped into 0..100 before writing, so 150 arrives
                // as 100 and -5 arrives as 0.
                buf.method_10804(packet.dnaRefundPercent.coerceIn(0, 100))
                buf.method_10804(packet.dreamMistRefundPercent.coerceIn(0, 100))
                buf.method_34062(packet.infoLines) { out, line -> out.method_10814(line) }
                buf.method_10814(packet.message)
                buf.method_52964(packet.error)
            }
        }

        /**
         * This writes one element of the recipes sequence. Difficulty, cost and the ingredient
         * counts are floored at 0, so a cost of -3 is sent as 0.
         */
        private fun encodeRecipe(buf: class_2540, recipe: FusionRecipeView) {
            buf.method_10814(recipe.id); buf.method_10814(recipe.displayName); buf.method_10814(recipe.speciesId)
            buf.method_34062(recipe.aspects) { out, value -> out.method_10814(value) }
            buf.method_10804(recipe.difficulty.coerceAtLeast(0))
            buf.method_10804(recipe.dreamMistCost.coerceAtLeast(0))
            buf.method_34062(recipe.ingredients) { out, ingredient ->
                out.method_10814(ingredient.itemId); out.method_10814(ingredient.displayName)
                out.method_10804(ingredient.owned.coerceAtLeast(0))
                out.method_10804(ingredient.required.coerceAtLeast(0))
            }
            buf.method_52964(recipe.affordable)
            buf.method_52964(recipe.locked)
            buf.method_10814(recipe.lockReason)
        }

        /**
         * This reads a recipe in exactly the order encodeRecipe writes it: three strings, the
         * aspect list, difficulty, cost, the ingredient list, two flags and the lock reason.
         */
        private fun decodeRecipe(buf: class_2540): FusionRecipeView {
            val id = buf.method_19772()
            val name = buf.method_19772()
            val species = buf.method_19772()
            val aspects = buf.method_34066 { it.method_19772() }
            val difficulty = buf.method_10816()
            val cost = buf.method_10816()
            val ingredients = buf.method_34066 {
                // The four reads run in the order encodeRecipe writes itemId, displayName, owned
                // and required.
                FusionIngredientView(it.method_19772(), it.method_19772(), it.method_10816(), it.method_10816())
            }
            return FusionRecipeView(
                id = id,
                displayName = name,
                speciesId = species,
                aspects = aspects,
                difficulty = difficulty,
                dreamMistCost = cost,
                ingredients = ingredients,
                affordable = buf.readBoolean(),
                locked = buf.readBoolean(),
                lockReason = buf.method_19772()
            )
        }
    }
}

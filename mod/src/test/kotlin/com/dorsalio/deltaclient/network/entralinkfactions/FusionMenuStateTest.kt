/*
 * Round-trips a FusionMenuStatePacket wrapped in FusionMenuStateV2Packet through the registered
 * server-to-client codec. It checks that ingredient icon stacks keep their positions and that
 * out-of-range numbers come back clamped. fields() swaps every icon for field_8037, so the full
 * comparison ignores icons, which are checked separately by item and count.
 */
package com.dorsalio.deltaclient.network.entralinkfactions

import io.netty.buffer.Unpooled
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_9129
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class FusionMenuStateTest {
    /** Every field, icon stacks left out (a stack has no value equality). */
    private fun fields(s: FusionMenuStatePacket) = listOf(s.active, s.sessionId, s.page, s.teamId, s.teamName, s.dreamMistBalance,
        s.recipes.map { r -> r.copy(ingredients = r.ingredients.map { it.copy(iconStack = class_1799.field_8037) }) },
        s.heldDisc, s.partners, s.selectedPartnerId, s.canStartLab, s.dnaRefundPercent, s.dreamMistRefundPercent, s.infoLines, s.message, s.error)

    @Test
    fun `the registered fusion menu v2 codec carries each ingredient's icon stack in place and clamps on the sending side`() {
        StandInHost.start()
        val paper = class_1799(class_1802.field_8407, 3)
        // The difficulty of -2 is out of range.
        val recipe = FusionRecipeView("r", "Recipe", "mew", listOf("shiny"), -2, 40,
            listOf(FusionIngredientView("delta:dna", "DNA", 1, 2, paper), FusionIngredientView("delta:mist", "Mist", 0, 1)), true, false, "")
        // The balance of -5L, the first refund percent of 150 and the second of -5 are all out of
        // range.
        val state = FusionMenuStatePacket(true, 7, FusionMenuStatePacket.PAGE_LAB, "t", "Team", -5L, listOf(recipe),
            FusionHeldDiscView("d", "Disc", "mew", emptyList(), 1), listOf(FusionLabPartnerView("p", "P", true, "ok")),
            "p", true, 150, -5, listOf("line"), "msg", false)
        val codec = PayloadTypeRegistry.playS2C().codec(FusionMenuStateV2Packet.ID.comp_2242())
        val buf = class_9129(Unpooled.buffer())
        codec.encode(buf, FusionMenuStateV2Packet(state))
        val got = (codec.decode(buf) as FusionMenuStateV2Packet).state
        assertEquals(0, buf.readableBytes())
        val icons = got.recipes.single().ingredients.map { it.iconStack }
        // The first ingredient comes back as three of field_8407. The second was built with four
        // arguments and comes back empty with count 0.
        assertEquals(listOf(class_1802.field_8407 to 3, null to 0), icons.map { (if (it.method_7960()) null else it.method_7909()) to it.method_7947() })
        // Expected values after clamping: balance -5 becomes 0, difficulty -2 becomes 0, and the
        // refunds 150 and -5 become 100 and 0; everything else is as sent.
        val clamped = FusionMenuStatePacket(true, 7, FusionMenuStatePacket.PAGE_LAB, "t", "Team", 0L, listOf(recipe.copy(difficulty = 0)),
            state.heldDisc, state.partners, "p", true, 100, 0, listOf("line"), "msg", false)
        assertEquals(fields(clamped), fields(got))
    }
}

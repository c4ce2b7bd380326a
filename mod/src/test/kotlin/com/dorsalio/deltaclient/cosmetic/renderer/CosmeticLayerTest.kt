/*
 * Checks that the layers DeltaClient.onAddLayer attaches to a player renderer draw equipped
 * cosmetics and Bedrock armour, and that a physics tail reacts to movement. Cosmetics are built by
 * cosmetic() and registered in CosmeticRepository. Each player UUID gets its equipped ids by
 * delivering a ClientboundEquippedCosmeticsUpdatePacket through the host. draw() runs each
 * attached feature and returns the render layers they asked for, so a layer built from a texture
 * shows that texture was drawn. The tail test reads a per-frame speed from
 * PhysicsTailCosmetics.debugReport rather than looking at pixels.
 */
package com.dorsalio.deltaclient.cosmetic.renderer

import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.bedrock.BedrockArmorLayer
import com.dorsalio.deltaclient.cosmetic.BedrockCosmeticModel
import com.dorsalio.deltaclient.cosmetic.Cosmetic
import com.dorsalio.deltaclient.cosmetic.CosmeticCategory
import com.dorsalio.deltaclient.cosmetic.CosmeticRepository
import com.dorsalio.deltaclient.cosmetic.CosmeticType
import com.dorsalio.deltaclient.cosmetic.PlayerModelType
import com.dorsalio.deltaclient.cosmetic.physics.PhysicsTailCosmetics
import com.dorsalio.deltaclient.network.cosmetic.ClientboundEquippedCosmeticsUpdatePacket
import com.dorsalio.deltaclient.network.cosmetic.EquippedCosmeticsData
import com.dorsalio.deltaclient.util.Either
import com.mojang.authlib.GameProfile
import java.util.UUID
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1304
import net.minecraft.class_1657
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_1921
import net.minecraft.class_2960
import net.minecraft.class_4587
import net.minecraft.class_4588
import net.minecraft.class_4597
import net.minecraft.class_5617
import net.minecraft.class_591
import net.minecraft.class_630
import net.minecraft.class_742
import net.minecraft.class_8685
import net.minecraft.class_922
import net.minecraft.class_9279
import net.minecraft.class_9334
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CosmeticLayerTest {
    /**
     * Resources are reloaded once, when each test instance is built and before any test body runs.
     */
    private val host = StandInHost.start().also { it.reloadResources() }
    /**
     * Every cosmetic built by cosmetic() shares this geometry id and the texture below, so that
     * texture's render layer marks that a cosmetic was drawn.
     */
    private val tail = class_2960.method_60655("deltatest", "cosmetic/tail.geo")
    private val texture = class_2960.method_60655("deltatest", "textures/cosmetic.png")

    /**
     * A minimal renderer whose model (field_4737) is built from a class_630 given an empty list
     * and an empty map, so the layers under test draw against an empty body.
     */
    private class PlayerRenderer : class_922<class_1657, class_591<class_1657>>(class_5617.class_5618()) {
        init { field_4737 = class_591(class_630(emptyList(), emptyMap()), false) }
    }

    /**
     * Wraps one BedrockCosmeticModel for both player model types in Either.Left and uses it as the
     * main entry and as the only list entry. The id is passed twice, and the result is registered
     * in CosmeticRepository and returned.
     */
    private fun cosmetic(id: String, category: CosmeticCategory, type: CosmeticType) =
        Either.Left(BedrockCosmeticModel(type, PlayerModelType.BOTH, tail, texture)).let {
            Cosmetic(id, id, category, true, it, listOf(it), null, null)
        }.also(CosmeticRepository::register)

    /**
     * Delivers one update for one player, with each id as an entry whose second field is null and
     * disabled naming the slots to hide. Each call sends the whole disabled list, so leaving it
     * out sends an empty one.
     */
    private fun equip(player: UUID, ids: List<String>, disabled: List<String> = emptyList()) =
        host.deliver(ClientboundEquippedCosmeticsUpdatePacket(listOf(
            EquippedCosmeticsData(player, ids.map { EquippedCosmeticsData.Entry(it, null) }, disabled))))

    /**
     * Hands the new renderer to DeltaClient.onAddLayer under the field_41123 key; the first test
     * expects CosmeticLayer at index 0 and BedrockArmorLayer at index 1 afterwards.
     */
    private fun attach(): PlayerRenderer =
        PlayerRenderer().also { DeltaClient.onAddLayer(mapOf(class_8685.class_7920.field_41123 to it)) }

    /**
     * Runs every attached feature once and collects the requested layers in request order. Each
     * request gets a fresh class_4588.Boxes, so nothing is rasterised. Light is fixed at 0xF000F0,
     * and player.field_6012, which frames() advances by one per frame, is passed as a float.
     */
    private fun draw(renderer: PlayerRenderer, player: class_1657, stack: class_4587 = class_4587()): List<class_1921> {
        val layers = mutableListOf<class_1921>()
        val buffers = class_4597 { layers += it; class_4588.Boxes() }
        renderer.features().forEach { it.method_4199(stack, buffers, 0xF000F0, player, 0f, 0f, 0f, player.field_6012.toFloat(), 0f, 0f) }
        return layers
    }

    @Test
    fun `equipped cosmetics of other players are drawn by the attached layer and hidden armour slots are skipped`() {
        val player = class_742(host.client().field_1687, GameProfile(UUID(3, 3), "other"))
        cosmetic("cape_test", CosmeticCategory.entries.first(), CosmeticType.BODY)
        val renderer = attach()
        assertTrue(renderer.features()[0] is CosmeticLayer && renderer.features()[1] is BedrockArmorLayer<*, *>)
        // Nothing is equipped for this UUID yet, so no feature asks for a layer.
        assertTrue(draw(renderer, player).isEmpty())

        // The reload at the start made the model delta:knight.geo the armour set "knight".
        val armorTexture = class_2960.method_60655("delta", "models/bedrock/textures/knight.png")
        // Both slots get the same item stack carrying a BedrockArmor=knight custom-data tag, so
        // any difference between them in the output comes from the disabled list.
        for (slot in listOf(class_1304.field_6169, class_1304.field_6174)) {
            player.method_5673(slot, class_1799(class_1802.field_8674).also { stack ->
                class_9279.method_57452(class_9334.field_49628, stack) { it.method_10582("BedrockArmor", "knight") }
            })
        }
        // Equips the cape and hides the slot named HELMET in the same update.
        equip(player.method_5667(), listOf("cape_test"), listOf("HELMET"))
        val drawn = draw(renderer, player)
        assertTrue(class_1921.method_23576(texture) in drawn)
        // The chest is drawn; the helmet's slot is hidden.
        assertTrue(class_1921.method_23576(armorTexture) in drawn)
        assertFalse(class_1921.method_23580(armorTexture) in drawn)
        // A new update without a disabled list replaces the old one, so the hidden slot's layer
        // appears again.
        equip(player.method_5667(), listOf("cape_test"))
        assertTrue(class_1921.method_23580(armorTexture) in draw(renderer, player))
    }

    @Test
    fun `a physics tail is simulated frame by frame and settles while the body is still`() {
        val player = class_742(host.client().field_1687, GameProfile(UUID(4, 4), "tailed"))
        cosmetic("ninetales_tail", CosmeticCategory.entries.last(), CosmeticType.BODY)
        equip(player.method_5667(), listOf("ninetales_tail"))
        host.client().field_1773.method_19418().setReady(true)
        val renderer = attach()
        // Each frame advances field_6012 by one, draws with the pose stack shifted x along its
        // first axis, then parses lastStepMaxSpeed out of the debug report. The !! fails the test
        // if the report lacks that key. The result holds one speed per frame.
        fun frames(n: Int, x: Float) = (1..n).map {
            player.field_6012++
            draw(renderer, player, class_4587().apply { method_46416(x, 0f, 0f) })
            Regex("lastStepMaxSpeed=([0-9.]+)").find(PhysicsTailCosmetics.debugReport(player.method_5667()))!!.groupValues[1].toDouble()
        }
        // Standing still, the joints only follow the idle sway.
        val idle = frames(100, 0f).takeLast(40).max()
        // The body steps a block aside: the joints lag behind, then settle back into the sway.
        player.method_5814(1.0, 0.0, 0.0)
        player.method_5814(1.0, 0.0, 0.0)
        // Every frame of this run is drawn with the stack shifted by 1 on x, where the idle run
        // used 0.
        val moved = frames(100, 1f)
        // Worked example: if idle is 0.2, one of the first five speeds must exceed 0.6, and each
        // of the last 40 must stay below 0.3.
        assertTrue(moved.take(5).max() > 3 * idle)
        assertTrue(moved.takeLast(40).max() < 1.5 * idle)
    }
}

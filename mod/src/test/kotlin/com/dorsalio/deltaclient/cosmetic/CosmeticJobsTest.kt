/*
 * Runs the cosmetic client features against the host. It covers requesting, opening, buying, slot
 * hiding and disabled greying on CosmeticScreen, and the Academy platform's AcademyCosmeticScreen
 * with its hover after scrolling. It also covers cloak, arrow-model, item-manifest and
 * animation-flag updates held in their repositories. ItemRendererMixin's renderCosmetic handler,
 * called by reflection, cancels vanilla rendering to draw a server item's model, but not when the
 * bedrock model data holds an unparsable identifier. Repositories and the platform setting are
 * shared between tests, so tests clear CosmeticRepository first and restore the platform in
 * finally.
 */
package com.dorsalio.deltaclient.cosmetic

import com.cobblemon.mod.common.api.gui.blits
import com.dorsalio.deltaclient.DeltaClientConfig
import com.dorsalio.deltaclient.gui.cosmetic.CosmeticScreen
import com.dorsalio.deltaclient.gui.cosmetic.academy.AcademyCosmeticScreen
import com.dorsalio.deltaclient.network.cosmetic.DisabledCosmetic
import com.dorsalio.deltaclient.network.cosmetic.OpenCosmeticScreenPacket
import com.dorsalio.deltaclient.network.cosmetic.PurchaseCosmeticPacket
import com.dorsalio.deltaclient.network.cosmetic.RequestCosmeticScreenPacket
import com.dorsalio.deltaclient.network.cosmetic.ServerboundEquippedCosmeticsUpdatePacket
import com.dorsalio.deltaclient.network.cosmetic.UpdateDisabledCosmeticsPacket
import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import com.dorsalio.deltaclient.util.Either
import com.dorsalio.deltaclient.bedrock.ArrowBedrockModelRepository
import com.dorsalio.deltaclient.items.ItemModel
import com.dorsalio.deltaclient.items.ServerItem
import com.dorsalio.deltaclient.items.ServerItemRepository
import com.dorsalio.deltaclient.network.arrow.ArrowBedrockModelPayload
import com.dorsalio.deltaclient.network.cosmetic.CloakUpdatePacket
import com.dorsalio.deltaclient.network.items.AnimationFlagUpdatePacket
import com.dorsalio.deltaclient.network.items.ItemManifestPacket
import com.dorsalio.deltaclient.gui.ranked.RewardIcon
import com.dorsalio.deltaclient.mixin.ItemRendererMixin
import java.util.UUID
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1297
import net.minecraft.class_1921
import net.minecraft.class_2487
import net.minecraft.class_2960
import net.minecraft.class_4587
import net.minecraft.class_4588
import net.minecraft.class_4597
import net.minecraft.class_811
import net.minecraft.class_8710
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_9279
import net.minecraft.class_9334
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo

class CosmeticJobsTest {
    private val host = StandInHost.start()
    private val model = Either.Right(CustomModelDataCosmeticModel(CosmeticType.HEAD, class_1799.field_8037, class_1799.field_8037))

    /**
     * Every hat is purchaseable, uses the same model, and passes null as its last (price)
     * argument.
     */
    private fun hat(id: String) = Cosmetic(id, id, CosmeticCategory.HAT, true, model, listOf(model), null, null)

    @Test
    fun `wardrobe opens on request, buys, hides a slot and greys what the server disables`() {
        host.deliver(HandshakeResponsePacket(true))
        host.press("key.delta.cosmetic")
        host.tick(1)
        assertTrue(host.sent().last() is RequestCosmeticScreenPacket)

        // The manifest's codec only decodes (the server writes it), so its cosmetics go in as its
        // receiver puts them.
        CosmeticRepository.clear()
        listOf(hat("top_hat"), hat("crown")).forEach(CosmeticRepository::register)
        host.deliver(OpenCosmeticScreenPacket(CosmeticCategory.HAT, listOf(DisabledCosmetic("crown"))))
        assertTrue(host.client().field_1755 is CosmeticScreen)

        // The crown is drawn on the unpurchased tile; clicking it previews it for purchase.
        blits.clear()
        host.renderScreen()
        val tile = blits.single { it.texture.method_12832().endsWith("unpurchased_cosmetic_tile.png") }
        // The click lands 5 pixels in from the tile's drawn corner.
        host.click(tile.x + 5.0, tile.y + 5.0)
        host.renderScreen()
        // x and y are the top-left of the screen centred in an 854 by 480 area. The purchase
        // control is clicked 183 + 25 and 160 + 10 from that point.
        val x = (854 - CosmeticScreen.BASE_WIDTH) / 2
        val y = (480 - CosmeticScreen.BASE_HEIGHT) / 2
        host.click(x + 183 + 25.0, y + 160 + 10.0)
        assertEquals("crown", (host.sent().last() as PurchaseCosmeticPacket).cosmetic)

        // The update replaces the disabled set instead of adding to it. top_hat becomes
        // unpurchased, and the crown, disabled before, no longer is.
        host.deliver(UpdateDisabledCosmeticsPacket(listOf(DisabledCosmetic("top_hat"))))
        assertTrue(CosmeticRepository.isUnpurchased(CosmeticRepository["top_hat"]!!))
        assertFalse(CosmeticRepository.isUnpurchased(CosmeticRepository["crown"]!!))
        blits.clear()
        host.renderScreen()
        assertEquals(1, blits.count { it.texture.method_12832().endsWith("/unpurchased_cosmetic_tile.png") })

        // The click at 297, 37 is expected to hide the helmet slot. After the key press, the last
        // packet sent is the equipped update with HELMET disabled, and no screen is open.
        host.click(x + 297.0, y + 37.0)
        host.key(256)
        val update = (host.sent().last() as ServerboundEquippedCosmeticsUpdatePacket).update
        assertTrue(update.isDisabled(ArmorSlot.HELMET))
        assertEquals(null, host.client().field_1755)
    }

    @Test
    fun `the Academy build opens the Academy wardrobe`() {
        DeltaClientConfig.data.platform = "academy"
        // The platform is a shared config value, so it is put back to delta in finally even when
        // the assertion fails.
        try {
            host.deliver(OpenCosmeticScreenPacket(CosmeticCategory.HAT, emptyList()))
            assertTrue(host.client().field_1755 is AcademyCosmeticScreen)
        } finally {
            DeltaClientConfig.data.platform = "delta"
            host.client().method_1507(null)
        }
    }
    @Test
    fun `the Academy wardrobe names the tile under the mouse after the list scrolls`() {
        DeltaClientConfig.data.platform = "academy"
        try {
            CosmeticRepository.clear()
            (10..33).forEach { CosmeticRepository.register(hat("hat$it")) }
            host.deliver(OpenCosmeticScreenPacket(CosmeticCategory.HAT, emptyList()))
            val list = (host.client().field_1755 as AcademyCosmeticScreen).cosmeticList
            val x = list.pX + 1
            val y = list.method_46427() + 5
            host.renderScreen(x, y)
            list.method_25307(30.0)
            // The screen is rendered again after scrolling by 30 before the hover is asked for.
            // hat14 is the fifth hat, so the scroll has moved the list's content under the fixed
            // mouse point.
            host.renderScreen(x, y)
            assertEquals("hat14", list.getHoveredCosmetic(x, y)?.id)
        } finally {
            DeltaClientConfig.data.platform = "delta"
            host.client().method_1507(null)
        }
    }

    /** Hands a payload whose codec only decodes (the server writes it) to its receiver, as delivery does. */
    @Suppress("UNCHECKED_CAST")
    private fun receive(payload: class_8710) {
        // The receiver is looked up by the payload's type id. Because the cast is unchecked, a
        // receiver registered for another payload type fails only when it runs.
        val handler = ClientPlayNetworking.receivers()[payload.method_56479().comp_2242()] as ClientPlayNetworking.PlayPayloadHandler<class_8710>
        handler.receive(payload, object : ClientPlayNetworking.Context {
            override fun client() = host.client()
            override fun player() = host.client().field_1724
            override fun responseSender() = ClientPlayNetworking.getSender()
        })
    }

    @Test
    fun `a cloak update sets the player's cloak and a second one replaces it`() {
        val player = UUID(7, 7)
        host.deliver(CloakUpdatePacket(listOf(player to class_2960.method_60654("delta:red"))))
        // A second update for the same player replaces the cloak, and the id none removes the
        // entry instead of storing it.
        host.deliver(CloakUpdatePacket(listOf(player to class_2960.method_60654("delta:blue"))))
        assertEquals(class_2960.method_60654("delta:blue"), EquippedCosmeticsRepository.cloakCache[player])
        host.deliver(CloakUpdatePacket(listOf(player to class_2960.method_60654("none"))))
        assertEquals(null, EquippedCosmeticsRepository.cloakCache[player])
    }

    @Test
    fun `an arrow's model is kept until the arrow unloads`() {
        val arrow = class_1297()
        host.deliver(ArrowBedrockModelPayload(arrow.method_5628(), class_2487().apply { method_10582("Model", "delta:arrow") }))
        assertEquals("delta:arrow", ArrowBedrockModelRepository.get(arrow.method_5628())!!.method_10558("Model"))
        // The model is held under the arrow's entity id until an unload event for that entity
        // removes it.
        ClientEntityEvents.ENTITY_UNLOAD.invoker().onUnload(arrow, host.client().field_1687)
        assertEquals(null, ArrowBedrockModelRepository.get(arrow.method_5628()))
    }

    @Test
    fun `the item manifest replaces the server items, flag updates toggle one flag and a server item's stack draws its model`() {
        host.reloadResources()
        val texture = class_2960.method_60655("deltatest", "textures/cosmetic.png")
        val model = ItemModel(class_2960.method_60655("deltatest", "cosmetic/tail.geo"), texture, null, emptyMap(), emptyMap(), false, false)
        // old is inserted directly, so the manifest can be seen to replace the whole map rather
        // than merge into it.
        ServerItemRepository.items["old"] = ServerItem("old", model)
        receive(ItemManifestPacket(listOf(ServerItem("sword", model))))
        assertEquals(setOf("sword"), ServerItemRepository.items.keys)
        val flag = class_2960.method_60654("delta:glow")
        // Each flag update adds or removes only the flag it names.
        receive(AnimationFlagUpdatePacket(flag, true))
        assertTrue(flag in ServerItemRepository.serverItemAnimationFlags)
        receive(AnimationFlagUpdatePacket(flag, false))
        assertFalse(flag in ServerItemRepository.serverItemAnimationFlags)

        // A reward stack names its server item in its custom data; the item renderer's mixin (the
        // host applies none, so its handler is run here) draws the item's model instead.
        val stack = RewardIcon.parseItemStack("${RewardIcon.SERVER_ITEM_PREFIX}sword|minecraft:paper")
        val layers = mutableListOf<class_1921>()
        // The CallbackInfo is made cancellable so the handler can cancel it. The handler's name
        // contains a $, so it is found by name, made accessible, and invoked on a new mixin
        // instance.
        val ci = CallbackInfo("method_23179", true)
        ItemRendererMixin::class.java.declaredMethods.single { it.name == "deltaclient\$renderCosmetic" }.apply { isAccessible = true }
            .invoke(ItemRendererMixin(), stack, class_811.field_4317, false, class_4587(), class_4597 { layers += it; class_4588.Boxes() }, 0xF000F0, 0, null, ci)
        assertTrue(ci.isCancelled)
        assertTrue(class_1921.method_23576(texture) in layers)
    }

    @Test
    fun `an item whose bedrock model data holds an unparsable identifier keeps its vanilla model`() {
        val bad = "Delta Hat"
        // Delta Hat has a space and capitals, so it cannot parse as an identifier. Texture,
        // TextureAnimation and Model each hold it in turn while the other field stays valid.
        for (fields in listOf(mapOf("Model" to "delta:hat", "Texture" to bad), mapOf("Model" to "delta:hat", "TextureAnimation" to bad), mapOf("Model" to bad, "Texture" to "delta:hat.png"))) {
            val data = class_2487().apply { method_10566("BedrockModelData", class_2487().apply { fields.forEach { (key, value) -> method_10582(key, value) } }) }
            val stack = class_1799(class_1802.field_8407).apply { method_57379(class_9334.field_49628, class_9279.method_57456(data)) }
            val ci = CallbackInfo("method_23179", true)
            ItemRendererMixin::class.java.declaredMethods.single { it.name == "deltaclient\$renderCosmetic" }.apply { isAccessible = true }
                .invoke(ItemRendererMixin(), stack, class_811.field_4317, false, class_4587(), class_4597 { class_4588.Boxes() }, 0xF000F0, 0, null, ci)
            // An uncancelled callback lets vanilla rendering go ahead, and the failure message
            // names the field set that failed.
            assertFalse(ci.isCancelled, "$fields")
        }
    }
}

/*
 * Checks cosmetic packet codecs registered in PayloadTypeRegistry. A client-to-server
 * PurchaseCosmeticPacket is encoded and decoded together with its equipped set. Two
 * server-to-client manifest formats are decoded from bytes written by hand. The manifest helper
 * writes one entry field by field and adds a single extra boolean for the second format. Each
 * decoder must therefore consume exactly its own layout and leave no bytes over.
 */
package com.dorsalio.deltaclient.network.cosmetic

import com.dorsalio.deltaclient.cosmetic.ArmorSlot
import com.dorsalio.deltaclient.cosmetic.BedrockCosmeticModel
import com.dorsalio.deltaclient.cosmetic.Cosmetic
import com.dorsalio.deltaclient.cosmetic.CosmeticCategory
import com.dorsalio.deltaclient.cosmetic.CosmeticRepository
import com.dorsalio.deltaclient.cosmetic.CosmeticType
import com.dorsalio.deltaclient.cosmetic.CosmeticVariant
import com.dorsalio.deltaclient.cosmetic.CustomModelDataCosmeticModel
import com.dorsalio.deltaclient.cosmetic.EquippedCosmetics
import com.dorsalio.deltaclient.util.Either
import io.netty.buffer.Unpooled
import java.util.UUID
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1799
import net.minecraft.class_2960
import net.minecraft.class_9129
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CosmeticProtocolTest {
    /**
     * Each call wraps a fresh unpooled Netty buffer in class_9129, the buffer type the codecs here
     * take.
     */
    private fun buffer() = class_9129(Unpooled.buffer())

    @Test
    fun `a purchase carries the cosmetic, its variant and the equipped set through the registered codec`() {
        StandInHost.start()
        // The same Right-side model is reused for the hat, its variant and both model lists.
        val model = Either.Right(CustomModelDataCosmeticModel(CosmeticType.HEAD, class_1799.field_8037, class_1799.field_8037))
        val red = CosmeticVariant("red", "Red", true, model, listOf(model), 50)
        val hat = Cosmetic("top_hat", "Top Hat", CosmeticCategory.HAT, true, model, listOf(model), listOf(red), 100)
        CosmeticRepository.cosmetics[hat.id] = hat
        val equipped = EquippedCosmetics(UUID(1, 2)).apply {
            equip(hat, red)
            // Toggling HELMET once makes it the one disabled slot expected after decoding.
            toggleSlot(ArmorSlot.HELMET)
        }
        val codec = PayloadTypeRegistry.playC2S().codec(PurchaseCosmeticPacket.ID.comp_2242())
        val buf = buffer()
        codec.encode(buf, PurchaseCosmeticPacket("top_hat", "red", equipped))

        val decoded = codec.decode(buf) as PurchaseCosmeticPacket
        // No readable bytes left means the decoder read exactly what the encoder wrote.
        assertEquals(0, buf.readableBytes())
        assertEquals("top_hat" to "red", decoded.cosmetic to decoded.variant)
        assertEquals(UUID(1, 2), decoded.equippedCosmetics.player)
        assertEquals(equipped.allEquippedCosmetics(), decoded.equippedCosmetics.allEquippedCosmetics())
        assertEquals(listOf(ArmorSlot.HELMET), decoded.equippedCosmetics.allDisabledSlots())
    }

    /** One Bedrock hat entry; the second format ends the model with its worldAligned flag. */
    private fun manifest(v2: Boolean) = buffer().apply {
        // The entry count, one.
        method_10804(1)
        // Id, name and category, each passed to method_10814 in turn.
        listOf("wings", "Wings", "BACKPACK").forEach(::method_10814)
        writeBoolean(false)
        writeBoolean(true)
        method_10814("BODY")
        method_10814("ALEX")
        method_10812(class_2960.method_60654("delta:wings"))
        method_10812(class_2960.method_60654("delta:textures/wings.png"))
        writeBoolean(false)
        writeBoolean(false)
        // The only byte that differs between the formats. A decoder for the first format would
        // leave it unread, and the leftover check would fail.
        if (v2) writeBoolean(true)
        method_10804(0)
        writeBoolean(false)
        writeBoolean(false)
    }

    @Test
    fun `the second manifest format reads each model's world-aligned flag and the first does not`() {
        StandInHost.start()
        val first = manifest(false)
        val v1 = PayloadTypeRegistry.playS2C().codec(CosmeticManifestPacket.ID.comp_2242()).decode(first) as CosmeticManifestPacket
        val second = manifest(true)
        val v2 = PayloadTypeRegistry.playS2C().codec(CosmeticManifestV2Packet.ID.comp_2242()).decode(second) as CosmeticManifestV2Packet
        // The sum is zero only if both decoders used up their whole buffers.
        assertEquals(0, first.readableBytes() + second.readableBytes())
        val wings = v2.cosmetics.single()
        // The decoded entry is a BACKPACK with a null price.
        assertEquals(CosmeticCategory.BACKPACK to null, wings.category to wings.price)
        // The first format carries no flag, so its model's worldAligned is false.
        assertFalse(((v1.cosmetics.single().displayModel as Either.Left).value).worldAligned)
        assertTrue(((wings.displayModel as Either.Left<BedrockCosmeticModel>).value).worldAligned)
    }
}

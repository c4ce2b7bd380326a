/*
 * Checks three cosmetic rules. The first is the order CosmeticScreen lists a category in. The
 * second is that a cosmetic priced above the balance can be previewed but not bought. The third is
 * how AetherArmorTintTextures tints an infused ultra elytra. The wardrobe tests register cosmetics
 * in a cleared CosmeticRepository, open the screen with a packet naming the disabled ones, and
 * close it at the end.
 */
package com.dorsalio.deltaclient.cosmetic

import com.cobblemon.mod.common.api.gui.blits
import com.dorsalio.deltaclient.bedrock.AetherArmorTintTextures
import com.dorsalio.deltaclient.currency.CurrencyRepository
import com.dorsalio.deltaclient.gui.cosmetic.CosmeticScreen
import com.dorsalio.deltaclient.network.cosmetic.DisabledCosmetic
import com.dorsalio.deltaclient.network.cosmetic.OpenCosmeticScreenPacket
import com.dorsalio.deltaclient.util.Either
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1043
import net.minecraft.class_1304
import net.minecraft.class_1799
import net.minecraft.class_2487
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class CosmeticRulesTest {
    private val host = StandInHost.start()
    private val model = Either.Right(CustomModelDataCosmeticModel(CosmeticType.HEAD, class_1799.field_8037, class_1799.field_8037))

    private fun cosmetic(id: String, category: CosmeticCategory = CosmeticCategory.HAT, purchaseable: Boolean = true, price: Int? = null) =
        Cosmetic(id, id, category, purchaseable, model, listOf(model), null, price)

    private fun open(vararg disabled: DisabledCosmetic): CosmeticScreen {
        host.deliver(OpenCosmeticScreenPacket(CosmeticCategory.HAT, disabled.toList()))
        return host.client().field_1755 as CosmeticScreen
    }

    @Test
    fun `the wardrobe lists the category's visible cosmetics, owned first, then buyable, then unbuyable`() {
        CosmeticRepository.clear()
        listOf(cosmetic("b_owned"), cosmetic("a_locked", purchaseable = false), cosmetic("a_buyable"), cosmetic("hidden"),
            cosmetic("tail", CosmeticCategory.TAIL)).forEach(CosmeticRepository::register)
        val screen = open(DisabledCosmetic("a_locked"), DisabledCosmetic("a_buyable"), DisabledCosmetic("hidden", invisible = true))
        val listed = screen.cosmeticList.method_25396().flatMap { it.cosmetics }.map { it.id }
        // Cosmetics not named disabled come first as owned, then disabled purchaseable ones, then
        // disabled unpurchaseable ones. The invisible one and the TAIL one are left out. Group
        // order wins over name order, which is why b_owned comes first.
        assertEquals(listOf("b_owned", "a_buyable", "a_locked"), listed)
        host.client().method_1507(null)
    }

    @Test
    fun `a cosmetic dearer than the balance cannot be bought`() {
        CosmeticRepository.clear()
        CosmeticRepository.register(cosmetic("crown", price = 500))
        // 100 is below the crown's price of 500.
        CurrencyRepository.balances[4] = 100L
        val screen = open(DisabledCosmetic("crown"))
        blits.clear()
        host.renderScreen()
        val tile = blits.single { it.texture.method_12832().endsWith("unpurchased_cosmetic_tile.png") }
        host.click(tile.x + 5.0, tile.y + 5.0)
        host.renderScreen()
        assertEquals("crown", screen.previewedCosmetic?.cosmetic?.id)
        val sentBefore = host.sent().size
        // This is the same point the purchase click in CosmeticJobsTest uses, 183 + 25 and 160 +
        // 10 from the corner. Here no packet is expected from it.
        host.click((854 - CosmeticScreen.BASE_WIDTH) / 2 + 208.0, (480 - CosmeticScreen.BASE_HEIGHT) / 2 + 170.0)
        assertEquals(sentBefore, host.sent().size)
        host.client().method_1507(null)
    }

    @Test
    fun `an infused ultra elytra keeps its texture until a tick uploads the tint, which colours only the materials given in range`() {
        // The elytra layer asks for the server-tagged elytra's texture with the item's custom data.
        val data = class_2487().apply { method_10539("AetherInfusionColors", intArrayOf(0xFF8000, -5, 0x1000000)) }
        val elytra = AetherArmorTintTextures.ULTRA_ELYTRA
        assertEquals(elytra, AetherArmorTintTextures.textureFor(elytra, class_1304.field_6174, data))
        // Before a tick, textureFor returns the plain elytra texture. After one, it returns
        // another id whose texture can be read back.
        host.tick(1)
        val image = (host.client().field_1764.method_4619(AetherArmorTintTextures.textureFor(elytra, class_1304.field_6174, data)) as class_1043).method_4525()
        // White under the primary mask takes the tint (red in the low byte); the trim's colour is out of range, so it stays white.
        assertEquals(listOf(0xFF0080FF.toInt(), -1), listOf(image.method_4315(0, 0), image.method_4315(1, 0)))
    }
}

package com.dorsalio.deltaclient.network.cosmetic

import com.cobblemon.mod.common.util.readString
import com.cobblemon.mod.common.util.writeString
import com.dorsalio.deltaclient.cosmetic.ArmorSlot
import com.dorsalio.deltaclient.cosmetic.BedrockCosmeticItemRenderingOptions
import com.dorsalio.deltaclient.cosmetic.BedrockCosmeticModel
import com.dorsalio.deltaclient.cosmetic.Cosmetic
import com.dorsalio.deltaclient.cosmetic.CosmeticCategory
import com.dorsalio.deltaclient.cosmetic.CosmeticRepository
import com.dorsalio.deltaclient.cosmetic.CosmeticType
import com.dorsalio.deltaclient.cosmetic.CosmeticVariant
import com.dorsalio.deltaclient.cosmetic.CustomModelDataCosmeticModel
import com.dorsalio.deltaclient.cosmetic.EquippedCosmetics
import com.dorsalio.deltaclient.cosmetic.PlayerModelType
import com.dorsalio.deltaclient.util.Either
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2540
import net.minecraft.class_9280
import net.minecraft.class_9334

/**
 * Field order is the wire format: player, then each equipped cosmetic with its optional variant,
 * then disabled slot names; a reader must consume them in this order.
 */
fun encodeEquippedCosmetics(buffer: class_2540, equipped: EquippedCosmetics) {
    buffer.method_10797(equipped.player)

    buffer.method_34062(equipped.allEquippedCosmetics()) { _, v ->
        buffer.writeString(v.cosmetic.id)
        buffer.method_43826(v.variant) { _, v -> buffer.writeString(v.id) }
    }

    buffer.method_34062(equipped.allDisabledSlots().map { it.name }) { _, v -> buffer.writeString(v) }
}

/**
 * Reads what encodeEquippedCosmetics writes. Cosmetics are looked up in CosmeticRepository by id;
 * an id it does not hold, or a variant id the cosmetic does not list, is left out.
 */
fun class_2540.decodeEquippedCosmetics(): EquippedCosmetics = resolveEquippedCosmetics(EquippedCosmeticsData.decode(this))

/**
 * Turns the ids of a snapshot into what the player wears, as decodeEquippedCosmetics does.
 */
fun resolveEquippedCosmetics(data: EquippedCosmeticsData): EquippedCosmetics {
    val equipped = EquippedCosmetics(data.player)
    data.equipped.forEach { entry ->
        val cosmetic = CosmeticRepository[entry.cosmeticId] ?: return@forEach
        equipped.equip(cosmetic, cosmetic.variants?.firstOrNull { it.id == entry.variantId })
    }
    data.disabledSlots.forEach { equipped.toggleSlot(ArmorSlot.valueOf(it)) }
    return equipped
}

/**
 * Reads one manifest entry, in the order of Cosmetic's fields: id, name, category name,
 * purchaseable, display model, models, optional variants, optional price. A model starts with a
 * flag, true for a Bedrock model; the second manifest format ([v2]) adds each model's
 * worldAligned flag at its end.
 */
fun decodeCosmetic(buffer: class_2540, v2: Boolean = false) = Cosmetic(
    buffer.readString(),
    buffer.readString(),
    CosmeticCategory.valueOf(buffer.readString()),
    buffer.readBoolean(),
    decodeCosmeticModel(buffer, v2),
    buffer.method_34066 { decodeCosmeticModel(it, v2) },
    buffer.method_43827 { it.method_34066 { b -> decodeCosmeticVariant(b, v2) } },
    buffer.method_43827 { it.method_10816() }
)

private fun decodeCosmeticVariant(buffer: class_2540, v2: Boolean) = CosmeticVariant(
    buffer.readString(),
    buffer.readString(),
    buffer.readBoolean(),
    decodeCosmeticModel(buffer, v2),
    buffer.method_34066 { decodeCosmeticModel(it, v2) },
    buffer.method_43827 { it.method_10816() }
)

private fun decodeCosmeticModel(buffer: class_2540, v2: Boolean): Either<BedrockCosmeticModel, CustomModelDataCosmeticModel> {
    val bedrock = buffer.readBoolean()
    val type = CosmeticType.valueOf(buffer.readString())
    if (!bedrock) {
        val steveStack = customModelDataStack(buffer.method_10816())
        val alexStack = customModelDataStack(buffer.method_10816())
        return Either.Right(CustomModelDataCosmeticModel(type, steveStack, alexStack, v2 && buffer.readBoolean()))
    }
    return Either.Left(
        BedrockCosmeticModel(
            type,
            PlayerModelType.valueOf(buffer.readString()),
            buffer.method_10810(),
            buffer.method_10810(),
            buffer.method_43827 { it.method_10810() },
            buffer.method_43827 {
                BedrockCosmeticItemRenderingOptions(it.readFloats(), it.readFloats(), it.readFloats(), it.readBoolean())
            },
            v2 && buffer.readBoolean()
        )
    )
}

/** An optional list of floats, as the item-rendering transforms are sent. */
private fun class_2540.readFloats() = method_43827 { it.method_34066 { f -> f.readFloat() }.toFloatArray() }

private fun customModelDataStack(modelData: Int) =
    class_1799(class_1802.field_8407).apply { method_57379(class_9334.field_49637, class_9280(modelData)) }

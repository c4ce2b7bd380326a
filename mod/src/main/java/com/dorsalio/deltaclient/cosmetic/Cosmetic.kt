/*
 * Describes a cosmetic whose models are each Bedrock or custom-model-data, and whose variants and
 * price may be null.
 */
package com.dorsalio.deltaclient.cosmetic

import com.dorsalio.deltaclient.util.Either

data class Cosmetic(
    val id: String,
    val name: String,
    val category: CosmeticCategory,
    val purchaseable: Boolean,
    val displayModel: Either<BedrockCosmeticModel, CustomModelDataCosmeticModel>,
    val models: List<Either<BedrockCosmeticModel, CustomModelDataCosmeticModel>>,
    val variants: List<CosmeticVariant>?,
    val price: Int?
) {
    /**
     * Equality and hashing use only id, so entries with the same id collapse in sets and maps.
     */
    override fun hashCode(): Int = id.hashCode()
    override fun equals(other: Any?): Boolean = id == (other as? Cosmetic)?.id
}

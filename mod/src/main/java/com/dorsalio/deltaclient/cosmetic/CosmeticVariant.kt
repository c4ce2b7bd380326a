package com.dorsalio.deltaclient.cosmetic

import com.dorsalio.deltaclient.util.Either

/**
 * One variant of a cosmetic, with its own models, and its own price where it has one.
 */
data class CosmeticVariant(
    val id: String,
    val name: String,
    val purchaseable: Boolean,
    val displayModel: Either<BedrockCosmeticModel, CustomModelDataCosmeticModel>,
    val models: List<Either<BedrockCosmeticModel, CustomModelDataCosmeticModel>>,
    val price: Int?
)

package com.dorsalio.deltaclient.cosmetic

import net.minecraft.class_1799

/**
 * A cosmetic piece drawn as an item model picked by custom model data, one stack for each player
 * model.
 */
class CustomModelDataCosmeticModel(
    val type: CosmeticType,
    val steveStack: class_1799,
    val alexStack: class_1799,
    val worldAligned: Boolean = false,
)

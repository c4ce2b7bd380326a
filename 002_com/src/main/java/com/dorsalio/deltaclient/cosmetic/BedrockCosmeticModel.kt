/*
 * Describes one cosmetic model by type, player model, model and texture ids, optional animation
 * and item-rendering options, inheriting posable state.
 */
package com.dorsalio.deltaclient.cosmetic

import com.dorsalio.deltaclient.bedrock.CosmeticPosableState
import net.minecraft.class_2960

class BedrockCosmeticModel(
    val type: CosmeticType,
    val playerModel: PlayerModelType,
    val model: class_2960,
    val texture: class_2960,
    val animation: class_2960? = null,
    val itemRendering: BedrockCosmeticItemRenderingOptions? = null,
) : CosmeticPosableState()

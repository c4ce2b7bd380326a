/*
 * Item transform settings default to zero translation and rotation, unit scale, and no animation.
 */
package com.dorsalio.deltaclient.cosmetic

class BedrockCosmeticItemRenderingOptions(
    val translation: FloatArray? = floatArrayOf(0f, 0f, 0f),
    val rotation: FloatArray? = floatArrayOf(0f, 0f, 0f),
    val scale: FloatArray? = floatArrayOf(1f, 1f, 1f),
    val runAnimation: Boolean = false
)

/*
 * One Bedrock-format armor set: the model whose named children (Head, Body, arms, legs, feet) are
 * drawn on the wearer's parts, and its texture. It carries its own pose state, as cosmetic models
 * do, so BedrockRenderer can pose it.
 */
package com.dorsalio.deltaclient.bedrock

import net.minecraft.class_2960

class BedrockArmor(
    val model: class_2960,
    val texture: class_2960,
) : CosmeticPosableState()

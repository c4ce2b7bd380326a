/*
 * Draws a player's BACKPACK cosmetic as an item placed by the transform of
 * method_17165().field_3391, but only when the cache holds one for that player. On a cache miss
 * nothing is drawn and the matrixStack is not touched.
 */
package com.dorsalio.deltaclient.cosmetic.renderer

import com.dorsalio.deltaclient.cosmetic.CosmeticCache
import com.dorsalio.deltaclient.cosmetic.CosmeticType

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1657
import net.minecraft.class_310
import net.minecraft.class_3883
import net.minecraft.class_3887
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_4608
import net.minecraft.class_591
import net.minecraft.class_811
import net.minecraft.class_976

@Environment(EnvType.CLIENT)
class BodyFeatureRenderer(renderLayerParent: class_3883<class_1657, class_591<class_1657>>, val alex: Boolean) :
	class_3887<class_1657, class_591<class_1657>>(renderLayerParent)
{
	override fun method_4199(
		matrixStack: class_4587, vertexConsumerProvider: class_4597,
		light: Int, entity: class_1657, limbSwing: Float, limbSwingAmount: Float,
		tickDelta: Float, animationProgress: Float, headYaw: Float, headPitch: Float)
	{
		// The cache is keyed by method_5667(). Inside run the cosmetic is the receiver, so
		// getDisplayItem(alex) below is called on it.
		CosmeticCache.getCosmetic(entity.method_5667(), CosmeticType.BACKPACK)?.run {
			matrixStack.method_22903()

			method_17165().field_3391.method_22703(matrixStack)
			class_976.method_32798(matrixStack, false)

			// The last argument adds field_4316's ordinal to method_5628(). If that call returns
			// 42 and the ordinal is 5, the value passed is 47.
			class_310.method_1551().method_1480()
				.method_23177(entity, getDisplayItem(alex), class_811.field_4316, false,
					matrixStack, vertexConsumerProvider, entity.method_37908(), light, class_4608.field_21444,
					entity.method_5628() + class_811.field_4316.ordinal)
			matrixStack.method_22909()
		}
	}
}

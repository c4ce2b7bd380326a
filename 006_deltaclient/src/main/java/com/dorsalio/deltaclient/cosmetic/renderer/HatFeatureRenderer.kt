/*
 * Draws a player's HAT cosmetic as an item placed by the transform of
 * method_17165().method_2838(), but only when the cache holds one for that player. It runs the
 * same steps as the backpack renderer and differs only in the cosmetic type and the model
 * transform it uses.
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
class HatFeatureRenderer(renderLayerParent: class_3883<class_1657, class_591<class_1657>>, val alex: Boolean) :
	class_3887<class_1657, class_591<class_1657>>(renderLayerParent)
{
	override fun method_4199(
		matrixStack: class_4587, vertexConsumerProvider: class_4597,
		light: Int, entity: class_1657, limbSwing: Float, limbSwingAmount: Float,
		tickDelta: Float, animationProgress: Float, headYaw: Float, headPitch: Float)
	{
		CosmeticCache.getCosmetic(entity.method_5667(), CosmeticType.HAT)?.run {
			matrixStack.method_22903()

			// This transform is applied to the matrixStack before method_32798 and the item draw,
			// so both of those build on it.
			method_17165().method_2838().method_22703(matrixStack)
			class_976.method_32798(matrixStack, false)

			class_310.method_1551().method_1480()
				.method_23177(entity, getDisplayItem(alex), class_811.field_4316, false,
					matrixStack, vertexConsumerProvider, entity.method_37908(), light, class_4608.field_21444,
					entity.method_5628() + class_811.field_4316.ordinal)

			// This call is paired with method_22903 above. Both sit inside run, so a cache miss
			// calls neither.
			matrixStack.method_22909()
		}
	}
}

/*
 * Draws a player's LEFT_ARM cosmetic as an item, but only when the cache holds one for that
 * player. The item is placed by method_2803 for class_1306.field_6182, then by two fixed rotations
 * and a fixed offset. It draws with field_4323 instead of field_4316, so its last argument differs
 * from the hat and backpack value by the gap between the two ordinals.
 */
package com.dorsalio.deltaclient.cosmetic.renderer

import com.dorsalio.deltaclient.cosmetic.CosmeticCache
import com.dorsalio.deltaclient.cosmetic.CosmeticType

import net.minecraft.class_1306
import net.minecraft.class_1657
import net.minecraft.class_310
import net.minecraft.class_3883
import net.minecraft.class_3887
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_4608
import net.minecraft.class_591
import net.minecraft.class_7833
import net.minecraft.class_811

class LeftArmFeatureRenderer(renderLayerParent: class_3883<class_1657, class_591<class_1657>>, val alex: Boolean) :
	class_3887<class_1657, class_591<class_1657>>(renderLayerParent)
{
	override fun method_4199(
		matrixStack: class_4587, vertexConsumerProvider: class_4597,
		light: Int, entity: class_1657, limbSwing: Float, limbSwingAmount: Float,
		tickDelta: Float, animationProgress: Float, headYaw: Float, headPitch: Float)
	{
		CosmeticCache.getCosmetic(entity.method_5667(), CosmeticType.LEFT_ARM)?.run {
			matrixStack.method_22903()

			method_17165().method_2803(class_1306.field_6182, matrixStack)
			// Each call applies on top of the previous one in order. The -90 and 180 degree turns
			// and the offset after them must keep this order for the item to land in the same
			// place.
			matrixStack.method_22907(class_7833.field_40714.rotationDegrees(-90f))
			matrixStack.method_22907(class_7833.field_40716.rotationDegrees(180f))
			matrixStack.method_46416(0f, 0.125f, -0.625f)

			class_310.method_1551().method_1480()
				.method_23177(entity, getDisplayItem(alex), class_811.field_4323,
					false, matrixStack, vertexConsumerProvider, entity.method_37908(), light, class_4608.field_21444,
					entity.method_5628() + class_811.field_4323.ordinal)
			matrixStack.method_22909()
		}
	}
}

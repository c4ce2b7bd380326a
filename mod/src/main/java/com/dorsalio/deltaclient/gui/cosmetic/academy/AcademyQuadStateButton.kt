/*
 * Draws an image button from one of four stacked texture frames, chosen by the caller-set
 * isButtonDisabled and isButtonActive flags or by hover. Clicks inside the hover area run the
 * normal click action, or onDisabledClickAction while disabled.
 */
package com.dorsalio.deltaclient.gui.cosmetic.academy

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.api.text.text

import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_4185
import net.minecraft.class_5250

class AcademyQuadStateButton(
	x: Int,
	y: Int,
	width: Int,
	height: Int,
	val resource: class_2960,
	val tooltip: List<class_5250>?,
	clickAction: class_4185.class_4241,
	val onDisabledClickAction: ((class_4185) -> Unit)? = null
) : class_4185(x, y, width, height, text(""), clickAction, class_4185.field_40754) {

	var isButtonActive = false
	var isButtonDisabled = false

	/**
	 * Drags are ignored by always returning false.
	 */
	override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
		return false
	}

	// Texture holds four stacked states: normal, hovered, active, disabled
	override fun method_48579(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
		// Disabled outranks active, and active outranks hovered; with height 16 a disabled button
		// samples rows 48–63 of a 64-pixel-tall texture.
		var vOffset = 0
		if(isButtonDisabled)
			vOffset = 3 * field_22759
		else if (isButtonActive)
			vOffset = 2 * field_22759
        else if (isButtonHovered(mouseX, mouseY))
			vOffset = field_22759

		blitk(
			matrixStack = guiGraphics.method_51448(),
			texture = resource,
			x = method_46426(),
			y = method_46427(),
			height = field_22759,
			width = field_22758,
			vOffset = vOffset,
			textureHeight = 4 * field_22759
		)
	}

	override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
		if (this.field_22763 && isButtonHovered(mouseX.toInt(), mouseY.toInt())) {
			if(isButtonDisabled)
				// Runs instead of the normal action, so disabled clicks never reach clickAction; a
				// null handler makes them do nothing.
				onDisabledClickAction?.invoke(this)
			else
				super.method_25402(mouseX, mouseY, button)
		}
		// Returns false whether or not an action ran.
		return false
	}

	fun isButtonHovered(mouseX: Int, mouseY: Int): Boolean {
		// Both edges are inclusive: at x 10 and width 20, columns 10 through 30 count.
		return (mouseX >= method_46426() && mouseX <= method_46426() + this.field_22758 && mouseY >= method_46427() && mouseY <= method_46427() + this.field_22759)
	}
}

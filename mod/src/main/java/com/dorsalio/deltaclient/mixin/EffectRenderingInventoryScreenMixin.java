package com.dorsalio.deltaclient.mixin;

import com.google.common.collect.Ordering;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_1292;
import net.minecraft.class_1293;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_485;
import net.minecraft.class_518;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces the effect panel on the left of inventory screens so its width follows the space
 * actually free beside the container.
 */
@Mixin(class_485.class)
public abstract class EffectRenderingInventoryScreenMixin<T extends class_1703> extends class_465<T> {
	@Shadow
	private void method_18642(class_332 guiGraphics, int leftPos, int yStep, Iterable<class_1293> mobEffects, boolean compact) {
		throw new AssertionError();
	}

	@Shadow
	private void method_18643(class_332 guiGraphics, int leftPos, int yStep, Iterable<class_1293> mobEffects, boolean compact) {
		throw new AssertionError();
	}

	@Shadow
	private void method_18644(class_332 guiGraphics, int leftPos, int yStep, Iterable<class_1293> mobEffects) {
		throw new AssertionError();
	}

	@Shadow
	private class_2561 method_38933(class_1293 mobEffectInstance) {
		throw new AssertionError();
	}

	public EffectRenderingInventoryScreenMixin(T menu, class_1661 playerInventory, class_2561 title) {
		super(menu, playerInventory, title);
	}

	@Unique
	private int delta$leftEffectSpace() {
		// An open recipe book covers the left area, so no effect space is reported and the panel
		// is hidden.
		if (this instanceof class_518 recipeBookProvider && recipeBookProvider.method_2659().method_2605()) {
			return 0;
		}

		// Two pixels of margin are kept from the container's left edge.
		return this.field_2776 - 2;
	}

	@Inject(method = "method_38934()Z", at = @At("HEAD"), cancellable = true)
	private void delta$canSeeEffectsLeft(CallbackInfoReturnable<Boolean> cir) {
		// 32 pixels is the width of the compact icon-only box, the smallest layout drawn.
		cir.setReturnValue(delta$leftEffectSpace() >= 32);
	}

	@Inject(method = "method_2477(Lnet/minecraft/class_332;II)V", at = @At("HEAD"), cancellable = true)
	private void delta$renderEffectsLeft(class_332 guiGraphics, int mouseX, int mouseY, CallbackInfo ci) {
		// The vanilla renderer is always skipped; this method draws everything or nothing.
		ci.cancel();

		Collection<class_1293> mobEffects = this.field_22787.field_1724.method_6026();
		int effectSpace = delta$leftEffectSpace();
		if (mobEffects.isEmpty() || effectSpace < 32) {
			return;
		}

		// At 120 pixels or more the full box with names fits; otherwise only compact icons are
		// drawn.
		boolean fullBox = effectSpace >= 120;
		int boxWidth = fullBox ? 120 : 32;
		int leftPos = this.field_2776 - 2 - boxWidth;
		int yStep = 33;
		if (mobEffects.size() > 5) {
			// Over five effects the rows are squeezed into 132 pixels, e.g. seven effects give 132
			// / 6 = 22 pixels per row.
			yStep = 132 / (mobEffects.size() - 1);
		}

		// Effects are sorted once and the same order is used for backgrounds, icons, names and
		// hover lookup.
		Iterable<class_1293> sortedEffects = Ordering.natural().sortedCopy(mobEffects);
		this.method_18642(guiGraphics, leftPos, yStep, sortedEffects, fullBox);
		this.method_18643(guiGraphics, leftPos, yStep, sortedEffects, fullBox);
		// The full box shows names itself, so no hover tooltip is needed.
		if (fullBox) {
			this.method_18644(guiGraphics, leftPos, yStep, sortedEffects);
			return;
		}

		// Hover tooltips apply only within the compact column, 33 pixels wide.
		if (mouseX < leftPos || mouseX > leftPos + 33) {
			return;
		}

		int currentYPos = this.field_2800;
		class_1293 hoveredEffect = null;
		for (class_1293 mobEffectInstance : sortedEffects) {
			// Rows share their border pixel, so the later effect wins when the mouse sits on a
			// boundary.
			if (mouseY >= currentYPos && mouseY <= currentYPos + yStep) {
				hoveredEffect = mobEffectInstance;
			}

			currentYPos += yStep;
		}

		if (hoveredEffect != null) {
			// The tooltip shows the effect name and its duration, formatted at the world's tick
			// rate.
			List<class_2561> lines = List.of(
					this.method_38933(hoveredEffect),
					class_1292.method_5577(
							hoveredEffect,
							1.0F,
							this.field_22787.field_1687.method_54719().method_54748()
					)
			);
			guiGraphics.method_51437(this.field_22793, lines, Optional.empty(), mouseX, mouseY);
		}
	}

}

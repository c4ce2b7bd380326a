/*
 * Provides one shared, stateless ticker that gem chests use for their block entity ticks.
 */
package dev.delta.deltamod.blocks

import net.minecraft.class_1937
import net.minecraft.class_2338
import net.minecraft.class_2595
import net.minecraft.class_2680
import net.minecraft.class_5558

/**
 * Ticker for gem chests that delegates each tick to the vanilla chest block entity's static tick.
 */
internal object GemChestTicker : class_5558<class_2595> {
	/**
	 * Holds no fields, so all per-chest data stays in blockEntity.
	 */
	override fun tick(level: class_1937, pos: class_2338, state: class_2680, blockEntity: class_2595) {
		class_2595.method_31670(level, pos, state, blockEntity)
	}
}

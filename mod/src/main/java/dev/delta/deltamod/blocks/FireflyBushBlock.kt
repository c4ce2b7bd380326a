/*
 * Declares a spreading bush that hands its properties and fallback block to the parent along with
 * a full-cube shape, and adds only a client animation tick.
 */
package dev.delta.deltamod.blocks

import net.minecraft.class_1937
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_259
import net.minecraft.class_2680
import net.minecraft.class_4970
import net.minecraft.class_5819

/**
 * The Firefly Bush: a [SpreadingBushBlock] with a full-block shape.
 */
class FireflyBushBlock(
	properties: class_4970.class_2251,
	fallback: class_2248
) : SpreadingBushBlock(
	properties,
	fallback,
	class_259.method_1077()
) {
	/** Ambient client effects are delegated to [BlockAmbience]. */
	override fun method_9496(state: class_2680, level: class_1937, pos: class_2338, random: class_5819) {
		// The state, level, position and random are forwarded unchanged, so firefly effect changes
		// belong in BlockAmbience.
		BlockAmbience.fireflyBushAnimateTick(state, level, pos, random)
	}
}

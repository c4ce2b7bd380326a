/*
 * Defines an axis-oriented block whose states carry the AXIS property and which creates an
 * ElevatorBlockEntity at every position it occupies. method_9515 adds AXIS to the state
 * definition, and init then reads that definition (field_10647) to set the default state to the Y
 * axis. Rendering, light blocking and the vanilla state are fixed answers that never depend on the
 * state.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.blockentity.ElevatorBlockEntity
import dev.delta.deltamod.ditto.DittoBlock

import net.minecraft.class_1922
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2343
import net.minecraft.class_2350
import net.minecraft.class_2464
import net.minecraft.class_2586
import net.minecraft.class_259
import net.minecraft.class_265
import net.minecraft.class_2680
import net.minecraft.class_2689
import net.minecraft.class_2741
import net.minecraft.class_2754
import net.minecraft.class_4970

/**
 * An axis-oriented block backed by an [ElevatorBlockEntity].
 *
 * The default orientation is [AXIS] = Y. The block has no baked model and no occlusion shape,
 * and it blocks light fully.
 */
class ElevatorBlock(properties: class_4970.class_2251) : class_2248(properties), DittoBlock, class_2343 {

	companion object {
		/**
		 * The axis property this block uses; its Y value is the default set in init.
		 */
		val AXIS: class_2754<class_2350.class_2351> = class_2741.field_12496
	}

	init {
		// AXIS must already be in field_10647 through method_9515, or method_11657 throws for an
		// unknown property.
		method_9590(field_10647.method_11664().method_11657(AXIS, class_2350.class_2351.field_11052))
	}

	override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
		builder.method_11667(AXIS)
	}

	/**
	 * Each position gets a new block entity bound to that position and the state it was created
	 * with.
	 */
	override fun method_10123(pos: class_2338, state: class_2680): class_2586 =
		ElevatorBlockEntity(pos, state)

	override fun method_9604(state: class_2680): class_2464 = class_2464.field_11455

	override fun method_9571(state: class_2680, level: class_1922, pos: class_2338): class_265 = class_259.method_1073()

	// Uses the level's maximum light level, so no light passes through.
	override fun method_9505(state: class_2680, level: class_1922, pos: class_2338): Int =
		level.method_8315()

	/**
	 * Ignores the given state, so every elevator state maps to the same default state of one fixed
	 * vanilla block.
	 */
	override fun getVanillaBlockState(state: class_2680): class_2680 = class_2246.field_10153.method_9564()
}

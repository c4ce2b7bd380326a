/*
 * Defines a pointed crystal block whose state holds a tip direction, a thickness and a waterlogged
 * flag, and which getVanillaBlockState maps onto the block whose settings it copies. Placement
 * uses calculateTipDirection and isValidPlacement to find a supported tip direction, then
 * calculateThickness to pick the thickness from the crystals in front of and behind the position.
 * Neighbour updates on the vertical axis rerun the same checks, either scheduling the position or
 * recomputing its thickness. Scheduled and random ticks break unsupported stalagmites or turn
 * stalactite columns into falling blocks through spawnFallingStalactite, which walks down to the
 * tip. The collision shape is chosen from the thickness and narrows toward the tip.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock

import net.minecraft.class_10
import net.minecraft.class_1282
import net.minecraft.class_1297
import net.minecraft.class_1540
import net.minecraft.class_1676
import net.minecraft.class_1685
import net.minecraft.class_1750
import net.minecraft.class_1922
import net.minecraft.class_1936
import net.minecraft.class_1937
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_259
import net.minecraft.class_265
import net.minecraft.class_2680
import net.minecraft.class_2689
import net.minecraft.class_2741
import net.minecraft.class_2746
import net.minecraft.class_2753
import net.minecraft.class_2754
import net.minecraft.class_3218
import net.minecraft.class_3610
import net.minecraft.class_3612
import net.minecraft.class_3726
import net.minecraft.class_3737
import net.minecraft.class_3965
import net.minecraft.class_4538
import net.minecraft.class_4970
import net.minecraft.class_5688
import net.minecraft.class_5689
import net.minecraft.class_5691
import net.minecraft.class_5819

/**
 * Takes its settings from class_2246.field_28048, the same block that getVanillaBlockState
 * converts to, so the two stay matched.
 */
class PointedCrystalBlock : class_2248(class_4970.class_2251.method_9630(class_2246.field_28048)), class_5688, class_3737, DittoBlock {

	// Equivalent pointed dripstone state with the same direction, thickness and waterlogging
	override fun getVanillaBlockState(state: class_2680): class_2680 {
		val vanillaState = class_2246.field_28048
			.method_9564()
			.method_11657(class_5689.field_28050, state.method_11654(TIP_DIRECTION))
			.method_11657(class_5689.field_28051, state.method_11654(THICKNESS))
			.method_11657(class_5689.field_28052, state.method_11654(WATERLOGGED))
		return vanillaState
	}

	init {
		// The default state points field_11036 with field_28065 thickness and no water, but
		// method_9605 overrides all three when it places the block.
		method_9590(field_10647.method_11664().method_11657(TIP_DIRECTION, class_2350.field_11036).method_11657(THICKNESS, class_5691.field_28065).method_11657(WATERLOGGED, false))
	}

	/**
	 * These three properties are the only ones the state carries, and every method here reads them
	 * through method_11654.
	 */
	override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
		builder.method_11667(TIP_DIRECTION, THICKNESS, WATERLOGGED)
	}

	override fun method_9558(blockState: class_2680, levelReader: class_4538, blockPos: class_2338): Boolean {
		val direction = blockState.method_11654(TIP_DIRECTION)
		return isValidPlacement(levelReader, blockPos, direction)
	}

	// The block behind the tip must be a full solid face or a crystal pointing the same way
	fun isValidPlacement(levelReader: class_4538, blockPos: class_2338, direction: class_2350): Boolean {
		// Steps one block against the tip direction, so for a tip pointing field_11033 the support
		// is the block above.
		val blockPos = blockPos.method_10093(direction.method_10153())
		val blockState = levelReader.method_8320(blockPos)
		return blockState.method_26206(levelReader, blockPos, direction) || isPointedCrystalWithDirection(blockState, direction)
	}

	fun isPointedCrystalWithDirection(blockState: class_2680, direction: class_2350): Boolean {
		return blockState.method_27852(DeltaBlocks.POINTED_CRYSTAL) && blockState.method_11654(TIP_DIRECTION) == direction
	}

	/**
	 * Tries the requested direction first and then its opposite, and returns null when neither is
	 * supported, which makes method_9605 refuse placement.
	 */
	private fun calculateTipDirection(levelReader: class_4538, blockPos: class_2338, direction: class_2350): class_2350? {
		return if (isValidPlacement(levelReader, blockPos, direction)) {
			direction
		} else {
			if (isValidPlacement(levelReader, blockPos, direction.method_10153())) direction.method_10153() else null
		}
	}

	override fun method_9605(blockPlaceContext: class_1750): class_2680? {
		val world = blockPlaceContext.method_8045()
		val blockPos = blockPlaceContext.method_8037()
		// The tip is first tried pointing opposite to the method_32760 direction.
		val direction = blockPlaceContext.method_32760().method_10153()
		val direction2 = calculateTipDirection(world, blockPos, direction) ?: return null
		// Passed on as the merge flag, so it decides whether tips that face each other become
		// field_28064.
		val bl = !blockPlaceContext.method_8046()
		val thickness = calculateThickness(world, blockPos, direction2, bl)
		return if (thickness == null) {
			null
		} else {
			// WATERLOGGED is true only when the fluid at the position is exactly
			// class_3612.field_15910.
			method_9564()
				.method_11657(TIP_DIRECTION, direction2)
				.method_11657(THICKNESS, thickness)
				.method_11657(WATERLOGGED, world.method_8316(blockPos).method_15772() == class_3612.field_15910)
		}
	}

	override fun method_9559(blockState: class_2680, direction: class_2350, blockState2: class_2680, levelAccessor: class_1936, blockPos: class_2338, blockPos2: class_2338): class_2680 {
		if (blockState.method_11654(WATERLOGGED)) levelAccessor.method_39281(
			blockPos,
			class_3612.field_15910,
			class_3612.field_15910.method_15789(levelAccessor)
		)

		// Only updates from field_11036 or field_11033 can change support or thickness, so updates
		// from any other side return the state unchanged.
		if (direction != class_2350.field_11036 && direction != class_2350.field_11033) return blockState
		val direction2 = blockState.method_11654(TIP_DIRECTION)
		if (direction2 == class_2350.field_11033 && levelAccessor.method_8397().method_8674(blockPos, this)) return blockState
		// When the block behind the tip changed and support is lost, the state is kept and the
		// position is scheduled with a delay of 2 for field_11033 tips and 1 otherwise.
		if (direction == direction2.method_10153() && !method_9558(blockState, levelAccessor, blockPos)) {
			levelAccessor.method_39279(blockPos, this, if (direction2 == class_2350.field_11033) 2 else 1)
			return blockState
		} else {
			// An existing field_28064 crystal passes true, so merged tips stay merged while the
			// facing crystal remains.
			val bl = blockState.method_11654(THICKNESS) == class_5691.field_28064
			val thickness = calculateThickness(levelAccessor as class_4538, blockPos, direction2, bl)
			return blockState.method_11657(THICKNESS, thickness)
		}
	}

	override fun method_9545(blockState: class_2680): class_3610 {
		return if (blockState.method_11654(WATERLOGGED)) class_3612.field_15910.method_15729(false) else super.method_9545(blockState)
	}

	override fun method_10129(level: class_1937, blockPos: class_2338, fallingBlockEntity: class_1540) {
		if (!fallingBlockEntity.method_5701()) {
			level.method_20290(1045, blockPos, 0)
		}
	}

	override fun method_9571(blockState: class_2680, blockGetter: class_1922, blockPos: class_2338): class_265? {
		return class_259.method_1073()
	}

	// Derives the thickness from the crystals in front of and behind this position
	fun calculateThickness(levelReader: class_4538, blockPos: class_2338, direction: class_2350, bl: Boolean): class_5691 {
		// For example, take four crystals pointing field_11033 from y=10 down to y=7. y=7 has no
		// crystal below and becomes field_28065. y=8 sees a field_28065 tip and becomes
		// field_28066. y=9 sees field_28066 with a crystal above and becomes field_28067. y=10
		// sees field_28067 with nothing above and becomes field_28068.
		val direction2 = direction.method_10153()
		val blockState = levelReader.method_8320(blockPos.method_10093(direction))
		if (isPointedCrystalWithDirection(blockState, direction2)) {
			// The neighbour points back at this crystal. The result is field_28064 unless bl is
			// false and the neighbour is not already field_28064, in which case it is field_28065.
			return if (!bl && blockState.method_11654(THICKNESS) != class_5691.field_28064) class_5691.field_28065 else class_5691.field_28064
		} else if (!isPointedCrystalWithDirection(blockState, direction)) {
			return 	class_5691.field_28065
		} else {
			val thickness = blockState.method_11654(THICKNESS)
			// A field_28065 or field_28064 neighbour makes this field_28066. A thicker neighbour
			// makes this field_28067 or field_28068, depending on whether a same-direction crystal
			// continues behind.
			return if (thickness != class_5691.field_28065 && thickness != class_5691.field_28064) {
				val blockState2 = levelReader.method_8320(blockPos.method_10093(direction2))
				return if (!isPointedCrystalWithDirection(blockState2, direction)) class_5691.field_28068 else class_5691.field_28067
			} else class_5691.field_28066
		}
	}

	override fun method_9530(blockState: class_2680, blockGetter: class_1922, blockPos: class_2338, collisionContext: class_3726): class_265 {
		val thickness = blockState.method_11654(THICKNESS)
		// Widths shrink by 2 per step toward the tip: field_28068 falls through to BASE_SHAPE, 12
		// wide, then 10, 8 and 6.
		val voxelShape : class_265 = when (thickness) {
			class_5691.field_28064 -> TIP_MERGE_SHAPE
			class_5691.field_28065 -> if (blockState.method_11654(TIP_DIRECTION) == class_2350.field_11033) TIP_SHAPE_DOWN else TIP_SHAPE_UP
			class_5691.field_28066 -> FRUSTUM_SHAPE
			class_5691.field_28067 -> MIDDLE_SHAPE
			else -> BASE_SHAPE
		}
		// Only the x and z parts of the method_26226 offset are applied, so the shape never shifts
		// vertically.
		val vec3d = blockState.method_26226(blockGetter, blockPos)
		return voxelShape.method_1096(vec3d.field_1352, 0.0, vec3d.field_1350)
	}

	override fun method_37403(blockState: class_2680, blockGetter: class_1922, blockPos: class_2338): Boolean {
		return false
	}

	override fun method_32913(): Float {
		return 0.125f
	}

	// Fast tridents break the crystal on impact
	override fun method_19286(level: class_1937, blockState: class_2680, blockHitResult: class_3965, projectile: class_1676) {
		// Runs only when field_9236 is false. The velocity length must be strictly above 0.6, so
		// exactly 0.6 leaves the block intact.
		if (!level.field_9236) {
			val blockPos = blockHitResult.method_17777()
			if (projectile.method_36971(level, blockPos) && projectile.method_54457(level) && projectile is class_1685 && projectile.method_18798().method_1033() > 0.6) {
				level.method_22352(blockPos, true)
			}
		}
	}

	// Landing on an upward tip deals extra fall damage
	override fun method_9554(level: class_1937, blockState: class_2680, blockPos: class_2338, entity: class_1297, f: Float) {
		// Only a field_28065 tip counts, so a field_28064 merged tip adds nothing. When it
		// applies, a fall value of 3 is passed on as 7.
		if (blockState.method_11654(TIP_DIRECTION) == class_2350.field_11036 && blockState.method_11654(THICKNESS) == class_5691.field_28065) {
			entity.method_5747(f + 4f, 4f, level.method_48963().method_48837())
		} else {
			super.method_9554(level, blockState, blockPos, entity, f)
		}
	}

	override fun method_9588(blockState: class_2680, serverLevel: class_3218, blockPos: class_2338, randomSource: class_5819) {
		// Supported stalagmites and all other states fall through to spawnFallingStalactite, which
		// does nothing unless the state points field_11033, because its loop checks isStalactite
		// first.
		if (isStalagmite(blockState) && !method_9558(blockState, serverLevel, blockPos)) {
			serverLevel.method_22352(blockPos, true)
		} else {
			spawnFallingStalactite(blockState, serverLevel, blockPos)
		}
	}

	override fun method_9514(blockState: class_2680, serverLevel: class_3218, blockPos: class_2338, randomSource: class_5819) {
		// Fires only when the random float is below 0.04, the position tops a stalactite column,
		// and the column counts at least 3 crystals.
		if (!(randomSource.method_43057() >= 0.04f) && isStalactiteStartPos(blockState, serverLevel, blockPos) && getStalactiteHeight(blockPos, serverLevel) >= 3) {
			serverLevel.method_22352(blockPos, false)
			spawnFallingStalactite(blockState, serverLevel, blockPos)
		}
	}

	fun getStalactiteHeight(blockPos: class_2338, levelReader: class_4538): Int {
		var height = 1
		// The starting block always counts as 1 without being checked, and each crystal directly
		// below that points field_11033 adds 1.
		var blockPos = blockPos.method_10074()
		while (levelReader.method_8320(blockPos).method_27852(DeltaBlocks.POINTED_CRYSTAL) && levelReader.method_8320(blockPos).method_11654(TIP_DIRECTION) == class_2350.field_11033) {
			height++
			blockPos = blockPos.method_10074()
		}
		return height
	}

	override fun method_32898(entity: class_1297) : class_1282? {
		return entity.method_48923().method_48814(entity)
	}

	// Turns every downward crystal from this position to the tip into falling blocks
	private fun spawnFallingStalactite(blockState: class_2680, serverLevel: class_3218, blockPos: class_2338) {
		// The first falling block uses the passed-in state, and lower positions are read from the
		// world as the walk moves down.
		var mutableBlockPos = blockPos.method_25503()
		var blockState = blockState
		while (isStalactite(blockState)) {
			val fallingBlockEntity = class_1540.method_40005(serverLevel as class_1937, mutableBlockPos as class_2338, blockState)
			if (isTip(blockState, true)) {
				// Counts the crystals from the start down to the tip, then raises that to at least
				// 6: a 3-block column gives 6 and a 9-block column gives 9.
				val i = Math.max(1 + blockPos.method_10264() - mutableBlockPos.method_10264(), 6)
				val f = 1.0f * i.toFloat()
				fallingBlockEntity.method_6965(f, 40)
				fallingBlockEntity.field_7193 = false
				break
			}
			mutableBlockPos.method_10098(class_2350.field_11033)
			val block = serverLevel.method_8320(mutableBlockPos as class_2338)
			blockState = block
		}
	}

	fun isTip(state: class_2680, includeMerge: Boolean): Boolean {
		if (!state.method_27852(DeltaBlocks.POINTED_CRYSTAL)) {
			return false
		} else {
			val thickness = state.method_11654(THICKNESS)
			// With includeMerge, field_28064 also counts as a tip, so spawnFallingStalactite stops
			// at a merged end.
			return thickness == class_5691.field_28065 || includeMerge && thickness == class_5691.field_28064
		}
	}

	fun isStalactite(state: class_2680): Boolean {
		return isPointedCrystalWithDirection(state, class_2350.field_11033)
	}

	fun isStalagmite(state: class_2680): Boolean {
		return isPointedCrystalWithDirection(state, class_2350.field_11036)
	}

	override fun method_9516(blockState: class_2680?, pathComputationType: class_10?): Boolean {
		return false
	}

	private fun isStalactiteStartPos(blockState: class_2680, levelReader: class_4538, blockPos: class_2338): Boolean {
		// Any pointed crystal above, in either direction, disqualifies the position as the top of
		// a column.
		return isStalactite(blockState) && !levelReader.method_8320(blockPos.method_10084()).method_27852(DeltaBlocks.POINTED_CRYSTAL)
	}

	companion object {
		val TIP_DIRECTION: class_2753 = class_2741.field_28062
		val THICKNESS: class_2754<class_5691> = class_2741.field_28063
		val WATERLOGGED: class_2746 = class_2741.field_12508
		/**
		 * Every shape spans the full height except the two tips, which are cut to 11 units at the
		 * side away from the point.
		 */
		val TIP_MERGE_SHAPE = class_2248.method_9541(5.0, 0.0, 5.0, 11.0, 16.0, 11.0)
		val TIP_SHAPE_UP = class_2248.method_9541(5.0, 0.0, 5.0, 11.0, 11.0, 11.0)
		val TIP_SHAPE_DOWN = class_2248.method_9541(5.0, 5.0, 5.0, 11.0, 16.0, 11.0)
		val FRUSTUM_SHAPE = class_2248.method_9541(4.0, 0.0, 4.0, 12.0, 16.0, 12.0)
		val MIDDLE_SHAPE = class_2248.method_9541(3.0, 0.0, 3.0, 13.0, 16.0, 13.0)
		val BASE_SHAPE = class_2248.method_9541(2.0, 0.0, 2.0, 14.0, 16.0, 14.0)
	}
}

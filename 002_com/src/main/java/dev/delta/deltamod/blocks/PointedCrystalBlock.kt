/*
 * Defines a column-forming crystal block whose state holds TIP_DIRECTION, THICKNESS and
 * WATERLOGGED, and whose shape, support, neighbour updates and falling behaviour all derive from
 * those three properties. Placement picks a tip direction through calculateTipDirection and
 * isValidPlacement, then a thickness through calculateThickness, which reads the neighbours along
 * the tip axis. method_9559 reruns calculateThickness when a neighbour on the
 * field_11036/field_11033 axis changes, so thickness stays consistent along a column. Columns
 * pointing field_11033 can come loose: method_9588 and method_9514 both lead into
 * spawnFallingStalactite, which walks the column to its tip. getVanillaBlockState copies the same
 * three properties onto class_2246.field_28048, whose settings this block also copies.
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
import net.minecraft.class_243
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

class PointedCrystalBlock : class_2248(class_4970.class_2251.method_9630(class_2246.field_28048)), class_5688, class_3737, DittoBlock {
   /**
    * Picks the shape by THICKNESS, and only the field_28065 value splits on TIP_DIRECTION, because
    * that is the one thickness whose shapes stop short of full height; any value not matched above
    * falls through to BASE_SHAPE.
    */
   override fun method_9530(blockState: class_2680, blockGetter: class_1922, blockPos: class_2338, collisionContext: class_3726): class_265 {
      val thickness: class_5691 = blockState.method_11654(THICKNESS)
      val voxelShape: class_265
      if (thickness == class_5691.field_28064) {
         voxelShape = TIP_MERGE_SHAPE
      } else if (thickness == class_5691.field_28065) {
         if (blockState.method_11654(TIP_DIRECTION) == class_2350.field_11033) {
            voxelShape = TIP_SHAPE_DOWN
         } else {
            voxelShape = TIP_SHAPE_UP
         }
      } else if (thickness == class_5691.field_28066) {
         voxelShape = FRUSTUM_SHAPE
      } else if (thickness == class_5691.field_28067) {
         voxelShape = MIDDLE_SHAPE
      } else {
         voxelShape = BASE_SHAPE
      }

      // The method_26226 offset is applied in x and z only, with 0.0 for y, so every piece keeps
      // its vertical bounds.
      val vec3d: class_243 = blockState.method_26226(blockGetter, blockPos)
      return voxelShape.method_1096(vec3d.field_1352, 0.0, vec3d.field_1350)
   }

   override fun method_37403(blockState: class_2680, blockGetter: class_1922, blockPos: class_2338): Boolean {
      return false
   }

   override fun method_9571(blockState: class_2680, blockGetter: class_1922, blockPos: class_2338): class_265? {
      return class_259.method_1073()
   }

   // Maps this block's state onto the equivalent vanilla block state.
   override fun getVanillaBlockState(state: class_2680): class_2680 {
      return class_2246.field_28048.method_9564().method_11657(class_5689.field_28050, state.method_11654(TIP_DIRECTION)).method_11657(class_5689.field_28051, state.method_11654(THICKNESS)).method_11657(class_5689.field_28052, state.method_11654(WATERLOGGED))
   }

   override fun method_9605(blockPlaceContext: class_1750): class_2680? {
      val levelAccessor: class_1936 = blockPlaceContext.method_8045()
      val blockPos: class_2338 = blockPlaceContext.method_8037()
      // Starts from the opposite of the context's method_32760 direction; calculateTipDirection
      // falls back to the reverse of that, and a null result refuses placement.
      val direction: class_2350 = blockPlaceContext.method_32760().method_10153()
      val direction2 = this.calculateTipDirection(levelAccessor, blockPos, direction)
      if (direction2 == null) {
         return null
      } else {
         // bl is the merge flag for calculateThickness: when true and the neighbour at the tip
         // points back at this block, the new state becomes field_28064 rather than field_28065.
         val bl = !blockPlaceContext.method_8046()
         val thickness: class_5691? = this.calculateThickness(levelAccessor, blockPos, direction2, bl)
         return if (thickness == null)
            null
         else this.method_9564()
               .method_11657(TIP_DIRECTION, direction2)
               .method_11657(THICKNESS, thickness)
               .method_11657(WATERLOGGED, levelAccessor.method_8316(blockPos).method_15772() == class_3612.field_15910)
      }
   }

   override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
      builder.method_11667(TIP_DIRECTION, THICKNESS, WATERLOGGED)
   }

   override fun method_9545(blockState: class_2680): class_3610 {
      return if (blockState.method_11654(WATERLOGGED)) class_3612.field_15910.method_15729(false) else super.method_9545(blockState)
   }

   /**
    * Re-checks support using the stored TIP_DIRECTION; method_9559 and method_9588 both call this
    * to decide whether the block must go.
    */
   override fun method_9558(blockState: class_2680, levelReader: class_4538, blockPos: class_2338): Boolean {
      val direction: class_2350 = blockState.method_11654(TIP_DIRECTION)
      return this.isValidPlacement(levelReader, blockPos, direction)
   }

   /**
    * Support is read from the block behind the tip, at blockPos moved opposite to direction: it
    * must pass method_26206 for the direction face or be another pointed crystal pointing the same
    * way, which is what lets columns stack.
    */
   fun isValidPlacement(levelReader: class_4538, blockPos: class_2338, direction: class_2350): Boolean {
      val pos2: class_2338 = blockPos.method_10093(direction.method_10153())
      val state: class_2680 = levelReader.method_8320(pos2)
      return state.method_26206(levelReader, pos2, direction) || this.isPointedCrystalWithDirection(state, direction)
   }

   fun isPointedCrystalWithDirection(state: class_2680, direction: class_2350): Boolean {
      return if (!state.method_27852(DeltaBlocks.POINTED_CRYSTAL))
         false
      else state.method_11654(TIP_DIRECTION) == direction
   }

   /**
    * Tries the requested direction first and its opposite second, so a block with no support at
    * either end of that axis yields null.
    */
   private fun calculateTipDirection(levelReader: class_4538, blockPos: class_2338, direction: class_2350): class_2350? {
      val direction2: class_2350?
      if (this.isValidPlacement(levelReader, blockPos, direction)) {
         direction2 = direction
      } else {
         val opposite: class_2350 = direction.method_10153()
         if (this.isValidPlacement(levelReader, blockPos, opposite)) {
            direction2 = direction.method_10153()
         } else {
            direction2 = null
         }
      }

      return direction2
   }

   /**
    * Reads the neighbour on the tip side first. If it points back at this block, two tips meet:
    * field_28064 when bl is set or the neighbour is already field_28064, else field_28065. A
    * neighbour that is not a crystal pointing the same way makes this block a field_28065 end. If
    * it does point the same way, this block is field_28066 beside a tip or merge, otherwise
    * field_28068 or field_28067 depending on whether the block behind also continues the column.
    */
   fun calculateThickness(levelReader: class_4538, blockPos: class_2338, direction: class_2350, bl: Boolean): class_5691 {
      val direction2: class_2350 = direction.method_10153()
      val state: class_2680 = levelReader.method_8320(blockPos.method_10093(direction))
      if (this.isPointedCrystalWithDirection(state, direction2)) {
         return if (!bl && state.method_11654(THICKNESS) != class_5691.field_28064) class_5691.field_28065 else class_5691.field_28064
      } else if (!this.isPointedCrystalWithDirection(state, direction)) {
         return class_5691.field_28065
      } else {
         // Worked column of four crystals pointing one way, back to front A, B, C, D: D gets
         // field_28065, C field_28066 next to it, B field_28067 because A continues behind it, and
         // A field_28068 because nothing continues behind it.
         val thickness: class_5691 = state.method_11654(THICKNESS)
         if (thickness != class_5691.field_28065 && thickness != class_5691.field_28064) {
            val state2: class_2680 = levelReader.method_8320(blockPos.method_10093(direction2))
            return if (!this.isPointedCrystalWithDirection(state2, direction)) class_5691.field_28068 else class_5691.field_28067
         } else {
            return class_5691.field_28066
         }
      }
   }

   override fun method_9559(
      blockState: class_2680, direction: class_2350, blockState2: class_2680, levelAccessor: class_1936, blockPos: class_2338, blockPos2: class_2338
   ): class_2680 {
      // A waterlogged block schedules a class_3612.field_15910 tick at its own position, with that
      // fluid's method_15789 delay, on every neighbour update.
      if (blockState.method_11654(WATERLOGGED)) {
         levelAccessor.method_39281(blockPos, class_3612.field_15910, class_3612.field_15910.method_15789(levelAccessor))
      }

      // Only changes along the field_11036/field_11033 axis matter; changes at the sides keep the
      // state as it is.
      if (direction != class_2350.field_11036 && direction != class_2350.field_11033) {
         return blockState
      } else {
         val direction2: class_2350 = blockState.method_11654(TIP_DIRECTION)
         // A field_11033-pointing block that already has this block's tick pending is left
         // untouched, so repeated updates neither reschedule it nor change its thickness.
         if (direction2 == class_2350.field_11033 && levelAccessor.method_8397().method_8674(blockPos, this)) {
            return blockState
         } else if (direction == direction2.method_10153() && !this.method_9558(blockState, levelAccessor, blockPos)) {
            levelAccessor.method_39279(blockPos, this, if (direction2 == class_2350.field_11033) 2 else 1)
            return blockState
         } else {
            // Passing whether the block is currently field_28064 as the merge flag keeps two
            // merged tips merged when thickness is recalculated.
            val bl = blockState.method_11654(THICKNESS) == class_5691.field_28064
            val thickness: class_5691 = this.calculateThickness(levelAccessor, blockPos, direction2, bl)
            return blockState.method_11657(THICKNESS, thickness)
         }
      }
   }

   override fun method_19286(level: class_1937, blockState: class_2680, blockHitResult: class_3965, projectile: class_1676) {
      if (!level.field_9236) {
         val pos: class_2338 = blockHitResult.method_17777()
         // Needs a server-side level, both projectile checks, a class_1685 projectile and a
         // velocity length above 0.6; only then is method_22352 called with true.
         if (projectile.method_36971(level, pos) && projectile.method_54457(level) && projectile is class_1685 && projectile.method_18798().method_1033() > 0.6) {
            level.method_22352(pos, true)
         }
      }
   }

   override fun method_10129(level: class_1937, blockPos: class_2338, fallingBlockEntity: class_1540) {
      // Event 1045 is sent only when the falling entity's method_5701 is false.
      if (!fallingBlockEntity.method_5701()) {
         level.method_20290(1045, blockPos, 0)
      }
   }

   override fun method_9554(level: class_1937, blockState: class_2680, blockPos: class_2338, entity: class_1297, f: Float) {
      // Only a field_11036-pointing field_28065 tip adds 4.0 to the fall distance and passes a 4.0
      // multiplier with the method_48837 source; for example a fall of 3.0 passes 7.0 and 4.0. Any
      // other state uses the parent behaviour.
      if (blockState.method_11654(TIP_DIRECTION) == class_2350.field_11036 && blockState.method_11654(THICKNESS) == class_5691.field_28065) {
         entity.method_5747(f + 4.0f, 4.0f, level.method_48963().method_48837())
      } else {
         super.method_9554(level, blockState, blockPos, entity, f)
      }
   }

   override fun method_9588(blockState: class_2680, serverLevel: class_3218, blockPos: class_2338, randomSource: class_5819) {
      // A field_11036-pointing block without support is broken with true; everything else goes to
      // spawnFallingStalactite, which creates nothing when the state does not point field_11033,
      // because its loop test fails at once.
      if (this.isStalagmite(blockState) && !this.method_9558(blockState, serverLevel, blockPos)) {
         serverLevel.method_22352(blockPos, true)
      } else {
         this.spawnFallingStalactite(blockState, serverLevel, blockPos)
      }
   }

   override fun method_9514(blockState: class_2680, serverLevel: class_3218, blockPos: class_2338, randomSource: class_5819) {
      // About 4% of these calls go on, and only at an isStalactiteStartPos position whose
      // getStalactiteHeight is at least 3.
      if (randomSource.method_43057() < 0.04f) {
         if (this.isStalactiteStartPos(blockState, serverLevel, blockPos) && this.getStalactiteHeight(blockPos, serverLevel) >= 3) {
            // The start position is broken with false before the drop; spawnFallingStalactite
            // begins from the passed-in blockState rather than reading the level there, so the
            // first falling entity still gets the original state.
            serverLevel.method_22352(blockPos, false)
            this.spawnFallingStalactite(blockState, serverLevel, blockPos)
         }
      }
   }

   /**
    * Counts blockPos itself as 1 without checking it, then adds one for each method_10074 step
    * that lands on a field_11033-pointing crystal. Example: two such blocks in a row give 3,
    * enough for method_9514.
    */
   fun getStalactiteHeight(blockPos: class_2338, levelReader: class_4538): Int {
      var height = 1
      var blockPos1: class_2338 = blockPos.method_10074()

      while (levelReader.method_8320(blockPos1).method_27852(DeltaBlocks.POINTED_CRYSTAL) && levelReader.method_8320(blockPos1).method_11654(TIP_DIRECTION) == class_2350.field_11033) {
         height++
         blockPos1 = blockPos1.method_10074()
      }

      return height
   }

   override fun method_32898(entity: class_1297): class_1282? {
      return entity.method_48923().method_48814(entity)
   }

   // Drops every stalactite block from the given position down to the tip as falling blocks.
   private fun spawnFallingStalactite(blockState: class_2680, serverLevel: class_3218, blockPos: class_2338) {
      val mutableBlockPos: class_2338.class_2339 = blockPos.method_25503()
      var blockState2: class_2680 = blockState

      // The walk ends either at the first block that does not point field_11033, for which nothing
      // is created, or at a tip.
      while (this.isStalactite(blockState2)) {
         val fallingBlockEntity: class_1540 = class_1540.method_40005(serverLevel, mutableBlockPos, blockState2)
         if (this.isTip(blockState2, true)) {
            // The value is the length walked so far, with a floor of 6. Example: starting at y 64
            // with the tip at 61 gives max(4, 6) = 6; a tip at y 50 gives 15. It goes to
            // method_6965 with 40, and field_7193 is cleared only on the tip's entity.
            val i = Math.max(1 + blockPos.method_10264() - mutableBlockPos.method_10264(), 6)
            val f = 1.0f * i
            fallingBlockEntity.method_6965(f, 40)
            fallingBlockEntity.field_7193 = false
            break
         }

         mutableBlockPos.method_10098(class_2350.field_11033)
         blockState2 = serverLevel.method_8320(mutableBlockPos)
      }
   }

   /**
    * field_28065 always counts as a tip, field_28064 only with includeMerge;
    * spawnFallingStalactite passes true so a merged end also stops its walk.
    */
   fun isTip(state: class_2680, includeMerge: Boolean): Boolean {
      if (!state.method_27852(DeltaBlocks.POINTED_CRYSTAL)) {
         return false
      } else {
         val thickness: class_5691 = state.method_11654(THICKNESS)
         return thickness == class_5691.field_28065 || includeMerge && thickness == class_5691.field_28064
      }
   }

   fun isStalactite(state: class_2680): Boolean {
      return this.isPointedCrystalWithDirection(state, class_2350.field_11033)
   }

   fun isStalagmite(state: class_2680): Boolean {
      return this.isPointedCrystalWithDirection(state, class_2350.field_11036)
   }

   /**
    * A start is a field_11033-pointing block whose method_10084 neighbour is not a pointed crystal
    * of any direction.
    */
   private fun isStalactiteStartPos(blockState: class_2680, levelReader: class_4538, blockPos: class_2338): Boolean {
      return this.isStalactite(blockState) && !levelReader.method_8320(blockPos.method_10084()).method_27852(DeltaBlocks.POINTED_CRYSTAL)
   }

   override fun method_9516(blockState: class_2680?, pathComputationType: class_10?): Boolean {
      return false
   }

   override fun method_32913(): Float {
      return 0.125f
   }

   /**
    * Default state: TIP_DIRECTION field_11036, THICKNESS field_28065, WATERLOGGED false.
    */
   init {
      this.method_9590(
         this.field_10647.method_11664().method_11657(TIP_DIRECTION, class_2350.field_11036).method_11657(THICKNESS, class_5691.field_28065).method_11657(WATERLOGGED, false)
      )
   }

   companion object {
      /**
       * The three properties reuse shared class_2741 instances, so their values have the types the
       * class_5689 properties in getVanillaBlockState accept.
       */
      val TIP_DIRECTION: class_2753 = class_2741.field_28062
      val THICKNESS: class_2754<class_5691> = class_2741.field_28063
      val WATERLOGGED: class_2746 = class_2741.field_12508
      /**
       * All shapes are centred boxes whose width grows from 6 for the tip and merge shapes to 8,
       * 10 and 12; the two tip shapes stop 5 short of full height at opposite ends.
       */
      val TIP_MERGE_SHAPE: class_265 = class_2248.method_9541(5.0, 0.0, 5.0, 11.0, 16.0, 11.0)
      val TIP_SHAPE_UP: class_265 = class_2248.method_9541(5.0, 0.0, 5.0, 11.0, 11.0, 11.0)
      val TIP_SHAPE_DOWN: class_265 = class_2248.method_9541(5.0, 5.0, 5.0, 11.0, 16.0, 11.0)
      val FRUSTUM_SHAPE: class_265 = class_2248.method_9541(4.0, 0.0, 4.0, 12.0, 16.0, 12.0)
      val MIDDLE_SHAPE: class_265 = class_2248.method_9541(3.0, 0.0, 3.0, 13.0, 16.0, 13.0)
      val BASE_SHAPE: class_265 = class_2248.method_9541(2.0, 0.0, 2.0, 14.0, 16.0, 14.0)
   }
}

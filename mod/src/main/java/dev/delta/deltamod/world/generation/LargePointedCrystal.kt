/*
 * Models one large pointed crystal as a set of columns around root. Each column's height comes
 * from PointedCrystalUtils.getCrystalHeight, using the current radius, bluntness and scale.
 * moveBackUntilBaseIsInsideStoneAndShrinkRadiusIfNecessary can move root and halve radius, and
 * both values feed every later height and every block that placeBlocks writes. isSuitableForWind
 * compares radius and bluntness with the configuration thresholds. The same WindOffsetter shifts
 * every position that is tested or written.
 */
package dev.delta.deltamod.world.generation

import dev.delta.deltamod.blocks.DeltaBlocks
import dev.delta.deltamod.world.feature.LargePointedCrystalConfiguration
import kotlin.math.min
import net.minecraft.class_1936
import net.minecraft.class_2246
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2902
import net.minecraft.class_3481
import net.minecraft.class_3532
import net.minecraft.class_5281
import net.minecraft.class_5819

class LargePointedCrystal(
        /**
         * Represents the lowest/highest block the large pointed crystal may be placed.
         */
        private var root: class_2338,
        /**
         * True if the pointed crystal grows upward.
         */
        private val pointingUp: Boolean,
        private var radius: Int,
        private val bluntness: Double,
        private val scale: Double
) {
    /**
     * The height of the large pointed crystal at its centre.
     */
    private val height: Int
        get() = getHeightAtRadius(0.0f)

    /**
     * The lowest y the large pointed crystal is placed at.
     */
    private val minY: Int
        get() = if (pointingUp) root.method_10264() else root.method_10264() - height
    /**
     * The highest y the large pointed crystal is placed at.
     */
    private val maxY: Int
        get() = if (!pointingUp) root.method_10264() else root.method_10264() + height

    fun moveBackUntilBaseIsInsideStoneAndShrinkRadiusIfNecessary(worldGenLevel: class_5281, windOffsetter: WindOffsetter): Boolean {
        // Each pass tries the current radius; a radius of 1 is never tried. For example, a radius
        // of 5 tries 5, then 2, then stops and returns false.
        while (radius > 1) {
            val mutableBlockPos = root.method_25503()
            // At most 10 positions are scanned. Because height depends on radius, each halving can
            // shorten the scan.
            val i = min(10, height)
            for (j in 0 until i) {
                // Reaching a class_2246.field_10164 block fails at once, without trying a smaller
                // radius.
                if (worldGenLevel.method_8320(mutableBlockPos).method_27852(class_2246.field_10164)) {
                    return false
                }
                if (PointedCrystalUtils.isCircleMostlyEmbeddedInStone(worldGenLevel, windOffsetter.offset(
                                mutableBlockPos), radius)) {
                    // The found position becomes the new root, so later height and placement calls
                    // start from it.
                    root = mutableBlockPos
                    return true
                }
                mutableBlockPos.method_10098(if (pointingUp) class_2350.field_11033 else class_2350.field_11036)
            }
            // Integer halving, so 3 becomes 1 and ends the loop.
            radius /= 2
        }
        return false
    }

    private fun getHeightAtRadius(f: Float): Int =
            PointedCrystalUtils.getCrystalHeight(f.toDouble(), radius.toDouble(), scale, bluntness).toInt()

    fun placeBlocks(worldGenLevel: class_5281, randomSource: class_5819, windOffsetter: WindOffsetter) {
        for (i in -radius..radius) {
            for (j in -radius..radius) {
                // f is the column's distance from the centre. Columns with f greater than radius
                // are skipped, so only a disc of columns is filled.
                val f = class_3532.method_15355((i * i + j * j).toFloat())
                if (f > radius) continue
                var k = getHeightAtRadius(f)
                if (k > 0) {
                    // One column in five on average is shortened by a random factor bounded by 0.8
                    // and 1.0. For example, a height of 10 with a factor of 0.85 becomes 8 after
                    // truncation.
                    if (randomSource.method_43057() < 0.2) k = (k * class_3532.method_32750(randomSource, 0.8f,
                            1.0f)).toInt()
                    val mutableBlockPos = root.method_10069(i, 0, j).method_25503()
                    var bl = false
                    // Columns that point up are capped by the heightmap value for that column.
                    // Columns that point down have no cap.
                    val l = if (pointingUp) worldGenLevel.method_8624(class_2902.class_2903.field_13194,
                            mutableBlockPos.method_10263(), mutableBlockPos.method_10260()) else Int.MAX_VALUE
                    for (m in 0 until k) {
                        if (mutableBlockPos.method_10264() >= l) break
                        val blockPos = windOffsetter.offset(mutableBlockPos)
                        // Only empty, water or lava positions are filled. Once a block has been
                        // written, meeting a block in tag field_25806 ends the column.
                        if (PointedCrystalUtils.isEmptyOrWaterOrLava(worldGenLevel as class_1936, blockPos)) {
                            bl = true
                            val block = DeltaBlocks.COBBLED_SAND
                            worldGenLevel.method_8652(blockPos, block.method_9564(), 2)
                        } else if (bl && worldGenLevel.method_8320(blockPos).method_26164(class_3481.field_25806)) {
                            break
                        }
                        mutableBlockPos.method_10098(if (pointingUp) class_2350.field_11036 else class_2350.field_11033)
                    }
                }
            }
        }
    }

    /**
     * Both thresholds are inclusive, and both must be met.
     */
    fun isSuitableForWind(largePointedCrystalConfiguration: LargePointedCrystalConfiguration): Boolean =
            radius >= largePointedCrystalConfiguration.minRadiusForWind && bluntness >= largePointedCrystalConfiguration.minBluntnessForWind
}

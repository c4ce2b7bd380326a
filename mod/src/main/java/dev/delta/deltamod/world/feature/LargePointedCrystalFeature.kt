/*
 * Places a pair of large crystal columns at a cave spot, one hanging from the ceiling and one
 * rising from the floor. method_13151 checks that the origin is empty or water, scans for a
 * bounded floor-to-ceiling range and derives one radius that both crystals share. It then builds
 * each crystal through makeCrystal and picks a single WindOffsetter for the pair. Each crystal is
 * moved back into stone and placed only if that step succeeds.
 */
package dev.delta.deltamod.world.feature

import dev.delta.deltamod.world.generation.LargePointedCrystal
import dev.delta.deltamod.world.generation.PointedCrystalUtils
import dev.delta.deltamod.world.generation.WindOffsetter
import net.minecraft.class_2338
import net.minecraft.class_3031
import net.minecraft.class_3532
import net.minecraft.class_5721
import net.minecraft.class_5726
import net.minecraft.class_5819
import net.minecraft.class_5821
import net.minecraft.class_5863

class LargePointedCrystalFeature : class_3031<LargePointedCrystalConfiguration>(LargePointedCrystalConfiguration.CODEC) {
    override fun method_13151(featurePlaceContext: class_5821<LargePointedCrystalConfiguration>): Boolean {
        val worldGenLevel = featurePlaceContext.method_33652()
        val blockPos = featurePlaceContext.method_33655()
        val largeCrystalConfiguration = featurePlaceContext.method_33656() as LargePointedCrystalConfiguration
        val randomSource = featurePlaceContext.method_33654()
        if (!PointedCrystalUtils.isEmptyOrWater(worldGenLevel, blockPos)) {
            return false
        }
        val optional = class_5721.method_32982(
            worldGenLevel, blockPos, largeCrystalConfiguration.floorToCeilingSearchRange, { blockState ->
                class_5726.method_33014(
                    blockState
                )
            },
        ) { blockState -> PointedCrystalUtils.isCrystalBaseOrLava(blockState) }
        // Only the class_5723 form of the scan result carries the height and both ends used below,
        // so an empty result or any other form aborts.
        if (optional.isEmpty || optional.get() !is class_5721.class_5723) {
            return false
        }
        val range = optional.get() as class_5721.class_5723
        if (range.method_32992() < 4) {
            return false
        }
        // The cave height times the ratio caps the radius and is truncated toward zero: height 10
        // with ratio 0.35 gives 3.
        val maxRadius =
            (range.method_32992() * largeCrystalConfiguration.maxColumnRadiusToCaveHeightRatio).toInt()
        // Keeps the cap within the configured radius bounds, so a cap below the minimum is raised
        // to it: cap 3 with bounds 4..8 gives 4.
        val clampedRadius = class_3532.method_15340(maxRadius, largeCrystalConfiguration.columnRadius.method_35009(), largeCrystalConfiguration.columnRadius.method_35011())
        // Draws the radius between the configured minimum and the clamped cap, so both crystals
        // get the same random radius.
        val radius =
            class_3532.method_32751(randomSource, largeCrystalConfiguration.columnRadius.method_35009(), clampedRadius)
        // Both crystals start one block inside the open space, just below the ceiling here and
        // just above the floor for the floor crystal.
        val ceilingPos = blockPos.method_33096(range.method_32990() - 1)
        val ceilingCrystal =
            makeCrystal(
                ceilingPos,
                false,
                randomSource,
                radius,
                largeCrystalConfiguration.stalactiteBluntness,
                largeCrystalConfiguration.heightScale,
            )
        val floorPos: class_2338 = blockPos.method_33096(range.method_32991() + 1)
        val floorCrystal =
            makeCrystal(
                floorPos,
                true,
                randomSource,
                radius,
                largeCrystalConfiguration.stalagmiteBluntness,
                largeCrystalConfiguration.heightScale,
            )
        // Wind is used only when both crystals pass isSuitableForWind, so the pair shares one
        // offsetter and leans the same way or not at all.
        var windOffsetter: WindOffsetter
        if (ceilingCrystal.isSuitableForWind(largeCrystalConfiguration)
            && floorCrystal.isSuitableForWind(largeCrystalConfiguration)
        ) {
            windOffsetter = WindOffsetter(
                blockPos.method_10264(), randomSource, largeCrystalConfiguration.windSpeed,
            )
        } else {
            windOffsetter = WindOffsetter.noWind()
        }
        // Both repositioning calls run before any blocks are placed, and each result decides on
        // its own whether that crystal is placed.
        val ceilingOk = ceilingCrystal.moveBackUntilBaseIsInsideStoneAndShrinkRadiusIfNecessary(
            worldGenLevel, windOffsetter,
        )
        val floorOk = floorCrystal.moveBackUntilBaseIsInsideStoneAndShrinkRadiusIfNecessary(
            worldGenLevel, windOffsetter,
        )
        if (ceilingOk) {
            ceilingCrystal.placeBlocks(worldGenLevel, randomSource, windOffsetter)
        }
        if (floorOk) {
            floorCrystal.placeBlocks(worldGenLevel, randomSource, windOffsetter)
        }
        // Returns true once the range checks pass, even if neither crystal passed repositioning
        // and nothing was placed.
        return true
    }

    /**
     * Samples bluntness before height scale from the same random source, so swapping the argument
     * order changes the crystals generated for a given seed.
     */
    private fun makeCrystal(
        blockPos: class_2338,
        isStalagmite: Boolean,
        randomSource: class_5819,
        radius: Int,
        bluntnessProvider: class_5863,
        heightScaleProvider: class_5863,
    ): LargePointedCrystal {
        return LargePointedCrystal(
            blockPos, isStalagmite, radius, bluntnessProvider.method_33920(randomSource).toDouble(), heightScaleProvider.method_33920(
                randomSource,
            ).toDouble(),
        )
    }
}

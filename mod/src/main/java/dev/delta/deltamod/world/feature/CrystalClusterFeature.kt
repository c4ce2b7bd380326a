/*
 * Places a patch of pointed crystal spikes over a rectangle of columns around the origin. For each
 * column it finds a ceiling and a floor, rolls whether to grow a hanging spike and a standing
 * spike, sizes them, and passes them to PointedCrystalUtils.growPointedDripstone. method_13151
 * draws the height cap, the radii, the wetness and the density once per placement, then calls
 * placeColumn for every cell together with an edge-based chance. Inside placeColumn the floor may
 * first be lowered for a pool. The ceiling height is chosen before the floor height because the
 * floor spike mirrors it, and spikes that would overlap are trimmed to meet at one random height.
 */
package dev.delta.deltamod.world.feature

import dev.delta.deltamod.blocks.DeltaBlocks
import dev.delta.deltamod.world.generation.PointedCrystalUtils

import java.util.OptionalInt

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import net.minecraft.class_1936
import net.minecraft.class_2246
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_3031
import net.minecraft.class_3481
import net.minecraft.class_3486
import net.minecraft.class_3532
import net.minecraft.class_4538
import net.minecraft.class_5281
import net.minecraft.class_5721
import net.minecraft.class_5726
import net.minecraft.class_5819
import net.minecraft.class_5821
import net.minecraft.class_5861

class CrystalClusterFeature : class_3031<CrystalClusterConfiguration>(
    CrystalClusterConfiguration.CODEC
) {
    /**
     * Returns false and places nothing when the origin fails PointedCrystalUtils.isEmptyOrWater.
     * Otherwise it returns true, even if no column finds a floor or ceiling. radiusX and radiusZ
     * are drawn separately, so the patch covers (2*radiusX+1) by (2*radiusZ+1) columns; for
     * example, radii 2 and 3 give 5 by 7 = 35 columns.
     */
    override fun method_13151(context: class_5821<CrystalClusterConfiguration>): Boolean {
        val world = context.method_33652()
        val origin = context.method_33655()
        val config = context.method_33656()
        val random = context.method_33654()

        if (!PointedCrystalUtils.isEmptyOrWater(world, origin)) {
            return false
        }

        // These values are drawn once here, so every column in the patch shares the same height
        // cap, wetness and density.
        val totalHeight = config.height.method_35008(random)
        val wetness = config.wetness.method_33920(random)
        val density = config.density.method_33920(random)
        val radiusX = config.radius.method_35008(random)
        val radiusZ = config.radius.method_35008(random)

        for (localX in -radiusX..radiusX) {
            for (localZ in -radiusZ..radiusZ) {
                val columnChance =
                    getChanceOfStalagmiteOrStalactite(radiusX, radiusZ, localX, localZ, config)
                val columnPos = origin.method_10069(localX, 0, localZ)
                placeColumn(
                    world,
                    random,
                    columnPos,
                    localX,
                    localZ,
                    wetness,
                    columnChance,
                    totalHeight,
                    density,
                    config
                )
            }
        }

        return true
    }

    /**
     * Handles the single column at pos. localX and localZ are offsets from the patch centre and
     * drive the height bias. The method returns early when the column search yields nothing, or
     * when the column has neither a ceiling nor a floor.
     */
    private fun placeColumn(
        world: class_5281,
        random: class_5819,
        pos: class_2338,
        localX: Int,
        localZ: Int,
        wetness: Float,
        columnChance: Double,
        totalHeight: Int,
        density: Float,
        config: CrystalClusterConfiguration
    ) {
        // Only the block derived from a configured state through method_26204 is used, not the
        // state itself.
        val baseBlocks = config.baseBlocks.orElseGet { PointedCrystalUtils.defaultBaseBlocks() }
        val crystalBlock = config.block.map { it.method_26204() }.orElse(DeltaBlocks.POINTED_CRYSTAL)
        val columnInfo = class_5721.method_32982(
            world,
            pos,
            config.floorToCeilingSearchRange,
            { state -> class_5726.method_33014(state) },
            { state -> class_5726.method_40074(state) }
        )
        if (columnInfo.isEmpty) {
            return
        }

        val ceiling = columnInfo.get().method_32985()
        val floor = columnInfo.get().method_32987()
        if (ceiling.isEmpty && floor.isEmpty) {
            return
        }

        // A pool needs three things: a float roll below wetness, a floor that is present, and
        // canPlacePool passing at the floor block. The && order means canPlacePool is only
        // evaluated once the roll succeeds.
        val poolFloor =
            random.method_43057() < wetness && floor.isPresent && canPlacePool(world, pos.method_33096(floor.asInt))
        // When a pool is made, the column is rebuilt with its floor one lower, so the standing
        // spike starts one block lower. For example, floor 40 becomes 39, and the spike base moves
        // from 41 to 40. The raw ceiling value is unaffected.
        val resolvedColumn = if (poolFloor) {
            val waterSurface = floor.asInt - 1
            val updatedColumn = columnInfo.get().method_32983(OptionalInt.of(waterSurface))
            world.method_8652(pos.method_33096(floor.asInt), class_2246.field_10382.method_9564(), 2)
            updatedColumn
        } else {
            columnInfo.get()
        }

        val resolvedFloor = resolvedColumn.method_32987()
        // The ceiling and the floor each get their own roll against the same columnChance, so a
        // column can end up with either spike, both, or neither.
        val placeCeilingRoll = random.method_43058() < columnChance
        var ceilingHeight = 0
        if (ceiling.isPresent &&
            placeCeilingRoll &&
            config.placeCeiling &&
            !isLava(world, pos.method_33096(ceiling.asInt))
        ) {
            // The hanging spike is capped by the gap to the resolved floor. For example, ceiling
            // 50, floor 44 and totalHeight 10 give min(10, 6) = 6.
            val availableHeight = if (resolvedFloor.isPresent) {
                min(totalHeight, ceiling.asInt - resolvedFloor.asInt)
            } else {
                totalHeight
            }
            ceilingHeight =
                getDripstoneHeight(random, localX, localZ, density, availableHeight, config)
        }

        val placeFloorRoll = random.method_43058() < columnChance
        var floorHeight = 0
        if (resolvedFloor.isPresent &&
            placeFloorRoll &&
            config.placeFloor &&
            !isLava(world, pos.method_33096(resolvedFloor.asInt))
        ) {
            config.blockLayerThickness.method_35008(random)
            // When a ceiling exists, the standing spike copies the hanging height, shifted by a
            // value drawn with bounds of plus and minus maxStalagmiteStalactiteHeightDiff and
            // clamped at 0. A ceilingHeight of 0, for instance after a failed ceiling roll, can
            // therefore still give a floor spike. Without a ceiling, the floor spike is sized
            // independently against totalHeight.
            floorHeight = if (ceiling.isPresent) {
                max(
                    0,
                    ceilingHeight + class_3532.method_32751(
                        random,
                        -config.maxStalagmiteStalactiteHeightDiff,
                        config.maxStalagmiteStalactiteHeightDiff
                    )
                )
            } else {
                getDripstoneHeight(random, localX, localZ, density, totalHeight, config)
            }
        }

        var finalCeilingHeight = ceilingHeight
        var finalFloorHeight = floorHeight
        // Overlapping stalactite and stalagmite: pick a meeting point between them
        if (ceiling.isPresent &&
            resolvedFloor.isPresent &&
            ceiling.asInt - finalCeilingHeight <= resolvedFloor.asInt + finalFloorHeight
        ) {
            // Example: floor 44, ceiling 50 and both heights 4; since 46 <= 48 they overlap.
            // minStart = max(46, 45) = 46 and maxEnd = min(48, 49) = 48, so mergedEdge is drawn
            // with bounds 46 and 49. A draw of 47 gives a ceiling height of 3 and a floor height
            // of 2.
            val lowerBound = resolvedFloor.asInt
            val upperBound = ceiling.asInt
            val minStart = max(upperBound - finalCeilingHeight, lowerBound + 1)
            val maxEnd = min(lowerBound + finalFloorHeight, upperBound - 1)
            val mergedEdge = class_3532.method_32751(random, minStart, maxEnd + 1)
            finalCeilingHeight = upperBound - mergedEdge
            finalFloorHeight = mergedEdge - 1 - lowerBound
        }

        // merged requires a true boolean roll, two non-zero heights, and heights summing exactly
        // to the column's method_33385 value. The same flag is passed to both growPointedDripstone
        // calls.
        val merged =
            random.method_43056() && finalCeilingHeight > 0 && finalFloorHeight > 0 &&
                resolvedColumn.method_33385().isPresent &&
                finalCeilingHeight + finalFloorHeight == resolvedColumn.method_33385().asInt

        if (ceiling.isPresent) {
            // The hanging spike is rooted one below the ceiling coordinate and the standing spike
            // one above the floor coordinate. Both calls run whenever their surface exists, even
            // when the height is 0.
            val ceilingBase = pos.method_33096(ceiling.asInt - 1)
            PointedCrystalUtils.growPointedDripstone(
                world,
                ceilingBase,
                class_2350.field_11033,
                finalCeilingHeight,
                merged,
                crystalBlock,
                baseBlocks
            )
        }

        if (resolvedFloor.isPresent) {
            val floorBase = pos.method_33096(resolvedFloor.asInt + 1)
            PointedCrystalUtils.growPointedDripstone(
                world,
                floorBase,
                class_2350.field_11036,
                finalFloorHeight,
                merged,
                crystalBlock,
                baseBlocks
            )
        }
    }

    private fun isLava(world: class_4538, pos: class_2338): Boolean {
        return world.method_8320(pos).method_27852(class_2246.field_10164)
    }

    private fun getDripstoneHeight(
        random: class_5819,
        localX: Int,
        localZ: Int,
        density: Float,
        maxHeight: Int,
        config: CrystalClusterConfiguration
    ): Int {
        // Returns 0 when the roll exceeds density, so density decides per spike whether it grows
        // at all.
        if (random.method_43057() > density) {
            return 0
        }

        // distance is the Manhattan distance from the patch centre. It is mapped over an input
        // range of 0 to maxDistanceFromCenterAffectingHeightBias and an output range of
        // maxHeight/2 to 0, so the biased mean shrinks towards the edge.
        val distance = abs(localX) + abs(localZ)
        val baseHeight =
            class_3532.method_32854(
                distance.toDouble(),
                0.0,
                config.maxDistanceFromCenterAffectingHeightBias.toDouble(),
                maxHeight / 2.0,
                0.0
            ).toFloat()
        // The draw is centred on baseHeight with heightDeviation as its spread, bounded by 0 and
        // maxHeight, and truncated to Int.
        return randomBetweenBiased(random, 0.0f, maxHeight.toFloat(), baseHeight, config.heightDeviation.toFloat()).toInt()
    }

    private fun randomBetweenBiased(
        random: class_5819,
        start: Float,
        end: Float,
        mean: Float,
        deviation: Float
    ): Float {
        return class_5861.method_33903(random, mean, deviation, start, end)
    }

    /**
     * True when the state is in tag class_3481.field_25806 or its fluid is in
     * class_3486.field_15517.
     */
    private fun canBeAdjacentToWater(level: class_1936, pos: class_2338): Boolean {
        val state = level.method_8320(pos)
        return state.method_26164(class_3481.field_25806) || state.method_26227().method_15767(class_3486.field_15517)
    }

    /**
     * distanceFromEdge is the smaller of the X and Z distances to the rectangle border, and 0 on
     * the outer ring. For example, radii 3 and 5 at (1, -4) give min(2, 1) = 1. That distance is
     * mapped from 0..maxDistanceFromEdgeAffectingChanceOfColumn onto
     * chanceOfColumnAtMaxDistanceFromCenter..1.0.
     */
    private fun getChanceOfStalagmiteOrStalactite(
        radiusX: Int,
        radiusZ: Int,
        localX: Int,
        localZ: Int,
        config: CrystalClusterConfiguration
    ): Double {
        val xDistance = radiusX - abs(localX)
        val zDistance = radiusZ - abs(localZ)
        val distanceFromEdge = min(xDistance, zDistance)
        return class_3532.method_37958(
            distanceFromEdge.toFloat(),
            0.0f,
            config.maxDistanceFromEdgeAffectingChanceOfColumn.toFloat(),
            config.chanceOfColumnAtMaxDistanceFromCenter,
            1.0f
        ).toDouble()
    }

    /**
     * Rejects a floor block that is already class_2246.field_10382 or a pointed crystal, and one
     * whose method_10084 neighbour holds class_3486.field_15517 fluid. Otherwise, every neighbour
     * in class_2350.class_2353.field_11062 and the method_10074 neighbour must all pass
     * canBeAdjacentToWater.
     */
    private fun canPlacePool(levelReader: class_5281, pos: class_2338): Boolean {
        val state = levelReader.method_8320(pos)
        if (state.method_27852(class_2246.field_10382) || state.method_27852(DeltaBlocks.POINTED_CRYSTAL)) {
            return false
        }

        if (levelReader.method_8320(pos.method_10084()).method_26227().method_15767(class_3486.field_15517)) {
            return false
        }

        for (direction in class_2350.class_2353.field_11062) {
            if (!canBeAdjacentToWater(levelReader, pos.method_10093(direction))) {
                return false
            }
        }

        return canBeAdjacentToWater(levelReader, pos.method_10074())
    }
}

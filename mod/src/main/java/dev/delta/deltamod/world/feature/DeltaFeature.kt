/*
 * Places randomly chosen structure templates as a world-generation feature, optionally several
 * times around the origin, and can prop each placed structure up with columns of a support block.
 * For each attempt, the placement method picks a rotation and a template, centres it on the
 * attempt position, and runs a fixed series of site checks before placing: origin support,
 * optional footprint support, nearby blocks to avoid, and an optional clear base. A failing check
 * ends only that attempt. The support and clearance helpers share two predicates, one for
 * replaceable space and one for valid ground. After a successful placement, the support builder
 * first maps the lowest block of every column in the placed box, then fills downward under each
 * column, using that map to taper columns that never reach ground.
 */
package dev.delta.deltamod.world.feature

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import net.minecraft.class_2246
import net.minecraft.class_2338
import net.minecraft.class_2382
import net.minecraft.class_2415
import net.minecraft.class_2470
import net.minecraft.class_2680
import net.minecraft.class_2960
import net.minecraft.class_3031
import net.minecraft.class_3341
import net.minecraft.class_3492
import net.minecraft.class_5281
import net.minecraft.class_5425
import net.minecraft.class_5497
import net.minecraft.class_5819
import net.minecraft.class_5821
import net.minecraft.class_7923

class DeltaFeature : class_3031<DeltaFeatureConfiguration>(DeltaFeatureConfiguration.CODEC) {
    /**
     * Runs at least one attempt even when placementsPerOrigin is zero or negative, and returns
     * true if any attempt placed a structure. Later attempts still run after a success.
     */
    override fun method_13151(context: class_5821<DeltaFeatureConfiguration>): Boolean {
        val random = context.method_33654()
        val worldGenLevel = context.method_33652()
        val config = context.method_33656()
        val attempts = max(1, config.placementsPerOrigin)

        var placed = false
        for (index in 0 until attempts) {
            // The first attempt always uses the exact origin. Later ones shift X and Z by a random
            // int below 2r+1 minus r, so radius 3 gives an offset in -3..3, and Y stays at the
            // origin's height.
            val targetOrigin = if (index == 0 || config.spreadRadius <= 0) {
                context.method_33655()
            } else {
                context.method_33655().method_10069(
                    random.method_43048((config.spreadRadius * 2) + 1) - config.spreadRadius,
                    0,
                    random.method_43048((config.spreadRadius * 2) + 1) - config.spreadRadius
                )
            }

            if (placeSingleStructure(worldGenLevel, targetOrigin, random, config)) {
                placed = true
            }
        }

        return placed
    }

    private fun placeSingleStructure(
        worldGenLevel: class_5281,
        pos: class_2338,
        random: class_5819,
        config: DeltaFeatureConfiguration
    ): Boolean {
        // Rotation and template index are drawn from the shared random before any check runs, so a
        // rejected attempt still advances the random sequence.
        val rotation = class_2470.method_16548(random)
        val structureIndex = random.method_43048(config.structures.size)
        val structureTemplateManager = worldGenLevel.method_8410().method_8503().method_27727()
        val structureId = config.structures[structureIndex]
        val template = structureTemplateManager.method_15091(structureId)
        val placeSettings = class_3492()
            .method_15123(rotation)
            .method_15112(random)

        // A template whose rotated size is zero on all three axes is rejected before any world
        // reads.
        val templateSize = template.method_15166(rotation)
        if (templateSize.method_10263() == 0 && templateSize.method_10264() == 0 && templateSize.method_10260() == 0) return false

        // Shifts the position back by half the rotated width and length, using integer division,
        // so the template is roughly centred on pos. A 9 by 6 footprint gives offsets of -4 on X
        // and -3 on Z.
        val centeredPos = pos.method_10069(-templateSize.method_10263() / 2, 0, -templateSize.method_10260() / 2)
        // Origin support is checked at pos itself, while footprint and clearance checks use the
        // minimum corner of the rotated template's bounding box.
        val actualPlacePos = template.method_15167(centeredPos, class_2415.field_11302, rotation)
        // The bounding box at the placement position gives footprintCorner, the minimum X, Y and Z
        // from which the footprint and clearance checks scan.
        val footprintBox = template.method_16187(placeSettings, actualPlacePos)
        val footprintCorner = class_2338(footprintBox.method_35415(), footprintBox.method_35416(), footprintBox.method_35417())

        // Checks run in this order, and the first failure returns false without placing anything.
        // The nearby-block scan runs on every attempt that reaches it, while the footprint and
        // clearance checks run only when their config flags are set.
        if (!hasValidOriginSupport(worldGenLevel, pos, config.supportBlocks)) return false
        if (config.requireFullFootprintSupport &&
            !hasFullFootprintSupport(worldGenLevel, footprintCorner, templateSize, config.supportBlocks)
        ) return false
        if (hasNearbyBlockedStructure(
                worldGenLevel,
                pos,
                config.avoidNearbyBlocks,
                config.avoidNearbyRadius
            )
        ) return false
        if (config.requireClearBaseArea &&
            !hasClearBaseArea(worldGenLevel, footprintCorner, templateSize, config.clearBaseHeight)
        ) return false

        // Processors are cleared and then added from the configured processor list, so only that
        // list is applied during placement.
        placeSettings.method_16183()
        for (processor in (config.processors.comp_349() as class_5497).method_31027()) {
            placeSettings.method_16184(processor)
        }

        val placed = template.method_15172(worldGenLevel as class_5425, actualPlacePos, actualPlacePos, placeSettings, random, 2)
        if (placed && config.organicSupportBlock.isPresent) {
            // Support is built only after a successful placement and only when the configured
            // block id exists in the block registry. An unknown id is skipped silently.
            class_7923.field_41175.method_17966(config.organicSupportBlock.get()).ifPresent { supportBlock ->
                val structureBox = template.method_16187(placeSettings, actualPlacePos)
                buildOrganicSupport(
                    worldGenLevel,
                    structureBox,
                    supportBlock.method_9564(),
                    config.organicSupportDepth,
                    random
                )
            }
        }

        return placed
    }

    /**
     * Works in two passes because a column's taper reads its neighbouring columns, so the whole
     * base map must be known before any column is filled. A maxDepth of zero or less does nothing.
     */
    private fun buildOrganicSupport(
        worldGenLevel: class_5281,
        structureBox: class_3341,
        supportState: class_2680,
        maxDepth: Int,
        random: class_5819
    ) {
        if (maxDepth <= 0) return

        val minBuildHeight = worldGenLevel.method_31607()
        val mutable = class_2338.class_2339()
        val baseMinX = structureBox.method_35415()
        val baseMinZ = structureBox.method_35417()
        val width = structureBox.method_35418() - structureBox.method_35415() + 1
        val depth = structureBox.method_35420() - structureBox.method_35417() + 1
        // Lowest non-air Y of each column, or Int.MIN_VALUE for an empty column.
        val structureBaseY = Array(width) { IntArray(depth) { Int.MIN_VALUE } }

        // Scans each column upward from the bottom of the box and stops at the first non-air
        // block. A column with nothing inside the box keeps the marker and gets no support.
        for (localX in 0 until width) {
            for (localZ in 0 until depth) {
                for (y in structureBox.method_35416()..structureBox.method_35419()) {
                    mutable.method_10103(baseMinX + localX, y, baseMinZ + localZ)
                    if (!worldGenLevel.method_8320(mutable).method_26215()) {
                        structureBaseY[localX][localZ] = y
                        break
                    }
                }
            }
        }

        for (localX in 0 until width) {
            for (localZ in 0 until depth) {
                val baseY = structureBaseY[localX][localZ]
                if (baseY == Int.MIN_VALUE) continue

                val worldX = baseMinX + localX
                val worldZ = baseMinZ + localZ
                val startY = baseY - 1
                val measuredDepth = depthToGround(worldGenLevel, mutable, worldX, worldZ, startY, maxDepth, minBuildHeight)
                // When ground is found within maxDepth, the column is filled to just above it: a
                // base at Y 70 with ground at Y 66 gives depth 3, filling Y 69, 68 and 67. For -1,
                // the depth is the distance to the footprint edge capped at maxDepth, minus a
                // random 0 or 1, so columns near the edge hang shorter.
                val finalDepth = if (measuredDepth in 0..maxDepth) {
                    measuredDepth
                } else {
                    val edgeDistance = distanceToFootprintEdge(structureBaseY, width, depth, localX, localZ)
                    val taperedDepth = min(maxDepth, edgeDistance)
                    (taperedDepth - random.method_43048(2)).coerceIn(0, maxDepth)
                }

                // Only replaceable blocks are overwritten, so an existing non-replaceable block in
                // the column is left as it is.
                for (offset in 0 until finalDepth) {
                    val checkY = startY - offset
                    mutable.method_10103(worldX, checkY, worldZ)
                    val existing = worldGenLevel.method_8320(mutable)
                    if (canReplaceForStructure(existing)) {
                        worldGenLevel.method_8652(mutable, supportState, 2)
                    }
                }
            }
        }
    }

    // Number of replaceable blocks below fromY before solid ground, or -1 if none is found within maxDepth.
    private fun depthToGround(
        worldGenLevel: class_5281,
        mutable: class_2338.class_2339,
        worldX: Int,
        worldZ: Int,
        fromY: Int,
        maxDepth: Int,
        minBuildHeight: Int
    ): Int {
        var y = fromY
        var depthCount = 0
        // Counts replaceable blocks walking down from fromY, and the first non-replaceable block
        // returns the count. The result is therefore in 0..maxDepth, or -1 when the walk runs out
        // of depth or reaches minBuildHeight first. The block at minBuildHeight itself is never
        // read.
        while (y > minBuildHeight && depthCount <= maxDepth) {
            mutable.method_10103(worldX, y, worldZ)
            if (!canReplaceForStructure(worldGenLevel.method_8320(mutable))) {
                return depthCount
            }
            depthCount++
            y--
        }
        return -1
    }

    private fun distanceToFootprintEdge(
        structureBaseY: Array<IntArray>,
        width: Int,
        depth: Int,
        localX: Int,
        localZ: Int
    ): Int {
        val maxRadius = max(width, depth)

        // Searches square rings of growing Chebyshev radius and returns the first radius whose
        // ring contains a cell outside the box or an empty column. In a fully filled 5 by 5 base,
        // the centre (2,2) returns 3 and a corner returns 1.
        for (radius in 1..maxRadius) {
            for (dx in -radius..radius) {
                for (dz in -radius..radius) {
                    // Skips interior cells, so only cells exactly on the ring at this radius are
                    // tested.
                    if (max(abs(dx), abs(dz)) != radius) continue
                    val nx = localX + dx
                    val nz = localZ + dz
                    if (nx !in 0 until width || nz !in 0 until depth || structureBaseY[nx][nz] == Int.MIN_VALUE) {
                        return radius
                    }
                }
            }
        }

        return maxRadius
    }

    private fun hasValidOriginSupport(
        worldGenLevel: class_5281,
        origin: class_2338,
        supportBlocks: List<class_2960>
    ): Boolean {
        // Only the block directly below the unshifted origin is tested. It must be solid, a valid
        // support block and, when a list is configured, one of the listed blocks.
        val supportPos = origin.method_10074()
        val supportState = worldGenLevel.method_8320(supportPos)

        return supportState.method_51367() &&
            isValidSupportBlock(supportState) &&
            matchesAllowedSupportBlock(supportState, supportBlocks)
    }

    private fun hasFullFootprintSupport(
        worldGenLevel: class_5281,
        origin: class_2338,
        size: class_2382,
        supportBlocks: List<class_2960>
    ): Boolean {
        // Each sampled cell under the footprint must pass the same three tests as the origin, and
        // the first failing sample rejects the site.
        val sampleOffsets = buildSupportSampleOffsets(size)
        val supportHeights = mutableListOf<Int>()

        for ((x, z) in sampleOffsets) {
            val supportPos = origin.method_10069(x, -1, z)
            val supportState = worldGenLevel.method_8320(supportPos)
            if (
                !supportState.method_51367() ||
                !isValidSupportBlock(supportState) ||
                !matchesAllowedSupportBlock(supportState, supportBlocks)
            ) {
                return false
            }

            // Records how high solid ground rises above each sample, so the variance check can
            // compare the samples.
            supportHeights += surfaceHeightAt(worldGenLevel, supportPos)
        }

        return hasAcceptableSupportVariance(worldGenLevel, origin, size, supportBlocks, supportHeights)
    }

    /**
     * Climbs from the support block while the block above is not replaceable and returns the top
     * of that stack, capped at one below the level's maximum build height.
     */
    private fun surfaceHeightAt(worldGenLevel: class_5281, supportPos: class_2338): Int {
        var y = supportPos.method_10264()
        val maxY = worldGenLevel.method_31600() - 1
        while (y < maxY &&
            !canReplaceForStructure(worldGenLevel.method_8320(class_2338(supportPos.method_10263(), y + 1, supportPos.method_10260())))
        ) {
            y++
        }
        return y
    }

    /**
     * Picks up to five cells: the centre plus one cell in from each side along the centre lines.
     * The inset is min(2, size/4) on axes longer than 2 and zero otherwise. A 10 by 3 footprint
     * yields (5,1), (2,1), (7,1), (5,0) and (5,2). The linked set drops duplicates, so a 1 by 1
     * footprint yields only (0,0).
     */
    private fun buildSupportSampleOffsets(size: class_2382): List<Pair<Int, Int>> {
        val edgeInsetX = if (size.method_10263() <= 2) 0 else min(2, size.method_10263() / 4)
        val edgeInsetZ = if (size.method_10260() <= 2) 0 else min(2, size.method_10260() / 4)
        val maxX = max(edgeInsetX, size.method_10263() - 1 - edgeInsetX)
        val maxZ = max(edgeInsetZ, size.method_10260() - 1 - edgeInsetZ)
        val midX = size.method_10263() / 2
        val midZ = size.method_10260() / 2

        return linkedSetOf(
            midX to midZ,
            edgeInsetX to midZ,
            maxX to midZ,
            midX to edgeInsetZ,
            midX to maxZ
        ).toList()
    }

    private fun hasAcceptableSupportVariance(
        worldGenLevel: class_5281,
        origin: class_2338,
        size: class_2382,
        supportBlocks: List<class_2960>,
        sampledSupportHeights: List<Int>
    ): Boolean {
        // An empty sample list is treated as unsupported.
        val minHeight = sampledSupportHeights.minOrNull() ?: return false
        val maxHeight = sampledSupportHeights.maxOrNull() ?: return false
        // Sampled support heights may differ by at most two blocks.
        return maxHeight - minHeight <= 2
    }

    private fun hasClearBaseArea(
        worldGenLevel: class_5281,
        origin: class_2338,
        size: class_2382,
        clearBaseHeight: Int
    ): Boolean {
        // Only the lowest layers, up to clearBaseHeight and never more than the template's height,
        // must be replaceable. A clearBaseHeight of zero or less makes the check pass.
        val clearanceHeight = min(size.method_10264(), clearBaseHeight)

        for (x in 0 until size.method_10263()) {
            for (y in 0 until clearanceHeight) {
                for (z in 0 until size.method_10260()) {
                    val checkPos = origin.method_10069(x, y, z)
                    val state = worldGenLevel.method_8320(checkPos)
                    if (!canReplaceForStructure(state)) return false
                }
            }
        }

        return true
    }

    private fun isValidSupportBlock(blockState: class_2680): Boolean {
        // Rejects air, two specific blocks and replaceable blocks, so only firm blocks count as
        // support.
        return !blockState.method_26215() &&
            !blockState.method_27852(class_2246.field_10382) &&
            !blockState.method_27852(class_2246.field_10164) &&
            !blockState.method_45474()
    }

    private fun matchesAllowedSupportBlock(
        blockState: class_2680,
        supportBlocks: List<class_2960>
    ): Boolean {
        // An empty list accepts any block. Ids that are not in the block registry never match.
        if (supportBlocks.isEmpty()) return true

        return supportBlocks.any { id ->
            class_7923.field_41175.method_17966(id).isPresent &&
                blockState.method_27852(class_7923.field_41175.method_10223(id))
        }
    }

    private fun hasNearbyBlockedStructure(
        worldGenLevel: class_5281,
        origin: class_2338,
        avoidNearbyBlocks: List<class_2960>,
        avoidNearbyRadius: Int
    ): Boolean {
        // Scans a box of side 2r+1 on X and Z, from 2 below to 8 above the origin, so radius 4
        // reads 9 by 11 by 9 = 891 blocks. It returns true at the first block that matches any
        // registered id in the list.
        if (avoidNearbyBlocks.isEmpty() || avoidNearbyRadius <= 0) return false

        for (x in -avoidNearbyRadius..avoidNearbyRadius) {
            for (y in -2..8) {
                for (z in -avoidNearbyRadius..avoidNearbyRadius) {
                    val checkState = worldGenLevel.method_8320(origin.method_10069(x, y, z))
                    val matches = avoidNearbyBlocks.any { id ->
                        class_7923.field_41175.method_17966(id).isPresent &&
                            checkState.method_27852(class_7923.field_41175.method_10223(id))
                    }
                    if (matches) return true
                }
            }
        }

        return false
    }

    private fun canReplaceForStructure(blockState: class_2680): Boolean {
        // Shared test for space that a structure or support column may occupy: air, one specific
        // block, or any replaceable block.
        return blockState.method_26215() ||
            blockState.method_27852(class_2246.field_10382) ||
            blockState.method_45474()
    }
}

/*
 * Keeps each frame block's PART property matched to the same-block neighbours around it, so a
 * frame of these blocks shows pillars along each axis and corner pieces where one vertical and one
 * horizontal neighbour meet. Placement and every neighbour update recompute PART through resolve.
 * When a frame block appears or is replaced by another block on a class_3218 level, refreshColumns
 * re-resolves the nearby columns; refreshChunk does the same for a whole chunk and the facing
 * edges of its loaded neighbours. Block lookups go through loadedState, which yields null for
 * unloaded chunks, so resolution keeps the stored state rather than forcing loads.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock
import net.minecraft.class_1750
import net.minecraft.class_1936
import net.minecraft.class_1937
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2390
import net.minecraft.class_2415
import net.minecraft.class_2470
import net.minecraft.class_2680
import net.minecraft.class_2689
import net.minecraft.class_2741
import net.minecraft.class_2746
import net.minecraft.class_2754
import net.minecraft.class_2818
import net.minecraft.class_3218
import net.minecraft.class_3532
import net.minecraft.class_3542
import net.minecraft.class_4970
import net.minecraft.class_5819
import org.joml.Vector3f

class UltraPortalFrameBlock(properties: class_4970.class_2251) : class_2248(properties), DittoBlock {

    /**
     * Every state maps to the same default state of class_2246.field_10540, whatever its PART or
     * LIT.
     */
    override fun getVanillaBlockState(state: class_2680): class_2680 = class_2246.field_10540.method_9564()

    init {
        // Default is an unlit PILLAR_Y, which resolveVerticalPart also falls back on when no
        // orientation can be found.
        method_9590(
            field_10647.method_11664()
                .method_11657(PART, Part.PILLAR_Y)
                .method_11657(LIT, false),
        )
    }

    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(PART, LIT)
    }

    /**
     * No chunk is cached here, so each neighbour lookup finds its own chunk.
     */
    override fun method_9605(context: class_1750): class_2680 {
        val state = method_9564()
        val level = context.method_8045()
        val pos = context.method_8037()
        return resolve(state, level, pos, null)
    }

    /**
     * The whole state is re-resolved on any side's change, since one new neighbour can turn a
     * corner into a pillar or the reverse.
     */
    @Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
    override fun method_9559(
        state: class_2680,
        direction: class_2350,
        neighborState: class_2680,
        level: class_1936,
        pos: class_2338,
        neighborPos: class_2338,
    ): class_2680 =
        resolve(state, level, pos, null)

    override fun method_9615(state: class_2680, level: class_1937, pos: class_2338, oldState: class_2680, moved: Boolean) {
        super.method_9615(state, level, pos, oldState, moved)
        // Only a block that was not already a frame triggers the refresh, so PART rewrites made by
        // refreshAt itself do not start another refresh.
        if (level is class_3218 && oldState.method_26204() !== this) refreshColumns(level, pos)
    }

    @Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
    override fun method_9536(
        state: class_2680,
        level: class_1937,
        pos: class_2338,
        newState: class_2680,
        moved: Boolean,
    ) {
        super.method_9536(state, level, pos, newState, moved)
        // Same guard for removal: a state change that keeps this block, such as a new PART, does
        // not refresh.
        if (level is class_3218 && newState.method_26204() !== this) refreshColumns(level, pos)
    }

    /**
     * Only PART is mapped; LIT is carried over unchanged.
     */
    @Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
    override fun method_9598(state: class_2680, rotation: class_2470): class_2680 =
        state.method_11657(PART, transform(state.method_11654(PART)) { rotation.method_10503(it) })

    @Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
    override fun method_9569(state: class_2680, mirror: class_2415): class_2680 =
        state.method_11657(PART, transform(state.method_11654(PART)) { mirror.method_10343(it) })

    override fun method_9496(state: class_2680, level: class_1937, pos: class_2338, random: class_5819) {
        // Nothing happens unless level.field_9236 is set and the block is LIT.
        if (!level.field_9236 || !state.method_11654(LIT)) return
        // Particles leave through the faces that point out of the frame's plane
        val axis = when (state.method_11654(PART)) {
            // Corner parts hit the else branch and return, so only pillars give particles.
            Part.PILLAR_X, Part.PILLAR_Y -> class_2350.class_2351.field_11051
            Part.PILLAR_Z, Part.PILLAR_Y_Z -> class_2350.class_2351.field_11048
            else -> return
        }
        DIRECTIONS.forEach { direction ->
            if (direction.method_10166() == axis && random.method_43048(3) == 0) {
                val exposed = pos.method_10093(direction)
                if (level.method_22340(exposed)) {
                    val exposedState = level.method_8320(exposed)
                    // A neighbour for which method_26216 holds blocks that face.
                    if (!exposedState.method_26216(level, exposed)) {
                        // On the direction's own axis the coordinate sits 0.53 from the centre,
                        // just past the face; on the other axes it is jittered within ±0.14.
                        // Example: a direction with method_10148() = 1 gives x = pos x + 1.03.
                        val x = pos.method_10263() + 0.5 + if (direction.method_10166() == class_2350.class_2351.field_11048) direction.method_10148() * 0.53 else (random.method_43058() - 0.5) * 0.28
                        val y = pos.method_10264() + 0.5 + if (direction.method_10166() == class_2350.class_2351.field_11052) direction.method_10164() * 0.53 else (random.method_43058() - 0.5) * 0.28
                        val z = pos.method_10260() + 0.5 + if (direction.method_10166() == class_2350.class_2351.field_11051) direction.method_10165() * 0.53 else (random.method_43058() - 0.5) * 0.28
                        // Skip spawn points that lie inside the neighbour's collision boxes
                        if (exposedState.method_26215() || exposedState.method_26220(level, exposed).method_1090()
                                .none { it.method_1008(x - exposed.method_10263(), y - exposed.method_10264(), z - exposed.method_10260()) }
                        ) {
                            // Hue lies in [0.56, 0.67), saturation in [0.75, 1.0), brightness in
                            // [0.85, 1.0); the packed colour is split into bytes by shifts of 16,
                            // 8 and 0 and each divided by 255.
                            val hue = 0.56f + random.method_43057() * 0.11f
                            val saturation = 0.75f + random.method_43057() * 0.25f
                            val brightness = 0.85f + random.method_43057() * 0.15f
                            val rgb = class_3532.method_15369(hue, saturation, brightness)
                            // Velocity is 0.015 outward along the face's direction, plus 0.01
                            // added to the y component.
                            level.method_8406(
                                class_2390(Vector3f((rgb shr 16 and 255) / 255f, (rgb shr 8 and 255) / 255f, (rgb and 255) / 255f), 0.6f + random.method_43057() * 0.3f),
                                x,
                                y,
                                z,
                                direction.method_10148() * 0.015,
                                direction.method_10164() * 0.015 + 0.01,
                                direction.method_10165() * 0.015,
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * The neighbour scan covers every class_2350 value; the `return state` inside the map lambda
     * exits resolve itself, so one unloaded neighbour leaves the state untouched. Example:
     * connected = [field_11036, field_11034] has size 2 with one vertical and one horizontal, so
     * Part.corner gives CORNER_UP_EAST from the enum table.
     */
    private fun resolve(
        state: class_2680,
        level: class_1936,
        pos: class_2338,
        cachedChunk: class_2818?,
    ): class_2680 {
        val neighbors = DIRECTIONS.map { direction ->
            direction to (loadedState(level, pos.method_10093(direction), cachedChunk) ?: return state)
        }
        // Identity comparison, so only this very block instance counts as connected.
        val connected = neighbors.filter { (_, neighbor) -> neighbor.method_26204() === this }.map { it.first }
        // singleOrNull yields null when two vertical neighbours exist, which sends a cell joined
        // up, down and sideways to resolveVerticalPart.
        val vertical = connected.singleOrNull { it.method_10166() == class_2350.class_2351.field_11052 }
        val horizontal = connected.singleOrNull { it.method_10166() != class_2350.class_2351.field_11052 }
        val part = when {
            connected.size == 2 && vertical != null && horizontal != null ->
                Part.corner(vertical, horizontal)
            // One or two connections, all on the field_11048 axis, give PILLAR_X; no connections
            // fall through to the vertical case.
            connected.isNotEmpty() && connected.all { it.method_10166() == class_2350.class_2351.field_11048 } -> Part.PILLAR_X
            connected.isNotEmpty() && connected.all { it.method_10166() == class_2350.class_2351.field_11051 } -> Part.PILLAR_Z
            else -> resolveVerticalPart(state, level, pos, cachedChunk)
        }
        return state.method_11657(PART, part)
    }

    private fun resolveVerticalPart(
        state: class_2680,
        level: class_1936,
        pos: class_2338,
        cachedChunk: class_2818?,
    ): Part {
        // Walks down, then up, from pos through steps 0..MAX_FRAME_EDGE, noting on which axis any
        // horizontal neighbour of the walked cells is a frame block. Only xEdge gives PILLAR_Y,
        // only zEdge gives PILLAR_Y_Z; both or neither keep an existing PILLAR_Y_Z and otherwise
        // give PILLAR_Y, so ambiguous columns keep their orientation.
        var xEdge = false
        var zEdge = false
        listOf(class_2350.field_11033, class_2350.field_11036).forEach { vertical ->
            for (step in 0..MAX_FRAME_EDGE) {
                val column = pos.method_10079(vertical, step)
                // An unloaded cell ends that direction's walk before its neighbours are checked.
                val columnState = loadedState(level, column, cachedChunk) ?: break
                for (horizontal in HORIZONTAL) {
                    if (loadedState(level, column.method_10093(horizontal), cachedChunk)?.method_26204() === this) {
                        if (horizontal.method_10166() == class_2350.class_2351.field_11048) xEdge = true else zEdge = true
                    }
                }
                // The break comes after the neighbour check, so the first non-frame cell past the
                // column end is still scanned; step 0 is pos itself and never breaks.
                if (step > 0 && columnState.method_26204() !== this) break
            }
        }
        return when {
            xEdge && !zEdge -> Part.PILLAR_Y
            zEdge && !xEdge -> Part.PILLAR_Y_Z
            state.method_11654(PART) == Part.PILLAR_Y_Z -> Part.PILLAR_Y_Z
            else -> Part.PILLAR_Y
        }
    }

    /**
     * vertical and horizontal are set only for corner entries; pillars leave both null.
     */
    enum class Part(
        private val serialized: String,
        val vertical: class_2350? = null,
        val horizontal: class_2350? = null,
    ) : class_3542 {
        PILLAR_Y("pillar_y"),
        PILLAR_X("pillar_x"),
        PILLAR_Z("pillar_z"),
        CORNER_UP_EAST("corner_up_east", class_2350.field_11036, class_2350.field_11034),
        CORNER_UP_WEST("corner_up_west", class_2350.field_11036, class_2350.field_11039),
        CORNER_UP_NORTH("corner_up_north", class_2350.field_11036, class_2350.field_11043),
        CORNER_UP_SOUTH("corner_up_south", class_2350.field_11036, class_2350.field_11035),
        CORNER_DOWN_EAST("corner_down_east", class_2350.field_11033, class_2350.field_11034),
        CORNER_DOWN_WEST("corner_down_west", class_2350.field_11033, class_2350.field_11039),
        CORNER_DOWN_NORTH("corner_down_north", class_2350.field_11033, class_2350.field_11043),
        CORNER_DOWN_SOUTH("corner_down_south", class_2350.field_11033, class_2350.field_11035),
        PILLAR_Y_Z("pillar_y_z");

        override fun method_15434(): String = serialized

        companion object {
            /**
             * Throws NoSuchElementException when no entry holds that exact pair; resolve passes
             * one direction on the field_11052 axis and one off it.
             */
            fun corner(vertical: class_2350, horizontal: class_2350): Part =
                entries.first { it.vertical == vertical && it.horizontal == horizontal }
        }
    }

    companion object {
        @JvmField
        val PART: class_2754<Part> = class_2754.method_11850("part", Part::class.java)

        @JvmField
        val LIT: class_2746 = class_2741.field_12548
        /**
         * Copied once and shared by resolve and the particle loop.
         */
        private val DIRECTIONS = class_2350.values()
        /**
         * The four directions used for neighbouring columns and for neighbouring chunks.
         */
        private val HORIZONTAL = arrayOf(
            class_2350.field_11043,
            class_2350.field_11035,
            class_2350.field_11039,
            class_2350.field_11034,
        )
        /**
         * Bounds column walks: steps 0..23 each way in resolveVerticalPart, 1..23 in
         * refreshColumns.
         */
        private const val MAX_FRAME_EDGE = 23

        // Notify clients and skip neighbour shape updates
        private val VISUAL_UPDATE = 18

        /**
         * Pillar kinds are mapped by applying the transform to a reference direction and checking
         * its axis. Example: a transform that takes field_11034 off the field_11048 axis turns
         * PILLAR_Y into PILLAR_Y_Z and PILLAR_X into PILLAR_Z.
         */
        private fun transform(part: Part, direction: (class_2350) -> class_2350): Part = when (part) {
            Part.PILLAR_Y -> if (direction(class_2350.field_11034).method_10166() == class_2350.class_2351.field_11048) Part.PILLAR_Y else Part.PILLAR_Y_Z
            Part.PILLAR_Y_Z -> if (direction(class_2350.field_11035).method_10166() == class_2350.class_2351.field_11051) Part.PILLAR_Y_Z else Part.PILLAR_Y
            Part.PILLAR_X -> if (direction(class_2350.field_11034).method_10166() == class_2350.class_2351.field_11048) Part.PILLAR_X else Part.PILLAR_Z
            // PILLAR_Z tests field_11035 against the field_11048 axis, so it becomes PILLAR_X only
            // when the transform moves field_11035 onto that axis.
            Part.PILLAR_Z -> if (direction(class_2350.field_11035).method_10166() == class_2350.class_2351.field_11048) Part.PILLAR_X else Part.PILLAR_Z
            else -> Part.corner(part.vertical!!, direction(part.horizontal!!))
        }

        private fun loadedChunk(level: class_3218, pos: class_2338, cachedChunk: class_2818?): class_2818? {
            // shr 4 is floor division by 16, so x = -1 falls in chunk -1, not 0.
            val chunkX = pos.method_10263() shr 4
            val chunkZ = pos.method_10260() shr 4
            // The cached chunk is reused only when its position matches; otherwise method_21730 is
            // asked and may return null.
            return cachedChunk?.takeIf { it.method_12004().field_9181 == chunkX && it.method_12004().field_9180 == chunkZ }
                ?: level.method_14178().method_21730(chunkX, chunkZ)
        }

        // Null when the position's chunk is not loaded
        private fun loadedState(level: class_1936, pos: class_2338, cachedChunk: class_2818?): class_2680? {
            // Positions for which method_31606 holds report the default state of
            // class_2246.field_10124, counting as loaded but never as frame.
            if (level.method_31606(pos)) return class_2246.field_10124.method_9564()
            if (level is class_3218) return loadedChunk(level, pos, cachedChunk)?.method_8320(pos)
            // Levels other than class_3218 fall back on method_22340 to decide whether a position
            // is loaded.
            return if (level.method_22340(pos)) level.method_8320(pos) else null
        }

        private fun refreshColumns(level: class_3218, origin: class_2338) {
            // The origin column and its four horizontal neighbours are refreshed, since
            // resolveVerticalPart reads horizontal neighbours along whole columns.
            val columns = listOf(origin) + HORIZONTAL.map { origin.method_10093(it) }
            columns.forEach { column ->
                refreshAt(level, column, null)
                listOf(class_2350.field_11033, class_2350.field_11036).forEach { vertical ->
                    for (step in 1..MAX_FRAME_EDGE) {
                        val frame = column.method_10079(vertical, step)
                        // Each walk stops at the first cell that is not a frame block or is
                        // unloaded.
                        if (loadedState(level, frame, null)?.method_26204() !is UltraPortalFrameBlock) break
                        refreshAt(level, frame, null)
                    }
                }
            }
        }

        @JvmStatic
        fun refreshChunk(level: class_3218, chunk: class_2818) {
            // The refreshed chunk is passed as the cache in both calls, saving lookups for
            // positions inside it.
            refreshSectionFrames(level, chunk, null, chunk)
            for (direction in HORIZONTAL) {
                val neighbor = level.method_14178().method_21730(chunk.method_12004().field_9181 + direction.method_10148(), chunk.method_12004().field_9180 + direction.method_10165())
                    ?: continue
                // Each loaded neighbour gets only the edge toward this chunk, via the opposite of
                // the direction used to find it.
                refreshSectionFrames(level, neighbor, direction.method_10153(), chunk)
            }
        }

        // With a boundary, only the edge column facing that side is scanned
        private fun refreshSectionFrames(
            level: class_3218,
            chunk: class_2818,
            boundary: class_2350?,
            cachedChunk: class_2818?,
        ) {
            // One mutable position is reused for every hit in the scan.
            val position = class_2338.class_2339()
            chunk.method_12006().forEachIndexed { sectionIndex, section ->
                if (!section.method_19523 { it.method_26204() is UltraPortalFrameBlock }) return@forEachIndexed
                // Section index is turned into its base y by method_31604 and a shift by 4, i.e.
                // times 16.
                val sectionY = chunk.method_31604(sectionIndex) shl 4
                // A boundary pins one coordinate: field_11034 keeps x = 15, field_11039 x = 0,
                // field_11035 z = 15, field_11043 z = 0. Example: field_11034 scans 16 × 16 = 256
                // cells per section instead of 4096.
                val minX = if (boundary == class_2350.field_11034) 15 else 0
                val maxX = if (boundary == class_2350.field_11039) 0 else 15
                val minZ = if (boundary == class_2350.field_11035) 15 else 0
                val maxZ = if (boundary == class_2350.field_11043) 0 else 15
                for (y in 0 until 16) for (z in minZ..maxZ) for (x in minX..maxX) {
                    if (section.method_12254(x, y, z).method_26204() is UltraPortalFrameBlock) {
                        // World coordinates are the chunk origin from method_8326 and method_8328
                        // plus the local offset.
                        position.method_10103(chunk.method_12004().method_8326() + x, sectionY + y, chunk.method_12004().method_8328() + z)
                        refreshAt(level, position, cachedChunk)
                    }
                }
            }
        }

        /**
         * Quietly skips method_31606 positions, unloaded chunks and cells that are not frames.
         */
        private fun refreshAt(level: class_3218, pos: class_2338, cachedChunk: class_2818?) {
            if (level.method_31606(pos)) return
            val chunk = loadedChunk(level, pos, cachedChunk) ?: return
            val state = chunk.method_8320(pos)
            val frame = state.method_26204() as? UltraPortalFrameBlock ?: return
            val resolved = frame.resolve(state, level, pos, cachedChunk)
            // Same instance means no change, as when an unloaded neighbour made resolve return the
            // state unchanged.
            if (resolved === state) return
            // Chunks not yet tracked by the chunk source are written directly
            if (level.method_14178().method_21730(chunk.method_12004().field_9181, chunk.method_12004().field_9180) === chunk) {
                level.method_8652(pos, resolved, VISUAL_UPDATE)
            } else {
                // A null from method_12010 ends the update without a method_8413 call.
                val old = chunk.method_12010(pos, resolved, false) ?: return
                level.method_8413(pos, old, resolved, VISUAL_UPDATE)
            }
        }
    }
}

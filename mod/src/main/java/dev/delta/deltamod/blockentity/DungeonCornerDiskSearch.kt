/*
 * Finds the saved dungeon corner nearest to an origin whose RoomName and RoomSet match, by reading
 * chunk NBT through the level's scanner. find lists the chunks whose footprint reaches into the
 * radius, sorted nearest first. A Search then scans them one at a time, starting each scan from
 * the previous one's callback, and completes its future with the best match or null.
 */
package dev.delta.deltamod.blockentity

import java.util.concurrent.CompletableFuture
import net.minecraft.class_156
import net.minecraft.class_1923
import net.minecraft.class_2338
import net.minecraft.class_2487
import net.minecraft.class_2499
import net.minecraft.class_3218
import net.minecraft.class_6830
import net.minecraft.class_6841
import net.minecraft.class_6843
import net.minecraft.class_7923

object DungeonCornerDiskSearch {
    fun find(
        level: class_3218,
        origin: class_2338,
        roomName: String,
        roomSet: String,
        radius: Int
    ): CompletableFuture<class_2338?> {
        // The radius is converted to Double before squaring, so large radii cannot overflow Int;
        // for example, radius 48 gives 2304.
        val radiusSqr = radius.toDouble() * radius
        val candidates = candidateChunks(origin, radius, radiusSqr)
        // The registry id string of DUNGEON_CORNER, compared against each saved tag's "id".
        val cornerTypeId = class_7923.field_41181.method_10221(DeltaBlockEntities.DUNGEON_CORNER).toString()
        val scanner = level.method_14178().method_39777()
        return Search(scanner, candidates, origin.method_10062(), roomName, roomSet, cornerTypeId, radiusSqr).start()
    }

    private fun candidateChunks(origin: class_2338, radius: Int, radiusSqr: Double): List<ChunkCandidate> {
        // shr binds looser than minus, so this is (x - radius) shr 4, a floor division by 16. For
        // x = -5 and radius 10, it gives -15 shr 4 = -1 and 5 shr 4 = 0.
        val minChunkX = origin.method_10263() - radius shr 4
        val maxChunkX = origin.method_10263() + radius shr 4
        val minChunkZ = origin.method_10260() - radius shr 4
        val maxChunkZ = origin.method_10260() + radius shr 4
        val candidates = ArrayList<ChunkCandidate>()
        for (chunkX in minChunkX..maxChunkX) {
            for (chunkZ in minChunkZ..maxChunkZ) {
                val chunkPos = class_1923(chunkX, chunkZ)
                val minDistanceSqr = minimumHorizontalDistanceSqr(origin, chunkPos)
                // Drops chunks at the corners of the square whose closest column still lies
                // outside the radius circle.
                if (minDistanceSqr <= radiusSqr) {
                    candidates.add(ChunkCandidate(chunkPos, minDistanceSqr))
                }
            }
        }
        candidates.sortBy { it.minDistanceSqr }
        return candidates
    }

    private fun minimumHorizontalDistanceSqr(origin: class_2338, chunkPos: class_1923): Double {
        // Gap from the origin to the chunk's nearest column on each axis, 0 where the origin lies
        // within the chunk's range. With an x range of 16..31, origin x 5 gives dx 11, and x 20
        // gives 0.
        val dx = when {
            origin.method_10263() < chunkPos.method_8326() -> chunkPos.method_8326() - origin.method_10263()
            origin.method_10263() > chunkPos.method_8327() -> origin.method_10263() - chunkPos.method_8327()
            else -> 0
        }
        val dz = when {
            origin.method_10260() < chunkPos.method_8328() -> chunkPos.method_8328() - origin.method_10260()
            origin.method_10260() > chunkPos.method_8329() -> origin.method_10260() - chunkPos.method_8329()
            else -> 0
        }
        return dx.toDouble() * dx + dz.toDouble() * dz
    }

    private data class ChunkCandidate(val pos: class_1923, val minDistanceSqr: Double)

    private class Search(
        private val scanner: class_6830,
        private val candidates: List<ChunkCandidate>,
        private val origin: class_2338,
        private val roomName: String,
        private val roomSet: String,
        private val cornerTypeId: String,
        private val radiusSqr: Double
    ) {
        private val result = CompletableFuture<class_2338?>()
        private var nextIndex = 0
        private var nearest: class_2338? = null
        private var nearestDistanceSqr = Double.POSITIVE_INFINITY

        fun start(): CompletableFuture<class_2338?> {
            scanNext()
            return result
        }

        private fun scanNext() {
            if (result.isDone) return
            val candidate = candidates.getOrNull(nextIndex)
            // Candidates are sorted ascending and the horizontal gap never exceeds the 3D
            // distance. So once a chunk's lower bound passes the best distance found, no later
            // chunk can beat it. An empty list completes with null.
            if (candidate == null || candidate.minDistanceSqr > nearestDistanceSqr) {
                result.complete(nearest)
                return
            }

            // The index is advanced before the asynchronous scan so the callback moves on, and
            // each chunk gets a fresh visitor built around the "block_entities" key.
            nextIndex++
            val visitor = class_6841(class_6843(class_2499.field_21039, "block_entities"))
            val future = scanner.method_39795(candidate.pos, visitor)
            // Each callback starts the next scan, so only one scan is in flight and the mutable
            // fields are touched by one callback at a time.
            future.whenCompleteAsync({ _, failure ->
                try {
                    // A failed chunk read is skipped and the search continues; only an exception
                    // thrown in this block fails the whole result.
                    if (failure == null) {
                        val found = findNearestIn(visitor)
                        if (found != null) {
                            val distanceSqr = found.method_10262(origin)
                            if (distanceSqr < nearestDistanceSqr) {
                                nearest = found
                                nearestDistanceSqr = distanceSqr
                            }
                        }
                    }
                    scanNext()
                } catch (searchFailure: Exception) {
                    result.completeExceptionally(searchFailure)
                }
            }, class_156.method_18349())
        }

        private fun findNearestIn(visitor: class_6841): class_2338? {
            val root = visitor.method_39887() as? class_2487 ?: return null
            // Type 10 asks for a list of compound tags.
            val blockEntities = root.method_10554("block_entities", 10)
            var nearestInChunk: class_2338? = null
            var nearestInChunkDistanceSqr = Double.POSITIVE_INFINITY
            for (element in blockEntities) {
                val tag = element as? class_2487 ?: continue
                if (tag.method_10558("id") != cornerTypeId) continue
                if (tag.method_10558("RoomName") != roomName || tag.method_10558("RoomSet") != roomSet) continue

                val pos = class_2338(tag.method_10550("x"), tag.method_10550("y"), tag.method_10550("z"))
                val distanceSqr = pos.method_10262(origin)
                // Filters by true squared 3D distance, because the chunk test only guaranteed that
                // some column was within range.
                if (distanceSqr > radiusSqr) continue
                if (distanceSqr < nearestInChunkDistanceSqr) {
                    nearestInChunk = pos
                    nearestInChunkDistanceSqr = distanceSqr
                }
            }
            return nearestInChunk
        }
    }
}

/*
 * Builds and maintains a client-side preview level for a portal from cached region data. Callers
 * call installStep repeatedly to stream one region's chunks nearest-first, and call maintainStep
 * to finish pending drops and neighbour guards. Each chunk is prepared off-thread by
 * PortalChunkPreparation and then committed on the render thread, with its lighting queued and
 * published afterwards. The sets loaded, terrain, pendingGuards and pendingDrops are kept
 * consistent through reconcileGuard and dropChunk. A generation counter discards preparation
 * results that went stale after a cancel. Every public mutator must run on the render thread
 * inside an active PortalSceneContext.
 */
package com.dorsalio.deltaclient.ultraportal

import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.ultraportal.bobby.BobbyPortalCache
import com.dorsalio.deltaclient.ultraportal.bobby.CachedPortalRegion

import io.netty.buffer.Unpooled

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap
import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue
import it.unimi.dsi.fastutil.longs.LongArrays
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet
import it.unimi.dsi.fastutil.longs.LongOpenHashSet

import java.lang.reflect.Method
import java.util.function.BooleanSupplier

import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_1297
import net.minecraft.class_1923
import net.minecraft.class_1944
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2540
import net.minecraft.class_2586
import net.minecraft.class_2596
import net.minecraft.class_2806
import net.minecraft.class_2874
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_4076
import net.minecraft.class_5321
import net.minecraft.class_638
import net.minecraft.class_6880
import net.minecraft.class_761
import net.minecraft.class_7924

/**
 * The superclass receives distance + STORAGE_PADDING rather than distance, so storage reaches 8
 * chunks beyond the render distance that portalRenderDistanceChunks reports.
 */
internal class PortalCachedLevel(
    live: class_638,
    target: UltraPortalEndpoint,
    renderer: class_761,
    private val distance: Int,
    viewingSide: Float = 1f,
) : class_638(
    requireConnection(),
    class_638.class_5271(live.method_8407(), live.method_28104().method_152(), false),
    class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(target.dimension)),
    resolveDimensionType(live, target),
    distance + STORAGE_PADDING,
    0,
    live.method_24367(),
    renderer,
    false,
    0L,
), PortalPreviewLevel {
    /**
     * One region's install queue: region, its tile key and the chunk positions still to try,
     * sorted nearest-first.
     */
    private class InstallBatch(
        val region: CachedPortalRegion,
        val key: Long,
        val positions: LongArrayFIFOQueue,
    )

    /**
     * The single in-flight preparation; generation is compared with preparationGeneration so a
     * result from before a cancel is never committed.
     */
    private class PreparedChunk(
        val region: CachedPortalRegion?,
        val position: Long,
        val revision: Long,
        val generation: Long,
        val job: PortalChunkPreparation.Job,
    ) {
        /**
         * Unpacked chunk coordinates of position, kept so commitChunk does not decode them again.
         */
        val cx = class_1923.method_8325(position)
        val cz = class_1923.method_8332(position)
    }

    /**
     * The view centre is in chunk coordinates; shr 4 floors, so block -1 maps to chunk -1.
     */
    private var centerX = target.x shr 4
    private var centerZ = target.z shr 4
    private var closed = false

    private val mask = PortalPreviewMask(target)
    private val halfSpace = PortalHalfSpace(
        target.x, target.z, target.axis == class_2350.class_2351.field_11048, viewingSide,
    )

    /**
     * Every installed chunk, guard chunks included.
     */
    private val loaded = LongOpenHashSet()
    /**
     * Only chunks installed from a region; a loaded chunk missing from this set is a guard chunk.
     */
    private val terrain = LongOpenHashSet()
    /**
     * Region revision of each terrain chunk, so a batch skips chunks already installed at the same
     * revision.
     */
    private val terrainRevisions = Long2LongOpenHashMap()
    /**
     * Tile key mapped to that region's positions in their original order; used to find chunks that
     * vanished when a tile is replaced or dropped.
     */
    private val knownTiles = Long2ObjectOpenHashMap<LongArray>()

    private val neighbors = PortalChunkNeighbors()
    /**
     * Linked sets keep FIFO order and ignore duplicate adds.
     */
    private val pendingGuards = LongLinkedOpenHashSet()
    private val pendingDrops = LongLinkedOpenHashSet()
    /**
     * Chunks committed since the last publishLight, waiting for the ready notification.
     */
    private val lightReady = LongOpenHashSet()
    /**
     * Null when Sodium is absent, in which case ready notifications are skipped.
     */
    private val sodiumTracker = SodiumLightReady.create(this)

    init {
        // Runs before anything else, so constructing the level outside the render thread or
        // outside a scene scope fails at once.
        checkScope()
        require(distance > 0) { "Portal view distance must be positive" }
        // Centres the chunk storage on the target, the same call updateViewCenter repeats after
        // recentering.
        method_2935().method_20317(target.x shr 4, target.z shr 4)
        method_29089(live.method_8510())
        method_8435(live.method_8532())
        method_8533()
    }

    private var activeBatch: InstallBatch? = null
    private var prepared: PreparedChunk? = null
    private var preparationGeneration = 0L
    private var cancelledPreparations = 0L

    /**
     * Total chunks committed over the level's life; it is never reset.
     */
    var installedChunkCount = 0L
        private set
    /**
     * False once the future has completed, even if its result is not yet committed; hasPendingWork
     * still reports that case.
     */
    val hasPreparationInFlight: Boolean
        get() = prepared?.job?.future?.let { !it.isDone } ?: false
    val cancelledPreparationCount: Long
        get() = cancelledPreparations
    private var workerPrepareNanos = 0L
    val lastWorkerPrepareNanos: Long
        get() = workerPrepareNanos
    val hasPendingWork: Boolean
        get() = prepared != null || pendingGuards.isNotEmpty() || pendingDrops.isNotEmpty()
    override fun portalRenderDistanceChunks(): Int = distance

    val chunkCount: Int get() = loaded.size
    val terrainChunkCount: Int get() = terrain.size

    /**
     * These overrides do nothing, and method_8321 always answers null, so those calls from the
     * inherited class have no effect here.
     */
    override fun method_18116() = Unit
    override fun method_8441(hasTimeLeft: BooleanSupplier) = Unit
    override fun method_8525() = Unit
    override fun method_2941(x: Int, y: Int, z: Int) = Unit
    override fun method_8522(packet: class_2596<*>) = Unit
    override fun method_53875(entity: class_1297) = Unit
    override fun method_8321(pos: class_2338): class_2586? = null
    override fun method_8438(blockEntity: class_2586) = Unit

    fun installStep(
        region: CachedPortalRegion,
        maxChunks: Int = 1,
        maxNanos: Long = 1_000_000L,
    ): Boolean {
        // Returns true once the batch queue is empty and no drops, guards or preparation remain;
        // that clears activeBatch, so the next call with the same region builds a new batch.
        checkScope()
        if (closed) throw IllegalStateException("Portal level is closed")
        // Compared by identity, so a new region object for the same tile also starts a fresh batch
        // and cancels the current preparation.
        if (activeBatch?.region !== region) {
            cancelPreparation()
            val positions = region.chunkPositions()
            val key = tileKey(
                java.lang.Math.floorDiv(region.minX, 64),
                java.lang.Math.floorDiv(region.minZ, 64),
            )
            // put returns the tile's previous positions. Any of them that are installed as terrain
            // but absent from the new region are queued for removal.
            knownTiles.put(key, positions)?.forEach { position ->
                if (
                    position in terrain &&
                    !region.hasChunk(class_1923.method_8325(position), class_1923.method_8332(position))
                ) pendingDrops.add(position)
            }
            // Install nearest chunks first; the stored tile keeps its original order.
            val ordered = positions.copyOf()
            // A stable sort keeps the region order among equal distances; with the centre at
            // (0,0), chunks (1,0) and (0,1) keep their relative order.
            LongArrays.stableSort(ordered) { a, b -> distanceSquared(a).compareTo(distanceSquared(b)) }
            activeBatch = InstallBatch(region, key, LongArrayFIFOQueue(ordered.size).apply {
                ordered.forEach(::enqueue)
            })
        }
        advance(maxChunks, maxNanos, activeBatch)
        // The elvis binds tighter than &&, so this reads as (queue empty, or false if there is no
        // batch) && no pending work.
        return (activeBatch?.positions?.isEmpty() ?: false && !hasPendingWork)
            .also { if (it) activeBatch = null }
    }

    /**
     * Returns how many drops and commits were done; a closed level returns 0 without checking
     * scope again.
     */
    fun maintainStep(maxChunks: Int = 1, maxNanos: Long = 1_000_000L): Int {
        checkScope()
        if (closed) return 0
        return advance(maxChunks, maxNanos, null)
    }

    fun needsTile(tileX: Int, tileZ: Int): Boolean {
        // An unknown tile answers true. A known tile needs loading only while some position is in
        // range, inside the kept half-space and not yet terrain.
        return knownTiles.get(tileKey(tileX, tileZ))?.any { position ->
            inRange(position) &&
                halfSpace.hasKeptColumn(class_1923.method_8325(position), class_1923.method_8332(position)) &&
                position !in terrain
        } ?: true
    }

    // Drops go first, then neighbour guards, then batch chunks; at most one preparation is in flight.
    private fun advance(
        maxChunks: Int,
        maxNanos: Long,
        batch: InstallBatch?,
    ): Int {
        // The per-step timing counters are reset here, so the last* getters describe only the most
        // recent advance.
        var installed = 0
        prepareNanos = 0L
        workerPrepareNanos = 0L
        replaceNanos = 0L
        lightQueueStatusNanos = 0L
        dirtyNotifyNanos = 0L
        publishLightNanos = 0L
        readyNotificationNanos = 0L
        dirtyNotifyCount = 0
        val deadline = System.nanoTime() + maxNanos.coerceAtLeast(1L)
        // Guarantees one pass even when maxNanos is tiny; maxChunks below 1 is treated as 1.
        var attempted = false

        while (
            installed < maxChunks.coerceAtLeast(1) &&
            (!attempted || System.nanoTime() < deadline)
        ) {
            attempted = true
            if (pendingDrops.isNotEmpty()) {
                // A drop counts toward maxChunks. If the chunk being dropped is also the in-flight
                // preparation, that preparation is cancelled first.
                val position = pendingDrops.removeFirstLong()
                if (prepared?.position == position) cancelPreparation()
                dropChunk(position)
                installed++
                continue
            }

            while (prepared == null && pendingGuards.isNotEmpty()) {
                val position = pendingGuards.firstLong()
                // Guards that are no longer required, already loaded or out of range are discarded
                // without any work.
                if (
                    !neighbors.requiresGuard(position) ||
                    position in loaded ||
                    !inRange(position)
                ) {
                    pendingGuards.removeFirstLong()
                    continue
                }
                val prepareStart = System.nanoTime()
                try {
                    // A guard chunk is prepared with no region and revision 0. If submit refuses
                    // (null), the position stays queued and the loop stops for this round.
                    prepared = submitPreparation(null, position, 0L)
                } finally {
                    prepareNanos += System.nanoTime() - prepareStart
                }
                if (prepared != null) pendingGuards.removeFirstLong()
                break
            }

            // Batch chunks wait until every guard has been submitted, so neighbours needed by
            // installed terrain come first.
            while (
                prepared == null &&
                pendingGuards.isEmpty() &&
                batch != null &&
                !batch.positions.isEmpty()
            ) {
                val position = batch.positions.firstLong()
                val cx = class_1923.method_8325(position)
                val cz = class_1923.method_8332(position)
                if (!inRange(position) || !halfSpace.hasKeptColumn(cx, cz)) {
                    batch.positions.dequeueLong()
                    continue
                }
                val revision = batch.region.chunkRevision(cx, cz)
                // Skips chunks already installed at this exact revision; a changed revision
                // reinstalls the chunk.
                if (
                    position in terrain &&
                    terrainRevisions.containsKey(position) &&
                    terrainRevisions[position] == revision
                ) {
                    batch.positions.dequeueLong()
                    continue
                }
                val prepareStart = System.nanoTime()
                try {
                    prepared = submitPreparation(batch.region, position, revision)
                } finally {
                    prepareNanos += System.nanoTime() - prepareStart
                }
                if (prepared != null) batch.positions.dequeueLong()
                break
            }

            val work = prepared ?: break
            // Stale work is discarded when a cancel bumped the generation, the view moved it out
            // of range, or a guard is no longer needed or already loaded. cancelPreparation
            // requeues a still-needed guard.
            if (
                work.generation != preparationGeneration ||
                !inRange(work.position) ||
                (
                    work.region == null &&
                        (!neighbors.requiresGuard(work.position) || work.position in loaded)
                    )
            ) {
                cancelPreparation(); continue
            }
            val ready: PortalChunkPreparation.Result
            try {
                // getNow never blocks; an unfinished job ends this step and is polled again next
                // call.
                ready = work.job.future.getNow(null) ?: break
            } catch (failure: Throwable) {
                // A failed job is cancelled before rethrowing, so the level does not keep a dead
                // preparation.
                cancelPreparation(); throw failure
            }
            // A finished result that arrives after the deadline is kept for the next call rather
            // than committed late.
            if (System.nanoTime() >= deadline) break
            workerPrepareNanos = ready.workerNanos
            try {
                commitChunk(work, ready)
            } finally {
                // The job is released and prepared is cleared even if the commit throws, so the
                // loop never retries a half-committed chunk.
                work.job.release()
                prepared = null
            }
            installed++
        }

        // Light is published when chunks were committed or an earlier notification is still
        // waiting; a round with only drops also publishes.
        if (lightReady.isNotEmpty() || installed > 0) publishLight()
        return installed
    }

    private fun submitPreparation(
        region: CachedPortalRegion?,
        position: Long,
        revision: Long,
    ): PreparedChunk? {
        // The spec snapshots the level's height range, biome registry, mask and half-space;
        // commitChunk later rejects a result whose height range no longer matches.
        val job = PortalChunkPreparation.submit(
            PortalChunkPreparation.Spec(
                position = position,
                revision = revision,
                minY = method_31607(),
                height = method_31605(),
                biomes = method_30349().method_30530(class_7924.field_41236),
                mask = mask,
                halfSpace = halfSpace,
                hasSkyLight = method_8597().comp_642(),
            ),
            region,
        ) ?: return null
        return PreparedChunk(region, position, revision, preparationGeneration, job)
    }

    private fun commitChunk(
        work: PreparedChunk,
        ready: PortalChunkPreparation.Result,
    ) {
        val cx = work.cx
        val cz = work.cz
        val region = work.region
        check(
            ready.position == work.position &&
                ready.revision == work.revision &&
                ready.minY == method_31607() &&
                ready.height == method_31605() &&
                work.generation == preparationGeneration
        )
        // A section is redrawn if the new data is non-empty or the section already at that index
        // fails method_38292. For example, nonEmpty [false, true] with old results [false, true]
        // gives dirty [true, true].
        val dirty = ready.nonEmpty.copyOf()
        method_2935().method_2857(cx, cz, class_2806.field_12803, false)?.method_12006()
            ?.forEachIndexed { index, section ->
                if (index < dirty.size) dirty[index] = dirty[index] || !section.method_38292()
            }

        val replaceStart = System.nanoTime()
        val chunk = try {
            // The buffer wraps the prepared bytes without copying and is released in finally
            // whether or not the replace succeeds.
            val buffer = class_2540(Unpooled.wrappedBuffer(ready.packet))
            try {
                PortalPreparedSkyLight(
                    this,
                    work.position,
                    method_31607(),
                    method_31605(),
                    ready.skySources,
                ).use { skyTransfer ->
                    checkNotNull(method_2935().method_16020(cx, cz, buffer, ready.heightmaps) {}).also {
                        // The prepared skylight must have been consumed while method_16020 ran;
                        // otherwise the commit fails rather than installing a chunk without its
                        // skylight.
                        if (!skyTransfer.wasApplied()) throw IllegalStateException(
                            "Native portal packet did not consume prepared skylight"
                        )
                    }
                }
            } finally {
                buffer.release()
            }
        } finally {
            replaceNanos += System.nanoTime() - replaceStart
        }

        loaded += work.position
        installedChunkCount++
        if (region != null) {
            // Only region chunks become terrain. A newly added terrain chunk registers with
            // neighbors, and every position it returns is reconciled as a possible guard.
            terrainRevisions[work.position] = work.revision
            if (terrain.add(work.position)) neighbors.add(work.position)
                .forEach(::reconcileGuard)
            // A chunk just installed as terrain no longer needs a guard entry.
            pendingGuards.remove(work.position)
        }

        val chunkPos = class_1923(cx, cz)
        val light = method_2935().method_12130()
        val lightQueueStart = System.nanoTime()
        try {
            // The prepared arrays must span exactly the light engine's section range. Index is sy
            // minus the first section, so with a first section of -5, section -5 reads entry 0.
            check(light.method_31929() == ready.minLightSection && light.method_31930() - light.method_31929() == ready.blockLight.size)
            for (sy in light.method_31929() until light.method_31930()) {
                val section = class_4076.method_18676(cx, sy, cz)
                val index = sy - ready.minLightSection
                light.method_15558(class_1944.field_9282, section, ready.blockLight[index])
                // Skylight arrays are required only when method_8597().comp_642() is true, the
                // same value sent as hasSkyLight in the spec.
                if (method_8597().comp_642()) {
                    light.method_15558(
                        class_1944.field_9284,
                        section,
                        (ready.skyLight
                            ?: throw IllegalStateException("Required value was null.".toString()))[index],
                    )
                }
            }
            light.method_15512(chunkPos, true)
        } finally {
            lightQueueStatusNanos += System.nanoTime() - lightQueueStart
        }

        // Each section's status comes from method_38292 on the committed chunk. Only sections
        // marked dirty trigger method_18113, and those calls are counted.
        for (index in chunk.method_12006().indices) {
            val sy = method_31604(index)
            val statusStart = System.nanoTime()
            try {
                light.method_15551(
                    class_4076.method_18681(chunkPos, sy),
                    chunk.method_12006()[index].method_38292(),
                )
            } finally {
                lightQueueStatusNanos += System.nanoTime() - statusStart
            }
            if (dirty[index]) {
                dirtyNotifyCount++
                val dirtyStart = System.nanoTime()
                try {
                    method_18113(cx, sy, cz)
                } finally {
                    dirtyNotifyNanos += System.nanoTime() - dirtyStart
                }
            }
        }
        // The Sodium notification is deferred to publishLight, after the light engine has run.
        lightReady += work.position
    }

    /**
     * Keeps one rule for a position: a required, in-range guard is queued unless it is already
     * loaded, and a loaded guard-only chunk that is no longer required is queued for dropping.
     */
    private fun reconcileGuard(position: Long) {
        if (neighbors.requiresGuard(position) && inRange(position)) {
            if (position !in loaded) pendingGuards.add(position)
            // A guard-only chunk that is required again is spared from a drop queued earlier.
            if (position !in terrain) pendingDrops.remove(position)
        } else {
            pendingGuards.remove(position)
            if (position in loaded && position !in terrain) pendingDrops.add(position)
        }
    }

    private fun cancelPreparation() {
        // Bumping the generation invalidates any result already produced for the old preparation,
        // even one already held.
        preparationGeneration++
        prepared?.let { work ->
            cancelledPreparations++
            work.job.cancel()
            // A guard was removed from pendingGuards when it was submitted, so a still-required
            // guard is put back here; region chunks return through their batch instead.
            if (
                work.region == null &&
                neighbors.requiresGuard(work.position) &&
                inRange(work.position)
            ) pendingGuards.add(work.position)
        }
        prepared = null
    }

    private fun publishLight() {
        val publishStart = System.nanoTime()
        try {
            // Runs method_15516 first; positions are reported ready only afterwards.
            method_2935().method_12130().method_15516()
        } finally {
            publishLightNanos += System.nanoTime() - publishStart
        }
        val readyStart = System.nanoTime()
        try {
            val iterator = lightReady.iterator()
            while (iterator.hasNext()) {
                val position = iterator.nextLong()
                // Positions dropped since they were committed are skipped, so the tracker only
                // hears about chunks still present.
                if (position in loaded) {
                    sodiumTracker?.ready(
                        class_1923.method_8325(position),
                        class_1923.method_8332(position),
                    )
                }
            }
            lightReady.clear()
        } finally {
            readyNotificationNanos += System.nanoTime() - readyStart
        }
    }

    private var prepareNanos = 0L
    val lastPrepareNanos: Long
        get() = prepareNanos
    private var replaceNanos = 0L
    val lastReplaceNanos: Long
        get() = replaceNanos
    private var lightQueueStatusNanos = 0L
    val lastLightQueueStatusNanos: Long
        get() = lightQueueStatusNanos
    private var dirtyNotifyNanos = 0L
    val lastDirtyNotifyNanos: Long
        get() = dirtyNotifyNanos
    private var publishLightNanos = 0L
    val lastPublishLightNanos: Long
        get() = publishLightNanos
    private var readyNotificationNanos = 0L
    val lastReadyNotificationNanos: Long
        get() = readyNotificationNanos
    private var dirtyNotifyCount = 0
    val lastDirtyNotifyCount: Int
        get() = dirtyNotifyCount

    fun updateViewCenter(chunkX: Int, chunkZ: Int) {
        checkScope()
        if (closed) return
        // Only recenter once the view has moved more than 8 chunks away.
        if (
            java.lang.Math.abs(chunkX - centerX) <= 8 &&
            java.lang.Math.abs(chunkZ - centerZ) <= 8
        ) return
        // Iterates over a copy, because dropChunk removes from loaded. The check uses the new
        // centre before the fields are updated.
        for (position in loaded.toLongArray()) {
            if (
                java.lang.Math.abs(class_1923.method_8325(position) - chunkX) > cacheRadius() ||
                java.lang.Math.abs(class_1923.method_8332(position) - chunkZ) > cacheRadius()
            ) dropChunk(position)
        }
        centerX = chunkX
        centerZ = chunkZ
        // A preparation whose chunk fell outside the new square is cancelled now rather than
        // discovered stale in advance.
        if (prepared?.let { inRange(it.position) } == false) cancelPreparation()
        method_2935().method_20317(chunkX, chunkZ)
        // Moving the centre changes inRange, so every terrain chunk's 3×3 neighbourhood has its
        // guard status checked again.
        terrain.forEach { position ->
            for (dx in -1..1) for (dz in -1..1) reconcileGuard(
                class_1923.method_8331(
                    class_1923.method_8325(position) + dx,
                    class_1923.method_8332(position) + dz,
                )
            )
        }
        publishLight()
    }

    /**
     * Only queues drops; the chunks are removed by later advance calls, and unloaded positions of
     * the tile are simply forgotten.
     */
    fun dropTile(tileX: Int, tileZ: Int) {
        checkScope()
        if (closed) return
        val key = tileKey(tileX, tileZ)
        // The batch for this tile is abandoned along with its preparation, so no chunk from the
        // dropped tile is committed.
        if (activeBatch?.key == key) {
            activeBatch = null
            cancelPreparation()
        }
        knownTiles.remove(key)?.forEach { position -> if (position in terrain) pendingDrops.add(position) }
    }

    /**
     * Repeated calls return early. Chunks are dropped and light flushed before the sets are
     * cleared and method_23784 runs.
     */
    override fun close() {
        checkScope()
        if (closed) return
        cancelPreparation()
        activeBatch = null
        knownTiles.clear()
        for (position in loaded.toLongArray()) dropChunk(position)
        method_2935().method_12130().method_15516()
        lightReady.clear(); pendingGuards.clear(); pendingDrops.clear()
        neighbors.clear(); terrainRevisions.clear()
        method_23784()
        closed = true
    }

    private fun dropChunk(position: Long) {
        // Returns early for positions that are not loaded, so duplicate drops cost nothing.
        if (!loaded.remove(position)) return
        terrainRevisions.remove(position)
        // A terrain chunk leaving releases its neighbours' guard claims, and the chunk itself is
        // then reconciled in case it is now needed as a guard.
        if (terrain.remove(position)) neighbors.remove(position).forEach(::reconcileGuard)
        reconcileGuard(position)
        lightReady.remove(position)
        val chunkPos = class_1923(position)
        method_2935().method_2859(chunkPos)
        val light = method_2935().method_12130()
        light.method_15512(chunkPos, false)
        // Block and sky light are cleared for every section. Only sections from method_32891 up to
        // but excluding method_31597 get method_15551(section, true).
        for (sy in light.method_31929() until light.method_31930()) {
            val section = class_4076.method_18681(chunkPos, sy)
            light.method_15558(class_1944.field_9282, section, null)
            light.method_15558(class_1944.field_9284, section, null)
            if (sy < method_32891() || sy >= method_31597()) {
            } else {
                light.method_15551(section, true)
            }
        }
    }

    /**
     * For example, distance 4 gives maxOf(2, 12) + 3 = 15, a square 31 chunks wide around the
     * centre.
     */
    private fun cacheRadius() = maxOf(2, distance + STORAGE_PADDING) + 3
    private fun inRange(position: Long) =
        java.lang.Math.abs(class_1923.method_8325(position) - centerX) <= cacheRadius() &&
            java.lang.Math.abs(class_1923.method_8332(position) - centerZ) <= cacheRadius()
    private fun tileKey(x: Int, z: Int) = PortalChunkRing.key(x, z)
    /**
     * Widened to Long before squaring; with the centre at (0,0), chunk (3,-4) gives 25.
     */
    private fun distanceSquared(position: Long): Long {
        val dx = class_1923.method_8325(position).toLong() - centerX
        val dz = class_1923.method_8332(position).toLong() - centerZ
        return dx * dx + dz * dz
    }

    // Reflective bridge telling Sodium's chunk tracker that a chunk's light is ready.
    private class SodiumLightReady(
        private val tracker: Any,
        private val added: Method,
    ) {
        /**
         * Calls the tracker's onChunkStatusAdded with the chunk coordinates and the value 2.
         */
        fun ready(x: Int, z: Int) {
            added(tracker, x, z, 2)
        }

        companion object {
            /**
             * Looked up once per level. The holder method is invoked on the level itself, so the
             * level must be an instance of that holder class when Sodium is loaded.
             */
            fun create(level: class_638): SodiumLightReady? {
                if (!FabricLoader.getInstance().isModLoaded("sodium")) return null
                val holder = Class.forName("net.caffeinemc.mods.sodium.client.render.chunk.map.ChunkTrackerHolder")
                val tracker = holder.getMethod("sodium\$getTracker").invoke(level)
                return SodiumLightReady(
                    tracker,
                    tracker.javaClass.getMethod(
                        "onChunkStatusAdded",
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                    ),
                )
            }
        }
    }

    /**
     * Every public mutator starts here, so all state changes happen on the render thread inside an
     * active preview scene.
     */
    private fun checkScope() {
        RenderSystem.assertOnRenderThread()
        check(PortalSceneContext.isActive()) {
            "Cached portal level mutation requires a preview scene scope"
        }
    }

    companion object {
        private const val STORAGE_PADDING = 8
        /**
         * Throws when the client has no live connection.
         */
        private fun requireConnection() = checkNotNull(class_310.method_1551().method_1562()) {
            "A live connection is required for portal registries"
        }

        /**
         * Resolution order: the cached type for this server and dimension, then the live level's
         * own type when both server and dimension match, then the registry entry of that name; if
         * none matches, it throws.
         */
        internal fun resolveDimensionType(
            live: class_638,
            target: UltraPortalEndpoint,
        ): class_6880<class_2874> {
            BobbyPortalCache.cachedDimensionType(target.server, target.dimension)?.let {
                return class_6880.method_40223(it)
            }
            val location = class_2960.method_60654(target.dimension)
            // The server name is compared without regard to case, while the dimension must match
            // the live level's exactly.
            if (
                target.server.equals(BobbyPortalCache.serverIdentity(), ignoreCase = true) &&
                live.method_27983().method_29177() == location
            ) return live.method_40134()
            return live.method_30349().method_30530(class_7924.field_41241)
                .method_40264(class_5321.method_29179(class_7924.field_41241, location))
                .orElseThrow {
                    IllegalArgumentException(
                        "No visited or registered dimension type for cached portal ${target.server}/${target.dimension}"
                    )
                }
        }
    }
}

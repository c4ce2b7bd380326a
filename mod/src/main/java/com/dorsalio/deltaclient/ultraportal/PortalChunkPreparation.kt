/*
 * Builds a client chunk off the render thread from a spec and an optional cached region, producing
 * serialized section bytes, a heightmap tag, light arrays and emptiness flags. submit runs prepare
 * on a two-thread pool gated by a two-permit semaphore, and callers get null instead of waiting.
 * Each Job carries the future its owner waits on and a cancellation flag that the worker checks
 * between steps.
 */
package com.dorsalio.deltaclient.ultraportal

import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.ultraportal.bobby.CachedPortalRegion

import io.netty.buffer.Unpooled

import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.Semaphore
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import net.minecraft.class_1923
import net.minecraft.class_1944
import net.minecraft.class_1959
import net.minecraft.class_2378
import net.minecraft.class_2487
import net.minecraft.class_2540
import net.minecraft.class_2804
import net.minecraft.class_2826
import net.minecraft.class_2839
import net.minecraft.class_2843
import net.minecraft.class_4296
import net.minecraft.class_5539
import net.minecraft.class_8528

internal object PortalChunkPreparation {
    /**
     * revision is copied unchanged into the Result, so the caller can match a result to its
     * request.
     */
    data class Spec(
        val position: Long,
        val revision: Long,
        val minY: Int,
        val height: Int,
        val biomes: class_2378<class_1959>,
        val mask: PortalPreviewMask,
        val halfSpace: PortalHalfSpace,
        val hasSkyLight: Boolean,
    )

    class Result(
        val position: Long,
        val revision: Long,
        val minY: Int,
        val height: Int,
        val packet: ByteArray,
        val heightmaps: class_2487,
        val skySources: class_8528,
        val nonEmpty: BooleanArray,
        val minLightSection: Int,
        val blockLight: Array<class_2804>,
        val skyLight: Array<class_2804>?,
        val workerNanos: Long,
    )

    /**
     * The permit returns exactly once, after whichever of finished and release runs last; the
     * compareAndSet on released covers the case where both threads see both flags set.
     */
    class Job {
        val future = CompletableFuture<Result>()
        internal val cancelled = AtomicBoolean()
        private val finished = AtomicBoolean()
        private val relinquished = AtomicBoolean()
        private val released = AtomicBoolean()

        /**
         * Cancelling also relinquishes the job, so no separate release call is needed for the slot
         * to come back.
         */
        fun cancel() {
            cancelled.set(true)
            future.cancel(false)
            release()
        }

        // The slot is returned only once the owner has released the job and its
        // worker task has finished.
        fun release() {
            relinquished.set(true)
            releaseIfFinished()
        }

        internal fun finished() {
            finished.set(true)
            releaseIfFinished()
        }

        private fun releaseIfFinished() {
            if (finished.get() && relinquished.get() && released.compareAndSet(false, true))
                slots.release()
        }
    }

    /**
     * A permit is held until the owner releases its job, even after the worker ends, so the
     * semaphore rather than the queue limits outstanding jobs.
     */
    private val slots = Semaphore(2)
    private val workers = ThreadPoolExecutor(
        2,
        2,
        30,
        TimeUnit.SECONDS,
        ArrayBlockingQueue(2),
        { task -> Thread(task, "delta-portal-prepare").apply { isDaemon = true } },
    ).apply { allowCoreThreadTimeOut(true) }

    fun submit(spec: Spec, region: CachedPortalRegion?): Job? {
        if (!slots.tryAcquire()) return null
        val job = Job()
        try {
            workers.execute {
                try {
                    val result = prepare(spec, region, job.cancelled::get)
                    // A cancelled job's future is already cancelled, so the result is dropped; the
                    // CancellationException from checkCurrent reaches completeExceptionally, which
                    // does nothing to a cancelled future.
                    if (!job.cancelled.get()) job.future.complete(result)
                } catch (failure: Throwable) {
                    job.future.completeExceptionally(failure)
                } finally {
                    job.finished()
                }
            }
        } catch (_: RejectedExecutionException) {
            // The task never ran, so finished is called here to meet both release conditions and
            // give the permit back.
            job.cancel()
            job.finished()
            return null
        }
        return job
    }

    fun prepare(
        spec: Spec,
        region: CachedPortalRegion?,
        cancelled: () -> Boolean = { false },
    ): Result {
        val started = System.nanoTime()
        // Checked before each stage and each section, so a cancelled job stops early by throwing.
        fun checkCurrent() { if (cancelled()) throw CancellationException("Portal preparation cancelled") }
        checkCurrent()
        check(!RenderSystem.isOnRenderThread()) {
            "Portal CPU preparation must run off the render thread"
        }
        // The height range must split into whole sections of 16.
        require(spec.minY % 16 == 0 && spec.height > 0 && spec.height % 16 == 0)

        val cx = class_1923.method_8325(spec.position)
        val cz = class_1923.method_8332(spec.position)
        val worldHeight = class_5539.method_39034(spec.minY, spec.height)
        val dimension = worldHeight.method_32891()
        val sectionCount = worldHeight.method_32890()
        val nonEmptyFlags = BooleanArray(sectionCount)
        val heightmaps = PortalSectionHeights(spec.minY, spec.height)
        val contentSection = class_2826(spec.biomes)
        // Every slot starts as one shared section built from the biome registry, and that instance
        // stays wherever the region has no copy.
        val sections = Array(sectionCount) { contentSection }
        for (offset in sections.indices) {
            checkCurrent()
            val sy = dimension + offset
            val section = region?.copySection(cx, sy, cz) ?: contentSection
            // Only copies from the region are masked, so the shared instance is never changed
            // through one slot and seen in the others.
            if (section != contentSection) {
                spec.mask.applyToSection(section, cx, sy, cz, spec.halfSpace)
            }
            nonEmptyFlags[offset] = !section.method_38292()
            heightmaps.include(section, sy)
            sections[offset] = section
        }
        checkCurrent()
        val chunk = class_2839(
            class_1923(cx, cz),
            class_2843.field_12950,
            sections,
            class_4296(),
            class_4296(),
            worldHeight,
            spec.biomes,
            null,
        )
        // Computed here on the worker thread rather than on the render thread.
        chunk.method_51522()
        checkCurrent()
        // The buffer is released in finally, so a cancellation thrown while writing does not leak
        // it.
        val chunkPacket = class_2540(Unpooled.buffer(32_768))
        val packet = try {
            for (section in sections) {
                checkCurrent()
                section.method_12257(chunkPacket)
            }
            ByteArray(chunkPacket.readableBytes()).also { chunkPacket.method_52952(0, it) }
        } finally {
            chunkPacket.release()
        }

        // Light covers one extra section past each end; for example, a base of -4 with 24 sections
        // gives arrays for sections -5 through 20, 26 in all.
        val minLightSection = dimension - 1
        val lightSectionCount = sections.size + 2
        val blockLight = Array(lightSectionCount) { section ->
            checkCurrent()
            region?.copyLight(
                class_1944.field_9282,
                cx,
                minLightSection + section,
                cz,
            ) ?: class_2804()
        }
        // Sky light arrays exist only when the spec asks for them, and missing cached data falls
        // back to arrays built with 15.
        val skyLight = if (spec.hasSkyLight) {
            Array(lightSectionCount) { section ->
                checkCurrent()
                region?.copyLight(
                    class_1944.field_9284,
                    cx,
                    minLightSection + section,
                    cz,
                ) ?: class_2804(15)
            }
        } else null
        checkCurrent()

        return Result(
            spec.position,
            spec.revision,
            spec.minY,
            spec.height,
            packet,
            heightmaps.tag(),
            chunk.method_12018(),
            nonEmptyFlags,
            minLightSection,
            blockLight,
            skyLight,
            System.nanoTime() - started,
        )
    }
}

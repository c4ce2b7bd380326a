/*
 * Turns species-and-aspects requests into registered portrait textures, answering null until a
 * build has finished. A first lookup through portraitFor records a Pending entry and queues a
 * BuildJob. A later processJobs call drains that queue through buildPortrait, which loads or
 * renders a PNG, downscales it and registers both images. The in-memory key ties an entry to the
 * current resolver instance. The disk file name instead hashes the resolved appearance, so
 * identical art is reused across sessions. The entries map and queue are unsynchronized, and only
 * the disk prune runs on another thread.
 */
package com.dorsalio.deltaclient.xaeromap

import com.cobblemon.mod.common.client.render.SpriteType
import com.cobblemon.mod.common.client.render.VaryingRenderableResolver
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository
import com.dorsalio.deltaclient.DeltaClient
import net.minecraft.class_1011
import net.minecraft.class_1043
import net.minecraft.class_310
import org.lwjgl.opengl.GL11
import org.lwjgl.opengl.GL12
import java.io.File
import java.io.FileInputStream
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

/**
 * Offscreen-rendered portraits keyed by (species, aspects), produced by
 * [OffscreenPortraitRenderer].
 *
 * Two cache tiers:
 *   • in-memory  `key -> Entry` for per-frame lookups.
 *   • versioned on-disk PNG cache of the rendered portraits, reused across
 *     sessions. A 44px downscale is registered next to each full portrait.
 *
 * Builds run on the thread calling [processJobs], at most
 * [MAX_BUILDS_PER_FRAME] per call; further uncached species queue up across calls.
 */
object PokemonPortraitCache {

    /** @property full  the full-size portrait texture.
     *  @property mini  the 44px downscale. */
    data class Portraits(val full: net.minecraft.class_2960, val mini: net.minecraft.class_2960)

    /**
     * Side length the renderer is expected to produce; the downscale below derives its ratio from
     * the actual source width, not from this value.
     */
    const val PORTRAIT_SIZE = 128
    const val MINIMAP_PORTRAIT_SIZE = 44

    /**
     * Appears in the directory name, so raising it moves new writes to a fresh directory and lets
     * the prune delete the older one.
     */
    private const val CACHE_VERSION = 4
    /**
     * 50 MiB, that is 52,428,800 bytes, summed over PNG file lengths in the live directory only.
     */
    private const val MAX_CACHE_BYTES = 50L * 1024 * 1024
    /** Per-frame build budget: further species queue until the next call. */
    private const val MAX_BUILDS_PER_FRAME = 1

    /**
     * Pending marks a key that is already queued, so repeated lookups never queue it twice;
     * nothing in this object resets a Failed entry, so a failed key is not rebuilt.
     */
    private sealed interface Entry {
        data object Pending : Entry
        data object Failed : Entry
        data class Ready(val portraits: Portraits) : Entry
    }

    /**
     * Never shrinks here: every distinct key that was ever looked up keeps its entry.
     */
    private val entries = HashMap<String, Entry>()
    private val buildQueue = ArrayDeque<BuildJob>()
    /**
     * Set before the prune thread starts, so only the first processJobs call launches one.
     */
    private var pruned = false

    private data class BuildJob(val key: String, val speciesId: net.minecraft.class_2960, val aspects: Set<String>)

    private val cacheDir: File get() = File(class_310.method_1551().field_1697, "deltaclient/portrait_cache/v$CACHE_VERSION")

    private class KeyMemo(
        val species: net.minecraft.class_2960,
        val aspects: Set<String>,
        val variations: Any?,
        val key: String,
    )

    /** Memoizes the sorted+joined cache key per owner. Weak keys so a collected
     *  owner drops its memo. */
    private val keyMemos = java.util.WeakHashMap<Any, KeyMemo>()

    /** In-memory cache key: species, sorted aspects and the identity of the
     *  species' variation resolver, so a newly built resolver does not reuse an
     *  old render. */
    fun cacheKey(speciesId: net.minecraft.class_2960, aspects: Set<String>): String {
        val variation = VaryingModelRepository.variations[speciesId]
        /**
         * For example, aspects {shiny, alpha} yield "...|alpha,shiny|<hash>", so insertion order
         * of the set does not change the key.
         */
        return "$speciesId|${aspects.sorted().joinToString(",")}|${System.identityHashCode(variation)}"
    }

    /** Describes the resolved poser, model, texture, layers and profile sprite for
     *  the on-disk key, so differing art never shares one PNG. Yields "none" when
     *  the species has no resolver and "unresolved" if resolving throws. */
    private fun appearanceFingerprint(speciesId: net.minecraft.class_2960, aspects: Set<String>): String = try {
        @Suppress("UNCHECKED_CAST")
        val resolver = VaryingModelRepository.variations[speciesId] as VaryingRenderableResolver?
        if (resolver == null) "none" else {
            // A throwaway state carrying only the aspects, used purely to ask the resolver what it
            // would pick.
            val state = FloatingState().apply { currentAspects = aspects }
            buildString {
                append(resolver.getResolvedPoser(state)).append(';')
                append(resolver.getResolvedModel(state)).append(';')
                append(resolver.getResolvedTexture(state)).append(';')
                for (layer in resolver.getResolvedLayers(state)) {
                    // Relies on the text forms of the resolved objects; a layer without a texture
                    // function appends "null".
                    append(layer.name).append('=').append(layer.texture?.invoke(state)).append(',')
                }
                append(';').append(VaryingModelRepository.getSprite(speciesId, state, SpriteType.PROFILE))
            }
        }
    } catch (e: Throwable) {
        "unresolved"
    }

    /** Ready portrait, or null while one is queued or after its build failed.
     *  Queues a build when missing. The cache key is memoized per [owner] and
     *  only recomputed when species, aspects or the variation resolver change. */
    fun portraitFor(owner: Any, speciesId: net.minecraft.class_2960, aspects: Set<String>): Portraits? {
        // Looked up on every call so that a swapped resolver instance is detected by the identity
        // check below.
        val variations = VaryingModelRepository.variations[speciesId]
        val memo = keyMemos[owner]
        // Rebuild the memo (allocations) only when species/aspects/variations
        // CHANGE — never per call in steady state.
        val m = if (memo == null || memo.variations !== variations ||
            memo.species != speciesId || memo.aspects != aspects
        ) {
            // Stores a copy of the aspects, so a caller that later mutates its own set still
            // forces a rebuild on the next value comparison.
            KeyMemo(speciesId, aspects.toSet(), variations, cacheKey(speciesId, aspects)).also { keyMemos[owner] = it }
        } else memo
        return portraitForKey(m.key, speciesId, aspects)
    }

    /** Same as the owner overload, without key memoization. */
    fun portraitFor(speciesId: net.minecraft.class_2960, aspects: Set<String>): Portraits? =
        portraitForKey(cacheKey(speciesId, aspects), speciesId, aspects)

    private fun portraitForKey(
        key: String,
        speciesId: net.minecraft.class_2960,
        aspects: Set<String>,
    ): Portraits? {
        return when (val e = entries[key]) {
            is Entry.Ready -> e.portraits
            is Entry.Pending, is Entry.Failed -> null
            // The job gets its own copy of the aspects because it may sit in the queue across
            // several frames.
            null -> { entries[key] = Entry.Pending; buildQueue.addLast(BuildJob(key, speciesId, aspects.toSet())); null }
        }
    }

    /**
     * Build at most [MAX_BUILDS_PER_FRAME] queued portraits. The first call also
     * starts a background prune of the disk cache.
     */
    fun processJobs() {
        // The cache directory is resolved here on the calling thread and handed to a daemon
        // thread, so the prune never keeps the process alive.
        if (!pruned) { pruned = true; val d = cacheDir; Thread({ pruneCache(d) }, "delta-portrait-prune").apply { isDaemon = true; start() } }
        var built = 0
        // With the budget at 1, ten new species seen in one frame take ten processJobs calls to
        // become Ready.
        while (buildQueue.isNotEmpty() && built < MAX_BUILDS_PER_FRAME) {
            val job = buildQueue.removeFirst()
            built++
            entries[job.key] = try {
                buildPortrait(job)
            } catch (e: Throwable) {
                DeltaClient.logger.error("Failed to build minimap portrait for ${job.speciesId}", e)
                Entry.Failed
            }
        }
    }

    private fun buildPortrait(job: BuildJob): Entry {
        // Uses the fingerprint rather than the resolver identity, so a rebuilt resolver that
        // resolves to the same art still hits the same PNG.
        val fingerprintKey =
            "${job.speciesId}|${job.aspects.sorted().joinToString(",")}|${appearanceFingerprint(job.speciesId, job.aspects)}"
        val file = File(cacheDir, fileNameFor(fingerprintKey))

        // Disk tier: reuse a previously-rendered PNG (fast path across sessions).
        val source: class_1011 = file.takeIf { it.isFile }?.let { f ->
            runCatching { FileInputStream(f).use { class_1011.method_4309(it) } }
                .onFailure { DeltaClient.logger.warn("Corrupt cached portrait ${f.name}; re-rendering", it); runCatching { f.delete() } }
                .getOrNull()
        } ?: run {
            // Miss: render offscreen and persist the result.
            val rendered = OffscreenPortraitRenderer.render(job.speciesId, job.aspects) ?: return Entry.Failed
            // A write failure is only logged; the rendered image is still registered, and the next
            // session re-renders it.
            runCatching { file.parentFile.mkdirs(); rendered.method_4325(file) }
                .onFailure { DeltaClient.logger.warn("Could not persist minimap portrait ${job.key}", it) }
            rendered
        }

        // Computed from whichever source was chosen, so the mini image always matches the full
        // one.
        val miniImage = areaAverageDownscale(source, MINIMAP_PORTRAIT_SIZE)

        // Texture ids come from the in-memory key, so a new resolver instance registers under a
        // new id instead of overwriting a texture that may still be drawn.
        val baseName = fileNameFor(job.key).removeSuffix(".png")
        val fullId = net.minecraft.class_2960.method_60655("deltaclient", "portraits/$baseName")
        val miniId = net.minecraft.class_2960.method_60655("deltaclient", "portraits/${baseName}_mini")
        registerClamped(fullId, source)
        registerClamped(miniId, miniImage)

        return Entry.Ready(Portraits(full = fullId, mini = miniId))
    }

    /** Registers [image] in the texture manager with CLAMP_TO_EDGE wrapping on
     *  both axes. */
    private fun registerClamped(id: net.minecraft.class_2960, image: class_1011) {
        val tex = class_1043(image)
        class_310.method_1551().field_1764.method_4616(id, tex)
        tex.method_23207()
        // GL texture parameters act on whatever texture is bound to GL_TEXTURE_2D when the call is
        // made, so these must stay after the call on tex above.
        com.mojang.blaze3d.platform.GlStateManager._texParameter(
            GL11.GL_TEXTURE_2D,
            GL11.GL_TEXTURE_WRAP_S,
            GL12.GL_CLAMP_TO_EDGE,
        )
        com.mojang.blaze3d.platform.GlStateManager._texParameter(
            GL11.GL_TEXTURE_2D,
            GL11.GL_TEXTURE_WRAP_T,
            GL12.GL_CLAMP_TO_EDGE,
        )
    }

    /**
     * Coverage-weighted area-average of [source] down to `targetSize`×`targetSize`,
     * weighting each pixel's colour by its alpha. See [compressColor] for how a
     * cell's sums become the output pixel.
     */
    private fun areaAverageDownscale(source: class_1011, targetSize: Int): class_1011 {
        val out = class_1011(targetSize, targetSize, false)
        val sw = source.method_4307(); val sh = source.method_4323()
        // For a 128-pixel source and a target of 44 this is about 2.909, so output column 0 covers
        // source x from 0 to 2.909.
        val scaleX = sw.toDouble() / targetSize
        // Both axes scale by the width ratio.
        val scaleY = scaleX
        // About 8.46 source pixels per output cell in that case; fully opaque coverage sums to
        // this value.
        val totalWeight = scaleX * scaleY
        for (dy in 0 until targetSize) {
            val sy0 = dy * scaleY
            val sy1 = (dy + 1) * scaleY
            for (dx in 0 until targetSize) {
                val sx0 = dx * scaleX
                val sx1 = (dx + 1) * scaleX
                var r = 0.0
                var g = 0.0
                var b = 0.0
                var a = 0.0
                // Starts at the pixel containing the cell's left or top edge; in the loops, a cell
                // ending at 2.909 still takes pixel 2, with weight 0.909.
                var y = floor(sy0).toInt()
                while (y < sy1 && y < sh) {
                    // Fraction of row y inside the cell, for example 0.909 for row 2 of the first
                    // cell and 1.0 for rows wholly inside it.
                    val wy = min(sy1, y + 1.0) - max(sy0, y.toDouble())
                    var x = floor(sx0).toInt()
                    while (x < sx1 && x < sw) {
                        val wx = min(sx1, x + 1.0) - max(sx0, x.toDouble())
                        val weight = wx * wy
                        val c = source.method_4315(x, y)
                        // Alpha is read from the top byte and red from the lowest byte, matching
                        // the packing that compressColor writes back.
                        val ca = ((c ushr 24) and 0xFF) / 255.0
                        // Colour is premultiplied by alpha, so transparent pixels add nothing to
                        // the average.
                        r += ((c) and 0xFF) * ca * weight
                        g += ((c ushr 8) and 0xFF) * ca * weight
                        b += ((c ushr 16) and 0xFF) * ca * weight
                        a += ca * weight
                        x++
                    }
                    y++
                }
                // totalWeight is passed so coverage is measured against a full cell, not against
                // the summed weights.
                out.method_4305(dx, dy, compressColor(r, g, b, a, totalWeight))
            }
        }
        return out
    }

    /** Unpremultiplies a cell's summed colour and packs it as opaque ABGR. Cells
     *  covered less than [EDGE_COVERAGE_THRESHOLD] become fully transparent. */
    private fun compressColor(r: Double, g: Double, b: Double, a: Double, totalWeight: Double): Int {
        // For example, alpha summing to 3.0 over a weight of 8.46 gives 0.355, below 0.4, so the
        // cell turns fully transparent.
        val coverage = a / totalWeight
        if (coverage < EDGE_COVERAGE_THRESHOLD) return 0
        // Dividing by the alpha sum instead of the cell weight undoes the premultiply: one opaque
        // red pixel beside one transparent pixel yields 255 red, not 127.
        val out = a

        val cr = (r / out + 0.5).toInt().coerceIn(0, 255)
        val cg = (g / out + 0.5).toInt().coerceIn(0, 255)
        val cb = (b / out + 0.5).toInt().coerceIn(0, 255)
        // Kept cells are always written fully opaque, so the downscale has hard edges rather than
        // partial alpha.
        return (0xFF shl 24) or (cb shl 16) or (cg shl 8) or cr
    }

    private const val EDGE_COVERAGE_THRESHOLD = 0.4

    /** Deterministic disk name for a cache key: the hex SHA-1 of the key plus
     *  ".png", so restarts reuse the same PNG. */
    private fun fileNameFor(key: String): String {
        // SHA-1 gives 20 bytes, so names are always 40 hex characters plus ".png", whatever the
        // key contains.
        val digest = java.security.MessageDigest.getInstance("SHA-1").digest(key.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) } + ".png"
    }

    /**
     * Keep the cache bounded to [MAX_CACHE_BYTES], deleting the least recently
     * modified PNGs first. Runs off-thread once.
     *
     * Also deletes every other directory next to [liveVersionDir], i.e. the
     * directories of other cache versions.
     */
    private fun pruneCache(liveVersionDir: File) {
        // Any failure while listing or deleting only logs a warning, and the prune is not retried
        // in this session.
        runCatching {
            // Reclaim orphaned version directories (see doc comment).
            liveVersionDir.parentFile?.listFiles()?.forEach { sibling ->
                if (sibling.isDirectory && sibling.name != liveVersionDir.name) sibling.deleteRecursively()
            }
            // Returns when the directory does not exist yet, as on a first run.
            val files = liveVersionDir.listFiles { f -> f.isFile && f.name.endsWith(".png") } ?: return
            var total = files.sumOf { it.length() }
            if (total <= MAX_CACHE_BYTES) return
            // Oldest modification time first. For example, with 60 MiB in total, files are removed
            // oldest-first until the sum is 50 MiB or less.
            for (f in files.sortedBy { it.lastModified() }) {
                if (total <= MAX_CACHE_BYTES) break
                total -= f.length(); f.delete()
            }
        }.onFailure { DeltaClient.logger.warn("Portrait cache prune failed", it) }
    }
}

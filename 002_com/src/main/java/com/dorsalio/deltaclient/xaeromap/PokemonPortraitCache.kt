package com.dorsalio.deltaclient.xaeromap

import com.mojang.blaze3d.platform.GlStateManager
import com.dorsalio.deltaclient.DeltaClient
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import net.minecraft.class_1011
import net.minecraft.class_1043
import net.minecraft.class_1044
import net.minecraft.class_2960
import net.minecraft.class_310
import org.lwjgl.opengl.GL11
import org.lwjgl.opengl.GL12

object PokemonPortraitCache {
    const val PORTRAIT_SIZE = 128
    const val MINIMAP_PORTRAIT_SIZE = 44
    /**
     * Bumping this moves to a new directory; pruneCache deletes sibling version directories.
     */
    private const val CACHE_VERSION = 3
    private const val MAX_CACHE_BYTES = 50L * 1024 * 1024

    /** At most one portrait build per processJobs call; the rest wait in the queue. */
    private const val MAX_BUILDS_PER_FRAME = 1

    private sealed interface Entry {
        data object Pending : Entry
        data class Ready(val portraits: Portraits) : Entry
        data object Failed : Entry
    }

    /**
     * Both sizes of one portrait, registered together before Entry.Ready is
     * handed out.
     */
    data class Portraits(
        val full: class_2960,
        val mini: class_2960,
    )

    private class BuildJob(val key: String, val speciesId: class_2960, val aspects: Set<String>)

    private val entries = HashMap<String, Entry>()
    private val buildQueue = ArrayDeque<BuildJob>()
    private var pruned = false
    private val cacheDir: File get() = File(class_310.method_1551().field_1697, "deltaclient/portrait_cache/v$CACHE_VERSION")

    fun cacheKey(speciesId: class_2960, aspects: Set<String>): String {
        return "$speciesId|${aspects.sorted().joinToString(",")}"
    }

    /**
     * Queue-driven lookup: enqueues a build on first miss and never touches
     * the GPU on the calling frame. Portraits surface on a later call via
     * Entry.Ready, once processJobs has built them.
     */
    fun portraitFor(speciesId: class_2960, aspects: Set<String>): Portraits? {
        val key = cacheKey(speciesId, aspects)
        return when (val entry = entries[key]) {
            is Entry.Ready -> entry.portraits
            Entry.Pending, Entry.Failed -> null
            null -> {
                // Pending is stored before queueing so repeated misses for the same key enqueue
                // only one build.
                entries[key] = Entry.Pending
                // Aspects are copied so later changes to the caller's set cannot alter the queued
                // job.
                buildQueue.addLast(BuildJob(key, speciesId, aspects.toSet()))
                null
            }
        }
    }

    /**
     * Trims the disk cache once (off-thread), then builds at most
     * MAX_BUILDS_PER_FRAME queued portraits.
     */
    fun processJobs() {
        if (!pruned) {
            pruned = true
            val dir = cacheDir
            // The directory is captured here so the prune thread does not read client state.
            Thread({ pruneCache(dir) }, "delta-portrait-prune").apply {
                isDaemon = true
                start()
            }
        }
        var builds = 0
        while (buildQueue.isNotEmpty() && builds < MAX_BUILDS_PER_FRAME) {
            val job = buildQueue.removeFirst()
            builds++
            entries[job.key] = try {
                buildPortrait(job)
            } catch (throwable: Throwable) {
                // A thrown build must not leave the entry Pending forever,
                // and must not stall the rest of the queue.
                DeltaClient.getLogger().error("Failed to build minimap portrait for ${job.speciesId}", throwable)
                Entry.Failed
            }
        }
    }

    private fun buildPortrait(job: BuildJob): Entry {
        val file = File(cacheDir, fileNameFor(job.key))
        val cached: class_1011? = if (file.isFile) {
            // A cached image is used as is; a file that fails to decode is deleted so the next
            // build renders afresh.
            runCatching { FileInputStream(file).use { class_1011.method_4309(it) } }
                .onFailure { failure ->
                    // Unreadable cache file: delete it and re-render.
                    DeltaClient.getLogger().warn("Corrupt cached portrait ${file.name}; re-rendering", failure)
                    runCatching { file.delete() }
                }
                .getOrNull()
        } else {
            null
        }
        val fullImage = cached
            ?: OffscreenPortraitRenderer.render(job.speciesId, job.aspects)
                ?.also { rendered ->
                    runCatching {
                        file.parentFile.mkdirs()
                        rendered.method_4325(file)
                    }.onFailure { failure ->
                        DeltaClient.getLogger().warn("Could not persist minimap portrait ${job.key}", failure)
                    }
                }
            ?: return Entry.Failed
        val miniImage = areaAverageDownscale(fullImage, MINIMAP_PORTRAIT_SIZE)
        // Texture ids come from the SHA-1 name, so they stay valid identifier paths whatever the
        // species id or aspects contain.
        val baseName = fileNameFor(job.key).removeSuffix(".png")
        val full = class_2960.method_60655("deltaclient", "portraits/$baseName")
        val mini = class_2960.method_60655("deltaclient", "portraits/${baseName}_mini")
        registerClamped(full, fullImage)
        registerClamped(mini, miniImage)
        return Entry.Ready(Portraits(full = full, mini = mini))
    }

    /**
     * Registers the image as a texture with the texture manager and clamps
     * its wrapping to the edge on both axes.
     */
    private fun registerClamped(id: class_2960, image: class_1011) {
        val texture: class_1044 = class_1043(image)
        class_310.method_1551().field_1764.method_4616(id, texture)
        // The wrap parameters below act on the currently bound texture, so this call must come
        // first.
        texture.method_23207() // make sure the GL texture name is allocated
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE)
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE)
    }

    /**
     * Pre-multiplies alpha while averaging (so the transparent border
     * doesn't fringe dark), then un-pre-multiplies. Destinations whose
     * covered area is sparser than EDGE_COVERAGE_THRESHOLD go fully
     * transparent instead.
     */
    private const val EDGE_COVERAGE_THRESHOLD = 0.40

    private fun areaAverageDownscale(source: class_1011, targetSize: Int): class_1011 {
        val result = class_1011(targetSize, targetSize, false)
        // Scale uses width only, so the source is assumed square; rows are bounded separately by
        // its height.
        val scale = source.method_4307().toDouble() / targetSize

        for (outY in 0 until targetSize) {
            val y0 = outY * scale
            val y1 = (outY + 1) * scale
            for (outX in 0 until targetSize) {
                val x0 = outX * scale
                val x1 = (outX + 1) * scale
                var red = 0.0
                var green = 0.0
                var blue = 0.0
                var alphaAccum = 0.0

                // Outer loop walks source rows despite the px name, and the inner loop walks
                // columns as py; weights are the fractional overlap of each source pixel with the
                // destination cell.
                var px = floor(y0).toInt()
                while (px < y1 && px < source.method_4323()) {
                    // Edge rows count only their covered fraction, e.g. y0 = 2.91 gives the row at
                    // 2 a weight of 0.09.
                    val yWeight = min(y1, (px + 1).toDouble()) - max(y0, px.toDouble())
                    var py = floor(x0).toInt()
                    while (py < x1 && py < source.method_4307()) {
                        val weight = yWeight * (min(x1, (py + 1).toDouble()) - max(x0, py.toDouble()))
                        val pixel = source.method_4315(py, px)
                        val a = ((pixel ushr 24) and 0xff) / 255.0
                        // Channels are unpacked with red in the low byte and blue at bits 16, and
                        // packed back the same way below.
                        red += (pixel and 0xff) * a * weight
                        green += ((pixel ushr 8) and 0xff) * a * weight
                        blue += ((pixel ushr 16) and 0xff) * a * weight
                        alphaAccum += a * weight
                        py++
                    }
                    px++
                }

                // alphaAccum is the covered alpha area in source pixels; dividing by scale squared
                // gives mean opacity of the cell, e.g. 128/44 ≈ 2.91, so a cell spans about 8.5
                // source pixels and needs about 3.4 pixels' worth of alpha to survive.
                val outArgb = if (alphaAccum / (scale * scale) < EDGE_COVERAGE_THRESHOLD) {
                    0 // too sparse: fully transparent
                } else {
                    // Dividing by alphaAccum undoes the pre-multiplication; the else branch
                    // guarantees alphaAccum is above zero, so no divide by zero.
                    val finalR = (red / alphaAccum + 0.5).toInt().coerceIn(0, 255)
                    val finalG = (green / alphaAccum + 0.5).toInt().coerceIn(0, 255)
                    val finalB = (blue / alphaAccum + 0.5).toInt().coerceIn(0, 255)
                    (0xff shl 24) or (finalB shl 16) or (finalG shl 8) or finalR
                }
                result.method_4305(outX, outY, outArgb)
            }
        }
        return result
    }

    private fun fileNameFor(key: String): String {
        // Hashing keeps file names fixed length and free of the separator characters used in the
        // key.
        val digest = MessageDigest.getInstance("SHA-1").digest(key.toByteArray())
        return digest.joinToString("") { "%02x".format(it) } + ".png"
    }

    /**
     * Returns early when the cache directory has no files yet. Disk-only,
     * since it runs on its own thread.
     */
    private fun pruneCache(dir: File) {
        runCatching {
            // Removes older version directories; never touches the live dir itself.
            dir.parentFile?.listFiles()?.forEach { sibling ->
                if (sibling.isDirectory && sibling.name != dir.name) {
                    sibling.deleteRecursively()
                }
            }
            // A missing or unlistable directory returns null, which ends the prune.
            val files = dir.listFiles { file -> file.isFile && file.name.endsWith(".png") } ?: return
            var totalBytes = files.sumOf { it.length() }
            if (totalBytes <= MAX_CACHE_BYTES) return

            // Oldest modified files go first until the total is back within MAX_CACHE_BYTES.
            for (file in files.sortedBy { it.lastModified() }) {
                if (totalBytes <= MAX_CACHE_BYTES) break
                totalBytes -= file.length()
                file.delete()
            }
        }.onFailure {
            DeltaClient.getLogger().warn("Portrait cache prune failed", it)
        }
    }
}

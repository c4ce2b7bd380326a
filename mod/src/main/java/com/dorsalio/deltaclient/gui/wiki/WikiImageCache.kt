package com.dorsalio.deltaclient.gui.wiki

import com.dorsalio.deltaclient.util.assetResource
import net.minecraft.class_1011
import net.minecraft.class_1043
import net.minecraft.class_156
import net.minecraft.class_2960
import net.minecraft.class_310
import org.slf4j.LoggerFactory
import java.io.File
import java.io.FileInputStream
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap

/**
 * Resolves wiki-relative image paths (e.g. `gameplay/diamond_pickaxe.png`) to a [class_2960].
 *
 * - Manifest entry present ⇒ a cached blob is decoded+uploaded on demand (async, main-thread upload),
 *   bounded by an LRU VRAM budget; until it is ready a neutral [PLACEHOLDER] is returned.
 * - No manifest entry ⇒ fall back to a bundled asset under `textures/gui/wiki/<path>` when it exists,
 *   else the placeholder.
 */
object WikiImageCache {

    data class Resolved(val texture: class_2960, val width: Int, val height: Int, val ready: Boolean)

    private val logger = LoggerFactory.getLogger("WikiImageCache")
    private val PLACEHOLDER = assetResource("textures/gui/wiki/loading.png")

    // Default VRAM budget for wiki textures (LRU). Eviction frees the GL texture.
    private const val VRAM_CAP_BYTES = 128L * 1024 * 1024

    /**
     * Volatile makes a manifest set to null by invalidateManifest visible across threads.
     * Concurrent first loads may each read the file, and the last write wins.
     */
    @Volatile private var manifest: WikiManifest? = null

    // sha256 -> registered texture entry; access-ordered for LRU eviction.
    private class Resident(val id: class_2960, val bytes: Long)
    /**
     * Passing true as the third argument makes reads through get() move an entry to the tail. The
     * lookup in resolve is what keeps shown images from eviction.
     */
    private val resident = LinkedHashMap<String, Resident>(32, 0.75f, true)
    private var residentBytes = 0L
    private val loading = HashSet<String>()
    // bundled-asset fallback dimension cache (id -> [w,h]); only found assets are cached
    private val bundledDims = HashMap<class_2960, IntArray>()

    /** Returns a texture handle + nominal size for [logicalPath]. */
    fun resolve(logicalPath: String): Resolved {
        val m = manifestOrLoad()
        val entry = m.images[logicalPath]
        if (entry != null && entry.sha256.isNotBlank()) {
            val cached = resident[entry.sha256]
            if (cached != null) return Resolved(cached.id, entry.w, entry.h, true)
            // not resident yet: kick an async decode→upload if the blob is on disk
            val blob = WikiCachePaths.blob(entry.sha256)
            if (blob != null && blob.isFile) scheduleLoad(entry, blob)
            // Dimensions are clamped to at least 1 so callers can size or divide by the
            // placeholder without getting zero.
            return Resolved(PLACEHOLDER, sane(entry.w), sane(entry.h), false)
        }
        // manifest miss → bundled asset, else placeholder
        val bundled = assetResource("textures/gui/wiki/$logicalPath")
        val dims = bundledDims(bundled)
        return if (dims != null) Resolved(bundled, dims[0], dims[1], true)
        else Resolved(PLACEHOLDER, 16, 9, false)
    }

    /** Begin decoding/uploading [logicalPath] without returning it. Idempotent, never blocks. */
    fun preload(logicalPath: String) {
        val entry = manifestOrLoad().images[logicalPath] ?: return
        // containsKey does not count as an access, so a preload never refreshes LRU order.
        if (entry.sha256.isBlank() || resident.containsKey(entry.sha256)) return
        val blob = WikiCachePaths.blob(entry.sha256) ?: return
        if (blob.isFile) scheduleLoad(entry, blob)
    }

    /** Drop any resident textures. */
    fun evictAll() {
        val tm = class_310.method_1551().field_1764
        for (r in resident.values) runCatching { tm.method_4615(r.id) }
        // Each release is wrapped on its own so one failure doesn't stop the rest from being
        // freed. The map and byte count are always reset.
        resident.clear(); residentBytes = 0
    }

    /** Re-read the manifest from disk on next access. */
    fun invalidateManifest() { manifest = null }

    private fun manifestOrLoad(): WikiManifest {
        manifest?.let { return it }
        val m = loadManifest()
        manifest = m
        return m
    }

    private fun loadManifest(): WikiManifest {
        val f = WikiCachePaths.manifestFile() ?: return WikiManifest.EMPTY
        if (!f.isFile) return WikiManifest.EMPTY
        // A parse failure falls back to EMPTY. It is cached like a real manifest until it is
        // invalidated.
        return runCatching { WikiManifest.fromJson(f.readText()) }
            .getOrElse { logger.warn("Failed to read wiki image manifest: {}", it.toString()); null }
            ?.also { logger.info("Loaded wiki image manifest v{} ({} images)", it.version, it.images.size) }
            ?: WikiManifest.EMPTY
    }

    private fun scheduleLoad(entry: WikiManifest.Entry, blob: File) {
        // The set stops duplicate decodes while one is in flight. The entry is removed only in the
        // main-thread callback, so a failed decode can be retried on the next resolve.
        if (!loading.add(entry.sha256)) return
        class_156.method_27958().execute {
            val img: class_1011? = runCatching { FileInputStream(blob).use { class_1011.method_4309(it) } }
                .onFailure { logger.warn("Failed to decode {}: {}", blob.name, it.toString()) }
                .getOrNull()
            class_310.method_1551().execute {
                loading.remove(entry.sha256)
                if (img == null) return@execute
                // Another load already registered this hash. The new image is closed so its native
                // memory is not leaked.
                if (resident.containsKey(entry.sha256)) { img.close(); return@execute }
                val id = assetResource("wiki_dyn/${entry.sha256.lowercase()}")
                val ok = runCatching {
                    class_310.method_1551().field_1764.method_4616(id, class_1043(img))
                }.isSuccess
                if (!ok) { img.close(); return@execute }
                // The size is estimated as width × height × 4 bytes (RGBA), so 1024×512 counts as
                // 2 MiB.
                val bytes = img.method_4307().toLong() * img.method_4323() * 4L
                resident[entry.sha256] = Resident(id, bytes)
                residentBytes += bytes
                evictToCap()
            }
        }
    }

    private fun evictToCap() {
        if (residentBytes <= VRAM_CAP_BYTES) return
        val tm = class_310.method_1551().field_1764
        val it = resident.entries.iterator()
        // The map is access-ordered, so iteration starts at the least recently used entry. A
        // single image bigger than the cap evicts everything, including itself.
        while (residentBytes > VRAM_CAP_BYTES && it.hasNext()) {
            val victim = it.next().value
            runCatching { tm.method_4615(victim.id) }
            it.remove(); residentBytes -= victim.bytes
        }
    }

    private fun sane(v: Int): Int = if (v > 0) v else 1

    private fun bundledDims(id: class_2960): IntArray? {
        bundledDims[id]?.let { return it }
        val dims = runCatching {
            val res = class_310.method_1551().method_1478().method_14486(id).orElse(null)
            val stream = res?.method_14482() ?: return@runCatching null as IntArray?
            stream.use { s ->
                // Read just the PNG header (enough for IHDR w/h) without decoding pixels.
                val header = s.readNBytes(24)
                // In a PNG, the 8-byte signature, the chunk length and "IHDR" come first. Width is
                // at offset 16 and height at 20, so 24 bytes are enough. Shorter streams yield
                // null.
                if (header.size >= 24) {
                    intArrayOf(readBigEndianInt(header, 16), readBigEndianInt(header, 20))
                } else null
            }
        }.getOrNull()
        // Misses are not cached, so an absent asset is looked up again on every call.
        if (dims != null) bundledDims[id] = dims
        return dims
    }

    /**
     * Masking with 0xFF stops sign extension of bytes ≥ 0x80 from corrupting the higher bits.
     */
    private fun readBigEndianInt(h: ByteArray, o: Int): Int =
        ((h[o].toInt() and 0xFF) shl 24) or ((h[o + 1].toInt() and 0xFF) shl 16) or
            ((h[o + 2].toInt() and 0xFF) shl 8) or (h[o + 3].toInt() and 0xFF)
}

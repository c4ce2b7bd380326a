package com.dorsalio.deltaclient.skin

import com.dorsalio.deltaclient.util.assetResource
import net.minecraft.class_1011
import net.minecraft.class_1043
import net.minecraft.class_156
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_8685
import org.slf4j.LoggerFactory
import java.io.File
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.security.MessageDigest
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Single source of truth for on-demand skins, so a skin decodes once and is shared.
 *
 * Two caches:
 *  - a persistent DISK cache (content-addressed, SHA-256 verified) so a skin is normally
 *    downloaded only once, even across restarts;
 *  - a managed GPU (VRAM) cache that evicts LRU past a hard byte cap, unregistering evicted
 *    textures so GPU memory stays bounded no matter how many skins the session has seen.
 *
 * In-flight loads coalesce and failures get a short cooldown, so a transient miss eventually
 * recovers.
 */
object SkinBlobCache {
    private val logger = LoggerFactory.getLogger("SkinBlobCache")

    private const val DEFAULT_BASE_URL = "https://skins-cdn.example/skins/"
    /**
     * Environment variable wins over the system property, which wins over the built-in default;
     * the hash and ".png" are appended directly, so the base must end with a slash.
     */
    private val baseUrl: String =
        System.getenv("DELTACLIENT_SKIN_CDN_URL")
            ?: System.getProperty("deltaclient.skinCdnUrl")
            ?: DEFAULT_BASE_URL

    private const val MAX_RETRIES = 3
    private const val FAIL_BACKOFF_MS = 30_000L

    /** Hard cap on resident GPU memory for dynamic skins. */
    private const val VRAM_CAP_BYTES = 32L * 1024 * 1024

    /** Disk pruning cap; a pruned skin is just re-downloaded later. */
    private const val DISK_CAP_BYTES = 128L * 1024 * 1024

    private val http =
        HttpClient
            .newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build()
    /**
     * Daemon threads so pending downloads never keep the JVM alive on exit.
     */
    private val pool =
        Executors.newFixedThreadPool(4) { r ->
            Thread(r, "skin-dl").apply { isDaemon = true }
        }

    private class Resident(
        val skin: class_8685,
        val id: class_2960,
        val bytes: Long,
    )

    /** Textures currently registered with the texture manager, access-ordered for LRU eviction. */
    private val resident = LinkedHashMap<String, Resident>(32, 0.75f, true)
    /**
     * Sum of Resident.bytes for every entry in resident; updated only on the main thread together
     * with the map.
     */
    private var residentBytes = 0L

    /** Hashes currently being loaded (coalesces concurrent asks). */
    private val pending = HashMap<String, CompletableFuture<class_8685?>>()

    /** Hashes in failure cooldown (hash to earliest retry time). */
    private val cooldownUntil = HashMap<String, Long>()

    private val prunedThisSession = AtomicBoolean(false)

    /**
     * Non-blocking lookup (main thread). Returns the skin if resident now; otherwise kicks off a
     * background load and returns null.
     */
    fun resolve(
        hash: String,
        model: class_8685.class_7920,
    ): class_8685? {
        resident[hash]?.let { return it.skin }
        startLoad(hash, model)
        return null
    }

    /**
     * Future-based load. Null means the skin could not be obtained.
     */
    fun load(
        hash: String,
        model: class_8685.class_7920,
    ): CompletableFuture<class_8685?> {
        val out = CompletableFuture<class_8685?>()
        // The maps are plain HashMaps touched only on the main thread, so lookup and startLoad are
        // hopped there even though callers may be elsewhere.
        class_310.method_1551().execute {
            val hit = resident[hash]
            if (hit != null) {
                out.complete(hit.skin)
                return@execute
            }
            val fut = startLoad(hash, model)
            fut.whenComplete { sk, _ -> out.complete(sk) }
        }
        return out
    }

    /** One-shot, best-effort prune of the disk cache. */
    fun pruneDiskOnce() {
        if (!prunedThisSession.compareAndSet(false, true)) return
        pool.execute { runCatching { SkinCachePaths.pruneToCap(DISK_CAP_BYTES) } }
    }

    private fun startLoad(
        hash: String,
        model: class_8685.class_7920,
    ): CompletableFuture<class_8685?> {
        resident[hash]?.let { return CompletableFuture.completedFuture(it.skin) }
        // Coalescing: a second ask for a hash already in flight shares the same future instead of
        // downloading again.
        pending[hash]?.let { return it }
        val until = cooldownUntil[hash]
        // During cooldown the answer is an immediate null; after FAIL_BACKOFF_MS (30 s) the next
        // ask retries.
        if (until != null && class_156.method_658() < until) return CompletableFuture.completedFuture(null)

        val fut = CompletableFuture<class_8685?>()
        pending[hash] = fut
        pool.execute {
            // Disk and network work stays on the pool; any failure becomes a null image here.
            val img = runCatching { fetchAndDecode(hash) }.onFailure { e -> logger.warn("Skin {} load failed: {}", hash, e.toString()) }.getOrNull()
            // Registration and map updates must run on the main thread, so the result is handed
            // back there.
            class_310.method_1551().execute { finishLoad(hash, model, img, fut) }
        }
        return fut
    }

    private fun finishLoad(
        hash: String,
        model: class_8685.class_7920,
        image: class_1011?,
        fut: CompletableFuture<class_8685?>,
    ) {
        // Removed first so a later ask after failure or eviction starts a fresh load.
        pending.remove(hash)
        if (image == null) {
            cooldownUntil[hash] = class_156.method_658() + FAIL_BACKOFF_MS
            fut.complete(null)
            return
        }
        // Raced another completion that already registered this hash.
        resident[hash]?.let {
            image.close()
            fut.complete(it.skin)
            return
        }
        // Texture id is per hash, so two completions for one hash would collide; the resident
        // check above prevents that.
        val id = assetResource("skin_dyn/$hash")
        val ok = runCatching { class_310.method_1551().field_1764.method_4616(id, class_1043(image)) }.isSuccess
        if (!ok) {
            image.close()
            cooldownUntil[hash] = class_156.method_658() + FAIL_BACKOFF_MS
            fut.complete(null)
            return
        }
        val skin = class_8685(id, null, null, null, model, true)
        // Estimated as RGBA at 4 bytes per pixel, e.g. 64x64 gives 16384 bytes.
        val bytes = image.method_4307().toLong() * image.method_4323().toLong() * 4L
        resident[hash] = Resident(skin, id, bytes)
        residentBytes += bytes
        cooldownUntil.remove(hash)
        // Evicts only after the new entry is in, and the new entry is most recent, so it is the
        // last candidate removed.
        evictToCap()
        fut.complete(skin)
    }

    /** Disk hit, else a SHA-verified download; always returns a decoded image. */
    private fun fetchAndDecode(hash: String): class_1011 {
        val blob = SkinCachePaths.blob(hash) ?: error("no skin cache dir")
        // A blob only reaches this path after its SHA-256 matched, so an existing file is used
        // without re-hashing.
        if (!blob.isFile) download(hash, blob)
        return blob.inputStream().use { class_1011.method_4309(it) }
    }

    private fun download(
        hash: String,
        dest: File,
    ) {
        val tmp0 = SkinCachePaths.tmpDir() ?: error("no skin tmp dir")
        val url = baseUrl + hash + ".png"
        for (attempt in 1..MAX_RETRIES) {
            // A distinct temp name per attempt keeps a half-written earlier attempt from being
            // mistaken for this one.
            val tmp = File(tmp0, "$hash.$attempt.part")
            try {
                val resp =
                    http.send(
                        HttpRequest.newBuilder(URI.create(url)).GET().timeout(Duration.ofSeconds(20)).build(),
                        HttpResponse.BodyHandlers.ofFile(tmp.toPath()),
                    )
                if (resp.statusCode() == 200) {
                    if (sha256(tmp) == hash) {
                        // Bump mtime so disk-LRU pruning keeps hot skins.
                        tmp.setLastModified(System.currentTimeMillis())
                        // If another download already placed dest, this one counts as success; the
                        // finally block still deletes tmp.
                        if (dest.isFile || tmp.renameTo(dest)) return
                        logger.warn("Could not move skin {} into place", dest.name)
                    } else {
                        logger.warn("Skin hash mismatch for {}", url)
                    }
                } else {
                    logger.warn("Skin download {} -> HTTP {}", url, resp.statusCode())
                }
            } catch (t: Throwable) {
                logger.warn("Skin download attempt {} for {} failed: {}", attempt, url, t.toString())
            } finally {
                tmp.delete()
            }
            // Linear backoff between attempts: 300 ms, then 600 ms.
            if (attempt < MAX_RETRIES) runCatching { Thread.sleep(300L * attempt) }
        }
        error("could not download skin $hash")
    }

    /** Unregister LRU dynamic textures until resident bytes are under the cap. */
    private fun evictToCap() {
        // Access order makes iteration start at the least recently used entry.
        if (residentBytes <= VRAM_CAP_BYTES) return
        val tm = class_310.method_1551().field_1764
        val it = resident.iterator()
        while (residentBytes > VRAM_CAP_BYTES && it.hasNext()) {
            val victim = it.next().value
            // Unregistering frees the GPU texture; failures are ignored so accounting still
            // shrinks.
            runCatching { tm.method_4615(victim.id) } // closes the dynamic texture
            it.remove()
            residentBytes -= victim.bytes
        }
    }

    private fun sha256(file: File): String {
        val md = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { s ->
            val buf = ByteArray(65_536)
            while (true) {
                val n = s.read(buf)
                if (n < 0) break
                md.update(buf, 0, n)
            }
        }
        // Lowercase hex, so the hash passed in must be lowercase hex to ever match.
        return md.digest().joinToString("") { "%02x".format(it) }
    }
}

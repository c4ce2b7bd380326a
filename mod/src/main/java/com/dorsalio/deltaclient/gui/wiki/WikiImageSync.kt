package com.dorsalio.deltaclient.gui.wiki

import com.google.gson.Gson
import net.minecraft.class_310
import org.slf4j.LoggerFactory
import java.io.File
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.security.MessageDigest
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Mirrors the wiki's image set from the CDN into the local
 * content-addressed cache. Runs off the render thread on a daemon thread.
 */
object WikiImageSync {
    private val logger = LoggerFactory.getLogger("WikiImageSync")
    private val gson = Gson()

    /**
     * The environment variable takes precedence over the system property, which takes precedence
     * over the built-in default.
     */
    private val manifestUrl: String =
        System.getenv("DELTACLIENT_WIKI_MANIFEST_URL")
            ?: System.getProperty("deltaclient.wikiManifestUrl")
            ?: DEFAULT_MANIFEST_URL

    private const val DEFAULT_MANIFEST_URL =
        "https://wikicdn.example/manifest.json"
    private const val MAX_CONCURRENT = 5
    private const val MAX_RETRIES = 3
    private val SHA256_HEX = Regex("^[0-9a-fA-F]{64}$")

    /** Blob names are hex SHA-256 digests; anything else is not a cache key. */
    private fun isSha256Hex(value: String): Boolean = SHA256_HEX.matches(value)

    private val http: HttpClient = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(10))
        .followRedirects(HttpClient.Redirect.NORMAL)
        .build()

    private val running = AtomicBoolean(false)

    /** Last manifest ETag we saw, for a cheap conditional re-fetch. */
    @Volatile private var lastEtag: String? = null

    fun syncInBackground() {
        // Only one sync runs at a time; the flag is cleared in finally, so a failed run never
        // blocks later triggers.
        if (!running.compareAndSet(false, true)) {
            logger.info("Wiki image sync already running; skipped duplicate trigger")
            return
        }
        // A daemon thread does not keep the JVM alive if the client exits mid-sync.
        Thread({
            try { sync() } catch (t: Throwable) {
                logger.warn("Wiki image sync failed: {}", t.toString())
            } finally { running.set(false) }
        }, "wiki-image-sync").apply { isDaemon = true }.start()
    }

    private fun sync() {
        val cacheDir = WikiCachePaths.dir()
        logger.info(
            "Wiki image sync starting: manifest={}, cache={}",
            manifestUrl,
            cacheDir?.absolutePath ?: "UNRESOLVED",
        )

        if (cacheDir == null) {
            logger.warn("No app-data cache dir; skipping wiki image sync")
            return
        }

        val manifest = fetchManifest() ?: return

        // Entries whose sha256 is not 64 hex characters are dropped here, so they are neither
        // downloaded nor kept by GC.
        val uniqueEntries = manifest.images.values
            .filter { isSha256Hex(it.sha256) }
            // Same image can be referenced by many names; store it once.
            .distinctBy { it.sha256 }
        val missing = uniqueEntries.filter { e ->
            WikiCachePaths.blob(e.sha256)?.isFile != true
        }

        logger.info(
            "Wiki image sync: manifest v{}, {} images ({} unique), {} to download",
            manifest.version,
            manifest.images.size,
            uniqueEntries.size,
            missing.size,
        )

        // downloadAll is skipped when nothing is missing, which also avoids creating a thread pool
        // for no work.
        val downloaded = if (missing.isEmpty()) 0 else downloadAll(manifest, missing)
        if (downloaded < missing.size) lastEtag = null

        writeManifest(manifest)

        // Cache changed under us: rebuild the manifest index and drop any
        // textures held in-process (they'd now be stale/missing).
        class_310.method_1551().execute {
            WikiImageCache.invalidateManifest()
            WikiImageCache.evictAll()
        }

        // GC runs after the manifest is written, against every valid unique hash. A blob still
        // referenced by the new manifest is never removed, even if its download failed.
        val removed = gcOrphans(uniqueEntries.map { it.sha256 }.toHashSet())
        logger.info(
            "Wiki image sync complete: downloaded {}/{}, gc removed {}",
            downloaded,
            missing.size,
            removed,
        )
    }

    private fun fetchManifest(): WikiManifest? {
        return try {
            val builder = HttpRequest.newBuilder(URI.create(manifestUrl))
                .GET()
                .timeout(Duration.ofSeconds(15))
            lastEtag?.let { builder.header("If-None-Match", it) }

            val resp = http.send(builder.build(), HttpResponse.BodyHandlers.ofString())
            when (resp.statusCode()) {
                200 -> {
                    // The ETag is stored before the body is parsed, so a malformed 200 still
                    // records it for the next conditional request.
                    resp.headers().firstValue("ETag").ifPresent { lastEtag = it }
                    WikiManifest.fromJson(resp.body()).also {
                        if (it == null) logger.warn("Wiki manifest was malformed JSON")
                    }
                }
                // A 304 returns null, so sync stops before the download, manifest write and GC
                // steps.
                304 -> {
                    // CDN says nothing changed; cache is already current.
                    logger.info("Wiki manifest unchanged (304); cache already current")
                    null
                }
                else -> {
                    logger.warn("Wiki manifest fetch returned HTTP {}", resp.statusCode())
                    null
                }
            }
        } catch (t: Throwable) {
            logger.warn("Wiki manifest fetch failed ({}): {}", manifestUrl, t.toString())
            null
        }
    }

    /** Base URL for `<sha>.png` blobs: manifest-supplied, else next to it. */
    private fun blobBaseUrl(manifest: WikiManifest): String {
        val explicit = manifest.baseUrl.trim()
        if (explicit.isNotEmpty()) {
            // Forces a trailing slash so that "$base<sha>.png" always forms a child path.
            return if (explicit.endsWith("/")) explicit else "$explicit/"
        }
        // Derive from the manifest URL: <...>/manifest.json -> <…>/img/.
        val slash = manifestUrl.lastIndexOf('/')
        val root = if (slash >= 0) manifestUrl.substring(0, slash + 1) else "$manifestUrl/"
        return root + "img/"
    }

    private fun downloadAll(manifest: WikiManifest, missing: List<WikiManifest.Entry>): Int {
        val base = blobBaseUrl(manifest)
        val pool = Executors.newFixedThreadPool(MAX_CONCURRENT) { r ->
            Thread(r, "wiki-image-dl").apply { isDaemon = true }
        }
        val ok = AtomicInteger(0)
        val latch = CountDownLatch(missing.size)
        try {
            for (entry in missing) {
                pool.execute {
                    try {
                        if (downloadOne(base, entry)) ok.incrementAndGet()
                    } finally {
                        latch.countDown()
                    }
                }
            }
            // Every task counts down in a finally block, so this wait ends even when a download
            // throws; the count equals missing.size, which is never zero here.
            latch.await()
        } finally {
            pool.shutdown()
        }
        return ok.get()
    }

    private fun downloadOne(base: String, entry: WikiManifest.Entry): Boolean {
        if (!isSha256Hex(entry.sha256)) {
            logger.warn("Skipping manifest entry with malformed sha256")
            return false
        }
        // A null blob path means the cache location cannot be resolved, so the download counts as
        // a failure.
        val dest = WikiCachePaths.blob(entry.sha256) ?: run {
            logger.warn("Cache blobs dir unresolvable; cannot download {}", entry.sha256)
            return false
        }
        // The blob may have appeared since missing was computed, so it is treated as already
        // cached.
        if (dest.isFile) return true // already cached

        val tmpDir = WikiCachePaths.tmpDir() ?: run {
            logger.warn("Cache tmp dir unresolvable; cannot download {}", entry.sha256)
            return false
        }

        // base must end with "/" (blobBaseUrl guarantees this); sha = raw sha256.
        val url = "$base${entry.sha256}.png"

        for (attempt in 1..MAX_RETRIES) {
            // The attempt number is in the temp name, so a retry never writes into a part file
            // left by an earlier attempt of the same blob.
            val tmp = File(tmpDir, "${entry.sha256}.$attempt.part")
            try {
                val resp = http.send(
                    HttpRequest.newBuilder(URI.create(url))
                        .GET()
                        .timeout(Duration.ofSeconds(30))
                        .build(),
                    HttpResponse.BodyHandlers.ofFile(tmp.toPath()),
                )
                if (resp.statusCode() != 200) {
                    logger.warn("Download {} -> HTTP {}", url, resp.statusCode())
                } else {
                    val actual = sha256(tmp)
                    // The computed digest is lowercase hex, so the comparison ignores case
                    // against the manifest value.
                    if (!actual.equals(entry.sha256, ignoreCase = true)) {
                        logger.warn("Hash mismatch for {} (expected {}, got {})", url, entry.sha256, actual)
                    } else {
                        tmp.setLastModified(System.currentTimeMillis())
                        // The blob may already be in place; otherwise move the
                        // verified temp file there.
                        if (dest.isFile || tmp.renameTo(dest)) return true
                        logger.warn("Could not move {} into place", dest.name)
                    }
                }
            } catch (t: Throwable) {
                logger.warn("Download attempt {} for {} failed: {}", attempt, url, t.toString())
            } finally {
                // No-op after a successful rename (the temp no longer
                // exists); cleans up temps left behind by failures.
                tmp.delete()
            }
            // Linear backoff between attempts.
            if (attempt < MAX_RETRIES) {
                // Waits 300 ms after the first failure and 600 ms after the second; there is no
                // wait after the last attempt.
                runCatching { Thread.sleep(300L * attempt) }
            }
        }
        return false
    }

    private fun writeManifest(manifest: WikiManifest) {
        val target = WikiCachePaths.manifestFile() ?: run {
            logger.warn("Cache dir unresolvable; local manifest not written")
            return
        }
        try {
            val tmp = File(target.parentFile, "manifest.json.tmp")
            tmp.writeText(gson.toJson(manifest))
            // If the first rename fails, the old target is deleted and the rename is tried once
            // more; otherwise the existing manifest is left as it was.
            if (!tmp.renameTo(target) && (!target.delete() || !tmp.renameTo(target))) {
                logger.warn("Could not write manifest to {}", target.absolutePath)
            }
        } catch (t: Throwable) {
            logger.warn("Failed to write local manifest: {}", t.toString())
        }
    }

    /** Remove blobs no longer referenced by the new manifest. Returns count. */
    private fun gcOrphans(keep: Set<String>): Int {
        val blobs = WikiCachePaths.blobsDir() ?: return 0
        var removed = 0
        // Only regular files ending in ".png" are considered; a null listing, for example an
        // unreadable directory, removes nothing.
        blobs.listFiles { f -> f.isFile && f.name.endsWith(".png") }?.forEach { f ->
            val sha = f.name.removeSuffix(".png")
            // A file counts as removed only when the delete actually succeeds.
            if (sha !in keep && f.delete()) removed++
        }
        return removed
    }

    private fun sha256(file: File): String {
        val md = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buf = ByteArray(65536)
            while (true) {
                val n = input.read(buf)
                if (n < 0) break
                md.update(buf, 0, n)
            }
        }
        // Each byte is written as two lowercase hex digits, giving 64 characters in total.
        return md.digest().joinToString("") { "%02x".format(it) }
    }
}

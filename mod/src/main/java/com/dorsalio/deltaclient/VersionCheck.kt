package com.dorsalio.deltaclient

import com.google.gson.Gson
import com.dorsalio.deltaclient.gui.DeltaTitleScreen
import com.dorsalio.deltaclient.gui.versioncheck.VersionCheckScreen

import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.charset.StandardCharsets
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.JvmStatic

import net.minecraft.class_310
import net.minecraft.class_442

import org.slf4j.LoggerFactory

/**
 * Background check against `GET /v1/version-check`.
 *
 * Kicks off on a daemon thread, and when the server reports that an update is
 * required, replaces the title screen with the update wall.
 *
 * Access model:
 *   - `update_required != true` -> normal client flow continues.
 *   - `update_required == true` -> update wall.
 *
 * Fails OPEN: if the API is unreachable we let the player proceed rather than
 * block the client over a network blip.
 */
object VersionCheck {
    private val logger = LoggerFactory.getLogger("VersionCheck")
    private val gson = Gson()

    private const val DEFAULT_API_URL = "https://api.versions.example"
    private const val MAX_RETRIES = 3

    /** Override the API base via env / system property. Trailing slashes are trimmed. */
    private val apiUrl: String =
        (
            System.getenv("DELTACLIENT_API_URL")
                ?: System.getProperty("deltaclient.apiUrl")
                ?: DEFAULT_API_URL
        ).trimEnd('/')

    /** Null until the background check has finished. Read from the GUI/render threads. */
    @Volatile
    var result: VersionCheckResult? = null
        private set

    @JvmStatic
    fun shouldBlockTitle(): Boolean {
        val r = result
        // This stays false until the background check finishes, so the title screen is never
        // blocked while the fetch is in flight or after it failed.
        return r != null && r.updateRequired == true
    }

    /** Kick off the check. Idempotent. */
    fun startInBackground() {
        // The compare-and-set lets only the first caller start the thread; later or concurrent
        // calls return without doing anything.
        if (!started.compareAndSet(false, true)) return
        // A daemon thread cannot keep the JVM alive at shutdown while a request is still pending.
        Thread({
            try {
                check()
            } catch (t: Throwable) {
                // Never let a failing background check take the process down.
                logger.warn("Version check failed: {}", t.toString())
            }
        }, "delta-version-check").apply { isDaemon = true }.start()
    }

    private fun check() {
        // On failure, result stays null, so shouldBlockTitle keeps returning false.
        val r = fetch() ?: return // couldn't reach the API -> fail open
        result = r
        logger.info(
            "Version check: client {} latest {} (behind: {}, update required: {})",
            r.clientVersion,
            r.latestVersion,
            r.updatesBehind,
            r.updateRequired,
        )

        if (r.updateRequired != true) return // normal client flow continues

        // Too outdated -> update wall. Switch to the render thread before
        // touching the current screen; never change it from this daemon thread.
        class_310.method_1551().execute {
            val mc = class_310.method_1551()
            // Only swap in if we're still on a title screen.
            if (mc.field_1755 is DeltaTitleScreen || mc.field_1755 is class_442) {
                mc.method_1507(VersionCheckScreen())
            }
        }
    }

    private fun fetch(): VersionCheckResult? {
        // The version is URL-encoded so characters like '+' or spaces survive as one query value.
        val v = URLEncoder.encode(DeltaClient.version, StandardCharsets.UTF_8)
        val uri = URI.create("$apiUrl/v1/version-check?version=$v")
        repeat(MAX_RETRIES) { attempt ->
            try {
                val resp =
                    http.send(
                        HttpRequest.newBuilder(uri).GET().timeout(Duration.ofSeconds(10)).build(),
                        HttpResponse.BodyHandlers.ofString(),
                    )
                if (resp.statusCode() == 200) {
                    // A literal JSON null body makes this return null, which check() treats like
                    // an unreachable API.
                    return gson.fromJson(resp.body(), VersionCheckResult::class.java)
                }
                logger.warn("Version check returned HTTP {}", resp.statusCode())
            } catch (t: Throwable) {
                logger.warn("Version check attempt {} failed: {}", attempt + 1, t.toString())
            }
            // The backoff waits 300 ms and then 600 ms between the three attempts, and there is no
            // sleep after the last one. Worst case is about 0.9 s of waiting plus the request
            // timeouts.
            if (attempt < MAX_RETRIES - 1) {
                // An interrupt only shortens the wait; the remaining attempts still run.
                runCatching { Thread.sleep(300L * (attempt + 1)) }
            }
        }
        logger.warn("Version check unavailable ({}); not blocking startup", uri)
        return null
    }

    /**
     * This is declared after the methods that use it, but it is initialised when the object loads,
     * before fetch() can run.
     */
    private val http: HttpClient =
        HttpClient
            .newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build()

    /**
     * This is also initialised when the object loads, so it exists before startInBackground reads
     * it.
     */
    private val started = AtomicBoolean(false)
}

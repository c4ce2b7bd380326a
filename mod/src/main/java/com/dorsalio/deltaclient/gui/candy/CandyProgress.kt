package com.dorsalio.deltaclient.gui.candy

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.dorsalio.deltaclient.util.AppData
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.concurrent.atomic.AtomicBoolean
import net.minecraft.class_156
import org.slf4j.LoggerFactory

/**
 * Local, per-level progress for Candy Rush — stars, best score and play counts, kept in
 * `progress.json` inside the app-data `candy` directory (see [AppData]).
 *
 * Disk I/O stays off the interactive path:
 *  - [load] runs once; later calls are no-ops.
 *
 * A finished result persists via [recordResult] → [markDirty] and an immediate [flush]; [tickSave]
 * writes any remaining dirty state once the debounce window ([SAVE_DEBOUNCE_MS]) has passed. Writes
 * happen on a background executor.
 */
object CandyProgress : CandyGame.ProgressAccess {
    private val logger = LoggerFactory.getLogger("CandyProgress")
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()

    private const val CURRENT_VERSION = 1

    /** How long after the last [markDirty] before flushing to disk (coalesces rapid wins). */
    private const val SAVE_DEBOUNCE_MS = 2000L

    class LevelEntry(
        var stars: Int = 0,      // best stars earned
        var bestScore: Int = 0,
        var plays: Int = 0,
        var wins: Int = 0,
    )

    class Data(
        var version: Int = CURRENT_VERSION,
        var levels: MutableMap<String, LevelEntry> = mutableMapOf(),
    )

    var data: Data = Data()
        private set

    private var loaded = false
    private var dirty = false
    private var lastDirtyMs = 0L

    /** Guards a single in-flight disk write. */
    private val saving = AtomicBoolean(false)

    private var warnedNoAppData = false

    // ── ProgressAccess ───────────────────────────────────────────────────────────────────

    override fun bestStars(levelId: Int): Int = data.levels[levelId.toString()]?.stars ?: 0

    override fun bestScore(levelId: Int): Int = data.levels[levelId.toString()]?.bestScore ?: 0

    /**
     * The level the player may start next: level 1 is always open, and each cleared level unlocks
     * the next. Derived directly from recorded levels — nothing stores an "unlocked" flag.
     */
    override fun highestUnlocked(): Int {
        var unlocked = 1
        for (lvl in CandyLevels.LEVELS) {
            // Unlocking follows the LEVELS order, so ids are assumed to run consecutively; a
            // cleared level with id n opens level n + 1.
            if ((data.levels[lvl.id.toString()]?.wins ?: 0) > 0) unlocked = lvl.id + 1
        }
        // Clearing the last level would give size + 1, which is capped back to the final level.
        return unlocked.coerceAtMost(CandyLevels.LEVELS.size)
    }

    override fun recordResult(levelId: Int, score: Int, stars: Int, won: Boolean) {
        load()
        // Entries are keyed by the level id as a string, matching the JSON object keys.
        val entry = data.levels.getOrPut(levelId.toString()) { LevelEntry() }
        entry.plays++
        if (won) {
            entry.wins++
            if (stars > entry.stars) entry.stars = stars
            if (score > entry.bestScore) entry.bestScore = score
        }
        markDirty()
        flush() // write immediately rather than waiting for the debounce
    }

    /** Total stars across every level. */
    fun totalStars(): Int = data.levels.values.sumOf { it.stars }

    /** Maximum attainable stars (every level × 3). */
    fun maxStars(): Int = CandyLevels.LEVELS.size * 3

    // ── Load / save ──────────────────────────────────────────────────────────────────────

    /** Load from disk exactly once (idempotent). A missing or corrupt file yields a fresh [Data]. */
    fun load() {
        if (loaded) return
        // Set before reading, so a missing, corrupt or unresolvable file is not retried on every
        // call.
        loaded = true
        val file = file() ?: return
        if (!file.isFile) return
        try {
            val parsed = gson.fromJson(file.readText(), Data::class.java)
            // A file with a higher version is set aside rather than loaded, so this build never
            // overwrites newer data with fields it does not know.
            if (parsed == null || parsed.version > CURRENT_VERSION) {
                setAsideCorrupt(file, "unreadable or from a newer version")
                return
            }
            // Gson can leave a non-null Kotlin property null when the JSON omits it or holds null,
            // so the map is restored here.
            if (parsed.levels == null) parsed.levels = mutableMapOf()
            data = parsed
        } catch (t: Throwable) {
            setAsideCorrupt(file, t.toString())
        }
    }

    /** Set a bad file aside (so the next save starts clean but nothing is silently destroyed). */
    private fun setAsideCorrupt(file: File, reason: String) {
        logger.warn("Candy progress file could not be read ({}); starting fresh", reason)
        // The timestamp suffix keeps earlier corrupt copies from being overwritten; a failed
        // rename is ignored because data is reset either way.
        runCatching { file.renameTo(File(file.parentFile, "progress.json.corrupt-${System.currentTimeMillis()}")) }
        data = Data()
    }

    private fun markDirty() {
        dirty = true
        lastDirtyMs = class_156.method_658()
    }

    /** Debounced flush — no-op when clean or still in the debounce window. */
    fun tickSave() {
        // Subtracts times from the same clock, so elapsed time is compared, not absolute
        // timestamps.
        if (dirty && class_156.method_658() - lastDirtyMs >= SAVE_DEBOUNCE_MS) flush()
    }

    /** Write [data] to disk on a background thread. */
    fun flush() {
        if (!dirty) return
        val file = file() ?: return
        // Only one write runs at a time; a flush that loses this race returns with dirty still
        // set, so tickSave retries it after the debounce.
        if (!saving.compareAndSet(false, true)) return // a write is already in flight; this edit stays dirty
        // Cleared before the snapshot so edits made while the write runs mark the data dirty again
        // instead of being lost.
        dirty = false
        // Serialized here on the calling thread, so the background task writes a fixed snapshot
        // rather than reading data while it changes.
        val json = gson.toJson(data)
        class_156.method_27958().execute {
            try {
                val tmp = File(file.parentFile, file.name + ".tmp")
                tmp.writeText(json)
                try {
                    // Writing to a sibling temp file and moving it over progress.json means a
                    // crash mid-write leaves the old file intact.
                    Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING)
                } catch (e: Exception) {
                    // Used when the atomic move throws; still replaces the target, but without the
                    // atomic guarantee.
                    Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING)
                }
            } catch (t: Throwable) {
                logger.warn("Could not save candy progress: {}", t.toString())
                // not re-marked dirty; the next edit retries
            } finally {
                // Released on success and on failure, otherwise a single failed write would block
                // every later flush.
                saving.set(false)
            }
        }
    }

    /** `progress.json` in the app-data `candy` directory, or null if no app-data dir could be resolved. */
    private fun file(): File? {
        val dir = AppData.subDir("candy")
        // Warns once per session; callers then skip persistence because the method returns null.
        if (dir == null && !warnedNoAppData) {
            logger.warn("Could not resolve an OS app-data directory; Candy Rush progress won't persist this session")
            warnedNoAppData = true
        }
        return dir?.let { File(it, "progress.json") }
    }
}

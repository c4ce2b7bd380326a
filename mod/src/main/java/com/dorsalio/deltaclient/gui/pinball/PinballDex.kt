package com.dorsalio.deltaclient.gui.pinball

import com.google.gson.GsonBuilder
import com.dorsalio.deltaclient.util.AppData
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.io.readText
import kotlin.io.writeText
import net.minecraft.class_156
import org.slf4j.LoggerFactory

/**
 * Persisted Pinball Dex — the caught-species collection plus lifetime records and the chosen
 * flipper palette. Stored as pretty JSON in `dex.json` inside the app-data `pinball` directory.
 *
 * Best-effort and never-throwing: a missing/unreadable file just means a fresh collection (and
 * the reader sets a corrupt file aside so it can't block saves). Writes are DEBOUNCED — one write
 * a couple seconds after the last change. All writes run on a background executor.
 *
 * This object IS the real [PinballRules.DexAccess].
 */
@Suppress("PropertyName")
object PinballDex : PinballRules.DexAccess {

    private val logger = LoggerFactory.getLogger("PinballDex")
    private val gson = GsonBuilder().setPrettyPrinting().create()

    /** Current [Data.version]. */
    private const val CURRENT_VERSION = 1

    /** Writes are batched: one flush this long after the last dex change. */
    private const val SAVE_DEBOUNCE_MS = 2000L

    const val SAPPHIRE_UNLOCK = 10

    const val GOLDEN_FLIPPERS_UNLOCK = 25

    /** One caught species. */
    class Entry(
        /** Times caught. */
        var count: Int = 0,
        /** Ever caught shiny. */
        var shiny: Boolean = false,
        /** Epoch ms of the FIRST catch. */
        var firstCaughtAt: Long = 0L,
    )

    /** The whole persisted save. */
    class Data(
        var version: Int = CURRENT_VERSION,
        /** Lifetime best score. */
        var highScore: Long = 0,
        /** Games played. */
        var totalGames: Int = 0,
        /** Lifetime catches. */
        var totalCatches: Int = 0,
        /** Lifetime evolutions. */
        var totalEvolutions: Int = 0,
        /** Most catches in one game. */
        var mostCatchesOneGame: Int = 0,
        /** Best score-combo chain ever. */
        var bestComboChain: Int = 0,
        /** The chosen flipper palette — "ruby" or "sapphire". */
        var paletteChoice: String = "ruby",
        /** Species name → entry. */
        var entries: MutableMap<String, Entry> = mutableMapOf(),
    )

    /** The live save, mutated in place by the accessor methods. */
    var data: Data = Data()
        private set

    private var loaded = false

    private var dirty = false

    private var lastDirtyMs = 0L

    private val saving = AtomicBoolean(false)

    private var warnedNoAppData = false

    // ====================================================================
    //  DexAccess — the live implementation the minigame uses
    // ====================================================================

    override fun isCaught(species: String) = species in data.entries

    override fun recordCatch(species: String, shiny: Boolean): Boolean {
        load()
        val existing = data.entries[species]
        val firstEver = existing == null
        // firstCaughtAt is stamped only when the entry is created; later catches keep the original
        // time.
        val entry = existing ?: Entry(firstCaughtAt = System.currentTimeMillis()).also {
            data.entries[species] = it
        }
        entry.count++
        if (shiny) entry.shiny = true
        // totalCatches counts every catch including repeats, unlike uniqueCount, which counts
        // species.
        data.totalCatches++
        markDirty()
        return firstEver
    }

    override fun uniqueCount(): Int = data.entries.size

    override fun highScore() = data.highScore

    // ====================================================================
    //  Records
    // ====================================================================

    /** Fold a finished game into the lifetime records. Flushes immediately. */
    fun recordGameOver(score: Long, catches: Int, evolutions: Int, bestChain: Int) {
        load()
        data.totalGames++
        data.totalEvolutions += evolutions
        data.highScore = maxOf(data.highScore, score)
        data.mostCatchesOneGame = maxOf(data.mostCatchesOneGame, catches)
        data.bestComboChain = maxOf(data.bestComboChain, bestChain)
        markDirty()
        // A game-over flushes right away instead of waiting for the debounce, so records survive
        // the client closing soon after.
        flush()
    }

    fun sapphireUnlocked() = uniqueCount() >= SAPPHIRE_UNLOCK
    fun goldenFlippersUnlocked() = uniqueCount() >= GOLDEN_FLIPPERS_UNLOCK
    /**
     * Requires every species in PinballRules.ALL_SPECIES; caught names outside that list also
     * count toward uniqueCount.
     */
    fun shinyCharmUnlocked() = uniqueCount() >= PinballRules.ALL_SPECIES.size
    fun sapphireActive(): Boolean = sapphireUnlocked() && data.paletteChoice == "sapphire"

    /** Flip the palette. No-op (read-side) while Sapphire is locked. */
    fun togglePalette() {
        // This flips even while Sapphire is locked; sapphireActive() ignores the stored choice
        // until the unlock count is reached.
        data.paletteChoice = if (data.paletteChoice == "sapphire") "ruby" else "sapphire"
        markDirty()
    }

    // ====================================================================
    //  Load
    // ====================================================================

    fun load() {
        if (loaded) return
        // Set before reading so a failed or absent file is not retried on every call; the fresh
        // Data stays in use.
        loaded = true
        val f = file() ?: return
        if (!f.isFile) return
        try {
            val parsed = gson.fromJson(f.readText(), Data::class.java)
            // A newer version is treated like corruption: loading it would drop fields this client
            // doesn't know and then overwrite them on the next save.
            if (parsed == null || parsed.version > CURRENT_VERSION) {
                // Corrupt or from a NEWER client — set the file aside instead.
                setAsideCorrupt(f, "unreadable or from a newer version")
                return
            }
            // Gson can leave these null when the JSON lacks them or holds an explicit null,
            // despite the non-null Kotlin types, so they are patched before use.
            if (parsed.entries == null) parsed.entries = mutableMapOf()
            if (parsed.paletteChoice == null) parsed.paletteChoice = "ruby"
            data = parsed
        } catch (t: Throwable) {
            setAsideCorrupt(f, t.toString())
        }
    }

    /** Move a bad save aside so future saves aren't blocked. */
    private fun setAsideCorrupt(f: File, reason: String) {
        logger.warn("Pinball dex file could not be read ({}); starting fresh", reason)
        runCatching {
            // The timestamp suffix keeps earlier set-aside files from being overwritten; a failed
            // rename is ignored and the next save overwrites the bad file anyway.
            f.renameTo(File(f.parentFile, "dex.json.corrupt-${System.currentTimeMillis()}"))
        }
        data = Data()
    }

    // ====================================================================
    //  Save (debounced + async)
    // ====================================================================

    private fun markDirty() {
        dirty = true
        lastDirtyMs = class_156.method_658()
    }

    /** Debounced flush. */
    fun tickSave() {
        // With SAVE_DEBOUNCE_MS = 2000, a change at t=10000 and another at t=11500 push the write
        // to t>=13500, so bursts of catches cost one write.
        if (dirty && class_156.method_658() - lastDirtyMs >= SAVE_DEBOUNCE_MS) flush()
    }

    /**
     * Write the dex in the background NOW (atomic: write temp → move over). Skipped if nothing is
     * dirty or a write is already in flight. A change made mid-write survives because it
     * re-marks `dirty`.
     */
    fun flush() {
        if (!dirty) return
        val f = file() ?: return
        // Only one write may be in flight; a second flush returns with dirty still set, so a later
        // tickSave retries it once the first write clears the flag.
        if (!saving.compareAndSet(false, true)) return
        // Cleared before serializing so any change made while the write runs re-marks dirty and
        // gets its own flush.
        dirty = false // any change from here on re-marks dirty
        // Serialize NOW on the calling thread, while no mutation can race the write —
        // gson.toJson(data) on the background thread could see a half-updated Data.
        val json = gson.toJson(data)
        class_156.method_27958().execute {
            try {
                // Writing to a sibling temp file first means a crash mid-write leaves the old
                // dex.json intact rather than a truncated one.
                val tmp = File(f.parentFile, f.name + ".tmp")
                tmp.writeText(json)
                try {
                    Files.move(
                        tmp.toPath(), f.toPath(),
                        StandardCopyOption.ATOMIC_MOVE,
                        StandardCopyOption.REPLACE_EXISTING,
                    )
                } catch (e: Exception) {
                    // Some filesystems reject ATOMIC_MOVE; this fallback still replaces the file,
                    // just without the atomic guarantee.
                    Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING)
                }
            } catch (t: Throwable) {
                logger.warn("Could not save pinball dex: {}", t.toString())
            } finally {
                // Reset in finally so a failed write never leaves saving stuck at true, which
                // would block every later flush.
                saving.set(false)
            }
        }
    }

    private fun file(): File? {
        val dir = AppData.subDir("pinball")
        // The warning is logged once per session; without a directory every flush returns early
        // and changes stay in memory only.
        if (dir == null && !warnedNoAppData) {
            logger.warn("Could not resolve an OS app-data directory; the Pinball Dex won't persist this session")
            warnedNoAppData = true
        }
        return dir?.let { File(it, "dex.json") }
    }
}

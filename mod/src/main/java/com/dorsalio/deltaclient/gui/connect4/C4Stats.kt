/*
 * Keeps lifetime Connect 4 stats for the local player and saves them as pretty-printed JSON in a
 * per-game app-data folder. Each recording call first loads the file once, then updates the
 * counters and marks them dirty. A save happens right after each round ends, or from tickSave once
 * edits have been idle for the debounce window. Writes run on a background executor, and only one
 * write is in flight at a time.
 */
package com.dorsalio.deltaclient.gui.connect4

import com.google.gson.GsonBuilder
import com.dorsalio.deltaclient.games.connect4.C4Event
import com.dorsalio.deltaclient.util.AppData
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean
import net.minecraft.class_156
import org.slf4j.LoggerFactory

/**
 * Persistent Connect 4 stats under the OS app-data directory
 * (`stats.json`).
 */
object C4Stats {

    /**
     * Default values give a fresh record; Gson fills the fields from the file, and both maps are
     * keyed by opponent id.
     */
    class Data(
        var version: Int = CURRENT_VERSION,
        var wins: Int = 0,
        var losses: Int = 0,
        var draws: Int = 0,
        var streak: Int = 0,
        var bestStreak: Int = 0,
        var roundsPlayed: Int = 0,
        var piecesDropped: Int = 0,
        var fastestWinTurns: Int = 0,
        var doubleLineWins: Int = 0,
        var winsVsTrainer: MutableMap<String, Int> = LinkedHashMap(),
        var gamesVsTrainer: MutableMap<String, Int> = LinkedHashMap()
    )

    var data: Data = Data()
        private set

    /**
     * Set once the first load attempt starts, whether or not a file is read.
     */
    private var loaded = false
    private var dirty = false
    private var lastDirtyMs = 0L

    /**
     * True while a background write is in flight, which blocks a second write from starting.
     */
    private val saving = AtomicBoolean(false)
    private var warnedNoAppData = false

    // ---- recording ----

    /** Only piece drops from the local seat count toward stats. */
    fun recordEvent(event: C4Event, localSeat: Int) {
        // Loading before any change keeps the first edit from replacing saved stats with defaults.
        load()
        when (event) {
            is C4Event.PieceDropped -> if (event.seat == localSeat) {
                data.piecesDropped++
                markDirty()
            }
            else -> { }
        }
    }

    fun recordRoundEnd(
        wonByLocal: Boolean,
        drawn: Boolean,
        turns: Int,
        opponentId: String?,
        multiLine: Boolean
    ) {
        load()
        data.roundsPlayed++
        if (opponentId != null) data.gamesVsTrainer.merge(opponentId, 1, Int::plus)
        // A draw is checked first, so it never counts as a win or loss and leaves the streak
        // unchanged.
        if (drawn) {
            data.draws++
        } else if (wonByLocal) {
            data.wins++
            data.streak++
            if (data.streak > data.bestStreak) data.bestStreak = data.streak
            // Zero means no win yet; for example, a first win in 12 turns stores 12, and a later
            // win in 9 lowers it to 9.
            if (data.fastestWinTurns == 0 || turns < data.fastestWinTurns) data.fastestWinTurns = turns
            if (multiLine) data.doubleLineWins++
            if (opponentId != null) data.winsVsTrainer.merge(opponentId, 1, Int::plus)
        } else {
            data.losses++
            data.streak = 0
        }
        markDirty()
        flush()
    }

    // ---- persistence ----

    fun load() {
        if (loaded) return
        loaded = true
        val file = file() ?: return
        if (!file.isFile) return
        try {
            val parsed = gson.fromJson(file.readText(), Data::class.java)
            if (parsed == null || parsed.version > CURRENT_VERSION) {
                setAsideCorrupt(file, "unreadable or from a newer version")
                return
            }
            // A JSON null for either map would leave the field null despite its type, and later
            // merge calls would then fail.
            if (parsed.winsVsTrainer == null) parsed.winsVsTrainer = LinkedHashMap()
            if (parsed.gamesVsTrainer == null) parsed.gamesVsTrainer = LinkedHashMap()
            data = parsed
        } catch (t: Throwable) {
            setAsideCorrupt(file, t.toString())
        }
    }

    private fun setAsideCorrupt(file: File, reason: String) {
        logger.warn("Connect 4 stats file could not be read ({}); starting fresh", reason)
        runCatching {
            // Keeps the bad file under a timestamped name; a failed rename is ignored, and the
            // fresh data overwrites the file on the next save.
            file.renameTo(File(file.parentFile, "stats.json.corrupt-${System.currentTimeMillis()}"))
        }
        data = Data()
    }

    private fun markDirty() {
        dirty = true
        lastDirtyMs = class_156.method_658()
    }

    fun tickSave() {
        // Debounce: if marked dirty at 10,000 ms, a tick at 11,500 does nothing and a tick at
        // 12,000 saves.
        if (dirty && class_156.method_658() - lastDirtyMs >= SAVE_DEBOUNCE_MS) flush()
    }

    fun flush() {
        if (!dirty) return
        val file = file() ?: return
        // If a write is still running, dirty stays true so a later tick or flush saves again.
        if (!saving.compareAndSet(false, true)) return
        dirty = false
        // Serialized on the calling thread, so the background write uses this moment's values.
        val json = gson.toJson(data)
        class_156.method_27958().execute {
            try {
                // Writing to a temp file first and then moving it means the old file is swapped
                // out in one step; if the atomic move fails, a plain replace is tried.
                val tmp = File(file.parentFile, file.name + ".tmp")
                tmp.writeText(json)
                try {
                    Files.move(
                        tmp.toPath(),
                        file.toPath(),
                        StandardCopyOption.ATOMIC_MOVE,
                        StandardCopyOption.REPLACE_EXISTING
                    )
                } catch (_: Exception) {
                    Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING)
                }
            } catch (t: Throwable) {
                logger.warn("Could not save Connect 4 stats: {}", t.toString())
            } finally {
                saving.set(false)
            }
        }
    }

    /**
     * Returns null when there is no app-data directory, and warns only the first time.
     */
    private fun file(): File? {
        val dir = AppData.subDir("connect4")
        if (dir == null && !warnedNoAppData) {
            logger.warn("Could not resolve an OS app-data directory; Connect 4 stats won't persist this session")
            warnedNoAppData = true
        }
        return dir?.let { File(it, "stats.json") }
    }

    private val logger = LoggerFactory.getLogger("C4Stats")
    private val gson = GsonBuilder().setPrettyPrinting().create()
    private const val CURRENT_VERSION = 1
    private const val SAVE_DEBOUNCE_MS = 2_000L
}

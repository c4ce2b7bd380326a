package com.dorsalio.deltaclient.gui.battleship

import com.google.gson.GsonBuilder
import com.dorsalio.deltaclient.games.battleship.BsEvent
import com.dorsalio.deltaclient.util.AppData
import net.minecraft.class_156
import org.slf4j.LoggerFactory
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Persistent Battleship record, kept as a JSON file in the `battleship`
 * subfolder of the app-data dir (`AppData.subDir("battleship")`).
 *
 * Lazy first-read, main-thread tick debounce, single background write via an
 * `AtomicBoolean` latch, atomic tmp→move.
 */
object BsStats {

    /** Persisted shape. Unknown keys are ignored by GSON on load. */
    class Data(
        var version: Int = CURRENT_VERSION,
        var wins: Int = 0,                 // rounds won by the local seat
        var losses: Int = 0,               // rounds lost
        var streak: Int = 0,               // current win streak
        var bestStreak: Int = 0,
        var roundsPlayed: Int = 0,
        var shotsFired: Int = 0,
        var shotsHit: Int = 0,
        var shipsSunk: Int = 0,
        var shipsLost: Int = 0,            // your ships sunk
        var flawlessWins: Int = 0,         // won with all 5 ships remaining
        var fastestWinTurns: Int = 0,      // lowest turn count in a won round (0 = none yet)
        var winsVsTrainer: MutableMap<String, Int> = mutableMapOf(), // wins per opponent id
    )

    private val logger = LoggerFactory.getLogger("BsStats")
    private val gson = GsonBuilder().setPrettyPrinting().create()
    private const val CURRENT_VERSION = 1
    private const val SAVE_DEBOUNCE_MS = 2000L

    var data: Data = Data()
        private set
    private var loaded = false
    private var dirty = false
    private var lastDirtyMs = 0L
    private val saving = AtomicBoolean(false)
    private var warnedNoAppData = false

    /** Accumulate per-event counters. [localSeat] is the human on this machine. */
    fun recordEvent(event: BsEvent, localSeat: Int) {
        load()
        if (event is BsEvent.ShotResolved) {
            if (event.seat == localSeat) {
                data.shotsFired += 1
                if (event.hit) data.shotsHit += 1
                if (event.sunkShipId >= 0) data.shipsSunk += 1
            } else if (event.sunkShipId >= 0) {
                data.shipsLost += 1
            }
            markDirty()
        }
    }

    /**
     * Record a finished round. [wonByLocal] is whether the local human won;
     * [myShipsRemaining] decides flawless; [opponentId], if not null, gets a
     * per-opponent win tally.
     */
    fun recordRoundEnd(wonByLocal: Boolean, turns: Int, myShipsRemaining: Int, opponentId: String?) {
        load()
        data.roundsPlayed += 1
        if (wonByLocal) {
            data.wins += 1
            data.streak += 1
            if (data.streak > data.bestStreak) data.bestStreak = data.streak
            // Zero means no win yet, so the first win always sets the record; e.g. records 0, then
            // 30, then 24 give 30, then 24.
            if (data.fastestWinTurns == 0 || turns < data.fastestWinTurns) data.fastestWinTurns = turns
            if (myShipsRemaining == 5) data.flawlessWins += 1
            if (opponentId != null) data.winsVsTrainer.merge(opponentId, 1, Int::plus)
        } else {
            data.losses += 1
            data.streak = 0
        }
        markDirty()
        flush() // round end is low-frequency; persist immediately
    }

    fun load() {
        if (loaded) return
        // Set before reading, so a missing or broken file is tried only once per session and later
        // calls keep the in-memory record.
        loaded = true
        val f = file() ?: return
        if (!f.isFile) return
        runCatching {
            val parsed = gson.fromJson(f.readText(), Data::class.java)
            // A file written by a newer version is set aside rather than loaded, so its fields are
            // not dropped by a later save.
            if (parsed == null || parsed.version > CURRENT_VERSION) {
                setAsideCorrupt(f, "unreadable or from a newer version")
                return
            }
            // GSON fills fields reflectively, so a file without this key can leave the map null
            // despite its Kotlin type.
            if (parsed.winsVsTrainer == null) parsed.winsVsTrainer = mutableMapOf()
            data = parsed
        }.onFailure { setAsideCorrupt(f, it.toString()) }
    }

    private fun setAsideCorrupt(f: File, reason: String) {
        logger.warn("Battleship stats file could not be read ({}); starting fresh", reason)
        // The timestamp suffix keeps earlier set-aside files from being overwritten; a failed
        // rename is ignored.
        runCatching { f.renameTo(File(f.parentFile, "stats.json.corrupt-${System.currentTimeMillis()}")) }
        data = Data()
    }

    private fun markDirty() { dirty = true; lastDirtyMs = class_156.method_658() }

    /** Main-thread client tick: persist after debounce so bursts coalesce. */
    fun tickSave() {
        // Saves only once 2000 ms have passed since the last change, so a burst of shots yields
        // one write.
        if (dirty && class_156.method_658() - lastDirtyMs >= SAVE_DEBOUNCE_MS) flush()
    }

    fun flush() {
        if (!dirty) return
        val f = file() ?: return
        // If a write is already in flight this returns with dirty still true, so the pending
        // change is kept and a later tickSave or flush picks it up.
        if (!saving.compareAndSet(false, true)) return
        dirty = false
        // Serialized on the calling thread before dirty is cleared, so edits made after this point
        // mark dirty again and land in a later write.
        val json = gson.toJson(data) // snapshot now; write on a worker so we never stall the game
        class_156.method_27958().execute {
            try {
                val tmp = File(f.parentFile, f.name + ".tmp")
                tmp.writeText(json)
                try {
                    Files.move(tmp.toPath(), f.toPath(),
                        StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING)
                } catch (e: Exception) {
                    // Fallback when the filesystem rejects an atomic move; the file is still
                    // replaced, only without the all-or-nothing guarantee.
                    Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING)
                }
            } catch (t: Throwable) {
                logger.warn("Could not save battleship stats: {}", t.toString())
            } finally {
                // Released even when the write fails, otherwise no later flush could ever start.
                saving.set(false)
            }
        }
    }

    /**
     * `stats.json` inside the `battleship` app-data subdir, or null if the app-data
     * dir couldn't be resolved. The failure is warned once so persistence doesn't
     * silently no-op.
     */
    private fun file(): File? {
        val dir = AppData.subDir("battleship")
        // Warned once per session, but the lookup is retried on every call.
        if (dir == null && !warnedNoAppData) {
            logger.warn("Could not resolve an OS app-data directory; battleship stats won't persist this session")
            warnedNoAppData = true
        }
        return dir?.let { File(it, "stats.json") }
    }
}

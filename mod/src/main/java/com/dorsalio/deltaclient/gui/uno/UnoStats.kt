/*
 * Keeps persistent Uno statistics and a few settings in one in-memory Data record, filled from
 * stats.json on first use and written back as pretty-printed JSON. Each record or set method calls
 * load first, changes data, then calls markDirty. Settings and round ends flush at once, while
 * per-event counts wait for tickSave, which flushes once 2000 units of the class_156.method_658
 * clock have passed since the last change. flush serializes on the caller's thread and hands the
 * write to a worker, and the saving flag lets only one write run at a time. An unreadable file, or
 * one from a newer version, is renamed aside and replaced by defaults.
 */
package com.dorsalio.deltaclient.gui.uno

import com.google.gson.GsonBuilder
import com.dorsalio.deltaclient.games.uno.UnoEvent
import com.dorsalio.deltaclient.games.uno.UnoKind
import com.dorsalio.deltaclient.util.AppData
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.concurrent.atomic.AtomicBoolean
import net.minecraft.class_156
import org.slf4j.LoggerFactory

object UnoStats {
    private val logger = LoggerFactory.getLogger("UnoStats")
    private val gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * load sets aside any file whose version is above this number instead of reading it.
     */
    private const val CURRENT_VERSION = 1

    /**
     * The fields are mutable vars with defaults so Gson can fill them. winsVsTrainer is keyed by
     * opponent id, and gamesBySeatCount by the seat count written as text.
     */
    class Data(
        var version: Int = CURRENT_VERSION,
        var wins: Int = 0,
        var losses: Int = 0,
        var streak: Int = 0,
        var bestStreak: Int = 0,
        var roundsPlayed: Int = 0,
        var cardsPlayed: Int = 0,
        var cardsDrawn: Int = 0,
        var skipsPlayed: Int = 0,
        var reversesPlayed: Int = 0,
        var wildsPlayed: Int = 0,
        var draw4sPlayed: Int = 0,
        var penaltiesEaten: Int = 0,
        var biggestStackDealt: Int = 0,
        var biggestStackEaten: Int = 0,
        var reshuffles: Int = 0,
        var fastestWinTurns: Int = 0,
        var shinyCardsPlayed: Int = 0,
        var criesEnabled: Boolean = true,
        var houseRuleClassicDraw: Boolean = false,
        var houseRuleUntargetedDraws: Boolean = false,
        var winsVsTrainer: MutableMap<String, Int> = mutableMapOf(),
        var gamesBySeatCount: MutableMap<String, Int> = mutableMapOf(),
    )

    private var data = Data()
    /**
     * load sets this before it reads the file, so a failed or missing read is not retried this
     * session.
     */
    private var loaded = false
    private var dirty = false
    private var lastDirtyMs = 0L
    private val saving = AtomicBoolean(false)

    fun getData(): Data = data

    fun recordShinyPlayed() {
        load()
        data.shinyCardsPlayed++
        markDirty()
    }
    /**
     * Settings flush right away instead of waiting for tickSave.
     */
    fun setCriesEnabled(value: Boolean) { load(); data.criesEnabled = value; markDirty(); flush() }
    fun setHouseRuleClassicDraw(value: Boolean) { load(); data.houseRuleClassicDraw = value; markDirty(); flush() }
    fun setHouseRuleUntargetedDraws(value: Boolean) { load(); data.houseRuleUntargetedDraws = value; markDirty(); flush() }

    /** Seat that last played a card this round; a stack that grows vs. a penalty depends on who played last. */
    private var lastPlaySeat: Int = -1

    /** Tally stats from an event. */
    fun recordEvent(event: UnoEvent, localSeat: Int) {
        load()
        when (event) {
            is UnoEvent.RoundStarted -> lastPlaySeat = -1
            is UnoEvent.CardPlayed -> {
                lastPlaySeat = event.seat
                // lastPlaySeat is set for every seat before this return, so StackGrew can tell
                // when an opponent grew the stack.
                if (event.seat != localSeat) return
                data.cardsPlayed++
                when (event.card.kind) {
                    UnoKind.SKIP -> data.skipsPlayed++
                    UnoKind.REVERSE -> data.reversesPlayed++
                    UnoKind.WILD -> data.wildsPlayed++
                    UnoKind.WILD_DRAW_FOUR -> data.draw4sPlayed++
                    else -> {}
                }
                markDirty()
            }
            is UnoEvent.StackGrew -> {
                // The local player dealt this stack only if they played the last card.
                if (lastPlaySeat == localSeat && event.pendingDraw > data.biggestStackDealt) {
                    data.biggestStackDealt = event.pendingDraw
                    markDirty()
                }
            }
            is UnoEvent.CardsDrawn -> if (event.seat == localSeat) { data.cardsDrawn += event.count; markDirty() }
            is UnoEvent.PenaltyEaten -> if (event.seat == localSeat) {
                data.penaltiesEaten++
                if (event.count > data.biggestStackEaten) data.biggestStackEaten = event.count
                markDirty()
            }
            is UnoEvent.DeckReshuffled -> { data.reshuffles++; markDirty() }
            else -> {}
        }
    }

    /**
     * Record the outcome of a round. When the local player won, each id in
     * `opponentIds` gets a win counted against it.
     */
    fun recordRoundEnd(wonByLocal: Boolean, seatCount: Int, turns: Int, opponentIds: List<String>) {
        load()
        data.roundsPlayed++
        data.gamesBySeatCount.merge(seatCount.toString(), 1) { a, b -> a + b }
        if (wonByLocal) {
            data.wins++; data.streak++
            if (data.streak > data.bestStreak) data.bestStreak = data.streak
            // Zero means no win has been recorded yet, so the first win always sets this. Wins in
            // 30 and then 22 turns leave 22.
            if (data.fastestWinTurns == 0 || turns < data.fastestWinTurns) data.fastestWinTurns = turns
            opponentIds.forEach { data.winsVsTrainer.merge(it, 1) { a, b -> a + b } }
        } else {
            // A loss resets only the current streak; bestStreak keeps its peak.
            data.losses++; data.streak = 0
        }
        markDirty(); flush()
    }

    fun load() {
        if (loaded) return
        loaded = true
        // If there is no app-data directory, loaded stays true and the defaults are used for the
        // rest of the session.
        val f = file() ?: return
        if (!f.isFile) return
        try {
            val parsed = gson.fromJson(f.readText(), Data::class.java)
            if (parsed == null || parsed.version > CURRENT_VERSION) { setAsideCorrupt(f, "unreadable or from a newer version"); return }
            // Gson bypasses Kotlin defaults, so maps missing from the file come back null.
            if (parsed.winsVsTrainer == null) parsed.winsVsTrainer = mutableMapOf()
            if (parsed.gamesBySeatCount == null) parsed.gamesBySeatCount = mutableMapOf()
            data = parsed
        } catch (t: Throwable) { setAsideCorrupt(f, t.toString()) }
    }

    private fun setAsideCorrupt(f: File, reason: String) {
        logger.warn("Uno stats file could not be read ({}); starting fresh", reason)
        // The timestamp in the name keeps earlier corrupt files from being replaced. runCatching
        // ignores a failed rename, so the defaults still load.
        runCatching { f.renameTo(File(f.parentFile, "stats.json.corrupt-${System.currentTimeMillis()}")) }
        data = Data()
    }

    private fun markDirty() { dirty = true; lastDirtyMs = class_156.method_658() }

    /**
     * Each change moves lastDirtyMs forward, so a burst of events is saved once, 2000 clock units
     * after the last one.
     */
    fun tickSave() { if (dirty && class_156.method_658() - lastDirtyMs >= 2000) flush() }

    /** Atomically persist off the UI thread: serialize here, write on the worker pool. */
    fun flush() {
        if (!dirty) return
        val f = file() ?: return
        if (!saving.compareAndSet(false, true)) return  // a write is already in flight; tickSave reflushes
        // dirty is cleared before the write starts, so changes made during the write mark it dirty
        // again and a later flush picks them up.
        dirty = false
        val json = gson.toJson(data)  // snapshot the data here, on the caller's thread
        class_156.method_27958().execute {
            try {
                val tmp = File(f.parentFile, "${f.name}.tmp")
                tmp.writeText(json)
                try {
                    // The file is written to a temp sibling and then moved over the target. If the
                    // atomic move throws, a plain replacing move is tried.
                    Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING)
                } catch (_: Exception) {
                    Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING)
                }
            } catch (t: Throwable) {
                logger.warn("Could not save uno stats: {}", t.toString())
            } finally { saving.set(false) }
        }
    }

    private var warnedNoAppData = false
    private fun file(): File? {
        val d = AppData.subDir("uno")
        // warnedNoAppData limits this warning to once per session, although file() runs on every
        // load and flush.
        if (d == null && !warnedNoAppData) {
            logger.warn("Could not resolve an OS app-data directory; Delta Wild! stats won't persist this session")
            warnedNoAppData = true
        }
        return d?.let { File(it, "stats.json") }
    }
}

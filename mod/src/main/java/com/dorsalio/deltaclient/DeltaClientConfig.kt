/*
 * Keeps one in-memory Data instance of user preferences and mirrors it to deltaclient.json in the
 * Fabric config directory, using pretty-printed Gson. load parses and checks the file, sets aside
 * anything unparseable or newer than CURRENT_VERSION, and always ends by calling save. That
 * rewrite fills in any fields added since the file was written. save writes a temp file and moves
 * it into place; data can only be replaced through load or setAsideCorrupt, because its setter is
 * private.
 */
package com.dorsalio.deltaclient

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption

import net.fabricmc.loader.api.FabricLoader

import org.slf4j.LoggerFactory

// =====================================================================
// MOD CONFIG. Holds user preferences and is persisted to config/deltaclient.json.
// It reads/writes its file directly (Gson).
object DeltaClientConfig {
    private val logger = LoggerFactory.getLogger("DeltaClientConfig")
    private val gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * A file whose version is above this is set aside rather than used; for example, a file with
     * version 2 is rejected while this is 1.
     */
    private const val CURRENT_VERSION = 1

    // The config object is persisted as JSON. New fields should have defaults so older
    // copies of the file (which lack them) deserialize cleanly.
    class Data(
        // "delta" (the default) or "academy".
        var platform: String = "delta",
        // VR: battle health bars. On by default.
        var vrBattleHealthBars: Boolean = true,
        // VR: motion-controlled fishing. On by default.
        var vrMotionFishing: Boolean = true,
        // VR: show the shoulder Pokemon. Off by default.
        var vrShowShoulderPokemon: Boolean = false,
        // VR: voice chat button. On by default.
        var vrVoiceChatButton: Boolean = true,
        // Which Pokemon render path to use; "auto" by default.
        var pokemonRenderPath: String = "auto",
        // Whether a render path has been chosen.
        var pokemonRenderPathChosen: Boolean = false,
        // Performance flags. Keys are stable identifiers.
        var perfFlags: MutableMap<String, Boolean> = mutableMapOf(),
        // Battle crowd mode; "AUTO" by default.
        var crowdMode: String = "AUTO",
        // Wiki UI window mode. Defaults to fullscreen.
        var wikiFullscreen: Boolean = true,
        // Compact wiki UI. Default off.
        var wikiCompact: Boolean = false,
        // Adventure reveals with dimmed flashes and still rays and shimmer. Default off.
        var reducedEffects: Boolean = false,
        // Poké Radar opened by the server's OpenPokeRadarScreenPacket. On by default.
        var pokeRadarSpawnInfoEnabled: Boolean = true,
        // Bumped when the layout/semantics change in a way older files don't understand.
        var version: Int = CURRENT_VERSION,
    ) {
        /**
         * These are exact, case-sensitive matches, so any other platform string, such as "Delta",
         * makes both flags false.
         */
        val isAcademy: Boolean get() = platform == "academy"
        val isDelta: Boolean get() = platform == "delta"
    }

    /**
     * Holds defaults until load runs. Changing fields of data does not persist them; save has to
     * be called for that.
     */
    var data: Data = Data()
        private set

    private fun file(): File = FabricLoader.getInstance().configDir.resolve("deltaclient.json").toFile()

    // Loads the config file, or starts from defaults if it is missing or unreadable.
    fun load() {
        val f = file()
        if (f.isFile) {
            try {
                val parsed = gson.fromJson(f.readText(), Data::class.java)
                // Gson returns null for an empty file, so that case is set aside along with files
                // from newer versions.
                if (parsed != null && parsed.version <= CURRENT_VERSION) {
                    data = parsed
                } else {
                    setAsideCorrupt(f, "unreadable or from a newer version")
                }
            } catch (t: Throwable) {
                // Malformed JSON, type mismatches and read errors all end up here.
                setAsideCorrupt(f, t.toString())
            }
        }
        // This runs on every path. It creates a defaults file when none existed, re-serializes a
        // loaded file with its new default fields, and writes defaults after a corrupt file was
        // renamed.
        save()
    }

    // Moves a config file that couldn't be read out of the way (keeping the user's copy
    // for inspection), then resets to defaults.
    private fun setAsideCorrupt(f: File, reason: String) {
        logger.warn("Config file {} could not be read ({}); resetting to defaults", f.name, reason)
        // The timestamp suffix keeps earlier corrupt copies from being overwritten. If the rename
        // fails, the save that follows in load overwrites the original file.
        runCatching { f.renameTo(File(f.parentFile, "${f.name}.corrupt-${System.currentTimeMillis()}")) }
        data = Data()
    }

    // Writes the current config to disk.
    fun save() {
        val f = file()
        try {
            f.parentFile?.mkdirs()
            // Write to a temp file and atomically rename so a crash mid-write can't
            // truncate the config.
            val tmp = File(f.parentFile, "${f.name}.tmp")
            tmp.writeText(gson.toJson(data))
            try {
                Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING)
            } catch (_: Exception) {
                // This replacing move is used when the atomic move throws, for example on a file
                // system that doesn't support it. In that case the crash guarantee no longer
                // holds.
                Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING)
            }
        } catch (t: Throwable) {
            // Failures are only logged and save never throws, so the in-memory data can be ahead
            // of the file until a later save succeeds.
            logger.warn("Could not save {}: {}", f.name, t.toString())
        }
    }
}

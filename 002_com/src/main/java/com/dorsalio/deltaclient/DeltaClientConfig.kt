package com.dorsalio.deltaclient

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption

import net.fabricmc.loader.api.FabricLoader

import org.slf4j.LoggerFactory

/**
 * All Delta Client configuration lives in a single file:
 * `<config dir>/deltaclient.json`.
 *
 * The JSON is written with every setting and its default value whenever the
 * config is loaded (driven by [save]) — so players never have to hand-write
 * the file, and the file is updated in place afterwards.
 */
object DeltaClientConfig {
    private val logger = LoggerFactory.getLogger("DeltaClientConfig")
    private val gson = GsonBuilder().setPrettyPrinting().create()

    /** Schema version. Files with a newer version are set aside in [load]. */
    private const val CURRENT_VERSION = 1

    /**
     * The single source of truth. Property names ARE the JSON keys.
     */
    class Data(
        /**
         * Which platform — and therefore which server list / branding — this
         * client connects to. Persisted here so a chosen platform survives
         * restarts. Defaults to Delta.
         */
        var platform: String = "delta",

        /** Show Pokémon HP/status bars above battle participants in VR. */
        var vrBattleHealthBars: Boolean = true,

        /** Use fishing-rod motion casting in VR. */
        var vrMotionFishing: Boolean = true,

        /** Show 3D models of party Pokémon on the shoulders. */
        var vrShowShoulderPokemon: Boolean = false,

        var version: Int = CURRENT_VERSION,
    ) {
        /**
         * Any platform string other than these two values makes both checks false.
         */
        val isAcademy: Boolean get() = platform == "academy"
        val isDelta: Boolean get() = platform == "delta"
    }

    /** The loaded settings. Mutate, then [save]. */
    var data = Data()
        private set

    /** `<config dir>/deltaclient.json` — single file, next to Fabric's other configs. */
    private fun file(): File =
        FabricLoader.getInstance().configDir.resolve("deltaclient.json").toFile()

    /** Read the JSON into [data]; anything missing keeps its default, then (re)write. */
    fun load() {
        val f = file()
        if (f.isFile) {
            try {
                // Keys missing from the JSON keep their constructor defaults, because every Data
                // parameter has one and Gson can use the no-arg constructor.
                val parsed = gson.fromJson(f.readText(), Data::class.java)
                // A null result comes from an empty or whitespace-only file; a version above
                // CURRENT_VERSION is rejected rather than read with a schema this code doesn't
                // know.
                if (parsed != null && parsed.version <= CURRENT_VERSION) {
                    data = parsed
                } else {
                    setAsideCorrupt(f, "unreadable or from a newer version")
                }
            } catch (t: Throwable) {
                // Never crash an entrypoint over a bad config.
                setAsideCorrupt(f, t.toString())
            }
        }
        // Always (re)generate so the JSON exists with every key + default,
        // even on first run, and any newly-added defaults get written out.
        save()
    }

    /**
     * Quarantine a config file we can't read instead of silently clobbering
     * the user's (possibly hand-edited) settings. Renamed to
     * `<file>.corrupt-<timestamp>` next to the live file, then we fall back
     * to defaults for the live file.
     */
    private fun setAsideCorrupt(f: File, reason: String) {
        logger.warn("Config file {} could not be read ({}); resetting to defaults", f.name, reason)
        runCatching {
            // A failed rename is ignored; the live file is then overwritten by the save() that
            // load() always calls afterwards.
            f.renameTo(File(f.parentFile, "${f.name}.corrupt-${System.currentTimeMillis()}"))
        }
        // Reset here so a file that threw halfway through parsing never leaves partially applied
        // settings behind.
        data = Data()
    }

    /** Persist [data] to the single JSON config atomically (temp file + move), failing soft. */
    fun save() {
        val f = file()
        try {
            f.parentFile?.mkdirs()
            // Atomic-replace pattern: write to <file>.tmp first, then move
            // over the real path. Prevents partial-write corruption when
            // the JVM is killed mid-write. The live file keeps its last
            // good content until the move completes.
            val tmp = File(f.parentFile, "${f.name}.tmp")
            // If this write fails, the live file is untouched and the outer catch only logs it.
            tmp.writeText(gson.toJson(data))
            try {
                // REPLACE_EXISTING is needed because the target usually exists after the first
                // run.
                Files.move(
                    tmp.toPath(),
                    f.toPath(),
                    StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING,
                )
            } catch (e: Exception) {
                // Some filesystems don't support ATOMIC_MOVE — fall back
                // to a non-atomic REPLACE_EXISTING move (still better
                // than a direct write to the live path).
                Files.move(
                    tmp.toPath(),
                    f.toPath(),
                    StandardCopyOption.REPLACE_EXISTING,
                )
            }
        } catch (t: Throwable) {
            // Failures are only logged, so callers never see an exception and data stays in memory
            // unsaved.
            logger.warn("Could not save {}: {}", f.name, t.toString())
        }
    }
}

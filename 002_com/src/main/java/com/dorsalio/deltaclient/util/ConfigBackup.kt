package com.dorsalio.deltaclient.util

import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicBoolean

import org.slf4j.LoggerFactory

/**
 * Persistent external backup of configs.
 *
 * [restore] copies the backed-up config files out of the per-user, per-OS **app data** directory
 * ([AppData] — `LOCALAPPDATA` on Windows, `~/Library/Application Support` on macOS,
 * `XDG_DATA_HOME`/`~/.local/share` on Linux) into the game's own `config/` and `options.txt`, but
 * only where they differ.
 *
 * [mirror] (once per session) copies the same files out to the backup directory, keeping the backup
 * fresh.
 *
 * ### Invariant
 * The backup lives OUTSIDE the instance. **Nothing in this object deletes anything** — [restore] only
 * writes *into* the instance (overwriting differing files) and [mirror] only writes *into* the backup
 * dir. The backup directory path is logged after each mirror.
 *
 * Path map (backupConfigsDir = `<appData>/.cobblemondelta/configs`):
 * - `options.txt`                → `<backupConfigsDir>/options.txt`
 * - `config/<sub>`               → `<backupConfigsDir>/config/<sub>`
 *
 * Every step is wrapped in try/catch and logs on failure: a backup problem must never block the game.
 */
object ConfigBackup {

    private val logger = LoggerFactory.getLogger("ConfigBackup")
    private const val APP_DIR_NAME = AppData.APP_DIR_NAME

    /**
     * compareAndSet lets only one caller run mirror per process, even with concurrent calls. The
     * flag is never reset.
     */
    private val mirrored = AtomicBoolean(false)
    /**
     * Keeps the missing-app-data warning to one log line instead of one per call.
     */
    private var warnedNoAppData = false

    // ------------------------------------------------------------------
    // Restore
    // ------------------------------------------------------------------

    @JvmStatic
    fun restore() {
        try {
            val backupRoot = backupConfigsDir() ?: return
            var restored = 0
            for (rel in collectRelativeFiles(backupRoot)) {
                try {
                    val backupFile = File(backupRoot, rel)
                    // Relative paths resolve against the process working directory, which is taken
                    // as the instance root.
                    val liveFile = File(rel)
                    // A backup file that can't be hashed is skipped rather than copied blind.
                    val backupHash = md5(backupFile) ?: continue
                    // A missing live file hashes to null, never equals the backup hash, and so
                    // gets restored.
                    val liveHash = md5(liveFile)
                    if (backupHash == liveHash) continue
                    // an empty backup never overwrites a non-empty live file
                    if (backupFile.length() == 0L && liveFile.isFile && liveFile.length() > 0L) continue
                    // Creates parent folders for config subdirectories that exist only in the
                    // backup.
                    liveFile.parentFile?.mkdirs()
                    copyAtomically(backupFile, liveFile)
                    restored++
                    logger.info("Restored {} from backup", rel)
                } catch (t: Throwable) {
                    // Per-file catch keeps one bad file from stopping the rest of the restore.
                    logger.warn("Failed to restore {}: {}", rel, t.toString())
                }
            }
            if (restored > 0) logger.info("Config restore complete ({} file(s) restored)", restored)
        } catch (t: Throwable) {
            logger.warn("Config restore skipped due to error: {}", t.toString())
        }
    }

    // ------------------------------------------------------------------
    // Mirror
    // ------------------------------------------------------------------

    @JvmStatic
    fun mirror() {
        // The flag is set before any work, so a run that fails or finds no backup dir still uses
        // up this session's mirror.
        if (!mirrored.compareAndSet(false, true)) return
        try {
            val backupRoot = backupConfigsDir() ?: return
            var written = 0
            for (rel in collectInstanceMirrorFiles()) {
                try {
                    val liveFile = File(rel)
                    // A listed file may vanish between the directory walk and this check.
                    if (!liveFile.isFile) continue
                    val backupFile = File(backupRoot, rel)
                    val liveHash = md5(liveFile) ?: continue
                    // No backup copy yet means a null hash, so the file is written.
                    val backupHash = md5(backupFile)
                    if (liveHash == backupHash) continue
                    copyAtomically(liveFile, backupFile)
                    written++
                } catch (t: Throwable) {
                    logger.warn("Failed to back up {}: {}", rel, t.toString())
                }
            }
            logger.info("Config backup complete ({} file(s) written) → {}", written, backupRoot.absolutePath)
        } catch (t: Throwable) {
            logger.warn("Config backup skipped due to error: {}", t.toString())
        }
    }

    // ------------------------------------------------------------------
    // File enumeration
    // ------------------------------------------------------------------

    /** All files mirrored out of the instance. */
    private fun collectInstanceMirrorFiles(): List<String> {
        val rels = mutableListOf<String>()

        // options.txt
        if (File("options.txt").isFile) rels.add("options.txt")

        // config/**  (mirror wholesale, minus excluded files)
        val configDir = File("config")
        if (configDir.isDirectory) {
            val base = configDir.toPath()
            Files.walk(base).use { stream ->
                stream.filter { Files.isRegularFile(it) }.forEach { p ->
                    val rel = "config/" + base.relativize(p).toString().replace(File.separatorChar, '/')
                    if (!isExcluded(rel)) rels.add(rel)
                }
            }
        }

        return rels
    }

    /** All files present in the backup, as paths relative to [root]. */
    private fun collectRelativeFiles(root: File): List<String> {
        if (!root.isDirectory) return emptyList()
        val rels = mutableListOf<String>()
        val base = root.toPath()
        Files.walk(base).use { stream ->
            stream.filter { Files.isRegularFile(it) }.forEach { p ->
                val rel = base.relativize(p).toString().replace(File.separatorChar, '/')
                // Every backup file is restored, including any top-level file besides options.txt,
                // into the same relative path under the working directory.
                if (!isExcluded(rel)) rels.add(rel)
            }
        }
        return rels
    }

    /** In-flight temp files and `config/deltaclient.json` are skipped. */
    private fun isExcluded(rel: String): Boolean =
        rel.endsWith(".tmp") || rel == "config/deltaclient.json"

    // ------------------------------------------------------------------
    // Path helpers
    // ------------------------------------------------------------------

    /** The resolved OS app-data directory, or null if it can't be resolved. */
    private fun appDataDir(): File? = AppData.appDataDir()

    /**
     * `<appData>/.cobblemondelta/configs`, created if needed. Returns null (and disables backup for
     * the session) if the OS app-data dir can't be resolved or can't be created.
     */
    private fun backupConfigsDir(): File? {
        val appData = appDataDir()
        if (appData == null) {
            if (!warnedNoAppData) {
                logger.warn(
                    "Could not resolve an OS app-data directory; external config backup is disabled this session",
                )
                warnedNoAppData = true
            }
            return null
        }
        val dir = File(File(appData, APP_DIR_NAME), "configs")
        return try {
            // The result of mkdirs is ignored; the isDirectory check below decides success.
            if (!dir.isDirectory) dir.mkdirs()
            if (dir.isDirectory) dir else {
                logger.warn("Could not create backup directory {}; external config backup is disabled this session", dir.absolutePath)
                null
            }
        } catch (t: Throwable) {
            logger.warn("Could not access backup directory {}: {}", dir.absolutePath, t.toString())
            null
        }
    }

    // ------------------------------------------------------------------
    // IO / hashing helpers
    // ------------------------------------------------------------------

    /** Copies to a sibling `.tmp` then renames over the destination (atomic within the same dir). */
    @Throws(IOException::class)
    private fun copyAtomically(src: File, dst: File) {
        dst.parentFile?.mkdirs()
        // The temp file sits in the destination's own directory so the rename stays on one
        // filesystem. Its .tmp suffix keeps it out of both file lists.
        val tmp = File(dst.parentFile, dst.name + ".tmp")
        Files.copy(src.toPath(), tmp.toPath(), StandardCopyOption.REPLACE_EXISTING)
        try {
            // With an atomic move, readers see either the old file or the complete new one, never
            // a partial copy.
            Files.move(tmp.toPath(), dst.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING)
        } catch (e: Exception) {
            // Fall back to a non-atomic replace on filesystems that don't support atomic moves.
            Files.move(tmp.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING)
        }
    }

    /**
     * Hex MD5 over the file's bytes, or null if the file is missing or can't be read.
     */
    private fun md5(file: File): String? {
        // Directories and missing files both return null. Callers skip on a null source hash, so
        // two nulls are never compared as equal.
        if (!file.isFile) return null
        return try {
            // The digest is used only to detect changed contents between the two copies.
            val digest = MessageDigest.getInstance("MD5")
            file.inputStream().use { input ->
                val buf = ByteArray(8192)
                while (true) {
                    val n = input.read(buf)
                    if (n < 0) break
                    digest.update(buf, 0, n)
                }
            }
            // Masking gives unsigned bytes, so -1 becomes "ff". The 16 digest bytes give 32 hex
            // characters.
            digest.digest().joinToString("") { "%02x".format(it.toInt() and 0xff) }
        } catch (t: Throwable) {
            logger.warn("Failed to hash {}: {}", file.path, t.toString())
            null
        }
    }
}

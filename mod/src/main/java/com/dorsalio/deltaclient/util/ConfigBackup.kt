/*
 * Backs up game config files to a folder outside the game directory and restores them from it,
 * comparing copies by MD5 so that unchanged files are never rewritten. Both directions build
 * forward-slash relative paths that serve at once as instance paths (resolved against the working
 * directory) and as paths under the backup root. mirror and mirrorOptions share mirrorLock;
 * restore does not take it. Every write goes through copyAtomically, whose temp files are filtered
 * out by isExcluded.
 */
package com.dorsalio.deltaclient.util

import java.io.File
import org.slf4j.LoggerFactory

/**
 * Keeps a backup copy of the player's Minecraft config OUTSIDE the game directory, under the OS
 * app-data folder, in `<app-data>/.cobblemondelta/configs/`.
 *
 * The backup mirrors the in-game layout **instance-relative**: `options.txt` maps to
 * `<backup>/options.txt`, while the other config files map under `<backup>/config/`.
 * Files are copied ONLY when their contents differ; restore overwrites in-instance copies when
 * the backup differs, unless the backup is zero bytes and the instance copy is populated.
 */
object ConfigBackup {
    private val logger = LoggerFactory.getLogger("ConfigBackup")

    private const val APP_DIR_NAME = ".cobblemondelta"

    /**
     * Instance-relative path of the Minecraft options file (sits in the game dir root, not under
     * `config/`), so it is backed up but outside the `config/` subtree.
     */
    private const val OPTIONS_FILE = "options.txt"

    /** Single lock guarding [mirror] and [mirrorOptions] so they never stream the same file at once. */
    private val mirrorLock = Any()

    /** Gate so the "no app-data dir resolved" warning logs once per session, not every backup cycle. */
    private var warnedNoAppData = false

    /**
     * Copies backed-up files whose contents differ back into the instance.
     * A zero-byte backup never replaces a populated instance file.
     */
    @JvmStatic
    fun restore() {
        try {
            // No usable backup folder means nothing to restore; the reason has already been logged
            // by backupConfigsDir.
            val root = backupConfigsDir() ?: return
            var restored = 0
            for (rel in collectRelativeFiles(root)) {
                try {
                    val ext = File(root, rel)
                    val inst = File(rel)
                    // An unreadable backup is skipped, while a missing instance file hashes to
                    // null, never matches, and is therefore restored.
                    val extHash = md5(ext) ?: continue
                    val instHash = md5(inst)
                    if (extHash != instHash) {
                        // A 0-byte backup beside a 120-byte instance file is skipped, but a 0-byte
                        // backup with no instance file is restored as an empty file.
                        if (ext.length() == 0L && inst.isFile && inst.length() > 0L) continue
                        inst.parentFile?.mkdirs()
                        copyAtomically(ext, inst)
                        restored++
                        logger.info("Restored {} from backup", rel)
                    }
                } catch (t: Throwable) {
                    logger.warn("Failed to restore {}: {}", rel, t.toString())
                }
            }
            if (restored > 0) logger.info("Config restore complete ({} file(s) restored)", restored)
        } catch (t: Throwable) {
            logger.warn("Config restore skipped due to error: {}", t.toString())
        }
    }

    /**
     * Backs up ONLY the Minecraft options file to the external store, under the same [mirrorLock]
     * used by [mirror] so the two never stream the same file at once. No-ops when `options.txt` is
     * absent or already matches its backup. Non-throwing and fail-open.
     */
    @JvmStatic
    fun mirrorOptions() {
        synchronized(mirrorLock) {
            try {
                val root = backupConfigsDir() ?: return
                if (mirrorFile(root, OPTIONS_FILE)) {
                    logger.debug("Backed up {} → {}", OPTIONS_FILE, root.absolutePath)
                }
            } catch (t: Throwable) {
                logger.warn("Options backup skipped due to error: {}", t.toString())
            }
        }
    }

    /**
     * Mirrors the instance config directory (`config/`) plus the game-dir `options.txt` to the
     * external store. Non-throwing and fail-open.
     *
     * `options.txt` is kept alongside the Delta config backups.
     */
    @JvmStatic
    fun mirror() {
        synchronized(mirrorLock) {
            try {
                val root = backupConfigsDir() ?: return // no resolvable app-data dir → external backup off
                var written = 0
                for (rel in collectInstanceMirrorFiles()) {
                    try {
                        // Counts only actual writes, because mirrorFile returns false for missing
                        // or identical files.
                        if (mirrorFile(root, rel)) written++
                    } catch (t: Throwable) {
                        logger.warn("Failed to back up {}: {}", rel, t.toString())
                    }
                }
                // Logged on every run, even when zero files were written, unlike restore, which
                // stays quiet in that case.
                logger.info("Config backup complete ({} file(s) written) → {}", written, root.absolutePath)
            } catch (t: Throwable) {
                logger.warn("Config backup skipped due to error: {}", t.toString())
            }
        }
    }

    /**
     * Lists options.txt first, then every regular file under config/, all relative to the working
     * directory.
     */
    private fun collectInstanceMirrorFiles(): List<String> {
        val rels = ArrayList<String>()

        if (File(OPTIONS_FILE).isFile) rels.add(OPTIONS_FILE)

        val configDir = File("config")
        if (configDir.isDirectory) {
            val base = configDir.toPath()
            java.nio.file.Files.walk(base).use { stream ->
                stream
                    .filter { java.nio.file.Files.isRegularFile(it) }
                    .forEach { p ->
                        val rel = "config/" + base.relativize(p).toString().replace(File.separatorChar, '/')
                        if (!isExcluded(rel)) rels.add(rel)
                    }
            }
        }
        return rels
    }

    /**
     * Returns paths relative to the backup root, so options.txt comes back bare and config files
     * keep their config/ prefix, exactly the form mirror wrote; a missing root yields an empty
     * list.
     */
    private fun collectRelativeFiles(root: File): List<String> {
        if (!root.isDirectory) return emptyList()
        val rels = ArrayList<String>()
        val base = root.toPath()
        java.nio.file.Files.walk(base).use { stream ->
            stream
                .filter { java.nio.file.Files.isRegularFile(it) }
                .forEach { p ->
                    val rel = base.relativize(p).toString().replace(File.separatorChar, '/')
                    if (!isExcluded(rel)) rels.add(rel)
                }
        }
        return rels
    }

    // Skips temp files from partial writes, the client's own config and its profiling output.
    private fun isExcluded(rel: String): Boolean =
        rel.endsWith(".tmp") || rel == "config/deltaclient.json" || rel.startsWith("config/deltaclient-profiling")

    private fun appDataDir(): File? = AppData.appDataDir()

    private fun backupConfigsDir(): File? {
        val appData = appDataDir()
        // Only this failure is warned once per session; a directory that cannot be created is
        // warned about on every call.
        if (appData == null) {
            if (!warnedNoAppData) {
                logger.warn("Could not resolve an OS app-data directory; external config backup is disabled this session")
                warnedNoAppData = true
            }
            return null
        }
        val dir = File(File(appData, APP_DIR_NAME), "configs")
        return try {
            // The directory is checked again after mkdirs, because success is judged by the
            // directory existing rather than by the mkdirs result.
            if (!dir.isDirectory) dir.mkdirs()
            if (dir.isDirectory) {
                dir
            } else {
                logger.warn("Could not create backup directory {}; external config backup is disabled this session", dir.absolutePath)
                null
            }
        } catch (t: Throwable) {
            logger.warn("Could not access backup directory {}: {}", dir.absolutePath, t.toString())
            null
        }
    }

    /**
     * Copies instance-relative [rel] to `<root>/<rel>` if it exists and differs, via a temp file + atomic move.
     * Returns true if a copy was written. A MISSING instance file is skipped (nothing to back up); a
     * 0-byte `options.txt` is NEVER backed up over a populated backup.
     */
    private fun mirrorFile(
        root: File,
        rel: String,
    ): Boolean {
        val inst = File(rel)
        if (!inst.isFile) return false
        val ext = File(root, rel)
        // Hashing happens before any comparison, so an instance file that cannot be read is left
        // alone rather than copied.
        val instHash = md5(inst) ?: return false // failed to hash (warned in md5)
        // A missing backup hashes to null, so the first backup of a file always proceeds.
        if (instHash == md5(ext)) return false // identical — nothing to do
        // An empty options file is treated as an incomplete write, not as the player's settings.
        if (rel == OPTIONS_FILE && inst.length() == 0L && ext.isFile && ext.length() > 0L) return false
        copyAtomically(inst, ext)
        return true
    }

    /**
     * Copies [src] to [dst] atomically: write to `dst.tmp`, then move into place (atomic when the
     * filesystem supports it, plain replace otherwise). A crash mid-write leaves the existing [dst]
     * untouched rather than truncated.
     */
    private fun copyAtomically(
        src: File,
        dst: File,
    ) {
        dst.parentFile?.mkdirs()
        // The temp file sits next to the destination and ends in .tmp, so any leftover is ignored
        // by isExcluded and never mirrored or restored.
        val tmp = File(dst.parentFile, dst.name + ".tmp")
        java.nio.file.Files.copy(src.toPath(), tmp.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING)
        try {
            java.nio.file.Files.move(
                tmp.toPath(),
                dst.toPath(),
                java.nio.file.StandardCopyOption.ATOMIC_MOVE,
                java.nio.file.StandardCopyOption.REPLACE_EXISTING,
            )
        } catch (e: Exception) {
            java.nio.file.Files.move(tmp.toPath(), dst.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING)
        }
    }

    /**
     * Streams the file in 8 KiB chunks, so large configs are never fully held in memory; a missing
     * file returns null without logging.
     */
    private fun md5(file: File): String? {
        if (!file.isFile) return null
        try {
            val digest = java.security.MessageDigest.getInstance("MD5")
            file.inputStream().use { input ->
                val buffer = ByteArray(8192)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    digest.update(buffer, 0, read)
                }
            }
            // Masking keeps negative bytes to two hex digits, so byte -1 formats as ff; the result
            // is 32 characters.
            return digest.digest().joinToString("") { "%02x".format(it.toInt() and 0xff) }
        } catch (t: Throwable) {
            logger.warn("Failed to hash {}: {}", file.path, t.toString())
            return null
        }
    }
}

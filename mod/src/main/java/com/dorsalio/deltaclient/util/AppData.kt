package com.dorsalio.deltaclient.util

import java.io.File

import net.minecraft.class_156

/**
 * Resolution of the per-user OS app-data directory that [ConfigBackup] builds on.
 *
 * Storage the client owns can resolve its root via [appDataDir] / [subDir] rather than the game
 * directory.
 */
object AppData {
    /**
     * ConfigBackup builds its backup path from this name too, so renaming it points the backup at
     * a new, empty directory and leaves existing backups behind.
     */
    const val APP_DIR_NAME = ".cobblemondelta"

    /**
     * Root "app data" directory for the current user, per OS:
     *  - Windows → `%LOCALAPPDATA%` (fallback `<user.home>/AppData/Local`)
     *  - macOS   → `$HOME/Library/Application Support`
     *  - Linux   → `$XDG_DATA_HOME` (fallback `$HOME/.local/share`)
     *
     * `null` if it can't be resolved. A blank `user.home` / env var is treated as absent.
     */
    fun appDataDir(): File? {
        val home = System.getProperty("user.home")?.takeIf { it.isNotBlank() }
        // Any value not matched by the two branches below falls through to the XDG branch.
        return when (class_156.method_668()) {
            class_156.class_158.field_1133 ->
                System.getenv("LOCALAPPDATA")?.takeIf { it.isNotBlank() }?.let { File(it) }
                    ?: home?.let { File(it, "AppData/Local") }
            class_156.class_158.field_1137 ->
                home?.let { File(it, "Library/Application Support") }
            else ->
                System.getenv("XDG_DATA_HOME")?.takeIf { it.isNotBlank() }?.let { File(it) }
                    ?: home?.let { File(it, ".local/share") }
        }
    }

    /**
     * A sub-directory of the client's own app-data root (`<appData>/<APP_DIR_NAME>/<sub>`), created
     * if needed (best effort). Returns `null` if the app-data dir can't be resolved or the directory
     * can't be created.
     */
    fun subDir(sub: String): File? {
        val root = appDataDir() ?: return null
        val dir = File(File(root, APP_DIR_NAME), sub)
        return try {
            // The result of mkdirs is ignored. The isDirectory recheck decides, so a directory
            // that already exists or was just created counts as success.
            if (!dir.isDirectory) dir.mkdirs()
            dir.takeIf { it.isDirectory }
        } catch (t: Throwable) {
            null
        }
    }
}

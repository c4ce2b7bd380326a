package com.dorsalio.deltaclient.gui.wiki

import com.dorsalio.deltaclient.util.AppData
import java.io.File

/**
 * Paths for the on-disk wiki image cache.
 *
 * Layout under `<appdata>/wiki-cache/`:
 * - `blobs/<sha>.png`     - cached PNG images, named by their sha.
 * - `tmp/`                - scratch directory.
 * - `manifest.json`       - the cache manifest.
 */
object WikiCachePaths {

    fun dir(): File? = AppData.subDir("wiki-cache")

    fun blobsDir(): File? = sub("blobs")

    fun tmpDir(): File? = sub("tmp")

    /**
     * Null whenever the blobs directory is unavailable.
     */
    fun blob(sha: String): File? = blobsDir()?.let { File(it, "$sha.png") }

    fun manifestFile(): File? = dir()?.let { File(it, "manifest.json") }

    /**
     * Returns null when app data is unavailable or the directory cannot be created, so callers
     * must handle a missing cache.
     */
    private fun sub(name: String): File? {
        val d = dir()?.let { File(it, name) } ?: return null
        // mkdirs can fail or race with another creator, so the directory is checked again
        // afterward instead of trusting its result.
        return try {
            if (!d.isDirectory) d.mkdirs()
            if (d.isDirectory) d else null
        } catch (t: Throwable) {
            null
        }
    }
}

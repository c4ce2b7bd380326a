package com.dorsalio.deltaclient.skin

import com.dorsalio.deltaclient.util.AppData
import java.io.File

/**
 * Filesystem paths for the persistent on-demand skin cache. Blobs are content-addressed by the
 * SHA-256 of the PNG file, so an identical texture is normally downloaded only once, across sessions.
 */
object SkinCachePaths {
    fun dir(): File? = AppData.subDir("skin-cache")

    fun blobsDir(): File? = sub("blobs")

    fun tmpDir(): File? = sub("tmp")

    /** A downloaded skin PNG keyed by its content hash. */
    fun blob(hash: String): File? = blobsDir()?.let { File(it, "$hash.png") }

    private fun sub(name: String): File? {
        val root = dir() ?: return null
        val d = File(root, name)
        // Returns null rather than throwing when the directory cannot be created, so callers treat
        // it as cache unavailable.
        return runCatching { if (!d.isDirectory) d.mkdirs(); if (d.isDirectory) d else null }.getOrNull()
    }

    /** Best-effort LRU prune of the blobs dir to under `maxBytes`, oldest-mtime first. */
    fun pruneToCap(maxBytes: Long) {
        val files = blobsDir()?.listFiles { f -> f.isFile && f.name.endsWith(".png") } ?: return
        var total = files.sumOf { it.length() }
        if (total <= maxBytes) return
        // Oldest mtime first; downloads set mtime on write, giving a rough LRU order.
        for (f in files.sortedBy { it.lastModified() }) {
            if (total <= maxBytes) break
            val len = f.length()
            // A file that fails to delete keeps its length counted, so the loop may end still over
            // the cap.
            if (f.delete()) total -= len
        }
    }
}

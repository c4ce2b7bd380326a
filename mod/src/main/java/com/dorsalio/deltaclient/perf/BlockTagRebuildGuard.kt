/*
 * Decides whether the block cache must be rebuilt by hashing the currently bound block tags into a
 * SHA-1 hex fingerprint and comparing it with the fingerprint stored at the last rebuild. Each tag
 * becomes one text line holding its id and sorted member ids. The lines are sorted, joined with
 * newlines and digested. The stored fingerprint is the only shared state. It is written only when
 * a rebuild is reported and cleared whenever the guard is disabled or hashing fails, so the next
 * enabled check cannot skip on a stale value.
 */
package com.dorsalio.deltaclient.perf

import com.mojang.datafixers.util.Pair
import net.minecraft.class_2248
import net.minecraft.class_6862
import net.minecraft.class_6880
import net.minecraft.class_7923
import org.slf4j.LoggerFactory
import java.security.MessageDigest

/**
 * Skips the redundant `Blocks.rebuildCache()` when the bound block tags are exactly the same as
 * the ones the cache was last built for.
 *
 * This class fingerprints the currently bound block tags and reports whether the vanilla call is
 * needed. The first check always rebuilds. Every later check compares fingerprints: an unchanged
 * tag set short-circuits to a no-op.
 */
object BlockTagRebuildGuard {
    private val logger = LoggerFactory.getLogger("BlockTagRebuildGuard")

    /** Runtime kill switch. */
    @JvmStatic
    @Volatile
    var enabled: Boolean = true

    /** Fingerprint of the bound block tags the block cache was last built for. */
    @Volatile
    private var cacheBuiltFor: String? = null

    /**
     * Returns `true` when the vanilla `Blocks.rebuildCache()` must run for the world being loaded.
     */
    @JvmStatic
    fun shouldRebuild(): Boolean {
        // While disabled, the stored fingerprint is dropped, so the first check after re-enabling
        // always reports a rebuild.
        if (!enabled) {
            cacheBuiltFor = null
            return true
        }
        val start = System.nanoTime()
        val currentFingerprint =
                try {
                    boundBlockTagFingerprint()
                } catch (e: Exception) {
                    logger.warn("Could not fingerprint block tags; rebuilding the block cache", e)
                    // Failure is treated like an unknown tag set: forget the old fingerprint and
                    // rebuild.
                    cacheBuiltFor = null
                    return true
                }
        val hashMs = (System.nanoTime() - start) / 1_000_000
        val previousFingerprint = cacheBuiltFor

        // On the first call the previous value is null, so the non-null current fingerprint never
        // matches and a rebuild is reported.
        return if (currentFingerprint == previousFingerprint) {
            logger.info(
                    "Block tags unchanged ({}, fingerprinted in {}ms); skipping Blocks.rebuildCache()",
                    currentFingerprint.take(12),
                    hashMs
            )
            false
        } else {
            val previous = previousFingerprint?.take(12) ?: "none"
            logger.info(
                    "Block tags {} (previous {}), fingerprinted in {}ms; rebuilding block cache",
                    currentFingerprint.take(12),
                    previous,
                    hashMs
            )
            // Recorded only on the rebuild path, because a skipped call leaves the cache built for
            // the same tags.
            cacheBuiltFor = currentFingerprint
            true
        }
    }

    /**
     * Deterministic fingerprint of every bound block tag: tag id plus its sorted member block ids,
     * across the whole registry.
     */
    private fun boundBlockTagFingerprint(): String {
        val digest = MessageDigest.getInstance("SHA-1")
        // Sorting the lines makes the digest independent of the order the pairs arrive in, and the
        // newline after each line keeps line boundaries part of the hash.
        class_7923.field_41175
                .method_40272()
                .map { boundBlockTagFingerprintLine(it) }
                .toList()
                .sorted()
                .forEach { line ->
                    digest.update(line.toByteArray(Charsets.UTF_8))
                    digest.update('\n'.code.toByte())
                }
        return digest.digest().toHex()
    }
    private val hexDigits = "0123456789abcdef".toCharArray()

    /**
     * Each byte becomes two lowercase hex chars, high nibble first, so a 20-byte SHA-1 digest
     * gives 40 chars; for example, byte -1 gives v = 255 and the text "ff", and 0x0A gives "0a".
     */
    private fun ByteArray.toHex(): String {
        val out = CharArray(size * 2)
        for (i in indices) {
            val v = this[i].toInt() and 0xFF
            out[i * 2] = hexDigits[v ushr 4]
            out[i * 2 + 1] = hexDigits[v and 0x0F]
        }
        return String(out)
    }

    private fun boundBlockTagFingerprintLine(
            pair: Pair<class_6862<class_2248>, out Iterable<class_6880<class_2248>>>
    ): String {
        // Members whose key is absent are dropped rather than failing, and the ids are sorted so
        // member order cannot change the line, e.g. "tag=a,b".
        val members =
                pair.second
                        .mapNotNull { it.method_40230().map { key -> key.method_29177().toString() }.orElse(null) }
                        .sorted()
        return "${pair.first.comp_327()}=${members.joinToString(",")}"
    }
}

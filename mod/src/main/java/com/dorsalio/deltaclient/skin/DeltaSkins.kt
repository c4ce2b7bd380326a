package com.dorsalio.deltaclient.skin

import com.mojang.authlib.GameProfile
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import net.minecraft.class_156
import net.minecraft.class_310
import net.minecraft.class_8685

/**
 * Resolves a player's skin, preferring the stored skin blob and falling
 * back to Mojang's servers for players without one.
 */
object DeltaSkins {

    // Deduplicates UUID -> GameProfile lookups for the Mojang fallback.
    private val profileCache = ConcurrentHashMap<UUID, CompletableFuture<GameProfile?>>()

    // Mojang skins are memoised for the client's whole lifetime.
    private val mojangSkins = ConcurrentHashMap<UUID, class_8685>()

    // Tracks which UUIDs have already had a Mojang fetch kicked off, so
    // `resolve()` starts it exactly once per player rather than on every
    // call.
    private val mojangAttempted: MutableSet<UUID> = ConcurrentHashMap.newKeySet()

    /**
     * Non-blocking skin lookup: returns whatever is already resolved and
     * starts the Mojang fetch at most once for players without a stored
     * skin. Returns `null` until a texture is ready.
     */
    fun resolve(uuid: UUID): class_8685? {
        SkinRepository.get(uuid)?.let { ref ->
            return SkinBlobCache.resolve(ref.hash, ref.model)
        }
        // Checked only after the stored ref, so a ref added later wins over a memoised Mojang
        // skin.
        mojangSkins[uuid]?.let { return it }

        // add() is true only for the first caller, so concurrent calls start a single fetch; a
        // failed or null result is never retried.
        if (mojangAttempted.add(uuid)) {
            load(uuid).whenComplete { skin, _ ->
                if (skin != null) mojangSkins[uuid] = skin
            }
        }
        // Callers must keep polling; the fetched skin appears here only on a later call.
        return null
    }

    /** Resolves the best available texture for [uuid], or null if neither works. */
    fun load(uuid: UUID): CompletableFuture<class_8685?> {
        // 1. The stored skin blob, if there is a ref for this player.
        val fromDeltaDb: CompletableFuture<class_8685?> = SkinRepository.get(uuid)
            ?.let { ref -> SkinBlobCache.load(ref.hash, ref.model) }
            ?: CompletableFuture.completedFuture(null)

        val deltaDb = fromDeltaDb

        // 2. Only if that came up empty is Mojang asked.
        return deltaDb.thenCompose { skin ->
            if (skin != null) {
                CompletableFuture.completedFuture(skin)
            } else {
                // A null from the stored blob falls through to Mojang, so an unreadable blob still
                // yields a skin when one exists there.
                fetchMojangSkin(uuid)
            }
        }
    }

    /** Whether a stored skin ref exists for [uuid]. */
    fun hasRef(uuid: UUID): Boolean = SkinRepository.get(uuid) != null

    /**
     * Loads the Mojang-backed skin regardless of whether a stored skin
     * exists; does not consult or populate `mojangSkins`.
     */
    fun mojangSkin(uuid: UUID): CompletableFuture<class_8685?> = fetchMojangSkin(uuid)

    private fun fetchMojangSkin(uuid: UUID): CompletableFuture<class_8685?> =
        fetchProfile(uuid).thenCompose { profile ->
            if (profile == null) {
                CompletableFuture.completedFuture(null)
            } else {
                // The identity thenApply only widens the result type to the nullable future this
                // function returns.
                class_310.method_1551().method_1582().method_52863(profile).thenApply { it }
            }
        }

    private fun fetchProfile(uuid: UUID): CompletableFuture<GameProfile?> =
        profileCache.computeIfAbsent(uuid) {
            CompletableFuture.supplyAsync({
                class_310.method_1551().method_1495().fetchProfile(uuid, false)?.profile()
            }, class_156.method_18349())
        }
}

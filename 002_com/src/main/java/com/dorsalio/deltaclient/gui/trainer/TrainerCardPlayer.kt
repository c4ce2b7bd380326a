/*
 * Creates a player entity whose skin is fetched asynchronously at construction and swapped in once
 * ready. preloadSkin returns an already-completed null future for UUIDs the client connection
 * already resolves, otherwise DeltaSkins.mojangSkin's future. A non-null result is stored in
 * resolvedSkin, which the skin override prefers over the superclass value. Both boolean overrides
 * return true, and advanceAnimation adds one to an inherited counter.
 */
package com.dorsalio.deltaclient.gui.trainer

import com.mojang.authlib.GameProfile
import com.dorsalio.deltaclient.skin.DeltaSkins
import java.util.UUID
import java.util.concurrent.CompletableFuture
import net.minecraft.class_1657
import net.minecraft.class_1664
import net.minecraft.class_310
import net.minecraft.class_638
import net.minecraft.class_745
import net.minecraft.class_8685

class TrainerCardPlayer(level: class_638, profile: GameProfile) : class_745(level, profile) {
    /**
     * Volatile because the future's callback may write this on a different thread from the one
     * that reads it.
     */
    @Volatile
    private var resolvedSkin: class_8685? = null

    init {
        preloadSkin(profile.id).thenAccept { skin ->
            if (skin != null) {
                resolvedSkin = skin
            }
        }
    }

    override fun method_52814(): class_8685 = resolvedSkin ?: super.method_52814()

    override fun method_7348(part: class_1664): Boolean = true

    override fun method_5756(player: class_1657): Boolean = true

    fun advanceAnimation() {
        field_6012++
    }

    companion object {
        // Players already known to the connection use their own skin; others are fetched.
        fun preloadSkin(uuid: UUID): CompletableFuture<class_8685?> {
            val client = class_310.method_1551()
            if (client.method_1562()?.method_2871(uuid) != null) {
                // A null result leaves resolvedSkin unset, so the superclass skin stays in use.
                return CompletableFuture.completedFuture(null)
            }
            return DeltaSkins.mojangSkin(uuid)
        }
    }

}

/*
 * Builds a client-only player entity that draws a trainer's model on a card. Construction starts
 * an asynchronous skin lookup and pins the cape. The skin getter then prefers whatever skin that
 * lookup delivered. Callers step the model through advanceAnimation, which ages the entity and
 * pins the cape again, so the cape fields never drift from the entity position.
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

/**
 * A client-side [class_745] built from a trainer card [GameProfile], used to render the trainer's
 * model on the card. Its skin comes from the tab list when the player is listed there, otherwise
 * from a skin fetched through [DeltaSkins].
 */
class TrainerCardPlayer(level: class_638, profile: GameProfile) : class_745(level, profile) {

    /**
     * The fetched skin fed to the model via [method_52814]; null until one arrives, in which case the
     * default skin lookup is used.
     */
    @Volatile
    private var resolvedSkin: class_8685? = null

    /**
     * The future can complete on another thread, which is why resolvedSkin is volatile. A null
     * result leaves the field null, so the default lookup keeps supplying the skin.
     */
    init {
        // Players in the tab list already resolve their skin through it; everyone else is fetched.
        preloadSkin(profile.id).thenAccept { skin -> if (skin != null) resolvedSkin = skin }
        // This runs during construction, so the cape fields start out equal to the position the
        // entity was built with.
        settleCloak()
    }

    /** Sets the cape position fields to the entity position so the cape hangs still instead of swinging. */
    private fun settleCloak() {
        // Each axis sets both cape fields to the current coordinate: x here, then y and z below.
        // Matching pairs leave no difference to animate.
        this.field_7524 = this.method_23317()
        this.field_7500 = this.method_23317()
        this.field_7502 = this.method_23318()
        this.field_7521 = this.method_23318()
        this.field_7522 = this.method_23321()
        this.field_7499 = this.method_23321()
    }

    /** Uses the fetched skin once it has resolved, otherwise the default skin lookup. */
    override fun method_52814(): class_8685 = resolvedSkin ?: super.method_52814()

    /** Shows every skin layer. */
    override fun method_7348(part: class_1664) = true

    override fun method_5756(player: class_1657) = true

    /** Ages the entity and settles the cloak, so the model's cape doesn't swing. */
    fun advanceAnimation() {
        this.field_6012++   // entity age
        settleCloak()
    }

    companion object {
        /**
         * Starts resolving [uuid]'s skin. The returned future completes with `null` when the player is
         * in the tab list, whose entry already provides the skin.
         */
        fun preloadSkin(uuid: UUID): CompletableFuture<class_8685?> {
            val client = class_310.method_1551()
            // With no connection the ?. call gives null, so the skin is fetched. When the player
            // is listed in the tab list, an already-completed null future comes back and nothing
            // is fetched.
            if (client.method_1562()?.method_2871(uuid) != null) return CompletableFuture.completedFuture(null)
            // The fetch result is passed through unchanged, so its completion thread is whatever
            // DeltaSkins uses.
            return DeltaSkins.mojangSkin(uuid)
        }
    }
}

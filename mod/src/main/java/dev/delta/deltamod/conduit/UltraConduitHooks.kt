/*
 * Holds one global Handler slot that the platform's callbacks go to, and null means none is
 * installed.
 */
package dev.delta.deltamod.conduit

import net.minecraft.class_2338
import net.minecraft.class_3222

/**
 * Hook point for the Ultra Conduit Platform. Code elsewhere installs a [Handler], which the
 * platform's callbacks are forwarded to.
 */
object UltraConduitHooks {
    interface Handler {
        /** Called when a player has inserted at the given position. */
        fun onInserted(player: class_3222, pos: class_2338)

        /**
         * Called before a player's insertion at the given position is allowed. Return false to reject it.
         */
        fun allowInsertion(player: class_3222, pos: class_2338): Boolean

        /** Called when a player has inserted an extender at the given position. */
        fun onExtenderInserted(player: class_3222, pos: class_2338)

        /**
         * Called before a player's extender insertion at the given position is allowed. Return false to reject it.
         */
        fun allowExtenderInsertion(player: class_3222, pos: class_2338): Boolean
    }

    /**
     * Volatile, so a handler set on one thread is seen by other threads without locking.
     */
    @Volatile
    @JvmField
    var handler: Handler? = null
}

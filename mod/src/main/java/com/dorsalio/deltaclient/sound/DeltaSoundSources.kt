package com.dorsalio.deltaclient.sound

import net.minecraft.class_3419

object DeltaSoundSources {
    /**
     * Dedicated music source for [DeltaMusicInstance]: the DELTA_MUSIC sound
     * category, falling back to MUSIC when the runtime has no such constant.
     */
    val DELTA_MUSIC: class_3419 by lazy {
        try {
            // valueOf throws when the constant is absent; the lazy block runs once, so the
            // fallback is fixed for the session.
            class_3419.valueOf("DELTA_MUSIC")
        } catch (e: Throwable) {
            class_3419.field_15253
        }
    }
}

/*
 * Builds codecs for packets that carry only a session id: encode writes the id taken from the
 * getter, and decode hands the id it reads to the factory.
 */
package com.dorsalio.deltaclient.network.tutorial

import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_9139

/** Codec for packets that carry only a session id. */
internal fun <T : Any> uuidCodec(factory: (UUID) -> T, sessionId: (T) -> UUID): class_9139<class_2540, T> =
    object : class_9139<class_2540, T> {
        override fun encode(buffer: class_2540, packet: T) {
            buffer.method_10797(sessionId(packet))
        }

        override fun decode(buffer: class_2540): T = factory(buffer.method_10790())
    }

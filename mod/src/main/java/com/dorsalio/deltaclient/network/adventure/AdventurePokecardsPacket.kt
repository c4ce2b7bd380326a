/*
 * Carries the PokéCards counter and run state as a custom payload, with ID naming its type and
 * CODEC writing and reading eight fields. encode writes active, count, max, nextInMs, periodMs,
 * runAttemptId, runRoguePoints and runState. decode passes named arguments that Kotlin evaluates
 * in the order they are written, so the read order matches the write order.
 */
package com.dorsalio.deltaclient.network.adventure

import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** PokéCards sync payload. [nextInMs] defaults to -1; [runState] is one of [RUN_NONE], [RUN_REDEEMABLE] or [RUN_REDEEMED]. */
class AdventurePokecardsPacket(
    val active: Boolean,
    val count: Int = 0,
    val max: Int = 0,
    val nextInMs: Long = -1L,
    val periodMs: Long = 0L,
    val runAttemptId: Int = 0,
    val runRoguePoints: Long = 0L,
    val runState: Int = RUN_NONE,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * runState travels as a plain int, so decode accepts any value, not only these three.
         */
        const val RUN_NONE = 0
        const val RUN_REDEEMABLE = 1
        const val RUN_REDEEMED = 2

        val ID: class_8710.class_9154<AdventurePokecardsPacket> =
            class_8710.class_9154(modResource("adventure_pokecards"))

        val CODEC: class_9139<class_2540, AdventurePokecardsPacket> =
            object : class_9139<class_2540, AdventurePokecardsPacket> {
                override fun encode(buf: class_2540, packet: AdventurePokecardsPacket) {
                    buf.method_52964(packet.active)
                    buf.method_10804(packet.count)
                    buf.method_10804(packet.max)
                    // The Long fields use the write paired with method_10792 on decode, so the
                    // default of -1 for nextInMs is read back the same way.
                    buf.method_10791(packet.nextInMs)
                    buf.method_10791(packet.periodMs)
                    buf.method_10804(packet.runAttemptId)
                    buf.method_10791(packet.runRoguePoints)
                    buf.method_10804(packet.runState)
                }

                override fun decode(buf: class_2540): AdventurePokecardsPacket =
                    AdventurePokecardsPacket(
                        active = buf.readBoolean(),
                        count = buf.method_10816(),
                        max = buf.method_10816(),
                        nextInMs = buf.method_10792(),
                        periodMs = buf.method_10792(),
                        runAttemptId = buf.method_10816(),
                        runRoguePoints = buf.method_10792(),
                        runState = buf.method_10816(),
                    )
            }
    }
}

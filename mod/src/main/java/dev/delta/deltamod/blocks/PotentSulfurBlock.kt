/*
 * Keeps a block's PotentSulfurState in step with the water at pos.method_10084() and the block at
 * pos.method_10074(), and runs per-state block-entity behaviour from that state. Placement,
 * neighbour changes and scheduled ticks all pass through validBlockState, which picks DRY, WET,
 * DORMANT, ERUPTING or CONTINUOUS. Block-entity tickers are chosen from the state and from the
 * client flag. When an erupting state is added, a start sound and a game event are emitted. Random
 * display ticks add bubbles and gas sound while the block is submerged.
 */
package dev.delta.deltamod.blocks

import com.mojang.serialization.MapCodec

import dev.delta.deltamod.DeltaSounds
import dev.delta.deltamod.blockentity.DeltaBlockEntities
import dev.delta.deltamod.blockentity.PotentSulfurBlockEntity
import dev.delta.deltamod.ditto.DittoBlock
import dev.delta.deltamod.particle.DeltaParticles

import net.minecraft.class_1750
import net.minecraft.class_1936
import net.minecraft.class_1937
import net.minecraft.class_2237
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2464
import net.minecraft.class_2586
import net.minecraft.class_2591
import net.minecraft.class_2680
import net.minecraft.class_2689
import net.minecraft.class_2754
import net.minecraft.class_2960
import net.minecraft.class_3218
import net.minecraft.class_3419
import net.minecraft.class_3612
import net.minecraft.class_3620
import net.minecraft.class_4538
import net.minecraft.class_4970
import net.minecraft.class_5558
import net.minecraft.class_5712
import net.minecraft.class_5819
import net.minecraft.class_6862
import net.minecraft.class_7924

class PotentSulfurBlock : class_2237(
    class_4970.class_2251.method_9630(class_2246.field_10340)
        .method_31710(class_3620.field_15994)
        .method_9640()
        .method_9626(DeltaSounds.POTENT_SULFUR)
), DittoBlock {

    /**
     * The default state is DRY, so a fresh placement starts dry until validBlockState finds water
     * above.
     */
    init {
        this.method_9590(
            (this.field_10647.method_11664())
                .method_11657(STATE, PotentSulfurState.DRY)
        )
    }

    override fun method_53969(): MapCodec<out class_2237> = CODEC

    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(STATE)
    }

    /**
     * Ignores the given state and always returns the default state of class_2246.field_10542,
     * whatever STATE holds.
     */
    override fun getVanillaBlockState(state: class_2680): class_2680 = class_2246.field_10542.method_9564()

    override fun method_9604(state: class_2680) = class_2464.field_11458

    override fun method_10123(pos: class_2338, state: class_2680): class_2586 =
        PotentSulfurBlockEntity(pos, state)

    /**
     * Every neighbour change recomputes STATE, so adding or removing water above, or swapping the
     * block below, moves the block between states at once.
     */
    override fun method_9559(
        state: class_2680,
        direction: class_2350,
        neighbor: class_2680,
        level: class_1936,
        pos: class_2338,
        neighborPos: class_2338,
    ): class_2680 = this.validBlockState(state, level as class_4538, pos)

    /**
     * Starts from the DRY default and checks it against the surroundings at the placement
     * position.
     */
    override fun method_9605(context: class_1750): class_2680 =
        this.validBlockState(this.method_9564(), context.method_8045() as class_4538, context.method_8037())

    /**
     * Writes the recomputed state only when it differs, which avoids a redundant method_8501 call
     * when nothing changed.
     */
    override fun method_9514(
        state: class_2680,
        level: class_3218,
        pos: class_2338,
        random: class_5819
    ) {
        level.method_8321(pos)
        val next: class_2680 = this.validBlockState(state, level as class_4538, pos)
        if (next != state) {
            level.method_8501(pos, next)
        }
    }

    override fun method_9615(
        state: class_2680,
        level: class_1937,
        pos: class_2338,
        oldState: class_2680,
        movedByPiston: Boolean
    ) {
        // Only ERUPTING and CONTINUOUS go on to play a start sound and emit the game event; DRY,
        // WET and DORMANT stop after the super call.
        super.method_9615(state, level, pos, oldState, movedByPiston)
        if (!isErupting(state)) {
            return
        }

        val start = if (state.method_11654(STATE) == PotentSulfurState.CONTINUOUS)
            DeltaSounds.GEYSER_CONTINUOUS_START
        else
            DeltaSounds.GEYSER_ERUPTION_START
        level.method_8396(null, pos, start, class_3419.field_15245, 1f, 1f)
        level.method_43276(class_5712.field_28174, pos, class_5712.class_7397.method_43287(state))
    }

    /**
     * Shown only for wet states (WET, DORMANT, ERUPTING or CONTINUOUS) with water above: two
     * bubble particles at random offsets in the space one block up, and the gas sound only when
     * method_43048(10) returns 0.
     */
    override fun method_9496(state: class_2680, level: class_1937, pos: class_2338, random: class_5819) {
        if (state.method_11654(STATE) != PotentSulfurState.DRY && level.method_8316(pos.method_10084()).method_33659(class_3612.field_15910)) {
            val bubbles = 2
            for (i in 0..<bubbles) {
                level.method_8494(DeltaParticles.SULFUR_BUBBLES, (pos.method_10263() + random.method_43057()).toDouble(), (pos.method_10264() + 1 + random.method_43057()).toDouble(), (pos.method_10260() + random.method_43057()).toDouble(), 0.0, 0.0, 0.0)
            }

            if (random.method_43048(10) == 0) {
                level.method_8486(pos.method_10263().toDouble(), pos.method_10264().toDouble(), pos.method_10260().toDouble(), DeltaSounds.NOXIOUS_GAS, class_3419.field_15256, 1f, 1f, false)
            }
        }
    }

    /**
     * The ticker depends on STATE and on the side. DRY gets none. WET and DORMANT show gas on the
     * client and apply nausea on the server, and DORMANT also counts down. Both erupting states
     * run the launch ticker and a plume on both sides. Only ERUPTING adds the server countdown, so
     * CONTINUOUS has no countdown ticker.
     */
    override fun <T : class_2586> method_31645(
        level: class_1937,
        state: class_2680,
        type: class_2591<T>
    ): class_5558<T>? {
        val client = level.field_9236
        val ticker = when (state.method_11654(STATE)) {
            PotentSulfurState.DRY -> null
            PotentSulfurState.WET -> if (client) {
                PotentSulfurBlockEntity.CLIENT_NOXIOUS_GAS_TICKER
            } else {
                PotentSulfurBlockEntity.SERVER_NAUSEA_EFFECT_TICKER
            }
            PotentSulfurState.DORMANT -> if (client) {
                PotentSulfurBlockEntity.CLIENT_NOXIOUS_GAS_TICKER
            } else {
                PotentSulfurBlockEntity.both(
                    PotentSulfurBlockEntity.SERVER_WAITING_COUNTDOWN_TICKER,
                    PotentSulfurBlockEntity.SERVER_NAUSEA_EFFECT_TICKER
                )
            }
            PotentSulfurState.ERUPTING -> if (client) {
                PotentSulfurBlockEntity.both(
                    PotentSulfurBlockEntity.clientGeyserPlumeTicker(DeltaSounds.GEYSER_ERUPTION_ACTIVE),
                    PotentSulfurBlockEntity.LAUNCH_ENTITY_TICKER
                )
            } else {
                // The nested both calls join three server tickers: launch, the eruption for
                // players without the mod, and the waiting countdown.
                PotentSulfurBlockEntity.both(
                    PotentSulfurBlockEntity.both(
                        PotentSulfurBlockEntity.LAUNCH_ENTITY_TICKER,
                        PotentSulfurBlockEntity.serverEruptionForPlayersWithoutTheMod(DeltaSounds.GEYSER_ERUPTION_ACTIVE)
                    ),
                    PotentSulfurBlockEntity.SERVER_WAITING_COUNTDOWN_TICKER
                )
            }
            PotentSulfurState.CONTINUOUS -> if (client) {
                PotentSulfurBlockEntity.both(
                    PotentSulfurBlockEntity.clientGeyserPlumeTicker(DeltaSounds.GEYSER_CONTINUOUS_ACTIVE),
                    PotentSulfurBlockEntity.LAUNCH_ENTITY_TICKER
                )
            } else {
                PotentSulfurBlockEntity.both(
                    PotentSulfurBlockEntity.LAUNCH_ENTITY_TICKER,
                    PotentSulfurBlockEntity.serverEruptionForPlayersWithoutTheMod(DeltaSounds.GEYSER_CONTINUOUS_ACTIVE)
                )
            }
        }

        // The chosen ticker goes to method_31618 together with the
        // DeltaBlockEntities.POTENT_SULFUR type, so it is tied to this block's own entity type.
        return class_2237.method_31618(type, DeltaBlockEntities.POTENT_SULFUR, ticker)
    }

    // Picks the state from the water above and the block below.
    private fun validBlockState(state: class_2680, level: class_4538, pos: class_2338): class_2680 {
        if (!level.method_8316(pos.method_10084()).method_33659(class_3612.field_15910)) {
            return state.method_11657(STATE, PotentSulfurState.DRY)
        } else {
            val belowState = level.method_8320(pos.method_10074())
            // The continuous tag is checked first, so a block below that is in both tags gives
            // CONTINUOUS. A flowing (non-source) fluid fails isSourceIfFluid and falls through to
            // WET.
            if (belowState.method_26164(CAUSES_CONTINUOUS_GEYSER_ERUPTIONS) && isSourceIfFluid(belowState)) {
                return state.method_11657(STATE, PotentSulfurState.CONTINUOUS)
            } else if (!belowState.method_26164(CAUSES_PERIODIC_GEYSER_ERUPTIONS) || !isSourceIfFluid(belowState)) {
                return state.method_11657(STATE, PotentSulfurState.WET)
            } else {
                val currentState: PotentSulfurState? = state.method_11654(STATE)
                // Any state other than ERUPTING or DORMANT (DRY, WET, CONTINUOUS) entering the
                // periodic case resets the countdown. For example, WET with a periodic-tagged
                // block newly placed below becomes DORMANT with a fresh countdown.
                val loadingFromChunk = currentState != PotentSulfurState.ERUPTING && currentState != PotentSulfurState.DORMANT
                if (loadingFromChunk) {
                    val be = level.method_8321(pos)
                    if (be is PotentSulfurBlockEntity) {
                        be.resetCountdown()
                    }
                }
                // ERUPTING is kept unchanged, so neighbour updates during an eruption do not cut
                // it back to DORMANT. An existing DORMANT state stays DORMANT without a new reset.
                return if (currentState == PotentSulfurState.ERUPTING) state else state.method_11657(STATE, PotentSulfurState.DORMANT)
            }
        }
    }

    companion object {
        val CODEC: MapCodec<PotentSulfurBlock> = class_2237.method_54094 { PotentSulfurBlock() }
        val STATE: class_2754<PotentSulfurState> = class_2754.method_11850("potent_sulfur_state", PotentSulfurState::class.java)
        /**
         * Not read anywhere in this class.
         */
        const val ALLOWED_WATER_BLOCKS_ABOVE: Int = 4
        val CAUSES_CONTINUOUS_GEYSER_ERUPTIONS: class_6862<class_2248> = tag("causes_continuous_geyser_eruptions")
        val CAUSES_PERIODIC_GEYSER_ERUPTIONS: class_6862<class_2248> = tag("causes_periodic_geyser_eruptions")

        /**
         * Both tags are block tags in the "delta" namespace, so data packs decide which blocks
         * below cause periodic or continuous eruptions.
         */
        private fun tag(name: String): class_6862<class_2248> {
            return class_6862.method_40092(class_7924.field_41254, class_2960.method_60655("delta", name))
        }

        /**
         * Treats both ERUPTING and CONTINUOUS as erupting; DORMANT counts as not erupting even
         * though it leads to eruptions.
         */
        fun isErupting(state: class_2680): Boolean {
            return state.method_11654(STATE) == PotentSulfurState.ERUPTING || state.method_11654(STATE) == PotentSulfurState.CONTINUOUS
        }

        /**
         * True when the block holds no fluid or holds a still source fluid, so only flowing fluid
         * below blocks an eruption.
         */
        private fun isSourceIfFluid(belowState: class_2680): Boolean {
            val fluid = belowState.method_26227()
            return fluid.method_15769() || fluid.method_15771()
        }
    }
}

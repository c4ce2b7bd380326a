/*
 * The block entity of a potent sulfur block. It counts down the ticks until a dormant geyser
 * erupts and until an eruption ends, and holds the tickers PotentSulfurBlock picks from the block's
 * state: gas and plumes on the client; nausea for entities in the gas, the countdown, the launch of
 * entities above an erupting geyser and the eruption sound for players without the client on the
 * server.
 */
package dev.delta.deltamod.blockentity

import dev.delta.deltamod.blocks.PotentSulfurBlock
import dev.delta.deltamod.blocks.PotentSulfurState
import dev.delta.deltamod.particle.DeltaParticles
import net.minecraft.class_1293
import net.minecraft.class_1294
import net.minecraft.class_1309
import net.minecraft.class_1937
import net.minecraft.class_2338
import net.minecraft.class_238
import net.minecraft.class_2586
import net.minecraft.class_2680
import net.minecraft.class_3414
import net.minecraft.class_3419
import net.minecraft.class_5558

class PotentSulfurBlockEntity(pos: class_2338, state: class_2680) :
    class_2586(DeltaBlockEntities.POTENT_SULFUR, pos, state) {

    /** Ticks left until a dormant geyser erupts, or until an eruption ends. */
    var countdown: Int = DORMANT_TICKS
        private set

    /** Starts a fresh wait for the next eruption. */
    fun resetCountdown() {
        countdown = DORMANT_TICKS
    }

    companion object {
        const val DORMANT_TICKS = 600
        const val ERUPTION_TICKS = 100
        private const val GEYSER_HEIGHT = 8.0

        /** Joins two tickers: each tick runs the first, then the second. */
        fun both(
            first: class_5558<PotentSulfurBlockEntity>,
            second: class_5558<PotentSulfurBlockEntity>
        ): class_5558<PotentSulfurBlockEntity> = class_5558 { level, pos, state, entity ->
            first.tick(level, pos, state, entity)
            second.tick(level, pos, state, entity)
        }

        /** Counts down; a dormant geyser then erupts, and an eruption falls dormant again. */
        val SERVER_WAITING_COUNTDOWN_TICKER = class_5558<PotentSulfurBlockEntity> { level, pos, state, entity ->
            if (--entity.countdown > 0) return@class_5558
            when (state.method_11654(PotentSulfurBlock.STATE)) {
                PotentSulfurState.DORMANT -> {
                    entity.countdown = ERUPTION_TICKS
                    level.method_8652(pos, state.method_11657(PotentSulfurBlock.STATE, PotentSulfurState.ERUPTING), 3)
                }
                PotentSulfurState.ERUPTING -> {
                    entity.resetCountdown()
                    level.method_8652(pos, state.method_11657(PotentSulfurBlock.STATE, PotentSulfurState.DORMANT), 3)
                }
                else -> entity.resetCountdown()
            }
        }

        /** Gives living entities in the gas above the block nausea, once a second. */
        val SERVER_NAUSEA_EFFECT_TICKER = class_5558<PotentSulfurBlockEntity> { level, pos, _, _ ->
            if (level.method_8510() % 20L != 0L) return@class_5558
            for (entity in level.method_8335(null, column(pos, 2.0))) {
                if (entity is class_1309) entity.method_6092(class_1293(class_1294.field_5916, 100))
            }
        }

        /** Pushes the entities above an erupting geyser upward. */
        val LAUNCH_ENTITY_TICKER = class_5558<PotentSulfurBlockEntity> { level, pos, _, _ ->
            for (entity in level.method_8335(null, column(pos, GEYSER_HEIGHT))) {
                entity.method_18800(0.0, 0.4, 0.0)
            }
        }

        /** Shows gas rising from the block now and then. */
        val CLIENT_NOXIOUS_GAS_TICKER = class_5558<PotentSulfurBlockEntity> { level, pos, _, _ ->
            if (level.field_9229.method_43048(10) == 0) {
                level.method_8494(DeltaParticles.NOXIOUS_GAS, pos.method_10263() + 0.5, pos.method_10264() + 1.0, pos.method_10260() + 0.5, 0.0, 0.05, 0.0)
            }
        }

        /** Shows the geyser's plume each tick and plays its sound once a second. */
        fun clientGeyserPlumeTicker(sound: class_3414): class_5558<PotentSulfurBlockEntity> =
            class_5558 { level, pos, _, _ ->
                level.method_8494(DeltaParticles.GEYSER_PLUME, pos.method_10263() + 0.5, pos.method_10264() + 1.0, pos.method_10260() + 0.5, 0.0, 0.6, 0.0)
                if (level.method_8510() % 20L == 0L) {
                    level.method_8486(pos.method_10263().toDouble(), pos.method_10264().toDouble(), pos.method_10260().toDouble(), sound, class_3419.field_15245, 1f, 1f, false)
                }
            }

        /**
         * Players without the client don't get the plume, so the server plays the eruption's sound
         * at the block once a second.
         */
        fun serverEruptionForPlayersWithoutTheMod(sound: class_3414): class_5558<PotentSulfurBlockEntity> =
            class_5558 { level, pos, _, _ ->
                if (level.method_8510() % 20L == 0L) {
                    level.method_8396(null, pos, sound, class_3419.field_15245, 1f, 1f)
                }
            }

        private fun column(pos: class_2338, height: Double): class_238 =
            class_238(pos.method_10263().toDouble(), pos.method_10264() + 1.0, pos.method_10260().toDouble(),
                pos.method_10263() + 1.0, pos.method_10264() + 1.0 + height, pos.method_10260() + 1.0)
    }
}

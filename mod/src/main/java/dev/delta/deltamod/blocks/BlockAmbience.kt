/*
 * Supplies ambient sounds and particles for several decorative blocks. Each public method is
 * called with the level, position and random source, and most first roll their chance and return
 * early. They then check the surroundings (light and sky darkening, time of day, open sky,
 * matching neighbours or the blocks below) before playing a sound or adding a particle. The object
 * keeps no state between calls; the private helpers only read the level.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.DeltaSounds
import dev.delta.deltamod.particle.DeltaParticles
import net.minecraft.class_1657
import net.minecraft.class_1937
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2394
import net.minecraft.class_2680
import net.minecraft.class_2902
import net.minecraft.class_3419
import net.minecraft.class_3481
import net.minecraft.class_3532
import net.minecraft.class_5819
import net.minecraft.class_5945

object BlockAmbience {
    /**
     * Compared against a uniform double in [0, 1), so a particle is added on about 70% of calls
     * that pass the brightness check.
     */
    private const val FIREFLY_CHANCE_PER_TICK = 0.7
    private const val FIREFLY_HORIZONTAL_RANGE = 10.0
    private const val FIREFLY_VERTICAL_RANGE = 5.0
    private const val FIREFLY_SPAWN_MAX_BRIGHTNESS_LEVEL = 13
    /**
     * Used as nextInt(30) == 0 style rolls, i.e. one chance in 30; the two chances below work the
     * same way, with one in 300 and one in 200.
     */
    private const val FIREFLY_AMBIENT_SOUND_CHANCE_ONE_IN = 30
    private const val LEAVES_AMBIENT_SOUND_CHANCE = 300
    /**
     * Both counts must be hit exactly, not as minimums.
     */
    private const val NEARBY_SATISFYING_BLOCKS_REQUIRED = 1
    private const val NEARBY_SAME_LEAVES_REQUIRED = 3
    private const val DRY_GRASS_SOUND_CHANCE = 200

    fun fireflyBushAnimateTick(
        state: class_2680,
        level: class_1937,
        pos: class_2338,
        random: class_5819,
    ) {
        // The cheap random roll goes first so that the time and sky-column checks run on only
        // about one call in 30, thanks to short-circuiting.
        if (random.method_43048(FIREFLY_AMBIENT_SOUND_CHANCE_ONE_IN) == 0 &&
            fireflyBushSounds(level) &&
            openSkyIgnoringLeaves(level, pos)
        ) {
            level.method_45446(
                pos,
                DeltaSounds.FIREFLY_BUSH_IDLE,
                class_3419.field_15256,
                1.0f,
                1.0f,
                false,
            )
        }

        // Brightness is read with the sky darkened by skyDarken, so rain or night lowers it; any
        // value above 13 suppresses the particle.
        if (level.method_22346(pos, skyDarken(level)) > FIREFLY_SPAWN_MAX_BRIGHTNESS_LEVEL ||
            random.method_43058() > FIREFLY_CHANCE_PER_TICK
        ) {
            return
        }

        // X and Z are spread over [-5, 5) around the block's corner and Y over [0, 5) upward only.
        // For example, x = 100 with a roll of 0.25 gives 100 + 2.5 - 5 = 97.5.
        val fireflyX = pos.method_10263() + random.method_43058() * FIREFLY_HORIZONTAL_RANGE - FIREFLY_HORIZONTAL_RANGE / 2.0
        val fireflyY = pos.method_10264() + random.method_43058() * FIREFLY_VERTICAL_RANGE
        val fireflyZ = pos.method_10260() + random.method_43058() * FIREFLY_HORIZONTAL_RANGE - FIREFLY_HORIZONTAL_RANGE / 2.0
        level.method_8406(DeltaParticles.FIREFLY, fireflyX, fireflyY, fireflyZ, 0.0, 0.0, 0.0)
    }

    fun leavesAnimateTick(
        state: class_2680,
        level: class_1937,
        pos: class_2338,
        random: class_5819,
        chance: Float,
        particle: class_2394,
    ) {
        val below = pos.method_10074()
        val belowState = level.method_8320(below)
        // Only drip when the block below doesn't cover the whole top face
        if (random.method_43057() >= chance ||
            class_2248.method_9501(belowState.method_26220(level, below), class_2350.field_11036)
        ) {
            return
        }

        // Reached only when the roll is below chance, so chance 0 never drips and chance 1 always
        // tries.
        class_5945.method_49099(level, pos, random, particle)
    }

    fun poplarLeavesAmbience(level: class_1937, pos: class_2338, random: class_5819) {
        if (random.method_43048(LEAVES_AMBIENT_SOUND_CHANCE) != 0) {
            return
        }

        val leaves = level.method_8320(pos).method_26204()
        var nearbyLogs = 0
        var nearbyLeaves = 0
        // The match check sits inside the loop, so it fires on the first neighbour after which the
        // counts are exactly 1 log and 3 same leaves. A third leaf seen before the log still plays
        // once the log arrives, but a second log seen before the match means the sound never
        // plays.
        for (direction in class_2350.class_2353.field_11062) {
            val neighborState = level.method_8320(pos.method_10093(direction))
            if (neighborState.method_26164(class_3481.field_39030)) {
                nearbyLogs++
            }
            if (neighborState.method_27852(leaves)) {
                nearbyLeaves++
            }
            if (nearbyLogs == NEARBY_SATISFYING_BLOCKS_REQUIRED &&
                nearbyLeaves == NEARBY_SAME_LEAVES_REQUIRED
            ) {
                // The sound is placed at the block's minimum corner, not its centre.
                level.method_8486(
                    pos.method_10263().toDouble(),
                    pos.method_10264().toDouble(),
                    pos.method_10260().toDouble(),
                    DeltaSounds.POPLAR_LEAVES_AMBIENT,
                    class_3419.field_15256,
                    1.0f,
                    1.0f,
                    false,
                )
                return
            }
        }
    }

    fun dryGrassAmbience(level: class_1937, pos: class_2338, random: class_5819) {
        if (random.method_43048(DRY_GRASS_SOUND_CHANCE) != 0) {
            return
        }

        val below = pos.method_10074()
        // The check looks at the block under the plant and the block under that one.
        if (!shouldPlayDesertDryVegetationBlockSounds(level, below)) {
            return
        }

        // The first player accepted by method_7340 receives the sound; with no such player nothing
        // plays.
        val player = level.method_18456().firstOrNull(class_1657::method_7340) ?: return
        level.method_55116(
            player,
            DeltaSounds.DRY_GRASS_AMBIENT,
            class_3419.field_15256,
            1.0f,
            1.0f,
        )
    }

    private fun shouldPlayDesertDryVegetationBlockSounds(level: class_1937, belowPos: class_2338): Boolean {
        val belowState = level.method_8320(belowPos)
        if (!triggersDryVegetationSounds(belowState)) {
            return false
        }

        val belowBelowState = level.method_8320(belowPos.method_10074())
        // Both levels below must match; the first failing one stops the reads early.
        return triggersDryVegetationSounds(belowBelowState)
    }

    private fun triggersDryVegetationSounds(state: class_2680): Boolean {
        // A state matches through the field_36265 tag or by being one of two specific blocks.
        return state.method_26164(class_3481.field_36265) || state.method_27852(class_2246.field_10102) ||
            state.method_27852(class_2246.field_10534)
    }

    // Sky darkening from rain, thunder and the sun angle, used for the brightness check
    private fun skyDarken(level: class_1937): Int {
        // A level value of 1 gives 1 - 5/16 = 0.6875 and a value of 0 gives 1. The thunder factor
        // works the same way.
        val rain = 1.0 - level.method_8430(1.0f) * 5.0f / 16.0
        val thunder = 1.0 - level.method_8478(1.0f) * 5.0f / 16.0
        // The cosine is clamped to [-0.25, 0.25], so sun runs from 0 to 1.
        val sun = 0.5 + 2.0 *
            class_3532.method_15350(class_3532.method_15362(level.method_30274(1.0f) * (Math.PI * 2.0).toFloat()).toDouble(), -0.25, 0.25)
        // The result runs from 0 to 11. Clear full sun gives 0 and clear full dark gives 11. Full
        // rain and thunder at full sun gives (1 - 0.6875 * 0.6875) * 11 ≈ 5.8, truncated to 5.
        return ((1.0 - sun * rain * thunder) * 11.0).toInt()
    }

    private fun fireflyBushSounds(level: class_1937): Boolean {
        // Dimensions whose type has comp_645 off never play the firefly sound.
        if (!level.method_8597().comp_645()) {
            return false
        }

        // Night part of the day cycle
        val timeOfDay = (level.method_8532() % 24_000L).toInt()
        // The range is inclusive; 12,599 and 23,401 fall outside it.
        return timeOfDay in 12_600..23_400
    }

    private fun openSkyIgnoringLeaves(level: class_1937, pos: class_2338): Boolean {
        // The cursor starts one below the field_13197 heightmap top and walks down to pos.y
        // inclusive. Any state matching the field_13203 predicate on the way blocks the sky. If
        // the top is already below pos, the loop is skipped and the result is true.
        val blocksMotion = class_2902.class_2903.field_13203.method_16402()
        val cursor = class_2338.class_2339(
            pos.method_10263(),
            level.method_8624(class_2902.class_2903.field_13197, pos.method_10263(), pos.method_10260()) - 1,
            pos.method_10260(),
        )

        while (cursor.method_10264() >= pos.method_10264()) {
            if (blocksMotion.test(level.method_8320(cursor))) {
                return false
            }
            cursor.method_10098(class_2350.field_11033)
        }

        return true
    }
}

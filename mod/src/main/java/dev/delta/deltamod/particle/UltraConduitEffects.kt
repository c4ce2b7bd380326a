/*
 * Maps five exact RGB colours to named Cobblemon snowstorm effects and sends them to players
 * within a 32.0 radius of a block. The idle path sends one effect, or falls back to coloured dust
 * for colours outside the palette. The activation path sends every listed effect and always adds a
 * dust burst.
 */
package dev.delta.deltamod.particle

import com.cobblemon.mod.common.api.net.NetworkPacket
import com.cobblemon.mod.common.net.messages.client.effect.SpawnSnowstormParticlePacket
import net.minecraft.class_2338
import net.minecraft.class_2390
import net.minecraft.class_2960
import net.minecraft.class_243
import net.minecraft.class_3218
import org.joml.Vector3f

object UltraConduitEffects {

    /** How often (ticks) the idle effect pulses. */
    const val INTERVAL_TICKS = 20

    /**
     * Keys are exact 24-bit colours. Any other colour gets no snowstorm effect, only dust.
     */
    private val palette = mapOf(
        0x4A9FFF to "blue",
        0x40D7DD to "cyan",
        0x60D977 to "green",
        0xF05A64 to "red",
        0x8D75F0 to "violet",
    )

    /**
     * Blue uses the unsuffixed id, so 0x4A9FFF gives ultra_conduit_idle while 0x40D7DD gives
     * ultra_conduit_idle_cyan.
     */
    private val idleEffects: Map<Int, class_2960> = palette.mapValues { (_, name) ->
        effectId(if (name == "blue") "ultra_conduit_idle" else "ultra_conduit_idle_$name")
    }

    /**
     * Each colour gets five ids in this fixed order; red yields ultra_conduit_activation_rift_red
     * through ultra_conduit_activation_sparkles_red.
     */
    private val activationEffects: Map<Int, List<class_2960>> = palette.mapValues { (_, name) ->
        listOf("rift", "absorb", "aura_loop1", "aura_loop2", "sparkles").map {
            effectId("ultra_conduit_activation_${it}_$name")
        }
    }

    /**
     * Masking drops any alpha byte, so 0xFF4A9FFF still finds blue. Unknown colours return null.
     */
    fun idleEffect(rgb: Int): class_2960? = idleEffects[rgb and 0xFFFFFF]

    /**
     * Unknown colours yield an empty list, leaving spawnActivation with only its dust burst.
     */
    fun activationEffects(rgb: Int): List<class_2960> = activationEffects[rgb and 0xFFFFFF].orEmpty()

    /** Spawns the idle snowstorm effect above the block, or dust particles if the colour has none. */
    fun spawn(level: class_3218, pos: class_2338, rgb: Int) {
        // Offsets the block coordinates by 0.5, 7/8 and 0.5.
        val center = class_243(pos.method_10263() + 0.5, pos.method_10264() + 7.0 / 8.0, pos.method_10260() + 0.5)
        val effect = idleEffect(rgb)
        if (effect != null) {
            SpawnSnowstormParticlePacket(effect, center).sendToPlayersAround(
                center.field_1352, center.field_1351, center.field_1350, 32.0, level.method_27983(),
            )
        } else {
            level.method_14199(
                dust(rgb, 0.35f), center.field_1352, center.field_1351, center.field_1350,
                6, 0.28, 0.04, 0.28, 0.0,
            )
        }
    }

    /** Spawns the activation burst above the block. */
    fun spawnActivation(level: class_3218, pos: class_2338, rgb: Int) {
        val center = class_243(pos.method_10263() + 0.5, pos.method_10264() + 7.0 / 8.0, pos.method_10260() + 0.5)
        activationEffects(rgb).forEach { effect ->
            SpawnSnowstormParticlePacket(effect, center).sendToPlayersAround(
                center.field_1352, center.field_1351, center.field_1350, 32.0, level.method_27983(),
            )
        }
        // Runs even after snowstorm effects were sent.
        level.method_14199(
            dust(rgb, 0.7f), center.field_1352, center.field_1351, center.field_1350,
            24, 0.35, 0.2, 0.35, 0.3,
        )
    }

    private fun effectId(path: String): class_2960 =
        class_2960.method_60655("cobblemon", path)

    /**
     * Splits the packed colour into 0..1 channels; 0xF05A64 gives 240/255, 90/255 and 100/255.
     */
    private fun dust(rgb: Int, scale: Float): class_2390 =
        class_2390(
            Vector3f(
                ((rgb shr 16) and 0xFF) / 255f,
                ((rgb shr 8) and 0xFF) / 255f,
                (rgb and 0xFF) / 255f,
            ),
            scale,
        )
}

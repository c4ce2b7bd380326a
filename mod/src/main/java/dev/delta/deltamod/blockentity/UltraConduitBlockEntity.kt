/*
 * Tracks an ultra conduit platform's activation tick and core color, drives its particle emissions
 * and computes the animated color that extenders show. activate and setCoreColor change state only
 * on the server, then mark the entity and send a block update. The update tag is the full save
 * output, so clients see the same start tick and color. visualColor fades between colors over
 * 80-tick segments seeded by position and activation tick, and activationAge decides whether
 * emitParticles plays the activation or the ambient effect.
 */
package dev.delta.deltamod.blockentity

import dev.delta.deltamod.blocks.UltraConduitPlatformBlock
import dev.delta.deltamod.conduit.UltraConduitColors
import dev.delta.deltamod.particle.UltraConduitEffects
import net.minecraft.class_2338
import net.minecraft.class_2487
import net.minecraft.class_2586
import net.minecraft.class_2596
import net.minecraft.class_2602
import net.minecraft.class_2622
import net.minecraft.class_2680
import net.minecraft.class_3218
import net.minecraft.class_7225
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost

class UltraConduitBlockEntity(
    pos: class_2338,
    state: class_2680,
) : class_2586(DeltaBlockEntities.ULTRA_CONDUIT_PLATFORM, pos, state) {
    /** Game tick at which the conduit was activated, or `-1` if it never was. */
    var activationStartTick: Long = -1L
        private set

    /** Core color as `0xRRGGBB`. */
    var coreColor: Int = BASE_COLOR
        private set

    /** Game tick of the last ambient particle emission, or `-1` if none yet. */
    var lastAmbientParticleTick: Long = -1L
        private set

    /** Game tick of the last particle emission of either kind. Not serialized. */
    private var lastParticleEmissionTick: Long = -1L

    /**
     * The segment whose endpoints fadeFrom and fadeTo currently hold. Long.MIN_VALUE forces
     * visualColor to recompute them, which activate and loading rely on because both change the
     * seed.
     */
    private var colorSegment = Long.MIN_VALUE
    private var fadeFrom = BASE_COLOR
    private var fadeTo = BASE_COLOR

    /** Starts the activation window on the server and syncs it to clients. */
    fun activate() {
        val lvl = field_11863 as? class_3218 ?: return
        activationStartTick = lvl.method_8510()
        colorSegment = Long.MIN_VALUE
        // activationAge is 0 at this point, so the activation effect plays at once.
        emitParticles(lvl)
        method_5431()
        lvl.method_8413(method_11016(), method_11010(), method_11010(), 2)
    }

    fun setCoreColor(rgb: Int) {
        if (field_11863?.field_9236 == true) return
        // Keeps only the low 24 bits, so 0xFF4A9FFF becomes 0x4A9FFF. An unchanged color then
        // skips the save mark and the update.
        val color = rgb and 0xFFFFFF
        if (coreColor == color) return
        coreColor = color
        method_5431()
        field_11863?.method_8413(method_11016(), method_11010(), method_11010(), 2)
    }

    /**
     * Server-side: emits particles at [method_11016] while the platform holds a
     * conduit, at most once per [AMBIENT_PARTICLE_INTERVAL] ticks.
     */
    fun tickAmbientParticles() {
        val lvl = field_11863 as? class_3218 ?: return
        if (method_11010().method_11654(UltraConduitPlatformBlock.HAS_CONDUIT) != true) return

        // lastParticleEmissionTick is not saved, so this runs only while no emission has happened
        // since this object was created.
        if (lastParticleEmissionTick < 0L) {
            lvl.method_14178().method_17293().method_15513(method_11016())
        }
        // Any emission, activation ones included, restarts the wait. If the last emission was at
        // tick 100, the next one comes at tick 120 or later.
        if (lastParticleEmissionTick < 0L || lvl.method_8510() - lastParticleEmissionTick >= AMBIENT_PARTICLE_INTERVAL) {
            emitParticles(lvl)
        }
    }

    private fun emitParticles(level: class_3218) {
        // Extenders emit the palette color nearest to their current fade color.
        val color = if (method_11010().method_11654(UltraConduitPlatformBlock.IS_EXTENDER) == true) {
            UltraConduitColors.nearest(visualColor(0f))
        } else {
            coreColor
        }
        // Activation effects leave lastAmbientParticleTick untouched; only ambient emissions
        // advance it.
        if (activationAge(0f) != null) {
            UltraConduitEffects.spawnActivation(level, method_11016(), color)
        } else {
            UltraConduitEffects.spawn(level, method_11016(), color)
            lastAmbientParticleTick = level.method_8510()
        }
        lastParticleEmissionTick = level.method_8510()
    }

    fun visualColor(partialTick: Float): Int {
        if (method_11010().method_11654(UltraConduitPlatformBlock.IS_EXTENDER) != true) return coreColor
        val lvl = field_11863 ?: return coreColor
        // Counts from the activation tick when there is one and from game time otherwise, so
        // extenders that were never activated still cycle.
        val elapsed = if (activationStartTick >= 0L) {
            (lvl.method_8510() - activationStartTick).coerceAtLeast(0L)
        } else {
            lvl.method_8510()
        }
        val segment = Math.floorDiv(elapsed, 80L)
        if (colorSegment != segment) {
            // The same position and activation tick give the same sequence. fadeTo uses the
            // arguments the next segment will use for fadeFrom, so the fade does not jump at a
            // boundary.
            val seed = method_11016().method_10063() xor activationStartTick
            fadeFrom = UltraConduitColors.colorAt(seed, segment)
            fadeTo = UltraConduitColors.colorAt(seed, segment + 1)
            colorSegment = segment
        }
        // For example, elapsed 200 with partialTick 0.5 gives segment 2 and progress 40.5 / 80 ≈
        // 0.506, blending from colorAt(seed, 2) toward colorAt(seed, 3).
        val progress = (Math.floorMod(elapsed, 80L).toDouble() + partialTick) / 80.0
        return UltraConduitColors.blend(fadeFrom, fadeTo, progress)
    }

    /** Returns the local (partial-tick) animation age if the conduit is currently within its activation window. */
    fun activationAge(partialTick: Float): Double? {
        val lvl = field_11863 ?: return null
        if (method_11010().method_11654(UltraConduitPlatformBlock.HAS_CONDUIT) != true || activationStartTick < 0L) return null
        val ticks = lvl.method_8510() - activationStartTick
        // The window covers ticks 0 to 59 after activation. For example, tick 59 at partialTick
        // 0.9 gives 59.9, and the cap keeps the result at most ACTIVATION_TICKS.
        if (ticks < 0L || ticks >= ACTIVATION_TICKS) return null
        return (ticks.toDouble() + partialTick).coerceAtMost(ACTIVATION_TICKS.toDouble())
    }

    // Persistence -----------------------------------------------------------

    override fun method_11007(tag: class_2487, registries: class_7225.class_7874) {
        super.method_11007(tag, registries)
        // A start tick of -1 is written as well, and loading also turns a missing key into -1.
        tag.method_10544(TAG_ACTIVATION_START, activationStartTick)
        tag.method_10569(TAG_CORE_COLOR, coreColor)
    }

    override fun method_11014(tag: class_2487, registries: class_7225.class_7874) {
        super.method_11014(tag, registries)
        colorSegment = Long.MIN_VALUE
        activationStartTick = if (tag.method_10545(TAG_ACTIVATION_START)) tag.method_10537(TAG_ACTIVATION_START) else -1L
        // The loaded color is masked the same way as in setCoreColor. When method_10573 rejects
        // the entry, BASE_COLOR is used instead.
        coreColor = if (tag.method_10573(TAG_CORE_COLOR, 99)) {
            tag.method_10550(TAG_CORE_COLOR) and 0xFFFFFF
        } else {
            BASE_COLOR
        }
    }

    override fun method_16887(registries: class_7225.class_7874): class_2487 {
        // Clients receive the start tick and core color but not lastAmbientParticleTick, which is
        // never saved.
        return class_2487().also { method_11007(it, registries) }
    }

    fun getUpdatePacket(): class_2622 = class_2622.method_38585(this)

    override fun method_38235(): class_2596<class_2602>? = getUpdatePacket()

    companion object {
        private const val TAG_ACTIVATION_START = "ActivationStart"
        private const val TAG_CORE_COLOR = "CoreColor"

        /** Duration of the activation window in ticks. */
        const val ACTIVATION_TICKS: Int = 60

        /** Default core color. */
        const val BASE_COLOR: Int = 0x4A9FFF

        /** Minimum ticks between ambient particle emissions. */
        private const val AMBIENT_PARTICLE_INTERVAL: Long = 20L
    }
}

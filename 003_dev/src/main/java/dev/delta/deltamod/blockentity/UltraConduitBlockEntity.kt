/*
 * Stores a conduit platform's activation start tick and 24-bit core color, and times its particles
 * on the server. activate() and setCoreColor() change a field, mark the entity changed and send a
 * block update. The update tag and packet reuse method_11007, so clients get the same
 * ActivationStart and CoreColor keys that method_11014 reads. Both activation and the ticker emit
 * through emitParticles, which picks the activation or ambient effect from activationAge.
 */
package dev.delta.deltamod.blockentity

import dev.delta.deltamod.blocks.UltraConduitPlatformBlock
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

class UltraConduitBlockEntity(pos: class_2338, state: class_2680) :
    class_2586(DeltaBlockEntities.ULTRA_CONDUIT_PLATFORM, pos, state) {

    /**
     * -1 means never activated; activationAge treats any negative value as no activation.
     */
    var activationStartTick: Long = -1
        private set
    var coreColor: Int = BASE_COLOR
        private set
    var lastAmbientParticleTick: Long = -1
        private set
    private var lastParticleEmissionTick: Long = -1

    /**
     * Runs only on a server level; setting the start tick before emitParticles makes
     * activationAge(0) return 0.0 while HAS_CONDUIT is set, so the activation effect plays.
     */
    fun activate() {
        val level = field_11863 as? class_3218 ?: return
        activationStartTick = level.method_8510()
        emitParticles(level)
        method_5431()
        level.method_8413(method_11016(), method_11010(), method_11010(), 2)
    }

    fun setCoreColor(rgb: Int) {
        if (field_11863?.field_9236 == true) return
        // Keeps the low 24 bits: 0xFF4A9FFF becomes 0x4A9FFF, which equals BASE_COLOR, so no
        // update is sent.
        val masked = rgb and 0xFFFFFF
        if (coreColor == masked) return
        coreColor = masked
        method_5431()
        field_11863?.method_8413(method_11016(), method_11010(), method_11010(), 2)
    }

    fun tickAmbientParticles() {
        val level = field_11863 as? class_3218 ?: return
        if (!method_11010().method_11654(UltraConduitPlatformBlock.HAS_CONDUIT)) return
        // True on the first tick after creation or load, because lastParticleEmissionTick is not
        // saved.
        if (lastParticleEmissionTick < 0L) {
            level.method_14178().method_17293().method_15513(method_11016())
        }
        // Limits emission to once per 20 ticks: a last emission at 200 skips tick 219 and fires at
        // 220.
        if (lastParticleEmissionTick < 0L || level.method_8510() - lastParticleEmissionTick >= 20L) {
            emitParticles(level)
        }
    }

    private fun emitParticles(level: class_3218) {
        if (activationAge(0.0f) != null) {
            UltraConduitEffects.spawnActivation(level, method_11016(), coreColor)
        } else {
            UltraConduitEffects.spawn(level, method_11016(), coreColor)
            lastAmbientParticleTick = level.method_8510()
        }
        lastParticleEmissionTick = level.method_8510()
    }

    fun activationAge(partialTick: Float): Double? {
        val level = field_11863 ?: return null
        if (!method_11010().method_11654(UltraConduitPlatformBlock.HAS_CONDUIT) || activationStartTick < 0) return null
        val elapsed = level.method_8510() - activationStartTick
        // Example: start 100, now 130, partial 0.5 gives 30.5; from tick 160 on the result is
        // null. The clamp caps 59 plus a partial of 1.0 at 60.
        if (elapsed < 0 || elapsed >= ACTIVATION_TICKS) return null
        return (elapsed.toDouble() + partialTick).coerceAtMost(ACTIVATION_TICKS.toDouble())
    }

    override fun method_11007(tag: class_2487, registries: class_7225.class_7874) {
        super.method_11007(tag, registries)
        tag.method_10544("ActivationStart", activationStartTick)
        tag.method_10569("CoreColor", coreColor)
    }

    override fun method_11014(tag: class_2487, registries: class_7225.class_7874) {
        super.method_11014(tag, registries)
        activationStartTick = if (tag.method_10545("ActivationStart")) tag.method_10537("ActivationStart") else -1L
        // 99 accepts any numeric tag type
        coreColor = if (tag.method_10573("CoreColor", 99))
            tag.method_10550("CoreColor") and 0xFFFFFF
        else BASE_COLOR
    }

    override fun method_16887(registries: class_7225.class_7874): class_2487 =
        class_2487().also { method_11007(it, registries) }

    fun getUpdatePacket(): class_2622 =
        class_2622.method_38585(this)

    override fun method_38235(): class_2596<class_2602> = getUpdatePacket()

    companion object {
        const val ACTIVATION_TICKS = 60
        const val BASE_COLOR = 0x4A9FFF
    }
}

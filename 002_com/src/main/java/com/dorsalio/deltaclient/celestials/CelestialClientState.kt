/*
 * Holds client-side sky state in one shared object, fed by two packet types and read back per
 * level. CelestialStatePacket stores a dimension id and a blood-moon flag. DarkraiSkyPacket sets
 * or clears a tinted palette, but only for the bossfights:bossfights id. tick drops that palette
 * once the level is elsewhere. palette prefers the tinted palette over the fixed blood-moon one
 * and returns null when neither applies, and clear resets every field.
 */
package com.dorsalio.deltaclient.celestials

import com.dorsalio.deltaclient.distortion.DistortionTimeShift
import com.dorsalio.deltaclient.network.celestials.CelestialStatePacket
import com.dorsalio.deltaclient.network.celestials.DarkraiSkyPacket
import net.minecraft.class_243
import net.minecraft.class_2960
import net.minecraft.class_5294
import net.minecraft.class_638

object CelestialClientState {
    private val darkraiDimension = class_2960.method_60655("bossfights", "bossfights")
    private val bloodMoonPalette = CelestialSkyPalette(
        sky = class_243(0.18, 0.02, 0.035),
        moon = class_243(1.0, 0.18, 0.12),
        shader = class_243(1.0, 0.20, 0.14)
    )

    private var dimension: class_2960? = null
    private var bloodMoon = false
    private var darkraiPalette: CelestialSkyPalette? = null

    fun apply(packet: CelestialStatePacket) {
        dimension = packet.dimension
        bloodMoon = packet.bloodMoon
    }

    fun apply(packet: DarkraiSkyPacket) {
        // Packets for any other dimension are ignored and leave the current palette as it was.
        if (packet.dimension != darkraiDimension) return
        darkraiPalette = if (packet.active) {
            // Masks to the low 24 bits and splits them into three channels scaled to 0..1; for
            // example, 0xFF8000 gives (1.0, about 0.502, 0.0).
            val rgb = packet.color and 0xFFFFFF
            val color = class_243(
                ((rgb shr 16) and 0xFF) / 255.0,
                ((rgb shr 8) and 0xFF) / 255.0,
                (rgb and 0xFF) / 255.0
            )
            // Moon and shader take the raw color, while sky is derived from it through
            // method_1021(0.18).
            CelestialSkyPalette(sky = color.method_1021(0.18), moon = color, shader = color)
        } else {
            null
        }
    }

    fun tick(level: class_638?) {
        val levelDimension = level?.method_27983()?.method_29177()
        if (levelDimension != darkraiDimension) {
            darkraiPalette = null
        }
    }

    @JvmStatic
    fun palette(level: class_638?): CelestialSkyPalette? {
        if (level != null &&
            level.method_27983().method_29177() == darkraiDimension &&
            level.method_8597().comp_642() &&
            level.method_28103().method_29992() == class_5294.class_5401.field_25640
        ) {
            // With no tinted palette set, control falls through to the blood-moon check.
            darkraiPalette?.let { return it }
        }
        return if (isBloodMoon(level)) bloodMoonPalette else null
    }

    @JvmStatic
    fun isBloodMoon(level: class_638?): Boolean {
        if (!bloodMoon || level == null || dimension != level.method_27983().method_29177()) return false
        if (!level.method_8597().comp_642() || level.method_8597().method_29960()) return false
        if (level.method_28103().method_29992() != class_5294.class_5401.field_25640) return false

        // The previous flag is restored in finally, so an exception from the read cannot leave
        // suppression changed.
        val previousSuppression = DistortionTimeShift.getSuppressOffset()
        val time = try {
            DistortionTimeShift.setSuppressOffset(true)
            // floorMod keeps negative values inside 0..23999; for example, -11000 maps to 13000,
            // which falls inside the accepted range.
            Math.floorMod(level.method_8532(), 24000L)
        } finally {
            DistortionTimeShift.setSuppressOffset(previousSuppression)
        }
        return time in 13000..22999
    }

    fun clear() {
        dimension = null
        bloodMoon = false
        darkraiPalette = null
    }
}

/*
 * Keeps the client's copy of sky state sent by the server and turns it into a sky palette for a
 * given level. The three apply overloads record the blood moon, glacial moon and Darkrai sky
 * packets, and tick drops the Darkrai palette once the level leaves its dimension. palette picks
 * one result by a fixed priority, and the blood and glacial moon palettes only show while
 * isMoonVisible holds. clear resets all of this state.
 */
package com.dorsalio.deltaclient.celestials

import com.dorsalio.deltaclient.distortion.DistortionTimeShift
import com.dorsalio.deltaclient.network.celestials.CelestialStatePacket
import com.dorsalio.deltaclient.network.celestials.DarkraiSkyPacket
import com.dorsalio.deltaclient.network.celestials.GlacialMoonStatePacket

import net.minecraft.class_243
import net.minecraft.class_2960
import net.minecraft.class_5294
import net.minecraft.class_638

object CelestialClientState {
    private val darkraiDimension = class_2960.method_60655("bossfights", "bossfights")
    private val bloodMoonPalette = CelestialSkyPalette(
        class_243(0.18, 0.02, 0.035),
        class_243(1.0, 0.18, 0.12),
        class_243(1.0, 0.20, 0.14),
    )
    private val glacialMoonPalette = CelestialSkyPalette(
        class_243(0.035, 0.095, 0.19),
        class_243(0.56, 0.83, 1.0),
        class_243(0.56, 0.83, 1.0),
    )
    private var dimension: class_2960? = null
    private var bloodMoon = false
    private var glacialMoonDimension: class_2960? = null
    /**
     * Only packets for the bossfights dimension set this, and tick clears it whenever the current
     * level is elsewhere or there is no level.
     */
    private var darkraiPalette: CelestialSkyPalette? = null

    /**
     * Each packet overwrites both fields, so only one dimension can hold a blood moon at a time.
     */
    fun apply(packet: CelestialStatePacket) {
        dimension = packet.dimension
        bloodMoon = packet.bloodMoon
    }

    fun apply(packet: GlacialMoonStatePacket) {
        // An inactive packet clears the glacial moon, whatever dimension it names.
        glacialMoonDimension = if (packet.active) packet.dimension else null
    }

    fun apply(packet: DarkraiSkyPacket) {
        if (packet.dimension != darkraiDimension) return

        darkraiPalette = if (packet.active) {
            // Drops the top byte, then splits the value into three channels scaled to 0..1. For
            // example, 0xFF8000 gives (1.0, 0.502, 0.0), and the first palette entry becomes
            // (0.18, 0.09, 0.0).
            val rgb = packet.color and 0xFFFFFF
            val color = class_243(
                ((rgb shr 16) and 0xFF) / 255.0,
                ((rgb shr 8) and 0xFF) / 255.0,
                (rgb and 0xFF) / 255.0,
            )
            CelestialSkyPalette(
                color.method_1021(0.18),
                color,
                color,
            )
        } else {
            null
        }
    }

    fun tick(level: class_638?) {
        if (level?.method_27983()?.method_29177() != darkraiDimension) {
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
            // The Darkrai palette wins over both moons and needs no night check. When it is null,
            // the blood and glacial moon checks still run.
            darkraiPalette?.let { return it }
        }

        if (isBloodMoon(level)) return bloodMoonPalette

        return level
            ?.takeIf { glacialMoonDimension == it.method_27983().method_29177() && isMoonVisible(it) }
            ?.let { glacialMoonPalette }
    }

    @JvmStatic
    fun isBloodMoon(level: class_638?): Boolean =
        bloodMoon && level != null && dimension == level.method_27983().method_29177() && isMoonVisible(level)

    private fun isMoonVisible(level: class_638): Boolean {
        if (!level.method_8597().comp_642() || level.method_8597().method_29960()) return false
        if (level.method_28103().method_29992() != class_5294.class_5401.field_25640) return false

        // Read the real day time, without the distortion offset applied.
        val previousSuppression = DistortionTimeShift.suppressOffset
        val time = try {
            DistortionTimeShift.suppressOffset = true
            // floorMod keeps the result in 0..23,999 even when the time is negative. For example,
            // 37,500 gives 13,500, which counts as visible.
            Math.floorMod(level.method_8532(), 24_000L)
        } finally {
            // Restoring the saved flag instead of false keeps an outer caller's suppression
            // intact, even if reading the time throws.
            DistortionTimeShift.suppressOffset = previousSuppression
        }
        return time in 13_000L..22_999L
    }

    fun clear() {
        dimension = null
        bloodMoon = false
        glacialMoonDimension = null
        darkraiPalette = null
    }
}

/*
 * Each tick decides whether the current level should use End sky effects: the camera must stand in
 * the the_end biome outside the End dimension, with no shader pack active. effects then swaps
 * those effects in for that exact level only. The replacement is cached and rebuilt only when the
 * level's own effects object changes.
 */
package com.dorsalio.deltaclient.celestials

import com.dorsalio.deltaclient.compat.IrisCompat

import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_5294
import net.minecraft.class_638

object EndBiomeSky {
    private val endDimension = class_2960.method_60656("the_end")
    private val endBiome = class_2960.method_60656("the_end")

    private var activeLevel: class_638? = null
    private var ownEffects: class_5294? = null
    private var endEffects: class_5294? = null

    /** Whether a player in [dimension] standing in [cameraBiome] should get the End sky. */
    @JvmStatic
    fun wantsEndSky(dimension: class_2960, cameraBiome: class_2960?, shaderPackInUse: Boolean): Boolean {
        return !shaderPackInUse && dimension != endDimension && cameraBiome == endBiome
    }

    fun tick(client: class_310) {
        // The reset comes first, so any early return below leaves effects returning the original.
        activeLevel = null
        val level = client.field_1687 ?: return
        // Prefer the camera entity, falling back to the player.
        val viewer = client.field_1719 ?: client.field_1724 ?: return

        val cameraBiome = level.method_23753(viewer.method_24515()).method_40230().orElse(null)?.method_29177()
        val dimension = level.method_27983().method_29177()
        if (!wantsEndSky(dimension, cameraBiome, IrisCompat.isShaderPackInUse())) return

        val own = level.method_28103()
        // The replacement copies the two flags of the level's own effects, so it must be rebuilt
        // whenever those effects change.
        if (own != ownEffects || endEffects == null) {
            ownEffects = own
            endEffects = EndBiomeSkyEffects(own.method_28114(), own.method_29993())
        }

        activeLevel = level
    }

    @JvmStatic
    fun effects(level: class_638, original: class_5294): class_5294 {
        // This is an identity comparison, so a different level instance, or no approved level at
        // all, gets its original effects.
        if (level !== activeLevel) return original
        return endEffects ?: original
    }

    fun clear() {
        activeLevel = null
        ownEffects = null
        endEffects = null
    }
}

/*
 * Draws a Cobblemon Pokémon profile model scaled into a square cell, keeping one FloatingState per
 * caller key so its animation carries across frames. Each render saves the pose object and the
 * dispatcher's camera rotation, clips to the cell, draws, and in finally restores the rotation,
 * unwinds to the saved pose and resets shader, blend, depth and colour for later GUI drawing. Draw
 * failures are swallowed, so a bad model leaves an empty cell.
 */
package com.dorsalio.deltaclient.gui.ultraspace

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import com.mojang.blaze3d.systems.RenderSystem
import net.minecraft.class_308
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_757
import org.joml.Quaternionf
import org.joml.Vector3f

internal class WickeInfusionPortraits {
    /**
     * Gains one entry per distinct key and is never pruned here; two portraits sharing a key share
     * one animation state.
     */
    private val states = mutableMapOf<String, FloatingState>()

    fun render(g: class_332, speciesId: String, x: Int, y: Int, size: Int, key: String, delta: Float, tint: Int = 0xFFFFFF) {
        // Unknown species ids return before any state is changed, so nothing needs restoring.
        val species = PokemonSpecies.getByName(speciesId) ?: return
        val originalPose = g.method_51448().method_23760()
        val dispatcher = class_310.method_1551().method_1561()
        // Copied into a new Quaternionf so later changes to the dispatcher's instance cannot alter
        // the saved value.
        val originalCameraTransform = Quaternionf(dispatcher.method_24197())
        g.method_51452()
        g.method_44379(x, y, x + size, y + size)
        g.method_51448().method_22903()
        try {
            // Offsets and scale are proportional to a 28-pixel cell: at size 56 the origin sits 4
            // pixels below the top and renderScale is 5.
            g.method_51448().method_22904(x + size / 2.0, y + 2.0 * size / 28.0, 0.0)
            val renderScale = 2.5f * size / 28f
            g.method_51448().method_22905(renderScale, renderScale, 1f)
            drawProfilePokemon(
                RenderablePokemon(species, emptySet()),
                g.method_51448(),
                Quaternionf().fromEulerXYZDegrees(Vector3f(13f, 35f, 0f)),
                state = states.getOrPut(key) { FloatingState() },
                partialTicks = delta,
                scale = 4.5f,
                r = (tint ushr 16 and 255) / 255f,
                g = (tint ushr 8 and 255) / 255f,
                b = (tint and 255) / 255f,
                a = 1f,
            )
        } catch (e: Exception) {
        } finally {
            runCatching { g.method_51452() }
            dispatcher.method_24196(originalCameraTransform)
            // Same unwinding rule as the armor preview: stop at the saved pose object or when
            // method_22911 is true.
            while (g.method_51448().method_23760() !== originalPose && !g.method_51448().method_22911()) g.method_51448().method_22909()
            g.method_44380()
            class_308.method_24211()
            RenderSystem.enableDepthTest()
            RenderSystem.enableBlend()
            RenderSystem.defaultBlendFunc()
            RenderSystem.setShader(class_757::method_34542)
            g.method_51422(1f, 1f, 1f, 1f)
        }
    }
}

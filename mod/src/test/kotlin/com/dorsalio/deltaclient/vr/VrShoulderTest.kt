/*
 * Checks where the local player's shoulder Pokémon are drawn under Vivecraft. They are drawn at a
 * VR shoulder only while VR is on and the render pass is not the third-person one, and the native
 * layer is held back exactly then. The test sets poses, the setting and the render pass through
 * the VR APIs before rendering. Each renderWorld then refreshes drawnAt on the cached layer. The
 * frame clock test shows that a frame number gives its delta only once.
 */
package com.dorsalio.deltaclient.vr

import net.fabricmc.loader.impl.FabricLoaderImpl
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_243
import org.joml.Quaternionf
import org.joml.Vector3f
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.vivecraft.api.client.VRClientAPI
import org.vivecraft.api.client.VRRenderingAPI
import org.vivecraft.api.client.data.RenderPass
import org.vivecraft.api.data.VRBodyPartData
import org.vivecraft.api.data.VRPose

/** Shoulder Pokémon in a standing VR session (Vivecraft 1.21.1-1.3.15 loaded). */
class VrShoulderTest {
    private val host = run {
        FabricLoaderImpl.INSTANCE.addMod("vivecraft", "1.21.1-1.3.15")
        StandInHost.start()
    }

    @Test
    fun `the local player's shoulder Pokemon are drawn at the VR shoulder while the native layer is held back`() {
        // The head sits at y 1.6 facing -z with no rotation, and the same data serves for head and
        // both hands.
        val head = VRBodyPartData(class_243(0.0, 1.6, 0.0), class_243(0.0, 0.0, -1.0), Quaternionf())
        VRClientAPI.instance().setPoses(VRPose(head, head, head, false, false), null, null)
        VrClientSettings.showShoulderPokemon = true
        VRRenderingAPI.instance().setCurrentRenderPass(RenderPass.LEFT)
        val player = host.client().field_1724!!

        // Without a VR session nothing is drawn and the native layer stays.
        host.renderWorld()
        assertFalse(VrShoulderPokemonRenderer.suppressNative(player))
        // Either no layer is cached yet or it has drawn nothing.
        assertTrue(VrShoulderPokemonRenderer.cachedLayer()?.drawnAt.isNullOrEmpty())

        VRClientAPI.instance().setVRState(true, false, false, 1f)
        assertTrue(VrShoulderPokemonRenderer.suppressNative(player))
        host.renderWorld()
        val drawn = VrShoulderPokemonRenderer.cachedLayer()!!.drawnAt.single()
        // The shoulder sits 0.22 below the head and 0.10 along the body's facing.
        val origin = drawn.getTranslation(Vector3f())
        assertEquals(0f, origin.x, 1e-5f)
        // 1.6 - 0.22 = 1.38, and 0.10 along the -z facing gives z -0.10.
        assertEquals(1.38f, origin.y, 1e-5f)
        assertEquals(-0.10f, origin.z, 1e-5f)

        // In a third-person pass the native layer draws and the VR one does not.
        VRRenderingAPI.instance().setCurrentRenderPass(RenderPass.THIRD)
        host.renderWorld()
        assertFalse(VrShoulderPokemonRenderer.suppressNative(player))
        // drawnAt still has a single entry after the third-person render.
        assertEquals(1, VrShoulderPokemonRenderer.cachedLayer()!!.drawnAt.size)
    }

    @Test
    fun `the shoulder clock advances once per VR frame`() {
        val clock = VrShoulderFrameClock()
        // The first call in frame 7 returns the 0.5 delta.
        assertEquals(0.5f, clock.delta(7, 0.5f))
        // A second call in the same frame returns 0, so one frame advances the clock once.
        assertEquals(0f, clock.delta(7, 0.5f))
        // A new frame with a NaN delta gives 0.
        assertEquals(0f, clock.delta(8, Float.NaN))
    }
}

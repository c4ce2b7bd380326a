package com.dorsalio.deltaclient.bedrock

import com.dorsalio.deltaclient.cosmetic.physics.TailChainModels
import com.dorsalio.deltaclient.util.modResource
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_2960
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ResourceReloadTest {
    private val tail = class_2960.method_60655("deltatest", "cosmetic/tail.geo")

    @Test
    fun `the listener registered at start loads models, animations and texture animations on a reload`() {
        val host = StandInHost.start()
        assertTrue(modResource("resources") in host.reloadResources())

        val model = BedrockModelRepository.modelOf(tail)!!
        val posable = BedrockModelRepository.poseableModelOf(tail)!!
        val tailBone = model.method_32086("root").method_32086("tail")
        assertSame(tailBone, posable.relevantPartsByName["tail"])
        // Pivots sit relative to the parent's, with Bedrock's y flipped.
        assertEquals(listOf(0F, -8F, 2F), listOf(tailBone.field_3657, tailBone.field_3656, tailBone.field_3655))
        // tail2's cube (uv [0, 6], 2×2×4) lays its front face on the 64×32 texture at u 4..6, v 10..12.
        val front = tailBone.method_32086("tail2").field_3663[0].field_3649.first { it.field_21618.z < 0 }
        assertEquals(setOf(4F / 64, 6F / 64), front.field_3502.map { it.field_3604 }.toSet())
        assertEquals(setOf(10F / 32, 12F / 32), front.field_3502.map { it.field_3603 }.toSet())

        val wag = BedrockAnimationRepository.getAnimation(class_2960.method_60655("deltatest", "animation.tail.wag"))!!
        val state = SimplePosableState().apply { updateAge(10) }
        wag.run(posable, state, state.animationSeconds, 0F, 0F, 10F, 1F)
        // The wag turns the tail about y (yaw), half way to 30 degrees at 0.5 s.
        assertEquals(Math.toRadians(15.0).toFloat(), tailBone.field_3675, 1e-5F)
        posable.setDefault()
        assertEquals(0F, tailBone.field_3675, 1e-6F)
        assertFalse(BedrockAnimationRepository.isPerPlayer(class_2960.method_60655("deltatest", "animation.tail.wag")))
        assertTrue(BedrockAnimationRepository.isPerPlayer(class_2960.method_60655("deltatest", "animation.tail.follow")))

        // Four frames a second at 0.5 s is frame 2; a texture animation that doesn't loop holds its last frame.
        val glow = BedrockTextureAnimationsRepository.getTextureAnimation(class_2960.method_60655("deltatest", "glow"))!!
        assertEquals(class_2960.method_60654("deltatest:textures/glow_2.png"), glow(state))
        assertEquals(class_2960.method_60654("deltatest:textures/glow_2.png"), glow(SimplePosableState().apply { updateAge(200) }))
    }

    @Test
    fun `tail chains read the loaded bones, and a reload hands over fresh models so the chains are read again`() {
        val host = StandInHost.start()
        host.reloadResources()
        val chain = TailChainModels.get(tail, null, "root")!!.chains.single()
        assertEquals("tail", chain.name)
        // Two joints (tail, tail2 at 4 pixels along z); the tip is the locator 4 pixels further.
        assertEquals(2, chain.joints.size)
        assertEquals(0.25F, chain.joints[1].offset.z, 1e-6F)
        assertEquals(0.25F, chain.tipOffset.z, 1e-6F)
        // The rotated cube stands in its own %tail2%0 part and the other cube gives the radius.
        assertNotNull(chain.joints[1].parts.single().field_3661["%tail2%0"])
        assertEquals(1F / 16F, chain.joints[0].radius, 1e-6F)

        val first = TailChainModels.get(tail, null, "root")
        host.reloadResources()
        assertFalse(first === TailChainModels.get(tail, null, "root"))
    }
}

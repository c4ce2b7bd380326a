/*
 * Tests the animation engine. One test binds a Bedrock animation to a small model and samples the
 * pose buffer. The other checks that the variation cache returns the same poser until the state's
 * aspects change. The private Model and State classes supply the layout and driver fields the
 * engine reads through its Holder interfaces.
 */
package com.dorsalio.deltaclient.anim

import com.bedrockk.molang.runtime.MoLangEnvironment
import com.cobblemon.mod.common.client.render.VaryingRenderableResolver
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimation
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimationKeyFrame
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockBoneTimeline
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockKeyFrameBoneValue
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.MolangBoneValue
import com.cobblemon.mod.common.util.asExpression
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_630
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class AnimationEngineTest {
    /** A model and state that carry the fields their mixins add in the game. */
    private class Model(root: class_630) : PosableModel(root), BoneLayouts.Holder {
        /**
         * Stored by BoneLayouts through the setter and returned by the getter, so the layout is
         * computed once per model.
         */
        private var layout: BoneLayout? = null
        override fun `deltaclient$layout`() = layout
        override fun `deltaclient$setLayout`(layout: BoneLayout?) {
            this.layout = layout
        }
    }

    private class State : PosableState(), AnimationDriver.Holder {
        private val driver = AnimationDriver.DriverState()
        override fun `deltaclient$driver`() = driver
    }

    /**
     * Builds a MoLang bone value; y and z default to "0" when left out.
     */
    private fun value(x: String, y: String = "0", z: String = "0") = MolangBoneValue(x.asExpression(), y.asExpression(), z.asExpression())

    @Test
    fun `a bound animation fills the pose buffer with interpolated bone values`() {
        StandInHost.start()
        val head = class_630(mutableListOf(), mutableMapOf())
        val body = class_630(mutableListOf(), mutableMapOf("head" to head))
        val model = Model(class_630(mutableListOf(), mutableMapOf("body" to body)))
        // bind looks bones up by name here, so both animated bones must be listed.
        model.relevantPartsByName = mapOf("body" to body, "head" to head)
        val keys = BedrockKeyFrameBoneValue().apply {
            put(0.0, BedrockAnimationKeyFrame(0.0, value("0")))
            put(1.0, BedrockAnimationKeyFrame(1.0, value("90")))
        }
        // The animation loops, so times past its length wrap around. The head rotates through
        // keyframes from 0 to 90 between 0 and 1 s, and the body's position follows q.anim_time *
        // 4.
        val animation = BedrockAnimation("wave", true, 2.0, mapOf(
            "head" to BedrockBoneTimeline(null, keys, null),
            "body" to BedrockBoneTimeline(value("q.anim_time * 4"), null, null),
        ))
        val layout = BoneLayouts.get(model)
        val buffer = PoseBuffer(layout)
        val bound = BoundAnimation.bind(animation, model.relevantPartsByName, model.rootPart)
        val env = MoLangEnvironment()
        fun sample(seconds: Float): Pair<Float, Float> {
            // The buffer is reused, so each sample resets it from the layout before the animation
            // writes into it.
            buffer.resetFrom(layout)
            bound.run(env, seconds.toDouble(), 0.0, 0.0, seconds, 0f, 0f, 0f, 1f, buffer.sink)
            // Each bone has three floats per channel in layout order, and index * 3 takes its
            // first component.
            return buffer.rot[layout.indexOf(head) * 3] to buffer.pos[layout.indexOf(body) * 3]
        }
        val start = sample(0f)
        val middle = sample(0.5f)
        val end = sample(1f)
        // Linear keyframe interpolation puts the head rotation at 0.5 s halfway between the 0 s
        // and 1 s values.
        assertEquals((start.first + end.first) / 2, middle.first, 1e-5f)
        // The body position grows linearly with time: 0.25 * 4 = 1 and 0.5 * 4 = 2, so the 0.5 s
        // value is twice the 0.25 s value.
        assertEquals(2 * sample(0.25f).second, middle.second, 1e-5f)
        assertEquals(0f, start.second, 1e-6f)
        // abs is used because only the magnitude, 2, is checked, not the sign the engine applies.
        assertEquals(2f, kotlin.math.abs(middle.second), 1e-5f)
        // Makes sure the midpoint check above compares two different values.
        assertNotEquals(start.first, end.first)
        assertEquals(end.first, sample(3f).first, 1e-5f) // looping: 3 s is 1 s into the loop
    }

    @Test
    fun `the variation cache answers like a fresh resolution`() {
        val resolver = VaryingRenderableResolver()
        val state = State()
        val poser = PosableModel(class_630(mutableListOf(), mutableMapOf()))
        var resolutions = 0
        // The lambda counts each time the resolver is actually called.
        val first = VariationCache.poser(resolver, state) { resolutions++; poser }
        assertSame(first, VariationCache.poser(resolver, state) { resolutions++; poser })
        assertEquals(1, resolutions)
        // A change of aspects means the cached poser no longer applies, so the cache resolves
        // again.
        state.currentAspects = setOf("shiny")
        VariationCache.poser(resolver, state) { resolutions++; poser }
        assertEquals(2, resolutions)
    }
}

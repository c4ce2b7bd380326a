/*
 * Checks that DisguiseRenderer draws a player as a registered species model once a
 * DisguiseUpdatePacket names it, that the cry key sends DisguiseCryPacket under a cooldown, and
 * how DisguisePoseResolver maps movement to a pose. Packets go in through the host and rendering
 * is checked in two ways: through the layers requested from a recording buffer source, and through
 * the posable state kept in the model's render context. render() returns whether it drew, so false
 * marks a player with no disguise. choosePose takes a PoseType and walks a fallback list until it
 * finds a pose the model has and whose condition holds.
 */
package com.dorsalio.deltaclient.disguise

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockActiveAnimation
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimation
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Pose
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository
import com.cobblemon.mod.common.entity.PoseType
import com.dorsalio.deltaclient.network.disguise.DisguiseAnimationPacket
import com.dorsalio.deltaclient.network.disguise.DisguiseCryPacket
import com.dorsalio.deltaclient.network.disguise.DisguiseUpdatePacket
import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import com.mojang.authlib.GameProfile
import java.util.UUID
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1921
import net.minecraft.class_2960
import net.minecraft.class_4587
import net.minecraft.class_4588
import net.minecraft.class_4597
import net.minecraft.class_630
import net.minecraft.class_742
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DisguiseTest {
    private val host = StandInHost.start()
    private val species = class_2960.method_60655("cobblemon", "pikachu")
    private val texture = class_2960.method_60655("cobblemon", "textures/pokemon/pikachu.png")

    /**
     * Builds a model with three poses, each tied to one PoseType. There is none for glide, hover
     * or swim, so those requests must fall back.
     */
    private fun model() = PosableModel(class_630(emptyList(), emptyMap())).apply {
        poses["standing"] = Pose("standing", setOf(PoseType.STAND))
        poses["walking"] = Pose("walking", setOf(PoseType.WALK))
        poses["flying"] = Pose("flying", setOf(PoseType.FLY))
    }

    @Test
    fun `a disguise update draws the player as the Pokemon and an attack animation plays on it`() {
        val model = model()
        // Animations are stored as factories; this one builds a fresh BedrockActiveAnimation each
        // time it is asked for.
        model.namedAnimations["physical"] = { BedrockActiveAnimation(BedrockAnimation("physical", false, 1.0, emptyMap())) }
        // A separate fresh model goes under the fallback id, so only the species entry is the
        // instance whose context is read below.
        VaryingModelRepository.registerPoser(VaryingModelRepository.fallback, model(), texture)
        VaryingModelRepository.registerPoser(species, model, texture)
        val player = class_742(host.client().field_1687, GameProfile(UUID(7, 7), "other"))
        val layers = mutableListOf<class_1921>()
        val buffers = class_4597 { layers += it; class_4588.Boxes() }
        // Before any update this player has no disguise, so render draws nothing and returns
        // false.
        assertFalse(DisguiseRenderer.render(player, 0f, class_4587(), buffers, 0))

        // One entry: this player, the species, the aspect set {shiny} and a final value of 1f.
        host.deliver(DisguiseUpdatePacket(listOf(DisguiseUpdatePacket.Entry(player.method_5667(), species, setOf("shiny"), 1f))))
        // After this call on field_42108 the pose stored below is walking rather than standing.
        player.field_42108.method_48568(1f, 1f)
        assertTrue(DisguiseRenderer.render(player, 0f, class_4587(), buffers, 0))
        assertEquals(class_1921.method_23576(texture), layers.first())
        // The posable state is kept in the species model's render context; the !! fails the test
        // if rendering did not store it.
        val state = model.context.request(RenderContext.POSABLE_STATE)!!
        assertEquals("walking", state.currentPose)
        assertEquals(setOf("shiny"), state.currentAspects)

        // The attack plays on the next frame, re-timed to the impact.
        host.deliver(DisguiseAnimationPacket(player.method_5667(), DisguiseAnimationPacket.Animation.PHYSICAL.ordinal))
        DisguiseRenderer.render(player, 0f, class_4587(), buffers, 0)
        // single() also fails if more than one animation is active, so the attack is started once.
        assertTrue(state.activeAnimations.single() is RetimedBedrockAnimation)

        // A null species ends the disguise, and render returns false again.
        host.deliver(DisguiseUpdatePacket(listOf(DisguiseUpdatePacket.Entry(player.method_5667(), null, emptySet(), 1f))))
        assertFalse(DisguiseRenderer.render(player, 0f, class_4587(), buffers, 0))
    }

    @Test
    fun `the cry key sends one cry per cooldown and only while disguised`() {
        // The handshake is delivered first, then the cry key is pressed before any disguise
        // exists.
        host.deliver(HandshakeResponsePacket(true))
        val me = host.client().field_1724!!
        host.press("key.delta.pokecry")
        host.tick(1)
        // lastOrNull keeps this from throwing when nothing has been sent yet.
        assertFalse(host.sent().lastOrNull() is DisguiseCryPacket)

        host.deliver(DisguiseUpdatePacket(listOf(DisguiseUpdatePacket.Entry(me.method_5667(), species, emptySet(), 1f))))
        // Only packets sent after the disguise are counted.
        val before = host.sent().size
        // Two presses one tick apart both fall inside the cooldown, so the second is answered with
        // a chat message instead of a packet.
        repeat(2) {
            host.press("key.delta.pokecry")
            host.tick(1)
        }
        assertEquals(1, host.sent().drop(before).count { it is DisguiseCryPacket })
        assertTrue(me.messages.last().string.startsWith("You can cry again in 5 seconds"))
    }

    @Test
    fun `poses follow the movement and fall back along the list the model defines`() {
        val model = model()
        val state = DisguisePosableState()
        val player = class_742(host.client().field_1687, GameProfile(UUID(8, 8), "glider"))
        // The boolean is true in both calls. A player with nothing set resolves to HOVER, and the
        // same player with fall flying set resolves to GLIDE.
        assertEquals(PoseType.HOVER, DisguisePoseResolver.resolve(player, true))
        player.setFallFlying(true)
        assertEquals(PoseType.GLIDE, DisguisePoseResolver.resolve(player, true))
        // No glide pose: the glide list goes on to fly.
        assertEquals("flying", DisguisePoseResolver.choosePose(model, state, PoseType.GLIDE).poseName)
        // Hover falls back through fly.
        assertEquals("flying", DisguisePoseResolver.choosePose(model, state, PoseType.HOVER).poseName)
        // Swim has no pose and no fallback the model defines past walk.
        assertEquals("walking", DisguisePoseResolver.choosePose(model, state, PoseType.SWIM).poseName)
        // Making the walking pose's condition always false drops walk from the candidates, so swim
        // falls through to standing.
        model.poses["walking"]!!.condition = { false }
        assertEquals("standing", DisguisePoseResolver.choosePose(model, state, PoseType.SWIM).poseName)
    }
}

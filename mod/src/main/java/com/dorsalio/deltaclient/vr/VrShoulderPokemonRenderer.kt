/*
 * Draws the local player's shoulder Pokémon in VR by hooking the after-entities world render
 * event, moving into camera-relative world space and passing the Vivecraft shoulder pose to a
 * Cobblemon shoulder layer. That layer is built lazily for the current world and player renderer,
 * and it is dropped on disconnect. While renderAt runs, the rendering flag makes suppressNative
 * return false, so this draw is not hidden. It also makes advanceAnimation use the frame-clock
 * delta instead of the native one. After a render exception, drawing stops until clear() runs
 * again.
 */
package com.dorsalio.deltaclient.vr

import com.cobblemon.mod.common.client.render.layer.PokemonOnShoulderRenderer
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.dorsalio.deltaclient.disguise.DisguiseRepository
import kotlin.jvm.JvmStatic
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
import net.minecraft.class_1007
import net.minecraft.class_1657
import net.minecraft.class_2338
import net.minecraft.class_310
import net.minecraft.class_3532
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_742
import net.minecraft.class_761
import net.minecraft.class_7833
import org.slf4j.LoggerFactory

/**
 * Renders the local player's shoulder Pokémon at the shoulder pose reported by
 * Vivecraft, while the native shoulder layer is suppressed during the
 * first-person shoulder pass.
 */
object VrShoulderPokemonRenderer {
    private val logger = LoggerFactory.getLogger("DeltaClient/VRShoulders")
    /**
     * Compared by identity with the client's world; any change forces the layer to be rebuilt.
     */
    private var level: Any? = null
    private var parent: class_1007? = null
    private var layer: PokemonOnShoulderRenderer<class_742>? = null
    /**
     * Replaced in clear(), so frame deltas start fresh for each new world, renderer or connection.
     */
    private var clock = VrShoulderFrameClock()
    /**
     * True only inside renderAt's try block; it separates this class's draw from the native one.
     */
    private var rendering = false
    private var animationDelta = 0f
    /**
     * Set once the layer throws; only clear() resets it.
     */
    private var failed = false

    fun initialize() {
        WorldRenderEvents.AFTER_ENTITIES.register(WorldRenderEvents.AfterEntities { render(it) })
        ClientPlayConnectionEvents.DISCONNECT.register(ClientPlayConnectionEvents.Disconnect { _, _ -> clear() })
    }

    private fun clear() { level = null; parent = null; layer = null; clock = VrShoulderFrameClock(); failed = false }

    /**
     * Hides the native layer only for the local player during Vivecraft's shoulder first-person
     * pass, and never for this class's own call.
     */
    @JvmStatic fun suppressNative(player: class_1657): Boolean =
        !rendering && player === class_310.method_1551().field_1724 && VivecraftBridge.isShoulderFirstPersonPass

    /**
     * Inside this class's draw, animation advances only on a positive clock delta, so a repeated
     * VR frame does not advance it twice.
     */
    @JvmStatic fun advanceAnimation(state: FloatingState, nativeDelta: Float) {
        if (!rendering) state.updatePartialTicks(nativeDelta)
        else if (animationDelta > 0f) state.updatePartialTicks(animationDelta)
    }

    internal fun cachedLayer(): PokemonOnShoulderRenderer<class_742>? = layer

    private fun render(context: WorldRenderContext) {
        if (!VrClientSettings.showShoulderPokemon) return
        val pose = VivecraftBridge.shoulderPose() ?: return
        val client = class_310.method_1551()
        val player = client.field_1724 ?: return
        val world = client.field_1687 ?: return
        val matrices = context.matrixStack() ?: return
        val buffers = context.consumers() ?: return
        val camera = context.camera().method_19326()
        matrices.method_22903()
        try {
            // Offsetting by the negative camera position lets pose.origin, which is in world
            // coordinates, be applied directly later.
            matrices.method_22904(-camera.field_1352, -camera.field_1351, -camera.field_1350)
            // Light is sampled at the block that contains the shoulder origin.
            renderAt(player, context.tickCounter().method_60637(false), matrices, buffers,
                class_761.method_23794(world, class_2338.method_49638(pose.origin)), pose)
        } finally { matrices.method_22909() }
    }

    internal fun renderAt(
        player: class_742,
        partialTicks: Float,
        matrices: class_4587,
        buffers: class_4597,
        packedLight: Int,
        pose: VivecraftBridge.ShoulderPose,
    ) {
        // Only the living, visible, undisguised local player gets VR shoulder Pokémon.
        val client = class_310.method_1551()
        if (!VrClientSettings.showShoulderPokemon || player !== client.field_1724 || !player.method_5805() ||
            player.method_7325() || player.method_6113() ||
            DisguiseRepository.get(player.method_5667()) != null) return
        // Skip poses with non-finite values or a non-positive scale.
        if (!pose.origin.field_1352.isFinite() || !pose.origin.field_1351.isFinite() ||
            !pose.origin.field_1350.isFinite() || !pose.bodyYaw.isFinite() ||
            !pose.worldScale.isFinite() || pose.worldScale <= 0f) return
        // Any renderer that is not class_1007 skips the draw.
        val renderer = client.method_1561().method_3953(player) as? class_1007 ?: return
        if (level !== client.field_1687 || parent !== renderer) {
            clear(); level = client.field_1687; parent = renderer
            layer = PokemonOnShoulderRenderer(renderer)
        }
        if (failed) return
        val shoulderLayer = layer ?: return
        // A fresh stack copies only the current pose and normal matrices, so the transforms below
        // never change the caller's stack.
        val shifted = class_4587()
        shifted.method_23760().method_23761().set(matrices.method_23760().method_23761())
        shifted.method_23760().method_23762().set(matrices.method_23760().method_23762())
        // Place the layer at the shoulder origin, facing the body yaw.
        shifted.method_22904(pose.origin.field_1352, pose.origin.field_1351, pose.origin.field_1350)
        shifted.method_22907(class_7833.field_40716.rotationDegrees(180f - pose.bodyYaw))
        // For example, worldScale 2 gives a scale of 1.875; the negative x and y flip the model
        // while z stays positive.
        val scale = 0.9375f * pose.worldScale
        shifted.method_22905(-scale, -scale, scale)
        // Apply the sneaking offset and tilt.
        if (player.method_18276()) {
            shifted.method_22904(0.0, -0.2, 0.15)
            shifted.method_22907(class_7833.field_40714.rotation(-0.4f))
        }
        // The clock gets the VR frame index and the tick progress, or 0 while the game is paused.
        animationDelta = clock.delta(pose.frameIndex, if (client.method_1493()) 0f else client.method_60646().method_60638())
        rendering = true
        try {
            // Head yaw is made relative to the body and wrapped. For example, head 350 and body 10
            // give 340, which wraps to -20.
            val headYaw = class_3532.method_15393(class_3532.method_17821(partialTicks, player.field_6259, player.field_6241) - pose.bodyYaw)
            shoulderLayer.render(shifted, buffers, packedLight, player, player.field_42108.method_48572(partialTicks),
                player.field_42108.method_48570(partialTicks), partialTicks, player.field_6012 + partialTicks,
                headYaw, class_3532.method_16439(partialTicks, player.field_6004, player.method_36455()))
        } catch (exception: Exception) {
            // Later calls return early at the failed check instead of throwing every frame.
            failed = true
            logger.warn("Could not render local VR shoulder Pokemon; reload resources to retry", exception)
        } finally {
            // Cleared so that native calls after this one use the native delta and are not treated
            // as this class's draw.
            rendering = false; animationDelta = 0f
            // Both shoulder models are returned to their default pose, so this pose does not carry
            // into other renders.
            shoulderLayer.leftState.currentModel?.setDefault()
            shoulderLayer.rightState.currentModel?.setDefault()
        }
    }
}

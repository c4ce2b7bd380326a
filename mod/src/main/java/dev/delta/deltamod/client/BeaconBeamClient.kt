/*
 * Keeps a client-side list of beams that the server adds and removes through ExitBeamPayload, and
 * draws every listed beam each frame from the BEFORE_DEBUG_RENDER world-render event. init must
 * run once to register the payload codec, the receiver, the disconnect reset and the render hook.
 * The receiver edits the list on the client thread, render reads it, and disconnecting empties it.
 */
package dev.delta.deltamod.client

import dev.delta.deltamod.network.ExitBeamPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2338
import net.minecraft.class_310
import net.minecraft.class_822

@Environment(EnvType.CLIENT)
object BeaconBeamClient {
    private const val BEAM_HEIGHT = 320
    private const val BEAM_RADIUS = 0.2f
    private const val GLOW_RADIUS = 0.25f

    private val beams = mutableListOf<ActiveBeam>()

    fun init() {
        // The S2C type and codec are registered before the receiver for the same type, so incoming
        // ExitBeamPayload packets can be decoded.
        PayloadTypeRegistry.playS2C().register(ExitBeamPayload.TYPE, ExitBeamPayload.CODEC)

        ClientPlayNetworking.registerGlobalReceiver(ExitBeamPayload.TYPE) { payload, context ->
            context.client().execute {
                // Removing first keeps at most one beam per position: an add replaces that beam's
                // color, and a payload with add false only deletes it.
                beams.removeIf { it.pos == payload.pos }
                if (payload.add) {
                    // The OR overwrites the top byte with 0xFF, so color 0x3366CC becomes
                    // 0xFF3366CC.
                    beams.add(ActiveBeam(payload.pos, payload.color or 0xFF000000.toInt()))
                }
            }
        }

        // Clearing on disconnect keeps one session's beams from showing in the next.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> beams.clear() }

        WorldRenderEvents.BEFORE_DEBUG_RENDER.register { context -> render(context) }
    }

    private fun render(context: WorldRenderContext) {
        if (beams.isEmpty()) return
        val level = class_310.method_1551().field_1687 ?: return
        val gameTime = level.method_8510()
        val poseStack = context.matrixStack() ?: return
        val consumers = context.consumers() ?: return
        val camera = context.camera().method_19326()

        for (beam in beams) {
            poseStack.method_22903()
            // The offset is the block position minus the camera position, so block x 100 with
            // camera x 98.5 translates by 1.5.
            poseStack.method_22904(
                beam.pos.method_10263() - camera.field_1352,
                beam.pos.method_10264() - camera.field_1351,
                beam.pos.method_10260() - camera.field_1350,
            )
            class_822.method_3545(poseStack, consumers, class_822.field_4338, 0f, 1f, gameTime, 0, BEAM_HEIGHT, beam.color, BEAM_RADIUS, GLOW_RADIUS)
            poseStack.method_22909()
        }
    }

    private class ActiveBeam(val pos: class_2338, val color: Int)
}

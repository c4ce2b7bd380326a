/*
 * Caches server-sent oriented hitboxes by id and draws each one as a red line box every frame.
 * Sync packets are applied on the client thread: a present hitbox replaces the entry for its id,
 * and an absent one removes it. Disconnecting empties the cache, so boxes never carry over to the
 * next server.
 */
package com.dorsalio.deltaclient.bossfights

import com.dorsalio.deltaclient.DeltaClient
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_1921
import net.minecraft.class_2960
import net.minecraft.class_761

/** Client cache and debug renderer for server-sent oriented boss-fight hitboxes. */
@Environment(EnvType.CLIENT)
object BossFightObbClient {
    /**
     * A linked map, so boxes are drawn in the order their ids were first synced; re-syncing an id
     * keeps its original position.
     */
    private val activeHitboxes = linkedMapOf<class_2960, SyncedObb>()

    fun init() {
        PayloadTypeRegistry.playS2C().register(BossFightObbSyncPayload.ID, BossFightObbSyncPayload.CODEC)
        ClientPlayNetworking.registerGlobalReceiver(BossFightObbSyncPayload.ID) { payload, context ->
            context.client().execute {
                val hitbox = payload.hitbox
                if (hitbox == null) activeHitboxes.remove(payload.id) else activeHitboxes[payload.id] = hitbox
                DeltaClient.logger.debug("Received boss hitbox sync for {} (present={})", payload.id, hitbox != null)
            }
        }
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> activeHitboxes.clear() }
        WorldRenderEvents.BEFORE_DEBUG_RENDER.register(::render)
    }

    private fun render(context: WorldRenderContext) {
        if (activeHitboxes.isEmpty()) return
        val poseStack = context.matrixStack() ?: return
        val consumers = context.consumers() ?: return
        val camera = context.camera().method_19326()
        val lineBuffer = consumers.getBuffer(class_1921.method_23594())

        for (hitbox in activeHitboxes.values) {
            val center = hitbox.bounds.method_1005()
            poseStack.method_22903()
            try {
                // Moves to the box center relative to the camera, rotates, then shifts back by the
                // absolute center, so the rotation pivots on the center. For example, center
                // (10,64,5) with camera (8,64,5) gives an offset of (2,0,0), and corner (9,63,4)
                // becomes (-1,-1,-1) before rotation.
                poseStack.method_22904(center.field_1352 - camera.field_1352, center.field_1351 - camera.field_1351, center.field_1350 - camera.field_1350)
                poseStack.method_22907(hitbox.rotation)
                poseStack.method_22904(-center.field_1352, -center.field_1351, -center.field_1350)
                class_761.method_22982(poseStack, lineBuffer, hitbox.bounds, 1f, 0f, 0f, 1f)
            } finally {
                poseStack.method_22909()
            }
        }
    }
}

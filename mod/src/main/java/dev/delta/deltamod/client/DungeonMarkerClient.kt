/*
 * Client side of marker editing: handleInteract opens a DungeonMarkerScreen filled from the
 * clicked marker's block state and block entity, and sendMarker sends the screen's result to the
 * server as two separate payloads.
 */
package dev.delta.deltamod.client

import dev.delta.deltamod.blockentity.DungeonMarkerBlockEntity
import dev.delta.deltamod.blocks.DungeonMarkerBlock
import dev.delta.deltamod.blocks.DungeonMarkerType
import dev.delta.deltamod.network.SetDungeonMarkerPayload
import dev.delta.deltamod.network.SetDungeonMarkerSpeciesPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1268
import net.minecraft.class_1657
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_310
import net.minecraft.class_3965

@Environment(EnvType.CLIENT)
object DungeonMarkerClient {

    fun handleInteract(
        player: class_1657,
        hand: class_1268,
        hitResult: class_3965,
    ): Boolean {
        // Returns false, leaving the use unhandled, for any hand but class_1268.field_5808 or when
        // method_21823 is true for the player.
        if (hand != class_1268.field_5808 || player.method_21823()) {
            return false
        }

        val pos = hitResult.method_17777()
        val state = player.method_37908().method_8320(pos)
        if (state.method_26204() !is DungeonMarkerBlock) return false

        val blockEntity = player.method_37908().method_8321(pos) as? DungeonMarkerBlockEntity
        // Without a marker block entity the screen starts at yaw 0 and an empty species.
        val yaw = blockEntity?.yaw ?: 0f
        val alphaSpecies = blockEntity?.alphaSpecies ?: ""
        class_310.method_1551().method_1507(
            DungeonMarkerScreen(
                pos,
                state.method_11654(DungeonMarkerBlock.MARKER_TYPE),
                state.method_11654(DungeonMarkerBlock.FACING),
                yaw,
                alphaSpecies,
            )
        )
        return true
    }

    /**
     * Each payload is sent only when its type can be sent, so one may go out without the other.
     */
    fun sendMarker(pos: class_2338, markerType: DungeonMarkerType, facing: class_2350, yaw: Float, alphaSpecies: String) {
        if (ClientPlayNetworking.canSend(SetDungeonMarkerPayload.TYPE)) {
            ClientPlayNetworking.send(SetDungeonMarkerPayload(pos, markerType, facing, yaw))
        }
        if (ClientPlayNetworking.canSend(SetDungeonMarkerSpeciesPayload.TYPE)) {
            // Only ALPHA markers send their species; every other type sends an empty id.
            val selectedSpeciesId = if (markerType == DungeonMarkerType.ALPHA) alphaSpecies else ""
            ClientPlayNetworking.send(SetDungeonMarkerSpeciesPayload(pos, selectedSpeciesId))
        }
    }
}

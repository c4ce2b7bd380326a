package dev.delta.deltamod.client

import dev.delta.deltamod.blocks.DungeonCornerBlock
import dev.delta.deltamod.network.SetDungeonCornerPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1268
import net.minecraft.class_1657
import net.minecraft.class_2338
import net.minecraft.class_310
import net.minecraft.class_3965

/** Client-side hooks for the dungeon-corner block: the right-click screen + the settings packet. */
@Environment(EnvType.CLIENT)
object DungeonCornerClient {
    /**
     * Opens the dungeon-corner screen when the block is used with the main hand while not sneaking.
     * Returns true when handled.
     */
    fun handleInteract(player: class_1657, hand: class_1268, hitResult: class_3965): Boolean {
        // Off-hand or sneaking returns false so normal handling runs, e.g. placing a block against
        // the corner.
        if (hand != class_1268.field_5808 || player.method_21823()) return false  // sneak-bypass
        val pos = hitResult.method_17777()
        // The block is checked on the client side too, so the screen only opens on a real dungeon
        // corner.
        if (player.method_37908().method_8320(pos).method_26204() !is DungeonCornerBlock) return false

        val mc = class_310.method_1551()
        mc.method_1507(DungeonCornerScreen(pos))
        return true
    }

    /** Push the player's edits to the server. */
    fun sendSettings(pos: class_2338, roomName: String, roomSet: String) {
        // When the server has not registered this payload, edits are quietly dropped instead of
        // sending an unknown packet.
        if (ClientPlayNetworking.canSend(SetDungeonCornerPayload.TYPE)) {
            ClientPlayNetworking.send(SetDungeonCornerPayload(pos, roomName, roomSet))
        }
    }
}

/*
 * Draws a right-edge HUD panel that shows the direction and distance to a raid den position sent
 * by the server. init stores each packet's position in center and clears it on disconnect or on
 * any tick outside the dimension. The HUD callback then calls render each frame, which draws only
 * while center is set.
 */
package com.dorsalio.deltaclient.gui.underground

import com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceTheme
import com.dorsalio.deltaclient.network.underground.RaidCompassPacket
import com.dorsalio.deltaclient.util.assetResource
import java.lang.Math.floorMod
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.roundToInt
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.minecraft.class_2338
import net.minecraft.class_243
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_408

object RaidCompassHud {
    private val dimension = class_2960.method_60654("grandunderground:grandunderground")

    private val frame = assetResource("textures/gui/underground/raid_compass.png")

    private val directions = listOf("north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest")
        .map { assetResource("textures/gui/underground/compass/arrow_$it.png") }

    /**
     * Null means there is no target and render draws nothing.
     */
    private var center: class_2338? = null

    fun init() {
        ClientPlayNetworking.registerGlobalReceiver(RaidCompassPacket.ID) { packet, _ -> center = packet.center }
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> center = null }
        // Drop the target as soon as the client is no longer in the underground dimension.
        ClientTickEvents.END_CLIENT_TICK.register { client ->
            if (client.field_1687?.method_27983()?.method_29177() != dimension) center = null
        }
        HudRenderCallback.EVENT.register { graphics, deltaTracker -> render(graphics, deltaTracker.method_60637(false)) }
    }

    private fun render(graphics: class_332, partialTick: Float) {
        val target = center ?: return
        val mc = class_310.method_1551()
        val player = mc.field_1724 ?: return
        if (player.method_37908().method_27983().method_29177() != dimension || !player.method_5805() || player.method_7325()) return
        // Also hidden when field_1842 is set or when any screen other than class_408 is open.
        if (mc.field_1690.field_1842 || (mc.field_1755 != null && mc.field_1755 !is class_408)) return

        val vector = class_243.method_24955(target).method_1020(player.method_30950(partialTick))
        val panelWidth = 124
        val panelHeight = 33
        // Keeps an 8 px gap from the right edge and centres the panel vertically.
        val x = graphics.method_51421() - panelWidth - 8
        val y = (graphics.method_51443() - panelHeight) / 2
        // The tint applies only to the backing and is reset to opaque before the arrow and text
        // are drawn.
        graphics.method_51422(1f, 1f, 1f, 0.84f)
        UltraSpaceTheme.texturedBacking(graphics, frame, UltraSpaceTheme.Rect(x, y, panelWidth, panelHeight), 204, 50, 5, 5)
        graphics.method_51422(1f, 1f, 1f, 1f)

        // Within one block the bearing is unstable, so the arrow is skipped.
        if (vector.method_37268() > 1) {
            val relativeYaw = Math.toDegrees(atan2(vector.field_1350, vector.field_1352)) - 90
            // Index 0 is straight ahead. For example, a target at +x with yaw 0 gives atan2 0, so
            // relativeYaw is -90, which gives -2, and floorMod(-2, 8) picks 6, the west arrow.
            val sector = floorMod(((relativeYaw - player.method_5705(partialTick)) / 45).roundToInt(), directions.size)
            val icon = directions[sector]
            graphics.method_25290(icon, x + 8, y + 8, 0f, 0f, 16, 16, 16, 16)
        }
        graphics.method_51433(mc.field_1772, "Tera Raid Den", x + 28, y + 7, 0xFFFFE4AE.toInt(), true)
        graphics.method_51433(
            mc.field_1772,
            "${ceil(vector.method_1033()).toInt()} m",
            x + 28,
            y + 19,
            0xFFFFFFFF.toInt(),
            true,
        )
    }
}

/*
 * Draws a compass panel on the right edge of the HUD that points toward a target block and shows
 * its distance. The target is the tutorial pin when set, otherwise the den position last received
 * from the server. init wires the receiver that stores that position, clears it on disconnect or
 * outside the den dimension, and hooks render into the HUD, so it must run once before anything
 * appears.
 */
package com.dorsalio.deltaclient.gui.underground

import com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceTheme
import com.dorsalio.deltaclient.network.underground.RaidCompassPacket
import com.dorsalio.deltaclient.util.assetResource

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.minecraft.class_2338
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_408

import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.roundToInt

object RaidCompassHud {
    private val dimension = class_2960.method_60654("grandunderground:grandunderground")
    private val frame = assetResource("textures/gui/underground/raid_compass.png")
    private val directions = listOf("north","northeast","east","southeast","south","southwest","west","northwest").map { assetResource("textures/gui/underground/compass/arrow_$it.png") }
    /**
     * Last den position from the server; with it null and no tutorial pin, nothing is drawn.
     */
    private var center: class_2338? = null

    /** Tutorial pin pointing at the campfire pot; null outside the tutorial.
     *  Works in any dimension. */
    var tutorialTarget: class_2338? = null

    fun init() {
        ClientPlayNetworking.registerGlobalReceiver(RaidCompassPacket.ID) { packet, _ -> center = packet.center }
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> center = null }
        // Checked every tick so a den left behind in another dimension is dropped; a missing world
        // clears it too.
        ClientTickEvents.END_CLIENT_TICK.register { client ->
            if (client.field_1687?.method_27983()?.method_29177() != dimension) center = null
        }
        HudRenderCallback.EVENT.register { graphics, delta -> render(graphics, delta.method_60637(false)) }
    }

    private fun render(graphics: class_332, partialTick: Float) {
        // The tutorial pin takes precedence over the den.
        val target = tutorialTarget ?: center ?: return
        val client = class_310.method_1551()
        val player = client.field_1724 ?: return
        // The dimension check applies only to the den, so a tutorial pin shows anywhere.
        if (tutorialTarget == null && player.method_37908().method_27983().method_29177() != dimension) return
        // Hidden when the player is dead or spectating, the HUD is hidden, or any screen other
        // than chat is open.
        if (!player.method_5805() || player.method_7325() || client.field_1690.field_1842
            || (client.field_1755 != null && client.field_1755 !is class_408)) return

        // Measured from the interpolated player position so the arrow and distance move smoothly
        // between ticks.
        val offset = class_243.method_24955(target).method_1020(player.method_30950(partialTick))
        val width = 124
        val height = 33
        // Right-aligned with an 8 px margin and centred vertically, e.g. a 480 by 270 screen puts
        // the panel at 348, 118.
        val x = graphics.method_51421() - width - 8
        val y = (graphics.method_51443() - height) / 2
        // The backing is drawn at 84% alpha, then the colour is reset so the arrow and text stay
        // opaque.
        graphics.method_51422(1.0f, 1.0f, 1.0f, 0.84f)
        UltraSpaceTheme.texturedBacking(graphics, frame, UltraSpaceTheme.Rect(x, y, width, height), 204, 50, 5, 5)
        graphics.method_51422(1.0f, 1.0f, 1.0f, 1.0f)

        // At a squared length of 1 or less the direction is unstable, so no arrow is drawn.
        if (offset.method_37268() > 1.0) {
            val yaw = Math.toDegrees(atan2(offset.field_1350, offset.field_1352)) - 90.0
            // The target angle minus the player's yaw, in 45° steps. mod keeps negative steps in
            // 0..7: straight ahead gives 0 (north arrow), and -90° gives -2, which becomes 6 (west
            // arrow).
            val sector = (yaw - player.method_5705(partialTick)).div(45.0).roundToInt().mod(directions.size)
            graphics.method_25290(directions[sector], x + 8, y + 8, 0.0f, 0.0f, 16, 16, 16, 16)
        }
        val label =
            if (tutorialTarget != null) class_2561.method_43471("cobblemon.container.campfire_pot")
            else class_2561.method_43470("Tera Raid Den")
        graphics.method_51439(client.field_1772, label, x + 28, y + 7, 0xffffe4ae.toInt(), true)
        // Rounded up, so 12.1 blocks reads "13 m".
        graphics.method_51433(client.field_1772, "${ceil(offset.method_1033()).toInt()} m", x + 28, y + 19, 0xffffffff.toInt(), true)
    }
}

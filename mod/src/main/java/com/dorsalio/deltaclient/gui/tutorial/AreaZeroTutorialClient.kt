/*
 * Runs the client side of a tutorial step that shows a party screen or an area map, each tied to a
 * server run id. A PARTY packet only arms a flag, and the next PartySelectGUI to initialise claims
 * itself through isTutorialParty. A MAP packet opens the map at once. Map clicks come back through
 * mapMarker and closeMapButton, which reply to the server only for the current run. A matching
 * CLEAR packet or a disconnect closes whichever tutorial screen is showing and resets all four
 * fields.
 */
package com.dorsalio.deltaclient.gui.tutorial

import com.cobblemon.mod.common.client.gui.interact.partyselect.PartySelectGUI
import com.dorsalio.deltaclient.gui.dialoguehud.DialogueHudRenderer
import com.dorsalio.deltaclient.gui.worldmap.AreaMapScreen
import com.dorsalio.deltaclient.network.tutorial.AreaZeroTutorialAction
import com.dorsalio.deltaclient.network.tutorial.AreaZeroTutorialActionPacket
import com.dorsalio.deltaclient.network.tutorial.AreaZeroTutorialScreen
import com.dorsalio.deltaclient.network.tutorial.AreaZeroTutorialScreenPacket
import java.util.UUID
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

object AreaZeroTutorialClient {
    /**
     * The current run. CLEAR packets and map callbacks carrying any other id are ignored, so
     * leftovers from an earlier run do nothing.
     */
    private var runId: UUID? = null
    /**
     * Armed by PARTY and consumed by the first party screen passed to isTutorialParty.
     */
    private var pendingParty = false
    private var party: PartySelectGUI? = null
    private var map: AreaMapScreen? = null

    fun register() {
        ClientPlayNetworking.registerGlobalReceiver(AreaZeroTutorialScreenPacket.ID) { packet, context ->
            val client = context.client()
            when (packet.screen) {
                AreaZeroTutorialScreen.PARTY -> { runId = packet.runId; pendingParty = true }
                // Disarming the party flag here keeps a later unrelated party screen from being
                // claimed for this run.
                AreaZeroTutorialScreen.MAP -> { runId = packet.runId; pendingParty = false; val screen = AreaMapScreen(tutorialRun = packet.runId); map = screen; client.method_1507(screen) }
                // A CLEAR for a different run leaves the current screens and state untouched.
                AreaZeroTutorialScreen.CLEAR -> if (runId == packet.runId) clear(client)
            }
        }
        ClientPlayConnectionEvents.DISCONNECT.register { _, client -> clear(client) }

        // On the tutorial's party screen, draw the dialogue below the 132-pixel party panel.
        ScreenEvents.AFTER_INIT.register { _, screen, _, _ ->
            if (screen is PartySelectGUI && isTutorialParty(screen)) {
                // The hook is attached to this screen instance only. For a screen height of 300,
                // partyLayoutHeight gives min(300, max(195, 136)) = 195. Then (195 - 132) / 2 +
                // 132 = 31 + 132 = 163 is the panel bottom.
                ScreenEvents.afterRender(screen).register { _, graphics, _, _, tick ->
                    renderBelow(graphics, tick, (partyLayoutHeight(screen.field_22790) - 132) / 2 + 132)
                }
            }
        }
    }

    private fun clear(client: class_310) {
        // The screen is closed only when it is the tutorial's own map or party screen, so whatever
        // else the player has open stays open.
        if (client.field_1755 != null && (client.field_1755 == map || client.field_1755 == party)) client.method_1507(null)
        runId = null; pendingParty = false; party = null; map = null
    }

    fun mapMarker(id: UUID, command: String) {
        if (runId != id) return
        // Only this exact command advances the tutorial. Clicking any other marker just repeats
        // the hint.
        if (command == "warp center4") send(id, AreaZeroTutorialAction.DESERT_LAB)
        else showWaypointHint()
    }

    fun closeMapButton(id: UUID) { if (runId == id) send(id, AreaZeroTutorialAction.CLOSE_MAP) }

    /** Tells the player which waypoint to click. */
    fun showWaypointHint() {
        class_310.method_1551().field_1724?.method_7353(
            class_2561.method_43470("Click on the Desert Lab waypoint to teleport there!"),
            true,
        )
    }

    private fun send(id: UUID, action: AreaZeroTutorialAction) {
        // If the server has not registered the channel, the action is dropped without error.
        if (ClientPlayNetworking.canSend(AreaZeroTutorialActionPacket.ID)) {
            ClientPlayNetworking.send(AreaZeroTutorialActionPacket(id, action))
        }
    }

    /**
     * Identity comparison, so only the exact instances opened or claimed for this run count.
     */
    fun hostsDialogue(screen: class_437?): Boolean = screen != null && (screen === map || screen === party)

    /** Claims the first party screen opened after the tutorial asked for one; true only for that screen. */
    @JvmStatic
    fun isTutorialParty(screen: PartySelectGUI): Boolean {
        // The flag is cleared on the first claim, so only one screen is taken. That screen keeps
        // returning true until clear resets party.
        if (pendingParty) { pendingParty = false; party = screen }
        return screen === party
    }

    /** Layout height for the party screen: 105 less than the screen height, at least 136, never more than the screen. */
    @JvmStatic
    fun partyLayoutHeight(height: Int): Int = minOf(height, maxOf(height - 105, 136))

    fun renderBelow(graphics: class_332, tick: Float, panelBottom: Int) {
        // Room left under the panel, keeping an 8-pixel margin. With a scaled height of 300 and a
        // panel bottom of 163, that is 129 pixels.
        val below = class_310.method_1551().method_22683().method_4502() - panelBottom - 8
        // When the panel reaches the bottom margin, nothing is drawn.
        if (below <= 0) return
        // The push is paired with the pop in finally, so the pose stack stays balanced even if the
        // dialogue renderer throws.
        val pose = graphics.method_51448(); pose.method_22903()
        try {
            // Moving 600 along z puts the dialogue in front of what the screen has already drawn.
            pose.method_22904(0.0, 0.0, 600.0)
            DialogueHudRenderer.render(graphics, tick, availableHeight = below, bottomMargin = 4)
        } finally { pose.method_22909() }
    }
}

/*
 * Connects the server's PokeGames menu to the client. A receiver for menu-state packets opens,
 * updates or closes a PokeGamesScreen, and an end-of-tick listener sends a request packet when the
 * use key goes from up to down while the menu item is held. useKeyWasDown carries the key state
 * from one tick to the next, and clear resets it along with the session id the user closed.
 * registerReceivers must run before any state packet arrives.
 */
package com.dorsalio.deltaclient.gui.pokegames

import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.network.pokegames.PokeGamesActionPacket
import com.dorsalio.deltaclient.network.pokegames.PokeGamesMenuStatePacket
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1799
import net.minecraft.class_310
import net.minecraft.class_3966
import net.minecraft.class_437
import net.minecraft.class_465
import net.minecraft.class_9334

object PokeGamesClientHooks {
    /**
     * Use-key state from the previous tick; only an up-to-down change sends a request, so holding
     * the key sends one packet rather than one per tick.
     */
    private var useKeyWasDown = false

    fun registerReceivers() {
        ClientPlayNetworking.registerGlobalReceiver(PokeGamesMenuStatePacket.ID) { payload, context ->
            val client = context.client()
            val current = client.field_1755
            val pokeGamesScreen = current as? PokeGamesScreen
            // An inactive state closes an already open PokeGamesScreen; when no menu is open, it
            // does nothing.
            if (!payload.active) {
                pokeGamesScreen?.serverClosed()
                return@registerGlobalReceiver
            }
            if (pokeGamesScreen != null) {
                pokeGamesScreen.applyState(payload)
                return@registerGlobalReceiver
            }
            // A session the user closed is not reopened by later packets with the same id; clear
            // sets the id back to 0.
            if (payload.sessionId == PokeGamesScreen.lastUserClosedSessionId) {
                return@registerGlobalReceiver
            }
            // The state is applied before the screen is handed to method_1507, so it holds data as
            // soon as it opens.
            context.client().method_1507(PokeGamesScreen(parentFor(current)).apply { applyState(payload) })
        }
        ClientTickEvents.END_CLIENT_TICK.register { client ->
            val useDown = client.field_1690.field_1904.method_1434()
            // Requests are only made when field_1755 is null and DeltaClient is not disabled.
            if (useDown && !useKeyWasDown && client.field_1755 == null && !DeltaClient.isDisabled) {
                val heldItem = client.field_1724?.method_6047()
                val looked = (client.field_1765 as? class_3966)?.method_17782()
                // Aiming at a corpse stand suppresses the request, so using the item on a corpse
                // does not ask for the menu.
                if (heldItem != null && isPokeGamesMenuItem(heldItem) && !PokeGamesCorpseRenderer.isCorpse(looked)) {
                    // canSend is false when the server has not registered this packet's channel,
                    // and then nothing is sent.
                    if (ClientPlayNetworking.canSend(PokeGamesActionPacket.ID)) {
                        // Using the menu item asks the server for the menu
                        ClientPlayNetworking.send(PokeGamesActionPacket(0, 13))
                    }
                }
            }
            // Updated on every tick, even when the checks fail, so a press during an open screen
            // is not counted again once the screen closes.
            useKeyWasDown = useDown
        }
    }

    /**
     * Forgets the closed session id and key state, and closes any open PokeGamesScreen as if the
     * server had ended the session.
     */
    fun clear(client: class_310 = class_310.method_1551()) {
        PokeGamesScreen.lastUserClosedSessionId = 0
        useKeyWasDown = false
        val current = client.field_1755
        (current as? PokeGamesScreen)?.serverClosed()
    }

    private fun isPokeGamesMenuItem(itemStack: class_1799): Boolean {
        // Any missing component or tag in the null-safe chain gives null, and null == true is
        // false.
        return itemStack.method_57824(class_9334.field_49628)?.method_57463()?.method_10577("PokeGamesMenuItem") == true
    }

    // Battle and container screens are not kept as the menu's parent
    private fun parentFor(current: class_437?): class_437? {
        return current.takeUnless { it is BattleGUI || it is class_465<*> }
    }
}

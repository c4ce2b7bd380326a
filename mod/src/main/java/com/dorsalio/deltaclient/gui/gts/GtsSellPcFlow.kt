/*
 * Lets the player pick a Pokémon from their Cobblemon PC to sell on the GTS, then moves on to a
 * price screen or back to the GTS browser. open builds a PCGUI whose exit and selection callbacks
 * lead back into this object, and stores a Session for it in a weak map. PCGUI hooks call onPcInit
 * and handleKeyPressed, which do nothing for a PC without a session. Packets and close notices
 * find the session through the PCGUI itself or through a GtsSellPriceScreen's sourcePc. Removing
 * the map entry ends the session, and returningToBrowser stops repeat selections or exits once the
 * browser request has been sent.
 */
package com.dorsalio.deltaclient.gui.gts

import com.cobblemon.mod.common.CobblemonSounds
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.gui.pc.BoxNameWidget
import com.cobblemon.mod.common.client.gui.pc.IconButton
import com.cobblemon.mod.common.client.gui.pc.PCGUI
import com.cobblemon.mod.common.client.gui.pc.PCGUIConfiguration
import com.cobblemon.mod.common.client.gui.summary.SummaryButton
import com.cobblemon.mod.common.client.gui.summary.widgets.MarkingsWidget
import com.cobblemon.mod.common.pokemon.Pokemon
import com.dorsalio.deltaclient.network.gts.GtsActionPacket
import com.dorsalio.deltaclient.network.gts.GtsPcStatePacket
import com.dorsalio.deltaclient.network.gts.GtsStatePacket

import java.util.UUID
import java.util.WeakHashMap

import net.minecraft.class_310
import net.minecraft.class_437

import org.lwjgl.glfw.GLFW

/** Opens a Cobblemon PC so the player can pick a Pokémon to sell on the GTS. */
object GtsSellPcFlow {
    /**
     * rootParent is the screen restored when the server closes the session or a send fails;
     * returningToBrowser is set once the exit request has gone out.
     */
    data class Session(
        val rootParent: class_437?,
        var browserState: GtsStatePacket,
        var pcState: GtsPcStatePacket,
        var returningToBrowser: Boolean = false,
    )

    /**
     * With weak keys, an entry can be dropped by the garbage collector once its PCGUI is no longer
     * referenced elsewhere.
     */
    private val sessions = WeakHashMap<PCGUI, Session>()

    fun open(
        client: class_310,
        rootParent: class_437?,
        browserState: GtsStatePacket,
        pcState: GtsPcStatePacket,
    ): Boolean {
        val player = client.field_1724 ?: return false
        val playerId = player.method_5667() ?: return false
        val storage = CobblemonClient.storage
        /**
         * Uses the player's own PC first, then the first store that holds any sale candidate; if
         * neither exists, open returns false and no screen changes.
         */
        val pc = storage.pcStores[playerId]
            ?: storage.pcStores.values.firstOrNull { store ->
                pcState.candidates.any { store.findByUUID(it.pokemonId) != null }
            }
            ?: return false

        /**
         * lateinit lets the selection lambda call canSelect on the configuration that is still
         * being built.
         */
        lateinit var configuration: PCGUIConfiguration
        configuration = PCGUIConfiguration(
            { gui -> requestBrowser(gui) },
            { gui, _, pokemon ->
                if (pokemon != null && configuration.canSelect(pokemon)) select(gui, pokemon)
            },
            true,
            { true },
        )
        /**
         * The PC opens on the box named in the server's PC state.
         */
        val gui = PCGUI(pc, storage.party, configuration, pcState.box)
        sessions[gui] = Session(rootParent, browserState, pcState)
        client.method_1507(gui)
        return true
    }

    @JvmStatic
    fun isActive(gui: PCGUI): Boolean = sessions.containsKey(gui)

    @JvmStatic
    fun onPcInit(gui: PCGUI) {
        if (!isActive(gui)) return
        gui.configuration.showParty = true
        // Disable the PC's own controls while it is used to pick a Pokémon for sale.
        gui.setDisplayOptions(false)
        for (child in gui.method_25396()) {
            when (child) {
                is BoxNameWidget -> child.field_22763 = false
                is IconButton -> {
                    // Buttons are matched by their message text; options, wallpaper and any sort_
                    // buttons are disabled and hidden, and the other buttons stay usable.
                    val key = child.method_25369().string
                    if (key == "options" || key == "open_wallpaper_settings" || key.startsWith("sort_")) {
                        child.field_22763 = false
                        child.field_22764 = false
                    }
                }
                is MarkingsWidget -> child.field_22763 = false
                is SummaryButton -> child.field_22763 = false
            }
        }
        // The storage slots are rebuilt after the display settings above have been changed.
        gui.storage.setupStorageSlots()
    }

    @JvmStatic
    fun handleKeyPressed(gui: PCGUI, keyCode: Int, scanCode: Int, typing: Boolean): Boolean {
        if (!isActive(gui) || typing) return false
        val client = class_310.method_1551()
        // Only Escape or the key bound to this option leaves the PC; returning false lets PCGUI
        // handle every other key.
        if (keyCode != GLFW.GLFW_KEY_ESCAPE && !client.field_1690.field_1822.method_1417(keyCode, scanCode)) {
            return false
        }
        requestBrowser(gui)
        return true
    }

    fun applyPcState(screen: class_437?, packet: GtsPcStatePacket): Boolean {
        val session = session(screen) ?: return false
        // Packets for another session or an older revision are ignored but still count as handled;
        // for example, revision 4 is dropped when 5 is stored, while an equal revision is applied.
        if (session.pcState.sessionId != packet.sessionId || packet.revision < session.pcState.revision) return true
        session.pcState = packet
        (screen as? GtsSellPriceScreen)?.applyState(packet)
        return true
    }

    /** Drops the PC session once the browser takes over. */
    fun handoffToBrowser(screen: class_437?) {
        // Does nothing when the screen has no session.
        sessions.remove(sessionEntry(screen)?.first ?: return)
    }

    fun serverClosed(client: class_310, screen: class_437?, sessionId: UUID): Boolean {
        val entry = sessionEntry(screen) ?: return false
        // A close notice for another session leaves the screen open and returns false.
        if (entry.second.pcState.sessionId != sessionId) return false
        sessions.remove(entry.first)
        client.method_1507(entry.second.rootParent)
        return true
    }

    fun sessionMatches(screen: class_437?, sessionId: UUID): Boolean = session(screen)?.pcState?.sessionId == sessionId

    fun rootParent(screen: class_437?): class_437? = session(screen)?.rootParent

    private fun select(gui: PCGUI, pokemon: Pokemon) {
        val session = sessions[gui] ?: return
        if (session.returningToBrowser) return
        gui.playSound(CobblemonSounds.PC_CLICK)
        class_310.method_1551().method_1507(GtsSellPriceScreen(gui, session, pokemon))
    }

    private fun requestBrowser(gui: PCGUI) {
        val session = sessions[gui] ?: return
        if (session.returningToBrowser) return
        val pc = session.pcState
        val browser = session.browserState
        // Sends the current session id and revision along with the browser's page, view, query,
        // filters and sort, so the browser view can be restored.
        val sent = GtsClientHooks.send(
            GtsActionPacket(
                pc.sessionId, pc.revision, 1, browser.page, browser.view, browser.query,
                browser.selectedFilters, browser.sort, null, null, 0L,
            )
        )
        if (sent) {
            session.returningToBrowser = true
            gui.playSound(CobblemonSounds.PC_OFF)
            val next = GtsScreen(session.rootParent)
            // Show the already-loaded browser data right away while the server answers.
            next.applyState(browser.copy(revision = pc.revision, processing = false, message = "", messageSuccess = true))
            next.markAwaitingServer()
            // The session is removed before the screen switch, so later packets no longer match
            // this PC.
            sessions.remove(gui)
            class_310.method_1551().method_1507(next)
        } else {
            // The action could not be sent; close the session and go back to the parent screen.
            sessions.remove(gui)
            // If the send fails, a close is still sent for the session before the parent screen
            // returns.
            GtsClientHooks.sendClose(pc.sessionId, pc.revision)
            class_310.method_1551().method_1507(session.rootParent)
        }
    }

    private fun session(screen: class_437?): Session? = sessionEntry(screen)?.second

    /**
     * A price screen resolves through its sourcePc, so it shares the same session as the PC it
     * came from.
     */
    private fun sessionEntry(screen: class_437?): Pair<PCGUI, Session>? = when (screen) {
        is PCGUI -> sessions[screen]?.let { screen to it }
        is GtsSellPriceScreen -> sessions[screen.sourcePc]?.let { screen.sourcePc to it }
        else -> null
    }
}

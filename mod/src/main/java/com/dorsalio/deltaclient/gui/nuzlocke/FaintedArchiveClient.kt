/*
 * Adds a "Fainted" button to ordinary PC screens that opens a second PC screen, backed by a
 * throwaway one-box ClientPC and an empty party, which shows pages of fainted Pokemon fetched from
 * the server. The capability packet sets `enabled`. `render` then adds the button, and `open`
 * registers a Session for the new screen, switches to it and asks for page 0. Page packets are
 * decoded into box 0, and `close` returns to the parent screen with its layout, filter and box
 * restored. The tick handler prunes sessions and buttons for screens that are no longer shown and
 * times out stalled requests. Screen hooks find their archive state only through the `sessions`
 * map, so a PCGUI not registered there behaves as a normal PC.
 */
package com.dorsalio.deltaclient.gui.nuzlocke

import com.cobblemon.mod.common.CobblemonSounds
import com.cobblemon.mod.common.api.storage.pc.PCPosition
import com.cobblemon.mod.common.api.text.bold
import com.cobblemon.mod.common.api.text.font
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.CobblemonResources
import com.cobblemon.mod.common.client.gui.pc.BoxNameWidget
import com.cobblemon.mod.common.client.gui.pc.FilterWidget
import com.cobblemon.mod.common.client.gui.pc.IconButton
import com.cobblemon.mod.common.client.gui.pc.NavigationButton
import com.cobblemon.mod.common.client.gui.pc.PCGUI
import com.cobblemon.mod.common.client.gui.pc.PCGUIConfiguration
import com.cobblemon.mod.common.client.gui.pc.WallpapersScrollingWidget
import com.cobblemon.mod.common.client.gui.summary.SummaryButton
import com.cobblemon.mod.common.client.gui.summary.widgets.MarkingsWidget
import com.cobblemon.mod.common.client.render.drawScaledText
import com.cobblemon.mod.common.client.storage.ClientBox
import com.cobblemon.mod.common.client.storage.ClientPC
import com.cobblemon.mod.common.client.storage.ClientParty
import com.cobblemon.mod.common.pokemon.Pokemon
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.gui.pc.PcSearchController
import com.dorsalio.deltaclient.mixin.ScreenAccessor
import com.dorsalio.deltaclient.mixin.StorageWidgetAccessor
import com.dorsalio.deltaclient.network.nuzlocke.FaintedArchiveCapabilityPacket
import com.dorsalio.deltaclient.network.nuzlocke.FaintedArchiveEntry
import com.dorsalio.deltaclient.network.nuzlocke.FaintedArchivePagePacket
import com.dorsalio.deltaclient.network.nuzlocke.FaintedArchiveRequestPacket
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2509
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_4185
import org.lwjgl.glfw.GLFW
import java.util.Collections
import java.util.UUID
import java.util.WeakHashMap

object FaintedArchiveClient {
    /**
     * Per-archive state, keyed by the archive screen; parent, parentBox and filter are captured at
     * open so close can put the parent screen back.
     */
    private class Session(val parent: PCGUI, val parentBox: Int, val filter: String) {
        val requests = FaintedArchiveRequests()
        /**
         * Guards onPcInitStart so that repeated init calls keep the first snapshot of the parent's
         * settings.
         */
        var initialized = false
        var lastPcBox = 0
        var displayOptions = false
        var showParty = true
        var page = 0
        var totalPages = 1
        /**
         * Holds the metadata for the current page; render matches it to box slots by Pokemon UUID,
         * not by slot index.
         */
        var entries: List<FaintedArchiveEntry> = emptyList()
        var preview: FaintedArchiveEntry? = null
        var message = "Loading fainted Pokemon..."
        /**
         * Set from System.nanoTime when a request is sent, and compared against it by the tick
         * handler.
         */
        var requestedAt = 0L
        var previous: class_4185? = null
        var next: class_4185? = null
    }

    /**
     * Only the capability packet sets this to true; clear resets it.
     */
    private var enabled = false
    /**
     * Weak keys let screens that are dropped without a close call be collected; the tick handler
     * also prunes both maps every tick.
     */
    private val sessions = WeakHashMap<PCGUI, Session>()
    private val openButtons = WeakHashMap<PCGUI, class_4185>()

    fun registerReceivers() {
        ClientPlayNetworking.registerGlobalReceiver(FaintedArchiveCapabilityPacket.ID) { packet, ctx ->
            if (packet.enabled) {
                enabled = true
            } else {
                // A disabled capability tears down every session and button, and closes an archive
                // if one is showing.
                clear(ctx.client())
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(FaintedArchivePagePacket.ID) { packet, ctx ->
            val client = ctx.client()
            // Page packets only apply when the screen now showing is a registered archive.
            val screen = client.field_1755 as? PCGUI ?: return@registerGlobalReceiver
            val session = sessions[screen] ?: return@registerGlobalReceiver
            // Replies that requests.accept rejects, such as late answers to a request that already
            // timed out, are dropped.
            if (!enabled || !session.requests.accept(packet.sessionId, packet.requestId)) {
                return@registerGlobalReceiver
            }
            val registries = client.field_1687?.method_30349() ?: return@registerGlobalReceiver
            // One bad entry fails the whole page, so a partly decoded page is never shown.
            val decoded = runCatching {
                packet.entries.map { entry ->
                    val pokemon = Pokemon.CLIENT_CODEC.parse(
                        registries.method_57093(class_2509.field_11560),
                        entry.pokemonNbt,
                    ).getOrThrow()
                    // Render looks entries up by UUID, so a snapshot whose decoded UUID differs
                    // would leave its slot without metadata.
                    require(pokemon.uuid == entry.pokemonId) {
                        "Fainted snapshot UUID does not match its archive entry"
                    }
                    pokemon
                }
            }
            decoded.onFailure { DeltaClient.logger.error("Unable to read fainted archive page", it) }
                .onSuccess { pokemon ->
                    Collections.fill((screen.pc.boxes[0] as ClientBox).slots, null)
                    pokemon.forEachIndexed { slot, value -> screen.pc.set(PCPosition(0, slot), value) }
                }
                .onFailure {
                    // On failure, page, totalPages and entries keep their previous values, and
                    // only the message changes.
                    session.message = "Unable to read this page. Press R to retry."
                }.getOrNull()?.let { pokemon ->
                    session.page = packet.page
                    session.totalPages = packet.totalPages
                    session.entries = packet.entries
                    session.preview = null
                    // A non-empty server message wins; otherwise an empty page shows "No fainted
                    // Pokemon." and a filled one shows nothing.
                    session.message = packet.message.ifEmpty {
                        if (pokemon.isEmpty()) "No fainted Pokemon." else ""
                    }
                    screen.setPreviewPokemon(null)
                    screen.storage.setupStorageSlots()
                }
        }
        ClientTickEvents.END_CLIENT_TICK.register { client ->
            val active = client.field_1755 as? PCGUI
            // Buttons for screens other than the active one are dropped, and render adds a new one
            // when a parent PC screen is shown again.
            openButtons.keys.removeIf { it !== active }
            // Closing the requests of inactive sessions means a later page packet for them is not
            // accepted.
            sessions.entries.removeIf { (screen, session) ->
                if (screen === active) return@removeIf false
                session.requests.close()
                true
            }
            sessions[active]?.apply {
                // 10_000_000_000 ns is ten seconds without a reply.
                if (requests.pending && System.nanoTime() - requestedAt > 10_000_000_000L) {
                    requests.timeout()
                    message = "Request timed out. Press R to retry."
                }
            }
        }
    }

    fun clear(client: class_310) {
        enabled = false
        // This must be computed before the sessions are cleared, because isArchive reads the
        // sessions map.
        val wasArchive = (client.field_1755 as? PCGUI)?.let(::isArchive) == true
        sessions.values.forEach { it.requests.close() }
        sessions.clear()
        // Each button is hidden, deactivated and removed from its screen, not only forgotten.
        openButtons.forEach { (screen, button) ->
            button.field_22764 = false
            button.field_22763 = false
            (screen as ScreenAccessor).invokeRemoveWidget(button)
        }
        openButtons.clear()
        if (wasArchive) client.method_1507(null)
    }

    @JvmStatic
    fun isArchive(gui: PCGUI): Boolean = gui in sessions

    @JvmStatic
    fun isNicknameEditingLocked(): Boolean = enabled

    @JvmStatic
    fun onPcInitStart(gui: PCGUI) {
        val session = sessions[gui] ?: return
        // Only the first call records the parent state; lastPcBox is read before the archive's
        // init can change lastPcBoxViewed.
        if (session.initialized) return
        session.initialized = true
        session.lastPcBox = CobblemonClient.lastPcBoxViewed
        session.displayOptions = session.parent.displayOptions
        session.showParty = session.parent.configuration.showParty
    }

    @JvmStatic
    fun onPcInit(gui: PCGUI) {
        val session = sessions[gui]
        val accessor = gui as ScreenAccessor
        // With a width of 449 and a height of 305, left is 50 and top is 50; the button positions
        // below are offsets from these.
        val left = (gui.field_22789 - 349) / 2
        val top = (gui.field_22790 - 205) / 2
        // Ordinary PC screens only get a fresh open button, replacing any stale map entry.
        if (session == null) {
            openButtons.remove(gui)
            addOpenButton(gui)
            return
        }
        gui.configuration.showParty = false
        gui.setDisplayOptions(false)
        // The widget list is copied so that widgets can be removed while iterating; of the icon
        // buttons, only the one labelled "switch" stays.
        gui.method_25396().toList().forEach { widget ->
            when (widget) {
                is BoxNameWidget, is FilterWidget, is NavigationButton, is WallpapersScrollingWidget, is SummaryButton ->
                    accessor.invokeRemoveWidget(widget)
                is IconButton -> if (widget.method_25369().string != "switch") {
                    accessor.invokeRemoveWidget(widget)
                }
                else -> Unit
            }
            // Markings stay visible but cannot be edited on snapshots.
            if (widget is MarkingsWidget) {
                widget.field_22763 = false
                widget.setCanEdit(false)
            }
        }
        // Both arrows call request, which rejects pages out of range, so they need no bounds check
        // of their own.
        session.previous = accessor.invokeAddRenderableWidget(NavigationButton(
            left + 117,
            top + 16,
            false,
        ) { request(gui, session.page - 1) }) as class_4185
        session.next = accessor.invokeAddRenderableWidget(NavigationButton(
            left + 220,
            top + 16,
            true,
        ) { request(gui, session.page + 1) }) as class_4185
        gui.storage.setupStorageSlots()
        // This puts back the box index saved in onPcInitStart in case the archive's init changed
        // it.
        CobblemonClient.lastPcBoxViewed = session.lastPcBox
        updateButtons(session)
    }

    /**
     * Requires the capability, DeltaClient not being disabled, and a server that accepts the
     * request packet.
     */
    private fun available(): Boolean =
        enabled && !DeltaClient.isDisabled &&
            ClientPlayNetworking.canSend(FaintedArchiveRequestPacket.ID)

    /**
     * Opening is blocked while a Pokemon is grabbed or a mass selection exists on the parent
     * screen.
     */
    private fun canOpen(screen: PCGUI): Boolean =
        available() && screen.storage.grabbedSlot == null &&
            !PcSearchController.hasMassSelection(screen)

    private fun addOpenButton(screen: PCGUI) {
        // The exact class check skips subclasses of PCGUIConfiguration, and screens with a
        // selectOverride get no button.
        if (!available() || screen.configuration.javaClass != PCGUIConfiguration::class.java ||
            screen.configuration.selectOverride != null
        ) {
            return
        }
        val left = (screen.field_22789 - 349) / 2
        val top = (screen.field_22790 - 205) / 2
        val button = (screen as ScreenAccessor).invokeAddRenderableWidget(class_4185.method_46430(
            class_2561.method_43470("Fainted")
        ) { open(screen) }.method_46434(left + 275, top - 11, 67, 16).method_46431()) as class_4185
        button.field_22763 = canOpen(screen)
        openButtons[screen] = button
    }

    private fun open(parent: PCGUI) {
        if (!canOpen(parent)) return
        val client = class_310.method_1551()
        // The parent's filter text is saved so that close can reapply it.
        val filter = parent.method_25396()
            .filterIsInstance<FilterWidget>()
            .firstOrNull()
            ?.method_1882()
            .orEmpty()
        val session = Session(parent, parent.storage.box, filter)
        // Markings are saved on the parent's Pokemon before the screen is replaced.
        parent.method_25396()
            .filterIsInstance<MarkingsWidget>()
            .forEach { it.saveMarkingsToPokemon(parent.isPreviewInParty ?: false) }
        val simulated = ClientPC(UUID.randomUUID(), 1)
        val party = ClientParty(UUID.randomUUID(), 6)
        // The close callback sends the screen's own close through close(); the second callback
        // ignores its arguments.
        val configuration = PCGUIConfiguration({ close(it) }, { _, _, _ -> }, false)
        val archive = PCGUI(simulated, party, configuration, 0)
        // The session is registered before the screen switch so that the init hooks already see an
        // archive.
        sessions[archive] = session
        parent.playSound(CobblemonSounds.PC_CLICK)
        client.method_1507(archive)
        request(archive, 0)
    }

    private fun request(screen: PCGUI, page: Int) {
        val session = sessions[screen] ?: return
        // Only one request is in flight at a time, and page must lie in 0 until totalPages; before
        // any reply totalPages is 1, so only page 0 can be requested.
        if (session.requests.pending || !available() || page !in 0 until session.totalPages) return
        val id = session.requests.begin()
        session.requestedAt = System.nanoTime()
        session.message = "Loading fainted Pokemon..."
        ClientPlayNetworking.send(FaintedArchiveRequestPacket(
            session.requests.sessionId,
            id,
            page,
        ))
        // Disables both arrows while the request is pending.
        updateButtons(session)
    }

    private fun close(archive: PCGUI) {
        // Removing the session first makes a second close call return at once.
        val session = sessions.remove(archive) ?: return
        session.requests.close()
        val client = class_310.method_1551()
        // Without a world, or once the feature is unavailable, the archive just closes instead of
        // returning to the parent.
        if (client.field_1687 == null || !available()) {
            client.method_1507(null)
            return
        }
        archive.playSound(CobblemonSounds.PC_CLICK)
        client.method_1507(session.parent)
        PcSearchController.restorePhysicalControlLayout(
            session.parent,
            session.displayOptions,
            session.showParty,
        )
        // The filter text is reapplied between the two box assignments, so the parent ends on the
        // box it showed when the archive opened.
        session.parent.storage.box = session.lastPcBox
        session.parent.method_25396().filterIsInstance<FilterWidget>().firstOrNull()
            ?.method_1852(session.filter)
        session.parent.storage.box = session.parentBox
        CobblemonClient.lastPcBoxViewed = session.lastPcBox
    }

    @JvmStatic
    fun handleMouseClicked(gui: PCGUI, mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Archive screens consume every click, and only the first button under the cursor receives
        // it, so storage slots cannot be picked up.
        if (!isArchive(gui)) return false
        gui.method_25396()
            .filterIsInstance<class_4185>()
            .firstOrNull { it.method_25405(mouseX, mouseY) }
            ?.method_25402(mouseX, mouseY, button)
        return true
    }

    @JvmStatic
    fun handleKeyPressed(gui: PCGUI, keyCode: Int, scanCode: Int): Boolean {
        val session = sessions[gui] ?: return false
        when {
            // Escape, or a key matched by the client key binding checked here, closes the archive.
            keyCode == GLFW.GLFW_KEY_ESCAPE ||
                class_310.method_1551().field_1690.field_1822.method_1417(keyCode, scanCode) ->
                close(gui)
            keyCode == GLFW.GLFW_KEY_LEFT -> request(gui, session.page - 1)
            keyCode == GLFW.GLFW_KEY_RIGHT -> request(gui, session.page + 1)
            // R requests the current page again; this is the retry the error and timeout messages
            // refer to.
            keyCode == GLFW.GLFW_KEY_R -> request(gui, session.page)
        }
        // Every key is consumed while an archive is open, including keys that do nothing.
        return true
    }

    @JvmStatic
    fun handleMouseScrolled(
        gui: PCGUI,
        mouseX: Double,
        mouseY: Double,
        verticalAmount: Double,
    ): Boolean {
        val session = sessions[gui] ?: return false
        val left = (gui.field_22789 - 349) / 2
        val top = (gui.field_22790 - 205) / 2
        // Scrolling over the summary panel is left to the PC screen.
        if (mouseX in (left + 9).toDouble()..(left + 72).toDouble() &&
            mouseY in (top + 128).toDouble()..(top + 197).toDouble()
        ) {
            return false
        }
        // Scrolling up (positive) goes back one page and scrolling down goes forward; from page 0,
        // scrolling up asks for page -1, which request rejects.
        if (verticalAmount != 0.0) request(gui, session.page + if (verticalAmount > 0.0) -1 else 1)
        return true
    }

    private fun updateButtons(session: Session) {
        // Previous needs page > 0 and next needs page + 1 < totalPages; on page 2 of 3 (index 1)
        // both are enabled unless a request is pending.
        session.previous?.field_22763 = !session.requests.pending && session.page > 0
        session.next?.field_22763 = !session.requests.pending && session.page + 1 < session.totalPages
    }

    @JvmStatic
    fun render(gui: PCGUI, graphics: class_332, mouseX: Int, mouseY: Int) {
        // Re-adds the button for parent screens whose entry the tick handler pruned.
        if (!isArchive(gui) && gui !in openButtons) {
            addOpenButton(gui)
        }
        openButtons[gui]?.apply {
            field_22764 = available()
            field_22763 = canOpen(gui)
        }
        val session = sessions[gui] ?: return
        // Called every frame so that the arrows follow the pending state, which also changes on
        // replies and timeouts.
        updateButtons(session)
        val client = class_310.method_1551()
        val textRenderer = client.field_1772
        val left = (gui.field_22789 - 349) / 2
        val top = (gui.field_22790 - 205) / 2
        drawScaledText(
            context = graphics,
            font = CobblemonResources.DEFAULT_LARGE,
            text = class_2561.method_43470("Fainted").bold().font(CobblemonResources.DEFAULT_LARGE),
            x = left + 126 + 45 - textRenderer.method_27525(
                class_2561.method_43470("Fainted").bold().font(CobblemonResources.DEFAULT_LARGE)
            ) / 2,
            y = top + 15,
        )
        // The label is one-based, so page index 0 of 3 shows "1 / 3".
        val pageLabel = "${session.page + 1} / ${session.totalPages}"
        graphics.method_25300(
            textRenderer,
            pageLabel,
            left + 174,
            top + 186,
            0xFFFFFF,
        )
        // Hovered slots map to archive entries through the Pokemon UUID; slots with no Pokemon or
        // an unknown UUID give null.
        val hovered = (gui.storage as StorageWidgetAccessor).boxSlots
            .firstOrNull { it.isHovered(mouseX, mouseY) }
            ?.pokemon
            ?.uuid
            ?.let { uuid -> session.entries.firstOrNull { it.pokemonId == uuid } }
        // The preview keeps the last hovered entry after the cursor leaves, and a new page resets
        // it to null.
        hovered?.let { session.preview = it }
        val preview = session.preview
        val detail = buildList {
            if (preview == null) {
                add("Hover a Pokemon")
                add("to remember it.")
            } else {
                // stamp[0] is the text before the first " at " and stamp[1] the rest.
                val stamp = FaintedArchiveTime.format(preview.lostAtEpochMillis)
                    .split(" at ", limit = 2)
                add("Lost on")
                add(stamp[0])
                add(stamp[1])
            }
        }
        val detailScale = 0.65f
        val header = "These Pokemon have fainted and can no longer be used."
        // The width of 72 is divided by detailScale, giving 110 after truncation, to allow for the
        // 0.65 scale set below.
        val wrapped = textRenderer.method_1728(class_2561.method_43470(header), (72f / detailScale).toInt())
        graphics.method_51448().method_22903()
        graphics.method_51448().method_46416((left + 271).toFloat(), (top + 30).toFloat(), 0.0f)
        graphics.method_51448().method_22905(detailScale, detailScale, 1.0f)
        graphics.method_25303(textRenderer, "Fainted", 0, 0, 0xFFFFFF)
        wrapped.forEachIndexed { line, text ->
            graphics.method_35720(
                textRenderer,
                text,
                0,
                (line + 1) * 14,
                0xBBBBBB,
            )
        }
        // Text rows are 14 apart; with 3 header lines the detail rows start at (3 + 2) * 14 = 70,
        // leaving one blank row.
        val detailStart = (wrapped.size + 2) * 14
        detail.forEachIndexed { line, text ->
            graphics.method_25303(
                textRenderer,
                text,
                0,
                detailStart + line * 14,
                0xFFFFFF,
            )
        }
        graphics.method_51448().method_22909()
        session.message.takeIf(String::isNotEmpty)?.let {
            // The status message sits 8 below top + 205, at the same x as the page label.
            graphics.method_25300(textRenderer, it, left + 174, top + 205 + 8, 0xFFFFFF)
        }
        // The tooltip shows the full, unsplit timestamp for the entry under the cursor.
        hovered?.let {
            graphics.method_51438(
                textRenderer,
                class_2561.method_43470("Lost: " + FaintedArchiveTime.format(it.lostAtEpochMillis)),
                mouseX,
                mouseY,
            )
        }
    }
}

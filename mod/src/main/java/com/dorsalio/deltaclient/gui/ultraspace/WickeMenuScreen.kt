/*
 * Runs a client-side menu for one server session with four tabs: Armor, Labs, Shop and a guide
 * reader that also links to the wiki. Nothing is shown until applyState stores the first active
 * state packet. Later packets for the same session id only refresh the Labs setup, the shop items
 * or the armor panel. Every change rebuilds all widgets through rebuildControls, which keeps
 * keyboard focus on the same key. A submitted action sets pendingSince, and ready() stays false
 * until that is cleared, so each send locks input. Closing the screen or removing it retires the
 * session in both hook objects and sends action 0 once, guarded by the closed flag.
 */
package com.dorsalio.deltaclient.gui.ultraspace

import com.cobblemon.mod.common.client.gui.dialogue.ReferenceRenderableFace
import com.cobblemon.mod.common.entity.PosableEntity
import com.cobblemon.mod.common.util.cobblemonResource
import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.currency.CurrencyRepository
import com.dorsalio.deltaclient.gui.dialoguehud.DialogueHudRenderer
import com.dorsalio.deltaclient.network.ultraspace.WickeArmorInfusionActionPacket
import com.dorsalio.deltaclient.network.ultraspace.WickeArmorMenuActionPacket
import com.dorsalio.deltaclient.network.ultraspace.WickeArmorMenuStatePacket
import com.dorsalio.deltaclient.network.ultraspace.WickeLabSetupPacket
import com.dorsalio.deltaclient.network.ultraspace.WickeMemoryActionPacket
import com.dorsalio.deltaclient.network.ultraspace.WickeMenuActionPacket
import com.dorsalio.deltaclient.network.ultraspace.WickeMenuStatePacket
import com.dorsalio.deltaclient.network.ultraspace.WickeShopActionPacket
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_308
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_5481
import net.minecraft.class_757
import net.minecraft.class_9334
import java.util.Locale
import kotlin.math.min

/**
 * The screen is titled "Wicke". That title string is also the start of the narration text built in
 * method_25435.
 */
class WickeMenuScreen(startTab: String = WickeMenuClientHooks.lastTabName) : class_437(class_2561.method_43470("Wicke")) {
    /**
     * Each entry holds the tab button text, the header greeting, a service name and an optional
     * action number, plus a description that is shown as panel text or used in narration.
     */
    private enum class Tab(
        val label: String,
        val greeting: String,
        val service: String?,
        val action: Int?,
        val description: String,
    ) {
        ARMOR(
            "Armor",
            "Infuse your Aether Armor with Ultra Beasts to give it unique abilities!",
            "armor",
            1,
            "Infuse your Armor with Ultra Beasts or upgrade your lower tier Aether Armor!",
        ),
        LABS("Labs", MEMORY_TITLE, "labs", null, ""),
        SHOP(
            "Shop",
            "Buy some rare items that we've collected from Ultra Space!",
            "shop",
            3,
            "Browse the available shop items.",
        ),

        // Wiki access, opens the Ultra Space wiki page.
        INFORMATION(
            "Wiki",
            "Open the Ultra Space wiki page",
            null,
            null,
            "",
        ),
    }

    /**
     * Holds the first active state accepted for this screen. The public getter lets outside code
     * read it, but only this class can replace it, either in applyState or with the shop items
     * swapped in applyShopState.
     */
    var displayedState: WickeMenuStatePacket? = null
        private set
    /**
     * Set once by closeSession and never cleared. After that, every apply call and every submit
     * gate does nothing.
     */
    private var closed = false
    /**
     * Opens on startTab, by default the last remembered tab. Information is excluded because
     * choosing it closes the screen instead of switching panels, so with no usable name the screen
     * falls back to Armor.
     */
    private var tab = Tab.entries.firstOrNull { it != Tab.INFORMATION && it.name == startTab } ?: Tab.ARMOR
    /**
     * The id of the guide being read. Null means the Information tab shows the guide list rather
     * than the reader.
     */
    private var guideId: String? = null
    private var page = 0
    /**
     * Wrapped guide text. Each inner list is one reader page of lines, and the list is rebuilt on
     * every rebuildControls pass while a guide is open.
     */
    private var readerPages: List<List<class_5481>> = emptyList()
    /**
     * System.nanoTime() taken when an action was sent, or 0 when nothing is pending. Render and
     * narration measure the delay from this value.
     */
    private var pendingSince = 0L
    /**
     * The canSend() value seen at the last rebuild, so method_25393 can rebuild when the
     * connection state flips.
     */
    private var lastCanSend = false;

    /**
     * On Shop, the currency count from the repository is appended with US grouping, so 12345 reads
     * as "12,345 Lux".
     */
    private fun greeting() = if (tab == Tab.SHOP) {
        "${tab.greeting} You have ${"%,d".format(Locale.US, CurrencyRepository.get(8))} Lux"
    } else {
        tab.greeting
    }
    private val buttons = mutableListOf<UltraConduitButton>()
    private val labSetup = WickeLabSetup()
    private val armorPanel = WickeArmorPanel()
    private val shopPanel = WickeShopPanel()

    /**
     * Returns 0 before any state arrives, so session checks in the apply methods fail until
     * applyState has run.
     */
    fun sessionId(): Int = displayedState?.sessionId ?: 0
    fun selectedTab() = tab.name
    fun selectedGuideId() = guideId
    /**
     * Shop keeps its own page counter in the panel, while every other tab uses the screen's page
     * field.
     */
    fun pageIndex() = if (tab == Tab.SHOP) shopPanel.page else page
    /**
     * While a guide is open, a guide with no wrapped pages still counts as one page, so the clamp
     * coerceIn(0, pageCount() - 1) never gets an empty range.
     */
    fun pageCount() = when {
        tab == Tab.LABS -> 1
        tab == Tab.SHOP -> shopPanel.pageCount()
        guideId != null -> readerPages.size.coerceAtLeast(1)
        else -> guideListPages()
    }
    val isWaiting: Boolean
        get() = pendingSince != 0L
    /**
     * Turns the current reader page back into plain text by collecting each line's code points,
     * with lines joined by newlines. Narration uses this text.
     */
    fun visibleGuideText(): String =
        readerPages.getOrElse(page) { emptyList() }.joinToString("\n") { line ->
            val result = StringBuilder()
            line.accept { _, _, codePoint ->
                result.appendCodePoint(codePoint); true
            }
            result.toString()
        }

    /**
     * Accepts only the first active packet. Once a state is stored, later full-state packets
     * return false and refreshes must come through the narrower apply methods.
     */
    fun applyState(packet: WickeMenuStatePacket): Boolean {
        if (closed || !packet.active || displayedState != null) return false
        packet.validate()
        displayedState = packet
        packet.armorState?.let(armorPanel::applyState)
        // field_22787 is null until the screen is initialised. In that case method_25426 builds
        // the widgets later from the stored state.
        if (field_22787 != null) rebuildControls()
        return true
    }

    // Applies a Labs setup update for the current session.
    fun applyLabState(packet: WickeLabSetupPacket) {
        if (closed || packet.sessionId != sessionId()) return
        // The server's answer ends the wait a sent action started.
        pendingSince = 0L
        // Rebuilds only when the lab setup reports that it changed.
        if (labSetup.apply(packet) && field_22787 != null) rebuildControls()
    }

    // Swaps in the shop items of a refreshed state packet for the same session.
    fun applyShopState(packet: WickeMenuStatePacket) {
        val current = displayedState ?: return
        if (closed || !packet.active || packet.sessionId != current.sessionId) return
        packet.validate()
        // Keeps every other field of the stored state and replaces only the shop item list.
        displayedState = current.copy(shopItems = packet.shopItems)
        pendingSince = 0L
        if (field_22787 != null) rebuildControls()
    }

    // Forwards an armor menu update for the current session to the armor panel.
    fun applyArmorState(packet: WickeArmorMenuStatePacket) {
        if (closed || packet.sessionId != sessionId()) return
        pendingSince = 0L
        // Rebuilds only when the armor panel reports that the update changed its state.
        if (armorPanel.applyState(packet) && field_22787 != null) rebuildControls()
    }

    override fun method_25426() {
        rebuildControls()
    }

    /**
     * Returns false, so opening this menu does not pause the game.
     */
    override fun method_25421(): Boolean = false

    /**
     * The default background is not drawn. UltraSpaceTheme.chrome paints the frame in method_25394
     * instead.
     */
    override fun method_25420(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) = Unit

    /**
     * Centres a 376 by 282 panel in the current window size, with a 30 px header to match
     * HEADER_HEIGHT.
     */
    private fun layout() = UltraSpaceTheme.layout(field_22789, field_22790, 376, 282)
        .copy(headerHeight = 30)

    /**
     * Input is allowed only while the screen is open, no action is pending and the hook reports it
     * can send.
     */
    private fun ready() = !closed && !isWaiting && WickeMenuClientHooks.canSend()
    private fun guide() = displayedState?.guides?.firstOrNull { it.id == guideId }
    /**
     * One row per guide plus one trailing "Open Wiki" row.
     */
    private fun informationOptionCount() = (displayedState?.guides?.size ?: 0) + 1
    /**
     * Fits as many 20 px rows with 3 px gaps as the body allows. When the rows overflow, 24 px is
     * held back for the pager. Example: body height 200 gives 171 usable px and (171+3)/23 = 7
     * rows. With 8 or more options the count drops to (171-24+3)/23 = 6.
     */
    private fun listRows(): Int {
        val availableHeight = layout().body.h - GUIDE_TOP_PADDING - 6
        val rowsWithoutPager =
            ((availableHeight + GUIDE_ROW_GAP) / (GUIDE_ROW_HEIGHT + GUIDE_ROW_GAP)).coerceAtLeast(1)
        if (informationOptionCount() <= rowsWithoutPager) return rowsWithoutPager

        val rowsWithPager =
            ((availableHeight - 24 + GUIDE_ROW_GAP) / (GUIDE_ROW_HEIGHT + GUIDE_ROW_GAP))
                .coerceAtLeast(1)
        return rowsWithPager
    }

    /**
     * Ceiling division with at least one page. Example: 9 options in 6 rows gives (9+5)/6 = 2
     * pages.
     */
    private fun guideListPages() = ((informationOptionCount() + listRows() - 1) / listRows()).coerceAtLeast(1)

    private fun rebuildControls() {
        // The focused widget's key is read before the children are cleared, because clearing drops
        // the focus object.
        val widget = method_25399()
        val focusedKey = when (widget) {
            is UltraConduitButton -> widget.key
            is WickeLabSetup.Control -> widget.key
            is WickeInfusionButton -> widget.key
            is WickeShopPanel.Tile -> widget.key
            else -> null
        }
        method_37067()
        buttons.clear()
        // With no state yet, the screen stays empty, not even showing the close button.
        val state = displayedState ?: return
        val l = layout()
        // Recorded so method_25393 can tell when the connection state changes and rebuild the
        // enabled flags.
        lastCanSend = WickeMenuClientHooks.canSend()
        button(
            "close",
            UltraSpaceTheme.Rect(l.inner.right - 16, l.inner.y + 7, 16, 16),
            "x",
            "Close",
        ) { method_25419() }
        // The tab strip is split into quarters with integer maths. The first three tabs end 3 px
        // early to leave a gap, so with a 360 px strip tab 1 spans 90 to 177.
        Tab.entries.forEachIndexed { index, entry ->
            val x = l.tabs.x + l.tabs.w * index / 4
            val right =
                l.tabs.x + l.tabs.w * (index + 1) / 4 -
                if (index < 3) 3 else 0
            // The Shop tab icon is a copy of the first shop item whose custom data has FoodId
            // "nihilego_jelly". The copy keeps the tab from sharing the listed item stack. Without
            // such an item, the state's shop icon is used.
            val shopIcon = state.shopItems.firstOrNull { option ->
                option.item.method_57824(class_9334.field_49628)
                    ?.method_57461()
                    ?.method_10558("FoodId") == "nihilego_jelly"
            }?.item?.method_7972() ?: state.shopIcon
            val tabIcon = when (entry) {
                Tab.ARMOR -> state.armorIcon
                Tab.LABS -> state.labsIcon
                Tab.SHOP -> shopIcon
                Tab.INFORMATION -> class_1799.field_8037
            }
            // The Information button is disabled while not ready, because pressing it closes the
            // session and leaves the menu.
            button(
                key = "tab-${entry.name}",
                bounds = UltraSpaceTheme.Rect(x, l.tabs.y, right - x, l.tabs.h),
                title = entry.label,
                hint = // Change tab hint depending on tab
                    if (entry == Tab.INFORMATION) "Open the Ultra Space wiki page"
                    else "View ${entry.label}",
                enabled = entry != Tab.INFORMATION || ready(),
                selected = tab == entry,
                icon = tabIcon,
            ) {
                // The Information tab opens the wiki page and closes Wicke;
                // every other tab switches the panel in place.
                if (entry == Tab.INFORMATION) {
                    // The checks are repeated at click time, and the wiki opens only if this
                    // screen is still the current one. Closing first sends the close action.
                    if (ready() && field_22787?.field_1755 === this@WickeMenuScreen) {
                        method_25419()
                        DeltaClient.openWikiPage("ultraspace")
                    }
                } else {
                    // The chosen tab is remembered for the next opening, and leaving the reader
                    // resets the guide and page.
                    tab = entry
                    WickeMenuClientHooks.rememberTab(entry.name)
                    guideId = null
                    page = 0
                    rebuildControls()
                }
            }
        }
        // This decides which menu to render
        if (tab == Tab.LABS) {
            // Labs has no reader pages and a single page, so the shared page state is cleared.
            readerPages = emptyList()
            page = 0
            labSetup.rebuild(
                options = state.memories,
                body = l.body,
                footer = l.footer,
                ready = ready(),
                changed = { rebuildControls() },
                start = { id, infusionId -> submitMemory(id, infusionId) },
            )
            // Lab controls are added as children but not to buttons, so focus restore for them is
            // handled separately below.
            labSetup.controls.forEach { method_37063(it) }
        } else if (tab == Tab.ARMOR) {
            readerPages = emptyList()
            armorPanel.rebuild(
                body = l.body,
                footer = l.footer,
                enabled = ready() && WickeArmorMenuClientHooks.canSend(),
                description = Tab.ARMOR.description,
                changed = { rebuildControls() },
                action = { action -> submitArmor(action) },
                infusion = { slot, speciesId -> submitInfusion(slot, speciesId) },
            )
            armorPanel.controls.forEach { method_37063(it) }
        } else if (tab == Tab.SHOP) {
            readerPages = emptyList()
            // The last lambda sends a purchase for the clicked shop item's index.
            shopPanel.rebuild(state.shopItems, l.body, l.footer, ready(), { rebuildControls() }) { index ->
                submitShop(index)
            }
            shopPanel.controls.forEach { method_37063(it) }
        } else if (guideId == null) {
            readerPages = emptyList()
            // The page is clamped because the number of guides, or the rows that fit, may have
            // shrunk since the last pass.
            page = page.coerceIn(0, guideListPages() - 1)
            val first = page * listRows()
            // Row indexes run over guides first. The index equal to guides.size has no guide and
            // becomes the wiki row.
            val last = min(first + listRows(), informationOptionCount())
            for (index in first until last) {
                // Rows are stacked below the 23 px top padding at 23 px steps and are offset
                // relative to the first row of the page.
                val bounds = UltraSpaceTheme.Rect(
                    l.body.x + 8,
                    l.body.y + GUIDE_TOP_PADDING + (index - first) * (GUIDE_ROW_HEIGHT + GUIDE_ROW_GAP),
                    l.body.w - 16,
                    GUIDE_ROW_HEIGHT,
                )
                val guide = state.guides.getOrNull(index)
                if (guide != null) {
                    button(
                        "guide-${guide.id}",
                        bounds,
                        guide.title,
                        "Read ${guide.title}",
                    ) {
                        guideId = guide.id
                        page = 0
                        rebuildControls()
                    }
                } else {
                    // The row after the last guide opens the wiki page.
                    button(
                        "open-wiki",
                        bounds,
                        "Open Wiki",
                        "Open the Ultra Space wiki page",
                        enabled = ready(),
                    ) {
                        // Like the Information tab button, this re-checks readiness and the
                        // current screen before closing and opening the wiki.
                        if (ready() && field_22787?.field_1755 === this@WickeMenuScreen) {
                            method_25419()
                            DeltaClient.openWikiPage("ultraspace")
                        }
                    }
                }
            }
            if (guideListPages() > 1) pagination(l.body, guideListPages())
        } else {
            val selected = guide()
            // If the open guide is gone from the state, the screen falls back to the list. The
            // recursive call takes the list branch because guideId is now null.
            if (selected == null) {
                guideId = null
                page = 0
                rebuildControls()
                return
            }
            // Lines per reader page at 10 px each, after 53 px of title and pager space. Example:
            // body height 200 gives 14 lines.
            val rows = ((l.body.h - 53) / 10).coerceAtLeast(1)
            val wrapped = mutableListOf<List<class_5481>>()
            // Each source page is wrapped to the body width and split into chunks of rows lines.
            // Example: 30 wrapped lines with 14 rows per page become three reader pages of 14, 14
            // and 2 lines. An empty source still yields one blank page.
            selected.pages.forEach { source ->
                val lines = field_22793.method_1728(class_2561.method_43470(source), (l.body.w - 16).coerceAtLeast(1))
                wrapped += lines.ifEmpty { listOf(class_5481.field_26385) }.chunked(rows)
            }
            readerPages = wrapped
            // The page is clamped after rewrapping, since a window resize can change how many
            // pages exist.
            page = page.coerceIn(0, pageCount() - 1)
            pagination(l.body, pageCount())
            button(
                "back",
                UltraSpaceTheme.Rect(l.footer.x, l.footer.y, 92, 17),
                "Back to guides",
                "Return to the information guides",
            ) {
                // Returning to the list resets the page, because list pages and reader pages count
                // differently.
                guideId = null
                page = 0
                rebuildControls()
            }
        }
        // Re-focus the widget the user was already on
        val nextFocus = focusedKey
            ?.let { key -> buttons.firstOrNull { it.key == key && it.field_22763 } }
            ?: buttons.firstOrNull { it.key == if (guideId == null) "tab-${tab.name}" else "back" }
        // Panel widgets take priority: a matching active Labs control, then the armor or shop
        // panel's own lookup, and only then the screen's buttons.
        val target = focusedKey
            ?.let { key -> labSetup.controls.firstOrNull { tab == Tab.LABS && it.key == key && it.field_22763 } }
            ?: (if (tab == Tab.ARMOR) armorPanel.focusKey(focusedKey) else null)
            ?: (if (tab == Tab.SHOP) shopPanel.focusKey(focusedKey) else null)
            ?: nextFocus
        target?.let { method_25395(it) }
    }

    /**
     * Builds a conduit button, sets its active flag from enabled, and registers it both in buttons
     * (for hover hints and focus lookup) and as a drawable child.
     */
    private fun button(
        key: String,
        bounds: UltraSpaceTheme.Rect,
        title: String,
        hint: String,
        enabled: Boolean = true,
        selected: Boolean = false,
        icon: class_1799 = class_1799.field_8037,
        action: () -> Unit,
    ) {
        val control = UltraConduitButton(
            key,
            bounds,
            title,
            hint,
            selected,
            callback = action,
            icon = icon,
        )
        control.field_22763 = enabled
        buttons += control
        method_37063(control)
    }

    /**
     * The buttons are only enabled when a move is possible, so the page cannot step below 0 or
     * past count - 1. The rebuild that follows clamps the page again.
     */
    private fun pagination(body: UltraSpaceTheme.Rect, count: Int) {
        button(
            "previous",
            UltraSpaceTheme.Rect(body.x + 8, body.bottom - 22, 57, 17),
            "Previous",
            "Previous page",
            page > 0,
        ) {
            page--
            rebuildControls()
        }
        button(
            "next",
            UltraSpaceTheme.Rect(body.right - 53, body.bottom - 22, 45, 17),
            "Next",
            "Next page",
            page < count - 1,
        ) {
            page++
            rebuildControls()
        }
    }

    /**
     * Draw order: the frame, the header, then the active tab's panel and status footer. Next come
     * the widgets through super, with the hover tooltip drawn last so it lies over everything.
     */
    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val l = layout()
        val state = displayedState
        UltraSpaceTheme.chrome(graphics, l, true, false)
        drawDialogueHeader(graphics, l, partialTick)
        // Only the Information tab draws a plain card behind its body. The other panels render
        // their own.
        if (tab == Tab.INFORMATION) UltraSpaceTheme.card(graphics, l.body)
        if (state != null) {
            if (tab == Tab.LABS) {
                labSetup.render(graphics, field_22793, l.body)
            } else if (tab == Tab.ARMOR) {
                armorPanel.render(graphics, mouseX, mouseY, partialTick)
            } else if (tab == Tab.SHOP) {
                shopPanel.render(graphics, l.body, l.footer)
            } else if (guideId == null) {
                UltraSpaceTheme.text(graphics, field_22793, "Guides", l.body.x + 8, l.body.y + 8, l.body.w - 16, -10950432)
            } else {
                val selected = guide()
                UltraSpaceTheme.text(graphics, field_22793, selected?.title.orEmpty(), l.body.x + 8, l.body.y + 8, l.body.w - 16, -10950432)
                // Each wrapped line of the current page is drawn 10 px apart, starting below the
                // title.
                readerPages.getOrElse(page) { emptyList() }.forEachIndexed { index, line ->
                    graphics.method_51430(field_22793, line, l.body.x + 8, l.body.y + 26 + index * 10, -1512206, false)
                }
            }
            // The page indicator appears only while reading a guide or when the guide list spans
            // several pages.
            if (tab == Tab.INFORMATION && (guideId != null || guideListPages() > 1))
                graphics.method_27534(
                    field_22793,
                    class_2561.method_43470("${page + 1} / ${pageCount()}"),
                    l.body.x + l.body.w / 2,
                    l.body.bottom - 17,
                    if (tab == Tab.LABS) -3555626 else -3750202,
                )
            // The status line after a send reads "Waiting for server...". Once 6_000_000_000 ns
            // (six seconds) have passed, it switches to the delayed message. Without a pending
            // send, it reports a lost connection or stays empty.
            val footer =
                if (isWaiting && System.nanoTime() - pendingSince >= 6_000_000_000L)
                    "Response delayed. Close and reopen Wicke."
                else if (isWaiting) "Waiting for server..."
                else if (!WickeMenuClientHooks.canSend()) "Server connection unavailable."
                else ""
            // In the reader, the text starts 98 px in, which clears the 92 px back button with a 6
            // px gap.
            val footerX = l.footer.x + (if (guideId != null) 98 else 0)
            val footerRight = if (tab == Tab.ARMOR) armorPanel.footerTextRight() else l.footer.right
            // The status line is skipped on Labs, and on Shop when the shop has more than one
            // page.
            if (tab != Tab.LABS && (tab != Tab.SHOP || shopPanel.pageCount() <= 1))
                UltraSpaceTheme.text(graphics, field_22793, footer, footerX, l.footer.y + 4, footerRight - footerX, -3555626, 0.85f)
        }
        super.method_25394(graphics, mouseX, mouseY, partialTick)
        // The first registered button under the pointer supplies the fallback hint, using each
        // widget's position and size.
        val button = buttons.firstOrNull {
            UltraSpaceTheme.Rect(it.method_46426(), it.method_46427(), it.method_25368(), it.method_25364()).contains(mouseX, mouseY)
        }
        val hint =
            (if (tab == Tab.LABS) labSetup.hintAt(mouseX.toDouble(), mouseY.toDouble()) else null) ?: button?.hint
        val armorHint = (if (tab == Tab.ARMOR) armorPanel.hintAt(mouseX.toDouble(), mouseY.toDouble()) else null)
        val shopHint = (if (tab == Tab.SHOP) shopPanel.hintAt(mouseX.toDouble(), mouseY.toDouble()) else null)
        // Hint priority: shop hint, then armor hint, then the Labs hint or button hint. Blank text
        // gives no tooltip.
        val hintLines = shopHint
            ?: armorHint
            ?: hint?.takeIf(String::isNotBlank)?.let { listOf(class_2561.method_43470(it)) }
        if (hintLines != null) {
            // The tooltip is wrapped to at most 238 px, or the window width minus 24 if that is
            // smaller, and capped to the lines that fit in the window height. A 240 px tall window
            // allows 21 lines.
            val lines = hintLines.flatMap {
                field_22793.method_1728(it, min(238, (field_22789 - 24).coerceAtLeast(1)))
            }
            graphics.method_51447(
                field_22793,
                lines.take(((field_22790 - 26) / 10).coerceAtLeast(1)),
                mouseX,
                mouseY,
            )
        }
    }

    /**
     * The greeting frame starts after the portrait slot, 34 px when an NPC entity id is present,
     * and ends 20 px short of the inner right edge, where the close button sits. A frame of 20 px
     * or less is not drawn.
     */
    private fun drawDialogueHeader(graphics: class_332, layout: UltraSpaceTheme.Layout, partialTick: Float) {
        val portraitWidth = if ((displayedState?.npcEntityId ?: -1) >= 0) PORTRAIT_WIDTH + 2 else 0
        val portraitLeft = layout.inner.x
        if (portraitWidth > 0) drawNpcPortrait(graphics, portraitLeft, layout.inner.y, partialTick)
        val frameLeft = layout.inner.x + portraitWidth
        val frameWidth = layout.inner.right - 20 - frameLeft
        if (frameWidth <= 20) return

        // Pending draws are flushed before the nine-slice frame and the clipped text are drawn.
        graphics.method_51452()
        DialogueHudRenderer.drawSymmetricNineSlice(graphics, frameLeft, layout.inner.y, frameWidth, HEADER_HEIGHT)
        val text = DialogueHudRenderer.battleLogStyled(class_2561.method_43470(greeting()))
        val textWidth = frameWidth - 20
        // 17 px of text height inside the 30 px header.
        val textHeight = HEADER_HEIGHT - 13
        // The greeting starts at 0.75 scale. It is wrapped at textWidth / scale, so a smaller
        // scale allows longer lines. Example: three lines at 0.75 take 22.5 px, which exceeds 17,
        // so the scale drops in 0.05 steps until the lines fit or the scale reaches about 0.4.
        var scale = 0.75f
        var lines = field_22793.method_1728(text, (textWidth / scale).toInt().coerceAtLeast(1))
        // Shrink the greeting until it fits the header frame
        while (lines.size * 10 * scale > textHeight && scale > 0.4f) {
            scale -= 0.05f
            lines = field_22793.method_1728(text, (textWidth / scale).toInt().coerceAtLeast(1))
        }
        // Clips the text to the frame's inner area so an overlong greeting cannot spill past it.
        graphics.method_44379(frameLeft + 7, layout.inner.y + 7, frameLeft + frameWidth - 7, layout.inner.y + HEADER_HEIGHT - 4)
        graphics.method_51448().method_22903()
        try {
            // Centres the text block vertically. Two lines at 0.75 take 15 px, giving a 1 px
            // offset from y + 8.
            graphics.method_51448().method_22904(
                frameLeft + 10.0,
                layout.inner.y + 8.0 + (textHeight - lines.size * 10 * scale) / 2,
                0.0,
            )
            graphics.method_51448().method_22905(scale, scale, 1f)
            lines.forEachIndexed { index, line ->
                graphics.method_51430(field_22793, line, 0, index * 10, -1, false)
            }
        } finally {
            // The matrix pop and the scissor release sit in finally, so an exception while drawing
            // text does not leave the stack or the clip unbalanced.
            graphics.method_51448().method_22909()
            graphics.method_44380()
        }
    }

    /**
     * Draws the NPC face only when the entity id resolves to a posable entity in the client world.
     * The 38 by 36 background texture is stretched over the 32 by 30 slot.
     */
    private fun drawNpcPortrait(graphics: class_332, x: Int, y: Int, partialTick: Float) {
        val state = displayedState ?: return
        val entityId = state.npcEntityId
        if (entityId < 0) return
        val entity = field_22787?.field_1687?.method_8469(entityId) as? PosableEntity ?: return
        val textureWidth = 38
        val textureHeight = 36
        graphics.method_51452()
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        graphics.method_25293(
            PORTRAIT_BACKGROUND,
            x,
            y,
            PORTRAIT_WIDTH,
            HEADER_HEIGHT,
            0f,
            0f,
            textureWidth,
            textureHeight,
            textureWidth,
            textureHeight,
        )
        // The pose entry is kept so the cleanup below can pop back to it, even if the face render
        // leaves extra entries pushed.
        val originalPose = graphics.method_51448().method_23760()
        graphics.method_44379(x + 2, y + 1, x + PORTRAIT_WIDTH - 2, y + HEADER_HEIGHT - 1)
        graphics.method_51448().method_22903()
        try {
            // Origin at the slot's horizontal centre, scaled by the same ratios as the stretched
            // background so the face lines up with it.
            graphics.method_51448().method_22904(x + PORTRAIT_WIDTH / 2.0, y.toDouble(), 0.0)
            graphics.method_51448().method_22905(
                PORTRAIT_WIDTH / textureWidth.toFloat(),
                HEADER_HEIGHT / textureHeight.toFloat(),
                1f,
            )
            ReferenceRenderableFace(entity, true).render(graphics, partialTick)
        } catch (_: Exception) {
            // A failed portrait render is skipped
        } finally {
            // Restore the pose stack and render state whatever the face render left behind
            graphics.method_51452()
            // Pops until the saved entry is on top again. This covers both the push above and
            // anything the face render left behind.
            while (graphics.method_51448().method_23760() !== originalPose) {
                graphics.method_51448().method_22909()
            }
            graphics.method_44380()
            // Lighting, depth test, blending, the shader and the colour are reset so later GUI
            // drawing is unaffected by the entity render.
            class_308.method_24211()
            RenderSystem.enableDepthTest()
            RenderSystem.enableBlend()
            RenderSystem.defaultBlendFunc()
            RenderSystem.setShader { class_757.method_34542() }
            graphics.method_51422(1f, 1f, 1f, 1f)
        }
        graphics.method_51448().method_22903()
        try {
            // The frame is lifted 100 units in z so it draws over the rendered face.
            graphics.method_51448().method_46416(0f, 0f, 100f)
            graphics.method_25293(
                PORTRAIT_FRAME,
                x,
                y,
                PORTRAIT_WIDTH,
                HEADER_HEIGHT,
                0f,
                0f,
                textureWidth,
                textureHeight,
                textureWidth,
                textureHeight,
            )
        } finally {
            graphics.method_51448().method_22909()
        }
    }

    /**
     * Wraps text to the given width and draws at most maxLines lines, 10 px apart.
     */
    private fun drawWrapped(graphics: class_332, value: String, x: Int, y: Int, width: Int, maxLines: Int, color: Int) {
        field_22793.method_1728(class_2561.method_43470(value), width.coerceAtLeast(1)).take(maxLines.coerceAtLeast(0))
            .forEachIndexed { index, line -> graphics.method_51430(field_22793, line, x, y + index * 10, color, false) }
    }

    /**
     * Narration text: the name, tab label and greeting, then the content for the current view. A
     * pending send adds the waiting or delayed notice, with the same six-second threshold as the
     * footer.
     */
    override fun method_25435(): class_2561 = class_2561.method_43470(
        buildString {
            append("Wicke. ${tab.label}. ${greeting()} ")
            if (guideId != null) {
                val guide = guide(); append("${guide?.title}. Page ${page + 1} of ${pageCount()}. ${visibleGuideText()}")
            } else if (tab == Tab.INFORMATION) {
                append((displayedState?.guides ?: emptyList()).map { it.title }.plus("Open Wiki").joinToString(". "))
            } else if (tab == Tab.LABS) {
                append((displayedState?.memories ?: emptyList()).joinToString(". ") { it.label })
            } else if (tab == Tab.ARMOR) {
                append(armorPanel.narration())
            } else if (tab == Tab.SHOP) {
                append((displayedState?.shopItems ?: emptyList()).joinToString(". ") { "${it.label}: ${it.price}" })
            } else {
                append(tab.description)
            }
            if (isWaiting) append(
                if (System.nanoTime() - pendingSince >= 6_000_000_000L)
                    " Response delayed. Close and reopen Wicke."
                else " Waiting for server."
            )
        },
    )

    /**
     * Sends a plain menu action, marks the screen as waiting and rebuilds, so ready() is false and
     * the controls show as disabled.
     */
    private fun submit(action: Int) {
        if (!ready()) return
        pendingSince = System.nanoTime()
        ClientPlayNetworking.send(WickeMenuActionPacket(sessionId(), action))
        rebuildControls()
    }

    // Sends a Labs memory selection when that memory is offered in the current state.
    private fun submitMemory(memoryId: String, infusionId: Int) {
        // The memory must be among the offered memories. A null state or list fails the != true
        // check.
        if (!ready() || displayedState?.memories?.any { it.id == memoryId } != true) return
        pendingSince = System.nanoTime()
        ClientPlayNetworking.send(WickeMemoryActionPacket(sessionId(), memoryId, infusionId))
        rebuildControls()
    }

    private fun submitShop(index: Int) {
        // Only an item whose index is offered and marked available can be sent.
        if (!ready() || displayedState?.shopItems?.any { it.index == index && it.available } != true) return
        pendingSince = System.nanoTime()
        ClientPlayNetworking.send(WickeShopActionPacket(sessionId(), index))
        rebuildControls()
    }

    // Sends an Armor action to the server. A no-op when the screen is not ready,
    // the armor hooks cannot send, or the Armor menu data has not arrived.
    private fun submitArmor(action: Int) {
        // Setting pendingSince below marks the screen as waiting, so further input stays blocked.
        if (!ready() || !WickeArmorMenuClientHooks.canSend() ||
            armorPanel.displayedState == null
        ) return
        pendingSince = System.nanoTime()
        ClientPlayNetworking.send(WickeArmorMenuActionPacket(sessionId(), action))
        rebuildControls()
    }

    /**
     * The slot must be below the armor state's unlocked count, so 2 unlocked slots allow 0 and 1.
     * The species must have at least one donation.
     */
    private fun submitInfusion(slot: Int, speciesId: String) {
        val state = armorPanel.displayedState ?: return
        if (!ready() || !WickeArmorMenuClientHooks.canSend() ||
            slot !in 0 until state.unlockedSlots ||
            state.infusions.none { it.speciesId == speciesId && it.donations > 0 }
        ) return
        pendingSince = System.nanoTime()
        ClientPlayNetworking.send(WickeArmorInfusionActionPacket(sessionId(), slot, speciesId))
        rebuildControls()
    }

    /**
     * Closes the menu when the client is disabled. It also rebuilds whenever canSend() differs
     * from the value seen at the last rebuild, so the enabled flags follow the connection.
     */
    override fun method_25393() {
        if (DeltaClient.isDisabled) {
            method_25419(); return
        }
        if (lastCanSend != WickeMenuClientHooks.canSend()) rebuildControls()
    }

    override fun method_25401(
        mouseX: Double,
        mouseY: Double,
        amountX: Double,
        amountY: Double,
    ): Boolean {
        // Over the shop body, scrolling down (negative amountY) moves forward one page. The event
        // is consumed even when the page cannot move.
        if (tab == Tab.SHOP && layout().body.contains(mouseX, mouseY) && amountY != 0.0) {
            if (shopPanel.turnPage(if (amountY < 0) 1 else -1)) rebuildControls()
            return true
        }
        if (tab == Tab.INFORMATION && layout().body.contains(mouseX, mouseY) && amountY != 0.0) {
            // Clamped to the current page count. The Information tab then rebuilds to show the new
            // list or reader page.
            page = (page + if (amountY < 0) 1 else -1).coerceIn(0, pageCount() - 1)
            rebuildControls()
            return true
        }
        return super.method_25401(mouseX, mouseY, amountX, amountY)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // The inventory key closes the menu, like other container screens.
        if (isInventoryKeyPressed(field_22787, keyCode, scanCode)) {
            method_25419(); return true
        }
        // Key 267 moves forward and 266 moves back, on Shop through the panel and on Information
        // through the clamped page field.
        if (tab == Tab.SHOP && (keyCode == 266 || keyCode == 267)) {
            if (shopPanel.turnPage(if (keyCode == 267) 1 else -1)) rebuildControls()
            return true
        }
        if (tab == Tab.INFORMATION && (keyCode == 266 || keyCode == 267)) {
            page = (page + if (keyCode == 267) 1 else -1).coerceIn(0, pageCount() - 1)
            rebuildControls()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }


    /**
     * Sends the close action and then clears the current screen.
     */
    override fun method_25419() {
        closeSession(sendClose = true)
        field_22787?.method_1507(null)
    }

    /**
     * Screen removal also ends the session. The closed flag makes sure a close followed by removal
     * sends only one close action.
     */
    override fun method_25432() {
        closeSession(sendClose = true)
    }

    // Reacts to the server dropping the session. It closes the screen without
    // sending a close action back.
    fun serverClosed() {
        // The current screen is cleared only if it is still this one, so a screen opened in the
        // meantime is left alone.
        closeSession(sendClose = false); if (field_22787?.field_1755 === this) field_22787?.method_1507(null)
    }

    private fun closeSession(sendClose: Boolean) {
        // Runs at most once. The closed flag is set even when no state exists, but without a
        // session id nothing is retired or sent.
        if (closed) return
        closed = true
        val id = displayedState?.sessionId ?: return
        WickeMenuClientHooks.retire(id)
        WickeArmorMenuClientHooks.retire(id)
        // Action 0 is the close action sent with the session id, and it is skipped when the hook
        // cannot send.
        if (sendClose && WickeMenuClientHooks.canSend()) ClientPlayNetworking.send(WickeMenuActionPacket(id, 0))
    }

    companion object {
        private const val MEMORY_TITLE = "Which type of memory do you want to use?"
        private const val HEADER_HEIGHT = 30
        private const val PORTRAIT_WIDTH = 32
        private val PORTRAIT_BACKGROUND = cobblemonResource("textures/gui/dialogue/dialogue_portrait_background.png")
        private val PORTRAIT_FRAME = cobblemonResource("textures/gui/dialogue/dialogue_portrait_left.png")
        /**
         * The guide list layout: rows start 23 px below the body top and are 20 px tall with 3 px
         * gaps. listRows and the row bounds both depend on these values.
         */
        private const val GUIDE_TOP_PADDING = 23
        private const val GUIDE_ROW_HEIGHT = 20
        private const val GUIDE_ROW_GAP = 3
    }
}

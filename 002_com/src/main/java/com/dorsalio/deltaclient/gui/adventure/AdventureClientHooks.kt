/*
 * Routes four kinds of Adventure-mode server packets into client state. Menu and roulette packets
 * open, update or close their modal screens, while HUD-state and event packets go straight to
 * AdventureHudState. After each class_408 or BattleGUI screen initialises, listeners are attached
 * to it that intercept left clicks, scrolls and releases, so the HUD's collapse toggle, left-panel
 * scrolling and right-panel dragging work over those screens. The drag fields are shared by these
 * listeners: a click in the panel header starts a drag, each rendered frame moves the panel, and a
 * release or screen removal ends it.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.network.adventure.AdventureEventPacket
import com.dorsalio.deltaclient.network.adventure.AdventureHudStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureRoulettePacket

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_408
import net.minecraft.class_437

/** Registers Adventure-mode packet receivers and wires them into [AdventureHudState] / [AdventureScreen]. */
object AdventureClientHooks {
    /**
     * The menu and roulette receivers follow the same order: an inactive packet closes a matching
     * open screen; otherwise the open screen is updated, or a new one is created, filled and
     * shown.
     */
    fun registerReceivers() {
        ClientPlayNetworking.registerGlobalReceiver(AdventureMenuStatePacket.ID) { packet, ctx ->
            val current = ctx.client().field_1755
            val curAdv = current as? AdventureScreen
            // An inactive packet arriving while no AdventureScreen is open is dropped, and nothing
            // is opened.
            if (!packet.active) {
                curAdv?.serverClosed()
                return@registerGlobalReceiver
            }
            if (curAdv != null) {
                curAdv.applyState(packet)
            } else {
                // Skip if this matches a session the user just explicitly closed.
                if (packet.sessionId == AdventureScreen.lastUserClosedSessionId) return@registerGlobalReceiver
                // State is applied before method_1507, so the screen already holds the packet data
                // when it is set. The parent comes from parentFor, which drops battle screens.
                val screen = AdventureScreen(parentFor(ctx.client().field_1755))
                screen.applyState(packet)
                ctx.client().method_1507(screen)
            }
        }

        ClientPlayNetworking.registerGlobalReceiver(AdventureHudStatePacket.ID) { packet, _ ->
            AdventureHudState.updateState(packet)
        }

        ClientPlayNetworking.registerGlobalReceiver(AdventureEventPacket.ID) { packet, _ ->
            AdventureHudState.onEvent(packet)
        }

        ClientPlayNetworking.registerGlobalReceiver(AdventureRoulettePacket.ID) { packet, ctx ->
            val current = ctx.client().field_1755
            val curScreen = current as? AdventureRouletteScreen
            if (!packet.active) {
                curScreen?.serverClosed()
                return@registerGlobalReceiver
            }
            if (curScreen != null) {
                curScreen.applyState(packet)
            } else {
                // Unlike the menu receiver, this one has no check against a user-closed session,
                // so any active roulette packet opens a screen when none is shown.
                val screen = AdventureRouletteScreen(parentFor(ctx.client().field_1755))
                screen.applyState(packet)
                ctx.client().method_1507(screen)
            }
        }
    }

    /** True when any Adventure-mode modal (menu or roulette) is currently the active screen. */
    fun isModalActive(client: net.minecraft.class_310): Boolean =
        client.field_1755 is AdventureScreen || client.field_1755 is AdventureRouletteScreen

    /** Opens [screen] only if no Adventure modal is already active. */
    fun openUnlessModalActive(client: net.minecraft.class_310, screen: net.minecraft.class_437): Boolean {
        // When a modal is already open, the current screen stays in place and the caller gets
        // false.
        if (isModalActive(client)) return false
        client.method_1507(screen)
        return true
    }

    /** Uses whatever screen is currently open as the parent, except battle screens. */
    private fun parentFor(current: class_437?): class_437? = when (current) {
        // Both null and a BattleGUI give a null parent, so a battle screen is never passed as the
        // parent.
        null -> null
        is BattleGUI -> null
        else -> current
    }

    /** True while the right info panel is being dragged. */
    private var rightPanelDragging = false
    /**
     * These hold the cursor's offset from the panel's top-left corner at grab time, so the panel
     * keeps its position under the cursor instead of jumping.
     */
    private var rightPanelDragOffX = 0
    private var rightPanelDragOffY = 0
    /** Grab area for dragging: top portion of the panel. */
    private const val PANEL_HEADER_GRAB_H = 16

    /**
     * Attaches mouse and render listeners to [class_408] and battle screens so clicks, scrolls
     * and drags on the Adventure HUD panels are handled while those screens are open.
     */
    fun registerScreenEvents() {
        // AFTER_INIT fires on every screen init, so each matching screen instance gets its own set
        // of listeners.
        ScreenEvents.AFTER_INIT.register { _, screen, _, _ ->
            if (screen !is class_408 && screen !is BattleGUI) return@register

            ScreenMouseEvents.allowMouseClick(screen).register { _, mx, my, button ->
                if (button != 0) return@register true
                val imx = mx.toInt(); val imy = my.toInt()
                when {
                    AdventureHudState.isInLeftToggle(imx, imy) -> {
                        AdventureHudState.toggleCollapsed()
                        false // cancel vanilla so the click doesn't reach the screen
                    }
                    // Only the top strip starts a drag. For example, with rightPanelRectY 40, y
                    // values 40 to 55 grab the panel and y 56 does not.
                    AdventureHudState.isInRightPanel(imx, imy)
                        && imy < AdventureHudState.rightPanelRectY + PANEL_HEADER_GRAB_H -> {
                        rightPanelDragging = true
                        rightPanelDragOffX = imx - AdventureHudState.rightPanelRectX
                        rightPanelDragOffY = imy - AdventureHudState.rightPanelRectY
                        false // cancel vanilla
                    }
                    else -> true
                }
            }

            // Wheel up (a positive vAmount) scrolls the left panel by -1 and wheel down by 1. This
            // happens only while the panel is expanded and under the cursor.
            ScreenMouseEvents.allowMouseScroll(screen).register { _, mx, my, _, vAmount ->
                if (vAmount == 0.0) return@register true
                if (!AdventureHudState.collapsed && AdventureHudState.isInLeftPanel(mx.toInt(), my.toInt())) {
                    AdventureHudState.scrollLeftPanel(if (vAmount > 0) -1 else 1)
                    return@register false
                }
                true
            }

            ScreenEvents.afterRender(screen).register { _, _, mouseX, mouseY, _ ->
                if (!rightPanelDragging) return@register
                val mc = class_310.method_1551()
                if (mc.field_1724 == null) return@register
                val w = mc.method_22683().method_4486()
                val h = mc.method_22683().method_4502()
                // Example: with w 320, rectW 100, mouseX 300 and offset 10, the result 290 is
                // clamped to 220. coerceAtLeast(0) keeps max from falling below min when the panel
                // is wider than the screen, because coerceIn throws in that case.
                AdventureHudState.panelX = (mouseX - rightPanelDragOffX).coerceIn(0, (w - AdventureHudState.rightPanelRectW).coerceAtLeast(0))
                AdventureHudState.panelY = (mouseY - rightPanelDragOffY).coerceIn(0, (h - AdventureHudState.rightPanelRectH).coerceAtLeast(0))
            }

            ScreenMouseEvents.allowMouseRelease(screen).register { _, _, _, button ->
                if (button != 0) return@register true
                val wasDragging = rightPanelDragging
                rightPanelDragging = false
                // The release is cancelled only when it ends a drag.
                !wasDragging // cancel vanilla release if we were dragging
            }

            ScreenEvents.remove(screen).register {
                // Clearing the flag here stops a drag from carrying over onto the next screen when
                // this one closes while the button is still held.
                rightPanelDragging = false
            }
        }
    }

    fun tick() {
        AdventureHudState.tick()
    }

    fun clear() {
        AdventureHudState.clear()
    }

    fun renderHud(guiGraphics: class_332, partialTick: Float) {
        AdventureHudRenderer.render(guiGraphics, partialTick)
    }
}

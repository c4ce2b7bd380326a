/*
 * Turns a running battle into separate off-screen canvases, one per Kind, and publishes each as a
 * Frame with a texture, the area drawn and an anchor point for placement in VR. Controller hover,
 * press, drag, release and scroll are routed back to the widget that drew each canvas. A
 * client-tick handler registered by initialize decides each tick whether panels stay active, tears
 * them down when they do not, and otherwise ensures the session and ticks an off-screen action
 * panel. During rendering, captureHead and captureActions may draw portraits and actions early,
 * and prepareFrames then draws whatever was not yet captured plus the log canvases and resets the
 * captured flags. Any exception records the battle in failedBattle, which keeps active() false for
 * that battle, and reopens the desktop BattleGUI.
 */
package com.dorsalio.deltaclient.vr

import com.cobblemon.mod.common.client.CobblemonClient
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.battle.realtime.RealtimeBattleClientState
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleOverlay
import com.dorsalio.deltaclient.gui.battle.update.battle.subscreen.BattleTeamInfoSelection
import com.dorsalio.deltaclient.gui.battle.update.battle.widgets.BattleMessagePane
import com.dorsalio.deltaclient.gui.dialoguehud.DialogueHudState
import com.dorsalio.deltaclient.vr.vivecraft.BattleLogPlacement
import java.util.UUID
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import kotlin.math.ceil
import kotlin.math.floor
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_408
import net.minecraft.class_437
import net.minecraft.class_9779

/** Independent in-world canvases for VR battles. */
object VrBattleUi {
    /**
     * Each value keys both a surface and a pointer entry; PORTRAITS is display only and never
     * stores hover or accepts presses.
     */
    enum class Kind { PORTRAITS, ACTIONS, LOG, LOG_RETURN }

    /**
     * The frame stays null until the first draw for that kind, so frames() skips surfaces that
     * have never been drawn.
     */
    private data class Surface(val target: VrUiRenderTarget, var frame: Frame? = null)
    /**
     * Coordinates are in the canvas's own pixel space, the same space as Frame.rect.
     */
    private data class Hover(val x: Double, val y: Double)
    /**
     * Records which panel took the mouse-down so that drag and release go back to it; ACTIONS
     * presses set screen and LOG presses set pane.
     */
    private data class Press(
        val kind: Kind,
        val screen: BattleGUI?,
        val pane: com.dorsalio.deltaclient.gui.battle.update.battle.widgets.BattleMessagePane?,
    )

    /**
     * The anchor defaults to the centre of rect, e.g. rect x=10, width=100 gives anchorX 60;
     * renderActions replaces it with the action screen's own anchor.
     */
    data class Frame(
        val kind: Kind,
        val texture: Int,
        val rect: VrPcUi.Rect,
        val canvasWidth: Int,
        val canvasHeight: Int,
        val anchorX: Double = (rect.x + rect.width * 0.5),
        val anchorY: Double = (rect.y + rect.height * 0.5),
    )

    /**
     * Insertion order makes frames() list surfaces in the order they were first drawn in the
     * current session.
     */
    private val surfaces = LinkedHashMap<Kind, Surface>()
    private val pointers = LinkedHashMap<Kind, Hover>()
    val logPlacement = BattleLogPlacement()
    private var battleId: UUID? = null
    private var levelIdentity: Any? = null
    /**
     * clear() does not reset this, so a battle that failed once stays on the desktop screen until
     * a battle with a different id starts.
     */
    private var failedBattle: UUID? = null
    /**
     * Snapshot of the window size taken by ensureSession; every render target and the action panel
     * are built at this size, and it is 0 until the first session.
     */
    private var canvasWidth = 0
    private var canvasHeight = 0
    /**
     * Set while panels are being prepared so that captureHead and captureActions, if reached again
     * during that work, return false instead of nesting draws.
     */
    private var capturing = false
    /**
     * Set when a capture hook has already drawn this frame, so prepareFrames skips a second draw;
     * prepareFrames resets both flags on every call.
     */
    private var capturedPortraits = false
    private var capturedActions = false
    private var pressed: Press? = null
    /**
     * Off-screen BattleGUI(true) that is never the open screen; it is ticked by the tick handler
     * and closed through method_25419 in clear().
     */
    private var actionPanel: BattleGUI? = null

    /**
     * Only returnLogToHand increments this and clear() does not reset it, so a reader can detect a
     * return to the hand by comparing against a value it saw earlier.
     */
    var logAttachmentRevision = 0
        private set

    @JvmStatic
    fun initialize() {
        ClientTickEvents.END_CLIENT_TICK.register { client ->
            val battle = CobblemonClient.battle
            // While the same level is still loaded in VR, keep the open canvases unless a
            // different battle has started.
            val preservingLevelTransition =
                battle != null && client.field_1687 == levelIdentity && VivecraftBridge.isActive &&
                    !VivecraftBridge.isSeated
            // In this branch the canvases survive the tick even if active() is false right now;
            // they are dropped only for a new battle.
            if (preservingLevelTransition) {
                if (battleId != null && battle?.battleId != battleId) clear()
            } else {
                // Evaluated before clear(), because clear() nulls actionPanel and the desktop
                // screen must be restored only if panels had existed.
                val restoreDesktop = actionPanel != null && battle != null && client.field_1755 == null
                if (actionPanel != null && battle != null && client.field_1755 != null &&
                    !isBattleScreen(client.field_1755)) {
                    // Another screen is open over the battle; keep the battle minimised behind it.
                    battle.minimised = true
                }
                if (surfaces.isNotEmpty() || actionPanel != null) clear()
                VrBattleCardTextures.clear()
                // The panels are gone but the battle continues: hand it back to the desktop screen.
                if (restoreDesktop) client.method_1507(BattleGUI())
            }
            // This check comes after teardown, so a tick that just cleared can rebuild the session
            // immediately if conditions allow it.
            if (active()) {
                capturing = true
                try {
                    try {
                        ensureSession()
                        // The off-screen panel is not the open screen, so it is ticked by hand
                        // here each client tick.
                        ensureActionPanel().method_25393()
                        battle?.minimised = false
                        // A battle screen opened by other code is dismissed so that only the VR
                        // panels show the battle.
                        if (isBattleScreen(client.field_1755)) client.method_1507(null)
                    } catch (exception: Exception) {
                        // The failure is recorded before clear() so that active() turns false from
                        // the next call on and the desktop fallback sticks.
                        failedBattle = CobblemonClient.battle?.battleId
                        clear()
                        DeltaClient.logger.warn("Could not prepare VR battle panels; using the ordinary battle screen", exception)
                        if (CobblemonClient.battle != null && class_310.method_1551().field_1755 == null) {
                            class_310.method_1551().method_1507(BattleGUI())
                        }
                    }
                } finally {
                    capturing = false
                }
            }
        }
    }

    @JvmStatic
    fun isBattleScreen(screen: class_437?): Boolean =
        screen is BattleGUI || screen is com.cobblemon.mod.common.client.gui.battle.BattleGUI

    @JvmStatic
    fun interceptBattleScreen(screen: class_437?): Boolean {
        if (!isBattleScreen(screen) || !active()) return false
        // Prepare the VR panels first, then dismiss the desktop battle screen.
        val captured = capture {
            ensureSession()
            ensureActionPanel()
            CobblemonClient.battle?.minimised = false
        }
        if (!captured) return false
        if (isBattleScreen(class_310.method_1551().field_1755)) class_310.method_1551().method_1507(null)
        return true
    }

    @JvmStatic
    fun active(): Boolean {
        val client = class_310.method_1551()
        return CobblemonClient.battle?.let {
            failedBattle != it.battleId && !DeltaClient.isDisabled &&
                VivecraftBridge.useBattlePanels() && client.field_1687 != null && client.field_1724 != null &&
                !client.field_1690.field_1842 && !RealtimeBattleClientState.isRealtimeBattle() &&
                // Only battle screens and chat may stay open over the panels.
                (client.field_1755 == null || isBattleScreen(client.field_1755) ||
                    client.field_1755 is class_408)
        } == true
    }

    @JvmStatic
    fun shouldUsePanels(): Boolean = active()

    @JvmStatic
    fun sessionKey(): Any? = if (active()) CobblemonClient.battle?.battleId else null

    @JvmStatic
    fun frames(): List<Frame> = if (active()) surfaces.values.mapNotNull(Surface::frame) else emptyList()

    @JvmStatic
    fun captureHead(overlay: BattleOverlay, timer: class_9779): Boolean {
        if (capturing || !active()) return false
        return capture {
            ensureSession()
            renderPortraits(overlay, timer)
            capturedPortraits = true
        }
    }

    @JvmStatic
    fun captureActions(screen: BattleGUI, partialTick: Float): Boolean {
        if (capturing || !active()) return false
        return capture {
            ensureSession()
            renderActions(ensureActionPanel(), partialTick)
            capturedActions = true
        }
    }

    @JvmStatic
    fun prepareFrames(timer: class_9779) {
        val partialTick = timer.method_60637(true)
        if (!active()) {
            cancelPointer()
            val current = CobblemonClient.battle
            // Keep the session alive unless the battle changed or VR is off.
            if ((current?.battleId != battleId || !VivecraftBridge.isActive) &&
                (battleId != null || surfaces.isNotEmpty() || actionPanel != null)) clear()
            capturedPortraits = false
            capturedActions = false
            // Outside VR, drop the card textures.
            if (VivecraftBridge.isActive) VrBattleCardTextures.prepare(partialTick)
            else VrBattleCardTextures.clear()
            return
        }
        // The captured flags are reset after both the success and failure paths, so the next
        // frame's capture hooks start fresh.
        capturing = true
        try {
            ensureSession()
            VrUiRenderTarget.batch {
                if (!capturedPortraits) renderPortraits(DeltaClient.battleOverlay, timer)
                if (!capturedActions) renderActions(ensureActionPanel(), partialTick)

                // Draw the battle log into its own VR target.
                val pane = DeltaClient.battleOverlay.getOrCreateVrMessagePane()
                if (pane != null) {
                    val hover = pointers[Kind.LOG]
                    // Opacity and field_22764 are forced every frame before drawing the VR copy of
                    // the log.
                    pane.setOpacity(1.0f)
                    pane.field_22764 = true
                    draw(Kind.LOG, paneRect(pane)) {
                        pane.method_25394(
                            it,
                            hover?.x?.toInt() ?: -10_000,
                            hover?.y?.toInt() ?: -10_000,
                            partialTick,
                        )
                    }
                }
                // The LOG_RETURN canvas exists only while the log is detached (anchor set); once
                // it is reattached the surface is closed and removed.
                if (logPlacement.anchor != null) {
                    draw(Kind.LOG_RETURN, VrPcUi.Rect(0, 0, 24, 24)) {
                        renderLogReturn(it)
                    }
                } else {
                    surfaces.remove(Kind.LOG_RETURN)?.target?.close()
                }
            }
        } catch (exception: Exception) {
            failedBattle = CobblemonClient.battle?.battleId
            clear()
            DeltaClient.logger.warn("Could not prepare VR battle panels; using the ordinary battle screen", exception)
            if (CobblemonClient.battle != null && class_310.method_1551().field_1755 == null) {
                class_310.method_1551().method_1507(BattleGUI())
            }
        } finally {
            capturing = false
        }
        capturedPortraits = false
        capturedActions = false

        VrBattleCardTextures.prepare(partialTick)
    }

    private fun ensureActionPanel(): BattleGUI {
        // The panel is sized from canvasWidth/canvasHeight, so ensureSession must run first or it
        // would be initialised at 0×0.
        actionPanel?.let { return it }
        return BattleGUI(true).also { panel ->
            panel.method_25423(class_310.method_1551(), canvasWidth, canvasHeight)
            actionPanel = panel
        }
    }

    private fun renderActions(screen: BattleGUI, partialTick: Float) {
        val hover = pointers[Kind.ACTIONS]
        draw(Kind.ACTIONS, fullCanvas()) {
            screen.renderVrActions(
                it,
                hover?.x?.toInt() ?: -10_000,
                hover?.y?.toInt() ?: -10_000,
                partialTick,
            )
        }
        // After drawing, the frame is rewritten with the screen's own bounds and anchor, so the
        // hit tests in press and scroll use only that area rather than the whole canvas.
        val anchor = screen.vrActionsAnchor()
        surfaces[Kind.ACTIONS]?.let {
            it.frame = it.frame?.copy(
                rect = screen.vrActionsBounds(),
                anchorX = anchor.first.toDouble(),
                anchorY = anchor.second.toDouble(),
            )
        }
    }

    private fun renderPortraits(overlay: BattleOverlay, timer: class_9779) {
        overlay.advanceVrPresentation(timer)
        // Width is capped at 288 and height clamped to 1..canvasHeight; e.g. canvasWidth 427 gives
        // 288, and a preferred height of 500 with canvasHeight 240 gives 240.
        val width = canvasWidth.coerceAtMost(288)
        val height = overlay.preferredVrHandPortraitHeight(width).coerceAtMost(canvasHeight).coerceAtLeast(1)
        val rect = VrPcUi.Rect(0, 0, width, height)
        draw(Kind.PORTRAITS, rect) {
            overlay.renderVrHandPortraits(it, timer.method_60637(true), rect)
        }
    }

    private fun draw(kind: Kind, rect: VrPcUi.Rect, renderer: (class_332) -> Unit) {
        // Targets are always the full canvas size and only rect marks the part used; the Frame is
        // rebuilt each draw, which resets the anchor to the rect centre.
        val surface = surfaces.getOrPut(kind) { Surface(VrUiRenderTarget(canvasWidth, canvasHeight, 2)) }
        surface.target.render(renderer)
        surface.frame = Frame(kind, surface.target.colorTextureId, rect, canvasWidth, canvasHeight)
    }

    private fun paneRect(pane: com.dorsalio.deltaclient.gui.battle.update.battle.widgets.BattleMessagePane): VrPcUi.Rect {
        // floor and ceil widen the rect to whole pixels; frameX 10.4 with frameWidth 20.2 gives
        // left 10 and right ceil(30.6)=31, so width 21.
        val left = floor(pane.frameX.toDouble()).toInt()
        val top = floor(pane.frameY.toDouble()).toInt()
        return VrPcUi.Rect(
            left,
            top,
            ceil((pane.frameX + pane.frameWidth).toDouble()).toInt() - left,
            ceil((pane.frameY + pane.frameHeight).toDouble()).toInt() - top,
        )
    }

    private fun fullCanvas() = VrPcUi.Rect(0, 0, canvasWidth, canvasHeight)

    private fun ensureSession() {
        val client = class_310.method_1551()
        val nextBattle = CobblemonClient.battle?.battleId
        val nextWidth = client.method_22683().method_4486()
        val nextHeight = client.method_22683().method_4502()
        // Any change, including a window resize, discards every surface and the action panel so
        // they are rebuilt at the new size.
        if (battleId != nextBattle || canvasWidth != nextWidth || canvasHeight != nextHeight) {
            clear()
            battleId = nextBattle
            levelIdentity = client.field_1687
            canvasWidth = nextWidth
            canvasHeight = nextHeight
        }
    }

    /**
     * Returns whether the block completed; failures are handled the same way as in the tick
     * handler and prepareFrames.
     */
    private inline fun capture(block: () -> Unit): Boolean {
        capturing = true
        return try {
            block()
            true
        } catch (exception: Exception) {
            failedBattle = CobblemonClient.battle?.battleId
            clear()
            DeltaClient.logger.warn("Could not prepare VR battle panels; using the ordinary battle screen", exception)
            if (CobblemonClient.battle != null && class_310.method_1551().field_1755 == null) {
                class_310.method_1551().method_1507(BattleGUI())
            }
            false
        } finally {
            capturing = false
        }
    }

    @JvmStatic
    fun hover(kind: Kind, x: Double, y: Double) {
        // Inactive panels, PORTRAITS and non-finite coordinates remove the stored hover rather
        // than keeping a stale one.
        if (kind != Kind.PORTRAITS && active() && x.isFinite() && y.isFinite()) pointers[kind] = Hover(x, y)
        else pointers.remove(kind)
    }

    /**
     * Route a controller click using the panel's own Minecraft-pixel coordinates. Portrait panels are
     * non-interactive. Dragging belongs to the panel which received the mouse-down.
     */
    @JvmStatic
    @JvmOverloads
    fun press(kind: Kind, x: Double, y: Double, button: Int = 0): Boolean {
        // Only one press can be held at a time; a second press is refused until release or
        // cancelPointer clears it.
        if (kind == Kind.PORTRAITS || !active() || DialogueHudState.active || pressed != null ||
            !x.isFinite() || !y.isFinite()) return false
        // Hit-tests against the published frame rect in the canvas's own coordinates.
        if (frames().none { it.kind == kind && it.rect.contains(x, y) }) return false
        return when (kind) {
            Kind.ACTIONS -> {
                val screen = actionPanel ?: return false
                pressed = Press(kind, screen, null)
                screen.vrActionsMouseClicked(x, y, button)
                true
            }
            Kind.LOG -> {
                val pane = DeltaClient.battleOverlay.getOrCreateVrMessagePane() ?: return false
                // Ownership is recorded only if the pane accepted the click, so an unhandled click
                // starts no drag.
                if (!pane.method_25402(x, y, button)) return false
                pressed = Press(kind, null, pane)
                true
            }
            // Acts at once on mouse-down and records no press, so no drag or release follows.
            Kind.LOG_RETURN -> { returnLogToHand(); true }
            // Portraits already returned above.
            Kind.PORTRAITS -> false
        }
    }

    fun renderLogReturn(graphics: class_332) {
        // Draws the item icon with a 4-pixel inset inside the 24×24 LOG_RETURN canvas.
        graphics.method_51427(class_1799(class_1802.field_8674), 4, 4)
    }

    fun isLogPlacementButton(x: Double, y: Double): Boolean {
        if (!active() || DialogueHudState.active) return false
        return DeltaClient.battleOverlay.getOrCreateVrMessagePane()?.isVrPlacementButton(x, y) == true
    }

    fun isLogWorldMoveTarget(x: Double, y: Double): Boolean {
        if (!active() || DialogueHudState.active) return false
        return DeltaClient.battleOverlay.getOrCreateVrMessagePane()
            ?.isVrWorldMoveTarget(x, y, logPlacement.anchor != null) == true
    }

    fun returnLogToHand() {
        // Attaches the log, bumps the revision so readers see the change, and drops any press or
        // hover that targeted the detached log.
        logPlacement.attach()
        logAttachmentRevision++
        cancelPointer()
    }

    @JvmStatic
    fun drag(kind: Kind, x: Double, y: Double, button: Int, dx: Double, dy: Double): Boolean {
        // Only the kind that received the mouse-down gets drag events.
        val owner = pressed?.takeIf { it.kind == kind } ?: return false
        if (!active() || DialogueHudState.active ||
            sequenceOf(x, y, dx, dy).any { !it.isFinite() }) {
            cancelPointer()
            return false
        }
        owner.pane?.let { return it.method_25403(x, y, button, dx, dy) }
        owner.screen?.let { screen ->
            if (screen === actionPanel) return screen.vrActionsMouseDragged(x, y, button, dx, dy)
            return false
        }
        return false
    }

    @JvmStatic
    fun release(kind: Kind, x: Double, y: Double, button: Int): Boolean {
        // The press is always released here, even when the coordinates are not finite.
        val owner = pressed?.takeIf { it.kind == kind } ?: return false
        pressed = null
        if (!x.isFinite() || !y.isFinite()) {
            // With no usable position the pane's pointer is cancelled instead of released; an
            // action screen receives no release call in this case.
            owner.pane?.cancelPointer()
            return true
        }
        owner.pane?.method_25406(x, y, button)
        owner.screen?.vrActionsMouseReleased(x, y, button)
        return true
    }

    @JvmStatic
    fun scroll(kind: Kind, x: Double, y: Double, horizontal: Double, vertical: Double): Boolean {
        if (!active() || DialogueHudState.active ||
            sequenceOf(x, y, horizontal, vertical).any { !it.isFinite() }) return false
        // Scrolling uses the same rect hit test as press but needs no press ownership.
        if (frames().none { it.kind == kind && it.rect.contains(x, y) }) return false
        return when (kind) {
            Kind.ACTIONS ->
                actionPanel?.vrActionsMouseScrolled(x, y, horizontal, vertical) ?: false
            Kind.LOG ->
                DeltaClient.battleOverlay.getOrCreateVrMessagePane()?.method_25401(x, y, horizontal, vertical) ?: false
            Kind.PORTRAITS, Kind.LOG_RETURN -> false
        }
    }

    @JvmStatic
    fun cancelPointer() {
        logPlacement.cancel()
        pressed?.pane?.cancelPointer()
        // Releasing at the off-canvas sentinel ends a drag without the release landing on any
        // control.
        pressed?.screen?.vrActionsMouseReleased(-10_000.0, -10_000.0, 0)
        pressed = null
        pointers.clear()
    }

    @JvmStatic
    fun clear() {
        cancelPointer()
        logPlacement.attach()
        actionPanel?.method_25419()
        actionPanel = null
        BattleTeamInfoSelection.setVisible(false)
        surfaces.values.forEach { it.target.close() }
        surfaces.clear()
        // With battleId null, the next ensureSession sees a change and records the battle, level
        // and canvas size again.
        battleId = null
        levelIdentity = null
        capturedPortraits = false
        capturedActions = false
    }
}

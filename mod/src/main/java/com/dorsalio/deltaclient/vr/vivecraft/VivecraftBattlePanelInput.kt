/*
 * Handles battle-panel input for both VR controllers on each poll. Two digital actions are polled
 * per controller: a panel-click trigger and a log-grab button. The pre-tick world pose gives grab
 * tests and raycasts against the panels, and presses become hover, press, drag and release calls
 * on VrBattleUi, or start a world placement of the log. A single `owner` Drag records which hand
 * holds the current press or placement, and `cancel` clears it. After panel handling, other OpenVR
 * actions that share a physical origin or component with a claimed panel press are either
 * rewritten through per-channel filters or recorded so `suppresses` can block them.
 */
package com.dorsalio.deltaclient.vr.vivecraft

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.dorsalio.deltaclient.gui.dialoguehud.DialogueHudState
import com.dorsalio.deltaclient.vr.VrBattlePanelBindings
import com.dorsalio.deltaclient.vr.VrBattlePress
import com.dorsalio.deltaclient.vr.VrBattleUi
import com.dorsalio.deltaclient.vr.VrDigitalActionFilter
import java.nio.file.Files
import java.nio.file.Path
import kotlin.jvm.JvmStatic
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.minecraft.class_243
import net.minecraft.class_3675
import org.joml.Quaternionfc
import org.joml.Vector3d
import org.slf4j.LoggerFactory
import org.vivecraft.api.client.VRClientAPI
import org.vivecraft.client_vr.ClientDataHolderVR
import org.vivecraft.client_vr.gameplay.screenhandlers.KeyboardHandler
import org.vivecraft.client_vr.provider.ControllerType
import org.vivecraft.client_vr.provider.HandedKeyBinding
import org.vivecraft.client_vr.provider.openvr_lwjgl.MCOpenVR
import org.vivecraft.client_vr.provider.openvr_lwjgl.VRInputAction

/** Raycast, click, and world-grab battle panels using the existing battle-panel controls. */
object VivecraftBattlePanelInput {
    private val logger =
        LoggerFactory.getLogger("DeltaClient/VRBattlePanels")
    /**
     * Indexed by controller: index 0 reads the pose's main hand and index 1 the off hand, for both
     * the click and grip arrays.
     */
    private val presses = Array(2) { VrBattlePress() }
    /**
     * Active origin of the click action captured when a press is claimed. It is zeroed once that
     * hand reads false, so 0 means no origin.
     */
    private val origins = LongArray(2)
    private val gripPresses = Array(2) { VrBattlePress() }
    private val gripOrigins = LongArray(2)
    private var initialized = false
    /**
     * Compared by inequality each poll to detect a new MCOpenVR instance.
     */
    private var providerIdentity: Any? = null
    /**
     * Holds VrBattleUi.sessionKey() while active and null otherwise, so becoming inactive also
     * counts as a session change.
     */
    private var session: Any? = null
    /**
     * Nanosecond time of the previous poll; 0 until the first poll.
     */
    private var lastPoll = 0L
    /**
     * At most one drag or placement exists at a time, across both hands and both actions.
     */
    private var owner: Drag? = null
    /**
     * Per action, the hand indices (0 for unhanded actions) whose non-boolean input overlaps a
     * claimed panel press. It is rebuilt by every poll.
     */
    private var consumed = emptyMap<VRInputAction, Set<Int>>()
    private var pointing = false
    /**
     * Keyed by action and hand, each entry remembers the origin and component it matched plus the
     * filter state for a boolean action.
     */
    private val filters = mutableMapOf<Channel, Filter>()

    fun initialize() {
        // Registering twice is skipped, so repeated calls are harmless.
        if (initialized) return
        KeyBindingHelper.registerKeyBinding(
            HandedKeyBinding("delta.vr.key.battle_panel", class_3675.field_16237.method_1444(), "delta.vr.key.category")
        )
        KeyBindingHelper.registerKeyBinding(
            HandedKeyBinding("delta.vr.key.battle_log_grab", class_3675.field_16237.method_1444(), "delta.vr.key.category")
        )
        initialized = true
    }

    /**
     * True while a hand hovered a panel this poll or any click or grip press is still claimed.
     */
    fun blocksWorldInput(): Boolean = pointing || presses.any(VrBattlePress::claimed) || gripPresses.any(VrBattlePress::claimed)

    fun draggingKind(controller: Int): VrBattleUi.Kind? = owner?.takeIf { it.hand == controller }?.kind

    fun placingController(): Int? = owner?.takeIf(Drag::placing)?.hand

    fun gripping(controller: Int): Boolean = owner?.let { it.hand == controller && it.grip } == true

    /**
     * Looks up both actions by the names registered in `initialize` and returns if either is
     * missing. Order matters: resets first, then placement upkeep, then per-hand grab, ray, press,
     * drag and release, then filtering of other actions, and finally origin cleanup.
     */
    @JvmStatic
    fun poll(provider: MCOpenVR) {
        val action = provider.getInputAction("delta.vr.key.battle_panel") ?: return
        val gripAction = provider.getInputAction("delta.vr.key.battle_log_grab") ?: return
        // When inactive, the pose and session key stay null, which cancels interaction and makes
        // every hand test fail.
        val active = VivecraftBattlePanels.active() && !KeyboardHandler.SHOWING && !DialogueHudState.active
        val pose = if (active) VRClientAPI.instance().preTickWorldPose else null
        val key = if (active) VrBattleUi.sessionKey() else null
        val known = VRClientAPI.instance().isVRActive && VivecraftBattlePanels.inputAvailable()
        // Each entry is true or false per hand, or null when VR is off, the hand is untracked or
        // the action is inactive.
        val down = pollStates(known, provider, action)
        val gripDown = pollStates(known, provider, gripAction)
        val inputs = listOf(Input(action, down, presses, origins), Input(gripAction, gripDown, gripPresses, gripOrigins))
        val now = System.nanoTime()
        // A gap longer than 500,000,000 ns (0.5 s) since the last poll cancels any drag and resets
        // unclaimed presses to the current button state. The very first poll skips this check.
        if (lastPoll != 0L && now - lastPoll > 500_000_000L) {
            cancel()
            pollResetUnclaimed(inputs)
        }
        lastPoll = now
        // A new provider clears the filters, zeroes origins and resets every press, claimed or
        // not, to the current state.
        if (providerIdentity != provider) {
            providerIdentity = provider
            filters.clear()
            inputs.forEach { input ->
                input.origins.fill(0L)
                input.presses.forEachIndexed { index, press -> press.reset(input.down[index]) }
            }
            cancel()
        }
        if (session != key) {
            session = key
            cancel()
            pollResetUnclaimed(inputs)
        }
        val worldScale = if (pose != null) ClientDataHolderVR.getInstance().vrPlayer.vrdata_world_pre.worldScale else 1f
        // A placement is cancelled when input is inactive, the hand pose is missing, its button
        // state is unknown (null), tracking is lost or the placement update rejects the pose. A
        // plain false state is handled as a release further down.
        owner?.takeIf { it.placing }?.let { placing ->
            val hand = if (placing.hand == 0) pose?.mainHand else pose?.offHand
            if (!active || hand == null || (if (placing.grip) gripDown[placing.hand] else down[placing.hand]) == null ||
                !provider.isControllerTracking(placing.hand) ||
                !VrBattleUi.logPlacement.update(
                    Vector3d(hand.pos.field_1352, hand.pos.field_1351, hand.pos.field_1350),
                    hand.rotation
                )
            ) {
                cancel()
            }
        }
        val panels = VivecraftBattlePanels.updateLogVisibility(pose, worldScale, now)
        // Pointing and hover are recomputed from scratch each poll; NaN coordinates clear any
        // hover on both panels.
        pointing = false
        for (kind in listOf(VrBattleUi.Kind.ACTIONS, VrBattleUi.Kind.LOG)) {
            VrBattleUi.hover(kind, Double.NaN, Double.NaN)
        }
        for (index in 0..1) {
            val handLabel = ControllerType.values()[index]
            val hand = if (index == 0) pose?.mainHand else pose?.offHand
            // Looks for a grabbable panel at the hand position, only when active and tracked.
            val capture = if (active && hand != null && provider.isControllerTracking(index)) {
                VivecraftBattlePanels.pickGrab(panels, hand.pos)
            } else {
                null
            }
            gripAction.setCurrentHand(handLabel)
            // Stays enabled while claimed even without a target, so the release can still be read.
            gripAction.setEnabled(handLabel, capture != null && owner == null || gripPresses[index].claimed())
            // A new grip claim needs a target and no current owner. It records the origin and
            // starts a grip placement from the grabbed pixel.
            if (gripPresses[index].sample(gripDown[index], capture != null && owner == null && gripAction.isEnabled())) {
                gripOrigins[index] = gripAction.digitalData[index].activeOrigin
                val (panel, point) = capture!!
                hand?.let { beginPlacement(panel, point.pixel, index, it.pos, it.rotation, true) }
            }
            val drag = owner?.takeIf { it.hand == index }
            val ray = if (hand != null && provider.isControllerTracking(index)) {
                VivecraftBattlePanels.pick(panels, index, hand.pos, hand.dir, drag?.kind, drag?.placing == true)
            } else {
                null
            }
            val panel = ray?.first
            val point = ray?.second?.pixel
            // A plain drag ends when the ray leaves the panels, the button state becomes unknown
            // or input turns inactive. A false state falls through to the release below.
            if (drag != null && !drag.placing && (point == null || down[index] == null || !active)) cancel()
            val hovered = panel != null && point != null && active
            pointing = pointing || hovered
            if (hovered) VrBattleUi.hover(panel!!.frame.kind, point!!.x, point.y)
            action.setCurrentHand(handLabel)
            action.setEnabled(handLabel, hovered || presses[index].claimed())
            // On a new click, the log's world-move target starts a placement. Otherwise a press
            // that VrBattleUi accepts becomes a drag starting at that pixel.
            if (presses[index].sample(down[index], hovered && owner == null && action.isEnabled)) {
                origins[index] = action.digitalData[index].activeOrigin
                if (panel!!.frame.kind == VrBattleUi.Kind.LOG && VrBattleUi.isLogWorldMoveTarget(point!!.x, point.y)) {
                    hand?.let { beginPlacement(panel, point, index, it.pos, it.rotation, false) }
                } else if (VrBattleUi.press(panel.frame.kind, point!!.x, point.y)) {
                    owner = Drag(index, panel.frame.kind, point.x, point.y)
                }
            } else {
                // While the click stays down, the drag is sent as a delta from the last pixel. For
                // example, last x 100 and new x 112 gives dx 12. A placement only tracks the
                // pixel, and grip drags are skipped.
                owner?.takeIf { it.hand == index }?.let { drag ->
                    if (!drag.grip && point != null &&
                        down[index] == true
                    ) {
                        if (!drag.placing) {
                            VrBattleUi.drag(
                                drag.kind,
                                point.x,
                                point.y,
                                0,
                                point.x - drag.x,
                                point.y - drag.y
                            )
                        }
                        drag.x = point.x
                        drag.y = point.y
                    }
                }
            }
            // Release needs an explicit false on the owning button, not null. A placement is
            // finished; otherwise a release is sent at the last drag pixel.
            owner?.takeIf { it.hand == index }?.takeIf { d ->
                (if (d.grip) gripDown[index] else down[index]) == false
            }?.let { drag ->
                if (drag.placing) {
                    VrBattleUi.logPlacement.finish()
                } else {
                    VrBattleUi.release(drag.kind,
                        drag.x, drag.y, 0)
                }
                owner = null
            }
        }
        filterOtherActions(provider, inputs)
        // Origins are zeroed only on a definite release; null keeps them.
        for (input in inputs) for (index in 0..1) if (input.down[index] == false) input.origins[index] = 0L
    }

    /**
     * Clears any pointer state, builds an anchor from the panel's origin, rotation, centre and
     * scale, and starts placement from the hand pose. The owner is set only if the placement
     * begins.
     */
    private fun beginPlacement(
        panel: VivecraftBattlePanels.Panel,
        point: BattlePanelLayout.Pixel,
        index: Int,
        position: class_243,
        rotation: Quaternionfc,
        grip: Boolean
    ) {
        VrBattleUi.cancelPointer()
        val anchor = BattleLogPlacement.Anchor(
            Vector3d(panel.origin.field_1352, panel.origin.field_1351, panel.origin.field_1350),
            panel.rotation,
            panel.centerX,
            panel.centerY,
            panel.metresPerPixel
        )
        if (VrBattleUi.logPlacement.begin(anchor, Vector3d(position.field_1352, position.field_1351, position.field_1350), rotation)) {
            owner = Drag(index, panel.frame.kind, point.x, point.y, placing = true, grip = grip)
        }
    }

    /**
     * Claimed presses are left as they are, so their claim ends only through sampling or a reset.
     */
    private fun cancel() {
        owner = null
        pointing = false
        VrBattleUi.cancelPointer()
    }

    /**
     * Both panel actions are always suppressed. Any other action is suppressed when its current
     * hand ordinal, or 0 if unhanded, is in the consumed set.
     */
    @JvmStatic
    fun suppresses(action: VRInputAction): Boolean {
        if (action.keyBinding.method_1431() in
            listOf("delta.vr.key.battle_panel", "delta.vr.key.battle_log_grab") ||
            (consumed[action] ?: emptySet()).contains(if (action.isHanded()) action.currentHand.ordinal else 0)
        ) return true
        return false
    }

    /**
     * Pairs each input with both hands. Only claimed presses with a known origin can capture other
     * actions. With none, only actions that already have filters are revisited, so they can
     * settle.
     */
    private fun filterOtherActions(provider: MCOpenVR, inputs: List<Input>) {
        val result = mutableMapOf<VRInputAction, MutableSet<Int>>()
        val componentCache = mutableMapOf<Long, OpenVrPhysicalStick.Component?>()
        val sources = inputs.flatMap { input -> (0..1).map { input to it } }
        val activePanelSources = sources.filter { (input, index) -> input.presses[index].claimed() && input.origins[index] != 0L }
        val actions = if (activePanelSources.isNotEmpty()) provider.getInputActions() else filters.keys.map { it.action }.distinct()
        for (action in actions) {
            // The two panel actions are skipped by identity.
            if (inputs.any { it.action === action }) continue
            val booleanAction = action.type == "boolean"
            for (index in if (action.isHanded()) 0..1 else 0..0) {
                val key = Channel(action, index)
                var filter = filters[key]
                val rawOrigin = (if (booleanAction) action.digitalData[index].activeOrigin
                                 else action.analogData[index].activeOrigin)
                if (!(if (booleanAction) action.digitalData[index].isActive
                      else action.analogData[index].isActive)) continue
                // A zero raw origin falls back to the remembered filter origin, and the channel is
                // skipped if neither exists.
                val origin = rawOrigin.takeIf { it != 0L } ?: filter?.origin ?: continue
                val component = if (rawOrigin == 0L) filter?.component else
                    componentCache.getOrPut(origin) { OpenVrPhysicalStick.component(origin) }
                // Captured means the same origin as a claimed panel press, or the same physical
                // component when both components resolve. Components are cached per origin within
                // this call.
                val clickCaptured = activePanelSources.any { (input, sourceIndex) ->
                    input.origins[sourceIndex] == origin ||
                        (input.origins[sourceIndex] != 0L && component != null &&
                            component == componentCache.getOrPut(input.origins[sourceIndex]) {
                                OpenVrPhysicalStick.component(input.origins[sourceIndex])
                            })
                }
                // Non-boolean actions are only recorded for `suppresses` and are never rewritten.
                if (!booleanAction) {
                    if (clickCaptured) result.getOrPut(action) { mutableSetOf() }.add(index)
                    continue
                }
                // A filter is dropped when the origin moved to a different component.
                if (filter != null && filter.origin != origin && (component == null || component != filter.component)) {
                    filters.remove(key)
                    filter = null
                }
                if (filter == null && clickCaptured) {
                    filter = Filter(component, origin, VrDigitalActionFilter())
                    filters[key] = filter
                }
                if (filter != null) {
                    val data = action.digitalData[index]
                    // Searches all sources, not just claimed ones, so the panel button's held
                    // state still reaches the filter after the claim ends.
                    val source = sources.firstOrNull { (input, sourceIndex) ->
                        input.origins[sourceIndex] == origin ||
                            (input.origins[sourceIndex] != 0L && component != null &&
                                component == componentCache.getOrPut(input.origins[sourceIndex]) {
                                    OpenVrPhysicalStick.component(input.origins[sourceIndex])
                                })
                    }
                    val sampled = filter.state.samplePhysical(
                        data.state,
                        data.isChanged,
                        clickCaptured,
                        source?.let { (input, sourceIndex) -> input.down[sourceIndex] == true } == true
                    )
                    // The filtered result replaces the action's own state and change flag in
                    // place.
                    data.state = sampled.down()
                    data.isChanged = sampled.changed()
                }
            }
        }
        consumed = result
    }

    @JvmStatic
    fun patchGeneratedDefaults() {
        val gson = GsonBuilder().setPrettyPrinting().create()
        for (profile in listOf("vive", "oculus", "wmr", "knuckles", "cosmos")) {
            val file = Path.of("openvr", "input", "${profile}_defaults.json")
            if (!Files.isRegularFile(file)) continue
            try {
                val root = Files.newBufferedReader(file).use { JsonParser.parseReader(it).asJsonObject }
                val addedTriggers = VrBattlePanelBindings.addTriggers(root)
                val addedGrips = VrBattlePanelBindings.addGrips(root)
                if (addedTriggers || addedGrips) Files.newBufferedWriter(file).use { gson.toJson(root, it) }
            } catch (error: Exception) {
                logger.warn(
                    "Could not add battle panel controls for {}; bind Battle panel click and Grab battle log in SteamVR.",
                    profile,
                    error
                )
            }
        }
    }

    /**
     * Null marks an unknown state: VR not known, hand untracked or action inactive.
     */
    private fun pollStates(known: Boolean, provider: MCOpenVR, action: VRInputAction) =
        Array(2) { index ->
            if (known && provider.isControllerTracking(index) && action.digitalData[index].isActive) {
                action.digitalData[index].state
            } else {
                null
            }
        }

    /**
     * Claimed presses are left alone, so an ongoing claim survives a stall or session change.
     */
    private fun pollResetUnclaimed(inputs: List<Input>) =
        inputs.forEach { input -> input.presses.forEachIndexed { index, press -> if (!press.claimed()) press.reset(input.down[index]) } }

    private data class Input(val action: VRInputAction, val down: Array<Boolean?>, val presses: Array<VrBattlePress>, val origins: LongArray)
    /**
     * The hand index, panel kind, last pixel, and whether this is a world placement and whether
     * the grip button drives it.
     */
    private data class Drag(
        val hand: Int,
        val kind: VrBattleUi.Kind,
        var x: Double,
        var y: Double,
        val placing: Boolean = false,
        val grip: Boolean = false
    )
    private data class Channel(val action: VRInputAction, val index: Int)
    /**
     * Holds the origin and component a boolean channel matched, together with its filter state.
     */
    private data class Filter(val component: OpenVrPhysicalStick.Component?, val origin: Long, val state: VrDigitalActionFilter)
}

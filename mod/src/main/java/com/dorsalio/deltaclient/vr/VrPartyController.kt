/*
 * Drives the VR party HUD through one shared state machine fed by client ticks and by controller
 * presses and releases from VivecraftBridge. The pointer position becomes a hovered slot, and a
 * press and release on that slot opens an action menu. A press and release on the menu either
 * recalls the Pokémon with SendOutPokemonPacket or arms a ball for a throw gesture. When the
 * server accepts VrPartyActionPayload, arming asks it for a ball, and the throw waits for a
 * matching VrHeldBallPayload. All state lives in private fields and is cleared by reset when the
 * HUD hides, world actions are blocked, the level changes or the connection drops.
 */
package com.dorsalio.deltaclient.vr

import com.cobblemon.mod.common.CobblemonNetwork
import com.cobblemon.mod.common.api.pokeball.PokeBalls
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.keybind.keybinds.HidePartyBinding
import com.cobblemon.mod.common.net.messages.server.SendOutPokemonPacket
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.pokemon.activestate.InactivePokemonState
import com.cobblemon.mod.common.pokemon.activestate.SentOutState
import com.dorsalio.deltaclient.fishing.FishingClientState
import com.dorsalio.deltaclient.vr.network.VrHeldBallPayload
import com.dorsalio.deltaclient.vr.network.VrPartyActionPayload
import com.dorsalio.deltaclient.vr.network.VrPartyThrowPayload

import java.util.UUID

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_9779

import org.joml.Vector3f

/**
 * Registered with VivecraftBridge as its InteractionHandler, so the bridge calls wantsInput before
 * handing presses to onPress and onRelease.
 */
object VrPartyController : VivecraftBridge.InteractionHandler {
    /**
     * Pairs a slot with the Pokémon's UUID, so pokemon() returns null once that slot holds a
     * different Pokémon.
     */
    private data class Selection(val slot: Int, val pokemonId: UUID)
    /**
     * requestedAt and readyAt drive the timeouts in tick, stack is what heldStack shows, and
     * networked picks the send path used on release.
     */
    private data class Armed(val selection: Selection, val requestId: UUID, val requestedAt: Double, val networked: Boolean, var readyAt: Double? = null, var stack: class_1799? = null)
    /**
     * Blocks both actions on the recalled Pokémon until expiresAt or until it is no longer in
     * SentOutState.
     */
    private data class PendingRecall(val selection: Selection, val expiresAt: Double)
    enum class PartyAction { SEND_OUT, RETRIEVE }

    /**
     * -1 means no occupied slot is under the pointer.
     */
    private var hoverSlot = -1
    private var menu: Selection? = null
    private var menuAction = PartyAction.SEND_OUT
    private var menuHovered = false
    private var pointer: Pair<Double, Double>? = null
    /**
     * What was under the pointer at onPress; onRelease acts only if the release still lands on
     * that same target.
     */
    private var pressed: Selection? = null
    private var pressedMenu = false
    private var pressedAction = PartyAction.SEND_OUT
    private var pendingRecall: PendingRecall? = null
    private var down = false
    /**
     * Until this time, wantsInput stays true, so input that follows a press, release or throw is
     * still claimed by the HUD.
     */
    private var inputGuardUntil = 0.0
    /**
     * The menu closes 5 seconds after the last release or hover, unless a press is held.
     */
    private var menuExpires = 0.0
    private var armed: Armed? = null
    /**
     * Compared by reference with mc.field_1687 in tick, so any change resets the controller and
     * clears held balls.
     */
    private var level: Any? = null
    private val throwGesture = VrThrowGesture()

    fun initialize() {
        VivecraftBridge.initialize(this)
        VrPartyThrowVisuals.initialize()
        // The payload is handled through execute on the client, so receive changes state on the
        // same thread as tick and the input callbacks.
        ClientPlayNetworking.registerGlobalReceiver(VrHeldBallPayload.ID) { payload, context ->
            context.client().execute { receive(payload) }
        }
        ClientTickEvents.START_CLIENT_TICK.register(ClientTickEvents.StartTick { client -> tick(client) })
        ClientPlayConnectionEvents.DISCONNECT.register(ClientPlayConnectionEvents.Disconnect { _, _ ->
            reset(false)
            VrHeldBalls.clear()
            level = null
        })
    }

    @JvmStatic
    fun renderHud(graphics: class_332, delta: class_9779) {
        if (!hudVisible()) return
        refreshPointer()
        VrPartyHud.render(graphics, delta.method_60637(false), hoverSlot, menu?.slot ?: -1, menuAction, menuHovered, pointer)
        VrVoiceChatHud.render(graphics)
    }

    /**
     * Monotonic seconds; every timestamp in this object uses this clock.
     */
    private fun now(): Double = System.nanoTime() / 1_000_000_000.0
    @JvmStatic
    fun replacesPartyOverlay(): Boolean = VivecraftBridge.isActive
    private fun hudVisible(): Boolean {
        val mc = class_310.method_1551()
        val player = mc.field_1724 ?: return false
        // Also requires the bridge to be active, the party not hidden by HidePartyBinding and no
        // battle running, so the HUD and input stay off in those cases.
        return VivecraftBridge.isActive && mc.field_1687 != null && player.method_5805() && !player.method_7325()
            && mc.field_1755 == null && !mc.field_1690.field_1842 && !mc.method_53526().method_53536()
            && !HidePartyBinding.shouldHide && CobblemonClient.battle == null
    }

    @JvmStatic fun canSend(pokemon: Pokemon): Boolean {
        // Only an InactivePokemonState Pokémon that is not fainted can be sent out; eggs are
        // excluded by species path or by aspect.
        if (pokemon.isFainted() || pokemon.state !is InactivePokemonState || pokemon.species.resourceIdentifier.method_12832() == "egg" || pokemon.aspects.contains("egg") || CobblemonClient.battle != null) return false
        val player = class_310.method_1551().field_1724 ?: return false
        return !player.method_6115() && !player.method_6113() && !player.method_5765()
    }

    fun canRetrieve(pokemon: Pokemon): Boolean {
        if (pokemon.isFainted() || pokemon.state !is SentOutState || CobblemonClient.battle != null) return false
        val player = class_310.method_1551().field_1724 ?: return false
        // Unlike canSend, this does not check method_5765.
        return !player.method_6115() && !player.method_6113()
    }

    fun canPerform(pokemon: Pokemon, action: PartyAction): Boolean {
        val recall = pendingRecall
        // Example: a recall at t=10 sets expiresAt to 15, so at t=12 neither action is allowed for
        // that Pokémon, and from t=15 it is allowed again.
        return (recall == null || recall.selection.pokemonId != pokemon.uuid || now() >= recall.expiresAt) && when (action) {
            PartyAction.SEND_OUT -> canSend(pokemon); PartyAction.RETRIEVE -> canRetrieve(pokemon)
        }
    }

    private fun pokemon(selection: Selection): Pokemon? = CobblemonClient.storage.party.get(selection.slot)?.takeIf { it.uuid == selection.pokemonId }
    /**
     * Only slots 0 to 5 are valid, and an empty slot yields null.
     */
    private fun selection(slot: Int): Selection? = if (slot in 0..5) CobblemonClient.storage.party.get(slot)?.let { Selection(slot, it.uuid) } else null

    private fun refreshPointer() {
        val mc = class_310.method_1551()
        val point = VivecraftBridge.pointer(mc.method_22683().method_4486(), mc.method_22683().method_4502())
        pointer = point?.let { it.x to it.y }
        // A slot counts as hovered only when it is occupied.
        hoverSlot = point?.let { VrPartyHud.slotAt(it.x, it.y) }?.takeIf { selection(it) != null } ?: -1
        // Recomputed on every refresh, so an open menu switches to RETRIEVE as soon as its Pokémon
        // is in SentOutState.
        menu?.let { selection -> pokemon(selection)?.let { menuAction = if (it.state is SentOutState) PartyAction.RETRIEVE else PartyAction.SEND_OUT } }
        menuHovered = point != null && menu != null && VrPartyHud.isOverAction(point.x, point.y, menu!!.slot)
        VrVoiceChatHud.refresh(pointer, now())
    }

    override fun wantsInput(): Boolean {
        if (FishingClientState.shouldBlockWorldActions() || !hudVisible()) return false
        // While field_1724.method_6115() is true, input is passed on to the world unless a ball is
        // armed or a press is being held.
        if (class_310.method_1551().field_1724?.method_6115() == true && armed == null && !down) return false
        refreshPointer()
        // An armed ball keeps claiming input, so the next press reaches onPress and cancels it.
        return VrVoiceChatHud.claimsInput || armed != null || down || hoverSlot >= 0 || menuHovered || now() < inputGuardUntil
    }

    @JvmStatic fun blocksWorldInput(): Boolean = VivecraftBridge.blocksWorldInteraction()

    override fun onPress() {
        if (FishingClientState.shouldBlockWorldActions() || !hudVisible()) return
        refreshPointer()
        // A press while armed cancels the ball, notifies the server and guards input for 0.25
        // seconds.
        if (armed != null) { cancelBall(true); inputGuardUntil = now() + 0.25; return }
        if (down) return
        // The voice chat control beside the HUD takes a press aimed at it.
        if (VrVoiceChatHud.press()) return
        // A menu press records the action at press time; a slot press selects that slot, closes
        // any menu and gives haptic feedback.
        val selected = if (menuHovered) menu.also { pressedMenu = true; pressedAction = menuAction } else selection(hoverSlot)?.also {
            CobblemonClient.storage.selectedSlot = it.slot; pressedMenu = false; menu = null; VivecraftBridge.haptic()
        } ?: return
        pressed = selected; down = true
    }

    override fun onRelease() {
        // A voice chat hold is ended first, and its release never reaches the party logic.
        if (VrVoiceChatHud.holding) { if (hudVisible()) refreshPointer(); VrVoiceChatHud.release(now()); return }
        if (!down) return
        if (!hudVisible()) { reset(true); return }
        refreshPointer()
        val selected = pressed
        // The action runs only if the press began on this same open menu, the pointer is still on
        // it and canPerform still holds for the recorded action.
        if (selected != null && pressedMenu && menu == selected && menuHovered && pokemon(selected)?.let { canPerform(it, pressedAction) } == true) when (pressedAction) {
            PartyAction.SEND_OUT -> arm(selected); PartyAction.RETRIEVE -> retrieve(selected)
        } else if (selected != null && !pressedMenu && hoverSlot == selected.slot && pokemon(selected) != null) { menu = selected; refreshPointer() }
        down = false; pressed = null; pressedMenu = false; menuExpires = now() + 5.0; inputGuardUntil = now() + 0.2
    }

    private fun tick(mc: class_310) {
        if (FishingClientState.shouldBlockWorldActions()) { reset(true); return }
        // A different level also drops other players' held balls.
        if (level != mc.field_1687) { reset(true); VrHeldBalls.clear(); level = mc.field_1687 }
        VrHeldBalls.tick()
        if (!hudVisible()) { reset(true); return }
        refreshPointer()
        // Resets if the pressed slot no longer holds the Pokémon captured at press time.
        if (pressed?.let { pokemon(it) } == null && pressed != null) { reset(true); return }
        pendingRecall?.let { if (now() >= it.expiresAt || pokemon(it.selection)?.state !is SentOutState) pendingRecall = null }
        if (menuHovered) menuExpires = now() + 5.0
        if (menu?.let { pokemon(it) } == null || (!down && now() > menuExpires)) menu = null
        val held = armed ?: return
        // Example: requested at t=0 and still unanswered at t=5, the ball is cancelled; answered
        // at t=2 but not thrown by t=14, it is cancelled too, as it is if the selected slot
        // changes or canSend fails.
        if (pokemon(held.selection)?.let(::canSend) != true || CobblemonClient.storage.selectedSlot != held.selection.slot || now() - held.requestedAt > if (held.readyAt == null) 5.0 else 14.0) { cancelBall(true); return }
        val readyAt = held.readyAt ?: return
        // Waits 0.3 seconds after the ball becomes ready before it starts sampling the gesture.
        if (now() - readyAt < 0.3) return
        val pose = VivecraftBridge.poses() ?: run { cancelBall(true); return }
        val starts = pose.mainHandRoomPosition; val head = pose.headRoomPosition; val direction = pose.headRoomDirection
        // tick goes on to throw only on a call where sample returns true.
        if (!throwGesture.sample(now(), starts.field_1352, starts.field_1351, starts.field_1350, head.field_1352, head.field_1351, head.field_1350, direction.field_1352, direction.field_1351, direction.field_1350)) return
        val predicted = throwGesture.lastVelocity() ?: return
        // Room-space hand velocity converted to world space
        val velocity = pose.roomToWorldRotation.transform(Vector3f(predicted.x().toFloat(), predicted.y().toFloat(), predicted.z().toFloat())).mul(pose.worldScale)
        // A non-finite velocity or a speed under 0.01 (squared length under 1e-4) cancels instead
        // of throwing.
        if (!velocity.isFinite() || velocity.lengthSquared() < 1e-4f) { cancelBall(true); return }
        if (held.networked && VrPartyThrowVisuals.supported()) {
            val player = mc.field_1724 ?: return
            // The release point is 0.1 along the hand direction, scaled by worldScale, and is sent
            // relative to player.method_33571().
            val releasePoint = pose.mainHandWorldPosition.method_1019(pose.mainHandDirection.method_1021(0.10000000149011612 * pose.worldScale))
            val localOrigin = releasePoint.method_1020(player.method_33571())
            VrPartyThrowVisuals.send(
                VrPartyThrowPayload(
                    held.requestId, held.selection.pokemonId, held.selection.slot,
                    localOrigin.field_1352, localOrigin.field_1351, localOrigin.field_1350, velocity.x.toDouble(), velocity.y.toDouble(), velocity.z.toDouble()
                ),
                held.stack
            )
        } else if (held.networked) {
            val normalized = velocity.normalize()
            // Without throw visuals, only the normalized direction is sent, with action code 2;
            // code 0 is sent when arming and code 1 when cancelling.
            ClientPlayNetworking.send(VrPartyActionPayload(held.requestId, held.selection.pokemonId, held.selection.slot, 2, false, normalized.x.toDouble(), normalized.y.toDouble(), normalized.z.toDouble()))
        } else CobblemonNetwork.sendToServer(SendOutPokemonPacket(held.selection.slot))
        // A completed throw clears armed directly, so no cancel code is sent.
        armed = null; throwGesture.reset(); inputGuardUntil = now() + 0.3; VivecraftBridge.haptic()
    }

    private fun arm(selected: Selection) {
        val pokemon = pokemon(selected)?.takeIf(::canSend) ?: return
        val networked = ClientPlayNetworking.canSend(VrPartyActionPayload.ID)
        val held = Armed(selected, UUID.randomUUID(), now(), networked).also { armed = it }; menu = null; throwGesture.reset()
        // On the networked path readyAt stays null until receive gets a matching ball.
        if (networked) ClientPlayNetworking.send(VrPartyActionPayload(held.requestId, selected.pokemonId, selected.slot, 0, false, 0.0, 0.0, 0.0))
        else { held.readyAt = now(); held.stack = pokemon.caughtBall.stack(); showReadyHint() }
    }

    private fun retrieve(selected: Selection) {
        pokemon(selected)?.takeIf(::canRetrieve) ?: return
        // The pending recall lasts 5 seconds or until tick sees the Pokémon leave SentOutState.
        pendingRecall = PendingRecall(selected, now() + 5.0)
        CobblemonNetwork.sendToServer(SendOutPokemonPacket(selected.slot)); VivecraftBridge.haptic()
    }

    private fun receive(payload: VrHeldBallPayload) {
        // Every payload reaches the throw visuals, and payloads about other players are passed to
        // VrHeldBalls.
        VrPartyThrowVisuals.receive(payload)
        if (payload.playerId != class_310.method_1551().field_1724?.method_5667()) { VrHeldBalls.receive(payload); return }
        val held = armed ?: return
        // Replies to an older request or about another Pokémon are ignored.
        if (payload.requestId != held.requestId || payload.pokemonId != held.selection.pokemonId) return
        // A null ballId disarms without sending a cancel code.
        val ballId = payload.ballId ?: run { armed = null; throwGesture.reset(); return }
        // An unknown ball id leaves the request waiting, so the 5 second timeout in tick still
        // applies.
        val ball = PokeBalls.getPokeBall(ballId) ?: return
        held.stack = ball.stack()
        // Only the first matching reply sets readyAt and gives feedback; later replies just
        // replace the stack.
        if (held.readyAt == null) { held.readyAt = now(); VivecraftBridge.haptic(); showReadyHint() }
    }

    private fun showReadyHint() { class_310.method_1551().field_1724?.method_7353(class_2561.method_43471("delta.vr.throw_hint"), true) }
    /**
     * Returns the armed ball's stack only while the HUD is visible, and null before the ball
     * arrives.
     */
    @JvmStatic fun heldStack(): class_1799? = if (hudVisible()) armed?.stack else null
    /**
     * The cancel code is sent only when asked, the ball was networked and the channel is still
     * available.
     */
    private fun cancelBall(notify: Boolean) { val held = armed; armed = null; throwGesture.reset(); if (notify && held?.networked == true && ClientPlayNetworking.canSend(VrPartyActionPayload.ID)) ClientPlayNetworking.send(VrPartyActionPayload(held.requestId, held.selection.pokemonId, held.selection.slot, 1, false, 0.0, 0.0, 0.0)) }
    /**
     * Clears every piece of input, menu and recall state and resets both HUDs, so the next
     * interaction starts from nothing.
     */
    private fun reset(notify: Boolean) { cancelBall(notify); menu = null; pressed = null; pressedMenu = false; pendingRecall = null; down = false; hoverSlot = -1; menuHovered = false; pointer = null; inputGuardUntil = 0.0; VrPartyHud.reset(); VrVoiceChatHud.reset() }
}

/*
 * Runs the teleport pad trigger and fade logic on every client tick, draws the black overlay from
 * a HUD callback, and exposes hooks for movement, jumping and sneak-clicks. All state lives in
 * this singleton. tick drives the phase machine IDLE → OUT → BLACK → IN and calls startTeleport
 * when the player enters a pad, and the activate payload goes out only when OUT ends. Arrival
 * detection, a cooldown and a destination lock keep the player from bouncing straight back. init
 * must run once to register both callbacks.
 */
package dev.delta.deltamod.client

import dev.delta.deltamod.blocks.TeleportPadBlock
import dev.delta.deltamod.network.SetTeleportPadDestPayload
import dev.delta.deltamod.network.TeleportPadActivatePayload

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.minecraft.class_1268
import net.minecraft.class_1309
import net.minecraft.class_1657
import net.minecraft.class_2338
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_3965
import net.minecraft.class_746
import net.minecraft.class_9779

/**
 * Client-side teleport flow: when the player steps on a pad the screen fades to black,
 * `TeleportPadActivatePayload` asks the server to move the player, and the screen fades back in.
 * Sneak+right-clicking two pads links them.
 */
@Environment(EnvType.CLIENT)
object TeleportPadClient {
    private const val FADE_OUT = 8
    private const val FADE_IN = 8
    /**
     * Upper bound on ticks spent black, so the screen still fades back in if the player is never
     * moved or the payload could not be sent.
     */
    private const val MAX_BLACK = 20
    /**
     * Compared with a squared distance: a 1.5-block move gives 2.25 and is ignored, while a
     * 3-block move gives 9 and counts.
     */
    private const val TELEPORT_JUMP_SQ = 4.0 // moved > 2 blocks in one tick => treated as a teleport
    private const val COOLDOWN = 10
    /**
     * Number of consecutive off-pad ticks needed before the destination lock lifts.
     */
    private const val LEAVE_TICKS = 5

    private enum class Phase { IDLE, OUT, BLACK, IN }

    private var phase = Phase.IDLE
    private var phaseTicks = 0
    /**
     * Pad under the player on the previous tick; walking triggers only on the tick padPos first
     * differs from it.
     */
    private var lastPadPos: class_2338? = null
    private var lastPos: class_243? = null
    /**
     * pendingPad is sent and cleared when OUT ends, while triggerPad is kept through BLACK to tell
     * when the player has left the origin pad.
     */
    private var pendingPad: class_2338? = null
    private var triggerPad: class_2338? = null
    /**
     * While set, this pad cannot start a teleport by walking or by jumping.
     */
    private var destPad: class_2338? = null
    private var destOffTicks = 0
    private var cooldown = 0
    /**
     * Set when a jump starts a teleport and cleared only once the jump input is released, so one
     * held press fires once.
     */
    private var jumpConsumed = false
    /**
     * Source pad chosen by the first sneak-click, held until a destination is clicked.
     */
    private var selectedPad: class_2338? = null

    fun init() {
        ClientTickEvents.END_CLIENT_TICK.register { client -> tick(client) }
        HudRenderCallback.EVENT.register { graphics, tickCounter -> renderFade(graphics, tickCounter) }
    }

    private fun resetAll() {
        phase = Phase.IDLE
        phaseTicks = 0
        lastPadPos = null
        lastPos = null
        pendingPad = null
        triggerPad = null
        destPad = null
        destOffTicks = 0
        cooldown = 0
        jumpConsumed = false
        selectedPad = null
    }

    /**
     * Setting lastPadPos here means that landing on a pad is not seen as stepping onto it later in
     * the same tick.
     */
    private fun onArrival(padPos: class_2338?) {
        destPad = padPos // standing on it now blocks a bounce-back until they step off
        destOffTicks = 0
        cooldown = COOLDOWN
        lastPadPos = padPos
    }

    private fun tick(client: class_310) {
        val player = client.field_1724
        // With no player, or when method_7325 returns true, every field is cleared, dropping any
        // fade, lock or pending link selection.
        if (player == null || player.method_7325()) {
            resetAll()
            return
        }
        if (!player.field_3913.field_3904) jumpConsumed = false
        if (cooldown > 0) cooldown--

        val curPos = player.method_19538()
        // Always false on the first tick after a reset, because lastPos is null.
        val bigJump = lastPos?.method_1025(curPos)?.let { it > TELEPORT_JUMP_SQ } ?: false
        lastPos = curPos

        val pos = player.method_24515()
        val onPad = player.method_37908().method_8320(pos).method_26204() is TeleportPadBlock
        val padPos = if (onPad) pos.method_10062() else null

        // Destination lock: clear it once the player's footprint has been off the pad for LEAVE_TICKS ticks.
        if (destPad != null) {
            val d = destPad!!
            val box = player.method_5829()
            // Horizontal overlap test between the player's bounding box and the pad's unit square;
            // height is not checked.
            val onDest = box.field_1320 > d.method_10263() && box.field_1323 < d.method_10263() + 1 &&
                box.field_1324 > d.method_10260() && box.field_1321 < d.method_10260() + 1
            if (onDest) destOffTicks = 0 else destOffTicks++
            if (destOffTicks >= LEAVE_TICKS) destPad = null
        }

        // A large jump outside our own fade-out/black phases is treated as an arrival at the landing spot.
        val externalTeleport = bigJump && phase != Phase.OUT && phase != Phase.BLACK
        // A null padPos still sets the cooldown and clears the lock target.
        if (externalTeleport) onArrival(padPos)

        when (phase) {
            Phase.OUT -> {
                phaseTicks++
                if (phaseTicks >= FADE_OUT) {
                    // The request goes out only after the full 8-tick fade, once the screen is
                    // opaque.
                    pendingPad?.let { sendActivate(it) }
                    pendingPad = null
                    phase = Phase.BLACK
                    phaseTicks = 0
                }
            }
            Phase.BLACK -> {
                phaseTicks++
                val arrived = bigJump || padPos != triggerPad
                if (arrived || phaseTicks >= MAX_BLACK) {
                    phase = Phase.IN
                    phaseTicks = 0
                    triggerPad = null
                    // lastPadPos becomes the landing pad, so the entry check below sees nothing
                    // new this tick.
                    onArrival(padPos)
                }
            }
            Phase.IN -> {
                phaseTicks++
                if (phaseTicks >= FADE_IN) {
                    phase = Phase.IDLE
                    phaseTicks = 0
                }
            }
            Phase.IDLE -> Unit
        }

        // Entry needs all of these: no fade in progress, no external teleport this tick, an
        // expired cooldown, a pad entered this tick that is not the locked destination, and the
        // player on the ground.
        val frozen = phase == Phase.OUT || phase == Phase.BLACK
        if (!frozen && !externalTeleport && cooldown <= 0 && padPos != null &&
            padPos != lastPadPos && padPos != destPad && player.method_24828()
        ) startTeleport(client, padPos)

        // Stored after the trigger check so that the next tick compares against this one.
        lastPadPos = padPos
    }

    /**
     * Starts the fade-out and records the pad; the sound plays at the player's position only when
     * both the player and the world exist.
     */
    private fun startTeleport(client: class_310, padPos: class_2338) {
        if (phase == Phase.OUT || phase == Phase.BLACK) return
        phase = Phase.OUT
        phaseTicks = 0
        pendingPad = padPos
        triggerPad = padPos
        val player = client.field_1724 ?: return
        client.field_1687?.method_8486(
            player.method_23317(), player.method_23318(), player.method_23321(),
            class_3417.field_14879, class_3419.field_15245, 0.7F, 1.0F, false
        )
    }

    private fun sendActivate(padPos: class_2338) {
        // If the channel is unavailable nothing is sent, and BLACK then ends after MAX_BLACK
        // ticks.
        if (ClientPlayNetworking.canSend(TeleportPadActivatePayload.TYPE)) {
            ClientPlayNetworking.send(TeleportPadActivatePayload(padPos))
        }
    }

    /** While fading out or black, drops the local player's horizontal motion and keeps only the vertical part. */
    fun applyMovementLock(entity: class_1309, travelVector: class_243): class_243? {
        // Returns null outside OUT and BLACK, or for any entity other than the local player;
        // otherwise it zeroes X and Z of both the stored velocity and the returned travel vector.
        if (phase != Phase.OUT && phase != Phase.BLACK) return null
        if (entity != class_310.method_1551().field_1724) return null
        val p = entity as class_746
        val v = p.method_18798()
        p.method_18800(0.0, v.field_1351, 0.0)
        return class_243(0.0, travelVector.field_1351, 0.0)
    }

    /** Returns true to suppress the jump while on a pad or mid-teleport. A jump on a pad starts a
     *  teleport once per press, unless the cooldown or the destination lock is active. */
    fun onJumpFromGround(entity: class_1309): Boolean {
        val player = class_310.method_1551().field_1724 ?: return false
        if (entity != player) return false
        // Every jump is suppressed while a fade is in progress.
        if (phase == Phase.OUT || phase == Phase.BLACK) return true

        val pos = player.method_24515()
        if (player.method_37908().method_8320(pos).method_26204() !is TeleportPadBlock) return false
        val padPos = pos.method_10062()

        // Still returns true on a pad when the cooldown, a held jump or the lock blocks a new
        // teleport, so the jump stays suppressed.
        if (cooldown <= 0 && !jumpConsumed && padPos != destPad) {
            jumpConsumed = true
            startTeleport(class_310.method_1551(), padPos)
        }
        return true
    }

    private fun renderFade(graphics: class_332, tickCounter: class_9779) {
        if (phase == Phase.IDLE) return
        // The partial tick smooths the fade between ticks: in OUT, phaseTicks 4 with partial 0.5
        // gives 4.5 / 8 = 0.5625.
        val partial = tickCounter.method_60637(false)
        val alpha = when (phase) {
            Phase.OUT -> (phaseTicks + partial) / FADE_OUT
            Phase.BLACK -> 1f
            Phase.IN -> 1f - (phaseTicks + partial) / FADE_IN
            Phase.IDLE -> 0f
        }.coerceIn(0f, 1f)
        if (alpha <= 0f) return

        // 0.5625 * 255 truncates to 143; shifted into the top byte with zero RGB, it gives a
        // translucent black fill over the whole scaled window.
        val a = (alpha * 255f).toInt().coerceIn(0, 255)
        val window = class_310.method_1551().method_22683()
        graphics.method_25294(0, 0, window.method_4486(), window.method_4502(), a shl 24)
    }

    /**
     * Returns false unless the main hand is used, method_21823 is true and the clicked block is a
     * pad; every branch that handles a pad returns true.
     */
    fun handleSneakInteract(player: class_1657, hand: class_1268, hitResult: class_3965): Boolean {
        if (hand != class_1268.field_5808 || !player.method_21823()) return false
        val pos = hitResult.method_17777()
        if (player.method_37908().method_8320(pos).method_26204() !is TeleportPadBlock) return false

        val source = selectedPad
        if (source == null) {
            selectedPad = pos.method_10062()
            message(player, "Teleport source set — shift-right-click the destination pad.")
        } else if (source == pos) {
            selectedPad = null
            message(player, "Teleport linking cancelled.")
        } else {
            // Sends the source and destination pair; the selection is cleared even when the
            // channel is unavailable.
            if (ClientPlayNetworking.canSend(SetTeleportPadDestPayload.TYPE)) {
                ClientPlayNetworking.send(SetTeleportPadDestPayload(source, pos.method_10062()))
            }
            selectedPad = null
        }
        return true
    }

    private fun message(player: class_1657, text: String) =
        player.method_7353(class_2561.method_43470(text), true)
}

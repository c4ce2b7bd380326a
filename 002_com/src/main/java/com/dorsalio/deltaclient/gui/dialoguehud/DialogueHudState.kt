package com.dorsalio.deltaclient.gui.dialoguehud

import com.cobblemon.mod.common.CobblemonSounds
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.gui.voltorbflip.VoltorbFlipScreen
import com.dorsalio.deltaclient.network.dialogue.DialogueAdvancePacket
import com.dorsalio.deltaclient.network.dialogue.DialogueStatePacket
import com.dorsalio.deltaclient.palkia.CyrusCutscene
import kotlin.random.Random
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_3414
import net.minecraft.class_408

/**
 * Client mirror of the server-side dialogue session, fed by [updateState].
 * Owns the two input-gated timers of the dialogue box:
 *
 *  - a *typewriter* that reveals the page a few glyphs per step with a
 *    "gibber" blip, and
 *  - an *advance request* that asks the server for the next page.
 */
object DialogueHudState {

    private const val GIBBER_INTERVAL_MS = 100L
    private const val GIBBER_STEP = 4
    private const val GIBBER_MIN_PITCH = 0.9f
    private const val GIBBER_MAX_PITCH = 1.1f
    private const val ADVANCE_RESEND_MS = 1000L

    // ── Mirrored state ──────────────────────────────────────────────────────

    var active: Boolean = false
        private set
    var sessionId: Int = 0
        private set
    var speakerName: class_2561 = class_2561.method_43473()
        private set
    var entityId: Int = -1
        private set
    var text: class_2561 = class_2561.method_43473()
        private set
    var pageIndex: Int = 0
        private set
    var pageCount: Int = 0
        private set

    /** Glyphs of the current page revealed so far (typewriter position). */
    var revealedGlyphs: Int = 0
        private set

    /** True once the whole page is revealed and awaiting the advance. */
    var typingDone: Boolean = false
        private set

    /**
     * Total glyphs in the current page, or -1 while unknown; the typewriter then
     * falls back to the length of [text]'s plain string. Reset on every page
     * change and on clear.
     */
    var totalGlyphs: Int = -1

    /**
     * Transient textured-portrait render override. Reset to null on [clear].
     */
    var portraitOverride: PortraitOverride? = null

    // ── Internal timing ─────────────────────────────────────────────────────

    private var lastGibberAt: Long = 0L
    private var advanceSentAt: Long = 0L

    // ── State intake ────────────────────────────────────────────────────────

    fun updateState(packet: DialogueStatePacket) {
        // An inactive packet ends the session outright, wiping every mirrored field and the
        // portrait override.
        if (!packet.active) {
            clear()
            return
        }
        // Re-deliveries for the same page must NOT reset the typewriter; they
        // only re-arm the advance request.
        if (active && packet.sessionId == sessionId && packet.pageIndex == pageIndex) {
            // Clearing the send stamp lets the player ask again at once, because the server
            // answered with the same page.
            advanceSentAt = 0L
            return
        }
        active = true
        sessionId = packet.sessionId
        speakerName = packet.speakerName
        entityId = packet.entityId
        text = packet.text
        pageIndex = packet.pageIndex
        pageCount = packet.pageCount
        revealedGlyphs = 0
        typingDone = false
        totalGlyphs = -1
        // Starting the gibber clock now delays the first reveal step by one interval, so a new
        // page does not blip on the same frame it arrives.
        lastGibberAt = System.currentTimeMillis()
        advanceSentAt = 0L
    }

    // ── Per-frame tick ──────────────────────────────────────────────────────

    /**
     * Advances the typewriter. Paused while the HUD is hidden (unless the Cyrus
     * cutscene is running) and while any screen other than chat, Voltorb Flip
     * or the battle GUI is open.
     */
    fun tick() {
        if (!active || typingDone) return
        val mc = class_310.method_1551()
        // The hidden-HUD option pauses typing, except while the cutscene runs, which keeps it
        // going behind a hidden HUD.
        if (mc.field_1690.field_1842 && !CyrusCutscene.isActive()) return
        val screen = mc.field_1755
        if (screen != null &&
            screen !is class_408 &&
            screen !is VoltorbFlipScreen &&
            screen !is BattleGUI
        ) return

        val target = typewriterTarget()
        // An empty page has nothing to reveal, so it is marked done without playing a blip.
        if (target <= 0) { typingDone = true; return }

        val now = System.currentTimeMillis()
        if (now - lastGibberAt < GIBBER_INTERVAL_MS) return
        lastGibberAt = now
        playGibber()

        // Each step reveals four glyphs every 100 ms, so a 40-glyph page takes ten steps, about
        // one second.
        revealedGlyphs += GIBBER_STEP
        if (revealedGlyphs >= target) {
            revealedGlyphs = target
            typingDone = true
        }
    }

    // ── Intent (client → server) ────────────────────────────────────────────

    /**
     * Player pressed advance. While typing: snap the page to fully revealed and
     * play a click. Once revealed: debounce and ask the server for the
     * next page (fire-and-record — state returns via [updateState]).
     */
    fun onAdvancePressed() {
        if (!active) return
        if (!typingDone) {
            // Skip the typewriter — show the whole page now.
            revealedGlyphs = typewriterTarget()
            typingDone = true
            playUi(CobblemonSounds.GUI_CLICK, 1.0f, 0.7f)
            return
        }
        val now = System.currentTimeMillis()
        // An advance already sent within the last second is dropped; zero means none is pending,
        // so the first press after a new page always sends.
        if (advanceSentAt != 0L && now - advanceSentAt < ADVANCE_RESEND_MS) return
        advanceSentAt = now
        playUi(CobblemonSounds.GUI_CLICK, 1.0f, 0.7f)
        // Sending is skipped when the server has no receiver for this channel; the click still
        // plays and the stamp is still set.
        if (ClientPlayNetworking.canSend(DialogueAdvancePacket.ID)) {
            ClientPlayNetworking.send(DialogueAdvancePacket(sessionId))
        }
    }

    fun clear() {
        active = false
        sessionId = 0
        speakerName = class_2561.method_43473()
        entityId = -1
        text = class_2561.method_43473()
        pageIndex = 0
        pageCount = 0
        revealedGlyphs = 0
        typingDone = false
        totalGlyphs = -1
        advanceSentAt = 0L
        portraitOverride = null
    }

    // ── Helpers ─────────────────────────────────────────────────────────────

    private fun typewriterTarget(): Int = if (totalGlyphs >= 0) totalGlyphs else text.string.length

    /** Represents a transient override for rendering the portrait in the current frame. */
    class PortraitOverride(
        val texture: class_2960,
        val u: Float,
        val v: Float,
        val uWidth: Int,
        val vHeight: Int,
        val textureWidth: Int,
        val textureHeight: Int,
    )

    private fun playGibber() {
        val plain = text.string
        if (plain.isEmpty()) return
        /**
         * The index is clamped because revealedGlyphs can reach the text length, or exceed it when
         * totalGlyphs is larger.
         */
        val ch = plain[revealedGlyphs.coerceIn(0, plain.length - 1)]
        // Pitch derived from the current char's code, kept within 0.9–1.1.
        val pitchRange = 20.0f
        /**
         * For code 65, 65 % 20 = 5, giving (5 + 90) / 100 = 0.95; codes stay non-negative, so
         * pitch spans 0.90 to 1.09.
         */
        val pitch = (ch.hashCode() % pitchRange + 90.0f) / 100
        playUi(
            CobblemonSounds.NPC_GIBBER_GENERIC,
            pitch,
            Random.nextDouble(0.9, 1.0).toFloat(),
        )
    }

    private fun playUi(sound: class_3414, pitch: Float, volume: Float) {
        // Catching Throwable also covers a sound manager that is not yet ready.
        try {
            class_310.method_1551().method_1483().method_4873(
                class_1109.method_4757(sound, pitch, volume)
            )
        } catch (_: Throwable) {
            // Audio is cosmetic; never let a missing sound break the HUD.
        }
    }
}

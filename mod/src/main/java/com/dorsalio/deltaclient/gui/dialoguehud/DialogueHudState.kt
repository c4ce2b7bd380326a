/*
 * Holds the client copy of one server-driven dialogue. State packets reset the page and
 * typewriter, while portrait, choice, open-picker and focus packets apply only when their session
 * and page match. tick() is polled to open pending pickers and to reveal glyphs in fixed steps,
 * playing a blip each time. onAdvancePressed() either finishes the reveal, opens the choice screen
 * or asks for the next page. Choices and picker flags belong to the current page, so a new page or
 * clear() wipes them, and outgoing advance and choose packets are each throttled by their own
 * timestamp.
 */
package com.dorsalio.deltaclient.gui.dialoguehud

import com.cobblemon.mod.common.CobblemonSounds
import com.cobblemon.mod.common.client.gui.dialogue.ArtificialRenderableFace
import com.dorsalio.deltaclient.gui.adventure.testmenu.TestMenuNet
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.gui.daycare.DaycareTutorialClient
import com.dorsalio.deltaclient.gui.shop.UltraShopScreen
import com.dorsalio.deltaclient.gui.tutorial.AreaZeroTutorialClient
import com.dorsalio.deltaclient.gui.voltorbflip.VoltorbFlipScreen
import com.dorsalio.deltaclient.network.dialogue.DialogueAdvancePacket
import com.dorsalio.deltaclient.network.dialogue.DialogueChoicesPacket
import com.dorsalio.deltaclient.network.dialogue.DialogueChoosePacket
import com.dorsalio.deltaclient.network.dialogue.DialogueFocusPickerPacket
import com.dorsalio.deltaclient.network.dialogue.DialogueNpcPortraitPacket
import com.dorsalio.deltaclient.network.dialogue.DialogueOpenPickerPacket
import com.dorsalio.deltaclient.network.dialogue.DialogueStatePacket
import com.dorsalio.deltaclient.palkia.CyrusCutscene
import com.dorsalio.deltaclient.palkia.RogueFinaleCutscene

import kotlin.random.Random

import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_3414
import net.minecraft.class_408

/**
 * The client-side state backing the cinematic dialogue HUD. Updated from [DialogueStatePacket].
 *
 * When the local player presses the dialogue-advance key during an open dialogue,
 * [onAdvancePressed] skips the typewriter to the full text (if still typing) or requests the next
 * page from the server (if already fully revealed). The typewriter never clears the screen; it
 * simply drives how many glyphs are visible.
 */
object DialogueHudState {
    /**
     * False until the first active state packet; almost every entry point returns early while it
     * is false.
     */
    var active: Boolean = false
        private set
    var sessionId: Int = 0
        private set
    var speakerName: class_2561 = class_2561.method_43473()
        private set
    /**
     * -1 means no entity, both at startup and after clear().
     */
    var entityId: Int = -1
        private set

    /** Portrait of the NPC being talked to; it arrives separately from the dialogue state. */
    internal var npcPortrait: ArtificialRenderableFace? = null
        private set
    var text: class_2561 = class_2561.method_43473()
        private set
    var pageIndex: Int = 0
        private set
    var pageCount: Int = 0
        private set
    /**
     * Grows by GIBBER_STEP per timed step and is capped at typewriterTarget(); skipping jumps it
     * straight to that target.
     */
    var revealedGlyphs: Int = 0
        private set
    /**
     * Set when the reveal reaches its target or is skipped; choosing and opening the choice screen
     * both require it.
     */
    var typingDone: Boolean = false
        private set

    /** Glyph count the typewriter reveals up to; -1 means the full length of [text]. */
    var totalGlyphs: Int = -1

    /** Optional art override for tutorial-only speakers that the server does not create an entity for. */
    var portraitOverride: PortraitOverride? = null

    /** The current choice page's options, as the server sent them. Empty when this is still a text-only page. */
    var choices: List<DialogueChoicesPacket.Option> = emptyList()
        private set

    /** Whether the server reported THIS player as the choice page's chooser (vs. merely shown it). */
    var choicesCanChoose: Boolean = false
        private set

    /** Status line shown when the choices are visible but not usable: e.g. who is choosing. */
    var choicesWaitingText: class_2561 = class_2561.method_43473()
        private set

    /** Whether the current choice picker was opened at the server's request rather than by the player. */
    internal var automaticPicker: Boolean = false
        private set

    /**
     * The session whose automatic picker was cancelled. State updates for it are ignored until the
     * server starts a different session.
     */
    private var dismissedSessionId: Int? = null
    /**
     * Keeps a server focus request until showFocusedPicker can open the screen; only clear()
     * resets it, and a new page simply stops matching the old key.
     */
    private val focus = DialogueFocusTracker()

    /** Whether the current options screen was opened by a server focus request. */
    internal var focusedPicker: Boolean = false
        private set

    /** Last epoch-millis a gibber blip played; throttles typewriter audio to avoid overlap. */
    private var lastGibberAt = 0L
    /**
     * At 100 ms per step of 4 glyphs, a 40-character page takes about one second to reveal.
     */
    private const val GIBBER_INTERVAL_MS = 100L
    private const val GIBBER_STEP = 4
    private const val GIBBER_MIN_PITCH = 0.9f
    private const val GIBBER_MAX_PITCH = 1.1f

    /**
     * Minimum spacing between client-initiated advances. A second page press must wait for the
     * server's response; rapid repeats stay silent.
     */
    private const val ADVANCE_RESEND_MS = 1_000L
    /**
     * Zero means no advance is waiting; updateState resets it so the next page can be requested at
     * once.
     */
    private var advanceSentAt = 0L
    /**
     * Zero means no pick is waiting; updateChoices and clearChoices reset it so a fresh prompt is
     * never blocked by an older click.
     */
    private var chooseSentAt = 0L

    /** Whether the current server page carries an N-way choice prompt. */
    val hasChoices: Boolean
        get() = active && choices.isNotEmpty()

    /**
     * The choices can be opened in their own screen when this player is the chooser, or when there
     * are more than three answers to show.
     */
    internal val canInspectChoices: Boolean
        get() = hasChoices && (choicesCanChoose || choices.size > 3)

    /** Applies a dialogue-state update from the server. */
    fun updateState(packet: DialogueStatePacket) {
        // An inactive packet ends the dialogue through clear(), which also forgets any dismissed
        // session.
        if (!packet.active) return clear()
        // Packets for the cancelled session are dropped; the first packet from another session
        // lifts the block and is then applied normally.
        dismissedSessionId?.let {
            if (packet.sessionId == it) return
            dismissedSessionId = null
        }
        // If it's the same page we're already showing, ignore it so the typewriter doesn't reset
        // and start again.
        if (active && packet.sessionId == sessionId && packet.pageIndex == pageIndex) {
            // A same-page state is usually a replay/resend. Clear the advance guard, but let the
            // existing typewriter value stand instead of resetting from another copy of the same text.
            advanceSentAt = 0L
            // Returning here also keeps the current choices and picker flags for this page.
            return
        }
        // A new NPC's dialogue must not show the previous speaker's 3D portrait: the speaker details
        // below arrive in this same packet, but the portrait entry follows separately.
        if (packet.sessionId != sessionId) npcPortrait = null
        active = true
        sessionId = packet.sessionId
        speakerName = packet.speakerName
        entityId = packet.entityId
        text = packet.text
        pageIndex = packet.pageIndex
        pageCount = packet.pageCount
        // Each new page restarts the reveal from zero and drops any glyph-count override set for
        // the previous page.
        revealedGlyphs = 0
        typingDone = false
        totalGlyphs = -1
        // Starting the blip clock now delays the first reveal step by GIBBER_INTERVAL_MS.
        lastGibberAt = System.currentTimeMillis()
        advanceSentAt = 0L
        // The choices belong to the previous page; never let its options survive into this one.
        clearChoices()
    }

    /** Applies the interacted NPC's rendering payload. Ignored unless it matches the current session. */
    fun updateNpcPortrait(packet: DialogueNpcPortraitPacket) {
        if (!active || packet.sessionId != sessionId) return
        val current = npcPortrait
        // An identical identifier and aspects keep the existing face instead of building a new
        // one.
        if (current?.identifier == packet.identifier && current.aspects == packet.aspects) return
        npcPortrait = ArtificialRenderableFace("npc", packet.identifier, packet.aspects, true)
    }

    /** Applies the choice prompt for the current dialogue page. */
    fun updateChoices(packet: DialogueChoicesPacket) {
        // Choices for any other page are dropped, so the matching state packet must have been
        // applied first.
        if (!active || packet.sessionId != sessionId || packet.pageIndex != pageIndex) return
        choices = packet.options
        choicesCanChoose = packet.canChoose
        choicesWaitingText = packet.waitingText
        chooseSentAt = 0L
    }

    /** Opens the current page's choice picker without waiting for the player to ask for it. */
    fun openPickerAutomatically(packet: DialogueOpenPickerPacket) {
        // Only the chooser gets an automatic picker, and only after the choices packet has
        // arrived.
        if (!hasChoices || !choicesCanChoose || packet.sessionId != sessionId || packet.pageIndex != pageIndex) return
        automaticPicker = true
        // If the picker cannot open yet, automaticPicker stays set and tick() retries through
        // showAutomaticPicker.
        showAutomaticPicker()
    }

    private fun showAutomaticPicker() {
        // Re-checked on every call because tick() invokes this each tick while the dialogue is
        // active.
        if (!automaticPicker || !canInspectChoices || !choicesCanChoose) return
        val mc = class_310.method_1551()
        // An open host screen, a non-null method_18506() or a null field_1724 defers the picker to
        // a later tick.
        if (mc.field_1755 != null || mc.method_18506() != null || mc.field_1724 == null) return
        // Reveal the whole page so the picker can open right away.
        revealedGlyphs = typewriterTarget()
        typingDone = true
        openChoiceScreen()
    }

    /** Opens the current options screen once the typewriter has finished. */
    fun focusPicker(packet: DialogueFocusPickerPacket) {
        if (!active || packet.sessionId != sessionId || packet.pageIndex != pageIndex) return
        // Recorded even if the screen cannot open yet, so tick() keeps retrying until it does.
        focus.request(packet.sessionId, packet.pageIndex)
        showFocusedPicker()
    }

    private fun showFocusedPicker() {
        // Nothing happens unless a focus request for exactly this session and page is waiting.
        if (!focus.pending(sessionId, pageIndex)) return
        // Waits for the page to be fully revealed; tick() retries until then.
        if (!hasChoices || !choicesCanChoose || !typingDone) return
        val mc = class_310.method_1551()
        if (mc.field_1755 != null || mc.method_18506() != null || mc.field_1724 == null) return
        openChoiceScreen()
        // This flag lets DialogueInputPriority pass number and Enter presses through to the
        // picker.
        if (mc.field_1755 is DialogueChoiceScreen) focusedPicker = true
    }

    /** Cancels the automatic picker and tells the server that no option was chosen. */
    internal fun cancelAutomaticPicker(expectedSessionId: Int, expectedPageIndex: Int) {
        // Calls for another session or page, or while no automatic picker is open, do nothing.
        if (!active || !automaticPicker || sessionId != expectedSessionId || pageIndex != expectedPageIndex) return
        if (TestMenuNet.canSend(DialogueChoosePacket.ID, false)) {
            // Index -1 is the no-choice answer; if sending is unavailable, the local dialogue is
            // still cleared.
            TestMenuNet.send(DialogueChoosePacket(sessionId, pageIndex, -1))
        }
        // clear() resets dismissedSessionId, so the dismissal must be recorded after this call,
        // not before.
        clear()
        // Do not reopen this cancelled picker before the server advances to a different session.
        dismissedSessionId = expectedSessionId
    }

    /** The local player picked [index] on the open choice screen; relays it to the server. */
    fun choose(index: Int): Boolean {
        // Rejects non-choosers, a page still typing and out-of-range indices; false tells the
        // caller nothing was sent.
        if (!hasChoices || !choicesCanChoose || !typingDone || index !in choices.indices) return false
        val now = System.currentTimeMillis()
        // A second pick within one second of the last one is refused.
        if (chooseSentAt != 0L && now - chooseSentAt < 1_000L) return false
        chooseSentAt = now
        // The click sound plays even when the packet cannot be sent.
        playUi(CobblemonSounds.GUI_CLICK, 1.0f, 0.85f)
        if (TestMenuNet.canSend(DialogueChoosePacket.ID, false)) {
            TestMenuNet.send(DialogueChoosePacket(sessionId, pageIndex, index))
        }
        return true
    }

    /** Opens the choice screen on top of the current screen. */
    fun openChoiceScreen() {
        if (!canInspectChoices || !typingDone) return
        val mc = class_310.method_1551()
        if (mc.field_1724 == null) return
        // Never stacks a second choice screen on top of an existing one.
        if (mc.field_1755 is DialogueChoiceScreen) return
        playUi(CobblemonSounds.GUI_CLICK, 1.0f, 0.7f)
        // The screen shown before it is passed to the choice screen's constructor.
        mc.method_1507(DialogueChoiceScreen(mc.field_1755))
        // Marks the focus request as satisfied, so showFocusedPicker stops retrying for this page.
        focus.opened(sessionId, pageIndex)
    }

    /** Forgets the choice page and the picker flags tied to it. */
    private fun clearChoices() {
        choices = emptyList()
        choicesCanChoose = false
        choicesWaitingText = class_2561.method_43473()
        // Picker flags go with the options, so input routing on a new page starts without picker
        // handling.
        automaticPicker = false
        focusedPicker = false
        chooseSentAt = 0L
    }

    /**
     * Opens pending pickers and advances the typewriter. Screens that host dialogue keep it running;
     * a hidden HUD outside cutscenes and other modal screens pause it.
     */
    fun tick() {
        if (!active) return

        // Both picker helpers run before the typing check: the automatic one finishes the reveal
        // itself, and the focused one waits for typingDone.
        showAutomaticPicker()
        showFocusedPicker()

        if (typingDone) return

        val mc = class_310.method_1551()
        val hostScreen = mc.field_1755
        // Tutorial and shop screens that draw the dialogue themselves keep the typewriter running
        // while they are open.
        val hostsDialogue = AreaZeroTutorialClient.hostsDialogue(hostScreen)
            || DaycareTutorialClient.hostsDialogue(hostScreen)
            || (hostScreen as? UltraShopScreen)?.showsTutorialDialogue() == true
        if (!hostsDialogue) {
            // While guiHidden holds, the reveal pauses unless either cutscene is active.
            val guiHidden = mc.field_1690.field_1842 && !CyrusCutscene.isActive() && !RogueFinaleCutscene.isActive()
            if (guiHidden) return
            // Uncoordinated modals, such as Esc and other menus, pause the typewriter without
            // ending the dialogue.
            if (
                hostScreen != null
                && hostScreen !is class_408
                && hostScreen !is VoltorbFlipScreen
                && hostScreen !is BattleGUI
                && hostScreen !is DialogueChoiceScreen
            ) return
        }

        val total = typewriterTarget()
        // An empty page, or totalGlyphs set to 0, finishes at once without a blip.
        if (total <= 0) {
            typingDone = true
            return
        }
        // Advance only by the current text-speed budget. Applying the whole page here would turn a
        // frame delay into a typewriter jump and bypass the requested blip spacing.
        val now = System.currentTimeMillis()
        // A tick less than 100 ms after the last step adds nothing; the step waits for a later
        // tick.
        if (now - lastGibberAt < GIBBER_INTERVAL_MS) return
        lastGibberAt = now
        playGibber()
        // For example, a 10-glyph page shows 4, then 8, then clamps to 10 and finishes on the
        // third step.
        revealedGlyphs += GIBBER_STEP
        if (revealedGlyphs >= total) {
            revealedGlyphs = total
            typingDone = true
        }
    }

    // ----- interaction -----

    /** Called when the local player presses the dialogue-advance key during an open dialogue. */
    fun onAdvancePressed() {
        if (!active) return
        if (!typingDone) {
            // First press: skip the typewriter and show the full page.
            revealedGlyphs = typewriterTarget()
            typingDone = true
            playUi(CobblemonSounds.GUI_CLICK, 1f, 0.7f)
        } else if (hasChoices) {
            // A choice page has no "next page" to flip to: the prompt stands until one of the
            // options is picked.
            openChoiceScreen()
        } else {
            // Fully-revealed plain page: ask for the next one.
            val now = System.currentTimeMillis()
            // A press within one second of the last request is silent and sends nothing;
            // updateState clears the guard once the next page arrives.
            if (advanceSentAt != 0L && now - advanceSentAt < ADVANCE_RESEND_MS) return
            advanceSentAt = now
            playUi(CobblemonSounds.GUI_CLICK, 1f, 0.7f)
            // The timestamp and click are applied even when sending is unavailable.
            if (!TestMenuNet.canSend(DialogueAdvancePacket.ID, false)) return
            TestMenuNet.send(DialogueAdvancePacket(sessionId))
        }
    }

    /**
     * Resets every field to its startup value, including the dismissed session, the focus request
     * and the choice page.
     */
    fun clear() {
        active = false
        sessionId = 0
        dismissedSessionId = null
        speakerName = class_2561.method_43473()
        entityId = -1
        npcPortrait = null
        text = class_2561.method_43473()
        pageIndex = 0
        pageCount = 0
        revealedGlyphs = 0
        typingDone = false
        totalGlyphs = -1
        advanceSentAt = 0L
        portraitOverride = null
        focus.clear()
        clearChoices()
    }

    /**
     * A non-negative totalGlyphs overrides the length; otherwise the full string length is the
     * target.
     */
    private fun typewriterTarget(): Int =
        if (totalGlyphs >= 0) totalGlyphs else text.string.length

    /**
     * Blips gibberish synced to the typewriter reveal using Cobblemon's `NPC_GIBBER_GENERIC` sound;
     * pitch is derived from the revealed character so the timbre varies with the text, and volume is
     * jittered slightly so it doesn't sound machine-gunned.
     */
    private fun playGibber() {
        val str = text.string
        if (str.isEmpty()) return
        // Uses the character at the current reveal position, clamped so a count past the end uses
        // the last character.
        val gibberChar = str[revealedGlyphs.coerceIn(0, str.length - 1)]
        val pitchRange = 20f
        // A Char hashes to its code, so 'A' (65) gives 65 % 20 + 90 = 95, or 0.95; the result
        // always lies between 0.90 and 1.09.
        val pitch = (gibberChar.hashCode() % pitchRange + 90f) / 100
        // The upper bound is exclusive, so the value falls in [0.9, 1.0).
        val volume = Random.nextDouble(0.9, 1.0).toFloat()
        playUi(CobblemonSounds.NPC_GIBBER_GENERIC, pitch, volume)
    }

    /** Plays a UI sound client-side. Wrapped in `runCatching` so a failure is a no-op instead of an exception. */
    private fun playUi(sound: class_3414, pitch: Float, volume: Float) {
        runCatching {
            class_310.method_1551().method_1483()
                .method_4873(class_1109.method_4757(sound, pitch, volume))
        }
    }

    /** Sub-rectangle of [texture] to clip (in texture pixels). */
    class PortraitOverride(
        val texture: class_2960,
        val u: Float,
        val v: Float,
        val uWidth: Int,
        val vHeight: Int,
        val textureWidth: Int,
        val textureHeight: Int,
    )
}

package com.dorsalio.deltaclient.gui.relichud

import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.network.relicpuzzle.RelicEventPacket
import com.dorsalio.deltaclient.network.relicpuzzle.RelicEventType
import com.dorsalio.deltaclient.network.relicpuzzle.RelicHudStatePacket
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random
import net.minecraft.class_1041
import net.minecraft.class_1109
import net.minecraft.class_310
import net.minecraft.class_3414
import net.minecraft.class_3417
import net.minecraft.class_408
import net.minecraft.class_437

/**
 * Overlay state for the live Relic Run, plus the event banner. Run state comes from
 * server state packets; events come from server event packets.
 *
 * Between state packets the HUD clocks animate locally, extrapolating from the last
 * server number; small drift is absorbed instead of snapping.
 *
 * The server owns state and events; this file owns cosmetic presentation (banner
 * queue, particles, vignette, sound cues). Counters bumped on events are re-anchored
 * by the next state packet.
 */
object RelicHudState {
    // ── Server-authoritative run state ───────────────────────────────────────────

    var active: Boolean = false
        private set

    var floor = 0
        private set

    var maxFloors = 0
        private set

    var floorName = ""
        private set

    var timeLimitSeconds = 0
        private set

    var pulseIntervalSeconds = 0
        private set

    var sinks = 0
        private set

    var lootCollected = 0
        private set

    var lootTotal = 0
        private set

    // Clock anchors: "remaining" was true at syncedAt; progress since is extrapolated so
    // the HUD ticks per frame while packets stay the only source of the number.
    private var remainingBaseMillis = 0L
    private var remainingSyncedAtMillis = 0L
    private var pulseBaseMillis = 0L
    private var pulseSyncedAtMillis = 0L

    // ── Event presentation ───────────────────────────────────────────────────────

    /** End time (millis) of the sinks-counter flash that follows a sink. */
    var sinksFlashUntilMillis = 0L
        private set

    /** End time (millis) of the brief pulse flash every PULSE event triggers. */
    var pulseFlashUntilMillis = 0L
        private set

    /** The banner currently animating, or null. */
    var banner: Banner? = null
        private set

    private val bannerQueue = ArrayDeque<Banner>()

    /** Full-screen vignette tint (0xRRGGBB) and its starting alpha 0..1 — fades over [VIGNETTE_FADE_MILLIS]. */
    var vignetteColor = 0
        private set

    private var vignetteMaxAlpha = 0f

    private var vignetteStartMillis = 0L

    // ── Celebration particles (spawned on VICTORY) ───────────────────────────────

    private val particleList = ArrayList<Particle>()

    val particles: List<Particle>
        get() = particleList

    // ── Panel position + hitbox (drag support) ───────────────────────────────────

    /** Null = default position; otherwise wherever the panel was dragged. */
    var panelX: Int? = null

    var panelY: Int? = null

    /** Last rendered panel rectangle, used for the drag hit-test. */
    var panelRectX = 0
        private set
    var panelRectY = 0
        private set
    var panelRectW = 0
        private set
    var panelRectH = 0
        private set

    fun setPanelRect(x: Int, y: Int, width: Int, height: Int) {
        panelRectX = x
        panelRectY = y
        panelRectW = width
        panelRectH = height
    }

    fun isInPanel(mouseX: Int, mouseY: Int): Boolean {
        val w = panelRectW
        // A zero width means no panel has been rendered yet. An inactive run never captures the
        // mouse, even if a rectangle from an earlier run remains.
        if (!active || w <= 0) return false
        // The bounds are half-open: the right and bottom edges lie outside the panel.
        return mouseX >= panelRectX && mouseX < panelRectX + w &&
            mouseY >= panelRectY && mouseY < panelRectY + panelRectH
    }

    // ── Presentation timing constants ────────────────────────────────────────────

    const val BANNER_TOTAL_TICKS = 70

    const val BANNER_IN_TICKS = 8f

    const val BANNER_FADE_TICKS = 12f

    private const val BANNER_QUEUE_CAP = 4 // Non-critical banners arriving at a full queue are dropped.

    private const val BANNER_FAST_FORWARD_AGE = 58 // A shown critical banner is advanced to this age when another critical arrives.

    private const val MILLIS_PER_TICK = 50L

    const val SINKS_FLASH_MILLIS = 750L

    const val PULSE_FLASH_MILLIS = 600L

    const val VIGNETTE_FADE_MILLIS = 1250L

    /** Resync packets re-anchor the clock, but a server value at most this far below the
      * displayed one is treated as jitter and only closed gradually, so the displayed
      * clock never jumps backward for small deltas. */
    private const val COUNTDOWN_DRIFT_WINDOW_MILLIS = 2000L

    // ── Accents ──────────────────────────────────────────────────────────────────

    private const val ACCENT = 0xE8B84B

    private const val SAND_VIGNETTE = 0xA9743B

    /** Displayed (extrapolated) countdown remaining, never below 0. */
    fun displayedRemainingMillis(now: Long = System.currentTimeMillis()): Long {
        if (!active) return 0L
        return (remainingBaseMillis - (now - remainingSyncedAtMillis)).coerceAtLeast(0L)
    }

    /** Displayed (extrapolated) pulse countdown remaining. */
    fun displayedPulseRemainingMillis(now: Long = System.currentTimeMillis()): Long {
        if (!active) return 0L
        return (pulseBaseMillis - (now - pulseSyncedAtMillis)).coerceAtLeast(0L)
    }

    /** Pulse-charge-bar fill fraction, 0 (just fired) to 1 (about to fire). */
    fun pulseChargeFraction(now: Long = System.currentTimeMillis()): Float {
        if (!active || pulseIntervalSeconds <= 0) return 0f
        val total = pulseIntervalSeconds * 1000f
        // Example: an interval of 20 s with 5000 ms remaining gives 0.75. The clamp guards against
        // a remaining time that is still above the interval after a resync.
        return (1f - displayedPulseRemainingMillis(now) / total).coerceIn(0f, 1f)
    }

    /** Current vignette alpha (0..1 envelope); 0 once the fade completes. */
    fun vignetteAlpha(now: Long = System.currentTimeMillis()): Float {
        if (vignetteMaxAlpha <= 0f) return 0f
        val age = now - vignetteStartMillis
        if (age >= VIGNETTE_FADE_MILLIS) return 0f
        // The fade is linear from maxAlpha down to 0 over 1250 ms. For 0.4, an age of 625 ms gives
        // 0.2.
        return vignetteMaxAlpha * (1f - age.toFloat() / VIGNETTE_FADE_MILLIS)
    }

    // ── Packet application ───────────────────────────────────────────────────────

    /** Apply a state packet — a full snapshot of server state. */
    fun updateState(packet: RelicHudStatePacket) {
        // An inactive snapshot clears run state only. Banners, queue, particles and vignette keep
        // playing out, so a defeat banner survives the run ending.
        if (!packet.active) {
            clearRunState()
            return
        }

        val now = System.currentTimeMillis()
        val wasActive = active

        // A sink landing: flash the counter when it grew since the last snapshot.
        if (wasActive && packet.sinks > sinks) sinksFlashUntilMillis = now + SINKS_FLASH_MILLIS

        // Countdown resync: the extrapolated clock absorbs small drift instead of
        // snapping on every packet.
        val serverRemaining = packet.timeRemainingSeconds.coerceAtLeast(0) * 1000L
        val displayedRemaining = displayedRemainingMillis(now)
        // Server value at or below the displayed one: at most 2000 ms lower is jitter and only a
        // quarter of the gap is closed. Example: displayed 30000, server 29000 gives 29750. A
        // larger drop is taken as is.
        remainingBaseMillis = if (wasActive && serverRemaining <= displayedRemaining) {
            val drift = displayedRemaining - serverRemaining
            if (drift <= COUNTDOWN_DRIFT_WINDOW_MILLIS) {
                // Close a quarter of the gap per packet.
                displayedRemaining + (serverRemaining - displayedRemaining) / 4
            } else {
                serverRemaining
            }
        } else {
            // Reached on the first state packet or whenever the server value is above the
            // displayed one. Re-arming here lets the final-ten-seconds beeps sound again for the
            // new countdown.
            serverRemaining.also { lowestBeepedSecond = Int.MAX_VALUE } // New countdown (first state or clock moved up): re-arm the final-second beeps.
        }
        remainingSyncedAtMillis = now

        // Same drift absorption for the pulse countdown.
        val serverPulse = packet.pulseInSeconds.coerceAtLeast(0) * 1000L
        val displayedPulse = displayedPulseRemainingMillis(now)
        // Same rule as the run clock, except that a server value above the displayed one is taken
        // directly. The beeps are not re-armed here.
        pulseBaseMillis = if (wasActive && serverPulse <= displayedPulse &&
            displayedPulse - serverPulse <= COUNTDOWN_DRIFT_WINDOW_MILLIS
        ) {
            displayedPulse + (serverPulse - displayedPulse) / 4
        } else {
            serverPulse
        }
        pulseSyncedAtMillis = now

        active = true
        floor = packet.floor
        maxFloors = packet.maxFloors
        floorName = packet.floorName
        timeLimitSeconds = packet.timeLimitSeconds
        pulseIntervalSeconds = packet.pulseIntervalSeconds
        sinks = packet.sinks
        lootCollected = packet.lootCollected
        lootTotal = packet.lootTotal
    }

    /** Apply an event packet: sound cue, vignette/particles and, for most events, a banner. */
    fun onEvent(packet: RelicEventPacket) {
        // A null type means the event is not known to this client, so no sound, banner or counter
        // change happens.
        val type = packet.type ?: return // Unknown event type: ignore.
        val now = System.currentTimeMillis()

        when (type) {
            RelicEventType.RUN_STARTED -> {
                play(class_3417.field_23116, 0.9f, 0.7f)
            }

            RelicEventType.FLOOR_DESCENDED -> {
                // Optimistic counter bump: the state packet that follows re-anchors it.
                // Descents show the splash only, no banner.
                RelicSplashState.show(packet.title, packet.subtitle)
                // A value of 0 or less leaves the floor unchanged; nothing is bumped while no run
                // is active.
                if (active && packet.value > 0) floor = packet.value
                if (active && packet.subtitle.isNotBlank()) floorName = packet.subtitle
                return
            }

            RelicEventType.TRAP_SUNK -> {
                // Optimistic counter bump; the state packet that follows re-anchors it.
                play(class_3417.field_15074, 0.8f, 0.9f)
                // This sound and the beep in tick are reached through comp_349, unlike the other
                // cues, which are passed directly.
                play(class_3417.field_14624.comp_349(), 0.6f, 0.8f)
                sinksFlashUntilMillis = now + SINKS_FLASH_MILLIS
                if (active && packet.value > 0) sinks = packet.value
                pulseVignette(SAND_VIGNETTE, 0.35f, now)
            }

            RelicEventType.PULSE -> {
                // Restart the charge bar now; the following state packet re-anchors it.
                // Pulses get no banner.
                pulseBaseMillis = pulseIntervalSeconds.coerceAtLeast(0) * 1000L
                pulseSyncedAtMillis = now
                pulseFlashUntilMillis = now + PULSE_FLASH_MILLIS
                play(class_3417.field_26980, 1.6f, 0.6f)
                return
            }

            RelicEventType.LOOT_FOUND -> {
                play(class_3417.field_14627, 1.2f, 0.8f)
                // Optimistic counter bump; the next state packet re-anchors it.
                if (active && lootTotal > 0) lootCollected = (lootCollected + 1).coerceAtMost(lootTotal)
            }

            RelicEventType.VICTORY -> {
                play(class_3417.field_15195, 1.0f, 0.9f)
                play(class_3417.field_14931, 1.2f, 0.5f)
                pulseVignette(ACCENT, 0.40f, now)
                spawnCelebrationBurst(ACCENT)
            }

            RelicEventType.DEFEAT -> {
                play(class_3417.field_15203, 0.8f, 0.9f)
                pulseVignette(0xE5533C, 0.50f, now)
            }
        }

        // Banner — only for events that carry a title.
        if (packet.title.isNotBlank()) offerBanner(Banner(packet.title, packet.subtitle, bannerColor(type), critical = true))
    }

    /**
     * Shows [incoming] at once if no banner is up; otherwise queues it. Non-critical banners
     * are dropped when the queue is full. A critical banner evicts all waiting non-critical
     * ones; if the shown banner is non-critical it is replaced right away, otherwise the shown
     * one is fast-forwarded toward its exit.
     */
    private fun offerBanner(incoming: Banner) {
        val current = banner
        if (current == null) {
            banner = incoming
            return
        }
        if (!incoming.critical) {
            if (bannerQueue.size < BANNER_QUEUE_CAP) bannerQueue.addLast(incoming)
            return
        }
        // Waiting non-critical banners are dropped before the critical one is queued, so criticals
        // are never lost to the queue cap.
        bannerQueue.removeAll { !it.critical }
        bannerQueue.addLast(incoming)
        // The shown non-critical banner is replaced by the queue head. After the removal above,
        // that head is the oldest waiting critical, not always the incoming one.
        if (!current.critical) banner = bannerQueue.removeFirst()
        else if (current.ageTicks < BANNER_FAST_FORWARD_AGE) current.ageTicks = BANNER_FAST_FORWARD_AGE // Both critical: the currently shown one leaves fast
    }

    // ── Tick (completion + particle physics) ─────────────────────────────────────

    fun tick() {
        val screen: class_437? = class_310.method_1551().field_1755
        // Banners, vignette and particles are frozen while any screen other than chat
        // or the battle GUI is open, so they don't play out unseen.
        val presentationFrozen = screen != null && screen !is class_408 && screen !is BattleGUI
        if (presentationFrozen) {
            // Shift the vignette's fade start forward so the fade pauses while hidden.
            if (vignetteMaxAlpha > 0f) vignetteStartMillis += MILLIS_PER_TICK
        } else {
            // Banner completion advances at tick rate.
            val shown = banner
            if (shown != null) {
                shown.ageTicks++
                if (shown.ageTicks >= BANNER_TOTAL_TICKS) banner = bannerQueue.removeFirstOrNull()
            } else if (bannerQueue.isNotEmpty()) {
                banner = bannerQueue.removeFirst()
            }

            // Particle physics: move, apply gravity, age out.
            if (particleList.isNotEmpty()) {
                val it = particleList.iterator()
                while (it.hasNext()) {
                    val particle = it.next()
                    // The previous position is stored before moving, so rendering can interpolate
                    // between ticks.
                    particle.prevX = particle.x
                    particle.prevY = particle.y
                    particle.x += particle.vx
                    particle.y += particle.vy
                    particle.vy += PARTICLE_GRAVITY
                    // Life is decremented before the check. A particle with maxLife 30 moves 30
                    // times and is removed on the 30th tick.
                    if (--particle.life <= 0) it.remove()
                }
            }
        }

        // Final-seconds countdown beeps — once per whole second, also while the presentation
        // is frozen. [lowestBeepedSecond] is re-armed when a new countdown starts.
        if (active && timeLimitSeconds > 0) {
            // Integer division floors the time. 10999 ms reads as 10 and beeps, while anything
            // under 1000 ms reads 0 and never beeps.
            val secondsLeft = (displayedRemainingMillis(System.currentTimeMillis()) / 1000).toInt()
            // The strictly-lower check limits beeps to one per second. Small upward drift
            // corrections cannot repeat one because lowestBeepedSecond only falls until re-armed.
            if (secondsLeft in 1..10 && secondsLeft < lowestBeepedSecond) {
                lowestBeepedSecond = secondsLeft
                play(class_3417.field_15204.comp_349(), 1.8f, 0.6f)
            }
        }
    }

    private var lowestBeepedSecond = Int.MAX_VALUE

    /**
     * This is a full reset, including the cosmetics that clearRunState deliberately leaves alone.
     * The panel position is kept.
     */
    fun clear() {
        clearRunState()
        banner = null
        bannerQueue.clear()
        particleList.clear()
        vignetteColor = 0
        vignetteMaxAlpha = 0f
        vignetteStartMillis = 0L
    }

    private fun clearRunState() {
        active = false
        floor = 0
        maxFloors = 0
        floorName = ""
        timeLimitSeconds = 0
        pulseIntervalSeconds = 0
        sinks = 0
        lootCollected = 0
        lootTotal = 0
        remainingBaseMillis = 0L
        remainingSyncedAtMillis = 0L
        pulseBaseMillis = 0L
        pulseSyncedAtMillis = 0L
        sinksFlashUntilMillis = 0L
        pulseFlashUntilMillis = 0L
        lowestBeepedSecond = Int.MAX_VALUE
    }

    // ── Cosmetic helpers ─────────────────────────────────────────────────────────

    private fun pulseVignette(
        rgb: Int,
        maxAlpha: Float,
        now: Long,
    ) {
        vignetteColor = rgb
        vignetteMaxAlpha = maxAlpha
        vignetteStartMillis = now
    }

    /** Spawns a confetti-ish burst near the banner line, in the given accent, white and a lighter accent. No-op without a window. */
    private fun spawnCelebrationBurst(rgb: Int) {
        // With no window, no particles are spawned; the rest of the victory handling still runs.
        val window: class_1041 = class_310.method_1551().method_22683() ?: return
        val originX = window.method_4486() / 2f
        val originY = window.method_4502() * 0.28f
        val palette = intArrayOf(rgb, 0xFFFFFF, lighten(rgb))
        repeat(PARTICLE_BURST) {
            // Returning from the repeat lambda ends the whole function. With a cap of 80 and
            // bursts of 45, a second burst that overlaps the first adds only 35 particles.
            if (particleList.size >= PARTICLE_CAP) return
            // A random angle over the full circle gives a speed of 1 to 3. The -0.9 added to vy
            // shifts every launch upward in screen space, where y grows downward.
            val angle = Random.nextFloat() * (Math.PI * 2).toFloat()
            val speed = 1f + Random.nextFloat() * 2f
            val color = palette[Random.nextInt(palette.size)]
            // Bias the launch direction upward so the burst fans out before gravity wins.
            particleList.add(
                Particle(
                    x = originX,
                    y = originY,
                    vx = cos(angle) * speed,
                    vy = sin(angle) * speed - 0.9f,
                    maxLife = 30 + Random.nextInt(26),
                    size = 1 + Random.nextInt(2),
                    color = color,
                ),
            )
        }
    }

    /** Whitens [rgb] halfway — the celebration burst's third confetti shade. */
    private fun lighten(rgb: Int): Int {
        // Averaging each channel with 255 moves it halfway to white. For ACCENT 0xE8B84B the
        // channels 232, 184 and 75 become 243, 219 and 165, which is 0xF3DBA5.
        val r = ((rgb shr 16 and 0xFF) + 255) / 2
        val g = ((rgb shr 8 and 0xFF) + 255) / 2
        val b = ((rgb and 0xFF) + 255) / 2
        return (r shl 16) or (g shl 8) or b
    }

    /**
     * Each colour is chosen here once, when the banner is built, and is not updated afterward.
     */
    private fun bannerColor(type: RelicEventType): Int =
        when (type) {
            RelicEventType.RUN_STARTED -> ACCENT
            RelicEventType.FLOOR_DESCENDED, RelicEventType.PULSE -> ACCENT
            RelicEventType.TRAP_SUNK -> 0xC98B45
            RelicEventType.LOOT_FOUND, RelicEventType.VICTORY -> 0xFFD64A
            RelicEventType.DEFEAT -> 0xE5533C
        }

    private const val PARTICLE_CAP = 80

    private const val PARTICLE_BURST = 45

    private const val PARTICLE_GRAVITY = 0.08f

    private fun play(
        sound: class_3414,
        pitch: Float,
        volume: Float,
    ) {
        try {
            // Note the argument order: pitch comes before volume, matching how
            // class_1109.method_4757 is called here.
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(sound, pitch, volume))
        } catch (_: Throwable) {
            // Sound cues must never abort an overlay tick.
        }
    }

    /** The animating event banner. [color] and [critical] are fixed at birth. */
    class Banner(
        val title: String,
        val subtitle: String,
        val color: Int,
        val critical: Boolean,
    ) {
        /** Ticks since the banner was shown; advanced by [tick]. */
        var ageTicks = 0
    }

    /** A confetti particle; positions are scaled GUI pixels. */
    class Particle(
        var x: Float,
        var y: Float,
        var vx: Float,
        var vy: Float,
        val maxLife: Int,
        val size: Int,
        val color: Int,
    ) {
        /**
         * Life starts at maxLife and counts down each unfrozen tick; maxLife is kept so a renderer
         * can work out how far through its life a particle is.
         */
        var life = maxLife
        var prevX = x
        var prevY = y
    }
}

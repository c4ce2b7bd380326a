package com.dorsalio.deltaclient.gui.raidhud

import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.network.raid.RaidEventPacket
import com.dorsalio.deltaclient.network.raid.RaidEventStyle
import com.dorsalio.deltaclient.network.raid.RaidEventType
import com.dorsalio.deltaclient.network.raid.RaidHudPlayer
import com.dorsalio.deltaclient.network.raid.RaidHudStatePacket
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random
import net.minecraft.class_1109
import net.minecraft.class_310
import net.minecraft.class_3414
import net.minecraft.class_3417
import net.minecraft.class_408

/**
  * Client-side raid run presentation state: the HUD snapshot with a locally
  * animated countdown, the event-banner queue, the full-screen vignette flash,
  * the victory particle burst, and every per-event sound cue.
  *
  * Sounds play as master-channel sound instances.
  */
object RaidHudState {

    /** True while a run snapshot is active. */
    var active: Boolean = false
        private set
    var raidType: String = ""
        private set
    var bossName: String = ""
        private set
    var bossType: String = ""
        private set
    var lives: Int = 0
        private set
    var maxLives: Int = 0
        private set
    var timeLimitSeconds: Int = 0
        private set
    var wave: Int = 0
        private set
    var maxWave: Int = 0
        private set
    var players: List<RaidHudPlayer> = emptyList()
        private set

    /** Server-synced remaining time, interpolated locally between syncs. */
    private var remainingBaseMillis: Long = 0L
    private var remainingSyncedAtMillis: Long = 0L

    var livesFlashUntilMillis: Long = 0L
        private set

    class Banner(
        val title: String,
        val subtitle: String,
        val color: Int,
        val critical: Boolean
    ) {
        var ageTicks: Int = 0
    }

    private const val BANNER_QUEUE_CAP = 4
    /** Banner cycle length in ticks. */
    const val BANNER_TOTAL_TICKS = 70
    const val BANNER_IN_TICKS = 8f
    const val BANNER_FADE_TICKS = 12f
    /** Age a current critical banner is cut to when another critical arrives. */
    private const val BANNER_FAST_FORWARD_AGE = 58

    private const val MILLIS_PER_TICK = 50L

    /** Largest backward timer correction that is eased in instead of snapped. */
    private const val TIMER_DRIFT_WINDOW_MILLIS = 2000L

    var banner: Banner? = null
        private set
    private val bannerQueue = ArrayDeque<Banner>()

    /** Lives panel flash length in millis. */
    const val LIVES_FLASH_MILLIS = 750L

    /** Vignette flash duration in millis. */
    const val VIGNETTE_FADE_MILLIS = 1250L
    var vignetteColor: Int = 0
        private set
    private var vignetteMaxAlpha = 0f
    private var vignetteStartMillis = 0L

    class Particle(
        var x: Float,
        var y: Float,
        var vx: Float,
        var vy: Float,
        val maxLife: Int,
        val size: Int,
        val color: Int
    ) {
        var life: Int = maxLife
        var prevX: Float = x
        var prevY: Float = y
    }

    private val particleList = ArrayList<Particle>()
    val particles: List<Particle> get() = particleList

    private const val PARTICLE_CAP = 80
    private const val PARTICLE_BURST = 45
    private const val PARTICLE_GRAVITY = 0.08f

    /**
     * Panel position override and the last drawn panel rectangle, used for
     * mouse hit tests.
     */
    var panelX: Int? = null
    var panelY: Int? = null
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

    /**
     * The right and bottom edges are exclusive. A zero width means no panel has been drawn yet, so
     * nothing hits.
     */
    fun isInPanel(mouseX: Int, mouseY: Int): Boolean =
        active && panelRectW > 0 &&
            mouseX >= panelRectX && mouseX < panelRectX + panelRectW &&
            mouseY >= panelRectY && mouseY < panelRectY + panelRectH

    /** Lowest countdown second already beeped, so each second chimes once. */
    private var lowestBeepedSecond = Int.MAX_VALUE

    /** Applies a fresh authoritative snapshot. */
    fun updateState(packet: RaidHudStatePacket) {
        if (!packet.active) {
            // An inactive snapshot resets only the run state. Banners, particles and the vignette
            // keep playing out.
            clearRunState()
            return
        }

        val now = System.currentTimeMillis()
        val wasActive = active

        // Flash the lives panel when the pool shrinks within the same run.
        if (wasActive && packet.maxLives == maxLives && packet.lives < lives)
            livesFlashUntilMillis = now + LIVES_FLASH_MILLIS

        // A negative server value is clamped to zero before converting to millis.
        var newRemaining = packet.timeRemainingSeconds.coerceAtLeast(0) * 1000L
        val currentRemaining = displayedRemainingMillis(now)
        // Compared against the interpolated value, not the last base, so a sync that only confirms
        // normal elapsed time lands inside the drift window.
        if (wasActive && newRemaining <= currentRemaining) {
            // Same-run resync: a backward drift of up to two seconds is eased in
            // over several syncs; a larger gap snaps to the server value.
            if (currentRemaining - newRemaining <= TIMER_DRIFT_WINDOW_MILLIS)
                // Eases a quarter of the gap per sync. For example, displayed 30000 and server
                // 29000 gives 30000 + (-1000)/4 = 29750, so the timer never jumps back by the full
                // second at once.
                newRemaining = currentRemaining + (newRemaining - currentRemaining) / 4
        } else {
            // First snapshot of a run, or the timer moving forward, resets the beeps.
            lowestBeepedSecond = Int.MAX_VALUE
        }
        remainingBaseMillis = newRemaining
        remainingSyncedAtMillis = now

        active = true
        raidType = packet.raidType
        bossName = packet.bossName
        bossType = packet.bossType
        lives = packet.lives
        maxLives = packet.maxLives
        timeLimitSeconds = packet.timeLimitSeconds
        wave = packet.wave
        maxWave = packet.maxWave
        players = packet.players
    }

    /** Applies an event: sound cue, transient effect, and banner. */
    fun onEvent(packet: RaidEventPacket) {
        val type = packet.type ?: return
        val now = System.currentTimeMillis()

        when (type) {
            RaidEventType.RAID_STARTED ->
                play(class_3417.field_23116, 0.9f, 0.7f)
            RaidEventType.WAVE_STARTED -> {
                play(class_3417.field_14703, 1.2f, 0.5f)
                // Authoritative wave index; ignored when no run is active.
                if (active && packet.value > 0) wave = packet.value
            }
            RaidEventType.BOSS_STARTED ->
                play(class_3417.field_14671, 1.1f, 0.7f)
            RaidEventType.LIFE_LOST -> {
                play(class_3417.field_15075, 0.7f, 0.8f)
                play(class_3417.field_14624.comp_349(), 0.7f, 0.8f)
                // The flash and vignette fire even when no run is active; only the lives count is
                // guarded.
                livesFlashUntilMillis = now + LIVES_FLASH_MILLIS
                // Out-of-range values, including anything above the current pool, are ignored and
                // the snapshot count stays.
                if (active && packet.value in 0..RaidHudState.maxLives)
                    lives = packet.value
                pulseVignette(0xE5533C, 0.35f, now)
            }
            RaidEventType.SHIELD_UP ->
                play(class_3417.field_15163, 1.2f, 0.8f)
            RaidEventType.SHIELD_DOWN -> {
                if (raidType == "raid") {
                    play(class_3417.field_15081, 0.5f, 1.0f)
                    play(class_3417.field_23117.comp_349(), 0.6f, 1.0f)
                } else {
                    play(class_3417.field_15081, 0.7f, 1.0f)
                    play(class_3417.field_26942, 0.5f, 1.0f)
                }
            }
            RaidEventType.VICTORY -> {
                play(class_3417.field_15195, 1.0f, 0.9f)
                play(class_3417.field_14931, 1.2f, 0.5f)
                pulseVignette(0xFFD64A, 0.4f, now)
                spawnCelebrationBurst(0xFFD64A)
            }
            RaidEventType.DEFEAT -> {
                play(class_3417.field_15203, 0.8f, 0.9f)
                pulseVignette(0xE5533C, 0.5f, now)
            }
            RaidEventType.TYPE_VOTE ->
                play(class_3417.field_26980, 1.2f, 0.7f)
        }

        // Every event banner is offered as critical, so the calm FIFO path in offerBanner is
        // reached only by non-critical banners.
        if (packet.title.isNotBlank()) {
            offerBanner(
                Banner(packet.title, packet.subtitle, bannerColor(type, packet.style), true)
            )
        }
    }

    /**
      * Queue discipline: calm announcements queue FIFO up to a cap; a critical
      * banner replaces a calm one instantly and discards any queued calm backlog.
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
        // A critical never waits behind a calm backlog.
        bannerQueue.removeAll { !it.critical }
        bannerQueue.addLast(incoming)
        if (!current.critical) {
            // The queue now holds only criticals, so the head may be an older queued critical
            // rather than the incoming one.
            banner = bannerQueue.removeFirst()
        } else if (current.ageTicks < BANNER_FAST_FORWARD_AGE) {
            // Critical on critical: cut the current to a short hold, never same-frame.
            current.ageTicks = BANNER_FAST_FORWARD_AGE
        }
    }

    /**
     * Advances one client tick. While a screen other than chat or the battle
     * GUI is open, banners and particles hold still and the vignette clock is
     * pushed forward so its fade resumes where it paused.
     */
    fun tick() {
        val client = class_310.method_1551()
        val screen = client.field_1755
        val presentationFrozen =
            screen != null && screen !is class_408 && screen !is BattleGUI
        if (presentationFrozen) {
            // Clock frozen, not elapsed: the fade resumes where it paused.
            if (vignetteMaxAlpha > 0f) vignetteStartMillis += MILLIS_PER_TICK
        } else {
            banner?.let {
                it.ageTicks++
                if (it.ageTicks >= BANNER_TOTAL_TICKS) {
                    // The next banner is taken on the same tick the old one expires, so there is
                    // no empty gap between queued banners.
                    banner = bannerQueue.removeFirstOrNull()
                }
            } ?: run {
                // Covers banners queued while the current slot was empty, for example after
                // clear() left the queue refilled.
                if (bannerQueue.isNotEmpty()) banner = bannerQueue.removeFirst()
            }
            if (particleList.isNotEmpty()) {
                val it = particleList.iterator()
                while (it.hasNext()) {
                    val p = it.next()
                    // Previous positions are kept so rendering can interpolate between ticks.
                    p.prevX = p.x
                    p.prevY = p.y
                    p.x += p.vx
                    p.y += p.vy
                    p.vy += PARTICLE_GRAVITY
                    p.life--
                    if (p.life <= 0) it.remove()
                }
            }
        }

        // Countdown beeps, once per second, for the final ten seconds of the timer.
        if (active && timeLimitSeconds > 0) {
            // Truncating division means 10999 ms reads as 10 s. The beep for a second fires on the
            // first tick the display drops into it.
            val remainingSeconds = (displayedRemainingMillis() / 1000L).toInt()
            // Remaining time only beeps when it falls below the lowest second already chimed. A
            // backward resync or a snap inside the last ten seconds can therefore never repeat a
            // beep; only a reset of lowestBeepedSecond re-arms it.
            if (remainingSeconds in 1..10 && remainingSeconds < lowestBeepedSecond) {
                lowestBeepedSecond = remainingSeconds
                play(class_3417.field_15204.comp_349(), 1.8f, 0.6f)
            }
        }
    }

    /** Interpolated remaining time for the displayed snapshot. */
    fun displayedRemainingMillis(now: Long = System.currentTimeMillis()): Long {
        // Returns 0 while idle so countdown logic never runs on stale bases. The result is clamped
        // to be non-negative.
        if (!active) return 0L
        return (remainingBaseMillis - (now - remainingSyncedAtMillis)).coerceAtLeast(0L)
    }

    /** Linearly fading vignette alpha for this frame; 0 when idle. */
    fun vignetteAlpha(now: Long = System.currentTimeMillis()): Float {
        // A zero max alpha marks the vignette as idle, which also stops the clock shift while
        // frozen.
        if (vignetteMaxAlpha <= 0f) return 0f
        val elapsed = now - vignetteStartMillis
        if (elapsed >= VIGNETTE_FADE_MILLIS) return 0f
        return vignetteMaxAlpha * (1f - elapsed.toFloat() / VIGNETTE_FADE_MILLIS)
    }

    /**
      * Full reset: run snapshot, banners, and transient effects.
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

    /**
     * lowestBeepedSecond is reset here so the next run's final seconds chime again.
     */
    private fun clearRunState() {
        active = false
        raidType = ""
        bossType = ""
        bossName = ""
        lives = 0
        maxLives = 0
        timeLimitSeconds = 0
        wave = 0
        maxWave = 0
        players = emptyList()
        remainingBaseMillis = 0L
        remainingSyncedAtMillis = 0L
        livesFlashUntilMillis = 0L
        lowestBeepedSecond = Int.MAX_VALUE
    }

    private fun pulseVignette(rgb: Int, maxAlpha: Float, now: Long) {
        vignetteColor = rgb
        vignetteMaxAlpha = maxAlpha
        vignetteStartMillis = now
    }

    /** Gravity confetti over the upper screen; capped at PARTICLE_CAP live particles. */
    private fun spawnCelebrationBurst(rgb: Int) {
        val window = class_310.method_1551().method_22683() ?: return
        val centerX = window.method_4486() / 2f
        val originY = window.method_4502() * 0.28f
        val metallic = lighten(rgb)
        repeat(PARTICLE_BURST) {
            // Returns from the whole burst, not just this iteration. At most 80 particles are ever
            // alive, and a burst can be cut short when earlier particles remain.
            if (particleList.size >= PARTICLE_CAP) return
            val angle = Random.Default.nextFloat() * (2f * PI.toFloat())
            val speed = 1f + Random.Default.nextFloat() * 2f
            val color = when (Random.Default.nextInt(3)) {
                0 -> rgb
                1 -> 0xFFFFFF
                else -> metallic
            }
            particleList += Particle(
                centerX, originY,
                cos(angle) * speed, sin(angle) * speed - 0.9f,
                30 + Random.Default.nextInt(26), 1 + Random.Default.nextInt(2), color
            )
        }
    }

    private fun lighten(rgb: Int): Int {
        // Averages each channel with 255 to move halfway toward white. For example, 0xFFD64A
        // becomes 0xFFEAA4.
        val r = (((rgb shr 16) and 0xFF) + 255) / 2
        val g = (((rgb shr 8) and 0xFF) + 255) / 2
        val b = ((rgb and 0xFF) + 255) / 2
        return (r shl 16) or (g shl 8) or b
    }

    private fun bannerColor(type: RaidEventType, style: RaidEventStyle): Int = when (style) {
        RaidEventStyle.RED -> 0xE5533C
        RaidEventStyle.GOLD -> 0xFFD64A
        RaidEventStyle.ACCENT -> RaidHudRenderer.accentFor(raidType)
        RaidEventStyle.DEFAULT -> when (type) {
            RaidEventType.RAID_STARTED -> 0x5AFAF2
            RaidEventType.WAVE_STARTED -> 0x55D96A
            RaidEventType.BOSS_STARTED -> 0xA66BFF
            RaidEventType.LIFE_LOST, RaidEventType.DEFEAT -> 0xE5533C
            RaidEventType.SHIELD_UP -> 0x7FDBFF
            RaidEventType.SHIELD_DOWN -> 0xFF9A3C
            RaidEventType.VICTORY -> 0xFFD64A
            RaidEventType.TYPE_VOTE -> 0x8FD2FF
        }
    }

    private fun play(sound: class_3414, pitch: Float, volume: Float) {
        // Failures in the sound system are swallowed, so a missing client or sound never
        // interrupts event handling.
        runCatching {
            class_310.method_1551().method_1483().method_4873(
                class_1109.method_4757(sound, pitch, volume)
            )
        }
    }
}

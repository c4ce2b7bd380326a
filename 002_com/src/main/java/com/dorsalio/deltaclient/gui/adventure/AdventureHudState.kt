/*
 * Holds the client's view of an adventure run and drives its HUD effects. updateState copies the
 * server's run snapshot into the read-only fields, or resets them when the packet says the run is
 * inactive. onEvent plays sounds, starts the vignette pulse and particle burst, and offers a
 * banner. tick runs once per client tick: it ages the banner, pulls the next one from the queue
 * and steps the particles, while renderers read getBanner, getParticles and vignetteAlpha. The
 * renderer also reports panel rectangles and the scroll range through the set methods, and the hit
 * tests check the mouse against the last rects reported.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.network.adventure.AdventureEventPacket
import com.dorsalio.deltaclient.network.adventure.AdventureEventType
import com.dorsalio.deltaclient.network.adventure.AdventureHudBuff
import com.dorsalio.deltaclient.network.adventure.AdventureHudRestriction
import com.dorsalio.deltaclient.network.adventure.AdventureHudStatePacket

import kotlin.collections.ArrayDeque
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

import net.minecraft.class_1109
import net.minecraft.class_310
import net.minecraft.class_3414
import net.minecraft.class_3417
import net.minecraft.class_408

/**
 * Client-side state for the adventure HUD: run info, banners, the vignette
 * pulse and celebration particles. [tick] advances the banner queue and
 * particle physics once per client tick.
 */
object AdventureHudState {
    // --- run model -----------------------------------------------------
    var active: Boolean = false
        private set
    var round: Int = 0
        private set
    var maxRound: Int = 0
        private set
    var roundType: String = ""
        private set
    var lastRoundPoints: Int = 0
        private set
    var score: Int = 0
        private set
    var difficultyTier: Int = 0
        private set
    var bonusPercent: Int = 0
        private set
    var restrictions: List<AdventureHudRestriction> = emptyList()
        private set
    var buffs: List<AdventureHudBuff> = emptyList()
        private set

    // --- banner stack (priority-aware) ----------------------------------
    class Banner(val title: String, val subtitle: String, val color: Int, val critical: Boolean) {
        /** Ticks this banner has been displayed. */
        var ageTicks: Int = 0
    }

    /**
     * Banner currently on screen; null when nothing is shown. tick and offerBanner both move the
     * queue head into it.
     */
    private var banner: Banner? = null
    /**
     * Waiting banners in arrival order. Non-critical entries are bounded by BANNER_QUEUE_CAP, but
     * critical ones are appended without a size check.
     */
    private val bannerQueue = ArrayDeque<Banner>()
    var vignetteColor: Int = 0
        private set
    /**
     * Peak alpha of the current pulse. 0 means no pulse, and both vignetteAlpha and tick check for
     * that before doing any timing work.
     */
    private var vignetteMaxAlpha: Float = 0f
    /**
     * Wall-clock start of the pulse. tick pushes it forward while a menu is open, so the fade
     * pauses.
     */
    private var vignetteStartMillis: Long = 0L

    // --- celebration particles -----------------------------------------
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
         * Remaining ticks. tick decrements it and removes the particle once it reaches 0.
         */
        var life: Int = maxLife

        /** Position at the previous tick, for interpolation between ticks. */
        var prevX: Float = x
        /**
         * Starts at the spawn point, so interpolating before the first tick gives the spawn
         * position.
         */
        var prevY: Float = y
    }

    /**
     * Hard limit on live particles. If 45 sparks are still alive when a new burst starts, that
     * burst adds only 35.
     */
    private const val PARTICLE_CAP = 80

    /** Particles spawned per celebration burst. */
    private const val PARTICLE_BURST = 45

    /**
     * Added to vy every tick. Screen y grows downward, so sparks launched upward slow down and
     * then fall.
     */
    private const val PARTICLE_GRAVITY = 0.08f

    /**
     * Changed in place by tick and spawnCelebrationBurst. getParticles exposes this same list.
     */
    private val particles = ArrayList<Particle>()

    // --- HUD panels -----------------------------------------------------
    /** Panel position (GUI scale). null = default position. */
    var panelX: Int? = null
    var panelY: Int? = null
    var rightPanelRectX = 0; private set
    var rightPanelRectY = 0; private set
    var rightPanelRectW = 0; private set
    var rightPanelRectH = 0; private set

    /**
     * Called by the renderer after layout. A width of 0 or less makes isInRightPanel always false.
     */
    fun setRightPanelRect(x: Int, y: Int, width: Int, height: Int) {
        rightPanelRectX = x; rightPanelRectY = y; rightPanelRectW = width; rightPanelRectH = height
    }

    /**
     * Half-open hit test: with x 10 and width 20, mouseX 10 through 29 hits and 30 misses.
     */
    fun isInRightPanel(mouseX: Int, mouseY: Int): Boolean {
        // Returns false while no run is active, while the HUD is hidden, or before any rect with
        // positive width has been reported.
        if (!active || hudHidden() || rightPanelRectW <= 0) return false
        return mouseX >= rightPanelRectX && mouseX < rightPanelRectX + rightPanelRectW &&
            mouseY >= rightPanelRectY && mouseY < rightPanelRectY + rightPanelRectH
    }

    /** True while the vanilla HUD is hidden (F1) — the custom HUD hides with it. */
    private fun hudHidden(): Boolean = class_310.method_1551().field_1690.field_1842

    var collapsed: Boolean = false
        private set
    var scrollOffset: Int = 0
        private set
    /**
     * Upper bound for scrollOffset, set by setLeftScrollRange and never below 0.
     */
    private var leftMaxScroll = 0

    // rect of the left panel for hit-testing
    var leftPanelRectX = 0; private set
    var leftPanelRectY = 0; private set
    var leftPanelRectW = 0; private set
    var leftPanelRectH = 0; private set
    private var leftToggleRectX = 0
    private var leftToggleRectY = 0
    private var leftToggleRectW = 0
    private var leftToggleRectH = 0

    fun setLeftPanelRect(x: Int, y: Int, width: Int, height: Int) {
        leftPanelRectX = x; leftPanelRectY = y; leftPanelRectW = width; leftPanelRectH = height
    }

    /** Hit rect of the collapse toggle. */
    fun setLeftToggleRect(x: Int, y: Int, width: Int, height: Int) {
        leftToggleRectX = x; leftToggleRectY = y; leftToggleRectW = width; leftToggleRectH = height
    }

    /**
     * A negative range becomes 0, and the current offset is clamped at once. If the range shrinks
     * from 5 to 2, an offset of 4 drops to 2.
     */
    fun setLeftScrollRange(maxScroll: Int) {
        leftMaxScroll = maxScroll.coerceAtLeast(0)
        scrollOffset = scrollOffset.coerceIn(0, leftMaxScroll)
    }

    fun isInLeftPanel(mouseX: Int, mouseY: Int): Boolean {
        if (!active || hudHidden() || leftPanelRectW <= 0) return false
        return mouseX >= leftPanelRectX && mouseX < leftPanelRectX + leftPanelRectW &&
            mouseY >= leftPanelRectY && mouseY < leftPanelRectY + leftPanelRectH
    }

    fun isInLeftToggle(mouseX: Int, mouseY: Int): Boolean {
        if (!active || hudHidden() || leftToggleRectW <= 0) return false
        return mouseX >= leftToggleRectX && mouseX < leftToggleRectX + leftToggleRectW &&
            mouseY >= leftToggleRectY && mouseY < leftToggleRectY + leftToggleRectH
    }

    /**
     * Either direction of the toggle resets scroll to 0. leftMaxScroll keeps its old value until
     * setLeftScrollRange is called again.
     */
    fun toggleCollapsed() {
        collapsed = !collapsed
        scrollOffset = 0
        play(class_3417.field_15015.comp_349(), 1f, 0.7f)
    }

    fun scrollLeftPanel(rows: Int) {
        // Positive rows scroll down. With a max of 4, offset 1 plus -3 clamps to 0, and offset 3
        // plus 5 clamps to 4.
        scrollOffset = (scrollOffset + rows).coerceIn(0, leftMaxScroll)
    }

    // ---------------------------------------------------------------------

    const val BANNER_TOTAL_TICKS = 70
    /**
     * These are Floats, so an age divided by them gives fractional progress.
     */
    const val BANNER_IN_TICKS = 8f
    const val BANNER_FADE_TICKS = 12f

    /** Maximum number of queued non-critical banners. */
    private const val BANNER_QUEUE_CAP = 4

    /** Age a critical banner jumps to when another critical one arrives (start of its fade-out). */
    private const val BANNER_FAST_FORWARD_AGE = 58

    /** Milliseconds per game tick. */
    private const val MILLIS_PER_TICK = 50L

    /**
     * The vignette fades linearly over this span, which equals 25 ticks of 50 ms.
     */
    const val VIGNETTE_FADE_MILLIS = 1250L

    /**
     * An inactive packet resets only the run fields. Banners, particles and the vignette keep
     * playing out.
     */
    fun updateState(packet: AdventureHudStatePacket) {
        if (!packet.active) {
            clearRunState()
            return
        }
        active = true
        round = packet.round
        maxRound = packet.maxRound
        roundType = packet.roundType
        lastRoundPoints = packet.lastRoundPoints
        score = packet.score
        difficultyTier = packet.difficultyTier
        bonusPercent = packet.bonusPercent
        restrictions = packet.restrictions
        buffs = packet.buffs
    }

    /**
     * A packet with a null type is ignored entirely, title included. Each event's sounds and
     * effects run before its banner is offered.
     */
    fun onEvent(packet: AdventureEventPacket) {
        val type = packet.type ?: return
        // One timestamp for the whole event, used as the vignette start.
        val now = System.currentTimeMillis()

        when (type) {
            AdventureEventType.RUN_STARTED -> play(class_3417.field_23116, 1f, 0.8f)
            AdventureEventType.TRAINER_ENCOUNTER -> play(class_3417.field_14703, 1.2f, 0.6f)
            AdventureEventType.GYM_LEADER_ENCOUNTER -> play(class_3417.field_14671, 1f, 0.6f)
            AdventureEventType.ELITE_BOSS_ENCOUNTER -> play(class_3417.field_14792, 1f, 0.5f)
            AdventureEventType.SHINY_ENCOUNTER -> play(class_3417.field_26980, 1.5f, 1f)
            AdventureEventType.LEGENDARY_ENCOUNTER -> play(class_3417.field_23116, 1.5f, 1f)
            AdventureEventType.VICTORY -> {
                play(class_3417.field_15195, 1f, 1f)
                play(class_3417.field_14931, 1f, 0.7f)
                // VICTORY and DEFEAT restart the vignette, replacing any pulse already in
                // progress.
                pulseVignette(0xFFD64A, 0.4f, now)
                spawnCelebrationBurst(0xFFD64A)
            }
            AdventureEventType.DEFEAT -> {
                play(class_3417.field_15203, 1f, 1f)
                pulseVignette(0xE5533C, 0.5f, now)
            }
        }

        // A blank title skips the banner but not the sounds or effects. Every banner created from
        // an event is marked critical.
        if (packet.title.isNotBlank()) {
            offerBanner(Banner(packet.title, packet.subtitle, bannerColor(type), true))
        }
    }

    /**
     * Priority-aware banner stacking. Non-critical banners are queued up to
     * [BANNER_QUEUE_CAP]. A critical banner drops all queued non-critical ones
     * and is queued itself; a non-critical banner on screen is replaced by the
     * next queued one, while a critical one on screen is fast-forwarded to its
     * fade-out.
     */
    private fun offerBanner(incoming: Banner) {
        // When nothing is on screen, the incoming banner shows at once and never enters the queue.
        val current = banner
        if (current == null) {
            banner = incoming
            return
        }
        if (!incoming.critical) {
            // When the queue already holds 4 entries, the non-critical banner is dropped.
            if (bannerQueue.size < BANNER_QUEUE_CAP) bannerQueue.addLast(incoming)
            return
        }
        // Drop queued non-critical banners.
        bannerQueue.removeAll { !it.critical }
        // Critical banners ignore the cap, and critical banners queued earlier stay ahead of this
        // one.
        bannerQueue.addLast(incoming)
        // The screen takes the queue head, which is an earlier queued critical banner if one is
        // waiting, otherwise the incoming one. A critical banner on screen younger than 58 ticks
        // jumps to 58, leaving 12 ticks before it is removed at 70; an older one simply finishes.
        if (!current.critical) {
            // Replace the non-critical banner on screen.
            banner = bannerQueue.removeFirst()
        } else if (current.ageTicks < BANNER_FAST_FORWARD_AGE) {
            // Critical on critical: fast-forward the current one to its fade-out.
            current.ageTicks = BANNER_FAST_FORWARD_AGE
        }
    }

    /** Advance the queue and particle physics — runs at the client's 20 Hz tick. */
    fun tick() {
        // Freeze banner + particles while any screen other than chat or the
        // battle GUI is open. The vignette start is shifted by the frozen time
        // too, so its fade resumes where it stopped.
        val screen = class_310.method_1551().field_1755
        // Only no screen, class_408 or BattleGUI count as top level. Any other screen freezes the
        // HUD.
        val isTopLevel = screen == null ||
            screen is class_408 ||
            screen is BattleGUI
        if (!isTopLevel) {
            // A menu opened: pause the age and the vignette recovery together.
            if (vignetteMaxAlpha > 0f) vignetteStartMillis += MILLIS_PER_TICK
            return
        }

        val current = banner
        if (current != null) {
            // A banner counts ages 1 through 69 on screen. On the tick it reaches 70, the queue
            // head, or null, replaces it.
            current.ageTicks++
            if (current.ageTicks >= BANNER_TOTAL_TICKS) {
                banner = bannerQueue.removeFirstOrNull()
            }
        } else if (bannerQueue.isNotEmpty()) {
            // Show the next queued banner.
            banner = bannerQueue.removeFirst()
        }

        if (particles.isNotEmpty()) {
            val iter = particles.iterator()
            // Removing through the iterator lets dead particles be dropped during the loop without
            // a concurrent modification error.
            while (iter.hasNext()) {
                val p = iter.next()
                p.prevX = p.x
                p.prevY = p.y
                // Position moves with the old velocity before gravity is added. For example, vy
                // -0.9 moves y by -0.9 and then becomes -0.82.
                p.x += p.vx
                p.y += p.vy
                p.vy += PARTICLE_GRAVITY
                p.life--
                if (p.life <= 0) iter.remove()
            }
        }
    }

    fun getBanner(): Banner? = banner
    /**
     * Returns the live list behind a read-only type; its contents change on the next tick.
     */
    fun getParticles(): List<Particle> = particles

    /** Current vignette alpha (0..max); reaches 0 well before the banner fade. */
    fun vignetteAlpha(now: Long = System.currentTimeMillis()): Float {
        // Worked value: with a max of 0.4 and 500 ms elapsed, alpha is 0.4 × (1 − 500/1250) =
        // 0.24. From 1250 ms on it is 0.
        if (vignetteMaxAlpha <= 0f) return 0f
        val elapsed = now - vignetteStartMillis
        if (elapsed >= VIGNETTE_FADE_MILLIS) return 0f
        return vignetteMaxAlpha * (1f - elapsed.toFloat() / VIGNETTE_FADE_MILLIS)
    }

    /** Clear everything. */
    fun clear() {
        // Unlike an inactive state packet, clear also drops the banner, the queue, the particles
        // and the vignette.
        clearRunState()
        banner = null
        bannerQueue.clear()
        particles.clear()
        vignetteColor = 0
        vignetteMaxAlpha = 0f
        vignetteStartMillis = 0L
    }

    private fun clearRunState() {
        active = false
        round = 0
        maxRound = 0
        roundType = ""
        lastRoundPoints = 0
        score = 0
        difficultyTier = 0
        bonusPercent = 0
        restrictions = emptyList()
        buffs = emptyList()
        // Scroll state resets with the run, but collapsed and the reported panel rects are kept.
        scrollOffset = 0
        leftMaxScroll = 0
    }

    private fun pulseVignette(rgb: Int, maxAlpha: Float, now: Long) {
        vignetteColor = rgb
        vignetteMaxAlpha = maxAlpha
        vignetteStartMillis = now
    }

    private fun spawnCelebrationBurst(rgb: Int) {
        // If there is no window, no particles spawn, but the event's sound and vignette still
        // apply.
        val window = class_310.method_1551().method_22683() ?: return
        val cx = window.method_4486() / 2f
        val cy = window.method_4502() * 0.28f   // burst over the upper part of the screen
        val bright = lighten(rgb)

        repeat(PARTICLE_BURST) {
            // Returning here leaves the whole burst as soon as the cap is reached.
            if (particles.size >= PARTICLE_CAP) return
            // The angle ranges from 0 to 2π radians and the speed from 1 to 3. The -0.9 added to
            // vy below tilts every spark upward.
            val angle = Random.nextFloat() * 6.2831855f
            val speed = 1f + Random.nextFloat() * 2f
            // Each spark gets the base colour, white or the lightened colour with equal odds.
            val color = when (Random.nextInt(3)) {
                0 -> rgb
                1 -> 0xFFFFFF
                else -> bright
            }
            particles.add(
                Particle(
                    x = cx,
                    y = cy,
                    vx = cos(angle) * speed,
                    vy = sin(angle) * speed - 0.9f,
                    maxLife = 30 + Random.nextInt(26),   // 1.5–2.75s at 20 Hz
                    size = 1 + Random.nextInt(2),        // 1–2
                    color = color
                )
            )
        }
    }

    /** Lift a colour ~50% toward white for spark highlights. */
    private fun lighten(rgb: Int): Int {
        // Averages each channel with 255. For 0xFFD64A: red (255+255)/2 = 255, green (214+255)/2 =
        // 234, blue (74+255)/2 = 164, giving 0xFFEAA4.
        val r = (((rgb shr 16) and 0xFF) + 255) / 2
        val g = (((rgb shr 8) and 0xFF) + 255) / 2
        val b = ((rgb and 0xFF) + 255) / 2
        // Any alpha byte in the input is discarded, so the result holds only 24 bits.
        return (r shl 16) or (g shl 8) or b
    }

    /**
     * This when is an exhaustive expression over the enum, so a new event type will not compile
     * until it gets a colour.
     */
    private fun bannerColor(type: AdventureEventType): Int = when (type) {
        AdventureEventType.RUN_STARTED -> 0x5AFAF2
        AdventureEventType.TRAINER_ENCOUNTER -> 0x58C7F0
        AdventureEventType.GYM_LEADER_ENCOUNTER -> 0xA66BFF
        AdventureEventType.ELITE_BOSS_ENCOUNTER -> AdventureTheme.RED
        AdventureEventType.SHINY_ENCOUNTER -> 0xFFD64A
        AdventureEventType.LEGENDARY_ENCOUNTER -> AdventureTheme.TEAL
        AdventureEventType.VICTORY -> 0xFFD64A
        AdventureEventType.DEFEAT -> 0xE5533C
    }

    private fun play(sound: class_3414, pitch: Float, volume: Float) {
        // runCatching swallows any exception from the sound call, so a failing sound cannot abort
        // onEvent or toggleCollapsed.
        runCatching {
            class_310.method_1551().method_1483().method_4873(
                class_1109.method_4757(sound, pitch, volume)
            )
        }
    }
}

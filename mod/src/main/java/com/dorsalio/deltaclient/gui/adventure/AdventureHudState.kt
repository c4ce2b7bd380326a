/*
 * Keeps the client-side presentation state for an adventure run in one shared object. It holds run
 * stats copied from state packets, a queue of event banners, a fading screen vignette and
 * celebration particles. updateState replaces the run stats in one step. onEvent plays sounds,
 * restarts the vignette, spawns particles and offers a banner. tick advances banners and particles
 * once per tick, while vignetteAlpha works from wall-clock milliseconds. The set*Rect and
 * setLeftScrollRange methods record where the panels were drawn, and the isIn* checks and scroll
 * clamping read only those recorded values.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.dorsalio.deltaclient.gui.adventure.testmenu.TestMenus
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.gui.dialoguehud.DialogueChoiceScreen
import com.dorsalio.deltaclient.network.adventure.AdventureEventPacket
import com.dorsalio.deltaclient.network.adventure.AdventureEventType
import com.dorsalio.deltaclient.network.adventure.AdventureHudBuff
import com.dorsalio.deltaclient.network.adventure.AdventureHudRestriction
import com.dorsalio.deltaclient.network.adventure.AdventureHudStatePacket

import kotlin.jvm.JvmStatic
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

object AdventureHudState {
    /**
     * Default banner lifetime in ticks; at 50 ms per tick, 70 ticks is 3.5 seconds.
     */
    const val BANNER_TOTAL_TICKS = 70
    const val BANNER_IN_TICKS = 8f
    const val BANNER_FADE_TICKS = 12f

    /**
     * At most four non-critical banners can wait and extra ones are dropped; critical banners are
     * queued without this cap.
     */
    private const val BANNER_QUEUE_CAP = 4
    /**
     * When a critical banner arrives during another critical one, the current banner is skipped
     * ahead until only this many ticks remain.
     */
    private const val BANNER_FAST_FORWARD_LEFT = 12

    private const val RANDOM_EVENT_COLOR = 0xE8A8F0
    private const val RANDOM_EVENT_DARK_COLOR = 0xE0465C
    private const val RANDOM_EVENT_QUIZ_COLOR = 0x6FCF5A
    private const val SHOP_COLOR = 0x8FD8FF
    /**
     * Used only to push the vignette start back by one tick's worth while the presentation is
     * frozen.
     */
    private const val MILLIS_PER_TICK = 50L
    /**
     * The vignette fades linearly from its max alpha to zero over this much wall-clock time.
     */
    const val VIGNETTE_FADE_MILLIS = 1250L

    /**
     * The run fields below are written only by updateState and clearRunState; outside code can
     * read them but not set them.
     */
    var active: Boolean = false; private set
    var round: Int = 0; private set
    var maxRound: Int = 0; private set
    var roundType: String = ""; private set
    var lastRoundPoints: Int = 0; private set
    var score: Int = 0; private set
    var difficultyTier: Int = 0; private set
    var bonusPercent: Int = 0; private set
    var restrictions: List<AdventureHudRestriction> = emptyList(); private set
    var buffs: List<AdventureHudBuff> = emptyList(); private set

    const val SET_PARTY_NAME = "Set Party"
    const val SET_PARTY_LOCKED_MESSAGE = "Set Party: your party order is locked for this run."
    /**
     * True only during an active run, while the TestMenus mock HUD isn't showing, and when some
     * restriction is named exactly SET_PARTY_NAME.
     */
    @JvmStatic
    fun partyOrderLocked(): Boolean = active && !TestMenus.mockHudShowing &&
        restrictions.any { it.name == SET_PARTY_NAME }

    /**
     * The banner on screen, or null if none; bannerQueue holds the waiting banners in arrival
     * order.
     */
    var banner: Banner? = null; private set
    private val bannerQueue = ArrayDeque<Banner>()
    /**
     * vignetteMaxAlpha stays at zero until a pulse starts; vignetteStartMillis is the reference
     * point for the fade.
     */
    var vignetteColor: Int = 0; private set
    private var vignetteMaxAlpha: Float = 0f
    private var vignetteStartMillis: Long = 0L

    private const val PARTICLE_CAP = 80
    private const val PARTICLE_BURST = 45
    private const val PARTICLE_GRAVITY = 0.08f
    /**
     * The particles getter returns this same list typed as read-only, not a copy, so readers see
     * tick's changes as they happen.
     */
    private val particleList: ArrayList<Particle> = ArrayList()
    val particles: List<Particle> get() = particleList

    var panelX: Int? = null
    var panelY: Int? = null

    /**
     * The last rectangle passed to setRightPanelRect. The initial width of zero makes
     * isInRightPanel false until a rectangle is set.
     */
    var rightPanelRectX = 0; private set
    var rightPanelRectY = 0; private set
    var rightPanelRectW = 0; private set
    var rightPanelRectH = 0; private set
    /**
     * scrollOffset counts rows and stays within 0..leftMaxScroll.
     */
    var collapsed = false; private set
    var scrollOffset = 0; private set
    private var leftMaxScroll = 0
    var leftPanelX: Int? = null
    var leftPanelY: Int? = null

    var leftPanelRectX = 0; private set
    var leftPanelRectY = 0; private set
    var leftPanelRectW = 0; private set
    var leftPanelRectH = 0; private set
    private var leftToggleRectX = 0
    private var leftToggleRectY = 0
    private var leftToggleRectW = 0
    private var leftToggleRectH = 0

    fun setRightPanelRect(x: Int, y: Int, width: Int, height: Int) {
        rightPanelRectX = x; rightPanelRectY = y; rightPanelRectW = width; rightPanelRectH = height
    }
    /**
     * Bounds are half-open: a panel at x=10 with width 100 accepts mouseX 10 to 109. The check is
     * false with no active run or with the HUD hidden, so clicks are not claimed then.
     */
    fun isInRightPanel(mouseX: Int, mouseY: Int): Boolean =
        active && !hudHidden() && rightPanelRectW > 0 &&
            mouseX >= rightPanelRectX && mouseX < rightPanelRectX + rightPanelRectW &&
            mouseY >= rightPanelRectY && mouseY < rightPanelRectY + rightPanelRectH

    /** True while F1 has the HUD hidden, so the panels ignore mouse input. */
    private fun hudHidden(): Boolean =
        class_310.method_1551().field_1690.field_1842

    fun setLeftPanelRect(x: Int, y: Int, width: Int, height: Int) {
        leftPanelRectX = x; leftPanelRectY = y; leftPanelRectW = width; leftPanelRectH = height
    }

    fun setLeftToggleRect(x: Int, y: Int, width: Int, height: Int) {
        leftToggleRectX = x; leftToggleRectY = y; leftToggleRectW = width; leftToggleRectH = height
    }

    /**
     * A negative range becomes zero, and the current offset is clamped again right away, so
     * shrinking content from max 5 to 2 with offset 4 pulls the offset back to 2.
     */
    fun setLeftScrollRange(maxScroll: Int) {
        leftMaxScroll = maxScroll.coerceAtLeast(0)
        scrollOffset = scrollOffset.coerceIn(0, leftMaxScroll)
    }

    fun isInLeftPanel(mouseX: Int, mouseY: Int): Boolean =
        active && !hudHidden() && leftPanelRectW > 0 &&
            mouseX >= leftPanelRectX && mouseX < leftPanelRectX + leftPanelRectW &&
            mouseY >= leftPanelRectY && mouseY < leftPanelRectY + leftPanelRectH

    fun isInLeftToggle(mouseX: Int, mouseY: Int): Boolean =
        active && !hudHidden() && leftToggleRectW > 0 &&
            mouseX >= leftToggleRectX && mouseX < leftToggleRectX + leftToggleRectW &&
            mouseY >= leftToggleRectY && mouseY < leftToggleRectY + leftToggleRectH

    /**
     * Every toggle sends scroll back to 0, so an offset from the other layout never carries over.
     */
    fun toggleCollapsed() {
        collapsed = !collapsed
        scrollOffset = 0
        play(class_3417.field_15015.comp_349(), 1f, 0.7f)
    }

    /**
     * rows can be negative to scroll up, and the result is clamped: offset 1 with rows -3 gives 0.
     */
    fun scrollLeftPanel(rows: Int) {
        scrollOffset = (scrollOffset + rows).coerceIn(0, leftMaxScroll)
    }

    /**
     * An inactive packet wipes the run data and returns, but leaves banners, vignette and
     * particles alone. Otherwise every field is replaced, and restrictions and buffs take the
     * packet's list references.
     */
    fun updateState(packet: AdventureHudStatePacket) {
        if (!packet.active) { clearRunState(); return }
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
     * A packet with no type is ignored, even if it carries a title. Each type plays one or two
     * sounds; VICTORY, DEFEAT, the random-event types and SHOP also restart the vignette, and
     * VICTORY adds a particle burst. A banner follows only for a non-blank title and is always
     * marked critical.
     */
    fun onEvent(packet: AdventureEventPacket) {
        val type = packet.type ?: return
        val now = System.currentTimeMillis()
        when (type) {
            AdventureEventType.RUN_STARTED ->
                play(class_3417.field_23116, 1.0f, 0.8f)
            AdventureEventType.TRAINER_ENCOUNTER ->
                play(class_3417.field_14703, 1.2f, 0.6f)
            AdventureEventType.GYM_LEADER_ENCOUNTER -> {
                play(class_3417.field_14671, 1.0f, 0.6f)
            }
            AdventureEventType.ELITE_BOSS_ENCOUNTER -> {
                play(class_3417.field_14792, 1.0f, 0.5f)
            }
            AdventureEventType.SHINY_ENCOUNTER -> {
                play(class_3417.field_26980, 1.5f, 1.0f)
            }
            AdventureEventType.LEGENDARY_ENCOUNTER -> {
                play(class_3417.field_23116, 1.5f, 1.0f)
            }
            AdventureEventType.VICTORY -> {
                play(class_3417.field_15195, 1.0f, 1.0f)
                play(class_3417.field_14931, 1.0f, 0.7f)
                pulseVignette(0xFFD64A, 0.4f, now)
                spawnCelebrationBurst(0xFFD64A)
            }
            AdventureEventType.DEFEAT -> {
                play(class_3417.field_15203, 1.0f, 1.0f)
                pulseVignette(0xE5533C, 0.5f, now)
            }
            AdventureEventType.BIOME_ENTERED ->
                play(class_3417.field_43154, 1.1f, 0.9f)
            AdventureEventType.SPACE_TIME_RIFT -> {
                play(class_3417.field_14879, 0.6f, 1.0f)
                play(class_3417.field_19197, 0.7f, 0.8f)
            }
            AdventureEventType.LAB_ESCAPE -> {
                play(class_3417.field_15081, 0.8f, 1.0f)
                play(class_3417.field_14978, 1.2f, 1.0f)
            }
            AdventureEventType.ULTRA_WORMHOLE -> {
                play(class_3417.field_14669, 1.4f, 0.5f)
                play(class_3417.field_14891, 0.8f, 0.7f)
            }
            AdventureEventType.RANDOM_EVENT -> {
                play(class_3417.field_43154, 1.6f, 1.0f)
                play(class_3417.field_14738, 1.3f, 0.6f)
                pulseVignette(RANDOM_EVENT_COLOR, 0.25f, now)
            }
            AdventureEventType.RANDOM_EVENT_DARK -> {
                play(class_3417.field_23060.comp_349(), 0.6f, 1.0f)
                play(class_3417.field_15163, 0.5f, 0.5f)
                pulseVignette(RANDOM_EVENT_DARK_COLOR, 0.3f, now)
            }
            AdventureEventType.RANDOM_EVENT_QUIZ -> {
                play(class_3417.field_14725.comp_349(), 1.3f, 0.6f)
                play(class_3417.field_14793.comp_349(), 1.0f, 0.45f)
                pulseVignette(RANDOM_EVENT_QUIZ_COLOR, 0.2f, now)
            }
            AdventureEventType.SHOP -> {
                play(class_3417.field_14793.comp_349(), 1.2f, 0.5f)
                play(class_3417.field_26980, 1.4f, 0.8f)
                pulseVignette(SHOP_COLOR, 0.2f, now)
            }
        }
        if (packet.title.isNotBlank()) {
            offerBanner(
                Banner(
                    packet.title,
                    packet.subtitle,
                    bannerColor(type),
                    critical = true,
                    totalTicks = bannerTicks(type, packet.value)
                )
            )
        }
    }

    /**
     * Random-event and shop banners take their length from value, clamped to 24..1200 ticks: a
     * value of 5000 gives 1200 and a value of 10 gives 24. A value of zero or less, or any other
     * type, gives 70.
     */
    private fun bannerTicks(type: AdventureEventType, value: Int): Int {
        val interactiveNarration = type == AdventureEventType.RANDOM_EVENT ||
            type == AdventureEventType.RANDOM_EVENT_DARK ||
            type == AdventureEventType.RANDOM_EVENT_QUIZ ||
            type == AdventureEventType.SHOP
        return if (interactiveNarration && value > 0) {
            value.coerceIn(24, 1200)
        } else {
            BANNER_TOTAL_TICKS
        }
    }

    /**
     * With nothing showing, the incoming banner appears at once. A non-critical banner is queued
     * up to the cap. A critical banner removes every queued non-critical banner and joins the end
     * of the queue. If the current banner is non-critical, the queue head replaces it at once. If
     * it is critical, it is cut short instead: a 70-tick banner at age 10 jumps to age 58 and ends
     * 12 ticks later.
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
        bannerQueue.removeAll { !it.critical }
        bannerQueue.addLast(incoming)
        when {
            !current.critical -> banner = bannerQueue.removeFirst()
            current.ageTicks < current.totalTicks - BANNER_FAST_FORWARD_LEFT ->
                current.ageTicks = current.totalTicks - BANNER_FAST_FORWARD_LEFT
        }
    }

    /**
     * Ages the current banner, promotes the next one from the queue and steps the particles,
     * unless the presentation is frozen.
     */
    fun tick() {
        val screen: class_437? = class_310.method_1551().field_1755
        val battleOpen = screen is BattleGUI
        val dialogOpen = screen is DialogueChoiceScreen
        // Any other open screen except chat pauses banners and particles; the vignette start is pushed back so its fade holds.
        val presentationFrozen = screen?.let {
            it !is class_408 && !battleOpen && !dialogOpen
        } == true
        if (presentationFrozen) {
            // Moving the start forward one tick per frozen tick keeps the elapsed time about the
            // same, so the vignette resumes near the alpha it had when it froze.
            if (vignetteMaxAlpha > 0f) vignetteStartMillis += MILLIS_PER_TICK
            return
        }
        // A banner that reaches totalTicks is replaced by the queue head, or by null if the queue
        // is empty. When nothing is showing, the queue head is promoted without being aged this
        // tick.
        banner?.let {
            it.ageTicks++
            if (it.ageTicks >= it.totalTicks) banner = bannerQueue.removeFirstOrNull()
        } ?: bannerQueue.removeFirstOrNull()?.let { banner = it }
        // Each step stores the old position in prevX/prevY, moves by velocity, then adds gravity
        // to vy, so particles drift toward larger y. The iterator's remove drops a particle once
        // its life reaches zero without breaking the loop.
        if (particleList.isNotEmpty()) {
            val it = particleList.iterator()
            while (it.hasNext()) {
                val p = it.next()
                p.prevX = p.x; p.prevY = p.y
                p.x += p.vx; p.y += p.vy
                p.vy += PARTICLE_GRAVITY
                p.life--
                if (p.life <= 0) it.remove()
            }
        }
    }

    /**
     * With max 0.4 and 625 ms elapsed, alpha is 0.4 × (1 − 625/1250) = 0.2; at 1250 ms or more it
     * is 0.
     */
    fun vignetteAlpha(now: Long = System.currentTimeMillis()): Float {
        if (vignetteMaxAlpha <= 0f) return 0f
        val elapsed = now - vignetteStartMillis
        if (elapsed >= VIGNETTE_FADE_MILLIS) return 0f
        return vignetteMaxAlpha * (1f - (elapsed.toFloat() / VIGNETTE_FADE_MILLIS.toFloat()))
    }

    /**
     * A full reset: unlike an inactive state packet, it also drops banners, particles and the
     * vignette. Panel rectangles and collapsed are kept.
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
        round = 0; maxRound = 0; roundType = ""
        lastRoundPoints = 0; score = 0
        difficultyTier = 0; bonusPercent = 0
        restrictions = emptyList(); buffs = emptyList()
        scrollOffset = 0; leftMaxScroll = 0
    }

    /**
     * A new pulse overwrites any pulse that is running; the two are not blended.
     */
    private fun pulseVignette(rgb: Int, maxAlpha: Float, now: Long) {
        vignetteColor = rgb; vignetteMaxAlpha = maxAlpha; vignetteStartMillis = now
    }

    /**
     * Emits up to 45 particles from half of method_4486 across and 28% of method_4502 down, and
     * stops early at 80 live particles, so with 50 alive only 30 are added. Speed runs from 1 to
     * 3, with an extra -0.9 on vy that sends particles upward, life is 30–55 ticks and size is 1
     * or 2. Each color is the base color, white or the lightened base, with equal odds. Nothing
     * spawns if there is no window.
     */
    private fun spawnCelebrationBurst(rgb: Int) {
        val win: class_1041 = class_310.method_1551().method_22683() ?: return
        val ox = win.method_4486() / 2f
        val oy = win.method_4502() * 0.28f
        val paleC = lighten(rgb)
        for (i in 0 until PARTICLE_BURST) {
            if (particleList.size >= PARTICLE_CAP) return
            val ang = random.nextFloat() * (Math.PI * 2).toFloat()
            val speed = 1.0f + random.nextFloat() * 2.0f
            val c = when (random.nextInt(3)) { 0 -> rgb; 1 -> 0xFFFFFF; else -> paleC }
            particleList += Particle(
                x = ox, y = oy,
                vx = cos(ang) * speed, vy = sin(ang) * speed - 0.9f,
                maxLife = 30 + random.nextInt(26),
                size = 1 + random.nextInt(2),
                color = c
            )
        }
    }
    private val random = Random

    /**
     * Averages each channel with 255, halving its distance to white: 0xFFD64A gives
     * (255+255)/2=255, (214+255)/2=234, (74+255)/2=164, which is 0xFFEAA4.
     */
    private fun lighten(rgb: Int): Int {
        val r = (((rgb shr 16) and 0xFF) + 0xFF) / 2
        val g = (((rgb shr 8) and 0xFF) + 0xFF) / 2
        val b = ((rgb and 0xFF) + 0xFF) / 2
        return (r shl 16) or (g shl 8) or b
    }

    /**
     * A new AdventureEventType needs a color here as well as a branch in onEvent.
     */
    private fun bannerColor(type: AdventureEventType): Int = when (type) {
        AdventureEventType.RUN_STARTED -> 0x5AFAF2
        AdventureEventType.TRAINER_ENCOUNTER -> 0x58C7F0
        AdventureEventType.GYM_LEADER_ENCOUNTER -> 0xA66BFF
        AdventureEventType.ELITE_BOSS_ENCOUNTER -> 0xE5533C
        AdventureEventType.SHINY_ENCOUNTER -> 0xFFD64A
        AdventureEventType.LEGENDARY_ENCOUNTER -> 0x58E8E0
        AdventureEventType.VICTORY -> 0xFFD64A
        AdventureEventType.DEFEAT -> 0xE5533C
        AdventureEventType.BIOME_ENTERED -> 0x7BE08A
        AdventureEventType.SPACE_TIME_RIFT -> 0xD45CFF
        AdventureEventType.LAB_ESCAPE -> 0xA8FF3E
        AdventureEventType.ULTRA_WORMHOLE -> 0xFF8A3D
        AdventureEventType.RANDOM_EVENT -> RANDOM_EVENT_COLOR
        AdventureEventType.RANDOM_EVENT_DARK -> RANDOM_EVENT_DARK_COLOR
        AdventureEventType.RANDOM_EVENT_QUIZ -> RANDOM_EVENT_QUIZ_COLOR
        AdventureEventType.SHOP -> SHOP_COLOR
    }

    /**
     * runCatching swallows any exception from the sound call, so a failed sound never interrupts
     * event handling. Arguments go in the order sound, pitch, volume.
     */
    private fun play(sound: class_3414, pitch: Float, volume: Float) {
        runCatching {
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(sound, pitch, volume))
        }
    }

    /**
     * critical decides priority in offerBanner. ageTicks is the only mutable field; tick advances
     * it and offerBanner may push it ahead.
     */
    class Banner(
        val title: String,
        val subtitle: String,
        val color: Int,
        val critical: Boolean,
        val totalTicks: Int = BANNER_TOTAL_TICKS
    ) {
        var ageTicks: Int = 0
    }

    /**
     * life counts down from maxLife, and prevX/prevY start at the spawn position.
     */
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
}

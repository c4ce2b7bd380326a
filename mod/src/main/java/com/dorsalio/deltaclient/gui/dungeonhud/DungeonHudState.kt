/*
 * Keeps the client's view of a dungeon run and the effects layered on it in one shared singleton.
 * Server packets enter through updateState (the full snapshot), onEvent (sounds, vignette pulses,
 * particle bursts and banners) and onToast (stacked toasts). tick is expected once per client tick
 * and advances task smoothing, toast, banner and particle ages and the countdown beep. Renderers
 * read the public properties and query functions, and record the drawn panel rect back through
 * setPanelRect for isInPanel. clearRunState drops only run data, while clear also drops banners,
 * particles and the vignette.
 */
package com.dorsalio.deltaclient.gui.dungeonhud

import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.network.dungeonhud.DungeonEventPacket
import com.dorsalio.deltaclient.network.dungeonhud.DungeonEventType
import com.dorsalio.deltaclient.network.dungeonhud.DungeonHudStatePacket
import com.dorsalio.deltaclient.network.dungeonhud.DungeonToastPacket
import com.dorsalio.deltaclient.network.dungeonhud.HudTask
import java.util.UUID
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random
import net.minecraft.class_1109
import net.minecraft.class_310
import net.minecraft.class_3414
import net.minecraft.class_3417
import net.minecraft.class_408

/**
 * Client-side state for the draggable Dungeon HUD panel.
 *
 * Fed by [DungeonHudStatePacket] (state), [DungeonToastPacket] (timeline toasts) and
 * [DungeonEventPacket] (event banners).
 */
object DungeonHudState {

    // ── snapshot ────────────────────────────────────────────────────────────

    var active = false
        private set
    var category = ""
        private set
    var hardMode = false
        private set
    var streak = 0
        private set
    var lives = 0
        private set
    var maxLives = 0
        private set
    var timeLimitSeconds = 0
        private set
    var bossRoomUnlocked = false
        private set
    var bossFightStarted = false
        private set
    var bossStage = 0
        private set
    var tasks: List<HudTask> = emptyList()
        private set

    /** Remaining time at the last sync and the wall-clock instant of that sync. */
    private var remainingBaseMillis = 0L
    /**
     * Both values are set together in updateState; displayedRemainingMillis subtracts the time
     * since this instant from the base, so the countdown runs locally between syncs.
     */
    private var remainingSyncedAtMillis = 0L

    /** Per-task display progress (smoothed) and the wall-clock instant until which each task flashes. */
    private var taskDisplayProgress = FloatArray(0)
    /**
     * Both arrays are rebuilt at the size of tasks on every sync, so an index into tasks lines up
     * with an index here.
     */
    private var taskFlashUntil = LongArray(0)
    var livesFlashUntilMillis = 0L
        private set

    // ── banner ──────────────────────────────────────────────────────────────

    var banner: Banner? = null
        private set
    /**
     * Waiting banners, oldest first; tick promotes the head once the shown banner expires or when
     * no banner is shown.
     */
    private val bannerQueue = ArrayDeque<Banner>()

    // ── vignette ────────────────────────────────────────────────────────────

    var vignetteColor = 0
        private set
    private var vignetteMaxAlpha = 0f
    /**
     * Zero max alpha means no pulse is running; vignetteAlpha fades linearly from
     * vignetteStartMillis.
     */
    private var vignetteStartMillis = 0L

    // ── layout ──────────────────────────────────────────────────────────────

    /** Player-set panel position, or null. */
    var panelX: Int? = null
    var panelY: Int? = null

    /** Last rendered panel rect, used by [isInPanel]. */
    var panelRectX = 0
        private set
    var panelRectY = 0
        private set
    var panelRectW = 0
        private set
    var panelRectH = 0
        private set

    /**
     * The renderer reports the rect it drew so that isInPanel tests against what is actually on
     * screen.
     */
    fun setPanelRect(x: Int, y: Int, width: Int, height: Int) {
        panelRectX = x
        panelRectY = y
        panelRectW = width
        panelRectH = height
    }

    /**
     * Edges are half-open: x = panelRectX + panelRectW is already outside. A rect that was never
     * set (width 0) never matches.
     */
    fun isInPanel(mouseX: Int, mouseY: Int): Boolean {
        if (!active || panelRectW <= 0) return false
        return mouseX >= panelRectX && mouseX < panelRectX + panelRectW &&
            mouseY >= panelRectY && mouseY < panelRectY + panelRectH
    }

    // ── toasts ──────────────────────────────────────────────────────────────

    class Toast(val playerId: UUID, val playerName: String, val label: String) {
        /**
         * Counts client ticks and is raised in tick; a toast is removed when this reaches
         * TOAST_TOTAL_TICKS, and onToast may jump it ahead to start the fade early.
         */
        var ageTicks = 0
    }

    val toasts: List<Toast> get() = toastList
    private val toastList = ArrayList<Toast>()

    private const val TOAST_VISIBLE_CAP = 4
    private const val TOAST_LIST_CAP = 12

    // ── particles ───────────────────────────────────────────────────────────

    class Particle(
        var x: Float,
        var y: Float,
        var vx: Float,
        var vy: Float,
        val maxLife: Int,
        val size: Int,
        val color: Int
    ) {
        /**
         * Counts down in tick and the particle is removed at zero; prevX/prevY hold the position
         * from before the latest move.
         */
        var life = maxLife
        var prevX = x
        var prevY = y
    }

    val particles: List<Particle> get() = particleList
    private val particleList = ArrayList<Particle>()

    private const val PARTICLE_CAP = 80
    private const val PARTICLE_BURST = 45
    private const val PARTICLE_GRAVITY = 0.08f

    // ── timing ──────────────────────────────────────────────────────────────

    const val BANNER_TOTAL_TICKS = 70
    const val BANNER_IN_TICKS = 8f
    const val BANNER_FADE_TICKS = 12f
    const val TOAST_TOTAL_TICKS = 90
    const val TOAST_IN_TICKS = 7f
    const val TOAST_FADE_TICKS = 12f
    const val TASK_FLASH_MILLIS = 600L
    const val LIVES_FLASH_MILLIS = 750L
    const val VIGNETTE_FADE_MILLIS = 1250L

    private const val BANNER_QUEUE_CAP = 4
    /** Age a critical banner is fast-forwarded to when another critical banner arrives. */
    private const val BANNER_FAST_FORWARD_AGE = BANNER_TOTAL_TICKS - 12

    /** Downward server corrections up to this are blended in rather than snapped. */
    private const val TIMER_DRIFT_WINDOW_MILLIS = 2000L

    private const val MILLIS_PER_TICK = 50L

    /**
     * Lowest countdown second that has already beeped; Int.MAX_VALUE lets the first second in
     * 1..10 beep, and it is reset whenever the timer snaps upward or the run state clears.
     */
    private var lowestBeepedSecond = Int.MAX_VALUE

    // ── ingestion ───────────────────────────────────────────────────────────

    fun onToast(packet: DungeonToastPacket) {
        // The new toast goes to the end, so the list stays ordered oldest first and the fast-track
        // loop below works on the oldest toasts first.
        toastList += Toast(packet.playerId, packet.playerName, packet.label)
        play(class_3417.field_14627, 1.5f, 0.3f)

        // Anti-spam: beyond the visible stack, fast-track the oldest visible toasts so they
        // slide out early instead of piling up.
        var live = toastList.count { it.ageTicks < TOAST_TOTAL_TICKS - TOAST_FADE_TICKS.toInt() }
        for (toast in toastList) {
            if (live <= TOAST_VISIBLE_CAP) break
            if (toast.ageTicks < TOAST_TOTAL_TICKS - TOAST_FADE_TICKS.toInt()) {
                toast.ageTicks = TOAST_TOTAL_TICKS - TOAST_FADE_TICKS.toInt()
                live--
            }
        }
        // Toasts that are fading still count toward the hard cap of 12, and the oldest are dropped
        // first.
        while (toastList.size > TOAST_LIST_CAP) {
            toastList.removeAt(0)
        }
    }

    /**
     * An inactive packet clears the run state and the run overlays but keeps any banner, particles
     * and vignette, so an end-of-run banner can finish playing.
     */
    fun updateState(packet: DungeonHudStatePacket) {
        if (!packet.active) {
            clearRunState()
            // The run-scoped overlays turn off together with the HUD.
            DungeonShiftOverlayState.clear()
            DungeonBossBarState.clear()
            DungeonVsState.clear()
            DungeonSporeFogState.clear()
            DungeonInteractHintState.clear()
            return
        }

        val now = System.currentTimeMillis()
        val wasActive = active
        val previousTasks = tasks

        val newProgress = FloatArray(packet.tasks.size)
        val newFlash = LongArray(packet.tasks.size)
        for ((index, task) in packet.tasks.withIndex()) {
            // Tasks are matched across syncs by type and description, not by position, so
            // reordering keeps each task's smoothed bar and flash. A task that is new or renamed
            // starts at its target with no flash.
            val oldIndex = previousTasks.indexOfFirst {
                it.type == task.type && it.description == task.description
            }
            if (oldIndex >= 0) {
                newProgress[index] = taskDisplayProgress.getOrElse(oldIndex) { targetFraction(task) }
                newFlash[index] = taskFlashUntil.getOrElse(oldIndex) { 0L }
                // A flash needs a prior active sync, so the first snapshot of a run never flashes
                // tasks that already have progress.
                if (wasActive && task.completed > previousTasks[oldIndex].completed) {
                    newFlash[index] = now + TASK_FLASH_MILLIS
                }
            } else {
                newProgress[index] = targetFraction(task)
            }
        }

        // The lives flash is skipped when maxLives changes, so a change in the life cap is not
        // taken as a life lost.
        if (wasActive && packet.maxLives == maxLives && packet.lives < lives) {
            livesFlashUntilMillis = now + LIVES_FLASH_MILLIS
        }

        // Negative server values count as zero.
        val serverRemaining = packet.timeRemainingSeconds.coerceAtLeast(0) * 1000L
        val displayedRemaining = displayedRemainingMillis(now)
        val resnap: Boolean
        // An increase snaps at once. A decrease of at most 2000 ms is eased in by a quarter of the
        // gap: displayed 30000 and server 29000 give 30000 + (−1000)/4 = 29750. A decrease of 3000
        // ms snaps straight to the server value.
        if (!wasActive || serverRemaining > displayedRemaining) {
            // New run, or time was added back: snap and re-arm the countdown beep.
            lowestBeepedSecond = Int.MAX_VALUE
            resnap = true
        } else {
            resnap = displayedRemaining - serverRemaining > TIMER_DRIFT_WINDOW_MILLIS
        }
        remainingBaseMillis = if (resnap) serverRemaining
        else displayedRemaining + (serverRemaining - displayedRemaining) / 4
        remainingSyncedAtMillis = now

        // Fields are assigned only after the comparisons above, which need the previous active,
        // lives, maxLives and tasks.
        active = true
        category = packet.category
        hardMode = packet.hardMode
        streak = packet.streak
        lives = packet.lives
        maxLives = packet.maxLives
        timeLimitSeconds = packet.timeLimitSeconds
        bossRoomUnlocked = packet.bossRoomUnlocked
        bossFightStarted = packet.bossFightStarted
        bossStage = packet.bossStage
        tasks = packet.tasks
        taskDisplayProgress = newProgress
        taskFlashUntil = newFlash
    }

    fun onEvent(packet: DungeonEventPacket) {
        // Packets with a null type are dropped without any effect.
        val type = packet.type ?: return
        val now = System.currentTimeMillis()

        when (type) {
            DungeonEventType.TASK_PROGRESS, DungeonEventType.TASK_COMPLETE -> {
                flashMatchingTask(packet, now)
            }
            DungeonEventType.BOSS_UNLOCKED -> {
                play(class_3417.field_14703, 1.0f, 0.9f)
                play(class_3417.field_14981, 1.2f, 0.30f)
                if (active) bossRoomUnlocked = true
                pulseVignette(0xFFD64A, 0.35f, now)
                spawnCelebrationBurst(0xFFD64A)
            }
            DungeonEventType.LIFE_LOST -> {
                play(class_3417.field_15075, 0.7f, 0.8f)
                play(class_3417.field_14624.comp_349(), 0.7f, 0.8f)
                livesFlashUntilMillis = now + LIVES_FLASH_MILLIS
                // Out-of-range values are ignored and the next state sync corrects lives; the
                // flash and vignette still play.
                if (active && packet.value in 0..maxLives) lives = packet.value
                pulseVignette(0xE5533C, 0.35f, now)
            }
            DungeonEventType.BOSS_STARTED -> {
                play(class_3417.field_14671, 1.1f, 0.7f)
                if (active) bossFightStarted = true
            }
            DungeonEventType.BOSS_STAGE -> {
                play(class_3417.field_15163, 1.2f, 0.8f)
                // Zero or negative stage values leave bossStage unchanged.
                if (active && packet.value > 0) bossStage = packet.value
            }
            DungeonEventType.VICTORY -> {
                play(class_3417.field_15195, 1.0f, 0.9f)
                play(class_3417.field_14931, 1.2f, 0.5f)
                pulseVignette(0xFFD64A, 0.40f, now)
                spawnCelebrationBurst(0xFFD64A)
            }
            DungeonEventType.DEFEAT -> {
                play(class_3417.field_15203, 0.8f, 0.9f)
                pulseVignette(0xE5533C, 0.50f, now)
            }
            DungeonEventType.QUAKE_WARNING -> {
            }
            DungeonEventType.QUAKE_SHIFTED -> {
                play(class_3417.field_16865, 0.8f, 0.7f)
            }
            DungeonEventType.RUN_STARTED -> {
                play(class_3417.field_23116, 0.9f, 0.7f)
            }
            DungeonEventType.SANDSTORM_STARTED -> {
                // Sand-toned edge pulse.
                pulseVignette(0xD9A94F, 0.35f, now)
            }
            DungeonEventType.SANDSTORM_ENDED -> {
            }
        }

        // Task progress never takes the banner slot; task completions are non-critical banners.
        if (packet.title.isNotBlank() && type != DungeonEventType.TASK_PROGRESS) {
            val critical = type != DungeonEventType.TASK_COMPLETE
            offerBanner(Banner(packet.title, packet.subtitle, bannerColor(type), critical))
        }
    }

    /**
     * A critical banner never waits behind decorative ones. Queued non-critical banners are
     * discarded, and a non-critical banner on screen is replaced by the head of the queue, which
     * can be an older critical banner. A critical banner on screen is moved to age 58, leaving 12
     * ticks, the length of its fade. A non-critical banner is dropped when 4 are already queued.
     */
    private fun offerBanner(incoming: Banner) {
        val current = banner
        if (current == null) {
            banner = incoming
            return
        }
        if (incoming.critical) {
            // Clear stale decorative chatter.
            bannerQueue.removeAll { !it.critical }
            bannerQueue.addLast(incoming)
            // Replace a non-critical banner at once; move a critical one on to its fade-out.
            if (!current.critical) {
                banner = bannerQueue.removeFirst()
            } else if (current.ageTicks < BANNER_FAST_FORWARD_AGE) {
                current.ageTicks = BANNER_FAST_FORWARD_AGE
            }
        } else if (bannerQueue.size < BANNER_QUEUE_CAP) {
            bannerQueue.addLast(incoming)
        }
    }

    // ── tick (called every client tick) ─────────────────────────────────────

    fun tick() {
        // Eases each bar 30% toward its target per tick: 0 toward 1 gives 0.3, then 0.51, then
        // 0.657, and it snaps to the target once within 0.002. The size check covers a tasks list
        // that is longer than the progress array.
        for (index in tasks.indices) {
            if (index >= taskDisplayProgress.size) break
            val target = targetFraction(tasks[index])
            val current = taskDisplayProgress[index]
            val step = current + (target - current) * 0.3f
            taskDisplayProgress[index] = if (abs(target - step) < 0.002f) target else step
        }
        if (toastList.isNotEmpty()) {
            for (toast in toastList) toast.ageTicks++
            toastList.removeAll { it.ageTicks >= TOAST_TOTAL_TICKS }
        }

        // Banner and particle clocks hold while a screen other than chat or the battle GUI
        // is open; task smoothing and toast aging keep running.
        val currentScreen = class_310.method_1551().field_1755
        // A null screen means play is running unpaused, so presentation is frozen only for a
        // non-null screen that is neither class_408 nor BattleGUI.
        val presentationFrozen = currentScreen != null &&
            currentScreen !is class_408 &&
            currentScreen !is BattleGUI

        if (presentationFrozen) {
            // Keep an in-flight vignette's fuse lit behind the menu: otherwise a pulse can
            // finish its entire 1.25s decay and be invisible by the time the action resumes.
            if (vignetteMaxAlpha > 0f) vignetteStartMillis += MILLIS_PER_TICK
        } else {
            val current = banner
            if (current != null) {
                current.ageTicks++
                if (current.ageTicks >= BANNER_TOTAL_TICKS) {
                    banner = bannerQueue.removeFirstOrNull()
                }
            } else if (bannerQueue.isNotEmpty()) {
                banner = bannerQueue.removeFirst()
            }

            // Simple physics: the particle moves by its velocity, then gravity adds 0.08 to vy, so
            // the upward bias at spawn turns into a fall.
            if (particleList.isNotEmpty()) {
                val iterator = particleList.iterator()
                while (iterator.hasNext()) {
                    val particle = iterator.next()
                    particle.prevX = particle.x
                    particle.prevY = particle.y
                    particle.x += particle.vx
                    particle.y += particle.vy
                    particle.vy += PARTICLE_GRAVITY
                    particle.life--
                    if (particle.life <= 0) iterator.remove()
                }
            }
        }

        // Countdown beep: only inside the real timed phase, once per new lowest second.
        if (active && !bossFightStarted && timeLimitSeconds > 0) {
            // Integer division floors: 10999 ms is second 10. Each second from 10 down to 1 beeps
            // once, and the beep stops after the boss fight starts or when there is no time limit.
            val second = (displayedRemainingMillis() / 1000L).toInt()
            if (second in 1..10 && second < lowestBeepedSecond) {
                lowestBeepedSecond = second
                play(class_3417.field_15204.comp_349(), 1.8f, 0.6f)
            }
        }
    }

    // ── queries for rendering ───────────────────────────────────────────────

    fun displayedRemainingMillis(now: Long = System.currentTimeMillis()): Long {
        // Example: base 30000 synced 1500 ms ago gives 28500. The result never drops below 0 and
        // is 0 when inactive.
        if (!active) return 0L
        return (remainingBaseMillis - (now - remainingSyncedAtMillis)).coerceAtLeast(0L)
    }

    /**
     * Falls back to the raw target, or 0 when there is no such task, so a render between syncs
     * with mismatched sizes still draws a bar.
     */
    fun taskDisplayProgress(index: Int): Float =
        taskDisplayProgress.getOrElse(index) { tasks.getOrNull(index)?.let(::targetFraction) ?: 0f }

    fun taskFlashUntilMillis(index: Int): Long = taskFlashUntil.getOrElse(index) { 0L }

    fun vignetteAlpha(now: Long = System.currentTimeMillis()): Float {
        if (vignetteMaxAlpha <= 0f) return 0f
        val elapsed = now - vignetteStartMillis
        if (elapsed >= VIGNETTE_FADE_MILLIS) return 0f
        // Linear decay: max 0.35 at 625 of 1250 ms gives 0.175.
        return vignetteMaxAlpha * (1f - elapsed.toFloat() / VIGNETTE_FADE_MILLIS)
    }

    // ── reset ───────────────────────────────────────────────────────────────

    fun clear() {
        // Unlike the inactive path in updateState, this also drops banners, the queue, particles
        // and the vignette.
        clearRunState()
        banner = null
        bannerQueue.clear()
        particleList.clear()
        vignetteColor = 0
        vignetteMaxAlpha = 0f
        vignetteStartMillis = 0L
        // panelX/panelY and the panel rect are left as they are.
    }

    /**
     * Also drops toasts and re-arms the countdown beep, so a new run starts with no leftovers.
     */
    private fun clearRunState() {
        active = false
        category = ""
        hardMode = false
        streak = 0
        lives = 0
        maxLives = 0
        timeLimitSeconds = 0
        bossRoomUnlocked = false
        bossFightStarted = false
        bossStage = 0
        tasks = emptyList()
        taskDisplayProgress = FloatArray(0)
        taskFlashUntil = LongArray(0)
        remainingBaseMillis = 0L
        remainingSyncedAtMillis = 0L
        livesFlashUntilMillis = 0L
        lowestBeepedSecond = Int.MAX_VALUE
        toastList.clear()
    }

    // ── helpers ─────────────────────────────────────────────────────────────

    private fun targetFraction(task: HudTask): Float {
        // A task with no requirement counts as complete. Example: 3 of 4 gives 0.75, and 5 of 4 is
        // clamped to 1.
        if (task.required <= 0) return 1f
        return (task.completed.toFloat() / task.required).coerceIn(0f, 1f)
    }

    private fun flashMatchingTask(packet: DungeonEventPacket, now: Long) {
        // Matches by text: the first task whose non-blank description appears in the lower-cased
        // title plus subtitle gets the flash. No match gives −1, which the bounds check rejects.
        val blob = (packet.title + " " + packet.subtitle).lowercase()
        if (blob.isBlank()) return
        val index = tasks.indexOfFirst {
            it.description.isNotBlank() && blob.contains(it.description.lowercase())
        }
        if (index in taskFlashUntil.indices) {
            taskFlashUntil[index] = now + TASK_FLASH_MILLIS
        }
    }

    private fun pulseVignette(rgb: Int, maxAlpha: Float, now: Long) {
        // A new pulse replaces any running one and restarts its fade at full strength.
        vignetteColor = rgb
        vignetteMaxAlpha = maxAlpha
        vignetteStartMillis = now
    }

    private fun spawnCelebrationBurst(rgb: Int) {
        // The burst starts halfway along window.method_4486() and 0.28 of the way along
        // method_4502(), and is skipped if no window is returned.
        val window = class_310.method_1551().method_22683() ?: return
        val originX = window.method_4486() / 2f
        val originY = window.method_4502() * 0.28f
        val lighter = lighten(rgb)
        repeat(PARTICLE_BURST) {
            // Adds at most 45 particles but stops once 80 exist, so repeated bursts stay bounded.
            if (particleList.size >= PARTICLE_CAP) return
            val angle = Random.nextFloat() * (2f * PI.toFloat())
            // Speed is 1 to 3 in a random direction, with 0.9 taken off vy so bursts start upward.
            // Life is 30 to 55 ticks, size is 1 or 2, and the colour is the base, white or the
            // lightened base with equal chance.
            val speed = 1.0f + Random.nextFloat() * 2.0f
            val color = when (Random.nextInt(3)) {
                0 -> rgb
                1 -> 0xFFFFFF
                else -> lighter
            }
            particleList += Particle(
                x = originX,
                y = originY,
                vx = cos(angle) * speed,
                vy = sin(angle) * speed - 0.9f,
                maxLife = 30 + Random.nextInt(26),
                size = 1 + Random.nextInt(2),
                color = color
            )
        }
    }

    private fun lighten(rgb: Int): Int {
        // Each channel is averaged with 255: a channel of 0x80 becomes (128 + 255) / 2 = 191, or
        // 0xBF.
        val r = ((rgb shr 16) and 0xFF).let { (it + 255) / 2 }
        val g = ((rgb shr 8) and 0xFF).let { (it + 255) / 2 }
        val b = (rgb and 0xFF).let { (it + 255) / 2 }
        return (r shl 16) or (g shl 8) or b
    }

    /**
     * The when covers every enum value, so adding a DungeonEventType fails to compile until it
     * gets a colour here.
     */
    private fun bannerColor(type: DungeonEventType): Int = when (type) {
        DungeonEventType.BOSS_UNLOCKED, DungeonEventType.VICTORY -> 0xFFD64A
        DungeonEventType.LIFE_LOST, DungeonEventType.DEFEAT -> 0xE5533C
        DungeonEventType.BOSS_STARTED, DungeonEventType.BOSS_STAGE -> 0xA66BFF
        DungeonEventType.QUAKE_WARNING, DungeonEventType.QUAKE_SHIFTED -> 0xFF9A3C
        DungeonEventType.RUN_STARTED -> 0x5AFAF2
        DungeonEventType.SANDSTORM_STARTED, DungeonEventType.SANDSTORM_ENDED -> 0xD9A94F
        DungeonEventType.TASK_PROGRESS, DungeonEventType.TASK_COMPLETE -> 0x55D96A
    }

    /**
     * Every error thrown while playing the sound is caught, so a sound failure cannot interrupt
     * packet handling or tick.
     */
    private fun play(sound: class_3414, pitch: Float, volume: Float) {
        try {
            class_310.method_1551().method_1483().method_4873(
                class_1109.method_4757(sound, pitch, volume)
            )
        } catch (_: Throwable) {
            // Audio is cosmetic; failures are ignored.
        }
    }

    class Banner(val title: String, val subtitle: String, val color: Int, val critical: Boolean) {
        /**
         * Counts ticks on screen and rises only while the presentation is not frozen. offerBanner
         * may jump it forward, and the banner is replaced at BANNER_TOTAL_TICKS.
         */
        var ageTicks = 0
    }
}

/*
 * Holds the latest nest run values received in NestHudStatePacket, along with the time they
 * arrived, so countdowns can keep ticking locally between packets. An inactive packet or clear
 * resets all run values and the last drawn rectangle, but keeps the saved panelX and panelY. The
 * renderer reads these values and writes the drawn rectangle back through setPanelRect, and
 * isInPanel tests the pointer against that rectangle.
 */
package com.dorsalio.deltaclient.gui.nesthud

import com.dorsalio.deltaclient.network.nest.NestHudStatePacket

object NestHudState {

    var active: Boolean = false
        private set

    var nestName: String = ""
        private set

    var spawningStarted: Boolean = false
        private set

    var startsInSeconds: Int = 0
        private set

    var lives: Int = 0
        private set

    var timeRemainingSeconds: Int = 0
        private set

    var timeLimitSeconds: Int = 0
        private set

    var wave: Int = 0
        private set

    var totalWaves: Int = 0
        private set

    var pokemonName: String = ""
        private set

    var defeated: Int = 0
        private set

    var defeatedRequired: Int = 0
        private set

    /**
     * Set when each active packet arrives, and both displayed countdowns subtract the time elapsed
     * since then.
     */
    private var syncedAtMillis: Long = 0L

    /**
     * A null panelX or panelY means the renderer's default position, and clearRunState leaves both
     * untouched.
     */
    var panelX: Int? = null
    var panelY: Int? = null
    var panelRectX: Int = 0
        private set
    var panelRectY: Int = 0
        private set
    var panelRectW: Int = 0
        private set
    var panelRectH: Int = 0
        private set

    fun updateState(packet: NestHudStatePacket) {
        // An inactive packet wipes all run values and the drawn rect in one step.
        if (!packet.active) {
            clearRunState()
            return
        }

        active = true
        nestName = packet.nestName
        spawningStarted = packet.spawningStarted
        // Negative counts from the packet are clamped to 0.
        startsInSeconds = packet.startsInSeconds.coerceAtLeast(0)
        lives = packet.lives.coerceAtLeast(0)
        timeRemainingSeconds = packet.timeRemainingSeconds.coerceAtLeast(0)
        timeLimitSeconds = packet.timeLimitSeconds.coerceAtLeast(0)
        wave = packet.wave.coerceAtLeast(0)
        totalWaves = packet.totalWaves.coerceAtLeast(0)
        pokemonName = packet.pokemonName
        defeated = packet.defeated.coerceAtLeast(0)
        defeatedRequired = packet.defeatedRequired.coerceAtLeast(0)
        syncedAtMillis = System.currentTimeMillis()
    }

    /**
     * While waiting, the countdown never drops below 1 until a packet sets spawningStarted, and
     * after that, or when inactive, the result is 0.
     */
    fun displayedStartsInSeconds(now: Long = System.currentTimeMillis()): Int =
        if (active && !spawningStarted) remainingSeconds(startsInSeconds, now).coerceAtLeast(1) else 0

    fun displayedTimeRemainingSeconds(now: Long = System.currentTimeMillis()): Int =
        if (!active) 0 else remainingSeconds(timeRemainingSeconds, now)

    fun setPanelRect(x: Int, y: Int, width: Int, height: Int) {
        panelRectX = x
        panelRectY = y
        panelRectW = width
        panelRectH = height
    }

    /**
     * Requiring active and a positive width means a zeroed rect never matches, and the edges are
     * half-open, like the buttons.
     */
    fun isInPanel(mouseX: Int, mouseY: Int): Boolean =
        active
            && panelRectW > 0
            && mouseX >= panelRectX && mouseX < panelRectX + panelRectW
            && mouseY >= panelRectY && mouseY < panelRectY + panelRectH

    /**
     * Public entry point that resets everything clearRunState covers.
     */
    fun clear() {
        clearRunState()
    }

    private fun clearRunState() {
        active = false
        nestName = ""
        spawningStarted = false
        startsInSeconds = 0
        lives = 0
        timeRemainingSeconds = 0
        timeLimitSeconds = 0
        wave = 0
        totalWaves = 0
        pokemonName = ""
        defeated = 0
        defeatedRequired = 0
        syncedAtMillis = 0L
        panelRectX = 0
        panelRectY = 0
        panelRectW = 0
        panelRectH = 0
    }

    /**
     * Rounds up to whole seconds, so a base of 10 with 2,500 ms elapsed leaves 7,500 ms and shows
     * 8; a clock that moves backwards counts as no elapsed time, and the result never falls below
     * 0.
     */
    private fun remainingSeconds(baseSeconds: Int, now: Long): Int {
        val elapsedMillis = (now - syncedAtMillis).coerceAtLeast(0L)
        val remainingMillis = (baseSeconds * 1_000L - elapsedMillis).coerceAtLeast(0L)
        return ((remainingMillis + 999L) / 1_000L).toInt()
    }
}

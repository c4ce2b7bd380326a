/*
 * Measures how long a server switch takes from start to visible world. It records wall-clock
 * millisecond timestamps at each connection-lifecycle event and accumulates nanosecond totals for
 * named stages. The expected order is onSwitchStart, configuration init, start and complete, play
 * join, and finally removal of a class_434 screen, which writes one summary log line. Stage
 * windows come from stageBegin/stageEnd pairs. All state is cleared on disconnect and whenever a
 * new switch is armed, so totals never carry over between switches.
 */
package com.dorsalio.deltaclient.perf

import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents
import net.minecraft.class_434
import org.slf4j.LoggerFactory
import java.util.concurrent.ConcurrentHashMap

/**
 * Timeline of a single server switch, logging key moments relative to the switch start i.e where
 * delay happens.
 */
object SwitchTimeline {
    private val logger = LoggerFactory.getLogger("SwitchTimeline")

    /**
     * Every timestamp uses 0 to mean "not reached yet", which span and onWorldVisible rely on.
     */
    @Volatile private var switchStart = 0L
    @Volatile private var configInit = 0L
    @Volatile private var configStart = 0L
    @Volatile private var configComplete = 0L
    // Config->Play.
    @Volatile private var join = 0L
    @Volatile private var worldVisible = 0L

    /** Accumulated activity for one named stage (e.g., a packet id). */
    private class Stage {
        /**
         * Number of closed windows, their summed duration, and the sum of caller-supplied extra
         * values; registry_data reports its extra as entries.
         */
        var count = 0
        var nanos = 0L
        var extra = 0L
    }

    private val stages = ConcurrentHashMap<String, Stage>()
    /**
     * Holds one open start per name, so a second stageBegin with the same name before stageEnd
     * overwrites the earlier start.
     */
    private val stageStarts = ConcurrentHashMap<String, Long>()

    /** Wire up connection-lifecycle hooks and reset state at the start of each new connection. */
    fun init() {
        // Drop all timeline state when leaving a server.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> reset() }
        // If a previous switch already reached a visible world, or none was armed, the timeline
        // restarts here with configuration init as its start.
        ClientConfigurationConnectionEvents.INIT.register { _, _ ->
            // Fallback: if no window is open, or the last one already finished, start a new one
            // here rather than dropping the timeline entirely.
            if (switchStart == 0L || worldVisible != 0L) {
                reset()
                switchStart = now()
            }
            configInit = now()
        }
        ClientConfigurationConnectionEvents.START.register { _, _ -> configStart = now() }
        ClientConfigurationConnectionEvents.COMPLETE.register { _, _ -> configComplete = now() }
        ClientPlayConnectionEvents.JOIN.register { _, _, _ -> join = now() }
        // The world counts as visible once the loading screen is removed.
        ScreenEvents.AFTER_INIT.register { _, screen, _, _ ->
            if (screen is class_434) ScreenEvents.remove(screen).register { onWorldVisible() }
        }
    }

    /** Arms the timeline. */
    fun onSwitchStart() {
        reset()
        switchStart = now()
    }

    /** Opens a named stage window. */
    fun stageBegin(stage: String) {
        stageStarts[stage] = System.nanoTime()
    }

    /**
     * Closes a named stage window and adds the elapsed time and [extra] to the stage's totals.
     * Does nothing if the stage was never opened.
     */
    fun stageEnd(stage: String, extra: Int = 0) {
        // Removing the start pairs each end with one begin; a repeated end finds nothing and
        // returns.
        val start = stageStarts.remove(stage) ?: return
        val elapsed = System.nanoTime() - start
        val s = stages.computeIfAbsent(stage) { Stage() }
        s.count++
        s.nanos += elapsed
        s.extra += extra
    }

    /** Logs the timeline once the loading screen has been removed. */
    private fun onWorldVisible() {
        // Only log a switch we actually observed start, and only once per switch.
        if (switchStart == 0L || join == 0L || worldVisible != 0L) return
        // Marks the switch as logged and lets the next configuration INIT begin a fresh timeline.
        worldVisible = now()

        // Every stage whose name has the "cobblemon:" prefix counts, species_sync included, so the
        // species figure is a part of this total.
        val sync = stages.filterKeys { it.startsWith("cobblemon:") }
        // Nanos are summed before dividing, and the division truncates: 1_999_999 ns reports as 1
        // ms.
        val syncMs = sync.values.sumOf { it.nanos } / 1_000_000
        val syncPackets = sync.values.sumOf { it.count }
        val species = stages["cobblemon:species_sync"]

        logger.info(
            "Switch timeline: switch->config-init {}ms | config: init->start {}ms, " +
                "registry data {} pkts/{} entries {}ms, tags {} pkts {}ms, finish {}ms, " +
                "start->complete {}ms | complete->join {}ms | join->world {}ms | " +
                "cobblemon syncs before world: {} pkts {}ms (species {}ms) | TOTAL switch->world {}ms",
            span(switchStart, configInit),
            span(configInit, configStart),
            count("registry_data"),
            extra("registry_data"),
            ms("registry_data"),
            count("tags"),
            ms("tags"),
            ms("finish"),
            span(configStart, configComplete),
            span(configComplete, join),
            span(join, worldVisible),
            syncPackets,
            syncMs,
            species?.let { it.nanos / 1_000_000 } ?: 0L,
            span(switchStart, worldVisible),
        )
    }

    /**
     * Both maps are cleared with the timestamps so stage totals and open windows from an earlier
     * switch cannot leak in.
     */
    private fun reset() {
        switchStart = 0
        configInit = 0
        configStart = 0
        configComplete = 0
        join = 0
        worldVisible = 0
        stages.clear()
        stageStarts.clear()
    }

    private fun now() = System.currentTimeMillis()

    /**
     * For example, span(1000, 1250) gives "250", while a missing endpoint gives "n/a" instead of a
     * misleading negative or huge value.
     */
    private fun span(a: Long, b: Long): String = if (a == 0L || b == 0L) "n/a" else (b - a).toString()

    private fun count(stage: String) = stages[stage]?.count ?: 0
    private fun extra(stage: String) = stages[stage]?.extra ?: 0L
    private fun ms(stage: String) = (stages[stage]?.nanos ?: 0L) / 1_000_000
}

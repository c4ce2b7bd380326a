/*
 * Builds the realtime move tooltip for a move of a Pokémon in the client's party, using stats
 * cached in RealtimeMoveSummaryClientState under the Pokémon UUID and move name. create returns
 * null if there is no move, the Pokémon is not in the party, or no stats are cached. Otherwise it
 * returns a title followed by coloured "label: value" lines. The value text comes from the
 * duration, seconds, range and number helpers.
 */
package com.dorsalio.deltaclient.gui.summary

import com.cobblemon.mod.common.api.moves.Move
import com.cobblemon.mod.common.pokemon.Pokemon
import com.dorsalio.deltaclient.battle.realtime.RealtimeMoveSummaryClientState
import com.dorsalio.deltaclient.gui.pc.PcSummaryShortcut
import com.dorsalio.deltaclient.network.battle.realtime.RealtimeMoveSummaryEntry
import java.util.Locale
import net.minecraft.class_2561

object RealtimeMoveSummaryTooltip {
    /**
     * Only these delivery values add the projectile speed and hit radius lines.
     */
    private val PROJECTILE_DELIVERIES = setOf("linear_projectile", "directional")

    private const val TITLE_COLOR = 0x63D9FF
    private const val LABEL_COLOR = 0xAAB8C8
    private const val SEPARATOR_COLOR = 0x667386
    private const val VALUE_COLOR = 0xF4F7FB

    @JvmStatic
    fun create(pokemon: Pokemon, move: Move?): List<class_2561>? {
        if (move == null || !PcSummaryShortcut.isInClientParty(pokemon)) return null
        val stats = RealtimeMoveSummaryClientState.get(pokemon.uuid, move.name) ?: return null

        val tooltip = mutableListOf<class_2561>()
        tooltip += class_2561.method_43471("deltaclient.ui.realtime_summary.title")
            .method_54663(TITLE_COLOR)

        appendLine(tooltip, "deltaclient.ui.realtime_summary.cooldown", cooldown(stats))
        appendLine(tooltip, "deltaclient.ui.realtime_summary.wind_up", duration(stats.windUpTicks))
        appendLine(tooltip, "deltaclient.ui.realtime_summary.execution", duration(stats.executionTicks))
        appendLine(tooltip, "deltaclient.ui.realtime_summary.range", range(stats))
        // The delivery value becomes the suffix of a translation key and is resolved to plain text
        // before it is appended.
        appendLine(
            tooltip,
            "deltaclient.ui.realtime_summary.targeting",
            class_2561.method_43471("deltaclient.ui.realtime_summary.delivery.${stats.delivery}").string,
        )

        if (stats.delivery in PROJECTILE_DELIVERIES) {
            // Twenty ticks make one second, so 0.5 blocks/tick is shown as 10 blocks/sec.
            val speedPerSecond = stats.projectileSpeedBlocksPerTick * 20.0
            appendLine(
                tooltip,
                "deltaclient.ui.realtime_summary.projectile_speed",
                "${number(stats.projectileSpeedBlocksPerTick)} blocks/tick (${number(speedPerSecond)} blocks/sec)",
            )
            appendLine(
                tooltip,
                "deltaclient.ui.realtime_summary.hit_radius",
                "${number(stats.projectileRadius)} blocks",
            )
        }

        return tooltip
    }

    private fun appendLine(root: MutableList<class_2561>, labelKey: String, value: String) {
        // The label, the ": " separator and the value are joined into one line, each with its own
        // colour.
        root += class_2561.method_43471(labelKey)
            .method_54663(LABEL_COLOR)
            .method_10852(class_2561.method_43470(": ").method_54663(SEPARATOR_COLOR))
            .method_10852(class_2561.method_43470(value).method_54663(VALUE_COLOR))
    }

    private fun cooldown(stats: RealtimeMoveSummaryEntry): String {
        val current = duration(stats.cooldownTicks)
        // The base value is shown only when it differs from the current cooldown. For example, 30
        // and 40 ticks give "1.5s (30t) (2s base)".
        return if (stats.cooldownTicks == stats.baseCooldownTicks) {
            current
        } else {
            "$current (${seconds(stats.baseCooldownTicks)} base)"
        }
    }

    /**
     * For example, 30 ticks become "1.5s (30t)".
     */
    private fun duration(ticks: Int): String =
        "${seconds(ticks)} (${ticks}t)"

    private fun seconds(ticks: Int): String =
        "${number(ticks / 20.0)}s"

    /**
     * Self and locked-target deliveries show translated text instead of distances. Other
     * deliveries show "min-max blocks" only when minRange is above zero, for example "2-8 blocks".
     */
    private fun range(stats: RealtimeMoveSummaryEntry): String = when (stats.delivery) {
        "self" -> class_2561.method_43471("deltaclient.ui.realtime_summary.range.self").string
        "target_lock", "target_area" -> class_2561.method_43471("deltaclient.ui.realtime_summary.range.locked").string
        else -> if (stats.minRange > 0.0) {
            "${number(stats.minRange)}-${number(stats.actionRange)} blocks"
        } else {
            "${number(stats.actionRange)} blocks"
        }
    }

    /**
     * The value is rounded to two decimals with Locale.ROOT, so the separator is always a dot.
     * Trailing zeros and then a bare dot are removed: 2.50 becomes "2.5", and both 3.00 and 0.00
     * become whole numbers.
     */
    private fun number(value: Double): String =
        "%.2f".format(Locale.ROOT, value)
            .trimEnd('0')
            .trimEnd('.')
}

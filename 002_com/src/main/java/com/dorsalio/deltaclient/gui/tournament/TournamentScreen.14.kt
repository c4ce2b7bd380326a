package com.dorsalio.deltaclient.gui.tournament

import com.dorsalio.deltaclient.network.tournament.TournamentMatch
import java.util.UUID
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_3417
import net.minecraft.class_437

class TournamentScreen : class_437(class_2561.method_43470("Tournament")) {
    private enum class Page { REGISTRATION, ADMIN, BRACKET, BATTLES, READY_BATTLES, SPECTATE, PARTICIPANTS, RULES, SETTINGS, CREATE, HISTORY, USAGE }

    private data class BracketViewKey(val tournamentId: UUID, val archive: Boolean)
    private data class ClickTarget(val rect: Rect, val enabled: Boolean, val click: () -> Unit)
    companion object

    private var zoom = 1.0

    private fun wrapTooltipText(text: String, maxWidth: Int = 290): List<String> {
        val lines = ArrayList<String>()
        // CRLF is normalised before lone CR so "\r\n" yields one break, not an empty paragraph.
        val paragraphs = text.replace("\r\n", "\n").replace('\r', '\n').split('\n')
        for (paragraph in paragraphs) {
            var remaining = paragraph.trim()
            if (remaining.isEmpty()) {
                lines.add("")
                continue
            }
            while (field_22793.method_1727(remaining) > maxWidth) {
                var cut = field_22793.method_27523(remaining, maxWidth)
                // Always consume at least one character so the loop makes progress
                if (cut.isEmpty()) {
                    cut = remaining.take(1)
                }

                val spaceAt = cut.lastIndexOf(' ')
                // Break at the last space so words stay whole; a space at index 0 is ignored to
                // avoid an empty line, so a word wider than maxWidth is split mid-word instead.
                val takeLength = if (spaceAt > 0) spaceAt else cut.length
                val line = remaining.substring(0, takeLength).trimEnd()
                lines.add(line)
                // Leading spaces are dropped so the next line never starts blank; together with
                // the one-character minimum this keeps the loop shrinking remaining.
                remaining = remaining.substring(takeLength).trimStart()
            }

            if (remaining.isNotEmpty()) {
                lines.add(remaining)
            }
        }

        // Never returns an empty list; empty input gives a single blank line.
        return lines.ifEmpty { listOf("") }
    }

    private fun issueAge(epochMilliseconds: Long): String {
        // Future timestamps clamp to zero and show as "just now". Example: 7,200,000 ms ago is
        // 7200 s, giving "Reported 2h ago".
        val seconds = ((now() - epochMilliseconds).coerceAtLeast(0L)) / 1000L
        return when {
            seconds < 5L -> "Reported just now"
            seconds < 60L -> "Reported ${seconds}s ago"
            seconds < 3_600L -> "Reported ${seconds / 60L}m ago"
            seconds < 86_400L -> "Reported ${seconds / 3_600L}h ago"
            else -> "Reported ${seconds / 86_400L}d ago"
        }
    }

    private fun playClick() {
        // Failures while playing the click sound are swallowed so a sound problem never breaks the
        // UI action.
        runCatching {
            field_22787?.method_1483()?.method_4873(
                class_1109.method_4758(class_3417.field_15015.comp_349(), 1.0f)
            )
        }
    }

    private fun now(): Long {
        return System.currentTimeMillis()
    }

    private fun argb(alpha: Int, rgb: Int): Int {
        // Alpha is clamped to 0..255 and any high byte in rgb is discarded. Example: argb(300,
        // 0x12FF0000) gives 0xFFFF0000.
        return alpha.coerceIn(0, 255) shl 24 or (rgb and 0x00FFFFFF)
    }

    private fun matchKey(match: TournamentMatch): CharSequence {
        // Joins id, round, position and bracket type so the same match id placed in different
        // slots gets distinct keys.
        return "${match.matchId}:${match.round}:${match.position}:${match.bracketType}"
    }

    private fun isUsagePage(type: Page): Boolean {
        return type == Page.USAGE
    }

    private fun trimRuleItem(value: String): String {
        return value.trim()
    }

    private fun capitalizeRuleId(value: String): CharSequence {
        return if (value.isNotEmpty()) value[0].uppercase() + value.substring(1) else value
    }

    private data class BracketLayout(
        val matches: List<MatchLayout>,
        val roundLabels: List<RoundLabel>,
        val graphWidth: Double,
        val graphHeight: Double
    )

    private data class BracketViewState(val zoom: Double, val worldCenterX: Double, val worldCenterY: Double)
    private data class CreateConfirmation(
        val tournamentName: String,
        val rulesetId: String,
        val rulesetName: String,
        val previousTournamentId: UUID?,
        val previousTournamentName: String?
    )
}

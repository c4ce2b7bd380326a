/*
 * Draws the adventure menu's leaderboard panel and turns clicks on it into board switches or
 * attempt views, reading everything from the state packet. renderLeaderboard lays out optional
 * board tabs, up to ten rows and a separate viewer row. clickLeaderboard reuses the same geometry
 * helpers, lbTabRect and lbRowHitRect, so click areas match what was painted. Restriction rows
 * carry side data: rows tokened "attempt:<index>" link rows to attempt ids, and the remaining rows
 * supply Duos partners in order. Rendering also sets pendingTooltip for a hovered clickable row.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.skin.DeltaSkins
import java.util.UUID
import net.minecraft.class_1068
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7532
import net.minecraft.class_8685

/**
 * Adventure menu screen. All render data arrives in an [AdventureMenuStatePacket].
 */
class AdventureScreen : class_437(class_2561.method_43470("")) {

    /** Tooltip lines to paint this frame, set by hovered click-capable rows. */
    private var pendingTooltip: List<class_2561>? = null

    /** Leaderboard board tabs: server token + the tab's in-game label. */
    private class LbBoard(val token: String, val label: String)

    private fun renderLeaderboard(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        val left = contentLeft(); val right = contentRight()
        val myId = field_22787?.field_1724?.method_5667()
        val board = s.bestDifficulty
        /**
         * bestDifficulty holds the selected board token; when blank, no tabs are drawn and rows
         * are 16 px tall starting right at contentTop.
         */
        val hasTabs = board.isNotBlank()
        val isDuos = hasTabs && isDuosBoard(board)
        val rowH = lbRowH(s)
        val rowsTop = lbRowsTop(s)
        if (hasTabs) drawLeaderboardTabs(g, board, mouseX, mouseY)
        if (s.leaderboard.isEmpty()) {
            val empty = when {
                !hasTabs -> "No runs completed yet — be the first!"
                isDuos -> "No Duos wins yet — be the first pair!"
                else -> "No wins yet — be the first!"
            }
            g.method_25300(field_22793, empty, (left + right) / 2, (rowsTop + contentBottom()) / 2 - 4, 0xFF9AA3B2.toInt())
            return
        }
        val rows = s.leaderboard.take(10)
        // Duos partners come from the non-attempt restriction rows, matched to leaderboard rows by index.
        val partnerRows = s.restrictions.filterNot { it.token.startsWith("attempt:") }
        /**
         * A partner exists only on a duos board whose i-th non-attempt restriction row holds a
         * parseable UUID, so the pairing relies on the server sending those rows in leaderboard
         * order.
         */
        val partners = rows.indices.map { i ->
            if (isDuos) partnerRows.getOrNull(i)?.let { lbPartner(it.token, it.name) } else null
        }
        val attemptIds = lbAttemptIds(s)
        rows.forEachIndexed { i, e ->
            val rowName = if (partners[i] != null) e.name.substringBefore(" & ") else e.name
            // The viewer counts as present whether they are the row's main entry or its partner.
            val isMine = myId != null && (e.uuid == myId || partners[i]?.first == myId)
            val y = rowsTop + i * rowH
            // Only rows with an attempt id get the hover fill and tooltip, tested against the same
            // rect that clickLeaderboard uses.
            if (i in attemptIds && hit(lbRowHitRect(s, i), mouseX, mouseY)) {
                fillRounded(g, left, y - 1, right, y + rowH - 2, argb(28, 0xFFFFFF))
                pendingTooltip = listOf(clickHint("Click to view this run."))
            }
            drawLeaderboardRow(g, left, right, y, rowH, i + 1, e.uuid, rowName, e.score, isMine, partners[i])
        }
        // The viewer's own row, only when not already listed above.
        val inTop = myId != null && rows.indices.any { i -> rows[i].uuid == myId || partners[i]?.first == myId }
        /**
         * The extra row needs a positive rank and score; a positive score with rank 0 draws
         * neither this row nor the unranked message.
         */
        if (!inTop && s.myRank > 0 && s.myScore > 0 && myId != null) {
            // With 10 rows of 15 px, the divider sits 153 px below rowsTop and the row itself is
            // drawn 5 px lower.
            val y = rowsTop + rows.size * rowH + 3
            g.method_25294(left + 20, y, right - 20, y + 1, argb(64, 0xFFFFFF))
            // In Duos, the viewer's partner comes from selectedStarter and bestStarterName, and
            // when one is found the row is simply labelled "You".
            val starterPartner = if (isDuos) lbPartner(s.selectedStarter, s.bestStarterName) else null
            drawLeaderboardRow(
                g, left, right, y + 5, rowH, s.myRank, myId,
                if (starterPartner != null) "You" else field_22787?.field_1724?.method_7334()?.name ?: "You",
                s.myScore, highlight = true, starterPartner,
            )
        } else if (s.myScore == 0) {
            val msg = if (hasTabs) "Unranked — win a run!" else "Unranked — complete a run!"
            g.method_25300(field_22793, msg, (left + right) / 2, contentBottom() - 10, 0xFF9AA3B2.toInt())
        }
    }

    private fun drawLeaderboardRow(
        g: class_332, left: Int, right: Int, y: Int, rowH: Int,
        rank: Int, uuid: UUID, name: String, score: Int, highlight: Boolean,
        partner: Pair<UUID, String>? = null,
    ) {
        if (highlight) fillRounded(g, left, y - 1, right, y + rowH - 2, argb(40, 0xFFC94A))
        // Ranks 1 to 3 get their own colours; every other rank shares the grey one.
        val rankColor = when (rank) {
            1 -> 0xFFC94A; 2 -> 0xD7DCE5; 3 -> 0xD98A45; else -> 0x9AA3B2
        }
        val rankLabel = "#$rank"
        // Subtracting the label width right-aligns every rank at x = left + 24, so "#1" and "#10"
        // line up.
        g.method_51433(field_22793, rankLabel, left + 24 - field_22793.method_1727(rankLabel), y + 2, argb(255, rankColor), true)
        class_7532.method_52722(g, skinFor(uuid), left + 30, y, 12)
        // "%,d" groups digits using the default locale, e.g. 12345 becomes "12,345" in an English
        // locale.
        val scoreText = String.format("%,d", score)
        val scoreW = field_22793.method_1727(scoreText)
        val nameColor = if (highlight) 0xFFFFFFFF.toInt() else 0xFFE8ECF2.toInt()
        if (partner == null) {
            // A solo name starts at left + 47 and gets the row width minus a fixed 130 px reserve.
            g.method_51433(field_22793, ellipsize(name, right - left - 130), left + 47, y + 2, nameColor, false)
        } else {
            // Duos: second head, and both names sharing the row.
            class_7532.method_52722(g, skinFor(partner.first), left + 44, y, 12)
            val nameX = left + 61
            // The names stop 6 px before the score, which ends 4 px from the right edge; for a row
            // width of 300 and scoreW 30, maxW = 300 - 4 - 30 - 6 - 61 = 199.
            val maxW = right - 4 - scoreW - 6 - nameX
            g.method_51433(field_22793, pairName(name, partner.second, maxW), nameX, y + 2, nameColor, false)
        }
        g.method_51433(field_22793, scoreText, right - 4 - scoreW, y + 2, argb(255, 0xFFC94A), true)
    }

    /** Joins both names; when too wide, a short name keeps its width and the other gets the rest. */
    private fun pairName(first: String, second: String, maxWidth: Int): String {
        val joined = "$first & $second"
        if (field_22793.method_1727(joined) <= maxWidth) return joined
        // Example: with maxWidth 100 and a separator measuring 12, room is 88 and half is 44; a
        // first name 30 wide keeps its 30 and the second gets 58, while two long names get 44
        // each.
        val room = maxWidth - field_22793.method_1727(" & ")
        val half = room / 2
        val firstW = field_22793.method_1727(first)
        val secondW = field_22793.method_1727(second)
        val (firstMax, secondMax) = when {
            firstW <= half -> firstW to room - firstW
            secondW <= half -> room - secondW to secondW
            else -> half to room - half
        }
        return ellipsize(first, firstMax) + " & " + ellipsize(second, secondMax)
    }

    private fun lbPartner(uuid: String, name: String): Pair<UUID, String>? {
        if (uuid.isBlank()) return null
        // A malformed UUID string gives null instead of throwing, so that row is drawn without a
        // partner.
        val id = runCatching { UUID.fromString(uuid) }.getOrNull() ?: return null
        return id to name
    }

    companion object {
        /** Board tabs in display order. */
        private val LB_BOARDS = listOf(
            LbBoard("normal_easy", "Easy"),
            LbBoard("normal_hard", "Hard"),
            LbBoard("duos_easy", "D-Easy"),
            LbBoard("duos_hard", "D-Hard"),
        )
        /**
         * Four tabs of 80 px form a 320 px strip centred in the content area.
         */
        private const val TAB_W = 80
    }

    private fun lbRowH(s: AdventureMenuStatePacket) = if (s.bestDifficulty.isNotBlank()) 15 else 16

    /**
     * Tabs are 14 px tall at contentTop, so starting rows 17 px down leaves a 3 px gap.
     */
    private fun lbRowsTop(s: AdventureMenuStatePacket) = contentTop() + if (s.bestDifficulty.isNotBlank()) 17 else 0

    /** Full-width hit rect of leaderboard row [index], for hover and click. */
    private fun lbRowHitRect(s: AdventureMenuStatePacket, index: Int): IntArray {
        val top = lbRowsTop(s) + index * lbRowH(s)
        // The rect runs from 1 px above the row top to rowH - 1 below it, lining up with the hover
        // fill.
        return intArrayOf(contentLeft(), top - 1, contentRight(), top + lbRowH(s) - 1)
    }

    /** Leaderboard row index to attempt id, from restriction rows tokened "attempt:<index>". */
    private fun lbAttemptIds(s: AdventureMenuStatePacket): Map<Int, Int> {
        val ids = HashMap<Int, Int>()
        for (row in s.restrictions) {
            if (!row.token.startsWith("attempt:")) continue
            // substring(8) drops the "attempt:" prefix; a non-numeric index, an id of zero and a
            // negative index are all skipped, and a later duplicate index overwrites an earlier
            // one.
            val index = row.token.substring(8).trim().toIntOrNull() ?: continue
            val id = row.name.trim().toIntOrNull()?.takeIf { it != 0 } ?: continue
            if (index >= 0) ids[index] = id
        }
        return ids
    }

    private fun isDuosBoard(board: String) = board.startsWith("duos_")

    private fun lbTabRect(index: Int): IntArray {
        // Example: content spanning 0 to 400 puts the strip at 40, so tab i starts at 40 + 80 * i.
        val left = (contentLeft() + contentRight()) / 2 - LB_BOARDS.size * TAB_W / 2 + index * TAB_W
        return intArrayOf(left, contentTop(), left + TAB_W, contentTop() + 14)
    }

    private fun drawLeaderboardTabs(g: class_332, board: String, mouseX: Int, mouseY: Int) {
        LB_BOARDS.forEachIndexed { i, t ->
            val r = lbTabRect(i)
            drawActionButton(g, r, t.label, hit(r, mouseX, mouseY), selected = t.token == board)
        }
    }

    /** A click on a leaderboard row with an attempt opens that attempt;
     *  clicking another tab switches boards. */
    private fun clickLeaderboard(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        if (s.bestDifficulty.isNotBlank()) {
            LB_BOARDS.forEachIndexed { i, t ->
                if (hit(lbTabRect(i), mx, my)) {
                    // A click on the tab that is already selected is still consumed, but it does
                    // not navigate.
                    if (t.token != s.bestDifficulty) navigate(8, t.token)
                    return true
                }
            }
        }
        val attemptIds = lbAttemptIds(s)
        // Only the first ten entries are tested, matching the rows that render draws.
        s.leaderboard.take(10).forEachIndexed { i, _ ->
            attemptIds[i]?.let { id ->
                if (hit(lbRowHitRect(s, i), mx, my)) { openAttempt(id); return true }
            }
        }
        return false
    }

    /**
     * The skin comes from the first source that returns a value, ending with the uuid-based call
     * to class_1068.
     */
    private fun skinFor(uuid: UUID): class_8685 =
        field_22787?.method_1562()?.method_2871(uuid)?.method_52810()
            ?: DeltaSkins.resolve(uuid)
            ?: class_1068.method_4648(uuid)
}

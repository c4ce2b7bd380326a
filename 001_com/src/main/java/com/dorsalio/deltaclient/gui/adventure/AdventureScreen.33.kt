/*
 * Draws the Adventure screen's duos lobby from the shared duos state and turns clicks there into
 * duos requests. The render pass picks one of three views: a checking line, a status card, or the
 * two player columns with the Run tile and the local player's controls. The click path repeats the
 * same checks so that clicks only land on controls the render pass drew. Trainer models are built
 * lazily per UUID and cached across frames, and a model whose draw throws is dropped and blocked
 * for good. A hover over the Run tile leaves its tooltip in pendingTooltip for drawing later.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.mojang.authlib.GameProfile
import com.dorsalio.deltaclient.gui.trainer.TrainerCardPlayer
import com.dorsalio.deltaclient.network.adventure.AdventureDuosPlayer
import java.util.UUID
import kotlin.math.PI
import kotlin.math.ceil
import net.minecraft.class_2561
import net.minecraft.class_308
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_490
import net.minecraft.class_5365
import org.joml.Quaternionf
import org.joml.Vector3f

/**
 * The Adventure screen. This part holds the duos lobby: the leader and partner columns
 * (each with a 3D model), the Run tile, and the invite / ready controls, driven by
 * [AdventureClientHooks.duosState].
 */
class AdventureScreen : class_437(null) {
    // Trainer models cached per player. A UUID whose model threw while drawing is
    // remembered as broken and is not drawn again.
    private val duosModels = HashMap<UUID, TrainerCardPlayer>()
    private val duosBrokenModels = HashSet<UUID>()

    // A tooltip queued during the draw pass.
    private var pendingTooltip: List<class_2561>? = null

    // ===================================================================== //
    //  Duos lobby                                                           //
    // ===================================================================== //

    /**
     * The lobby: both player columns, the Run tile and the controls for the local player,
     * or a status card when there is no usable lobby.
     */
    private fun renderDuosLobby(g: class_332, mouseX: Int, mouseY: Int) {
        val duos = AdventureClientHooks.duosState
        val cx = (contentLeft() + contentRight()) / 2
        // A null state or status 1 means the lobby is still loading and gets a single centered
        // line. Any other non-zero status falls through to the status card below.
        if (duos == null || duos.status == 1) {
            g.method_25300(field_22793, "Checking your party\u2026", cx, (duosAreaTop() + contentBottom()) / 2 - 4,
                0xFF9AA3B2.toInt())
            return
        }
        // The leader is the first player flagged leader, and the partner is the first player not
        // flagged. If either is missing, the status card is shown even when status is 0.
        val leader = duos.players.firstOrNull { it.leader }
        val partner = duos.players.firstOrNull { !it.leader }
        if (duos.status != 0 || leader == null || partner == null) {
            drawDuosStatusCard(g, duos.statusMessage.ifBlank { "Duos isn't available right now." })
            return
        }
        val invitePending = duos.inviteExpiresInMs > 0L
        val countdown = duosInviteCountdown(duos)
        drawDuosPlayer(g, leader, 0, if (leader.ready) "Ready" else "Not ready",
            if (leader.ready) 0x55D96A else 0x9AA3B2)
        // The checks run in order, so ready wins over joined and joined wins over a pending
        // invite. For example, a partner who joined while an invite is still counting down shows
        // "Joined".
        val (partnerBadge, partnerColor) = when {
            partner.ready -> "Ready" to 0x55D96A
            partner.joined -> "Joined" to 0x58E8E0
            invitePending -> "Invited $countdown" to 0xFFC94A
            else -> "Not joined" to 0x9AA3B2
        }
        drawDuosPlayer(g, partner, 1, partnerBadge, partnerColor)
        val me = duos.players.firstOrNull { it.you }

        // The Run tile between the two columns.
        val centerX = (duosCenterLeft() + duosCenterRight()) / 2
        drawCenteredScaled(g, "Run", centerX, duosAreaTop() + 2, 0xFF9AA3B2.toInt(), 0.75f)
        val run = ModeSelectLayout.DUOS
        val runRect = duosRunRect()
        drawPlate(g, runRect, run.accent)
        fillRounded(g, runRect[0], runRect[1], runRect[2], runRect[3], argb(38, run.accent))
        drawBorder(g, runRect, argb(230, run.accent))
        drawScaled(g, run.summary, runRect[0] + 8, runRect[1] + 5, argb(255, run.accent), 1f)
        drawScaled(g, "Double battles", runRect[0] + 8, runRect[1] + 16, 0xFF9AA3B2.toInt(), 0.7f)
        if (hit(runRect, mouseX, mouseY)) {
            // Only the first tooltip line is white; every later line is grey.
            pendingTooltip = run.tooltip.mapIndexed { li, line ->
                class_2561.method_43470(line).method_54663(if (li == 0) 0xFFFFFF else 0x9AA3B2)
            }
        }

        // Controls depend only on the local player. When no player is flagged as you, the lobby is
        // drawn with no info text and no buttons.
        if (me != null) {
            if (me.joined) {
                if (me.leader && invitePending && !partner.joined) {
                    drawDuosInfo(g, "Waiting for ${partner.name}\u2026", countdown, duosButtonTop() - 4)
                } else if (me.leader && !me.ready && !partner.joined) {
                    drawDuosInfo(g, "Ready up to invite ${partner.name}.", null, duosButtonTop() - 4)
                } else if (me.ready && !(if (me.leader) partner else leader).ready) {
                    drawDuosInfo(g, "Waiting for ${(if (me.leader) partner else leader).name} to ready up",
                        null, duosButtonTop() - 4)
                }
                drawDuosReadyButton(g, me.ready, mouseX, mouseY)
            } else if (invitePending) {
                drawDuosInfo(g, "${leader.name} invited you to play Duos", countdown, duosButtonTop() - 4)
                val accept = duosInviteButtonRect(0)
                drawActionButton(g, accept, "Accept", hit(accept, mouseX, mouseY))
                val decline = duosInviteButtonRect(1)
                drawActionButton(g, decline, "Decline", hit(decline, mouseX, mouseY))
            } else {
                // Here there is no button below the text, so the text sits 20px lower than the
                // other messages.
                drawDuosInfo(g, "Waiting for ${leader.name} to get ready", null, duosButtonTop() + 20)
            }
        }
    }

    /** One player's column: plate, crown for the leader, 3D model, name and status pill. */
    private fun drawDuosPlayer(g: class_332, player: AdventureDuosPlayer, side: Int, badge: String, badgeRgb: Int) {
        val r = duosColumnRect(side)
        val accent = if (player.leader) 0xFFC94A else 0x58E8E0
        drawPlate(g, r, accent, 0f)
        if (player.you) drawBorder(g, r, argb(80, accent))

        // Content block: crown, 3D model, name, status pill. Vertically centered.
        val cx = (r[0] + r[2]) / 2
        // ceil(95.5f) gives 96, the fixed model height used to lay out the column.
        val modelH = ceil(95.5f).toInt()
        // The stack adds up the crown, a 2px gap, the model, a 4px gap, the 8px name line, a 4px
        // gap and the 11px pill. With the 34px crown this totals 159, and the stack is centered in
        // the column.
        val stack = DUOS_CROWN_H + 2 + modelH + 4 + 8 + 4 + 11
        val top = r[1] + (r[3] - r[1] - stack) / 2
        // The model is anchored at its feet, so feetY is top + 132. Non-leaders skip the crown,
        // but space for it is still reserved so both columns line up.
        val feetY = top + DUOS_CROWN_H + 2 + modelH
        if (player.leader) drawDuosCrown(g, cx, top)

        val model = duosModel(player)
        if (model != null) {
            // Clip to the card interior.
            g.method_44379(r[0] + 1, r[1] + 1, r[2] - 1, r[3] - 1)
            val ok = renderDuosModel(g, model, cx, feetY, side == 0)
            // The clip is cleared whether or not the draw succeeded.
            g.method_44380()
            if (!ok) {
                // Never retry a model that threw.
                duosBrokenModels.add(player.uuid)
                duosModels.remove(player.uuid)
            }
        }
        val nameY = feetY + 4
        // For the local player the colour is -1, which is opaque white as ARGB.
        drawCenteredScaled(g, ellipsize(player.name, 98), cx, nameY, if (player.you) -1 else 0xFFE8ECF2.toInt(), 1f)
        // status pill
        val pillY = nameY + 8 + 4
        // The pill is the badge's width at 0.75 scale plus 10px of padding, and it is centered on
        // cx.
        val pw = sw(badge, 0.75f) + 10
        val pr = intArrayOf(cx - pw / 2, pillY, cx - pw / 2 + pw, pillY + 11)
        fillRoundedButton(g, pr, argb(48, badgeRgb))
        drawRoundedButtonBorder(g, pr, argb(144, badgeRgb))
        drawCenteredScaled(g, badge, cx, pillY + 2, argb(255, badgeRgb), 0.75f)
    }

    /** Tiny pixel crown drawn from [DUOS_CROWN], 2px per cell, centered on cx. */
    private fun drawDuosCrown(g: class_332, cx: Int, top: Int) {
        // Centering uses the first row's length. A 44-char row spans 88px at scale 2, so x0 = cx -
        // 44.
        val x0 = cx - DUOS_CROWN[0].length * DUOS_CROWN_SCALE / 2
        for (row in DUOS_CROWN.indices) {
            val line = DUOS_CROWN[row]
            for (col in line.indices) {
                // Any char not listed leaves its cell undrawn, through continue.
                val rgb = when (line[col]) {
                    '#' -> 0xFFC94A
                    'd' -> 0xB8862B
                    'h' -> 0xFFE9A8
                    'r' -> 0xE5533C
                    't' -> 0x58E8E0
                    else -> continue
                }
                val x = x0 + col * DUOS_CROWN_SCALE
                val y = top + row * DUOS_CROWN_SCALE
                g.method_25294(x, y, x + DUOS_CROWN_SCALE, y + DUOS_CROWN_SCALE, argb(255, rgb))
            }
        }
    }

    /** The player's trainer model, cached per UUID (the local player uses their own
     *  profile), or null when it can't be built or broke earlier. */
    private fun duosModel(player: AdventureDuosPlayer): TrainerCardPlayer? {
        // The broken set is checked before the cache, so a blocked UUID never gets rebuilt.
        if (player.uuid in duosBrokenModels) return null
        val existing = duosModels[player.uuid]
        if (existing != null) return existing
        // Without a client or a loaded level, no model is built and nothing is cached, so a later
        // frame tries again.
        val mc = field_22787 ?: return null
        val level = mc.field_1687 ?: return null
        // The local player's own profile is used only when this entry is flagged as you and a
        // local player exists. Otherwise a fresh profile is built from the lobby's uuid and name.
        val profile = mc.field_1724?.method_7334()?.takeIf { player.you } ?: GameProfile(player.uuid, player.name)
        val created = TrainerCardPlayer(level, profile)
        duosModels[player.uuid] = created
        return created
    }

    /**
     * Draws the model standing at feetY, turned 30 degrees (toward the right when faceRight).
     * Returns false when the draw threw, so the caller can stop retrying this player.
     */
    private fun renderDuosModel(g: class_332, model: TrainerCardPlayer, midX: Int, feetY: Int, faceRight: Boolean): Boolean {
        // Fixes the model's rotation fields to 180 and pitch to 0 on every draw, so each model
        // starts from the same pose before the ±30° turn.
        model.field_6283 = 180f
        model.method_36456(180f)
        model.method_36457(0f)
        model.field_6241 = 180f
        model.field_6259 = model.field_6241
        // turn is ±30° in radians, about ±0.5236. The leader column (side 0) turns positive.
        val turn = Math.toRadians((if (faceRight) 30f else -30f).toDouble()).toFloat()

        // With no client the draw is skipped but reported as success, so the model is not marked
        // broken.
        val mc = field_22787 ?: return true
        // The top pose entry and the graphics mode are captured before drawing so that a throwing
        // draw can be unwound back to them.
        val pose = g.method_51448().method_23760()
        val graphics: class_5365 = mc.field_1690.method_42534().method_41753()
        val failure = runCatching {
            // The scale is 50 divided by the model's own factor. The rotation is a half turn about
            // Z followed by the side's turn about Y.
            class_490.method_48472(
                g, midX, feetY,
                50f / model.method_55693(),
                Vector3f(),
                Quaternionf().rotateZ(PI.toFloat()).rotateY(turn),
                null, model
            )
        }.exceptionOrNull()
        if (failure != null) {
            // The draw threw partway: restore the graphics mode, flush, re-enable entity
            // shadows, unwind the pose stack and reset the lighting.
            if (mc.field_1690.method_42534().method_41753() != graphics) {
                // The graphics mode is written back only if the draw changed it.
                mc.field_1690.method_42534().method_41748(graphics)
            }
            // The flush is wrapped on its own so that a second exception cannot stop the remaining
            // cleanup.
            runCatching { g.method_51452() }
            mc.method_1561().method_3948(true)
            // Pops entries until the captured one is on top again, and stops early if the stack
            // check reports nothing left to pop.
            while (g.method_51448().method_23760() !== pose && !g.method_51448().method_22911()) g.method_51448().method_22909()
            class_308.method_24211()
        }
        return failure == null
    }

    /** Contextual info between the plates: up to three wrapped lines above an optional amber countdown. */
    private fun drawDuosInfo(g: class_332, text: String, countdown: String?, bottom: Int) {
        val mid = (duosCenterLeft() + duosCenterRight()) / 2
        val maxW = duosCenterRight() - duosCenterLeft()
        // Text is laid out upward from bottom. A countdown takes the 8px line above bottom plus a
        // 2px gap, so y becomes bottom - 10.
        var y = bottom
        if (countdown != null) {
            y -= 8
            g.method_25300(field_22793, countdown, mid, y, argb(255, 0xFFC94A))
            y -= 2
        }
        // Lines past the third are dropped. With two lines and a countdown, they sit at bottom -
        // 26 and bottom - 18.
        val lines = wrapStrings(text, maxW - 4, 0.75f).take(3)
        lines.forEachIndexed { i, line ->
            drawCenteredScaled(g, line, mid, y - (lines.size - i) * 8, 0xFF9AA3B2.toInt(), 0.75f)
        }
    }

    private fun drawDuosReadyButton(g: class_332, ready: Boolean, mx: Int, my: Int) {
        val r = duosButtonRect()
        // Once ready, the button shows "Unready" and is drawn highlighted.
        drawActionButton(
            g, r, if (ready) "Unready" else "Ready", hit(r, mx, my),
            highlighted = ready
        )
    }

    private fun drawDuosStatusCard(g: class_332, message: String) {
        // Wrap every paragraph ourselves so the card can measure its real height.
        val lines = ArrayList<Pair<String, Int>>() // (text, color)
        // Each newline starts a paragraph. Only the first paragraph uses the brighter colour.
        message.split('\n').forEachIndexed { i, paragraph ->
            val color = if (i == 0) 0xFFE8ECF2.toInt() else 0xFF9AA3B2.toInt()
            // A 260px wrap width leaves 10px of margin on each side of the 280px card.
            wrapStrings(paragraph, 260, 1f).forEach { lines.add(it to color) }
        }
        val shown = lines.take(12)
        // The height is 8px of padding on each side plus 10px per line, minus 2px of trailing gap.
        // For example, three lines give 44px.
        val h = 16 + shown.size * 10 - 2
        val cx = (contentLeft() + contentRight()) / 2
        // The card is centered vertically between the top of the duos area and the bottom of the
        // content.
        val top = duosAreaTop() + ((contentBottom() - duosAreaTop()) - h) / 2
        val r = intArrayOf(cx - 140, top, cx + 140, top + h)
        drawPlate(g, r, 0xFFC94A)
        shown.forEachIndexed { i, (text, color) ->
            g.method_25300(field_22793, text, cx, top + 8 + i * 10, color)
        }
    }

    /** Handles a click in the duos lobby; returns true when the click was consumed. */
    private fun clickDuosLobby(mx: Int, my: Int): Boolean {
        // These checks match the render pass: no clicks when there is no state, when status is
        // non-zero, when there is no local player, or when the leader or partner is missing.
        val duos = AdventureClientHooks.duosState ?: return false
        if (duos.status != 0) return false
        val me = duosMe() ?: return false
        if (duos.players.none { it.leader } || duos.players.none { !it.leader }) return false
        // The Run tile has no action; eat the click on it so it doesn't fall through to
        // whatever it overlaps.
        if (hit(duosRunRect(), mx, my)) return true
        // A player who has not joined can only use Accept (sends 4) or Decline (sends 5), and only
        // while the invite has time left.
        if (!me.joined) {
            if (duos.inviteExpiresInMs > 0L) {
                if (hit(duosInviteButtonRect(0), mx, my)) {
                    sendDuos(4); return true
                }
                if (hit(duosInviteButtonRect(1), mx, my)) {
                    sendDuos(5); return true
                }
            }
            return false
        }
        if (hit(duosButtonRect(), mx, my)) {
            // The ready button sends 3 when already ready and 2 otherwise, matching its Unready or
            // Ready label.
            sendDuos(if (me.ready) 3 else 2)
            return true
        }
        return false
    }

    companion object {
        // The crown, one 2px cell per char: '#' gold, 'd' dark gold, 'h' highlight,
        // 'r' red, 't' teal; any other char is left empty.
        private const val DUOS_CROWN_SCALE = 2
        private val DUOS_CROWN = listOf(
            ".................h.........h................",
            "..............h..h.........h..h.............",
            "...#...........#...dddddddddd...#...........",
            "..t#t....h.h..d.#.....#.....#...d....h.h....",
            "..t#dt..h.h..d..d..t....##....t..d..h.h.....",
            "..t#.#dd...dd.#........#..#........#dd..d....",
            "..t#.#........#.#...rt##..##tr...#.#........",
            "...dd....t...d...#d..#......#..#d...#...t....",
            ".........t...##..#.........#..##...t.........",
            "..r.t..t.....#....########....#.....t..t..r..",
            "..........t...t...........t...t....t.........",
            ".........................................t..",
            "...###......##.........t.............###....",
            ".##...##...#..d........rr.....t.....##..##...",
            "##.....##.#...d.....t....t..........#....##..",
            "##########.d.............t.........##########",
            "....ddddd.#.#.##########dd##########...ddddd.",
        )
        /**
         * The crown's height in pixels: rows times scale, which is 34 for 17 rows.
         */
        private val DUOS_CROWN_H = DUOS_CROWN.size * DUOS_CROWN_SCALE
    }
}

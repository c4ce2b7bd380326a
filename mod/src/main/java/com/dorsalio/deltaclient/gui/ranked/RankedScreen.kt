/*
 * Draws the ranked Profile hub: a fixed-size menu centered on screen with an animated pokeball,
 * the player's model and rank pill, a stats dashboard, a horizontally scrollable reward track, a
 * claim button and a queue timer. Most of it is read fresh each frame from RankedStatsState and
 * the tiers list. Rendering and input share the same bounds helpers (claimButtonBounds,
 * queueTimerBounds, tierIndexAt, nodeLeftRel), so hit areas line up with what was drawn. The track
 * position lives in trackScroll, a non-positive pixel offset that init resets around the player's
 * level and that dragging or the wheel then moves within scrollMin()..0. Tier indices are 1-based
 * throughout, and level 0 means no tier reached yet.
 */
package com.dorsalio.deltaclient.gui.ranked

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.cobblemon.mod.common.util.math.geometry.toRadians
import com.dorsalio.deltaclient.gui.trainer.TrainerCardPlayer
import com.dorsalio.deltaclient.network.ranked.ClaimRankedRewardsPacket
import com.dorsalio.deltaclient.network.ranked.RankedStatsState
import com.dorsalio.deltaclient.util.assetResource
import kotlin.math.roundToInt
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_124
import net.minecraft.class_1268
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_490
import org.joml.Quaternionf
import org.joml.Vector3f

/** The Ranked hub screen (Profile tab) with the reward track over [tiers]. */
class RankedScreen(
    internal val parent: class_437? = null,
    internal val tiers: List<RewardTier> = emptyList(),
) : class_437(class_2561.method_43471("deltaclient.ui.ranked.title")) {

    /**
     * Layout numbers are pixels relative to the menu's top-left corner from originX/originY;
     * colors are 0xRRGGBB and get OPAQUE OR-ed in before fills.
     */
    companion object {

        const val MENU_WIDTH = 345
        const val MENU_HEIGHT = 216

        private val BACKGROUND = assetResource("textures/gui/ranked/background.png")
        private val POKEBALL = assetResource("textures/gui/cosmetic/cosmetic_screen_poke_ball.png")
        private val BASE = assetResource("textures/gui/cosmetic/platform_base.png")

        private const val SECTION_X = 185
        private const val SECTION_Y = 39

        /**
         * The pokeball texture is a vertical strip of 16 square frames, each 109 px tall, so the
         * whole sheet is 1744 px high; renderPlayerSection picks a frame by vertical offset.
         */
        private const val POKEBALL_FRAMES = 16
        private const val POKEBALL_FRAME_HEIGHT = 109

        private const val POKEBALL_TEXTURE_HEIGHT = POKEBALL_FRAME_HEIGHT * POKEBALL_FRAMES

        private const val PLAYER_SCALE = 45f

        private const val FIXED_FACE_YAW = 30f
        private const val LOCK_HEAD_TO_BODY = true

        private const val ELO_CYAN = 0x2FC7D9
        private const val PEAK_GOLD = 0xFFD64A
        private const val WINS_GREEN = 0x55D96A
        private const val LOSS_RED = 0xE5533C
        private const val LAST_TEAL = 0x55D9B2
        private const val WINRATE_PURPLE = 0xBE7CDE
        private const val LABEL_WHITE = 0xFFFFFF
        private const val MUTED = 0x9AA4B0

        /**
         * Added to the Elo delta's y, so the delta sits 1 px lower than the win/loss word before
         * it.
         */
        private const val RESULT_RAISE = 1

        private val TIER_BACKGROUND = assetResource("textures/gui/ranked/tier_background.png")

        private val TIER_BACKGROUND_NEXT = assetResource("textures/gui/ranked/tier_background_next.png")
        private val TIER_BACKGROUND_COMPLETED = assetResource("textures/gui/ranked/tier_background_completed.png")

        private const val TRACK_X = 21
        private const val TRACK_WIDTH = 303

        private const val HEADER_X = 23
        private const val HEADER_L1_Y = 154
        private const val HEADER_L2_Y = 164

        private const val NODE_W = 30
        private const val NODE_H = 22
        private const val NODE_TOP = 179

        private const val ICON_DRAW = 16
        private const val NUMBER_TOP = 3
        private const val NUMBER_OVERHANG = 8

        /**
         * Number of reward nodes that fit across TRACK_WIDTH; the default window and wheel
         * scrolling both move in whole multiples of the pitch derived from it.
         */
        private const val WINDOW_SIZE = 7

        /**
         * Horizontal distance between node centers: 303 / 7 ≈ 43.29 px.
         */
        private val NODE_PITCH = TRACK_WIDTH.toFloat() / WINDOW_SIZE

        /**
         * Padding that centers a 30 px node inside its pitch slot: (43.29 - 30) / 2 ≈ 6.64 px.
         */
        private val LEAD_OFFSET = (NODE_PITCH - NODE_W) / 2f

        private const val BAR_BG_COLOR = 0x1B2A31
        private const val BAR_TRACK_COLOR = 0x3A3A3A
        private const val BAR_FILL_COLOR = 0x2FC7D9
        /**
         * Alpha byte; OR-ing it into an RGB constant gives a fully opaque ARGB value for the fill
         * calls.
         */
        private const val OPAQUE = 0xFF000000.toInt()

        private const val RANK_BADGE_GAP = 0
        private const val RANK_PILL_PAD_X = 4
        /**
         * Pill heights are paired with a glyph height to center text vertically, e.g. (12 - 8) / 2
         * = 2 px of top inset.
         */
        private const val RANK_PILL_HEIGHT = 11 + 1
        private const val RANK_PILL_BG = 0x0E1418
        private const val RANK_GLYPH_HEIGHT = 7 + 1
        private const val RANK_GOLD = 0xFFD64A
        private const val RANK_SILVER = 0xD7DCE5
        private const val RANK_BRONZE = 0xD98A45
        private const val RANK_AQUA = 0x49D0C5
        private const val RANK_SLATE = 0x9AA4B0
        private const val RANK_UNRANKED = 0x6E6E6E

        /**
         * Color band by leaderboard rank: 0 or below is unranked, 1–10 gold, 11–20 silver, 21–50
         * bronze, 51–100 aqua and anything higher slate, so rank 15 draws silver.
         */
        private fun rankColor(rank: Int): Int = when {
            rank <= 0 -> RANK_UNRANKED
            rank <= 10 -> RANK_GOLD
            rank <= 20 -> RANK_SILVER
            rank <= 50 -> RANK_BRONZE
            rank <= 100 -> RANK_AQUA
            else -> RANK_SLATE
        }

        private const val CHECK_COLOR = 0x55FF55
        private const val LOCK_COLOR = 0xAAAAAA
        /**
         * Pixel masks for the badge at a node's bottom-right corner: a 7x5 mask for reached tiers
         * and a 5x7 mask for locked ones.
         */
        private val CHECK_GLYPH = arrayOf(
            ".....##",
            "....##.",
            "#..##..",
            "##.#...",
            ".##....",
        )
        private val LOCK_GLYPH = arrayOf(
            ".###.",
            "#...#",
            "#...#",
            "#####",
            "##.##",
            "##.##",
            "#####",
        )

        private const val QUEUE_PILL_GAP = 3
        private const val QUEUE_PILL_PAD_X = 6
        private const val QUEUE_PILL_HEIGHT = 9 + 5
        private const val QUEUE_GLYPH_HEIGHT = 7 + 1
        private const val QUEUE_DOT_SIZE = 3
        private const val QUEUE_DOT_GAP = 3
        private const val QUEUE_PILL_BG = 0x0E1418
        private const val QUEUE_TEXT_COLOR = 0x9FE8F2
        private const val QUEUE_TEXT_HOVER_COLOR = 0xFFFFFF
        /**
         * Chat commands sent without a leading slash through the connection's method_45730: the
         * first when the queue pill is clicked, the second when the Play tab is clicked.
         */
        private const val QUEUE_LEAVE_COMMAND = "leaverankedqueue"
        private const val QUEUE_JOIN_COMMAND = "ranked queue"

        private const val CLAIM_LABEL = "CLAIM"
        private const val CLAIM_PILL_PAD_X = 5
        private const val CLAIM_PILL_HEIGHT = 9 + 5
        private const val CLAIM_PILL_BG = 0x1C282C

        private const val TRACK_HEADER_HEIGHT = 20

        /**
         * After a claim packet, further sends are blocked for 5 s. A result from showClaimResult
         * stays up for 3 s and hides the button meanwhile.
         */
        private const val CLAIM_COOLDOWN_MS = 5_000L
        private const val CLAIM_MESSAGE_MS = 3_000L
    }

    /**
     * Centers the 345x216 background in the screen. Every absolute coordinate is built from these
     * two values, which are recomputed on each call and so follow resizes.
     */
    private fun originX(): Int = (field_22789 - MENU_WIDTH) / 2
    private fun originY(): Int = (field_22790 - MENU_HEIGHT) / 2
    /**
     * The pokeball sits 16 px inside the right-hand section; the base, player model and rank badge
     * are all placed relative to it.
     */
    private fun pokeballX(): Int = originX() + SECTION_X + 16
    private fun pokeballY(): Int = originY() + SECTION_Y

    /**
     * Tick counter driving the pokeball animation and the blink of the queue dot.
     */
    private var ticks = 0
    private var pokeballFrame = 0
    /**
     * Set only in init when both the client level and the local player exist; every use checks
     * isInitialized first.
     */
    private lateinit var rankedPlayer: TrainerCardPlayer
    /**
     * Track offset in pixels, kept within scrollMin()..0. At 0 tier 1 is leftmost, and each
     * -NODE_PITCH shifts the track by one tier.
     */
    private var trackScroll = 0f
    private var draggingTrack = false
    private var dragStartMouseX = 0.0
    private var dragStartScroll = 0f
    /**
     * Wall-clock milliseconds. The claim message shows only while the current time is before
     * claimMessageUntilMillis.
     */
    private var claimCooldownUntilMillis = 0L
    private var claimMessage: String? = null
    private var claimMessageColor = 0xFFFFFF
    private var claimMessageUntilMillis = 0L
    /**
     * Per-icon cache of the texture to draw, filled by iconResource, so the resource lookup runs
     * once per icon for the life of the screen.
     */
    private val iconResourceCache = LinkedHashMap<RewardIcon, class_2960>()

    /**
     * Runs on open and on each re-init, so the track snaps back to the window around the player's
     * current level each time. If either client reference is null, the method returns before
     * creating the preview player, and the model is then never drawn.
     */
    override fun method_25426() {
        super.method_25426()
        trackScroll = defaultTrackScroll()
        val level = field_22787?.field_1687 ?: return
        val player = field_22787?.field_1724 ?: return
        val profile = player.method_7334()
        rankedPlayer = TrainerCardPlayer(level, profile)
    }

    /**
     * Missing stats count as 0 exp, which puts the track at level 0.
     */
    private fun currentExp(): Int = RankedStatsState.stats?.exp ?: 0

    /**
     * Turns the window's first tier into a scroll offset: windowStart 3 gives -(3 - 1) * 43.29 ≈
     * -86.57, making tier 3 the leftmost slot.
     */
    private fun defaultTrackScroll(): Float = -(computeTrackState(currentExp()).windowStart - 1) * NODE_PITCH

    /**
     * Steps the pokeball every third tick through 16 frames, a 48-tick loop, and advances the
     * preview player's animation once it exists.
     */
    override fun method_25393() {
        ticks++
        if (ticks % 3 == 0) {
            pokeballFrame = (pokeballFrame + 1) % POKEBALL_FRAMES
        }
        if (::rankedPlayer.isInitialized) {
            rankedPlayer.advanceAnimation()
        }
        super.method_25393()
    }

    /**
     * These two overrides have empty bodies, replacing the base class's versions of these calls.
     */
    override fun method_57734(partialTick: Float) {}

    override fun method_57735(guiGraphics: class_332) {}

    override fun method_25421(): Boolean = false

    /**
     * Draws layers back to front: background, player section, dashboard, reward track, claim
     * button, tab bar, queue timer, then the base class's widgets. Tooltips come last so they sit
     * above all of them.
     */
    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {

        val ox = originX()
        val oy = originY()

        blitk(
            matrixStack = context.method_51448(),
            texture = BACKGROUND,
            x = ox,
            y = oy,
            height = MENU_HEIGHT,
            width = MENU_WIDTH,
        )

        renderPlayerSection(context, mouseX, mouseY)
        renderDashboard(context)
        renderRewardTrack(context)
        renderClaimButton(context, mouseX, mouseY)

        RankedTabBar.render(context, originX(), originY(), mouseX, mouseY, "Profile")
        renderQueueTimer(context, mouseX, mouseY)

        super.method_25394(context, mouseX, mouseY, partialTick)
        // tierIndexAt is 1-based, hence the -1 when reading the tier name.
        val hovered = tierIndexAt(mouseX, mouseY)
        if (hovered != null) {

            context.method_51434(
                class_310.method_1551().field_1772,
                listOf<class_2561>(class_2561.method_43470(tiers[hovered - 1].name)),
                mouseX,
                mouseY,
            )
        }
        if (isOverQueueTimer(mouseX, mouseY)) {
            context.method_51434(
                class_310.method_1551().field_1772,
                listOf<class_2561>(
                    class_2561.method_43470("In Queue").method_27695(class_124.field_1054, class_124.field_1067),
                    class_2561.method_43470("Click to leave").method_27692(class_124.field_1080),
                ),
                mouseX,
                mouseY,
            )
        }
        if (isOverClaimButton(mouseX, mouseY)) {

            context.method_51434(
                class_310.method_1551().field_1772,
                listOf<class_2561>(
                    class_2561.method_43470("\u0e20 ").method_54663(0xFFFFFF)
                        .method_10852(class_2561.method_43470("Claim pending rewards").method_54663(0x41D247)),
                ),
                mouseX,
                mouseY,
            )
        }
        // A tab shows a tooltip only when it defines a hint.
        val tabIndex = RankedTabBar.indexAt(originX(), originY(), mouseX, mouseY)
        if (tabIndex != null) {
            val tab = RankedTabBar.tabs[tabIndex]
            val hint = tab.hint
            if (hint != null) {
                context.method_51434(
                    class_310.method_1551().field_1772,
                    listOf<class_2561>(
                        class_2561.method_43470(tab.name),
                        class_2561.method_43470("\u0e20 ").method_54663(0xFFFFFF)
                            .method_10852(class_2561.method_43470(hint).method_54663(0x41D247)),
                    ),
                    mouseX,
                    mouseY,
                )
            }
        }
    }

    /**
     * Draws the current pokeball frame, the half-scale platform base, the player model and the
     * rank pill.
     */
    private fun renderPlayerSection(context: class_332, mouseX: Int, mouseY: Int) {
        val px = pokeballX()
        val py = pokeballY()

        // Frame 5, for example, reads from v = 5 * 109 = 545 in the strip.
        val sourceY = pokeballFrame * POKEBALL_FRAME_HEIGHT
        blitk(
            matrixStack = context.method_51448(),
            texture = POKEBALL,
            x = px,
            y = py,
            height = POKEBALL_FRAME_HEIGHT,
            width = POKEBALL_FRAME_HEIGHT,
            vOffset = sourceY,
            textureHeight = POKEBALL_TEXTURE_HEIGHT,
        )

        // The base position is divided by 0.5 to pair with the scale = 0.5f passed to blitk, while
        // width and height stay at the texture's full size.
        val baseX = ((px + 26) / 0.5f)
        val baseY = ((py + 92) / 0.5f)
        blitk(
            matrixStack = context.method_51448(),
            texture = BASE,
            x = baseX,
            y = baseY,
            height = 30,
            width = 113,
            scale = 0.5f,
        )

        if (::rankedPlayer.isInitialized) {
            renderPlayer(
                context,
                px + 55,
                py + 99,
                mouseX,
                mouseY,
            )
        }

        renderRankBadge(context)
    }

    /**
     * The pill is centered 54 px right of the pokeball's left edge and rests 2 px above its
     * bottom; nothing is drawn while stats are null. A rank of 0 or below shows Unranked,
     * otherwise #rank, e.g. #7 in gold.
     */
    private fun renderRankBadge(context: class_332) {
        val rank = RankedStatsState.stats?.rank ?: return
        val font = class_310.method_1551().field_1772
        val label = if (rank <= 0) "Unranked" else "#$rank"
        val color = rankColor(rank)
        val cx = pokeballX() + 54

        val baseline = pokeballY() + POKEBALL_FRAME_HEIGHT - 2 - RANK_BADGE_GAP
        val pillY0 = baseline - RANK_PILL_HEIGHT
        val textW = font.method_1727(label)
        val pillW = textW + RANK_PILL_PAD_X * 2
        val pillX0 = cx - pillW / 2
        val pillX1 = pillX0 + pillW

        // The pose is pushed, moved 200 along z and popped afterwards, so the pill draws above the
        // model and base. The outer rounded rect shows as a 1 px border around the inner fill.
        val pose = context.method_51448()
        pose.method_22903()
        pose.method_46416(0f, 0f, 200f)
        fillRoundedRect(context, pillX0, pillY0, pillX1, baseline, BAR_BG_COLOR or OPAQUE)
        fillRoundedRect(context, pillX0 + 1, pillY0 + 1, pillX1 - 1, baseline - 1, RANK_PILL_BG or OPAQUE)
        val textX = cx - textW / 2
        val textY = pillY0 + (RANK_PILL_HEIGHT - RANK_GLYPH_HEIGHT) / 2
        context.method_25303(font, label, textX, textY, color)
        pose.method_22909()
    }

    /**
     * Before each draw, body and head yaw are forced to 180 and the pitch to 0, so the model faces
     * the same way every frame whatever its state. The held items saved first are put back after
     * drawing.
     */
    private fun renderPlayer(
        context: class_332,
        x: Int,
        y: Int,
        mouseX: Int,
        mouseY: Int,
    ) {
        val renderPlayer = rankedPlayer

        val mainHand = renderPlayer.method_6047()
        val offHand = renderPlayer.method_6079()

        // Hide held items while the preview is drawn.
        renderPlayer.method_6122(class_1268.field_5808, class_1799.field_8037)
        renderPlayer.method_6122(class_1268.field_5810, class_1799.field_8037)

        renderPlayer.field_6283 = 180f
        renderPlayer.method_36456(180f)
        renderPlayer.method_36457(0f)
        renderPlayer.field_6241 = 180f
        renderPlayer.field_6259 = renderPlayer.field_6241

        // The quaternion turns the model by pi about Z and then by -30° about Y; the scale of 45
        // is divided by the player's method_55693 value.
        class_490.method_48472(
            context,
            x.toFloat(),
            y.toFloat(),
            PLAYER_SCALE / renderPlayer.method_55693(),
            Vector3f(), Quaternionf()
                .rotateZ(Math.PI.toFloat())
                .rotateY((-FIXED_FACE_YAW).toRadians()), null,
            renderPlayer,
        )

        renderPlayer.method_6122(class_1268.field_5808, mainHand)
        renderPlayer.method_6122(class_1268.field_5810, offHand)
    }

    /**
     * Skips the whole dashboard when there are no stats. The label and value helpers take a center
     * x and a top y relative to the menu origin.
     */
    private fun renderDashboard(context: class_332) {
        val dashboardState = RankedStatsState.stats ?: return
        val font = class_310.method_1551().field_1772

        val ox = originX()
        val oy = originY()

        renderDashboardLabel(context, font, ox, oy, 59, 48, "\u1d04\u1d1c\u0280\u0280\u1d07\u0274\u1d1b \u1d07\u029f\u1d0f", ELO_CYAN)
        val eloText = class_2561.method_43470(dashboardState.elo.toString())
        renderDashboardValue(context, font, ox, oy, 59, 58, eloText, ELO_CYAN, 1.7f)

        renderDashboardLabel(context, font, ox, oy, 140, 48, "\u1d18\u1d07\u1d00\u1d0b \u1d07\u029f\u1d0f", PEAK_GOLD)
        val peakText = class_2561.method_43470(dashboardState.peakElo.toString())
        renderDashboardValue(context, font, ox, oy, 140, 58, peakText, PEAK_GOLD, 1.7f)

        renderDashboardLabel(context, font, ox, oy, 59, 92, "\u1d21\u026a\u0274 \u0280\u1d00\u1d1b\u1d07", WINRATE_PURPLE)
        // Win fraction is wins / (wins + losses), or 0 with no games. 11 wins and 9 losses give
        // 0.55, shown as 55% in green; 0.45 up to just under 0.55 is gold, and anything lower is
        // red.
        val games = dashboardState.wins + dashboardState.losses
        val winFraction = if (games > 0) dashboardState.wins.toFloat() / games else 0f
        val winRateColor = when {
            winFraction >= 0.55f -> WINS_GREEN
            winFraction >= 0.45f -> PEAK_GOLD
            else -> LOSS_RED
        }
        val pctText = class_2561.method_43470("${(winFraction * 100).roundToInt()}%")
        renderDashboardValue(context, font, ox, oy, 59, 104, pctText, winRateColor, 1.9f)

        // The 64 px bar is first drawn red over its full width, then overdrawn green for the win
        // share: 0.55 * 64 = 35.2 rounds to 35 px.
        val barX0 = ox + 27
        val barX1 = ox + 91
        val barY0 = oy + 130
        val barY1 = oy + 136

        fillRoundedRect(context, barX0, barY0, barX1, barY1, LOSS_RED or OPAQUE)
        val innerWidth = barX1 - barX0
        val fillPx = (innerWidth * winFraction).roundToInt()
        if (fillPx > 0) {
            val fillEnd = barX0 + fillPx
            fillRoundedRect(context, barX0, barY0, fillEnd, barY1, WINS_GREEN or OPAQUE)
        }

        renderDashboardLabel(context, font, ox, oy, 120, 84, "\u1d21", WINS_GREEN, 2f)
        renderDashboardValue(context, font, ox, oy, 120, 102, mark("\u2714 ", WINS_GREEN, dashboardState.wins.toString()), 0xFFFFFF, 1f)

        renderDashboardLabel(context, font, ox, oy, 160, 84, "\u029f", LOSS_RED, 2f)
        renderDashboardValue(context, font, ox, oy, 160, 102, mark("\u274c ", LOSS_RED, dashboardState.losses.toString()), 0xFFFFFF, 1f)

        renderDashboardLabel(context, font, ox, oy, 140, 121, "\u029f\u1d00\u0455\u1d1b \u1d0d\u1d00\u1d1b\u1d04\u029c", LAST_TEAL)
        // A last-match time of 0 or less is treated as no match played.
        if (dashboardState.lastMatchEpochMillis <= 0L) {
            val noneText = class_2561.method_43470("No matches")
            renderDashboardValue(context, font, ox, oy, 140, 131, noneText, MUTED, 1f)
        } else {
            val resultColor = if (dashboardState.lastMatchWon) WINS_GREEN else LOSS_RED
            val resultWord =
                class_2561.method_43470(if (dashboardState.lastMatchWon) "\u1d21\u026a\u0274 " else "\u029f\u1d0f\u0455\u0455 ")
            // Non-negative deltas get a plus sign, so 0 shows as +0 and -8 stays -8.
            val delta = dashboardState.lastMatchEloDelta
            val deltaText = class_2561.method_43470(if (delta >= 0) "+$delta" else delta.toString())
            val wordWidth = font.method_27525(resultWord)

            // The word and delta are centered together on x = 140 by halving their combined width,
            // and the delta starts right after the word.
            val cx = ox + 140
            val startX = cx - (wordWidth + font.method_27525(deltaText)) / 2
            val textY = oy + 131 - 1
            context.method_51439(font, resultWord, startX, textY, resultColor, true)
            context.method_51439(font, deltaText, startX + wordWidth, textY + RESULT_RAISE, resultColor, true)
        }
    }

    /**
     * Builds two-part text: the glyph in its own color followed by the value in white.
     */
    private fun mark(glyph: String, glyphColor: Int, value: String): class_2561 =
        class_2561.method_43470(glyph).method_54663(glyphColor)
            .method_10852(class_2561.method_43470(value).method_54663(LABEL_WHITE))

    /**
     * Translates to (cx, topY), scales, and draws at minus half the unscaled text width, so the
     * text stays centered on cx at any scale. Text 20 px wide at 1.7 spans cx - 17 to cx + 17.
     */
    private fun drawCentered(
        context: class_332,
        font: class_327,
        cx: Int,
        topY: Int,
        text: class_2561,
        color: Int,
        scale: Float,
    ) {
        val pose = context.method_51448()
        pose.method_22903()
        pose.method_46416(cx.toFloat(), topY.toFloat(), 0f)
        pose.method_22905(scale, scale, 1f)
        context.method_51439(font, text, -font.method_27525(text) / 2, 0, color, true)
        pose.method_22909()
    }

    /**
     * Labels take plain strings and default to scale 1, while values take prebuilt text and always
     * pass a scale. Both only add the menu origin before calling drawCentered.
     */
    private fun renderDashboardLabel(
        context: class_332,
        font: class_327,
        ox: Int,
        oy: Int,
        cx: Int,
        topY: Int,
        text: String,
        color: Int,

        scale: Float = 1f,
    ) = drawCentered(context, font, ox + cx, oy + topY, class_2561.method_43470(text), color, scale)

    private fun renderDashboardValue(
        context: class_332,
        font: class_327,
        ox: Int,
        oy: Int,
        cx: Int,
        topY: Int,
        text: class_2561,
        color: Int,
        scale: Float,
    ) = drawCentered(context, font, ox + cx, oy + topY, text, color, scale)

    /**
     * level counts tiers reached, from 0 to tiers.size. relXp and req give progress toward the
     * next tier, and windowStart is the 1-based tier shown leftmost by default.
     */
    private data class TrackState(
        val level: Int,
        val relXp: Int,
        val req: Int,
        val windowStart: Int,
    )

    /**
     * Cumulative exp of a 1-based tier, with level 0 mapping to 0; level must not exceed
     * tiers.size.
     */
    private fun total(level: Int): Int = if (level <= 0) 0 else tiers[level - 1].totalExp

    /**
     * Example: totals 100, 250, 450 over 10 tiers and xp 300 give level 2, relXp 300 - 250 = 50
     * and req 450 - 250 = 200. At max level nextLevel equals level, so req clamps to 1. Because
     * req never drops below 1, the division in renderRewardTrack stays finite.
     */
    private fun computeTrackState(xp: Int): TrackState {
        val n = tiers.size
        val level = tiers.count { xp >= it.totalExp }.coerceAtMost(n)
        val nextLevel = (level + 1).coerceAtMost(n)
        val relXp = (xp - total(level)).coerceAtLeast(0)
        val req = (total(nextLevel) - total(level)).coerceAtLeast(1)

        // Puts the current level fourth from the left, clamped to the last full window. Level 6 of
        // 10 gives 3, level 9 of 10 gives 4, and lists of 7 or fewer tiers always start at 1.
        val windowStart = (level - 3).coerceIn(1, (n - WINDOW_SIZE + 1).coerceAtLeast(1))
        return TrackState(level, relXp, req, windowStart)
    }

    /**
     * Unscrolled left edge of node i: its center at TRACK_X + LEAD_OFFSET + pitch * (i - 0.5),
     * minus half the node width. Node 1 gives 49.28 → 49 - 15 = 34; node 2 gives 92.57 → 93 - 15 =
     * 78.
     */
    private fun nodeBaseLeftRel(i: Int): Int =

        (TRACK_X + LEAD_OFFSET + NODE_PITCH * (i - 0.5f)).roundToInt() - NODE_W / 2

    private fun nodeLeftRel(i: Int): Int = nodeBaseLeftRel(i) + trackScroll.roundToInt()

    /**
     * Most negative scroll is one pitch per tier beyond the seven visible, so 10 tiers give -3 *
     * 43.29 ≈ -129.86. Seven or fewer tiers give 0, which leaves no room to scroll.
     */
    private fun scrollMin(): Float = -(tiers.size - WINDOW_SIZE).coerceAtLeast(0) * NODE_PITCH

    // Falls back to the placeholder texture when the icon's texture is not loaded.
    private fun iconResource(icon: RewardIcon): class_2960 = iconResourceCache.getOrPut(icon) {
        if (class_310.method_1551().method_1478().method_14486(icon.texture).isPresent) icon.texture
        else RewardIcon.PLACEHOLDER.texture
    }

    /**
     * Draws the connector bars first and the nodes over them, all clipped to the track strip plus
     * the number overhang above the nodes, then the header text outside the clip.
     */
    private fun renderRewardTrack(context: class_332) {
        val font = class_310.method_1551().field_1772
        val xp = currentExp()
        val ts = computeTrackState(xp)

        val ox = originX()
        val oy = originY()
        val trackRight = TRACK_X + TRACK_WIDTH

        context.method_44379(
            ox + TRACK_X,
            oy + NODE_TOP - NUMBER_OVERHANG,
            ox + trackRight,
            oy + NODE_TOP + NODE_H,
        )

        // At level 0, a lead-in bar runs from the track edge to node 1 to show progress toward the
        // first tier. It is skipped once node 1 has scrolled to within a pixel of the edge.
        if (ts.level == 0) {
            val lead1 = nodeLeftRel(1)
            if (lead1 > TRACK_X + 1) drawBar(context, TRACK_X, lead1, ts.relXp.toFloat() / ts.req)
        }
        // Connector i spans the gap between nodes i and i + 1 and fills by exp between their
        // totals: totals 250 and 450 with xp 300 fill 0.25. Gaps entirely outside the visible
        // strip are skipped.
        for (i in 1 until tiers.size) {
            val from = nodeLeftRel(i) + NODE_W
            val to = nodeLeftRel(i + 1)
            if (to <= TRACK_X || from >= trackRight) continue
            val lo = total(i);
            val hi = total(i + 1)
            val span = hi - lo
            // Equal totals would divide by zero, so such a gap is simply full once reached and
            // empty before.
            val fill = if (span <= 0) {
                if (xp >= hi) 1f else 0f
            } else (xp - lo).toFloat() / span
            drawBar(context, from, to, fill.coerceIn(0f, 1f))
        }

        val nodeTopAbs = oy + NODE_TOP
        val iconTopAbs = oy + NODE_TOP + (NODE_H - ICON_DRAW) / 2
        for (i in 1..tiers.size) {
            val leftRel = nodeLeftRel(i)
            // Nodes wholly outside the strip are skipped; partly visible ones are cut by the clip.
            if (leftRel + NODE_W <= TRACK_X || leftRel >= trackRight) continue
            val leftAbs = ox + leftRel
            // Reached tiers get the completed background and a check badge, and the tier right
            // after gets the next background with no badge. Every later tier gets a lock badge.
            val isCurrent = i <= ts.level
            val isNext = i == ts.level + 1
            val background = when {
                isCurrent -> TIER_BACKGROUND_COMPLETED
                isNext -> TIER_BACKGROUND_NEXT
                else -> TIER_BACKGROUND
            }
            blitk(
                matrixStack = context.method_51448(),
                texture = background,
                x = leftAbs,
                y = nodeTopAbs,
                height = NODE_H,
                width = NODE_W,
            )
            val tier = tiers[i - 1]
            // An item icon, when set, takes the place of the texture icon and is drawn 100 higher
            // in z so it sits above the node background.
            if (!tier.itemIcon.method_7960()) {
                context.method_51448().method_22903()
                context.method_51448().method_22904(0.0, 0.0, 100.0)
                context.method_51427(tier.itemIcon, leftAbs + (NODE_W - 16) / 2, iconTopAbs)
                context.method_51448().method_22909()
            } else {
                blitk(
                    matrixStack = context.method_51448(),
                    texture = iconResource(tier.icon),
                    x = leftAbs + (NODE_W - 16) / 2,
                    y = iconTopAbs,
                    height = ICON_DRAW,
                    width = ICON_DRAW,
                )
            }

            // The tier number sits 3 px above the node top, within the 8 px overhang kept inside
            // the clip.
            val number = i.toString()
            context.method_25303(
                font,
                number,
                leftAbs + (NODE_W - font.method_1727(number)) / 2,
                nodeTopAbs - NUMBER_TOP,
                LABEL_WHITE,
            )
            val glyphRightAbs = leftAbs + NODE_W - 1
            val glyphBottomAbs = nodeTopAbs + NODE_H - 1
            when {
                isCurrent ->
                    drawStatusBadge(context, glyphRightAbs, glyphBottomAbs, CHECK_GLYPH, CHECK_COLOR)
                !isNext ->
                    drawStatusBadge(context, glyphRightAbs, glyphBottomAbs, LOCK_GLYPH, LOCK_COLOR)
            }
        }
        // Clipping ends here so the header lines are not cut off.
        context.method_44380()

        val header = class_2561.method_43470("\u0280\u1d07\u1d21\u1d00\u0280\u1d05 \u1d1b\u0280\u1d00\u1d04\u1d0b")
            .method_27692(class_124.field_1054)
        context.method_27535(font, header, ox + HEADER_X, oy + HEADER_L1_Y, LABEL_WHITE)

        val lv = class_2561.method_43470("Lv. ${ts.level} ")
        // Once every tier is reached, the progress reads MAX; otherwise it shows relXp/req, e.g.
        // Lv. 2 50/200. With no tiers it reads Lv. 0 0/1.
        if (tiers.isNotEmpty() && ts.level >= tiers.size) {

            lv.method_10852(class_2561.method_43470("MAX").method_27692(class_124.field_1065))
        } else {

            lv.method_10852(class_2561.method_43470(ts.relXp.toString()).method_27692(class_124.field_1075))
                .method_10852(class_2561.method_43470("/${ts.req}"))
        }
        context.method_27535(font, lv, ox + HEADER_X, oy + HEADER_L2_Y, LABEL_WHITE)
    }

    /**
     * Draws a 4 px dark strip between two node-relative x values, then a 2 px grey track inset one
     * pixel on the left, then a cyan fill over that inner width times fraction. A 14 px gap has 13
     * px of inner width, so 0.5 fills 7 px.
     */
    private fun drawBar(c: class_332, gapX0: Int, gapX1: Int, fraction: Float) {
        val ya = originY() + NODE_TOP + NODE_H / 2
        c.method_25294(originX() + gapX0, ya - 2, originX() + gapX1, ya + 2, BAR_BG_COLOR or OPAQUE)
        c.method_25294(originX() + gapX0 + 1, ya - 1, originX() + gapX1, ya + 1, BAR_TRACK_COLOR or OPAQUE)
        val innerWidth = gapX1 - (gapX0 + 1)
        val fillLen = (innerWidth * fraction).roundToInt().coerceIn(0, innerWidth)
        if (fillLen > 0) {
            c.method_25294(
                originX() + gapX0 + 1,
                ya - 1,
                originX() + gapX0 + 1 + fillLen,
                ya + 1,
                BAR_FILL_COLOR or OPAQUE,
            )
        }
    }

    // Draws a pixel glyph ('#' = filled pixel) anchored at its bottom-right corner.
    private fun drawStatusBadge(
        c: class_332,
        rightAbs: Int,
        bottomAbs: Int,
        glyph: Array<String>,
        color: Int,
    ) {
        // With the check mask, width 7 and 5 rows place the top-left corner 7 px left of and 5 px
        // above the anchor.
        val width = glyph.maxOf { it.length }
        val startX = rightAbs - width
        val startY = bottomAbs - glyph.size
        val argb = color or OPAQUE

        for (row in glyph.indices) {
            val line = glyph[row]
            for (col in line.indices) {
                if (line[col] != '#') continue
                val px = startX + col
                val py = startY + row
                c.method_25294(px, py, px + 1, py + 1, argb)
            }
        }
    }

    /**
     * Minutes and seconds with at least two digits each: 125 s becomes 02:05, and minutes are not
     * capped at 59.
     */
    private fun formatQueueTime(totalSeconds: Long): String =
        String.format(java.util.Locale.ROOT, "%02d:%02d", totalSeconds / 60, totalSeconds % 60)

    /**
     * Returns null while not queued or when no tab named Play exists. Otherwise it gives a pill
     * centered under the Play tab and sized to the dot, gap and time text, as x0, y0, x1, y1 with
     * exclusive right and bottom edges.
     */
    private fun queueTimerBounds(): IntArray? {
        val seconds = RankedStatsState.queueElapsedSeconds() ?: return null

        val playSlot = RankedTabBar.layout(originX()).find { it.first.name == "Play" } ?: return null
        val (tab, tabLeft) = playSlot

        val font = class_310.method_1551().field_1772
        val contentWidth = QUEUE_DOT_SIZE + QUEUE_DOT_GAP + font.method_1727(formatQueueTime(seconds))
        val pillW = contentWidth + QUEUE_PILL_PAD_X * 2
        val x0 = tabLeft + tab.width / 2 - pillW / 2
        // Just below the tab stripe.
        val y0 = originY() + 24 + 13 + QUEUE_PILL_GAP
        return intArrayOf(x0, y0, x0 + pillW, y0 + QUEUE_PILL_HEIGHT)
    }

    /**
     * Uses the same bounds as the drawing code, so the hover and click area match the drawn pill.
     */
    private fun isOverQueueTimer(mouseX: Int, mouseY: Int): Boolean {
        val b = queueTimerBounds() ?: return false
        return mouseX >= b[0] && mouseX < b[2] && mouseY >= b[1] && mouseY < b[3]
    }

    // Rectangle with its four corner pixels left out.
    private fun fillRoundedRect(context: class_332, x0: Int, y0: Int, x1: Int, y1: Int, argb: Int) {
        context.method_25294(x0 + 1, y0, x1 - 1, y1, argb)
        context.method_25294(x0, y0 + 1, x1, y1 - 1, argb)
    }

    /**
     * Drawn 200 higher in z. The border turns cyan on hover, and the status dot blinks: on for 10
     * ticks, off for 10.
     */
    private fun renderQueueTimer(context: class_332, mouseX: Int, mouseY: Int) {
        val seconds = RankedStatsState.queueElapsedSeconds() ?: return
        val b = queueTimerBounds() ?: return
        val x0 = b[0];
        val y0 = b[1];
        val x1 = b[2];
        val y1 = b[3]
        val hovered = mouseX in x0 until x1 && mouseY in y0 until y1

        val pose = context.method_51448()
        pose.method_22903()
        pose.method_46416(0f, 0f, 200f)
        val border = if (hovered) BAR_FILL_COLOR else BAR_BG_COLOR
        fillRoundedRect(context, x0, y0, x1, y1, border or OPAQUE)
        fillRoundedRect(context, x0 + 1, y0 + 1, x1 - 1, y1 - 1, QUEUE_PILL_BG or OPAQUE)

        val dotX = x0 + QUEUE_PILL_PAD_X
        if ((ticks / 10) % 2 == 0) {
            context.method_25294(dotX, y0 + 5, dotX + QUEUE_DOT_SIZE, y0 + 5 + QUEUE_DOT_SIZE, BAR_FILL_COLOR or OPAQUE)
        }

        val font = class_310.method_1551().field_1772
        val textColor = if (hovered) QUEUE_TEXT_HOVER_COLOR else QUEUE_TEXT_COLOR
        context.method_25303(
            font,
            formatQueueTime(seconds),
            dotX + QUEUE_DOT_SIZE + QUEUE_DOT_GAP,
            y0 + (QUEUE_PILL_HEIGHT - QUEUE_GLYPH_HEIGHT) / 2,
            textColor,
        )
        pose.method_22909()
    }

    /**
     * Returns null when stats are missing or nothing is claimable, which hides the button and
     * turns off its hover and click. Otherwise the pill hugs the right end of the track 2 px in,
     * centered in the 20 px header band, which puts it 3 px below header line one.
     */
    private fun claimButtonBounds(): IntArray? {
        if ((RankedStatsState.stats?.claimableCount ?: 0) <= 0) return null
        val font = class_310.method_1551().field_1772
        val pillW = font.method_1727(CLAIM_LABEL) + CLAIM_PILL_PAD_X * 2
        val x1 = originX() + TRACK_X + TRACK_WIDTH - 2
        val x0 = x1 - pillW
        val y0 = originY() + HEADER_L1_Y + (TRACK_HEADER_HEIGHT - CLAIM_PILL_HEIGHT) / 2
        return intArrayOf(x0, y0, x1, y0 + CLAIM_PILL_HEIGHT)
    }

    private fun isOverClaimButton(mouseX: Int, mouseY: Int): Boolean {
        val b = claimButtonBounds() ?: return false
        return mouseX >= b[0] && mouseX < b[2] && mouseY >= b[1] && mouseY < b[3]
    }

    /**
     * Sets a result line that renderClaimButton shows for three seconds in place of the button. 1
     * gives Claimed 1 reward!, 3 gives Claimed 3 rewards!, and 0 or less gives a muted No rewards
     * to claim.
     */
    fun showClaimResult(claimedCount: Int) {
        claimMessage = if (claimedCount > 0) {
            "Claimed $claimedCount reward${if (claimedCount == 1) "" else "s"}!"
        } else {
            "No rewards to claim"
        }
        claimMessageColor = if (claimedCount > 0) WINS_GREEN else MUTED
        claimMessageUntilMillis = System.currentTimeMillis() + CLAIM_MESSAGE_MS
    }

    /**
     * While a message is active, it is right-aligned where the button would be and the method
     * returns early. Otherwise the pill is grey with no hover highlight until the cooldown passes,
     * white on hover, and green at rest.
     */
    private fun renderClaimButton(context: class_332, mouseX: Int, mouseY: Int) {
        val font = class_310.method_1551().field_1772
        val now = System.currentTimeMillis()

        val message = claimMessage
        if (message != null && now < claimMessageUntilMillis) {
            val rightAbs = originX() + TRACK_X + TRACK_WIDTH - 2
            val y = originY() + HEADER_L1_Y + (TRACK_HEADER_HEIGHT - 7) / 2
            context.method_25303(font, message, rightAbs - font.method_1727(message), y, claimMessageColor)
            return
        }
        val b = claimButtonBounds() ?: return
        // True while the cooldown has not yet elapsed.
        val offCooldown = now < claimCooldownUntilMillis
        val hovered = !offCooldown && mouseX >= b[0] && mouseX < b[2] && mouseY >= b[1] && mouseY < b[3]
        val accent = when {
            offCooldown -> MUTED
            hovered -> LABEL_WHITE
            else -> WINS_GREEN
        }
        fillRoundedRect(context, b[0], b[1], b[2], b[3], accent or OPAQUE)
        fillRoundedRect(context, b[0] + 1, b[1] + 1, b[2] - 1, b[3] - 1, CLAIM_PILL_BG or OPAQUE)
        val textX = b[0] + ((b[2] - b[0]) - font.method_1727(CLAIM_LABEL)) / 2
        context.method_25303(font, CLAIM_LABEL, textX, b[1] + (CLAIM_PILL_HEIGHT - 7) / 2, accent)
    }

    /**
     * Returns the 1-based tier under the cursor. The search is limited to the visible strip and
     * the node row, so nodes scrolled out of view cannot match.
     */
    private fun tierIndexAt(mouseX: Int, mouseY: Int): Int? {
        val ox = originX()
        val oy = originY()
        val trackRight = TRACK_X + TRACK_WIDTH
        if (mouseX < ox + TRACK_X || mouseX >= ox + trackRight) return null
        val nodeTopAbs = oy + NODE_TOP
        if (mouseY < nodeTopAbs || mouseY >= nodeTopAbs + NODE_H) return null
        for (i in 1..tiers.size) {
            val leftAbs = ox + nodeLeftRel(i)
            if (mouseX >= leftAbs && mouseX < leftAbs + NODE_W) return i
        }
        return null
    }

    /**
     * Left clicks are checked in order: queue pill, tab bar, claim button, then the track area to
     * start a drag, and the first hit consumes the click. Other buttons go straight to the base
     * class.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)

        if (isOverQueueTimer(mouseX.toInt(), mouseY.toInt())) {
            field_22787?.method_1562()?.method_45730(QUEUE_LEAVE_COMMAND)
            return true
        }

        val tabIndex = RankedTabBar.indexAt(originX(), originY(), mouseX.toInt(), mouseY.toInt())
        if (tabIndex != null) {
            // Ladder first asks LadderScreen.requestFromServer and opens a screen directly only
            // when that returns false. Any other tab name is consumed with no action.
            when (RankedTabBar.tabs[tabIndex].name) {
                "Ladder" -> {
                    if (!LadderScreen.requestFromServer(this)) {
                        field_22787?.method_1507(LadderScreen(parent, tiers))
                    }
                }
                "Challenges" -> field_22787?.method_1507(ChallengesScreen(parent, tiers))
                "Play" -> field_22787?.method_1562()?.method_45730(QUEUE_JOIN_COMMAND)
            }
            return true
        }

        if (isOverClaimButton(mouseX.toInt(), mouseY.toInt())) {
            // Clicks during the cooldown are swallowed without sending, so at most one claim
            // packet goes out per five seconds.
            if (System.currentTimeMillis() >= claimCooldownUntilMillis) {
                ClientPlayNetworking.send(ClaimRankedRewardsPacket())
                claimCooldownUntilMillis = System.currentTimeMillis() + CLAIM_COOLDOWN_MS
            }
            return true
        }
        // The track area includes the header band, so a drag can start there as long as the claim
        // button did not take the click.
        if (isInTrackArea(mouseX.toInt(), mouseY.toInt())) {
            draggingTrack = true
            dragStartMouseX = mouseX
            dragStartScroll = trackScroll
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Scroll follows the total cursor travel since the press rather than summing per-event deltas,
     * clamped to scrollMin()..0. Starting at -43 and dragging 60 px right gives 0.
     */
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        if (draggingTrack && button == 0) {
            trackScroll = (dragStartScroll + (mouseX - dragStartMouseX).toFloat())
                .coerceIn(scrollMin(), 0f)
            return true
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (draggingTrack && button == 0) {
            draggingTrack = false
            return true
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    /**
     * Each wheel step moves one pitch, and scrolling up shifts the track right. When all tiers fit
     * and scrollMin is 0, the event passes to the base class.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        if (scrollY != 0.0 && isInTrackArea(mouseX.toInt(), mouseY.toInt())) {
            val min = scrollMin()
            if (min >= 0f) return super.method_25401(mouseX, mouseY, scrollX, scrollY)

            trackScroll = (trackScroll + if (scrollY > 0) NODE_PITCH else -NODE_PITCH)
                .coerceIn(min, 0f)
            return true
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY)
    }

    /**
     * Spans the track width, from 3 px above header line one to 1 px below the node row.
     */
    private fun isInTrackArea(mouseX: Int, mouseY: Int): Boolean {
        val ax = originX() + TRACK_X
        val ay = originY() + HEADER_L1_Y - 3
        return mouseX >= ax && mouseX < ax + TRACK_WIDTH &&
            mouseY >= ay && mouseY < originY() + NODE_TOP + NODE_H + 1
    }

    /**
     * The inventory key closes this screen.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (isInventoryKeyPressed(field_22787, keyCode, scanCode)) {
            method_25419()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Closing clears the current screen rather than opening parent.
     */
    override fun method_25419() {
        field_22787?.method_1507(null)
    }
}

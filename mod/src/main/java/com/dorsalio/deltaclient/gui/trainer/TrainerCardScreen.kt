/*
 * Shows a player's trainer card: a textured panel with an animated ball, a rendered player model,
 * right-aligned stat rows, a wrapped bio, and gym and Elite Four badge grids with tooltips. Every
 * position is a companion constant offset by the centred origin, and each frame draws the
 * background, player section, info, badges, back icon, widgets and then the tooltip. On one's own
 * card, clicking the bio starts editing. The text field helper writes editBuffer, wrapBio maps
 * buffer indices to wrapped lines for drawing and hit tests, and commitEdit caches the result and
 * sends it to the server.
 */
package com.dorsalio.deltaclient.gui.trainer

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.cobblemon.mod.common.util.math.geometry.toRadians
import com.mojang.authlib.GameProfile
import com.dorsalio.deltaclient.currency.CurrencyRepository
import com.dorsalio.deltaclient.gui.worldmap.AreaMapScreen
import com.dorsalio.deltaclient.network.trainer.UpdateTrainerBioPacket
import com.dorsalio.deltaclient.trainer.BadgeInfo
import com.dorsalio.deltaclient.trainer.TrainerCard
import com.dorsalio.deltaclient.trainer.TrainerCardRepository
import com.dorsalio.deltaclient.util.assetResource
import java.text.DecimalFormat
import java.time.format.DateTimeFormatter
import java.util.Locale
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1268
import net.minecraft.class_1799
import net.minecraft.class_1921
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_3728
import net.minecraft.class_437
import net.minecraft.class_490
import org.joml.Quaternionf
import org.joml.Vector3f

/**
 * Trainer card screen drawn from textures.
 */
class TrainerCardScreen(
    private val card: TrainerCard,
    private val parent: class_437? = null,
) : class_437(class_2561.method_43471("deltaclient.ui.trainer.title")) {

    /**
     * Counts calls to the tick hook; it drives both the ball frame rate and the caret blink.
     */
    private var ticks = 0
    /**
     * Current row of the ball sprite sheet, kept in 0 until POKEBALL_FRAMES by the modulo in the
     * tick hook.
     */
    private var pokeballFrame = 0
    /**
     * Last committed bio. The card value itself is never replaced, so this is what the info panel
     * shows after a save.
     */
    private var currentBio = card.bio
    /**
     * While true, key and character input go to the bio editor instead of the screen, and the live
     * buffer is drawn in place of currentBio.
     */
    private var editing = false
    /**
     * Working copy of the bio during editing, read and written by bioEditor through the getter and
     * setter lambdas below.
     */
    private var editBuffer = ""
    /**
     * Text field helper bound to editBuffer, given the client's clipboard accessors and isValidBio
     * as its validation predicate.
     */
    private val bioEditor = class_3728(
        { editBuffer },
        { editBuffer = it },
        class_3728.method_27550(class_310.method_1551()),
        class_3728.method_27561(class_310.method_1551()),
    ) { isValidBio(it) }
    /**
     * Preview entity for the model. It stays null until init finds a loaded level, and
     * renderPlayer draws nothing while it is null.
     */
    private var trainerPlayer: TrainerCardPlayer? = null

    // ==================================================
    // Start | Technical
    // ==================================================

    private val isOwnCard: Boolean
        get() = field_22787?.field_1724?.method_5667() == card.uuid

    /**
     * A bio passes when it has at most 150 characters, each one allowed by the packet's character
     * rule, and it wraps into at most BIO_MAX_LINES lines. Both the editor and pasteFiltered rely
     * on this check.
     */
    private fun isValidBio(value: String): Boolean =
        value.length <= 150 &&
            value.all { UpdateTrainerBioPacket.isAllowedCharacter(it) } &&
            fitsBioArea(value)

    // ==================================================
    // End | Technical
    // ==================================================

    // ==================================================
    // Start | General
    // ==================================================

    private fun originX() = (field_22789 - MENU_WIDTH) / 2
    /**
     * Both origins centre the menu with integer division. For example, a 480-wide window gives
     * originX (480 - 345) / 2 = 67, with odd leftovers rounded down.
     */
    private fun originY() = (field_22790 - MENU_HEIGHT) / 2
    /**
     * Centres the 109-wide ball frame in the 142-wide section: (142 - 109) / 2 = 16, so the ball
     * sits at originX + 185 + 16 = originX + 201.
     */
    private fun pokeballX() = originX() + SECTION_X + (SECTION_WIDTH - POKEBALL_FRAME_W) / 2
    private fun pokeballY() = originY() + SECTION_Y

    /**
     * Builds the preview player from the card's uuid and name once the client has a level; without
     * a level, trainerPlayer stays null.
     */
    override fun method_25426() {
        super.method_25426()
        field_22787?.field_1687?.let { level ->
            trainerPlayer = TrainerCardPlayer(level, GameProfile(card.uuid, card.name))
        }
    }

    override fun method_25393() {
        ticks++
        if (ticks % FRAME_SPEED == 0) {
            pokeballFrame = (pokeballFrame + 1) % POKEBALL_FRAMES
        }
        // The model's animation advances on the same tick as the ball.
        trainerPlayer?.advanceAnimation()
        super.method_25393()
    }

    override fun method_57734(partialTick: Float) {
        // Skip vanilla background blur.
    }

    override fun method_57735(guiGraphics: class_332) {
        // Skip vanilla menu background.
    }

    override fun method_25421() = false

    /**
     * Draw order is the layering: the background goes under every section, and the widgets drawn
     * by super land above the card art.
     */
    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val ox = originX()
        val oy = originY()
        blitk(
            matrixStack = guiGraphics.method_51448(),
            texture = BACKGROUND,
            x = ox,
            y = oy,
            width = MENU_WIDTH,
            height = MENU_HEIGHT,
        )

        renderPlayerSection(guiGraphics, mouseX, mouseY)
        renderInfo(guiGraphics)
        renderBadges(guiGraphics)
        // The back icon texture is 14 tall, with two 7-pixel states stacked; hovering shifts
        // vOffset by 7 to show the lower state.
        blitk(
            matrixStack = guiGraphics.method_51448(),
            texture = BACK_ICON,
            x = ox + BACK_ICON_X,
            y = oy + BACK_ICON_Y,
            width = BACK_ICON_W,
            height = BACK_ICON_H,
            vOffset = if (isBackIconHovered(mouseX, mouseY)) BACK_ICON_H else 0,
            textureWidth = BACK_ICON_W,
            textureHeight = BACK_ICON_TEX_H,
        )
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)
        // Badge tooltip last so it draws on top.
        badgeHit(mouseX, mouseY)?.let { renderBadgeTooltip(guiGraphics, it, mouseX, mouseY) }
    }

    private fun renderPlayerSection(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        val x = pokeballX()
        val y = pokeballY()
        // vOffset selects the current frame row. For example, frame 3 starts at 3 * 109 = 327 in
        // the 1744-tall sheet.
        blitk(
            matrixStack = guiGraphics.method_51448(),
            texture = POKEBALL,
            x = x,
            y = y,
            width = POKEBALL_FRAME_W,
            height = POKEBALL_FRAME_W,
            vOffset = pokeballFrame * POKEBALL_FRAME_W,
            textureHeight = POKEBALL_TEXTURE_H,
        )
        // For a ball at x = 200, the call passes 452, which the 0.5 scale brings back to 226; the
        // 113 by 30 platform then covers about 57 by 15 pixels.
        blitk(
            matrixStack = guiGraphics.method_51448(),
            texture = BASE,
            // Position divided by the scale to land at screen coordinates.
            x = (x + 26) / 0.5f,
            y = (y + 92) / 0.5f,
            width = 113,
            height = 30,
            scale = 0.5f,
        )
        if (trainerPlayer != null) {
            // The model's anchor sits 55 right of and 99 below the ball's top-left corner, over
            // the platform.
            renderPlayer(guiGraphics, x + 55, y + 99, mouseX, mouseY)
        }
    }

    private fun renderPlayer(guiGraphics: class_332, x: Int, y: Int, mouseX: Int, mouseY: Int) {
        val player = trainerPlayer ?: return
        // Held items are saved here and put back after drawing, so the model is drawn empty-handed
        // without the entity losing its items.
        val mainHand = player.method_6047()
        val offHand = player.method_6079()
        player.method_6122(class_1268.field_5808, class_1799.field_8037)
        player.method_6122(class_1268.field_5810, class_1799.field_8037)
        // Body yaw, yaw and both head yaw fields are set to 180, with pitch 0, so body and head
        // line up. The quaternion below then turns the whole model.
        player.field_6283 = 180f
        player.method_36456(180f)
        player.method_36457(0f)
        player.field_6241 = 180f
        player.field_6259 = player.field_6241
        // The Z turn by pi and the Y turn of -FIXED_FACE_YAW degrees form the fixed pose. The size
        // is PLAYER_SCALE divided by the value player.method_55693 returns.
        class_490.method_48472(
            guiGraphics,
            x,
            y,
            PLAYER_SCALE / player.method_55693(),
            Vector3f(),
            Quaternionf().rotateZ(Math.PI.toFloat()).rotateY((-FIXED_FACE_YAW).toRadians()),
            null,
            player,
        )
        player.method_6122(class_1268.field_5808, mainHand)
        player.method_6122(class_1268.field_5810, offHand)
    }

    private fun renderBadges(guiGraphics: class_332) {
        drawBadgeGrid(guiGraphics, card.gymBadges, BADGE_NUM_X, BADGE_NUM_Y, BADGE_NUM_COLS)
        drawBadgeGrid(guiGraphics, card.e4Badges, BADGE_E4_X, BADGE_E4_Y, BADGE_E4_COLS)
    }

    private fun drawBadgeGrid(
        guiGraphics: class_332,
        badges: List<BadgeInfo>,
        gridX: Int,
        gridY: Int,
        cols: Int,
    ) {
        // Badges fill rows left to right. With 4 columns, index 5 lands at col 1, row 1, which is
        // 21 pixels right of and 21 below the grid corner.
        badges.forEachIndexed { index, badge ->
            val col = index % cols
            val row = index / cols
            // An unearned badge uses the same file name under empty/, so each key needs both
            // textures.
            val folder = if (badge.earned) "" else "empty/"
            blitk(
                matrixStack = guiGraphics.method_51448(),
                texture = assetResource("textures/gui/trainer/badges/$folder${badge.key}.png"),
                x = originX() + gridX + col * BADGE_STEP,
                y = originY() + gridY + row * BADGE_STEP,
                width = BADGE_SIZE,
                height = BADGE_SIZE,
            )
        }
    }

    // ==================================================
    // End | General
    // ==================================================

    // ==================================================
    // Start | Badge Tooltips
    // ==================================================

    /** A tooltip-able badge. [isGym] badges open their gym map when clicked. */
    private class BadgeHit(val info: BadgeInfo, val isGym: Boolean)

    /** The badge under the cursor, if any (gym grid first, then Elite Four). */
    private fun badgeHit(mouseX: Int, mouseY: Int): BadgeHit? =
        hitTest(card.gymBadges, BADGE_NUM_X, BADGE_NUM_Y, BADGE_NUM_COLS, mouseX, mouseY)?.let { BadgeHit(it, true) }
            ?: hitTest(card.e4Badges, BADGE_E4_X, BADGE_E4_Y, BADGE_E4_COLS, mouseX, mouseY)?.let { BadgeHit(it, false) }

    /**
     * Repeats drawBadgeGrid's placement math so the hit areas match the drawn badges. The ranges
     * are half-open, so the 5-pixel gaps between 16-pixel badges hit nothing. For example, an
     * Elite Four badge at index 3 with 2 columns sits at col 1, row 1.
     */
    private fun hitTest(
        badges: List<BadgeInfo>,
        gridX: Int,
        gridY: Int,
        cols: Int,
        mouseX: Int,
        mouseY: Int,
    ): BadgeInfo? {
        badges.forEachIndexed { index, badge ->
            val bx = originX() + gridX + (index % cols) * BADGE_STEP
            val by = originY() + gridY + (index / cols) * BADGE_STEP
            if (mouseX in bx until bx + BADGE_SIZE && mouseY in by until by + BADGE_SIZE) return badge
        }
        return null
    }

    private fun renderBadgeTooltip(guiGraphics: class_332, hit: BadgeHit, mouseX: Int, mouseY: Int) {
        val b = hit.info
        val lines = buildList<class_2561> {
            add(class_2561.method_43470(b.name))
            // A positive earnedEpochMillis shows the date; an earned badge with 0 or a negative
            // time gets the generic unlocked line instead.
            if (b.earned) {
                add(
                    if (b.earnedEpochMillis > 0L) {
                        class_2561.method_43470("Earned ${formatBadgeDate(b.earnedEpochMillis)}").method_54663(0xAAAAAA)
                    } else {
                        class_2561.method_43470("✔ Badge unlocked").method_54663(0x41D247)
                    },
                )
            }
            // Only gym badges get the click hint, which matches what the click handler opens.
            if (hit.isGym) {
                add(class_2561.method_43470("\u0e20 ").method_54663(0xFFFFFF).method_10852(class_2561.method_43470("Click to view gym").method_54663(0x41D247)))
            }
        }
        guiGraphics.method_51434(class_310.method_1551().field_1772, lines, mouseX, mouseY)
    }

    /** Opens the area map centred on the gym matching [badgeKey]'s type, if known. */
    private fun openGymMap(badgeKey: String): Boolean {
        val config = AreaMapScreen.ADVENTURE
        // Takes the text after the last slash, or the whole key when there is none; a key
        // "gyms/fire" yields "fire". The result is matched case-insensitively against marker names
        // with " Gym" removed, or against their aliases.
        val type = badgeKey.substringAfterLast('/')
        val marker = config.markers.firstOrNull { m ->
            m.name.removeSuffix(" Gym").equals(type, ignoreCase = true) ||
                m.gymAliases.any { it.equals(type, ignoreCase = true) }
        } ?: return false
        // Centres the map on the marker's coordinates shifted by the config's world origin, with
        // this screen passed as the first argument. When no marker matches, the method returns
        // false above and the click falls through.
        field_22787?.method_1507(
            AreaMapScreen(
                this,
                config,
                (marker.worldX + config.worldOriginX).toDouble(),
                (marker.worldZ + config.worldOriginZ).toDouble(),
                4.0,
            ),
        )
        return true
    }

    /**
     * Formats in the system time zone, so viewers in different zones can see different days for
     * the same timestamp.
     */
    private fun formatBadgeDate(millis: Long): String =
        DATE_FORMAT.format(java.time.Instant.ofEpochMilli(millis).atZone(java.time.ZoneId.systemDefault()))

    // ==================================================
    // End | Badge Tooltips
    // ==================================================

    // ==================================================
    // Start | Player Info
    // ==================================================

    private fun renderInfo(guiGraphics: class_332) {
        val font = class_310.method_1551().field_1772
        drawValue(guiGraphics, ROW_NAME, card.name)
        drawValue(guiGraphics, ROW_MONEY, formatMoney())
        // Shows the caught count over the total species count, read from PokemonSpecies at draw
        // time.
        drawValue(guiGraphics, ROW_POKEDEX, "${card.pokedexCaught} / ${PokemonSpecies.count()}")
        drawValue(guiGraphics, ROW_JOINED, formatJoined())
        drawValue(guiGraphics, ROW_PLAYED, formatPlaytime())
        // A blank rank label shows "None", and a rank of 0 or less shows "Unranked".
        drawValue(guiGraphics, ROW_RANK, card.rankLabel.ifBlank { "None" })
        drawValue(guiGraphics, ROW_LADDER, if (card.rank > 0) "#${card.rank}" else "Unranked")

        val bioText = if (editing) editBuffer else currentBio
        val top = bioTop()
        // An empty committed bio shows the hint only to the card's owner; other viewers see
        // nothing in the bio area.
        if (bioText.isBlank() && !editing) {
            if (isOwnCard) {
                guiGraphics.method_25303(font, BIO_HINT, originX() + INFO_BIO_FIRST_X, top, BIO_HINT_COLOR)
            }
        } else {
            // Lines beyond BIO_MAX_LINES are not drawn. The first line starts at INFO_BIO_FIRST_X,
            // after the row's label, and later lines start at INFO_BIO_X.
            val lines = wrapBio(bioText, font).take(BIO_MAX_LINES)
            lines.forEachIndexed { index, line ->
                val x = originX() + if (index == 0) INFO_BIO_FIRST_X else INFO_BIO_X
                guiGraphics.method_25303(font, line.text, x, top + index * font.field_2000, INFO_TEXT_COLOR)
            }
            if (editing) {
                drawBioSelection(guiGraphics, font, lines, top)
                // The parity of ticks / 6 alternates every 6 ticks, so the caret shows for 6 ticks
                // and hides for 6.
                if ((ticks / 6) % 2 == 0) drawBioCursor(guiGraphics, font, lines, top)
            }
        }
    }

    /** Paints the highlight behind the currently selected bio text. */
    private fun drawBioSelection(guiGraphics: class_332, font: class_327, lines: List<BioLine>, top: Int) {
        // Selection bounds are ordered because the caret may sit before or after the anchor.
        val start = minOf(bioEditor.method_16201(), bioEditor.method_16203())
        val end = maxOf(bioEditor.method_16201(), bioEditor.method_16203())
        if (start == end) return
        // Each row highlights where [start, end) overlaps its own span. For example, a selection
        // from 10 to 30 against a line starting at 20 with 15 characters paints indices 20 to 30,
        // from the width of 0 characters to the width of 10.
        lines.forEachIndexed { row, line ->
            val from = maxOf(start, line.start)
            val to = minOf(end, line.start + line.text.length)
            // Rows outside the selection, and spaces dropped at wrap points, leave nothing to
            // paint.
            if (from >= to) return@forEachIndexed
            val x = originX() + if (row == 0) INFO_BIO_FIRST_X else INFO_BIO_X
            val left = x + font.method_1727(line.text.substring(0, from - line.start))
            val right = x + font.method_1727(line.text.substring(0, to - line.start))
            val y = top + row * font.field_2000
            guiGraphics.method_51739(class_1921.method_51786(), left, y - 1, right, y + font.field_2000, BIO_SELECTION_COLOR)
        }
    }

    /**
     * The bio uses row 7: 32 + 7 * 16 = 144 pixels below originY.
     */
    private fun bioTop(): Int = originY() + INFO_FIRST_ROW_Y + ROW_BIO * INFO_ROW_STEP

    /** Draws the text cursor on the wrapped line that holds the caret. */
    private fun drawBioCursor(guiGraphics: class_332, font: class_327, lines: List<BioLine>, top: Int) {
        val cursorPos = bioEditor.method_16201()
        // The caret's row is the last line that starts at or before the caret; when no line does,
        // row 0 is used.
        val row = lines.indexOfLast { cursorPos >= it.start }.coerceAtLeast(0)
        val line = lines.getOrNull(row)
        val text = line?.text ?: ""
        // Clamping keeps the caret at a line's end when its index falls on a space dropped at a
        // wrap, or past the drawn lines.
        val col = (cursorPos - (line?.start ?: 0)).coerceIn(0, text.length)
        val left = originX() + if (row == 0) INFO_BIO_FIRST_X else INFO_BIO_X
        val x = left + font.method_1727(text.substring(0, col))
        val y = top + row * font.field_2000
        guiGraphics.method_25294(x, y - 1, x + 1, y + font.field_2000, BIO_CURSOR_COLOR)
    }

    /** A wrapped bio line and the index in the buffer where it starts. */
    private data class BioLine(val text: String, val start: Int)

    /** Greedy word wrap; the first line is narrower since it starts further right. */
    private fun wrapBio(text: String, font: class_327): List<BioLine> {
        val lines = mutableListOf<BioLine>()
        var lineStart = 0
        var lastSpace = -1
        var current = ""
        var i = 0
        while (i < text.length) {
            val c = text[i]
            // The overflow check includes the next character. The current.isNotEmpty() guard gives
            // every line at least one character, so a glyph wider than the line cannot stall the
            // loop.
            if (current.isNotEmpty() && font.method_1727("$current$c") > bioMaxWidth(lines)) {
                when {
                    // On overflow at a space, the line ends before that space and the space is
                    // skipped rather than carried to the next line.
                    c == ' ' -> {
                        lines += BioLine(current, lineStart)
                        lineStart = i + 1
                        current = ""
                        lastSpace = -1
                    }
                    // On overflow mid-word with an earlier space on this line, the line breaks at
                    // that space and i is rewound, so the partial word is measured again on the
                    // next line. For example, with "hello wor" full and "l" overflowing, the line
                    // is "hello" and the next line restarts at index 6 with "wor".
                    lastSpace >= lineStart -> {
                        lines += BioLine(text.substring(lineStart, lastSpace), lineStart)
                        lineStart = lastSpace + 1
                        i = lineStart
                        current = ""
                        lastSpace = -1
                        continue
                    }
                    else -> {
                        // With no space to break on, the word is hard-broken and i is kept, so c
                        // begins the next line.
                        lines += BioLine(current, lineStart)
                        lineStart = i
                        current = ""
                        continue
                    }
                }
            } else {
                if (c == ' ') lastSpace = i
                current += c
            }
            i++
        }
        /**
         * Adds the remaining text, or one empty line for empty text, so callers such as caretAt
         * always find at least one line.
         */
        if (current.isNotEmpty() || lines.isEmpty()) lines += BioLine(current, lineStart)
        return lines
    }

    /**
     * The width depends on how many lines exist already: the first line gets 176 - 69 = 107
     * pixels, and later lines get 176 - 24 = 152.
     */
    private fun bioMaxWidth(lines: List<BioLine>) =
        INFO_VALUE_RIGHT - (if (lines.isEmpty()) INFO_BIO_FIRST_X else INFO_BIO_X)

    /** Whether [text] wraps into at most [BIO_MAX_LINES] lines. */
    private fun fitsBioArea(text: String): Boolean {
        val font = class_310.method_1551().field_1772
        return wrapBio(text, font).size <= BIO_MAX_LINES
    }

    /**
     * Right-aligns text against INFO_VALUE_RIGHT. For example, a 40-wide value on row 1 starts at
     * originX + 136, at y = originY + 48.
     */
    private fun drawValue(guiGraphics: class_332, rowIndex: Int, text: String) {
        val font = class_310.method_1551().field_1772
        val right = originX() + INFO_VALUE_RIGHT
        val x = right - font.method_1727(text)
        val y = originY() + INFO_FIRST_ROW_Y + rowIndex * INFO_ROW_STEP
        guiGraphics.method_25303(font, text, x, y, INFO_TEXT_COLOR)
    }

    private fun formatMoney(): String {
        // Falls back to "$" when the repository returns null. %,d adds the default locale's
        // grouping separators, so 1234567 shows as 1,234,567 in English.
        val symbol = CurrencyRepository.symbol(1) ?: "$"
        return String.format("%s%,d", symbol, card.money)
    }

    private fun formatJoined(): String {
        // Zero or a negative value means the join time is unknown, and a dash is shown.
        if (card.joinedEpochMillis <= 0L) return "—"
        return java.time.Instant.ofEpochMilli(card.joinedEpochMillis)
            .atZone(java.time.ZoneId.systemDefault())
            .format(DATE_FORMAT)
    }

    private fun formatPlaytime(): String {
        if (card.playtimeSeconds <= 0L) return "—"
        // Seconds become fractional hours with at most one decimal: 5400 shows as 1.5h and 3600 as
        // 1h.
        val hours = card.playtimeSeconds / 3600.0
        return "${PLAYTIME_FORMAT.format(hours)}h"
    }

    // ==================================================
    // End | Player Info
    // ==================================================

    // ==================================================
    // Start | Input
    // ==================================================

    private fun isBackIconHovered(mouseX: Int, mouseY: Int): Boolean {
        // The hover test covers one 7-pixel state of the icon, not the whole 14-pixel texture.
        val left = originX() + BACK_ICON_X
        val top = originY() + BACK_ICON_Y
        return mouseX in left until (left + BACK_ICON_W) && mouseY in top until (top + BACK_ICON_H)
    }

    /**
     * The area starts at INFO_BIO_X for every row, so the space left of the first line's start
     * also counts. It is BIO_MAX_LINES line heights tall regardless of the text length.
     */
    private fun isInBioArea(mouseX: Int, mouseY: Int): Boolean {
        val left = originX() + INFO_BIO_X
        val right = originX() + INFO_VALUE_RIGHT
        val top = bioTop()
        val bottom = top + BIO_MAX_LINES * class_310.method_1551().field_1772.field_2000
        return mouseX in left until right && mouseY in top until bottom
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val mx = mouseX.toInt()
        val my = mouseY.toInt()
        // Order matters: a click outside the bio while editing commits the edit and then still
        // reaches the back icon and badge checks below.
        when {
            editing && !isInBioArea(mx, my) -> commitEdit()
            editing && button == 0 && isInBioArea(mx, my) -> {
                // Moves the caret to the clicked character; the second argument extends the
                // selection when the static flag is true.
                bioEditor.method_27560(caretAt(mx, my), class_437.method_25442())
                return true
            }
            !editing && button == 0 && isOwnCard && isInBioArea(mx, my) -> {
                editing = true
                // The stored bio is sanitized and then shortened one character at a time until it
                // wraps into BIO_MAX_LINES lines, so editing starts within the line limit.
                editBuffer = UpdateTrainerBioPacket.sanitize(currentBio)
                while (editBuffer.isNotEmpty() && !fitsBioArea(editBuffer)) {
                    editBuffer = editBuffer.dropLast(1)
                }
                bioEditor.method_16204()
                return true
            }
        }
        if (button == 0 && isBackIconHovered(mx, my)) {
            returnToInventory()
            return true
        }
        // Badges: only the gym grid opens its gym map; the Elite Four grid is info-only.
        if (button == 0) {
            // A gym badge with no matching marker makes openGymMap return false, so the click
            // passes on to super.
            badgeHit(mx, my)?.let { if (it.isGym && openGymMap(it.info.key)) return true }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /** Drag-selects bio text with the mouse. */
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        // Dragging with the left button while editing passes true to extend the selection, so it
        // grows from the anchor set when the button was pressed.
        if (editing && button == 0) {
            bioEditor.method_27560(caretAt(mouseX.toInt(), mouseY.toInt()), true)
            return true
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY)
    }

    /** Maps a click position to a character index in the (unwrapped) bio buffer. */
    private fun caretAt(mouseX: Int, mouseY: Int): Int {
        val font = class_310.method_1551().field_1772
        val lines = wrapBio(editBuffer, font).take(BIO_MAX_LINES)
        // The row is the click's offset from the bio top in line heights, clamped to the drawn
        // lines; clicks above or below the text snap to the first or last line.
        val row = ((mouseY - bioTop()) / font.field_2000).coerceIn(0, lines.size - 1)
        val line = lines[row]
        val left = originX() + if (row == 0) INFO_BIO_FIRST_X else INFO_BIO_X
        // This is the prefix of the line that fits within the click's x offset; its length plus
        // the line's start gives the buffer index.
        val strippedClick = font.method_27523(line.text, (mouseX - left).coerceAtLeast(0))
        return line.start + strippedClick.length
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // While editing, every key is consumed, so the inventory key goes to the bio instead of
        // closing the screen.
        if (editing) {
            handleEditKey(keyCode)
            return true
        }
        // Outside editing, the inventory key closes the screen.
        if (isInventoryKeyPressed(field_22787, keyCode, scanCode)) {
            method_25419()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(codePoint: Char, modifiers: Int): Boolean {
        if (editing) {
            // The typed character goes through bioEditor, whose predicate is isValidBio.
            bioEditor.method_16199(codePoint)
            return true
        }
        return super.method_25400(codePoint, modifiers)
    }

    private fun handleEditKey(keyCode: Int) {
        // GLFW key codes: 256 escape, 257 enter, 335 keypad enter.
        when {
            keyCode == 256 -> cancelEdit()
            keyCode == 257 || keyCode == 335 -> commitEdit()
            // Paste is intercepted so that filtering and trimming happen before anything is
            // inserted.
            class_437.method_25437(keyCode) -> pasteFiltered()
            else -> bioEditor.method_16202(keyCode)
        }
    }

    /** Pastes the clipboard into the bio, dropping characters the bio doesn't allow. */
    private fun pasteFiltered() {
        val clipboard = class_3728.method_27556(class_310.method_1551())
        // Disallowed characters are removed first. The loop below then trims the paste; for
        // example, with a 148-character buffer and no selection, a 4-character paste is cut to 2
        // to stay at 150.
        var filtered = clipboard.filter { UpdateTrainerBioPacket.isAllowedCharacter(it) }
        val start = minOf(bioEditor.method_16201(), bioEditor.method_16203())
        val end = maxOf(bioEditor.method_16201(), bioEditor.method_16203())
        // Trim one character at a time until the replaced buffer fits.
        while (filtered.isNotEmpty() && !isValidBio(editBuffer.replaceRange(start, end, filtered).toString())) {
            filtered = filtered.dropLast(1)
        }
        // Nothing is inserted when no prefix of the paste fits.
        if (filtered.isNotEmpty()) bioEditor.method_16197(filtered)
    }

    private fun commitEdit() {
        // This guard means a second call, such as from the close hook after a click already
        // committed, does nothing.
        if (!editing) return
        editing = false
        // Surrounding whitespace is dropped and the result is capped at 150 characters; an
        // unchanged bio skips both the cache and the packet.
        val newBio = editBuffer.trim().take(150)
        if (newBio == currentBio) return
        currentBio = newBio

        // Update the local cache, then the server if it accepts the packet.
        TrainerCardRepository.put(card.copy(bio = newBio))
        // The packet is sent only when the server has the channel; otherwise the change stays in
        // the local cache.
        if (ClientPlayNetworking.canSend(UpdateTrainerBioPacket.ID)) {
            ClientPlayNetworking.send(UpdateTrainerBioPacket(newBio))
        }
    }

    /**
     * currentBio is left untouched, so the typed buffer is discarded; the next edit reloads the
     * buffer from currentBio.
     */
    private fun cancelEdit() {
        editing = false
    }

    override fun method_25432() {
        // Closing the screen while editing commits the edit instead of discarding it.
        if (editing) commitEdit()
        super.method_25432()
    }

    /** Opens the player's inventory, or the parent screen when there is no player. */
    private fun returnToInventory() {
        val player = field_22787?.field_1724
        if (player != null) {
            field_22787?.method_1507(class_490(player))
        } else {
            field_22787?.method_1507(parent)
        }
    }

    // ==================================================
    // End | Input
    // ==================================================

    companion object {
        /**
         * Card texture size in GUI pixels, which is also the size used for centring.
         */
        const val MENU_WIDTH = 345
        const val MENU_HEIGHT = 207

        private val BACKGROUND = assetResource("textures/gui/trainer/background.png")
        private val BACK_ICON = assetResource("textures/gui/trainer/back_icon.png")
        private val POKEBALL = assetResource("textures/gui/cosmetic/cosmetic_screen_poke_ball.png")
        private val BASE = assetResource("textures/gui/cosmetic/platform_base.png")

        private const val SECTION_X = 185
        private const val SECTION_Y = 26
        private const val SECTION_WIDTH = 142

        private const val POKEBALL_FRAMES = 16
        private const val POKEBALL_FRAME_W = 109
        private const val POKEBALL_FRAME_H = 109
        /**
         * 16 frames of 109 rows stacked vertically make a sheet 1744 pixels tall.
         */
        private const val POKEBALL_TEXTURE_H = POKEBALL_FRAME_H * POKEBALL_FRAMES
        private const val PLAYER_SCALE = 45f
        // Angle the model is turned away from facing straight out of the card.
        private const val FIXED_FACE_YAW = 30f
        private const val LOCK_HEAD_TO_BODY = true
        /**
         * Number of ticks each ball frame is shown.
         */
        private const val FRAME_SPEED = 3

        private const val BACK_ICON_X = 310
        private const val BACK_ICON_Y = 17
        private const val BACK_ICON_W = 12
        private const val BACK_ICON_H = 7
        /**
         * Two 7-pixel states stacked in one texture.
         */
        private const val BACK_ICON_TEX_H = 14

        /**
         * Right edge of the value column and the bio's width limit, in pixels from originX.
         */
        private const val INFO_VALUE_RIGHT = 176
        private const val INFO_BIO_FIRST_X = 69
        private const val INFO_BIO_X = 24
        private const val INFO_FIRST_ROW_Y = 32
        private const val INFO_ROW_STEP = 16
        private const val INFO_TEXT_COLOR = 0xFFFFFF

        /**
         * Each row's y is its index times INFO_ROW_STEP plus INFO_FIRST_ROW_Y; for example, the
         * ladder row 6 sits at 32 + 96 = 128.
         */
        private const val ROW_NAME = 0
        private const val ROW_MONEY = 1
        private const val ROW_POKEDEX = 2
        private const val ROW_JOINED = 3
        private const val ROW_PLAYED = 4
        private const val ROW_RANK = 5
        private const val ROW_LADDER = 6
        private const val ROW_BIO = 7

        private const val BADGE_NUM_X = 183
        private const val BADGE_NUM_Y = 155
        private const val BADGE_NUM_COLS = 4
        private const val BADGE_E4_X = 286
        private const val BADGE_E4_Y = 155
        private const val BADGE_E4_COLS = 2
        private const val BADGE_SIZE = 16
        /**
         * Grid pitch; 21 minus BADGE_SIZE 16 leaves 5-pixel gaps between badges.
         */
        private const val BADGE_STEP = 21
        private const val BADGE_TOOLTIP_SUB = 0xAAAAAA

        /**
         * English month abbreviation followed by a dot, an unpadded day and a four-digit year,
         * regardless of the user's locale.
         */
        private val DATE_FORMAT = DateTimeFormatter.ofPattern("MMM. d, yyyy", Locale.ENGLISH)
        /**
         * At most one decimal, with a trailing zero dropped.
         */
        private val PLAYTIME_FORMAT = DecimalFormat("0.#")
        private const val BIO_HINT = "Click to set bio..."
        private const val BIO_HINT_COLOR = 0x808080
        private const val BIO_MAX_LINES = 5
        /**
         * Packed ARGB with full alpha; toInt keeps the bits as a negative Int.
         */
        private const val BIO_CURSOR_COLOR = 0xFFD0D0D0.toInt()
        private const val BIO_SELECTION_COLOR = 0xFF0000FF.toInt()

    }
    // ==================================================
    // End | Vars
    // ==================================================
}

/*
 * Draws a draggable stereo panel that lists StereoState.tracks, filtered by the text in a
 * PokeRadarSearchWidget and shown unlocked-first. Clicks on a row or on the stop square become
 * StereoPlayPacket or StereoStopPacket sends plus local StereoState updates. Every draw and
 * hit-test recomputes the panel's top-left from originX/originY, so dragging only has to change
 * posX/posY. Rendering, hover tests, tooltips and clicks each call visibleTracks() and index it
 * with scrollRow, so they agree only because the same filter and ordering run each time.
 */
package com.dorsalio.deltaclient.gui.stereo

import com.cobblemon.mod.common.CobblemonSounds
import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.dorsalio.deltaclient.gui.pokeradar.PokeRadarSearchWidget
import com.dorsalio.deltaclient.network.music.StereoPlayPacket
import com.dorsalio.deltaclient.network.music.StereoStopPacket
import com.dorsalio.deltaclient.network.music.StereoTrackEntry
import com.dorsalio.deltaclient.sound.DeltaMusicPlayer
import com.dorsalio.deltaclient.util.assetResource
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_3414
import net.minecraft.class_437
import net.minecraft.class_5253

/**
 * The Rotom Stereo UI: a draggable 191×207 panel with a search box, a scrollable
 * list of five track rows, a "now playing" footer and a stop button.
 */
class StereoScreen(private val parent: class_437? = null) :
    class_437(class_2561.method_43470("Rotom Stereo")) {

    /**
     * Replaced every time method_25426 runs; while null, visibleTracks treats the query as empty
     * and lists every track.
     */
    private var searchBox: PokeRadarSearchWidget? = null

    /** First visible row index into the (filtered) track list. */
    private var scrollRow = 0

    /**
     * Null until the first drag, which makes originX/originY centre the panel; once set, these
     * hold the panel's top-left in screen coordinates.
     */
    private var posX: Int? = null
    private var posY: Int? = null
    /**
     * Set by a left press on the top strip and cleared on a left release; the offsets keep the
     * grab point under the cursor so the panel does not jump.
     */
    private var dragging = false
    private var dragOffsetX = 0
    private var dragOffsetY = 0
    /**
     * Lets PC_ON play only once per screen instance, even though method_25426 runs again on
     * re-init.
     */
    private var openSoundPlayed = false

    /**
     * Centred when posX is null, then clamped to [0, width - PANEL_W]; the upper bound is floored
     * at 0 so the range stays valid on narrow screens. Example: width 427 gives (427 - 191) / 2 =
     * 118.
     */
    private val originX: Int
        get() = (posX ?: ((field_22789 - PANEL_W) / 2)).coerceIn(0, (field_22789 - PANEL_W).coerceAtLeast(0))
    /**
     * Same rule vertically: height 240 gives (240 - 207) / 2 = 16; a height below 207 pins the
     * panel to y 0.
     */
    private val originY: Int
        get() = (posY ?: ((field_22790 - PANEL_H) / 2)).coerceIn(0, (field_22790 - PANEL_H).coerceAtLeast(0))

    override fun method_25421() = false

    override fun method_25426() {
        super.method_25426()
        if (!openSoundPlayed) {
            openSoundPlayed = true
            playUiSound(CobblemonSounds.PC_ON)
        }
        val lx = originX
        val ly = originY
        // Preserve the typed query across resize/re-init.
        val previousQuery = searchBox?.method_1882() ?: ""
        // The callback handed to the widget resets scrollRow, so a changed filter starts again
        // from the first row.
        searchBox =
            method_37063(
                PokeRadarSearchWidget(
                    lx + SEARCH_X,
                    ly + SEARCH_Y,
                    SEARCH_W,
                    SEARCH_H,
                ) { scrollRow = 0 },
            ).also { it.method_1852(previousQuery) }
    }

    /** Filters tracks by the search query; unlocked tracks first, locked below. */
    private fun visibleTracks(): List<StereoTrackEntry> {
        // A null box or null text yields "", and the trimmed, lowercased text is compared against
        // lowercased names.
        val query = searchBox?.method_1882()?.trim()?.lowercase().orEmpty()
        val filtered = if (query.isEmpty()) {
            StereoState.tracks
        } else {
            // Case-insensitive substring match, so the query "rain" keeps a track named "Rainy
            // Day".
            StereoState.tracks.filter { it.displayName.lowercase().contains(query) }
        }
        // Two passes keep the original order within each group: [A locked, B unlocked, C locked]
        // becomes [B, A, C].
        return filtered.filter { it.unlocked } + filtered.filter { !it.unlocked }
    }

    /** Id of whatever is currently playing (client-side, falls back to the server's track). */
    private fun nowPlayingTrackId(): String? =
        DeltaMusicPlayer.getCurrentTrackId() ?: StereoState.serverNowPlaying

    /**
     * Example: 8 visible tracks give 8 - 5 = 3; 4 tracks give 0, which disables scrolling.
     */
    private fun maxScrollRow(): Int = (visibleTracks().size - VISIBLE_ROWS).coerceAtLeast(0)

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val lx = originX
        val ly = originY

        // Moved every frame because method_25426 places the box once, and a drag changes the
        // origin afterwards.
        searchBox?.method_48229(lx + SEARCH_X, ly + SEARCH_Y)

        // Keep the scroll offset valid if the list shrank (e.g. after a search change).
        scrollRow = scrollRow.coerceIn(0, maxScrollRow())

        // Panel background
        blitk(guiGraphics.method_51448(), background, lx, ly, PANEL_H, PANEL_W)
        // Search overlay behind the search box and the track list
        blitk(guiGraphics.method_51448(), searchOverlay, lx + OVERLAY_X, ly + OVERLAY_Y, OVERLAY_H, OVERLAY_W)

        val rows = visibleTracks()
        val playing = nowPlayingTrackId()
        // Row slot 0..4 under the cursor, relative to scrollRow rather than an index into rows.
        val hoveredRow = rowIndexAt(mouseX, mouseY)

        // --- 5 visible track rows, 27px stride ---
        for (i in 0 until VISIBLE_ROWS) {
            val index = scrollRow + i
            // Slots past the end of the list stay blank.
            if (index >= rows.size) break
            val track = rows[index]
            val rowY = ly + LIST_Y + i * STRIDE

            // A locked track whose id matches the playing id still gets the locked colour.
            val isPlaying = track.unlocked && track.trackId == playing
            val isHovered = hoveredRow == i
            // Halves the slot texture's red, green and blue channels for locked tracks.
            val shade = if (track.unlocked) 1f else 0.5f

            // Slot background, darkened for locked tracks
            blitk(
                guiGraphics.method_51448(),
                slotTexture,
                lx + LIST_X,
                rowY,
                ROW_H,
                ROW_H,
                red = shade,
                green = shade,
                blue = shade,
            )

            // Note glyph centred in the slot
            val noteColor = when {
                isPlaying -> COLOR_PLAYING
                track.unlocked -> COLOR_UNLOCKED
                else -> COLOR_LOCKED
            }
            guiGraphics.method_25300(field_22793, NOTE_GLYPH, lx + LIST_X + 12, rowY + 8, noteColor)

            // Track name — truncated to fit the row
            val nameColor = when {
                isPlaying -> COLOR_PLAYING
                track.unlocked -> COLOR_UNLOCKED
                else -> COLOR_LOCKED
            }
            // Names start 5px right of the 25px slot and are cut to 101px so they stop before the
            // list's right edge.
            val maxNameWidth = 101
            guiGraphics.method_51433(
                field_22793,
                field_22793.method_27523(track.displayName, maxNameWidth),
                lx + LIST_X + ROW_H + 5,
                rowY + 8,
                nameColor,
                true,
            )

            // Hover highlight
            if (isHovered) {
                // Filled after the glyph and name so the translucent fill lies over the whole row.
                guiGraphics.method_25294(
                    lx + LIST_X,
                    rowY,
                    lx + LIST_RIGHT,
                    rowY + ROW_H,
                    ROW_HOVER_FILL,
                )
            }
        }

        // --- Scrollbar ---
        drawScrollbar(guiGraphics, lx, ly, rows.size)

        // --- Footer: currently-playing label ---
        drawFooter(guiGraphics, lx, ly, playing, mouseX, mouseY)

        // --- Widgets (search box) ---
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)

        // --- Tooltip for hovered row ---
        if (hoveredRow != null) {
            // Tooltips come after the widget pass so they sit on top; the bound check repeats
            // rowIndexAt's guard on the same rows.
            val index = scrollRow + hoveredRow
            if (index < rows.size) {
                val track = rows[index]
                val tooltip = buildList {
                    add(class_2561.method_43470(track.displayName).method_54663(0xFFFFFF))
                    add(class_2561.method_43470("Artist: ${track.artist}").method_54663(0xAAAAAA))
                    if (!track.unlocked) {
                        add(class_2561.method_43470(track.unlockHint.ifEmpty { "Not unlocked yet." }).method_54663(0xFFD866))
                    } else if (track.trackId == StereoState.manualTrackId) {
                        // Whether a click stops is decided by manualTrackId, not by the playing
                        // id, mirroring the click handler's rule.
                        add(class_2561.method_43470("Click to stop").method_54663(0xFF7B7B))
                    } else {
                        add(class_2561.method_43470("Click to play").method_54663(0x54E881))
                    }
                }
                guiGraphics.method_51434(field_22793, tooltip, mouseX, mouseY)
            }
        }

        // --- Tooltip for STOP button ---
        if (isStopHovered(mouseX, mouseY) && StereoState.manualTrackId != null) {
            // Shown only while manualTrackId is set, the same condition under which drawFooter
            // draws the button.
            guiGraphics.method_51438(field_22793, class_2561.method_43470("Stop music"), mouseX, mouseY)
        }
    }

    /**
     * Skips the bar when the list fits. Example: trackHeight = 177 - 44 = 133; with 10 rows the
     * thumb is 133 * 5 / 10 = 66, and scrollRow 2 of max 5 puts it 67 * 2 / 5 = 26px down. With 60
     * rows, 11 is raised to the 12px minimum.
     */
    private fun drawScrollbar(guiGraphics: class_332, lx: Int, ly: Int, totalRows: Int) {
        if (totalRows <= VISIBLE_ROWS) return

        val trackTop = ly + LIST_Y
        val trackBottom = ly + LIST_BOTTOM
        val trackHeight = trackBottom - trackTop

        // Track
        guiGraphics.method_25294(lx + SCROLLBAR_X, trackTop, lx + SCROLLBAR_X + SCROLLBAR_W, trackBottom, SCROLLBAR_TRACK)

        // Thumb height is proportional to the visible fraction of the list.
        val thumbHeight = (trackHeight * VISIBLE_ROWS / totalRows).coerceAtLeast(SCROLLBAR_MIN_THUMB)
        val maxScroll = maxScrollRow()
        // Guards the division against a zero maximum.
        val thumbTop = if (maxScroll == 0) {
            trackTop
        } else {
            trackTop + (trackHeight - thumbHeight) * scrollRow / maxScroll
        }
        guiGraphics.method_25294(
            lx + SCROLLBAR_X,
            thumbTop,
            lx + SCROLLBAR_X + SCROLLBAR_W,
            thumbTop + thumbHeight,
            SCROLLBAR_THUMB,
        )
    }

    /**
     * Looks the id up in all tracks, not the filtered list, so the footer names a track hidden by
     * the search; an unknown id is shown raw. The label is centred at x + 87.
     */
    private fun drawFooter(
        guiGraphics: class_332,
        lx: Int,
        ly: Int,
        playing: String?,
        mouseX: Int,
        mouseY: Int,
    ) {
        // Footer label, centred and truncated to 110px
        val label = if (playing != null) {
            "Now Playing: " +
                (StereoState.tracks.find { it.trackId == playing }?.displayName ?: playing)
        } else {
            "Select a track"
        }
        guiGraphics.method_25300(
            field_22793,
            field_22793.method_27523(label, 110),
            lx + (FOOTER_TEXT_X - 8),
            ly + FOOTER_TEXT_Y,
            COLOR_FOOTER,
        )

        // STOP button — only visible while something is playing on the manual channel
        if (StereoState.manualTrackId != null) {
            val sx = lx + STOP_X
            val sy = ly + STOP_Y
            val hovered = isStopHovered(mouseX, mouseY)
            // The border square is one pixel larger on each side: opaque white when hovered,
            // translucent white otherwise.
            guiGraphics.method_25294(sx - 1, sy - 1, sx + STOP_SIZE + 1, sy + STOP_SIZE + 1, if (hovered) STOP_BORDER else 0x66FFFFFF)
            guiGraphics.method_25294(sx, sy, sx + STOP_SIZE, sy + STOP_SIZE, STOP_FILL)
        }
    }

    /** Index of the hovered visible row (0..VISIBLE_ROWS-1) or null (ignores the gaps). */
    private fun rowIndexAt(mouseX: Int, mouseY: Int): Int? {
        val lx = originX
        val ly = originY
        if (mouseX < lx + LIST_X || mouseX >= lx + LIST_RIGHT) return null
        if (mouseY < ly + LIST_Y || mouseY >= ly + LIST_BOTTOM) return null
        val offset = mouseY - (ly + LIST_Y)
        if (offset % STRIDE >= ROW_H) return null  // inside a 2px gap
        val index = offset / STRIDE
        // Empty slots below a short list return null, so a click there never indexes past the
        // list.
        return if (scrollRow + index < visibleTracks().size) index else null
    }

    /**
     * Both ranges are inclusive, covering a 10×10 area that includes the one-pixel border.
     */
    private fun isStopHovered(mouseX: Int, mouseY: Int): Boolean {
        val sx = originX + STOP_X
        val sy = originY + STOP_Y
        return mouseX in (sx - 1)..(sx + STOP_SIZE) && mouseY in (sy - 1)..(sy + STOP_SIZE)
    }

    /**
     * Only button 0 is handled here. Focus is cleared first, then the stop button, the rows and
     * the drag strip are tested in that order, and the first hit consumes the click.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)

        val lx = originX
        val ly = originY

        // Clear search box focus when clicking outside it.
        searchBox?.let { box ->
            if (box.method_25370() && !box.method_25405(mouseX, mouseY)) {
                method_48267()
            }
        }

        // --- STOP button ---
        if (isStopHovered(mouseX.toInt(), mouseY.toInt()) && StereoState.manualTrackId != null) {
            sendStop()
            return true
        }

        // --- Track list row ---
        val index = rowIndexAt(mouseX.toInt(), mouseY.toInt())
        if (index != null) {
            val rows = visibleTracks()
            // In range because rowIndexAt just checked scrollRow + index against the same freshly
            // computed list.
            val track = rows[scrollRow + index]
            when {
                // Locked rows give only a low-pitched click and send nothing.
                !track.unlocked -> playUiSound(CobblemonSounds.PC_CLICK, pitch = 0.5f)
                track.trackId == StereoState.manualTrackId -> sendStop()
                else -> {
                    // When the play channel cannot send, nothing changes locally and no sound
                    // plays, unlike sendStop.
                    if (ClientPlayNetworking.canSend(StereoPlayPacket.ID)) {
                        ClientPlayNetworking.send(StereoPlayPacket(track.trackId, StereoState.stereoEntityId))
                        StereoState.onLocalPlay(track.trackId)
                        playUiSound(CobblemonSounds.PC_CLICK)
                    }
                }
            }
            return true
        }

        // --- Drag the panel by the title strip ---
        if (mouseX >= lx && mouseX < lx + PANEL_W && mouseY >= ly && mouseY < ly + 28) {
            dragging = true
            dragOffsetX = mouseX.toInt() - lx
            dragOffsetY = mouseY.toInt() - ly
            return true
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Clears local state and clicks even when the stop packet cannot be sent.
     */
    private fun sendStop() {
        if (ClientPlayNetworking.canSend(StereoStopPacket.ID)) {
            ClientPlayNetworking.send(StereoStopPacket(StereoState.stereoEntityId))
        }
        StereoState.onLocalStop()
        playUiSound(CobblemonSounds.PC_CLICK)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        if (dragging && button == 0) {
            // Uses the absolute cursor minus the grab offset, ignoring dragX/dragY, with the same
            // clamp as originX/originY.
            posX = (mouseX.toInt() - dragOffsetX).coerceIn(0, (field_22789 - PANEL_W).coerceAtLeast(0))
            posY = (mouseY.toInt() - dragOffsetY).coerceIn(0, (field_22790 - PANEL_H).coerceAtLeast(0))
            return true
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only a left release ends the drag; other releases go to the superclass.
        if (dragging && button == 0) {
            dragging = false
            return true
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    /**
     * Each event moves exactly one row whatever the magnitude of scrollY; a list that fits passes
     * the event on.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        if (scrollY == 0.0) return super.method_25401(mouseX, mouseY, scrollX, scrollY)
        val max = maxScrollRow()
        if (max <= 0) return super.method_25401(mouseX, mouseY, scrollX, scrollY)
        // Positive scrollY moves up: scrollRow 2 with scrollY -1 becomes 3, capped at max.
        scrollRow = (scrollRow - if (scrollY > 0) 1 else -1).coerceIn(0, max)
        return true
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        val client = field_22787
        val box = searchBox
        // While the search box has focus, every key goes to the superclass, so typing the
        // inventory key's letter does not close the screen.
        if (box != null && box.method_25370()) {
            return super.method_25404(keyCode, scanCode, modifiers)
        }
        if (client != null && isInventoryKeyPressed(client, keyCode, scanCode)) {
            method_25419()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Returns to parent, which may be null, after playing PC_OFF.
     */
    override fun method_25419() {
        playUiSound(CobblemonSounds.PC_OFF)
        field_22787?.method_1507(parent)  // back to the parent screen
    }

    /**
     * Any exception from looking up or playing the sound is caught and dropped, so the calling
     * handler continues.
     */
    private fun playUiSound(sound: class_3414, pitch: Float = 1.0f) {
        try {
            field_22787?.method_1483()?.method_4873(class_1109.method_4758(sound, pitch))
        } catch (_: Throwable) {
        }
    }

    /**
     * Both overrides have empty bodies, so their superclass versions are not run.
     */
    override fun method_57735(graphics: class_332) = Unit

    override fun method_57734(partialTick: Float) = Unit

    companion object {
        private val background = assetResource("textures/gui/stereo/background.png")
        private val searchOverlay = assetResource("textures/gui/stereo/search_overlay.png")
        private val slotTexture = assetResource("textures/gui/stereo/slot.png")

        // Panel dimensions
        private const val PANEL_W = 191
        /**
         * All offsets below are relative to the panel's top-left, inside this 191×207 area.
         */
        private const val PANEL_H = 207

        // Search overlay position + size
        private const val OVERLAY_X = 26
        /**
         * The overlay spans y 30..193, behind both the search box and the list.
         */
        private const val OVERLAY_Y = 30
        private const val OVERLAY_W = 139
        private const val OVERLAY_H = 163

        // Live search box
        private const val SEARCH_X = 26
        private const val SEARCH_Y = 30
        /**
         * Same width as the list, 159 - 26 = 133.
         */
        private const val SEARCH_W = 133
        private const val SEARCH_H = 13

        // Track rows — 5 rows, 25px + 2px gap = 27px stride
        private const val LIST_X = 26
        /**
         * The list begins one pixel below the search box (30 + 13 = 43).
         */
        private const val LIST_Y = 44
        private const val ROW_H = 25
        private const val STRIDE = 27
        private const val VISIBLE_ROWS = 5
        private const val LIST_RIGHT = 26 + 133   // = 159
        /**
         * 5 rows × 27 = 135, minus the trailing 2px gap, gives 133, so 44 + 133 = 177.
         */
        private const val LIST_BOTTOM = 177       // last row ends at 176

        // Scrollbar — 3px wide, 162px from the panel's left edge
        private const val SCROLLBAR_X = 162
        private const val SCROLLBAR_W = 3
        // Track is the dim part, thumb is the bright part
        private val SCROLLBAR_TRACK = class_5253.class_5254.method_27764(255, 58, 150, 182)
        private val SCROLLBAR_THUMB = class_5253.class_5254.method_27764(255, 252, 252, 252)
        // Minimum thumb height in pixels
        private const val SCROLLBAR_MIN_THUMB = 12

        // Footer label position
        private const val FOOTER_TEXT_X = 95
        private const val FOOTER_TEXT_Y = 184

        // STOP button
        private const val STOP_X = 150
        /**
         * The stop square spans x 150..158 and y 183..191, below LIST_BOTTOM, so it never overlaps
         * a row.
         */
        private const val STOP_Y = 183
        private const val STOP_SIZE = 8

        private const val NOTE_GLYPH = "♪"
        private const val COLOR_UNLOCKED = -1
        /**
         * Colours are ARGB ints; -1 is 0xFFFFFFFF, opaque white.
         */
        private const val COLOR_LOCKED = 0xFF8A8A8A.toInt()
        private const val COLOR_PLAYING = 0xFF54E881.toInt()
        private const val COLOR_FOOTER = -1
        private val ROW_HOVER_FILL = class_5253.class_5254.method_27764(40, 255, 255, 255)
        private const val STOP_FILL = 0xFFE05252.toInt()
        private const val STOP_BORDER = -1
    }
}

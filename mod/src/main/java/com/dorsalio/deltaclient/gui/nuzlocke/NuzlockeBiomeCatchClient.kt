/*
 * Shows a HUD panel for Nuzlocke play with the current biome, what was caught there or the state
 * of its encounter, and timers for other biomes with running encounters. Two packet receivers feed
 * it. The biome-catch packet sets the snapshot only until the first encounters packet arrives.
 * From then on, the encounters packet drives both the per-biome timers and the current biome's
 * snapshot. On every HUD frame, render reads that snapshot, rebuilds the cached title, caption and
 * ball texture only when the snapshot changed, then lays out and draws the panel, while clear
 * returns everything to its state before any packet.
 */
package com.dorsalio.deltaclient.gui.nuzlocke

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.CobblemonClient
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.network.nuzlocke.NuzlockeBiomeCatchPacket
import com.dorsalio.deltaclient.network.nuzlocke.NuzlockeEncountersPacket

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.minecraft.class_156
import net.minecraft.class_2477
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_408

object NuzlockeBiomeCatchClient {

    /**
     * Holds the snapshot for the player's current biome; render draws nothing while it is null.
     */
    private val state = NuzlockeBiomeCatchState()
    private val encounters = NuzlockeEncounterState()
    /**
     * Set by the first encounters packet and reset only by clear; while true, biome-catch packets
     * are ignored and the list of other active biomes is shown.
     */
    private var hasEncounterState = false
    private val defaultBall: class_2960 = class_2960.method_60655("cobblemon", "textures/gui/ball/poke_ball.png")
    /**
     * Cache key for title, caption and ballTexture, so the string building and resource lookup run
     * only when the snapshot differs from the last one drawn.
     */
    private var lastSnapshot: BiomeCatchSnapshot? = null
    private var ballTexture: class_2960 = defaultBall
    private var caption: class_2561 = class_2561.method_43473()
    private var title: String = ""

    fun register() {
        ClientPlayNetworking.registerGlobalReceiver(NuzlockeBiomeCatchPacket.ID) { packet, _ ->
            if (!hasEncounterState) state.update(
                BiomeCatchSnapshot(packet.biomeId, packet.speciesId, packet.ballId, packet.loaded)
            )
        }

        ClientPlayNetworking.registerGlobalReceiver(NuzlockeEncountersPacket.ID) { packet, _ ->
            val now = class_156.method_658()
            hasEncounterState = true
            encounters.update(packet.entries, now)
            // The current biome may have no entry; then species and ball are empty and loaded is
            // forced false, so the panel shows the loading caption without an icon.
            val current = packet.entries.firstOrNull { it.biomeId == packet.currentBiomeId }
            state.update(
                BiomeCatchSnapshot(
                    packet.currentBiomeId,
                    current?.speciesId.orEmpty(),
                    current?.ballId.orEmpty(),
                    packet.loaded && current != null,
                    current?.state
                )
            )
        }

        HudRenderCallback.EVENT.register(HudRenderCallback { graphics, _ ->
            render(graphics)
        })
    }

    fun clear() {
        state.clear()
        encounters.clear()
        hasEncounterState = false
        lastSnapshot = null
        ballTexture = defaultBall
        caption = class_2561.method_43473()
        title = ""
    }

    private fun render(graphics: class_332) {
        val client = class_310.method_1551()
        // Draws nothing when the client is disabled, there is no player, or either of the other
        // two client checks is true.
        if (DeltaClient.isDisabled || client.field_1724 == null || client.field_1690.field_1842 || client.method_53526().method_53536()) return
        if (CobblemonClient.battle != null) return
        val screen = client.field_1755
        // The panel stays visible only with no screen open or while a class_408 screen is open.
        if (screen != null && screen !is class_408) return
        val now = class_156.method_658()
        val snapshot = state.snapshot ?: return
        if (snapshot != lastSnapshot) {
            lastSnapshot = snapshot
            title = NuzlockeBiomeCatchState.biomeTitle(snapshot.biomeId)
            // Order matters: unloaded wins over everything, and encounter states 0, 1, 3 and 4
            // come before the species check. A blank species gives Nothing Caught with no state
            // and Encounter unavailable otherwise. Only state 2, or a null state with a species,
            // reaches Caught, which uses the species' translated name and falls back to
            // displayName.
            caption = when {
                !snapshot.loaded -> class_2561.method_43470("Loading encounter history...")
                snapshot.encounterState == 0 -> class_2561.method_43470("Encounter available")
                snapshot.encounterState == 1 -> class_2561.method_43470("Encounter in progress")
                snapshot.encounterState == 3 -> class_2561.method_43470("Encounter used")
                snapshot.encounterState == 4 -> class_2561.method_43470("Time expired - encounter lost")
                snapshot.speciesId.isBlank() -> class_2561.method_43470(
                    if (snapshot.encounterState == null) "Nothing Caught" else "Encounter unavailable"
                )
                else -> class_2561.method_43470("Caught ").method_10852(
                    class_2960.method_12829(snapshot.speciesId)?.let { PokemonSpecies.getByIdentifier(it) }?.translatedName
                        ?: class_2561.method_43470(NuzlockeBiomeCatchState.displayName(snapshot.speciesId))
                )
            }
            val ballIdentifier = class_2960.method_12829(snapshot.ballId)
            // Fall back to the default ball when the ball's GUI texture isn't present
            ballTexture = if (ballIdentifier == null) defaultBall else {
                // For a ballId of cobblemon:great_ball the path becomes
                // textures/gui/ball/great_ball.png in the cobblemon namespace. It is kept only if
                // the resource lookup finds it.
                class_2960.method_60655(ballIdentifier.method_12836(), "textures/gui/ball/${ballIdentifier.method_12832()}.png")
                    .takeIf { client.method_1478().method_14486(it).isPresent } ?: defaultBall
            }
        }
        val x = 8
        val y = 8
        val font = client.field_1772
        val color = -1
        // Only a caught result shows its own ball; every other loaded state draws the lower frame
        // of the default ball.
        val caught = snapshot.loaded && snapshot.speciesId.isNotBlank() &&
            (snapshot.encounterState == null || snapshot.encounterState == 2)
        // Indents the caption by 13 pixels to leave room for the ball icon, which is drawn only
        // once loaded.
        val captionX = x + if (snapshot.loaded) 13 else 0
        val remaining = encounters.remainingMillis(snapshot.biomeId, now)
        val detail = when {
            !snapshot.loaded -> null
            snapshot.encounterState == 0 -> "First battle within ${NuzlockeEncounterState.timerLabel(remaining)}"
            snapshot.encounterState == 1 -> if (remaining > 0) "${NuzlockeEncounterState.timerLabel(remaining)} left - finish this encounter" else "Time is up - finish this encounter"
            else -> null
        }
        val timers = if (hasEncounterState) encounters.activeTimers(snapshot.biomeId) else emptyList()
        val timerStartY = y + if (detail == null) 34 else 48
        // Counts the 12-pixel rows that fit below the timer header with 20 pixels to spare. For
        // example, with a height of 200 and no detail line, (200 - 42 - 20) / 12 = 11.
        val maxRows = (((client.method_22683().method_4502() - timerStartY - 20) / 12).coerceAtLeast(0))
        // When timers overflow, one row is given up for the overflow line, so 15 timers and 11
        // rows show 10 timers plus "+5 more".
        val visibleTimers = timers.take(if (timers.size > maxRows) (maxRows - 1).coerceAtLeast(0) else maxRows)
        val rows = visibleTimers.map {
            val timer = NuzlockeEncounterState.timerLabel(encounters.remainingMillis(it.biomeId, now))
            NuzlockeBiomeCatchState.displayName(it.biomeId) to if (it.state == 1) "In battle $timer" else timer
        }.toMutableList()
        if (visibleTimers.size < timers.size) rows.add("+${timers.size - visibleTimers.size} more active biomes" to "")
        // Panel width is the widest line, capped so the panel stops 8 pixels before the right
        // edge; every line is then cut to this width.
        val contentWidth = maxOf(
            font.method_1727(title),
            captionX - x + font.method_27525(caption),
            detail?.let { font.method_1727(it) } ?: 0,
            if (timers.isEmpty()) 0 else font.method_1727("Other active biomes"),
            rows.maxOfOrNull { font.method_1727(it.first) + 12 + font.method_1727(it.second) } ?: 0
        ).coerceAtMost((client.method_22683().method_4486() - x - 8).coerceAtLeast(0))
        // Without timers the panel ends just under the caption (y + 27) or the detail line (y +
        // 41). With timers it covers the header plus one 12-pixel row per entry, including the
        // overflow line.
        val panelBottom = if (timers.isEmpty()) y + if (detail == null) 27 else 41 else timerStartY + 12 + rows.size * 12
        graphics.method_25294(x - 4, y - 4, x + contentWidth + 4, panelBottom, 0x64000000)
        graphics.method_25303(font, font.method_27523(title, contentWidth), x, y, color)
        val fittedCaption = font.method_1714(caption, (contentWidth - (captionX - x)).coerceAtLeast(0))
        graphics.method_35720(font, class_2477.method_10517().method_30934(fittedCaption), captionX, y + 14, color)
        detail?.let {
            // The detail line switches colour once a minute or less remains.
            val detailColor = if (remaining <= 60_000L) 0xFFFFCE6B.toInt() else 0xFFBFE6B9.toInt()
            graphics.method_25303(font, font.method_27523(it, contentWidth), x, y + 28, detailColor)
        }
        if (timers.isNotEmpty()) {
            graphics.method_25303(font, "Other active biomes", x, timerStartY, 0xFFBDBDBD.toInt())
            rows.forEachIndexed { index, (name, timer) ->
                val rowY = timerStartY + 12 + index * 12
                val timerWidth = font.method_1727(timer)
                // Names are cut to leave room for the right-aligned timer and a 12-pixel gap.
                graphics.method_25303(font, font.method_27523(name, (contentWidth - timerWidth - 12).coerceAtLeast(0)), x, rowY, color)
                graphics.method_25303(font, timer, x + contentWidth - timerWidth, rowY, color)
            }
        }
        // No icon while loading, matching the unindented caption.
        if (!snapshot.loaded) return
        graphics.method_51452()
        val texture = if (caught) ballTexture else defaultBall
        // The texture holds two 22-pixel-high frames. vOffset 0 takes the upper frame of the
        // caught ball, and 22 takes the lower frame of the default ball.
        val ballY = if (caught) 0 else 22
        // Coordinates are doubled because scale 0.5 halves them, which places the 9 by 11 icon at
        // (8, 20) beside the caption.
        blitk(
            matrixStack = graphics.method_51448(),
            texture = texture,
            x = x * 2,
            y = (y + 12) * 2,
            height = 22,
            width = 18,
            vOffset = ballY,
            textureHeight = 44,
            scale = 0.5f
        )
    }
}

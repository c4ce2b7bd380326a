/*
 * Draws a 31-door calendar scaled to fit the window and lets the player claim one door at a time
 * by sending a claim packet. The server answers through reveal, which starts a 6200 ms slide-open,
 * hold and slide-closed cycle for that day while the reward icon or Pokémon model and its name
 * show behind the door. Rendering, hit testing and clipping all share the scale, left and top
 * values that updateLayout recomputes. AdventCalendarState decides which doors are claimed or
 * claimable.
 */
package com.dorsalio.deltaclient.gui.christmas

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import com.dorsalio.deltaclient.network.christmas.AdventCalendarClaimPacket
import com.dorsalio.deltaclient.network.christmas.AdventCalendarRewardPacket
import com.dorsalio.deltaclient.util.assetResource
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1109
import net.minecraft.class_156
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_437
import net.minecraft.class_7923
import net.minecraft.class_9280
import net.minecraft.class_9334
import org.joml.Quaternionf
import org.joml.Vector3f
import java.util.HashMap
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.sin

/**
 * Calendário advent com 31 portas em grade.
 * Uma porta só pode ser aberta quando o dia dela já chegou (até o dia 25).
 */
class AdventCalendarScreen(private val parent: class_437? = null) : class_437(class_2561.method_43470("Advent Calendar")) {
    /**
     * Every pixel constant below is in background-texture space (1000 by 630) and is mapped to the
     * screen through scale, left and top.
     */
    companion object {
        private const val TEXTURE_WIDTH = 1000 // Textura de fundo
        private const val TEXTURE_HEIGHT = 630 // Textura de fundo
        private const val MARGIN = 8

        /**
         * Only days 1 to 25 are ever claimable or get a tooltip, through AdventCalendarState, but
         * all 31 doors are drawn and hit-tested.
         */
        private const val DAYS = 31

        private val BACKGROUND = assetResource("textures/gui/christmas/advent/background.png")
        private val DOOR_BACKGROUND = assetResource("textures/gui/christmas/advent/door_background.png")
        /**
         * Index day - 1 holds that day's door texture, so day 1 is DOORS[0].
         */
        private val DOORS = Array(DAYS) { assetResource("textures/gui/christmas/advent/day${it + 1}.png") }

        // Board de portas na imagem
        private const val DOOR_WIDTH = 132
        private const val DOOR_HEIGHT = 88
        /**
         * Doors are 132 wide on a 136 step and 88 tall on a 92 step, so a 4-pixel gap between
         * slots belongs to no day.
         */
        private const val GRID_LEFT = 26 // borda esq
        private const val GRID_TOP = 140 // borda cima
        private const val COLUMN_STEP = 136 // espaço X
        private const val ROW_STEP = 92 // espaço Y
        private const val FIRST_DAY_COLUMN = 1 // day 1 Sun = 0, Mon=1..
        /**
         * Day 1 lands in column 1 (x = 162, y = 140); day 7 wraps to column 0 of row 1 (x = 26, y
         * = 232); day 31 is column 3 of row 4 (x = 434, y = 508).
         */
        private fun doorX(day: Int) = GRID_LEFT + (FIRST_DAY_COLUMN + day - 1) % 7 * COLUMN_STEP
        private fun doorY(day: Int) = GRID_TOP + (FIRST_DAY_COLUMN + day - 1) / 7 * ROW_STEP

        /**
         * A full reveal lasts OPEN_MS + HOLD_MS + CLOSE_MS = 6200 ms, after which the render pass
         * drops it.
         */
        private const val OPEN_MS = 600L
        private const val HOLD_MS = 5000L
        private const val CLOSE_MS = 600L
        private const val PENDING_TIMEOUT_MS = 5000L

        private const val FRONT_Z = 250f
        private const val REWARD_SCALE = 2f
        private const val ICON_SIZE = 32 // 16x16 item x scale 2
        private const val ICON_GAP = 4 // gap em uma abertura entre detalhes e sprite
        private const val POKEMON_ICON_PREFIX = "pokemon:"
        private const val TEXT_SCALE = 1.5f // Tamanho do texto reward
        private const val TEXT_WRAP_WIDTH = 84
        private const val MAX_TEXT_LINES = 3
        private const val REWARD_TEXT_COLOR = 0xFFF6E7C8.toInt()
        private const val CLAIMED_TINT = 0x80000000.toInt() // porta já aberta fica escurecida
        private const val HOVER_TINT = 0x38FFFFFF // hover

        /**
         * Returns how far the door has slid, from 0 (closed) to 1 (fully open); for example 300 ms
         * gives t = 0.5, which eases to 0.5, and 5900 ms is halfway through closing, so it is 1 -
         * 0.5 = 0.5.
         */
        private fun openAmount(elapsed: Long): Float = when {
            elapsed < 0L -> 0f
            elapsed < OPEN_MS -> easeInOut(elapsed / OPEN_MS.toFloat())
            elapsed < OPEN_MS + HOLD_MS -> 1f
            elapsed < OPEN_MS + HOLD_MS + CLOSE_MS -> 1f - easeInOut((elapsed - OPEN_MS - HOLD_MS) / CLOSE_MS.toFloat())
            else -> 0f
        }

        /**
         * Smoothstep: maps 0 to 0 and 1 to 1 with zero slope at both ends.
         */
        private fun easeInOut(t: Float): Float = t * t * (3f - 2f * t)

        /**
         * White with alpha swinging between 24 and 48 over a period of about 2.5 seconds.
         */
        private fun pulseTint(now: Long): Int {
            val wave = 0.5 + 0.5 * sin(now / 400.0)
            val alpha = (24 + 24 * wave).toInt()
            return (alpha shl 24) or 0xFFFFFF
        }

        // Icon pode ser um item id ou "pokemon:<espécie> <aspects>". Nesse caso o reward renderiza como modelo 3D do pokemon.
        private fun iconPokemon(packet: AdventCalendarRewardPacket): RenderablePokemon? {
            // "pokemon:Pikachu shiny" gives species name "pikachu" and aspects {"shiny"}. An
            // unknown species yields null, and since iconStack is empty for this prefix too, the
            // reward then shows text only.
            if (!packet.icon.startsWith(POKEMON_ICON_PREFIX)) return null
            val spec = packet.icon.removePrefix(POKEMON_ICON_PREFIX).trim().lowercase().split(' ').filter(String::isNotEmpty)
            val species = spec.firstOrNull()?.let(PokemonSpecies::getByName) ?: return null
            return RenderablePokemon(species, spec.drop(1).toSet())
        }

        private fun iconStack(packet: AdventCalendarRewardPacket): class_1799 {
            if (packet.icon.startsWith(POKEMON_ICON_PREFIX))
            {
                // Pokémon rewards are drawn as a model instead, so no item stack is built.
                return class_1799.field_8037
            }
            // An unparseable id or an id with no registered item falls back to the empty stack.
            return class_2960.method_12829(packet.icon)?.let { id ->
                class_7923.field_41178.method_17966(id).orElse(null)
            }?.let { item ->
                val stack = class_1799(item)
                // The custom model data component is attached only for positive values.
                if (packet.customModelData > 0) stack.method_57379(class_9334.field_49637, class_9280(packet.customModelData))
                stack
            } ?: class_1799.field_8037
        }
    }

    /**
     * startedAt is the clock value that openAmount measures from. lastFrameNanos stays 0 until the
     * first model frame, so that frame animates with a zero delta.
     */
    private class Reveal(val name: String, val icon: class_1799, val pokemon: RenderablePokemon?, val startedAt: Long) {
        val pokemonState = FloatingState()
        var lastFrameNanos = 0L
    }
    /**
     * Keyed by day; at most one running animation per day, removed once its cycle ends.
     */
    private val reveals = HashMap<Int, Reveal>()
    /**
     * 0 means no claim is in flight; otherwise it is the day whose claim packet was sent, which
     * blocks further claims.
     */
    private var pendingDay = 0
    private var pendingSince = 0L
    /**
     * Recomputed on every render and hit test so a window resize takes effect at once.
     */
    private var scale = 1f
    private var left = 0f
    private var top = 0f

    // Em background não renderizar
    override fun method_57734(partialTick: Float) {}

    override fun method_57735(guiGraphics: class_332) {}

    fun reveal(packet: AdventCalendarRewardPacket) {
        // Days outside 1..31 are ignored. A repeat packet for the same day replaces the entry and
        // restarts its animation.
        if (packet.day !in 1..DAYS) return
        // Clears the in-flight claim only when the answer is for that same day.
        if (pendingDay == packet.day) pendingDay = 0
        reveals[packet.day] = Reveal(packet.name, iconStack(packet), iconPokemon(packet), class_156.method_658())
        field_22787?.method_1483()?.method_4873(class_1109.method_4758(class_3417.field_14627, 1f))
    }

    fun onStateSynced()
    {
        // Clears any in-flight claim, so a new click is accepted right away.
        pendingDay = 0
    }

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        updateLayout()
        val now = class_156.method_658()
        // Drops reveals whose 6200 ms cycle has ended, so their doors fall back to the normal
        // closed state.
        reveals.values.removeIf { now - it.startedAt >= OPEN_MS + HOLD_MS + CLOSE_MS } // Fecha as portas
        // If no answer arrives within 5000 ms, the lock is released so the player can click again.
        if (pendingDay != 0 && now - pendingSince > PENDING_TIMEOUT_MS)
        {
            pendingDay = 0
        }
        val hovered = dayAt(mouseX.toDouble(), mouseY.toDouble())

        // Transform da foto portal background pra porra toda
        val pose = guiGraphics.method_51448()
        // This push is popped in the finally block, so the pose stays balanced even if drawing
        // throws.
        pose.method_22903()
        pose.method_46416(left, top, 0f)
        pose.method_22905(scale, scale, 1f)

        try
        {
            for (day in 1..DAYS) {
                val x = doorX(day)
                val y = doorY(day)
                val reveal = reveals[day]
                // Days with no reveal count as fully closed.
                val open = reveal?.let { openAmount(now - it.startedAt) } ?: 0f

                // Reveal atua como porta de tras. Conteudo renderiza atras das portas, portas nao vem transparentes mais
                if (reveal != null && open > 0f) {
                    // The door background and reward are drawn at the base depth so the door drawn
                    // at FRONT_Z covers them.
                    blitk(matrixStack = pose, texture = DOOR_BACKGROUND, x = x, y = y, height = DOOR_HEIGHT, width = DOOR_WIDTH)
                    renderReward(guiGraphics, reveal, x, y)
                    guiGraphics.method_51452()
                }

                pose.method_22903()
                pose.method_46416(0f, 0f, FRONT_Z)
                // Esse scissor abre as portas
                if (open > 0f) guiGraphics.method_44379(
                    floor(left + x * scale).toInt(), floor(top + y * scale).toInt(),
                    ceil(left + (x + DOOR_WIDTH) * scale).toInt(), ceil(top + (y + DOOR_HEIGHT) * scale).toInt()
                )
                // At open = 1 the door has moved its full width left, so it is clipped away
                // entirely and the reward shows.
                blitk(matrixStack = pose, texture = DOORS[day - 1], x = x - open * DOOR_WIDTH, y = y, height = DOOR_HEIGHT, width = DOOR_WIDTH) // porta desliza pra esquerda ao abrir
                if (open > 0f)
                {
                    guiGraphics.method_44380()
                }
                else
                {
                    // Tints apply only to closed doors, in priority order: claimed darkens,
                    // unclaimable gets none, the hovered claimable door is highlighted, and other
                    // claimable doors pulse.
                    val overlay = when {
                        AdventCalendarState.isClaimed(day) -> CLAIMED_TINT
                        !AdventCalendarState.canClaim(day) -> 0
                        day == hovered -> HOVER_TINT
                        else -> pulseTint(now)} // Pulsa nos dias que podem ser abertos
                    if (overlay != 0) {
                        guiGraphics.method_25294(x, y, x + DOOR_WIDTH, y + DOOR_HEIGHT, overlay)
                        guiGraphics.method_51452()
                    }
                }
                pose.method_22909()
            }

            // Frame superior border for gating doors from peaking imediatamente
            pose.method_46416(0f, 0f, FRONT_Z + 10)
            // Drawn last and highest so the frame covers door edges around the grid.
            blitk(matrixStack = pose, texture = BACKGROUND, x = 0, y = 0, height = TEXTURE_HEIGHT, width = TEXTURE_WIDTH,
                textureWidth = TEXTURE_WIDTH, textureHeight = TEXTURE_HEIGHT)
        }
        finally
        {
            pose.method_22909()
        }

        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)
        // Days 26 to 31, the gaps (0), and doors mid-reveal get no tooltip.
        if (hovered in 1..25 && !reveals.containsKey(hovered))
        {
            guiGraphics.method_51434(field_22793, tooltip(hovered), mouseX, mouseY)
        }
    }

    private fun renderReward(guiGraphics: class_332, reveal: Reveal, x: Int, y: Int) {
        val pose = guiGraphics.method_51448()
        // Names are wrapped at 84 pixels before the 1.5 scale and cut to three lines.
        val lines = field_22793.method_1728(class_2561.method_43470(reveal.name), TEXT_WRAP_WIDTH).take(MAX_TEXT_LINES)
        val pokemon = reveal.pokemon
        val iconHeight = if (reveal.icon.method_7960() && pokemon == null) 0 else ICON_SIZE + ICON_GAP
        // With a 9-pixel line height, two lines and an icon give 36 + 27 = 63, so cursorY starts
        // at y + 12.5. Text alone starts at y + 30.5.
        val blockHeight = iconHeight + lines.size * (field_22793.field_2000 * TEXT_SCALE)
        var cursorY = y + (DOOR_HEIGHT - blockHeight) / 2f

        // Centraliza ícone e texto na porta
        if (pokemon != null)
        {
            val frameNanos = System.nanoTime()
            // The delta is measured in 50 ms units and capped at 5: a 16 ms frame gives 0.32, and
            // a long stall advances the model at most 5 units.
            val deltaSeconds = if (reveal.lastFrameNanos == 0L) 0f
            else ((frameNanos - reveal.lastFrameNanos) / 5e7).toFloat().coerceIn(0f, 5f)
            reveal.lastFrameNanos = frameNanos
            val spriteScale = 2.857143f
            pose.method_22903()
            pose.method_46416((x + DOOR_WIDTH / 2f), cursorY + 2.2857144f, 0f)
            pose.method_22905(spriteScale, spriteScale, 1f)
            // A failure while drawing the model is swallowed so the rest of the screen still
            // renders.
            runCatching {
                drawProfilePokemon(
                    renderablePokemon = pokemon,
                    matrixStack = pose,
                    rotation = fromEulerXYZDegrees(Quaternionf(), Vector3f(13f, 35f, 0f)),
                    state = reveal.pokemonState,
                    partialTicks = deltaSeconds,
                    scale = 4.5f
                )}
            pose.method_22909()
            cursorY += iconHeight}
        else if (!reveal.icon.method_7960())
        {
            pose.method_22903()
            pose.method_46416((x + (DOOR_WIDTH - ICON_SIZE) / 2f), cursorY, 0f)
            pose.method_22905(REWARD_SCALE, REWARD_SCALE, 1f)
            guiGraphics.method_51427(reveal.icon, 0, 0)
            pose.method_22909()
            cursorY += iconHeight
        }
        for (line in lines) {
            // Each line is drawn at the translated center of the door, then cursorY steps down one
            // scaled line height.
            val centerX = x + DOOR_WIDTH / 2f
            pose.method_22903()
            pose.method_46416(centerX, cursorY, 0f)
            pose.method_22905(TEXT_SCALE, TEXT_SCALE, 1f)
            guiGraphics.method_35719(field_22793, line, 0, 0, REWARD_TEXT_COLOR)
            pose.method_22909()
            cursorY += field_22793.field_2000 * TEXT_SCALE
        }
    }

    private fun tooltip(day: Int): List<class_2561> {
        val title = class_2561.method_43470("December $day")
        val status = when {
            AdventCalendarState.isClaimed(day) -> class_2561.method_43470("Claimed").method_54663(0xAAAAAA)
            AdventCalendarState.canClaim(day) -> class_2561.method_43470("\u0e20 ").method_54663(0xFFFFFF)
                .method_10852(class_2561.method_43470("Click to open!").method_54663(0x41D247))
            else -> class_2561.method_43470("Opens on December $day").method_54663(0xAAAAAA)
        }
        return listOf(title, status)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button claims; other buttons go to the default handling.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val day = dayAt(mouseX, mouseY)
        if (day != 0) {
            // A click claims only if the day is claimable, no other claim is waiting, and the day
            // is not mid-reveal; the door is marked pending before the packet goes out.
            if (AdventCalendarState.canClaim(day) && pendingDay == 0 && !reveals.containsKey(day)) {
                field_22787?.method_1483()?.method_4873(class_1109.method_47978(class_3417.field_15015, 1f))
                pendingDay = day
                pendingSince = class_156.method_658()
                ClientPlayNetworking.send(AdventCalendarClaimPacket(day))
            }
            // Clicks on any door are consumed even when nothing is sent, so they never reach the
            // default handling.
            return true // Consome o clique na porta
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // The inventory key closes the calendar, the same as closing it any other way.
        if (isInventoryKeyPressed(this, field_22787, keyCode, scanCode)) {
            method_25419()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25421(): Boolean = false
    /**
     * Returns to the screen that opened the calendar, which may be null.
     */
    override fun method_25419() { field_22787?.method_1507(parent) }

    private fun updateLayout()
    {
        // Fits the whole texture inside the window minus an 8-pixel margin on each side, keeping
        // its aspect ratio; a 1016 by 646 window gives scale 1, left 8, top 8. coerceAtLeast(1)
        // keeps the scale positive in tiny windows.
        scale = min((field_22789 - MARGIN * 2).coerceAtLeast(1) / TEXTURE_WIDTH.toFloat(), (field_22790 - MARGIN * 2).coerceAtLeast(1) / TEXTURE_HEIGHT.toFloat())
        left = (field_22789 - TEXTURE_WIDTH * scale) / 2f
        top = (field_22790 - TEXTURE_HEIGHT * scale) / 2f
    }

    /**
     * Undoes the render transform to turn the mouse position into texture space, then tests each
     * door with half-open bounds; the result is 0 when no door is hit.
     */
    private fun dayAt(mouseX: Double, mouseY: Double): Int {
        updateLayout()
        val lx = (mouseX - left) / scale
        val ly = (mouseY - top) / scale
        for (day in 1..DAYS) {
            val x = doorX(day)
            val y = doorY(day)
            if (lx >= x && lx < x + DOOR_WIDTH && ly >= y && ly < y + DOOR_HEIGHT) return day
        }
        return 0
    }
}

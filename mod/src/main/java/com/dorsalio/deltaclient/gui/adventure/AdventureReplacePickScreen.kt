/*
 * Shows a full-screen choice of which party member to give up for an incoming Pokémon, drawn from
 * the latest AdventureReplacePickPacket given to applyState. Each frame and each click recompute
 * the same ReplacePickLayout from the screen size, so hit tests match what was drawn. A click on a
 * card's pill sends a replace action and locks input for ACTION_LOCK_MS; Back or Escape sends a
 * back action only while canAct holds, then returns to parent. The serverClosing and userClosing
 * flags let removal tell a normal close from being displaced by another screen, which is reported
 * to AdventureClientHooks.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.util.cobblemonResource
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import com.dorsalio.deltaclient.gui.adventure.testmenu.TestMenuNet
import com.dorsalio.deltaclient.network.adventure.AdventureActionPacket
import com.dorsalio.deltaclient.network.adventure.AdventureDuosOffer
import com.dorsalio.deltaclient.network.adventure.AdventureReplacePickPacket

import net.minecraft.class_1109
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_437
import net.minecraft.class_7923

import org.joml.Quaternionf
import org.joml.Vector3f

/**
 * Full-screen pick: choose which of your party members to replace with the incoming Pokémon.
 *
 * A single click on a member's pill sends its `AdventureDuosOffer.id` as the action's string argument; Back sends
 * value 0. Input is locked while [com.dorsalio.deltaclient.network.adventure.AdventureReplacePickPacket.canAct]
 * is false and for a short moment after a replace was sent.
 */
class AdventureReplacePickScreen(private val parent: class_437?) :
    class_437(class_2561.method_43470("Replace a Party Member")) {

    /**
     * Latest packet; null until applyState, and while null nothing but the backdrop is drawn and
     * clicks are swallowed.
     */
    private var state: AdventureReplacePickPacket? = null
    /**
     * Local clock time the packet arrived; the countdown is measured from here, not from server
     * time.
     */
    private var receivedAt: Long = 0L
    /**
     * Parsed levels, index-aligned with state.party; an entry is null when its description does
     * not parse.
     */
    private var levels: List<Int?> = emptyList()
    private var incomingLevel: Int? = null
    private var joiningCaption: String = JOINING
    /**
     * Clock time before which clicks and Back are ignored; zero means unlocked.
     */
    private var actionLockedUntil: Long = 0L
    private var serverClosing = false
    private var userClosing = false

    private val portraits = TimedPortraitStates()
    private var pendingTooltip: List<class_2561>? = null

    private val itemNames = HashMap<String, String>()

    /**
     * Zero when no packet has arrived yet.
     */
    val sessionId: Int get() = state?.sessionId ?: 0

    override fun method_57734(partialTick: Float) {}

    override fun method_57735(graphics: class_332) {}

    override fun method_25421(): Boolean = false

    /**
     * A new packet clears the action lock, so input is live again at once if the server allows it.
     * The portrait cache keeps only keys for the incoming offer and current party, dropping
     * animation state for offers no longer shown.
     */
    fun applyState(packet: AdventureReplacePickPacket, receivedAtMs: Long) {
        state = packet
        receivedAt = receivedAtMs
        actionLockedUntil = 0L
        levels = packet.party.map { AdventureSet.parse(it.description)?.level }
        incomingLevel = AdventureSet.parse(packet.incoming.description)?.level
        joiningCaption = ReplacePickLayout.joiningCaption(packet.incoming.holderName, packet.incoming.holderIsYou)
        portraits.retain(listOf(portraitKey(INCOMING_KEY, packet.incoming)) + packet.party.map { portraitKey(PARTY_KEY, it) })
    }

    fun serverClosed() {
        serverClosing = true
        // Flag set first so the removal callback sees a server-driven close.
        field_22787?.method_1507(parent)
    }

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // The tooltip is cleared and rebuilt every frame, so it shows only while a portrait is
        // hovered.
        portraits.beginFrame()
        pendingTooltip = null
        guiGraphics.method_25296(0, 0, field_22789, field_22790, 0xB8060B10.toInt(), 0xD00C1018.toInt())

        val current = state
        if (current != null) {
            val layout = layout(current)
            layout.timer?.let { drawTimer(guiGraphics, it) }
            drawTitle(guiGraphics, layout.title)
            drawIncoming(guiGraphics, current.incoming, layout, mouseX, mouseY)
            // Computed once per frame so all cards and Back agree on whether they look clickable.
            val inputLive = current.canAct && now() >= actionLockedUntil
            current.party.forEachIndexed { index, offer ->
                drawCard(guiGraphics, offer, levels.getOrNull(index), layout.cards.getOrNull(index) ?: return@forEachIndexed,
                    mouseX, mouseY, inputLive)
            }
            drawPill(guiGraphics, layout.back, BACK_LABEL, COL_TEAL, mouseX, mouseY, inputLive)
        }
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)
        // Drawn after super so the tooltip sits above every widget.
        pendingTooltip?.let { guiGraphics.method_51434(field_22793, it, mouseX, mouseY) }
    }

    /**
     * The countdown row is reserved only when the packet carries a positive deadline.
     */
    private fun layout(state: AdventureReplacePickPacket) =
        ReplacePickLayout.compute(field_22789, field_22790, state.party.size, state.deadlineInMs > 0)

    private fun drawTitle(g: class_332, band: ReplacePickLayout.Box) {
        val titleY = band.centerY
        g.method_51448().method_22903()
        // Moves the origin to the title centre so the 1.5x scale grows evenly around it; the text
        // is raised half a line height to centre it vertically.
        g.method_51448().method_46416((field_22789 / 2).toFloat(), titleY.toFloat(), 0f)
        g.method_51448().method_22905(1.5f, 1.5f, 1f)
        g.method_25300(field_22793, TITLE, 0, -field_22793.field_2000 / 2, argb(0xFF, COL_TITLE))
        g.method_51448().method_22909()
        // Half the scaled title width; for a 100 px title halfW is 75, so the side rules run from
        // 105 to 85 px left of centre and 85 to 105 px right of it.
        val halfW = (field_22793.method_1727(TITLE) * 1.5f / 2f).toInt()
        g.method_25294(field_22789 / 2 - halfW - 30, titleY, field_22789 / 2 - halfW - 10, titleY + 1, argb(0xD0, COL_TITLE))
        g.method_25294(field_22789 / 2 + halfW + 10, titleY, field_22789 / 2 + halfW + 30, titleY + 1, argb(0xD0, COL_TITLE))
    }

    private fun drawTimer(g: class_332, line: ReplacePickLayout.Box) {
        // No deadline means no timer row is drawn.
        val remaining = secondsLeft() ?: return
        val color = if (remaining <= URGENT_SECONDS) COL_RED else COL_TITLE
        // For example 62 seconds renders as "1:02"; at URGENT_SECONDS or fewer the text turns red.
        val label = "%d:%02d".format(remaining / 60, remaining % 60)
        g.method_25300(field_22793, label, field_22789 / 2, line.y0, argb(0xFF, color))
    }

    // Rendering-only wall-clock math.
    private fun secondsLeft(): Int? {
        val current = state ?: return null
        if (current.deadlineInMs <= 0) return null
        // Clamped so an expired deadline shows zero instead of a negative time.
        val remaining = (receivedAt + current.deadlineInMs - System.currentTimeMillis()).coerceAtLeast(0L)
        // Rounds up to whole seconds: 61001 ms gives 62, and 1 ms still shows 1, so the timer
        // reaches 0 only once time is actually up.
        return ((remaining + 999L) / 1000L).toInt()
    }

    private fun drawIncoming(
        g: class_332, offer: AdventureDuosOffer, layout: ReplacePickLayout.Layout, mouseX: Int, mouseY: Int,
    ) {
        val s = layout.strip
        drawPlate(g, s, COL_GREEN, framed = true)
        val p = layout.stripPortrait
        g.method_25294(p.x0, p.y0, p.x1, p.y1, argb(0x50, 0x000000))
        drawPortrait(g, portraitKey(INCOMING_KEY, offer), offer, p)
        if (p.hit(mouseX, mouseY)) setTooltip(offer, INCOMING_FALLBACK)?.let { pendingTooltip = it }

        // Who is joining, shown inside the green plate.
        val caption = layout.stripCaption
        g.method_25303(field_22793, ellipsize(joiningCaption, caption.width), caption.x0, caption.y0,
            argb(0xFF, COL_GREEN))
        val line = layout.stripLabel
        val rightText = incomingLevel?.let { "Lv. $it" }
        // Width reserved for the level text plus its 6 px gap; zero when the level is unknown.
        val rightW = if (rightText != null) field_22793.method_1727(rightText) + 6 else 0
        val name = offer.name.ifBlank { INCOMING_FALLBACK }
        // The name keeps at least the width of an ellipsis, so a very long level label cannot
        // squeeze it to nothing.
        val labelText = ellipsize(name, (line.width - rightW).coerceAtLeast(field_22793.method_1727("…")))
        g.method_25303(field_22793, labelText, line.x0, line.y0, argb(0xFF, COL_TITLE))
        if (rightText != null) {
            g.method_25303(field_22793, rightText, line.x0 + field_22793.method_1727(labelText) + 6, line.y0, COL_TEXT_MUTED)
        }
    }

    private fun drawCard(
        g: class_332, offer: AdventureDuosOffer, level: Int?, card: ReplacePickLayout.Card,
        mouseX: Int, mouseY: Int, inputLive: Boolean,
    ) {
        // Hover highlighting is suppressed while input is locked, matching what a click would do.
        val hovered = inputLive && card.pill.hit(mouseX, mouseY)
        drawPlate(g, card.box, if (hovered) COL_RED else COL_TITLE, framed = hovered)
        val p = card.portrait
        g.method_25294(p.x0, p.y0, p.x1, p.y1, argb(0x50, 0x000000))
        drawPortrait(g, portraitKey(PARTY_KEY, offer), offer, p)
        if (p.hit(mouseX, mouseY)) setTooltip(offer, PARTY_INFO_FALLBACK)?.let { pendingTooltip = it }

        val cx = card.box.centerX
        val name = offer.name.ifBlank { PARTY_INFO_FALLBACK }
        g.method_25300(field_22793, ellipsize(name, card.label.width), cx, card.label.y0, argb(0xFF, COL_TITLE))
        if (level != null) {
            g.method_25300(field_22793, ellipsize("Lv. $level", card.level.width), cx, card.level.y0, COL_TEXT_MUTED)
        }
        drawPill(g, card.pill, REPLACE_LABEL, COL_TITLE, mouseX, mouseY, inputLive)
    }

    private fun drawPlate(g: class_332, r: ReplacePickLayout.Box, accent: Int, framed: Boolean) {
        // Destructures through the list's component functions to get the four edges.
        val (x0, y0, x1, y1) = listOf(r.x0, r.y0, r.x1, r.y1)
        fillRounded(g, x0, y0, x1, y1, COL_CARD)
        // Top highlight band is at most 12 px and never more than half the plate.
        g.method_25294(x0 + 1, y0 + 1, x1 - 1, y0 + minOf(12, r.height / 2), COL_CARD_TOP)
        g.method_25294(x0 + 1, y0, x1 - 1, y0 + 1, argb(0xE6, accent))
        // Framed plates get strong side and bottom edges; unframed ones keep faint edges.
        val edge = if (framed) 0xE6 else 0x55
        g.method_25294(x0, y0 + 1, x0 + 1, y1 - 1, argb(edge, accent))
        g.method_25294(x1 - 1, y0 + 1, x1, y1 - 1, argb(edge, accent))
        g.method_25294(x0 + 1, y1 - 1, x1 - 1, y1, argb(if (framed) 0xE6 else 0x40, accent))
    }

    private fun drawPill(
        g: class_332, r: ReplacePickLayout.Box, label: String, accent: Int,
        mouseX: Int, mouseY: Int, inputLive: Boolean,
    ) {
        val hovered = inputLive && r.hit(mouseX, mouseY)
        AdventureTheme.buttonBacking(g, r.x0, r.y0, r.x1, r.y1, hovered, inputLive)
        // Locked pills are dimmed and ignore hover; hovered live pills switch to the bright text
        // colour.
        val color = when {
            !inputLive -> argb(0x80, COL_TEXT_MUTED)
            hovered -> COL_TEXT
            else -> argb(0xFF, accent)
        }
        g.method_25300(field_22793, ellipsize(label, r.width - 4), r.centerX, r.centerY - 4, color)
    }

    private fun drawPortrait(g: class_332, key: String, offer: AdventureDuosOffer, box: ReplacePickLayout.Box) {
        // Offers whose species cannot be resolved leave only the dark portrait backing.
        val species = resolveSpecies(offer.speciesId) ?: return
        val size = box.width
        val (portraitState, delta) = portraits.advance(key)
        // Clips drawing 1 px inside the portrait box so the model cannot spill over the frame.
        g.method_44379(box.x0 + 1, box.y0 + 1, box.x1 - 1, box.y1 - 1)
        g.method_51448().method_22903()
        try {
            // Offsets and scale are relative to a 28 px box: a 56 px box is translated 4 px down
            // and scaled by 5.
            g.method_51448().method_22904(box.x0 + size / 2.0, box.y0 + 2.0 * size / 28, 0.0)
            val scale = 2.5f * size / 28f
            g.method_51448().method_22905(scale, scale, 1f)
            // Render failures are swallowed so one bad model does not break the frame.
            runCatching {
                val renderable = RenderablePokemon(species, offer.aspects.toSet())
                drawProfilePokemon(
                    renderable, g.method_51448(),
                    Quaternionf().fromEulerXYZDegrees(Vector3f(13f, 35f, 0f)),
                    state = portraitState, partialTicks = delta, scale = 4.5f,
                )
            }
        } finally {
            // Pose pop and scissor release run in finally so both stacks stay balanced even if
            // setup throws.
            g.method_51448().method_22909()
            g.method_44380()
        }
    }

    private fun setTooltip(offer: AdventureDuosOffer, fallbackName: String): List<class_2561>? {
        // No tooltip at all when the description does not parse.
        val set = AdventureSet.parse(offer.description) ?: return null
        val name = offer.name.ifBlank { fallbackName }
        val title = class_2561.method_43470(name).method_54663(0xFFFFFF)
        // A blank item id becomes null so the tooltip lines get no item name.
        return listOf<class_2561>(title) + set.tooltipLines(offer.itemId.ifBlank { null }?.let(::itemName))
    }

    /** Resolved once per item id: the third "#"-separated part if present, else the registry item name,
     *  else the id's path with its first letter capitalized. */
    private fun itemName(id: String): String = itemNames.getOrPut(id) {
        // Split is capped at three parts, so a third part may itself contain '#'. For example
        // "mod:leftovers#x#My Name" yields "My Name".
        val parts = id.split('#', limit = 3)
        parts.getOrNull(2)?.trim()?.takeIf { it.isNotEmpty() }
            ?: (runCatching { class_7923.field_41178.method_10223(class_2960.method_60654(parts[0].trim())) }.getOrNull()
                ?.takeIf { it != class_1802.field_8162 }?.let { class_1799(it).method_7964().string })
            ?: parts[0].substringAfter(':').replaceFirstChar { it.uppercase() }
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the primary button is handled here; others go to the default handling.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val current = state ?: return true
        // While locked or not allowed to act, clicks are consumed without effect.
        if (!current.canAct || now() < actionLockedUntil) return true
        val mx = mouseX.toInt()
        val my = mouseY.toInt()
        val layout = layout(current)
        current.party.forEachIndexed { index, offer ->
            val card = layout.cards.getOrNull(index) ?: return@forEachIndexed
            // Blank ids are never sent; the first hit pill sends and ends the click.
            if (card.pill.hit(mx, my) && offer.id.isNotBlank()) {
                sendReplace(current, offer)
                return true
            }
        }
        if (layout.back.hit(mx, my)) back()
        // Left clicks are always reported as handled, even off every control.
        return true
    }

    override fun method_25419() {
        back()
    }

    private fun back() {
        val current = state
        if (current != null && !serverClosing) {
            // A Back during the post-replace lock is ignored entirely and the screen stays open.
            if (now() < actionLockedUntil) return
            // The back action is sent only when the server still accepts input; the hook is told
            // either way whether an answer went out.
            val answered = current.canAct
            if (answered) send(current, VALUE_BACK, "", 0.9f)
            AdventureClientHooks.onReplacePickDismissed(current.sessionId, answered)
        }
        // Set before switching screens so removal does not report a displacement.
        userClosing = true
        field_22787?.method_1507(parent)
    }

    private fun sendReplace(current: AdventureReplacePickPacket, offer: AdventureDuosOffer) {
        // Lock starts before sending, so a second click in the same moment is rejected.
        actionLockedUntil = now() + ACTION_LOCK_MS
        send(current, VALUE_REPLACE, offer.id, 1.1f)
    }

    private fun send(current: AdventureReplacePickPacket, value: Int, str1: String, pitch: Float) {
        // Sound failure is swallowed so it cannot stop the packet from being sent.
        runCatching {
            field_22787?.method_1483()?.method_4873(class_1109.method_4757(class_3417.field_15015.comp_349(), pitch, 0.8f))
        }
        runCatching {
            // Nothing is sent when the channel cannot carry this packet; no error is raised.
            if (TestMenuNet.canSend(AdventureActionPacket.ID)) {
                // 38: replace-pick action kind.
                TestMenuNet.send(
                    AdventureActionPacket(current.sessionId, 38, value, str1),
                )
            }
        }
    }

    override fun method_25432() {
        // Removed while still open and unanswered: another screen took its place.
        if (state != null && !serverClosing && !userClosing) {
            AdventureClientHooks.onReplacePickReplaced()
        }
        super.method_25432()
    }

    /**
     * Prefix plus kind keeps the incoming offer's key apart from a party member with the same id.
     */
    private fun portraitKey(kind: String, offer: AdventureDuosOffer) = PORTRAIT_KEY_PREFIX + kind + offer.id

    private fun resolveSpecies(id: String): Species? {
        if (id.isBlank()) return null
        val identifier = runCatching {
            // Ids with a namespace are parsed as given; bare ids are placed in the mod's own
            // namespace. A parse failure gives null.
            if (id.contains(':')) class_2960.method_60654(id) else cobblemonResource(id)
        }.getOrNull() ?: return null
        return PokemonSpecies.getByIdentifier(identifier)
    }

    private fun ellipsize(text: String, maxWidth: Int): String {
        if (field_22793.method_1727(text) <= maxWidth) return text
        val ellipsis = "…"
        // Trims to the width left after the ellipsis, clamped at zero, then appends the ellipsis.
        val target = (maxWidth - field_22793.method_1727(ellipsis)).coerceAtLeast(0)
        return field_22793.method_27523(text, target) + ellipsis
    }

    /**
     * Alpha is clamped to 0..255 and any alpha in rgb is dropped: argb(0x50, 0x000000) is
     * 0x50000000.
     */
    private fun argb(alpha: Int, rgb: Int) = (alpha.coerceIn(0, 255) shl 24) or (rgb and 0x00FFFFFF)

    private fun fillRounded(g: class_332, x0: Int, y0: Int, x1: Int, y1: Int, color: Int) {
        // Boxes under 3 px in either direction are filled square; larger ones leave out each 1 px
        // corner pixel to suggest rounding.
        if (x1 - x0 < 3 || y1 - y0 < 3) {
            g.method_25294(x0, y0, x1, y1, color)
            return
        }
        g.method_25294(x0 + 1, y0, x1 - 1, y0 + 1, color)
        g.method_25294(x0, y0 + 1, x1, y1 - 1, color)
        g.method_25294(x0 + 1, y1 - 1, x1 - 1, y1, color)
    }

    private fun now() = System.currentTimeMillis()

    companion object {
        private const val VALUE_BACK = 0
        private const val VALUE_REPLACE = 1
        private const val URGENT_SECONDS = 15
        private const val ACTION_LOCK_MS = 1500L
        private const val LEVEL_GAP = 6

        private const val PORTRAIT_KEY_PREFIX = "replace_pick|"
        private const val INCOMING_KEY = "in|"
        private const val PARTY_KEY = "party|"

        private const val TITLE = "Replace a party member"
        private val JOINING = ReplacePickLayout.joiningCaption("", false)
        private const val INCOMING_FALLBACK = "Pokémon"
        private const val PARTY_INFO_FALLBACK = "Pokémon"
        private const val REPLACE_LABEL = "Replace"
        private const val BACK_LABEL = "Back"

        private const val COL_TITLE = 0xFFC94A
        private const val COL_TEAL = 0x58E8E0
        private const val COL_GREEN = 0x55D96A
        private const val COL_RED = 0xE5533C
        private const val COL_CARD = 0xE60E1116.toInt()
        private const val COL_CARD_TOP = 0x14FFFFFF
        private const val COL_TEXT = 0xFFE8ECF2.toInt()
        private const val COL_TEXT_MUTED = 0xFF9AA3B2.toInt()
    }
}

/*
 * Shows a claim screen where the player picks wild Pokémon offers sent by the server. In duos mode
 * there are several cards, first come first served; in solo mode there is one card to take or
 * continue past. The server pushes state through applyState or applySoloState. Each frame, the
 * draw pass lays out the cards from the current offer count, draws portraits, holder status and
 * pills, and queues a hover tooltip that is drawn last. Clicks and closes become
 * AdventureActionPacket sends through sendAction, which starts a short input lock. The closing
 * flags decide whether the dismissal hooks or the replacement hooks fire.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.util.cobblemonResource
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.gui.adventure.testmenu.TestMenuNet
import com.dorsalio.deltaclient.network.adventure.AdventureActionPacket
import com.dorsalio.deltaclient.network.adventure.AdventureDuosOffer
import com.dorsalio.deltaclient.network.adventure.AdventureDuosRunPacket
import com.dorsalio.deltaclient.network.adventure.AdventureSoloClaimPacket
import com.dorsalio.deltaclient.skin.DeltaSkins

import java.util.UUID

import net.minecraft.class_1068
import net.minecraft.class_1109
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_3414
import net.minecraft.class_3417
import net.minecraft.class_437
import net.minecraft.class_7532
import net.minecraft.class_7923
import net.minecraft.class_8685

import org.joml.Quaternionf
import org.joml.Vector3f

/**
 * The private constructor fixes isSolo for the screen's lifetime; duos screens come from the
 * one-argument constructor and solo screens from the companion's solo factory.
 */
class AdventureDuosClaimScreen private constructor(
    private val parent: class_437?,
    val isSolo: Boolean,
) : class_437(class_2561.method_43470("Wild Claim")) {

    /**
     * Derived per offer by statusOf from holderName, holderIsYou and confirmed; it picks the
     * card's accent colour, status text and whether a Take pill appears.
     */
    private enum class Status { FREE, YOURS, YOU_CHOOSING, RESERVED, TAKEN }

    /**
     * Null until the first applyState; while null nothing but the title is drawn and left clicks
     * are swallowed.
     */
    private var state: AdventureDuosRunPacket? = null
    private var soloHasRoom: Boolean = true
    /**
     * Wall-clock millis until which clicks, pill highlights and user closes are ignored; 0 means
     * unlocked.
     */
    private var actionLockedUntil: Long = 0L
    /**
     * serverClosing and userClosing are set before switching away to the parent, so the close and
     * removal overrides can tell who ended the screen.
     */
    private var serverClosing: Boolean = false
    private var userClosing: Boolean = false
    private val portraits = TimedPortraitStates()
    private var pendingTooltip: List<class_2561>? = null

    // Item display names, memoized per id.
    private val itemNames = HashMap<String, String>()

    constructor(parent: class_437?) : this(parent, false)

    /**
     * Replacing the state also clears the action lock, so a fresh server update re-enables input
     * at once instead of waiting out ACTION_LOCK_MS. Portrait animation states are pruned to the
     * keys of the offers still present.
     */
    fun applyState(packet: AdventureDuosRunPacket) {
        state = packet
        actionLockedUntil = 0L
        portraits.retain(packet.offers.map(::portraitKey))
    }

    /** Same offer screen, SOLO mode: one wild option, a single take-or-continue verdict. */
    fun applySoloState(packet: AdventureSoloClaimPacket) {
        // Stored before applyState so the FREE label ("Add to your team" or "Replace a party
        // member") is right on the next frame.
        soloHasRoom = packet.hasRoom
        // Wraps the single solo offer in a duos packet so that drawing, layout and clicks share
        // one path; the phase value is passed through unchanged.
        applyState(
            AdventureDuosRunPacket(
                active = true,
                sessionId = packet.sessionId,
                view = 3,
                offers = listOf(packet.offer),
                canAct = packet.canAct,
            ),
        )
    }

    /** The server closed the claim — release the screen silently. */
    fun serverClosed() {
        // Setting the flag first makes method_25419 skip sending a skip and calling the dismissal
        // hooks, and makes method_25432 skip the replacement hooks.
        serverClosing = true
        field_22787?.method_1507(parent)
    }

    override fun method_57734(partialTick: Float) {
    }

    override fun method_57735(graphics: class_332) {
    }

    override fun method_25421(): Boolean = false

    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Portrait bookkeeping starts a new frame and the tooltip from the previous frame is
        // dropped; drawCard sets pendingTooltip again only while the cursor is over a portrait.
        portraits.beginFrame()
        pendingTooltip = null
        val now = now()

        graphics.method_25296(0, 0, field_22789, field_22790, 0xB8060B10.toInt(), 0xD00C1018.toInt())

        val title = "Wild Claim"
        val titleY = cardTop() - 24
        graphics.method_51448().method_22903()
        graphics.method_51448().method_46416((field_22789 / 2).toFloat(), titleY.toFloat(), 0f)
        graphics.method_51448().method_22905(1.5f, 1.5f, 1f)
        graphics.method_25300(field_22793, title, 0, -field_22793.field_2000 / 2, argb(255, ACCENT_GOLD))
        graphics.method_51448().method_22909()
        // Half of the title's drawn width, scaled by the same 1.5 used for drawing. For example, a
        // 60-pixel title gives half = 45, so the two gold rules sit 10 to 30 pixels outside each
        // end of the text.
        val half = (field_22793.method_1727(title) * 1.5f / 2f).toInt()
        graphics.method_25294(field_22789 / 2 - half - 30, titleY, field_22789 / 2 - half - 10, titleY + 1, argb(208, ACCENT_GOLD))
        graphics.method_25294(field_22789 / 2 + half + 10, titleY, field_22789 / 2 + half + 30, titleY + 1, argb(208, ACCENT_GOLD))

        val s = state
        if (s != null) {
            drawTimer(graphics, s, titleY - 18)

            // Input counts as live only when the server allows acting and no recent action is
            // still locked; cards and pills render dimmed otherwise.
            val inputLive = s.canAct && now >= actionLockedUntil
            s.offers.forEachIndexed { i, offer ->
                drawCard(graphics, s, i, offer, mouseX, mouseY, inputLive)
            }

            val promptY = cardTop() + CARD_H + PROMPT_GAP
            if (s.canAct) {
                val prompt = if (isSolo) "Take it, or continue without it"
                else "Take one Pokémon, first come first served"
                graphics.method_25300(field_22793, prompt, field_22789 / 2, promptY, TEXT_PRIMARY)
                drawSkipButton(graphics, mouseX, mouseY, inputLive)
            } else if (s.waitingFor.isNotBlank()) {
                // A long waiting name is ellipsized so the line fits the screen.
                graphics.method_25300(field_22793, fitName("Waiting for ", s.waitingFor, "…"), field_22789 / 2, promptY, TEXT_PRIMARY)
            }
        }

        // The tooltip is drawn after super so it sits above everything drawn this frame.
        super.method_25394(graphics, mouseX, mouseY, partialTick)
        pendingTooltip?.let { graphics.method_51434(field_22793, it, mouseX, mouseY) }
    }

    private fun drawTimer(graphics: class_332, s: AdventureDuosRunPacket, y: Int) {
        // No timer is drawn when the hook returns null. For example, 75 seconds left shows "1:15"
        // in gold, and 15 seconds or fewer turns it red.
        val left = AdventureClientHooks.duosSecondsLeft(s) ?: return
        val color = if (left <= URGENT_SECONDS) ACCENT_RED else ACCENT_GOLD
        graphics.method_25300(
            field_22793,
            String.format("%d:%02d", left / 60, left % 60),
            field_22789 / 2,
            y,
            argb(255, color),
        )
    }

    private fun drawCard(
        graphics: class_332,
        s: AdventureDuosRunPacket,
        index: Int,
        offer: AdventureDuosOffer,
        mouseX: Int,
        mouseY: Int,
        inputLive: Boolean,
    ) {
        val (x0, y0, x1, y1) = cardRect(index)
        val cx = (x0 + x1) / 2
        val status = statusOf(offer)
        // TEXT_MUTED is masked to its RGB because argb later supplies the alpha; every accent here
        // is a bare RGB value.
        val accent = when (status) {
            Status.FREE -> ACCENT_GOLD
            Status.YOURS -> ACCENT_GREEN
            Status.YOU_CHOOSING, Status.RESERVED -> ACCENT_TEAL
            Status.TAKEN -> TEXT_MUTED and 0xFFFFFF
        }

        // Cards held by this player get near-opaque side and bottom edges; other cards get faint
        // edges (alpha 85 on the sides, 64 on the bottom).
        val mine = status == Status.YOURS || status == Status.YOU_CHOOSING
        fillRounded(graphics, x0, y0, x1, y1, CARD_BASE)
        graphics.method_25294(x0 + 1, y0 + 1, x1 - 1, y0 + 12, HEADER_SHEEN)
        graphics.method_25294(x0 + 1, y0, x1 - 1, y0 + 1, argb(230, accent))
        graphics.method_25294(x0, y0 + 1, x0 + 1, y1 - 1, argb(if (mine) 230 else 85, accent))
        graphics.method_25294(x1 - 1, y0 + 1, x1, y1 - 1, argb(if (mine) 230 else 85, accent))
        graphics.method_25294(x0 + 1, y1 - 1, x1 - 1, y1, argb(if (mine) 230 else 64, accent))

        val portraitX = cx - PORTRAIT / 2
        val portraitY = y0 + PORTRAIT_TOP
        graphics.method_25294(portraitX, portraitY, portraitX + PORTRAIT, portraitY + PORTRAIT, argb(80, 0))
        // Taken cards render the model at TAKEN_TINT (0.45) on all three colour channels to grey
        // it out.
        drawPortrait(graphics, offer, portraitX, portraitY, PORTRAIT, if (status == Status.TAKEN) TAKEN_TINT else 1f)
        if (hit(intArrayOf(portraitX, portraitY, portraitX + PORTRAIT, portraitY + PORTRAIT), mouseX, mouseY)) {
            setTooltip(offer)?.let { pendingTooltip = it }
        }

        // Taken or reserved by the partner: show the partner's head.
        if (!isSolo && (status == Status.TAKEN || status == Status.RESERVED)) {
            val pose = graphics.method_51448()
            pose.method_22903()
            // Pushed forward in Z so the head badge draws over the portrait model rather than
            // behind it.
            pose.method_46416(0f, 0f, HEAD_Z)
            graphics.method_25294(x1 - 17, y0 + 3, x1 - 3, y0 + 17, argb(230, accent))
            RenderSystem.enableBlend()
            RenderSystem.defaultBlendFunc()
            class_7532.method_52722(
                graphics,
                skinFor(s.partnerUuid),
                x1 - 16,
                y0 + 4,
                12,
            )
            RenderSystem.disableBlend()
            pose.method_22909()
        }

        val textW = x1 - x0 - 12
        graphics.method_25300(
            field_22793, ellipsize(offer.name, textW),
            cx, y0 + LABEL_DY,
            argb(255, if (status == Status.TAKEN) TEXT_MUTED and 0xFFFFFF else ACCENT_GOLD),
        )

        val holder = ellipsize(offer.holderName, textW)
        // In solo mode a FREE offer tells the player whether taking it adds a member or replaces
        // one, based on soloHasRoom.
        val (statusText, statusColor) = when (status) {
            Status.FREE -> (if (isSolo) {
                if (soloHasRoom) "Add to your team" else "Replace a party member"
            } else "Free") to TEXT_MUTED
            Status.YOURS -> "Yours ✔" to argb(255, ACCENT_GREEN)
            Status.YOU_CHOOSING -> "Choosing a slot…" to argb(255, ACCENT_TEAL)
            Status.RESERVED -> "$holder is choosing a slot…" to argb(255, ACCENT_TEAL)
            Status.TAKEN -> "Taken by $holder" to argb(255, ACCENT_RED)
        }
        // Status text wraps to at most STATUS_MAX_LINES lines.
        var ly = y0 + STATUS_DY
        for (line in field_22793.method_1728(class_2561.method_43470(statusText), textW).take(STATUS_MAX_LINES)) {
            graphics.method_35719(field_22793, line, cx, ly, statusColor)
            ly += field_22793.field_2000 + 1
        }

        // The Take pill is drawn exactly when the click handler would accept it: a FREE card while
        // canAct is true.
        if (status == Status.FREE && s.canAct) {
            drawPill(graphics, takeRect(index), "Take", ACCENT_GOLD, mouseX, mouseY, inputLive)
        }
    }

    private fun drawSkipButton(graphics: class_332, mouseX: Int, mouseY: Int, inputLive: Boolean) {
        drawPill(graphics, skipRect(), skipLabel(), ACCENT_TEAL, mouseX, mouseY, inputLive)
    }

    // Solo mode continues rather than skips.
    private fun skipLabel(): String = if (isSolo) CONTINUE_LABEL else SKIP_LABEL

    private fun drawPill(
        graphics: class_332,
        r: IntArray,
        label: String,
        accent: Int,
        mouseX: Int,
        mouseY: Int,
        inputLive: Boolean,
    ) {
        // Hover only counts while input is live, so a locked pill never highlights.
        val hovered = inputLive && hit(r, mouseX, mouseY)
        AdventureTheme.buttonBacking(graphics, r, hovered, inputLive)
        val textColor = when {
            !inputLive -> argb(128, TEXT_MUTED)
            hovered -> TEXT_PRIMARY
            else -> argb(255, accent)
        }
        // The label is centred horizontally and raised 4 pixels from the rect's vertical centre.
        graphics.method_25300(field_22793, label, (r[0] + r[2]) / 2, (r[1] + r[3]) / 2 - 4, textColor)
    }

    private fun drawPortrait(
        graphics: class_332,
        offer: AdventureDuosOffer,
        x: Int,
        y: Int,
        size: Int,
        tint: Float,
    ) {
        // An unresolvable species id leaves the dark portrait box empty.
        val species = resolveSpecies(offer.speciesId) ?: return
        val (portraitState, delta) = portraits.advance(portraitKey(offer))
        // Each region or pose change is undone in finally, so a failure while drawing still leaves
        // the graphics stack balanced for the rest of the frame.
        graphics.method_44379(x + 1, y + 1, x + size - 1, y + size - 1)
        val pose = graphics.method_51448()
        pose.method_22903()
        try {
            pose.method_22904(x + size / 2.0, y + 2.0 * size / 28.0, 0.0)
            // Scales with the box size. At the default PORTRAIT of 56 the scale is 5.0 and the
            // model origin sits 4 pixels below the box top.
            val portraitScale = 2.5f * size / 28f
            pose.method_22905(portraitScale, portraitScale, 1f)
            // Any failure building or drawing the model is swallowed, so one bad offer only loses
            // its portrait.
            runCatching {
                val renderablePokemon = RenderablePokemon(species, offer.aspects.toSet())
                drawProfilePokemon(
                    renderablePokemon,
                    pose,
                    Quaternionf().fromEulerXYZDegrees(Vector3f(13F, 35F, 0F)),
                    state = portraitState,
                    partialTicks = delta,
                    scale = 4.5F,
                    r = tint,
                    g = tint,
                    b = tint,
                )
            }
        } finally {
            pose.method_22909()
            graphics.method_44380()
        }
    }

    private fun setTooltip(offer: AdventureDuosOffer): List<class_2561>? {
        // Offers whose description AdventureSet cannot parse get no tooltip at all.
        val set = AdventureSet.parse(offer.description) ?: return null
        val title = class_2561.method_43470(offer.name.ifBlank { "Wild Pokémon" })
            .method_54663(0xFFFFFF)
        // Held item name, when the offer carries an item id.
        val heldName = offer.itemId.takeIf { it.isNotBlank() }?.let(::itemName)
        return buildList {
            add(title)
            addAll(set.tooltipLines(heldName))
        }
    }

    /** Item id → display name, memoized per id. */
    private fun itemName(id: String): String = itemNames.getOrPut(id) {
        // Prefer the explicit name in the third '#' field, then the registry's stack
        // name, then the id's path with its first letter capitalized.
        val parts = id.split('#', limit = 3)
        // For example, "mod:foo#x#Bar" yields "Bar". A plain id that resolves in the registry (and
        // is not field_8162) yields the stack's name. Otherwise "mod:foo" becomes "Foo". Registry
        // lookup failures fall through to that last form.
        parts.getOrNull(2)?.trim()?.takeIf { it.isNotEmpty() }
            ?: runCatching { class_7923.field_41178.method_10223(class_2960.method_60654(parts[0].trim())) }
                .getOrNull()
                ?.takeIf { it != class_1802.field_8162 }
                ?.let { class_1799(it).method_7964().string }
            ?: parts[0].substringAfter(':').replaceFirstChar { it.uppercase() }
    }

    /**
     * Missing state counts as zero offers; layout callers clamp that to 1 to avoid dividing by
     * zero.
     */
    private fun offerCount(): Int = state?.offers?.size ?: 0

    /**
     * Centres the card row vertically, shifted 12 pixels up. For example, a height of 240 gives a
     * top of 120 − 58 − 12 = 50.
     */
    private fun cardTop(): Int = field_22790 / 2 - CARD_H / 2 - 12

    /** Card width shrinks to fit the row on narrow screens, within [CARD_W_MIN]..[CARD_W_MAX]. */
    private fun cardW(): Int {
        val count = offerCount().coerceAtLeast(1)
        // For example, a width of 400 with two offers gives (400 − 16 − 16) / 2 = 184, which is
        // clamped to 136.
        return ((field_22789 - SIDE_MARGIN * 2 - (count - 1) * CARD_GAP) / count).coerceIn(CARD_W_MIN, CARD_W_MAX)
    }

    private fun cardRect(index: Int): IntArray {
        val count = offerCount().coerceAtLeast(1)
        val w = cardW()
        val rowWidth = count * w + (count - 1) * CARD_GAP
        // Centres the whole row. Continuing the example, the row width is 2 × 136 + 16 = 288, so
        // card 0 starts at x = 56 and card 1 at 56 + 152 = 208.
        val x = (field_22789 - rowWidth) / 2 + index * (w + CARD_GAP)
        val y = cardTop()
        return intArrayOf(x, y, x + w, y + CARD_H)
    }

    /**
     * The Take pill is centred on the card and sits 6 pixels above its bottom edge, so it falls
     * inside the card rect.
     */
    private fun takeRect(index: Int): IntArray {
        val (x0, _, x1, y1) = cardRect(index)
        val cx = (x0 + x1) / 2
        return intArrayOf(cx - TAKE_W / 2, y1 - TAKE_BOTTOM - TAKE_H, cx + TAKE_W / 2, y1 - TAKE_BOTTOM)
    }

    private fun skipRect(): IntArray {
        // Sized to the current label plus 28 pixels of padding, placed 14 pixels below the prompt
        // line and centred on the screen.
        val w = field_22793.method_1727(skipLabel()) + 28
        val y = cardTop() + CARD_H + PROMPT_GAP + SKIP_BELOW_PROMPT
        return intArrayOf((field_22789 - w) / 2, y, (field_22789 + w) / 2, y + SKIP_H)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button is handled here; others go to the default handling. Every left
        // click is consumed, even ones that hit nothing.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val s = state ?: return true
        if (!s.canAct || now() < actionLockedUntil) return true

        val mx = mouseX.toInt()
        val my = mouseY.toInt()
        // Only FREE cards react, matching where Take pills are drawn, and the first hit sends and
        // stops. Skip is checked only when no card was hit.
        s.offers.forEachIndexed { i, offer ->
            if (statusOf(offer) == Status.FREE && hit(takeRect(i), mx, my)) {
                sendTake(offer)
                return true
            }
        }
        if (hit(skipRect(), mx, my)) sendSkip()
        return true
    }

    override fun method_25419() {
        val s = state
        if (s != null && !serverClosing) {
            // Returning here keeps the screen open, so Escape during the lock does nothing.
            if (now() < actionLockedUntil) return  // ignore closes while an action is pending
            if (s.canAct) sendSkip()  // closing the screen IS the skip
            if (isSolo) {
                // Solo passes 0 instead of the session id when the player could not act, as no
                // verdict was sent.
                AdventureClientHooks.onSoloClaimDismissed(if (s.canAct) s.sessionId else 0)
            } else {
                AdventureClientHooks.onDuosViewDismissed(s.sessionId, 3)
            }
        }
        // Set before switching so the replacement hooks in method_25432 are not also fired.
        userClosing = true
        field_22787?.method_1507(parent)
    }

    override fun method_25432() {
        // Notify the hooks only when neither the server nor the player closed the screen.
        if (!serverClosing && !userClosing) {
            if (isSolo) AdventureClientHooks.onSoloClaimReplaced()
            else AdventureClientHooks.onDuosViewReplaced()
        }
        super.method_25432()
    }

    private fun sendTake(offer: AdventureDuosOffer) {
        // The action ids and values are passed to the server as they stand; solo uses one id for
        // both verdicts, told apart by accept and value.
        if (isSolo) sendAction(24, accept = true, value = 1)
        else sendAction(20, accept = true, str1 = offer.id)
    }

    private fun sendSkip() {
        if (isSolo) sendAction(24, accept = false)
        else sendAction(21, accept = false)
    }

    private fun sendAction(action: Int, accept: Boolean, value: Int = 0, str1: String = "") {
        val s = state ?: return
        // The lock starts before the send and regardless of whether the channel accepts it, so
        // repeated clicks within 1.5 seconds are ignored either way.
        actionLockedUntil = now() + ACTION_LOCK_MS
        // Accepting plays the click at a higher pitch (1.1) than skipping (0.9).
        playSound(class_3417.field_15015.comp_349(), if (accept) 1.1f else 0.9f, 0.8f)
        // When the packet channel is unavailable nothing is sent; only the lock and the sound take
        // effect.
        if (TestMenuNet.canSend(AdventureActionPacket.ID)) {
            TestMenuNet.send(AdventureActionPacket(s.sessionId, action, value, str1))
        }
    }

    private fun statusOf(offer: AdventureDuosOffer): Status = when {
        // An offer counts as free only when nobody holds it; holderIsYou wins even with a blank
        // holderName.
        offer.holderName.isEmpty() && !offer.holderIsYou -> Status.FREE
        offer.holderIsYou -> if (offer.confirmed) Status.YOURS else Status.YOU_CHOOSING
        else -> if (offer.confirmed) Status.TAKEN else Status.RESERVED
    }

    /**
     * The key is derived from the offer id so it matches between retain in applyState and advance
     * in drawPortrait.
     */
    private fun portraitKey(offer: AdventureDuosOffer): String = "duos_claim|${offer.id}"

    private fun resolveSpecies(id: String): Species? {
        if (id.isBlank()) return null
        // Namespaced ids parse as-is; bare ids get the cobblemon namespace.
        val sid = runCatching {
            // For example, "pikachu" gets the cobblemon namespace, while "mod:x" is parsed as
            // written. Parse failures return null.
            if (id.contains(':')) class_2960.method_60654(id) else cobblemonResource(id)
        }.getOrNull() ?: return null
        return PokemonSpecies.getByIdentifier(sid)
    }

    private fun skinFor(uuid: UUID): class_8685 {
        // Falls back in order: the live player entry's skin, then DeltaSkins, then the default
        // skin for the uuid.
        return field_22787?.method_1562()?.method_2871(uuid)?.method_52810()
            ?: DeltaSkins.resolve(uuid)
            ?: class_1068.method_4648(uuid)
    }

    /** [prefix] + ([name] ellipsized to fit) + [suffix], never wider than the screen. */
    private fun fitName(prefix: String, name: String, suffix: String): String {
        // The room left for the name after the side margins, prefix and suffix. It can go negative
        // on narrow screens, so it is floored at the ellipsis width.
        val budget = field_22789 - SIDE_MARGIN * 2 - field_22793.method_1727(prefix) - field_22793.method_1727(suffix)
        return prefix + ellipsize(name, budget.coerceAtLeast(field_22793.method_1727("…"))) + suffix
    }

    /**
     * Half-open: the right and bottom edges are outside, so adjacent rects never both match.
     */
    private fun hit(r: IntArray, x: Int, y: Int): Boolean = x >= r[0] && x < r[2] && y >= r[1] && y < r[3]

    private fun playSound(sound: class_3414, pitch: Float, volume: Float) {
        // Sound failures are swallowed so an action still sends.
        runCatching {
            field_22787?.method_1483()?.method_4873(class_1109.method_4757(sound, pitch, volume))
        }
    }

    private fun ellipsize(text: String, maxWidth: Int): String {
        if (field_22793.method_1727(text) <= maxWidth) return text
        val ellipsis = "…"
        // The ellipsis width is reserved first; with no room left the text trims to nothing and
        // only "…" remains.
        val budget = (maxWidth - field_22793.method_1727(ellipsis)).coerceAtLeast(0)
        return field_22793.method_27523(text, budget) + ellipsis
    }

    /**
     * Alpha is clamped to 0–255 and any alpha already in rgb is discarded. For example, argb(208,
     * 0xFFC94A) gives 0xD0FFC94A.
     */
    private fun argb(alpha: Int, rgb: Int): Int = (alpha.coerceIn(0, 255) shl 24) or (rgb and 0xFFFFFF)

    private fun fillRounded(g: class_332, x0: Int, y0: Int, x1: Int, y1: Int, color: Int) {
        // Rects under 3 pixels in either dimension are filled plainly. Larger ones are filled as
        // three bands that leave each 1-pixel corner empty.
        if (x1 - x0 < 3 || y1 - y0 < 3) {
            g.method_25294(x0, y0, x1, y1, color)
            return
        }
        g.method_25294(x0 + 1, y0, x1 - 1, y0 + 1, color)
        g.method_25294(x0, y0 + 1, x1, y1 - 1, color)
        g.method_25294(x0 + 1, y1 - 1, x1 - 1, y1, color)
    }

    /**
     * Wall-clock time; the lock comparisons assume the clock does not jump backwards.
     */
    private fun now(): Long = System.currentTimeMillis()

    companion object {
        private const val CARD_W_MAX = 136
        private const val CARD_W_MIN = 64
        private const val SIDE_MARGIN = 8
        private const val CARD_H = 116
        private const val CARD_GAP = 16
        private const val PORTRAIT = 56
        private const val PORTRAIT_TOP = 6
        private const val LABEL_DY = 66
        private const val STATUS_DY = 79
        private const val STATUS_MAX_LINES = 2
        private const val TAKE_W = 56
        private const val TAKE_H = 15
        private const val TAKE_BOTTOM = 6
        private const val PROMPT_GAP = 8
        private const val SKIP_BELOW_PROMPT = 14
        private const val SKIP_H = 16
        private const val HEAD_Z = 200f
        private const val TAKEN_TINT = 0.45f
        private const val TITLE_ABOVE_CARDS = 24
        private const val TIMER_ABOVE_TITLE = 18
        private const val URGENT_SECONDS = 15
        private const val ACTION_LOCK_MS = 1500L

        private const val PORTRAIT_KEY_PREFIX = "duos_claim|"

        private const val SKIP_LABEL = "Skip"
        private const val CONTINUE_LABEL = "Continue"

        private const val CARD_BASE = 0xE60E1116.toInt()
        private const val HEADER_SHEEN = 0x14FFFFFF
        private const val ACCENT_GOLD = 0xFFC94A
        private const val ACCENT_TEAL = 0x58E8E0
        private const val ACCENT_GREEN = 0x55D96A
        private const val ACCENT_RED = 0xE5533C
        private const val TEXT_PRIMARY = 0xFFE8ECF2.toInt()
        private const val TEXT_MUTED = 0xFF9AA3B2.toInt()

        /**
         * SOLO mode: the same offer screen, reused for the wild half of the claim.
         * One offer, in hand → a single verdict: take it, or continue without it.
         */
        fun solo(parent: class_437?): AdventureDuosClaimScreen = AdventureDuosClaimScreen(parent, isSolo = true)
    }
}

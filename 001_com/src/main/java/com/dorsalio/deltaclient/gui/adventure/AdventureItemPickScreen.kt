/*
 * Shows a picker for giving one item to a team member during a server-driven session, redrawn
 * every frame from the last AdventureItemPickPacket. applyState stores the packet and derives
 * cached values such as levels, item stack and name, and resets the wrap cache. Each render and
 * each click recomputes the same layout from the screen size and the wrapped description count, so
 * what is hit-tested matches what is drawn. Give and Back answer through send with a click sound
 * and an AdventureActionPacket, and Give starts a short input lockout. The serverClosing and
 * userClosing flags record who closed the screen, so removal reports a replacement to the hooks
 * only when neither did.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.renderScaledGuiItemIcon
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.util.cobblemonResource
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.gui.adventure.testmenu.TestMenuNet
import com.dorsalio.deltaclient.network.adventure.AdventureActionPacket
import com.dorsalio.deltaclient.network.adventure.AdventureItemPickMember
import com.dorsalio.deltaclient.network.adventure.AdventureItemPickPacket
import com.dorsalio.deltaclient.util.ItemIds
import net.minecraft.class_1109
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_437
import net.minecraft.class_5481
import org.joml.Quaternionf
import org.joml.Vector3f

/**
 * The "give this item to one of your team" picker.
 *
 *  - the item is a strip at the top (glow well with the real item icon, name, and a short description);
 *  - each card's portrait carries small item icons at its top-right corner;
 *  - hovering a cut strip reveals the full item name and description in a tooltip, hovering a card shows the member's tooltip;
 *  - a disabled member shows its reason in place of the Give pill.
 *
 * Pill backings come from [AdventureTheme.buttonBacking].
 */
class AdventureItemPickScreen(
  private val parent: class_437?,
) : class_437(class_2561.method_43470("Which Pokemon Gets It?")) {
  /**
   * Latest packet, or null until the first applyState. While it is null, render draws only the
   * backdrop and every left click is swallowed.
   */
  private var state: AdventureItemPickPacket? = null
  /**
   * Local clock time when the packet arrived. secondsLeft counts deadlineInMs from this moment, so
   * the deadline is a duration and not an absolute time.
   */
  private var receivedAt: Long = 0L
  /**
   * One entry per member, in the same order as state.members. An entry is null when that set fails
   * to parse or has no level, and then the level line is hidden.
   */
  private var levels: List<Int?> = emptyList()

  // The item's icon stack and display name, derived in [applyState], never per frame.
  private var itemStack: class_1799 = class_1799.field_8037
  /**
   * Filled from the packet's name if it has one, otherwise from a lookup by id, otherwise from
   * ITEM_FALLBACK.
   */
  private var itemName: String = ""

  // Wrapped/clamped description for the strip, cached for the text width
  // it was wrapped against so we only re-wrap when that width changes.
  private var wrapWidth: Int = -1
  /**
   * Holds at most ITEM_DESCRIPTION_LINES entries, and the layout sizes the strip from this count.
   */
  private var descriptionLines: List<String> = emptyList()
  /**
   * True when wrapping produced more lines than the strip shows. This flag, or a cut name, enables
   * the strip's hover tooltip.
   */
  private var descriptionCut: Boolean = false

  /**
   * Input stays dead until this wall-clock time. give sets it, and every applyState resets it to
   * zero, so a fresh server state re-enables input at once.
   */
  private var actionLockedUntil: Long = 0L
  /**
   * Set when the server ends the session. It disables input, lets Escape always leave, and stops
   * both back and removal from reporting to the hooks.
   */
  private var serverClosing: Boolean = false
  private var userClosing: Boolean = false

  /**
   * Portrait animation states keyed by portraitKey. beginFrame runs at the start of each render,
   * and retain drops the keys of members no longer in the packet.
   */
  private val portraits = TimedPortraitStates()

  // Deferred to the end of render() so the tooltip paints on top of the cards.
  private var pendingTooltip: List<class_2561>? = null

  // Item id -> display stack / display name, each derived once per item id.
  private val iconStacks = HashMap<String, class_1799>()
  private val itemNames = HashMap<String, String>()

  /** The session this screen answers. */
  val sessionId: Int
    get() = state?.sessionId ?: 0

  override fun method_57734(partialTick: Float) {}

  override fun method_57735(graphics: class_332) {}

  override fun method_25421(): Boolean = false

  /**
   * Runs for every packet and replaces all per-session state together. It reparses the levels,
   * re-resolves the item, and forces the next layout call to rewrap the description even when the
   * width is unchanged.
   */
  fun applyState(packet: AdventureItemPickPacket, receivedAtMs: Long) {
    state = packet
    receivedAt = receivedAtMs
    actionLockedUntil = 0L
    levels = packet.members.map { AdventureSet.parse(it.set)?.level }
    itemStack = ItemIds.stack(packet.itemId)
    // The lookup runs only when the server sent no name. If the id is blank as well, ITEM_FALLBACK
    // is used instead of looking up an empty id.
    itemName = packet.itemName.ifBlank {
      if (packet.itemId.isBlank()) ITEM_FALLBACK else itemDisplayName(packet.itemId)
    }
    wrapWidth = -1 // re-wrap the description against the fresh text
    // The next layout call refills these. Both render and mouse clicks call layout before they
    // read them.
    descriptionLines = emptyList()
    descriptionCut = false
    // Keeps animation state only for members still listed.
    portraits.retain(packet.members.map { portraitKey(it) })
  }

  /** The server closed this session; returns to the parent without answering. */
  fun serverClosed() {
    // Must be set before the screen switch, because method_25432 reads it to avoid reporting a
    // replacement.
    serverClosing = true
    field_22787?.method_1507(parent)
  }

  /**
   * Per frame, the order is: reset portrait and tooltip bookkeeping, paint the backdrop, lay out,
   * then draw timer, title, strip, cards and Back. The base render and the deferred tooltip come
   * last.
   */
  override fun method_25394(gfx: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
    portraits.beginFrame()
    pendingTooltip = null
    // Full-screen backdrop, more opaque toward the bottom.
    gfx.method_25296(0, 0, field_22789, field_22790, 0xB8060B10.toInt(), 0xD00C1018.toInt())

    val s = state
    if (s != null) {
      val layout = layout(s)
      layout.timer?.let { timerBox -> drawTimer(gfx, timerBox) }
      drawTitle(gfx, s.title, layout.title)
      drawItem(gfx, s, layout, mouseX, mouseY)

      // Computed once so every card and Back share the same enabled state.
      val live = inputLive(s)
      s.members.forEachIndexed { index, member ->
        val card = layout.cards.getOrNull(index) ?: return@forEachIndexed
        drawCard(gfx, member, levels.getOrNull(index), card, mouseX, mouseY, live)
      }
      // An empty team shows a notice just below the strip instead of cards.
      if (s.members.isEmpty()) {
        gfx.method_25300(
          field_22793,
          NO_POKEMON,
          field_22789 / 2,
          layout.strip.y1 + 6 + 8,
          TEXT_MUTED,
        )
      }
      // Back highlights only while input is live, so a locked or closing screen never shows it
      // hovered.
      layout.back?.let { back ->
        drawPill(gfx, back, BACK_LABEL, ACCENT_TEAL, live && back.hit(mouseX, mouseY), live)
      }
    }

    super.method_25394(gfx, mouseX, mouseY, partialTick)
    // Only the last tooltip assigned this frame is shown.
    pendingTooltip?.let { gfx.method_51434(field_22793, it, mouseX, mouseY) }
  }

  // region layout

  /** This frame's layout; the description is re-wrapped only when the strip
   *  text width changes. */
  private fun layout(s: AdventureItemPickPacket): ItemPickLayout.Layout {
    // Must run before compute, because the strip height depends on how many description lines
    // result.
    ensureWrapped(s, textWidth = ItemPickLayout.stripTextWidth(field_22789, field_22790))
    return ItemPickLayout.compute(
      width = field_22789,
      height = field_22790,
      memberCount = s.members.size,
      hasTimer = s.deadlineInMs > 0,
      hasBack = s.canBack,
      descriptionLines = descriptionLines.size,
    )
  }

  /** Whether the buttons should respond this frame (the server allows
   *  acting, not closing, not in the post-action lockout). */
  private fun inputLive(s: AdventureItemPickPacket): Boolean =
    s.canAct && !serverClosing && now() >= actionLockedUntil

  // endregion

  // region drawing

  private fun drawTitle(gfx: class_332, raw: String, band: ReplacePickLayout.Box) {
    val title = raw.ifBlank { TITLE_FALLBACK }
    val cy = band.centerY
    // Half the title's width after scaling. For example, a 100 px title at scale 1.5 gives 75.
    val scaledHalf = (field_22793.method_1727(title) * TITLE_SCALE / 2f).toInt()
    // The scaled title needs a rule and a gap on each side. A 150 px scaled title needs (10 + 20)
    // * 2 + 150 = 210 px. A narrower band gets the unscaled, ellipsized title with no rules.
    if ((TITLE_RULE_GAP + FLANK_W) * 2 + scaledHalf * 2 <= band.width) {
      // Push, translate to the centre, scale, then draw centred at the origin, so the text grows
      // about its middle. The pop restores the pose for everything drawn later.
      gfx.method_51448().method_22903()
      gfx.method_51448().method_46416((field_22789 / 2).toFloat(), cy.toFloat(), 0f)
      gfx.method_51448().method_22905(TITLE_SCALE, TITLE_SCALE, 1f)
      gfx.method_25300(field_22793, title, 0, -field_22793.field_2000 / 2, argb(255, ACCENT_GOLD))
      gfx.method_51448().method_22909()
      // Each one-pixel rule starts TITLE_RULE_GAP outside the scaled text edge and runs FLANK_W
      // wide.
      gfx.method_25294(field_22789 / 2 - scaledHalf - TITLE_RULE_GAP - FLANK_W, cy, field_22789 / 2 - scaledHalf - TITLE_RULE_GAP, cy + 1, argb(208, ACCENT_GOLD))
      gfx.method_25294(field_22789 / 2 + scaledHalf + TITLE_RULE_GAP, cy, field_22789 / 2 + scaledHalf + TITLE_RULE_GAP + FLANK_W, cy + 1, argb(208, ACCENT_GOLD))
    } else {
      gfx.method_25300(field_22793, ellipsize(title, band.width), band.centerX, cy - 4, argb(255, ACCENT_GOLD))
    }
  }

  /** Picker deadline, drawn at full alpha, turning red at the urgency threshold. */
  private fun drawTimer(gfx: class_332, box: ReplacePickLayout.Box) {
    // Without a deadline the timer box stays empty.
    val left = secondsLeft() ?: return
    val color = if (left <= URGENT_SECONDS) ACCENT_RED else ACCENT_GOLD
    // For example, 75 seconds prints as 1:15.
    val text = "%d:%02d".format(left / 60, left % 60)
    gfx.method_25300(field_22793, text, field_22789 / 2, box.y0, argb(255, color))
  }

  /** Seconds left on the picker timer computed locally from server-sent data */
  private fun secondsLeft(): Int? {
    val s = state ?: return null
    if (s.deadlineInMs <= 0) return null
    // Clamped so an expired deadline shows 0:00 rather than a negative count.
    val remaining = (receivedAt + s.deadlineInMs - now()).coerceAtLeast(0L)
    // Rounds up to whole seconds. 1500 ms gives 2, and 1 ms still reads 0:01, so 0:00 appears only
    // once time is fully out.
    return ((remaining + 999) / 1000).toInt()
  }

  /**
   * The item strip at the top: glow well with the real item icon, the item
   * name, and up to [ITEM_DESCRIPTION_LINES] of description; a cut name or
   * description is revealed in a hover tooltip.
   */
  private fun drawItem(
    gfx: class_332,
    s: AdventureItemPickPacket,
    layout: ItemPickLayout.Layout,
    mouseX: Int,
    mouseY: Int,
  ) {
    // This colour drives the strip frame, the glow and the name.
    val accent = itemRgb(s)
    val strip = layout.strip
    drawPlate(gfx, strip, accent, framed = true)

    val well = layout.stripIcon
    gfx.method_25294(well.x0, well.y0, well.x1, well.y1, argb(80, 0x000000))
    // Glow and icon drawing are wrapped, so a failure in either skips that element and the rest of
    // the frame still draws.
    runCatching {
      PullRevealFx.drawGlow(gfx, well.centerX, well.centerY, well.width / 2f, accent, GLOW_STRENGTH)
    }
    if (!itemStack.method_7960()) {
      // The largest whole multiple of the 16 px item size that fits the well less 2 px per side,
      // never below 1. A 40 px well gives (40 - 4) / 16 = 2.
      val scale = ((well.width - 4) / 16).coerceAtLeast(1).toDouble()
      runCatching {
        renderScaledGuiItemIcon(
          itemStack,
          well.x0 + well.width / 2.0 - 8.0 * scale,
          well.y0 + well.height / 2.0 - 8.0 * scale,
          scale,
          matrix = gfx.method_51448(),
        )
      }
    } else if (s.itemId.isNotBlank()) {
      // An id that resolved to an empty stack shows a question mark. With no id at all, the well
      // stays empty.
      gfx.method_25300(field_22793, "?", well.centerX, well.centerY - 4, TEXT_MUTED)
    }

    val nameBox = layout.stripName
    // Measured before ellipsizing, because this flag decides whether hovering the strip offers the
    // tooltip.
    val nameTruncated = field_22793.method_1727(itemName) > nameBox.width
    gfx.method_25303(field_22793, ellipsize(itemName, nameBox.width), nameBox.x0, nameBox.y0, argb(255, accent))

    // Draws only as many lines as both the layout boxes and descriptionLines supply.
    layout.stripDescription.forEachIndexed { i, box ->
      val line = descriptionLines.getOrNull(i) ?: return@forEachIndexed
      gfx.method_25303(field_22793, line, box.x0, box.y0, TEXT_MUTED)
    }

    // Full item name + description on demand when the strip had to cut;
    // re-wrapped at tooltip width, so it can read differently than the strip.
    if ((nameTruncated || descriptionCut) && strip.hit(mouseX, mouseY)) {
      val lines = ArrayList<class_2561>()
      lines.add(class_2561.method_43470(itemName).method_54663(accent))
      // The description lines drop TEXT_MUTED's alpha byte and keep only its RGB.
      wrap(s.itemDescription, TOOLTIP_WRAP).forEach { line ->
        lines.add(class_2561.method_43470(line).method_54663(TEXT_MUTED and 0xFFFFFF))
      }
      pendingTooltip = lines
    }
  }

  /**
   * One team card: portrait (carrying the item icons at its top-right
   * corner) over the name + level footer, and a Give button — or, for an
   * [AdventureItemPickMember.disabledReason] member, the disabled
   * treatment with its reason in place of the button. Hover tooltips
   * ([AdventureSet.tooltipLines]) are deferred to the end of rendering.
   */
  private fun drawCard(
    gfx: class_332,
    member: AdventureItemPickMember,
    level: Int?,
    card: ReplacePickLayout.Card,
    mouseX: Int,
    mouseY: Int,
    live: Boolean,
  ) {
    // A non-blank reason is the only thing that disables a member, and the same test gates clicks.
    val disabled = member.disabledReason.isNotBlank()
    val hovered = card.box.hit(mouseX, mouseY)
    // A card is active, meaning a green frame and a hovered Give pill, only when the member is
    // enabled, input is live and the pointer is over the card.
    val active = !disabled && live && hovered
    val accent = when {
      disabled -> DISABLED_RGB
      active -> ACCENT_GREEN
      else -> ACCENT_GOLD
    }
    // Passing active as framed gives the strong frame only to the card that can currently be
    // clicked.
    drawPlate(gfx, card.box, accent, active)
    if (disabled) {
      gfx.method_25294(card.box.x0 + 1, card.box.y0 + 1, card.box.x1 - 1, card.box.y1 - 1, DISABLED_WASH)
    }
    // Disabled members' model and icons are darkened to 45% brightness; 1 leaves them unchanged.
    val tint = if (disabled) DISABLED_TINT else 1f

    // Portrait well + portrait + its carried item icons (held item at the
    // corner, the extra item just beside it).
    val p = card.portrait
    gfx.method_25294(p.x0, p.y0, p.x1, p.y1, argb(80, 0x000000))
    drawPortrait(gfx, portraitKey(member), member, p, tint)
    // member.itemId packs up to two ids as held|extra.
    val heldId = heldItemId(member.itemId)
    val extraId = extraItemId(member.itemId)
    // The held icon hangs 10 px in from the portrait's right edge and 1 px above its top.
    drawItemIcon(gfx, heldId, p.x1 - 10, p.y0 - 1, HELD_ITEM_SCALE, tint)
    if (extraId.isNotBlank()) {
      // The extra icon sits 19 px in when a held icon occupies the corner, and takes the corner
      // spot at 10 px otherwise.
      val extraX = p.x1 - if (heldId.isNotBlank()) 19 else 10
      drawItemIcon(gfx, extraId, extraX, p.y0, EXTRA_ITEM_SCALE, tint)
    }

    // Footer: name + level; a disabled member's reason replaces the Give pill.
    val cx = card.box.centerX
    val name = member.name.ifBlank { POKEMON_FALLBACK }
    gfx.method_25300(
      field_22793,
      ellipsize(name, card.label.width),
      cx,
      card.label.y0,
      if (disabled) TEXT_MUTED else argb(255, ACCENT_GOLD),
    )
    // A member without a parsed level gets no level line.
    level?.let {
      gfx.method_25300(
        field_22793,
        ellipsize("Lv. $it", card.level.width),
        cx,
        card.level.y0,
        if (disabled) argb(160, TEXT_MUTED) else TEXT_MUTED,
      )
    }

    if (disabled) {
      // The reason is clipped to the label width and centred where the Give pill would be.
      gfx.method_25300(
        field_22793,
        ellipsize(member.disabledReason, card.label.width),
        card.pill.centerX,
        card.pill.centerY - 4,
        argb(255, ACCENT_RED),
      )
    } else {
      drawPill(gfx, card.pill, GIVE_LABEL, ACCENT_GREEN, active, live)
    }

    // Deferred so it renders after every card.
    if (hovered) memberTooltip(member)?.let { pendingTooltip = it }
  }

  /** Rounded card base with a header sheen and an accent frame; [framed]
   *  draws the sides and bottom at full accent strength. */
  private fun drawPlate(gfx: class_332, box: ReplacePickLayout.Box, accent: Int, framed: Boolean) {
    // Layers from bottom to top: a rounded base, a sheen over the top 12 px or half the height, a
    // strong top edge, then the sides and bottom.
    fillRounded(gfx, box.x0, box.y0, box.x1, box.y1, CARD_BASE)
    gfx.method_25294(box.x0 + 1, box.y0 + 1, box.x1 - 1, box.y0 + minOf(12, box.height / 2), HEADER_SHEEN)
    gfx.method_25294(box.x0 + 1, box.y0, box.x1 - 1, box.y0 + 1, argb(230, accent))
    // Unframed sides use alpha 85 and the bottom 64, so a resting card has a bright top and a
    // faint outline.
    gfx.method_25294(box.x0, box.y0 + 1, box.x0 + 1, box.y1 - 1, argb(if (framed) 230 else 85, accent))
    gfx.method_25294(box.x1 - 1, box.y0 + 1, box.x1, box.y1 - 1, argb(if (framed) 230 else 85, accent))
    gfx.method_25294(box.x0 + 1, box.y1 - 1, box.x1 - 1, box.y1, argb(if (framed) 230 else 64, accent))
  }

  /** One carried item icon at the portrait's top-right corner — a blank or
   *  unresolvable id renders nothing. */
  private fun drawItemIcon(gfx: class_332, id: String, x: Int, y: Int, scale: Float, tint: Float) {
    // Blank ids return before the cache, so no entry is ever stored for an empty id.
    if (id.isBlank()) return
    // An id that cannot be resolved is cached as an empty stack and skipped on every later frame.
    val stack = iconStack(id)
    if (stack.method_7960()) return
    gfx.method_51448().method_22903()
    gfx.method_51448().method_46416(x.toFloat(), y.toFloat(), 0f)
    gfx.method_51448().method_22905(scale, scale, 1f)
    // The shader colour is changed only around this one draw and restored to white afterwards.
    // Without the reset, everything drawn later would stay dimmed.
    val tinted = tint < 1f
    if (tinted) {
      gfx.method_51452()
      RenderSystem.setShaderColor(tint, tint, tint, 1f)
    }
    runCatching { gfx.method_51427(stack, 0, 0) }
    if (tinted) {
      gfx.method_51452()
      RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
    }
    gfx.method_51448().method_22909()
  }

  /** Word-wraps the description to at most [ITEM_DESCRIPTION_LINES]
   *  lines, clamping the last to "…" when the rest overflows, at the
   *  width it was wrapped for. Re-runs only when the wrap width changes. */
  private fun ensureWrapped(s: AdventureItemPickPacket, textWidth: Int) {
    // Keeps wrapping off the per-frame path. applyState sets wrapWidth to -1 to force one rerun.
    if (textWidth == wrapWidth) return
    wrapWidth = textWidth
    val wrapped = wrap(s.itemDescription, textWidth)
    descriptionCut = wrapped.size > ITEM_DESCRIPTION_LINES
    descriptionLines = if (!descriptionCut) {
      wrapped
    } else {
      val head = wrapped.take(ITEM_DESCRIPTION_LINES - 1)
      val rest = wrapped.drop(ITEM_DESCRIPTION_LINES - 1).filter { it.isNotEmpty() }.joinToString(" ")
      head + ellipsize("${rest.trim()}$ELLIPSIS", textWidth)
    }
  }

  /**
   * The member's hover tooltip: its name, the parsed set's
   * [AdventureSet.tooltipLines] with the held and extra item names, and
   * the disabled reason if any. `null` when there is nothing beyond the name.
   */
  private fun memberTooltip(member: AdventureItemPickMember): List<class_2561>? {
    // The name always goes first, so the size check at the end can tell whether anything else was
    // added.
    val lines = ArrayList<class_2561>()
    lines.add(class_2561.method_43470(member.name.ifBlank { POKEMON_FALLBACK }).method_54663(0xFFFFFF))
    // Set details appear only when the set string parses.
    AdventureSet.parse(member.set)?.let { set ->
      val held = heldItemId(member.itemId)
      val heldName = held.takeIf { it.isNotBlank() }?.let { itemDisplayName(it) }
      val extraId = extraItemId(member.itemId)
      val extraName = extraId.takeIf { it.isNotBlank() }?.let { itemDisplayName(it) }
      lines.addAll(set.tooltipLines(heldName, extraName))
    }
    if (member.disabledReason.isNotBlank()) {
      lines.add(class_2561.method_43470(member.disabledReason).method_54663(ACCENT_RED))
    }
    // A tooltip with only the name is dropped, so hovering such a card shows nothing.
    return if (lines.size > 1) lines else null
  }

  /** A pill-styled action button through the shared [AdventureTheme.buttonBacking];
   *  [enabled] gates hover and dims the label. */
  private fun drawPill(
    gfx: class_332,
    box: ReplacePickLayout.Box,
    label: String,
    accent: Int,
    hovered: Boolean,
    enabled: Boolean,
  ) {
    AdventureTheme.buttonBacking(gfx, box.x0, box.y0, box.x1, box.y1, hovered, enabled)
    // Disabled takes priority over hovered, so a dead button never shows the hover colour.
    val color = when {
      !enabled -> argb(128, TEXT_MUTED)
      hovered -> TEXT_PRIMARY
      else -> argb(255, accent)
    }
    // Leaves 2 px on each side inside the pill.
    gfx.method_25300(field_22793, ellipsize(label, box.width - 4), box.centerX, box.centerY - 4, color)
  }

  /**
   * Draws the member's model clipped inside the portrait well and sized from the box width. A
   * blank or unknown species leaves the well empty.
   */
  private fun drawPortrait(
    gfx: class_332,
    key: String,
    member: AdventureItemPickMember,
    box: ReplacePickLayout.Box,
    tint: Float,
  ) {
    val species = resolveSpecies(member.speciesId) ?: return
    val size = box.width
    // Gets this member's stored state and this frame's delta, so the model keeps animating across
    // frames.
    val (portraitState, delta) = portraits.advance(key)
    // Clips one pixel inside the well so the model cannot paint over the frame.
    gfx.method_44379(box.x0 + 1, box.y0 + 1, box.x1 - 1, box.y1 - 1)
    val pose = gfx.method_51448()
    pose.method_22903()
    try {
      // Sizes are relative to a 28 px reference. A 56 px box puts the anchor 4 px below the top
      // and scales by 5.
      pose.method_22904(box.x0 + size / 2.0, box.y0 + 2.0 * size / 28.0, 0.0)
      val portraitScale = 2.5f * size / 28f
      pose.method_22905(portraitScale, portraitScale, 1f)
      // A failure while rendering one model is swallowed instead of breaking the frame.
      runCatching {
        val pokemon = RenderablePokemon(species, member.aspects.toSet())
        drawProfilePokemon(
          pokemon,
          pose,
          Quaternionf().fromEulerXYZDegrees(Vector3f(13f, 35f, 0f)),
          state = portraitState,
          partialTicks = delta,
          scale = 4.5f,
          r = tint,
          g = tint,
          b = tint,
        )
      }
    } finally {
      // Runs even if something throws outside runCatching, so the pose push/pop and the clip stay
      // balanced.
      pose.method_22909()
      gfx.method_44380()
    }
  }

  /** Word wrap of [text] to [maxWidth] pixels, paragraph by paragraph,
   *  one plain string per line. */
  private fun wrap(text: String, maxWidth: Int): List<String> {
    val lines = ArrayList<String>()
    // Carriage returns are dropped and each newline starts a paragraph. Blank paragraphs add
    // nothing, so all-blank text gives an empty list.
    text.replace("\r", "").split('\n').forEach { paragraph ->
      if (paragraph.isNotBlank()) {
        // The width is floored at MIN_WRAP_W, so a tiny or negative width still wraps.
        field_22793.method_1728(class_2561.method_43470(paragraph.trim()), maxWidth.coerceAtLeast(MIN_WRAP_W))
          .forEach { lines.add(plain(it)) }
      }
    }
    return lines
  }

  // endregion

  // region input & lifecycle

  override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
    // Only the primary button is handled here; other buttons go to the base class.
    if (button != 0) return super.method_25402(mouseX, mouseY, button)
    // With no state or dead input the click is still consumed, so nothing else reacts to it.
    val s = state ?: return true
    if (!inputLive(s)) return true

    val x = mouseX.toInt()
    val y = mouseY.toInt()
    // Recomputed with the same inputs as render, so the hit boxes match what was last drawn at
    // this size.
    val layout = layout(s)
    s.members.forEachIndexed { index, member ->
      val card = layout.cards.getOrNull(index) ?: return@forEachIndexed
      if (card.box.hit(x, y)) {
        // A click on a disabled member, or one with a blank id, is consumed but sends nothing.
        if (member.disabledReason.isBlank() && member.id.isNotBlank()) {
          give(s, member)
        }
        return true
      }
    }
    val back = layout.back
    if (back != null && back.hit(x, y)) this.back()
    return true
  }

  /**
   * Escape goes back only when there is no session, the server closed it,
   * Back is allowed, or input is disabled; otherwise it is ignored.
   */
  override fun method_25419() {
    val s = state
    // Otherwise Escape does nothing, so a live session without Back stays open until the player
    // picks.
    if (s == null || serverClosing || s.canBack || !s.canAct) back()
  }

  private fun back() {
    val s = state
    if (s != null && !serverClosing) {
      // During the post-Give lockout, Back is ignored and the screen stays open.
      if (now() < actionLockedUntil) return
      // Only an interactive session that allows Back gets a dismiss answer.
      val answered = s.canAct && s.canBack
      // Value 0 with an empty id is the dismiss answer, and a lower click pitch than Give.
      if (answered) send(s, 0, "", 0.9f)
      // Every user exit from a session the server has not closed reaches the hooks. answered says
      // whether a dismiss was sent.
      AdventureClientHooks.onItemPickDismissed(s.sessionId, answered)
    }
    // Set before switching screens, so removal does not report this exit as a replacement.
    userClosing = true
    field_22787?.method_1507(parent)
  }

  private fun give(s: AdventureItemPickPacket, member: AdventureItemPickMember) {
    // The lock is set before sending, so a quick second click cannot send another answer. It lasts
    // ACTION_LOCK_MS unless a new state arrives first.
    actionLockedUntil = now() + ACTION_LOCK_MS
    // Value 1 with the member id is the give answer.
    send(s, 1, member.id, 1.1f)
  }

  /**
   * Plays a click, then sends an AdventureActionPacket for this session. Each step is wrapped on
   * its own, and the packet is skipped when the channel cannot send it.
   */
  private fun send(s: AdventureItemPickPacket, value: Int, str1: String, clickPitch: Float) {
    runCatching {
      field_22787?.method_1483()?.method_4873(
        class_1109.method_4757(class_3417.field_15015.comp_349(), clickPitch, 0.8f),
      )
    }
    runCatching {
      if (TestMenuNet.canSend(AdventureActionPacket.ID)) TestMenuNet.send(AdventureActionPacket(s.sessionId, 44, value, str1))
    }
  }

  override fun method_25432() {
    // Closed by neither the server nor the user (another screen took over):
    // tell the hooks this pick was replaced.
    if (state != null && !serverClosing && !userClosing) AdventureClientHooks.onItemPickReplaced()
    super.method_25432()
  }

  // endregion

  // region helpers

  /** Packed RGB for the item's colour, defaulting to white when the server
   *  sent none. */
  private fun itemRgb(s: AdventureItemPickPacket): Int {
    // Alpha bits are masked off. Pure black counts as unset, so a black item colour shows as
    // white.
    val rgb = s.itemColorRgb and 0xFFFFFF
    return if (rgb != 0) rgb else 0xFFFFFF
  }

  /** First of the `itemId|extraId` slots, whitespace trimmed. */
  private fun heldItemId(itemId: String): String = itemId.substringBefore('|').trim()

  /** Second of the two slots, blank when only one item is held. */
  private fun extraItemId(itemId: String): String = itemId.substringAfter('|', "").trim()

  /** Display name for an item id, memoized. */
  private fun itemDisplayName(itemId: String): String =
    itemNames.getOrPut(itemId) { ItemIds.displayName(itemId) }

  /** Display stack for an item id, memoized so icons drawn every frame
   *  don't resolve the id again. */
  private fun iconStack(itemId: String): class_1799 =
    iconStacks.getOrPut(itemId) { ItemIds.stack(itemId) }

  /** Unique key for one member's live portrait posable state. */
  private fun portraitKey(member: AdventureItemPickMember): String = PORTRAIT_KEY_PREFIX + member.id

  /**
   * Ids with a namespace are parsed as given, and bare ids get the Cobblemon namespace. A
   * malformed id or an unknown species gives null.
   */
  private fun resolveSpecies(speciesId: String): Species? {
    if (speciesId.isBlank()) return null
    val identifier = runCatching {
      if (speciesId.contains(':')) class_2960.method_60654(speciesId) else cobblemonResource(speciesId)
    }.getOrNull() ?: return null
    return PokemonSpecies.getByIdentifier(identifier)
  }

  /**
   * Flattens formatted text to its code points and drops the styling.
   */
  private fun plain(component: class_5481): String {
    val out = StringBuilder()
    component.accept { _, _, codePoint -> out.appendCodePoint(codePoint); true }
    return out.toString()
  }

  /**
   * Text that fits comes back unchanged. Otherwise it is cut to the width left after the ellipsis,
   * so a very narrow box can end up with only the ellipsis.
   */
  private fun ellipsize(text: String, maxWidth: Int): String {
    if (field_22793.method_1727(text) <= maxWidth) return text
    val budget = (maxWidth - field_22793.method_1727(ELLIPSIS)).coerceAtLeast(0)
    return field_22793.method_27523(text, budget) + ELLIPSIS
  }

  /**
   * Alpha is clamped to 0–255 and placed above the low 24 bits. For example, argb(208, 0xFFC94A)
   * gives 0xD0FFC94A.
   */
  private fun argb(alpha: Int, rgb: Int): Int = (alpha.coerceIn(0, 255) shl 24) or (rgb and 0xFFFFFF)

  /**
   * Boxes under 3 px in either direction are filled square. Larger boxes leave out the four corner
   * pixels.
   */
  private fun fillRounded(gfx: class_332, x0: Int, y0: Int, x1: Int, y1: Int, color: Int) {
    if (x1 - x0 < 3 || y1 - y0 < 3) {
      gfx.method_25294(x0, y0, x1, y1, color)
      return
    }
    gfx.method_25294(x0 + 1, y0, x1 - 1, y0 + 1, color)
    gfx.method_25294(x0, y0 + 1, x1, y1 - 1, color)
    gfx.method_25294(x0 + 1, y1 - 1, x1 - 1, y1, color)
  }

  /**
   * The timer, the lockout and receivedAt are all compared on this clock, so applyState's
   * receivedAtMs has to come from it too.
   */
  private fun now(): Long = System.currentTimeMillis()

  // endregion

  companion object {
    /** The countdown turns red at or below this many seconds. */
    private const val URGENT_SECONDS = 15

    /** How long after a Give click further actions are ignored. */
    private const val ACTION_LOCK_MS = 1500L

    /** Title scale. */
    private const val TITLE_SCALE = 1.5f

    /** Gap between the title and its side rules. */
    private const val TITLE_RULE_GAP = 10

    /** Width of each side rule. */
    private const val FLANK_W = 20

    // The held icon is drawn larger than the extra one, so the held item stands out.
    private const val HELD_ITEM_SCALE = 0.75f
    private const val EXTRA_ITEM_SCALE = 0.6f

    /** Model and icon tint for disabled members. */
    private const val DISABLED_TINT = 0.45f

    /** Most description lines the strip shows. */
    private const val ITEM_DESCRIPTION_LINES = 2

    /** Wrap floor: a degenerate strip width still wraps to real words. */
    private const val MIN_WRAP_W = 20

    /** Tooltip re-wrap width. */
    private const val TOOLTIP_WRAP = 200

    /** Glow strength behind the item icon. */
    private const val GLOW_STRENGTH = 0.7f

    /** Wash over disabled cards. */
    private const val DISABLED_WASH = 0x30000000

    // Portrait keys are this prefix followed by the member id, in both retain and advance.
    private const val PORTRAIT_KEY_PREFIX = "item_pick|"

    /** Title shown when the server sends a blank one. */
    private const val TITLE_FALLBACK = "Which Pok\u00e9mon gets it?"

    /** Fallback label when the member's name is blank. */
    private const val POKEMON_FALLBACK = "Pok\u00e9mon"

    /** Displayed when the item has neither a name nor an id. */
    private const val ITEM_FALLBACK = "Item"

    private const val ELLIPSIS = "\u2026"

    private const val NO_POKEMON = "No Pok\u00e9mon to give it to."
    private const val GIVE_LABEL = "Give"
    private const val BACK_LABEL = "Back"

    // Constants with a top byte are full ARGB. The ACCENT_ and DISABLED_RGB values are bare RGB
    // and go through argb before drawing.
    private const val CARD_BASE = 0xE60E1116.toInt()
    private const val HEADER_SHEEN = 0x14FFFFFF
    private const val ACCENT_GOLD = 0xFFC94A
    private const val ACCENT_TEAL = 0x58E8E0
    private const val ACCENT_GREEN = 0x55D96A
    private const val ACCENT_RED = 0xFF5C5C
    private const val DISABLED_RGB = 0x9AA3B2
    private const val TEXT_PRIMARY = 0xFFE8ECF2.toInt()
    private const val TEXT_MUTED = 0xFF9AA3B2.toInt()
  }
}

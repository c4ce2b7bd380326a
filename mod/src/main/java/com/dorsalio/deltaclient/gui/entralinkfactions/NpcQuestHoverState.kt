/*
 * Keeps the server's quest entries keyed by entity id and draws a fading card above the quest NPC
 * under or near the crosshair. update swaps in the entry map, and captureWorldFrame stores a
 * camera and matrix snapshot during world rendering. Each render call then picks a hover target
 * through that snapshot, advances the fade, reprojects the head anchor and draws the card.
 * Opacity, the shown entry, the anchor and the timestamps carry over between frames. Until
 * captureWorldFrame has run, projectionFrame is null, so no target is found and no anchor is
 * reprojected.
 */
package com.dorsalio.deltaclient.gui.entralinkfactions

import com.cobblemon.mod.common.entity.npc.NPCEntity
import com.dorsalio.deltaclient.network.entralinkfactions.NpcQuestHoverEntry
import com.dorsalio.deltaclient.network.entralinkfactions.NpcQuestHoverPacket
import com.dorsalio.deltaclient.util.smallCaps
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext
import net.minecraft.class_238
import net.minecraft.class_310
import net.minecraft.class_332
import org.joml.Matrix4f
import org.joml.Vector4f
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Client-side state for the quest cards shown above server-marked quest NPCs
 * while the local crosshair is on or near them. The server decides which NPCs
 * have quest entries; the client only owns the fade and the card placement
 * above the NPC's head.
 */
object NpcQuestHoverState {
    /**
     * Opacity grows by deltaSeconds / 0.14 and shrinks by deltaSeconds / 0.18, so a full fade in
     * takes about 0.14 s and a full fade out about 0.18 s.
     */
    private const val FADE_IN_SECONDS = 0.14f
    private const val FADE_OUT_SECONDS = 0.18f
    /**
     * This is 90 ms, compared against System.nanoTime differences.
     */
    private const val HOVER_LOSS_GRACE_NANOS = 90_000_000L
    /**
     * The crosshair may lie up to 20 px outside an NPC's projected bounds; the check compares
     * squared distances against 400.
     */
    private const val AIM_MARGIN_PIXELS = 20f
    /**
     * The limit is compared against squared distances, so it allows up to 12 world units.
     */
    private const val MAX_TARGET_DISTANCE_SQR = 12.0 * 12.0
    /**
     * The card anchor sits this far above the top of the NPC's bounding box.
     */
    private const val HEAD_WORLD_PADDING = 0.65
    /**
     * The card's bottom edge sits this many pixels above the projected anchor.
     */
    private const val CARD_HEAD_GAP = 9
    private const val FIXED_CARD_WIDTH = 248

    @Volatile private var entries: Map<Int, NpcQuestHoverEntry> = emptyMap()
    /**
     * The card being shown or faded out; it can outlive the hover until opacity reaches 0.
     */
    private var displayedEntry: NpcQuestHoverEntry? = null
    /**
     * Linear opacity in [0, 1]; render eases it before drawing.
     */
    private var opacity = 0f
    /**
     * A value of 0 means there was no previous frame, so the first frame's delta is 0.
     */
    private var lastFrameNanos = 0L
    /**
     * A value of 0 means nothing has been hovered since the last full fade out, which disables the
     * grace window.
     */
    private var lastDirectHoverNanos = 0L
    /**
     * The last anchor that projected, reused when projectAnchor returns null.
     */
    private var displayedAnchorX = 0f
    private var displayedAnchorY = 0f
    private var projectionFrame: ProjectionFrame? = null

    /**
     * If two entries share an entityId, associateBy keeps the last one. A shown card for an entity
     * that is still present gets the new data in place. If the entity is missing from the new map,
     * the old entry stays until the card fades out.
     */
    fun update(packet: NpcQuestHoverPacket) {
        entries = packet.entries.associateBy { it.entityId }
        displayedEntry?.let { old ->
            entries[old.entityId]?.let { displayedEntry = it }
        }
    }

    /**
     * Returns every field to its initial value, so the next render starts with a zero delta and no
     * card.
     */
    fun clear() {
        entries = emptyMap()
        displayedEntry = null
        opacity = 0f
        lastFrameNanos = 0L
        lastDirectHoverNanos = 0L
        displayedAnchorX = 0f
        displayedAnchorY = 0f
        projectionFrame = null
    }

    /**
     * Captures the camera position and the model-view/projection matrices of the
     * world frame, so HUD projection uses the same state the world was drawn with.
     */
    fun captureWorldFrame(context: WorldRenderContext) {
        val camera = context.camera()
        val pos = camera.method_19326()
        // The Matrix4f copy constructor snapshots the matrices, so later changes to the context's
        // matrices do not reach the stored frame.
        projectionFrame = ProjectionFrame(
            view = Matrix4f(context.positionMatrix()),
            projection = Matrix4f(context.projectionMatrix()),
            cameraX = pos.field_1352,
            cameraY = pos.field_1351,
            cameraZ = pos.field_1350,
            partialTick = context.tickCounter().method_60637(false),
        )
    }

    fun render(g: class_332) {
        val mc = class_310.method_1551()
        // When shouldDisplay is false, no target is searched and the else branch below fades the
        // card out.
        val shouldDisplay = mc.field_1724 != null &&
            !mc.field_1690.field_1842 &&
            mc.field_1755 == null
        val hovered = if (shouldDisplay) findHoverTarget(mc, g) else null
        val now = System.nanoTime()
        // The delta is capped at 0.1 s, so after a stall one frame moves opacity by at most 0.1 /
        // 0.18 ≈ 0.56 when fading out.
        val deltaSeconds = if (lastFrameNanos == 0L) {
            0f
        } else {
            ((now - lastFrameNanos) / 1_000_000_000.0).toFloat().coerceIn(0f, 0.1f)
        }
        lastFrameNanos = now

        if (hovered != null) {
            lastDirectHoverNanos = now
            val oldEntity = displayedEntry?.entityId
            // Switching to another NPC restarts the fade at 0, so the new card fades in instead of
            // taking over the old card's opacity.
            if (oldEntity != hovered.entry.entityId) opacity = 0f
            displayedEntry = hovered.entry
            displayedAnchorX = hovered.anchor.x
            displayedAnchorY = hovered.anchor.y
            // At 60 fps, delta ≈ 0.0167, so opacity rises by about 0.119 per frame and reaches 1
            // in about 9 frames.
            opacity = min(1f, opacity + deltaSeconds / FADE_IN_SECONDS)
        } else if (shouldDisplay &&
            displayedEntry != null &&
            lastDirectHoverNanos != 0L &&
            now - lastDirectHoverNanos <= HOVER_LOSS_GRACE_NANOS
        ) {
            // Keep the card shown for a short grace window after the aim is lost,
            // so it does not flicker when the target drops out for a frame or two.
            opacity = min(1f, opacity + deltaSeconds / FADE_IN_SECONDS)
        } else {
            opacity = max(0f, opacity - deltaSeconds / FADE_OUT_SECONDS)
            // Resetting lastDirectHoverNanos here stops the grace branch from reviving a card that
            // has fully faded.
            if (opacity <= 0f) {
                displayedEntry = null
                lastDirectHoverNanos = 0L
            }
        }

        val entry = displayedEntry ?: return
        if (!shouldDisplay || opacity <= 0f) return
        // The anchor is reprojected every frame so the card follows the NPC during the grace
        // window and the fade out; if projection fails, the last anchor stays.
        projectAnchor(entry, g)?.let {
            displayedAnchorX = it.x
            displayedAnchorY = it.y
        }
        // Smoothstep easing: opacity 0.25 gives 0.0625 × 2.5 = 0.15625, and 0.5 stays 0.5.
        val eased = opacity * opacity * (3f - 2f * opacity)
        drawCard(g, entry, eased, displayedAnchorX, displayedAnchorY)
    }

    /**
     * Finds the quest NPC the crosshair is on. A direct entity hit on a quest NPC
     * wins; otherwise each quest NPC's eight-corner world bounding box is projected
     * through the captured world frame, and the one whose screen bounds lie closest
     * to the crosshair (within the aim margin, in range and in line of sight) is
     * chosen, with ties going to the nearer NPC. Only NPCs with a quest entry from
     * the server are considered.
     */
    private fun findHoverTarget(mc: class_310, g: class_332): HoverTarget? {
        val level = mc.field_1687 ?: return null
        val player = mc.field_1724 ?: return null
        val frame = projectionFrame ?: return null
        // A direct hit counts only within range. It wins only if the NPC has an entry and its
        // anchor projects; otherwise the scan below runs.
        val direct = (mc.field_1692 as? NPCEntity)?.takeIf {
            player.method_5858(it) <= MAX_TARGET_DISTANCE_SQR
        }
        direct?.let { npc ->
            entries[npc.method_5628()]?.let { entry ->
                projectNpc(npc, frame, g)?.let { projected ->
                    return HoverTarget(entry, projected.anchor)
                }
            }
        }

        // The crosshair is taken to be at the screen centre.
        val centerX = g.method_51421() / 2f
        val centerY = g.method_51443() / 2f
        var best: HoverTarget? = null
        var bestMissSqr = Float.POSITIVE_INFINITY
        var bestDistanceSqr = Double.POSITIVE_INFINITY

        for (entry in entries.values) {
            val npc = level.method_8469(entry.entityId) as? NPCEntity ?: continue
            if (!npc.method_5805() || npc.method_31481() || npc.method_37908() !== level) continue
            val distanceSqr = player.method_5858(npc)
            if (distanceSqr > MAX_TARGET_DISTANCE_SQR) continue
            val projected = projectNpc(npc, frame, g) ?: continue
            // dx and dy measure the distance from the centre to the nearest edge of the rectangle,
            // and are 0 inside it. For example, with left = 500 and centerX = 480, dx = 20; with
            // dy = 0, missSqr = 400, which still passes because the test uses >.
            val dx = when {
                centerX < projected.bounds.left -> projected.bounds.left - centerX
                centerX > projected.bounds.right -> centerX - projected.bounds.right
                else -> 0f
            }
            val dy = when {
                centerY < projected.bounds.top -> projected.bounds.top - centerY
                centerY > projected.bounds.bottom -> centerY - projected.bounds.bottom
                else -> 0f
            }
            val missSqr = dx * dx + dy * dy
            if (missSqr > AIM_MARGIN_PIXELS * AIM_MARGIN_PIXELS) continue
            // This check runs last, after the cheaper range and pixel filters have rejected most
            // candidates.
            if (!player.method_6057(npc)) continue
            // A smaller miss wins; an equal miss goes to the smaller squared distance, and a full
            // tie keeps the earlier candidate.
            if (missSqr < bestMissSqr || (missSqr == bestMissSqr && distanceSqr < bestDistanceSqr)) {
                best = HoverTarget(entry, projected.anchor)
                bestMissSqr = missSqr
                bestDistanceSqr = distanceSqr
            }
        }
        return best
    }

    /**
     * Uses the same head anchor math as projectNpc, but looks the NPC up by id with no range, aim
     * or entry checks, so a shown card keeps following its NPC.
     */
    private fun projectAnchor(entry: NpcQuestHoverEntry, g: class_332): ScreenPoint? {
        val mc = class_310.method_1551()
        val level = mc.field_1687 ?: return null
        val npc = level.method_8469(entry.entityId) as? NPCEntity ?: return null
        val frame = projectionFrame ?: return null
        if (!npc.method_5805() || npc.method_31481() || npc.method_37908() !== level) return null
        val box = interpolatedBounds(npc, frame.partialTick)
        return projectPoint(
            frame,
            (box.field_1323 + box.field_1320) * 0.5,
            box.field_1325 + HEAD_WORLD_PADDING,
            (box.field_1321 + box.field_1324) * 0.5,
            g,
        )
    }

    /**
     * The NPC is rejected if its anchor fails to project. Corners that fail are skipped, and the
     * bounds come from the corners that project, up to eight from the 2×2×2 loop.
     */
    private fun projectNpc(npc: NPCEntity, frame: ProjectionFrame, g: class_332): ProjectedNpc? {
        val box = interpolatedBounds(npc, frame.partialTick)
        val anchor = projectPoint(
            frame,
            (box.field_1323 + box.field_1320) * 0.5,
            box.field_1325 + HEAD_WORLD_PADDING,
            (box.field_1321 + box.field_1324) * 0.5,
            g,
        ) ?: return null
        var left = Float.POSITIVE_INFINITY
        var top = Float.POSITIVE_INFINITY
        var right = Float.NEGATIVE_INFINITY
        var bottom = Float.NEGATIVE_INFINITY
        var projectedCorners = 0
        for (x in doubleArrayOf(box.field_1323, box.field_1320)) {
            for (y in doubleArrayOf(box.field_1322, box.field_1325)) {
                for (z in doubleArrayOf(box.field_1321, box.field_1324)) {
                    val corner = projectPoint(frame, x, y, z, g) ?: continue
                    left = min(left, corner.x)
                    top = min(top, corner.y)
                    right = max(right, corner.x)
                    bottom = max(bottom, corner.y)
                    projectedCorners++
                }
            }
        }
        // At least one corner must project, and all four edges must be finite.
        if (projectedCorners == 0 ||
            !left.isFinite() || !top.isFinite() || !right.isFinite() || !bottom.isFinite()
        ) return null
        return ProjectedNpc(anchor, ScreenBounds(left, top, right, bottom))
    }

    /**
     * The current box is moved by the difference between the interpolated position and the
     * coordinates from method_23317, method_23318 and method_23321.
     */
    private fun interpolatedBounds(npc: NPCEntity, partialTick: Float): class_238 {
        val position = npc.method_30950(partialTick)
        return npc.method_5829().method_989(
            position.field_1352 - npc.method_23317(),
            position.field_1351 - npc.method_23318(),
            position.field_1350 - npc.method_23321(),
        )
    }

    private fun projectPoint(
        frame: ProjectionFrame,
        worldX: Double,
        worldY: Double,
        worldZ: Double,
        g: class_332,
    ): ScreenPoint? {
        // Subtracting the camera position in Double before converting to Float keeps precision at
        // large world coordinates.
        val clip = Vector4f(
            (worldX - frame.cameraX).toFloat(),
            (worldY - frame.cameraY).toFloat(),
            (worldZ - frame.cameraZ).toFloat(),
            1f,
        )
        frame.view.transform(clip)
        frame.projection.transform(clip)
        // A w at or below 0.001 marks a point at or behind the camera plane, where dividing would
        // mirror or overflow.
        if (!clip.w.isFinite() || clip.w <= 0.001f) return null
        val ndcX = clip.x / clip.w
        val ndcY = clip.y / clip.w
        if (!ndcX.isFinite() || !ndcY.isFinite()) return null
        // NDC x in -1..1 maps to 0..width, and y is flipped so +1 is the top. For example, ndcX =
        // 0.2 on a 400 px width gives (0.1 + 0.5) × 400 = 240.
        return ScreenPoint(
            (ndcX * 0.5f + 0.5f) * g.method_51421(),
            (0.5f - ndcY * 0.5f) * g.method_51443(),
        )
    }

    private fun drawCard(g: class_332, entry: NpcQuestHoverEntry, appear: Float, anchorX: Float, anchorY: Float) {
        val mc = class_310.method_1551()
        val font = mc.field_1772 ?: return
        val quest = entry.quest
        val accent = if (quest.completed) 0x55D96A else EntralinkFactionTheme.accent(entry.teamId)
        // At most three objectives and three rewards are drawn; only the rewards get a "+N more"
        // note.
        val objectives = quest.objectives.take(3)
        val rewards = quest.rewards.take(3)
        // The width is min(248, max(90, screen width − 12)); for example, a 200 px screen gives
        // 188.
        val width = min(FIXED_CARD_WIDTH, (g.method_51421() - 12).coerceAtLeast(90))
        val contentInset = 9
        val contentWidth = width - contentInset * 2

        val objectiveHeight = if (objectives.isEmpty()) 17 else objectives.size * 17
        val rewardHeight = if (rewards.isEmpty()) 11 else 11 + rewards.size * 11
        // Height is 43 for header and footer plus 17 per objective (or for the "No objectives"
        // row) and 11 per reward line; for example 2 objectives and 3 rewards give
        // 43 + 34 + 44 = 121.
        val height = 43 + objectiveHeight + rewardHeight

        // The card is centred on the anchor, then clamped to 6 px margins. coerceAtLeast(6) keeps
        // the upper bound from falling below the lower one on narrow screens, which would make
        // coerceIn throw. For example, anchorX 100 and width 248 give −24, which clamps to 6.
        val left = (anchorX.roundToInt() - width / 2).coerceIn(6, (g.method_51421() - width - 6).coerceAtLeast(6))
        val top = (anchorY.roundToInt() - height - CARD_HEAD_GAP).coerceIn(6, (g.method_51443() - height - 6).coerceAtLeast(6))
        val right = left + width
        val bottom = top + height
        val fade = appear.coerceIn(0f, 1f)
        // The panel peaks at alpha 238 so it stays slightly translucent, while the text reaches
        // 255.
        val panelAlpha = (238 * fade).toInt().coerceIn(0, 238)
        val textAlpha = (255 * fade).toInt().coerceIn(0, 255)
        val matrices = g.method_51448()
        // The try/finally pairs this call with method_22909 below, so the matrix stack is restored
        // even if drawing throws.
        matrices.method_22903()
        matrices.method_46416(0f, 0f, 200f)
        try {
            // A shadow offset 4 px down, at 55% of the panel alpha.
            EntralinkFactionTheme.fillRounded(g, left - 3, top + 4, right + 3, bottom + 4,
                EntralinkFactionTheme.argb((panelAlpha * 0.55f).toInt(), 0))
            g.method_25294(left - 2, top - 2, right + 2, bottom + 2, EntralinkFactionTheme.argb(panelAlpha, 0x0E1116))
            g.method_25294(left, top, right, top + 29, EntralinkFactionTheme.argb((panelAlpha * 0.20f).toInt(), 0xFFFFFF))
            EntralinkFactionTheme.drawRogueFrame(g, left, top, right, bottom, fade)

            // The title leaves 48 px on its right for the CLAIMED or COMPLETE label.
            val titleWidth = contentWidth - 48
            val title = EntralinkFactionTheme.ellipsize(font, quest.title, titleWidth)
            g.method_51433(font, title, left + contentInset, top + 7, EntralinkFactionTheme.argb(textAlpha, 0xFFFFFF), true)
            val status = when {
                quest.claimed -> "CLAIMED"
                quest.completed -> "COMPLETE"
                else -> ""
            }
            if (status.isNotEmpty()) {
                g.method_51433(font, status, right - contentInset - font.method_1727(status), top + 7,
                    EntralinkFactionTheme.argb(textAlpha, if (quest.claimed) 0x9AA3B2 else 0x55D96A), true)
            }

            // The reset text gets at most half the content width; the team name gets the rest
            // minus an 8 px gap, and never less than 12.
            val resetText = EntralinkFactionTheme.ellipsize(font, entry.resetText, contentWidth / 2)
            val resetWidth = font.method_1727(resetText)
            val teamWidth = contentWidth - resetWidth - if (resetText.isBlank()) 0 else 8
            g.method_51433(font, EntralinkFactionTheme.ellipsize(font, entry.teamName, teamWidth.coerceAtLeast(12)),
                left + contentInset, top + 19, EntralinkFactionTheme.argb(textAlpha, accent), false)
            if (resetText.isNotBlank()) {
                g.method_51433(font, resetText, right - contentInset - resetWidth, top + 19, EntralinkFactionTheme.argb(textAlpha, 0xD5DBE3), false)
            }

            var y = top + 34
            if (objectives.isEmpty()) {
                g.method_51433(font, "No objectives", left + contentInset, y, EntralinkFactionTheme.argb(textAlpha, 0x9AA3B2), false)
                y += 17
            } else {
                objectives.forEach { objective ->
                    val current = objective.current.coerceAtLeast(0)
                    val target = objective.target.coerceAtLeast(0)
                    val count = "$current/$target"
                    val objectiveWidth = contentWidth - font.method_1727(count) - 5
                    g.method_51433(font, EntralinkFactionTheme.ellipsize(font, objective.description, objectiveWidth),
                        left + contentInset, y, EntralinkFactionTheme.argb(textAlpha, 0xD5DBE3), false)
                    g.method_51433(font, count, right - contentInset - font.method_1727(count), y,
                        EntralinkFactionTheme.argb(textAlpha, if (target > 0 && current >= target) 0x55D96A else 0xFFFFFF), false)
                    EntralinkFactionTheme.drawProgress(g, left + contentInset, y + 10, contentWidth, 5, current, target, accent, quest.completed, fade)
                    y += 17
                }
            }

            // A thin divider in the accent colour at 35% of the text alpha.
            g.method_25294(left + contentInset, y + 1, right - contentInset, y + 2, EntralinkFactionTheme.argb((textAlpha * 0.35f).toInt(), accent))
            y += 6
            g.method_51433(font, "Rewards".smallCaps(), left + contentInset, y, EntralinkFactionTheme.argb(textAlpha, 0xFFC94A), false)
            y += 11
            if (rewards.isEmpty()) {
                g.method_51433(font, "None", left + contentInset, y, EntralinkFactionTheme.argb(textAlpha, 0x9AA3B2), false)
            } else {
                rewards.forEach { reward ->
                    var textX = left + contentInset
                    // The label moves right by 12 only when itemId is not blank and drawItem
                    // reports that it drew an icon.
                    if (reward.itemId.isNotBlank() && EntralinkFactionTheme.drawItem(g, reward.itemId, textX + 4, y + 4, 0.55, fade)) {
                        textX += 12
                    }
                    g.method_51433(font, EntralinkFactionTheme.ellipsize(font, reward.label, right - contentInset - textX), textX, y,
                        EntralinkFactionTheme.argb(textAlpha, 0xFFE9A8), false)
                    y += 11
                }
                // The note is right-aligned on the last drawn reward line (y − 11); for example,
                // five rewards show "+2 more".
                if (quest.rewards.size > rewards.size) {
                    val more = "+${quest.rewards.size - rewards.size} more"
                    g.method_51433(font, more, right - contentInset - font.method_1727(more), y - 11,
                        EntralinkFactionTheme.argb(textAlpha, 0x9AA3B2), false)
                }
            }
        } finally {
            // The finally block always pops what method_22903 pushed, keeping the stack balanced
            // for later HUD drawing.
            matrices.method_22909()
        }
    }

    /**
     * A snapshot of one world frame: camera position, copied matrices and partialTick, used for
     * all projection in the next HUD pass.
     */
    private data class ProjectionFrame(
        val view: Matrix4f,
        val projection: Matrix4f,
        val cameraX: Double,
        val cameraY: Double,
        val cameraZ: Double,
        val partialTick: Float,
    )

    private data class ScreenPoint(val x: Float, val y: Float)

    /**
     * Screen pixel rectangle where y grows downward, so top ≤ bottom when filled from projected
     * corners.
     */
    private data class ScreenBounds(
        val left: Float,
        val top: Float,
        val right: Float,
        val bottom: Float,
    )

    private data class ProjectedNpc(
        val anchor: ScreenPoint,
        val bounds: ScreenBounds,
    )

    /**
     * The entry and the anchor chosen by findHoverTarget, copied into the displayed state by
     * render.
     */
    private data class HoverTarget(
        val entry: NpcQuestHoverEntry,
        val anchor: ScreenPoint,
    )
}

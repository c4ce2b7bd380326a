/*
 * Keeps short-lived floating labels above Pokémon entities during realtime battles. It stores move
 * announcements keyed by entity UUID and free-form event lines keyed by Pokémon UUID, and it
 * builds a stat-change summary for the local player's active Pokémon. Packet handlers call show or
 * showEvent to store an entry with an expiry tick. render, called per entity, checks those entries
 * and draws up to three centered lines. tick prunes entries that have expired or whose battle is
 * no longer realtime.
 */
package com.dorsalio.deltaclient.battle.realtime

import com.cobblemon.mod.common.api.moves.Moves
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.network.battle.realtime.RealtimeBattleEventParticipant
import com.dorsalio.deltaclient.network.battle.realtime.RealtimeMoveAnnouncementPacket
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_765
import java.util.UUID

object RealtimeMoveAnnouncementRenderer {
    /**
     * Lifetime of a move announcement in level ticks, added to the current tick in show. For
     * example, an announcement shown at tick 1000 stores 1045 and is drawn through tick 1044.
     */
    private const val DISPLAY_TICKS = 45L
    /**
     * Compared against the player's squared distance to the entity, so labels hide beyond 64 units
     * without taking a square root.
     */
    private const val MAX_DISTANCE_SQUARED = 64.0 * 64.0
    private const val LABEL_SCALE = 0.025f
    private const val LABEL_HEIGHT_PADDING = 0.75
    /**
     * ARGB with alpha 0x66 for the faint pass. The visible color needs toInt because 0xFFFFFFFF is
     * outside Int range as a literal.
     */
    private const val OCCLUDED_TEXT_COLOR = 0x66FFFFFF
    private const val VISIBLE_TEXT_COLOR = 0xFFFFFFFF.toInt()
    private const val NO_BACKGROUND = 0

    /**
     * Stores both the entity id and the UUID so render can reject an entry whose entity no longer
     * matches both.
     */
    private data class Announcement(
        val battleId: UUID,
        val sourceEntityId: Int,
        val sourceEntityUuid: UUID,
        val moveId: String,
        val expiresAtTick: Long,
    )

    /**
     * In render, a negative entityId or a null entityUuid acts as a wildcard, so the event matches
     * any entity carrying that Pokémon.
     */
    private data class WorldEvent(
        val battleId: UUID,
        val pokemonId: UUID,
        val entityId: Int,
        val entityUuid: UUID?,
        val text: class_2561,
        val color: Int,
        val expiresAtTick: Long,
    )

    /**
     * A new entry under the same key replaces the old one, so each entity holds at most one
     * announcement and each Pokémon at most one event.
     */
    private val announcements = linkedMapOf<UUID, Announcement>()
    private val worldEvents = linkedMapOf<UUID, WorldEvent>()
    /**
     * Set after the first render failure, so the error is logged only once and later failures are
     * swallowed.
     */
    private var loggedRenderFailure = false

    @JvmStatic
    fun show(packet: RealtimeMoveAnnouncementPacket) {
        // Packets for battles that are not realtime are dropped. Without a loaded level there is
        // no tick to base the expiry on.
        if (!RealtimeBattleClientState.isRealtimeBattle(packet.battleId)) return
        val level = class_310.method_1551().field_1687 ?: return
        announcements[packet.sourceEntityUuid] = Announcement(
            battleId = packet.battleId,
            sourceEntityId = packet.sourceEntityId,
            sourceEntityUuid = packet.sourceEntityUuid,
            moveId = packet.moveId,
            expiresAtTick = level.method_8510() + DISPLAY_TICKS,
        )
    }

    fun showEvent(
        battleId: UUID,
        participant: RealtimeBattleEventParticipant,
        text: class_2561,
        color: Int,
        expiresAtTick: Long,
    ) {
        if (!RealtimeBattleClientState.isRealtimeBattle(battleId)) return
        // Keyed by the Pokémon UUID rather than the entity, matching the lookup in render through
        // entity.pokemon.uuid.
        worldEvents[participant.pokemonId] = WorldEvent(
            battleId = battleId,
            pokemonId = participant.pokemonId,
            entityId = participant.entityId,
            entityUuid = participant.entityUuid,
            text = text.method_27661(),
            color = color,
            expiresAtTick = expiresAtTick,
        )
    }

    @JvmStatic
    fun render(
        entity: PokemonEntity,
        partialTicks: Float,
        matrices: class_4587,
        buffers: class_4597,
        packedLight: Int,
    ) {
        val minecraft = class_310.method_1551()
        val level = minecraft.field_1687 ?: return
        // An announcement counts only while unexpired, for the same entity id and UUID, and while
        // its battle is still realtime. Failing any check removes it at once instead of waiting
        // for tick.
        val announcement = announcements[entity.method_5667()]?.takeIf { candidate ->
            level.method_8510() < candidate.expiresAtTick &&
                entity.method_5628() == candidate.sourceEntityId &&
                entity.method_5667() == candidate.sourceEntityUuid &&
                RealtimeBattleClientState.isRealtimeBattle(candidate.battleId)
        }
        if (announcement == null) {
            announcements.remove(entity.method_5667())
        }
        // Same checks as above, except that the wildcard id and UUID described on WorldEvent skip
        // the entity match.
        val event = worldEvents[entity.pokemon.uuid]?.takeIf { candidate ->
            level.method_8510() < candidate.expiresAtTick &&
                (candidate.entityId < 0 || entity.method_5628() == candidate.entityId) &&
                (candidate.entityUuid == null || entity.method_5667() == candidate.entityUuid) &&
                RealtimeBattleClientState.isRealtimeBattle(candidate.battleId)
        }
        if (event == null) {
            worldEvents.remove(entity.pokemon.uuid)
        }
        // Computed every frame even with no stored entries, so stat stages show for as long as the
        // Pokémon is active for the local player.
        val localStats = localStatSummary(entity)
        if (announcement == null && event == null && localStats == null) return

        val player = minecraft.field_1724
        // With no player the distance defaults to Double.MAX_VALUE, which always exceeds the limit
        // and suppresses the label.
        if ((player?.method_5858(entity) ?: Double.MAX_VALUE) > MAX_DISTANCE_SQUARED) return
        if (minecraft.field_1690.field_1842 || entity.method_5767()) return

        // Any Throwable from drawing is caught so a bad label cannot abort the surrounding entity
        // render.
        try {
            renderInner(entity, announcement, event, localStats, matrices, buffers)
        } catch (failure: Throwable) {
            if (!loggedRenderFailure) {
                loggedRenderFailure = true
                DeltaClient.logger.error("Legends Z-A move announcement render failed", failure)
            }
        }
    }

    private fun renderInner(
        entity: PokemonEntity,
        announcement: Announcement?,
        event: WorldEvent?,
        localStats: class_2561?,
        matrices: class_4587,
        buffers: class_4597,
    ) {
        val minecraft = class_310.method_1551()
        val lines = mutableListOf<class_2561>()
        if (announcement != null) {
            // A known move is colored by its elemental type's hue. An unknown id falls back to the
            // raw id string in white.
            val move = Moves.getByName(announcement.moveId)
            val moveName = move?.displayName?.method_27661()?.method_54663(move.elementalType.hue)
                ?: class_2561.method_43470(announcement.moveId).method_54663(0xFFFFFF)
            lines += class_2561.method_43473()
                .method_10852(entity.pokemon.getDisplayName().method_54663(0xFFFFFF))
                .method_10852(class_2561.method_43470(" used ").method_54663(0xFFFFFF))
                .method_10852(moveName)
                .method_10852(class_2561.method_43470("!").method_54663(0xFFFFFF))
        }
        if (event != null) lines += event.text.method_27661().method_54663(event.color)
        if (localStats != null) lines += localStats
        if (lines.isEmpty()) return

        // Push and pop are paired through finally, so the matrix stack stays balanced even if a
        // draw throws.
        matrices.method_22903()
        try {
            val bounds = entity.method_5829()
            // Lifts the label LABEL_HEIGHT_PADDING above the height of the entity's bounding box.
            // It then rotates the text and scales it with a negated Y, so successive lines go
            // downward.
            matrices.method_22904(0.0, bounds.method_17940() + LABEL_HEIGHT_PADDING, 0.0)
            matrices.method_22907(minecraft.method_1561().method_24197())
            matrices.method_22905(LABEL_SCALE, -LABEL_SCALE, LABEL_SCALE)
            val matrix = matrices.method_23760().method_23761()
            val light = class_765.method_23687(15, 15)
            // Each line is centered and the lines are stacked 10 units apart. For example, a
            // 60-wide line starts at x = -30, and the third line sits at y = 20.
            lines.forEachIndexed { index, line ->
                val width = minecraft.field_1772.method_27525(line)
                val x = -width / 2f
                val y = index * 10f
                // Faint see-through pass keeps the label readable behind blocks.
                minecraft.field_1772.method_30882(
                    line,
                    x,
                    y,
                    OCCLUDED_TEXT_COLOR,
                    false,
                    matrix,
                    buffers,
                    class_327.class_6415.field_33994,
                    NO_BACKGROUND,
                    light,
                )
                // Second pass at the same position in opaque white, with the other flag value and
                // text mode, drawn over the faint pass.
                minecraft.field_1772.method_30882(
                    line,
                    x,
                    y,
                    VISIBLE_TEXT_COLOR,
                    true,
                    matrix,
                    buffers,
                    class_327.class_6415.field_33993,
                    NO_BACKGROUND,
                    light,
                )
            }
        } finally {
            matrices.method_22909()
        }
    }

    /**
     * Returns null unless several conditions hold: the local player is an actor in the current
     * client battle, that battle is realtime, this entity's Pokémon is among that actor's active
     * Pokémon, and at least one listed stat stage is nonzero.
     */
    private fun localStatSummary(entity: PokemonEntity): class_2561? {
        val minecraft = class_310.method_1551()
        val localActorId = minecraft.field_1724?.method_5667() ?: return null
        val battle = CobblemonClient.battle ?: return null
        if (!RealtimeBattleClientState.isRealtimeBattle(battle.battleId)) return null
        val localActor = battle.sides.flatMap { it.actors }.firstOrNull { it.uuid == localActorId } ?: return null
        val pokemon = localActor.activePokemon.asSequence()
            .mapNotNull { it.battlePokemon }
            .firstOrNull { it.uuid == entity.pokemon.uuid } ?: return null
        val entries = listOf(
            Stats.ATTACK to "Atk",
            Stats.DEFENCE to "Def",
            Stats.SPECIAL_ATTACK to "SpA",
            Stats.SPECIAL_DEFENCE to "SpD",
            Stats.SPEED to "Spe",
            Stats.ACCURACY to "Acc",
            Stats.EVASION to "Eva",
        ).mapNotNull { (stat, label) ->
            val value = pokemon.statChanges[stat]?.takeIf { it != 0 } ?: return@mapNotNull null
            label to value
        }
        if (entries.isEmpty()) return null

        val line = class_2561.method_43473()
        // Entries are joined by two spaces. Positive values get an explicit plus sign and green,
        // negatives red, for example "Atk +2  Spe -1".
        entries.forEachIndexed { index, (label, value) ->
            if (index > 0) {
                line.method_10852(class_2561.method_43470("  "))
            }
            line.method_10852(
                class_2561.method_43470(
                    "$label ${if (value > 0) "+" else ""}$value"
                ).method_54663(if (value > 0) 0x58D68D else 0xF05A67)
            )
        }
        return line
    }

    /**
     * Runs every tick. With no level both maps are emptied. Otherwise entries that reached their
     * expiry tick or whose battle stopped being realtime are removed, the same rules render
     * applies per entity.
     */
    @JvmStatic
    fun tick() {
        val level = class_310.method_1551().field_1687
        if (level == null) {
            clear()
            return
        }
        val now = level.method_8510()
        announcements.entries.removeIf { (_, value) -> now >= value.expiresAtTick || !RealtimeBattleClientState.isRealtimeBattle(value.battleId) }
        worldEvents.entries.removeIf { (_, value) -> now >= value.expiresAtTick || !RealtimeBattleClientState.isRealtimeBattle(value.battleId) }
    }

    /**
     * Drops every pending announcement and event. tick also calls it whenever no level is loaded.
     */
    @JvmStatic
    fun clear() {
        announcements.clear()
        worldEvents.clear()
    }
}

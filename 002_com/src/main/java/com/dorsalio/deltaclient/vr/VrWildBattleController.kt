/*
 * Lets a VR player aim the main hand at a wild Pokémon and challenge it to a singles battle. At
 * the start of each client tick, refreshTarget rebuilds the one shared target from the hand ray.
 * clear wipes the target, the world and the cooldown on join, on disconnect or when the world
 * changes. tryBattle sends a challenge only if a fresh refresh picks the same entity, lead and
 * slot it held before, and then starts a one-second cooldown that available enforces.
 * shouldOutline and prompt read the held target but recheck every condition, so a stale target is
 * never shown.
 */
package com.dorsalio.deltaclient.vr

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.CobblemonNetwork
import com.cobblemon.mod.common.battles.BattleFormat
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.item.PokeBallItem
import com.cobblemon.mod.common.net.messages.server.BattleChallengePacket
import com.dorsalio.deltaclient.fishing.FishingClientState
import java.util.UUID
import kotlin.math.asin
import kotlin.math.atan2
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.minecraft.class_1297
import net.minecraft.class_1309
import net.minecraft.class_238
import net.minecraft.class_239
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_2828
import net.minecraft.class_310
import net.minecraft.class_3959
import net.minecraft.class_746

object VrWildBattleController {
    /**
     * Margin added around each entity box for the hand ray, so a ray that passes up to 0.15 blocks
     * outside a hitbox still selects it.
     */
    private const val AIM_PADDING = 0.15
    /**
     * Snapshot of the chosen entity with the lead's UUID and party slot at the moment of
     * selection; tryBattle compares all three to detect a change.
     */
    private data class Target(val entity: PokemonEntity, val lead: UUID, val slot: Int)

    private var target: Target? = null
    /**
     * World the current target belongs to; refreshTarget and visibleTarget compare it with the
     * client's current world.
     */
    private var level: Any? = null
    /**
     * System.nanoTime deadline before which available returns false; 0 means no cooldown.
     */
    private var nextRequestAt = 0L

    fun initialize() {
        // Because this runs at the start of every client tick, the held target is at most one tick
        // old when it is drawn or used.
        ClientTickEvents.START_CLIENT_TICK.register { refreshTarget() }
        ClientPlayConnectionEvents.JOIN.register { _, _, _ -> clear() }
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> clear() }
    }

    private fun clear() {
        target = null
        level = null
        nextRequestAt = 0L
    }

    /**
     * Gate for all targeting: it needs the VR bridge to allow it, a loaded world and a live
     * player, with no Cobblemon battle running, no fishing, party or capture controller holding
     * input, no Poké Ball in either hand and the cooldown passed, plus a series of client and
     * player state checks.
     */
    private fun available(mc: class_310): Boolean {
        val player = mc.field_1724 ?: return false
        return VivecraftBridge.canTargetWildBattle() &&
            mc.field_1687 != null &&
            mc.field_1755 == null &&
            mc.method_18506() == null &&
            !mc.method_1493() &&
            !mc.field_1690.field_1842 &&
            player.method_5805() &&
            !player.method_7325() &&
            !player.method_6113() &&
            !player.method_5765() &&
            !player.method_6115() &&
            player.field_7512 == player.field_7498 &&
            CobblemonClient.battle == null &&
            player.field_7513 == null &&
            !FishingClientState.shouldBlockWorldActions() &&
            !VrFishingController.blocksWorldInput() &&
            !VrPartyController.wantsInput() &&
            VrPartyController.heldStack() == null &&
            !VrCaptureController.blocksWorldInput() &&
            player.method_6047().method_7909() !is PokeBallItem &&
            player.method_6079().method_7909() !is PokeBallItem &&
            System.nanoTime() >= nextRequestAt
    }

    /**
     * Party Pokémon in the selected slot, or null when that slot is empty; it becomes the lead
     * sent with the challenge.
     */
    private fun lead() = CobblemonClient.storage.party.get(CobblemonClient.storage.selectedSlot)

    /** True when any party slot holds a Pokémon that is neither fainted nor an egg. */
    private fun hasBattleParty() = (0..5).any { index ->
        val pokemon = CobblemonClient.storage.party.get(index)
        // Either marker, the species path or the aspect, is enough to skip a slot as an egg.
        pokemon != null &&
            !pokemon.isFainted() &&
            pokemon.species.resourceIdentifier.method_12832() != "egg" &&
            !pokemon.aspects.contains("egg")
    }

    /**
     * Recomputes the wild battle target along the main-hand ray and reports whether one was found.
     */
    @JvmStatic
    fun refreshTarget(): Boolean {
        val mc = class_310.method_1551()
        // A different world means the old target and cooldown belong to the previous world, so
        // everything is reset before the new world is stored.
        if (level != mc.field_1687) {
            clear()
            level = mc.field_1687
        }
        // Cleared first so that every early return below leaves no target, because the other
        // methods read this field and not only the result.
        target = null
        if (!available(mc)) return false
        val leadPokemon = lead() ?: return false
        if (!hasBattleParty()) return false
        val pose = VivecraftBridge.poses() ?: return false
        val player = mc.field_1724 ?: return false
        // The ray origin and direction come from the main-hand pose, not from the head.
        val entity = findTarget(player, pose.mainHandWorldPosition, pose.mainHandDirection) ?: return false
        // The slot is stored with the lead UUID, so switching slots later invalidates the target
        // even when the UUID still matches.
        target = Target(entity, leadPokemon.uuid, CobblemonClient.storage.selectedSlot)
        return true
    }

    internal fun findTarget(player: class_746, origin: class_243, direction: class_243): PokemonEntity? {
        // Rejects NaN or infinite vectors and a near-zero direction (squared length below 1e-8),
        // which cannot be normalized.
        if (!origin.isFinite() || !direction.isFinite() || direction.method_1027() < 1.0e-8) return null
        val maximum = Cobblemon.config.battleWildMaxDistance
        if (!maximum.isFinite() || maximum <= 0.0) return null
        // Full-length ray end; for example, origin (0,64,0), direction (0,0,2) and a maximum of 12
        // give (0,64,12).
        val unclipped = origin.method_1019(direction.method_1029().method_1021(maximum))
        val level = player.method_37908()
        val block = level.method_17742(class_3959(origin, unclipped, class_3959.class_3960.field_17558,
            class_3959.class_242.field_1348, player))
        // On a miss the full-length end is kept; otherwise the segment is shortened to the block
        // hit point, so entities behind a wall are never considered.
        val end = if (block.method_17783() == class_239.class_240.field_1333) unclipped else block.method_17784()
        // Candidates are living entities inside the segment's bounding box grown by one block,
        // excluding the player and entities that fail the other checks shown.
        return (level.method_8390(class_1309::class.java, class_238(origin, end).method_1014(1.0)) {
            it !== player && it.method_5805() && !it.method_7325() && it.method_5863()
        }.mapNotNull { entity ->
            val search = entity.method_5829().method_1014(AIM_PADDING)
            // An origin already inside the padded box counts as distance zero; otherwise the point
            // where the segment enters the box is used, and boxes the segment misses drop out.
            val point = if (search.method_1006(origin)) origin else search.method_992(origin, end).orElse(null)
            point?.let { entity to origin.method_1025(it) }
        }.minByOrNull { it.second }?.first as? PokemonEntity)
            ?.takeIf { eligibleTarget(player, it) && clearPath(player, origin, it.method_5829().method_1005()) }
    }

    /** Checks that the target is still valid and is the first entity on the eye line to its center. */
    internal fun eligibleTarget(player: class_746, pokemon: PokemonEntity): Boolean {
        // The eye ray runs the full configured distance, and the identity check fails whenever
        // another entity is nearer along that line.
        return liveTarget(player, pokemon) &&
            eyeTarget(player, pokemon.method_5829().method_1005(), Cobblemon.config.battleWildMaxDistance) === pokemon
    }

    private fun liveTarget(player: class_746, pokemon: PokemonEntity): Boolean {
        val world = player.method_37908()
        val r = Cobblemon.config.battleWildMaxDistance
        // Requires the same world, the world's lookup by id returning this same object, a wild,
        // unfainted Pokémon that can battle the player, and a squared distance within range
        // squared; for example, range 12 allows up to 144.
        return pokemon.method_37908() === world &&
            world.method_8469(pokemon.method_5628()) === pokemon &&
            !pokemon.method_31481() &&
            !pokemon.method_5767() &&
            pokemon.method_5805() &&
            pokemon.method_5863() &&
            pokemon.pokemon.isWild() &&
            pokemon.method_6139() == null &&
            !pokemon.pokemon.isFainted() &&
            pokemon.canBattle(player) &&
            r.isFinite() &&
            r > 0.0 &&
            player.method_5858(pokemon) <= r * r
    }

    /**
     * Returns the nearest non-spectator living entity on a ray from the player's eye toward point,
     * extended to range and cut at the first block; unlike findTarget it adds no padding.
     */
    internal fun eyeTarget(player: class_746, point: class_243, range: Double): class_1309? {
        val origin = player.method_33571()
        val delta = point.method_1020(origin)
        // A point at the eye (squared gap below 1e-8) gives no direction, so the result is null.
        if (!point.isFinite() || delta.method_1027() < 1.0e-8) return null
        val unclipped = origin.method_1019(delta.method_1029().method_1021(range))
        val level = player.method_37908()
        val block = level.method_17742(class_3959(origin, unclipped, class_3959.class_3960.field_17558,
            class_3959.class_242.field_1348, player))
        val end = if (block.method_17783() == class_239.class_240.field_1333) unclipped else block.method_17784()
        return level.method_8390(class_1309::class.java, class_238(origin, end).method_1014(1.0)) {
            it !== player && !it.method_7325()
        }.mapNotNull { entity ->
            val hit = if (entity.method_5829().method_1006(origin)) origin else entity.method_5829().method_992(origin, end).orElse(null)
            hit?.let { entity to origin.method_1025(it) }
        }.minByOrNull { it.second }?.first
    }

    /**
     * True only when the block ray from one point to the other misses; entities are not checked
     * here.
     */
    private fun clearPath(player: class_746, from: class_243, to: class_243): Boolean {
        return player.method_37908().method_17742(class_3959(from, to, class_3959.class_3960.field_17558,
            class_3959.class_242.field_1348, player)).method_17783() == class_239.class_240.field_1333
    }

    /** Revalidates the held target and sends a battle challenge for it. */
    @JvmStatic
    fun tryBattle(): Boolean {
        val selected = target ?: return false
        val mc = class_310.method_1551()
        // refreshTarget overwrites target, so the earlier selection is kept in selected for the
        // comparison below.
        if (!refreshTarget()) return false
        val current = target ?: return false
        // Any change of entity, lead or slot since the last refresh aborts the request, so the
        // player never challenges something that was not shown.
        if (current.entity !== selected.entity || current.lead != selected.lead ||
            current.slot != selected.slot) return false
        sendRequest(mc.field_1724 ?: return false, current.entity, current.lead)
        // One-second client-side cooldown between requests.
        nextRequestAt = System.nanoTime() + 1_000_000_000L
        // Dropped so the outline vanishes until a later tick selects a target again.
        target = null
        VivecraftBridge.haptic()
        return true
    }

    /** Faces the target while sending the challenge, then restores the player's own rotation. */
    internal fun sendRequest(player: class_746, pokemon: PokemonEntity, leadId: UUID) {
        // Unit vector from the player's eye to the center of the target's box.
        val aim = pokemon.method_5829().method_1005().method_1020(player.method_33571()).method_1029()
        // Aim (0,0,1) gives yaw 0 and (1,0,0) gives yaw -90; straight down (0,-1,0) gives pitch
        // 90, and the clamp keeps asin defined against rounding error.
        val yaw = Math.toDegrees(atan2(-aim.field_1352, aim.field_1350)).toFloat()
        val pitch = Math.toDegrees(asin(-aim.field_1351.coerceIn(-1.0, 1.0))).toFloat()
        // The facing packet goes out before the challenge, so the server receives the rotation
        // first.
        player.field_3944.method_52787(class_2828.class_2831(yaw, pitch, player.method_24828()))
        try {
            CobblemonNetwork.sendToServer(
                BattleChallengePacket(pokemon.method_5628(), leadId, BattleFormat.GEN_9_SINGLES))
        } finally {
            player.field_3944.method_52787(class_2828.class_2831(
                player.method_36454(), player.method_36455(), player.method_24828()))
        }
    }

    /**
     * The outline and the prompt share one check, so they appear and disappear together.
     */
    @JvmStatic
    fun shouldOutline(entity: class_1297) = visibleTarget(entity)

    @JvmStatic
    fun prompt(entity: class_1297): class_2561? = if (visibleTarget(entity)) {
        // The prompt is a translation key filled with the label of the VR binding.
        class_2561.method_43469("delta.vr.wild_battle.prompt", VivecraftBridge.wildBattleBindingLabel())
    } else null

    /** Rechecks every targeting condition before the outline or prompt is shown. */
    private fun visibleTarget(entity: class_1297): Boolean {
        val selected = target ?: return false
        val mc = class_310.method_1551()
        // Identity with the stored world plus repeated availability, slot, lead, party and
        // liveness checks catch changes made since the last refresh.
        return selected.entity === entity && level === mc.field_1687 && available(mc) &&
            selected.slot == CobblemonClient.storage.selectedSlot &&
            lead()?.uuid == selected.lead && hasBattleParty() &&
            mc.field_1724 != null && liveTarget(mc.field_1724!!, selected.entity)
    }

    /**
     * True when all three components are finite.
     */
    private fun class_243.isFinite() = field_1352.isFinite() && field_1351.isFinite() && field_1350.isFinite()
}

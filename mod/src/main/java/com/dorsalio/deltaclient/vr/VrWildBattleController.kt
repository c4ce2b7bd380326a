/*
 * Picks a wild Pokémon to challenge from the VR main-hand aim and sends the battle challenge for
 * it. refreshTarget runs every client tick and rebuilds the shared target from scratch: it runs
 * the gating checks, then findTarget's hand ray, then eligibleTarget's eye-ray check. The outline
 * source and prompt read that target and re-validate it on each call. tryBattle repeats
 * refreshTarget and sends only if the same entity, lead and slot come back, then starts a
 * one-second cooldown.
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
import com.dorsalio.deltaclient.render.DeltaOutlines
import it.unimi.dsi.fastutil.ints.IntArrayList
import java.util.UUID
import kotlin.jvm.JvmStatic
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
     * Added on every side of an entity's bounds, so a hand ray that just misses the box still
     * counts as a hit.
     */
    private const val AIM_PADDING = 0.15
    /**
     * lead and slot record the party selection when the target was chosen; tryBattle and
     * visibleTarget drop the target if either has changed since.
     */
    private data class Target(val entity: PokemonEntity, val lead: UUID, val slot: Int)
    private var target: Target? = null
    /**
     * Compared by identity with mc.field_1687; when they differ, refreshTarget clears all state
     * before doing anything else.
     */
    private var level: Any? = null
    /**
     * System.nanoTime deadline checked by available; zero means no wait.
     */
    private var nextRequestAt = 0L

    /**
     * Calls DeltaOutlines.changed only when the entity identity differs, so re-setting the same
     * entity every tick, or null over null, does not call it.
     */
    private fun setTarget(value: Target?) {
        val entityChanged = target?.entity !== value?.entity
        target = value
        if (entityChanged) DeltaOutlines.changed()
    }

    /**
     * Refreshes the target at the start of every tick and resets on join and disconnect. The
     * outline source offers only the current target's id and colours it 0xFF4040 while
     * shouldOutline holds.
     */
    fun initialize() {
        ClientTickEvents.START_CLIENT_TICK.register(ClientTickEvents.StartTick {
            refreshTarget()
        })
        ClientPlayConnectionEvents.JOIN.register(ClientPlayConnectionEvents.Join { _, _, _ -> clear() })
        ClientPlayConnectionEvents.DISCONNECT.register(ClientPlayConnectionEvents.Disconnect { _, _ -> clear() })
        DeltaOutlines.register(300, object : DeltaOutlines.Source {
            override fun candidates(out: IntArrayList) { target?.let { out.add(it.entity.method_5628()) } }
            override fun outlines(entity: class_1297): Boolean = shouldOutline(entity)
            override fun color(entity: class_1297): Int? = if (shouldOutline(entity)) 0xFF4040 else null
        })
    }

    /**
     * Resetting nextRequestAt to 0 also lifts any pending cooldown.
     */
    private fun clear() { setTarget(null); level = null; nextRequestAt = 0 }

    /**
     * Every condition must hold before targeting is attempted: no screen open, no battle, a Poké
     * Ball in neither hand, and no other VR or fishing controller claiming input. The last check
     * enforces the cooldown that tryBattle sets.
     */
    private fun available(mc: class_310): Boolean {
        val player = mc.field_1724 ?: return false
        return VivecraftBridge.canTargetWildBattle() && mc.field_1687 != null && mc.field_1755 == null &&
            mc.method_18506() == null && !mc.method_1493() && !mc.field_1690.field_1842 && player.method_5805() &&
            !player.method_7325() && !player.method_6113() && !player.method_5765() && !player.method_6115() &&
            player.field_7512 === player.field_7498 && CobblemonClient.battle == null &&
            player.field_7513 == null && !FishingClientState.shouldBlockWorldActions() &&
            !VrFishingController.blocksWorldInput() && !VrPartyController.wantsInput() &&
            VrPartyController.heldStack() == null && !VrCaptureController.blocksWorldInput() &&
            player.method_6047().method_7909() !is PokeBallItem && player.method_6079().method_7909() !is PokeBallItem &&
            System.nanoTime() >= nextRequestAt
    }

    /**
     * Party entry at the selected slot; callers treat null as no lead.
     */
    private fun lead() = CobblemonClient.storage.party.get(CobblemonClient.storage.selectedSlot)

    /**
     * True if any of the six slots holds a Pokémon that is not fainted and not an egg, checked by
     * species path and by aspect. The selected lead itself does not have to pass.
     */
    private fun hasBattleParty(): Boolean = (0..5).any { slot ->
        val pokemon = CobblemonClient.storage.party.get(slot)
        pokemon != null && !pokemon.isFainted() &&
            pokemon.species.resourceIdentifier.method_12832() != "egg" && "egg" !in pokemon.aspects
    }

    @JvmStatic
    fun refreshTarget(): Boolean {
        val mc = class_310.method_1551()
        if (level !== mc.field_1687) {
            clear()
            level = mc.field_1687
        }
        setTarget(null)
        if (!available(mc)) return false
        val selected = lead() ?: return false
        if (!hasBattleParty()) return false
        val pose = VivecraftBridge.poses() ?: return false
        val player = mc.field_1724 ?: return false
        val entity = findTarget(player, pose.mainHandWorldPosition, pose.mainHandDirection) ?: return false
        setTarget(Target(entity, selected.uuid, CobblemonClient.storage.selectedSlot))
        return true
    }

    /**
     * Rejects non-finite inputs and directions whose squared length is under 1e-8. The ray runs
     * for the wild battle max distance and is cut short at the first block hit. For example, with
     * a range of 12 and a wall 5 blocks away, only entities within the first 5 blocks are
     * considered.
     */
    internal fun findTarget(player: class_746, origin: class_243, direction: class_243): PokemonEntity? {
        if (!finite(origin) || !finite(direction) || direction.method_1027() < 1.0E-8) return null
        val range = Cobblemon.config.battleWildMaxDistance.toDouble()
        if (!range.isFinite() || range <= 0.0) return null
        val end = origin.method_1019(direction.method_1029().method_1021(range))
        val level = player.method_37908()
        val block = level.method_17742(class_3959(origin, end, class_3959.class_3960.field_17558,
            class_3959.class_242.field_1348, player))
        // A miss keeps the full-range end; a block hit moves the end to the hit point.
        val clippedEnd = if (block.method_17783() == class_239.class_240.field_1333) end else block.method_17784()
        // The nearest living entity along the ray wins; only a Pokémon there becomes the target.
        return (level.method_8390(class_1309::class.java,
            class_238(origin, clippedEnd).method_1014(1.0)) {
                it !== player && it.method_5805() && !it.method_7325() && it.method_5863()
            }
            .mapNotNull { entity ->
                val bounds = entity.method_5829().method_1014(AIM_PADDING)
                // An origin already inside the padded bounds counts as distance zero, so that
                // entity wins.
                val point = if (bounds.method_1006(origin)) origin else bounds.method_992(origin, clippedEnd).orElse(null)
                point?.let { entity to origin.method_1025(it) }
            }
            .minByOrNull { it.second }
            ?.first as? PokemonEntity)
            ?.takeIf { eligibleTarget(player, it) }
            ?.takeIf { clearPath(player, origin, it.method_5829().method_1005()) }
    }

    /**
     * The Pokémon must still be live, and a ray from the player's eye toward its centre must hit
     * this same Pokémon first, so the hand cannot select something the view is blocked from.
     */
    internal fun eligibleTarget(player: class_746, pokemon: PokemonEntity): Boolean =
        liveTarget(player, pokemon) && eyeTarget(player, pokemon.method_5829().method_1005(),
            Cobblemon.config.battleWildMaxDistance.toDouble()) === pokemon

    /**
     * The entity must still be the one registered under its id in the player's level. Distance is
     * compared squared; for example, a range of 12 gives a limit of 144.
     */
    private fun liveTarget(player: class_746, pokemon: PokemonEntity): Boolean {
        val level = player.method_37908()
        val range = Cobblemon.config.battleWildMaxDistance.toDouble()
        return pokemon.method_37908() === level &&
            level.method_8469(pokemon.method_5628()) === pokemon && !pokemon.method_31481() && !pokemon.method_5767() &&
            pokemon.method_5805() && pokemon.method_5863() && pokemon.pokemon.isWild() &&
            pokemon.method_6139() == null && !pokemon.pokemon.isFainted() &&
            pokemon.canBattle(player) && range.isFinite() && range > 0.0 &&
            player.method_5858(pokemon) <= range * range
    }

    /**
     * Same cast as findTarget but starting from the eye, with no padding and no alive check, so
     * any non-spectator entity in front blocks the view.
     */
    internal fun eyeTarget(player: class_746, point: class_243, range: Double): class_1309? {
        val origin = player.method_33571()
        val delta = point.method_1020(origin)
        if (!finite(point) || delta.method_1027() < 1.0E-8) return null
        val end = origin.method_1019(delta.method_1029().method_1021(range))
        val level = player.method_37908()
        val block = level.method_17742(class_3959(origin, end, class_3959.class_3960.field_17558,
            class_3959.class_242.field_1348, player))
        val clippedEnd = if (block.method_17783() == class_239.class_240.field_1333) end else block.method_17784()
        return level.method_8390(class_1309::class.java, class_238(origin, clippedEnd).method_1014(1.0)) {
            it !== player && !it.method_7325()
        }.mapNotNull { entity ->
            val pointOnEntity = if (entity.method_5829().method_1006(origin)) origin
                else entity.method_5829().method_992(origin, clippedEnd).orElse(null)
            pointOnEntity?.let { entity to origin.method_1025(it) }
        }.minByOrNull { it.second }?.first
    }

    /**
     * True only when the block cast between the two points misses.
     */
    private fun clearPath(player: class_746, from: class_243, to: class_243): Boolean =
        player.method_37908().method_17742(class_3959(from, to, class_3959.class_3960.field_17558,
            class_3959.class_242.field_1348, player)).method_17783() == class_239.class_240.field_1333

    @JvmStatic
    fun tryBattle(): Boolean {
        val expected = target ?: return false
        val mc = class_310.method_1551()
        if (!refreshTarget()) return false
        val current = target ?: return false
        if (current.entity !== expected.entity || current.lead != expected.lead ||
            current.slot != expected.slot) return false
        val player = mc.field_1724 ?: return false
        sendRequest(player, current.entity, current.lead)
        nextRequestAt = System.nanoTime() + 1_000_000_000L
        setTarget(null)
        VivecraftBridge.haptic()
        return true
    }

    internal fun sendRequest(player: class_746, pokemon: PokemonEntity, leadId: UUID) {
        // Face the target while sending the challenge, then restore the player's own rotation.
        val aim = pokemon.method_5829().method_1005().method_1020(player.method_33571()).method_1029()
        // For example, aim (0,0,1) gives yaw 0 and aim (-1,0,0) gives yaw 90; aim y = -1 gives
        // pitch 90.
        val yaw = Math.toDegrees(atan2(-aim.field_1352, aim.field_1350)).toFloat()
        // coerceIn keeps rounding slightly past ±1 from turning asin into NaN.
        val pitch = Math.toDegrees(asin(-aim.field_1351.coerceIn(-1.0, 1.0))).toFloat()
        player.field_3944.method_52787(class_2828.class_2831(yaw, pitch, player.method_24828()))
        // finally makes sure the packet restoring the player's own rotation is still sent if
        // sending the challenge throws.
        try {
            CobblemonNetwork.sendToServer(BattleChallengePacket(
                pokemon.method_5628(), leadId, BattleFormat.GEN_9_SINGLES))
        } finally {
            player.field_3944.method_52787(class_2828.class_2831(
                player.method_36454(), player.method_36455(), player.method_24828()))
        }
    }

    @JvmStatic fun shouldOutline(entity: class_1297): Boolean = visibleTarget(entity)

    @JvmStatic
    fun prompt(entity: class_1297): class_2561? =
        if (visibleTarget(entity)) class_2561.method_43469("delta.vr.wild_battle.prompt",
            VivecraftBridge.wildBattleBindingLabel()) else null

    /**
     * Outlines and prompts may be queried between ticks, so this re-checks the level,
     * availability, slot, lead uuid, party and liveness. It does not repeat the ray casts.
     */
    private fun visibleTarget(entity: class_1297): Boolean {
        val current = target ?: return false
        val mc = class_310.method_1551()
        if (current.entity !== entity || level !== mc.field_1687 || !available(mc) ||
            current.slot != CobblemonClient.storage.selectedSlot ||
            lead()?.uuid != current.lead || !hasBattleParty()) return false
        val player = mc.field_1724 ?: return false
        return liveTarget(player, current.entity)
    }

    /**
     * All three components must be finite.
     */
    private fun finite(v: class_243) =
        v.field_1352.isFinite() && v.field_1351.isFinite() && v.field_1350.isFinite()
}

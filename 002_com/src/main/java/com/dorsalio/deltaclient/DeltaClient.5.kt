/*
 * Converts decoded server packets into client-side state and screens; each private handler takes
 * one packet plus its ClientPlayNetworking.Context. Most handlers copy packet fields into shared
 * singletons (DeltaBattleInformationRepository, CurrencyRepository, PokedexData, quest and map
 * settings), which other parts of the client read later. Screen handlers build a screen from
 * packet data and open it through AdventureClientHooks.openUnlessModalActive, except team preview,
 * which opens unconditionally. Some handlers wrap their work in client execute calls while others
 * mutate state directly. Battle actor updates depend on order: a team packet must first create the
 * actor's list, or the later per-Pokémon update is dropped.
 */
package com.dorsalio.deltaclient

import com.cobblemon.mod.common.client.CobblemonClient
import com.dorsalio.deltaclient.battle.DeltaBattleInformationRepository
import com.dorsalio.deltaclient.battle.WeatherParticleHandler
import com.dorsalio.deltaclient.battle.realtime.RealtimeBattleClientState
import com.dorsalio.deltaclient.battle.realtime.RealtimeBattlePresentationState
import com.dorsalio.deltaclient.battle.realtime.RealtimeMoveAnnouncementRenderer
import com.dorsalio.deltaclient.battle.realtime.RealtimeMoveSummaryClientState
import com.dorsalio.deltaclient.battle.realtime.RealtimePreBattleClientState
import com.dorsalio.deltaclient.celestials.CelestialClientState
import com.dorsalio.deltaclient.cosmetic.EquippedCosmeticsRepository
import com.dorsalio.deltaclient.currency.CurrencyRepository
import com.dorsalio.deltaclient.distortion.DistortionDomeClientState
import com.dorsalio.deltaclient.gui.adventure.AdventureClientHooks
import com.dorsalio.deltaclient.gui.battle.preview.ClientBattleTeamPreview
import com.dorsalio.deltaclient.gui.battle.preview.TeamPreviewScreen
import com.dorsalio.deltaclient.gui.halloween.HalloweenCalendarScreen
import com.dorsalio.deltaclient.gui.halloween.HalloweenGymsScreen
import com.dorsalio.deltaclient.gui.halloween.HalloweenQuestScreen
import com.dorsalio.deltaclient.gui.halloween.HalloweenScreen
import com.dorsalio.deltaclient.gui.halloween.HalloweenTierPopupState
import com.dorsalio.deltaclient.gui.pokedex.ModifiedPokedexGUI
import com.dorsalio.deltaclient.gui.shop.UltraShopScreen
import com.dorsalio.deltaclient.gui.summer.SummerScreen
import com.dorsalio.deltaclient.gui.summer.SummerTierPopupState
import com.dorsalio.deltaclient.gui.trainer.TrainerCardPlayer
import com.dorsalio.deltaclient.gui.trainer.TrainerCardScreen
import com.dorsalio.deltaclient.network.PromptURLPacket
import com.dorsalio.deltaclient.network.battle.DeltaBattleActorInformationPacket
import com.dorsalio.deltaclient.network.battle.DeltaBattleActorTeamPacket
import com.dorsalio.deltaclient.network.battle.DeltaBattleInformationPacket
import com.dorsalio.deltaclient.network.battle.realtime.RealtimeBattleEventPacket
import com.dorsalio.deltaclient.network.battle.realtime.RealtimeBattleStatePacket
import com.dorsalio.deltaclient.network.battle.realtime.RealtimeMoveAnnouncementPacket
import com.dorsalio.deltaclient.network.battle.realtime.RealtimeMoveSummaryPacket
import com.dorsalio.deltaclient.network.battle.realtime.RealtimePreBattleStatePacket
import com.dorsalio.deltaclient.network.battletimer.BattleClearChoicePacket
import com.dorsalio.deltaclient.network.battletimer.BattleTimerHudPacket
import com.dorsalio.deltaclient.network.celestials.CelestialStatePacket
import com.dorsalio.deltaclient.network.celestials.DarkraiSkyPacket
import com.dorsalio.deltaclient.network.cosmetic.resolveEquippedCosmetics
import com.dorsalio.deltaclient.network.currency.CurrencyBalanceUpdatePacket
import com.dorsalio.deltaclient.network.currency.CurrencyManifestPacket
import com.dorsalio.deltaclient.network.distortion.DistortionDomePacket
import com.dorsalio.deltaclient.network.halloween.HalloweenQuestState
import com.dorsalio.deltaclient.network.halloween.HalloweenQuestSyncPacket
import com.dorsalio.deltaclient.network.halloween.HalloweenTierCompletePacket
import com.dorsalio.deltaclient.network.halloween.OpenHalloweenScreenPacket
import com.dorsalio.deltaclient.network.map.MapPortraitsPacket
import com.dorsalio.deltaclient.network.pokedex.ResearchTaskSyncPacket
import com.dorsalio.deltaclient.network.summer.OpenSummerScreenPacket
import com.dorsalio.deltaclient.network.summer.SummerQuestState
import com.dorsalio.deltaclient.network.summer.SummerQuestSyncPacket
import com.dorsalio.deltaclient.network.summer.SummerTierCompletePacket
import com.dorsalio.deltaclient.network.swarm.SwarmMapMarkerPacket
import com.dorsalio.deltaclient.network.tasks.TaskClientState
import com.dorsalio.deltaclient.network.tasks.TaskSyncPacket
import com.dorsalio.deltaclient.network.teampreview.TeamPreviewPacket
import com.dorsalio.deltaclient.network.trainer.OpenTrainerCardPacket
import com.dorsalio.deltaclient.pokedex.PokedexData
import com.dorsalio.deltaclient.trainer.TrainerCard
import com.dorsalio.deltaclient.trainer.TrainerCardRepository
import com.dorsalio.deltaclient.xaeromap.MapPortraitSettings
import com.dorsalio.deltaclient.xaeromap.SwarmMapMarkers
import java.util.concurrent.TimeUnit
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310
import net.minecraft.class_407
import net.minecraft.class_437
import net.minecraft.class_5676
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Singleton that holds the client logger and the packet handlers; the handlers are private, so
 * only code inside this object can reach them.
 */
object DeltaClient : ClientModInitializer {
    @JvmStatic
    val logger: Logger = LoggerFactory.getLogger(DeltaClient::class.java)

    /**
     * Builds a TrainerCard from the packet, caches it along with the player's resolved cosmetics,
     * and opens the card once the skin is loaded or five seconds have passed.
     */
    private fun handleOpenTrainerCard(packet: OpenTrainerCardPacket, ctx: ClientPlayNetworking.Context) {
        val card = TrainerCard(
            uuid = packet.uuid,
            name = packet.name,
            money = packet.money,
            pokedexCaught = packet.pokedexCaught,
            joinedEpochMillis = packet.joinedEpochMillis,
            playtimeSeconds = packet.playtimeSeconds,
            rank = packet.rank,
            rankLabel = packet.rankLabel,
            bio = packet.bio,
            gymBadges = packet.gymBadges,
            e4Badges = packet.e4Badges,
        )
        TrainerCardRepository.put(card)
        logger.info("[trainercard] received gymBadges=${packet.gymBadges.size} e4Badges=${packet.e4Badges.size} rankLabel='${packet.rankLabel}'")
        // Store resolved equipped cosmetics for this player
        EquippedCosmeticsRepository.playerCosmetics[packet.uuid] = resolveEquippedCosmetics(packet.cosmetics)
        // Captured before the asynchronous skin wait, so the completion callback can reach the
        // client.
        val client = ctx.client()
        // Wait for the skin to load (up to 5 seconds), then open the screen.
        TrainerCardPlayer.preloadSkin(card.uuid).orTimeout(5, TimeUnit.SECONDS).whenComplete { _, _ ->
            client.execute {
                // Checked inside the callback because up to five seconds may have passed since the
                // packet arrived, and field_1724 can be null by then.
                if (client.field_1724 == null) return@execute
                AdventureClientHooks.openUnlessModalActive(client, TrainerCardScreen(card, client.field_1755))
            }
        }
    }

    private fun handleCurrencyManifest(packet: CurrencyManifestPacket, context: ClientPlayNetworking.Context) {
        // The manifest's currency list is handed to the repository in a single call.
        CurrencyRepository.populate(packet.currencies)
    }

    /**
     * The stored balance is always updated; the open shop is told about it only when the current
     * field_1755 is an UltraShopScreen.
     */
    private fun handleCurrencyBalanceUpdate(packet: CurrencyBalanceUpdatePacket, ctx: ClientPlayNetworking.Context) {
        CurrencyRepository.balances[packet.currencyId] = packet.amount
        (ctx.client().field_1755 as? UltraShopScreen)?.updateBalance(packet.currencyId, packet.amount)
    }

    /**
     * Replaces one Pokémon in an existing team without changing its position, and silently drops
     * the update when the actor or the uuid is unknown.
     */
    private fun handleBattleActorInformation(packet: DeltaBattleActorInformationPacket, ctx: ClientPlayNetworking.Context) {
        val team = DeltaBattleInformationRepository.actors[packet.actor] ?: return
        val pokemonToUpdate = team.firstOrNull { it.uuid == packet.update.uuid } ?: return
        // Inserting at the old index pushes the old entry one slot right before it is removed. For
        // example, team [A,B,C] with update B' becomes [A,B',B,C], then [A,B',C].
        team.add(team.indexOf(pokemonToUpdate), packet.update)
        team.remove(pokemonToUpdate)
    }

    private fun handleBattleActorTeam(packet: DeltaBattleActorTeamPacket, ctx: ClientPlayNetworking.Context) {
        // Copied into a mutable list so that handleBattleActorInformation can edit it in place; a
        // new team packet replaces the whole list.
        DeltaBattleInformationRepository.actors[packet.actor] = packet.team.toMutableList()
    }

    private fun handleBattleInformation(packet: DeltaBattleInformationPacket, ctx: ClientPlayNetworking.Context) {
        // Read before the overwrite on the next line; swapping the two would make the old and new
        // ids equal and suppress every change.
        val oldWeatherId = DeltaBattleInformationRepository.battles[packet.battle]?.weather?.id
        DeltaBattleInformationRepository.battles[packet.battle] = packet.informationDTO
        val newWeather = packet.informationDTO.weather
        // Fires only when a weather is present and its id differs from the previous one. A change
        // from null to some weather triggers, the same id again does not, and clearing weather to
        // null never notifies the particle handler.
        if (newWeather != null && oldWeatherId != newWeather.id) {
            class_310.method_1551().execute {
                WeatherParticleHandler.onWeatherChanged(newWeather.id)
            }
        }
    }

    /**
     * The realtime battle handlers below only forward the packet to its state holder, each inside
     * ctx.client().execute so the state changes within that queued task.
     */
    private fun handleRealtimeBattleState(packet: RealtimeBattleStatePacket, ctx: ClientPlayNetworking.Context) {
        ctx.client().execute {
            RealtimeBattleClientState.apply(packet)
        }
    }

    private fun handleRealtimeMoveAnnouncement(packet: RealtimeMoveAnnouncementPacket, ctx: ClientPlayNetworking.Context) {
        ctx.client().execute {
            RealtimeMoveAnnouncementRenderer.show(packet)
        }
    }

    private fun handleRealtimeBattleEvent(packet: RealtimeBattleEventPacket, ctx: ClientPlayNetworking.Context) {
        ctx.client().execute {
            RealtimeBattlePresentationState.apply(packet)
        }
    }

    private fun handleRealtimeMoveSummary(packet: RealtimeMoveSummaryPacket, ctx: ClientPlayNetworking.Context) {
        ctx.client().execute {
            RealtimeMoveSummaryClientState.apply(packet)
        }
    }

    private fun handleRealtimePreBattleState(packet: RealtimePreBattleStatePacket, ctx: ClientPlayNetworking.Context) {
        ctx.client().execute {
            RealtimePreBattleClientState.apply(packet)
        }
    }

    private fun handleDistortionDome(packet: DistortionDomePacket, ctx: ClientPlayNetworking.Context) {
        ctx.client().execute {
            DistortionDomeClientState.apply(packet)
        }
    }

    /**
     * Celestial state, Darkrai sky, swarm marker and map portrait packets are applied directly,
     * without an execute wrapper.
     */
    private fun handleCelestialState(packet: CelestialStatePacket, @Suppress("UNUSED_PARAMETER") context: ClientPlayNetworking.Context) {
        CelestialClientState.apply(packet)
    }

    private fun handleDarkraiSky(packet: DarkraiSkyPacket, @Suppress("UNUSED_PARAMETER") context: ClientPlayNetworking.Context) {
        // Both celestial packet types go to CelestialClientState.apply, which is selected by
        // packet type.
        CelestialClientState.apply(packet)
    }

    private fun handleSwarmMapMarker(packet: SwarmMapMarkerPacket, @Suppress("UNUSED_PARAMETER") context: ClientPlayNetworking.Context) {
        SwarmMapMarkers.apply(packet)
    }

    private fun handleMapPortraits(packet: MapPortraitsPacket, @Suppress("UNUSED_PARAMETER") context: ClientPlayNetworking.Context) {
        // Both flags are overwritten together from the server's values, replacing any local toggle
        // choice.
        MapPortraitSettings.setPortraitsEnabled(packet.portraits)
        MapPortraitSettings.setNamesEnabled(packet.names)
    }

    // Toggle callbacks: apply the setting locally, then send the new state to the server.
    private fun onPortraitsToggled(sendToServer: () -> Unit, @Suppress("UNUSED_PARAMETER") widget: class_5676<Boolean>, enabled: Boolean) {
        MapPortraitSettings.setPortraitsEnabled(enabled)
        sendToServer()
    }

    /**
     * Same order as onPortraitsToggled: the local setting changes before the caller-supplied send;
     * the widget argument is ignored.
     */
    private fun onNamesToggled(sendToServer: () -> Unit, @Suppress("UNUSED_PARAMETER") widget: class_5676<Boolean>, enabled: Boolean) {
        MapPortraitSettings.setNamesEnabled(enabled)
        sendToServer()
    }

    private fun handleTeamPreview(packet: TeamPreviewPacket, ctx: ClientPlayNetworking.Context) {
        // Null when any other screen, or none, is showing.
        val current = ctx.client().field_1755 as? TeamPreviewScreen
        if (!packet.active) {
            // An inactive packet closes the preview only when the current screen belongs to the
            // same session, so a stale close for another session does nothing.
            if (current?.sessionId == packet.sessionId) current.serverClosed()
            return
        }
        // An active packet always replaces the current screen through method_1507 directly rather
        // than openUnlessModalActive, so no modal check applies here.
        ctx.client().method_1507(
            TeamPreviewScreen(
                ClientBattleTeamPreview(
                    sessionId = packet.sessionId,
                    selections = packet.selections,
                    team = packet.team,
                    opponent = packet.opponent,
                    deadlineEpochMillis = packet.deadlineEpochMillis,
                    opponentName = packet.opponentName,
                )
            )
        )
    }

    private fun handleBattleTimerHud(packet: BattleTimerHudPacket, @Suppress("UNUSED_PARAMETER") context: ClientPlayNetworking.Context) {
        // An inactive timer clears the deadline to null instead of keeping the old value.
        DeltaBattleInformationRepository.mustChooseByEpochMillis = if (packet.active) packet.deadlineEpochMillis else null
    }

    private fun handleBattleClearChoice(@Suppress("UNUSED_PARAMETER") packet: BattleClearChoicePacket, @Suppress("UNUSED_PARAMETER") context: ClientPlayNetworking.Context) {
        // Does nothing when CobblemonClient has no current battle.
        CobblemonClient.battle?.mustChoose = false
    }

    private fun handlePromptUrl(packet: PromptURLPacket, @Suppress("UNUSED_PARAMETER") context: ClientPlayNetworking.Context) {
        val url = packet.url
        // An empty url is ignored, so method_49623 is reached only with a non-empty string.
        if (url.isEmpty()) return
        class_407.method_49623(null, url)
    }

    private fun handleResearchTaskSync(packet: ResearchTaskSyncPacket, ctx: ClientPlayNetworking.Context) {
        // putAll merges the updates, so tasks missing from a packet keep their previous values
        // while the completed count is replaced outright.
        PokedexData.researchTasks.putAll(packet.updates)
        PokedexData.researchTasksCompleted = packet.completedCount
        // The synced flag is set once, by the first packet carrying more than one update, and
        // never cleared here. A first packet with 1 update leaves it false; a later one with 40
        // sets it true, and it stays true.
        if (!PokedexData.researchTasksSynced && packet.updates.size > 1) {
            PokedexData.researchTasksSynced = true
        }
        (ctx.client().field_1755 as? ModifiedPokedexGUI)?.refreshResearchData()
    }

    private fun handleTaskSync(packet: TaskSyncPacket, @Suppress("UNUSED_PARAMETER") context: ClientPlayNetworking.Context) {
        // The task list is passed through unchanged.
        TaskClientState.update(packet.tasks)
    }

    private fun handleSummerQuestSync(packet: SummerQuestSyncPacket, @Suppress("UNUSED_PARAMETER") context: ClientPlayNetworking.Context) {
        SummerQuestState.update(packet.highestTier, packet.tiers)
    }

    private fun handleSummerTierComplete(packet: SummerTierCompletePacket, @Suppress("UNUSED_PARAMETER") context: ClientPlayNetworking.Context) {
        // Shows the completion popup from the packet's tier, tier total, name and rewards.
        SummerTierPopupState.show(packet.tier, packet.totalTiers, packet.tierName, packet.rewards)
    }

    private fun handleOpenSummerScreen(@Suppress("UNUSED_PARAMETER") packet: OpenSummerScreenPacket, ctx: ClientPlayNetworking.Context) {
        val client = ctx.client()
        // No screen opens when field_1724 is null; otherwise the new SummerScreen receives the
        // current field_1755.
        if (client.field_1724 == null) return
        AdventureClientHooks.openUnlessModalActive(client, SummerScreen(client.field_1755))
    }

    private fun handleHalloweenQuestSync(packet: HalloweenQuestSyncPacket, @Suppress("UNUSED_PARAMETER") context: ClientPlayNetworking.Context) {
        HalloweenQuestState.update(packet.highestTier, packet.totalTiers, packet.tiers)
    }

    private fun handleHalloweenTierComplete(packet: HalloweenTierCompletePacket, @Suppress("UNUSED_PARAMETER") context: ClientPlayNetworking.Context) {
        HalloweenTierPopupState.show(packet.tier, packet.totalTiers, packet.tierName, packet.rewards)
    }

    private fun handleOpenHalloweenScreen(packet: OpenHalloweenScreenPacket, ctx: ClientPlayNetworking.Context) {
        val client = ctx.client()
        if (client.field_1724 == null) return
        // Reuses the Halloween hub if it is already showing, so the quest and gym screens return
        // to the same instance; a fresh hub is built otherwise, even for the calendar or an
        // unknown page.
        val hub = client.field_1755 as? HalloweenScreen ?: HalloweenScreen()
        val target: class_437 = when (packet.page) {
            "main" -> hub
            "quests" -> HalloweenQuestScreen(hub)
            "gyms" -> HalloweenGymsScreen(hub)
            "calendar" -> HalloweenCalendarScreen()
            else -> return
        }
        AdventureClientHooks.openUnlessModalActive(client, target)
    }

}

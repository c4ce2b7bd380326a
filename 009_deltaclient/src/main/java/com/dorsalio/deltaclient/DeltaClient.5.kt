/*
 * Receives server packets on the game client and applies each one to a client-side store. Each
 * private handler takes a decoded packet plus the ClientPlayNetworking context and writes into a
 * singleton repository or state object, such as the cosmetics, currency, battle information, map,
 * Pokedex or quest stores. Where a matching screen is already open, the handler also refreshes it
 * so the change shows at once. Some handlers run their work directly, while the realtime battle,
 * distortion dome, weather and trainer card paths queue it on the client through execute.
 * DeltaClient itself keeps no state other than the logger, so call order only matters within each
 * store.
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
import com.dorsalio.deltaclient.cosmetic.CosmeticRepository
import com.dorsalio.deltaclient.cosmetic.EquippedCosmeticsRepository
import com.dorsalio.deltaclient.currency.CurrencyRepository
import com.dorsalio.deltaclient.distortion.DistortionDomeClientState
import com.dorsalio.deltaclient.gui.adventure.AdventureClientHooks
import com.dorsalio.deltaclient.gui.battle.preview.ClientBattleTeamPreview
import com.dorsalio.deltaclient.gui.battle.preview.TeamPreviewScreen
import com.dorsalio.deltaclient.gui.cosmetic.CosmeticScreen
import com.dorsalio.deltaclient.gui.cosmetic.academy.AcademyCosmeticScreen
import com.dorsalio.deltaclient.gui.pokedex.ModifiedPokedexGUI
import com.dorsalio.deltaclient.gui.shop.UltraShopScreen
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
import com.dorsalio.deltaclient.network.cosmetic.UpdateDisabledCosmeticsPacket
import com.dorsalio.deltaclient.network.currency.CurrencyBalanceUpdatePacket
import com.dorsalio.deltaclient.network.currency.CurrencyManifestPacket
import com.dorsalio.deltaclient.network.distortion.DistortionDomePacket
import com.dorsalio.deltaclient.network.map.MapPortraitsPacket
import com.dorsalio.deltaclient.network.map.PastureMapEntityPacket
import com.dorsalio.deltaclient.network.pokedex.ResearchTaskSyncPacket
import com.dorsalio.deltaclient.network.settings.ClientSettingsPacket
import com.dorsalio.deltaclient.network.summer.SummerQuestState
import com.dorsalio.deltaclient.network.summer.SummerQuestSyncPacket
import com.dorsalio.deltaclient.network.summer.SummerTierCompletePacket
import com.dorsalio.deltaclient.network.swarm.SwarmMapMarkerPacket
import com.dorsalio.deltaclient.network.tasks.TaskClientState
import com.dorsalio.deltaclient.network.tasks.TaskSyncPacket
import com.dorsalio.deltaclient.network.teampreview.TeamPreviewPacket
import com.dorsalio.deltaclient.network.trainer.OpenTrainerCardPacket
import com.dorsalio.deltaclient.pokedex.PokedexData
import com.dorsalio.deltaclient.settings.ClientSettings
import com.dorsalio.deltaclient.trainer.TrainerCard
import com.dorsalio.deltaclient.trainer.TrainerCardRepository
import com.dorsalio.deltaclient.xaeromap.MapPortraitSettings
import com.dorsalio.deltaclient.xaeromap.PastureMapState
import com.dorsalio.deltaclient.xaeromap.SwarmMapMarkers
import java.util.concurrent.TimeUnit
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310
import net.minecraft.class_407
import net.minecraft.class_5676
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The object is the mod's client initializer, and its handlers hold no state between packets;
 * everything they learn goes into the external repositories.
 */
object DeltaClient : ClientModInitializer {

    /**
     * The one logger shared by the handlers, which use it for diagnostic lines such as the trainer
     * card receipt.
     */
    val logger: Logger = LoggerFactory.getLogger(DeltaClient::class.java)

    private fun handleUpdateDisabledCosmetics(packet: UpdateDisabledCosmeticsPacket, ctx: ClientPlayNetworking.Context) {
        // Each packet holds the whole disabled set, so the old marks are cleared first; without
        // this reset, a cosmetic re-enabled on the server would stay locked on the client.
        CosmeticRepository.resetUnpurchasedCosmeticItems()

        for (disabledCosmetic in packet.disabled)
        {
            // Ids the client repository does not know are skipped silently and do not stop the
            // rest of the list.
            val cosmetic = CosmeticRepository.get(disabledCosmetic.cosmetic) ?: continue

            // A null variant means the entry covers the whole cosmetic; otherwise only the named
            // variant is marked, and an unknown variant id is skipped.
            if (disabledCosmetic.variant == null)
            {
                CosmeticRepository.setUnpurchasedCosmetic(cosmetic, disabledCosmetic.invisible)
                continue
            }

            val variant = cosmetic.variants?.firstOrNull { it.id == disabledCosmetic.variant } ?: continue
            CosmeticRepository.setUnpurchasedCosmeticVariant(variant, disabledCosmetic.invisible)
        }

        // Only an open cosmetic or academy cosmetic screen is refreshed; for any other screen both
        // casts yield null and nothing more happens.
        val cosmeticScreen = ctx.client().field_1755 as? CosmeticScreen
        cosmeticScreen?.refreshAccess()

        val academyCosmeticScreen = ctx.client().field_1755 as? AcademyCosmeticScreen
        academyCosmeticScreen?.refreshAccess()
    }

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
        // The card is stored before the screen opens, so anything that reads the repository for
        // this uuid finds the fresh data.
        TrainerCardRepository.put(card)
        logger.info("[trainercard] received gymBadges=${packet.gymBadges.size} e4Badges=${packet.e4Badges.size} rankLabel='${packet.rankLabel}'")
        // Equipped cosmetics are resolved and cached under the card owner's uuid, so the card
        // screen can draw the owner's outfit.
        EquippedCosmeticsRepository.playerCosmetics[packet.uuid] = packet.cosmetics.resolveEquippedCosmetics()

        // The client is captured here because the completion callback runs later, possibly on
        // another thread.
        val client = ctx.client()
        // The screen opens after the skin preload ends or after 5 seconds, whichever comes first;
        // whenComplete ignores both the result and any error, so a failed or slow skin load still
        // opens the card.
        TrainerCardPlayer.preloadSkin(card.uuid)
            .orTimeout(5, TimeUnit.SECONDS)
            .whenComplete { _, _ ->
                client.execute {
                    // If field_1724 is null when the queued task runs, the card is dropped without
                    // opening a screen.
                    client.field_1724 ?: return@execute
                    // The new card screen takes the current screen as its parent, so closing the
                    // card can return to it; the hook may decline to open it while a modal is
                    // active.
                    AdventureClientHooks.openUnlessModalActive(
                        client,
                        TrainerCardScreen(card, parent = client.field_1755),
                    )
                }
            }
    }

    private fun handleCurrencyManifest(packet: CurrencyManifestPacket, context: ClientPlayNetworking.Context) {
        CurrencyRepository.populate(packet.currencies)
    }

    private fun handleCurrencyBalanceUpdate(packet: CurrencyBalanceUpdatePacket, ctx: ClientPlayNetworking.Context) {
        // The balance is stored even when no shop is open, so a shop opened later reads the
        // current amount.
        CurrencyRepository.balances[packet.currencyId] = packet.amount
        val screen = ctx.client().field_1755 as? UltraShopScreen ?: return
        screen.updateBalance(packet.currencyId, packet.amount)
    }

    private fun handleBattleActorInformation(packet: DeltaBattleActorInformationPacket, ctx: ClientPlayNetworking.Context) {
        // Replaces one Pokemon in an actor's team in place, matched by uuid, and keeps its
        // position. For [A, B, C] with an update B2 for B, the add gives [A, B2, B, C] and the
        // remove gives [A, B2, C]. An unknown actor or uuid is ignored.
        val pokemon = DeltaBattleInformationRepository.actors[packet.actor] ?: return
        val oldPokemon = pokemon.firstOrNull { it.uuid == packet.update.uuid } ?: return
        val index = pokemon.indexOf(oldPokemon)
        pokemon.add(index, packet.update)
        pokemon.remove(oldPokemon)
    }

    private fun handleBattleActorTeam(packet: DeltaBattleActorTeamPacket, ctx: ClientPlayNetworking.Context) {
        // A copy into a mutable list is needed because the actor information handler edits the
        // team in place.
        DeltaBattleInformationRepository.actors[packet.actor] = packet.team.toMutableList()
    }

    private fun handleBattleInformation(packet: DeltaBattleInformationPacket, ctx: ClientPlayNetworking.Context) {
        // The previous entry is read before it is overwritten, so the weather comparison below can
        // see the old value.
        val previous = DeltaBattleInformationRepository.battles[packet.battle]
        DeltaBattleInformationRepository.battles[packet.battle] = packet.informationDTO
        val newWeather = packet.informationDTO.weather
        // Weather particles restart only when the weather id changes; a battle with no earlier
        // entry counts as a change. A packet with no weather does not trigger the particle
        // handler.
        if (newWeather != null && previous?.weather?.id != newWeather.id) {
            class_310.method_1551().execute {
                WeatherParticleHandler.onWeatherChanged(newWeather.id)
            }
        }
    }

    private fun handleRealtimeBattleState(packet: RealtimeBattleStatePacket, ctx: ClientPlayNetworking.Context) {
        // Each realtime battle handler queues its state change with execute instead of applying it
        // in the receiving call, so every update runs in order as a client task.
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
        // Dome state is applied through the same client task queue as the realtime battle updates.
        ctx.client().execute {
            DistortionDomeClientState.apply(packet)
        }
    }

    private fun handleCelestialState(packet: CelestialStatePacket, context: ClientPlayNetworking.Context) {
        // Both celestial packet types go to the same state object, which has an apply overload for
        // each.
        CelestialClientState.apply(packet)
    }

    private fun handleDarkraiSky(packet: DarkraiSkyPacket, context: ClientPlayNetworking.Context) {
        CelestialClientState.apply(packet)
    }

    private fun handleSwarmMapMarker(packet: SwarmMapMarkerPacket, context: ClientPlayNetworking.Context) {
        SwarmMapMarkers.apply(packet)
    }

    private fun handleMapPortraits(packet: MapPortraitsPacket, context: ClientPlayNetworking.Context) {
        // Both map flags are overwritten together from one packet, so the server decides both on
        // each sync.
        MapPortraitSettings.portraitsEnabled = packet.portraits
        MapPortraitSettings.namesEnabled = packet.names
    }

    private fun handlePastureMapEntity(packet: PastureMapEntityPacket, context: ClientPlayNetworking.Context) {
        // Pasture status is keyed by entity uuid, so a later packet for the same entity replaces
        // the earlier status.
        PastureMapState.update(packet.entityUuid, packet.pastured)
    }

    private fun handleClientSettings(packet: ClientSettingsPacket, context: ClientPlayNetworking.Context) {
        ClientSettings.apply(packet.values)
    }

    // Toggle callbacks for the map option buttons; each change is pushed to the server.
    private fun handlePortraitsToggle(sendToServer: () -> Unit, button: class_5676<Boolean>, enabled: Boolean) {
        // The local flag is set before the supplied sender runs; the button argument is not read.
        MapPortraitSettings.portraitsEnabled = enabled
        sendToServer()
    }

    private fun handleNamesToggle(sendToServer: () -> Unit, button: class_5676<Boolean>, enabled: Boolean) {
        MapPortraitSettings.namesEnabled = enabled
        sendToServer()
    }

    private fun handleTeamPreview(packet: TeamPreviewPacket, ctx: ClientPlayNetworking.Context) {
        // An inactive packet closes the preview only when an open preview has the same session id.
        // With session 7 open, an inactive packet for session 8 is ignored. Any active packet
        // replaces whatever screen is open.
        val current = ctx.client().field_1755 as? TeamPreviewScreen
        if (!packet.active) {
            if (current?.sessionId == packet.sessionId) current.serverClosed()
            return
        }
        ctx.client().method_1507(
            TeamPreviewScreen(
                ClientBattleTeamPreview(
                    sessionId = packet.sessionId,
                    style = packet.selections,
                    team = packet.team,
                    opponent = packet.opponent,
                    deadlineEpochMillis = packet.deadlineEpochMillis,
                    opponentName = packet.opponentName,
                ),
            ),
        )
    }

    private fun handleBattleTimerHud(packet: BattleTimerHudPacket, context: ClientPlayNetworking.Context) {
        // An inactive timer clears the deadline to null instead of keeping a stale one.
        DeltaBattleInformationRepository.mustChooseByEpochMillis =
            if (packet.active) packet.deadlineEpochMillis else null
    }

    private fun handleBattleClearChoice(packet: BattleClearChoicePacket, context: ClientPlayNetworking.Context) {
        val battle = CobblemonClient.battle
        // With no active Cobblemon battle, the safe call leaves everything unchanged.
        battle?.mustChoose = false
    }

    private fun handlePromptUrl(packet: PromptURLPacket, context: ClientPlayNetworking.Context) {
        val url = packet.url
        // An empty url is dropped; otherwise a link confirmation screen opens with a null parent.
        if (url.isNotEmpty()) {
            class_407.method_49623(null, url)
        }
    }

    private fun handleResearchTaskSync(packet: ResearchTaskSyncPacket, ctx: ClientPlayNetworking.Context) {
        // Updates merge into the existing map by key, so a partial packet changes only the tasks
        // it names, while the completed count is replaced outright.
        PokedexData.researchTasks.putAll(packet.updates)
        PokedexData.researchTasksCompleted = packet.completedCount
        
        // Mark as synced once an update carries more than one task
        if (!PokedexData.researchTasksSynced && packet.updates.size > 1) {
            // The synced flag only ever becomes true here and is never cleared by this handler. A
            // packet with one task or none leaves it as it was.
            PokedexData.researchTasksSynced = true
        }

        val screen = ctx.client().field_1755
        // An open Pokedex screen is refreshed from the merged data right away; other screens read
        // it when they next open.
        if (screen is ModifiedPokedexGUI) {
            screen.refreshResearchData()
        }
    }

    private fun handleTaskSync(packet: TaskSyncPacket, context: ClientPlayNetworking.Context) {
        // The whole task list from the packet is handed to the task state in one call.
        TaskClientState.update(packet.tasks)
    }

    private fun handleSummerQuestSync(packet: SummerQuestSyncPacket, context: ClientPlayNetworking.Context) {
        // The highest tier and the tier list arrive together and are stored in one call.
        SummerQuestState.update(packet.highestTier, packet.tiers)
    }

    private fun handleSummerTierComplete(packet: SummerTierCompletePacket, context: ClientPlayNetworking.Context) {
        // Tier completion only queues a popup with the packet's tier, total, name and rewards; the
        // quest state is left unchanged.
        SummerTierPopupState.show(packet.tier, packet.totalTiers, packet.tierName, packet.rewards)
    }
}

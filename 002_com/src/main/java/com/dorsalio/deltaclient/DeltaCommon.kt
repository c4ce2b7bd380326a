/*
 * Sets up the mod's networking when the game starts. onInitialize loads the client config and, if
 * the academy flag is set, initializes academy items and bag content. It then initializes VR party
 * networking and, on the client only, registers a codec for each custom play-phase payload listed
 * here, either in playS2C (sent by the server to the client) or in playC2S (sent by the client to
 * the server). These registrations are made during mod initialization so they exist before any of
 * these payloads is sent or received. replaceCobblemonPackets is a separate entry point: it swaps
 * what is registered under one server-sent ID for Delta's decoder and handler, removing and
 * unregistering the existing entries before installing its own.
 */
package com.dorsalio.deltaclient

import com.cobblemon.mod.common.client.net.pokemon.update.PokemonUpdatePacketHandler
import com.cobblemon.mod.common.net.PacketRegisterInfo
import com.cobblemon.mod.fabric.net.FabricPacketInfo
import com.dorsalio.deltaclient.academy.items.AcademyItems
import com.dorsalio.deltaclient.academy.pokebag.AcademyBagContent
import com.dorsalio.deltaclient.mixin.PayloadTypeRegistryImplAccessor
import com.dorsalio.deltaclient.network.DeltaAddEvolutionPacket
import com.dorsalio.deltaclient.network.PromptURLPacket
import com.dorsalio.deltaclient.network.adventure.AdventureActionPacket
import com.dorsalio.deltaclient.network.adventure.AdventureEventPacket
import com.dorsalio.deltaclient.network.adventure.AdventureHudStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureRoulettePacket
import com.dorsalio.deltaclient.network.arrow.ArrowBedrockModelPayload
import com.dorsalio.deltaclient.network.battle.DeltaBattleActorInformationPacket
import com.dorsalio.deltaclient.network.battle.DeltaBattleActorTeamPacket
import com.dorsalio.deltaclient.network.battle.DeltaBattleInformationPacket
import com.dorsalio.deltaclient.network.battle.TeraVisualStatePacket
import com.dorsalio.deltaclient.network.battle.realtime.RealtimeBattleActionPacket
import com.dorsalio.deltaclient.network.battle.realtime.RealtimeBattleEventPacket
import com.dorsalio.deltaclient.network.battle.realtime.RealtimeBattleStatePacket
import com.dorsalio.deltaclient.network.battle.realtime.RealtimeMoveAnnouncementPacket
import com.dorsalio.deltaclient.network.battle.realtime.RealtimeMoveSummaryPacket
import com.dorsalio.deltaclient.network.battle.realtime.RealtimePreBattleActionPacket
import com.dorsalio.deltaclient.network.battle.realtime.RealtimePreBattleStatePacket
import com.dorsalio.deltaclient.network.battletimer.BattleClearChoicePacket
import com.dorsalio.deltaclient.network.battletimer.BattleTimerHudPacket
import com.dorsalio.deltaclient.network.celestials.CelestialStatePacket
import com.dorsalio.deltaclient.network.celestials.DarkraiSkyPacket
import com.dorsalio.deltaclient.network.cosmetic.ClientboundEquippedCosmeticsUpdatePacket
import com.dorsalio.deltaclient.network.cosmetic.CloakUpdatePacket
import com.dorsalio.deltaclient.network.cosmetic.CosmeticManifestPacket
import com.dorsalio.deltaclient.network.cosmetic.OpenCosmeticScreenPacket
import com.dorsalio.deltaclient.network.cosmetic.PurchaseCosmeticPacket
import com.dorsalio.deltaclient.network.cosmetic.RequestCosmeticScreenPacket
import com.dorsalio.deltaclient.network.cosmetic.ServerboundEquippedCosmeticsUpdatePacket
import com.dorsalio.deltaclient.network.cosmetic.UpdateDisabledCosmeticsPacket
import com.dorsalio.deltaclient.network.currency.CurrencyBalanceUpdatePacket
import com.dorsalio.deltaclient.network.currency.CurrencyManifestPacket
import com.dorsalio.deltaclient.network.dialogue.DialogueAdvancePacket
import com.dorsalio.deltaclient.network.dialogue.DialogueStatePacket
import com.dorsalio.deltaclient.network.disguise.DisguiseAnimationPacket
import com.dorsalio.deltaclient.network.disguise.DisguiseCryPacket
import com.dorsalio.deltaclient.network.disguise.DisguiseUpdatePacket
import com.dorsalio.deltaclient.network.distortion.DistortionDomePacket
import com.dorsalio.deltaclient.network.dungeonhud.DungeonBossBarPacket
import com.dorsalio.deltaclient.network.dungeonhud.DungeonEventPacket
import com.dorsalio.deltaclient.network.dungeonhud.DungeonHudStatePacket
import com.dorsalio.deltaclient.network.dungeonhud.DungeonInteractHintPacket
import com.dorsalio.deltaclient.network.dungeonhud.DungeonShiftOverlayPacket
import com.dorsalio.deltaclient.network.dungeonhud.DungeonSporesPacket
import com.dorsalio.deltaclient.network.dungeonhud.DungeonToastPacket
import com.dorsalio.deltaclient.network.dungeonhud.DungeonVsPacket
import com.dorsalio.deltaclient.network.entralinkfactions.EntralinkQuestStatePacket
import com.dorsalio.deltaclient.network.entralinkfactions.EntralinkWorldDisplayPacket
import com.dorsalio.deltaclient.network.entralinkfactions.FusionLabHudPacket
import com.dorsalio.deltaclient.network.entralinkfactions.FusionLabHudV2Packet
import com.dorsalio.deltaclient.network.entralinkfactions.FusionLabTargetsPacket
import com.dorsalio.deltaclient.network.entralinkfactions.FusionMenuActionPacket
import com.dorsalio.deltaclient.network.entralinkfactions.FusionMenuPricingPacket
import com.dorsalio.deltaclient.network.entralinkfactions.FusionMenuStatePacket
import com.dorsalio.deltaclient.network.entralinkfactions.FusionMenuStateV2Packet
import com.dorsalio.deltaclient.network.entralinkfactions.NpcQuestHoverPacket
import com.dorsalio.deltaclient.network.fishing.FishingResultPacket
import com.dorsalio.deltaclient.network.fishing.FishingStartPacket
import com.dorsalio.deltaclient.network.fishing.FishingStopPacket
import com.dorsalio.deltaclient.network.gts.GtsActionPacket
import com.dorsalio.deltaclient.network.gts.GtsPcStatePacket
import com.dorsalio.deltaclient.network.gts.GtsStatePacket
import com.dorsalio.deltaclient.network.gyms.GymQueueJoinedPacket
import com.dorsalio.deltaclient.network.gyms.OpenGymBanlistScreenPacket
import com.dorsalio.deltaclient.network.halloween.HalloweenQuestSyncPacket
import com.dorsalio.deltaclient.network.halloween.HalloweenTierCompletePacket
import com.dorsalio.deltaclient.network.halloween.OpenHalloweenScreenPacket
import com.dorsalio.deltaclient.network.handshake.HandshakePacket
import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import com.dorsalio.deltaclient.network.handshake.RequestHandshakePacket
import com.dorsalio.deltaclient.network.hordeterrain.HordeTerrainPacket
import com.dorsalio.deltaclient.network.items.AnimationFlagUpdatePacket
import com.dorsalio.deltaclient.network.items.ItemManifestPacket
import com.dorsalio.deltaclient.network.lakeguardian.LakeGuardianRitualCompletePacket
import com.dorsalio.deltaclient.network.lakeguardian.LakeGuardianRitualPacket
import com.dorsalio.deltaclient.network.map.MapPortraitsPacket
import com.dorsalio.deltaclient.network.map.SetMapPortraitsPacket
import com.dorsalio.deltaclient.network.music.MusicPlayPacket
import com.dorsalio.deltaclient.network.music.MusicStopPacket
import com.dorsalio.deltaclient.network.music.OpenStereoScreenPacket
import com.dorsalio.deltaclient.network.music.StereoPlayPacket
import com.dorsalio.deltaclient.network.music.StereoStopPacket
import com.dorsalio.deltaclient.network.nest.NestHudStatePacket
import com.dorsalio.deltaclient.network.palkia.CyrusCutsceneCancelPacket
import com.dorsalio.deltaclient.network.palkia.CyrusCutsceneFinishedPacket
import com.dorsalio.deltaclient.network.palkia.CyrusCutscenePacket
import com.dorsalio.deltaclient.network.palkia.CyrusCutsceneStartedPacket
import com.dorsalio.deltaclient.network.palkia.DarkraiDefeatCutscenePacket
import com.dorsalio.deltaclient.network.palkia.DarkraiEntranceCutscenePacket
import com.dorsalio.deltaclient.network.palkia.DialgaTimeReversalPacket
import com.dorsalio.deltaclient.network.palkia.PalkiaCutsceneCancelPacket
import com.dorsalio.deltaclient.network.palkia.PalkiaCutscenePacket
import com.dorsalio.deltaclient.network.palkia.PalkiaCutsceneStartedPacket
import com.dorsalio.deltaclient.network.palkia.SpaceTimeCaptureCutsceneCancelPacket
import com.dorsalio.deltaclient.network.palkia.SpaceTimeCaptureCutsceneGoPacket
import com.dorsalio.deltaclient.network.palkia.SpaceTimeCaptureCutscenePacket
import com.dorsalio.deltaclient.network.palkia.SpaceTimeCaptureCutsceneStartedPacket
import com.dorsalio.deltaclient.network.palkia.SpaceTimeGuardianFlyawayPacket
import com.dorsalio.deltaclient.network.palkia.SpearPillarPortalCutscenePacket
import com.dorsalio.deltaclient.network.palkia.SpearPillarPortalCutsceneV2Packet
import com.dorsalio.deltaclient.network.pokedex.EggGroupDataPacket
import com.dorsalio.deltaclient.network.pokedex.EvolutionDataPacket
import com.dorsalio.deltaclient.network.pokedex.ImplementedDataPacket
import com.dorsalio.deltaclient.network.pokedex.LocationDataPacket
import com.dorsalio.deltaclient.network.pokedex.ResearchSyncRequestPacket
import com.dorsalio.deltaclient.network.pokedex.ResearchTaskSyncPacket
import com.dorsalio.deltaclient.network.pokedex.TutorLearnsetDataPacket
import com.dorsalio.deltaclient.network.pokegames.PokeGamesActionPacket
import com.dorsalio.deltaclient.network.pokegames.PokeGamesMenuStatePacket
import com.dorsalio.deltaclient.network.radar.OpenPokeRadarScreenPacket
import com.dorsalio.deltaclient.network.radar.RequestRadarDataPacket
import com.dorsalio.deltaclient.network.radar.SetSpawnTrackingPacket
import com.dorsalio.deltaclient.network.raid.RaidEventPacket
import com.dorsalio.deltaclient.network.raid.RaidHudStatePacket
import com.dorsalio.deltaclient.network.raid.RaidShieldStatePacket
import com.dorsalio.deltaclient.network.ranked.ClaimRankedRewardsPacket
import com.dorsalio.deltaclient.network.ranked.InQueueUpdatePacket
import com.dorsalio.deltaclient.network.ranked.OpenRankedScreenPacket
import com.dorsalio.deltaclient.network.ranked.RankedClaimResultPacket
import com.dorsalio.deltaclient.network.ranked.RankedLadderPacket
import com.dorsalio.deltaclient.network.ranked.RequestRankedLadderPacket
import com.dorsalio.deltaclient.network.relicpuzzle.RelicEventPacket
import com.dorsalio.deltaclient.network.relicpuzzle.RelicHudStatePacket
import com.dorsalio.deltaclient.network.screenshake.ScreenShakePayload
import com.dorsalio.deltaclient.network.shinyodds.RadiantOddsPacket
import com.dorsalio.deltaclient.network.shinyodds.ShinyOddsPacket
import com.dorsalio.deltaclient.network.shop.UltraShopActionPacket
import com.dorsalio.deltaclient.network.shop.UltraShopStatePacket
import com.dorsalio.deltaclient.network.shop.UltraShopStateV2Packet
import com.dorsalio.deltaclient.network.shop.UltraShopStateV3Packet
import com.dorsalio.deltaclient.network.skinoverlay.SkinOverlaySyncPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashOpenPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashPickPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashQuitPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashResultPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashRoundPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashStartPacket
import com.dorsalio.deltaclient.network.spawninfo.SpawnInfoPacket
import com.dorsalio.deltaclient.network.summer.OpenSummerScreenPacket
import com.dorsalio.deltaclient.network.summer.SummerQuestSyncPacket
import com.dorsalio.deltaclient.network.summer.SummerTierCompletePacket
import com.dorsalio.deltaclient.network.swarm.SwarmMapMarkerPacket
import com.dorsalio.deltaclient.network.tasks.TaskSyncPacket
import com.dorsalio.deltaclient.network.teampreview.TeamPreviewPacket
import com.dorsalio.deltaclient.network.teampreview.TeamPreviewSelectionPacket
import com.dorsalio.deltaclient.network.tournament.OpenTournamentScreenPacket
import com.dorsalio.deltaclient.network.tournament.TournamentActionPacket
import com.dorsalio.deltaclient.network.tournament.TournamentStatePacket
import com.dorsalio.deltaclient.network.trainer.OpenTrainerCardPacket
import com.dorsalio.deltaclient.network.trainer.UpdateTrainerBioPacket
import com.dorsalio.deltaclient.network.transform.TransformAvailabilityPacket
import com.dorsalio.deltaclient.network.transform.TransformRequestPacket
import com.dorsalio.deltaclient.network.tutorial.TutorialIntroCancelPacket
import com.dorsalio.deltaclient.network.tutorial.TutorialIntroFinishedPacket
import com.dorsalio.deltaclient.network.tutorial.TutorialIntroGoPacket
import com.dorsalio.deltaclient.network.tutorial.TutorialIntroPacket
import com.dorsalio.deltaclient.network.tutorial.TutorialIntroStartedPacket
import com.dorsalio.deltaclient.network.tutorial.TutorialMenuActionPacket
import com.dorsalio.deltaclient.network.tutorial.TutorialMenuPacket
import com.dorsalio.deltaclient.network.usagestats.OpenUsageStatsScreenPacket
import com.dorsalio.deltaclient.network.usagestats.RequestUsageStatsDetailPacket
import com.dorsalio.deltaclient.network.usagestats.RequestUsageStatsPagePacket
import com.dorsalio.deltaclient.network.usagestats.UsageStatsDetailPacket
import com.dorsalio.deltaclient.network.usagestats.UsageStatsPagePacket
import com.dorsalio.deltaclient.network.voltorbflip.VoltorbFlipActionPacket
import com.dorsalio.deltaclient.network.voltorbflip.VoltorbFlipEventPacket
import com.dorsalio.deltaclient.network.voltorbflip.VoltorbFlipStatePacket
import com.dorsalio.deltaclient.network.wiki.OpenWikiScreenPacket
import com.dorsalio.deltaclient.network.wiki.RequestWikiPagePacket
import com.dorsalio.deltaclient.network.wiki.RequestWikiSearchIndexPacket
import com.dorsalio.deltaclient.network.wiki.WikiActionPacket
import com.dorsalio.deltaclient.network.wiki.WikiPagePacket
import com.dorsalio.deltaclient.network.wiki.WikiRegistryPacket
import com.dorsalio.deltaclient.network.wiki.WikiSearchIndexPacket
import com.dorsalio.deltaclient.network.wish.WishCinematicCompletePacket
import com.dorsalio.deltaclient.network.wish.WishCinematicPacket
import com.dorsalio.deltaclient.vr.network.VrPartyNetworking

import net.fabricmc.api.EnvType
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import net.minecraft.class_9142

/**
 * As a ModInitializer, DeltaCommon's onInitialize is the hook Fabric calls for main entrypoints,
 * which run on both the physical client and a dedicated server. That is why onInitialize checks
 * the environment before registering payloads.
 */
object DeltaCommon : ModInitializer {
    /**
     * The order is config first, then content that depends on config, then side-independent
     * networking, and finally the client-only payload registrations. Anything placed after the
     * environment check never runs on a dedicated server.
     */
    override fun onInitialize() {
        // The config has to be loaded before DeltaClientConfig.data is read on the next line.
        // Otherwise isAcademy would be read before load has filled it in.
        DeltaClientConfig.load()
        // isAcademy is read once, at startup. If it is false, neither academy init call runs in
        // this session, and changing the flag afterwards has no effect until onInitialize runs
        // again.
        if (DeltaClientConfig.data.isAcademy) {
            AcademyItems.init()
            AcademyBagContent.init()
        }
        // VrPartyNetworking.init sits before the environment check, so it runs on both the client
        // and the dedicated server. Moving it below the return would skip it on servers.
        VrPartyNetworking.init()
        // Payload types are only registered on the client.
        if (FabricLoader.getInstance().environmentType != EnvType.CLIENT) return
        // Each call binds a payload's ID to its CODEC, which writes the payload's fields to the
        // buffer when sending and reads them back when receiving. Fabric rejects a second
        // registration of the same ID in the same direction, so each ID may appear only once per
        // registry.
        PayloadTypeRegistry.playS2C().register(TeraVisualStatePacket.ID, TeraVisualStatePacket.CODEC)
        // The transform payloads go both ways: availability is registered server-to-client here,
        // and TransformRequestPacket on the next line is registered client-to-server, so each can
        // only travel in that direction.
        PayloadTypeRegistry.playS2C().register(TransformAvailabilityPacket.ID, TransformAvailabilityPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(TransformRequestPacket.ID, TransformRequestPacket.CODEC)
        // The cosmetic payloads registered from here down to UpdateDisabledCosmeticsPacket are all
        // server-to-client. The client's replies (equipped update, screen request, purchase) are
        // registered in the playC2S block further down.
        PayloadTypeRegistry.playS2C().register(CloakUpdatePacket.ID, CloakUpdatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(CosmeticManifestPacket.ID, CosmeticManifestPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(ClientboundEquippedCosmeticsUpdatePacket.ID, ClientboundEquippedCosmeticsUpdatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(PromptURLPacket.ID, PromptURLPacket.CODEC)
        // ResearchTaskSyncPacket is server-bound to the client. Its counterpart from the client,
        // ResearchSyncRequestPacket, is registered in the playC2S block.
        PayloadTypeRegistry.playS2C().register(ResearchTaskSyncPacket.ID, ResearchTaskSyncPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenCosmeticScreenPacket.ID, OpenCosmeticScreenPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(UpdateDisabledCosmeticsPacket.ID, UpdateDisabledCosmeticsPacket.CODEC)
        // The currency balance and manifest payloads are only registered server-to-client. The
        // client can receive them, but no client-to-server currency payload is registered here.
        PayloadTypeRegistry.playS2C().register(CurrencyBalanceUpdatePacket.ID, CurrencyBalanceUpdatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(CurrencyManifestPacket.ID, CurrencyManifestPacket.CODEC)
        // The pokedex data payloads (evolution, location, egg group, tutor learnset, implemented)
        // are all registered server-to-client only. Of the pokedex group, only
        // ResearchSyncRequestPacket can be sent by the client.
        PayloadTypeRegistry.playS2C().register(EvolutionDataPacket.ID, EvolutionDataPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(LocationDataPacket.ID, LocationDataPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(EggGroupDataPacket.ID, EggGroupDataPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(TutorLearnsetDataPacket.ID, TutorLearnsetDataPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(ImplementedDataPacket.ID, ImplementedDataPacket.CODEC)
        // Both handshake payloads registered here come from the server: the request and the
        // response. HandshakePacket, which the client sends, is registered separately in the
        // playC2S block.
        PayloadTypeRegistry.playS2C().register(HandshakeResponsePacket.ID, HandshakeResponsePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RequestHandshakePacket.ID, RequestHandshakePacket.CODEC)
        // Fishing start and stop are sent by the server. FishingResultPacket, the one the client
        // sends back, is registered client-to-server further down.
        PayloadTypeRegistry.playS2C().register(FishingStartPacket.ID, FishingStartPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(FishingStopPacket.ID, FishingStopPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(ItemManifestPacket.ID, ItemManifestPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(AnimationFlagUpdatePacket.ID, AnimationFlagUpdatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenTrainerCardPacket.ID, OpenTrainerCardPacket.CODEC)
        // SpawnInfoPacket and the two odds payloads are server-to-client. The radar screen opener
        // follows, and its client-side requests, RequestRadarDataPacket and
        // SetSpawnTrackingPacket, are registered in the playC2S block.
        PayloadTypeRegistry.playS2C().register(SpawnInfoPacket.ID, SpawnInfoPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(ShinyOddsPacket.ID, ShinyOddsPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RadiantOddsPacket.ID, RadiantOddsPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenPokeRadarScreenPacket.ID, OpenPokeRadarScreenPacket.CODEC)
        // The wiki screen opener here, and the page, registry and search-index payloads below, are
        // server-to-client. The page and search-index requests and WikiActionPacket are registered
        // client-to-server.
        PayloadTypeRegistry.playS2C().register(OpenWikiScreenPacket.ID, OpenWikiScreenPacket.CODEC)
        // The two gym payloads are only registered server-to-client. No client-to-server gym
        // payload is registered in this file.
        PayloadTypeRegistry.playS2C().register(GymQueueJoinedPacket.ID, GymQueueJoinedPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenGymBanlistScreenPacket.ID, OpenGymBanlistScreenPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(WikiPagePacket.ID, WikiPagePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(WikiRegistryPacket.ID, WikiRegistryPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(WikiSearchIndexPacket.ID, WikiSearchIndexPacket.CODEC)
        // The ranked screen, queue, claim-result and ladder payloads are server-to-client.
        // ClaimRankedRewardsPacket and RequestRankedLadderPacket are their client-to-server
        // partners.
        PayloadTypeRegistry.playS2C().register(OpenRankedScreenPacket.ID, OpenRankedScreenPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(InQueueUpdatePacket.ID, InQueueUpdatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RankedClaimResultPacket.ID, RankedClaimResultPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RankedLadderPacket.ID, RankedLadderPacket.CODEC)
        // The usage-stats screen, page and detail payloads come from the server. The matching page
        // and detail requests are registered client-to-server.
        PayloadTypeRegistry.playS2C().register(OpenUsageStatsScreenPacket.ID, OpenUsageStatsScreenPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(UsageStatsPagePacket.ID, UsageStatsPagePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(UsageStatsDetailPacket.ID, UsageStatsDetailPacket.CODEC)
        // These two types are registered like the rest, through their own ID and CODEC members.
        // Only the names use "Payload" rather than "Packet".
        PayloadTypeRegistry.playS2C().register(ArrowBedrockModelPayload.ID, ArrowBedrockModelPayload.CODEC)
        PayloadTypeRegistry.playS2C().register(ScreenShakePayload.ID, ScreenShakePayload.CODEC)
        // The eight dungeon HUD payloads, down to DungeonInteractHintPacket, are all
        // server-to-client. None of them has a client-to-server partner registered here.
        PayloadTypeRegistry.playS2C().register(DungeonHudStatePacket.ID, DungeonHudStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DungeonEventPacket.ID, DungeonEventPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DungeonShiftOverlayPacket.ID, DungeonShiftOverlayPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DungeonBossBarPacket.ID, DungeonBossBarPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DungeonVsPacket.ID, DungeonVsPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DungeonSporesPacket.ID, DungeonSporesPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DungeonToastPacket.ID, DungeonToastPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DungeonInteractHintPacket.ID, DungeonInteractHintPacket.CODEC)
        // The raid shield, HUD and event payloads are server-to-client only.
        PayloadTypeRegistry.playS2C().register(RaidShieldStatePacket.ID, RaidShieldStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RaidHudStatePacket.ID, RaidHudStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RaidEventPacket.ID, RaidEventPacket.CODEC)
        // FusionLabHudPacket and FusionLabHudV2Packet are both registered, each through its own ID
        // and CODEC. The client can therefore decode whichever of the two the server sends.
        PayloadTypeRegistry.playS2C().register(FusionLabHudPacket.ID, FusionLabHudPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(FusionLabHudV2Packet.ID, FusionLabHudV2Packet.CODEC)
        PayloadTypeRegistry.playS2C().register(FusionLabTargetsPacket.ID, FusionLabTargetsPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(NestHudStatePacket.ID, NestHudStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RelicHudStatePacket.ID, RelicHudStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RelicEventPacket.ID, RelicEventPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(HordeTerrainPacket.ID, HordeTerrainPacket.CODEC)
        // The battle timer HUD and clear-choice payloads are server-to-client only.
        PayloadTypeRegistry.playS2C().register(BattleTimerHudPacket.ID, BattleTimerHudPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(BattleClearChoicePacket.ID, BattleClearChoicePacket.CODEC)
        // The realtime battle state, event, announcement, summary and pre-battle state payloads
        // come from the server. RealtimeBattleActionPacket and RealtimePreBattleActionPacket are
        // registered client-to-server.
        PayloadTypeRegistry.playS2C().register(RealtimeBattleStatePacket.ID, RealtimeBattleStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RealtimeBattleEventPacket.ID, RealtimeBattleEventPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RealtimeMoveAnnouncementPacket.ID, RealtimeMoveAnnouncementPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RealtimeMoveSummaryPacket.ID, RealtimeMoveSummaryPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RealtimePreBattleStatePacket.ID, RealtimePreBattleStatePacket.CODEC)
        // The disguise update and animation payloads come from the server. DisguiseCryPacket is
        // the only disguise payload the client can send.
        PayloadTypeRegistry.playS2C().register(DisguiseUpdatePacket.ID, DisguiseUpdatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DisguiseAnimationPacket.ID, DisguiseAnimationPacket.CODEC)
        // DialogueStatePacket comes from the server. DialogueAdvancePacket is the client-to-server
        // payload of the dialogue pair.
        PayloadTypeRegistry.playS2C().register(DialogueStatePacket.ID, DialogueStatePacket.CODEC)
        // Music play and stop, and the stereo screen opener, are server-to-client. The stereo play
        // and stop payloads the client sends are registered client-to-server.
        PayloadTypeRegistry.playS2C().register(MusicPlayPacket.ID, MusicPlayPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(MusicStopPacket.ID, MusicStopPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenStereoScreenPacket.ID, OpenStereoScreenPacket.CODEC)
        // WishCinematicPacket is sent by the server. WishCinematicCompletePacket, registered
        // client-to-server, is the client's reply.
        PayloadTypeRegistry.playS2C().register(WishCinematicPacket.ID, WishCinematicPacket.CODEC)
        // LakeGuardianRitualPacket comes from the server. Its completion payload is registered
        // client-to-server.
        PayloadTypeRegistry.playS2C().register(LakeGuardianRitualPacket.ID, LakeGuardianRitualPacket.CODEC)
        // The Cyrus cutscene and its cancel payload come from the server. The started and finished
        // payloads are registered client-to-server.
        PayloadTypeRegistry.playS2C().register(CyrusCutscenePacket.ID, CyrusCutscenePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(CyrusCutsceneCancelPacket.ID, CyrusCutsceneCancelPacket.CODEC)
        // The Palkia cutscene payload and its cancel (registered a few lines below) come from the
        // server. PalkiaCutsceneStartedPacket goes the other way.
        PayloadTypeRegistry.playS2C().register(PalkiaCutscenePacket.ID, PalkiaCutscenePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DarkraiEntranceCutscenePacket.ID, DarkraiEntranceCutscenePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DarkraiDefeatCutscenePacket.ID, DarkraiDefeatCutscenePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(PalkiaCutsceneCancelPacket.ID, PalkiaCutsceneCancelPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(SpearPillarPortalCutscenePacket.ID, SpearPillarPortalCutscenePacket.CODEC)
        // The Spear Pillar portal cutscene is registered in two forms, each with its own ID and
        // CODEC. Either can be received.
        PayloadTypeRegistry.playS2C().register(SpearPillarPortalCutsceneV2Packet.ID, SpearPillarPortalCutsceneV2Packet.CODEC)
        PayloadTypeRegistry.playS2C().register(DialgaTimeReversalPacket.ID, DialgaTimeReversalPacket.CODEC)
        // The space-time capture cutscene, cancel and go payloads come from the server.
        // SpaceTimeCaptureCutsceneStartedPacket is registered client-to-server.
        PayloadTypeRegistry.playS2C().register(SpaceTimeCaptureCutscenePacket.ID, SpaceTimeCaptureCutscenePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(SpaceTimeCaptureCutsceneCancelPacket.ID, SpaceTimeCaptureCutsceneCancelPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(SpaceTimeCaptureCutsceneGoPacket.ID, SpaceTimeCaptureCutsceneGoPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(SpaceTimeGuardianFlyawayPacket.ID, SpaceTimeGuardianFlyawayPacket.CODEC)
        // Voltorb Flip state and event payloads are server-to-client. VoltorbFlipActionPacket is
        // the client's input.
        PayloadTypeRegistry.playS2C().register(VoltorbFlipStatePacket.ID, VoltorbFlipStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(VoltorbFlipEventPacket.ID, VoltorbFlipEventPacket.CODEC)
        // The four adventure payloads come from the server. AdventureActionPacket is registered
        // client-to-server.
        PayloadTypeRegistry.playS2C().register(AdventureMenuStatePacket.ID, AdventureMenuStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(AdventureHudStatePacket.ID, AdventureHudStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(AdventureEventPacket.ID, AdventureEventPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(AdventureRoulettePacket.ID, AdventureRoulettePacket.CODEC)
        // PokeGamesMenuStatePacket comes from the server. PokeGamesActionPacket carries the
        // client's side.
        PayloadTypeRegistry.playS2C().register(PokeGamesMenuStatePacket.ID, PokeGamesMenuStatePacket.CODEC)
        // Three Ultra Shop state payloads are registered side by side, each with its own ID and
        // CODEC, so any of them can be decoded. UltraShopActionPacket is the only client-to-server
        // shop payload.
        PayloadTypeRegistry.playS2C().register(UltraShopStatePacket.ID, UltraShopStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(UltraShopStateV2Packet.ID, UltraShopStateV2Packet.CODEC)
        PayloadTypeRegistry.playS2C().register(UltraShopStateV3Packet.ID, UltraShopStateV3Packet.CODEC)
        // The GTS state and PC state payloads come from the server. GtsActionPacket is their
        // client-to-server partner.
        PayloadTypeRegistry.playS2C().register(GtsStatePacket.ID, GtsStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(GtsPcStatePacket.ID, GtsPcStatePacket.CODEC)
        // TeamPreviewPacket is server-to-client. TeamPreviewSelectionPacket is registered
        // client-to-server near the end of onInitialize.
        PayloadTypeRegistry.playS2C().register(TeamPreviewPacket.ID, TeamPreviewPacket.CODEC)
        // The task sync, summer and Halloween sync and tier-complete payloads are server-to-client
        // only. The screen openers for summer and Halloween follow a few lines below.
        PayloadTypeRegistry.playS2C().register(TaskSyncPacket.ID, TaskSyncPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(SummerQuestSyncPacket.ID, SummerQuestSyncPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(SummerTierCompletePacket.ID, SummerTierCompletePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(HalloweenQuestSyncPacket.ID, HalloweenQuestSyncPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(HalloweenTierCompletePacket.ID, HalloweenTierCompletePacket.CODEC)
        // The Entralink quest, world display, NPC hover and fusion menu payloads come from the
        // server. FusionMenuActionPacket is the fusion menu's client-to-server payload.
        PayloadTypeRegistry.playS2C().register(EntralinkQuestStatePacket.ID, EntralinkQuestStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(EntralinkWorldDisplayPacket.ID, EntralinkWorldDisplayPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(NpcQuestHoverPacket.ID, NpcQuestHoverPacket.CODEC)
        // The fusion menu state is registered in two forms plus a pricing payload, each under its
        // own ID and CODEC.
        PayloadTypeRegistry.playS2C().register(FusionMenuStatePacket.ID, FusionMenuStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(FusionMenuStateV2Packet.ID, FusionMenuStateV2Packet.CODEC)
        PayloadTypeRegistry.playS2C().register(FusionMenuPricingPacket.ID, FusionMenuPricingPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenSummerScreenPacket.ID, OpenSummerScreenPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenHalloweenScreenPacket.ID, OpenHalloweenScreenPacket.CODEC)
        // The tournament screen and state payloads come from the server. TournamentActionPacket is
        // registered client-to-server.
        PayloadTypeRegistry.playS2C().register(OpenTournamentScreenPacket.ID, OpenTournamentScreenPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(TournamentStatePacket.ID, TournamentStatePacket.CODEC)
        // The tutorial intro, go, cancel and menu payloads come from the server. The started,
        // finished and menu-action payloads are registered client-to-server.
        PayloadTypeRegistry.playS2C().register(TutorialIntroPacket.ID, TutorialIntroPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(TutorialIntroGoPacket.ID, TutorialIntroGoPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(TutorialIntroCancelPacket.ID, TutorialIntroCancelPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(TutorialMenuPacket.ID, TutorialMenuPacket.CODEC)
        // The distortion dome, celestial state, Darkrai sky and swarm marker payloads are
        // server-to-client only.
        PayloadTypeRegistry.playS2C().register(DistortionDomePacket.ID, DistortionDomePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(CelestialStatePacket.ID, CelestialStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DarkraiSkyPacket.ID, DarkraiSkyPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(SwarmMapMarkerPacket.ID, SwarmMapMarkerPacket.CODEC)
        // MapPortraitsPacket is received by the client. The next line registers
        // SetMapPortraitsPacket client-to-server, in the middle of this mostly server-to-client
        // list.
        PayloadTypeRegistry.playS2C().register(MapPortraitsPacket.ID, MapPortraitsPacket.CODEC)
        // Each call's direction is set by the registry it uses, playS2C() or playC2S(), not by its
        // position in this list.
        PayloadTypeRegistry.playC2S().register(SetMapPortraitsPacket.ID, SetMapPortraitsPacket.CODEC)
        // Battle info packets get codecs built from their own encode/decode.
        PayloadTypeRegistry.playS2C().register(
            class_8710.class_9154<DeltaBattleActorInformationPacket>(DeltaBattleActorInformationPacket.ID),
            class_9139.method_56437(
                class_9142<class_9129, DeltaBattleActorInformationPacket> { buf, packet -> packet.encode(buf) },
                { buf -> DeltaBattleActorInformationPacket.decode(buf) }
            )
        )
        // Same construction as the entry above. A type object is built from the packet's ID with
        // class_8710.class_9154, and class_9139.method_56437 combines an encoder lambda that calls
        // packet.encode(buf) with a decoder lambda that calls the companion's decode(buf).
        PayloadTypeRegistry.playS2C().register(
            class_8710.class_9154<DeltaBattleActorTeamPacket>(DeltaBattleActorTeamPacket.ID),
            class_9139.method_56437(
                class_9142<class_9129, DeltaBattleActorTeamPacket> { buf, packet -> packet.encode(buf) },
                { buf -> DeltaBattleActorTeamPacket.decode(buf) }
            )
        )
        // The class_9142 type arguments fix the buffer type to class_9129 for the encoder. The
        // packet's encode and decode must accept that buffer type for this line to compile.
        PayloadTypeRegistry.playS2C().register(
            class_8710.class_9154<DeltaBattleInformationPacket>(DeltaBattleInformationPacket.ID),
            class_9139.method_56437(
                class_9142<class_9129, DeltaBattleInformationPacket> { buf, packet -> packet.encode(buf) },
                { buf -> DeltaBattleInformationPacket.decode(buf) }
            )
        )

        // From here on, playC2S registrations cover payloads the client sends. Most are replies or
        // actions paired with the server-to-client types registered above.
        PayloadTypeRegistry.playC2S().register(DisguiseCryPacket.ID, DisguiseCryPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(ServerboundEquippedCosmeticsUpdatePacket.ID, ServerboundEquippedCosmeticsUpdatePacket.CODEC)
        PayloadTypeRegistry.playC2S().register(RequestCosmeticScreenPacket.ID, RequestCosmeticScreenPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(PurchaseCosmeticPacket.ID, PurchaseCosmeticPacket.CODEC)
        // HandshakePacket is the client's answer within the handshake group. Its two server-sent
        // partners are registered in the playS2C block.
        PayloadTypeRegistry.playC2S().register(HandshakePacket.ID, HandshakePacket.CODEC)
        PayloadTypeRegistry.playC2S().register(FishingResultPacket.ID, FishingResultPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(ResearchSyncRequestPacket.ID, ResearchSyncRequestPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(UpdateTrainerBioPacket.ID, UpdateTrainerBioPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(RequestRadarDataPacket.ID, RequestRadarDataPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(SetSpawnTrackingPacket.ID, SetSpawnTrackingPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(RequestWikiPagePacket.ID, RequestWikiPagePacket.CODEC)
        PayloadTypeRegistry.playC2S().register(RequestWikiSearchIndexPacket.ID, RequestWikiSearchIndexPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(ClaimRankedRewardsPacket.ID, ClaimRankedRewardsPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(RequestRankedLadderPacket.ID, RequestRankedLadderPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(RequestUsageStatsPagePacket.ID, RequestUsageStatsPagePacket.CODEC)
        PayloadTypeRegistry.playC2S().register(RequestUsageStatsDetailPacket.ID, RequestUsageStatsDetailPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(WikiActionPacket.ID, WikiActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(DialogueAdvancePacket.ID, DialogueAdvancePacket.CODEC)
        PayloadTypeRegistry.playC2S().register(StereoPlayPacket.ID, StereoPlayPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(StereoStopPacket.ID, StereoStopPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(WishCinematicCompletePacket.ID, WishCinematicCompletePacket.CODEC)
        PayloadTypeRegistry.playC2S().register(LakeGuardianRitualCompletePacket.ID, LakeGuardianRitualCompletePacket.CODEC)
        // The cutscene started and finished payloads let the client report its progress through
        // the cutscenes the server triggers with the matching playS2C types.
        PayloadTypeRegistry.playC2S().register(CyrusCutsceneStartedPacket.ID, CyrusCutsceneStartedPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(CyrusCutsceneFinishedPacket.ID, CyrusCutsceneFinishedPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(PalkiaCutsceneStartedPacket.ID, PalkiaCutsceneStartedPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(SpaceTimeCaptureCutsceneStartedPacket.ID, SpaceTimeCaptureCutsceneStartedPacket.CODEC)
        // The tutorial started, finished and menu-action payloads are the client-side half of the
        // tutorial group.
        PayloadTypeRegistry.playC2S().register(TutorialIntroStartedPacket.ID, TutorialIntroStartedPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(TutorialIntroFinishedPacket.ID, TutorialIntroFinishedPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(TutorialMenuActionPacket.ID, TutorialMenuActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(VoltorbFlipActionPacket.ID, VoltorbFlipActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(AdventureActionPacket.ID, AdventureActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(PokeGamesActionPacket.ID, PokeGamesActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(UltraShopActionPacket.ID, UltraShopActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(GtsActionPacket.ID, GtsActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(TournamentActionPacket.ID, TournamentActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(FusionMenuActionPacket.ID, FusionMenuActionPacket.CODEC)
        // The realtime battle and pre-battle action payloads carry the client's choices back to
        // the server.
        PayloadTypeRegistry.playC2S().register(RealtimeBattleActionPacket.ID, RealtimeBattleActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(RealtimePreBattleActionPacket.ID, RealtimePreBattleActionPacket.CODEC)
        // The Slash group mixes directions. Open, round and result are server-to-client, and
        // start, pick and quit below are client-to-server.
        PayloadTypeRegistry.playS2C().register(SlashOpenPacket.ID, SlashOpenPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(SlashRoundPacket.ID, SlashRoundPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(SlashResultPacket.ID, SlashResultPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(SlashStartPacket.ID, SlashStartPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(SlashPickPacket.ID, SlashPickPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(SlashQuitPacket.ID, SlashQuitPacket.CODEC)
        // TeamPreviewSelectionPacket is the client's reply to the server-to-client
        // TeamPreviewPacket.
        PayloadTypeRegistry.playC2S().register(TeamPreviewSelectionPacket.ID, TeamPreviewSelectionPacket.CODEC)

        // SkinOverlaySyncPacket is server-to-client even though it comes after the
        // client-to-server block. Its direction comes from playS2C(), not from its place in the
        // list.
        PayloadTypeRegistry.playS2C().register(SkinOverlaySyncPacket.ID, SkinOverlaySyncPacket.CODEC)
    }

    // Replaces the registered evolution packet type with Delta's own decoder and client handler.
    fun replaceCobblemonPackets() {
        // The info pairs DeltaAddEvolutionPacket.ID with a decoder that calls
        // DeltaAddEvolutionPacket.decode and with a PokemonUpdatePacketHandler instance. Packets
        // received under this ID are decoded by Delta and then handed to that Cobblemon handler.
        val evolutionPacketInfo = FabricPacketInfo(PacketRegisterInfo(DeltaAddEvolutionPacket.ID, { buf -> DeltaAddEvolutionPacket.decode(buf) }, PokemonUpdatePacketHandler()))
        // The server-to-client registry is cast to PayloadTypeRegistryImplAccessor so its
        // packetTypes collection can be reached and edited.
        val registry = PayloadTypeRegistry.playS2C() as PayloadTypeRegistryImplAccessor<*>
        // This removes whatever entry is held under the same ID. Without the removal, registering
        // again would collide with the existing entry, since Fabric rejects duplicate IDs. For the
        // removal to matter, this method must run after the original ID was registered.
        registry.packetTypes.remove(evolutionPacketInfo.info.id)
        // Registers Delta's type and decoder under the now-free ID. This comes after the removal
        // and before any handler is installed.
        evolutionPacketInfo.registerPacket(true)
        // Removes the receiver already bound to this ID. Fabric's registerGlobalReceiver does not
        // replace an existing receiver for the same ID, so without this step the old handler would
        // stay in place.
        ClientPlayNetworking.unregisterGlobalReceiver(evolutionPacketInfo.info.id)
        // Installs PokemonUpdatePacketHandler as the receiver for packets decoded by Delta's
        // decoder. This step comes last so that both the type and the cleared receiver slot are in
        // place first.
        evolutionPacketInfo.registerClientHandler()
    }
}

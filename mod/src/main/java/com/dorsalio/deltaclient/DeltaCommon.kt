/*
 * Sets up the mod at load time: it loads the client config, runs the academy item and bag setup
 * when the config asks for it, and starts the VR party networking. Then, only when running as a
 * client, it registers every custom play payload type with Fabric. playS2C registers payloads the
 * server sends to the client, and playC2S registers payloads the client sends. Each call binds one
 * payload id to the codec that writes it to bytes and reads it back, so all of them must have run
 * before any such payload crosses the connection. A second entry point, replaceCobblemonPackets,
 * rebinds one existing server-to-client id to DeltaAddEvolutionPacket's decoder. It first removes
 * the old registry entry and the old receiver, because neither table accepts an id it already
 * holds.
 */
package com.dorsalio.deltaclient

import com.cobblemon.mod.common.client.net.pokemon.update.PokemonUpdatePacketHandler
import com.cobblemon.mod.common.net.PacketRegisterInfo
import com.cobblemon.mod.fabric.net.FabricPacketInfo
import com.dorsalio.deltaclient.academy.items.AcademyItems
import com.dorsalio.deltaclient.academy.pokebag.AcademyBagContent
import com.dorsalio.deltaclient.network.battle.BattleHealthBarsPacket
import com.dorsalio.deltaclient.network.christmas.AdventCalendarClaimPacket
import com.dorsalio.deltaclient.network.christmas.AdventCalendarRewardPacket
import com.dorsalio.deltaclient.network.christmas.AdventCalendarStatePacket
import com.dorsalio.deltaclient.network.christmas.ChristmasQuestSyncPacket
import com.dorsalio.deltaclient.network.christmas.OpenChristmasScreenPacket
import com.dorsalio.deltaclient.network.cosmetic.ClientboundEquippedCosmeticsUpdatePacket
import com.dorsalio.deltaclient.network.cosmetic.CloakUpdatePacket
import com.dorsalio.deltaclient.network.cosmetic.CosmeticManifestPacket
import com.dorsalio.deltaclient.network.cosmetic.CosmeticManifestV2Packet
import com.dorsalio.deltaclient.network.cosmetic.OpenCosmeticScreenPacket
import com.dorsalio.deltaclient.network.cosmetic.PurchaseCosmeticPacket
import com.dorsalio.deltaclient.network.cosmetic.RequestCosmeticScreenPacket
import com.dorsalio.deltaclient.network.cosmetic.ServerboundEquippedCosmeticsUpdatePacket
import com.dorsalio.deltaclient.network.cosmetic.UpdateBalancePacket
import com.dorsalio.deltaclient.network.cosmetic.UpdateDisabledCosmeticsPacket
import com.dorsalio.deltaclient.network.currency.CurrencyBalanceUpdatePacket
import com.dorsalio.deltaclient.network.currency.CurrencyManifestPacket
import com.dorsalio.deltaclient.network.daycare.DaycareActionPacket
import com.dorsalio.deltaclient.network.daycare.DaycareBackpackPacket
import com.dorsalio.deltaclient.network.daycare.DaycareHabitatBlocksPacket
import com.dorsalio.deltaclient.network.daycare.DaycareHabitatBlocksRequest
import com.dorsalio.deltaclient.network.daycare.DaycareHabitatPreviewPacket
import com.dorsalio.deltaclient.network.daycare.DaycareHabitatRegionsPacket
import com.dorsalio.deltaclient.network.daycare.DaycareNestEggPacket
import com.dorsalio.deltaclient.network.daycare.DaycareReleaseAllPacket
import com.dorsalio.deltaclient.network.daycare.DaycareShowRegionsPacket
import com.dorsalio.deltaclient.network.daycare.DaycareSnacksPacket
import com.dorsalio.deltaclient.network.daycare.DaycareStatePacket
import com.dorsalio.deltaclient.network.dialogue.DialogueAdvancePacket
import com.dorsalio.deltaclient.network.dialogue.DialogueChoicesPacket
import com.dorsalio.deltaclient.network.dialogue.DialogueChoosePacket
import com.dorsalio.deltaclient.network.dialogue.DialogueFocusPickerPacket
import com.dorsalio.deltaclient.network.dialogue.DialogueNpcPortraitPacket
import com.dorsalio.deltaclient.network.dialogue.DialogueOpenPickerPacket
import com.dorsalio.deltaclient.network.dialogue.DialogueStatePacket
import com.dorsalio.deltaclient.network.disguise.DisguiseAnimationPacket
import com.dorsalio.deltaclient.network.disguise.DisguiseCryPacket
import com.dorsalio.deltaclient.network.disguise.DisguiseUpdatePacket
import com.dorsalio.deltaclient.network.distortion.DistortionDomePacket
import com.dorsalio.deltaclient.network.dungeonhud.DungeonBossBarPacket
import com.dorsalio.deltaclient.network.dungeonhud.DungeonEventPacket
import com.dorsalio.deltaclient.network.dungeonhud.DungeonGuidanceUsePacket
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
import com.dorsalio.deltaclient.network.fishing.FishingRareCatchPacket
import com.dorsalio.deltaclient.network.fishing.FishingResultPacket
import com.dorsalio.deltaclient.network.fishing.FishingStartPacket
import com.dorsalio.deltaclient.network.fishing.FishingStopPacket
import com.dorsalio.deltaclient.network.fishing.FishingVrContextPacket
import com.dorsalio.deltaclient.network.fishing.FishingVrVisualPacket
import com.dorsalio.deltaclient.network.gts.GtsActionPacket
import com.dorsalio.deltaclient.network.gts.GtsPcStatePacket
import com.dorsalio.deltaclient.network.gts.GtsStatePacket
import com.dorsalio.deltaclient.network.gyms.Elite4AdminActionPacket
import com.dorsalio.deltaclient.network.gyms.Elite4AdminStatePacket
import com.dorsalio.deltaclient.network.gyms.GymQueueJoinedPacket
import com.dorsalio.deltaclient.network.gyms.GymTeamsActionPacket
import com.dorsalio.deltaclient.network.gyms.GymTeamsStatePacket
import com.dorsalio.deltaclient.network.gyms.GymTeamsTeamPacket
import com.dorsalio.deltaclient.network.gyms.OpenGymBanlistScreenPacket
import com.dorsalio.deltaclient.mixin.PayloadTypeRegistryImplAccessor
import com.dorsalio.deltaclient.network.DeltaAddEvolutionPacket
import com.dorsalio.deltaclient.network.PromptURLPacket
import com.dorsalio.deltaclient.network.adventure.AdventureAchievementsPacket
import com.dorsalio.deltaclient.network.adventure.AdventureActionPacket
import com.dorsalio.deltaclient.network.adventure.AdventureAttemptPacket
import com.dorsalio.deltaclient.network.adventure.AdventureDifficultyPacket
import com.dorsalio.deltaclient.network.adventure.AdventureDuosRunPacket
import com.dorsalio.deltaclient.network.adventure.AdventureDuosStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureEventCameraPacket
import com.dorsalio.deltaclient.network.adventure.AdventureEventChoicePacket
import com.dorsalio.deltaclient.network.adventure.AdventureEventCutscenePacket
import com.dorsalio.deltaclient.network.adventure.AdventureEventPacket
import com.dorsalio.deltaclient.network.adventure.AdventureFinaleCutscenePacket
import com.dorsalio.deltaclient.network.adventure.AdventureHistoryPacket
import com.dorsalio.deltaclient.network.adventure.AdventureHudRowsPacket
import com.dorsalio.deltaclient.network.adventure.AdventureHudStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureItemPickPacket
import com.dorsalio.deltaclient.network.adventure.AdventureLuckPacket
import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureMovePickPacket
import com.dorsalio.deltaclient.network.adventure.AdventureOptionPickPacket
import com.dorsalio.deltaclient.network.adventure.AdventurePartnerHudPacket
import com.dorsalio.deltaclient.network.adventure.AdventurePokecardsPacket
import com.dorsalio.deltaclient.network.adventure.AdventureReplacePickPacket
import com.dorsalio.deltaclient.network.adventure.AdventureRogueCoinsPacket
import com.dorsalio.deltaclient.network.adventure.AdventureRoguePathPacket
import com.dorsalio.deltaclient.network.adventure.AdventureRoulettePacket
import com.dorsalio.deltaclient.network.adventure.AdventureRunSummaryPacket
import com.dorsalio.deltaclient.network.adventure.AdventureShopPacket
import com.dorsalio.deltaclient.network.adventure.AdventureSoloClaimPacket
import com.dorsalio.deltaclient.network.adventure.AdventureSubjugatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureTestMenuAccessPacket
import com.dorsalio.deltaclient.network.halloween.HalloweenQuestSyncPacket
import com.dorsalio.deltaclient.network.arrow.ArrowBedrockModelPayload
import com.dorsalio.deltaclient.network.battle.BattleExtraItemsPacket
import com.dorsalio.deltaclient.network.battle.BattleSpeedStatePacket
import com.dorsalio.deltaclient.network.battle.BattleSpeedTogglePacket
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
import com.dorsalio.deltaclient.network.carbinkfusion.CarbinkFusionRequest
import com.dorsalio.deltaclient.network.carbinkfusion.CarbinkFusionState
import com.dorsalio.deltaclient.network.celestials.CelestialStatePacket
import com.dorsalio.deltaclient.network.celestials.DarkraiSkyPacket
import com.dorsalio.deltaclient.network.celestials.GlacialMoonStatePacket
import com.dorsalio.deltaclient.network.halloween.HalloweenTierCompletePacket
import com.dorsalio.deltaclient.network.halloween.OpenHalloweenScreenPacket
import com.dorsalio.deltaclient.network.handshake.HandshakePacket
import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import com.dorsalio.deltaclient.network.handshake.RequestHandshakePacket
import com.dorsalio.deltaclient.network.items.AnimationFlagUpdatePacket
import com.dorsalio.deltaclient.network.items.ItemManifestPacket
import com.dorsalio.deltaclient.network.lakeguardian.LakeGuardianRitualCompletePacket
import com.dorsalio.deltaclient.network.lakeguardian.LakeGuardianRitualPacket
import com.dorsalio.deltaclient.network.map.MapPortraitsPacket
import com.dorsalio.deltaclient.network.map.PastureMapEntityPacket
import com.dorsalio.deltaclient.network.map.SetMapPortraitsPacket
import com.dorsalio.deltaclient.network.music.MusicPlayPacket
import com.dorsalio.deltaclient.network.music.MusicPlaybackStartedPacket
import com.dorsalio.deltaclient.network.music.MusicStopPacket
import com.dorsalio.deltaclient.network.music.OpenStereoScreenPacket
import com.dorsalio.deltaclient.network.music.StereoPlayPacket
import com.dorsalio.deltaclient.network.music.StereoStopPacket
import com.dorsalio.deltaclient.network.nuzlocke.FaintedArchiveCapabilityPacket
import com.dorsalio.deltaclient.network.nuzlocke.FaintedArchivePagePacket
import com.dorsalio.deltaclient.network.nuzlocke.FaintedArchiveRequestPacket
import com.dorsalio.deltaclient.network.nuzlocke.NuzlockeBiomeCatchPacket
import com.dorsalio.deltaclient.network.nuzlocke.NuzlockeEncountersPacket
import com.dorsalio.deltaclient.network.nuzlocke.NuzlockeGymsPacket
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
import com.dorsalio.deltaclient.network.ranked.ClaimRankedRewardsPacket
import com.dorsalio.deltaclient.network.ranked.InQueueUpdatePacket
import com.dorsalio.deltaclient.network.ranked.OpenRankedScreenPacket
import com.dorsalio.deltaclient.network.ranked.RankedClaimResultPacket
import com.dorsalio.deltaclient.network.ranked.RankedLadderPacket
import com.dorsalio.deltaclient.network.ranked.RequestRankedLadderPacket
import com.dorsalio.deltaclient.network.settings.ClientSettingsPacket
import com.dorsalio.deltaclient.network.shinyodds.RadiantOddsPacket
import com.dorsalio.deltaclient.network.shinyodds.ShinyOddsPacket
import com.dorsalio.deltaclient.network.shop.UltraShopActionPacket
import com.dorsalio.deltaclient.network.shop.UltraShopStatePacket
import com.dorsalio.deltaclient.network.shop.UltraShopStateV2Packet
import com.dorsalio.deltaclient.network.shop.UltraShopStateV3Packet
import com.dorsalio.deltaclient.network.shop.WanderingTraderExchangePacket
import com.dorsalio.deltaclient.network.shop.WanderingTraderStatePacket
import com.dorsalio.deltaclient.network.shoulder.WildPokemonInspectionPacket
import com.dorsalio.deltaclient.network.skinoverlay.SkinOverlaySyncPacket
import com.dorsalio.deltaclient.network.spawninfo.SpawnInfoPacket
import com.dorsalio.deltaclient.network.summer.OpenSummerScreenPacket
import com.dorsalio.deltaclient.network.summer.SummerQuestSyncPacket
import com.dorsalio.deltaclient.network.summer.SummerTierCompletePacket
import com.dorsalio.deltaclient.network.survey.SurveyActionPacket
import com.dorsalio.deltaclient.network.survey.SurveyStatePacket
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
import com.dorsalio.deltaclient.network.transform.TransformAvailabilityV2Packet
import com.dorsalio.deltaclient.network.transform.TransformRequestPacket
import com.dorsalio.deltaclient.network.tutorial.AreaZeroTutorialActionPacket
import com.dorsalio.deltaclient.network.tutorial.AreaZeroTutorialScreenPacket
import com.dorsalio.deltaclient.network.tutorial.DaycareTutorialPacket
import com.dorsalio.deltaclient.network.tutorial.SpawnTourLetterboxPacket
import com.dorsalio.deltaclient.network.tutorial.TutorialCameraFramePacket
import com.dorsalio.deltaclient.network.tutorial.TutorialIntroCancelPacket
import com.dorsalio.deltaclient.network.tutorial.TutorialIntroFinishedPacket
import com.dorsalio.deltaclient.network.tutorial.TutorialIntroGoPacket
import com.dorsalio.deltaclient.network.tutorial.TutorialIntroPacket
import com.dorsalio.deltaclient.network.tutorial.TutorialIntroStartedPacket
import com.dorsalio.deltaclient.network.tutorial.TutorialMenuActionPacket
import com.dorsalio.deltaclient.network.tutorial.TutorialMenuPacket
import com.dorsalio.deltaclient.network.tutorial.TutorialMenuRewardPacket
import com.dorsalio.deltaclient.network.tutorial.UltraSpaceLetterboxPacket
import com.dorsalio.deltaclient.network.tutorial.UndergroundTutorialShopPacket
import com.dorsalio.deltaclient.network.ultraspace.UltraConduitActionPacket
import com.dorsalio.deltaclient.network.ultraspace.UltraConduitStatePacket
import com.dorsalio.deltaclient.network.ultraspace.UltraSpaceDeparturePacket
import com.dorsalio.deltaclient.network.ultraspace.UltraSpaceOxygenPacket
import com.dorsalio.deltaclient.network.ultraspace.WickeArmorInfusionActionPacket
import com.dorsalio.deltaclient.network.ultraspace.WickeArmorMenuActionPacket
import com.dorsalio.deltaclient.network.ultraspace.WickeArmorMenuStatePacket
import com.dorsalio.deltaclient.network.ultraspace.WickeLabSetupPacket
import com.dorsalio.deltaclient.network.ultraspace.WickeMemoryActionPacket
import com.dorsalio.deltaclient.network.ultraspace.WickeMenuActionPacket
import com.dorsalio.deltaclient.network.ultraspace.WickeMenuStatePacket
import com.dorsalio.deltaclient.network.ultraspace.WickeShopActionPacket
import com.dorsalio.deltaclient.network.underground.ExplorerKitDescentPacket
import com.dorsalio.deltaclient.network.underground.ExplorerKitEnterPacket
import com.dorsalio.deltaclient.network.underground.ExplorerKitFindRaidPacket
import com.dorsalio.deltaclient.network.underground.ExplorerKitPingPacket
import com.dorsalio.deltaclient.network.underground.ExplorerKitTeleportPacket
import com.dorsalio.deltaclient.network.underground.OpenExplorerKitEntryPacket
import com.dorsalio.deltaclient.network.underground.OpenExplorerKitPacket
import com.dorsalio.deltaclient.network.underground.OpenExplorerKitTravelPacket
import com.dorsalio.deltaclient.network.underground.RaidCompassPacket
import com.dorsalio.deltaclient.network.usagestats.OpenUsageStatsScreenPacket
import com.dorsalio.deltaclient.network.usagestats.RequestUsageStatsDetailPacket
import com.dorsalio.deltaclient.network.usagestats.RequestUsageStatsPagePacket
import com.dorsalio.deltaclient.network.usagestats.UsageStatsDetailPacket
import com.dorsalio.deltaclient.network.usagestats.UsageStatsPagePacket
import com.dorsalio.deltaclient.network.welcome.OpenWelcomeScreenPacket
import com.dorsalio.deltaclient.network.welcome.WelcomeActionPacket
import com.dorsalio.deltaclient.network.wiki.OpenSpeedTiersScreenPacket
import com.dorsalio.deltaclient.network.wiki.OpenWikiScreenPacket
import com.dorsalio.deltaclient.network.wiki.RequestWikiPagePacket
import com.dorsalio.deltaclient.network.wiki.RequestWikiSearchIndexPacket
import com.dorsalio.deltaclient.network.wiki.WikiActionPacket
import com.dorsalio.deltaclient.network.wiki.WikiPagePacket
import com.dorsalio.deltaclient.network.wiki.WikiRegistryPacket
import com.dorsalio.deltaclient.network.wiki.WikiSearchIndexPacket
import com.dorsalio.deltaclient.network.wish.WishCinematicCompletePacket
import com.dorsalio.deltaclient.network.wish.WishCinematicPacket
import com.dorsalio.deltaclient.network.hordeterrain.HordeTerrainPacket
import com.dorsalio.deltaclient.network.nest.NestHudStatePacket
import com.dorsalio.deltaclient.network.raid.RaidEventPacket
import com.dorsalio.deltaclient.network.raid.RaidHudStatePacket
import com.dorsalio.deltaclient.network.raid.RaidShieldStatePacket
import com.dorsalio.deltaclient.network.relicpuzzle.RelicEventPacket
import com.dorsalio.deltaclient.network.relicpuzzle.RelicHudStatePacket
import com.dorsalio.deltaclient.network.screenshake.ScreenShakePayload
import com.dorsalio.deltaclient.network.battleship.BsActionPacket
import com.dorsalio.deltaclient.network.battleship.BsEventBatchPacket
import com.dorsalio.deltaclient.network.battleship.BsLeavePacket
import com.dorsalio.deltaclient.network.battleship.BsMatchEndPacket
import com.dorsalio.deltaclient.network.battleship.BsMatchStartPacket
import com.dorsalio.deltaclient.network.battleship.BsMatchStatePacket
import com.dorsalio.deltaclient.network.battleship.BsResyncRequestPacket
import com.dorsalio.deltaclient.network.battleship.BsSeatControllerPacket
import com.dorsalio.deltaclient.network.connect4.C4ActionPacket
import com.dorsalio.deltaclient.network.connect4.C4EventBatchPacket
import com.dorsalio.deltaclient.network.connect4.C4LeavePacket
import com.dorsalio.deltaclient.network.connect4.C4MatchEndPacket
import com.dorsalio.deltaclient.network.connect4.C4MatchStartPacket
import com.dorsalio.deltaclient.network.connect4.C4MatchStatePacket
import com.dorsalio.deltaclient.network.connect4.C4ResyncRequestPacket
import com.dorsalio.deltaclient.network.connect4.C4SeatControllerPacket
import com.dorsalio.deltaclient.network.minigame.OpenGameScreenPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashOpenPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashPickPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashQuitPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashResultPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashRoundPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashStartPacket
import com.dorsalio.deltaclient.network.uno.UnoActionPacket
import com.dorsalio.deltaclient.network.uno.UnoEventBatchPacket
import com.dorsalio.deltaclient.network.uno.UnoLeavePacket
import com.dorsalio.deltaclient.network.uno.UnoMatchEndPacket
import com.dorsalio.deltaclient.network.uno.UnoMatchStartPacket
import com.dorsalio.deltaclient.network.uno.UnoMatchStatePacket
import com.dorsalio.deltaclient.network.uno.UnoResyncRequestPacket
import com.dorsalio.deltaclient.network.uno.UnoSeatControllerPacket
import com.dorsalio.deltaclient.network.voltorbflip.VoltorbFlipActionPacket
import com.dorsalio.deltaclient.network.voltorbflip.VoltorbFlipEventPacket
import com.dorsalio.deltaclient.network.voltorbflip.VoltorbFlipStatePacket
import com.dorsalio.deltaclient.network.wordle.WordleGuessPacket
import com.dorsalio.deltaclient.network.wordle.WordleGuessResultPacket
import com.dorsalio.deltaclient.network.wordle.WordleOpenPacket
import com.dorsalio.deltaclient.network.wordle.WordleStatePacket
import com.dorsalio.deltaclient.ultraportal.UltraPortalActionPacket
import com.dorsalio.deltaclient.ultraportal.UltraPortalStatePacket
import com.dorsalio.deltaclient.vr.network.VrPartyNetworking

import net.fabricmc.api.EnvType
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * As a Kotlin object there is exactly one instance, and it keeps no fields of its own. Every
 * effect of its two methods therefore lands in shared, process-wide places: the loaded config,
 * Fabric's two global payload type registries and the client's global receiver table. Nothing here
 * can be undone by dropping a reference to the object.
 */
object DeltaCommon : ModInitializer {
    /**
     * Fabric calls this once at startup through ModInitializer, on a dedicated server as well as
     * on a client, so everything above the environment check runs in both. Nothing in the body
     * catches exceptions. If any register call throws, for example because the same id was already
     * registered in that direction, the exception leaves this method, and every registration after
     * the failing one is skipped.
     */
    override fun onInitialize() {
        // Must stay first. The academy check right below reads DeltaClientConfig.data, and the
        // value it sees at this point alone decides whether the two academy inits run for the rest
        // of the session. Nothing later in this method rereads the flag.
        DeltaClientConfig.load()
        // Example: with isAcademy true, AcademyItems.init runs and then AcademyBagContent.init, in
        // that order. With false, neither runs and the method goes straight on to the VR setup.
        // The check comes before the environment gate, so a dedicated server with the flag set
        // also runs both inits.
        if (DeltaClientConfig.data.isAcademy) {
            AcademyItems.init()
            AcademyBagContent.init()
        }
        // Sits above the environment return, so it runs on dedicated servers as well as on
        // clients. Anything that must also run server-side has to stay above that return. Anything
        // moved below it becomes client-only without any error or warning.
        VrPartyNetworking.init()
        // Example: on a dedicated server environmentType is EnvType.SERVER, so the method ends
        // here after the config load, the optional academy setup and the VR init. On a client it
        // is EnvType.CLIENT, and every register call below runs. As a result, none of the payload
        // types below is registered through this method in a server process.
        if (FabricLoader.getInstance().environmentType != EnvType.CLIENT) {
            return
        }
        // Direction is set only by which registry getter the line calls: here the UltraPortal
        // state type goes on playS2C and the UltraPortal action type on playC2S. A type registered
        // only on playS2C can be decoded when it arrives but cannot be sent from this side. A type
        // registered only on playC2S can be encoded for sending but will not be read if the server
        // sends it.
        PayloadTypeRegistry.playS2C().register(UltraPortalStatePacket.ID, UltraPortalStatePacket.CODEC)
        PayloadTypeRegistry.playC2S().register(UltraPortalActionPacket.ID, UltraPortalActionPacket.CODEC)
        // Registrations of different ids are independent, so their order in this method has no
        // effect on encoding or decoding. A new payload can be added anywhere among these calls.
        // Its id must still be unique within its direction, or register throws and stops
        // everything after it.
        PayloadTypeRegistry.playS2C().register(SurveyStatePacket.ID, SurveyStatePacket.CODEC)
        PayloadTypeRegistry.playC2S().register(SurveyActionPacket.ID, SurveyActionPacket.CODEC)
        // In this block the state, departure, inspection, oxygen, menu state and lab setup types
        // are registered only as inbound. The Wicke menu, memory, shop, armor, infusion and
        // conduit action types are only outbound. Moving one of them to the other registry leaves
        // the client unable to read it or unable to send it.
        PayloadTypeRegistry.playS2C().register(UltraConduitStatePacket.ID, UltraConduitStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(UltraSpaceDeparturePacket.ID, UltraSpaceDeparturePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(WildPokemonInspectionPacket.ID, WildPokemonInspectionPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(UltraSpaceOxygenPacket.ID, UltraSpaceOxygenPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(WickeMenuStatePacket.ID, WickeMenuStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(WickeLabSetupPacket.ID, WickeLabSetupPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(WickeMenuActionPacket.ID, WickeMenuActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(WickeMemoryActionPacket.ID, WickeMemoryActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(WickeShopActionPacket.ID, WickeShopActionPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(WickeArmorMenuStatePacket.ID, WickeArmorMenuStatePacket.CODEC)
        PayloadTypeRegistry.playC2S().register(WickeArmorMenuActionPacket.ID, WickeArmorMenuActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(WickeArmorInfusionActionPacket.ID, WickeArmorInfusionActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(UltraConduitActionPacket.ID, UltraConduitActionPacket.CODEC)
        // A single inbound registration with no outbound type alongside it. The client can receive
        // this payload but has no registered codec to send one under the same id.
        PayloadTypeRegistry.playS2C().register(TeraVisualStatePacket.ID, TeraVisualStatePacket.CODEC)
        // The plain and the V2 availability types are both registered, each under its own id and
        // codec. The client can therefore decode whichever of the two arrives. Removing one line
        // stops the client reading that id while leaving the other unaffected.
        PayloadTypeRegistry.playS2C().register(TransformAvailabilityPacket.ID, TransformAvailabilityPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(TransformAvailabilityV2Packet.ID, TransformAvailabilityV2Packet.CODEC)
        // TransformRequestPacket goes the other way from the two availability types above. It is
        // registered on playC2S, so the client can encode and send it, while the availability
        // types are receive-only.
        PayloadTypeRegistry.playC2S().register(TransformRequestPacket.ID, TransformRequestPacket.CODEC)
        // Cloak updates, the three manifest types and the equipped-cosmetics update are all
        // receive-only. ClientboundEquippedCosmeticsUpdatePacket has its own id. The type named
        // ServerboundEquippedCosmeticsUpdatePacket is registered separately on playC2S further
        // down, with its own id and codec.
        PayloadTypeRegistry.playS2C().register(CloakUpdatePacket.ID, CloakUpdatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(CosmeticManifestPacket.ID, CosmeticManifestPacket.CODEC)
        // The manifest, V2 and V3 types are three separate payload types, each bound to its own
        // ID. All three stay decodable at once. If any two of them shared an ID, the second
        // register call here would throw.
        PayloadTypeRegistry.playS2C().register(CosmeticManifestV2Packet.ID, CosmeticManifestV2Packet.CODEC)
        PayloadTypeRegistry.playS2C().register(ClientboundEquippedCosmeticsUpdatePacket.ID, ClientboundEquippedCosmeticsUpdatePacket.CODEC)
        // Inbound only. Like the other single S2C lines here, it gives the client a decoder for
        // this id and nothing for sending.
        PayloadTypeRegistry.playS2C().register(PromptURLPacket.ID, PromptURLPacket.CODEC)
        // ResearchTaskSyncPacket is inbound here. ResearchSyncRequestPacket is registered on
        // playC2S further down, so the research types cover both directions, each under a separate
        // id.
        PayloadTypeRegistry.playS2C().register(ResearchTaskSyncPacket.ID, ResearchTaskSyncPacket.CODEC)
        // The outfit state type just above is inbound. The outfit action, rename and delete types
        // registered here are outbound only, so the client can send these three but would not
        // decode them if the server sent them back.
        // Opening the cosmetic screen and updating disabled cosmetics are receive-only types.
        // RequestCosmeticScreenPacket and PurchaseCosmeticPacket, registered on playC2S near the
        // end, are the only cosmetic types in this method besides the outfit actions that the
        // client can send.
        PayloadTypeRegistry.playS2C().register(OpenCosmeticScreenPacket.ID, OpenCosmeticScreenPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(UpdateDisabledCosmeticsPacket.ID, UpdateDisabledCosmeticsPacket.CODEC)
        // Currency balance updates and the currency manifest are inbound only. No currency type is
        // registered for sending anywhere in this method.
        PayloadTypeRegistry.playS2C().register(CurrencyBalanceUpdatePacket.ID, CurrencyBalanceUpdatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(CurrencyManifestPacket.ID, CurrencyManifestPacket.CODEC)
        // The older balance type, which only 008's copy registered; it keeps its own id.
        PayloadTypeRegistry.playS2C().register(UpdateBalancePacket.ID, UpdateBalancePacket.CODEC)
        // Evolution, location, egg group, tutor learnset and implemented data are all registered
        // for receiving only. Each line needs a distinct ID, or the later call throws.
        PayloadTypeRegistry.playS2C().register(EvolutionDataPacket.ID, EvolutionDataPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(LocationDataPacket.ID, LocationDataPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(EggGroupDataPacket.ID, EggGroupDataPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(TutorLearnsetDataPacket.ID, TutorLearnsetDataPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(ImplementedDataPacket.ID, ImplementedDataPacket.CODEC)
        // Both handshake types registered here are inbound. HandshakePacket, the only handshake
        // type the client can encode, is registered on playC2S further down. All three must be
        // registered for any of them to be read or written on a client.
        PayloadTypeRegistry.playS2C().register(HandshakeResponsePacket.ID, HandshakeResponsePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RequestHandshakePacket.ID, RequestHandshakePacket.CODEC)
        // The start, rare catch and stop types are receive-only. FishingResultPacket is registered
        // on playC2S near the end, so it is the only fishing type the client can send.
        PayloadTypeRegistry.playS2C().register(FishingStartPacket.ID, FishingStartPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(FishingRareCatchPacket.ID, FishingRareCatchPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(FishingStopPacket.ID, FishingStopPacket.CODEC)
        // The VR fishing session's geometry and visuals, which no copy registered, are inbound like
        // the other fishing state.
        PayloadTypeRegistry.playS2C().register(FishingVrContextPacket.ID, FishingVrContextPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(FishingVrVisualPacket.ID, FishingVrVisualPacket.CODEC)
        // Item manifest and animation flag updates are inbound only.
        PayloadTypeRegistry.playS2C().register(ItemManifestPacket.ID, ItemManifestPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(AnimationFlagUpdatePacket.ID, AnimationFlagUpdatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenTrainerCardPacket.ID, OpenTrainerCardPacket.CODEC)
        // Spawn info, shiny odds, radiant odds and the radar screen open are receive-only.
        // RequestRadarDataPacket and SetSpawnTrackingPacket are registered outbound further down.
        PayloadTypeRegistry.playS2C().register(SpawnInfoPacket.ID, SpawnInfoPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(ShinyOddsPacket.ID, ShinyOddsPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RadiantOddsPacket.ID, RadiantOddsPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenPokeRadarScreenPacket.ID, OpenPokeRadarScreenPacket.CODEC)
        // This block mixes directions line by line. The open, entry, descent, travel and raid
        // compass types are inbound. The enter, ping, guidance use, find raid and teleport types
        // are outbound. Each line's getter, not its place in the block, decides which registry the
        // type joins.
        PayloadTypeRegistry.playS2C().register(OpenExplorerKitPacket.ID, OpenExplorerKitPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenExplorerKitEntryPacket.ID, OpenExplorerKitEntryPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(ExplorerKitDescentPacket.ID, ExplorerKitDescentPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(ExplorerKitEnterPacket.ID, ExplorerKitEnterPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenExplorerKitTravelPacket.ID, OpenExplorerKitTravelPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(ExplorerKitPingPacket.ID, ExplorerKitPingPacket.CODEC)
        // DungeonGuidanceUsePacket sits among the explorer kit lines but belongs to the dungeonhud
        // package. Position has no effect on registration, and it is registered outbound like the
        // kit actions around it.
        PayloadTypeRegistry.playC2S().register(ExplorerKitFindRaidPacket.ID, ExplorerKitFindRaidPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(ExplorerKitTeleportPacket.ID, ExplorerKitTeleportPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RaidCompassPacket.ID, RaidCompassPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(DungeonGuidanceUsePacket.ID, DungeonGuidanceUsePacket.CODEC)
        // The wiki and speed tiers screen opens are inbound. The page, registry and search index
        // types a few lines down are also inbound. RequestWikiPagePacket,
        // RequestWikiSearchIndexPacket and WikiActionPacket are the outbound wiki types,
        // registered later on playC2S.
        PayloadTypeRegistry.playS2C().register(OpenWikiScreenPacket.ID, OpenWikiScreenPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenSpeedTiersScreenPacket.ID, OpenSpeedTiersScreenPacket.CODEC)
        // Gym queue, banlist screen, Elite4 admin state and gym teams state and team types are all
        // receive-only. Elite4AdminActionPacket and GymTeamsActionPacket are registered outbound
        // near the end.
        PayloadTypeRegistry.playS2C().register(WikiPagePacket.ID, WikiPagePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(WikiRegistryPacket.ID, WikiRegistryPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(WikiSearchIndexPacket.ID, WikiSearchIndexPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(GymQueueJoinedPacket.ID, GymQueueJoinedPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenGymBanlistScreenPacket.ID, OpenGymBanlistScreenPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(Elite4AdminStatePacket.ID, Elite4AdminStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(GymTeamsStatePacket.ID, GymTeamsStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(GymTeamsTeamPacket.ID, GymTeamsTeamPacket.CODEC)
        // The four ranked types registered here are inbound. ClaimRankedRewardsPacket and
        // RequestRankedLadderPacket are the outbound ranked types, registered further down.
        PayloadTypeRegistry.playS2C().register(OpenRankedScreenPacket.ID, OpenRankedScreenPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(InQueueUpdatePacket.ID, InQueueUpdatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RankedClaimResultPacket.ID, RankedClaimResultPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RankedLadderPacket.ID, RankedLadderPacket.CODEC)
        // The usage stats screen, page and detail types are inbound. The page and detail request
        // types are registered on playC2S later under their own ids.
        PayloadTypeRegistry.playS2C().register(OpenUsageStatsScreenPacket.ID, OpenUsageStatsScreenPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(UsageStatsPagePacket.ID, UsageStatsPagePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(UsageStatsDetailPacket.ID, UsageStatsDetailPacket.CODEC)
        // These two types use a Payload suffix rather than Packet, but they are registered the
        // same way, through an ID and CODEC pair on the inbound registry.
        PayloadTypeRegistry.playS2C().register(ScreenShakePayload.ID, ScreenShakePayload.CODEC)
        PayloadTypeRegistry.playS2C().register(ArrowBedrockModelPayload.ID, ArrowBedrockModelPayload.CODEC)
        // All eight dungeon HUD, event, overlay, boss bar, versus, spores, toast and interact hint
        // types are receive-only. Each needs its own id, or the registration that repeats an id
        // throws and ends the method there.
        PayloadTypeRegistry.playS2C().register(DungeonHudStatePacket.ID, DungeonHudStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DungeonEventPacket.ID, DungeonEventPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DungeonShiftOverlayPacket.ID, DungeonShiftOverlayPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DungeonBossBarPacket.ID, DungeonBossBarPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DungeonVsPacket.ID, DungeonVsPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DungeonSporesPacket.ID, DungeonSporesPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DungeonToastPacket.ID, DungeonToastPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DungeonInteractHintPacket.ID, DungeonInteractHintPacket.CODEC)
        // The raid shield, health bars, raid HUD and raid event types are inbound only. No raid or
        // health bar type is registered for sending.
        PayloadTypeRegistry.playS2C().register(RaidShieldStatePacket.ID, RaidShieldStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(BattleHealthBarsPacket.ID, BattleHealthBarsPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RaidHudStatePacket.ID, RaidHudStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RaidEventPacket.ID, RaidEventPacket.CODEC)
        // The fusion lab HUD, HUD V2 and targets types are separate inbound registrations, so both
        // HUD versions are decodable at the same time.
        PayloadTypeRegistry.playS2C().register(FusionLabHudPacket.ID, FusionLabHudPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(FusionLabHudV2Packet.ID, FusionLabHudV2Packet.CODEC)
        PayloadTypeRegistry.playS2C().register(FusionLabTargetsPacket.ID, FusionLabTargetsPacket.CODEC)
        // The nest HUD, relic HUD, relic event and horde terrain types are inbound only.
        PayloadTypeRegistry.playS2C().register(NestHudStatePacket.ID, NestHudStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RelicHudStatePacket.ID, RelicHudStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RelicEventPacket.ID, RelicEventPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(HordeTerrainPacket.ID, HordeTerrainPacket.CODEC)
        // The battle timer HUD, clear choice, speed state and extra items types are receive-only.
        // BattleSpeedTogglePacket is the battle type sent in the other direction, registered on
        // playC2S near the end.
        PayloadTypeRegistry.playS2C().register(BattleTimerHudPacket.ID, BattleTimerHudPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(BattleClearChoicePacket.ID, BattleClearChoicePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(BattleSpeedStatePacket.ID, BattleSpeedStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(BattleExtraItemsPacket.ID, BattleExtraItemsPacket.CODEC)
        // The five realtime battle and pre-battle types here are inbound.
        // RealtimeBattleActionPacket and RealtimePreBattleActionPacket are the realtime types the
        // client can send, registered further down.
        PayloadTypeRegistry.playS2C().register(RealtimeBattleStatePacket.ID, RealtimeBattleStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RealtimeBattleEventPacket.ID, RealtimeBattleEventPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RealtimeMoveAnnouncementPacket.ID, RealtimeMoveAnnouncementPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RealtimeMoveSummaryPacket.ID, RealtimeMoveSummaryPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RealtimePreBattleStatePacket.ID, RealtimePreBattleStatePacket.CODEC)
        // The disguise update and animation types are inbound. DisguiseCryPacket is the disguise
        // type registered outbound, at the start of the later client-to-server run.
        PayloadTypeRegistry.playS2C().register(DisguiseUpdatePacket.ID, DisguiseUpdatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DisguiseAnimationPacket.ID, DisguiseAnimationPacket.CODEC)
        // The dialogue state, portrait, choices, open picker and focus picker types are
        // receive-only. DialogueAdvancePacket and DialogueChoosePacket are the outbound dialogue
        // types.
        PayloadTypeRegistry.playS2C().register(DialogueStatePacket.ID, DialogueStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DialogueNpcPortraitPacket.ID, DialogueNpcPortraitPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DialogueChoicesPacket.ID, DialogueChoicesPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DialogueOpenPickerPacket.ID, DialogueOpenPickerPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DialogueFocusPickerPacket.ID, DialogueFocusPickerPacket.CODEC)
        // The music play, music stop and stereo screen types are inbound. StereoPlayPacket,
        // StereoStopPacket and MusicPlaybackStartedPacket are registered on playC2S further down.
        PayloadTypeRegistry.playS2C().register(MusicPlayPacket.ID, MusicPlayPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(MusicStopPacket.ID, MusicStopPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenStereoScreenPacket.ID, OpenStereoScreenPacket.CODEC)
        // The wish cinematic, lake guardian ritual and the cutscene and cancel types after them
        // are receive-only. The started, finished and complete types with matching prefixes are
        // registered on playC2S later under their own ids.
        PayloadTypeRegistry.playS2C().register(WishCinematicPacket.ID, WishCinematicPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(LakeGuardianRitualPacket.ID, LakeGuardianRitualPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(CyrusCutscenePacket.ID, CyrusCutscenePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(CyrusCutsceneCancelPacket.ID, CyrusCutsceneCancelPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(PalkiaCutscenePacket.ID, PalkiaCutscenePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DarkraiEntranceCutscenePacket.ID, DarkraiEntranceCutscenePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DarkraiDefeatCutscenePacket.ID, DarkraiDefeatCutscenePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(PalkiaCutsceneCancelPacket.ID, PalkiaCutsceneCancelPacket.CODEC)
        // Written across several lines, but it is the same single register call as the one-line
        // entries. Formatting does not change registration.
        PayloadTypeRegistry.playS2C().register(
            AdventureEventCutscenePacket.ID,
            AdventureEventCutscenePacket.CODEC,
        )
        // The portal cutscene and its V2 are both registered inbound under separate ids. The time
        // reversal, capture, capture cancel, capture go and flyaway types after them are also
        // inbound only.
        PayloadTypeRegistry.playS2C().register(SpearPillarPortalCutscenePacket.ID, SpearPillarPortalCutscenePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(SpearPillarPortalCutsceneV2Packet.ID, SpearPillarPortalCutsceneV2Packet.CODEC)
        PayloadTypeRegistry.playS2C().register(DialgaTimeReversalPacket.ID, DialgaTimeReversalPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(SpaceTimeCaptureCutscenePacket.ID, SpaceTimeCaptureCutscenePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(SpaceTimeCaptureCutsceneCancelPacket.ID, SpaceTimeCaptureCutsceneCancelPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(SpaceTimeCaptureCutsceneGoPacket.ID, SpaceTimeCaptureCutsceneGoPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(SpaceTimeGuardianFlyawayPacket.ID, SpaceTimeGuardianFlyawayPacket.CODEC)
        // The Voltorb Flip state and event types are inbound. VoltorbFlipActionPacket, the Voltorb
        // Flip type the client can send, is registered later on playC2S.
        PayloadTypeRegistry.playS2C().register(VoltorbFlipStatePacket.ID, VoltorbFlipStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(VoltorbFlipEventPacket.ID, VoltorbFlipEventPacket.CODEC)
        // Every adventure type from here to the difficulty line is registered for receiving only.
        // The single adventure type the client can encode, AdventureActionPacket, is registered on
        // playC2S further down.
        PayloadTypeRegistry.playS2C().register(AdventureMenuStatePacket.ID, AdventureMenuStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(AdventureHudStatePacket.ID, AdventureHudStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(AdventureEventPacket.ID, AdventureEventPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(AdventureRoulettePacket.ID, AdventureRoulettePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(AdventureDuosStatePacket.ID, AdventureDuosStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(AdventureDuosRunPacket.ID, AdventureDuosRunPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(AdventureSoloClaimPacket.ID, AdventureSoloClaimPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(AdventureReplacePickPacket.ID, AdventureReplacePickPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(AdventureEventChoicePacket.ID, AdventureEventChoicePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(AdventureSubjugatePacket.ID, AdventureSubjugatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(AdventurePartnerHudPacket.ID, AdventurePartnerHudPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(AdventureLuckPacket.ID, AdventureLuckPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(AdventureRogueCoinsPacket.ID, AdventureRogueCoinsPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(AdventureHudRowsPacket.ID, AdventureHudRowsPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(AdventureShopPacket.ID, AdventureShopPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(AdventureMovePickPacket.ID, AdventureMovePickPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(AdventureOptionPickPacket.ID, AdventureOptionPickPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(AdventureItemPickPacket.ID, AdventureItemPickPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(AdventureAchievementsPacket.ID, AdventureAchievementsPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(AdventureHistoryPacket.ID, AdventureHistoryPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(AdventureAttemptPacket.ID, AdventureAttemptPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(AdventureRunSummaryPacket.ID, AdventureRunSummaryPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(AdventurePokecardsPacket.ID, AdventurePokecardsPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(AdventureRoguePathPacket.ID, AdventureRoguePathPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(AdventureDifficultyPacket.ID, AdventureDifficultyPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(
            AdventureFinaleCutscenePacket.ID,
            AdventureFinaleCutscenePacket.CODEC,
        )
        PayloadTypeRegistry.playS2C().register(
            AdventureEventCameraPacket.ID,
            AdventureEventCameraPacket.CODEC,
        )
        PayloadTypeRegistry.playS2C().register(
            AdventureTestMenuAccessPacket.ID,
            AdventureTestMenuAccessPacket.CODEC,
        )
        // PokeGamesMenuStatePacket is inbound. PokeGamesActionPacket is registered outbound later.
        PayloadTypeRegistry.playS2C().register(PokeGamesMenuStatePacket.ID, PokeGamesMenuStatePacket.CODEC)
        // The three UltraShop state versions and the wandering trader state are inbound, each
        // under its own id. UltraShopActionPacket and WanderingTraderExchangePacket are their
        // outbound counterparts further down.
        PayloadTypeRegistry.playS2C().register(UltraShopStatePacket.ID, UltraShopStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(UltraShopStateV2Packet.ID, UltraShopStateV2Packet.CODEC)
        PayloadTypeRegistry.playS2C().register(UltraShopStateV3Packet.ID, UltraShopStateV3Packet.CODEC)
        PayloadTypeRegistry.playS2C().register(WanderingTraderStatePacket.ID, WanderingTraderStatePacket.CODEC)
        // CarbinkFusionState and CarbinkFusionRequest are registered next to each other in
        // opposite directions. The client can read the state type and send the request type, but
        // not the reverse.
        PayloadTypeRegistry.playS2C().register(CarbinkFusionState.ID, CarbinkFusionState.CODEC)
        PayloadTypeRegistry.playC2S().register(CarbinkFusionRequest.ID, CarbinkFusionRequest.CODEC)
        PayloadTypeRegistry.playS2C().register(GtsStatePacket.ID, GtsStatePacket.CODEC)
        // DaycareStatePacket exposes three id and codec pairs: ID, SPRITES_ID and HABITAT_ID. Each
        // becomes its own inbound payload type, so the three ids must differ, or the second or
        // third register call throws.
        PayloadTypeRegistry.playS2C().register(DaycareStatePacket.ID, DaycareStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DaycareStatePacket.SPRITES_ID, DaycareStatePacket.SPRITES_CODEC)
        PayloadTypeRegistry.playS2C().register(DaycareStatePacket.HABITAT_ID, DaycareStatePacket.HABITAT_CODEC)
        // DaycareBackpackPacket likewise has ID, SPRITES_ID and TOOLTIPS_ID, each registered
        // inbound with its own codec. Its LEGACY_ID pair is registered a few lines further down.
        PayloadTypeRegistry.playS2C().register(DaycareBackpackPacket.ID, DaycareBackpackPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DaycareBackpackPacket.SPRITES_ID, DaycareBackpackPacket.SPRITES_CODEC)
        PayloadTypeRegistry.playS2C().register(DaycareBackpackPacket.TOOLTIPS_ID, DaycareBackpackPacket.TOOLTIPS_CODEC)
        PayloadTypeRegistry.playS2C().register(DaycareHabitatPreviewPacket.ID, DaycareHabitatPreviewPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DaycareHabitatRegionsPacket.ID, DaycareHabitatRegionsPacket.CODEC)
        // DaycareHabitatRegionsPacket registers both its ID and a separate BLOCK_ICONS_ID with its
        // own codec, so these are two distinct inbound types.
        PayloadTypeRegistry.playS2C().register(DaycareHabitatRegionsPacket.BLOCK_ICONS_ID, DaycareHabitatRegionsPacket.BLOCK_ICONS_CODEC)
        PayloadTypeRegistry.playS2C().register(DaycareHabitatBlocksPacket.ID, DaycareHabitatBlocksPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DaycareNestEggPacket.ID, DaycareNestEggPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DaycareSnacksPacket.ID, DaycareSnacksPacket.CODEC)
        // A fourth DaycareBackpackPacket id, registered apart from the other three. Position does
        // not matter here. With this line the client accepts payloads under either ID or LEGACY_ID
        // and decodes each with its own codec.
        PayloadTypeRegistry.playS2C().register(DaycareBackpackPacket.LEGACY_ID, DaycareBackpackPacket.LEGACY_CODEC)
        // The GTS state and GTS PC state types are inbound. GtsActionPacket is the GTS type
        // registered for sending.
        PayloadTypeRegistry.playS2C().register(GtsPcStatePacket.ID, GtsPcStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(TeamPreviewPacket.ID, TeamPreviewPacket.CODEC)
        // The fainted archive capability and page types are inbound. FaintedArchiveRequestPacket
        // is registered on playC2S near the end.
        PayloadTypeRegistry.playS2C().register(FaintedArchiveCapabilityPacket.ID, FaintedArchiveCapabilityPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(FaintedArchivePagePacket.ID, FaintedArchivePagePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(NuzlockeBiomeCatchPacket.ID, NuzlockeBiomeCatchPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(NuzlockeEncountersPacket.ID, NuzlockeEncountersPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(NuzlockeGymsPacket.ID, NuzlockeGymsPacket.CODEC)
        // As with the backpack, NuzlockeGymsPacket has an ID and a LEGACY_ID, each with its own
        // codec. Both are registered inbound, so the client decodes either one.
        PayloadTypeRegistry.playS2C().register(NuzlockeGymsPacket.LEGACY_ID, NuzlockeGymsPacket.LEGACY_CODEC)
        // TeamPreviewPacket is inbound. TeamPreviewSelectionPacket is registered on playC2S as the
        // second-to-last call in the method.
        PayloadTypeRegistry.playS2C().register(TaskSyncPacket.ID, TaskSyncPacket.CODEC)
        // The seasonal quest sync and tier complete types are all inbound. The screen-open types
        // for summer, Halloween and Christmas follow a few lines further down, also inbound.
        PayloadTypeRegistry.playS2C().register(SummerQuestSyncPacket.ID, SummerQuestSyncPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(SummerTierCompletePacket.ID, SummerTierCompletePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(HalloweenQuestSyncPacket.ID, HalloweenQuestSyncPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(HalloweenTierCompletePacket.ID, HalloweenTierCompletePacket.CODEC)
        // The Entralink quest state, world display, NPC quest hover and the two fusion menu state
        // versions are inbound. FusionMenuPricingPacket is inbound too. FusionMenuActionPacket is
        // the only fusion menu type registered for sending.
        PayloadTypeRegistry.playS2C().register(OpenSummerScreenPacket.ID, OpenSummerScreenPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenHalloweenScreenPacket.ID, OpenHalloweenScreenPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenChristmasScreenPacket.ID, OpenChristmasScreenPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(ChristmasQuestSyncPacket.ID, ChristmasQuestSyncPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(EntralinkQuestStatePacket.ID, EntralinkQuestStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(EntralinkWorldDisplayPacket.ID, EntralinkWorldDisplayPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(NpcQuestHoverPacket.ID, NpcQuestHoverPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(FusionMenuStatePacket.ID, FusionMenuStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(FusionMenuStateV2Packet.ID, FusionMenuStateV2Packet.CODEC)
        PayloadTypeRegistry.playS2C().register(FusionMenuPricingPacket.ID, FusionMenuPricingPacket.CODEC)
        // The advent calendar state and reward types are inbound. The claim type registered right
        // after them is the one the client can send.
        PayloadTypeRegistry.playS2C().register(AdventCalendarStatePacket.ID, AdventCalendarStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(AdventCalendarRewardPacket.ID, AdventCalendarRewardPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(AdventCalendarClaimPacket.ID, AdventCalendarClaimPacket.CODEC)
        // OpenWelcomeScreenPacket is inbound, and WelcomeActionPacket, registered directly after
        // it, is outbound.
        PayloadTypeRegistry.playS2C().register(OpenWelcomeScreenPacket.ID, OpenWelcomeScreenPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(WelcomeActionPacket.ID, WelcomeActionPacket.CODEC)
         // The extra leading space on these two lines has no effect. Both are ordinary inbound
         // registrations, and TournamentActionPacket is registered outbound later.
         PayloadTypeRegistry.playS2C().register(OpenTournamentScreenPacket.ID, OpenTournamentScreenPacket.CODEC)
         PayloadTypeRegistry.playS2C().register(TournamentStatePacket.ID, TournamentStatePacket.CODEC)
        // The tutorial intro, letterbox, camera frame, go, cancel, menu, reward, shop, Area Zero
        // screen and daycare tutorial types are inbound. AreaZeroTutorialActionPacket, registered
        // in the middle of this run, and the intro started, intro finished and menu action types
        // further down are outbound.
        PayloadTypeRegistry.playS2C().register(TutorialIntroPacket.ID, TutorialIntroPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(SpawnTourLetterboxPacket.ID, SpawnTourLetterboxPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(TutorialCameraFramePacket.ID, TutorialCameraFramePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(UltraSpaceLetterboxPacket.ID, UltraSpaceLetterboxPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(TutorialIntroGoPacket.ID, TutorialIntroGoPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(TutorialIntroCancelPacket.ID, TutorialIntroCancelPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(TutorialMenuPacket.ID, TutorialMenuPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(TutorialMenuRewardPacket.ID, TutorialMenuRewardPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(UndergroundTutorialShopPacket.ID, UndergroundTutorialShopPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(AreaZeroTutorialScreenPacket.ID, AreaZeroTutorialScreenPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(AreaZeroTutorialActionPacket.ID, AreaZeroTutorialActionPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DaycareTutorialPacket.ID, DaycareTutorialPacket.CODEC)
        // The distortion dome, celestial state, sky and glacial moon state types are inbound only.
        PayloadTypeRegistry.playS2C().register(DistortionDomePacket.ID, DistortionDomePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(CelestialStatePacket.ID, CelestialStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DarkraiSkyPacket.ID, DarkraiSkyPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(GlacialMoonStatePacket.ID, GlacialMoonStatePacket.CODEC)
        // The swarm marker, map portraits and pasture map entity types are inbound.
        // SetMapPortraitsPacket is the map type registered for sending.
        PayloadTypeRegistry.playS2C().register(SwarmMapMarkerPacket.ID, SwarmMapMarkerPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(MapPortraitsPacket.ID, MapPortraitsPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(PastureMapEntityPacket.ID, PastureMapEntityPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(SetMapPortraitsPacket.ID, SetMapPortraitsPacket.CODEC)
        // ClientSettingsPacket is registered only for receiving. No outbound settings type appears
        // in this method.
        PayloadTypeRegistry.playS2C().register(ClientSettingsPacket.ID, ClientSettingsPacket.CODEC)
        // Unlike the other lines, this one builds the type and codec inline. It wraps the raw ID
        // in class_8710.class_9154 and builds the codec with class_9139.method_56437 from two
        // lambdas: one writes by calling packet.encode on the class_9129 buffer, and the other
        // reads by calling the companion decode. Changing encode without changing decode in the
        // same way breaks the round trip.
        PayloadTypeRegistry.playS2C().register(class_8710.class_9154(DeltaBattleActorInformationPacket.ID), class_9139.method_56437({ buf: class_9129, packet: DeltaBattleActorInformationPacket -> packet.encode(buf) }, { buf -> DeltaBattleActorInformationPacket.decode(buf) }))
        // Built the same way as the line above, with its own ID passed through
        // class_8710.class_9154. Encoding and decoding go through DeltaBattleActorTeamPacket's own
        // encode and decode.
        PayloadTypeRegistry.playS2C().register(class_8710.class_9154(DeltaBattleActorTeamPacket.ID), class_9139.method_56437({ buf: class_9129, packet: DeltaBattleActorTeamPacket -> packet.encode(buf) }, { buf -> DeltaBattleActorTeamPacket.decode(buf) }))
        // The third inline registration. If any two of the three raw IDs wrapped here were equal,
        // the wrapped ids would collide, and the later register call would throw.
        PayloadTypeRegistry.playS2C().register(class_8710.class_9154(DeltaBattleInformationPacket.ID), class_9139.method_56437({ buf: class_9129, packet: DeltaBattleInformationPacket -> packet.encode(buf) }, { buf -> DeltaBattleInformationPacket.decode(buf) }))

        // From here the registrations are mostly client-to-server, though a few inbound slash
        // types and the skin overlay type appear at the end. Each line's getter, not its place in
        // the method, picks the direction.
        PayloadTypeRegistry.playC2S().register(DisguiseCryPacket.ID, DisguiseCryPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(RequestCosmeticScreenPacket.ID, RequestCosmeticScreenPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(PurchaseCosmeticPacket.ID, PurchaseCosmeticPacket.CODEC)
        // The outbound equipped-cosmetics type has its own id, separate from the inbound
        // ClientboundEquippedCosmeticsUpdatePacket registered earlier. Both directions are
        // therefore registered for equipped cosmetics.
        PayloadTypeRegistry.playC2S().register(
            ServerboundEquippedCosmeticsUpdatePacket.ID,
            ServerboundEquippedCosmeticsUpdatePacket.CODEC
        )
        // HandshakePacket is the only handshake type registered for sending. The two inbound
        // handshake types were registered earlier.
        PayloadTypeRegistry.playC2S().register(HandshakePacket.ID, HandshakePacket.CODEC)
        // The fishing result, research sync request, trainer bio update and radar request and
        // tracking types are all outbound. The client can encode and send them, but nothing here
        // lets it decode one.
        PayloadTypeRegistry.playC2S().register(FishingResultPacket.ID, FishingResultPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(ResearchSyncRequestPacket.ID, ResearchSyncRequestPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(UpdateTrainerBioPacket.ID, UpdateTrainerBioPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(RequestRadarDataPacket.ID, RequestRadarDataPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(SetSpawnTrackingPacket.ID, SetSpawnTrackingPacket.CODEC)
        // The wiki page and search index requests and the wiki action are outbound. The wiki page,
        // registry and search index types the client reads were registered earlier on playS2C.
        PayloadTypeRegistry.playC2S().register(RequestWikiPagePacket.ID, RequestWikiPagePacket.CODEC)
        PayloadTypeRegistry.playC2S().register(RequestWikiSearchIndexPacket.ID, RequestWikiSearchIndexPacket.CODEC)
        // The ranked claim and ladder request and the usage stats page and detail requests are
        // outbound, each under a separate id.
        PayloadTypeRegistry.playC2S().register(ClaimRankedRewardsPacket.ID, ClaimRankedRewardsPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(RequestRankedLadderPacket.ID, RequestRankedLadderPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(RequestUsageStatsPagePacket.ID, RequestUsageStatsPagePacket.CODEC)
        PayloadTypeRegistry.playC2S().register(RequestUsageStatsDetailPacket.ID, RequestUsageStatsDetailPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(WikiActionPacket.ID, WikiActionPacket.CODEC)
        // The dialogue advance and choose types are outbound. The dialogue state and choices types
        // are inbound earlier.
        PayloadTypeRegistry.playC2S().register(DialogueAdvancePacket.ID, DialogueAdvancePacket.CODEC)
        PayloadTypeRegistry.playC2S().register(DialogueChoosePacket.ID, DialogueChoosePacket.CODEC)
        // The stereo play, stereo stop and music playback started types are outbound only.
        PayloadTypeRegistry.playC2S().register(StereoPlayPacket.ID, StereoPlayPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(StereoStopPacket.ID, StereoStopPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(MusicPlaybackStartedPacket.ID, MusicPlaybackStartedPacket.CODEC)
        // The wish, lake guardian, cutscene and tutorial intro started, finished and complete
        // types registered from here are outbound. Their ids differ from the inbound cutscene
        // types registered earlier.
        PayloadTypeRegistry.playC2S().register(WishCinematicCompletePacket.ID, WishCinematicCompletePacket.CODEC)
        PayloadTypeRegistry.playC2S().register(
            LakeGuardianRitualCompletePacket.ID,
            LakeGuardianRitualCompletePacket.CODEC,
        )
        PayloadTypeRegistry.playC2S().register(CyrusCutsceneStartedPacket.ID, CyrusCutsceneStartedPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(CyrusCutsceneFinishedPacket.ID, CyrusCutsceneFinishedPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(PalkiaCutsceneStartedPacket.ID, PalkiaCutsceneStartedPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(
            SpaceTimeCaptureCutsceneStartedPacket.ID,
            SpaceTimeCaptureCutsceneStartedPacket.CODEC,
        )
        PayloadTypeRegistry.playC2S().register(TutorialIntroStartedPacket.ID, TutorialIntroStartedPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(TutorialIntroFinishedPacket.ID, TutorialIntroFinishedPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(TutorialMenuActionPacket.ID, TutorialMenuActionPacket.CODEC)
        // The Voltorb Flip, adventure, PokeGames, UltraShop and wandering trader action types are
        // the outbound side of the state types registered earlier.
        PayloadTypeRegistry.playC2S().register(PokeGamesActionPacket.ID, PokeGamesActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(UltraShopActionPacket.ID, UltraShopActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(
            WanderingTraderExchangePacket.ID,
            WanderingTraderExchangePacket.CODEC,
        )
        PayloadTypeRegistry.playC2S().register(VoltorbFlipActionPacket.ID, VoltorbFlipActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(AdventureActionPacket.ID, AdventureActionPacket.CODEC)
        // The GTS, daycare, fainted archive, tournament, Elite4, gym teams, fusion menu, realtime
        // and battle speed action and request types are all outbound. Each id must be unique
        // within playC2S.
        PayloadTypeRegistry.playC2S().register(GtsActionPacket.ID, GtsActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(DaycareActionPacket.ID, DaycareActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(Elite4AdminActionPacket.ID, Elite4AdminActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(GymTeamsActionPacket.ID, GymTeamsActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(FusionMenuActionPacket.ID, FusionMenuActionPacket.CODEC)
        // The daycare release-all, show-regions and habitat blocks request types are outbound. The
        // daycare habitat blocks type with the similar name is registered inbound earlier, under
        // its own id.
        PayloadTypeRegistry.playC2S().register(DaycareReleaseAllPacket.ID, DaycareReleaseAllPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(DaycareShowRegionsPacket.ID, DaycareShowRegionsPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(DaycareHabitatBlocksRequest.ID, DaycareHabitatBlocksRequest.CODEC)
        PayloadTypeRegistry.playC2S().register(FaintedArchiveRequestPacket.ID, FaintedArchiveRequestPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(TournamentActionPacket.ID, TournamentActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(RealtimeBattleActionPacket.ID, RealtimeBattleActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(RealtimePreBattleActionPacket.ID, RealtimePreBattleActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(BattleSpeedTogglePacket.ID, BattleSpeedTogglePacket.CODEC)
        // The slash types split evenly: the open, round and result types are registered inbound
        // here, and the start, pick and quit types are registered outbound right after.
        PayloadTypeRegistry.playS2C().register(SlashOpenPacket.ID, SlashOpenPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(SlashRoundPacket.ID, SlashRoundPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(SlashResultPacket.ID, SlashResultPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(SlashStartPacket.ID, SlashStartPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(SlashPickPacket.ID, SlashPickPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(SlashQuitPacket.ID, SlashQuitPacket.CODEC)
        // Each minigame registers its server-to-client state and event packets alongside its
        // client-to-server action, leave and resync packets. All of them must be present for a
        // match to run.
        PayloadTypeRegistry.playS2C().register(UnoMatchStartPacket.ID, UnoMatchStartPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(UnoEventBatchPacket.ID, UnoEventBatchPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(UnoMatchStatePacket.ID, UnoMatchStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(UnoMatchEndPacket.ID, UnoMatchEndPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(UnoSeatControllerPacket.ID, UnoSeatControllerPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(UnoActionPacket.ID, UnoActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(UnoLeavePacket.ID, UnoLeavePacket.CODEC)
        PayloadTypeRegistry.playC2S().register(UnoResyncRequestPacket.ID, UnoResyncRequestPacket.CODEC)
        // This block mirrors the Uno block with its own IDs. The IDs must differ from Uno's, or
        // registration throws on the duplicate.
        PayloadTypeRegistry.playS2C().register(C4MatchStartPacket.ID, C4MatchStartPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(C4EventBatchPacket.ID, C4EventBatchPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(C4MatchStatePacket.ID, C4MatchStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(C4MatchEndPacket.ID, C4MatchEndPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(C4SeatControllerPacket.ID, C4SeatControllerPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(C4ActionPacket.ID, C4ActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(C4LeavePacket.ID, C4LeavePacket.CODEC)
        PayloadTypeRegistry.playC2S().register(C4ResyncRequestPacket.ID, C4ResyncRequestPacket.CODEC)
        // This block follows the same layout as the Uno and C4 blocks, and its IDs must be
        // distinct from theirs.
        PayloadTypeRegistry.playS2C().register(BsMatchStartPacket.ID, BsMatchStartPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(BsEventBatchPacket.ID, BsEventBatchPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(BsMatchStatePacket.ID, BsMatchStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(BsMatchEndPacket.ID, BsMatchEndPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(BsSeatControllerPacket.ID, BsSeatControllerPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(BsActionPacket.ID, BsActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(BsLeavePacket.ID, BsLeavePacket.CODEC)
        PayloadTypeRegistry.playC2S().register(BsResyncRequestPacket.ID, BsResyncRequestPacket.CODEC)
        // The state and guess result go server-to-client, while open and guess go
        // client-to-server.
        PayloadTypeRegistry.playS2C().register(WordleStatePacket.ID, WordleStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(WordleGuessResultPacket.ID, WordleGuessResultPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(WordleOpenPacket.ID, WordleOpenPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(WordleGuessPacket.ID, WordleGuessPacket.CODEC)
        // This screen-opening packet is shared, rather than belonging to one minigame block.
        PayloadTypeRegistry.playS2C().register(OpenGameScreenPacket.ID, OpenGameScreenPacket.CODEC)
        // TeamPreviewSelectionPacket is outbound. TeamPreviewPacket was registered inbound
        // earlier.
        PayloadTypeRegistry.playC2S().register(TeamPreviewSelectionPacket.ID, TeamPreviewSelectionPacket.CODEC)
        // The last registration, and an inbound one. No code in this method runs after it, so a
        // later failure cannot skip it.
        PayloadTypeRegistry.playS2C().register(SkinOverlaySyncPacket.ID, SkinOverlaySyncPacket.CODEC)
    }

    /**
     * Not called from onInitialize. It only changes whatever the registry and receiver table hold
     * at the moment it runs. The removal touches only the playS2C table. If no entry exists for
     * the id, the remove does nothing, and the registration below proceeds as a first
     * registration. After the call, payloads arriving under this id are decoded by
     * DeltaAddEvolutionPacket's decode and passed to the handler given below.
     */
    fun replaceCobblemonPackets() {
        // The cast to PayloadTypeRegistryImplAccessor below succeeds only if that accessor is
        // mixed into the registry's implementation class. Otherwise it throws ClassCastException,
        // and neither the removal nor the re-registration happens.
        val evolutionPacketInfo = FabricPacketInfo(
            PacketRegisterInfo(
                DeltaAddEvolutionPacket.ID, // Packet identifier
                DeltaAddEvolutionPacket.Companion::decode, // Decoder from the packet
                PokemonUpdatePacketHandler() // Client-side handler
            )
        )
        // Drop the existing S2C payload type for this id so it can be registered again
        ((PayloadTypeRegistry.playS2C() as PayloadTypeRegistryImplAccessor<*>).packetTypes)
            .remove(evolutionPacketInfo.info.id)
        // Must come after the removal above. Fabric's registry refuses an id it already holds and
        // throws, so registering while the earlier entry is still in packetTypes would fail here.
        evolutionPacketInfo.registerPacket(true)
        // Fabric's registerGlobalReceiver leaves an existing handler in place and returns false.
        // The old receiver for this id is therefore removed first, and the value unregister
        // returns, the previous handler or null when there was none, is ignored.
        ClientPlayNetworking.unregisterGlobalReceiver(evolutionPacketInfo.info.id)
        // Runs only after the old receiver is gone, so the handler built from this
        // PacketRegisterInfo ends up bound to the id. Swapping this call with the unregister would
        // remove the new handler instead.
        evolutionPacketInfo.registerClientHandler()
    }
}

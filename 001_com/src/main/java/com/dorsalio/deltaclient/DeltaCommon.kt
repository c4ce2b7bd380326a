// Lines of DeltaCommon whose classes are not in the build yet; they move into mod/ with their classes.
import com.cobblemon.mod.common.client.net.pokemon.update.PokemonUpdatePacketHandler
import com.cobblemon.mod.common.net.PacketRegisterInfo
import com.cobblemon.mod.fabric.net.FabricPacketInfo
import com.dorsalio.deltaclient.academy.items.AcademyItems
import com.dorsalio.deltaclient.academy.pokebag.AcademyBagContent
import com.dorsalio.deltaclient.mixin.PayloadTypeRegistryImplAccessor
import com.dorsalio.deltaclient.network.DeltaAddEvolutionPacket
import com.dorsalio.deltaclient.network.battle.BattleHealthBarsPacket
import com.dorsalio.deltaclient.network.christmas.ChristmasQuestSyncPacket
import com.dorsalio.deltaclient.network.cosmetic.CosmeticManifestPacket
import com.dorsalio.deltaclient.network.cosmetic.CosmeticManifestV2Packet
import com.dorsalio.deltaclient.network.cosmetic.CosmeticManifestV3Packet
import com.dorsalio.deltaclient.network.cosmetic.CosmeticOutfitActionPacket
import com.dorsalio.deltaclient.network.cosmetic.CosmeticOutfitStatePacket
import com.dorsalio.deltaclient.network.cosmetic.DeleteOutfitPacket
import com.dorsalio.deltaclient.network.cosmetic.PurchaseCosmeticPacket
import com.dorsalio.deltaclient.network.cosmetic.RenameOutfitPacket
import com.dorsalio.deltaclient.network.cosmetic.ServerboundEquippedCosmeticsUpdatePacket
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
import com.dorsalio.deltaclient.network.gyms.Elite4AdminActionPacket
import com.dorsalio.deltaclient.network.gyms.Elite4AdminStatePacket
import com.dorsalio.deltaclient.network.gyms.GymQueueJoinedPacket
import com.dorsalio.deltaclient.network.gyms.GymTeamsActionPacket
import com.dorsalio.deltaclient.network.gyms.GymTeamsStatePacket
import com.dorsalio.deltaclient.network.gyms.GymTeamsTeamPacket
import com.dorsalio.deltaclient.network.gyms.OpenGymBanlistScreenPacket
import com.dorsalio.deltaclient.network.halloween.HalloweenQuestSyncPacket
import com.dorsalio.deltaclient.network.hordeterrain.HordeTerrainPacket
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
import com.dorsalio.deltaclient.network.nest.NestHudStatePacket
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
import com.dorsalio.deltaclient.network.voltorbflip.VoltorbFlipActionPacket
import com.dorsalio.deltaclient.network.voltorbflip.VoltorbFlipEventPacket
import com.dorsalio.deltaclient.network.voltorbflip.VoltorbFlipStatePacket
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
import com.dorsalio.deltaclient.ultraportal.UltraPortalActionPacket
import com.dorsalio.deltaclient.ultraportal.UltraPortalStatePacket
import com.dorsalio.deltaclient.vr.network.VrPartyNetworking
        PayloadTypeRegistry.playS2C().register(UltraPortalStatePacket.ID, UltraPortalStatePacket.CODEC)
        PayloadTypeRegistry.playC2S().register(UltraPortalActionPacket.ID, UltraPortalActionPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(SurveyStatePacket.ID, SurveyStatePacket.CODEC)
        PayloadTypeRegistry.playC2S().register(SurveyActionPacket.ID, SurveyActionPacket.CODEC)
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
        PayloadTypeRegistry.playS2C().register(TransformAvailabilityPacket.ID, TransformAvailabilityPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(TransformAvailabilityV2Packet.ID, TransformAvailabilityV2Packet.CODEC)
        PayloadTypeRegistry.playC2S().register(TransformRequestPacket.ID, TransformRequestPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(CosmeticManifestPacket.ID, CosmeticManifestPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(CosmeticManifestV2Packet.ID, CosmeticManifestV2Packet.CODEC)
        PayloadTypeRegistry.playS2C().register(CosmeticManifestV3Packet.ID, CosmeticManifestV3Packet.CODEC)
        PayloadTypeRegistry.playS2C().register(ResearchTaskSyncPacket.ID, ResearchTaskSyncPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(CosmeticOutfitStatePacket.ID, CosmeticOutfitStatePacket.CODEC)
        PayloadTypeRegistry.playC2S().register(CosmeticOutfitActionPacket.ID, CosmeticOutfitActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(RenameOutfitPacket.ID, RenameOutfitPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(DeleteOutfitPacket.ID, DeleteOutfitPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(EvolutionDataPacket.ID, EvolutionDataPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(LocationDataPacket.ID, LocationDataPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(EggGroupDataPacket.ID, EggGroupDataPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(TutorLearnsetDataPacket.ID, TutorLearnsetDataPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(ImplementedDataPacket.ID, ImplementedDataPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(ItemManifestPacket.ID, ItemManifestPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(AnimationFlagUpdatePacket.ID, AnimationFlagUpdatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenTrainerCardPacket.ID, OpenTrainerCardPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(SpawnInfoPacket.ID, SpawnInfoPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(ShinyOddsPacket.ID, ShinyOddsPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RadiantOddsPacket.ID, RadiantOddsPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenPokeRadarScreenPacket.ID, OpenPokeRadarScreenPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenExplorerKitPacket.ID, OpenExplorerKitPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenExplorerKitEntryPacket.ID, OpenExplorerKitEntryPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(ExplorerKitDescentPacket.ID, ExplorerKitDescentPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(ExplorerKitEnterPacket.ID, ExplorerKitEnterPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenExplorerKitTravelPacket.ID, OpenExplorerKitTravelPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(ExplorerKitPingPacket.ID, ExplorerKitPingPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(DungeonGuidanceUsePacket.ID, DungeonGuidanceUsePacket.CODEC)
        PayloadTypeRegistry.playC2S().register(ExplorerKitFindRaidPacket.ID, ExplorerKitFindRaidPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(ExplorerKitTeleportPacket.ID, ExplorerKitTeleportPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RaidCompassPacket.ID, RaidCompassPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenWikiScreenPacket.ID, OpenWikiScreenPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenSpeedTiersScreenPacket.ID, OpenSpeedTiersScreenPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(GymQueueJoinedPacket.ID, GymQueueJoinedPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenGymBanlistScreenPacket.ID, OpenGymBanlistScreenPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(Elite4AdminStatePacket.ID, Elite4AdminStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(GymTeamsStatePacket.ID, GymTeamsStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(GymTeamsTeamPacket.ID, GymTeamsTeamPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(WikiPagePacket.ID, WikiPagePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(WikiRegistryPacket.ID, WikiRegistryPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(WikiSearchIndexPacket.ID, WikiSearchIndexPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenRankedScreenPacket.ID, OpenRankedScreenPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(InQueueUpdatePacket.ID, InQueueUpdatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RankedClaimResultPacket.ID, RankedClaimResultPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RankedLadderPacket.ID, RankedLadderPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenUsageStatsScreenPacket.ID, OpenUsageStatsScreenPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(UsageStatsPagePacket.ID, UsageStatsPagePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(UsageStatsDetailPacket.ID, UsageStatsDetailPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(ScreenShakePayload.ID, ScreenShakePayload.CODEC)
        PayloadTypeRegistry.playS2C().register(DungeonHudStatePacket.ID, DungeonHudStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DungeonEventPacket.ID, DungeonEventPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DungeonShiftOverlayPacket.ID, DungeonShiftOverlayPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DungeonBossBarPacket.ID, DungeonBossBarPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DungeonVsPacket.ID, DungeonVsPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DungeonSporesPacket.ID, DungeonSporesPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DungeonToastPacket.ID, DungeonToastPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DungeonInteractHintPacket.ID, DungeonInteractHintPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RaidShieldStatePacket.ID, RaidShieldStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(BattleHealthBarsPacket.ID, BattleHealthBarsPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RaidHudStatePacket.ID, RaidHudStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RaidEventPacket.ID, RaidEventPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(FusionLabHudPacket.ID, FusionLabHudPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(FusionLabHudV2Packet.ID, FusionLabHudV2Packet.CODEC)
        PayloadTypeRegistry.playS2C().register(FusionLabTargetsPacket.ID, FusionLabTargetsPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(NestHudStatePacket.ID, NestHudStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RelicHudStatePacket.ID, RelicHudStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RelicEventPacket.ID, RelicEventPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(HordeTerrainPacket.ID, HordeTerrainPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(MusicPlayPacket.ID, MusicPlayPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(MusicStopPacket.ID, MusicStopPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenStereoScreenPacket.ID, OpenStereoScreenPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(WishCinematicPacket.ID, WishCinematicPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(LakeGuardianRitualPacket.ID, LakeGuardianRitualPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(CyrusCutscenePacket.ID, CyrusCutscenePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(CyrusCutsceneCancelPacket.ID, CyrusCutsceneCancelPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(PalkiaCutscenePacket.ID, PalkiaCutscenePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DarkraiEntranceCutscenePacket.ID, DarkraiEntranceCutscenePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DarkraiDefeatCutscenePacket.ID, DarkraiDefeatCutscenePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(PalkiaCutsceneCancelPacket.ID, PalkiaCutsceneCancelPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(SpearPillarPortalCutscenePacket.ID, SpearPillarPortalCutscenePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(SpearPillarPortalCutsceneV2Packet.ID, SpearPillarPortalCutsceneV2Packet.CODEC)
        PayloadTypeRegistry.playS2C().register(DialgaTimeReversalPacket.ID, DialgaTimeReversalPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(SpaceTimeCaptureCutscenePacket.ID, SpaceTimeCaptureCutscenePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(SpaceTimeCaptureCutsceneCancelPacket.ID, SpaceTimeCaptureCutsceneCancelPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(SpaceTimeCaptureCutsceneGoPacket.ID, SpaceTimeCaptureCutsceneGoPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(SpaceTimeGuardianFlyawayPacket.ID, SpaceTimeGuardianFlyawayPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(VoltorbFlipStatePacket.ID, VoltorbFlipStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(VoltorbFlipEventPacket.ID, VoltorbFlipEventPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(PokeGamesMenuStatePacket.ID, PokeGamesMenuStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(UltraShopStatePacket.ID, UltraShopStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(UltraShopStateV2Packet.ID, UltraShopStateV2Packet.CODEC)
        PayloadTypeRegistry.playS2C().register(UltraShopStateV3Packet.ID, UltraShopStateV3Packet.CODEC)
        PayloadTypeRegistry.playS2C().register(WanderingTraderStatePacket.ID, WanderingTraderStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(FaintedArchiveCapabilityPacket.ID, FaintedArchiveCapabilityPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(FaintedArchivePagePacket.ID, FaintedArchivePagePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(NuzlockeBiomeCatchPacket.ID, NuzlockeBiomeCatchPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(NuzlockeEncountersPacket.ID, NuzlockeEncountersPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(NuzlockeGymsPacket.ID, NuzlockeGymsPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(TeamPreviewPacket.ID, TeamPreviewPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(TaskSyncPacket.ID, TaskSyncPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(SummerQuestSyncPacket.ID, SummerQuestSyncPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(SummerTierCompletePacket.ID, SummerTierCompletePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(HalloweenQuestSyncPacket.ID, HalloweenQuestSyncPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(EntralinkQuestStatePacket.ID, EntralinkQuestStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(EntralinkWorldDisplayPacket.ID, EntralinkWorldDisplayPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(NpcQuestHoverPacket.ID, NpcQuestHoverPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(FusionMenuStatePacket.ID, FusionMenuStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(FusionMenuStateV2Packet.ID, FusionMenuStateV2Packet.CODEC)
        PayloadTypeRegistry.playS2C().register(FusionMenuPricingPacket.ID, FusionMenuPricingPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenSummerScreenPacket.ID, OpenSummerScreenPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(ChristmasQuestSyncPacket.ID, ChristmasQuestSyncPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenWelcomeScreenPacket.ID, OpenWelcomeScreenPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(WelcomeActionPacket.ID, WelcomeActionPacket.CODEC)
         PayloadTypeRegistry.playS2C().register(OpenTournamentScreenPacket.ID, OpenTournamentScreenPacket.CODEC)
         PayloadTypeRegistry.playS2C().register(TournamentStatePacket.ID, TournamentStatePacket.CODEC)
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
        PayloadTypeRegistry.playS2C().register(SwarmMapMarkerPacket.ID, SwarmMapMarkerPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(MapPortraitsPacket.ID, MapPortraitsPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(PastureMapEntityPacket.ID, PastureMapEntityPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(SetMapPortraitsPacket.ID, SetMapPortraitsPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(ClientSettingsPacket.ID, ClientSettingsPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(PurchaseCosmeticPacket.ID, PurchaseCosmeticPacket.CODEC)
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
        PayloadTypeRegistry.playC2S().register(StereoPlayPacket.ID, StereoPlayPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(StereoStopPacket.ID, StereoStopPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(MusicPlaybackStartedPacket.ID, MusicPlaybackStartedPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(WishCinematicCompletePacket.ID, WishCinematicCompletePacket.CODEC)
        PayloadTypeRegistry.playC2S().register(CyrusCutsceneStartedPacket.ID, CyrusCutsceneStartedPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(CyrusCutsceneFinishedPacket.ID, CyrusCutsceneFinishedPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(PalkiaCutsceneStartedPacket.ID, PalkiaCutsceneStartedPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(TutorialIntroStartedPacket.ID, TutorialIntroStartedPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(TutorialIntroFinishedPacket.ID, TutorialIntroFinishedPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(TutorialMenuActionPacket.ID, TutorialMenuActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(VoltorbFlipActionPacket.ID, VoltorbFlipActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(PokeGamesActionPacket.ID, PokeGamesActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(UltraShopActionPacket.ID, UltraShopActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(FaintedArchiveRequestPacket.ID, FaintedArchiveRequestPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(TournamentActionPacket.ID, TournamentActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(Elite4AdminActionPacket.ID, Elite4AdminActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(GymTeamsActionPacket.ID, GymTeamsActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(FusionMenuActionPacket.ID, FusionMenuActionPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(SlashOpenPacket.ID, SlashOpenPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(SlashRoundPacket.ID, SlashRoundPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(SlashResultPacket.ID, SlashResultPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(SlashStartPacket.ID, SlashStartPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(SlashPickPacket.ID, SlashPickPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(SlashQuitPacket.ID, SlashQuitPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(TeamPreviewSelectionPacket.ID, TeamPreviewSelectionPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(SkinOverlaySyncPacket.ID, SkinOverlaySyncPacket.CODEC)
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
        PayloadTypeRegistry.playS2C().register(NuzlockeGymsPacket.LEGACY_ID, NuzlockeGymsPacket.LEGACY_CODEC)
        PayloadTypeRegistry.playC2S().register(
            ServerboundEquippedCosmeticsUpdatePacket.ID,
            ServerboundEquippedCosmeticsUpdatePacket.CODEC
        )
        PayloadTypeRegistry.playC2S().register(
            LakeGuardianRitualCompletePacket.ID,
            LakeGuardianRitualCompletePacket.CODEC,
        )
        PayloadTypeRegistry.playC2S().register(
            SpaceTimeCaptureCutsceneStartedPacket.ID,
            SpaceTimeCaptureCutsceneStartedPacket.CODEC,
        )
        PayloadTypeRegistry.playC2S().register(
            WanderingTraderExchangePacket.ID,
            WanderingTraderExchangePacket.CODEC,
        )

/*
 * Holds the client mod's shared state: key bindings, drag latches for several HUD panels, a cry
 * cooldown and render helpers for layered HUD drawing. Each render helper pushes the matrix stack,
 * shifts z by its own constant, draws inside runCatching so a throwing renderer cannot abort the
 * frame, and pops in a finally block so pushes and pops stay balanced. The z constants set the
 * layer order: dialogue at 3200 sits above the chat hover at 3000, which sits above the pinned
 * radar and combo widget at 250.
 */
package com.dorsalio.deltaclient

import com.dorsalio.deltaclient.gui.pokedex.ModifiedPokedexGUI
import com.dorsalio.deltaclient.network.pokedex.ImplementedDataPacket
import com.dorsalio.deltaclient.network.pokedex.ResearchTaskSyncPacket
import com.dorsalio.deltaclient.network.pokedex.TutorLearnsetDataPacket
import com.dorsalio.deltaclient.network.pokedex.EggGroupDataPacket
import com.dorsalio.deltaclient.network.pokedex.LocationDataPacket
import com.dorsalio.deltaclient.network.pokedex.EvolutionDataPacket
import net.fabricmc.fabric.api.client.screen.v1.Screens
import net.minecraft.class_5676
import com.dorsalio.deltaclient.xaeromap.SwarmMapMarkers
import com.dorsalio.deltaclient.xaeromap.PastureMapState
import com.dorsalio.deltaclient.xaeromap.MapPortraitSettings
import com.dorsalio.deltaclient.xaeromap.PokemonPortraitCache
import com.dorsalio.deltaclient.network.swarm.SwarmMapMarkerPacket
import com.dorsalio.deltaclient.network.map.SetMapPortraitsPacket
import com.dorsalio.deltaclient.network.map.PastureMapEntityPacket
import com.dorsalio.deltaclient.network.map.MapPortraitsPacket
import com.dorsalio.deltaclient.bedrock.ArrowBedrockModelRepository
import com.dorsalio.deltaclient.items.ServerItemRepository
import com.dorsalio.deltaclient.network.arrow.ArrowBedrockModelPayload
import com.dorsalio.deltaclient.network.cosmetic.CloakUpdatePacket
import com.dorsalio.deltaclient.network.items.AnimationFlagUpdatePacket
import com.dorsalio.deltaclient.network.items.ItemManifestPacket
import com.dorsalio.deltaclient.cosmetic.CosmeticRepository
import com.dorsalio.deltaclient.cosmetic.EquippedCosmeticsRepository
import com.dorsalio.deltaclient.gui.cosmetic.CosmeticScreen
import com.dorsalio.deltaclient.gui.cosmetic.academy.AcademyCosmeticScreen
import com.dorsalio.deltaclient.network.cosmetic.ClientboundEquippedCosmeticsUpdatePacket
import com.dorsalio.deltaclient.network.cosmetic.CosmeticManifestPacket
import com.dorsalio.deltaclient.network.cosmetic.CosmeticManifestV2Packet
import com.dorsalio.deltaclient.network.cosmetic.OpenCosmeticScreenPacket
import com.dorsalio.deltaclient.network.cosmetic.RequestCosmeticScreenPacket
import com.dorsalio.deltaclient.network.cosmetic.UpdateDisabledCosmeticsPacket
import com.dorsalio.deltaclient.network.cosmetic.resolveEquippedCosmetics
import com.dorsalio.deltaclient.gui.ranked.ChallengesScreen
import com.dorsalio.deltaclient.gui.ranked.LadderScreen
import com.dorsalio.deltaclient.gui.ranked.RankedScreen
import com.dorsalio.deltaclient.gui.usagestats.UsageStatsScreen
import com.dorsalio.deltaclient.network.ranked.InQueueUpdatePacket
import com.dorsalio.deltaclient.network.ranked.OpenRankedScreenPacket
import com.dorsalio.deltaclient.network.ranked.RankedClaimResultPacket
import com.dorsalio.deltaclient.network.ranked.RankedLadderPacket
import com.dorsalio.deltaclient.network.ranked.RankedLadderState
import com.dorsalio.deltaclient.network.ranked.RankedStatsState
import com.dorsalio.deltaclient.network.usagestats.OpenUsageStatsScreenPacket
import com.dorsalio.deltaclient.network.usagestats.UsageStatsDetailPacket
import com.dorsalio.deltaclient.network.usagestats.UsageStatsPagePacket
import com.dorsalio.deltaclient.network.usagestats.UsageStatsState
import com.dorsalio.deltaclient.gui.gyms.GymBanlistScreen
import com.dorsalio.deltaclient.network.gyms.OpenGymBanlistScreenPacket
import com.dorsalio.deltaclient.battle.realtime.RealtimeBattleClientState
import com.dorsalio.deltaclient.battle.realtime.RealtimeBattlePresentationState
import com.dorsalio.deltaclient.battle.realtime.RealtimeMoveAnnouncementRenderer
import com.dorsalio.deltaclient.battle.realtime.RealtimeMoveSummaryClientState
import com.dorsalio.deltaclient.battle.realtime.RealtimePreBattleClientState
import com.dorsalio.deltaclient.network.battle.realtime.RealtimeBattleEventPacket
import com.dorsalio.deltaclient.network.battle.realtime.RealtimeBattleStatePacket
import com.dorsalio.deltaclient.network.battle.realtime.RealtimeMoveAnnouncementPacket
import com.dorsalio.deltaclient.network.battle.realtime.RealtimeMoveSummaryPacket
import com.dorsalio.deltaclient.network.battle.realtime.RealtimePreBattleStatePacket
import com.dorsalio.deltaclient.battle.BossHealthBarsRepository
import com.dorsalio.deltaclient.battle.RaidShieldRepository
import com.dorsalio.deltaclient.gui.dungeonhud.DungeonBossBarState
import com.dorsalio.deltaclient.gui.dungeonhud.DungeonHudState
import com.dorsalio.deltaclient.gui.dungeonhud.DungeonInteractHintState
import com.dorsalio.deltaclient.gui.dungeonhud.DungeonShiftOverlayRenderer
import com.dorsalio.deltaclient.gui.dungeonhud.DungeonShiftOverlayState
import com.dorsalio.deltaclient.gui.dungeonhud.DungeonSporeFogState
import com.dorsalio.deltaclient.gui.dungeonhud.DungeonVsState
import com.dorsalio.deltaclient.gui.entralinkfactions.FusionLabHudState
import com.dorsalio.deltaclient.gui.gyms.GymQueueBannerState
import com.dorsalio.deltaclient.gui.hordeterrain.HordeTerrainState
import com.dorsalio.deltaclient.gui.nesthud.NestHudState
import com.dorsalio.deltaclient.gui.raidhud.RaidHudState
import com.dorsalio.deltaclient.gui.relichud.RelicHudState
import com.dorsalio.deltaclient.gui.relichud.RelicSplashState
import com.cobblemon.mod.common.client.CobblemonClient
import com.dorsalio.deltaclient.battle.BattleExtraItemsClient
import com.dorsalio.deltaclient.battle.BattleSpeedClient
import com.dorsalio.deltaclient.battle.DeltaBattleInformationRepository
import com.dorsalio.deltaclient.battle.TeraVisualState
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleOverlay
import com.dorsalio.deltaclient.gui.interact.TransformClientHooks
import com.dorsalio.deltaclient.gui.battleship.BattleshipScreen
import com.dorsalio.deltaclient.gui.battleship.BsMatchClient
import com.dorsalio.deltaclient.gui.battleship.RemoteBsTable
import com.dorsalio.deltaclient.gui.connect4.C4MatchClient
import com.dorsalio.deltaclient.gui.connect4.Connect4Screen
import com.dorsalio.deltaclient.gui.connect4.RemoteC4Table
import com.dorsalio.deltaclient.gui.uno.RemoteTable
import com.dorsalio.deltaclient.gui.uno.UnoMatchClient
import com.dorsalio.deltaclient.gui.uno.UnoScreen
import com.dorsalio.deltaclient.gui.wordle.WordleClient
import com.dorsalio.deltaclient.network.battleship.BsEventBatchPacket
import com.dorsalio.deltaclient.network.battleship.BsMatchEndPacket
import com.dorsalio.deltaclient.network.battleship.BsMatchStartPacket
import com.dorsalio.deltaclient.network.battleship.BsMatchStatePacket
import com.dorsalio.deltaclient.network.battleship.BsSeatControllerPacket
import com.dorsalio.deltaclient.network.connect4.C4EventBatchPacket
import com.dorsalio.deltaclient.network.connect4.C4MatchEndPacket
import com.dorsalio.deltaclient.network.connect4.C4MatchStartPacket
import com.dorsalio.deltaclient.network.connect4.C4MatchStatePacket
import com.dorsalio.deltaclient.network.connect4.C4SeatControllerPacket
import com.dorsalio.deltaclient.network.uno.UnoEventBatchPacket
import com.dorsalio.deltaclient.network.uno.UnoMatchEndPacket
import com.dorsalio.deltaclient.network.uno.UnoMatchStartPacket
import com.dorsalio.deltaclient.network.uno.UnoMatchStatePacket
import com.dorsalio.deltaclient.network.uno.UnoSeatControllerPacket
import com.dorsalio.deltaclient.network.wordle.WordleGuessResultPacket
import com.dorsalio.deltaclient.network.wordle.WordleStatePacket
import com.dorsalio.deltaclient.network.skinoverlay.SkinOverlaySyncPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashResultPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashRoundPacket
import com.dorsalio.deltaclient.gui.smeargleslash.SlashClient
import com.dorsalio.deltaclient.input.CommandKey
import com.dorsalio.deltaclient.network.EarlyEntityRemovals
import com.dorsalio.deltaclient.network.battle.BattleHealthBarsPacket
import com.dorsalio.deltaclient.network.dungeonhud.DungeonBossBarPacket
import com.dorsalio.deltaclient.network.dungeonhud.DungeonEventPacket
import com.dorsalio.deltaclient.network.dungeonhud.DungeonHudStatePacket
import com.dorsalio.deltaclient.network.dungeonhud.DungeonInteractHintPacket
import com.dorsalio.deltaclient.network.dungeonhud.DungeonShiftOverlayPacket
import com.dorsalio.deltaclient.network.dungeonhud.DungeonSporesPacket
import com.dorsalio.deltaclient.network.dungeonhud.DungeonToastPacket
import com.dorsalio.deltaclient.network.dungeonhud.DungeonVsPacket
import com.dorsalio.deltaclient.network.entralinkfactions.FusionLabHudPacket
import com.dorsalio.deltaclient.network.entralinkfactions.FusionLabHudV2Packet
import com.dorsalio.deltaclient.network.entralinkfactions.FusionLabTargetsPacket
import com.dorsalio.deltaclient.battle.WeatherParticleHandler
import com.dorsalio.deltaclient.gui.battle.preview.ClientBattleTeamPreview
import com.dorsalio.deltaclient.gui.battle.preview.TeamPreviewScreen
import com.dorsalio.deltaclient.network.battle.DeltaBattleActorInformationPacket
import com.dorsalio.deltaclient.network.battle.DeltaBattleActorTeamPacket
import com.dorsalio.deltaclient.network.battle.DeltaBattleInformationPacket
import com.dorsalio.deltaclient.network.teampreview.TeamPreviewPacket
import net.minecraft.class_8710
import net.minecraft.class_8685
import com.dorsalio.deltaclient.network.battletimer.BattleClearChoicePacket
import com.dorsalio.deltaclient.network.battletimer.BattleTimerHudPacket
import com.dorsalio.deltaclient.network.gyms.GymQueueJoinedPacket
import com.dorsalio.deltaclient.network.handshake.HandshakePacket
import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import com.dorsalio.deltaclient.network.hordeterrain.HordeTerrainPacket
import com.dorsalio.deltaclient.network.nest.NestHudStatePacket
import com.dorsalio.deltaclient.network.raid.RaidEventPacket
import com.dorsalio.deltaclient.network.raid.RaidHudStatePacket
import com.dorsalio.deltaclient.network.raid.RaidShieldStatePacket
import com.dorsalio.deltaclient.network.relicpuzzle.RelicEventPacket
import com.dorsalio.deltaclient.network.relicpuzzle.RelicHudStatePacket
import com.dorsalio.deltaclient.network.screenshake.ScreenShakePayload
import com.dorsalio.deltaclient.network.screenshake.ScreenShakeState
import com.dorsalio.deltaclient.util.ConfigBackup
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_304
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_408
import net.minecraft.class_407
import net.minecraft.class_3675
import org.lwjgl.glfw.GLFW
import org.slf4j.LoggerFactory
import com.dorsalio.deltaclient.gui.adventure.AdventureClientHooks
import com.dorsalio.deltaclient.gui.christmas.AdventCalendarScreen
import com.dorsalio.deltaclient.gui.christmas.AdventCalendarState
import com.dorsalio.deltaclient.gui.christmas.ChristmasQuestScreen
import com.dorsalio.deltaclient.gui.christmas.ChristmasScreen
import com.dorsalio.deltaclient.gui.halloween.HalloweenCalendarScreen
import com.dorsalio.deltaclient.gui.halloween.HalloweenGymsScreen
import com.dorsalio.deltaclient.gui.halloween.HalloweenQuestScreen
import com.dorsalio.deltaclient.gui.halloween.HalloweenScreen
import com.dorsalio.deltaclient.gui.halloween.HalloweenTierPopupState
import com.dorsalio.deltaclient.gui.summer.SummerScreen
import com.dorsalio.deltaclient.gui.summer.SummerTierPopupState
import com.dorsalio.deltaclient.network.christmas.AdventCalendarRewardPacket
import com.dorsalio.deltaclient.network.christmas.AdventCalendarStatePacket
import com.dorsalio.deltaclient.network.christmas.ChristmasQuestState
import com.dorsalio.deltaclient.network.christmas.ChristmasQuestSyncPacket
import com.dorsalio.deltaclient.network.christmas.OpenChristmasScreenPacket
import com.dorsalio.deltaclient.network.halloween.HalloweenQuestState
import com.dorsalio.deltaclient.network.halloween.HalloweenQuestSyncPacket
import com.dorsalio.deltaclient.network.halloween.HalloweenTierCompletePacket
import com.dorsalio.deltaclient.network.halloween.OpenHalloweenScreenPacket
import com.dorsalio.deltaclient.network.summer.OpenSummerScreenPacket
import com.dorsalio.deltaclient.network.summer.SummerQuestState
import com.dorsalio.deltaclient.network.summer.SummerQuestSyncPacket
import com.dorsalio.deltaclient.network.summer.SummerTierCompletePacket
import com.dorsalio.deltaclient.gui.survey.SurveyClientHooks
import com.dorsalio.deltaclient.gui.welcome.WelcomeClientHooks
import com.dorsalio.deltaclient.network.PromptURLPacket
import com.dorsalio.deltaclient.network.settings.ClientSettingsPacket
import com.dorsalio.deltaclient.network.tasks.TaskClientState
import com.dorsalio.deltaclient.network.tasks.TaskSyncPacket
import com.dorsalio.deltaclient.network.welcome.OpenWelcomeScreenPacket
import com.dorsalio.deltaclient.settings.ClientSettings
import com.dorsalio.deltaclient.trainer.TrainerCard
import com.dorsalio.deltaclient.trainer.TrainerCardRepository
import com.dorsalio.deltaclient.gui.trainer.TrainerCardPlayer
import com.dorsalio.deltaclient.gui.trainer.TrainerCardScreen
import com.dorsalio.deltaclient.network.trainer.OpenTrainerCardPacket
import java.util.concurrent.TimeUnit
import com.dorsalio.deltaclient.skinoverlay.SkinOverlayClient
import com.dorsalio.deltaclient.gui.adventure.AdventureHudState
import com.dorsalio.deltaclient.gui.adventure.testmenu.TestMenuNet
import com.dorsalio.deltaclient.gui.adventure.testmenu.TestMenus
import com.dorsalio.deltaclient.gui.candy.CandyScreen
import com.dorsalio.deltaclient.gui.daycare.DaycareClientHooks
import com.dorsalio.deltaclient.gui.dialoguehud.DialogueChoiceScreen
import com.dorsalio.deltaclient.gui.dialoguehud.DialogueHudState
import com.dorsalio.deltaclient.gui.gts.GtsClientHooks
import com.dorsalio.deltaclient.gui.pinball.PinballScreen
import com.dorsalio.deltaclient.gui.smeargleslash.SmeargleSlashScreen
import com.dorsalio.deltaclient.gui.snake.SnakeScreen
import com.dorsalio.deltaclient.gui.tycoon.TycoonScreen
import com.dorsalio.deltaclient.gui.voltorbflip.VoltorbFlipScreen
import com.dorsalio.deltaclient.gui.wordle.WordleScreen
import com.dorsalio.deltaclient.gui.wordsearch.WordSearchScreen
import com.dorsalio.deltaclient.gui.speedtiers.SpeedTiersScreen
import com.dorsalio.deltaclient.gui.speedtiers.SpeedTiersState
import com.dorsalio.deltaclient.gui.wiki.WikiFullScreen
import com.dorsalio.deltaclient.gui.wiki.WikiMainScreen
import com.dorsalio.deltaclient.gui.wiki.WikiSearchState
import com.dorsalio.deltaclient.network.wiki.OpenSpeedTiersScreenPacket
import com.dorsalio.deltaclient.network.wiki.OpenWikiScreenPacket
import com.dorsalio.deltaclient.network.wiki.WikiPagePacket
import com.dorsalio.deltaclient.network.wiki.WikiRegistryPacket
import com.dorsalio.deltaclient.network.wiki.WikiSearchIndexPacket
import com.dorsalio.deltaclient.gui.wiki.WikiDeepLink
import com.dorsalio.deltaclient.gui.wiki.WikiNavigationState
import com.dorsalio.deltaclient.gui.wiki.WikiScreen
import com.dorsalio.deltaclient.currency.CurrencyRepository
import com.dorsalio.deltaclient.gui.shop.UltraShopScreen
import com.dorsalio.deltaclient.network.currency.CurrencyBalanceUpdatePacket
import com.dorsalio.deltaclient.network.currency.CurrencyManifestPacket
import com.dorsalio.deltaclient.gui.dialoguehud.DialogueHudRenderer
import com.dorsalio.deltaclient.gui.wiki.WikiState
import com.dorsalio.deltaclient.network.wiki.RequestWikiPagePacket
import com.dorsalio.deltaclient.network.pokedex.ResearchSyncRequestPacket
import com.dorsalio.deltaclient.pokedex.PokedexData
import com.dorsalio.deltaclient.network.wiki.WikiDropTable
import com.dorsalio.deltaclient.network.wiki.WikiDungeonLoot
import com.dorsalio.deltaclient.network.wiki.WikiLootEntry
import com.google.gson.Gson
import com.dorsalio.deltaclient.lakeguardian.LakeGuardianCinematic
import com.dorsalio.deltaclient.network.adventure.AdventureActionPacket
import com.dorsalio.deltaclient.network.adventure.AdventureEventCameraPacket
import com.dorsalio.deltaclient.network.adventure.AdventureEventCutscenePacket
import com.dorsalio.deltaclient.network.adventure.AdventureFinaleCutscenePacket
import com.dorsalio.deltaclient.network.dialogue.DialogueChoicesPacket
import com.dorsalio.deltaclient.network.dialogue.DialogueFocusPickerPacket
import com.dorsalio.deltaclient.network.dialogue.DialogueNpcPortraitPacket
import com.dorsalio.deltaclient.network.dialogue.DialogueOpenPickerPacket
import com.dorsalio.deltaclient.network.dialogue.DialogueStatePacket
import com.dorsalio.deltaclient.network.minigame.MinigameId
import com.dorsalio.deltaclient.network.minigame.OpenGameScreenPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashOpenPacket
import com.dorsalio.deltaclient.network.voltorbflip.VoltorbFlipEventPacket
import com.dorsalio.deltaclient.network.voltorbflip.VoltorbFlipStatePacket
import com.dorsalio.deltaclient.palkia.CyrusCutscene
import com.dorsalio.deltaclient.palkia.DialgaTimeReversal
import com.dorsalio.deltaclient.palkia.PalkiaCutscene
import com.dorsalio.deltaclient.gui.stereo.StereoScreen
import com.dorsalio.deltaclient.gui.stereo.StereoState
import com.dorsalio.deltaclient.network.music.MusicPlayPacket
import com.dorsalio.deltaclient.network.music.MusicStopPacket
import com.dorsalio.deltaclient.network.music.OpenStereoScreenPacket
import com.dorsalio.deltaclient.sound.DeltaMusicPlayer
import com.dorsalio.deltaclient.gui.tutorial.TutorialClientHooks
import com.dorsalio.deltaclient.lakeguardian.SpaceTimeGuardianFlyaway
import com.dorsalio.deltaclient.network.lakeguardian.LakeGuardianRitualCompletePacket
import com.dorsalio.deltaclient.network.lakeguardian.LakeGuardianRitualPacket
import com.dorsalio.deltaclient.disguise.DisguiseRenderer
import com.dorsalio.deltaclient.disguise.DisguiseRepository
import com.dorsalio.deltaclient.network.disguise.DisguiseAnimationPacket
import com.dorsalio.deltaclient.network.disguise.DisguiseCryPacket
import com.dorsalio.deltaclient.network.disguise.DisguiseUpdatePacket
import com.dorsalio.deltaclient.anim.VariationCache
import net.minecraft.class_124
import net.minecraft.class_3414
import com.dorsalio.deltaclient.bedrock.BedrockArmorLayer
import com.dorsalio.deltaclient.cosmetic.renderer.CosmeticLayer
import com.dorsalio.deltaclient.cosmetic.PlayerModelType
import net.minecraft.class_897
import net.minecraft.class_922
import net.minecraft.class_1657
import net.minecraft.class_591
import java.util.UUID
import com.dorsalio.deltaclient.network.palkia.CyrusCutsceneCancelPacket
import com.dorsalio.deltaclient.network.palkia.CyrusCutsceneFinishedPacket
import com.dorsalio.deltaclient.network.palkia.CyrusCutscenePacket
import com.dorsalio.deltaclient.network.palkia.CyrusCutsceneStartedPacket
import com.dorsalio.deltaclient.network.palkia.DialgaTimeReversalPacket
import com.dorsalio.deltaclient.network.palkia.PalkiaCutsceneCancelPacket
import com.dorsalio.deltaclient.network.palkia.PalkiaCutscenePacket
import com.dorsalio.deltaclient.network.palkia.PalkiaCutsceneStartedPacket
import com.dorsalio.deltaclient.network.palkia.SpaceTimeCaptureCutsceneCancelPacket
import com.dorsalio.deltaclient.network.palkia.SpaceTimeCaptureCutsceneGoPacket
import com.dorsalio.deltaclient.network.palkia.SpaceTimeCaptureCutscenePacket
import com.dorsalio.deltaclient.network.palkia.SpaceTimeCaptureCutsceneStartedPacket
import com.dorsalio.deltaclient.network.palkia.DarkraiDefeatCutscenePacket
import com.dorsalio.deltaclient.network.palkia.DarkraiEntranceCutscenePacket
import com.dorsalio.deltaclient.network.palkia.SpaceTimeGuardianFlyawayPacket
import com.dorsalio.deltaclient.network.palkia.SpearPillarPortalCutscenePacket
import com.dorsalio.deltaclient.network.palkia.SpearPillarPortalCutsceneV2Packet
import com.dorsalio.deltaclient.network.wish.WishCinematicCompletePacket
import com.dorsalio.deltaclient.network.wish.WishCinematicPacket
import com.dorsalio.deltaclient.palkia.RogueFinaleCutscene
import com.dorsalio.deltaclient.palkia.SpaceTimeCaptureCutscene
import com.dorsalio.deltaclient.tutorial.TutorialIntroCinematic
import com.dorsalio.deltaclient.wish.WishCinematic
import net.minecraft.class_243
import net.minecraft.class_2960
import com.dorsalio.deltaclient.fishing.FishingClientState
import com.dorsalio.deltaclient.gui.pokeradar.ComboWidget
import com.dorsalio.deltaclient.gui.underground.ExplorerKitScreen
import com.dorsalio.deltaclient.network.underground.OpenExplorerKitEntryPacket
import com.dorsalio.deltaclient.network.underground.OpenExplorerKitPacket
import com.dorsalio.deltaclient.network.underground.OpenExplorerKitTravelPacket
import com.dorsalio.deltaclient.network.fishing.FishingRareCatchPacket
import com.dorsalio.deltaclient.network.fishing.FishingStartPacket
import com.dorsalio.deltaclient.network.fishing.FishingStopPacket
import com.dorsalio.deltaclient.gui.pokeradar.PokeRadarScreen
import com.dorsalio.deltaclient.gui.pokeradar.PokeRadarState
import com.dorsalio.deltaclient.network.radar.OpenPokeRadarScreenPacket
import com.dorsalio.deltaclient.network.radar.RequestRadarDataPacket
import com.dorsalio.deltaclient.network.shinyodds.RadiantOddsPacket
import com.dorsalio.deltaclient.network.shinyodds.ShinyOddsPacket
import com.dorsalio.deltaclient.network.shinyodds.ShinyOddsState
import com.dorsalio.deltaclient.network.spawninfo.SpawnInfoPacket
import com.dorsalio.deltaclient.network.spawninfo.SpawnInfoState
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_338
import net.minecraft.class_3417
import net.minecraft.class_7591
import net.minecraft.class_437
import com.dorsalio.deltaclient.battle.realtime.RealtimeActionSequence
import com.dorsalio.deltaclient.bedrock.AetherArmorTintTextures
import com.dorsalio.deltaclient.bossfights.BossFightObbClient
import com.dorsalio.deltaclient.celestials.CelestialClientState
import com.dorsalio.deltaclient.celestials.EndBiomeSky
import com.dorsalio.deltaclient.compat.jade.WildPokemonInspection
import com.dorsalio.deltaclient.cosmetic.renderer.SharedCosmeticClock
import com.dorsalio.deltaclient.distortion.DistortionDomeClientState
import com.dorsalio.deltaclient.distortion.DistortionTransitionEffect
import com.dorsalio.deltaclient.effects.RadiantEffects
import com.dorsalio.deltaclient.gui.adventure.AdventureHudRenderer
import com.dorsalio.deltaclient.gui.battle.realtime.RealtimeBattleHudRenderer
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.gui.carbinkfusion.CarbinkFusionScreen
import com.dorsalio.deltaclient.gui.dungeonhud.DungeonBossBarRenderer
import com.dorsalio.deltaclient.gui.dungeonhud.DungeonHudRenderer
import com.dorsalio.deltaclient.gui.dungeonhud.DungeonVsRenderer
import com.dorsalio.deltaclient.gui.entralinkfactions.FusionLabHudRenderer
import com.dorsalio.deltaclient.gui.fishing.FishingHudRenderer
import com.dorsalio.deltaclient.gui.gamemenu.GameMenuScreen
import com.dorsalio.deltaclient.gui.gyms.Elite4AdminClientHooks
import com.dorsalio.deltaclient.gui.gyms.GymTeamsClientHooks
import com.dorsalio.deltaclient.gui.halloween.HalloweenTierPopupRenderer
import com.dorsalio.deltaclient.gui.nesthud.NestHudRenderer
import com.dorsalio.deltaclient.gui.nuzlocke.NuzlockeBiomeCatchClient
import com.dorsalio.deltaclient.gui.nuzlocke.NuzlockeGymMapClient
import com.dorsalio.deltaclient.gui.raidhud.RaidHudRenderer
import com.dorsalio.deltaclient.gui.relichud.RelicHudRenderer
import com.dorsalio.deltaclient.gui.relichud.RelicSplashRenderer
import com.dorsalio.deltaclient.gui.shop.UltraShopClientHooks
import com.dorsalio.deltaclient.gui.summer.SummerTierPopupRenderer
import com.dorsalio.deltaclient.gui.tutorial.AreaZeroTutorialClient
import com.dorsalio.deltaclient.gui.ultraspace.UltraConduitClientHooks
import com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceDeparture
import com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceOxygenHud
import com.dorsalio.deltaclient.gui.ultraspace.WickeArmorMenuClientHooks
import com.dorsalio.deltaclient.gui.ultraspace.WickeMenuClientHooks
import com.dorsalio.deltaclient.gui.underground.ExplorerKitDescent
import com.dorsalio.deltaclient.gui.underground.RaidCompassHud
import com.dorsalio.deltaclient.lakeguardian.LakeGuardianRenderer
import com.dorsalio.deltaclient.network.celestials.CelestialStatePacket
import com.dorsalio.deltaclient.network.celestials.DarkraiSkyPacket
import com.dorsalio.deltaclient.network.celestials.GlacialMoonStatePacket
import com.dorsalio.deltaclient.network.distortion.DistortionDomePacket
import com.dorsalio.deltaclient.perf.PerfFlags
import com.dorsalio.deltaclient.perf.PlayerLod
import com.dorsalio.deltaclient.perf.Profiling
import com.dorsalio.deltaclient.perf.SwitchTimeline
import com.dorsalio.deltaclient.util.DeltaServerStatus
import com.dorsalio.deltaclient.util.DevConfig
import com.dorsalio.deltaclient.wish.WishJirachiRenderer
import com.dorsalio.deltaclient.wish.WishLetterboxRenderer
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientLoginConnectionEvents
import net.minecraft.class_1109

/**
 * Kotlin object, so one instance holds all of this state for every caller; it implements Fabric's
 * client entry-point interface.
 */
/**
 * Singleton entry point that Fabric calls through onInitializeClient. Its mutable fields are
 * touched only from callbacks registered in that method, so they form one shared state machine for
 * dragging, radar refresh and cry throttling. If a new callback changes any of them, every other
 * callback that reads the same field has to be checked.
 */
object DeltaClient : ClientModInitializer {
    @JvmStatic
    val logger = LoggerFactory.getLogger(javaClass)

    /**
     * Sent as the only argument of HandshakePacket on every JOIN, after all per-session state has
     * been cleared.
     */
    val version: String = "5.6.4"

    /**
     * lazy defers building BattleOverlay until first access, and Kotlin's default lazy mode builds
     * it only once even if several threads reach it.
     */
    val battleOverlay: BattleOverlay by lazy { BattleOverlay() }

    /** Blocks client-initiated requests to the server while set. */
    /**
     * Starts true.
     */
    var isDisabled: Boolean = true

    /**
     * Counts end ticks while the radar is pinned with field_1755 null and field_1724 present. It
     * is pre-incremented and reset once it reaches 10, so it cycles 1..10 and a radar data request
     * goes out on each tick that brings it to 10.
     */
    private var radarRefreshTimer: Int = 0

    private const val PANEL_HEADER_GRAB_H: Int = 16

    /**
     * Each key is registered at startup and polled once per end tick. When pressed, the key's
     * command string is passed to method_45730 on method_1562.
     */
    /**
     * Mutable list of CommandKey entries, each built from two name strings and a default GLFW key
     * code.
     */
    private val commandKeys = mutableListOf(
        CommandKey("opendaycare", "daycare", GLFW.GLFW_KEY_COMMA),
        CommandKey("openpc", "pc", GLFW.GLFW_KEY_I),
        CommandKey("spectatenearest", "spectatenearest", GLFW.GLFW_KEY_Y)
    )

    /**
     * Each press sends RequestCosmeticScreenPacket unless isDisabled is set. The press is consumed
     * either way.
     */
    /**
     * Every binding here uses the same "category.delta" string, so they share one category group.
     */
    private val cosmeticScreenKey = class_304(
        "key.delta.cosmetic",
        class_3675.class_307.field_1668,
        GLFW.GLFW_KEY_APOSTROPHE,
        "category.delta"
    )

    /**
     * A press asks the server for radar data with the arguments (true, false). The periodic pinned
     * refresh uses (false, true) instead.
     */
    private val spawnInfoKey = class_304(
        "key.delta.spawninfo",
        class_3675.class_307.field_1668,
        class_3675.field_16237.method_1444(),
        "category.delta"
    )

    /**
     * Opens WikiScreen.createLanding with the current field_1755 as its argument, but only when
     * field_1724 is non-null.
     */
    private val wikiScreenKey = class_304(
        "key.delta.wiki",
        class_3675.class_307.field_1668,
        GLFW.GLFW_KEY_O,
        "category.delta"
    )

    /**
     * Sends DisguiseCryPacket only when the player has a disguise in DisguiseRepository, no screen
     * is open, isDisabled is false and the five-second cooldown has run out.
     */
    private val pokeCryKey: class_304 = class_304(
        "key.delta.pokecry",
        class_3675.class_307.field_1668,
        GLFW.GLFW_KEY_J,
        "category.delta"
    )

    /**
     * Five seconds, read together with lastCrySentAt.
     */
    private const val CRY_COOLDOWN_MILLIS: Long = 5000L
    /**
     * Wall-clock milliseconds of the last cry that was sent. It starts at 0 and is reset to 0 on
     * JOIN, so the first press of a session always passes the cooldown check.
     */
    /**
     * Zero until a cry time is recorded.
     */
    private var lastCrySentAt: Long = 0L

    /**
     * Read every end tick, together with radarNextKey, whether or not the radar is pinned. Presses
     * made while the radar is not pinned are therefore consumed and discarded instead of being
     * acted on later.
     */
    /**
     * Public, unlike the screen bindings, so code outside this object can read the radar paging
     * keys.
     */
    val radarPrevKey: class_304 = class_304(
        "key.delta.radar_prev", class_3675.class_307.field_1668, GLFW.GLFW_KEY_LEFT, "category.delta"
    )

    val radarNextKey: class_304 = class_304(
        "key.delta.radar_next", class_3675.class_307.field_1668, GLFW.GLFW_KEY_RIGHT, "category.delta"
    )

    /**
     * Polled once at the very end of each end tick only to discard its pending press. Nothing in
     * this object acts on the result.
     */
    val dialogueAdvanceKey: class_304 = class_304(
        "key.delta.dialogue_advance", class_3675.class_307.field_1668, GLFW.GLFW_KEY_G, "category.delta"
    )

    /**
     * Index i of this list maps to entry i of the active battle's moves list, or of the pre-battle
     * moves list. The keys are registered only when config.isDelta() is true, but they are polled
     * every tick.
     */
    // Realtime battle move keys — Z, X, C, V for slots 1 to 4.
    val realtimeMoveKeys: List<class_304> = listOf(
        class_304("key.delta.realtime_move_1", class_3675.class_307.field_1668, GLFW.GLFW_KEY_Z, "category.delta"),
        class_304("key.delta.realtime_move_2", class_3675.class_307.field_1668, GLFW.GLFW_KEY_X, "category.delta"),
        class_304("key.delta.realtime_move_3", class_3675.class_307.field_1668, GLFW.GLFW_KEY_C, "category.delta"),
        class_304("key.delta.realtime_move_4", class_3675.class_307.field_1668, GLFW.GLFW_KEY_V, "category.delta")
    )

    /**
     * A press calls RealtimeBattleClientState.requestForfeit.
     */
    // Forfeit binding — F10 by default.
    val realtimeForfeitKey: class_304 = class_304(
        "key.delta.realtime_forfeit", class_3675.class_307.field_1668, GLFW.GLFW_KEY_F10, "category.delta"
    )

    /**
     * A press calls RealtimeBattleClientState.requestMegaEvolution. This key is checked before the
     * move keys in each tick.
     */
    // Mega binding — B by default.
    val realtimeMegaKey: class_304 = class_304(
        "key.delta.realtime_mega", class_3675.class_307.field_1668, GLFW.GLFW_KEY_B, "category.delta"
    )

    /** Whether this is a dev build; gates the game-menu hotkey. */
    /**
     * Read once, when the object is initialised.
     */
    private val isDevEnvironment: Boolean = FabricLoader.getInstance().isDevelopmentEnvironment

    /** Opens the game menu; only registered in dev environments. */
    private val gameMenuKey = class_304(
        "key.delta.gamemenu",
        class_3675.class_307.field_1668,
        GLFW.GLFW_KEY_SEMICOLON,
        "category.delta"
    )

    // Client-side feature toggles. Read-only convenience alias over the
    // canonical [DeltaClientConfig].
    @JvmStatic
    val config: DeltaClientConfig.Data
        get() = DeltaClientConfig.data

    /**
     * z shift for the pinned radar and combo widget in drawPinnedRadar.
     */
    private const val PARTY_OVERLAY_Z_LIFT: Double = 250.0
    private const val VS_SPLASH_Z_LIFT: Double = 400.0

    /**
     * Highest lift in this object, 200 above CHAT_HOVER_Z_LIFT.
     */
    private const val DIALOGUE_Z_LIFT: Double = 3200.0

    // Returns `true` when any cutscene is currently driving the
    // cinematic letterbox.
    private fun dialogueOverLetterbox(): Boolean {
        // True while either cutscene is active.
        return CyrusCutscene.isActive() || RogueFinaleCutscene.isActive()
    }

    /**
     * Draws the dialogue HUD when the screen state allows it, with z shifted to DIALOGUE_Z_LIFT.
     */
    private fun renderDialogueBox(guiGraphics: class_332, partialTick: Float) {
        val mc = class_310.method_1551()
        // Only drawn with no screen open or over the chat screen.
        if (mc.field_1755 != null && mc.field_1755 !is class_408) return
        // Render on top of cinematic letterbox bars and other overlays
        // by lifting z to a deep value.
        guiGraphics.method_51448().method_22903()
        // Without this shift, overlays drawn at higher z could cover the dialogue.
        guiGraphics.method_51448().method_22904(0.0, 0.0, DIALOGUE_Z_LIFT)
        try {
            // runCatching swallows any exception from the renderer, so one bad frame does not stop
            // the HUD pass.
            runCatching { DialogueHudRenderer.render(guiGraphics, partialTick) }
        } finally {
            // Pops the frame pushed above, even on an early failure, so later GUI drawing is not
            // left shifted.
            guiGraphics.method_51448().method_22909()
        }
    }
    // Combo widget drag state: `comboDragging` is the latch, the offset
    // is the cursor position relative to the widget captured at press.
    /**
     * True from a left click on the combo widget until the left button is released or the screen
     * is removed. While it is set, the screen's after-render hook moves the widget to follow the
     * cursor.
     */
    private var comboDragging: Boolean = false
    /**
     * Cursor X minus the widget's X when the drag began. Subtracting it from later cursor
     * positions keeps the grab point under the cursor, so the widget does not jump to put its
     * corner at the mouse.
     */
    /**
     * Cursor offset saved at press, so the widget keeps its grab point while dragged.
     */
    private var comboDragOffX: Int = 0
    private var comboDragOffY: Int = 0

    // Dungeon panel drag state — same drag mechanic as the combo widget.
    /**
     * Shared by the class_408 hooks and the BattleGUI hooks. Either screen can start a
     * dungeon-panel drag, and both screens' release and remove hooks clear it.
     */
    private var dungeonPanelDragging: Boolean = false
    /**
     * Offset from the panel's rect origin (panelRectX/panelRectY) to the cursor, captured on the
     * click that starts the drag. The render hook subtracts it from the cursor to get the new
     * panelX/panelY.
     */
    private var dungeonPanelDragOffX: Int = 0
    private var dungeonPanelDragOffY: Int = 0

    // Raid panel drag state.
    /**
     * Same drag protocol as the dungeon panel, applied to RaidHudState's panel position and
     * rectangle.
     */
    private var raidPanelDragging: Boolean = false
    private var raidPanelDragOffX: Int = 0
    private var raidPanelDragOffY: Int = 0

    // Nest panel drag state.
    /**
     * Same drag protocol as the dungeon panel, applied to NestHudState.
     */
    private var nestPanelDragging: Boolean = false
    private var nestPanelDragOffX: Int = 0
    private var nestPanelDragOffY: Int = 0

    // Relic hunt panel drag state.
    /**
     * Same drag protocol as the dungeon panel, applied to RelicHudState.
     */
    private var relicPanelDragging: Boolean = false
    private var relicPanelDragOffX: Int = 0
    private var relicPanelDragOffY: Int = 0

    /**
     * Above PARTY_OVERLAY_Z_LIFT (250), so the tooltip is drawn over the radar and combo widget.
     */
    private const val CHAT_HOVER_Z_LIFT: Double = 3000.0

    /*
     * Connects the mod's client side to Fabric at startup. onInitializeClient registers key bindings,
     * HUD and world render callbacks, screen hooks that let HUD panels be dragged, a receiver for each
     * server packet, and tick and connection lifecycle handlers. Most packet receivers hand their
     * payload to a state object or open a screen. The render callbacks read those state objects every
     * frame, and the end-of-tick handler advances them and polls the key bindings. This object's own
     * fields hold the drag state that the click, release, render and screen-removal callbacks share,
     * plus the cry cooldown and the radar refresh counter. Per-session state is wiped on JOIN before
     * the handshake is sent, on DISCONNECT, and on every end tick where field_1724 is null.
     */
    /**
     * Runs once at client startup. Everything it registers stays active for the rest of the
     * process. Receivers are registered here, so no packet can reach a handler before this method
     * runs. Fabric calls HUD callbacks in registration order, so the order of the
     * HudRenderCallback registrations below also sets which overlays draw over which at equal
     * depth.
     */
    override fun onInitializeClient() {
        logger.info("initializing delta client")
        // Each command key gets its own binding, in list order.
        commandKeys.forEach { key ->
            KeyBindingHelper.registerKeyBinding(key)
        }

        // These bindings are registered unconditionally. The realtime-battle keys and the dev
        // game-menu key below depend on the build or the environment.
        KeyBindingHelper.registerKeyBinding(cosmeticScreenKey)
        KeyBindingHelper.registerKeyBinding(spawnInfoKey)
        KeyBindingHelper.registerKeyBinding(wikiScreenKey)
        KeyBindingHelper.registerKeyBinding(pokeCryKey)
        KeyBindingHelper.registerKeyBinding(radarPrevKey)
        KeyBindingHelper.registerKeyBinding(radarNextKey)
        KeyBindingHelper.registerKeyBinding(dialogueAdvanceKey)

        // Realtime battle keys exist only on the Delta build.
        if (config.isDelta) {
            // The move keys are registered in list order, so binding slot i stays aligned with
            // moves index i.
            realtimeMoveKeys.forEach { KeyBindingHelper.registerKeyBinding(it) }
            KeyBindingHelper.registerKeyBinding(realtimeForfeitKey)
            KeyBindingHelper.registerKeyBinding(realtimeMegaKey)
        }

        if (isDevEnvironment) {
            // Registered only in dev. The tick handler checks isDevEnvironment before it polls
            // this key, so the unregistered key is never queried in other builds.
            KeyBindingHelper.registerKeyBinding(gameMenuKey)
        }

        // The VR controllers and renderers initialize in a fixed order, before the battle visual
        // state and render init steps that follow.
        com.dorsalio.deltaclient.vr.VrSettingsUi.initialize()
        com.dorsalio.deltaclient.vr.VrPartyController.initialize()
        com.dorsalio.deltaclient.vr.VrCaptureController.initialize()
        com.dorsalio.deltaclient.vr.VrFishingController.initialize()
        com.dorsalio.deltaclient.vr.VrPcController.initialize()
        com.dorsalio.deltaclient.vr.VrWildBattleController.initialize()
        com.dorsalio.deltaclient.vr.VrBattleUi.initialize()
        com.dorsalio.deltaclient.ultraportal.UltraPortalClient.initialize()

        // Battle-related client state starts before any of the battle packet receivers below
        // exist.
        TeraVisualState.init()
        BattleSpeedClient.init()
        BattleExtraItemsClient.init()
        TransformClientHooks.init()
        com.dorsalio.deltaclient.gui.tutorial.AreaZeroTutorialClient.register()
        // The descent and departure sequences start before the travel-menu receiver, and before
        // the letterbox callback's guard polls their isPlaying state during rendering.
        com.dorsalio.deltaclient.gui.underground.ExplorerKitDescent.init()
        com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceDeparture.init()
        // This receiver and most of those below pass the payload straight to a hook with no
        // execute wrapper.
        com.dorsalio.deltaclient.gui.underground.RaidCompassHud.init()
        // Self-contained subsystems each start here through their own init or initialize call.
        // None of them takes arguments or returns anything used by this method.
        com.dorsalio.deltaclient.perf.SwitchTimeline.init()
        com.dorsalio.deltaclient.celestials.BloodMoonShaderRenderer.initialize()
        // Wires a harness whose harnessTick function is invoked with the client at the end of
        // every end tick, below.
        com.dorsalio.deltaclient.util.DevConfig.wireHarness()
        com.dorsalio.deltaclient.perf.Profiling.wire()

        // Re-apply the persisted perf flags and crowd mode.
        com.dorsalio.deltaclient.perf.PerfFlags.applySaved(
            com.dorsalio.deltaclient.DeltaClientConfig.data.perfFlags,
            com.dorsalio.deltaclient.DeltaClientConfig.data.crowdMode,
        )
        com.dorsalio.deltaclient.perf.PlayerLod.init()
        com.dorsalio.deltaclient.vr.VrShoulderPokemonRenderer.initialize()
        com.dorsalio.deltaclient.render.pokemon.PokemonRenderInit.init()
        // Map portraits are only needed when a Xaero map mod is present.
        if (FabricLoader.getInstance().isModLoaded("xaerominimap") ||
            FabricLoader.getInstance().isModLoaded("xaerobetterpvp")
        ) {
            // PokemonPortraitCache.processJobs runs once per HUD frame, and only when one of the
            // two Xaero map mod ids is loaded. Without either mod, no portrait work is ever
            // scheduled from here.
            HudRenderCallback.EVENT.register { _, _ ->
                PokemonPortraitCache.processJobs()
            }
        }
        com.dorsalio.deltaclient.cosmetic.renderer.SharedCosmeticClock.init()
        // Bedrock models, animations and texture animations are reloaded with the client resources.
        net.fabricmc.fabric.api.resource.ResourceManagerHelper.get(net.minecraft.class_3264.field_14188)
            .registerReloadListener(DeltaClientResourceReloadListener())
        // AcademyBagClient starts only on the Academy build. The version check below is its mirror
        // image and runs only when config.isAcademy is false.
        if (config.isAcademy) com.dorsalio.deltaclient.academy.pokebag.AcademyBagClient.init()
        // Background version check; skipped on the Academy build.
        if (!config.isAcademy) {
            VersionCheck.startInBackground()
        }

        ClientPlayNetworking.registerGlobalReceiver(BattleTimerHudPacket.ID, ::handleBattleTimerHud)
        ClientPlayNetworking.registerGlobalReceiver(BattleClearChoicePacket.ID, ::handleBattleClearChoice)
        // The dialogue check runs inside execute, so it sees the dialogue state at the moment the
        // task runs. A team preview that arrives during dialogue is dropped, not queued.
        ClientPlayNetworking.registerGlobalReceiver(com.dorsalio.deltaclient.network.teampreview.TeamPreviewPacket.ID) { payload, ctx ->
            ctx.client().execute {
                if (com.dorsalio.deltaclient.gui.dialoguehud.DialogueHudState.active) return@execute
                handleTeamPreview(payload, ctx)
            }
        }

        // Actor team packets create the per-actor lists that actor information packets later edit,
        // so the team packet has to come first for an actor.
        // These packets expose a raw id, so they are wrapped in a payload type here.
        ClientPlayNetworking.registerGlobalReceiver(
            class_8710.class_9154(DeltaBattleActorInformationPacket.ID),
            DeltaClient::onBattleActorInformation
        )
        ClientPlayNetworking.registerGlobalReceiver(
            class_8710.class_9154(DeltaBattleActorTeamPacket.ID),
            DeltaClient::onBattleActorTeam
        )
        ClientPlayNetworking.registerGlobalReceiver(
            class_8710.class_9154(DeltaBattleInformationPacket.ID),
            DeltaClient::onBattleInformation
        )

        // Every realtime battle packet is handled on the client thread. The same state objects are
        // ticked and cleared by the end-tick handler.
        ClientPlayNetworking.registerGlobalReceiver(
            RealtimeBattleStatePacket.ID,
            DeltaClient::onRealtimeBattleState
        )
        ClientPlayNetworking.registerGlobalReceiver(RealtimeMoveAnnouncementPacket.ID, ::handleRealtimeMoveAnnouncement)
        ClientPlayNetworking.registerGlobalReceiver(RealtimeBattleEventPacket.ID, ::handleRealtimeBattleEvent)
        ClientPlayNetworking.registerGlobalReceiver(RealtimePreBattleStatePacket.ID, ::handleRealtimePreBattleState)
        ClientPlayNetworking.registerGlobalReceiver(RealtimeMoveSummaryPacket.ID, ::handleRealtimeMoveSummary)

        // Unlike most callbacks here, the realtime battle HUD has no player or screen check. It is
        // drawn every HUD frame at the same 3200 depth, and RealtimeBattleHudRenderer decides for
        // itself whether to show anything.
        HudRenderCallback.EVENT.register { guiGraphics, _ ->
            guiGraphics.method_51448().method_22903()
            guiGraphics.method_51448().method_22904(0.0, 0.0, 3200.0)
            try {
                runCatching {
                    com.dorsalio.deltaclient.gui.battle.realtime.RealtimeBattleHudRenderer.render(guiGraphics)
                }
            } finally {
                guiGraphics.method_51448().method_22909()
            }
        }

        // Reset all per-session client state on join, then send the handshake.
        ClientPlayConnectionEvents.JOIN.register { _, _, client ->
            isDisabled = true
            // The cry cooldown restarts with each session, so the first cry after joining is never
            // throttled.
            lastCrySentAt = 0L
            DisguiseRepository.clear()
            com.dorsalio.deltaclient.gui.gyms.GymTeamsClientHooks.clear(client)
            com.dorsalio.deltaclient.gui.gyms.Elite4AdminClientHooks.clear(client)
            com.dorsalio.deltaclient.gui.ultraspace.UltraConduitClientHooks.clear(client)
            com.dorsalio.deltaclient.gui.ultraspace.WickeMenuClientHooks.clear(client)
            com.dorsalio.deltaclient.gui.ultraspace.WickeArmorMenuClientHooks.clear(client)
            com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceOxygenHud.clear()
            com.dorsalio.deltaclient.distortion.DistortionDomeClientState.clear()
            com.dorsalio.deltaclient.celestials.CelestialClientState.clear()
            com.dorsalio.deltaclient.celestials.EndBiomeSky.clear()
            com.dorsalio.deltaclient.gui.tournament.TournamentClientHooks.clear(client)
            com.dorsalio.deltaclient.gui.pokegames.PokeGamesClientHooks.clear(client)
            DungeonHudState.clear()
            DungeonShiftOverlayState.clear()
            DungeonBossBarState.clear()
            DungeonVsState.clear()
            DungeonSporeFogState.clear()
            DungeonInteractHintState.clear()
            RaidHudState.clear()
            FusionLabHudState.clear()
            NestHudState.clear()
            RelicHudState.clear()
            RelicSplashState.clear()
            AdventureClientHooks.clear()
            DialogueHudState.clear()
            LakeGuardianCinematic.clear()
            CyrusCutscene.clear()
            TutorialIntroCinematic.clear()
            RogueFinaleCutscene.clear()
            DialgaTimeReversal.clear()
            SpaceTimeCaptureCutscene.clear()
            PokedexData.resetResearchData()
            SpawnInfoState.clear()
            com.dorsalio.deltaclient.gui.entralinkfactions.EntralinkFactionClientHooks.clear()
            ShinyOddsState.clear()
            PokeRadarState.markUntracked()
            DeltaMusicPlayer.clear()
            StereoState.clear()
            SpaceTimeGuardianFlyaway.clear()
            SurveyClientHooks.clear(client)
            ClientSettings.clear()
            TaskClientState.clear()
            SummerQuestState.clear()
            HalloweenQuestState.clear()
            ChristmasQuestState.clear()
            HalloweenTierPopupState.clear()
            com.dorsalio.deltaclient.fishing.FishingClientState.clear()
            RealtimeBattleClientState.clear()
            RealtimePreBattleClientState.clear()
            RealtimeActionSequence.reset()
            WikiSearchState.clear()
            WikiNavigationState.clear()
            SkinOverlayClient.clear()
            SwarmMapMarkers.clear()
            MapPortraitSettings.reset()
            PastureMapState.clear()
            com.dorsalio.deltaclient.gui.nuzlocke.NuzlockeBiomeCatchClient.clear()
            com.dorsalio.deltaclient.gui.nuzlocke.NuzlockeGymMapClient.clear()
            com.dorsalio.deltaclient.gui.nuzlocke.FaintedArchiveClient.clear(client)
            // The image sync is started in the background on each join.
            com.dorsalio.deltaclient.gui.wiki.WikiImageSync.syncInBackground()
            println("Sending handshake packet")
            // The handshake is sent last, after every state reset above, so replies that arrive
            // for it are never wiped by this handler.
            ClientPlayNetworking.send(HandshakePacket(version))
        }

        ClientPlayNetworking.registerGlobalReceiver(
            CurrencyManifestPacket.ID, DeltaClient::onCurrencyManifest
        )
        ClientPlayNetworking.registerGlobalReceiver(
            CurrencyBalanceUpdatePacket.ID, DeltaClient::onCurrencyBalanceUpdate
        )

        com.dorsalio.deltaclient.gui.carbinkfusion.CarbinkFusionScreen.registerReceiver()

        // The handshake response is passed to onHandshakeResponse.
        ClientPlayNetworking.registerGlobalReceiver(HandshakeResponsePacket.ID) { payload, ctx ->
            onHandshakeResponse(payload, ctx)
        }

        com.dorsalio.deltaclient.bossfights.BossFightObbClient.init()
        // The wild Pokémon inspection keeps the newest inspection packet for the Jade tooltip.
        com.dorsalio.deltaclient.compat.jade.WildPokemonInspection.register()
        // Nuzlocke: the biome catch HUD and the gym map markers.
        com.dorsalio.deltaclient.gui.nuzlocke.NuzlockeBiomeCatchClient.register()
        com.dorsalio.deltaclient.gui.nuzlocke.NuzlockeGymMapClient.register()
        com.dorsalio.deltaclient.gui.nuzlocke.FaintedArchiveClient.registerReceivers()

        // The distortion transition overlay needs field_1724 to be non-null and
        // field_1690.field_1842 to be false. Unlike the radar callback, it still draws while a
        // screen is open.
        HudRenderCallback.EVENT.register { guiGraphics, deltaTracker ->
            val mc = class_310.method_1551()
            if (mc.field_1724 != null && !mc.field_1690.field_1842) {
                com.dorsalio.deltaclient.distortion.DistortionTransitionEffect.renderOverlay(guiGraphics, deltaTracker)
            }
        }

        // HUD panels draw with no screen open, or over chat, battle and dialogue-choice screens.
        HudRenderCallback.EVENT.register { guiGraphics, deltaTracker ->
            val mc = class_310.method_1551()
            if (mc.field_1724 != null && !mc.field_1690.field_1842) {
                // The panel group draws with field_1755 null, or when the open screen is
                // class_408, BattleGUI or DialogueChoiceScreen. Any other open screen hides every
                // panel in the group.
                if (mc.field_1755 == null || mc.field_1755 is net.minecraft.class_408 ||
                    mc.field_1755 is com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI ||
                    mc.field_1755 is com.dorsalio.deltaclient.gui.dialoguehud.DialogueChoiceScreen
                ) {
                    guiGraphics.method_51448().method_22903()
                    // A depth of 250 places the panels behind the 400-depth popups, the 450-depth
                    // letterbox and the 3200-depth fishing and battle HUDs.
                    guiGraphics.method_51448().method_22904(0.0, 0.0, 250.0)
                    try {
                        // The partial tick is read once and shared by every panel, so all of them
                        // animate from the same frame time.
                        val partial = deltaTracker.method_60637(false)
                        // Each renderer has its own runCatching, so an exception in one panel
                        // skips only that panel and the rest still draw. They draw in this order,
                        // so later panels cover earlier ones where they overlap.
                        runCatching { com.dorsalio.deltaclient.gui.dungeonhud.DungeonHudRenderer.render(guiGraphics, partial) }
                        runCatching { com.dorsalio.deltaclient.gui.raidhud.RaidHudRenderer.render(guiGraphics, partial) }
                        runCatching { com.dorsalio.deltaclient.gui.entralinkfactions.FusionLabHudRenderer.render(guiGraphics) }
                        runCatching { com.dorsalio.deltaclient.gui.nesthud.NestHudRenderer.render(guiGraphics) }
                        runCatching { com.dorsalio.deltaclient.gui.relichud.RelicHudRenderer.render(guiGraphics, partial) }
                        runCatching { com.dorsalio.deltaclient.gui.adventure.AdventureHudRenderer.render(guiGraphics, partial) }
                        runCatching { com.dorsalio.deltaclient.gui.gyms.GymQueueBannerRenderer.render(guiGraphics, partial) }
                        runCatching { com.dorsalio.deltaclient.gui.hordeterrain.HordeTerrainRenderer.render(guiGraphics) }
                        runCatching { com.dorsalio.deltaclient.gui.dungeonhud.DungeonBossBarRenderer.render(guiGraphics, partial) }
                        runCatching { com.dorsalio.deltaclient.gui.dungeonhud.DungeonInteractHintState.render(guiGraphics) }
                    } finally {
                        guiGraphics.method_51448().method_22909()
                    }
                }
            }
        }

        HudRenderCallback.EVENT.register { guiGraphics, deltaTracker ->
            val mc = class_310.method_1551()
            // The pinned radar draws here only when no screen is open. The chat-screen hook
            // further down draws it again over class_408, so the radar stays visible there.
            if (mc.field_1755 == null && mc.field_1724 != null && !mc.field_1690.field_1842) {
                drawPinnedRadar(guiGraphics, deltaTracker.method_60637(false))
            }
        }

        // The fishing HUD is drawn only with no screen open, field_1724 present and field_1842
        // false.
        HudRenderCallback.EVENT.register { guiGraphics, deltaTracker ->
            val mc = class_310.method_1551()
            if (mc.field_1755 == null && mc.field_1724 != null && !mc.field_1690.field_1842) {
                // The pose stack is pushed and moved forward by 3200 on Z, so the fishing HUD
                // draws in front of anything drawn at smaller depth.
                guiGraphics.method_51448().method_22903()
                guiGraphics.method_51448().method_22904(0.0, 0.0, 3200.0)
                // runCatching swallows any exception from FishingHudRenderer, and the finally
                // block always pops the pose. A renderer failure therefore cannot leave the stack
                // unbalanced for the callbacks that follow.
                try {
                    runCatching {
                        com.dorsalio.deltaclient.gui.fishing.FishingHudRenderer.render(
                            guiGraphics,
                            deltaTracker.method_60637(false),
                        )
                    }
                } finally {
                    guiGraphics.method_51448().method_22909()
                }
            }
        }

        // The VS splash is drawn at depth 400, in front of the 250-depth HUD panels.
        HudRenderCallback.EVENT.register { guiGraphics, deltaTracker ->
            val mc = class_310.method_1551()
            if (mc.field_1724 != null && !mc.field_1690.field_1842) {
                guiGraphics.method_51448().method_22903()
                guiGraphics.method_51448().method_22904(0.0, 0.0, 400.0)
                try {
                    runCatching { com.dorsalio.deltaclient.gui.dungeonhud.DungeonVsRenderer.render(guiGraphics, deltaTracker.method_60637(false)) }
                } finally {
                    guiGraphics.method_51448().method_22909()
                }
            }
        }

        // Also at depth 400. It is registered after the VS callback, so where the two overlap at
        // equal depth the relic splash draws on top.
        HudRenderCallback.EVENT.register { guiGraphics, deltaTracker ->
            val mc = class_310.method_1551()
            if (mc.field_1724 != null && !mc.field_1690.field_1842) {
                guiGraphics.method_51448().method_22903()
                guiGraphics.method_51448().method_22904(0.0, 0.0, 400.0)
                try {
                    runCatching { com.dorsalio.deltaclient.gui.relichud.RelicSplashRenderer.render(guiGraphics, deltaTracker.method_60637(false)) }
                } finally {
                    guiGraphics.method_51448().method_22909()
                }
            }
        }
        HudRenderCallback.EVENT.register { guiGraphics, deltaTracker ->
            val mc = class_310.method_1551()
            if (mc.field_1724 != null) {
                // The tutorial letterbox draws whenever field_1724 is present, even when
                // field_1842 is set.
                com.dorsalio.deltaclient.gui.tutorial.TutorialClientHooks.renderLetterbox(guiGraphics)
            }
        }
        HudRenderCallback.EVENT.register { guiGraphics, deltaTracker ->
            val mc = class_310.method_1551()
            // The dialogue box normally needs field_1842 to be false. When CyrusCutscene or
            // RogueFinaleCutscene is active it is drawn even when field_1842 is set, so dialogue
            // stays visible during those cutscenes.
            if (mc.field_1724 != null && (!mc.field_1690.field_1842 ||
                    com.dorsalio.deltaclient.palkia.CyrusCutscene.isActive() ||
                    com.dorsalio.deltaclient.palkia.RogueFinaleCutscene.isActive())) {
                // Drawn later by the letterbox callback instead.
                if (dialogueOverLetterbox()) return@register
                // Drawn at the callback's current depth with no pose push, unlike the surrounding
                // overlays.
                renderDialogueBox(guiGraphics, deltaTracker.method_60637(false))
            }
        }

        // The Wish cinematic and the space-time capture cutscene get a hook before entities are
        // rendered. The matching after-entities hooks below close the pair, in the reverse order.
        WorldRenderEvents.BEFORE_ENTITIES.register { ctx ->
            com.dorsalio.deltaclient.wish.WishCinematic.beforeEntitiesRender(ctx.tickCounter().method_60637(false))
            SpaceTimeCaptureCutscene.beforeEntitiesRender(ctx.tickCounter().method_60637(false))
        }

        // The NPC world frame is captured first in the after-entities stage, before the cutscene
        // and world-display renderers run. EntralinkWorldDisplayRenderer runs last in this stage.
        WorldRenderEvents.AFTER_ENTITIES.register { ctx ->
            com.dorsalio.deltaclient.gui.entralinkfactions.EntralinkFactionClientHooks.captureNpcWorldFrame(ctx)
            SpaceTimeCaptureCutscene.afterEntitiesRender()
            com.dorsalio.deltaclient.wish.WishCinematic.afterEntitiesRender()
            com.dorsalio.deltaclient.wish.WishJirachiRenderer.render(ctx)
            com.dorsalio.deltaclient.lakeguardian.LakeGuardianRenderer.render(ctx)
            com.dorsalio.deltaclient.gui.entralinkfactions.EntralinkWorldDisplayRenderer.render(ctx)
        }

        // The NPC hover render is not inside runCatching, so an exception from it propagates out
        // of the callback. The finally block still pops the pose pushed at depth 3200.
        HudRenderCallback.EVENT.register { guiGraphics, _ ->
            guiGraphics.method_51448().method_22903()
            guiGraphics.method_51448().method_22904(0.0, 0.0, 3200.0)
            try {
                com.dorsalio.deltaclient.gui.entralinkfactions.EntralinkFactionClientHooks.renderNpcHover(guiGraphics)
            } finally {
                guiGraphics.method_51448().method_22909()
            }
        }

        // Letterbox bars and overlays for whichever cinematic is running, then the dialogue box on top.
        HudRenderCallback.EVENT.register { guiGraphics, deltaTracker ->
            if (!com.dorsalio.deltaclient.tutorial.TutorialIntroCinematic.isActive() &&
                !com.dorsalio.deltaclient.wish.WishCinematic.isActive() &&
                !com.dorsalio.deltaclient.palkia.CyrusCutscene.isActive() &&
                !com.dorsalio.deltaclient.palkia.RogueFinaleCutscene.isActive() &&
                !com.dorsalio.deltaclient.palkia.PalkiaCutscene.isActive() &&
                !com.dorsalio.deltaclient.lakeguardian.LakeGuardianCinematic.isActive() &&
                !com.dorsalio.deltaclient.palkia.SpaceTimeCaptureCutscene.isActive() &&
                !com.dorsalio.deltaclient.gui.underground.ExplorerKitDescent.isPlaying &&
                !com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceDeparture.isPlaying
            ) return@register
            // Letterbox bars and cinematic overlays draw at depth 450, in front of every 400-depth
            // popup and 250-depth panel. They still sit behind the 3200-depth HUDs.
            guiGraphics.method_51448().method_22903()
            guiGraphics.method_51448().method_22904(0.0, 0.0, 450.0)
            try {
                runCatching {
                    // The partial tick is read once so the letterbox progress and the overlay in
                    // the same branch use an identical frame time.
                    val pt = deltaTracker.method_60637(false)
                    // Exactly one branch runs. The order sets priority when several cinematics are
                    // active at once: tutorial, then space-time capture, Cyrus, rogue finale,
                    // Palkia, lake guardian camera, Wish and Ultra Space departure.
                    // ExplorerKitDescent is the fallback.
                    when {
                        com.dorsalio.deltaclient.tutorial.TutorialIntroCinematic.isActive() -> {
                            // The tutorial branch is the only one that uses renderTutorial, and it
                            // adds its own overlay after the bars.
                            com.dorsalio.deltaclient.wish.WishLetterboxRenderer.renderTutorial(
                                guiGraphics,
                                com.dorsalio.deltaclient.tutorial.TutorialIntroCinematic.letterboxProgress(pt),
                                0xD458E8E0.toInt(),
                            )
                            com.dorsalio.deltaclient.tutorial.TutorialIntroCinematic.renderOverlay(guiGraphics, pt)
                        }
                        // This branch and the Wish branch use the render overload without an
                        // accent colour. Cyrus and lake guardian pass a fixed colour, and Palkia
                        // and rogue finale ask their cutscene for an accent.
                        com.dorsalio.deltaclient.palkia.SpaceTimeCaptureCutscene.isActive() -> {
                            com.dorsalio.deltaclient.wish.WishLetterboxRenderer.render(
                                guiGraphics,
                                com.dorsalio.deltaclient.palkia.SpaceTimeCaptureCutscene.letterboxProgress(pt),
                            )
                        }
                        com.dorsalio.deltaclient.palkia.CyrusCutscene.isActive() -> {
                            com.dorsalio.deltaclient.wish.WishLetterboxRenderer.render(
                                guiGraphics,
                                com.dorsalio.deltaclient.palkia.CyrusCutscene.letterboxProgress(pt),
                                0xC47A86D8.toInt(),
                            )
                        }
                        com.dorsalio.deltaclient.palkia.RogueFinaleCutscene.isActive() -> {
                            com.dorsalio.deltaclient.wish.WishLetterboxRenderer.render(
                                guiGraphics,
                                com.dorsalio.deltaclient.palkia.RogueFinaleCutscene.letterboxProgress(pt),
                                com.dorsalio.deltaclient.palkia.RogueFinaleCutscene.letterboxAccent(),
                            )
                        }
                        com.dorsalio.deltaclient.palkia.PalkiaCutscene.isActive() -> {
                            com.dorsalio.deltaclient.wish.WishLetterboxRenderer.render(
                                guiGraphics,
                                com.dorsalio.deltaclient.palkia.PalkiaCutscene.letterboxProgress(pt),
                                com.dorsalio.deltaclient.palkia.PalkiaCutscene.letterboxAccent(),
                            )
                        }
                        // This branch tests isCameraActive, whereas the guard at the top of the
                        // callback tests LakeGuardianCinematic.isActive.
                        com.dorsalio.deltaclient.lakeguardian.LakeGuardianCinematic.isCameraActive() -> {
                            com.dorsalio.deltaclient.wish.WishLetterboxRenderer.render(
                                guiGraphics,
                                com.dorsalio.deltaclient.lakeguardian.LakeGuardianCinematic.letterboxProgress(pt),
                                0xD4D62F45.toInt(),
                            )
                        }
                        com.dorsalio.deltaclient.wish.WishCinematic.isActive() ->
                            com.dorsalio.deltaclient.wish.WishLetterboxRenderer.render(
                                guiGraphics,
                                com.dorsalio.deltaclient.wish.WishCinematic.letterboxProgress(pt),
                            )
                        // Ultra Space departure and the explorer kit descent draw only their own
                        // overlay here, with no letterbox bars.
                        com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceDeparture.isPlaying ->
                            com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceDeparture.renderOverlay(guiGraphics, pt)
                        else ->
                            com.dorsalio.deltaclient.gui.underground.ExplorerKitDescent.renderOverlay(guiGraphics, pt)
                    }
                }
            } finally {
                guiGraphics.method_51448().method_22909()
            }
            // This runs after the pose pop, so the dialogue box is drawn at the callback's base
            // depth but after the letterbox. It lands on top only when dialogueOverLetterbox() is
            // true, which is also the case where the earlier dialogue callback returned without
            // drawing.
            if (dialogueOverLetterbox() && class_310.method_1551().field_1724 != null) {
                renderDialogueBox(guiGraphics, deltaTracker.method_60637(false))
            }
        }
        // The summer and Halloween tier popups share one runCatching. If the summer renderer
        // throws, the Halloween popup is skipped for that frame.
        HudRenderCallback.EVENT.register { guiGraphics, deltaTracker ->
            val mc = class_310.method_1551()
            if (mc.field_1724 != null && !mc.field_1690.field_1842) {
                guiGraphics.method_51448().method_22903()
                guiGraphics.method_51448().method_22904(0.0, 0.0, 400.0)
                try {
                    runCatching {
                        com.dorsalio.deltaclient.gui.summer.SummerTierPopupRenderer.render(guiGraphics, deltaTracker.method_60637(false))
                        com.dorsalio.deltaclient.gui.halloween.HalloweenTierPopupRenderer.render(guiGraphics, deltaTracker.method_60637(false))
                    }
                } finally {
                    guiGraphics.method_51448().method_22909()
                }
            }
        }
        // The shift overlay draws in the world pass after translucent geometry, not on the HUD.
        WorldRenderEvents.AFTER_TRANSLUCENT.register { ctx ->
            DungeonShiftOverlayRenderer.render(ctx)
        }
        HudRenderCallback.EVENT.register { guiGraphics, deltaTracker ->
            val mc = class_310.method_1551()
            // ExcavationHud.render runs every HUD frame with no player, screen or field_1842
            // check.
            dev.delta.deltamod.client.excavation.ExcavationHud.render(guiGraphics)
        }
        // The distortion dome draws in the LAST world-render stage, after the other world-render
        // hooks registered here.
        WorldRenderEvents.LAST.register { ctx ->
            com.dorsalio.deltaclient.distortion.DistortionDomeRenderer.render(ctx)
        }
        // AFTER_INIT fires for every screen init. Hooks are attached only to class_408 and
        // BattleGUI instances. Fabric's per-screen events belong to that screen instance, which is
        // why this code registers them again on each init.
        ScreenEvents.AFTER_INIT.register { _, screen, _, _ ->
            if (screen is net.minecraft.class_408) {
                // On class_408, the after-render hook first moves whatever is being dragged to the
                // cursor. It then draws the pinned radar and redraws chat hover text, so the
                // panels follow the mouse in the same frame that draws them.
                ScreenEvents.afterRender(screen).register { _, guiGraphics, mouseX, mouseY, tickDelta ->
                    val mc = class_310.method_1551()
                    // With no field_1724 there is nothing to drag or draw. Drag flags stay
                    // untouched until release or screen removal.
                    if (mc.field_1724 == null) return@register
                    // Dragged panels are clamped so they stay fully on screen.
                    // The same clamp is used for each panel, with that panel's panelRectW and
                    // panelRectH as its size.
                    if (dungeonPanelDragging) {
                        val w = mc.method_22683().method_4486(); val h = mc.method_22683().method_4502()
                        DungeonHudState.panelX = (mouseX - dungeonPanelDragOffX).coerceIn(0, (w - DungeonHudState.panelRectW).coerceAtLeast(0))
                        DungeonHudState.panelY = (mouseY - dungeonPanelDragOffY).coerceIn(0, (h - DungeonHudState.panelRectH).coerceAtLeast(0))
                    }
                    if (raidPanelDragging) {
                        val w = mc.method_22683().method_4486(); val h = mc.method_22683().method_4502()
                        RaidHudState.panelX = (mouseX - raidPanelDragOffX).coerceIn(0, (w - RaidHudState.panelRectW).coerceAtLeast(0))
                        RaidHudState.panelY = (mouseY - raidPanelDragOffY).coerceIn(0, (h - RaidHudState.panelRectH).coerceAtLeast(0))
                    }
                    if (nestPanelDragging) {
                        val w = mc.method_22683().method_4486(); val h = mc.method_22683().method_4502()
                        NestHudState.panelX = (mouseX - nestPanelDragOffX).coerceIn(0, (w - NestHudState.panelRectW).coerceAtLeast(0))
                        NestHudState.panelY = (mouseY - nestPanelDragOffY).coerceIn(0, (h - NestHudState.panelRectH).coerceAtLeast(0))
                    }
                    if (relicPanelDragging) {
                        val w = mc.method_22683().method_4486(); val h = mc.method_22683().method_4502()
                        RelicHudState.panelX = (mouseX - relicPanelDragOffX).coerceIn(0, (w - RelicHudState.panelRectW).coerceAtLeast(0))
                        RelicHudState.panelY = (mouseY - relicPanelDragOffY).coerceIn(0, (h - RelicHudState.panelRectH).coerceAtLeast(0))
                    }
                    // Radar HUD dragging is handled by the hud object itself. This hook only feeds
                    // it the cursor while isHudDragging is set.
                    if (PokeRadarState.pinned) {
                        PokeRadarState.hud?.let { hud ->
                            if (hud.isHudDragging) hud.updateHudDrag(mouseX, mouseY)
                        }
                    }
                    if (comboDragging) {
                        // Positions are clamped so the whole widget stays on screen. With a width
                        // of 427 and 39×41 sizes, a target X of 415 is clamped to 386.
                        // coerceAtLeast(0) keeps the upper bound from going below 0 on a screen
                        // smaller than the widget, which would make coerceIn throw.
                        val w = mc.method_22683().method_4486()
                        val h = mc.method_22683().method_4502()
                        PokeRadarState.comboWidgetX = (mouseX - comboDragOffX).coerceIn(0, (w - 41).coerceAtLeast(0))
                        PokeRadarState.comboWidgetY = (mouseY - comboDragOffY).coerceIn(0, (h - 39).coerceAtLeast(0))
                    }
                    // Drawn after the position updates so the radar reflects this frame's drag.
                    drawPinnedRadar(guiGraphics, tickDelta)
                    // Chat hover text is redrawn last so it stays above the radar and panels drawn
                    // just before it.
                    redrawChatHoverAboveOverlays(guiGraphics, mouseX, mouseY)
                }

                // Returning false cancels the click for the screen, so a click that starts a drag
                // never reaches class_408 itself. Only the first matching target takes the click.
                // The order is combo widget, pinned radar click, pinned radar drag, then the
                // dungeon, raid, nest and relic panels.
                ScreenMouseEvents.allowMouseClick(screen).register { _, mx, my, button ->
                    if (button != 0) return@register true
                    // Cursor coordinates are truncated to ints so they match the integer panel
                    // rectangles and drag offsets.
                    val ix = mx.toInt(); val iy = my.toInt()
                    if (PokeRadarState.comboWidgetEnabled &&
                        com.dorsalio.deltaclient.gui.pokeradar.ComboWidget.isHovered(
                            PokeRadarState.comboWidgetX, PokeRadarState.comboWidgetY, ix, iy,
                        )
                    ) {
                        // The offset is taken from comboWidgetX and comboWidgetY, the same fields
                        // the render hook writes, so the widget keeps its position relative to the
                        // cursor.
                        comboDragging = true
                        comboDragOffX = ix - PokeRadarState.comboWidgetX
                        comboDragOffY = iy - PokeRadarState.comboWidgetY
                        return@register false
                    }
                    if (PokeRadarState.pinned) {
                        PokeRadarState.hud?.let { hud ->
                            if (hud.hudClick(ix, iy)) return@register false
                            if (hud.beginHudDrag(ix, iy)) return@register false
                        }
                    }
                    // Start dragging a HUD panel clicked anywhere inside it.
                    if (DungeonHudState.isInPanel(ix, iy)) {
                        // Outside battle, a click anywhere inside the panel rectangle starts a
                        // drag. The offset is measured from panelRectX/panelRectY, while the
                        // render hook writes panelX/panelY.
                        dungeonPanelDragging = true
                        dungeonPanelDragOffX = ix - DungeonHudState.panelRectX
                        dungeonPanelDragOffY = iy - DungeonHudState.panelRectY
                        return@register false
                    }
                    if (RaidHudState.isInPanel(ix, iy)) {
                        raidPanelDragging = true
                        raidPanelDragOffX = ix - RaidHudState.panelRectX
                        raidPanelDragOffY = iy - RaidHudState.panelRectY
                        return@register false
                    }
                    if (NestHudState.isInPanel(ix, iy)) {
                        nestPanelDragging = true
                        nestPanelDragOffX = ix - NestHudState.panelRectX
                        nestPanelDragOffY = iy - NestHudState.panelRectY
                        return@register false
                    }
                    if (RelicHudState.isInPanel(ix, iy)) {
                        relicPanelDragging = true
                        relicPanelDragOffX = ix - RelicHudState.panelRectX
                        relicPanelDragOffY = iy - RelicHudState.panelRectY
                        return@register false
                    }
                    // No drag target was hit, so the click goes to the screen as usual.
                    true
                }

                // Release ends every drag on left-button up, including the pinned radar's own
                // drag.
                ScreenMouseEvents.allowMouseRelease(screen).register { _, _, _, button ->
                    if (button != 0) return@register true
                    // wasDragging is computed before the flags are cleared. Clearing first would
                    // always make it false and let the release through.
                    val wasDragging = comboDragging || dungeonPanelDragging ||
                        raidPanelDragging ||
                        nestPanelDragging ||
                        relicPanelDragging ||
                        PokeRadarState.hud?.isHudDragging == true
                    comboDragging = false
                    PokeRadarState.hud?.endHudDrag()
                    dungeonPanelDragging = false
                    raidPanelDragging = false
                    nestPanelDragging = false
                    relicPanelDragging = false
                    // A release that ended a drag is cancelled, so the screen never sees the
                    // matching release for a press it never received.
                    !wasDragging
                }

                // Removing the screen clears every drag flag and ends the radar drag. This stops a
                // drag whose release happened after the screen closed from carrying into the next
                // chat or battle screen.
                ScreenEvents.remove(screen).register {
                    comboDragging = false
                    PokeRadarState.hud?.endHudDrag()
                    dungeonPanelDragging = false
                    raidPanelDragging = false
                    nestPanelDragging = false
                    relicPanelDragging = false
                }
            }
            // BattleGUI gets its own set of hooks. Only the four HUD panels can be dragged there.
            // The combo widget and the radar are not handled.
            if (screen is com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI) {
                // Width and height are read once per frame and shared by the four panel clamps.
                ScreenEvents.afterRender(screen).register { _, guiGraphics, mouseX, mouseY, tickDelta ->
                    val mc = class_310.method_1551()
                    if (mc.field_1724 == null) return@register
                    val w = mc.method_22683().method_4486()
                    val h = mc.method_22683().method_4502()
                    // Uses the same clamping as the class_408 hook, with each panel's own
                    // rectangle size.
                    if (dungeonPanelDragging) {
                        DungeonHudState.panelX = (mouseX - dungeonPanelDragOffX).coerceIn(0, (w - DungeonHudState.panelRectW).coerceAtLeast(0))
                        DungeonHudState.panelY = (mouseY - dungeonPanelDragOffY).coerceIn(0, (h - DungeonHudState.panelRectH).coerceAtLeast(0))
                    }
                    if (raidPanelDragging) {
                        RaidHudState.panelX = (mouseX - raidPanelDragOffX).coerceIn(0, (w - RaidHudState.panelRectW).coerceAtLeast(0))
                        RaidHudState.panelY = (mouseY - raidPanelDragOffY).coerceIn(0, (h - RaidHudState.panelRectH).coerceAtLeast(0))
                    }
                    if (nestPanelDragging) {
                        NestHudState.panelX = (mouseX - nestPanelDragOffX).coerceIn(0, (w - NestHudState.panelRectW).coerceAtLeast(0))
                        NestHudState.panelY = (mouseY - nestPanelDragOffY).coerceIn(0, (h - NestHudState.panelRectH).coerceAtLeast(0))
                    }
                    if (relicPanelDragging) {
                        RelicHudState.panelX = (mouseX - relicPanelDragOffX).coerceIn(0, (w - RelicHudState.panelRectW).coerceAtLeast(0))
                        RelicHudState.panelY = (mouseY - relicPanelDragOffY).coerceIn(0, (h - RelicHudState.panelRectH).coerceAtLeast(0))
                    }
                    // BattleGUI is drawn over the HUD, so the dialogue HUD is drawn again here
                    // after the screen, at depth 3200, whenever it is active.
                    if (com.dorsalio.deltaclient.gui.dialoguehud.DialogueHudState.active) {
                        guiGraphics.method_51448().method_22903()
                        guiGraphics.method_51448().method_22904(0.0, 0.0, 3200.0)
                        try {
                            runCatching { com.dorsalio.deltaclient.gui.dialoguehud.DialogueHudRenderer.render(guiGraphics, tickDelta) }
                        } finally {
                            guiGraphics.method_51448().method_22909()
                        }
                    }
                }

                // This check comes before the button check, so an active dialogue HUD swallows
                // every button on the battle screen, not just left clicks.
                ScreenMouseEvents.allowMouseClick(screen).register { _, mx, my, button ->
                    // While the dialogue HUD is active, clicks don't reach the battle GUI.
                    if (com.dorsalio.deltaclient.gui.dialoguehud.DialogueHudState.active) return@register false
                    if (button != 0) return@register true
                    val ix = mx.toInt(); val iy = my.toInt()
                    // In battle only the panel's top 16 px act as a drag handle.
                    if (DungeonHudState.isInPanel(ix, iy) &&
                        iy < DungeonHudState.panelRectY + 16
                    ) {
                        // In battle only a strip 16 px high at the top of the panel starts a drag.
                        // With panelRectY 40, clicks at y 40 to 55 drag and y 56 falls through to
                        // the battle GUI. This keeps the rest of the panel clickable for the
                        // screen.
                        dungeonPanelDragging = true
                        dungeonPanelDragOffX = ix - DungeonHudState.panelRectX
                        dungeonPanelDragOffY = iy - DungeonHudState.panelRectY
                        return@register false
                    }
                    if (RaidHudState.isInPanel(ix, iy) &&
                        iy < RaidHudState.panelRectY + 16
                    ) {
                        raidPanelDragging = true
                        raidPanelDragOffX = ix - RaidHudState.panelRectX
                        raidPanelDragOffY = iy - RaidHudState.panelRectY
                        return@register false
                    }
                    if (NestHudState.isInPanel(ix, iy) &&
                        iy < NestHudState.panelRectY + 16
                    ) {
                        nestPanelDragging = true
                        nestPanelDragOffX = ix - NestHudState.panelRectX
                        nestPanelDragOffY = iy - NestHudState.panelRectY
                        return@register false
                    }
                    if (RelicHudState.isInPanel(ix, iy) &&
                        iy < RelicHudState.panelRectY + 16
                    ) {
                        relicPanelDragging = true
                        relicPanelDragOffX = ix - RelicHudState.panelRectX
                        relicPanelDragOffY = iy - RelicHudState.panelRectY
                        return@register false
                    }
                    // Clicks outside every drag strip reach BattleGUI unchanged.
                    true
                }

                ScreenMouseEvents.allowMouseRelease(screen).register { _, _, _, button ->
                    if (button != 0) return@register true
                    // The battle screen's release check leaves out the combo widget and radar
                    // drag, because this screen never starts those drags.
                    val wasDragging = dungeonPanelDragging ||
                        raidPanelDragging ||
                        nestPanelDragging ||
                        relicPanelDragging
                    dungeonPanelDragging = false
                    raidPanelDragging = false
                    nestPanelDragging = false
                    relicPanelDragging = false
                    // As with chat, a release that ends a panel drag is cancelled so the battle
                    // GUI does not see it.
                    !wasDragging
                }

                // Panel drags are cleared when the battle screen closes, so a panel does not stay
                // attached to the cursor on the next screen.
                ScreenEvents.remove(screen).register {
                    dungeonPanelDragging = false
                    raidPanelDragging = false
                    nestPanelDragging = false
                    relicPanelDragging = false
                }
            }
        }

        // Spawn info, shiny odds and radiant odds go to the handlers below, which update their state
        // objects.
        ClientPlayNetworking.registerGlobalReceiver(SpawnInfoPacket.ID, ::onSpawnInfo)
        ClientPlayNetworking.registerGlobalReceiver(ShinyOddsPacket.ID, ::onShinyOdds)
        ClientPlayNetworking.registerGlobalReceiver(RadiantOddsPacket.ID, ::onRadiantOdds)
        // serverOptIn is set as soon as the packet arrives, before the config check. A client with
        // pokeRadarSpawnInfoEnabled off still records the opt-in but never opens the screen.
        ClientPlayNetworking.registerGlobalReceiver(OpenPokeRadarScreenPacket.ID) { payload, context ->
            PokeRadarState.serverOptIn = true
            if (com.dorsalio.deltaclient.DeltaClientConfig.data.pokeRadarSpawnInfoEnabled) {
                context.client().execute { onPokeRadarOpen(payload, context) }
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(FishingStartPacket.ID) { packet, ctx -> handleFishingStart(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(FishingRareCatchPacket.ID) { packet, ctx -> handleFishingRareCatch(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(FishingStopPacket.ID) { packet, ctx -> handleFishingStop(packet, ctx) }
        // The explorer kit's open, entry and travel packets all open ExplorerKitScreen (.2 named
        // tablet, connection-block and travel-menu screens that exist nowhere).
        ClientPlayNetworking.registerGlobalReceiver(OpenExplorerKitPacket.ID, ::onExplorerKitOpen)
        ClientPlayNetworking.registerGlobalReceiver(OpenExplorerKitEntryPacket.ID, ::onExplorerKitEntryOpen)
        ClientPlayNetworking.registerGlobalReceiver(OpenExplorerKitTravelPacket.ID, ::onExplorerKitTravelOpen)
        // Swarm markers and pasture entities feed the map state objects that both connection
        // handlers clear.
        ClientPlayNetworking.registerGlobalReceiver(SwarmMapMarkerPacket.ID, ::handleSwarmMapMarker)
        ClientPlayNetworking.registerGlobalReceiver(MapPortraitsPacket.ID, ::handleMapPortraits)
        ClientPlayNetworking.registerGlobalReceiver(PastureMapEntityPacket.ID, ::handlePastureMapEntity)
        // Pokédex data: each packet replaces its whole table in PokedexData (.2's receivers called
        // apply functions that exist nowhere).
        ClientPlayNetworking.registerGlobalReceiver(EvolutionDataPacket.ID, ::handleEvolutionData)
        ClientPlayNetworking.registerGlobalReceiver(LocationDataPacket.ID, ::handleLocationData)
        ClientPlayNetworking.registerGlobalReceiver(EggGroupDataPacket.ID, ::handleEggGroupData)
        ClientPlayNetworking.registerGlobalReceiver(TutorLearnsetDataPacket.ID, ::handleTutorLearnsetData)
        ClientPlayNetworking.registerGlobalReceiver(ImplementedDataPacket.ID, ::handleImplementedData)
        // Research task syncs merge into PokedexData and refresh an open Pokédex (.2's receiver
        // called PokedexData.onResearchTaskSync, which exists nowhere).
        ClientPlayNetworking.registerGlobalReceiver(ResearchTaskSyncPacket.ID, ::handleResearchTaskSync)

        // Adds the portrait and name toggles to Xaero's minimap and entity radar settings screens.
        ScreenEvents.AFTER_INIT.register { _, screen, _, _ ->
            val screenClass = screen.javaClass.name
            // The screens are matched by fully qualified class name, so the Xaero mods need not be
            // on the compile classpath. A renamed class on their side would simply stop the
            // buttons appearing.
            val isXaeroMinimapScreen =
                screenClass == "xaero.common.gui.GuiMinimapSettings" ||
                    screenClass == "xaero.common.gui.GuiEntityRadarSettings"
            if (isXaeroMinimapScreen) {
                // The row goes at one sixth of field_22790 plus 192, capped at 22 above the
                // bottom. A height of 240 gives min(232, 218) = 218, and a height of 480 gives
                // min(272, 458) = 272.
                val btnY = Math.min(screen.field_22790 / 6 + 192, screen.field_22790 - 22)

                // The current pair of toggles is sent only when the server accepts
                // SetMapPortraitsPacket. Otherwise toggling changes local settings only.
                val sendToServer: () -> Unit = {
                    if (ClientPlayNetworking.canSend(SetMapPortraitsPacket.ID)) {
                        ClientPlayNetworking.send(SetMapPortraitsPacket(MapPortraitSettings.portraitsEnabled, MapPortraitSettings.namesEnabled))
                    }
                }

                // Two 150-wide buttons are centred with a 10 px gap. On a width of 400 they span
                // 45–195 and 205–355. Each toggle updates MapPortraitSettings before it sends, so
                // the packet carries the new value.
                Screens.getButtons(screen).add(
                    class_5676.method_32613(MapPortraitSettings.portraitsEnabled)
                        .method_32617(
                            screen.field_22789 / 2 - 155, btnY, 150, 20, net.minecraft.class_2561.method_43470("Map Portraits")
                        ) { widget, value -> onPortraitsToggled(sendToServer, widget, value) },
                )

                Screens.getButtons(screen).add(
                    class_5676.method_32613(MapPortraitSettings.namesEnabled)
                        .method_32617(
                            screen.field_22789 / 2 + 5, btnY, 150, 20, net.minecraft.class_2561.method_43470("Pokemon Names")
                        ) { widget, value -> onNamesToggled(sendToServer, widget, value) },
                )
            }
        }
        /**
         * Each lambda only forwards, so the context is handed on even to handlers that ignore it.
         * Adding a payload means adding one receiver line here and one handler below.
         */
        // Route each server payload to its handler.
        // Registration order has no effect on dispatch, because each receiver is keyed by its own
        // payload ID.
        ClientPlayNetworking.registerGlobalReceiver(ScreenShakePayload.ID) { packet, ctx -> handleScreenShake(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(com.dorsalio.deltaclient.network.distortion.DistortionDomePacket.ID) { packet, ctx -> handleDistortionDome(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(com.dorsalio.deltaclient.network.celestials.CelestialStatePacket.ID) { packet, ctx -> handleCelestialState(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(com.dorsalio.deltaclient.network.celestials.GlacialMoonStatePacket.ID) { packet, ctx -> handleGlacialMoonState(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(com.dorsalio.deltaclient.network.celestials.DarkraiSkyPacket.ID) { packet, ctx -> handleDarkraiSky(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(DungeonHudStatePacket.ID) { packet, ctx -> handleDungeonHudState(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(DungeonEventPacket.ID) { packet, ctx -> handleDungeonEvent(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(DungeonToastPacket.ID) { packet, ctx -> handleDungeonToast(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(DungeonInteractHintPacket.ID) { packet, ctx -> handleDungeonInteractHint(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(DungeonShiftOverlayPacket.ID) { packet, ctx -> handleDungeonShiftOverlay(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(DungeonBossBarPacket.ID) { packet, ctx -> handleDungeonBossBar(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(DungeonVsPacket.ID) { packet, ctx -> handleDungeonVs(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(DungeonSporesPacket.ID) { packet, ctx -> handleDungeonSpores(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(RaidShieldStatePacket.ID) { packet, ctx -> handleRaidShieldState(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(BattleHealthBarsPacket.ID) { packet, ctx -> handleBattleHealthBars(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(RaidHudStatePacket.ID) { packet, ctx -> handleRaidHudState(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(RaidEventPacket.ID) { packet, ctx -> handleRaidEvent(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(DisguiseUpdatePacket.ID, ::onDisguiseUpdate)
        ClientPlayNetworking.registerGlobalReceiver(DisguiseAnimationPacket.ID, ::onDisguiseAnimation)
        // Both fusion lab HUD payload types go to FusionLabHudState.update, one overload per
        // packet type, so either version updates the same HUD state.
        ClientPlayNetworking.registerGlobalReceiver(FusionLabHudPacket.ID) { packet, ctx -> handleFusionLabHud(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(FusionLabHudV2Packet.ID) { packet, ctx -> handleFusionLabHudV2(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(FusionLabTargetsPacket.ID) { packet, ctx -> handleFusionLabTargets(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(NestHudStatePacket.ID) { packet, ctx -> handleNestHudState(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(RelicHudStatePacket.ID) { packet, ctx -> handleRelicHudState(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(RelicEventPacket.ID) { packet, ctx -> handleRelicEvent(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(HordeTerrainPacket.ID) { packet, ctx -> handleHordeTerrain(packet, ctx) }
        // The queue-joined notice shows the gym queue banner.
        ClientPlayNetworking.registerGlobalReceiver(com.dorsalio.deltaclient.network.gyms.GymQueueJoinedPacket.ID) { payload, ctx ->
            onGymQueueJoined(payload, ctx)
        }
        // The banlist packet is handed whole to the banlist screen.
        ClientPlayNetworking.registerGlobalReceiver(OpenGymBanlistScreenPacket.ID) { packet, ctx -> onGymBanlistOpen(packet, ctx) }
        // Ranked and usage stats packets feed their state holders and screens.
        ClientPlayNetworking.registerGlobalReceiver(OpenRankedScreenPacket.ID) { packet, ctx -> handleOpenRankedScreen(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(InQueueUpdatePacket.ID) { packet, ctx -> handleInQueueUpdate(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(RankedClaimResultPacket.ID) { packet, ctx -> handleRankedClaimResult(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(RankedLadderPacket.ID) { packet, ctx -> handleRankedLadder(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(OpenUsageStatsScreenPacket.ID) { packet, ctx -> handleOpenUsageStatsScreen(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(UsageStatsPagePacket.ID) { packet, ctx -> handleUsageStatsPage(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(UsageStatsDetailPacket.ID) { packet, ctx -> handleUsageStatsDetail(packet, ctx) }
        // ─── Uno ────────────────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(UnoMatchStartPacket.ID) { p, ctx ->
            val table = RemoteTable(p.matchId, p.localSeat, p.seatCount, p.rules)
            UnoMatchClient.begin(table, p.roster, p.cosmeticSeed, p.turnTimeoutMs)
            ctx.client().method_1507(UnoScreen(ctx.client().field_1755, table))
        }
        ClientPlayNetworking.registerGlobalReceiver(UnoEventBatchPacket.ID) { p, _ ->
            UnoMatchClient.table?.takeIf { it.matchId == p.matchId }?.ingest(p)
        }
        ClientPlayNetworking.registerGlobalReceiver(UnoMatchStatePacket.ID) { p, ctx ->
            // Ignore the state when this client's own seat is AI-controlled.
            if (p.roster.getOrNull(p.view.seat)?.aiControlled == true) return@registerGlobalReceiver

            // A state packet carries the whole view, so it also covers a client that joined or
            // reconnected mid-match. When the match id matches the live table, the table is
            // updated in place. Otherwise a new table is built from this view, replacing any table
            // left over from another match.
            val existing = UnoMatchClient.table
            if (existing != null && existing.matchId == p.matchId) {
                // Same match: resync the live table.
                existing.applyState(p)
                UnoMatchClient.updateRoster(p.roster)
                val open = ctx.client().field_1755
                // The table is only reopened when no screen is up. This way a resync never pushes
                // aside an unrelated screen the player has open, and an UnoScreen that is already
                // showing is told to redraw instead of being replaced.
                if (open is UnoScreen) open.onResynced() else if (open == null) ctx.client().method_1507(UnoScreen(null, existing))
            } else {
                // No table for this match yet: build one from this view.
                val table = RemoteTable(p.matchId, p.view.seat, p.view.seatCount, p.rules)
                table.applyState(p)
                UnoMatchClient.begin(table, p.roster, p.cosmeticSeed, p.turnTimeoutMs)
                // When the client already has some other screen open, the match still starts but
                // no UnoScreen is opened. The table is kept, so a later state packet for the same
                // match can open it once the screen slot is empty.
                if (ctx.client().field_1755 == null) ctx.client().method_1507(UnoScreen(null, table))
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(UnoMatchEndPacket.ID) { p, ctx ->
            UnoMatchClient.table?.takeIf { it.matchId == p.matchId }?.apply {
                // The order matters. The table is ended before the screen is told, so the screen
                // sees a finished table. The client state is cleared last, so any later packet for
                // this match id fails the match-id checks and is dropped.
                end()
                (ctx.client().field_1755 as? UnoScreen)?.onMatchEnded(p.reason, p.winnerSeat)
                UnoMatchClient.clear()
            }
        }
        // A seat changed between player and AI control. Ignored if the packet is for a
        // different match.
        ClientPlayNetworking.registerGlobalReceiver(UnoSeatControllerPacket.ID) { p, ctx ->
            if (UnoMatchClient.table?.matchId == p.matchId) {
                // The client-side controller map is updated even when no UnoScreen is open. A
                // screen opened later then starts from the current controllers.
                UnoMatchClient.setSeatController(p.seat, p.aiControlled, p.botId)
                (ctx.client().field_1755 as? UnoScreen)?.onSeatController(p.seat, p.aiControlled, p.botId)
            }
        }

        // ─── Connect 4 ──────────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(C4MatchStartPacket.ID) { p, ctx ->
            val table = RemoteC4Table(p.matchId, p.localSeat, p.seatCount)
            C4MatchClient.begin(table, p.roster, p.turnTimeoutMs)
            ctx.client().method_1507(Connect4Screen(ctx.client().field_1755, table))
        }
        ClientPlayNetworking.registerGlobalReceiver(C4EventBatchPacket.ID) { p, _ ->
            C4MatchClient.table?.takeIf { it.matchId == p.matchId }?.ingest(p)
        }
        // This follows the same rules as the Uno state handler. A matching match id is resynced in
        // place. Any other id replaces the table. A screen is only opened when no screen is
        // showing.
        ClientPlayNetworking.registerGlobalReceiver(C4MatchStatePacket.ID) { p, ctx ->
            // Same AI-seat guard as the Uno state handler above.
            if (p.roster.getOrNull(p.view.seat)?.aiControlled == true) return@registerGlobalReceiver

            val existing = C4MatchClient.table
            // The match id is checked as well as the table existing. Without that check, a late
            // state packet from an earlier match could overwrite the current board.
            if (existing != null && existing.matchId == p.matchId) {
                existing.applyState(p)
                C4MatchClient.updateRoster(p.roster)
                val open = ctx.client().field_1755
                if (open is Connect4Screen) open.onResynced() else if (open == null) ctx.client().method_1507(Connect4Screen(null, existing))
            } else {
                val table = RemoteC4Table(p.matchId, p.view.seat, p.view.seatCount)
                table.applyState(p)
                C4MatchClient.begin(table, p.roster, p.turnTimeoutMs)
                if (ctx.client().field_1755 == null) ctx.client().method_1507(Connect4Screen(null, table))
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(C4MatchEndPacket.ID) { p, ctx ->
            C4MatchClient.table?.takeIf { it.matchId == p.matchId }?.apply {
                // The same order applies as for Uno. End the table, tell the screen, then clear
                // the client so late packets for this match are dropped.
                end()
                (ctx.client().field_1755 as? Connect4Screen)?.onMatchEnded(p.reason, p.winnerSeat)
                C4MatchClient.clear()
            }
        }

        // Minigame tables: Connect 4 seat changes, Battleship and Wordle go to their handlers below.
        ClientPlayNetworking.registerGlobalReceiver(C4SeatControllerPacket.ID) { packet, ctx -> onC4SeatController(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(BsMatchStartPacket.ID) { packet, ctx -> onBsMatchStart(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(BsEventBatchPacket.ID, bsSubscriber)
        ClientPlayNetworking.registerGlobalReceiver(BsMatchStatePacket.ID) { packet, ctx -> onBsMatchState(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(BsMatchEndPacket.ID) { packet, ctx -> onBsMatchEnd(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(BsSeatControllerPacket.ID) { packet, ctx -> onBsSeatController(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(WordleStatePacket.ID) { packet, ctx -> onWordleState(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(WordleGuessResultPacket.ID) { packet, ctx -> onWordleGuessResult(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(SlashRoundPacket.ID) { packet, ctx -> handleSlashRound(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(SlashResultPacket.ID) { packet, ctx -> handleSlashResult(packet, ctx) }
        // Dialogue packets are registered through TestMenuNet.receiver rather than
        // ClientPlayNetworking directly.
        TestMenuNet.receiver(DialogueStatePacket.ID) { packet, ctx -> handleDialogueState(packet, ctx) }
        TestMenuNet.receiver(DialogueNpcPortraitPacket.ID) { packet, ctx -> handleDialogueNpcPortrait(packet, ctx) }
        TestMenuNet.receiver(DialogueChoicesPacket.ID) { packet, ctx -> handleDialogueChoices(packet, ctx) }
        TestMenuNet.receiver(DialogueOpenPickerPacket.ID) { packet, ctx -> handleDialogueOpenPicker(packet, ctx) }
        TestMenuNet.receiver(DialogueFocusPickerPacket.ID) { packet, ctx -> handleDialogueFocusPicker(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(VoltorbFlipStatePacket.ID) { packet, ctx -> handleVoltorbFlipState(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(VoltorbFlipEventPacket.ID) { packet, ctx -> handleVoltorbFlipEvent(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(SlashOpenPacket.ID) { packet, ctx -> handleSlashOpen(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(OpenGameScreenPacket.ID) { packet, ctx -> onOpenGameScreen(packet, ctx) }

        // The adventure event and finale cutscenes come through TestMenuNet.receiver rather than
        // ClientPlayNetworking.
        TestMenuNet.receiver(AdventureEventCutscenePacket.ID) { packet, ctx -> onAdventureEventCutscene(packet, ctx) }
        TestMenuNet.receiver(AdventureFinaleCutscenePacket.ID) { packet, ctx -> onAdventureFinaleCutscene(packet, ctx) }
        TestMenuNet.receiver(AdventureEventCameraPacket.ID) { packet, ctx -> onAdventureEventCamera(packet, ctx) }
        // Finale shots are acknowledged as Adventure action 40, event-camera shots as action 45.
        RogueFinaleCutscene.onAck = ::onAdventureAction40
        RogueFinaleCutscene.onEventAck = ::onAdventureAction45

        // Feature hooks that own their receivers register them here. AdventureClientHooks
        // registers its receivers, then TestMenus registers, and only after that are the adventure
        // screen events added.
        AdventureClientHooks.registerReceivers()
        TestMenus.register()
        AdventureClientHooks.registerScreenEvents()
        GtsClientHooks.registerReceivers()
        com.dorsalio.deltaclient.gui.entralinkfactions.EntralinkFactionClientHooks.registerReceivers()
        // Each manifest handler empties the repository and then refills it, so whichever manifest
        // arrives last defines the whole set.
        ClientPlayNetworking.registerGlobalReceiver(CosmeticManifestPacket.ID, DeltaClient::onCosmeticManifest)
        ClientPlayNetworking.registerGlobalReceiver(CosmeticManifestV2Packet.ID, DeltaClient::onCosmeticManifestV2)
        ClientPlayNetworking.registerGlobalReceiver(
            ClientboundEquippedCosmeticsUpdatePacket.ID,
            DeltaClient::onEquippedCosmeticsUpdate
        )
        ClientPlayNetworking.registerGlobalReceiver(OpenCosmeticScreenPacket.ID, DeltaClient::onOpenCosmeticScreen)
        ClientPlayNetworking.registerGlobalReceiver(UpdateDisabledCosmeticsPacket.ID, DeltaClient::onUpdateDisabledCosmetics)

        // A cloak update stores each player's cloak texture, or drops it for "none".
        ClientPlayNetworking.registerGlobalReceiver(CloakUpdatePacket.ID, DeltaClient::onCloakUpdate)
        ClientPlayNetworking.registerGlobalReceiver(ItemManifestPacket.ID, DeltaClient::onItemManifest)
        ClientPlayNetworking.registerGlobalReceiver(AnimationFlagUpdatePacket.ID, DeltaClient::onAnimationFlagUpdate)
        ClientPlayNetworking.registerGlobalReceiver(ArrowBedrockModelPayload.ID, DeltaClient::onArrowBedrockModel)
        // Drop cached arrow models for entities that leave the world.
        ClientEntityEvents.ENTITY_UNLOAD.register { entity, _ ->
            com.dorsalio.deltaclient.bedrock.ArrowBedrockModelRepository.remove(entity.method_5628())
        }
        ClientPlayNetworking.registerGlobalReceiver(
            OpenTrainerCardPacket.ID, DeltaClient::onOpenTrainerCard
        )
        ClientPlayNetworking.registerGlobalReceiver(SkinOverlaySyncPacket.ID, DeltaClient::onSkinOverlaySync)

        DaycareClientHooks.registerReceivers()
        SurveyClientHooks.registerReceivers()
        ClientPlayNetworking.registerGlobalReceiver(ClientSettingsPacket.ID, ::handleClientSettings)
        ClientPlayNetworking.registerGlobalReceiver(PromptURLPacket.ID, ::handlePromptUrl)
        // Task state is filled here and cleared on both JOIN and DISCONNECT.
        ClientPlayNetworking.registerGlobalReceiver(TaskSyncPacket.ID, ::handleTaskSync)
        ClientPlayNetworking.registerGlobalReceiver(SummerQuestSyncPacket.ID, ::handleSummerQuestSync)
        // Tier-complete packets only show the popup state. The popup callback draws it and the end
        // tick advances it.
        ClientPlayNetworking.registerGlobalReceiver(SummerTierCompletePacket.ID, ::handleSummerTierComplete)
        ClientPlayNetworking.registerGlobalReceiver(OpenSummerScreenPacket.ID, ::handleOpenSummerScreen)
        ClientPlayNetworking.registerGlobalReceiver(HalloweenQuestSyncPacket.ID, ::handleHalloweenQuestSync)
        ClientPlayNetworking.registerGlobalReceiver(HalloweenTierCompletePacket.ID, ::handleHalloweenTierComplete)
        ClientPlayNetworking.registerGlobalReceiver(OpenHalloweenScreenPacket.ID, ::handleOpenHalloweenScreen)
        ClientPlayNetworking.registerGlobalReceiver(AdventCalendarStatePacket.ID, ::handleAdventCalendarState)
        ClientPlayNetworking.registerGlobalReceiver(OpenChristmasScreenPacket.ID, ::handleOpenChristmasScreen)
        ClientPlayNetworking.registerGlobalReceiver(AdventCalendarRewardPacket.ID, ::handleAdventCalendarReward)
        ClientPlayNetworking.registerGlobalReceiver(ChristmasQuestSyncPacket.ID, ::handleChristmasQuestSync)
        // The welcome screen packet goes to WelcomeClientHooks, which is cleared on login INIT and
        // on DISCONNECT and ticked every end tick.
        ClientPlayNetworking.registerGlobalReceiver(OpenWelcomeScreenPacket.ID, ::handleOpenWelcomeScreen)
        // Reset the welcome state whenever a new login starts.
        net.fabricmc.fabric.api.client.networking.v1.ClientLoginConnectionEvents.INIT.register { _, _ ->
            com.dorsalio.deltaclient.gui.welcome.WelcomeClientHooks.clear()
        }

        // Each registration ties one packet identifier to one handler method reference. The
        // handlers share no state except through the repositories they write to.
        ClientPlayNetworking.registerGlobalReceiver(
            MusicPlayPacket.ID, DeltaClient::onMusicPlay
        )
        ClientPlayNetworking.registerGlobalReceiver(
            MusicStopPacket.ID, DeltaClient::onMusicStop
        )
        ClientPlayNetworking.registerGlobalReceiver(
            OpenStereoScreenPacket.ID, DeltaClient::onOpenStereoScreen
        )

        TutorialClientHooks.registerReceivers()

        ClientPlayNetworking.registerGlobalReceiver(WishCinematicPacket.ID, ::onWishCinematic)
        // The completion callback triggers the ritual poofs with the finished instance, then
        // reports the completion.
        WishCinematic.onCinematicComplete = { instance ->
            com.dorsalio.deltaclient.wish.WishRitualEffects.triggerPoofs(instance)
            onWishCinematicInstance(instance)
        }
        ClientPlayNetworking.registerGlobalReceiver(LakeGuardianRitualPacket.ID, ::onLakeGuardianRitual)
        LakeGuardianCinematic.onCinematicComplete = ::onLakeGuardianInstance
        ClientPlayNetworking.registerGlobalReceiver(DarkraiEntranceCutscenePacket.ID, ::onDarkraiEntrance)
        ClientPlayNetworking.registerGlobalReceiver(DarkraiDefeatCutscenePacket.ID, ::onDarkraiDefeat)
        ClientPlayNetworking.registerGlobalReceiver(SpearPillarPortalCutscenePacket.ID, ::onSpearPillarPortal)
        ClientPlayNetworking.registerGlobalReceiver(SpearPillarPortalCutsceneV2Packet.ID, ::onSpearPillarPortalV2)
        ClientPlayNetworking.registerGlobalReceiver(SpaceTimeGuardianFlyawayPacket.ID, ::onSpaceTimeGuardianFlyaway)
        ClientPlayNetworking.registerGlobalReceiver(OpenWikiScreenPacket.ID, ::onWikiOpen)
        ClientPlayNetworking.registerGlobalReceiver(OpenSpeedTiersScreenPacket.ID, ::onSpeedTiersOpen)
        ClientPlayNetworking.registerGlobalReceiver(WikiPagePacket.ID, ::onWikiPage)
        ClientPlayNetworking.registerGlobalReceiver(WikiRegistryPacket.ID, ::onWikiRegistry)
        ClientPlayNetworking.registerGlobalReceiver(WikiSearchIndexPacket.ID, ::onWikiSearchIndex)
        com.dorsalio.deltaclient.gui.shop.UltraShopClientHooks.registerReceivers()
        // Cyrus cutscene start and cancel both run on the client thread.
        ClientPlayNetworking.registerGlobalReceiver(CyrusCutscenePacket.ID, ::onCyrusCutscene)
        ClientPlayNetworking.registerGlobalReceiver(CyrusCutsceneCancelPacket.ID, ::onCyrusCutsceneCancel)
        CyrusCutscene.onCutsceneStarted = ::onCyrusCutsceneStarted
        CyrusCutscene.onCutsceneFinished = ::onCyrusCutsceneFinished
        ClientPlayNetworking.registerGlobalReceiver(PalkiaCutscenePacket.ID, ::onPalkiaCutscene)
        ClientPlayNetworking.registerGlobalReceiver(PalkiaCutsceneCancelPacket.ID, ::onPalkiaCutsceneCancel)
        // Tell the server the Palkia cutscene has started.
        PalkiaCutscene.onCutsceneStarted = {
            // The started notice is sent only when isDisabled is false and the server accepts the
            // packet id.
            if (!isDisabled && ClientPlayNetworking.canSend(PalkiaCutsceneStartedPacket.ID)) {
                ClientPlayNetworking.send(PalkiaCutsceneStartedPacket())
            }
        }
        // Dialga time reversal and the guardian flyaway also take packets directly.
        ClientPlayNetworking.registerGlobalReceiver(DialgaTimeReversalPacket.ID, ::onDialgaTimeReversal)
        ClientPlayNetworking.registerGlobalReceiver(SpaceTimeCaptureCutscenePacket.ID, ::onSpaceTimeCapture)
        ClientPlayNetworking.registerGlobalReceiver(SpaceTimeCaptureCutsceneCancelPacket.ID, ::onSpaceTimeCaptureCancel)
        ClientPlayNetworking.registerGlobalReceiver(SpaceTimeCaptureCutsceneGoPacket.ID, ::onSpaceTimeCaptureGo)
        SpaceTimeCaptureCutscene.onCutsceneStarted = ::onSpaceTimeCaptureStarted

        // Fishing state is ticked at the start of each client tick, before the end-tick handler
        // polls keys or clears state.
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.START_CLIENT_TICK.register { client ->
            FishingClientState.tick(client)
        }
        com.dorsalio.deltaclient.gui.gyms.GymTeamsClientHooks.registerReceivers()
        com.dorsalio.deltaclient.gui.gyms.Elite4AdminClientHooks.registerReceivers()
        com.dorsalio.deltaclient.gui.ultraspace.UltraConduitClientHooks.registerReceivers()
        com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceOxygenHud.registerReceivers()
        com.dorsalio.deltaclient.gui.ultraspace.WickeMenuClientHooks.registerReceivers()
        com.dorsalio.deltaclient.gui.ultraspace.WickeArmorMenuClientHooks.registerReceivers()
        com.dorsalio.deltaclient.gui.tournament.TournamentClientHooks.registerReceivers()
        com.dorsalio.deltaclient.gui.pokegames.PokeGamesClientHooks.registerReceivers()

        // Runs after each client tick. It advances state, handles realtime battle keys, clears
        // in-world state when field_1724 is null, and then handles every hotkey. Because
        // method_1436 consumes a queued press, each key is polled once here and any press it does
        // not act on is lost.
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK.register { mc ->
            // Run the command bound to the first pressed command key.
            if (mc.field_1724 != null && mc.method_1562() != null) {
                // firstOrNull stops at the first key whose press it consumes, so only one command
                // runs per tick. Keys later in the list are not polled that tick, and their
                // presses stay queued for a later tick.
                commandKeys.firstOrNull { it.method_1436() }?.let { key ->
                    mc.method_1562()!!.method_45730(key.command)
                }
            }
            // These state objects advance every tick whether or not field_1724 is present.
            RealtimeBattleClientState.tick()
            RealtimePreBattleClientState.tick()
            RealtimeMoveAnnouncementRenderer.tick()
            com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceOxygenHud.tick()
            com.dorsalio.deltaclient.distortion.DistortionDomeClientState.tick()
            // CelestialClientState receives field_1687 directly, which may be null.
            com.dorsalio.deltaclient.celestials.CelestialClientState.tick(mc.field_1687)
            com.dorsalio.deltaclient.celestials.EndBiomeSky.tick(mc)
            com.dorsalio.deltaclient.bedrock.AetherArmorTintTextures.tick()
            // Mega evolution is requested before any move key is processed in the same tick.
            if (realtimeMegaKey.method_1436()) {
                RealtimeBattleClientState.requestMegaEvolution()
            }
            // Move keys act on the live battle if there is one, otherwise on the pre-battle state.
            realtimeMoveKeys.forEachIndexed { index, key ->
                if (key.method_1436()) {
                    // In a realtime battle the key indexes the battle's moves, and
                    // return@forEachIndexed moves on to the next key without touching the
                    // pre-battle state.
                    if (RealtimeBattleClientState.isRealtimeBattle()) {
                        // getOrNull makes keys beyond the move count do nothing. With three moves,
                        // the fourth key (index 3) yields null and no request is sent.
                        RealtimeBattleClientState.moves.getOrNull(index)?.let { move ->
                            RealtimeBattleClientState.requestMove(move.slot)
                        }
                        return@forEachIndexed
                    }
                    // Outside a live battle, the same index selects a pre-battle move and requests
                    // that move's slot.
                    RealtimePreBattleClientState.moves.getOrNull(index)?.let { move ->
                        RealtimePreBattleClientState.requestMove(move.slot)
                    }
                }
            }
            if (realtimeForfeitKey.method_1436()) {
                RealtimeBattleClientState.requestForfeit()
            }
            // Early entity removals are processed after the realtime battle input, every tick.
            EarlyEntityRemovals.endClientTick(mc)
            WelcomeClientHooks.tick(mc)
            // Server status is ticked only while field_1687 is null.
            if (mc.field_1687 == null) {
                com.dorsalio.deltaclient.util.DeltaServerStatus.tick()
            }
            SpaceTimeCaptureCutscene.tick()
            // With field_1724 present, every HUD, popup, cinematic and effect state advances once
            // per tick. The else branch clears the same states, which keeps stale overlays from
            // surviving into the next world.
            if (mc.field_1724 != null) {
                ScreenShakeState.tick()
                DungeonHudState.tick()
                DungeonBossBarState.tick()
                DungeonVsState.tick()
                RaidHudState.tick()
                FusionLabHudState.tick()
                RelicHudState.tick()
                RelicSplashState.tick()
                AdventureHudState.tick()
                GymQueueBannerState.tick()
                DialogueHudState.tick()
                WishCinematic.tick()
                LakeGuardianCinematic.tick()
                CyrusCutscene.tick()
                TutorialIntroCinematic.tick()
                PalkiaCutscene.tick()
                RogueFinaleCutscene.tick()
                DialgaTimeReversal.tick()
                HordeTerrainState.tick()
                com.dorsalio.deltaclient.effects.RadiantEffects.tick(mc)
                DeltaMusicPlayer.tick()
                SpaceTimeGuardianFlyaway.tick()
                SummerTierPopupState.tick()
                HalloweenTierPopupState.tick()
            } else {
                // No player: drop any leftover in-world state.
                com.dorsalio.deltaclient.gui.entralinkfactions.EntralinkFactionClientHooks.clear()
                com.dorsalio.deltaclient.fishing.FishingClientState.clear()
                RealtimeBattleClientState.clear()
                RealtimePreBattleClientState.clear()
                ScreenShakeState.clear()
                DungeonHudState.clear()
                DungeonShiftOverlayState.clear()
                DungeonBossBarState.clear()
                DungeonVsState.clear()
                DungeonSporeFogState.clear()
                DungeonInteractHintState.clear()
                RaidHudState.clear()
                FusionLabHudState.clear()
                NestHudState.clear()
                RelicHudState.clear()
                RelicSplashState.clear()
                AdventureClientHooks.clear()
                GymQueueBannerState.clear()
                DialogueHudState.clear()
                WishCinematic.clear()
                LakeGuardianCinematic.clear()
                CyrusCutscene.clear()
                TutorialIntroCinematic.clear()
                PalkiaCutscene.clear()
                RogueFinaleCutscene.clear()
                DialgaTimeReversal.clear()
                HordeTerrainState.clear()
                com.dorsalio.deltaclient.effects.RadiantEffects.clear()
                DeltaMusicPlayer.clear()
                SpaceTimeGuardianFlyaway.clear()
                SummerTierPopupState.clear()
                HalloweenTierPopupState.clear()
            }

            // Spawn info is requested only when isDisabled is false and the server accepts
            // RequestRadarDataPacket.
            if (spawnInfoKey.method_1436()) {
                if (!isDisabled && ClientPlayNetworking.canSend(RequestRadarDataPacket.ID)) {
                    ClientPlayNetworking.send(RequestRadarDataPacket(true, false))
                }
            }

            // Both radar keys are read before the pinned check so their presses are always
            // drained. If both are pressed, next wins.
            val radarPrev = radarPrevKey.method_1436()
            val radarNext = radarNextKey.method_1436()

            // While the radar is pinned, request fresh radar data every 10 ticks.
            if (PokeRadarState.pinned && mc.field_1755 == null && mc.field_1724 != null) {
                // spawnTracking is set on every tick the pinned radar is visible with no screen
                // open.
                PokeRadarState.spawnTracking = true
                // The pre-increment makes the request fire on the tick that brings the counter to
                // 10. If canSend is false that refresh is skipped, not retried on the next tick.
                if (++radarRefreshTimer % 10 == 0 && !isDisabled && ClientPlayNetworking.canSend(RequestRadarDataPacket.ID)) {
                    ClientPlayNetworking.send(RequestRadarDataPacket(false, true))
                }
                // The reset keeps the counter in 0..10. Without it, the modulo would still fire
                // every tenth tick but the counter would grow without bound.
                if (radarRefreshTimer >= 10) radarRefreshTimer = 0
                // Shift + radar key cycles the view; otherwise it changes page with a click sound.
                if (radarPrev || radarNext) {
                    val delta = if (radarNext) 1 else -1
                    // With shift held, the radar view cycles silently by ±1. Otherwise the page
                    // changes by ±1 with a click sound.
                    if (net.minecraft.class_437.method_25442()) {
                        PokeRadarState.hud?.cycleView(delta)
                    } else {
                        // The sound plays even if hud is null, because changePage is skipped only
                        // through the safe call.
                        mc.method_1483().method_4873(
                            net.minecraft.class_1109.method_4758(
                                class_3417.field_15015.comp_349(), 1.0f,
                            )
                        )
                        PokeRadarState.hud?.changePage(delta)
                    }
                }

            }

            // The press is consumed even when isDisabled is set. No request is queued for later.
            if (cosmeticScreenKey.method_1436()) {
                if (!isDisabled) {
                    ClientPlayNetworking.send(RequestCosmeticScreenPacket())
                }
            }

            // Disguised players can send a cry, limited to one every 5 seconds.
            val cryPressed = pokeCryKey.method_1436()
            // cryPressed is read unconditionally, so a press made while a screen is open or while
            // disabled is discarded instead of firing later.
            if (cryPressed) {
                if (!isDisabled && mc.field_1755 == null) {
                    val disguise = mc.field_1724?.let { DisguiseRepository.get(it.method_5667()) }
                    if (disguise != null && ClientPlayNetworking.canSend(DisguiseCryPacket.ID)) {
                        val now = System.currentTimeMillis()
                        // Time left until the next allowed cry. If the last cry was at 1000 and
                        // now is 3200, 2800 ms remain.
                        val remainingMillis = lastCrySentAt + CRY_COOLDOWN_MILLIS - now
                        if (remainingMillis <= 0L) {
                            lastCrySentAt = now
                            ClientPlayNetworking.send(DisguiseCryPacket())
                        } else {
                            // Rounds up to whole seconds: 2800 ms gives 3, and 1 ms gives 1, which
                            // selects the singular "second". The message is shown through
                            // method_7353 with true.
                            val seconds = (remainingMillis + 999) / 1000
                            mc.field_1724?.method_7353(
                                class_2561.method_43470("You can cry again in " + seconds + " second" + (if (seconds == 1L) "" else "s"))
                                    .method_27692(class_124.field_1080),
                                true,
                            )
                        }
                    }
                }
            }

            // The wiki opens only with field_1724 present. A press made without one is still
            // consumed.
            if (wikiScreenKey.method_1436() && mc.field_1724 != null) {
                mc.method_1507(WikiScreen.createLanding(mc.field_1755))
            }

            // isDevEnvironment is tested first, so the game-menu key, which is registered only in
            // dev, is never polled otherwise.
            if (isDevEnvironment && gameMenuKey.method_1436() && mc.field_1724 != null) {
                mc.method_1507(com.dorsalio.deltaclient.gui.gamemenu.GameMenuScreen(mc.field_1755))
            }

            // The dev harness set up at startup gets the client once per tick, after all hotkeys.
            com.dorsalio.deltaclient.util.DevConfig.harnessTick.invoke(mc)

            // Drain pending presses of the dialogue key.
            dialogueAdvanceKey.method_1436()
        }
        // Reset per-session client state on disconnect.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ ->
            // The DISCONNECT callback's client argument is unused, so the hooks that need a client
            // get it from class_310.method_1551.
            com.dorsalio.deltaclient.gui.gyms.GymTeamsClientHooks.clear(class_310.method_1551())
            com.dorsalio.deltaclient.gui.gyms.Elite4AdminClientHooks.clear(class_310.method_1551())
            com.dorsalio.deltaclient.gui.ultraspace.UltraConduitClientHooks.clear(class_310.method_1551())
            com.dorsalio.deltaclient.gui.ultraspace.WickeMenuClientHooks.clear(class_310.method_1551())
            com.dorsalio.deltaclient.gui.ultraspace.WickeArmorMenuClientHooks.clear(class_310.method_1551())
            com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceOxygenHud.clear()
            com.dorsalio.deltaclient.distortion.DistortionDomeClientState.clear()
            com.dorsalio.deltaclient.celestials.CelestialClientState.clear()
            com.dorsalio.deltaclient.celestials.EndBiomeSky.clear()
            com.dorsalio.deltaclient.gui.tournament.TournamentClientHooks.clear(class_310.method_1551())
            com.dorsalio.deltaclient.gui.pokegames.PokeGamesClientHooks.clear(class_310.method_1551())
            RealtimeBattleClientState.clear()
            RealtimePreBattleClientState.clear()
            RealtimeMoveSummaryClientState.clear()
            RealtimeActionSequence.reset()
            WikiSearchState.clear()
            WikiNavigationState.clear()
            com.dorsalio.deltaclient.gui.entralinkfactions.FusionLabHudState.clear()
            com.dorsalio.deltaclient.gui.entralinkfactions.EntralinkFactionClientHooks.clear()
            com.dorsalio.deltaclient.gui.adventure.AdventureClientHooks.clear()
            WishCinematic.clear()
            // Aether armor tint textures are cleared through execute, so the clearing runs as a
            // client task instead of inline in the disconnect callback.
            class_310.method_1551().execute { com.dorsalio.deltaclient.bedrock.AetherArmorTintTextures.clear() }
            com.dorsalio.deltaclient.disguise.DisguiseRepository.clear()
            LakeGuardianCinematic.clear()
            com.dorsalio.deltaclient.palkia.CyrusCutscene.clear()
            TutorialIntroCinematic.clear()
            com.dorsalio.deltaclient.palkia.PalkiaCutscene.clear()
            com.dorsalio.deltaclient.palkia.RogueFinaleCutscene.clear()
            com.dorsalio.deltaclient.palkia.DialgaTimeReversal.clear()
            com.dorsalio.deltaclient.fishing.FishingClientState.clear()
            com.dorsalio.deltaclient.palkia.SpaceTimeCaptureCutscene.clear()
            SwarmMapMarkers.clear()
            MapPortraitSettings.reset()
            PastureMapState.clear()
            com.dorsalio.deltaclient.gui.nuzlocke.NuzlockeBiomeCatchClient.clear()
            com.dorsalio.deltaclient.gui.nuzlocke.NuzlockeGymMapClient.clear()
            com.dorsalio.deltaclient.gui.nuzlocke.FaintedArchiveClient.clear(class_310.method_1551())
            // Cached arrow models are dropped in bulk here, in addition to the per-entity removal
            // on unload.
            ArrowBedrockModelRepository.clear()
            SpawnInfoState.clear()
            ShinyOddsState.clear()
            PokeRadarState.markUntracked()
            com.dorsalio.deltaclient.sound.DeltaMusicPlayer.clear()
            StereoState.clear()
            SpaceTimeGuardianFlyaway.clear()
            com.dorsalio.deltaclient.gui.survey.SurveyClientHooks.clear(class_310.method_1551())
            com.dorsalio.deltaclient.gui.welcome.WelcomeClientHooks.clear()
            ClientSettings.clear()
            TaskClientState.clear()
            SummerQuestState.clear()
            HalloweenQuestState.clear()
            ChristmasQuestState.clear()
            HalloweenTierPopupState.clear()
            com.dorsalio.deltaclient.skinoverlay.SkinOverlayClient.clear()
        }
        // The config is mirrored when the client stops normally. The JVM shutdown hook below runs
        // the same mirror on other exits, so it can run twice in one shutdown.
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents.CLIENT_STOPPING.register {
            com.dorsalio.deltaclient.util.ConfigBackup.mirror()
        }
        // The hook thread is named so it can be told apart in thread dumps.
        Runtime.getRuntime().addShutdownHook(Thread({ ConfigBackup.mirror() }, "ConfigBackup-shutdown"))
    }

    private fun handleEvolutionData(
        packet: EvolutionDataPacket,
        context: ClientPlayNetworking.Context,
    ) {
        // Unlike the research-task merge, these Pokédex data handlers replace the whole stored
        // value with the packet's, so data from an earlier packet is not kept.
        PokedexData.evolutions = packet.evolutions
    }

    private fun handleLocationData(
        packet: LocationDataPacket,
        context: ClientPlayNetworking.Context,
    ) {
        PokedexData.locations = packet.locations
    }

    private fun handleEggGroupData(
        packet: EggGroupDataPacket,
        context: ClientPlayNetworking.Context,
    ) {
        PokedexData.eggGroups = packet.eggGroups
    }

    private fun handleTutorLearnsetData(
        packet: TutorLearnsetDataPacket,
        context: ClientPlayNetworking.Context,
    ) {
        PokedexData.tutorLearnset = packet.tutorLearnset
    }

    private fun handleImplementedData(
        packet: ImplementedDataPacket,
        context: ClientPlayNetworking.Context,
    ) {
        PokedexData.implemented = packet.implemented
    }

    private fun handleResearchTaskSync(
        packet: ResearchTaskSyncPacket,
        ctx: ClientPlayNetworking.Context,
    ) {
        // putAll merges: entries in the packet overwrite tasks with the same key, and tasks not in
        // the packet stay as they were. The completed count, by contrast, is replaced outright.
        PokedexData.researchTasks.putAll(packet.updates)
        PokedexData.researchTasksCompleted = packet.completedCount
        // The synced flag is raised only by a packet with more than one update and is never
        // lowered here. For example, a first packet with 1 update leaves it false, and a later one
        // with 40 sets it true for good.
        if (!PokedexData.researchTasksSynced && packet.updates.size > 1) {
            PokedexData.researchTasksSynced = true
        }
        (ctx.client().field_1755 as? ModifiedPokedexGUI)?.refreshResearchData()
    }

    private fun handleSwarmMapMarker(
        packet: SwarmMapMarkerPacket,
        context: ClientPlayNetworking.Context,
    ) {
        SwarmMapMarkers.apply(packet)
    }

    private fun handleMapPortraits(
        packet: MapPortraitsPacket,
        context: ClientPlayNetworking.Context,
    ) {
        // Both flags are overwritten together from the server's values, so a packet always sets
        // portraits and names at once rather than one at a time.
        MapPortraitSettings.portraitsEnabled = packet.portraits
        MapPortraitSettings.namesEnabled = packet.names
    }

    private fun handlePastureMapEntity(
        packet: PastureMapEntityPacket,
        context: ClientPlayNetworking.Context,
    ) {
        // State is keyed by entity UUID. The pastured flag for that one entity is handed to
        // PastureMapState.update.
        PastureMapState.update(packet.entityUuid, packet.pastured)
    }

    private fun onPortraitsToggled(
        sendToServer: () -> Unit,
        widget: class_5676<*>,
        enabled: Boolean,
    ) {
        // The local flag is set before sendToServer runs, so anything the callback reads from
        // MapPortraitSettings already sees the new value.
        MapPortraitSettings.portraitsEnabled = enabled
        sendToServer()
    }

    private fun onNamesToggled(
        sendToServer: () -> Unit,
        widget: class_5676<*>,
        enabled: Boolean,
    ) {
        MapPortraitSettings.namesEnabled = enabled
        sendToServer()
    }

    /**
     * Stores the inverse of accepted as the gate for outgoing notifications and logs the outcome
     * to standard output; nothing else is turned off here.
     */
    private fun onHandshakeResponse(packet: HandshakeResponsePacket, ctx: ClientPlayNetworking.Context) {
        isDisabled = !packet.accepted

        if (packet.accepted) {
            println("DeltaClient successfully connected to the server!")
        } else {
            println("Server refused DeltaClient version. Please update the mod or contact the server owner.")
        }
    }

    /*
     * Routes every custom payload the server sends into client-side state holders and screens.
     * onInitializeClient registers one global receiver per payload ID, and each receiver forwards to a
     * private handler with the same (packet, context) shape. Most handlers only pass the payload, or a
     * field of it, to a state object referenced by name. A few also check the type of the client's
     * field_1755 to decide whether to open, reuse, refresh or close a screen. Some of those open
     * screens through AdventureClientHooks.openUnlessModalActive and others through method_1507
     * directly.
     */
    // Private handlers that receive network packets from the server and pass their contents
    // on to the ranked, usage stats, dungeon, raid, fusion lab, nest, relic, horde terrain,
    // dialogue, fishing, voltorb flip and smeargle slash state holders and screens.
    /**
     * Only the intensity and the duration in ticks are passed on; ScreenShakeState decides how
     * they are applied.
     */
    private fun handleDistortionDome(
        packet: com.dorsalio.deltaclient.network.distortion.DistortionDomePacket,
        ctx: ClientPlayNetworking.Context,
    ) {
        ctx.client().execute { com.dorsalio.deltaclient.distortion.DistortionDomeClientState.apply(packet) }
    }

    private fun handleCelestialState(
        packet: com.dorsalio.deltaclient.network.celestials.CelestialStatePacket,
        context: ClientPlayNetworking.Context,
    ) {
        // Celestial, glacial moon and Darkrai sky packets all go to the same
        // CelestialClientState.apply, which is overloaded by packet type, and are applied without
        // the execute hop.
        com.dorsalio.deltaclient.celestials.CelestialClientState.apply(packet)
    }

    private fun handleGlacialMoonState(
        packet: com.dorsalio.deltaclient.network.celestials.GlacialMoonStatePacket,
        context: ClientPlayNetworking.Context,
    ) {
        com.dorsalio.deltaclient.celestials.CelestialClientState.apply(packet)
    }

    private fun handleDarkraiSky(
        packet: com.dorsalio.deltaclient.network.celestials.DarkraiSkyPacket,
        context: ClientPlayNetworking.Context,
    ) {
        com.dorsalio.deltaclient.celestials.CelestialClientState.apply(packet)
    }

    private fun handleScreenShake(packet: ScreenShakePayload, context: ClientPlayNetworking.Context) {
        ScreenShakeState.trigger(packet.intensity, packet.durationTicks)
    }

    /**
     * Full dungeon snapshots go to updateState, while events and toasts use separate entry points
     * on the same DungeonHudState below.
     */
    private fun handleDungeonHudState(packet: DungeonHudStatePacket, context: ClientPlayNetworking.Context) {
        DungeonHudState.updateState(packet)
    }

    /**
     * Dungeon events are forwarded whole to DungeonHudState.onEvent, apart from the state snapshot
     * path.
     */
    private fun handleDungeonEvent(packet: DungeonEventPacket, context: ClientPlayNetworking.Context) {
        DungeonHudState.onEvent(packet)
    }

    /**
     * Toasts have their own DungeonHudState entry point, so they never pass through updateState.
     */
    private fun handleDungeonToast(packet: DungeonToastPacket, context: ClientPlayNetworking.Context) {
        DungeonHudState.onToast(packet)
    }

    /**
     * Only the hints list is forwarded; any other fields of the payload are not read here.
     */
    private fun handleDungeonInteractHint(packet: DungeonInteractHintPacket, context: ClientPlayNetworking.Context) {
        DungeonInteractHintState.update(packet.hints)
    }

    /**
     * The whole overlay payload is handed to show. Whether a later payload replaces or queues
     * behind it is up to DungeonShiftOverlayState.
     */
    private fun handleDungeonShiftOverlay(packet: DungeonShiftOverlayPacket, context: ClientPlayNetworking.Context) {
        DungeonShiftOverlayState.show(packet)
    }

    /**
     * Dungeon boss bars go to DungeonBossBarState, which is separate from the raid and battle boss
     * bar repositories handled below.
     */
    private fun handleDungeonBossBar(packet: DungeonBossBarPacket, context: ClientPlayNetworking.Context) {
        DungeonBossBarState.update(packet)
    }

    /**
     * The whole VS payload is passed to DungeonVsState.show.
     */
    private fun handleDungeonVs(packet: DungeonVsPacket, context: ClientPlayNetworking.Context) {
        DungeonVsState.show(packet)
    }

    /**
     * Spore payloads feed DungeonSporeFogState, which is separate from DungeonHudState.
     */
    private fun handleDungeonSpores(packet: DungeonSporesPacket, context: ClientPlayNetworking.Context) {
        DungeonSporeFogState.update(packet)
    }

    /**
     * Raid shield state is kept in the battle package's RaidShieldRepository, not in RaidHudState.
     */
    private fun handleRaidShieldState(packet: RaidShieldStatePacket, context: ClientPlayNetworking.Context) {
        RaidShieldRepository.update(packet)
    }

    /**
     * Battle health bars are stored in BossHealthBarsRepository, which is separate from the
     * dungeon boss bar state.
     */
    private fun handleBattleHealthBars(packet: BattleHealthBarsPacket, context: ClientPlayNetworking.Context) {
        BossHealthBarsRepository.update(packet)
    }

    /**
     * As with dungeons, raid snapshots use updateState and raid events use onEvent on the same
     * RaidHudState.
     */
    private fun handleRaidHudState(packet: RaidHudStatePacket, context: ClientPlayNetworking.Context) {
        RaidHudState.updateState(packet)
    }

    /**
     * Raid events are forwarded whole to RaidHudState.onEvent.
     */
    private fun handleRaidEvent(packet: RaidEventPacket, context: ClientPlayNetworking.Context) {
        RaidHudState.onEvent(packet)
    }

    /**
     * This receives the first fusion lab payload type and uses the same update name as the second
     * type.
     */
    private fun handleFusionLabHud(packet: FusionLabHudPacket, context: ClientPlayNetworking.Context) {
        FusionLabHudState.update(packet)
    }

    /**
     * The second fusion lab payload type reaches the same FusionLabHudState through its own
     * overload.
     */
    private fun handleFusionLabHudV2(packet: FusionLabHudV2Packet, context: ClientPlayNetworking.Context) {
        FusionLabHudState.update(packet)
    }

    /**
     * Targets use a separate updateTargets entry point, so they do not pass through either HUD
     * update overload.
     */
    private fun handleFusionLabTargets(packet: FusionLabTargetsPacket, context: ClientPlayNetworking.Context) {
        FusionLabHudState.updateTargets(packet)
    }

    /**
     * The whole nest payload is handed to NestHudState.updateState.
     */
    private fun handleNestHudState(packet: NestHudStatePacket, context: ClientPlayNetworking.Context) {
        NestHudState.updateState(packet)
    }

    /**
     * Relic snapshots and relic events follow the same updateState and onEvent split as the
     * dungeon and raid HUDs.
     */
    private fun handleRelicHudState(packet: RelicHudStatePacket, context: ClientPlayNetworking.Context) {
        RelicHudState.updateState(packet)
    }

    /**
     * Relic events are forwarded whole to RelicHudState.onEvent.
     */
    private fun handleRelicEvent(packet: RelicEventPacket, context: ClientPlayNetworking.Context) {
        RelicHudState.onEvent(packet)
    }

    /**
     * The whole horde terrain payload is stored through HordeTerrainState.updateState.
     */
    private fun handleHordeTerrain(packet: HordeTerrainPacket, context: ClientPlayNetworking.Context) {
        HordeTerrainState.updateState(packet)
    }

    private fun onGymQueueJoined(packet: GymQueueJoinedPacket, context: ClientPlayNetworking.Context) {
        GymQueueBannerState.show(packet)
    }

    /**
     * The whole packet is handed to the banlist screen, with the current screen as its parent.
     */
    private fun onGymBanlistOpen(packet: OpenGymBanlistScreenPacket, ctx: ClientPlayNetworking.Context) {
        AdventureClientHooks.openUnlessModalActive(ctx.client(), GymBanlistScreen(ctx.client().field_1755, packet))
    }

    /**
     * RankedStatsState is updated whether or not openUnlessModalActive ends up showing the screen.
     * The new RankedScreen receives the current field_1755 and the payload's tiers.
     */
    private fun handleOpenRankedScreen(packet: OpenRankedScreenPacket, ctx: ClientPlayNetworking.Context) {
        // The stats are updated before the screen opens.
        RankedStatsState.update(packet.stats)
        AdventureClientHooks.openUnlessModalActive(ctx.client(), RankedScreen(ctx.client().field_1755, packet.tiers))
    }

    /**
     * Only inQueueSince is replaced; the other RankedStatsState values stay as the last
     * OpenRankedScreenPacket left them. The context is unused.
     */
    private fun handleInQueueUpdate(packet: InQueueUpdatePacket, context: ClientPlayNetworking.Context) {
        RankedStatsState.inQueueSince = packet.inQueueSince
    }

    /**
     * claimableCount is set to 0 whatever claimedCount the payload carries. If field_1755 is not a
     * RankedScreen, the safe cast yields null, so only the counter reset happens and the result is
     * never shown.
     */
    private fun handleRankedClaimResult(packet: RankedClaimResultPacket, ctx: ClientPlayNetworking.Context) {
        RankedStatsState.setClaimableCount(0)
        (ctx.client().field_1755 as? RankedScreen)?.showClaimResult(packet.claimedCount)
    }

    /**
     * The ladder entries and season are stored on every packet, before any navigation check, so a
     * LadderScreen that is already open or opened later can read them.
     */
    private fun handleRankedLadder(packet: RankedLadderPacket, ctx: ClientPlayNetworking.Context) {
        RankedLadderState.update(packet.entries, packet.season)
        // Chain into the ladder screen only when consumeReplyNavigation reports a pending
        // navigation; the ladder keeps the parent and tiers of the screen that is open.
        val screen = ctx.client().field_1755
        // The when is a statement with no else branch. consumeReplyNavigation is evaluated first
        // for every packet, whatever field_1755 is. The type branches are reached only when it
        // returned true, and if the screen is neither RankedScreen nor ChallengesScreen, nothing
        // opens.
        when {
            !LadderScreen.consumeReplyNavigation(screen) -> Unit
            // The LadderScreen is built from the open screen's parent and tiers rather than from
            // the screen itself. It is shown with method_1507 directly, without the
            // openUnlessModalActive check.
            screen is RankedScreen -> ctx.client().method_1507(LadderScreen(screen.parent, screen.tiers))
            screen is ChallengesScreen -> ctx.client().method_1507(LadderScreen(screen.parent, screen.tiers))
        }
    }

    /**
     * The index payload is stored before the screen check, so it is kept even when
     * openUnlessModalActive declines to open the screen.
     */
    private fun handleOpenUsageStatsScreen(packet: OpenUsageStatsScreenPacket, ctx: ClientPlayNetworking.Context) {
        UsageStatsState.setIndex(packet)
        val current = ctx.client().field_1755
        // If a UsageStatsScreen is already open, it is notified through the nullable onUpdate
        // callback instead of being rebuilt. When no callback is set, the invoke is skipped and
        // nothing refreshes.
        if (current is UsageStatsScreen) {
            UsageStatsState.onUpdate?.invoke()
        } else {
            // The screen that was open, possibly null, becomes the new UsageStatsScreen's
            // constructor argument.
            AdventureClientHooks.openUnlessModalActive(ctx.client(), UsageStatsScreen(current))
        }
    }

    /**
     * The page is cached under its tier, season, stage and bracket; setPage then invokes onUpdate.
     */
    private fun handleUsageStatsPage(packet: UsageStatsPagePacket, context: ClientPlayNetworking.Context) {
        UsageStatsState.setPage(packet)
    }

    /**
     * The detail is cached under its page key and Pokemon key, with the same refresh call as the
     * page handler.
     */
    private fun handleUsageStatsDetail(packet: UsageStatsDetailPacket, context: ClientPlayNetworking.Context) {
        UsageStatsState.setDetail(packet)
    }

    private fun onC4SeatController(p: C4SeatControllerPacket, ctx: ClientPlayNetworking.Context) {
        // Seat changes for any match other than the current table are dropped; this also drops
        // them when no table exists, since null never equals the packet's id.
        if (C4MatchClient.table?.matchId != p.matchId) return
        C4MatchClient.setSeatController(p.seat, p.aiControlled, p.botId)
        (ctx.client().field_1755 as? Connect4Screen)?.onSeatController(p.seat, p.aiControlled, p.botId)
    }

    /**
     * Each start packet replaces the client table; the current screen becomes the parent of the
     * battleship screen.
     */
    private fun onBsMatchStart(p: BsMatchStartPacket, ctx: ClientPlayNetworking.Context) {
        val t = RemoteBsTable(p.matchId, p.localSeat, p.seatCount)
        BsMatchClient.begin(t, p.roster, p.placementTimeoutMs, p.turnTimeoutMs)
        ctx.client().method_1507(BattleshipScreen(ctx.client().field_1755, t))
    }

    /** Forwards event batches to the current table when the match id matches. */
    private val bsSubscriber = ClientPlayNetworking.PlayPayloadHandler { p: BsEventBatchPacket, ctx ->
        val t = BsMatchClient.table
        // Batches that arrive before a start or state packet, or for an older match, are discarded
        // rather than queued.
        if (t != null && t.matchId == p.matchId) t.ingest(p)
    }

    private fun onBsMatchState(p: BsMatchStatePacket, ctx: ClientPlayNetworking.Context) {
        // Ignore state for a seat that is under AI control.
        if (p.roster.getOrNull(p.view.seat)?.aiControlled == true) return

        // Known match: apply the state and refresh the open screen, or open one if none is shown.
        val existing = BsMatchClient.table
        // State for the current match is applied in place, so the table object the open screen
        // already holds stays valid and only needs a resync.
        if (existing != null && existing.matchId == p.matchId) {
            existing.applyState(p)
            BsMatchClient.updateRoster(p.roster)
            val s = ctx.client().field_1755
            if (s is BattleshipScreen) s.onResynced()
            else if (s == null) ctx.client().method_1507(BattleshipScreen(null, existing))
            return
        }
        // Unknown or changed match id: a fresh table is built from the packet's own view and
        // replaces any previous one through begin, which covers joining or rejoining mid-match.
        val t = RemoteBsTable(p.matchId, p.view.seat, p.view.seatCount)
        t.applyState(p)
        BsMatchClient.begin(t, p.roster, p.placementTimeoutMs, p.turnTimeoutMs)
        // A new screen is opened only when no screen is showing, so a state packet never replaces
        // a screen the player already has open.
        if (ctx.client().field_1755 == null) ctx.client().method_1507(BattleshipScreen(null, t))
    }

    private fun onBsMatchEnd(p: BsMatchEndPacket, ctx: ClientPlayNetworking.Context) {
        // An end packet with no current table, or for another match id, is dropped.
        val t = BsMatchClient.table ?: return
        if (t.matchId != p.matchId) return
        // The table is ended before the screen is told, and the client is cleared last, so the
        // screen can still read the finished table while it shows the result.
        t.end()
        (ctx.client().field_1755 as? BattleshipScreen)?.onMatchEnded(p.reason, p.winnerSeat)
        BsMatchClient.clear()
    }

    private fun onBsSeatController(p: BsSeatControllerPacket, ctx: ClientPlayNetworking.Context) {
        if (BsMatchClient.table?.matchId != p.matchId) return
        BsMatchClient.setSeatController(p.seat, p.aiControlled, p.botId)
        (ctx.client().field_1755 as? BattleshipScreen)?.onSeatController(p.seat, p.aiControlled, p.botId)
    }

    private fun onWordleState(p: WordleStatePacket, ctx: ClientPlayNetworking.Context) =
        WordleClient.onState(p)

    private fun onWordleGuessResult(p: WordleGuessResultPacket, ctx: ClientPlayNetworking.Context) =
        WordleClient.onGuessResult(p)

    /**
     * Round payloads go only to SlashClient, with no check of field_1755.
     */
    private fun handleSlashRound(packet: SlashRoundPacket, context: ClientPlayNetworking.Context) {
        SlashClient.onRound(packet)
    }

    /**
     * Result payloads also go only to SlashClient and never open or close a screen here.
     */
    private fun handleSlashResult(packet: SlashResultPacket, context: ClientPlayNetworking.Context) {
        SlashClient.onResult(packet)
    }

    private fun handleBattleTimerHud(
        packet: BattleTimerHudPacket,
        context: ClientPlayNetworking.Context,
    ) {
        // The repository holds the deadline as a nullable value, and null means no timer. An
        // inactive packet clears it instead of leaving a stale deadline behind.
        DeltaBattleInformationRepository.mustChooseByEpochMillis = if (packet.active) {
            packet.deadlineEpochMillis
        } else {
            null
        }
    }

    private fun onRealtimeBattleState(packet: RealtimeBattleStatePacket, ctx: ClientPlayNetworking.Context) {
        // The whole packet is applied inside one task queued through execute, not partly on the
        // receiving thread.
        ctx.client().execute {
            RealtimeBattleClientState.apply(packet)
        }
    }

    private fun handleRealtimeMoveSummary(
        packet: RealtimeMoveSummaryPacket,
        ctx: ClientPlayNetworking.Context,
    ) {
        ctx.client().execute { RealtimeMoveSummaryClientState.apply(packet) }
    }

    private fun handleRealtimeMoveAnnouncement(
        packet: RealtimeMoveAnnouncementPacket,
        ctx: ClientPlayNetworking.Context,
    ) {
        // execute queues the work on the client instead of running it inline in the handler, and
        // the four realtime handlers and the distortion handler below follow the same pattern.
        ctx.client().execute { RealtimeMoveAnnouncementRenderer.show(packet) }
    }

    private fun handleRealtimeBattleEvent(
        packet: RealtimeBattleEventPacket,
        ctx: ClientPlayNetworking.Context,
    ) {
        ctx.client().execute { RealtimeBattlePresentationState.apply(packet) }
    }

    private fun handleRealtimePreBattleState(
        packet: RealtimePreBattleStatePacket,
        ctx: ClientPlayNetworking.Context,
    ) {
        ctx.client().execute { RealtimePreBattleClientState.apply(packet) }
    }

    private fun handleBattleClearChoice(
        packet: BattleClearChoicePacket,
        context: ClientPlayNetworking.Context,
    ) {
        // The safe call makes this a no-op when no Cobblemon battle is active on the client.
        // Otherwise it only lowers mustChoose and leaves the rest of the battle untouched.
        CobblemonClient.battle?.mustChoose = false
    }

    private fun handleTeamPreview(packet: TeamPreviewPacket, ctx: ClientPlayNetworking.Context) {
        // Closing is matched by sessionId, so a close for an older session leaves a newer preview
        // screen open. When field_1755 is not a TeamPreviewScreen, current is null, the comparison
        // does not match and nothing is closed.
        val current = ctx.client().field_1755 as? TeamPreviewScreen
        if (!packet.active) {
            if (current?.sessionId == packet.sessionId) current.serverClosed()
            return
        }
        // An active packet always builds a fresh screen through method_1507, even if a preview for
        // the same session is already showing. Any earlier selections held by that screen are
        // replaced by packet.selections.
        ctx.client().method_1507(
            TeamPreviewScreen(
                ClientBattleTeamPreview(
                    sessionId = packet.sessionId,
                    selections = packet.selections,
                    team = packet.team,
                    opponent = packet.opponent,
                    deadlineEpochMillis = packet.deadlineEpochMillis,
                    opponentName = packet.opponentName
                )
            )
        )
    }

    private fun onBattleActorInformation(packet: DeltaBattleActorInformationPacket, ctx: ClientPlayNetworking.Context) {
        // Packets for an actor with no cached team, or for a uuid not in that team, are dropped.
        val cachedEntry = DeltaBattleInformationRepository.actors[packet.actor] ?: return
        val oldInformation =
            cachedEntry.firstOrNull { it.uuid == packet.update.uuid } ?: return

        // Inserting before the old entry and then removing it replaces the entry in place, keeping
        // its position. Example: [A, B, C] with update B' gives [A, B', B, C] and then [A, B', C].
        // If B' equals B, remove takes the first equal element and the content is the same either
        // way.
        cachedEntry.add(cachedEntry.indexOf(oldInformation), packet.update)
        cachedEntry.remove(oldInformation)
    }

    private fun onBattleActorTeam(packet: DeltaBattleActorTeamPacket, ctx: ClientPlayNetworking.Context) {
        // Copied into a mutable list so that actor information packets can later replace single
        // entries in place.
        DeltaBattleInformationRepository.actors[packet.actor] = packet.team.toMutableList()
    }

    private fun onBattleInformation(packet: DeltaBattleInformationPacket, ctx: ClientPlayNetworking.Context) {
        val previous = DeltaBattleInformationRepository.battles[packet.battle]
        // The previous weather is read before the store is overwritten, because the change check
        // below needs it.
        val previousWeather = previous?.weather
        DeltaBattleInformationRepository.battles[packet.battle] = packet.informationDTO

        val newWeather = packet.informationDTO.weather
        // The handler fires only when the new weather is non-null and its id differs. Example:
        // rain then rain does nothing, while no previous entry then sun fires. A change to null
        // weather never calls it.
        if (newWeather != null && previousWeather?.id != newWeather.id) {
            class_310.method_1551().execute { WeatherParticleHandler.onWeatherChanged(newWeather.id) }
        }
    }

    /**
     * The state is stored first, so an open DialogueChoiceScreen decides on closing after the new
     * dialogue state is in place. If any other screen is open, the safe cast skips the close
     * check.
     */
    private fun handleDialogueState(packet: DialogueStatePacket, ctx: ClientPlayNetworking.Context) {
        DialogueHudState.updateState(packet)
        (ctx.client().field_1755 as? DialogueChoiceScreen)?.closeIfStale()
    }

    /**
     * NPC portraits update DialogueHudState separately from the main dialogue state.
     */
    private fun handleDialogueNpcPortrait(packet: DialogueNpcPortraitPacket, context: ClientPlayNetworking.Context) {
        DialogueHudState.updateNpcPortrait(packet)
    }

    /**
     * Choices are stored in DialogueHudState. Nothing here opens a screen for them.
     */
    private fun handleDialogueChoices(packet: DialogueChoicesPacket, context: ClientPlayNetworking.Context) {
        DialogueHudState.updateChoices(packet)
    }

    /**
     * The open request is passed to DialogueHudState.openPickerAutomatically, and this handler
     * never opens a screen itself.
     */
    private fun handleDialogueOpenPicker(packet: DialogueOpenPickerPacket, context: ClientPlayNetworking.Context) {
        DialogueHudState.openPickerAutomatically(packet)
    }

    /**
     * The focus request is forwarded whole to DialogueHudState.focusPicker.
     */
    private fun handleDialogueFocusPicker(packet: DialogueFocusPickerPacket, context: ClientPlayNetworking.Context) {
        DialogueHudState.focusPicker(packet)
    }

    /**
     * Example: with active false and a VoltorbFlipScreen open, serverClosed is called and the
     * handler returns. With active false and no such screen, nothing happens. With active true, an
     * open screen gets applyState; otherwise a new screen is created.
     */
    private fun handleVoltorbFlipState(packet: VoltorbFlipStatePacket, ctx: ClientPlayNetworking.Context) {
        val current = ctx.client().field_1755 as? VoltorbFlipScreen
        if (!packet.active) {
            current?.serverClosed()
            return
        }
        if (current != null) {
            current.applyState(packet)
        } else {
            // The new screen takes field_1755 as its constructor argument. It receives the state
            // before method_1507 shows it, so it is populated from the start, and it bypasses the
            // openUnlessModalActive check used elsewhere.
            val screen = VoltorbFlipScreen(ctx.client().field_1755)
            screen.applyState(packet)
            ctx.client().method_1507(screen)
        }
    }

    /**
     * Events arriving while no VoltorbFlipScreen is open are dropped by the safe cast.
     */
    private fun handleVoltorbFlipEvent(packet: VoltorbFlipEventPacket, ctx: ClientPlayNetworking.Context) {
        (ctx.client().field_1755 as? VoltorbFlipScreen)?.onEvent(packet)
    }

    /**
     * SlashClient.onOpen always runs first, so its state is updated even when no screen opens
     * afterwards.
     */
    private fun handleSlashOpen(packet: SlashOpenPacket, ctx: ClientPlayNetworking.Context) {
        SlashClient.onOpen(packet)
        val mc = ctx.client()
        // Open the screen only in a world and when it isn't already showing.
        if (mc.field_1724 != null && mc.field_1755 !is SmeargleSlashScreen) {
            // Even after both checks pass, openUnlessModalActive may still decline to show the
            // screen, while the SlashClient state stays updated.
            AdventureClientHooks.openUnlessModalActive(mc, SmeargleSlashScreen(mc.field_1755))
        }
    }

    private fun onCosmeticManifest(packet: CosmeticManifestPacket, context: ClientPlayNetworking.Context) {
        // Clearing first means a cosmetic the server leaves out of this manifest stops existing on
        // the client.
        CosmeticRepository.clear()
        packet.cosmetics.forEach(CosmeticRepository::register)
    }

    private fun onCosmeticManifestV2(packet: CosmeticManifestV2Packet, context: ClientPlayNetworking.Context) {
        CosmeticRepository.clear()
        packet.cosmetics.forEach(CosmeticRepository::register)
    }

    /**
     * Entries are keyed by update.player, so a later update for the same player replaces the
     * earlier one and never merges with it.
     */
    private fun onEquippedCosmeticsUpdate(packet: ClientboundEquippedCosmeticsUpdatePacket, context: ClientPlayNetworking.Context) {
        packet.updates.forEach { update ->
            EquippedCosmeticsRepository.playerCosmetics[update.player] = resolveEquippedCosmetics(update)
        }
    }

    private fun onOpenCosmeticScreen(packet: OpenCosmeticScreenPacket, ctx: ClientPlayNetworking.Context) {
        // The reset comes first, so any cosmetic missing from this packet's disabled list becomes
        // available again.
        CosmeticRepository.resetUnpurchasedCosmeticItems()
        // Entries naming an unknown cosmetic, or a variant id the cosmetic does not list, are
        // skipped silently. A null variant marks the whole cosmetic, and a non-null one marks only
        // that variant. Example: an entry for a cosmetic with variants ids "a" and "b" and variant
        // "b" marks only "b".
        packet.disabled.forEach { entry ->
            val cosmetic = CosmeticRepository.get(entry.cosmetic) ?: return@forEach
            if (entry.variant == null) {
                CosmeticRepository.setUnpurchasedCosmetic(cosmetic, entry.invisible)
            } else {
                val variant = cosmetic.variants?.firstOrNull { it.id == entry.variant } ?: return@forEach
                CosmeticRepository.setUnpurchasedCosmeticVariant(variant, entry.invisible)
            }
        }
        // The screen type is chosen only by config.isAcademy. The packet's category is passed to
        // either screen.
        val screen: class_437 = if (config.isAcademy) AcademyCosmeticScreen(packet.category) else CosmeticScreen(packet.category)
        AdventureClientHooks.openUnlessModalActive(ctx.client(), screen)
    }

    private fun onUpdateDisabledCosmetics(packet: UpdateDisabledCosmeticsPacket, ctx: ClientPlayNetworking.Context) {
        // Uses the same reset-then-mark rule as the open-screen handler, but instead of opening a
        // screen it refreshes whichever cosmetic screen is in field_1755.
        CosmeticRepository.resetUnpurchasedCosmeticItems()
        packet.disabled.forEach { entry ->
            val cosmetic = CosmeticRepository.get(entry.cosmetic) ?: return@forEach
            if (entry.variant == null) {
                CosmeticRepository.setUnpurchasedCosmetic(cosmetic, entry.invisible)
            } else {
                val variant = cosmetic.variants?.firstOrNull { it.id == entry.variant } ?: return@forEach
                CosmeticRepository.setUnpurchasedCosmeticVariant(variant, entry.invisible)
            }
        }
        when (val screen = ctx.client().field_1755) {
            is CosmeticScreen -> screen.refreshAccess()
            is AcademyCosmeticScreen -> screen.refreshAccess()
        }
    }

    /**
     * Entries are applied in order, so a later entry for the same UUID overwrites an earlier one.
     * The "none" identifier removes the cached cloak instead of storing it.
     */
    // Opens the trainer card once the skin preload has finished, whether or not it succeeded.
    private fun onTrainerCardSkinLoaded(client: class_310, card: TrainerCard, skin: class_8685?, error: Throwable?) {
        // whenComplete can run on whichever thread completed the future, such as the timeout's
        // thread, so the screen opening goes through client.execute.
        client.execute {
            // When field_1724 is null at that point, the card is dropped without opening anything.
            if (client.field_1724 == null) {
                return@execute
            }
            // The skin and error are not read here, so a failed or timed-out preload still opens
            // the card.
            AdventureClientHooks.openUnlessModalActive(client, TrainerCardScreen(card, client.field_1755))
        }
    }

    private fun onOpenTrainerCard(packet: OpenTrainerCardPacket, ctx: ClientPlayNetworking.Context) {
        val card = TrainerCard(
            packet.uuid,
            packet.name,
            packet.money,
            packet.pokedexCaught,
            packet.joinedEpochMillis,
            packet.playtimeSeconds,
            packet.rank,
            packet.rankLabel,
            packet.bio,
            packet.gymBadges,
            packet.e4Badges
        )
        // The card and the player's equipped cosmetics are stored before the skin preload starts,
        // so both are in place when the screen opens later.
        TrainerCardRepository.put(card)
        // Logs only the badge counts and the rank label, not the full card.
        logger.info("[trainercard] received gymBadges=${packet.gymBadges.size} e4Badges=${packet.e4Badges.size} rankLabel='${packet.rankLabel}'")
        // This overwrites any cosmetics already stored for this uuid by onEquippedCosmeticsUpdate.
        EquippedCosmeticsRepository.playerCosmetics[packet.uuid] = resolveEquippedCosmetics(packet.cosmetics)
        val client = ctx.client()
        // orTimeout completes the future with a TimeoutException after 5 seconds if the preload is
        // still pending, so the card opens within about that time.
        TrainerCardPlayer.preloadSkin(card.uuid)
            .orTimeout(5, TimeUnit.SECONDS)
            .whenComplete { skin, error -> onTrainerCardSkinLoaded(client, card, skin, error) }
    }

    private fun onCloakUpdate(packet: CloakUpdatePacket, context: ClientPlayNetworking.Context) {
        for ((uuid, cloakId) in packet.updates) {
            if (cloakId == class_2960.method_60654("none")) {
                EquippedCosmeticsRepository.cloakCache.remove(uuid)
            } else {
                EquippedCosmeticsRepository.cloakCache[uuid] = cloakId
            }
        }
    }

    /*
     * Receives server packets about items, disguises, skin overlays and a series of cinematics, and
     * passes each one to the repository or cutscene object that holds that state. Most handlers defer
     * their work by handing a lambda to an execute call instead of acting inside the networking
     * callback, though a few repository writes happen right away in the callback. Notifications go the
     * other way too: started and complete events from cutscenes become outgoing packets. Those are
     * gated by the handshake result kept in isDisabled and by whether the channel can currently be
     * sent on, so the handshake handler decides whether later notifications reach the server.
     */
    /**
     * The repository is cleared before it is refilled, so an item missing from the new manifest
     * disappears and an empty manifest leaves no items at all. Each entry is stored under its
     * item.id.
     */
    private fun onItemManifest(packet: ItemManifestPacket, context: ClientPlayNetworking.Context) {
        ServerItemRepository.items.clear()

        for (item in packet.items) {
            ServerItemRepository.items[item.id] = item
        }
    }

    /**
     * Adds or removes a single flag depending on enabled, so each packet changes only that flag's
     * membership and leaves the other flags alone.
     */
    private fun onAnimationFlagUpdate(packet: AnimationFlagUpdatePacket, context: ClientPlayNetworking.Context) {
        if (packet.enabled) {
            ServerItemRepository.serverItemAnimationFlags.add(packet.flag)
        } else {
            ServerItemRepository.serverItemAnimationFlags.remove(packet.flag)
        }
    }

    /**
     * Stores the model data under the entity id straight away in the callback, without going
     * through execute.
     */
    private fun onArrowBedrockModel(packet: ArrowBedrockModelPayload, context: ClientPlayNetworking.Context) {
        ArrowBedrockModelRepository.put(packet.entityId, packet.data)
    }

    private fun onOpenGameScreen(p: OpenGameScreenPacket, ctx: ClientPlayNetworking.Context) {
        val client = ctx.client()
        // No player means no world to return to, so the packet is ignored.
        if (client.field_1724 == null) return
        val parent = client.field_1755
        // The when has no else branch, so a new MinigameId value must get a case here before this
        // compiles.
        val screen: class_437 = when (p.game) {
            MinigameId.WORD_SEARCH -> WordSearchScreen(parent)
            MinigameId.SNAKE -> SnakeScreen(parent)
            MinigameId.PINBALL -> PinballScreen(parent)
            MinigameId.CANDY -> CandyScreen(parent)
            MinigameId.UNO -> UnoScreen(parent)
            MinigameId.TYCOON -> TycoonScreen(parent)
            MinigameId.CONNECT4 -> Connect4Screen(parent)
            MinigameId.BATTLESHIP -> BattleshipScreen(parent)
            MinigameId.WORDLE -> WordleScreen(parent)
        }
        AdventureClientHooks.openUnlessModalActive(client, screen)
    }

    private fun handleClientSettings(
        packet: ClientSettingsPacket,
        context: ClientPlayNetworking.Context,
    ) {
        // The whole settings map from the packet is passed on in one call, and merge or replace
        // behaviour is left to ClientSettings.apply.
        ClientSettings.apply(packet.values)
    }

    private fun handlePromptUrl(
        packet: PromptURLPacket,
        context: ClientPlayNetworking.Context,
    ) {
        // Empty URLs are dropped here, so class_407.method_49623 is only reached with a non-empty
        // string.
        if (packet.url.isNotEmpty()) {
            class_407.method_49623(null, packet.url)
        }
    }

    private fun handleTaskSync(
        packet: TaskSyncPacket,
        context: ClientPlayNetworking.Context,
    ) {
        TaskClientState.update(packet.tasks)
    }

    private fun handleOpenWelcomeScreen(
        packet: OpenWelcomeScreenPacket,
        ctx: ClientPlayNetworking.Context,
    ) {
        val client = ctx.client()
        if (client.field_1724 == null) return
        // Passes only packet.firstJoin along with the client, and leaves to
        // WelcomeClientHooks.requestOpen what to do with it.
        WelcomeClientHooks.requestOpen(client, packet.firstJoin)
    }

    private fun handleSummerQuestSync(
        packet: SummerQuestSyncPacket,
        context: ClientPlayNetworking.Context,
    ) {
        // Summer sync sends only the highest tier and the tier list, unlike the Halloween sync,
        // which also carries totalTiers.
        SummerQuestState.update(packet.highestTier, packet.tiers)
    }

    private fun handleSummerTierComplete(
        packet: SummerTierCompletePacket,
        context: ClientPlayNetworking.Context,
    ) {
        // Shows the tier-complete popup from the packet's tier number, total, name and rewards. No
        // screen is opened here.
        SummerTierPopupState.show(packet.tier, packet.totalTiers, packet.tierName, packet.rewards)
    }

    private fun handleOpenSummerScreen(
        packet: OpenSummerScreenPacket,
        ctx: ClientPlayNetworking.Context,
    ) {
        val client = ctx.client()
        // When field_1724 is null the open request is dropped entirely. The same guard appears in
        // the other screen-opening handlers.
        if (client.field_1724 == null) return
        // The new SummerScreen receives whatever field_1755 currently holds, which may be null.
        AdventureClientHooks.openUnlessModalActive(client, SummerScreen(client.field_1755))
    }

    private fun handleHalloweenQuestSync(
        packet: HalloweenQuestSyncPacket,
        context: ClientPlayNetworking.Context,
    ) {
        HalloweenQuestState.update(packet.highestTier, packet.totalTiers, packet.tiers)
    }

    private fun handleHalloweenTierComplete(
        packet: HalloweenTierCompletePacket,
        context: ClientPlayNetworking.Context,
    ) {
        HalloweenTierPopupState.show(packet.tier, packet.totalTiers, packet.tierName, packet.rewards)
    }

    private fun handleOpenHalloweenScreen(
        packet: OpenHalloweenScreenPacket,
        ctx: ClientPlayNetworking.Context,
    ) {
        val client = ctx.client()
        if (client.field_1724 == null) return
        // An already open HalloweenScreen is reused as the hub so that child pages return to it.
        // Only when none is open is a new hub built.
        val hub = client.field_1755 as? HalloweenScreen ?: HalloweenScreen()
        // Each page name picks one screen. "quests" and "gyms" are given the hub as parent,
        // "calendar" is built without it, and any unknown name returns before anything is opened.
        val next = when (packet.page) {
            "main" -> hub
            "quests" -> HalloweenQuestScreen(hub)
            "calendar" -> HalloweenCalendarScreen()
            "gyms" -> HalloweenGymsScreen(hub)
            else -> return
        }
        AdventureClientHooks.openUnlessModalActive(client, next)
    }

    private fun handleAdventCalendarState(
        packet: AdventCalendarStatePacket,
        ctx: ClientPlayNetworking.Context,
    ) {
        val client = ctx.client()
        if (client.field_1724 == null) return
        // State is stored before the screen is touched, so onStateSynced and a newly built
        // calendar both read the packet's today and claimedMask.
        AdventCalendarState.update(packet.today, packet.claimedMask)
        val active = client.field_1755 as? AdventCalendarScreen
        // An open calendar is refreshed in place, and packet.open is then ignored. A new calendar
        // is opened only when none is showing and the packet asks for it, with a ChristmasScreen
        // parent if one is current and null otherwise.
        if (active != null) {
            active.onStateSynced()
        } else if (packet.open) {
            val hub = client.field_1755 as? ChristmasScreen
            AdventureClientHooks.openUnlessModalActive(client, AdventCalendarScreen(hub))
        }
    }

    private fun handleOpenChristmasScreen(
        packet: OpenChristmasScreenPacket,
        ctx: ClientPlayNetworking.Context,
    ) {
        val client = ctx.client()
        if (client.field_1724 == null) return
        // Returning early keeps an open ChristmasScreen from being replaced by a new one.
        if (client.field_1755 is ChristmasScreen) return
        AdventureClientHooks.openUnlessModalActive(client, ChristmasScreen())
    }

    private fun handleAdventCalendarReward(
        packet: AdventCalendarRewardPacket,
        ctx: ClientPlayNetworking.Context,
    ) {
        // There is no field_1724 guard, so the day is marked claimed even with no screen. The
        // reveal runs only when the calendar screen is the one showing.
        AdventCalendarState.markClaimed(packet.day)
        (ctx.client().field_1755 as? AdventCalendarScreen)?.reveal(packet)
    }

    private fun handleChristmasQuestSync(
        packet: ChristmasQuestSyncPacket,
        ctx: ClientPlayNetworking.Context,
    ) {
        val client = ctx.client()
        if (client.field_1724 == null) return
        // Quest state is updated on every packet. The open flag only decides whether a screen is
        // also opened.
        ChristmasQuestState.update(packet)
        // No second quest screen is stacked over an open one. The parent passed in is the current
        // ChristmasScreen, or null when something else is showing.
        if (packet.open && client.field_1755 !is ChristmasQuestScreen) {
            AdventureClientHooks.openUnlessModalActive(client, ChristmasQuestScreen(client.field_1755 as? ChristmasScreen))
        }
    }

    private fun onAdventureEventCutscene(packet: AdventureEventCutscenePacket, context: ClientPlayNetworking.Context) {
        // An active packet queues an event and an inactive one cancels it. shot is turned into a
        // Boolean by comparing it with 1, so shot 1 gives true while 0 or 2 both give false.
        class_310.method_1551().execute { if (packet.active) PalkiaCutscene.queueEventStart(class_243(packet.focusX, packet.focusY, packet.focusZ), packet.accentArgb, packet.totalTicks, packet.cryTick, packet.shot == 1) else PalkiaCutscene.cancelEvent() }
    }

    private fun onAdventureFinaleCutscene(packet: AdventureFinaleCutscenePacket, context: ClientPlayNetworking.Context) {
        class_310.method_1551().execute { RogueFinaleCutscene.handle(packet) }
    }

    /**
     * The second argument is always the literal 40. This path checks only TestMenuNet.canSend, not
     * isDisabled.
     */
    private fun onAdventureAction40(token: Int, value: Int) {
        if (TestMenuNet.canSend(AdventureActionPacket.ID)) TestMenuNet.send(AdventureActionPacket(token, 40, value))
    }

    private fun onAdventureEventCamera(packet: AdventureEventCameraPacket, context: ClientPlayNetworking.Context) {
        class_310.method_1551().execute { RogueFinaleCutscene.handleEventCamera(packet) }
    }

    /**
     * Same as the 40 handler but with the literal 45.
     */
    private fun onWishCinematic(packet: WishCinematicPacket, context: ClientPlayNetworking.Context) {
        class_310.method_1551().execute { WishCinematic.queueServerStart(packet.target, packet.shiny) }
    }

    /**
     * Sends a completion only when all three checks pass. For example, after a handshake with
     * accepted=false, isDisabled is true and no packet is sent even for a server-driven instance.
     * An instance that is not server-driven never produces a packet.
     */
    private fun onWishCinematicInstance(inst: WishCinematic.Instance) {
        if (inst.serverDriven && !isDisabled && ClientPlayNetworking.canSend(WishCinematicCompletePacket.ID)) {
            ClientPlayNetworking.send(WishCinematicCompletePacket())
        }
    }

    private fun onLakeGuardianRitual(packet: LakeGuardianRitualPacket, context: ClientPlayNetworking.Context) {
        class_310.method_1551().execute { LakeGuardianCinematic.queueServerStart(packet.ritualId, packet.target, packet.guardianAspects) }
    }

    /**
     * Same three checks as the wish completion; the packet carries the instance's ritualId.
     */
    private fun onLakeGuardianInstance(inst: LakeGuardianCinematic.Instance) {
        if (inst.serverDriven && !isDisabled && ClientPlayNetworking.canSend(LakeGuardianRitualCompletePacket.ID)) {
            ClientPlayNetworking.send(LakeGuardianRitualCompletePacket(inst.ritualId))
        }
    }

    private fun onCyrusCutscene(packet: CyrusCutscenePacket, context: ClientPlayNetworking.Context) {
        // The three focus components are combined into one class_243 before being queued along
        // with the cutscene id.
        class_310.method_1551().execute { CyrusCutscene.queueServerStart(packet.cutsceneId, class_243(packet.focusX, packet.focusY, packet.focusZ)) }
    }

    private fun onCyrusCutsceneCancel(packet: CyrusCutsceneCancelPacket, context: ClientPlayNetworking.Context) {
        // A cancel is matched by cutsceneId, so only the cutscene with that id is targeted.
        class_310.method_1551().execute { CyrusCutscene.serverCancel(packet.cutsceneId) }
    }

    /**
     * There is no serverDriven check here; only isDisabled and canSend decide whether the started
     * packet goes out.
     */
    private fun onCyrusCutsceneStarted(cutsceneId: UUID) {
        if (!isDisabled && ClientPlayNetworking.canSend(CyrusCutsceneStartedPacket.ID)) ClientPlayNetworking.send(CyrusCutsceneStartedPacket(cutsceneId))
    }

    /**
     * Gated the same way as the started notification, sending the id that was passed in.
     */
    private fun onCyrusCutsceneFinished(cutsceneId: UUID) {
        if (!isDisabled && ClientPlayNetworking.canSend(CyrusCutsceneFinishedPacket.ID)) ClientPlayNetworking.send(CyrusCutsceneFinishedPacket(cutsceneId))
    }

    private fun onPalkiaCutscene(packet: PalkiaCutscenePacket, context: ClientPlayNetworking.Context) {
        class_310.method_1551().execute { PalkiaCutscene.queueServerStart(class_243(packet.focusX, packet.focusY, packet.focusZ), packet.originTransformation) }
    }

    private fun onPalkiaCutsceneCancel(packet: PalkiaCutsceneCancelPacket, context: ClientPlayNetworking.Context) {
        class_310.method_1551().execute { PalkiaCutscene.serverCancel() }
    }

    private fun onDialgaTimeReversal(packet: DialgaTimeReversalPacket, context: ClientPlayNetworking.Context) {
        // Only the duration in ticks is forwarded.
        class_310.method_1551().execute { DialgaTimeReversal.setDuration(packet.durationTicks) }
    }

    private fun onSpaceTimeCapture(packet: SpaceTimeCaptureCutscenePacket, context: ClientPlayNetworking.Context) {
        // Two positions are built, focus and landing, and passed with the capture, boss and ball
        // ids.
        class_310.method_1551().execute { SpaceTimeCaptureCutscene.queueServerStart(packet.captureId, packet.bossEntityId, packet.ballEntityId, class_243(packet.focusX, packet.focusY, packet.focusZ), class_243(packet.landingX, packet.landingY, packet.landingZ)) }
    }

    private fun onSpaceTimeCaptureCancel(packet: SpaceTimeCaptureCutsceneCancelPacket, context: ClientPlayNetworking.Context) {
        // Cancels by captureId, matching the id used when the capture was queued.
        class_310.method_1551().execute { SpaceTimeCaptureCutscene.serverCancel(packet.captureId) }
    }

    private fun onSpaceTimeCaptureGo(packet: SpaceTimeCaptureCutsceneGoPacket, context: ClientPlayNetworking.Context) {
        // Forwards the startGameTime given by the server together with the capture id.
        class_310.method_1551().execute { SpaceTimeCaptureCutscene.serverGo(packet.captureId, packet.startGameTime) }
    }

    private fun onSpaceTimeCaptureStarted(captureId: UUID) {
        // Gated only on isDisabled and canSend, like the Cyrus started notification.
        if (!isDisabled && ClientPlayNetworking.canSend(SpaceTimeCaptureCutsceneStartedPacket.ID)) ClientPlayNetworking.send(SpaceTimeCaptureCutsceneStartedPacket(captureId))
    }

    private fun onDarkraiEntrance(packet: DarkraiEntranceCutscenePacket, context: ClientPlayNetworking.Context) {
        // Passes the entity id, the landing position built from three components, and the landing
        // yaw.
        class_310.method_1551().execute { PalkiaCutscene.queueDarkraiEntrance(packet.entityId, class_243(packet.landingX, packet.landingY, packet.landingZ), packet.landingYaw) }
    }

    private fun onDarkraiDefeat(packet: DarkraiDefeatCutscenePacket, context: ClientPlayNetworking.Context) {
        // The whole packet is passed to start rather than being unpacked field by field here.
        class_310.method_1551().execute { PalkiaCutscene.start(packet) }
    }

    private fun onSpearPillarPortal(packet: SpearPillarPortalCutscenePacket, context: ClientPlayNetworking.Context) {
        // Uses the same queueServerStart entry point as the Palkia cutscene, with fixed flag
        // arguments false, false, true.
        class_310.method_1551().execute { PalkiaCutscene.queueServerStart(class_243(packet.focusX, packet.focusY, packet.focusZ), false, false, true) }
    }

    private fun onSpearPillarPortalV2(packet: SpearPillarPortalCutsceneV2Packet, context: ClientPlayNetworking.Context) {
        // Identical to the first portal handler except that the packet's boss value is passed as
        // one more argument.
        class_310.method_1551().execute { PalkiaCutscene.queueServerStart(class_243(packet.focusX, packet.focusY, packet.focusZ), false, false, true, packet.boss) }
    }

    private fun onSpaceTimeGuardianFlyaway(packet: SpaceTimeGuardianFlyawayPacket, context: ClientPlayNetworking.Context) {
        // The origin is built from three components and passed with the effect id, guardian index
        // and heading yaw.
        class_310.method_1551().execute { SpaceTimeGuardianFlyaway.start(packet.effectId, packet.guardianIndex, class_243(packet.originX, packet.originY, packet.originZ), packet.headingYaw) }
    }

    /*
     * Turns server packets into client state and screens. onInitializeClient binds each packet
     * identifier to one private handler, and each handler writes into a shared store: DeltaMusicPlayer
     * and StereoState, CosmeticRepository and EquippedCosmeticsRepository, CurrencyRepository,
     * TrainerCardRepository, or DeltaBattleInformationRepository. Many handlers then check the value
     * in ctx.client().field_1755 against a screen type and push the new data into that screen, so a
     * screen that is already open stays current without being reopened. The cosmetic handlers depend
     * on order: a manifest must have filled CosmeticRepository before any disabled-cosmetic packet, or
     * every lookup misses and the entry is skipped.
     */
    // Client entry point. Holds the packet handlers that update music, cosmetics,
    // currency, trainer cards and battle state on the client.

    // ── music ────────────────────────────────────────────────────────────────

    private fun onMusicPlay(packet: MusicPlayPacket, context: ClientPlayNetworking.Context) {
        // The track id is stored in StereoState only after play is called, so the stereo screen's
        // now-playing value follows the last play request.
        DeltaMusicPlayer.play(
            packet.soundId, packet.trackId,
            packet.fadeOutTicks, packet.fadeInTicks, packet.volume
        )
        StereoState.setNowPlaying(packet.trackId)
    }

    private fun onMusicStop(packet: MusicStopPacket, context: ClientPlayNetworking.Context) {
        DeltaMusicPlayer.stop(packet.fadeOutTicks)
        // A stop clears nowPlaying straight away, even while the fade-out set by fadeOutTicks is
        // still running.
        StereoState.setNowPlaying(null)
    }

    private fun onOpenStereoScreen(packet: OpenStereoScreenPacket, ctx: ClientPlayNetworking.Context) {
        // State is updated on every packet, even when no screen is opened, so a stereo screen that
        // is already open reads the new values.
        StereoState.update(packet)
        // The screen is opened only when field_1755 is not already a StereoScreen, so repeat
        // packets never stack stereo screens. The new screen is given the current field_1755
        // value.
        if (ctx.client().field_1755 !is StereoScreen) {
            AdventureClientHooks.openUnlessModalActive(ctx.client(), StereoScreen(ctx.client().field_1755))
        }
    }

    private fun onAdventureAction45(token: Int, value: Int) {
        if (TestMenuNet.canSend(AdventureActionPacket.ID)) TestMenuNet.send(AdventureActionPacket(token, 45, value))
    }

    /*
     * Client-side entry object that feeds server packets into the mod's wiki, spawn, shiny-odds,
     * cosmetic, gym and adventure screen states, and sends the few requests the client starts itself.
     * Wiki pages follow a round trip: openWikiPage records the pending request in WikiNavigationState,
     * then onWikiPage checks and consumes it before navigating. When sending is impossible or
     * isDisabled is set, pages come instead from bundled JSON resources through openMockWiki. Most
     * open-screen handlers go through AdventureClientHooks.openUnlessModalActive, so a modal screen
     * blocks them. onAddLayer attaches cosmetic and armor layers to both player renderer variants.
     */
    /** Requests a wiki page from the server, or opens the bundled mock page when the server can't serve it. */
    fun openWikiPage(pageId: String, deepLink: WikiDeepLink? = null) {
        val client = class_310.method_1551()
        // Without field_1724 the method returns before anything happens, so not even the mock page
        // opens.
        client.field_1724 ?: return
        if (!isDisabled && ClientPlayNetworking.canSend(RequestWikiPagePacket.ID)) {
            // Recorded before sending so onWikiPage can tell a current response from a stale one
            // and take back the deep link for navigation.
            WikiNavigationState.beginRequest(pageId, deepLink)
            ClientPlayNetworking.send(RequestWikiPagePacket(pageId))
        } else {
            openMockWiki(client, pageId, deepLink)
        }
    }

    /**
     * The landing screen opens only when neither WikiMainScreen nor WikiFullScreen is showing, and
     * the current screen becomes its parent.
     */
    private fun onWikiOpen(packet: OpenWikiScreenPacket, ctx: ClientPlayNetworking.Context) {
        val current = ctx.client().field_1755
        if (current !is WikiMainScreen && current !is WikiFullScreen) {
            AdventureClientHooks.openUnlessModalActive(ctx.client(), WikiScreen.createLanding(current))
        }
    }

    /**
     * The modal check is made here because openSpeedTiers opens its screen directly, without
     * openUnlessModalActive. When the screen opens, it also sends a new "speedtiers" request.
     */
    private fun onSpeedTiersOpen(packet: OpenSpeedTiersScreenPacket, ctx: ClientPlayNetworking.Context) {
        val current = ctx.client().field_1755
        if (current !is SpeedTiersScreen && !AdventureClientHooks.isModalActive(ctx.client())) {
            openSpeedTiers(current)
        }
    }

    /**
     * "speedtiers" is handled before the stale check, so speed tier responses never touch
     * WikiNavigationState or WikiState.
     */
    private fun onWikiPage(packet: WikiPagePacket, ctx: ClientPlayNetworking.Context) {
        if (packet.pageId == "speedtiers") {
            SpeedTiersState.updateFromServer(packet.pageJson)
            return
        }
        // A stale response is dropped entirely and not even stored, so it cannot overwrite the
        // page the user asked for later.
        if (WikiNavigationState.isStaleResponse(packet.pageId)) {
            return
        }
        WikiState.updatePage(
            packet.pageId,
            packet.pageJson,
            packet.dungeonLootJson,
            packet.dungeonBossesJson,
            packet.raidBossesJson,
            packet.extraLootJson
        )
        // consumed may be null. An open WikiScreen then stays where it is, while any other screen
        // is replaced by a page screen with no target.
        val consumed = WikiNavigationState.consumeResponse(packet.pageId)
        val current = ctx.client().field_1755
        if (current is WikiScreen) {
            consumed?.let { current.navigateTo(it) }
        } else {
            AdventureClientHooks.openUnlessModalActive(ctx.client(), WikiScreen.createPage(current, consumed))
        }
    }

    /**
     * Registry entries replace those held by WikiState. The page JSON itself arrives only through
     * onWikiPage.
     */
    private fun onWikiRegistry(packet: WikiRegistryPacket, context: ClientPlayNetworking.Context) {
        WikiState.updateRegistry(packet.entries)
    }

    /**
     * The search index arrives as raw JSON and WikiSearchState builds its index from it.
     */
    private fun onWikiSearchIndex(packet: WikiSearchIndexPacket, context: ClientPlayNetworking.Context) {
        WikiSearchState.update(packet.indexJson)
    }

    /**
     * The screen opens at once, before any data arrives; the "speedtiers" response is routed by
     * onWikiPage into SpeedTiersState and not into WikiState.
     */
    fun openSpeedTiers(parent: class_437?) {
        val client = class_310.method_1551()
        client.method_1507(SpeedTiersScreen(parent))
        if (client.field_1724 != null && !isDisabled
            && ClientPlayNetworking.canSend(RequestWikiPagePacket.ID)
        ) {
            ClientPlayNetworking.send(RequestWikiPagePacket("speedtiers"))
        }
    }

    /**
     * Loads a page from the classpath, e.g. pageId "dungeons" reads
     * /assets/delta/wiki/dungeons.json as UTF-8, then stores and shows it as if the server had
     * sent it.
     */
    private fun openMockWiki(client: class_310, pageId: String, deepLink: WikiDeepLink? = null) {
        val json = DeltaClient::class.java
            .getResourceAsStream("/assets/delta/wiki/$pageId.json")
            ?.bufferedReader(Charsets.UTF_8)
            ?.use { it.readText() }
        // A missing resource only logs a warning; WikiState is untouched and no screen opens.
        if (json == null) {
            logger.warn("Mock wiki page resource /assets/delta/wiki/$pageId.json is missing")
            return
        }
        // Only the "dungeons" page gets generated loot data, and the boss JSON argument is always
        // null here.
        val lootJson = if (pageId == "dungeons") mockDungeonLootJson() else null
        WikiState.updatePage(pageId, json, lootJson, null)
        // A null deepLink stays null, so with an open WikiScreen nothing navigates and the current
        // screen is left as it is.
        val target = deepLink?.copy(pageId)
        val current = client.field_1755
        if (current is WikiScreen) {
            target?.let { current.navigateTo(it) }
        } else {
            // The screen that was showing becomes the parent of the new wiki page screen.
            client.method_1507(WikiScreen.createPage(current, target))
        }
    }

    /**
     * Builds a fixed loot structure for the offline dungeons page. The same four-entry list fills
     * every slot, including tiers 1 to 3. The first map holds ice, fire and ground, the second
     * only ice. linkedMapOf keeps that insertion order in the JSON that Gson writes.
     */
    private fun mockDungeonLootJson(): String {
        val drops = listOf(
            WikiLootEntry(200f, "cobblemon:rare_candy", emptyList()),
            WikiLootEntry(150f, "cobblemon:exp_candy_xl", emptyList()),
            WikiLootEntry(100f, "cobblemon:ability_capsule", emptyList()),
            WikiLootEntry(1f, "ice_sword_legendary", emptyList())
        )
        val dropTable = WikiDropTable(
            drops,
            drops,
            mapOf(1 to drops, 2 to drops, 3 to drops)
        )
        val loot = WikiDungeonLoot(
            linkedMapOf("ice" to dropTable, "fire" to dropTable, "ground" to dropTable),
            linkedMapOf("ice" to dropTable)
        )
        return Gson().toJson(loot)
    }

    // ── currency ──────────────────────────────────────────────────────────────

    private fun onCurrencyManifest(packet: CurrencyManifestPacket, context: ClientPlayNetworking.Context) {
        // The manifest is passed on whole, and populate decides how it merges with what is already
        // stored.
        CurrencyRepository.populate(packet.currencies)
    }

    private fun onCurrencyBalanceUpdate(packet: CurrencyBalanceUpdatePacket, ctx: ClientPlayNetworking.Context) {
        // The balance is stored even when no shop is open. The shop screen is updated only if it
        // is currently in field_1755.
        CurrencyRepository.balances[packet.currencyId] = packet.amount
        (ctx.client().field_1755 as? UltraShopScreen)?.updateBalance(packet.currencyId, packet.amount)
    }

    /**
     * Sends ResearchSyncRequestPacket once, unless it was already requested
     * or the server can't receive it.
     */
    fun requestResearchSync() {
        // Each check returns before the flag is set, so a call blocked by isDisabled or by canSend
        // can be retried later. Once the flag is set, later calls send nothing.
        if (isDisabled) return
        if (PokedexData.researchTasksRequested) return
        if (!ClientPlayNetworking.canSend(ResearchSyncRequestPacket.ID)) return
        // The flag is set before sending, so a second call cannot send a duplicate request.
        PokedexData.researchTasksRequested = true
        ClientPlayNetworking.send(ResearchSyncRequestPacket())
    }

    // Redraws the chat hover tooltip (message indicator text or hovered
    // style) above the pinned radar and combo widget.
    private fun redrawChatHoverAboveOverlays(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        // With neither overlay shown, nothing covers the normal chat tooltip, so the redraw is
        // skipped.
        if (!PokeRadarState.pinned && !PokeRadarState.comboWidgetEnabled) return
        val mc = class_310.method_1551()
        val chat: class_338 = mc.field_1705.method_1743()
        guiGraphics.method_51448().method_22903()
        guiGraphics.method_51448().method_22904(0.0, 0.0, CHAT_HOVER_Z_LIFT)
        try {
            // The message indicator under the cursor takes priority; the hovered style is only
            // checked when the indicator has no text.
            val indicator: class_7591? = chat.method_44723(mouseX.toDouble(), mouseY.toDouble())
            val tagText: class_2561? = indicator?.comp_901()
            if (tagText != null) {
                // The tag text goes through method_1728 with 210 as its width argument before it
                // is drawn at the cursor.
                guiGraphics.method_51447(mc.field_1772, mc.field_1772.method_1728(tagText, 210), mouseX, mouseY)
            } else {
                val style: class_2583? = chat.method_1816(mouseX.toDouble(), mouseY.toDouble())
                // Draws only when method_10969() on the style returns non-null; a style without it
                // draws nothing.
                if (style?.method_10969() != null) {
                    guiGraphics.method_51441(mc.field_1772, style, mouseX, mouseY)
                }
            }
        } finally {
            guiGraphics.method_51448().method_22909()
        }
    }

    /**
     * Draws the pinned radar and the combo widget in one z-shifted frame; each flag is checked
     * separately.
     */
    private fun drawPinnedRadar(guiGraphics: class_332, partial: Float) {
        if (!PokeRadarState.pinned && !PokeRadarState.comboWidgetEnabled) return
        guiGraphics.method_51448().method_22903()
        guiGraphics.method_51448().method_22904(0.0, 0.0, PARTY_OVERLAY_Z_LIFT)
        try {
            if (PokeRadarState.pinned) {
                // If hud is null the safe call does nothing; each overlay has its own runCatching,
                // so a radar failure does not skip the combo widget.
                runCatching { PokeRadarState.hud?.renderAsHud(guiGraphics, partial) }
            }
            if (PokeRadarState.comboWidgetEnabled) {
                runCatching {
                    // The widget is drawn at comboWidgetX and comboWidgetY from PokeRadarState.
                    ComboWidget.render(
                        guiGraphics,
                        PokeRadarState.comboWidgetX,
                        PokeRadarState.comboWidgetY,
                        partial
                    )
                }
            }
        } finally {
            // Always pops, keeping the stack balanced with the push at the start of this method.
            guiGraphics.method_51448().method_22909()
        }
    }

    /**
     * Hands the bucket data straight to SpawnInfoState, which replaces what it shows.
     */
    private fun onSpawnInfo(packet: SpawnInfoPacket, context: ClientPlayNetworking.Context) {
        SpawnInfoState.update(packet.buckets)
    }

    /**
     * Boosts, features and combo are passed together in one update. Radiant odds arrive in their
     * own packet and go through updateRadiant.
     */
    private fun onShinyOdds(packet: ShinyOddsPacket, context: ClientPlayNetworking.Context) {
        ShinyOddsState.update(packet.boosts, packet.features, packet.combo)
    }

    private fun onRadiantOdds(packet: RadiantOddsPacket, context: ClientPlayNetworking.Context) {
        ShinyOddsState.updateRadiant(packet.features)
    }

    /**
     * A second open packet while the radar is already showing is ignored rather than stacking a
     * new radar on top of it.
     */
    private fun onPokeRadarOpen(packet: OpenPokeRadarScreenPacket, ctx: ClientPlayNetworking.Context) {
        if (ctx.client().field_1755 !is PokeRadarScreen) {
            AdventureClientHooks.openUnlessModalActive(ctx.client(), PokeRadarScreen(ctx.client().field_1755))
        }
    }

    /**
     * start receives the whole payload. The rare-catch and stop payloads that follow carry only a
     * sessionId.
     */
    private fun handleFishingStart(packet: FishingStartPacket, context: ClientPlayNetworking.Context) {
        FishingClientState.start(packet)
    }

    /**
     * Only the sessionId is forwarded, which ties the rare flag to a session begun by a
     * FishingStartPacket.
     */
    private fun handleFishingRareCatch(packet: FishingRareCatchPacket, context: ClientPlayNetworking.Context) {
        FishingClientState.markRare(packet.sessionId)
    }

    /**
     * Stopping also goes by sessionId alone, like markRare.
     */
    private fun handleFishingStop(packet: FishingStopPacket, context: ClientPlayNetworking.Context) {
        FishingClientState.stop(packet.sessionId)
    }

    /**
     * The plain variant carries only the session id. The entry and travel variants below add
     * atEntry or the price and minerals to the same screen type.
     */
    private fun onExplorerKitOpen(packet: OpenExplorerKitPacket, ctx: ClientPlayNetworking.Context) {
        AdventureClientHooks.openUnlessModalActive(ctx.client(), ExplorerKitScreen(packet.sessionId))
    }

    private fun onExplorerKitEntryOpen(packet: OpenExplorerKitEntryPacket, ctx: ClientPlayNetworking.Context) {
        AdventureClientHooks.openUnlessModalActive(ctx.client(), ExplorerKitScreen(packet.sessionId, entry = true))
    }

    private fun onExplorerKitTravelOpen(packet: OpenExplorerKitTravelPacket, ctx: ClientPlayNetworking.Context) {
        AdventureClientHooks.openUnlessModalActive(
            ctx.client(),
            ExplorerKitScreen(packet.sessionId, packet.price, packet.minerals)
        )
    }

    private fun onSkinOverlaySync(packet: SkinOverlaySyncPacket, ctx: ClientPlayNetworking.Context) {
        ctx.client().execute {
            // Flush cached variations so the next render picks up the new overlays.
            VariationCache.invalidate()
        }
        // apply runs immediately, not inside execute, and forwards replaceAll together with the
        // entries unchanged.
        SkinOverlayClient.apply(packet.replaceAll, packet.entries)
    }

    private fun onDisguiseUpdate(packet: DisguiseUpdatePacket, ctx: ClientPlayNetworking.Context) {
        // Only the cache flush is queued through execute; the repository changes in the loop below
        // happen immediately within this call.
        ctx.client().execute { VariationCache.invalidate() }
        for (entry in packet.entries) {
            val species = entry.speciesId
            // A null speciesId clears that player's disguise. Otherwise a new Disguise is built
            // from the species, aspects and scale and set for the player. Entries are handled in
            // packet order.
            if (species == null) DisguiseRepository.remove(entry.player)
            else DisguiseRepository.set(entry.player, DisguiseRepository.Disguise(species, entry.aspects, entry.scale))
        }
    }

    private fun onDisguiseAnimation(packet: DisguiseAnimationPacket, ctx: ClientPlayNetworking.Context) {
        when (packet.animation) {
            // Own-player cry goes to the first-person model when possible;
            // otherwise it plays on the disguise model.
            DisguiseAnimationPacket.Animation.CRY -> {
                // The first-person check and the fallback run together inside one execute, so the
                // choice and the queued animation happen in the same deferred step.
                ctx.client().execute {
                    val client = ctx.client()
                    if (!playOwnCryInFirstPerson(client, packet.player)) {
                        DisguiseRenderer.queueAnimation(packet.player, listOf("cry"))
                    }
                }
            }

            // Physical/attack animation plays on the disguise model.
            DisguiseAnimationPacket.Animation.PHYSICAL -> {
                // Unlike CRY, this is queued directly in the callback and passes true as the extra
                // argument.
                DisguiseRenderer.queueAnimation(packet.player, listOf("physical"), true)
            }

            // A packet with no recognised animation does nothing.
            null -> {}
        }
    }

    /**
     * Returns false when the UUID is not field_1724's or the method_31044().method_31034() check
     * fails, and true otherwise, even when no sound is played. A sound plays only when a disguise
     * exists, method_5701 is false and the cry lookup is not null. For example, a species path of
     * "pikachu" builds the id cobblemon:pokemon.pikachu.cry.
     */
    private fun playOwnCryInFirstPerson(client: class_310, player: UUID): Boolean {
        val localPlayer = client.field_1724 ?: return false
        if (player != localPlayer.method_5667()) return false
        if (!client.field_1690.method_31044().method_31034()) return false

        val disguise = DisguiseRepository.get(player) ?: return true
        if (localPlayer.method_5701()) return true

        val cryId = class_2960.method_60655("cobblemon", "pokemon.${disguise.speciesId.method_12832()}.cry")
        if (client.method_1483().method_4869(cryId) == null) return true

        localPlayer.method_37908().method_55116(
            localPlayer,
            class_3414.method_47908(cryId),
            localPlayer.method_5634(),
            1.0f,
            1.0f
        )
        return true
    }

    /**
     * A null map, or a missing entry, adds nothing for that variant. Each renderer gets the
     * cosmetic layer first and the armor layer second, and each is tagged with the model type that
     * matches its key.
     */
    fun onAddLayer(skinMap: Map<class_8685.class_7920, class_897<out class_1657>>?) {
        val wideRenderer = skinMap?.get(class_8685.class_7920.field_41123) as class_922<class_1657, class_591<class_1657>>?
        if (wideRenderer != null) {
            wideRenderer.method_4046(CosmeticLayer(wideRenderer, PlayerModelType.STEVE))
            wideRenderer.method_4046(BedrockArmorLayer(wideRenderer, PlayerModelType.STEVE))
        }
        val slimRenderer = skinMap?.get(class_8685.class_7920.field_41122) as class_922<class_1657, class_591<class_1657>>?
        if (slimRenderer != null) {
            slimRenderer.method_4046(CosmeticLayer(slimRenderer, PlayerModelType.ALEX))
            slimRenderer.method_4046(BedrockArmorLayer(slimRenderer, PlayerModelType.ALEX))
        }
    }
}

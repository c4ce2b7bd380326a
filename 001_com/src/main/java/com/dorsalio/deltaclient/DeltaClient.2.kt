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
package com.dorsalio.deltaclient

import com.dorsalio.deltaclient.battle.realtime.RealtimeActionSequence
import com.dorsalio.deltaclient.battle.realtime.RealtimeBattleClientState
import com.dorsalio.deltaclient.battle.realtime.RealtimeMoveAnnouncementRenderer
import com.dorsalio.deltaclient.battle.realtime.RealtimePreBattleClientState
import com.dorsalio.deltaclient.bedrock.AetherArmorTintTextures
import com.dorsalio.deltaclient.bedrock.ArrowBedrockModelRepository
import com.dorsalio.deltaclient.bedrock.BedrockArmorLayer
import com.dorsalio.deltaclient.bossfights.BossFightObbClient
import com.dorsalio.deltaclient.celestials.CelestialClientState
import com.dorsalio.deltaclient.celestials.EndBiomeSky
import com.dorsalio.deltaclient.compat.jade.WildPokemonInspection
import com.dorsalio.deltaclient.cosmetic.PlayerModelType
import com.dorsalio.deltaclient.cosmetic.renderer.SharedCosmeticClock
import com.dorsalio.deltaclient.distortion.DistortionDomeClientState
import com.dorsalio.deltaclient.distortion.DistortionTransitionEffect
import com.dorsalio.deltaclient.effects.RadiantEffects
import com.dorsalio.deltaclient.fishing.FishingClientState
import com.dorsalio.deltaclient.gui.adventure.AdventureClientHooks
import com.dorsalio.deltaclient.gui.adventure.AdventureHudRenderer
import com.dorsalio.deltaclient.gui.adventure.AdventureHudState
import com.dorsalio.deltaclient.gui.adventure.testmenu.TestMenuNet
import com.dorsalio.deltaclient.gui.adventure.testmenu.TestMenus
import com.dorsalio.deltaclient.gui.battle.realtime.RealtimeBattleHudRenderer
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.gui.carbinkfusion.CarbinkFusionScreen
import com.dorsalio.deltaclient.gui.daycare.DaycareClientHooks
import com.dorsalio.deltaclient.gui.dialoguehud.DialogueChoiceScreen
import com.dorsalio.deltaclient.gui.dialoguehud.DialogueHudRenderer
import com.dorsalio.deltaclient.gui.dialoguehud.DialogueHudState
import com.dorsalio.deltaclient.gui.dungeonhud.DungeonBossBarRenderer
import com.dorsalio.deltaclient.gui.dungeonhud.DungeonBossBarState
import com.dorsalio.deltaclient.gui.dungeonhud.DungeonHudRenderer
import com.dorsalio.deltaclient.gui.dungeonhud.DungeonHudState
import com.dorsalio.deltaclient.gui.dungeonhud.DungeonInteractHintState
import com.dorsalio.deltaclient.gui.dungeonhud.DungeonShiftOverlayRenderer
import com.dorsalio.deltaclient.gui.dungeonhud.DungeonShiftOverlayState
import com.dorsalio.deltaclient.gui.dungeonhud.DungeonSporeFogState
import com.dorsalio.deltaclient.gui.dungeonhud.DungeonVsRenderer
import com.dorsalio.deltaclient.gui.dungeonhud.DungeonVsState
import com.dorsalio.deltaclient.gui.entralinkfactions.FusionLabHudRenderer
import com.dorsalio.deltaclient.gui.entralinkfactions.FusionLabHudState
import com.dorsalio.deltaclient.gui.fishing.FishingHudRenderer
import com.dorsalio.deltaclient.gui.gamemenu.GameMenuScreen
import com.dorsalio.deltaclient.gui.gts.GtsClientHooks
import com.dorsalio.deltaclient.gui.gyms.Elite4AdminClientHooks
import com.dorsalio.deltaclient.gui.gyms.GymTeamsClientHooks
import com.dorsalio.deltaclient.gui.halloween.HalloweenTierPopupRenderer
import com.dorsalio.deltaclient.gui.halloween.HalloweenTierPopupState
import com.dorsalio.deltaclient.gui.nesthud.NestHudRenderer
import com.dorsalio.deltaclient.gui.nesthud.NestHudState
import com.dorsalio.deltaclient.gui.nuzlocke.NuzlockeBiomeCatchClient
import com.dorsalio.deltaclient.gui.nuzlocke.NuzlockeGymMapClient
import com.dorsalio.deltaclient.gui.pokeradar.ComboWidget
import com.dorsalio.deltaclient.gui.pokeradar.PokeRadarScreen
import com.dorsalio.deltaclient.gui.pokeradar.PokeRadarState
import com.dorsalio.deltaclient.gui.raidhud.RaidHudRenderer
import com.dorsalio.deltaclient.gui.raidhud.RaidHudState
import com.dorsalio.deltaclient.gui.relichud.RelicHudRenderer
import com.dorsalio.deltaclient.gui.relichud.RelicHudState
import com.dorsalio.deltaclient.gui.relichud.RelicSplashRenderer
import com.dorsalio.deltaclient.gui.relichud.RelicSplashState
import com.dorsalio.deltaclient.gui.shop.UltraShopClientHooks
import com.dorsalio.deltaclient.gui.stereo.StereoState
import com.dorsalio.deltaclient.gui.summer.SummerTierPopupRenderer
import com.dorsalio.deltaclient.gui.summer.SummerTierPopupState
import com.dorsalio.deltaclient.gui.survey.SurveyClientHooks
import com.dorsalio.deltaclient.gui.tutorial.AreaZeroTutorialClient
import com.dorsalio.deltaclient.gui.tutorial.TutorialClientHooks
import com.dorsalio.deltaclient.gui.ultraspace.UltraConduitClientHooks
import com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceDeparture
import com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceOxygenHud
import com.dorsalio.deltaclient.gui.ultraspace.WickeArmorMenuClientHooks
import com.dorsalio.deltaclient.gui.ultraspace.WickeMenuClientHooks
import com.dorsalio.deltaclient.gui.underground.ExplorerKitDescent
import com.dorsalio.deltaclient.gui.underground.RaidCompassHud
import com.dorsalio.deltaclient.gui.welcome.WelcomeClientHooks
import com.dorsalio.deltaclient.gui.wiki.WikiNavigationState
import com.dorsalio.deltaclient.gui.wiki.WikiScreen
import com.dorsalio.deltaclient.gui.wiki.WikiSearchState
import com.dorsalio.deltaclient.input.CommandKey
import com.dorsalio.deltaclient.lakeguardian.LakeGuardianCinematic
import com.dorsalio.deltaclient.lakeguardian.LakeGuardianRenderer
import com.dorsalio.deltaclient.lakeguardian.SpaceTimeGuardianFlyaway
import com.dorsalio.deltaclient.network.EarlyEntityRemovals
import com.dorsalio.deltaclient.network.PromptURLPacket
import com.dorsalio.deltaclient.network.adventure.AdventureEventCameraPacket
import com.dorsalio.deltaclient.network.adventure.AdventureEventCutscenePacket
import com.dorsalio.deltaclient.network.adventure.AdventureFinaleCutscenePacket
import com.dorsalio.deltaclient.network.arrow.ArrowBedrockModelPayload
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
import com.dorsalio.deltaclient.network.celestials.GlacialMoonStatePacket
import com.dorsalio.deltaclient.network.christmas.AdventCalendarRewardPacket
import com.dorsalio.deltaclient.network.christmas.AdventCalendarStatePacket
import com.dorsalio.deltaclient.network.christmas.ChristmasQuestState
import com.dorsalio.deltaclient.network.christmas.ChristmasQuestSyncPacket
import com.dorsalio.deltaclient.network.christmas.OpenChristmasScreenPacket
import com.dorsalio.deltaclient.network.cosmetic.ClientboundEquippedCosmeticsUpdatePacket
import com.dorsalio.deltaclient.network.cosmetic.CloakUpdatePacket
import com.dorsalio.deltaclient.network.cosmetic.CosmeticManifestPacket
import com.dorsalio.deltaclient.network.cosmetic.CosmeticManifestV2Packet
import com.dorsalio.deltaclient.network.cosmetic.CosmeticManifestV3Packet
import com.dorsalio.deltaclient.network.cosmetic.CosmeticOutfitStatePacket
import com.dorsalio.deltaclient.network.cosmetic.OpenCosmeticScreenPacket
import com.dorsalio.deltaclient.network.cosmetic.RequestCosmeticScreenPacket
import com.dorsalio.deltaclient.network.cosmetic.UpdateDisabledCosmeticsPacket
import com.dorsalio.deltaclient.network.currency.CurrencyBalanceUpdatePacket
import com.dorsalio.deltaclient.network.currency.CurrencyManifestPacket
import com.dorsalio.deltaclient.network.dialogue.DialogueChoicesPacket
import com.dorsalio.deltaclient.network.dialogue.DialogueFocusPickerPacket
import com.dorsalio.deltaclient.network.dialogue.DialogueNpcPortraitPacket
import com.dorsalio.deltaclient.network.dialogue.DialogueOpenPickerPacket
import com.dorsalio.deltaclient.network.dialogue.DialogueStatePacket
import com.dorsalio.deltaclient.network.distortion.DistortionDomePacket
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
import com.dorsalio.deltaclient.network.fishing.FishingRareCatchPacket
import com.dorsalio.deltaclient.network.fishing.FishingStartPacket
import com.dorsalio.deltaclient.network.fishing.FishingStopPacket
import com.dorsalio.deltaclient.network.gyms.OpenGymBanlistScreenPacket
import com.dorsalio.deltaclient.network.halloween.HalloweenQuestState
import com.dorsalio.deltaclient.network.halloween.HalloweenQuestSyncPacket
import com.dorsalio.deltaclient.network.halloween.HalloweenTierCompletePacket
import com.dorsalio.deltaclient.network.halloween.OpenHalloweenScreenPacket
import com.dorsalio.deltaclient.network.handshake.HandshakePacket
import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import com.dorsalio.deltaclient.network.items.AnimationFlagUpdatePacket
import com.dorsalio.deltaclient.network.items.ItemManifestPacket
import com.dorsalio.deltaclient.network.lakeguardian.LakeGuardianRitualPacket
import com.dorsalio.deltaclient.network.map.MapPortraitsPacket
import com.dorsalio.deltaclient.network.map.PastureMapEntityPacket
import com.dorsalio.deltaclient.network.map.SetMapPortraitsPacket
import com.dorsalio.deltaclient.network.music.MusicPlayPacket
import com.dorsalio.deltaclient.network.music.MusicStopPacket
import com.dorsalio.deltaclient.network.music.OpenStereoScreenPacket
import com.dorsalio.deltaclient.network.nest.NestHudStatePacket
import com.dorsalio.deltaclient.network.palkia.CyrusCutsceneCancelPacket
import com.dorsalio.deltaclient.network.palkia.CyrusCutscenePacket
import com.dorsalio.deltaclient.network.palkia.DarkraiDefeatCutscenePacket
import com.dorsalio.deltaclient.network.palkia.DarkraiEntranceCutscenePacket
import com.dorsalio.deltaclient.network.palkia.DialgaTimeReversalPacket
import com.dorsalio.deltaclient.network.palkia.PalkiaCutsceneCancelPacket
import com.dorsalio.deltaclient.network.palkia.PalkiaCutscenePacket
import com.dorsalio.deltaclient.network.palkia.PalkiaCutsceneStartedPacket
import com.dorsalio.deltaclient.network.palkia.SpaceTimeCaptureCutsceneCancelPacket
import com.dorsalio.deltaclient.network.palkia.SpaceTimeCaptureCutsceneGoPacket
import com.dorsalio.deltaclient.network.palkia.SpaceTimeCaptureCutscenePacket
import com.dorsalio.deltaclient.network.palkia.SpaceTimeGuardianFlyawayPacket
import com.dorsalio.deltaclient.network.palkia.SpearPillarPortalCutscenePacket
import com.dorsalio.deltaclient.network.palkia.SpearPillarPortalCutsceneV2Packet
import com.dorsalio.deltaclient.network.pokedex.EggGroupDataPacket
import com.dorsalio.deltaclient.network.pokedex.EvolutionDataPacket
import com.dorsalio.deltaclient.network.pokedex.ImplementedDataPacket
import com.dorsalio.deltaclient.network.pokedex.LocationDataPacket
import com.dorsalio.deltaclient.network.pokedex.TutorLearnsetDataPacket
import com.dorsalio.deltaclient.network.radar.OpenPokeRadarScreenPacket
import com.dorsalio.deltaclient.network.radar.RequestRadarDataPacket
import com.dorsalio.deltaclient.network.raid.RaidEventPacket
import com.dorsalio.deltaclient.network.raid.RaidHudStatePacket
import com.dorsalio.deltaclient.network.ranked.InQueueUpdatePacket
import com.dorsalio.deltaclient.network.ranked.OpenRankedScreenPacket
import com.dorsalio.deltaclient.network.ranked.RankedClaimResultPacket
import com.dorsalio.deltaclient.network.ranked.RankedLadderPacket
import com.dorsalio.deltaclient.network.relicpuzzle.RelicEventPacket
import com.dorsalio.deltaclient.network.relicpuzzle.RelicHudStatePacket
import com.dorsalio.deltaclient.network.screenshake.ScreenShakePayload
import com.dorsalio.deltaclient.network.screenshake.ScreenShakeState
import com.dorsalio.deltaclient.network.settings.ClientSettingsPacket
import com.dorsalio.deltaclient.network.shinyodds.RadiantOddsPacket
import com.dorsalio.deltaclient.network.shinyodds.ShinyOddsPacket
import com.dorsalio.deltaclient.network.shinyodds.ShinyOddsState
import com.dorsalio.deltaclient.network.smeargleslash.SlashOpenPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashResultPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashRoundPacket
import com.dorsalio.deltaclient.network.spawninfo.SpawnInfoPacket
import com.dorsalio.deltaclient.network.spawninfo.SpawnInfoState
import com.dorsalio.deltaclient.network.summer.OpenSummerScreenPacket
import com.dorsalio.deltaclient.network.summer.SummerQuestState
import com.dorsalio.deltaclient.network.summer.SummerQuestSyncPacket
import com.dorsalio.deltaclient.network.summer.SummerTierCompletePacket
import com.dorsalio.deltaclient.network.swarm.SwarmMapMarkerPacket
import com.dorsalio.deltaclient.network.tasks.TaskClientState
import com.dorsalio.deltaclient.network.tasks.TaskSyncPacket
import com.dorsalio.deltaclient.network.teampreview.TeamPreviewPacket
import com.dorsalio.deltaclient.network.trainer.OpenTrainerCardPacket
import com.dorsalio.deltaclient.network.underground.OpenExplorerKitEntryPacket
import com.dorsalio.deltaclient.network.underground.OpenExplorerKitPacket
import com.dorsalio.deltaclient.network.underground.OpenExplorerKitTravelPacket
import com.dorsalio.deltaclient.network.usagestats.OpenUsageStatsScreenPacket
import com.dorsalio.deltaclient.network.usagestats.UsageStatsDetailPacket
import com.dorsalio.deltaclient.network.usagestats.UsageStatsPagePacket
import com.dorsalio.deltaclient.network.voltorbflip.VoltorbFlipEventPacket
import com.dorsalio.deltaclient.network.voltorbflip.VoltorbFlipStatePacket
import com.dorsalio.deltaclient.network.welcome.OpenWelcomeScreenPacket
import com.dorsalio.deltaclient.network.wiki.OpenSpeedTiersScreenPacket
import com.dorsalio.deltaclient.network.wiki.OpenWikiScreenPacket
import com.dorsalio.deltaclient.network.wiki.WikiPagePacket
import com.dorsalio.deltaclient.network.wiki.WikiRegistryPacket
import com.dorsalio.deltaclient.network.wiki.WikiSearchIndexPacket
import com.dorsalio.deltaclient.network.wish.WishCinematicPacket
import com.dorsalio.deltaclient.palkia.CyrusCutscene
import com.dorsalio.deltaclient.palkia.DialgaTimeReversal
import com.dorsalio.deltaclient.palkia.PalkiaCutscene
import com.dorsalio.deltaclient.palkia.RogueFinaleCutscene
import com.dorsalio.deltaclient.palkia.SpaceTimeCaptureCutscene
import com.dorsalio.deltaclient.perf.PerfFlags
import com.dorsalio.deltaclient.perf.PlayerLod
import com.dorsalio.deltaclient.perf.Profiling
import com.dorsalio.deltaclient.perf.SwitchTimeline
import com.dorsalio.deltaclient.pokedex.PokedexData
import com.dorsalio.deltaclient.settings.ClientSettings
import com.dorsalio.deltaclient.sound.DeltaMusicPlayer
import com.dorsalio.deltaclient.tutorial.TutorialIntroCinematic
import com.dorsalio.deltaclient.util.ConfigBackup
import com.dorsalio.deltaclient.util.DeltaServerStatus
import com.dorsalio.deltaclient.util.DevConfig
import com.dorsalio.deltaclient.wish.WishCinematic
import com.dorsalio.deltaclient.wish.WishJirachiRenderer
import com.dorsalio.deltaclient.wish.WishLetterboxRenderer
import com.dorsalio.deltaclient.xaeromap.MapPortraitSettings
import com.dorsalio.deltaclient.xaeromap.PastureMapState
import com.dorsalio.deltaclient.xaeromap.SwarmMapMarkers
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.fabricmc.fabric.api.client.networking.v1.ClientLoginConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents
import net.fabricmc.fabric.api.client.screen.v1.Screens
import net.fabricmc.fabric.api.resource.ResourceManagerHelper
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_1109
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_304
import net.minecraft.class_310
import net.minecraft.class_3264
import net.minecraft.class_3300
import net.minecraft.class_3417
import net.minecraft.class_3883
import net.minecraft.class_3887
import net.minecraft.class_408
import net.minecraft.class_437
import net.minecraft.class_5676
import net.minecraft.class_8710
import net.minecraft.class_877

/**
 * Singleton entry point that Fabric calls through onInitializeClient. Its mutable fields are
 * touched only from callbacks registered in that method, so they form one shared state machine for
 * dragging, radar refresh and cry throttling. If a new callback changes any of them, every other
 * callback that reads the same field has to be checked.
 */
object DeltaClient : ClientModInitializer {
    /**
     * Sent as the only argument of HandshakePacket on every JOIN, after all per-session state has
     * been cleared.
     */
    private val version: String

    /** Blocks client-initiated requests to the server while set. */
    var isDisabled: Boolean = false

    /**
     * Counts end ticks while the radar is pinned with field_1755 null and field_1724 present. It
     * is pre-incremented and reset once it reaches 10, so it cycles 1..10 and a radar data request
     * goes out on each tick that brings it to 10.
     */
    private var radarRefreshTimer = 0
    /**
     * True from a left click on the combo widget until the left button is released or the screen
     * is removed. While it is set, the screen's after-render hook moves the widget to follow the
     * cursor.
     */
    private var comboDragging = false
    /**
     * Cursor X minus the widget's X when the drag began. Subtracting it from later cursor
     * positions keeps the grab point under the cursor, so the widget does not jump to put its
     * corner at the mouse.
     */
    private var comboDragOffX = 0
    private var comboDragOffY = 0
    /**
     * Shared by the class_408 hooks and the BattleGUI hooks. Either screen can start a
     * dungeon-panel drag, and both screens' release and remove hooks clear it.
     */
    private var dungeonPanelDragging = false
    /**
     * Offset from the panel's rect origin (panelRectX/panelRectY) to the cursor, captured on the
     * click that starts the drag. The render hook subtracts it from the cursor to get the new
     * panelX/panelY.
     */
    private var dungeonPanelDragOffX = 0
    private var dungeonPanelDragOffY = 0
    /**
     * Same drag protocol as the dungeon panel, applied to RaidHudState's panel position and
     * rectangle.
     */
    private var raidPanelDragging = false
    private var raidPanelDragOffX = 0
    private var raidPanelDragOffY = 0
    /**
     * Same drag protocol as the dungeon panel, applied to NestHudState.
     */
    private var nestPanelDragging = false
    private var nestPanelDragOffX = 0
    private var nestPanelDragOffY = 0
    /**
     * Same drag protocol as the dungeon panel, applied to RelicHudState.
     */
    private var relicPanelDragging = false
    private var relicPanelDragOffX = 0
    private var relicPanelDragOffY = 0
    /**
     * Each key is registered at startup and polled once per end tick. When pressed, the key's
     * command string is passed to method_45730 on method_1562.
     */
    val commandKeys: List<CommandKey>
    /**
     * Each press sends RequestCosmeticScreenPacket unless isDisabled is set. The press is consumed
     * either way.
     */
    private val cosmeticScreenKey: class_304
    /**
     * A press asks the server for radar data with the arguments (true, false). The periodic pinned
     * refresh uses (false, true) instead.
     */
    private val spawnInfoKey: class_304
    /**
     * Opens WikiScreen.createLanding with the current field_1755 as its argument, but only when
     * field_1724 is non-null.
     */
    private val wikiScreenKey: class_304
    /**
     * Wall-clock milliseconds of the last cry that was sent. It starts at 0 and is reset to 0 on
     * JOIN, so the first press of a session always passes the cooldown check.
     */
    private var lastCrySentAt = 0L
    /**
     * Read every end tick, together with radarNextKey, whether or not the radar is pinned. Presses
     * made while the radar is not pinned are therefore consumed and discarded instead of being
     * acted on later.
     */
    private val radarPrevKey: class_304
    private val radarNextKey: class_304
    /**
     * Polled once at the very end of each end tick only to discard its pending press. Nothing in
     * this object acts on the result.
     */
    private val dialogueAdvanceKey: class_304
    /**
     * Index i of this list maps to entry i of the active battle's moves list, or of the pre-battle
     * moves list. The keys are registered only when config.isDelta() is true, but they are polled
     * every tick.
     */
    private val realtimeMoveKeys: List<class_304>
    /**
     * A press calls RealtimeBattleClientState.requestForfeit.
     */
    private val realtimeForfeitKey: class_304
    /**
     * A press calls RealtimeBattleClientState.requestMegaEvolution. This key is checked before the
     * move keys in each tick.
     */
    private val realtimeMegaKey: class_304

    /** Whether this is a dev build; gates the game-menu hotkey. */
    private val isDevEnvironment: Boolean

    /** Opens the game menu; only registered in dev environments. */
    val gameMenuKey: class_304

    /**
     * Runs once at client startup. Everything it registers stays active for the rest of the
     * process. Receivers are registered here, so no packet can reach a handler before this method
     * runs. Fabric calls HUD callbacks in registration order, so the order of the
     * HudRenderCallback registrations below also sets which overlays draw over which at equal
     * depth.
     */
        // Subsystems that register their own hooks are started first, before the armor layer and
        // the rest of the setup.

        // Attach the Bedrock armor layer to matching renderers while their feature list is built.
        net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback
            .EVENT
            .register { _, entityRenderer, registration, _ ->
                if (entityRenderer is net.minecraft.class_877) {
                    val slim = com.dorsalio.deltaclient.cosmetic.PlayerModelType.STEVE

                    // Adds a BedrockArmorLayer to every class_877 renderer while its feature list
                    // is built. The two unchecked generic casts only make the renderer and the
                    // layer match the signature that registration.register expects. Nothing is
                    // checked at runtime.
                    registration.register(
                        com.dorsalio.deltaclient.bedrock.BedrockArmorLayer(
                            entityRenderer as net.minecraft.class_3883<net.minecraft.class_742, net.minecraft.class_591<net.minecraft.class_742>>,
                            slim,
                        ) as net.minecraft.class_3887<net.minecraft.class_742, net.minecraft.class_591<net.minecraft.class_742>>,
                    )
                }
            }

        // Battle-related client state starts before any of the battle packet receivers below
        // exist.











        // The letterbox bars and cinematic overlays of this callback moved into DeltaClient; the
        // dialogue box on top of them waits here for renderDialogueBox.



        // A lookup request passes its message and returnTo on to WikiClientHooks.openLookup. Speed
        // tiers take only returnTo.
        ClientPlayNetworking.registerGlobalReceiver(com.dorsalio.deltaclient.network.wiki.OpenWikiScreenPacket.ID) { payload, _ ->
            com.dorsalio.deltaclient.gui.wiki.WikiClientHooks.openLookup(payload.message, payload.returnTo)
        }
        ClientPlayNetworking.registerGlobalReceiver(com.dorsalio.deltaclient.network.wiki.OpenSpeedTiersScreenPacket.ID) { payload, _ ->
            com.dorsalio.deltaclient.gui.wiki.WikiClientHooks.openSpeedTiers(payload.returnTo)
        }

        // A wiki page payload goes to the same openLookup as a lookup request, but with its html
        // and open set to true.
        ClientPlayNetworking.registerGlobalReceiver(com.dorsalio.deltaclient.network.wiki.WikiPagePacket.ID) { payload, _ ->
            com.dorsalio.deltaclient.gui.wiki.WikiClientHooks.openLookup(payload.html, open = true)
        }

        // The registry mirror is replaced from the payload's entry list. The search index is
        // opened through WikiSearchState.
        ClientPlayNetworking.registerGlobalReceiver(com.dorsalio.deltaclient.network.wiki.WikiRegistryPacket.ID) { payload, _ ->
            com.dorsalio.deltaclient.gui.wiki.WikiRegistryMirror.install(payload.entries)
        }
        ClientPlayNetworking.registerGlobalReceiver(com.dorsalio.deltaclient.network.wiki.WikiSearchIndexPacket.ID) { payload, _ ->
            com.dorsalio.deltaclient.gui.wiki.WikiSearchState.openIndex(payload.entries)
        }

        // Dialogue packets are registered through TestMenuNet.receiver rather than
        // ClientPlayNetworking directly.
        com.dorsalio.deltaclient.gui.adventure.testmenu.TestMenuNet.receiver(com.dorsalio.deltaclient.network.dialogue.DialogueStatePacket.ID) { payload, _ ->
            com.dorsalio.deltaclient.gui.dialoguehud.DialogueHudState.onPayload(payload)
        }
        com.dorsalio.deltaclient.gui.adventure.testmenu.TestMenuNet.receiver(com.dorsalio.deltaclient.network.dialogue.DialogueNpcPortraitPacket.ID) { payload, _ ->
            com.dorsalio.deltaclient.gui.dialoguehud.DialogueHudState.onNpcPortrait(payload)
        }
        com.dorsalio.deltaclient.gui.adventure.testmenu.TestMenuNet.receiver(com.dorsalio.deltaclient.network.dialogue.DialogueChoicesPacket.ID) { payload, _ ->
            com.dorsalio.deltaclient.gui.dialoguehud.DialogueHudState.onChoices(payload)
        }
        // Opening the picker only records a pending request and the payload's focusChoiceId on
        // DialogueChoiceScreen. No screen is opened in this receiver.
        com.dorsalio.deltaclient.gui.adventure.testmenu.TestMenuNet.receiver(com.dorsalio.deltaclient.network.dialogue.DialogueOpenPickerPacket.ID) { payload, _ ->
            com.dorsalio.deltaclient.gui.dialoguehud.DialogueChoiceScreen.pendingOpen = true
            com.dorsalio.deltaclient.gui.dialoguehud.DialogueChoiceScreen.pendingFocusChoiceId = payload.focusChoiceId()
        }
        // A CLOSE action sets pendingDismiss. Any other action stores the choice id in
        // pendingFocus.
        com.dorsalio.deltaclient.gui.adventure.testmenu.TestMenuNet.receiver(com.dorsalio.deltaclient.network.dialogue.DialogueFocusPickerPacket.ID) { payload, _ ->
            if (payload.action() == com.dorsalio.deltaclient.network.dialogue.DialogueFocusPickerPacket.Action.CLOSE) {
                com.dorsalio.deltaclient.gui.dialoguehud.DialogueChoiceScreen.pendingDismiss = true
            } else {
                com.dorsalio.deltaclient.gui.dialoguehud.DialogueChoiceScreen.pendingFocus = payload.choiceId()
            }
        }


        // Voltorb Flip and Smeargle slash packets are passed whole to their client hooks.
        ClientPlayNetworking.registerGlobalReceiver(VoltorbFlipStatePacket.ID) { payload, _ ->
            com.dorsalio.deltaclient.gui.voltorbflip.VoltorbFlipClientHooks.onState(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(VoltorbFlipEventPacket.ID) { payload, _ ->
            com.dorsalio.deltaclient.gui.voltorbflip.VoltorbFlipClientHooks.onEvent(payload)
        }

        ClientPlayNetworking.registerGlobalReceiver(SlashOpenPacket.ID) { payload, _ ->
            com.dorsalio.deltaclient.gui.smeargleslash.SmeargleSlashClientHooks.onOpen(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(SlashRoundPacket.ID) { payload, _ ->
            com.dorsalio.deltaclient.gui.smeargleslash.SmeargleSlashClientHooks.onRound(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(SlashResultPacket.ID) { payload, _ ->
            com.dorsalio.deltaclient.gui.smeargleslash.SmeargleSlashClientHooks.onResult(payload)
        }


        // Currency manifest and balance updates feed CurrencyClientState directly.
        ClientPlayNetworking.registerGlobalReceiver(com.dorsalio.deltaclient.network.currency.CurrencyManifestPacket.ID) { payload, _ ->
            com.dorsalio.deltaclient.currency.CurrencyClientState.receiveManifest(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(com.dorsalio.deltaclient.network.currency.CurrencyBalanceUpdatePacket.ID) { payload, _ ->
            com.dorsalio.deltaclient.currency.CurrencyClientState.receiveUpdate(payload)
        }

        // These packets expose a raw id, so they are wrapped in a payload type here.
        ClientPlayNetworking.registerGlobalReceiver(class_8710.class_9154<DeltaBattleActorInformationPacket>(DeltaBattleActorInformationPacket.ID)) { payload, ctx ->
            ctx.client().execute { com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI.onActorInformation(payload) }
        }
        // The same raw-id wrapping is used for the actor team and battle information packets. Each
        // result reaches BattleGUI through the executor.
        ClientPlayNetworking.registerGlobalReceiver(class_8710.class_9154<DeltaBattleActorTeamPacket>(DeltaBattleActorTeamPacket.ID)) { payload, ctx ->
            ctx.client().execute { com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI.onActorTeam(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(class_8710.class_9154<DeltaBattleInformationPacket>(DeltaBattleInformationPacket.ID)) { payload, ctx ->
            ctx.client().execute { com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI.onBattleInformation(payload) }
        }
        // Every realtime battle packet is handled on the client thread. The same state objects are
        // ticked and cleared by the end-tick handler.
        ClientPlayNetworking.registerGlobalReceiver(com.dorsalio.deltaclient.network.battle.realtime.RealtimeBattleStatePacket.ID) { payload, ctx ->
            ctx.client().execute { RealtimeBattleClientState.onBattleState(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(com.dorsalio.deltaclient.network.battle.realtime.RealtimeMoveAnnouncementPacket.ID) { payload, ctx ->
            ctx.client().execute { RealtimeMoveAnnouncementRenderer.onServerAnnouncement(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(com.dorsalio.deltaclient.network.battle.realtime.RealtimeBattleEventPacket.ID) { payload, ctx ->
            ctx.client().execute { RealtimeBattleClientState.onBattleEvent(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(com.dorsalio.deltaclient.network.battle.realtime.RealtimePreBattleStatePacket.ID) { payload, ctx ->
            ctx.client().execute { RealtimePreBattleClientState.onPreBattleState(payload) }
        }
        // One timer packet updates both the turn timer HUD and the realtime timer HUD.
        ClientPlayNetworking.registerGlobalReceiver(com.dorsalio.deltaclient.network.battletimer.BattleTimerHudPacket.ID) { payload, _ ->
            com.dorsalio.deltaclient.gui.battle.BattleTurnTimerHud.onPacket(payload)
            com.dorsalio.deltaclient.gui.battle.RealtimeBattleTimerHud.onPacket(payload)
        }
        // A clear-choice packet only resets the health bar overlay's turn state.
        ClientPlayNetworking.registerGlobalReceiver(com.dorsalio.deltaclient.network.battletimer.BattleClearChoicePacket.ID) { _, _ ->
            com.dorsalio.deltaclient.gui.battle.BattleHealthBarsOverlay.resetTurn()
        }



            RealtimeBattleClientState.clear()
            RealtimePreBattleClientState.clear()
            RealtimeActionSequence.reset()
            WikiSearchState.clear()
            WikiNavigationState.clear()



        // Cyrus cutscene start and cancel both run on the client thread.
        ClientPlayNetworking.registerGlobalReceiver(CyrusCutscenePacket.ID) { payload, ctx ->
            ctx.client().execute {
                com.dorsalio.deltaclient.palkia.CyrusCutscene.onStart(payload)
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(CyrusCutsceneCancelPacket.ID) { _, ctx ->
            ctx.client().execute { com.dorsalio.deltaclient.palkia.CyrusCutscene.cancel() }
        }
        // Cutscene start and finish are forwarded to TtsBridge with the cutscene's argument.
        com.dorsalio.deltaclient.palkia.CyrusCutscene.setOnCutsceneStarted { p -> com.dorsalio.deltaclient.util.TtsBridge.onCutsceneStarted(p) }
        com.dorsalio.deltaclient.palkia.CyrusCutscene.setOnCutsceneFinished { p ->
            com.dorsalio.deltaclient.util.TtsBridge.onCutsceneFinished(p)
        }

        // Palkia, Darkrai and Spear Pillar cutscenes each start from their own packet on the
        // client thread. The two Spear Pillar versions go to separate cutscene objects.
        ClientPlayNetworking.registerGlobalReceiver(PalkiaCutscenePacket.ID) { payload, ctx ->
            ctx.client().execute { com.dorsalio.deltaclient.palkia.PalkiaCutscene.onStart(payload) }
        }

        ClientPlayNetworking.registerGlobalReceiver(PalkiaCutsceneCancelPacket.ID) { _, ctx ->
            ctx.client().execute { com.dorsalio.deltaclient.palkia.PalkiaCutscene.cancel() }
        }

        // Dialga time reversal and the guardian flyaway also take packets directly.
        ClientPlayNetworking.registerGlobalReceiver(DialgaTimeReversalPacket.ID) { payload, ctx ->
            ctx.client().execute { com.dorsalio.deltaclient.palkia.DialgaTimeReversal.onPacket(payload) }
        }

        // The capture cutscene has three server signals: start, cancel without playing out TTS,
        // and go.
        ClientPlayNetworking.registerGlobalReceiver(SpaceTimeCaptureCutscenePacket.ID) { payload, ctx ->
            ctx.client().execute { SpaceTimeCaptureCutscene.onStart(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(SpaceTimeCaptureCutsceneCancelPacket.ID) { _, ctx ->
            ctx.client().execute { SpaceTimeCaptureCutscene.cancel(playOutTts = false) }
        }
        ClientPlayNetworking.registerGlobalReceiver(SpaceTimeCaptureCutsceneGoPacket.ID) { _, ctx ->
            ctx.client().execute { SpaceTimeCaptureCutscene.onGo() }
        }

        // The capture cutscene reports its id once started. This callback checks only canSend.
        SpaceTimeCaptureCutscene.setOnCutsceneStarted { id ->
            if (!ClientPlayNetworking.canSend(com.dorsalio.deltaclient.network.palkia.SpaceTimeCaptureCutsceneStartedPacket.ID)) return@setOnCutsceneStarted
            ClientPlayNetworking.send(com.dorsalio.deltaclient.network.palkia.SpaceTimeCaptureCutsceneStartedPacket(id))
        }

        // Reset per-session client state on disconnect.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ ->
            // The DISCONNECT callback's client argument is unused, so the hooks that need a client
            // get it from class_310.method_1551.
            RealtimeActionSequence.reset()
            WikiSearchState.clear()
            WikiNavigationState.clear()
        }


            // With field_1724 present, every HUD, popup, cinematic and effect state advances once
            // per tick. The else branch clears the same states, which keeps stale overlays from
            // surviving into the next world.
            if (mc.field_1724 != null) {
            } else {
                // No player: drop any leftover in-world state.
            }


            // Drain pending presses of the dialogue key.
            dialogueAdvanceKey.method_1436()
        }
        // A synchronous reload listener is added for the class_3264.field_14188 resource type.
        ResourceManagerHelper.get(class_3264.field_14188)
            .registerReloadListener(object : SimpleSynchronousResourceReloadListener {
                // Fabric needs a unique id for the listener, here "delta:drop_icons".
                override fun getFabricId(): class_2960 = class_2960.method_60655("delta", "drop_icons")
                override fun method_14491(manager: class_3300) {
                    // Every resource reload loads all trainer models eagerly, before the reload
                    // finishes, instead of on first use.
                    com.dorsalio.deltaclient.bedrock.BedrockTrainerModels.eagerLoadAll()
                }
            })
    }

}

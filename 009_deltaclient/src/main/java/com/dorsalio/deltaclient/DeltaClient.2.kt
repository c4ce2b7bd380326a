/*
 * Wires the client side of the mod at startup. onInitializeClient initializes subsystems,
 * registers key bindings, HUD and world render hooks, screen mouse hooks, network payload
 * receivers, connection and tick handlers, and a resource reload listener. Server payloads flow
 * into shared singleton state objects; the HUD and world hooks read those objects every frame and
 * the end-of-tick handler advances them. Join and disconnect clear that per-session state, and
 * join ends by sending the handshake. The private drag fields here are shared between the render,
 * click, release and screen-removal hooks, and key presses are polled once per tick and turned
 * into packets, screen changes or state calls.
 */
package com.dorsalio.deltaclient

import com.dorsalio.deltaclient.academy.pokebag.AcademyBagClient
import com.dorsalio.deltaclient.battle.TeraVisualState
import com.dorsalio.deltaclient.battle.realtime.RealtimeActionSequence
import com.dorsalio.deltaclient.battle.realtime.RealtimeBattleClientState
import com.dorsalio.deltaclient.battle.realtime.RealtimeMoveAnnouncementRenderer
import com.dorsalio.deltaclient.battle.realtime.RealtimeMoveSummaryClientState
import com.dorsalio.deltaclient.battle.realtime.RealtimePreBattleClientState
import com.dorsalio.deltaclient.bedrock.AetherArmorTintTextures
import com.dorsalio.deltaclient.bedrock.ArrowBedrockModelRepository
import com.dorsalio.deltaclient.bossfights.BossFightObbClient
import com.dorsalio.deltaclient.celestials.BloodMoonShaderRenderer
import com.dorsalio.deltaclient.celestials.CelestialClientState
import com.dorsalio.deltaclient.distortion.DistortionDomeClientState
import com.dorsalio.deltaclient.distortion.DistortionDomeRenderer
import com.dorsalio.deltaclient.distortion.DistortionTransitionEffect
import com.dorsalio.deltaclient.effects.RadiantEffects
import com.dorsalio.deltaclient.fishing.FishingClientState
import com.dorsalio.deltaclient.gui.adventure.AdventureClientHooks
import com.dorsalio.deltaclient.gui.adventure.AdventureHudRenderer
import com.dorsalio.deltaclient.gui.battle.realtime.RealtimeBattleHudRenderer
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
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
import com.dorsalio.deltaclient.gui.entralinkfactions.EntralinkFactionClientHooks
import com.dorsalio.deltaclient.gui.entralinkfactions.EntralinkWorldDisplayRenderer
import com.dorsalio.deltaclient.gui.entralinkfactions.FusionLabHudRenderer
import com.dorsalio.deltaclient.gui.entralinkfactions.FusionLabHudState
import com.dorsalio.deltaclient.gui.fishing.FishingHudRenderer
import com.dorsalio.deltaclient.gui.gts.GtsClientHooks
import com.dorsalio.deltaclient.gui.gyms.GymQueueBannerRenderer
import com.dorsalio.deltaclient.gui.gyms.GymQueueBannerState
import com.dorsalio.deltaclient.gui.halloween.HalloweenTierPopupRenderer
import com.dorsalio.deltaclient.gui.hordeterrain.HordeTerrainRenderer
import com.dorsalio.deltaclient.gui.hordeterrain.HordeTerrainState
import com.dorsalio.deltaclient.gui.interact.TransformClientHooks
import com.dorsalio.deltaclient.gui.nesthud.NestHudRenderer
import com.dorsalio.deltaclient.gui.nesthud.NestHudState
import com.dorsalio.deltaclient.gui.nuzlocke.FaintedArchiveClient
import com.dorsalio.deltaclient.gui.nuzlocke.NuzlockeBiomeCatchClient
import com.dorsalio.deltaclient.gui.nuzlocke.NuzlockeGymMapClient
import com.dorsalio.deltaclient.gui.pokegames.PokeGamesClientHooks
import com.dorsalio.deltaclient.gui.pokeradar.ComboWidget
import com.dorsalio.deltaclient.gui.pokeradar.PokeRadarScreen
import com.dorsalio.deltaclient.gui.pokeradar.PokeRadarState
import com.dorsalio.deltaclient.gui.raidhud.RaidHudRenderer
import com.dorsalio.deltaclient.gui.raidhud.RaidHudState
import com.dorsalio.deltaclient.gui.relichud.RelicHudRenderer
import com.dorsalio.deltaclient.gui.relichud.RelicHudState
import com.dorsalio.deltaclient.gui.relichud.RelicSplashRenderer
import com.dorsalio.deltaclient.gui.stereo.StereoState
import com.dorsalio.deltaclient.gui.summer.SummerTierPopupRenderer
import com.dorsalio.deltaclient.gui.tournament.TournamentClientHooks
import com.dorsalio.deltaclient.gui.tutorial.TutorialClientHooks
import com.dorsalio.deltaclient.gui.ultraspace.WickeMenuClientHooks
import com.dorsalio.deltaclient.gui.wiki.WikiImageSync
import com.dorsalio.deltaclient.gui.wiki.WikiNavigationState
import com.dorsalio.deltaclient.gui.wiki.WikiSearchState
import com.dorsalio.deltaclient.input.CommandKey
import com.dorsalio.deltaclient.lakeguardian.LakeGuardianCinematic
import com.dorsalio.deltaclient.lakeguardian.LakeGuardianRenderer
import com.dorsalio.deltaclient.lakeguardian.SpaceTimeGuardianFlyaway
import com.dorsalio.deltaclient.network.PromptURLPacket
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
import com.dorsalio.deltaclient.network.cosmetic.ClientboundEquippedCosmeticsUpdatePacket
import com.dorsalio.deltaclient.network.cosmetic.CloakUpdatePacket
import com.dorsalio.deltaclient.network.cosmetic.CosmeticManifestPacket
import com.dorsalio.deltaclient.network.cosmetic.CosmeticManifestV2Packet
import com.dorsalio.deltaclient.network.cosmetic.OpenCosmeticScreenPacket
import com.dorsalio.deltaclient.network.cosmetic.RequestCosmeticScreenPacket
import com.dorsalio.deltaclient.network.cosmetic.UpdateDisabledCosmeticsPacket
import com.dorsalio.deltaclient.network.currency.CurrencyBalanceUpdatePacket
import com.dorsalio.deltaclient.network.currency.CurrencyManifestPacket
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
import com.dorsalio.deltaclient.network.entralinkfactions.FusionLabHudPacket
import com.dorsalio.deltaclient.network.entralinkfactions.FusionLabHudV2Packet
import com.dorsalio.deltaclient.network.entralinkfactions.FusionLabTargetsPacket
import com.dorsalio.deltaclient.network.fishing.FishingStartPacket
import com.dorsalio.deltaclient.network.fishing.FishingStopPacket
import com.dorsalio.deltaclient.network.gyms.GymQueueJoinedPacket
import com.dorsalio.deltaclient.network.gyms.OpenGymBanlistScreenPacket
import com.dorsalio.deltaclient.network.halloween.HalloweenQuestState
import com.dorsalio.deltaclient.network.halloween.HalloweenQuestSyncPacket
import com.dorsalio.deltaclient.network.halloween.HalloweenTierCompletePacket
import com.dorsalio.deltaclient.network.halloween.OpenHalloweenScreenPacket
import com.dorsalio.deltaclient.network.handshake.HandshakePacket
import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import com.dorsalio.deltaclient.network.hordeterrain.HordeTerrainPacket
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
import com.dorsalio.deltaclient.network.pokedex.EggGroupDataPacket
import com.dorsalio.deltaclient.network.pokedex.EvolutionDataPacket
import com.dorsalio.deltaclient.network.pokedex.ImplementedDataPacket
import com.dorsalio.deltaclient.network.pokedex.LocationDataPacket
import com.dorsalio.deltaclient.network.pokedex.ResearchTaskSyncPacket
import com.dorsalio.deltaclient.network.pokedex.TutorLearnsetDataPacket
import com.dorsalio.deltaclient.network.radar.OpenPokeRadarScreenPacket
import com.dorsalio.deltaclient.network.radar.RequestRadarDataPacket
import com.dorsalio.deltaclient.network.raid.RaidEventPacket
import com.dorsalio.deltaclient.network.raid.RaidHudStatePacket
import com.dorsalio.deltaclient.network.raid.RaidShieldStatePacket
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
import com.dorsalio.deltaclient.network.skinoverlay.SkinOverlaySyncPacket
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
import com.dorsalio.deltaclient.network.usagestats.OpenUsageStatsScreenPacket
import com.dorsalio.deltaclient.network.usagestats.UsageStatsDetailPacket
import com.dorsalio.deltaclient.network.usagestats.UsageStatsPagePacket
import com.dorsalio.deltaclient.network.voltorbflip.VoltorbFlipEventPacket
import com.dorsalio.deltaclient.network.voltorbflip.VoltorbFlipStatePacket
import com.dorsalio.deltaclient.network.wiki.OpenWikiScreenPacket
import com.dorsalio.deltaclient.network.wiki.WikiPagePacket
import com.dorsalio.deltaclient.network.wiki.WikiRegistryPacket
import com.dorsalio.deltaclient.network.wiki.WikiSearchIndexPacket
import com.dorsalio.deltaclient.network.wish.WishCinematicPacket
import com.dorsalio.deltaclient.palkia.CyrusCutscene
import com.dorsalio.deltaclient.palkia.DialgaTimeReversal
import com.dorsalio.deltaclient.palkia.PalkiaCutscene
import com.dorsalio.deltaclient.palkia.SpaceTimeCaptureCutscene
import com.dorsalio.deltaclient.perf.SwitchTimeline
import com.dorsalio.deltaclient.pokedex.PokedexData
import com.dorsalio.deltaclient.settings.ClientSettings
import com.dorsalio.deltaclient.skinoverlay.SkinOverlayClient
import com.dorsalio.deltaclient.sound.DeltaMusicPlayer
import com.dorsalio.deltaclient.tutorial.TutorialIntroCinematic
import com.dorsalio.deltaclient.ultraportal.UltraPortalClient
import com.dorsalio.deltaclient.util.ConfigBackup
import com.dorsalio.deltaclient.util.DevConfig
import com.dorsalio.deltaclient.vr.VrBattleUi
import com.dorsalio.deltaclient.vr.VrCaptureController
import com.dorsalio.deltaclient.vr.VrFishingController
import com.dorsalio.deltaclient.vr.VrPartyController
import com.dorsalio.deltaclient.vr.VrPcController
import com.dorsalio.deltaclient.vr.VrSettingsUi
import com.dorsalio.deltaclient.vr.VrShoulderPokemonRenderer
import com.dorsalio.deltaclient.vr.VrWildBattleController
import com.dorsalio.deltaclient.wish.WishCinematic
import com.dorsalio.deltaclient.wish.WishJirachiRenderer
import com.dorsalio.deltaclient.wish.WishLetterboxRenderer
import com.dorsalio.deltaclient.xaeromap.MapPortraitSettings
import com.dorsalio.deltaclient.xaeromap.PastureMapState
import com.dorsalio.deltaclient.xaeromap.PokemonPortraitCache
import com.dorsalio.deltaclient.xaeromap.SwarmMapMarkers
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents
import net.fabricmc.fabric.api.client.screen.v1.Screens
import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener
import net.fabricmc.fabric.api.resource.ResourceManagerHelper
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_1109
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_304
import net.minecraft.class_310
import net.minecraft.class_3264
import net.minecraft.class_3300
import net.minecraft.class_3302
import net.minecraft.class_3417
import net.minecraft.class_3695
import net.minecraft.class_408
import net.minecraft.class_437
import net.minecraft.class_5676
import net.minecraft.class_8710
import org.lwjgl.glfw.GLFW

/**
 * Holds only key binding instances and mutable drag, cooldown and timer state. The callbacks
 * registered in onInitializeClient are the only code shown reading or writing these fields, so
 * every rule about them is kept by those callbacks.
 */
object DeltaClient : ClientModInitializer {
    /**
     * Passed as the only argument of HandshakePacket, which the JOIN handler sends after all
     * per-session state has been reset.
     */
    private val version = ""
    /**
     * Every outgoing request and cutscene notification checks this flag first; while it is true
     * those sends are skipped, but key presses are still read each tick.
     */
    private var isDisabled = false
    /**
     * Counts ticks while the pinned radar is active with no screen open. It climbs 1 to 10, a
     * refresh is requested when it hits a multiple of 10, and it then resets to 0. It keeps its
     * value while the radar is unpinned, so the first refresh after re-pinning can come sooner
     * than ten ticks.
     */
    private var radarRefreshTimer = 0

    /**
     * True from a left click on the combo widget in a class_408 screen until the next left release
     * or the screen's removal. While it is true, each afterRender frame moves the widget with the
     * cursor.
     */
    private var comboDragging = false

    /**
     * Cursor offset from the widget's left edge at the moment of the click. It is subtracted from
     * every later mouse X, so the widget keeps its grip point instead of snapping its corner to
     * the cursor. Example: widget at 100 and click at 112 give 12, so a mouse at 150 puts the
     * widget at 138.
     */
    private var comboDragOffX = 0

    /**
     * Vertical counterpart of comboDragOffX, subtracted from mouse Y to place
     * PokeRadarState.comboWidgetY.
     */
    private var comboDragOffY = 0
    /**
     * The dungeon, raid, nest and relic panels each keep a dragging flag and an offset pair. The
     * class_408 screen hooks and the BattleGUI hooks share all four sets, and both the release and
     * the removal hooks of either screen clear all four flags.
     */
    private var dungeonPanelDragging = false
    private var dungeonPanelDragOffX = 0
    private var dungeonPanelDragOffY = 0

    /**
     * Same pattern as the dungeon panel fields, applied to RaidHudState.panelX and panelY.
     */
    private var raidPanelDragging = false
    private var raidPanelDragOffX = 0
    private var raidPanelDragOffY = 0

    /**
     * Same pattern as the dungeon panel fields, applied to NestHudState.panelX and panelY.
     */
    private var nestPanelDragging = false
    private var nestPanelDragOffX = 0
    private var nestPanelDragOffY = 0
    /**
     * Same pattern as the dungeon panel fields, applied to RelicHudState.panelX and panelY.
     */
    private var relicPanelDragging = false
    private var relicPanelDragOffX = 0
    private var relicPanelDragOffY = 0
    /**
     * Each entry is registered as a key binding. In the tick handler, the first entry pressed
     * sends its command string through method_1562().method_45730, and only while field_1724 and
     * method_1562() are both non-null.
     */
    private val commandKeys = emptyList<CommandKey>()
    /**
     * Defaults to Caps Lock. A press only asks the server for the screen with
     * RequestCosmeticScreenPacket; the cosmetic screen itself opens when an
     * OpenCosmeticScreenPacket comes back.
     */
    private val cosmeticScreenKey = class_304(
        "key.deltaclient.cosmetic_screen",
        GLFW.GLFW_KEY_CAPS_LOCK,
        "category.deltaclient"
    )
    /**
     * Defaults to Z. It sends RequestRadarDataPacket(true, false), a flag pair distinct from the
     * (false, true) request the pinned radar sends every ten ticks.
     */
    private val spawnInfoKey = class_304("key.deltaclient.spawn_info", GLFW.GLFW_KEY_Z, "category.deltaclient")
    /**
     * Defaults to Y. It opens WikiMainScreen on the client at once, with no server round trip,
     * unlike the OpenWikiScreenPacket path.
     */
    private val wikiScreenKey = class_304("key.deltaclient.wiki_screen", GLFW.GLFW_KEY_Y, "category.deltaclient")
    // Plays the cry of the player's disguise; limited by a 5-second client-side cooldown.
    private val pokeCryKey = class_304("key.deltaclient.poke_cry", GLFW.GLFW_KEY_G, "category.deltaclient")
    /**
     * Written only when a cry is actually sent, so presses rejected by the cooldown never extend
     * the wait. The JOIN handler sets it back to 0.
     */
    private var lastCrySentAt = 0L // epoch ms of last cry send (client-side rate limit)
    // Pinned radar controls: previous / next page, or view with Shift held.
    private val radarPrevKey = class_304("key.deltaclient.radar_prev", GLFW.GLFW_KEY_LEFT_BRACKET, "category.deltaclient")
    private val radarNextKey = class_304("key.deltaclient.radar_next", GLFW.GLFW_KEY_RIGHT_BRACKET, "category.deltaclient")
    /**
     * Defaults to right Shift. It calls DialogueHudState.onAdvancePressed only while the dialogue
     * is active, no screen is open and field_1724 is set.
     */
    private val dialogueAdvanceKey = class_304("key.deltaclient.dialogue_advance", GLFW.GLFW_KEY_RIGHT_SHIFT, "category.deltaclient")
    /**
     * List position is the move position: key index 0 to 3 picks moves[index] from the realtime
     * battle state, or from the pre-battle state when no realtime battle is running. Registered
     * only when config.isDelta is true.
     */
    private val realtimeMoveKeys = listOf(
        class_304("key.deltaclient.realtime_move_1", GLFW.GLFW_KEY_J, "category.deltaclient"),
        class_304("key.deltaclient.realtime_move_2", GLFW.GLFW_KEY_I, "category.deltaclient"),
        class_304("key.deltaclient.realtime_move_3", GLFW.GLFW_KEY_K, "category.deltaclient"),
        class_304("key.deltaclient.realtime_move_4", GLFW.GLFW_KEY_L, "category.deltaclient")
    )
    /**
     * Calls RealtimeBattleClientState.requestForfeit when pressed. Like the mega key below, it is
     * registered only when config.isDelta is true.
     */
    private val realtimeForfeitKey = class_304("key.deltaclient.realtime_forfeit", GLFW.GLFW_KEY_H, "category.deltaclient")
    /**
     * Checked in the end tick before the move keys, so a mega request and a move request pressed
     * in the same tick are issued in that order.
     */
    private val realtimeMegaKey = class_304("key.deltaclient.realtime_mega", GLFW.GLFW_KEY_N, "category.deltaclient")
    /**
     * Gates both the registration of gameMenuKey and its handling in the tick handler; while it is
     * false the key is neither registered nor acted on.
     */
    private val isDevEnvironment = false
    /**
     * Opens GameMenuScreen with the current field_1755 as its argument, only while
     * isDevEnvironment is true and field_1724 is set.
     */
    private val gameMenuKey = class_304("key.deltaclient.game_menu", GLFW.GLFW_KEY_K, "category.deltaclient")

    /**
     * Runs when this mod is initialized on the client environment.
     */
    override fun onInitializeClient() {
        // Subsystem initializers run before any key binding, render hook or receiver is
        // registered. The Academy bag client and the background version check are mutually
        // exclusive: config.isAcademy picks exactly one of them.
        SwitchTimeline.init()
        UltraPortalClient.initialize()
        VrSettingsUi.initialize()
        VrPartyController.initialize()
        VrCaptureController.initialize()
        VrFishingController.initialize()
        VrShoulderPokemonRenderer.initialize()
        VrPcController.initialize()
        VrWildBattleController.initialize()
        VrBattleUi.initialize()
        BloodMoonShaderRenderer.initialize()
        TeraVisualState.init()
        TransformClientHooks.init()
        if (config.isAcademy) AcademyBagClient.init()
        if (!config.isAcademy) VersionCheck.startInBackground()
        BossFightObbClient.init()
        // Its per-tick counterpart, DevConfig.harnessTick, is called from the end-of-tick handler
        // on every tick.
        DevConfig.wireHarness()

        // All key bindings are registered here during initialization. The realtime move, forfeit
        // and mega keys are added only when config.isDelta is true, and the game menu key only
        // when isDevEnvironment is true.
        for (key in commandKeys) {
            KeyBindingHelper.registerKeyBinding(key)
        }
        KeyBindingHelper.registerKeyBinding(cosmeticScreenKey)
        KeyBindingHelper.registerKeyBinding(spawnInfoKey)
        KeyBindingHelper.registerKeyBinding(wikiScreenKey)
        KeyBindingHelper.registerKeyBinding(pokeCryKey)
        KeyBindingHelper.registerKeyBinding(radarPrevKey)
        KeyBindingHelper.registerKeyBinding(radarNextKey)
        KeyBindingHelper.registerKeyBinding(dialogueAdvanceKey)
        if (config.isDelta) {
            for (key in realtimeMoveKeys) {
                KeyBindingHelper.registerKeyBinding(key)
            }
            KeyBindingHelper.registerKeyBinding(realtimeForfeitKey)
            KeyBindingHelper.registerKeyBinding(realtimeMegaKey)
        }
        if (isDevEnvironment) KeyBindingHelper.registerKeyBinding(gameMenuKey)

        // Pokemon portraits for Xaero's minimap / Better PvP.
        if (FabricLoader.getInstance().isModLoaded("xaerominimap") ||
            FabricLoader.getInstance().isModLoaded("xaerobetterpvp")) {
            // Process queued portrait jobs on the render thread
            HudRenderCallback.EVENT.register { _, _ ->
                PokemonPortraitCache.processJobs()
            }
        }

        // Distortion transition overlay
        HudRenderCallback.EVENT.register { guiGraphics, deltaTracker ->
            val mc = class_310.method_1551()
            // Drawn whenever field_1724 is set and field_1690.field_1842 is off, even with a
            // screen open. No pose-stack push is made, so it draws at the base Z, under the raised
            // layers registered below.
            if (mc.field_1724 == null || mc.field_1690.field_1842) return@register
            val effect = DistortionTransitionEffect
            effect.renderOverlay(guiGraphics, deltaTracker)
        }
        HudRenderCallback.EVENT.register { guiGraphics, deltaTracker ->
            val mc = class_310.method_1551()
            // Skipped whenever any screen is open. While a class_408 screen is open, the
            // afterRender hook registered further down calls drawPinnedRadar itself, so the radar
            // stays visible and can be dragged there.
            if (mc.field_1755 != null || mc.field_1724 == null || mc.field_1690.field_1842) return@register
            drawPinnedRadar(guiGraphics, deltaTracker.method_60637(false))
        }
        // Raise the fishing HUD's Z so it draws above other overlays.
        HudRenderCallback.EVENT.register { guiGraphics, deltaTracker ->
            val mc = class_310.method_1551()
            if (mc.field_1755 != null || mc.field_1724 == null || mc.field_1690.field_1842) return@register
            // The push, the Z translate of 3200 and the pop in finally keep the pose stack
            // balanced for every later HUD callback. runCatching drops any exception from
            // FishingHudRenderer instead of letting it reach the other callbacks.
            guiGraphics.method_51448().method_22903()
            guiGraphics.method_51448().method_22904(0.0, 0.0, 3200.0)
            try {
                runCatching {
                    FishingHudRenderer.render(guiGraphics, deltaTracker.method_60637(false))
                }
            } finally {
                guiGraphics.method_51448().method_22909()
            }
        }
        // Realtime Pokemon battle HUD, drawn at the same raised Z as fishing.
        HudRenderCallback.EVENT.register { guiGraphics, _ ->
            guiGraphics.method_51448().method_22903()
            // Unlike its neighbours, this callback checks neither field_1724, nor the open screen,
            // nor field_1842, so RealtimeBattleHudRenderer.render is called on every HUD pass at Z
            // 3200.
            guiGraphics.method_51448().method_22904(0.0, 0.0, 3200.0)
            try {
                runCatching { RealtimeBattleHudRenderer.render(guiGraphics) }
            } finally {
                guiGraphics.method_51448().method_22909()
            }
        }
        // Dungeon / raid / fusion lab / nest / relic / adventure / gym queue / horde terrain HUDs;
        // also shown while chat or the battle screen is open.
        HudRenderCallback.EVENT.register { guiGraphics, deltaTracker ->
            val mc = class_310.method_1551()
            if (mc.field_1724 == null || mc.field_1690.field_1842) return@register
            val screen = mc.field_1755
            // Unlike the radar and fishing hooks, these panels also draw when the open screen is a
            // class_408 or a BattleGUI. That is what lets the drag hooks on those two screens move
            // them while they are visible; any other screen hides them.
            if (screen != null && screen !is class_408 && screen !is BattleGUI) return@register

            guiGraphics.method_51448().method_22903()
            // Z 250 puts this whole group below the 400-level splashes and popups, the 450-level
            // letterbox and the 3200-level overlays.
            guiGraphics.method_51448().method_22904(0.0, 0.0, 250.0)
            try {
                // Each renderer has its own runCatching, so a throwing renderer skips only itself.
                // The list order is also the draw order inside this layer: later entries, such as
                // the boss bar and the interact hint, are drawn after the earlier panels.
                val deltaTicks = deltaTracker.method_60637(false)
                runCatching { DungeonHudRenderer.render(guiGraphics, deltaTicks) }
                runCatching { RaidHudRenderer.render(guiGraphics, deltaTicks) }
                runCatching { FusionLabHudRenderer.render(guiGraphics) }
                runCatching { NestHudRenderer.render(guiGraphics) }
                runCatching { RelicHudRenderer.render(guiGraphics, deltaTicks) }
                runCatching { AdventureHudRenderer.render(guiGraphics, deltaTicks) }
                runCatching { GymQueueBannerRenderer.render(guiGraphics, deltaTicks) }
                runCatching { HordeTerrainRenderer.render(guiGraphics) }
                runCatching { DungeonBossBarRenderer.render(guiGraphics, deltaTicks) }
                runCatching { DungeonInteractHintState.render(guiGraphics) }
            } finally {
                guiGraphics.method_51448().method_22909()
            }
        }
        HudRenderCallback.EVENT.register { guiGraphics, _ ->
            guiGraphics.method_51448().method_22903()
            guiGraphics.method_51448().method_22904(0.0, 0.0, 3200.0)
            try {
                // There is no runCatching here, so an exception from renderNpcHover leaves this
                // callback once the finally block has popped the pose stack.
                EntralinkFactionClientHooks.renderNpcHover(guiGraphics)
            } finally {
                guiGraphics.method_51448().method_22909()
            }
        }
        // Dialogue HUD - only with no screen or chat open.
        // Stays visible during the Cyrus cutscene even while the HUD is hidden.
        HudRenderCallback.EVENT.register { guiGraphics, deltaTracker ->
            val mc = class_310.method_1551()
            if (mc.field_1724 == null) return@register
            // Three separate gates: field_1724 must be set, field_1842 hides the dialogue unless
            // CyrusCutscene.isActive() is true, and any screen other than class_408 hides it.
            // Inside a BattleGUI, the battle screen's afterRender hook below draws the dialogue
            // instead.
            if (mc.field_1690.field_1842 && !CyrusCutscene.isActive()) return@register
            if (mc.field_1755 != null && mc.field_1755 !is class_408) return@register
            guiGraphics.method_51448().method_22903()
            guiGraphics.method_51448().method_22904(0.0, 0.0, 3200.0)
            try {
                runCatching { DialogueHudRenderer.render(guiGraphics, deltaTracker.method_60637(false)) }
            } finally {
                guiGraphics.method_51448().method_22909()
            }
        }
        // Versus splash + relic splash.
        HudRenderCallback.EVENT.register { guiGraphics, deltaTracker ->
            val mc = class_310.method_1551()
            // Drawn even while a screen is open, at Z 400, the same layer as the relic splash and
            // the tier popups.
            if (mc.field_1724 == null || mc.field_1690.field_1842) return@register
            guiGraphics.method_51448().method_22903()
            guiGraphics.method_51448().method_22904(0.0, 0.0, 400.0)
            try {
                runCatching { DungeonVsRenderer.render(guiGraphics, deltaTracker.method_60637(false)) }
            } finally {
                guiGraphics.method_51448().method_22909()
            }
        }
        // Kept as a separate callback from the versus splash, so the versus splash is drawn first
        // and each has its own runCatching.
        HudRenderCallback.EVENT.register { guiGraphics, deltaTracker ->
            val mc = class_310.method_1551()
            if (mc.field_1724 == null || mc.field_1690.field_1842) return@register
            guiGraphics.method_51448().method_22903()
            guiGraphics.method_51448().method_22904(0.0, 0.0, 400.0)
            try {
                runCatching { RelicSplashRenderer.render(guiGraphics, deltaTracker.method_60637(false)) }
            } finally {
                guiGraphics.method_51448().method_22909()
            }
        }
        // Summer / Halloween tier popups: elevate PoseStack Z so other HUD elements can’t draw on top.
        HudRenderCallback.EVENT.register { guiGraphics, deltaTracker ->
            val mc = class_310.method_1551()
            if (mc.field_1724 == null || mc.field_1690.field_1842) return@register
            guiGraphics.method_51448().method_22903()
            guiGraphics.method_51448().method_22904(0.0, 0.0, 400.0)
            try {
                // Both popups share one runCatching, so an exception in SummerTierPopupRenderer
                // also skips the Halloween popup for that frame.
                runCatching {
                    SummerTierPopupRenderer.render(guiGraphics, deltaTracker.method_60637(false))
                    HalloweenTierPopupRenderer.render(guiGraphics, deltaTracker.method_60637(false))
                }
            } finally {
                guiGraphics.method_51448().method_22909()
            }
        }

        // Dungeon zone-shift overlay.
        WorldRenderEvents.AFTER_TRANSLUCENT.register { context ->
            DungeonShiftOverlayRenderer.render(context)
        }

        // Distortion dome.
        WorldRenderEvents.LAST.register { context ->
            DistortionDomeRenderer.render(context)
        }

        // Cinematic hooks that run before entities are rendered.
        WorldRenderEvents.BEFORE_ENTITIES.register { context ->
            WishCinematic.beforeEntitiesRender(context.tickCounter().method_60637(false))
            // Both cinematics get their before-entities hook with the same partial tick, read from
            // context.tickCounter(); WishCinematic runs first. Their matching after-entities hooks
            // run in the AFTER_ENTITIES handler, so each pair brackets the entity pass.
            SpaceTimeCaptureCutscene.beforeEntitiesRender(context.tickCounter().method_60637(false))
        }

        // World-space renderers drawn after entities (NPC frame capture, Jirachi, lake guardians, world displays).
        WorldRenderEvents.AFTER_ENTITIES.register { context ->
            EntralinkFactionClientHooks.captureNpcWorldFrame(context)
            // The after-entities hooks run in the reverse of the before-entities order: space-time
            // capture closes before Wish. Both finish before the world-space renderers that
            // follow.
            SpaceTimeCaptureCutscene.afterEntitiesRender()
            WishCinematic.afterEntitiesRender()
            // Jirachi, lake guardians and world displays are drawn after the NPC frame capture and
            // after both cinematic hooks, in this fixed order.
            WishJirachiRenderer.render(context)
            LakeGuardianRenderer.render(context)
            EntralinkWorldDisplayRenderer.render(context)
        }

        // Cinematic letterbox bars
        HudRenderCallback.EVENT.register { guiGraphics, deltaTracker ->
            if (!TutorialIntroCinematic.isActive() && !WishCinematic.isActive() &&
                !CyrusCutscene.isActive() && !PalkiaCutscene.isActive() &&
                !LakeGuardianCinematic.isActive() && !SpaceTimeCaptureCutscene.isActive()
            ) {
                // The early return leaves the pose stack untouched on frames without a cinematic.
                // The when block below checks isActive again to pick which cinematic owns the
                // bars.
                return@register
            }
            guiGraphics.method_51448().method_22903()
            // Z 450 puts the bars above the 400-level splashes and popups but below the 3200-level
            // overlays.
            guiGraphics.method_51448().method_22904(0.0, 0.0, 450.0)
            try {
                runCatching {
                    val partialTick = deltaTracker.method_60637(false)
                    // Priority when several cinematics are active: tutorial, space-time capture,
                    // Cyrus, Palkia, the lake guardian camera, then Wish as the fallback. Each
                    // branch passes its cinematic's letterboxProgress for this partial tick.
                    // Tutorial, Cyrus, Palkia and lake guardian also pass their own colour
                    // constant; the other two use the two-argument call.
                    when {
                        TutorialIntroCinematic.isActive() -> {
                            // The tutorial draws its own overlay after the bars, inside the same Z
                            // 450 layer and the same runCatching.
                            WishLetterboxRenderer.render(guiGraphics, TutorialIntroCinematic.letterboxProgress(partialTick), 0xD458E8E0.toInt())
                            TutorialIntroCinematic.renderOverlay(guiGraphics, partialTick)
                        }
                        SpaceTimeCaptureCutscene.isActive() ->
                            WishLetterboxRenderer.render(guiGraphics, SpaceTimeCaptureCutscene.letterboxProgress(partialTick))
                        CyrusCutscene.isActive() ->
                            WishLetterboxRenderer.render(guiGraphics, CyrusCutscene.letterboxProgress(partialTick), 0xC47A86D8.toInt())
                        PalkiaCutscene.isActive() ->
                            WishLetterboxRenderer.render(guiGraphics, PalkiaCutscene.letterboxProgress(partialTick), 0xB4E896C8.toInt())
                        LakeGuardianCinematic.isCameraActive() ->
                            WishLetterboxRenderer.render(guiGraphics, LakeGuardianCinematic.letterboxProgress(partialTick), 0xD4D62F45.toInt())
                        else ->
                            WishLetterboxRenderer.render(guiGraphics, WishCinematic.letterboxProgress(partialTick))
                    }
                }
            } finally {
                guiGraphics.method_51448().method_22909()
            }
        }

        // While chat is open, the pinned radar, combo widget and HUD panels can be clicked and dragged.
        ScreenEvents.AFTER_INIT.register { _, screen, _, _ ->
            if (screen is class_408) {
                // Runs after the class_408 screen draws each frame. Drag positions are updated
                // here rather than in a mouse-move hook, so a dragged item follows the cursor once
                // per rendered frame. drawPinnedRadar runs last, so this frame's radar already
                // reflects the current drag.
                ScreenEvents.afterRender(screen).register { _, guiGraphics, mouseX, mouseY, tickDelta ->
                    val mc = class_310.method_1551()
                    if (mc.field_1724 == null) return@register
                    // The radar HUD tracks its own drag. updateHudDrag is called only while the
                    // radar is pinned, its hud exists and it reports isHudDragging.
                    if (PokeRadarState.pinned) PokeRadarState.hud?.takeIf { it.isHudDragging }?.let { it.updateHudDrag(mouseX, mouseY) }
                    if (comboDragging) {
                        val w = mc.method_22683().method_4486()
                        val h = mc.method_22683().method_4502()
                        // The widget is clamped to 0..w-41 horizontally and 0..h-39 vertically.
                        // Example: w 427 allows x up to 386, so mouseX 400 with offset 5 gives
                        // 395, which is clamped to 386.
                        PokeRadarState.comboWidgetX = (mouseX - comboDragOffX).coerceIn(0, (w - 41).coerceAtLeast(0))
                        PokeRadarState.comboWidgetY = (mouseY - comboDragOffY).coerceIn(0, (h - 39).coerceAtLeast(0))
                    }
                    if (dungeonPanelDragging) {
                        val w = mc.method_22683().method_4486()
                        val h = mc.method_22683().method_4502()
                        // coerceAtLeast(0) guards the upper bound when a panel is larger than the
                        // window, because coerceIn throws when its maximum is below its minimum;
                        // the panel then stays at 0. Example: w 427, panelRectW 120, mouseX 400
                        // and offset 10 give 390, clamped to 307.
                        DungeonHudState.panelX = (mouseX - dungeonPanelDragOffX).coerceIn(0, (w - DungeonHudState.panelRectW).coerceAtLeast(0))
                        DungeonHudState.panelY = (mouseY - dungeonPanelDragOffY).coerceIn(0, (h - DungeonHudState.panelRectH).coerceAtLeast(0))
                    }
                    if (raidPanelDragging) {
                        val w = mc.method_22683().method_4486()
                        val h = mc.method_22683().method_4502()
                        RaidHudState.panelX = (mouseX - raidPanelDragOffX).coerceIn(0, (w - RaidHudState.panelRectW).coerceAtLeast(0))
                        RaidHudState.panelY = (mouseY - raidPanelDragOffY).coerceIn(0, (h - RaidHudState.panelRectH).coerceAtLeast(0))
                    }
                    if (nestPanelDragging) {
                        val w = mc.method_22683().method_4486()
                        val h = mc.method_22683().method_4502()
                        NestHudState.panelX = (mouseX - nestPanelDragOffX).coerceIn(0, (w - NestHudState.panelRectW).coerceAtLeast(0))
                        NestHudState.panelY = (mouseY - nestPanelDragOffY).coerceIn(0, (h - NestHudState.panelRectH).coerceAtLeast(0))
                    }
                    if (relicPanelDragging) {
                        val w = mc.method_22683().method_4486()
                        val h = mc.method_22683().method_4502()
                        RelicHudState.panelX = (mouseX - relicPanelDragOffX).coerceIn(0, (w - RelicHudState.panelRectW).coerceAtLeast(0))
                        RelicHudState.panelY = (mouseY - relicPanelDragOffY).coerceIn(0, (h - RelicHudState.panelRectH).coerceAtLeast(0))
                    }
                    drawPinnedRadar(guiGraphics, tickDelta)
                }
                // Only left clicks (button 0) are considered; other buttons return true and pass
                // through. Hit tests run in priority order (combo widget, pinned radar click,
                // pinned radar drag, then the dungeon, raid, nest and relic panels). The first hit
                // starts its action and returns false, so the screen does not also handle that
                // click.
                ScreenMouseEvents.allowMouseClick(screen).register { _, mx, my, button ->
                    if (button != 0) return@register true
                    // Mouse coordinates arrive as doubles and are truncated to ints for the
                    // integer hit tests and offsets.
                    val ix = mx.toInt(); val iy = my.toInt()
                    // The combo widget is hit-tested only while comboWidgetEnabled is true, so a
                    // disabled widget cannot be grabbed.
                    if (PokeRadarState.comboWidgetEnabled && ComboWidget.isHovered(PokeRadarState.comboWidgetX, PokeRadarState.comboWidgetY, ix, iy)) {
                        comboDragging = true; comboDragOffX = ix - PokeRadarState.comboWidgetX; comboDragOffY = iy - PokeRadarState.comboWidgetY
                        return@register false
                    }
                    if (PokeRadarState.pinned) {
                        val hud = PokeRadarState.hud
                        if (hud != null) {
                            // hudClick is tried before beginHudDrag; if it returns true, the click
                            // is consumed without starting a radar drag.
                            if (hud.hudClick(ix, iy)) return@register false
                            if (hud.beginHudDrag(ix, iy)) return@register false
                        }
                    }
                    // In a class_408 screen a panel is grabbed anywhere inside its rectangle; the
                    // battle screen allows only the top band. The offset is measured from
                    // panelRectX and panelRectY.
                    if (DungeonHudState.isInPanel(ix, iy)) {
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
                    // Nothing was hit, so returning true lets the screen process the click
                    // normally.
                    true
                }
                // consumed is read before the flags are cleared; clearing them first would always
                // give false. Returning !consumed hides the release that ends a drag from the
                // screen, while any other release passes through.
                ScreenMouseEvents.allowMouseRelease(screen).register { _, _, _, button ->
                    if (button != 0) return@register true
                    val consumed = comboDragging || dungeonPanelDragging || raidPanelDragging || nestPanelDragging || relicPanelDragging ||
                        (PokeRadarState.hud?.isHudDragging ?: false)
                    comboDragging = false
                    dungeonPanelDragging = false
                    raidPanelDragging = false
                    nestPanelDragging = false
                    relicPanelDragging = false
                    // endHudDrag is called on every left release, whether or not a radar drag was
                    // active.
                    PokeRadarState.hud?.endHudDrag()
                    !consumed
                }
                // Removing the screen in the middle of a drag clears every flag, so the next
                // screen does not start with a panel still following the cursor.
                ScreenEvents.remove(screen).register {
                    comboDragging = false
                    dungeonPanelDragging = false
                    raidPanelDragging = false
                    nestPanelDragging = false
                    relicPanelDragging = false
                    PokeRadarState.hud?.endHudDrag()
                }
            }
            // On the battle screen, HUD panels are dragged by their top 16 pixels; clicks are
            // blocked while dialogue is shown.
            if (screen is BattleGUI) {
                // Does the same panel drag updates as the class_408 hook, minus the combo widget
                // and the radar. Width and height are read once per frame.
                ScreenEvents.afterRender(screen).register { _, guiGraphics, mouseX, mouseY, tickDelta ->
                    val mc = class_310.method_1551()
                    if (mc.field_1724 == null) return@register
                    val w = mc.method_22683().method_4486()
                    val h = mc.method_22683().method_4502()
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
                    // The main dialogue callback skips whenever a non-class_408 screen such as
                    // this one is open, so the dialogue is drawn here at Z 3200 instead, using
                    // tickDelta from the screen event.
                    if (DialogueHudState.active) {
                        guiGraphics.method_51448().method_22903()
                        guiGraphics.method_51448().method_22904(0.0, 0.0, 3200.0)
                        try {
                            runCatching { DialogueHudRenderer.render(guiGraphics, tickDelta) }
                        } finally {
                            guiGraphics.method_51448().method_22909()
                        }
                    }
                }
                ScreenMouseEvents.allowMouseClick(screen).register { _, mx, my, button ->
                    if (DialogueHudState.active) return@register false
                    if (button != 0) return@register true
                    val ix = mx.toInt(); val iy = my.toInt()
                    // Here only the top 16 pixels of a panel start a drag, so clicks lower in the
                    // panel reach the battle screen. Example: panelRectY 40 grabs at y 40 to 55,
                    // while y 56 falls through.
                    if (DungeonHudState.isInPanel(ix, iy) && iy < DungeonHudState.panelRectY + 16) {
                        dungeonPanelDragging = true
                        dungeonPanelDragOffX = ix - DungeonHudState.panelRectX
                        dungeonPanelDragOffY = iy - DungeonHudState.panelRectY
                        return@register false
                    }
                    if (RaidHudState.isInPanel(ix, iy) && iy < RaidHudState.panelRectY + 16) {
                        raidPanelDragging = true
                        raidPanelDragOffX = ix - RaidHudState.panelRectX
                        raidPanelDragOffY = iy - RaidHudState.panelRectY
                        return@register false
                    }
                    if (NestHudState.isInPanel(ix, iy) && iy < NestHudState.panelRectY + 16) {
                        nestPanelDragging = true
                        nestPanelDragOffX = ix - NestHudState.panelRectX
                        nestPanelDragOffY = iy - NestHudState.panelRectY
                        return@register false
                    }
                    if (RelicHudState.isInPanel(ix, iy) && iy < RelicHudState.panelRectY + 16) {
                        relicPanelDragging = true
                        relicPanelDragOffX = ix - RelicHudState.panelRectX
                        relicPanelDragOffY = iy - RelicHudState.panelRectY
                        return@register false
                    }
                    true
                }
                ScreenMouseEvents.allowMouseRelease(screen).register { _, _, _, button ->
                    if (button != 0) return@register true
                    // Same ordering rule as the class_408 release hook: consumed is read before
                    // the flags are cleared.
                    val consumed = dungeonPanelDragging || raidPanelDragging || nestPanelDragging || relicPanelDragging
                    dungeonPanelDragging = false
                    raidPanelDragging = false
                    nestPanelDragging = false
                    relicPanelDragging = false
                    !consumed
                }
                // Clears all four panel flags when the battle screen is removed, so a drag cannot
                // outlive the screen it started in.
                ScreenEvents.remove(screen).register {
                    dungeonPanelDragging = false
                    raidPanelDragging = false
                    nestPanelDragging = false
                    relicPanelDragging = false
                }
            }
        }

        // Global receiver for cosmetic sync
        ClientPlayNetworking.registerGlobalReceiver(CloakUpdatePacket.ID) { payload, _ ->
            CloakRenderer.applySync(payload)
        }

        // Spawn info sync
        ClientPlayNetworking.registerGlobalReceiver(SpawnInfoPacket.ID) { payload, _ ->
            SpawnInfoState.update(payload)
        }

        // Shiny / Radiant odds
        ClientPlayNetworking.registerGlobalReceiver(ShinyOddsPacket.ID) { payload, _ ->
            ShinyOddsState.update(payload)
        }
        // Radiant odds go into the same ShinyOddsState as shiny odds, through updateRadiant, so
        // ShinyOddsState.clear resets both on join and on disconnect.
        ClientPlayNetworking.registerGlobalReceiver(RadiantOddsPacket.ID) { payload, _ ->
            ShinyOddsState.updateRadiant(payload)
        }

        ClientPlayNetworking.registerGlobalReceiver(OpenPokeRadarScreenPacket.ID) { _, _ ->
            class_310.method_1551().method_1507(PokeRadarScreen())
        }

        ClientPlayNetworking.registerGlobalReceiver(OpenWikiScreenPacket.ID) { payload, _ ->
            val mc = class_310.method_1551()
            // The screen change is queued through execute. The parent is read inside that task, so
            // it is whatever field_1755 holds when the task runs, not when the payload arrived.
            mc.execute {
                val parent = mc.field_1755
                // A null or blank article opens the main page: openForDeltaPlayer is tried first,
                // and a plain WikiMainScreen is opened only when it returns false. Otherwise the
                // article and the anchor go to WikiMainScreen.open.
                if (payload.article.isNullOrBlank()) {
                    if (!com.dorsalio.deltaclient.gui.wiki.WikiMainScreen.openForDeltaPlayer(parent)) {
                        mc.method_1507(com.dorsalio.deltaclient.gui.wiki.WikiMainScreen(parent))
                    }
                } else {
                    com.dorsalio.deltaclient.gui.wiki.WikiMainScreen.open(parent, payload.article, payload.anchor)
                }
            }
        }

        ClientPlayNetworking.registerGlobalReceiver(GymQueueJoinedPacket.ID) { payload, _ ->
            GymQueueBannerState.show(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(OpenGymBanlistScreenPacket.ID) { payload, _ ->
            val mc = class_310.method_1551()
            // As with the wiki, the banlist screen opens inside an execute task and takes the
            // screen current at that moment as its parent, together with the payload.
            mc.execute {
                com.dorsalio.deltaclient.gui.gyms.GymBanlistScreen.open(mc.field_1755, payload)
            }
        }

        // Wiki page / registry / search-index sync (see DeltaClientWikiApi).
        ClientPlayNetworking.registerGlobalReceiver(WikiPagePacket.ID) { payload, _ ->
            DeltaClientWikiApi.onWikiPage(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(WikiRegistryPacket.ID) { payload, _ ->
            DeltaClientWikiApi.onRegistry(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(WikiSearchIndexPacket.ID) { payload, _ ->
            DeltaClientWikiApi.onSearchIndex(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(OpenRankedScreenPacket.ID) { payload, _ ->
            RankedState.applyOpen(payload)
            // The payload is applied to RankedState in the handler before the open task is queued,
            // so RankedScreen.open always finds this payload's data.
            val mc = class_310.method_1551()
            mc.execute {
                com.dorsalio.deltaclient.gui.ranked.RankedScreen.open(mc.field_1755)
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(InQueueUpdatePacket.ID) { payload, _ ->
            RankedState.applyInQueue(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(RankedClaimResultPacket.ID) { payload, _ ->
            RankedState.applyClaimResult(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(RankedLadderPacket.ID) { payload, _ ->
            RankedState.applyLadder(payload)
            // Same order as the ranked screen: RankedState.applyLadder runs before the ladder
            // screen's open task is queued.
            val mc = class_310.method_1551()
            mc.execute {
                com.dorsalio.deltaclient.gui.ranked.RankedLadderScreen.open(mc.field_1755)
            }
        }

        // Usage stats menu and its paginated leaderboard / detail results.
        ClientPlayNetworking.registerGlobalReceiver(OpenUsageStatsScreenPacket.ID) { payload, _ ->
            val mc = class_310.method_1551()
            // The menu opens with the payload's entries. The page and detail results below are
            // only stored in ShopState fields; each new payload replaces the previous one there.
            mc.execute {
                UsageStatsScreen.open(mc.field_1755, payload.entries)
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(UsageStatsPagePacket.ID) { payload, _ ->
            ShopState.usageStatsResult = payload
        }
        ClientPlayNetworking.registerGlobalReceiver(UsageStatsDetailPacket.ID) { payload, _ ->
            ShopState.usageStatsDetailResult = payload
        }

        // Camera shake.
        ClientPlayNetworking.registerGlobalReceiver(ScreenShakePayload.ID) { payload, _ ->
            ScreenShakeState.trigger(payload)
        }

        // --- Dungeons — HUD & FX ---
        ClientPlayNetworking.registerGlobalReceiver(DungeonHudStatePacket.ID) { payload, _ ->
            DungeonHudState.applyState(payload)
        }
        // Dungeon state, events and toasts all go to DungeonHudState, while the other dungeon
        // payloads each have their own state object. All six dungeon states are cleared on join
        // and on every tick where field_1724 is null.
        ClientPlayNetworking.registerGlobalReceiver(DungeonEventPacket.ID) { payload, _ ->
            DungeonHudState.applyEvent(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(DungeonToastPacket.ID) { payload, _ ->
            DungeonHudState.applyToast(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(DungeonInteractHintPacket.ID) { payload, _ ->
            DungeonInteractHintState.apply(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(DungeonShiftOverlayPacket.ID) { payload, _ ->
            DungeonShiftOverlayState.apply(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(DungeonBossBarPacket.ID) { payload, _ ->
            DungeonBossBarState.apply(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(DungeonVsPacket.ID) { payload, _ ->
            DungeonVsState.apply(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(DungeonSporesPacket.ID) { payload, _ ->
            DungeonSporeFogState.apply(payload)
        }

        // --- Raid & Fusion Lab — HUD & FX ---
        ClientPlayNetworking.registerGlobalReceiver(RaidShieldStatePacket.ID) { payload, _ ->
            RaidHudState.applyShields(payload)
        }
        // Shields, state and events all feed RaidHudState, the same object the drag hooks move
        // through panelX and panelY.
        ClientPlayNetworking.registerGlobalReceiver(RaidHudStatePacket.ID) { payload, _ ->
            RaidHudState.applyState(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(RaidEventPacket.ID) { payload, _ ->
            RaidHudState.applyEvent(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(FusionLabHudPacket.ID) { payload, _ ->
            FusionLabHudState.applyState(payload)
        }
        // Both versions of the fusion lab payload are accepted; they feed the same
        // FusionLabHudState through separate apply methods.
        ClientPlayNetworking.registerGlobalReceiver(FusionLabHudV2Packet.ID) { payload, _ ->
            FusionLabHudState.applyStateV2(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(FusionLabTargetsPacket.ID) { payload, _ ->
            FusionLabHudState.applyTargets(payload)
        }

        // --- Nest + Relic Puzzle HUD ---
        ClientPlayNetworking.registerGlobalReceiver(NestHudStatePacket.ID) { payload, _ ->
            NestHudState.applyState(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(RelicHudStatePacket.ID) { payload, _ ->
            RelicHudState.applyState(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(RelicEventPacket.ID) { payload, _ ->
            RelicHudState.applyEvent(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(HordeTerrainPacket.ID) { payload, _ ->
            HordeTerrainState.apply(payload)
        }
        // The state set here is read by both dialogue draw paths: the HUD callback and the battle
        // screen's afterRender hook.
        ClientPlayNetworking.registerGlobalReceiver(DialogueStatePacket.ID) { payload, _ ->
            DialogueHudState.onPacket(payload)
        }
        // FishingClientState is started and stopped by these two payloads, ticked at
        // START_CLIENT_TICK, and cleared on join, on disconnect and on every tick where field_1724
        // is null.
        ClientPlayNetworking.registerGlobalReceiver(FishingStartPacket.ID) { payload, _ ->
            FishingClientState.onStart(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(FishingStopPacket.ID) { _, _ ->
            FishingClientState.onStop()
        }
        ClientPlayNetworking.registerGlobalReceiver(VoltorbFlipStatePacket.ID) { payload, _ ->
            VoltorbFlipClientState.onState(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(VoltorbFlipEventPacket.ID) { payload, _ ->
            VoltorbFlipClientState.onEvent(payload)
        }

        // Smeargle Slash minigame.
        ClientPlayNetworking.registerGlobalReceiver(SlashOpenPacket.ID) { payload, _ ->
            val mc = class_310.method_1551()
            // Opening the minigame screen goes through execute, while round and result payloads
            // are applied to SmeargleSlashScreen directly in their handlers.
            mc.execute { SmeargleSlashScreen.open(mc.field_1755, payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(SlashRoundPacket.ID) { payload, _ ->
            SmeargleSlashScreen.applyRound(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(SlashResultPacket.ID) { payload, _ ->
            SmeargleSlashScreen.applyResult(payload)
        }
        // Feature hook objects register their own receivers here, and AdventureClientHooks also
        // registers its screen events. Most of these objects are cleared again on join and
        // disconnect.
        AdventureClientHooks.registerReceivers()
        AdventureClientHooks.registerScreenEvents()
        TutorialClientHooks.registerReceivers()
        PokeGamesClientHooks.registerReceivers()
        com.dorsalio.deltaclient.gui.survey.SurveyClientHooks.registerReceivers()
        com.dorsalio.deltaclient.gui.ultraspace.UltraConduitClientHooks.registerReceivers()
        com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceOxygenHud.registerReceivers()
        WickeMenuClientHooks.registerReceivers()
        com.dorsalio.deltaclient.gui.ultraspace.WickeArmorMenuClientHooks.registerReceivers()
        com.dorsalio.deltaclient.gui.shop.UltraShopClientHooks.registerReceivers()
        GtsClientHooks.registerReceivers()
        FaintedArchiveClient.registerReceivers()
        NuzlockeBiomeCatchClient.register()
        NuzlockeGymMapClient.register()
        TournamentClientHooks.registerReceivers()
        EntralinkFactionClientHooks.registerReceivers()

        // Music packets
        ClientPlayNetworking.registerGlobalReceiver(MusicPlayPacket.ID) { payload, _ ->
            DeltaMusicPlayer.play(payload)
        }
        // payload.playerOnly is passed through unchanged to DeltaMusicPlayer.stop.
        ClientPlayNetworking.registerGlobalReceiver(MusicStopPacket.ID) { payload, _ ->
            DeltaMusicPlayer.stop(payload.playerOnly)
        }
        ClientPlayNetworking.registerGlobalReceiver(OpenStereoScreenPacket.ID) { payload, _ ->
            StereoState.open(payload)
        }

        // Cosmetic manifests, equipped / disabled cosmetics and the cosmetic screen
        ClientPlayNetworking.registerGlobalReceiver(CosmeticManifestPacket.ID) { payload, _ ->
            CosmeticManifestState.apply(payload)
        }
        // This and the following cosmetic and trainer card handlers queue their work through
        // context.client().execute; the first manifest handler above applies directly.
        ClientPlayNetworking.registerGlobalReceiver(CosmeticManifestV2Packet.ID) { payload, context ->
            context.client().execute { CosmeticManifestState.applyV2(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(ClientboundEquippedCosmeticsUpdatePacket.ID) { payload, context ->
            context.client().execute { EquippedCosmeticsState.apply(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(OpenCosmeticScreenPacket.ID) { payload, context ->
            context.client().execute { context.client().method_1507(CosmeticScreen(payload)) }
        }
        ClientPlayNetworking.registerGlobalReceiver(UpdateDisabledCosmeticsPacket.ID) { payload, context ->
            context.client().execute { EquippedCosmeticsState.applyDisabled(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(OpenTrainerCardPacket.ID) { payload, context ->
            context.client().execute { context.client().method_1507(TrainerCardScreen(payload)) }
        }

        // Currencies
        ClientPlayNetworking.registerGlobalReceiver(CurrencyManifestPacket.ID) { payload, _ ->
            CurrencyState.applyManifest(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(CurrencyBalanceUpdatePacket.ID) { payload, _ ->
            CurrencyState.applyBalance(payload)
        }

        // Delta battle information
        ClientPlayNetworking.registerGlobalReceiver(class_8710.class_9154<DeltaBattleActorInformationPacket>(DeltaBattleActorInformationPacket.ID)) { payload, context ->
            context.client().execute { DeltaBattleClientState.applyActorInformation(payload) }
        }
        // The team payload is applied directly, while actor information and battle information are
        // queued through execute. All three register with a class_8710.class_9154 built from the
        // packet's ID.
        ClientPlayNetworking.registerGlobalReceiver(class_8710.class_9154<DeltaBattleActorTeamPacket>(DeltaBattleActorTeamPacket.ID)) { payload, _ ->
            DeltaBattleClientState.applyActorTeam(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(class_8710.class_9154<DeltaBattleInformationPacket>(DeltaBattleInformationPacket.ID)) { payload, context ->
            context.client().execute { DeltaBattleClientState.applyBattleInformation(payload) }
        }

        // Realtime battles
        ClientPlayNetworking.registerGlobalReceiver(RealtimeBattleStatePacket.ID) { payload, context ->
            context.client().execute { RealtimeBattleClientState.apply(payload) }
        }
        // Every realtime battle payload is queued through execute. Their state objects are ticked
        // at the end of each tick and cleared on join and disconnect.
        ClientPlayNetworking.registerGlobalReceiver(RealtimeMoveAnnouncementPacket.ID) { payload, context ->
            context.client().execute { RealtimeMoveAnnouncementRenderer.show(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(RealtimeBattleEventPacket.ID) { payload, context ->
            context.client().execute { RealtimeBattleClientState.onEvent(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(RealtimeMoveSummaryPacket.ID) { payload, context ->
            context.client().execute { RealtimeMoveSummaryClientState.apply(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(RealtimePreBattleStatePacket.ID) { payload, context ->
            context.client().execute { RealtimePreBattleClientState.apply(payload) }
        }

        // Distortion dome and celestial sky state
        ClientPlayNetworking.registerGlobalReceiver(DistortionDomePacket.ID) { payload, context ->
            context.client().execute { DistortionDomeClientState.apply(payload) }
        }
        // CelestialClientState receives both the general payload and the Darkrai sky payload, and
        // is ticked with client.field_1687 at the end of each tick.
        ClientPlayNetworking.registerGlobalReceiver(CelestialStatePacket.ID) { payload, _ ->
            CelestialClientState.apply(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(DarkraiSkyPacket.ID) { payload, _ ->
            CelestialClientState.applyDarkraiSky(payload)
        }

        // Swarm map markers.
        ClientPlayNetworking.registerGlobalReceiver(SwarmMapMarkerPacket.ID) { payload, _ ->
            SwarmMapMarkers.load(payload.swarms)
        }

        // Map portrait settings synced from the server.
        ClientPlayNetworking.registerGlobalReceiver(MapPortraitsPacket.ID) { payload, _ ->
            MapPortraitSettings.portraitsEnabled = payload.portraitsEnabled
            // Server values overwrite the local toggles. The settings-screen toggles further down
            // send local changes back with SetMapPortraitsPacket, and MapPortraitSettings.reset
            // runs on join and disconnect.
            MapPortraitSettings.namesEnabled = payload.namesEnabled
        }

        // Pasture map triangle target.
        ClientPlayNetworking.registerGlobalReceiver(PastureMapEntityPacket.ID) { payload, _ ->
            PastureMapState.triangleTargetX = payload.triangleTargetX
            // Both coordinates are replaced together from each payload.
            PastureMapState.triangleTargetZ = payload.triangleTargetZ
        }

        // Client settings sync.
        ClientPlayNetworking.registerGlobalReceiver(ClientSettingsPacket.ID) { payload, _ ->
            config.isWholesome = payload.isWholesome
        }

        // Add map portrait / Pokemon name toggles to Xaero's minimap and entity radar settings screens.
        ScreenEvents.AFTER_INIT.register { _, screen, _, _ ->
            val screenClass = screen.javaClass.name
            // The screens are matched by their fully qualified class name string, so no
            // compile-time type from that mod is needed; any other screen gets no buttons.
            if (screenClass == "xaero.common.gui.GuiMinimapSettings" ||
                screenClass == "xaero.common.gui.GuiEntityRadarSettings"
            ) {
                // Both toggles share one row near the bottom of the screen.
                val rowY = minOf(screen.field_22790 / 6 + 192, screen.field_22790 - 22)
                // canSend keeps the toggles working locally on servers that have not registered
                // the channel. Both current values are sent on every change, not only the one
                // toggled.
                val sendToServer: () -> Unit = {
                    if (ClientPlayNetworking.canSend(SetMapPortraitsPacket.ID)) {
                        ClientPlayNetworking.send(
                            SetMapPortraitsPacket(
                                MapPortraitSettings.portraitsEnabled,
                                MapPortraitSettings.namesEnabled
                            )
                        )
                    }
                }
                // rowY is field_22790 / 6 + 192, capped at field_22790 - 22: 240 gives min(232,
                // 218) = 218, and 480 gives min(272, 458) = 272. The two 150-wide buttons start at
                // field_22789 / 2 - 155 and + 5, leaving a 10-pixel gap; 400 gives 45..195 and
                // 205..355.
                Screens.getButtons(screen).add(
                    class_5676.method_32613(MapPortraitSettings.portraitsEnabled)
                        .method_32617(
                            screen.field_22789 / 2 - 155, rowY, 150, 20,
                            class_2561.method_43470("Map Portraits")
                        ) { _, value -> MapPortraitSettings.portraitsEnabled = value; sendToServer() }
                )
                // Each toggle callback stores the new value before calling sendToServer, so the
                // payload already carries the updated state.
                Screens.getButtons(screen).add(
                    class_5676.method_32613(MapPortraitSettings.namesEnabled)
                        .method_32617(
                            screen.field_22789 / 2 + 5, rowY, 150, 20,
                            class_2561.method_43470("Pokemon Names")
                        ) { _, value -> MapPortraitSettings.namesEnabled = value; sendToServer() }
                )
            }
        }

        // Team preview overlay.
        ClientPlayNetworking.registerGlobalReceiver(TeamPreviewPacket.ID) { payload, _ ->
            TeamPreviewOverlay.open(payload)
        }

        // Battle timer HUD.
        ClientPlayNetworking.registerGlobalReceiver(BattleTimerHudPacket.ID) { payload, _ ->
            BattleTimerHudOverlay.update(payload)
        }
        // Clears the chosen action on the battle timer overlay; the payload carries nothing that
        // is used.
        ClientPlayNetworking.registerGlobalReceiver(BattleClearChoicePacket.ID) { _, _ ->
            BattleTimerHudOverlay.clearChoice()
        }

        // Prompt the player before opening a link.
        ClientPlayNetworking.registerGlobalReceiver(PromptURLPacket.ID) { payload, _ ->
            val mc = class_310.method_1551()
            // The screen current when the payload arrives is passed as the last argument of
            // LinkPromptScreen, after the name, the url and the copyLink flag.
            mc.method_1507(LinkPromptScreen(payload.name, payload.url, payload.copyLink, mc.field_1755))
        }

        // Full research state sync
        ClientPlayNetworking.registerGlobalReceiver(ResearchTaskSyncPacket.ID) { payload, _ ->
            PokedexData.resetResearchData()
            // A full replace: resetResearchData runs first, so species or tasks absent from this
            // payload keep no old values.
            for (row in payload.rows) {
                val id = row.id
                // Rows whose id is not in PokedexData.REGISTRY are skipped entirely, tasks and
                // progress included.
                if (id in PokedexData.REGISTRY) {
                    for ((taskName, data) in row.tasks) {
                        PokedexData.receiveStatusUpdate(id, taskName, data.status)
                    }
                    // Empty progress and awaiting-ack lists are skipped, which leaves the values
                    // from the reset in place.
                    if (row.shinyProgress.isNotEmpty()) {
                        PokedexData.receiveShinyProgressUpdate(id, row.shinyProgress)
                    }
                    if (row.radiantProgress.isNotEmpty()) {
                        PokedexData.receiveRadiantProgressUpdate(id, row.radiantProgress)
                    }
                    if (row.shinyAwaitingAck.isNotEmpty()) {
                        // The boolean selects the kind: true for shiny here and false for radiant
                        // below. toSet drops duplicate entries from the list.
                        PokedexData.receiveShinyAwaitingAck(id, true, row.shinyAwaitingAck.toSet())
                    }
                    if (row.radiantAwaitingAck.isNotEmpty()) {
                        PokedexData.receiveShinyAwaitingAck(id, false, row.radiantAwaitingAck.toSet())
                    }
                }
            }
            // Called after all rows, including when the payload has no rows at all.
            PokedexData.markInitialSyncDone()
        }

        // Task sync
        ClientPlayNetworking.registerGlobalReceiver(TaskSyncPacket.ID) { payload, _ ->
            TaskClientState.applySync(payload)
        }

        // Quest sync and tier-complete payloads feed the quest state objects. The open-screen
        // payloads queue the screen through execute with the current screen as parent.
        ClientPlayNetworking.registerGlobalReceiver(SummerQuestSyncPacket.ID) { payload, _ ->
            SummerQuestState.applySync(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(SummerTierCompletePacket.ID) { payload, _ ->
            SummerQuestState.applyTierComplete(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(OpenSummerScreenPacket.ID) { _, _ ->
            val mc = class_310.method_1551()
            mc.execute { SummerQuestScreen.open(mc.field_1755) }
        }
        ClientPlayNetworking.registerGlobalReceiver(HalloweenQuestSyncPacket.ID) { payload, _ ->
            HalloweenQuestState.applySync(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(HalloweenTierCompletePacket.ID) { payload, _ ->
            HalloweenQuestState.applyTierComplete(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(OpenHalloweenScreenPacket.ID) { _, _ ->
            val mc = class_310.method_1551()
            mc.execute { HalloweenQuestScreen.open(mc.field_1755) }
        }

        // Evolution data received from server
        ClientPlayNetworking.registerGlobalReceiver(EvolutionDataPacket.ID) { payload, _ ->
            PokedexData.receiveEvolutionData(payload.data)
        }

        // Location data received from server
        ClientPlayNetworking.registerGlobalReceiver(LocationDataPacket.ID) { payload, _ ->
            PokedexData.receiveLocationData(payload.data)
        }

        // Egg group data received from server
        ClientPlayNetworking.registerGlobalReceiver(EggGroupDataPacket.ID) { payload, _ ->
            PokedexData.receiveEggGroupData(payload.data)
        }

        // On join, reset per-session client state and send the handshake.
        ClientPlayConnectionEvents.JOIN.register { _, _, client ->
            FaintedArchiveClient.clear(client)
            // Each clear that takes the client gets the instance from the JOIN event; the rest
            // reset state held in their own objects.
            com.dorsalio.deltaclient.gui.nuzlocke.NuzlockeBiomeCatchClient.clear()
            com.dorsalio.deltaclient.gui.nuzlocke.NuzlockeGymMapClient.clear()
            TournamentClientHooks.clear(client)
            PokeGamesClientHooks.clear(client)
            com.dorsalio.deltaclient.gui.survey.SurveyClientHooks.clear(client)
            com.dorsalio.deltaclient.gui.ultraspace.UltraConduitClientHooks.clear(client)
            WickeMenuClientHooks.clear(client)
            com.dorsalio.deltaclient.gui.ultraspace.WickeArmorMenuClientHooks.clear(client)
            com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceOxygenHud.clear()
            FishingClientState.clear()
            RealtimeBattleClientState.clear()
            RealtimePreBattleClientState.clear()
            RealtimeMoveSummaryClientState.clear()
            DistortionDomeClientState.clear()
            CelestialClientState.clear()
            SwarmMapMarkers.clear()
            MapPortraitSettings.reset()
            ClientSettings.clear()
            PastureMapState.clear()
            RealtimeActionSequence.reset()
            // Research data is reset here on join as well as at the start of every full research
            // sync.
            PokedexData.resetResearchData()
            WikiSearchState.clear()
            WikiNavigationState.clear()
            TaskClientState.clear()
            SummerQuestState.clear()
            HalloweenQuestState.clear()
            com.dorsalio.deltaclient.gui.halloween.HalloweenTierPopupState.clear()
            com.dorsalio.deltaclient.gui.entralinkfactions.EntralinkFactionClientHooks.clear()
            SpawnInfoState.clear()
            ShinyOddsState.clear()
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
            com.dorsalio.deltaclient.gui.relichud.RelicSplashState.clear()
            AdventureClientHooks.clear()
            // Clear the radar's live tracking state.
            PokeRadarState.markUntracked()
            DialogueHudState.clear()
            com.dorsalio.deltaclient.disguise.DisguiseRepository.clear()
            // Zeroing the timestamp makes the first cry of a session pass the cooldown check at
            // once.
            lastCrySentAt = 0L
            SkinOverlayClient.clear()
            DeltaMusicPlayer.clear()
            StereoState.clear()
            com.dorsalio.deltaclient.lakeguardian.LakeGuardianCinematic.clear()
            com.dorsalio.deltaclient.lakeguardian.SpaceTimeGuardianFlyaway.clear()
            CyrusCutscene.clear()
            TutorialIntroCinematic.clear()
            DialgaTimeReversal.clear()
            SpaceTimeCaptureCutscene.clear()
            // Sync wiki images in the background.
            WikiImageSync.syncInBackground()
            // The handshake is sent last, after every reset and after the wiki image sync has been
            // started, carrying version. Its reply is handled by the HandshakeResponsePacket
            // receiver.
            println("Sending handshake packet")
            ClientPlayNetworking.send(HandshakePacket(version))
        }

        ClientPlayNetworking.registerGlobalReceiver(TutorLearnsetDataPacket.ID) { payload, _ ->
            PokedexData.receiveTutorLearnsetData(payload.data)
        }

        ClientPlayNetworking.registerGlobalReceiver(ImplementedDataPacket.ID) { payload, _ ->
            PokedexData.receiveImplementedData(payload.data)
        }

        ClientPlayNetworking.registerGlobalReceiver(HandshakeResponsePacket.ID) { payload, _ ->
            println(payload.version)
            // A non-null, non-empty version in the reply prints the up-to-date line; null or empty
            // prints the out-of-date line. Neither branch does more than print.
            if (!payload.version.isNullOrEmpty()) {
                println("Already up to date!")
            } else {
                println("Mod is out of date!")
            }
        }

        // Item manifest + vanilla animation flag sync
        ClientPlayNetworking.registerGlobalReceiver(ItemManifestPacket.ID) { payload, _ ->
            CustomItemRegistry.clear()
            // The registry was cleared just above, so each manifest replaces the previous set
            // instead of adding to it.
            for (w in payload.customWeapons) CustomItemRegistry.addWeapon(w)
            for (b in payload.customBlocks) CustomItemRegistry.addBlock(b)
            // Install any bundled BBM models for the items just received.
            com.dorsalio.deltaclient.bbm.BbmBundleInstaller.installAll(
                payload.customWeapons,
                payload.bbmClientBundles
            )
            // Poke ball bundles are installed from the whole payload after the BBM models have
            // been installed.
            com.dorsalio.deltaclient.cobblemonitems.CustomPokeBallClient.installBundles(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(AnimationFlagUpdatePacket.ID) { payload, _ ->
            DualWieldRegistry.addAll(payload.allowedItems)
            // The same allowed-item list is passed to DwmCompat right after
            // DualWieldRegistry.addAll.
            com.dorsalio.deltaclient.compat.DwmCompat.applyServerSyncedIds(payload.allowedItems)
        }

        ClientPlayNetworking.registerGlobalReceiver(ArrowBedrockModelPayload.ID) { payload, _ ->
            ArrowBedrockModelRepository.apply(payload)
        }

        // Disguise sync
        ClientPlayNetworking.registerGlobalReceiver(DisguiseUpdatePacket.ID) { payload, _ ->
            com.dorsalio.deltaclient.disguise.DisguiseRepository.apply(payload)
        }
        // Disguise updates are applied directly, while disguise animations are queued through
        // execute.
        ClientPlayNetworking.registerGlobalReceiver(DisguiseAnimationPacket.ID) { payload, context ->
            context.client().execute { com.dorsalio.deltaclient.disguise.DisguiseRepository.applyAnimation(payload) }
        }

        // Skin overlays synced from the server.
        ClientPlayNetworking.registerGlobalReceiver(SkinOverlaySyncPacket.ID) { payload, _ ->
            SkinOverlayClient.syncEnabledOverlays(payload)
        }

        // Wish cinematic.
        ClientPlayNetworking.registerGlobalReceiver(WishCinematicPacket.ID) { _, _ ->
            WishCinematic.play()
        }
        // Set to an empty lambda, so finishing the Wish cinematic triggers nothing here.
        WishCinematic.onCinematicComplete = { }

        // Lake Guardian ritual cinematic.
        ClientPlayNetworking.registerGlobalReceiver(LakeGuardianRitualPacket.ID) { _, _ ->
            LakeGuardianBgm.onRitualStart()
            // The ritual music starts before the cinematic plays, and the completion callback set
            // just below ends it.
            LakeGuardianCinematic.play()
        }
        LakeGuardianCinematic.onCinematicComplete = {
            LakeGuardianBgm.onRitualEnd()
        }

        // Cyrus cutscene.
        ClientPlayNetworking.registerGlobalReceiver(CyrusCutscenePacket.ID) { _, _ ->
            CyrusCutscene.play()
        }

        // Server-side cancel of the Cyrus cutscene.
        ClientPlayNetworking.registerGlobalReceiver(CyrusCutsceneCancelPacket.ID) { _, _ ->
            CyrusCutscene.clear()
        }
        // Both Cyrus callbacks receive a uuid and send it back to the server, only while
        // isDisabled is false and canSend accepts the packet ID.
        CyrusCutscene.onCutsceneStarted = { uuid ->
            if (!isDisabled && ClientPlayNetworking.canSend(com.dorsalio.deltaclient.network.palkia.CyrusCutsceneStartedPacket.ID)) {
                ClientPlayNetworking.send(com.dorsalio.deltaclient.network.palkia.CyrusCutsceneStartedPacket(uuid))
            }
        }
        CyrusCutscene.onCutsceneFinished = { uuid ->
            if (!isDisabled && ClientPlayNetworking.canSend(com.dorsalio.deltaclient.network.palkia.CyrusCutsceneFinishedPacket.ID)) {
                ClientPlayNetworking.send(com.dorsalio.deltaclient.network.palkia.CyrusCutsceneFinishedPacket(uuid))
            }
        }

        // Palkia cutscene.
        ClientPlayNetworking.registerGlobalReceiver(PalkiaCutscenePacket.ID) { _, _ ->
            PalkiaCutscene.play()
        }
        // Darkrai entrance / defeat cutscenes, played through PalkiaCutscene.
        ClientPlayNetworking.registerGlobalReceiver(DarkraiEntranceCutscenePacket.ID) { _, _ ->
            PalkiaCutscene.triggerDarkraiAnimation()
        }
        // These payloads trigger animations inside PalkiaCutscene instead of starting separate
        // cinematics. The V2 portal payload differs only by passing hasFullPartnerCutscene = true.
        ClientPlayNetworking.registerGlobalReceiver(DarkraiDefeatCutscenePacket.ID) { _, _ ->
            PalkiaCutscene.triggerDarkraiDefeatAnimation()
        }
        ClientPlayNetworking.registerGlobalReceiver(com.dorsalio.deltaclient.network.palkia.SpearPillarPortalCutscenePacket.ID) { _, _ ->
            PalkiaCutscene.triggerSpearPillarPortalAnimation()
        }
        ClientPlayNetworking.registerGlobalReceiver(com.dorsalio.deltaclient.network.palkia.SpearPillarPortalCutsceneV2Packet.ID) { _, _ ->
            PalkiaCutscene.triggerSpearPillarPortalAnimation(hasFullPartnerCutscene = true)
        }
        // Cancel any running Palkia cutscene.
        ClientPlayNetworking.registerGlobalReceiver(PalkiaCutsceneCancelPacket.ID) { _, _ ->
            com.dorsalio.deltaclient.palkia.PalkiaCutscene.cancelAll()
        }
        // Dialga time-reversal cutscene.
        ClientPlayNetworking.registerGlobalReceiver(DialgaTimeReversalPacket.ID) { _, _ ->
            DialgaTimeReversal.play()
        }
        // The flyaway is ticked and cleared alongside the lake guardian cinematic.
        ClientPlayNetworking.registerGlobalReceiver(SpaceTimeGuardianFlyawayPacket.ID) { _, _ ->
            SpaceTimeGuardianFlyaway.play()
        }
        // packet.dialga is passed to play, while go() and cancelAll() are driven by their own
        // separate payloads.
        ClientPlayNetworking.registerGlobalReceiver(SpaceTimeCaptureCutscenePacket.ID) { packet, _ ->
            SpaceTimeCaptureCutscene.play(packet.dialga)
        }
        ClientPlayNetworking.registerGlobalReceiver(SpaceTimeCaptureCutsceneCancelPacket.ID) { _, _ ->
            SpaceTimeCaptureCutscene.cancelAll()
        }
        ClientPlayNetworking.registerGlobalReceiver(SpaceTimeCaptureCutsceneGoPacket.ID) { _, _ ->
            SpaceTimeCaptureCutscene.go()
        }

        // Notify the server when the Palkia cutscene starts
        PalkiaCutscene.onCutsceneStarted = {
            if (!isDisabled && ClientPlayNetworking.canSend(PalkiaCutsceneStartedPacket.ID)) {
                // The Palkia start notification carries no uuid, unlike the Cyrus and space-time
                // capture notifications.
                ClientPlayNetworking.send(PalkiaCutsceneStartedPacket())
            }
        }

        // Notify the server when the space-time capture cutscene starts.
        SpaceTimeCaptureCutscene.onCutsceneStarted = { uuid ->
            if (!isDisabled && ClientPlayNetworking.canSend(com.dorsalio.deltaclient.network.palkia.SpaceTimeCaptureCutsceneStartedPacket.ID)) {
                ClientPlayNetworking.send(com.dorsalio.deltaclient.network.palkia.SpaceTimeCaptureCutsceneStartedPacket(uuid))
            }
        }

        // Drop arrow model data for unloaded entities
        ClientEntityEvents.ENTITY_UNLOAD.register { entity, _ ->
            com.dorsalio.deltaclient.bedrock.ArrowBedrockModelRepository.remove(entity.method_5628())
        }

        // On disconnect, clear per-session client state.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ ->
            com.dorsalio.deltaclient.gui.nuzlocke.FaintedArchiveClient.clear(class_310.method_1551())
            // The DISCONNECT callback's client argument is not used here, so every clear that
            // needs a client calls class_310.method_1551() again.
            com.dorsalio.deltaclient.gui.nuzlocke.NuzlockeBiomeCatchClient.clear()
            com.dorsalio.deltaclient.gui.nuzlocke.NuzlockeGymMapClient.clear()
            TournamentClientHooks.clear(class_310.method_1551())
            PokeGamesClientHooks.clear(class_310.method_1551())
            com.dorsalio.deltaclient.gui.survey.SurveyClientHooks.clear(class_310.method_1551())
            com.dorsalio.deltaclient.gui.ultraspace.UltraConduitClientHooks.clear(class_310.method_1551())
            WickeMenuClientHooks.clear(class_310.method_1551())
            com.dorsalio.deltaclient.gui.ultraspace.WickeArmorMenuClientHooks.clear(class_310.method_1551())
            // Clear aether armor tint textures on the client thread.
            class_310.method_1551().execute { AetherArmorTintTextures.clear() }
            com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceOxygenHud.clear()
            FishingClientState.clear()
            RealtimeBattleClientState.clear()
            RealtimePreBattleClientState.clear()
            RealtimeMoveSummaryClientState.clear()
            DistortionDomeClientState.clear()
            CelestialClientState.clear()
            SwarmMapMarkers.clear()
            MapPortraitSettings.reset()
            ClientSettings.clear()
            PastureMapState.clear()
            RealtimeActionSequence.reset()
            WikiSearchState.clear()
            WikiNavigationState.clear()
            // The whole arrow model repository is cleared here, on top of the per-entity removal
            // done on ENTITY_UNLOAD.
            ArrowBedrockModelRepository.clear()
            TaskClientState.clear()
            SummerQuestState.clear()
            HalloweenQuestState.clear()
            com.dorsalio.deltaclient.gui.halloween.HalloweenTierPopupState.clear()
            com.dorsalio.deltaclient.gui.entralinkfactions.EntralinkFactionClientHooks.clear()
            FusionLabHudState.clear()
            AdventureClientHooks.clear()
            com.dorsalio.deltaclient.disguise.DisguiseRepository.clear()
            SkinOverlayClient.clear()
            DeltaMusicPlayer.clear()
            StereoState.clear()
            WishCinematic.clear()
            com.dorsalio.deltaclient.lakeguardian.LakeGuardianCinematic.clear()
            com.dorsalio.deltaclient.lakeguardian.SpaceTimeGuardianFlyaway.clear()
            CyrusCutscene.clear()
            TutorialIntroCinematic.clear()
            com.dorsalio.deltaclient.palkia.PalkiaCutscene.clear()
            com.dorsalio.deltaclient.palkia.DialgaTimeReversal.clear()
            com.dorsalio.deltaclient.palkia.SpaceTimeCaptureCutscene.clear()
            SpawnInfoState.clear()
            ShinyOddsState.clear()
            // Drops the radar's live tracking state, as the JOIN handler also does.
            PokeRadarState.markUntracked()
        }

        // Client tick handlers
        ClientTickEvents.START_CLIENT_TICK.register { client -> FishingClientState.tick(client) }

        // Runs at the end of every client tick. It advances tick-driven state, reads key presses,
        // and then ticks or clears HUD and cinematic state depending on field_1724.
        ClientTickEvents.END_CLIENT_TICK.register { client ->
            RealtimeBattleClientState.tick()
            RealtimePreBattleClientState.tick()
            com.dorsalio.deltaclient.battle.realtime.RealtimeMoveAnnouncementRenderer.tick()
            DistortionDomeClientState.tick()
            // client.field_1687 is passed as is; the check further down runs
            // DeltaServerStatus.tick only while it is null.
            CelestialClientState.tick(client.field_1687)
            // The mega key is read before the move keys, so both requests from the same tick go
            // out mega first.
            if (realtimeMegaKey.method_1436()) {
                RealtimeBattleClientState.requestMegaEvolution()
            }
            realtimeMoveKeys.forEachIndexed { index, key ->
                if (key.method_1436()) {
                    // Presses go to the realtime battle while isRealtimeBattle() is true, and to
                    // the pre-battle state otherwise.
                    if (RealtimeBattleClientState.isRealtimeBattle()) {
                        // getOrNull keeps an out-of-range key silent: with two moves known, keys
                        // three and four do nothing. The request sends the move's own slot value,
                        // not the key index.
                        RealtimeBattleClientState.moves.getOrNull(index)?.let {
                            RealtimeBattleClientState.requestMove(it.slot)
                        }
                    } else {
                        RealtimePreBattleClientState.moves.getOrNull(index)?.let {
                            RealtimePreBattleClientState.requestMove(it.slot)
                        }
                    }
                }
            }
            if (realtimeForfeitKey.method_1436()) {
                RealtimeBattleClientState.requestForfeit()
            }
            // From here to the field_1724 check, these calls run on every tick whether or not
            // field_1724 is set.
            com.dorsalio.deltaclient.network.EarlyEntityRemovals.endClientTick(client)
            SpaceTimeCaptureCutscene.tick()
            com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceOxygenHud.tick()
            AetherArmorTintTextures.tick()
            // Poll server status while not in a world.
            if (client.field_1687 == null) {
                com.dorsalio.deltaclient.util.DeltaServerStatus.tick()
            }
            // With field_1724 present, HUD, cinematic and effect states tick. Without it, the else
            // branch clears them, so nothing carries over once field_1724 is set again.
            if (client.field_1724 != null) {
                ScreenShakeState.tick()
                DungeonHudState.tick()
                DungeonBossBarState.tick()
                DungeonVsState.tick()
                RaidHudState.tick()
                FusionLabHudState.tick()
                RelicHudState.tick()
                com.dorsalio.deltaclient.gui.adventure.AdventureHudState.tick()
                com.dorsalio.deltaclient.gui.gyms.GymQueueBannerState.tick()
                com.dorsalio.deltaclient.gui.relichud.RelicSplashState.tick()
                com.dorsalio.deltaclient.gui.summer.SummerTierPopupState.tick()
                com.dorsalio.deltaclient.gui.halloween.HalloweenTierPopupState.tick()
                com.dorsalio.deltaclient.gui.hordeterrain.HordeTerrainState.tick()
                DialogueHudState.tick()
                DeltaMusicPlayer.tick()
                WishCinematic.tick()
                com.dorsalio.deltaclient.lakeguardian.LakeGuardianCinematic.tick()
                com.dorsalio.deltaclient.lakeguardian.SpaceTimeGuardianFlyaway.tick()
                CyrusCutscene.tick()
                TutorialIntroCinematic.tick()
                com.dorsalio.deltaclient.palkia.PalkiaCutscene.tick()
                com.dorsalio.deltaclient.palkia.DialgaTimeReversal.tick()
                RadiantEffects.tick(client)
            } else {
                // This branch runs on every tick where field_1724 is null, not once, so each clear
                // is called again and again on already-empty state.
                FishingClientState.clear()
                RealtimeBattleClientState.clear()
                RealtimePreBattleClientState.clear()
                ScreenShakeState.clear()
                DungeonHudState.clear()
                DungeonShiftOverlayState.clear()
                DungeonBossBarState.clear()
                DungeonVsState.clear()
                DungeonSporeFogState.clear()
                DungeonInteractHintState.clear()
                com.dorsalio.deltaclient.gui.entralinkfactions.EntralinkFactionClientHooks.clear()
                RaidHudState.clear()
                FusionLabHudState.clear()
                NestHudState.clear()
                RelicHudState.clear()
                com.dorsalio.deltaclient.gui.adventure.AdventureClientHooks.clear()
                com.dorsalio.deltaclient.gui.gyms.GymQueueBannerState.clear()
                com.dorsalio.deltaclient.gui.relichud.RelicSplashState.clear()
                com.dorsalio.deltaclient.gui.summer.SummerTierPopupState.clear()
                com.dorsalio.deltaclient.gui.halloween.HalloweenTierPopupState.clear()
                com.dorsalio.deltaclient.gui.hordeterrain.HordeTerrainState.clear()
                DialogueHudState.clear()
                DeltaMusicPlayer.clear()
                WishCinematic.clear()
                com.dorsalio.deltaclient.lakeguardian.LakeGuardianCinematic.clear()
                com.dorsalio.deltaclient.lakeguardian.SpaceTimeGuardianFlyaway.clear()
                CyrusCutscene.clear()
                TutorialIntroCinematic.clear()
                com.dorsalio.deltaclient.palkia.PalkiaCutscene.clear()
                com.dorsalio.deltaclient.palkia.DialgaTimeReversal.clear()
                RadiantEffects.clear()
            }
            if (client.field_1724 != null &&
                client.method_1562() != null
            ) {
                // firstOrNull acts on at most one command key per tick: the earliest pressed entry
                // in commandKeys.
                val pressedKey = commandKeys.firstOrNull { it.method_1436() }
                if (pressedKey != null) {
                    client.method_1562().method_45730(pressedKey.command)
                }
            }
            // The cosmetic and spawn-info keys are read on every tick; isDisabled blocks the
            // request but not the key read.
            if (cosmeticScreenKey.method_1436()) {
                if (!isDisabled) {
                    ClientPlayNetworking.send(RequestCosmeticScreenPacket())
                }
            }
            if (spawnInfoKey.method_1436()) {
                if (!isDisabled) {
                    if (ClientPlayNetworking.canSend(RequestRadarDataPacket.ID)) {
                        // (true, false) is the spawn-info request, as opposed to the (false, true)
                        // refresh the pinned radar sends below.
                        ClientPlayNetworking.send(RequestRadarDataPacket(true, false))
                    }
                }
            }
            // Disguise cry key
            val cryPressed = pokeCryKey.method_1436()
            // The press is read even when a screen is open, but it is acted on only when
            // field_1755 is null and DisguiseRepository has an entry for field_1724's method_5667
            // value.
            if (cryPressed) {
                if (!isDisabled) {
                    if (client.field_1755 == null) {
                        // Must have an active disguise to cry a Pokemon form.
                        val disguise = client.field_1724?.let { p ->
                            com.dorsalio.deltaclient.disguise.DisguiseRepository.get(p.method_5667())
                        }
                        if (disguise != null && ClientPlayNetworking.canSend(DisguiseCryPacket.ID)) {
                            // 5-second cooldown
                            val now = System.currentTimeMillis()
                            // Example: last send at 10000 and now at 12300 give remaining 2700, so
                            // the cry is blocked. At 15000 or later, remaining is 0 or less, the
                            // cry is sent and the timestamp moves to now.
                            val remaining = (lastCrySentAt + 5000L) - now
                            if (remaining <= 0L) {
                                lastCrySentAt = now
                                ClientPlayNetworking.send(DisguiseCryPacket())
                            } else {
                                // Ceiling division, so any leftover fraction counts as a full
                                // second: 2700 gives 3, 1000 gives 1 and 1 gives 1. The plural
                                // suffix is dropped only when secs is exactly 1.
                                val secs = (remaining + 999) / 1000
                                client.field_1724?.method_7353(
                                    class_2561.method_43470("You can cry again in $secs second${if (secs == 1L) "" else "s"}")
                                        .method_27692(class_124.field_1080),
                                    true
                                )
                            }
                        }
                    }
                }
            }

            if (wikiScreenKey.method_1436()) {
                // Needs only field_1724; the wiki can open over an existing screen, which becomes
                // its parent.
                if (client.field_1724 != null) {
                    // Open the wiki with the current screen as its parent.
                    client.method_1507(com.dorsalio.deltaclient.gui.wiki.WikiMainScreen(client.field_1755))
                }
            }

            // Checked only while isDevEnvironment is true, the same flag that decides whether the
            // key is registered.
            if (isDevEnvironment && gameMenuKey.method_1436()) {
                if (client.field_1724 != null) {
                    client.method_1507(com.dorsalio.deltaclient.gui.gamemenu.GameMenuScreen(client.field_1755))
                }
            }

            // Per-tick step of the harness wired by DevConfig.wireHarness during initialization.
            DevConfig.harnessTick(client)

            // Both radar keys are read before the pinned check, so their presses are read on every
            // tick even when the block below does not run.
            val radarPrevPressed = radarPrevKey.method_1436()
            val radarNextPressed = radarNextKey.method_1436()

            // Pinned radar: keep spawn tracking on, request fresh data every 10 ticks and
            // handle the prev / next keys while no screen is open.
            if (PokeRadarState.pinned &&
                client.field_1755 == null &&
                client.field_1724 != null
            ) {
                // spawnTracking is forced on every tick while the block runs, so turning it off
                // elsewhere lasts at most until the next such tick.
                PokeRadarState.spawnTracking = true

                // Trace: the timer goes 1, 2, ..., 10; at 10 the modulo is 0 and one request is
                // sent, then the reset below sets it back to 0. That gives one request every ten
                // qualifying ticks.
                radarRefreshTimer++

                if (radarRefreshTimer % 10 == 0) {
                    if (ClientPlayNetworking.canSend(RequestRadarDataPacket.ID)) {
                        ClientPlayNetworking.send(RequestRadarDataPacket(false, true))
                    }
                }

                // The reset follows the send check, so the tick that reaches 10 still sends before
                // the counter returns to 0.
                if (radarRefreshTimer >= 10) radarRefreshTimer = 0

                if (radarPrevPressed || radarNextPressed) {
                    // If both keys are pressed in the same tick, next wins, because the direction
                    // tests radarNextPressed first.
                    val direction = if (radarNextPressed) 1 else -1
                    // With Shift held the view mode changes, and no click sound is played in that
                    // branch.
                    if (class_437.method_25442()) {
                        // Shift held: cycle view modes.
                        PokeRadarState.hud?.cycleView(direction)
                    } else {
                        // Otherwise change page, with a click sound.
                        client.method_1483()
                            .method_4873(class_1109.method_4758(class_3417.field_15015.comp_349(), 1.0f))
                        // The click sound is played before the page change, and it plays even when
                        // PokeRadarState.hud is null.
                        PokeRadarState.hud?.changePage(direction)
                    }
                }
            }

            // The key is read on every tick, but it advances the dialogue only while it is active,
            // no screen is open and field_1724 is set.
            val dialogueAdvancePressed = dialogueAdvanceKey.method_1436()
            if (dialogueAdvancePressed &&
                DialogueHudState.active &&
                client.field_1755 == null &&
                client.field_1724 != null
            ) {
                DialogueHudState.onAdvancePressed()
            }
        }

        // The mirror runs both on a normal client stop and from the JVM shutdown hook, so it can
        // run twice during one shutdown.
        ClientLifecycleEvents.CLIENT_STOPPING.register { ConfigBackup.mirror() }
        Runtime.getRuntime().addShutdownHook(Thread({ ConfigBackup.mirror() }, "ConfigBackup-shutdown"))

        // Client resource reload listener
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(object : IdentifiableResourceReloadListener {
            // The listener's id comes from DeltaClient.loadId, built from the fixed path given
            // here.
            override fun getFabricId(): class_2960 {
                return DeltaClient.loadId("resource_reload_listener")
            }

            // Two-phase reload: both preparations run on prepareExecutor and wait at the
            // synchronizer barrier. The gauntlet is then applied on applyExecutor, and the FX
            // rebuild and highlights reset run on the class_310.method_1551() instance.
            override fun method_25931(
                synchronizer: class_3302.class_4045,
                resourceManager: class_3300,
                prepareProfiler: class_3695,
                applyProfiler: class_3695,
                prepareExecutor: Executor,
                applyExecutor: Executor
            ): CompletableFuture<Void> {
                // Prepare off-thread
                val preparations = ClientGauntletLoader.prepare(resourceManager, prepareProfiler, prepareExecutor)
                // Both preparation futures start at once and run side by side on prepareExecutor.
                val fxRebuild = FxRegistry.prepareRemoteRungRebuild(resourceManager, prepareProfiler, prepareExecutor)

                // allOf completes only when both futures have. If either fails, the chain
                // completes exceptionally and both apply stages are skipped.
                return CompletableFuture.allOf(preparations, fxRebuild)
                    // Wait for the reload barrier before applying
                    .thenCompose { synchronizer.method_18352(Unit) }
                    .thenAcceptAsync({
                        // join returns at once here, because allOf has already waited for
                        // completion.
                        ClientGauntletManager.apply(preparations.join())
                    }, applyExecutor)
                    // Apply on the client main thread
                    .thenAcceptAsync({
                        // Runs only after the gauntlet apply stage has finished, so the FX rebuild
                        // and the highlights reset always follow it.
                        val rebuild = fxRebuild.join()
                        FxRegistry.applyRemoteRungRebuild(rebuild)
                        RemoteHighlightsBuffer.onResourceReload()
                    }, class_310.method_1551())
            }
        })
    }

}

/*
 * Wires the whole client side from a single onInitializeClient call: key bindings, HUD and world
 * render callbacks, per-screen mouse handlers, network receivers, connection and tick hooks,
 * shutdown hooks and a reload listener. Server packets reach registerGlobalReceiver lambdas that
 * pass through action, then update shared state objects or open screens. HUD and world callbacks
 * draw from that state every frame, and END_CLIENT_TICK advances it and polls keys. JOIN,
 * DISCONNECT and the tick's no-player branch reset state between sessions, while isDisabled, set
 * by the handshake reply, gates what the client sends back.
 */
package com.dorsalio.deltaclient

import com.dorsalio.deltaclient.academy.pokebag.AcademyBagClient
import com.dorsalio.deltaclient.battle.TeraVisualState
import com.dorsalio.deltaclient.battle.realtime.RealtimeActionSequence
import com.dorsalio.deltaclient.battle.realtime.RealtimeBattleClientState
import com.dorsalio.deltaclient.battle.realtime.RealtimeMoveAnnouncementRenderer
import com.dorsalio.deltaclient.battle.realtime.RealtimeMoveSummaryClientState
import com.dorsalio.deltaclient.battle.realtime.RealtimePreBattleClientState
import com.dorsalio.deltaclient.bedrock.ArrowBedrockModelRepository
import com.dorsalio.deltaclient.bossfights.BossFightObbClient
import com.dorsalio.deltaclient.celestials.BloodMoonShaderRenderer
import com.dorsalio.deltaclient.celestials.CelestialClientState
import com.dorsalio.deltaclient.disguise.DisguiseRepository
import com.dorsalio.deltaclient.distortion.DistortionDomeClientState
import com.dorsalio.deltaclient.distortion.DistortionDomeRenderer
import com.dorsalio.deltaclient.distortion.DistortionTransitionEffect
import com.dorsalio.deltaclient.effects.RadiantEffects
import com.dorsalio.deltaclient.fishing.FishingClientState
import com.dorsalio.deltaclient.gui.adventure.AdventureClientHooks
import com.dorsalio.deltaclient.gui.adventure.AdventureHudRenderer
import com.dorsalio.deltaclient.gui.adventure.AdventureHudState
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
import com.dorsalio.deltaclient.gui.gamemenu.GameMenuScreen
import com.dorsalio.deltaclient.gui.gts.GtsClientHooks
import com.dorsalio.deltaclient.gui.gyms.GymQueueBannerRenderer
import com.dorsalio.deltaclient.gui.gyms.GymQueueBannerState
import com.dorsalio.deltaclient.gui.halloween.HalloweenTierPopupRenderer
import com.dorsalio.deltaclient.gui.halloween.HalloweenTierPopupState
import com.dorsalio.deltaclient.gui.hordeterrain.HordeTerrainRenderer
import com.dorsalio.deltaclient.gui.hordeterrain.HordeTerrainState
import com.dorsalio.deltaclient.gui.interact.TransformClientHooks
import com.dorsalio.deltaclient.gui.nesthud.NestHudRenderer
import com.dorsalio.deltaclient.gui.nesthud.NestHudState
import com.dorsalio.deltaclient.gui.pokegames.PokeGamesClientHooks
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
import com.dorsalio.deltaclient.gui.tournament.TournamentClientHooks
import com.dorsalio.deltaclient.gui.tutorial.TutorialClientHooks
import com.dorsalio.deltaclient.gui.uno.UnoMatchClient
import com.dorsalio.deltaclient.gui.wiki.WikiImageSync
import com.dorsalio.deltaclient.gui.wiki.WikiMainScreen
import com.dorsalio.deltaclient.gui.wiki.WikiNavigationState
import com.dorsalio.deltaclient.gui.wiki.WikiSearchState
import com.dorsalio.deltaclient.input.CommandKey
import com.dorsalio.deltaclient.lakeguardian.LakeGuardianCinematic
import com.dorsalio.deltaclient.lakeguardian.LakeGuardianRenderer
import com.dorsalio.deltaclient.lakeguardian.SpaceTimeGuardianFlyaway
import com.dorsalio.deltaclient.network.EarlyEntityRemovals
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
import com.dorsalio.deltaclient.network.battleship.BsEventBatchPacket
import com.dorsalio.deltaclient.network.battleship.BsMatchEndPacket
import com.dorsalio.deltaclient.network.battleship.BsMatchStartPacket
import com.dorsalio.deltaclient.network.battleship.BsMatchStatePacket
import com.dorsalio.deltaclient.network.battleship.BsSeatControllerPacket
import com.dorsalio.deltaclient.network.battletimer.BattleClearChoicePacket
import com.dorsalio.deltaclient.network.battletimer.BattleTimerHudPacket
import com.dorsalio.deltaclient.network.celestials.CelestialStatePacket
import com.dorsalio.deltaclient.network.celestials.DarkraiSkyPacket
import com.dorsalio.deltaclient.network.connect4.C4EventBatchPacket
import com.dorsalio.deltaclient.network.connect4.C4MatchEndPacket
import com.dorsalio.deltaclient.network.connect4.C4MatchStartPacket
import com.dorsalio.deltaclient.network.connect4.C4MatchStatePacket
import com.dorsalio.deltaclient.network.connect4.C4SeatControllerPacket
import com.dorsalio.deltaclient.network.cosmetic.ClientboundEquippedCosmeticsUpdatePacket
import com.dorsalio.deltaclient.network.cosmetic.CloakUpdatePacket
import com.dorsalio.deltaclient.network.cosmetic.CosmeticManifestPacket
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
import com.dorsalio.deltaclient.network.map.SetMapPortraitsPacket
import com.dorsalio.deltaclient.network.minigame.OpenGameScreenPacket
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
import com.dorsalio.deltaclient.network.uno.UnoEventBatchPacket
import com.dorsalio.deltaclient.network.uno.UnoMatchEndPacket
import com.dorsalio.deltaclient.network.uno.UnoMatchStartPacket
import com.dorsalio.deltaclient.network.uno.UnoMatchStatePacket
import com.dorsalio.deltaclient.network.uno.UnoSeatControllerPacket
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
import com.dorsalio.deltaclient.network.wordle.WordleGuessResultPacket
import com.dorsalio.deltaclient.network.wordle.WordleStatePacket
import com.dorsalio.deltaclient.palkia.CyrusCutscene
import com.dorsalio.deltaclient.palkia.DialgaTimeReversal
import com.dorsalio.deltaclient.palkia.PalkiaCutscene
import com.dorsalio.deltaclient.palkia.SpaceTimeCaptureCutscene
import com.dorsalio.deltaclient.pokedex.PokedexData
import com.dorsalio.deltaclient.skinoverlay.SkinOverlayClient
import com.dorsalio.deltaclient.sound.DeltaMusicPlayer
import com.dorsalio.deltaclient.tutorial.TutorialIntroCinematic
import com.dorsalio.deltaclient.util.ConfigBackup
import com.dorsalio.deltaclient.util.DeltaServerStatus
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
import net.minecraft.class_3675
import net.minecraft.class_3695
import net.minecraft.class_408
import net.minecraft.class_437
import net.minecraft.class_5676
import net.minecraft.class_8710
import org.lwjgl.glfw.GLFW

/**
 * Because this is a Kotlin object, every private var below is one process-wide value shared by all
 * screens and callbacks; the drag flags that one screen's click handler sets are read by that
 * screen's render and release handlers.
 */
object DeltaClient : ClientModInitializer {
    /**
     * Sent as the only argument of HandshakePacket on each JOIN, after all per-session state has
     * been reset.
     */
    private val version = "5.6.4"
    /**
     * Starts false and is only ever set to true, inside the SERVER_WITHOUT_CLIENT branch of the
     * handshake reply; nothing in this object sets it back. While true, the cosmetic, spawn-info,
     * radar-refresh and cry requests are not sent, and neither are the cinematic start, finish and
     * completion reports.
     */
    private var isDisabled = false

    /**
     * Registered one by one in onInitializeClient. On a tick with a player and a non-null
     * method_1562(), the first of these reported pressed has its command passed to method_45730;
     * firstOrNull stops at that key, so keys later in the list are not polled on that tick.
     */
    private val commandKeys = listOf(CommandKey("opendaycare", "daycare", GLFW.GLFW_KEY_COMMA), CommandKey("openpc", "pc", GLFW.GLFW_KEY_I), CommandKey("spectatenearest", "spectatenearest", GLFW.GLFW_KEY_Y))
    /**
     * Polled every end tick; a press sends RequestCosmeticScreenPacket unless isDisabled, and the
     * screen itself opens only when the server answers with OpenCosmeticScreenPacket.
     */
    private val cosmeticScreenKey = class_304("key.delta.cosmetic", class_3675.class_307.field_1668, GLFW.GLFW_KEY_APOSTROPHE, "category.delta")
    /**
     * Its default key code comes from class_3675.field_16237.method_1444() rather than a GLFW
     * constant. A press sends RequestRadarDataPacket(true, false), the reverse argument pair from
     * the pinned-radar refresh, which sends (false, true).
     */
    private val spawnInfoKey = class_304("key.delta.spawninfo", class_3675.class_307.field_1668, class_3675.field_16237.method_1444(), "category.delta")
    /**
     * A press opens WikiMainScreen with the current screen as its parent, but only while
     * field_1724 is non-null.
     */
    private val wikiScreenKey = class_304("key.delta.wiki", class_3675.class_307.field_1668, GLFW.GLFW_KEY_O, "category.delta")
    /**
     * A press asks the server for a cry only when the local player has a DisguiseRepository entry,
     * no screen is open and isDisabled is false; the cooldown is measured from lastCrySentAt.
     */
    private val pokeCryKey = class_304("key.delta.pokecry", class_3675.class_307.field_1668, GLFW.GLFW_KEY_J, "category.delta")
    /**
     * Wall-clock milliseconds of the last cry request sent. Because it starts at 0 and is reset to
     * 0 on JOIN, the first press in a session always passes the 5 000 ms cooldown check, since the
     * current time is far past 5 000.
     */
    private var lastCrySentAt: Long = 0L
    /**
     * Both arrow keys are read every tick, but act only while the radar is pinned with no screen
     * open; if both report a press in the same tick, next wins because dir is picked from
     * radarNextDown first.
     */
    private val radarPrevKey = class_304("key.delta.radar_prev", class_3675.class_307.field_1668, GLFW.GLFW_KEY_LEFT, "category.delta")
    private val radarNextKey = class_304("key.delta.radar_next", class_3675.class_307.field_1668, GLFW.GLFW_KEY_RIGHT, "category.delta")
    /**
     * Advances dialogue only when DialogueHudState.active, no screen is open and a player exists;
     * inside BattleGUI the active dialogue instead blocks every click.
     */
    private val dialogueAdvanceKey = class_304("key.delta.dialogue_advance", class_3675.class_307.field_1668, GLFW.GLFW_KEY_G, "category.delta")
    /**
     * Counts ticks while the radar is pinned: it runs 1 to 10, a request goes out at 10, then it
     * resets to 0, so pinned refresh requests are ten ticks apart. It is not reset when the radar
     * is unpinned, so the next pinned period continues from the stored count.
     */
    private var radarRefreshTimer = 0

    /**
     * Set by a left click on the combo widget in a class_408 screen; the offsets record where
     * inside the widget the cursor grabbed it, so each frame the widget moves to the cursor minus
     * that offset instead of snapping its corner to the cursor.
     */
    private var comboDragging = false
    private var comboDragOffX = 0
    private var comboDragOffY = 0

    /**
     * Gates both the registration of gameMenuKey and the tick check that opens GameMenuScreen,
     * keeping the two consistent.
     */
    private var isDevEnvironment = false
    private val gameMenuKey = class_304("key.delta.gamemenu", class_3675.class_307.field_1668, GLFW.GLFW_KEY_SEMICOLON, "category.delta")
    /**
     * Four bindings named key.delta.realtime_move_1 to _4 for Z, X, C and V; the list index
     * doubles as the move index looked up on each tick, so the order here is the move order.
     */
    private val realtimeMoveKeys = listOf(GLFW.GLFW_KEY_Z, GLFW.GLFW_KEY_X, GLFW.GLFW_KEY_C, GLFW.GLFW_KEY_V).mapIndexed { i, key -> class_304("key.delta.realtime_move_${i + 1}", class_3675.class_307.field_1668, key, "category.delta") }
    /**
     * Forfeit and mega are polled every end tick and go straight to RealtimeBattleClientState,
     * with no isRealtimeBattle check in this object.
     */
    private val realtimeForfeitKey = class_304("key.delta.realtime_forfeit", class_3675.class_307.field_1668, GLFW.GLFW_KEY_F10, "category.delta")
    private val realtimeMegaKey = class_304("key.delta.realtime_mega", class_3675.class_307.field_1668, GLFW.GLFW_KEY_B, "category.delta")

    /**
     * Each panel has its own flag and grab offsets, set by the click handlers of both class_408
     * and BattleGUI, read by their afterRender handlers and cleared on release and on screen
     * removal. At most one flag is set per click, because each click branch returns right after
     * setting it.
     */
    private var dungeonPanelDragging = false
    private var dungeonPanelDragOffX = 0
    private var dungeonPanelDragOffY = 0

    private var raidPanelDragging = false
    private var raidPanelDragOffX = 0
    private var raidPanelDragOffY = 0

    private var nestPanelDragging = false
    private var nestPanelDragOffX = 0
    private var nestPanelDragOffY = 0

    private var relicPanelDragging = false
    private var relicPanelDragOffX = 0
    private var relicPanelDragOffY = 0

    /**
     * Callbacks added to the same event run in registration order, so the HUD callbacks below are
     * invoked each frame in the order they appear here.
     */
    override fun onInitializeClient() {
        // The VR controllers, blood moon shader, tera visuals and transform hooks are set up
        // before any key binding or receiver is registered below.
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
        // The two academy checks are complementary: with isAcademy true only the bag client
        // starts, with it false only the background version check does. getConfig() is read again
        // for each check.
        if (getConfig().isAcademy) {
            AcademyBagClient.init()
        }
        if (!getConfig().isAcademy) {
            VersionCheck.startInBackground()
        }
        run {
            BossFightObbClient.init()
        }
        // Paired with DevConfig.harnessTick, which the end-of-tick handler calls on every tick.
        DevConfig.wireHarness()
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
        // Realtime move, forfeit and mega bindings exist only when getConfig().isDelta is true at
        // startup; the tick handler still polls them either way.
        if (getConfig().isDelta) {
            for (key in realtimeMoveKeys) {
                KeyBindingHelper.registerKeyBinding(key)
            }
            KeyBindingHelper.registerKeyBinding(realtimeForfeitKey)
            KeyBindingHelper.registerKeyBinding(realtimeMegaKey)
        }
        if (isDevEnvironment) {
            KeyBindingHelper.registerKeyBinding(gameMenuKey)
        }
        // Portrait jobs are processed on every HUD frame, and only when one of the two listed mod
        // ids is loaded at startup; no other code in this object calls processJobs.
        if (FabricLoader.getInstance().isModLoaded("xaerominimap") || FabricLoader.getInstance().isModLoaded("xaerobetterpvp")) {
            HudRenderCallback.EVENT.register { _, _ ->
                PokemonPortraitCache.processJobs()
            }
        }
        // Drawn whenever there is a player and field_1842 is false, even with a screen open,
        // unlike the radar and fishing callbacks below, which also require field_1755 to be null.
        HudRenderCallback.EVENT.register { guiGraphics, deltaTracker ->
            val mc = class_310.method_1551()
            if (mc.field_1724 != null && !mc.field_1690.field_1842) {
                DistortionTransitionEffect.renderOverlay(guiGraphics, deltaTracker)
            }
        }

        // The pinned radar appears here only with no screen open; the class_408 afterRender
        // handler draws it over that screen as well, using the screen's tickDelta.
        HudRenderCallback.EVENT.register { guiGraphics, deltaTracker ->
            val mc = class_310.method_1551()
            if (mc.field_1755 == null && mc.field_1724 != null && !mc.field_1690.field_1842) {
                drawPinnedRadar(guiGraphics, deltaTracker.method_60637(false))
            }
        }

        // runCatching discards any exception from the renderer, and the finally block makes sure
        // method_22909 follows the method_22903 call even then, so later callbacks never inherit
        // this callback's method_22904 translation.
        HudRenderCallback.EVENT.register { guiGraphics, deltaTracker ->
            val mc = class_310.method_1551()
            if (mc.field_1755 == null && mc.field_1724 != null && !mc.field_1690.field_1842) {
                guiGraphics.method_51448().method_22903()
                guiGraphics.method_51448().method_22904(0.0, 0.0, 3200.0)
                try {
                    runCatching { FishingHudRenderer.render(guiGraphics, deltaTracker.method_60637(false)) }
                } finally {
                    guiGraphics.method_51448().method_22909()
                }
            }
        }

        // No player, screen or field_1842 check here, so RealtimeBattleHudRenderer is called on
        // every HUD frame and decides for itself whether anything is shown.
        HudRenderCallback.EVENT.register { guiGraphics, _ ->
            guiGraphics.method_51448().method_22903()
            guiGraphics.method_51448().method_22904(0.0, 0.0, 3200.0)
            try {
                runCatching { RealtimeBattleHudRenderer.render(guiGraphics) }
            } finally {
                guiGraphics.method_51448().method_22909()
            }
        }

        // The panel HUDs share one callback, so they draw in this fixed order, each inside its own
        // runCatching; a throw in one renderer skips only that renderer for the frame.
        HudRenderCallback.EVENT.register { guiGraphics, deltaTracker ->
            val mc = class_310.method_1551()
            if (mc.field_1724 != null && !mc.field_1690.field_1842) {
                // With any screen open other than class_408 or BattleGUI, the whole group is
                // skipped; those two are allowed because their handlers below let the panels be
                // dragged.
                if (mc.field_1755 != null && mc.field_1755 !is class_408 && mc.field_1755 !is BattleGUI) {
                    return@register
                }
                guiGraphics.method_51448().method_22903()
                guiGraphics.method_51448().method_22904(0.0, 0.0, 250.0)
                try {
                    // The partial tick is read once, so every renderer in the group sees the same
                    // value for this frame.
                    val partial = deltaTracker.method_60637(false)
                    runCatching { DungeonHudRenderer.render(guiGraphics, partial) }
                    runCatching { RaidHudRenderer.render(guiGraphics, partial) }
                    runCatching { FusionLabHudRenderer.render(guiGraphics) }
                    runCatching { NestHudRenderer.render(guiGraphics) }
                    runCatching { RelicHudRenderer.render(guiGraphics, partial) }
                    runCatching { AdventureHudRenderer.render(guiGraphics, partial) }
                    runCatching { GymQueueBannerRenderer.render(guiGraphics, partial) }
                    runCatching { HordeTerrainRenderer.render(guiGraphics) }
                    runCatching { DungeonBossBarRenderer.render(guiGraphics, partial) }
                    runCatching { DungeonInteractHintState.render(guiGraphics) }
                } finally {
                    guiGraphics.method_51448().method_22909()
                }
            }
        }

        // Runs with no player, screen or field_1842 check, and renderNpcHover is called outside
        // runCatching, so an exception from it leaves this callback once the finally block has
        // run.
        HudRenderCallback.EVENT.register { guiGraphics, _ ->
            guiGraphics.method_51448().method_22903()
            guiGraphics.method_51448().method_22904(0.0, 0.0, 3200.0)
            try {
                EntralinkFactionClientHooks.renderNpcHover(guiGraphics)
            } finally {
                guiGraphics.method_51448().method_22909()
            }
        }

        HudRenderCallback.EVENT.register { guiGraphics, deltaTracker ->
            val mc = class_310.method_1551()
            // Normally hidden when field_1842 is true, but kept while CyrusCutscene.isActive, so
            // dialogue stays visible during that cutscene.
            if (mc.field_1724 != null && (!mc.field_1690.field_1842 || CyrusCutscene.isActive)) {
                // Only class_408 is allowed here; inside BattleGUI the dialogue is drawn by that
                // screen's afterRender handler instead, so it is not drawn twice.
                if (mc.field_1755 != null && mc.field_1755 !is class_408) {
                    return@register
                }
                guiGraphics.method_51448().method_22903()
                guiGraphics.method_51448().method_22904(0.0, 0.0, 3200.0)
                try {
                    runCatching { DialogueHudRenderer.render(guiGraphics, deltaTracker.method_60637(false)) }
                } finally {
                    guiGraphics.method_51448().method_22909()
                }
            }
        }

        // Dungeon VS overlay, drawn above the world at z 400
        HudRenderCallback.EVENT.register { guiGraphics, deltaTracker ->
            val mc = class_310.method_1551()
            // At z 400 the VS overlay sits above the 250 panel group and below the 3200 dialogue,
            // fishing and realtime battle layers.
            if (mc.field_1724 != null && !mc.field_1690.field_1842) {
                guiGraphics.method_51448().method_22903()
                guiGraphics.method_51448().method_22904(0.0, 0.0, 400.0)
                try {
                    runCatching { DungeonVsRenderer.render(guiGraphics, deltaTracker.method_60637(false)) }
                } finally {
                    guiGraphics.method_51448().method_22909()
                }
            }
        }

        // Relic splash overlay
        HudRenderCallback.EVENT.register { guiGraphics, deltaTracker ->
            val mc = class_310.method_1551()
            if (mc.field_1724 != null && !mc.field_1690.field_1842) {
                guiGraphics.method_51448().method_22903()
                guiGraphics.method_51448().method_22904(0.0, 0.0, 400.0)
                try {
                    runCatching { RelicSplashRenderer.render(guiGraphics, deltaTracker.method_60637(false)) }
                } finally {
                    guiGraphics.method_51448().method_22909()
                }
            }
        }

        // Summer and Halloween tier-complete popups
        HudRenderCallback.EVENT.register { guiGraphics, deltaTracker ->
            val mc = class_310.method_1551()
            if (mc.field_1724 != null && !mc.field_1690.field_1842) {
                guiGraphics.method_51448().method_22903()
                guiGraphics.method_51448().method_22904(0.0, 0.0, 400.0)
                try {
                    // Both popups share one runCatching, so if the summer renderer throws, the
                    // halloween renderer is skipped for that frame; the partial tick is read
                    // separately for each call.
                    runCatching {
                        SummerTierPopupRenderer.render(guiGraphics, deltaTracker.method_60637(false))
                        HalloweenTierPopupRenderer.render(guiGraphics, deltaTracker.method_60637(false))
                    }
                } finally {
                    guiGraphics.method_51448().method_22909()
                }
            }
        }

        // The shift overlay draws after translucent geometry, while the distortion dome below
        // waits for the LAST stage, after everything else in the world pass.
        WorldRenderEvents.AFTER_TRANSLUCENT
            .register { context -> DungeonShiftOverlayRenderer.render(context) }

        // Distortion dome, drawn after the rest of the world
        WorldRenderEvents.LAST.register { context -> DistortionDomeRenderer.render(context) }

        // These beforeEntitiesRender calls pair with the afterEntitiesRender calls in
        // AFTER_ENTITIES; both receive the same partial tick read from the context's tick counter.
        WorldRenderEvents.BEFORE_ENTITIES.register { context ->
            WishCinematic.beforeEntitiesRender(context.tickCounter().method_60637(false))
            SpaceTimeCaptureCutscene.beforeEntitiesRender(context.tickCounter().method_60637(false))
        }

        // The NPC world frame is captured first, then the two cinematics' after-entity steps run
        // in the reverse of their before-entity order (space-time, then wish), then the Jirachi,
        // lake guardian and world display renderers draw.
        WorldRenderEvents.AFTER_ENTITIES.register { context ->
            EntralinkFactionClientHooks.captureNpcWorldFrame(context)
            SpaceTimeCaptureCutscene.afterEntitiesRender()
            WishCinematic.afterEntitiesRender()
            WishJirachiRenderer.render(context)
            LakeGuardianRenderer.render(context)
            EntralinkWorldDisplayRenderer.render(context)
        }

        // Returns at once unless one of six cinematics is active, so the translation and try block
        // are skipped in normal play.
        HudRenderCallback.EVENT.register { guiGraphics, deltaTracker ->
            if (!TutorialIntroCinematic.isActive && !WishCinematic.isActive && !CyrusCutscene.isActive && !PalkiaCutscene.isActive && !LakeGuardianCinematic.isActive && !SpaceTimeCaptureCutscene.isActive) return@register
            guiGraphics.method_51448().method_22903()
            guiGraphics.method_51448().method_22904(0.0, 0.0, 450.0)
            try {
                runCatching {
                    val partial = deltaTracker.method_60637(false)
                    // Only one letterbox is drawn per frame, chosen by this fixed priority:
                    // tutorial, space-time capture, Cyrus, Palkia, lake guardian camera, else
                    // wish. With both CyrusCutscene and WishCinematic active, for example, only
                    // the Cyrus branch runs. The tutorial branch also draws its own overlay after
                    // the bars.
                    if (TutorialIntroCinematic.isActive) {
                        WishLetterboxRenderer.render(guiGraphics, TutorialIntroCinematic.letterboxProgress(partial), -732370720)
                        TutorialIntroCinematic.renderOverlay(guiGraphics, partial)
                    } else if (SpaceTimeCaptureCutscene.isActive) {
                        // Four branches pass an extra int to WishLetterboxRenderer.render; this
                        // branch and the final wish branch use the two-argument form.
                        WishLetterboxRenderer.render(guiGraphics, SpaceTimeCaptureCutscene.letterboxProgress(partial))
                    } else if (CyrusCutscene.isActive) {
                        WishLetterboxRenderer.render(guiGraphics, CyrusCutscene.letterboxProgress(partial), -998603048)
                    } else if (PalkiaCutscene.isActive) {
                        WishLetterboxRenderer.render(guiGraphics, PalkiaCutscene.letterboxProgress(partial), -1259825464)
                    } else if (LakeGuardianCinematic.isCameraActive) {
                        WishLetterboxRenderer.render(guiGraphics, LakeGuardianCinematic.letterboxProgress(partial), -724160699)
                    } else {
                        WishLetterboxRenderer.render(guiGraphics, WishCinematic.letterboxProgress(partial))
                    }
                }
            } finally {
                guiGraphics.method_51448().method_22909()
            }
        }

        // The handlers below are attached through per-screen events to the screen instance just
        // initialised, and only for class_408 or BattleGUI screens.
        ScreenEvents.AFTER_INIT.register { _, screen, _, _ ->
            if (screen is class_408) {
                // After the class_408 screen renders each frame, any active drags are applied from
                // the mouse position, then the pinned radar is drawn on top.
                ScreenEvents.afterRender(screen).register { _, guiGraphics, mouseX, mouseY, tickDelta ->
                    val mc = class_310.method_1551()
                    if (mc.field_1724 != null) {
                        // The radar HUD tracks its own drag; this only feeds it the cursor
                        // position while it reports isHudDragging.
                        if (PokeRadarState.pinned && PokeRadarState.hud?.isHudDragging() == true) {
                            PokeRadarState.hud?.updateHudDrag(mouseX, mouseY)
                        }
                        // Example: width 480, cursor x 470 and grab offset 10 give 460, clamped to
                        // 480 - 41 = 439. coerceAtLeast(0) keeps the upper bound from going
                        // negative on a screen narrower than 41, where coerceIn would throw for an
                        // empty range.
                        if (comboDragging) {
                            val w = mc.method_22683().method_4486()
                            val h = mc.method_22683().method_4502()
                            PokeRadarState.comboWidgetX = (mouseX - comboDragOffX).coerceIn(0, (w - 41).coerceAtLeast(0))
                            PokeRadarState.comboWidgetY = (mouseY - comboDragOffY).coerceIn(0, (h - 39).coerceAtLeast(0))
                        }
                        // Same clamp, using the panel's own rect size: width 640, panelRectW 180,
                        // cursor 700 and offset 20 give 680, clamped to 460.
                        if (dungeonPanelDragging) {
                            val w = mc.method_22683().method_4486()
                            val h = mc.method_22683().method_4502()
                            DungeonHudState.panelX = (mouseX - dungeonPanelDragOffX).coerceIn(0, (w - DungeonHudState.panelRectW).coerceAtLeast(0))
                            DungeonHudState.panelY = (mouseY - dungeonPanelDragOffY).coerceIn(0, (h - DungeonHudState.panelRectH).coerceAtLeast(0))
                        }
                        // clamp drag to the current screen bounds so the panel cannot be moved off-screen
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
                        // Drawn after the drag updates, so a radar moved this frame is drawn at
                        // its new place.
                        drawPinnedRadar(guiGraphics, tickDelta)
                    }
                }

                // Only left clicks (button 0) are considered; returning false keeps the click from
                // reaching the screen. Checks run in a fixed priority of combo widget, radar HUD
                // click, radar header drag, then dungeon, raid, nest and relic panels, so where
                // two overlap the earlier one takes the click.
                ScreenMouseEvents.allowMouseClick(screen).register { _, mx, my, button ->
                    if (button != 0) return@register true
                    val ix = mx.toInt(); val iy = my.toInt()
                    // Combo widget drag takes priority
                    if (PokeRadarState.comboWidgetEnabled && ComboWidget.isHovered(PokeRadarState.comboWidgetX, PokeRadarState.comboWidgetY, ix, iy)) {
                        // The grab offset is the cursor minus the widget corner: a widget at (100,
                        // 50) clicked at (112, 60) gives (12, 10), which the afterRender handler
                        // subtracts back out.
                        comboDragging = true
                        comboDragOffX = ix - PokeRadarState.comboWidgetX
                        comboDragOffY = iy - PokeRadarState.comboWidgetY
                        return@register false
                    }
                    // Clicks on the pinned radar HUD, then its header drag
                    if (PokeRadarState.pinned) {
                        val hud = PokeRadarState.hud
                        if (hud != null) {
                            // hudClick is tried before beginHudDrag, so a click the HUD consumes
                            // never starts a drag.
                            if (hud.hudClick(ix, iy)) return@register false
                            if (hud.beginHudDrag(ix, iy)) return@register false
                        }
                    }
                    // Anywhere inside a panel starts a drag here; the BattleGUI handler below
                    // accepts only the panel's top strip.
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
                    // Nothing was hit: true lets the screen handle the click as usual.
                    true
                }

                // Every drag flag is cleared and the radar HUD drag is ended on any left release,
                // even when only one drag was active, so no flag can outlive the button press.
                ScreenMouseEvents.allowMouseRelease(screen).register { _, _, _, button ->
                    if (button != 0) return@register true
                    // A release that ends a drag is swallowed so widgets under the HUD don't fire
                    val hudDragging = PokeRadarState.hud?.isHudDragging() == true
                    val wasDragging = comboDragging || dungeonPanelDragging || raidPanelDragging
                        || nestPanelDragging || relicPanelDragging || hudDragging
                    comboDragging = false
                    dungeonPanelDragging = false
                    raidPanelDragging = false
                    nestPanelDragging = false
                    relicPanelDragging = false
                    PokeRadarState.hud?.endHudDrag()
                    !wasDragging
                }

                // A screen closed mid-drag never sees the release, so the flags are cleared here;
                // otherwise the next class_408 screen's afterRender would keep moving the panel
                // with no button held.
                ScreenEvents.remove(screen).register { _ ->
                    comboDragging = false
                    dungeonPanelDragging = false
                    raidPanelDragging = false
                    nestPanelDragging = false
                    relicPanelDragging = false
                    PokeRadarState.hud?.endHudDrag()
                }
            }

            // BattleGUI gets its own handlers: panels can be dragged but the combo widget and
            // radar HUD cannot, and dialogue is drawn over the battle screen here.
            if (screen is BattleGUI) {
                ScreenEvents.afterRender(screen).register { _, guiGraphics, mouseX, mouseY, tickDelta ->
                    val mc = class_310.method_1551()
                    if (mc.field_1724 == null) return@register
                    // Width and height are read once per frame here, while the class_408 handler
                    // reads them inside each drag branch; the clamped results are the same.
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
                    // Dialogue renders above the battle screen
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

                // Dialogue takes precedence: while DialogueHudState.active every click is refused,
                // right and middle clicks included, because this check comes before the button
                // test.
                ScreenMouseEvents.allowMouseClick(screen).register { _, mx, my, button ->
                    // Swallow every click while dialogue is up
                    if (DialogueHudState.active) return@register false
                    if (button != 0) return@register true
                    val ix = mx.toInt(); val iy = my.toInt()
                    // A drag starts only when the click is in the panel's top strip, rows below
                    // panelRectY + 16; a click lower in the panel falls through to the battle
                    // screen. With panelRectY 40, y 55 starts a drag but y 56 does not.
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

                // Only the four panel flags apply on this screen, so combo and radar HUD state is
                // left alone; a release that ended a drag returns false.
                ScreenMouseEvents.allowMouseRelease(screen).register { _, _, _, button ->
                    if (button != 0) return@register true
                    val wasDragging = dungeonPanelDragging || raidPanelDragging || nestPanelDragging || relicPanelDragging
                    dungeonPanelDragging = false
                    raidPanelDragging = false
                    nestPanelDragging = false
                    relicPanelDragging = false
                    !wasDragging
                }

                // Same reason as the class_408 removal handler: a panel flag left set here would
                // carry into a later class_408 screen's afterRender.
                ScreenEvents.remove(screen).register { _ ->
                    dungeonPanelDragging = false
                    raidPanelDragging = false
                    nestPanelDragging = false
                    relicPanelDragging = false
                }
            }
        }

        // From here on, each receiver passes its payload and context to action together with a
        // lambda; the lambdas set state that the render and tick hooks read, or open screens.
        ClientPlayNetworking.registerGlobalReceiver(CloakUpdatePacket.ID) { payload, context ->
            action(payload, context) { CloakClientState.setActive(payload.isActive()) }
        }
        // The spawn, shiny and radiant odds packets only store a value in their state objects;
        // SpawnInfoState and ShinyOddsState are cleared on both JOIN and DISCONNECT.
        ClientPlayNetworking.registerGlobalReceiver(SpawnInfoPacket.ID) { payload, context ->
            action(payload, context) { SpawnInfoState.activity = payload.activity() }
        }
        ClientPlayNetworking.registerGlobalReceiver(ShinyOddsPacket.ID) { payload, context ->
            action(payload, context) { ShinyOddsState.oddsPercent = payload.percent() }
        }
        ClientPlayNetworking.registerGlobalReceiver(RadiantOddsPacket.ID) { payload, context ->
            action(payload, context) { ShinyOddsState.radiantOddsPercent = payload.percent() }
        }
        // The spawn data and filters are always replaced, with filterRarity reset to -1 and
        // widgetPage to 0, but PokeRadarScreen opens only when field_1755 holds a screen to act as
        // its parent; with no screen open only the state changes.
        ClientPlayNetworking.registerGlobalReceiver(OpenPokeRadarScreenPacket.ID) { payload, context ->
            action(payload, context) {
                PokeRadarState.spawnData = payload.data()
                PokeRadarState.filterRarity = -1
                PokeRadarState.widgetPage = 0
                client.field_1755?.let { current ->
                    PokeRadarScreen(current).open()
                }
            }
        }
        // Like the radar, the wiki, gym banlist, usage-stats list and detail screens open only
        // when field_1755 is non-null, and take it as their parent.
        ClientPlayNetworking.registerGlobalReceiver(OpenWikiScreenPacket.ID) { payload, context ->
            action(payload, context) { client.field_1755?.let { current -> WikiMainScreen(current).open() } }
        }
        // Only starts the banner; GymQueueBannerState.tick and the panel HUD group handle it from
        // there.
        ClientPlayNetworking.registerGlobalReceiver(GymQueueJoinedPacket.ID) { payload, context ->
            action(payload, context) { GymQueueBannerState.showJoined() }
        }
        ClientPlayNetworking.registerGlobalReceiver(OpenGymBanlistScreenPacket.ID) { payload, context ->
            action(payload, context) {
                client.field_1755?.let { current ->
                    com.dorsalio.deltaclient.gui.gyms.GymBanlistScreen(current, payload.gymName(), payload.players()).open()
                }
            }
        }
        // Wiki pages, the id registry and the search index are applied even when no wiki screen is
        // open; WikiSearchState and WikiNavigationState are cleared on JOIN and DISCONNECT.
        ClientPlayNetworking.registerGlobalReceiver(WikiPagePacket.ID) { payload, context ->
            action(payload, context) { WikiNavigationState.applyPage(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(WikiRegistryPacket.ID) { payload, context ->
            action(payload, context) {
                // The packet's four lists go to IdRegistry in one call, in the order pokemon,
                // moves, items, botany items.
                IdRegistry.applyInfoUpdatePacket(payload.pokemon(), payload.moves(), payload.items(), payload.botanyItems())
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(WikiSearchIndexPacket.ID) { payload, context ->
            action(payload, context) { WikiSearchState.applyIndex(payload) }
        }
        // Unlike the other screen-opening receivers, this one opens even with field_1755 null,
        // after clearing the notification banner's queue.
        ClientPlayNetworking.registerGlobalReceiver(OpenRankedScreenPacket.ID) { payload, context ->
            action(payload, context) {
                com.dorsalio.deltaclient.gui.ranked.RankedNotificationBanner.clearQueue()
                val current = client.field_1755
                com.dorsalio.deltaclient.gui.ranked.RankedScreen(current, payload).open()
            }
        }
        // The same queue update goes to both the banner and the queue HUD renderer.
        ClientPlayNetworking.registerGlobalReceiver(InQueueUpdatePacket.ID) { payload, context ->
            action(payload, context) {
                com.dorsalio.deltaclient.gui.ranked.RankedNotificationBanner.onQueueUpdate(payload)
                com.dorsalio.deltaclient.gui.ranked.RankedQueueHudRenderer.onQueueUpdate(payload)
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(RankedClaimResultPacket.ID) { payload, context ->
            action(payload, context) {
                com.dorsalio.deltaclient.gui.ranked.RankedNotificationBanner.onClaimResult(payload)
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(RankedLadderPacket.ID) { payload, context ->
            action(payload, context) {
                com.dorsalio.deltaclient.gui.ranked.RankedLadderOverlay.show(payload)
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(OpenUsageStatsScreenPacket.ID) { payload, context ->
            action(payload, context) {
                client.field_1755?.let { current ->
                    com.dorsalio.deltaclient.gui.usagestats.UsageStatsListScreen(current, payload).open()
                }
            }
        }
        // Page results are delivered only to an open BaseDeltaScreen; otherwise the packet is
        // dropped.
        ClientPlayNetworking.registerGlobalReceiver(UsageStatsPagePacket.ID) { payload, context ->
            action(payload, context) { client.field_1755?.let { if (it is BaseDeltaScreen) it.onPacketReceived(payload) } }
        }
        ClientPlayNetworking.registerGlobalReceiver(UsageStatsDetailPacket.ID) { payload, context ->
            action(payload, context) { client.field_1755?.let { current -> com.dorsalio.deltaclient.gui.usagestats.UsageStatsDetailScreen(current, payload).open() } }
        }
        // Duration, intensity and source x and z go straight to ScreenShakeState.trigger; the
        // shake advances only while a player exists, because ScreenShakeState.tick runs in that
        // branch of the tick.
        ClientPlayNetworking.registerGlobalReceiver(ScreenShakePayload.ID) { payload, context ->
            action(payload, context) { ScreenShakeState.trigger(payload.durationTicks(), payload.intensity(), payload.sourceX(), payload.sourceZ()) }
        }
        // DungeonHudState takes both a full-state packet and individual events; RaidHudState below
        // has the same split.
        ClientPlayNetworking.registerGlobalReceiver(DungeonHudStatePacket.ID) { payload, context ->
            action(payload, context) { DungeonHudState.applyFullState(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(DungeonEventPacket.ID) { payload, context ->
            action(payload, context) { DungeonHudState.applyEvent(payload) }
        }
        // A null or empty toast text is ignored; otherwise it is shown through method_7353 with
        // true, the same call the cry cooldown message uses.
        ClientPlayNetworking.registerGlobalReceiver(DungeonToastPacket.ID) { payload, context ->
            action(payload, context) {
                val text = payload.text()
                if (!text.isNullOrEmpty()) {
                    client.field_1724?.method_7353(class_2561.method_43470(text).method_27692(class_124.field_1065), true)
                }
            }
        }
        // The remaining dungeon overlay packets each go to their own state object, which the
        // renderers read and which the tick's no-player branch clears.
        ClientPlayNetworking.registerGlobalReceiver(DungeonInteractHintPacket.ID) { payload, context ->
            action(payload, context) { DungeonInteractHintState.updateFromPacket(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(DungeonShiftOverlayPacket.ID) { payload, context ->
            action(payload, context) { DungeonShiftOverlayState.updateFromPacket(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(DungeonBossBarPacket.ID) { payload, context ->
            action(payload, context) { DungeonBossBarState.updateFromPacket(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(DungeonVsPacket.ID) { payload, context ->
            action(payload, context) { DungeonVsState.updateFromPacket(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(DungeonSporesPacket.ID) { payload, context ->
            action(payload, context) { DungeonSporeFogState.updateFromPacket(payload) }
        }
        // Shield state, full state and events all feed RaidHudState, drawn by RaidHudRenderer in
        // the panel group.
        ClientPlayNetworking.registerGlobalReceiver(RaidShieldStatePacket.ID) { payload, context ->
            action(payload, context) { RaidHudState.applyShieldState(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(RaidHudStatePacket.ID) { payload, context ->
            action(payload, context) { RaidHudState.applyFullState(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(RaidEventPacket.ID) { payload, context ->
            action(payload, context) { RaidHudState.applyEvent(payload) }
        }
        // Of the three fusion lab packets, the older one goes to showClassic, V2 to show and the
        // targets packet to showTargets, all in FusionLabHudState.
        ClientPlayNetworking.registerGlobalReceiver(FusionLabHudPacket.ID) { payload, context ->
            action(payload, context) { FusionLabHudState.showClassic(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(FusionLabHudV2Packet.ID) { payload, context ->
            action(payload, context) { FusionLabHudState.show(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(FusionLabTargetsPacket.ID) { payload, context ->
            action(payload, context) { FusionLabHudState.showTargets(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(NestHudStatePacket.ID) { payload, context ->
            action(payload, context) { NestHudState.update(payload.data()) }
        }
        ClientPlayNetworking.registerGlobalReceiver(RelicHudStatePacket.ID) { payload, context ->
            action(payload, context) { RelicHudState.update(payload.data()) }
        }
        ClientPlayNetworking.registerGlobalReceiver(RelicEventPacket.ID) { payload, context ->
            action(payload, context) { RelicHudState.applyEvent(payload.event()) }
        }
        // As the ring is updated, each entry's display name is looked up through
        // TerrainModelRegistry.displayNameFor with its terrain id and object index.
        ClientPlayNetworking.registerGlobalReceiver(HordeTerrainPacket.ID) { payload, context ->
            action(payload, context) {
                HordeTerrainState.updateRing(payload.entries()) { entry ->
                    TerrainModelRegistry.displayNameFor(entry.terrainId, entry.objectIndex)
                }
            }
        }
        // Replaces dialogue state from the server; DialogueHudState.active then gates the advance
        // key, BattleGUI click blocking and the in-battle overlay.
        ClientPlayNetworking.registerGlobalReceiver(DialogueStatePacket.ID) { payload, context ->
            action(payload, context) { DialogueHudState.applyPacket(payload) }
        }
        // Start and stop go to FishingClientState, whose tick runs at START_CLIENT_TICK rather
        // than at the end of the tick like the others.
        ClientPlayNetworking.registerGlobalReceiver(FishingStartPacket.ID) { payload, context ->
            action(payload, context) { FishingClientState.start(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(FishingStopPacket.ID) { payload, context ->
            action(payload, context) { FishingClientState.stop() }
        }
        // An open VoltorbFlipScreen is updated in place. Otherwise a new one opens, with
        // PokeGamesScreen as parent when that is the current screen and PokeGamesHolder.current in
        // every other case.
        ClientPlayNetworking.registerGlobalReceiver(VoltorbFlipStatePacket.ID) { payload, context ->
            action(payload, context) {
                val screen = client.field_1755
                if (screen is com.dorsalio.deltaclient.gui.voltorbflip.VoltorbFlipScreen) {
                    screen.applyState(payload.state())
                } else {
                    val parentForScreen = if (screen is com.dorsalio.deltaclient.gui.pokegames.PokeGamesScreen) screen
                        else com.dorsalio.deltaclient.gui.pokegames.PokeGamesHolder.current
                    com.dorsalio.deltaclient.gui.voltorbflip.VoltorbFlipScreen(parentForScreen, payload.state()).open()
                }
            }
        }
        // Events reach only an open VoltorbFlipScreen; with any other screen they are dropped.
        ClientPlayNetworking.registerGlobalReceiver(VoltorbFlipEventPacket.ID) { payload, context ->
            action(payload, context) {
                val screen = client.field_1755
                if (screen is com.dorsalio.deltaclient.gui.voltorbflip.VoltorbFlipScreen) {
                    screen.applyEvent(payload.event())
                }
            }
        }
        // Each table game uses five packets, for match start, event batch, state snapshot, match
        // end and seat controller update, each routed to the matching method of its match client.
        // The UNO client is also ended and cleared on DISCONNECT.
        ClientPlayNetworking.registerGlobalReceiver(UnoMatchStartPacket.ID) { payload, context ->
            action(payload, context) { UnoMatchClient.onMatchStart(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(UnoEventBatchPacket.ID) { payload, context ->
            action(payload, context) { UnoMatchClient.onEventBatch(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(UnoMatchStatePacket.ID) { payload, context ->
            action(payload, context) { UnoMatchClient.onStateSnapshot(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(UnoMatchEndPacket.ID) { payload, context ->
            action(payload, context) { UnoMatchClient.onMatchEnd(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(UnoSeatControllerPacket.ID) { payload, context ->
            action(payload, context) { UnoMatchClient.onSeatControllerUpdate(payload) }
        }

        // Connect Four lifecycle packets
        ClientPlayNetworking.registerGlobalReceiver(C4MatchStartPacket.ID) { payload, context ->
            action(payload, context) { com.dorsalio.deltaclient.gui.connect4.C4MatchClient.onMatchStart(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(C4EventBatchPacket.ID) { payload, context ->
            action(payload, context) { com.dorsalio.deltaclient.gui.connect4.C4MatchClient.onEventBatch(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(C4MatchStatePacket.ID) { payload, context ->
            action(payload, context) { com.dorsalio.deltaclient.gui.connect4.C4MatchClient.onStateSnapshot(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(C4MatchEndPacket.ID) { payload, context ->
            action(payload, context) { com.dorsalio.deltaclient.gui.connect4.C4MatchClient.onMatchEnd(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(C4SeatControllerPacket.ID) { payload, context ->
            action(payload, context) { com.dorsalio.deltaclient.gui.connect4.C4MatchClient.onSeatControllerUpdate(payload) }
        }
        // Battleship lifecycle packets
        ClientPlayNetworking.registerGlobalReceiver(BsMatchStartPacket.ID) { payload, context ->
            action(payload, context) { com.dorsalio.deltaclient.gui.battleship.BsMatchClient.onMatchStart(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(BsEventBatchPacket.ID) { payload, context ->
            action(payload, context) { com.dorsalio.deltaclient.gui.battleship.BsMatchClient.onEventBatch(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(BsMatchStatePacket.ID) { payload, context ->
            action(payload, context) { com.dorsalio.deltaclient.gui.battleship.BsMatchClient.onStateSnapshot(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(BsMatchEndPacket.ID) { payload, context ->
            action(payload, context) { com.dorsalio.deltaclient.gui.battleship.BsMatchClient.onMatchEnd(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(BsSeatControllerPacket.ID) { payload, context ->
            action(payload, context) { com.dorsalio.deltaclient.gui.battleship.BsMatchClient.onSeatControllerUpdate(payload) }
        }
        // Wordle: state sync and per-guess result
        ClientPlayNetworking.registerGlobalReceiver(WordleStatePacket.ID) { payload, context ->
            action(payload, context) {
                // Wordle, Smeargle's Slash and DMart open a fresh screen on every open or state
                // packet, with the same parent choice as Voltorb Flip; unlike
                // VoltorbFlipStatePacket, an already open WordleScreen is replaced, not updated.
                val screen = client.field_1755
                val parent = when (screen) {
                    is com.dorsalio.deltaclient.gui.pokegames.PokeGamesScreen -> screen
                    else -> com.dorsalio.deltaclient.gui.pokegames.PokeGamesHolder.current
                }
                com.dorsalio.deltaclient.gui.wordle.WordleScreen(parent, payload.state()).open()
            }
        }
        // Guess results go only to an open WordleScreen; otherwise they are dropped.
        ClientPlayNetworking.registerGlobalReceiver(WordleGuessResultPacket.ID) { payload, context ->
            action(payload, context) {
                val screen = client.field_1755
                if (screen is com.dorsalio.deltaclient.gui.wordle.WordleScreen) {
                    screen.applyGuessResult(payload)
                }
            }
        }
        // Smeargle's Slash: open, per-round update and result
        ClientPlayNetworking.registerGlobalReceiver(SlashOpenPacket.ID) { payload, context ->
            action(payload, context) {
                val screen = client.field_1755
                val parent = when (screen) {
                    is com.dorsalio.deltaclient.gui.pokegames.PokeGamesScreen -> screen
                    else -> com.dorsalio.deltaclient.gui.pokegames.PokeGamesHolder.current
                }
                com.dorsalio.deltaclient.gui.smeargleslash.SmeargleSlashScreen(parent, payload.state()).open()
            }
        }
        // Round and final results are applied only while a SmeargleSlashScreen is open.
        ClientPlayNetworking.registerGlobalReceiver(SlashRoundPacket.ID) { payload, context ->
            action(payload, context) {
                val screen = client.field_1755
                if (screen is com.dorsalio.deltaclient.gui.smeargleslash.SmeargleSlashScreen) {
                    screen.applyRound(payload.result())
                }
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(SlashResultPacket.ID) { payload, context ->
            action(payload, context) {
                val screen = client.field_1755
                if (screen is com.dorsalio.deltaclient.gui.smeargleslash.SmeargleSlashScreen) {
                    screen.applyResult(payload)
                }
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(OpenGameScreenPacket.ID) { payload, context ->
            action(payload, context) {
                val screen = client.field_1755
                val parent = when (screen) {
                    is com.dorsalio.deltaclient.gui.pokegames.PokeGamesScreen -> screen
                    else -> com.dorsalio.deltaclient.gui.pokegames.PokeGamesHolder.current
                }
                com.dorsalio.deltaclient.gui.dmartpete.DMartSpawnScreen(parent, payload.state()).open()
            }
        }
        // These hooks register their own receivers, in this call order, alongside the ones in this
        // object; AdventureClientHooks also adds screen events.
        AdventureClientHooks.registerReceivers()
        AdventureClientHooks.registerScreenEvents()
        TutorialClientHooks.registerReceivers()
        PokeGamesClientHooks.registerReceivers()
        UltraShopClientHooks.registerReceivers()
        GtsClientHooks.registerReceivers()
        TournamentClientHooks.registerReceivers()
        EntralinkFactionClientHooks.registerReceivers()
        // Play and stop both pass the whole payload to DeltaMusicPlayer, which ticks only while a
        // player exists and is cleared on resource reload.
        ClientPlayNetworking.registerGlobalReceiver(MusicPlayPacket.ID) { payload, context ->
            action(payload, context) { DeltaMusicPlayer.play(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(MusicStopPacket.ID) { payload, context ->
            action(payload, context) { DeltaMusicPlayer.stop(payload) }
        }
        // StereoScreen is opened directly through method_1507, replacing whatever screen is open;
        // its position comes from the packet.
        ClientPlayNetworking.registerGlobalReceiver(OpenStereoScreenPacket.ID) { payload, context ->
            action(payload, context) { client.method_1507(StereoScreen(payload.pos())) }
        }
        // The manifest is kept by CosmeticRegistry; OpenCosmeticScreenPacket runs the same
        // onManifestReceived before opening ImprovedCosmeticsScreen, so the screen starts from the
        // manifest it arrived with.
        ClientPlayNetworking.registerGlobalReceiver(CosmeticManifestPacket.ID) { payload, context ->
            action(payload, context) { CosmeticRegistry.onManifestReceived(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(ClientboundEquippedCosmeticsUpdatePacket.ID) { payload, context ->
            action(payload, context) { CosmeticRegistry.onEquippedUpdated(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(OpenCosmeticScreenPacket.ID) { payload, context ->
            action(payload, context) {
                CosmeticRegistry.onManifestReceived(payload)
                client.method_1507(ImprovedCosmeticsScreen())
            }
        }
        // The disabled id list from the server overwrites the local setting and is saved right
        // away.
        ClientPlayNetworking.registerGlobalReceiver(UpdateDisabledCosmeticsPacket.ID) { payload, context ->
            action(payload, context) {
                CosmeticConfig.deltaClientDisabledIDs = payload.disabled()
                CosmeticConfig.save()
            }
        }
        // The trainer card opens through method_1507 without taking field_1755 as a parent.
        ClientPlayNetworking.registerGlobalReceiver(OpenTrainerCardPacket.ID) { payload, context ->
            action(payload, context) { client.method_1507(TrainerCardScreen(payload)) }
        }
        // Currency manifest and balance updates only touch CurrencyRegistry.
        ClientPlayNetworking.registerGlobalReceiver(CurrencyManifestPacket.ID) { payload, context ->
            action(payload, context) { CurrencyRegistry.onManifestReceived(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(CurrencyBalanceUpdatePacket.ID) { payload, context ->
            action(payload, context) { CurrencyRegistry.onBalanceUpdated(payload) }
        }
        // These three battle packets pass their ID through class_8710.class_9154 before
        // registering; each is delivered only to an open BattleGUI and dropped otherwise.
        ClientPlayNetworking.registerGlobalReceiver(class_8710.class_9154<DeltaBattleActorInformationPacket>(DeltaBattleActorInformationPacket.ID)) { payload, context ->
            action(payload, context) {
                val current = client.field_1755
                if (current is BattleGUI) {
                    current.syncActorSnapshotFromServer(payload)
                }
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(class_8710.class_9154<DeltaBattleActorTeamPacket>(DeltaBattleActorTeamPacket.ID)) { payload, context ->
            action(payload, context) {
                val current = client.field_1755
                if (current is BattleGUI) {
                    current.syncActorTeamFromServer(payload)
                }
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(class_8710.class_9154<DeltaBattleInformationPacket>(DeltaBattleInformationPacket.ID)) { payload, context ->
            action(payload, context) {
                val current = client.field_1755
                if (current is BattleGUI) {
                    current.onBattleInformationPacketReceived(payload)
                }
            }
        }
        // Realtime state, move summaries and pre-battle state call update on their holders, while
        // announcements and battle events are enqueued.
        ClientPlayNetworking.registerGlobalReceiver(RealtimeBattleStatePacket.ID) { payload, context ->
            action(payload, context) { RealtimeBattleClientState.update(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(RealtimeMoveAnnouncementPacket.ID) { payload, context ->
            action(payload, context) { RealtimeMoveAnnouncementRenderer.enqueue(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(RealtimeBattleEventPacket.ID) { payload, context ->
            action(payload, context) { RealtimeActionSequence.enqueue(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(RealtimeMoveSummaryPacket.ID) { payload, context ->
            action(payload, context) { RealtimeMoveSummaryClientState.update(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(RealtimePreBattleStatePacket.ID) { payload, context ->
            action(payload, context) { RealtimePreBattleClientState.update(payload) }
        }
        // Dome and celestial state are updated here and advanced each end tick;
        // CelestialClientState.tick receives field_1687 even when it is null.
        ClientPlayNetworking.registerGlobalReceiver(DistortionDomePacket.ID) { payload, context ->
            action(payload, context) { DistortionDomeClientState.update(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(CelestialStatePacket.ID) { payload, context ->
            action(payload, context) { CelestialClientState.update(payload) }
        }
        // Passes the dark flag to BloodMoonShaderRenderer, which was initialised at the start of
        // onInitializeClient.
        ClientPlayNetworking.registerGlobalReceiver(DarkraiSkyPacket.ID) { payload, context ->
            action(payload, context) { BloodMoonShaderRenderer.setDark(payload.dark()) }
        }
        // Swarm markers are cleared and the portrait toggle is reset on both JOIN and DISCONNECT.
        ClientPlayNetworking.registerGlobalReceiver(SwarmMapMarkerPacket.ID) { payload, context ->
            action(payload, context) { SwarmMapMarkers.onDelta(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(MapPortraitsPacket.ID) { payload, context ->
            action(payload, context) {
                MapPortraitSettings.onToggle(payload.enabled())
            }
        }
        // Map portrait and name toggles added to Xaero's minimap and entity radar settings screens
        ScreenEvents.AFTER_INIT.register { _, screen, _, _ ->
            val screenClass = screen.javaClass.name
            // Matched by fully qualified class name string, so this code has no compile-time
            // reference to those screens and does nothing when they are absent.
            if (screenClass == "xaero.common.gui.GuiMinimapSettings" || screenClass == "xaero.common.gui.GuiEntityRadarSettings") {
                // rowY is 192 below a sixth of the screen height but never closer than 22 to the
                // bottom: at height 240, 40 + 192 = 232 is cut to 218; at height 480, 80 + 192 =
                // 272 is kept.
                val rowY = Math.min(screen.field_22790 / 6 + 192, screen.field_22790 - 22)
                // Both flags are always sent together, so toggling either button also resends the
                // other's current value; nothing is sent when the server cannot receive
                // SetMapPortraitsPacket.
                val sendToServer = {
                    if (ClientPlayNetworking.canSend(SetMapPortraitsPacket.ID)) {
                        ClientPlayNetworking.send(SetMapPortraitsPacket(MapPortraitSettings.portraitsEnabled, MapPortraitSettings.namesEnabled))
                    }
                }
                // The two 150-wide buttons sit at centre - 155 and centre + 5, leaving a 10-unit
                // gap in the middle; each updates MapPortraitSettings before calling sendToServer.
                Screens.getButtons(screen).add(
                    class_5676.method_32613(MapPortraitSettings.portraitsEnabled)
                        .method_32617(screen.field_22789 / 2 - 155, rowY, 150, 20, class_2561.method_43470("Map Portraits")) { _, value ->
                            MapPortraitSettings.portraitsEnabled = value
                            sendToServer()
                        }
                )
                Screens.getButtons(screen).add(
                    class_5676.method_32613(MapPortraitSettings.namesEnabled)
                        .method_32617(screen.field_22789 / 2 + 5, rowY, 150, 20, class_2561.method_43470("Pokemon Names")) { _, value ->
                            MapPortraitSettings.namesEnabled = value
                            sendToServer()
                        }
                )
            }
        }
        // Team preview opens only over no screen, a class_408 screen or an existing
        // TeamPreviewScreen, which becomes the new one's parent; any other open screen keeps the
        // packet from showing.
        ClientPlayNetworking.registerGlobalReceiver(TeamPreviewPacket.ID) { payload, context ->
            action(payload, context) {
                val current = client.field_1755
                if (current == null || current is class_408 || current is TeamPreviewScreen) {
                    client.method_1507(TeamPreviewScreen(current, payload))
                }
            }
        }
        // Each line is the tag styled with class_124.field_1061, a space, then the message styled
        // with class_124.field_1080, passed to method_1758 with false; the first line is shown
        // even when its text is empty.
        ClientPlayNetworking.registerGlobalReceiver(BattleTimerHudPacket.ID) { payload, context ->
            action(payload, context) {
                client.field_1705.method_1758(
                    class_2561.method_43473()
                        .method_10852(class_2561.method_43470("[DELTA STUDIOS]").method_27692(class_124.field_1061))
                        .method_10852(class_2561.method_43470(" "))
                        .method_10852(class_2561.method_43470(payload.firstMessage()).method_27692(class_124.field_1080))
                        .method_10852(class_2561.method_43473()),
                    false
                )
                // The second line is added only when its text is non-empty.
                if (payload.secondMessage().isNotEmpty()) {
                    client.field_1705.method_1758(
                        class_2561.method_43473()
                            .method_10852(class_2561.method_43470("[DELTA STUDIOS]").method_27692(class_124.field_1061))
                            .method_10852(class_2561.method_43470(" "))
                            .method_10852(class_2561.method_43470(payload.secondMessage()).method_27692(class_124.field_1080))
                            .method_10852(class_2561.method_43473()),
                        false
                    )
                }
            }
        }
        // Clears the pending choice only on an open BattleGUI.
        ClientPlayNetworking.registerGlobalReceiver(BattleClearChoicePacket.ID) { payload, context ->
            action(payload, context) {
                val current = client.field_1755
                if (current is BattleGUI) {
                    current.clearChoice()
                }
            }
        }
        // Always replaces the current screen with OpenURLConfirmScreen, passing the old screen in.
        ClientPlayNetworking.registerGlobalReceiver(PromptURLPacket.ID) { payload, context ->
            action(payload, context) {
                client.method_1507(OpenURLConfirmScreen(client.field_1755, payload))
            }
        }
        // Research task, evolution, location, egg group, tutor learnset and implemented data all
        // go to PokedexData; of these, only the research data is reset on JOIN.
        ClientPlayNetworking.registerGlobalReceiver(ResearchTaskSyncPacket.ID) { payload, context ->
            action(payload, context) {
                PokedexData.handleResearchTaskSync(payload)
            }
        }
        // TaskClientState and the summer and halloween quest states are cleared on both JOIN and
        // DISCONNECT, so a sync after reconnecting starts from empty.
        ClientPlayNetworking.registerGlobalReceiver(TaskSyncPacket.ID) { payload, context ->
            action(payload, context) { TaskClientState.handleSync(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(SummerQuestSyncPacket.ID) { payload, context ->
            action(payload, context) { SummerQuestState.handleSync(payload) }
        }
        // The popup is drawn by the z 400 popup callback; SummerTierPopupState.tick runs only
        // while a player exists.
        ClientPlayNetworking.registerGlobalReceiver(SummerTierCompletePacket.ID) { payload, context ->
            action(payload, context) { SummerTierPopupState.show(payload) }
        }
        // The summer and halloween screens open without a parent argument.
        ClientPlayNetworking.registerGlobalReceiver(OpenSummerScreenPacket.ID) { payload, context ->
            action(payload, context) {
                com.dorsalio.deltaclient.gui.summer.SummerScreen().open()
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(HalloweenQuestSyncPacket.ID) { payload, context ->
            action(payload, context) { HalloweenQuestState.handleSync(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(HalloweenTierCompletePacket.ID) { payload, context ->
            action(payload, context) { HalloweenTierPopupState.show(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(OpenHalloweenScreenPacket.ID) { payload, context ->
            action(payload, context) {
                com.dorsalio.deltaclient.gui.halloween.HalloweenScreen().open()
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(EvolutionDataPacket.ID) { payload, context ->
            action(payload, context) {
                PokedexData.handleEvolutionSync(payload)
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(LocationDataPacket.ID) { payload, context ->
            action(payload, context) {
                PokedexData.handleLocationSync(payload)
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(EggGroupDataPacket.ID) { payload, context ->
            action(payload, context) {
                PokedexData.handleEggGroupSync(payload)
            }
        }
        // On each join every listed holder is reset first, then the wiki image sync starts and the
        // handshake goes out last, so any reply arrives against clean state.
        ClientPlayConnectionEvents.JOIN.register { _, _, client ->
            TournamentClientHooks.clear(client)
            PokeGamesClientHooks.clear(client)
            FishingClientState.clear()
            RealtimeBattleClientState.clear()
            RealtimePreBattleClientState.clear()
            RealtimeMoveSummaryClientState.clear()
            DistortionDomeClientState.clear()
            CelestialClientState.clear()
            SwarmMapMarkers.clear()
            MapPortraitSettings.reset()
            RealtimeActionSequence.reset()
            PokedexData.resetResearchData()
            WikiSearchState.clear()
            WikiNavigationState.clear()
            TaskClientState.clear()
            SummerQuestState.clear()
            HalloweenQuestState.clear()
            HalloweenTierPopupState.clear()
            EntralinkFactionClientHooks.clear()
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
            RelicSplashState.clear()
            AdventureHudState.clear()
            PokeRadarState.markUntracked() // clear dedup set so fresh world re-tracks
            DialogueHudState.clear()
            DisguiseRepository.clear()
            // Zeroing the cry timestamp lets the first cry of a session skip the cooldown.
            lastCrySentAt = 0L
            SkinOverlayClient.clear()
            DeltaMusicPlayer.clear()
            StereoState.clear()
            LakeGuardianCinematic.clear()
            SpaceTimeGuardianFlyaway.clear()
            CyrusCutscene.clear()
            TutorialIntroCinematic.clear()
            DialgaTimeReversal.clear()
            SpaceTimeCaptureCutscene.clear()
            // Sync wiki images in the background
            WikiImageSync.syncInBackground()
            System.out.println("Sending handshake packet")
            // The server's answer arrives as HandshakeResponsePacket, handled below.
            ClientPlayNetworking.send(HandshakePacket(version))
        }
        ClientPlayNetworking.registerGlobalReceiver(TutorLearnsetDataPacket.ID) { payload, context ->
            action(payload, context) { PokedexData.handleTutorLearnsetSync(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(ImplementedDataPacket.ID) { payload, context ->
            action(payload, context) { PokedexData.handleImplementedData(payload) }
        }
        // Only SERVER_WITHOUT_CLIENT changes anything, and only when isDisabled is already true or
        // the config is academy; then isDisabled is set, or kept, true. Every other status,
        // NO_RESPONSE included, just prints a line.
        ClientPlayNetworking.registerGlobalReceiver(HandshakeResponsePacket.ID) { payload, context ->
            action(payload, context) {
                when (payload.status()) {
                    HandshakeResponsePacket.SERVER_WITH_CLIENT -> {
                        println("Got delta client handshake response")
                    }
                    HandshakeResponsePacket.SERVER_WITHOUT_CLIENT -> {
                        val isAcademy = getConfig().isAcademy
                        if (isDisabled || isAcademy) {
                            println("Got non-delta server handshake response (OK: isDisabled=$isDisabled, academy=$isAcademy)")
                            isDisabled = true
                        } else {
                            println("status=SERVER_WITHOUT_CLIENT — ignoring non-fatal")
                        }
                    }
                    HandshakeResponsePacket.NO_RESPONSE -> {
                        println("Got timeout handshake response")
                    }
                    else -> {
                        println("status=${payload.status()} — ignoring non-fatal")
                    }
                }
            }
        }
        // ItemHider takes the item manifest, while AnimEnableFlagger gets only the boolean from
        // the animation flag packet.
        ClientPlayNetworking.registerGlobalReceiver(ItemManifestPacket.ID) { payload, context ->
            action(payload, context) { ItemHider.onManifestReceived(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(AnimationFlagUpdatePacket.ID) { payload, context ->
            action(payload, context) { AnimEnableFlagger.setPlayerHasAnimEnableItem(payload.animationEnabled()) }
        }
        ClientPlayNetworking.registerGlobalReceiver(ArrowBedrockModelPayload.ID) { payload, context ->
            action(payload, context) {
                // The new map replaces the stored one outright before the model cache is cleared.
                ArrowBedrockModelPathStorage.serverProvidedModels = payload.stringMap()
                // Drop cached models so the next render resolves through the new storage
                ArrowBedrockModelRepository.clear()
            }
        }
        // Every player's disguise is stored, so DisguiseRepository also answers the cry key's
        // lookup for the local player; BattleGUI is told only when the uuid matches the local
        // player's method_5667().
        ClientPlayNetworking.registerGlobalReceiver(DisguiseUpdatePacket.ID) { payload, context ->
            action(payload, context) {
                DisguiseRepository.set(payload.playerUuid(), payload.state())
                val current = client.field_1755
                if (current is BattleGUI && client.field_1724 != null && payload.playerUuid() == client.field_1724!!.method_5667()) {
                    current.onDisguiseUpdated(payload.state())
                }
            }
        }
        // Needs an open BattleGUI and a player; actorFor may return null, and so may actorModel,
        // in which case the sound effect is dropped.
        ClientPlayNetworking.registerGlobalReceiver(DisguiseAnimationPacket.ID) { payload, context ->
            action(payload, context) {
                val current = client.field_1755
                if (current is BattleGUI && client.field_1724 != null) {
                    val e = current.actorFor(payload.playerUuid())
                    e?.actorModel?.queueSoundEffect(payload.animation(), payload.value())
                }
            }
        }
        // The overlay state filled here is cleared on both JOIN and DISCONNECT.
        ClientPlayNetworking.registerGlobalReceiver(SkinOverlaySyncPacket.ID) { payload, context ->
            action(payload, context) {
                SkinOverlayClient.onSyncReceived(payload)
            }
        }
        // Starts the wish cinematic with the packet's leg offset; completion is reported through
        // the callback set just below.
        ClientPlayNetworking.registerGlobalReceiver(WishCinematicPacket.ID) { payload, context ->
            action(payload, context) { WishCinematic.begin(payload.legOffset()) }
        }
        // The collected events are sent only when isDisabled is false and the server accepts
        // WishCinematicCompletePacket; otherwise they are dropped.
        WishCinematic.setOnCinematicComplete { events ->
            if (!isDisabled && ClientPlayNetworking.canSend(WishCinematicCompletePacket.ID)) {
                ClientPlayNetworking.send(WishCinematicCompletePacket(events))
            }
        }
        // Centre and look direction are rebuilt as class_243 values from separate components; the
        // variant goes both to the cinematic and to SpaceTimeGuardianFlyaway.rememberVariant.
        ClientPlayNetworking.registerGlobalReceiver(LakeGuardianRitualPacket.ID) { payload, context ->
            action(payload, context) {
                LakeGuardianCinematic.begin(
                    center = net.minecraft.class_243(payload.centerX(), payload.centerY(), payload.centerZ()),
                    variant = payload.variant(),
                    playerLook = net.minecraft.class_243(payload.playerLookX(), payload.playerLookY(), payload.playerLookZ())
                )
                SpaceTimeGuardianFlyaway.rememberVariant(payload.variant())
            }
        }
        // Same gating as the wish completion: isDisabled must be false and canSend must succeed.
        LakeGuardianCinematic.setOnCinematicComplete { events ->
            if (!isDisabled && ClientPlayNetworking.canSend(LakeGuardianCinematicCompletePacket.ID)) {
                ClientPlayNetworking.send(LakeGuardianCinematicCompletePacket(events))
            }
        }
        // All cutscene inputs come from the packet, including the entity id, model, material and
        // the seconds for the battle segment.
        ClientPlayNetworking.registerGlobalReceiver(CyrusCutscenePacket.ID) { payload, context ->
            action(payload, context) {
                CyrusCutscene.begin(
                    center = net.minecraft.class_243(payload.centerX(), payload.centerY(), payload.centerZ()),
                    playerLook = net.minecraft.class_243(payload.playerLookX(), payload.playerLookY(), payload.playerLookZ()),
                    cyrusEntityId = payload.cyrusEntityId(),
                    cyrusModel = payload.cyrusModel(),
                    cyrusMaterial = payload.cyrusMaterial(),
                    battleCutsceneSeconds = payload.battleCutsceneSeconds()
                )
            }
        }
        // Server-side cancel of an in-flight Cyrus cutscene; no cancel echo is sent back
        ClientPlayNetworking.registerGlobalReceiver(CyrusCutsceneCancelPacket.ID) { payload, context ->
            action(payload, context) {
                CyrusCutscene.stop(immediate = true, sendCancel = false)
            }
        }
        // The start and finish callbacks report the uuid they are given, each gated on isDisabled
        // and on whether the server can receive that packet.
        CyrusCutscene.setOnCutsceneStarted { cyrusUuid ->
            if (!isDisabled && ClientPlayNetworking.canSend(CyrusCutsceneStartedPacket.ID)) {
                ClientPlayNetworking.send(CyrusCutsceneStartedPacket(cyrusUuid))
            }
        }
        CyrusCutscene.setOnCutsceneFinished { playerUuid ->
            if (!isDisabled && ClientPlayNetworking.canSend(CyrusCutsceneFinishedPacket.ID)) {
                ClientPlayNetworking.send(CyrusCutsceneFinishedPacket(playerUuid))
            }
        }
        // Palkia, the Darkrai entrance and defeat, and both spear pillar portal versions each
        // receive the whole payload through begin.
        ClientPlayNetworking.registerGlobalReceiver(PalkiaCutscenePacket.ID) { payload, context ->
            action(payload, context) { PalkiaCutscene.begin(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(DarkraiEntranceCutscenePacket.ID) { payload, context ->
            action(payload, context) {
                com.dorsalio.deltaclient.palkia.DarkraiEntranceCutscene.begin(payload)
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(DarkraiDefeatCutscenePacket.ID) { payload, context ->
            action(payload, context) {
                com.dorsalio.deltaclient.palkia.DarkraiDefeatCutscene.begin(payload)
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(SpearPillarPortalCutscenePacket.ID) { payload, context ->
            action(payload, context) {
                com.dorsalio.deltaclient.palkia.SpearPillarPortalCutscene.begin(payload)
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(SpearPillarPortalCutsceneV2Packet.ID) { payload, context ->
            action(payload, context) {
                com.dorsalio.deltaclient.palkia.SpearPillarPortalCutsceneV2.begin(payload)
            }
        }
        // The server's cancel passes tethysByte to forceStopForServer, while the Cyrus cancel
        // calls stop directly.
        ClientPlayNetworking.registerGlobalReceiver(PalkiaCutsceneCancelPacket.ID) { payload, context ->
            action(payload, context) {
                PalkiaCutscene.forceStopForServer(payload.tethysByte())
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(DialgaTimeReversalPacket.ID) { payload, context ->
            action(payload, context) {
                DialgaTimeReversal.begin(payload)
            }
        }
        // This packet carries no variant; SpaceTimeGuardianFlyaway was given one through
        // rememberVariant in the lake guardian receiver.
        ClientPlayNetworking.registerGlobalReceiver(SpaceTimeGuardianFlyawayPacket.ID) { payload, context ->
            action(payload, context) {
                SpaceTimeGuardianFlyaway.begin(
                    center = net.minecraft.class_243(payload.centerX(), payload.centerY(), payload.centerZ()),
                    playerLook = net.minecraft.class_243(payload.playerLookX(), payload.playerLookY(), payload.playerLookZ())
                )
            }
        }
        // The capture cutscene has three server signals: begin with the payload, cancel, which
        // calls clear, and go, which calls beginBattle.
        ClientPlayNetworking.registerGlobalReceiver(SpaceTimeCaptureCutscenePacket.ID) { payload, context ->
            action(payload, context) {
                SpaceTimeCaptureCutscene.begin(payload)
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(SpaceTimeCaptureCutsceneCancelPacket.ID) { payload, context ->
            action(payload, context) {
                SpaceTimeCaptureCutscene.clear()
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(SpaceTimeCaptureCutsceneGoPacket.ID) { payload, context ->
            action(payload, context) {
                SpaceTimeCaptureCutscene.beginBattle()
            }
        }
        // Tell the server when the Palkia cutscene has started
        PalkiaCutscene.setOnCutsceneStarted {
            // Sends an empty started packet, unlike the Cyrus and capture callbacks, which carry a
            // uuid.
            if (!isDisabled && ClientPlayNetworking.canSend(PalkiaCutsceneStartedPacket.ID)) {
                ClientPlayNetworking.send(PalkiaCutsceneStartedPacket())
            }
        }
        // Reports the player uuid the capture cutscene passes in, under the same isDisabled and
        // canSend checks.
        SpaceTimeCaptureCutscene.setOnCutsceneStarted { playerUuid ->
            if (!isDisabled && ClientPlayNetworking.canSend(com.dorsalio.deltaclient.network.palkia.SpaceTimeCaptureCutsceneStartedPacket.ID)) {
                ClientPlayNetworking.send(com.dorsalio.deltaclient.network.palkia.SpaceTimeCaptureCutsceneStartedPacket(playerUuid))
            }
        }
        // Drops any cached arrow model for the entity id from method_5628 as soon as that entity
        // unloads on the client.
        ClientEntityEvents.ENTITY_UNLOAD.register { entity, _ ->
            ArrowBedrockModelRepository.remove(entity.method_5628())
        }
        // Repeats most of the JOIN resets and also clears ArrowBedrockModelRepository,
        // WishCinematic, PalkiaCutscene and the UNO client; research data is not reset here.
        // Dungeon, raid, nest, relic and dialogue state is left to the tick handler, which clears
        // it whenever field_1724 is null.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ ->
            TournamentClientHooks.clear(class_310.method_1551())
            PokeGamesClientHooks.clear(class_310.method_1551())
            FishingClientState.clear()
            RealtimeBattleClientState.clear()
            RealtimePreBattleClientState.clear()
            RealtimeMoveSummaryClientState.clear()
            DistortionDomeClientState.clear()
            CelestialClientState.clear()
            SwarmMapMarkers.clear()
            MapPortraitSettings.reset()
            RealtimeActionSequence.reset()
            WikiSearchState.clear()
            WikiNavigationState.clear()
            // Drop cached arrow models so a reconnect doesn't reuse stale ones
            ArrowBedrockModelRepository.clear()
            TaskClientState.clear()
            SummerQuestState.clear()
            HalloweenQuestState.clear()
            HalloweenTierPopupState.clear()
            EntralinkFactionClientHooks.clear()
            FusionLabHudState.clear()
            DisguiseRepository.clear()
            SkinOverlayClient.clear()
            DeltaMusicPlayer.clear()
            StereoState.clear()
            WishCinematic.clear()
            LakeGuardianCinematic.clear()
            SpaceTimeGuardianFlyaway.clear()
            CyrusCutscene.clear()
            TutorialIntroCinematic.clear()
            PalkiaCutscene.clear()
            DialgaTimeReversal.clear()
            SpaceTimeCaptureCutscene.clear()
            SpawnInfoState.clear()
            ShinyOddsState.clear()
            PokeRadarState.markUntracked() // next join re-tracks
            // UNO: end the table and clear the snapshot
            UnoMatchClient.table?.end()
            // The safe call skips end when there is no table, while clear runs regardless.
            UnoMatchClient.clear()
        }
        // Fishing ticks at the start of each client tick; everything else runs at the end.
        ClientTickEvents.START_CLIENT_TICK.register { client -> FishingClientState.tick(client) }
        // Order each end tick: realtime, dome and celestial state advance, realtime keys are
        // polled, entity removals and the capture cutscene tick, server status ticks without a
        // world, per-player state ticks or clears, then command, cosmetic, spawn-info, cry, wiki,
        // dev menu, radar and dialogue keys are handled.
        ClientTickEvents.END_CLIENT_TICK.register { client ->
            RealtimeBattleClientState.tick()
            RealtimePreBattleClientState.tick()
            RealtimeMoveAnnouncementRenderer.tick()
            DistortionDomeClientState.tick()
            CelestialClientState.tick(client.field_1687)
            if (realtimeMegaKey.method_1436()) {
                RealtimeBattleClientState.requestMegaEvolution()
            }
            // Each pressed move key looks up its own index: with two moves known, pressing C
            // (index 2) finds nothing and is ignored. Outside a realtime battle the pre-battle
            // moves are used instead.
            realtimeMoveKeys.forEachIndexed { index, key ->
                if (!key.method_1436()) return@forEachIndexed
                if (RealtimeBattleClientState.isRealtimeBattle) {
                    RealtimeBattleClientState.moves.getOrNull(index)?.let { RealtimeBattleClientState.requestMove(it.slot) }
                } else {
                    RealtimePreBattleClientState.moves.getOrNull(index)?.let { RealtimePreBattleClientState.requestMove(it.slot) }
                }
            }
            if (realtimeForfeitKey.method_1436()) {
                RealtimeBattleClientState.requestForfeit()
            }
            // EarlyEntityRemovals and SpaceTimeCaptureCutscene tick whether or not there is a
            // player, unlike the cinematics in the branch below.
            EarlyEntityRemovals.endClientTick(client)

            SpaceTimeCaptureCutscene.tick()

            // DeltaServerStatus ticks only while field_1687 is null.
            if (client.field_1687 == null) {
                DeltaServerStatus.tick()
            }

            // HUD, dialogue, music, cinematic and radiant state advance only while a player
            // exists.
            if (client.field_1724 != null) {
                ScreenShakeState.tick()
                DungeonHudState.tick()
                DungeonBossBarState.tick()
                DungeonVsState.tick()
                RaidHudState.tick()
                FusionLabHudState.tick()
                RelicHudState.tick()
                AdventureHudState.tick()
                GymQueueBannerState.tick()
                RelicSplashState.tick()
                SummerTierPopupState.tick()
                HalloweenTierPopupState.tick()
                HordeTerrainState.tick()
                DialogueHudState.tick()
                DeltaMusicPlayer.tick()
                WishCinematic.tick()
                LakeGuardianCinematic.tick()
                SpaceTimeGuardianFlyaway.tick()
                CyrusCutscene.tick()
                TutorialIntroCinematic.tick()
                PalkiaCutscene.tick()
                DialgaTimeReversal.tick()
                RadiantEffects.tick(client)
            } else {
                // Runs on every tick while field_1724 is null, so nothing stale is shown when a
                // player next appears; it also covers holders that DISCONNECT leaves alone.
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
                EntralinkFactionClientHooks.clear()
                RaidHudState.clear()
                FusionLabHudState.clear()
                NestHudState.clear()
                RelicHudState.clear()
                AdventureHudState.clear()
                GymQueueBannerState.clear()
                RelicSplashState.clear()
                SummerTierPopupState.clear()
                HalloweenTierPopupState.clear()
                HordeTerrainState.clear()
                DialogueHudState.clear()
                DeltaMusicPlayer.clear()
                WishCinematic.clear()
                LakeGuardianCinematic.clear()
                SpaceTimeGuardianFlyaway.clear()
                CyrusCutscene.clear()
                TutorialIntroCinematic.clear()
                PalkiaCutscene.clear()
                DialgaTimeReversal.clear()
                RadiantEffects.clear()
            }

            // Command keys need both a player and a non-null method_1562(); when several fire on
            // the same tick, only the first in commandKeys sends.
            if (client.field_1724 != null && client.method_1562() != null) {
                commandKeys.firstOrNull { it.method_1436() }?.let {
                    client.method_1562()!!.method_45730(it.command)
                }
            }

            if (cosmeticScreenKey.method_1436()) {
                // Client-originated requests are suppressed while disabled
                if (!isDisabled) {
                    ClientPlayNetworking.send(RequestCosmeticScreenPacket())
                }
            }
            if (spawnInfoKey.method_1436()) {
                if (!isDisabled) {
                    if (ClientPlayNetworking.canSend(RequestRadarDataPacket.ID)) {
                        ClientPlayNetworking.send(RequestRadarDataPacket(true, false))
                    }
                }
            }
            val cryDown = pokeCryKey.method_1436()
            if (cryDown) {
                // Only while enabled and with no screen open
                if (!isDisabled && client.field_1755 == null) {
                    // Without a stored disguise for the local player, or when the server cannot
                    // receive DisguiseCryPacket, the press does nothing and no message is shown.
                    val disguise = client.field_1724?.let { DisguiseRepository.get(it.method_5667()) }
                    if (disguise != null && ClientPlayNetworking.canSend(DisguiseCryPacket.ID)) {
                        // 5-second cooldown between cries
                        val now = System.currentTimeMillis()
                        // Example: last cry at 10 000 ms and now 12 500 leave 2 500 remaining, so
                        // no packet goes out; at 15 000 or later the remainder is 0 or less, the
                        // cry is sent and the time is stored.
                        val remainingMs = (lastCrySentAt + 5_000L - now)
                        if (remainingMs <= 0L) {
                            lastCrySentAt = now
                            ClientPlayNetworking.send(DisguiseCryPacket())
                        } else {
                            // Rounds up to whole seconds: 2 500 ms gives (2 500 + 999) / 1 000 =
                            // 3, and 1 ms gives 1, which picks the singular "second".
                            val remainingSec = ((remainingMs + 999) / 1000).toLong()
                            client.field_1724?.method_7353(
                                class_2561.method_43470("You can cry again in $remainingSec second${if (remainingSec == 1L) "" else "s"}")
                                    .method_27692(class_124.field_1080),
                                true
                            )
                        }
                    }
                }
            }
            // Opens the wiki with the current screen as parent, even when another screen is
            // already open.
            if (wikiScreenKey.method_1436()) {
                if (client.field_1724 != null) {
                    client.method_1507(WikiMainScreen(client.field_1755))
                }
            }
            // Dev-environment game menu key
            if (isDevEnvironment && gameMenuKey.method_1436()) {
                if (client.field_1724 != null) {
                    client.method_1507(GameMenuScreen(client.field_1755))
                }
            }
            // The harness ticks at every end tick, whatever the player or screen state.
            DevConfig.harnessTick(client)
            // Both radar keys are read before the pinned check, on every tick.
            val radarPrevDown = radarPrevKey.method_1436()
            val radarNextDown = radarNextKey.method_1436()
            // Pinning sets spawnTracking on every tick that the radar shows with no screen open.
            if (PokeRadarState.pinned && client.field_1755 == null && client.field_1724 != null) {
                PokeRadarState.spawnTracking = true
                // Trace from 0: ticks 1 to 9 only count; at 10 the modulo is 0, a request goes out
                // unless isDisabled, and the check below sets the counter back to 0.
                radarRefreshTimer++
                if (radarRefreshTimer % 10 == 0 && !isDisabled) {
                    if (ClientPlayNetworking.canSend(RequestRadarDataPacket.ID)) {
                        ClientPlayNetworking.send(RequestRadarDataPacket(false, true))
                    }
                }
                if (radarRefreshTimer >= 10) radarRefreshTimer = 0

                if (radarPrevDown || radarNextDown) {
                    val dir = if (radarNextDown) 1 else -1
                    // With class_437.method_25442() true the arrows cycle the view silently;
                    // otherwise the class_3417.field_15015 sound plays and the page moves by dir.
                    if (class_437.method_25442()) {
                        PokeRadarState.hud?.cycleView(dir)
                    } else {
                        client.method_1483().method_4873(class_1109.method_4758(class_3417.field_15015.comp_349(), 1f))
                        PokeRadarState.hud?.changePage(dir)
                    }
                }
            }
            val dialogueAdvanceDown = dialogueAdvanceKey.method_1436()
            if (dialogueAdvanceDown && DialogueHudState.active && client.field_1755 == null && client.field_1724 != null) {
                DialogueHudState.onAdvancePressed()
            }
        }

        // Mirror configs on client stop and on JVM exit.
        ClientLifecycleEvents.CLIENT_STOPPING.register { _ -> ConfigBackup.mirror() }
        // ConfigBackup.mirror can run twice on a normal exit, once from CLIENT_STOPPING and once
        // from this hook, which runs on its own thread named ConfigBackup-shutdown.
        Runtime.getRuntime().addShutdownHook(Thread({ ConfigBackup.mirror() }, "ConfigBackup-shutdown"))

        // Registered with ResourceManagerHelper for class_3264.field_14188, under the id
        // resource_cleanup returned by getFabricId.
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(object : IdentifiableResourceReloadListener {
            override fun method_25931(synchronizer: class_3302.class_4045, manager: class_3300, prepareProfiler: class_3695, applyProfiler: class_3695, prepareExecutor: Executor, applyExecutor: Executor): CompletableFuture<Void> {
                // Music is cleared on prepareExecutor, the future then passes through
                // synchronizer::method_18352, and StereoState is cleared on applyExecutor after
                // that; the null is the Void result.
                return CompletableFuture.runAsync({
                    DeltaMusicPlayer.clear()
                }, prepareExecutor)
                    .thenCompose(synchronizer::method_18352)
                    .thenApplyAsync({
                        StereoState.clear()
                        null
                    }, applyExecutor)
            }

            override fun getFabricId(): class_2960 = id("resource_cleanup")
        })

    }

}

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
import com.dorsalio.deltaclient.network.christmas.AdventCalendarClaimPacket
import com.dorsalio.deltaclient.network.christmas.AdventCalendarRewardPacket
import com.dorsalio.deltaclient.network.christmas.AdventCalendarStatePacket
import com.dorsalio.deltaclient.network.christmas.OpenChristmasScreenPacket
import com.dorsalio.deltaclient.network.cosmetic.ClientboundEquippedCosmeticsUpdatePacket
import com.dorsalio.deltaclient.network.cosmetic.CloakUpdatePacket
import com.dorsalio.deltaclient.network.cosmetic.OpenCosmeticScreenPacket
import com.dorsalio.deltaclient.network.cosmetic.RequestCosmeticScreenPacket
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
import com.dorsalio.deltaclient.network.fishing.FishingRareCatchPacket
import com.dorsalio.deltaclient.network.fishing.FishingResultPacket
import com.dorsalio.deltaclient.network.fishing.FishingStartPacket
import com.dorsalio.deltaclient.network.fishing.FishingStopPacket
import com.dorsalio.deltaclient.network.gts.GtsActionPacket
import com.dorsalio.deltaclient.network.gts.GtsPcStatePacket
import com.dorsalio.deltaclient.network.gts.GtsStatePacket
import com.dorsalio.deltaclient.network.halloween.HalloweenTierCompletePacket
import com.dorsalio.deltaclient.network.halloween.OpenHalloweenScreenPacket
import com.dorsalio.deltaclient.network.handshake.HandshakePacket
import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import com.dorsalio.deltaclient.network.handshake.RequestHandshakePacket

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
        // Registrations of different ids are independent, so their order in this method has no
        // effect on encoding or decoding. A new payload can be added anywhere among these calls.
        // Its id must still be unique within its direction, or register throws and stops
        // everything after it.
        // In this block the state, departure, inspection, oxygen, menu state and lab setup types
        // are registered only as inbound. The Wicke menu, memory, shop, armor, infusion and
        // conduit action types are only outbound. Moving one of them to the other registry leaves
        // the client unable to read it or unable to send it.
        // A single inbound registration with no outbound type alongside it. The client can receive
        // this payload but has no registered codec to send one under the same id.
        PayloadTypeRegistry.playS2C().register(TeraVisualStatePacket.ID, TeraVisualStatePacket.CODEC)
        // The plain and the V2 availability types are both registered, each under its own id and
        // codec. The client can therefore decode whichever of the two arrives. Removing one line
        // stops the client reading that id while leaving the other unaffected.
        // TransformRequestPacket goes the other way from the two availability types above. It is
        // registered on playC2S, so the client can encode and send it, while the availability
        // types are receive-only.
        // Cloak updates, the three manifest types and the equipped-cosmetics update are all
        // receive-only. ClientboundEquippedCosmeticsUpdatePacket has its own id. The type named
        // ServerboundEquippedCosmeticsUpdatePacket is registered separately on playC2S further
        // down, with its own id and codec.
        PayloadTypeRegistry.playS2C().register(CloakUpdatePacket.ID, CloakUpdatePacket.CODEC)
        // The manifest, V2 and V3 types are three separate payload types, each bound to its own
        // ID. All three stay decodable at once. If any two of them shared an ID, the second
        // register call here would throw.
        PayloadTypeRegistry.playS2C().register(ClientboundEquippedCosmeticsUpdatePacket.ID, ClientboundEquippedCosmeticsUpdatePacket.CODEC)
        // Inbound only. Like the other single S2C lines here, it gives the client a decoder for
        // this id and nothing for sending.
        PayloadTypeRegistry.playS2C().register(PromptURLPacket.ID, PromptURLPacket.CODEC)
        // ResearchTaskSyncPacket is inbound here. ResearchSyncRequestPacket is registered on
        // playC2S further down, so the research types cover both directions, each under a separate
        // id.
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
        // Evolution, location, egg group, tutor learnset and implemented data are all registered
        // for receiving only. Each line needs a distinct ID, or the later call throws.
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
        // Item manifest and animation flag updates are inbound only.
        // Spawn info, shiny odds, radiant odds and the radar screen open are receive-only.
        // RequestRadarDataPacket and SetSpawnTrackingPacket are registered outbound further down.
        // This block mixes directions line by line. The open, entry, descent, travel and raid
        // compass types are inbound. The enter, ping, guidance use, find raid and teleport types
        // are outbound. Each line's getter, not its place in the block, decides which registry the
        // type joins.
        // DungeonGuidanceUsePacket sits among the explorer kit lines but belongs to the dungeonhud
        // package. Position has no effect on registration, and it is registered outbound like the
        // kit actions around it.
        // The wiki and speed tiers screen opens are inbound. The page, registry and search index
        // types a few lines down are also inbound. RequestWikiPagePacket,
        // RequestWikiSearchIndexPacket and WikiActionPacket are the outbound wiki types,
        // registered later on playC2S.
        // Gym queue, banlist screen, Elite4 admin state and gym teams state and team types are all
        // receive-only. Elite4AdminActionPacket and GymTeamsActionPacket are registered outbound
        // near the end.
        // The four ranked types registered here are inbound. ClaimRankedRewardsPacket and
        // RequestRankedLadderPacket are the outbound ranked types, registered further down.
        // The usage stats screen, page and detail types are inbound. The page and detail request
        // types are registered on playC2S later under their own ids.
        // These two types use a Payload suffix rather than Packet, but they are registered the
        // same way, through an ID and CODEC pair on the inbound registry.
        PayloadTypeRegistry.playS2C().register(ArrowBedrockModelPayload.ID, ArrowBedrockModelPayload.CODEC)
        // All eight dungeon HUD, event, overlay, boss bar, versus, spores, toast and interact hint
        // types are receive-only. Each needs its own id, or the registration that repeats an id
        // throws and ends the method there.
        // The raid shield, health bars, raid HUD and raid event types are inbound only. No raid or
        // health bar type is registered for sending.
        // The fusion lab HUD, HUD V2 and targets types are separate inbound registrations, so both
        // HUD versions are decodable at the same time.
        // The nest HUD, relic HUD, relic event and horde terrain types are inbound only.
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
        // The wish cinematic, lake guardian ritual and the cutscene and cancel types after them
        // are receive-only. The started, finished and complete types with matching prefixes are
        // registered on playC2S later under their own ids.
        // Written across several lines, but it is the same single register call as the one-line
        // entries. Formatting does not change registration.
        PayloadTypeRegistry.playS2C().register(
            AdventureEventCutscenePacket.ID,
            AdventureEventCutscenePacket.CODEC,
        )
        // The portal cutscene and its V2 are both registered inbound under separate ids. The time
        // reversal, capture, capture cancel, capture go and flyaway types after them are also
        // inbound only.
        // The Voltorb Flip state and event types are inbound. VoltorbFlipActionPacket, the Voltorb
        // Flip type the client can send, is registered later on playC2S.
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
        // The three UltraShop state versions and the wandering trader state are inbound, each
        // under its own id. UltraShopActionPacket and WanderingTraderExchangePacket are their
        // outbound counterparts further down.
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
        // DaycareHabitatRegionsPacket registers both its ID and a separate BLOCK_ICONS_ID with its
        // own codec, so these are two distinct inbound types.
        PayloadTypeRegistry.playS2C().register(DaycareHabitatRegionsPacket.ID, DaycareHabitatRegionsPacket.CODEC)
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
        // The fainted archive capability and page types are inbound. FaintedArchiveRequestPacket
        // is registered on playC2S near the end.
        // As with the backpack, NuzlockeGymsPacket has an ID and a LEGACY_ID, each with its own
        // codec. Both are registered inbound, so the client decodes either one.
        // TeamPreviewPacket is inbound. TeamPreviewSelectionPacket is registered on playC2S as the
        // second-to-last call in the method.
        // The seasonal quest sync and tier complete types are all inbound. The screen-open types
        // for summer, Halloween and Christmas follow a few lines further down, also inbound.
        PayloadTypeRegistry.playS2C().register(HalloweenTierCompletePacket.ID, HalloweenTierCompletePacket.CODEC)
        // The Entralink quest state, world display, NPC quest hover and the two fusion menu state
        // versions are inbound. FusionMenuPricingPacket is inbound too. FusionMenuActionPacket is
        // the only fusion menu type registered for sending.
        PayloadTypeRegistry.playS2C().register(OpenHalloweenScreenPacket.ID, OpenHalloweenScreenPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenChristmasScreenPacket.ID, OpenChristmasScreenPacket.CODEC)
        // The advent calendar state and reward types are inbound. The claim type registered right
        // after them is the one the client can send.
        PayloadTypeRegistry.playS2C().register(AdventCalendarStatePacket.ID, AdventCalendarStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(AdventCalendarRewardPacket.ID, AdventCalendarRewardPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(AdventCalendarClaimPacket.ID, AdventCalendarClaimPacket.CODEC)
        // OpenWelcomeScreenPacket is inbound, and WelcomeActionPacket, registered directly after
        // it, is outbound.
         // The extra leading space on these two lines has no effect. Both are ordinary inbound
         // registrations, and TournamentActionPacket is registered outbound later.
        // The tutorial intro, letterbox, camera frame, go, cancel, menu, reward, shop, Area Zero
        // screen and daycare tutorial types are inbound. AreaZeroTutorialActionPacket, registered
        // in the middle of this run, and the intro started, intro finished and menu action types
        // further down are outbound.
        // The distortion dome, celestial state, sky and glacial moon state types are inbound only.
        PayloadTypeRegistry.playS2C().register(DistortionDomePacket.ID, DistortionDomePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(CelestialStatePacket.ID, CelestialStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DarkraiSkyPacket.ID, DarkraiSkyPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(GlacialMoonStatePacket.ID, GlacialMoonStatePacket.CODEC)
        // The swarm marker, map portraits and pasture map entity types are inbound.
        // SetMapPortraitsPacket is the map type registered for sending.
        // ClientSettingsPacket is registered only for receiving. No outbound settings type appears
        // in this method.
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
        // The outbound equipped-cosmetics type has its own id, separate from the inbound
        // ClientboundEquippedCosmeticsUpdatePacket registered earlier. Both directions are
        // therefore registered for equipped cosmetics.
        // HandshakePacket is the only handshake type registered for sending. The two inbound
        // handshake types were registered earlier.
        PayloadTypeRegistry.playC2S().register(HandshakePacket.ID, HandshakePacket.CODEC)
        // The fishing result, research sync request, trainer bio update and radar request and
        // tracking types are all outbound. The client can encode and send them, but nothing here
        // lets it decode one.
        PayloadTypeRegistry.playC2S().register(FishingResultPacket.ID, FishingResultPacket.CODEC)
        // The wiki page and search index requests and the wiki action are outbound. The wiki page,
        // registry and search index types the client reads were registered earlier on playS2C.
        // The ranked claim and ladder request and the usage stats page and detail requests are
        // outbound, each under a separate id.
        // The dialogue advance and choose types are outbound. The dialogue state and choices types
        // are inbound earlier.
        PayloadTypeRegistry.playC2S().register(DialogueAdvancePacket.ID, DialogueAdvancePacket.CODEC)
        PayloadTypeRegistry.playC2S().register(DialogueChoosePacket.ID, DialogueChoosePacket.CODEC)
        // The stereo play, stereo stop and music playback started types are outbound only.
        // The wish, lake guardian, cutscene and tutorial intro started, finished and complete
        // types registered from here are outbound. Their ids differ from the inbound cutscene
        // types registered earlier.
        // The Voltorb Flip, adventure, PokeGames, UltraShop and wandering trader action types are
        // the outbound side of the state types registered earlier.
        PayloadTypeRegistry.playC2S().register(AdventureActionPacket.ID, AdventureActionPacket.CODEC)
        // The GTS, daycare, fainted archive, tournament, Elite4, gym teams, fusion menu, realtime
        // and battle speed action and request types are all outbound. Each id must be unique
        // within playC2S.
        PayloadTypeRegistry.playC2S().register(GtsActionPacket.ID, GtsActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(DaycareActionPacket.ID, DaycareActionPacket.CODEC)
        // The daycare release-all, show-regions and habitat blocks request types are outbound. The
        // daycare habitat blocks type with the similar name is registered inbound earlier, under
        // its own id.
        PayloadTypeRegistry.playC2S().register(DaycareReleaseAllPacket.ID, DaycareReleaseAllPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(DaycareShowRegionsPacket.ID, DaycareShowRegionsPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(DaycareHabitatBlocksRequest.ID, DaycareHabitatBlocksRequest.CODEC)
        PayloadTypeRegistry.playC2S().register(RealtimeBattleActionPacket.ID, RealtimeBattleActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(RealtimePreBattleActionPacket.ID, RealtimePreBattleActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(BattleSpeedTogglePacket.ID, BattleSpeedTogglePacket.CODEC)
        // The slash types split evenly: the open, round and result types are registered inbound
        // here, and the start, pick and quit types are registered outbound right after.
        // TeamPreviewSelectionPacket is outbound. TeamPreviewPacket was registered inbound
        // earlier.
        // The last registration, and an inbound one. No code in this method runs after it, so a
        // later failure cannot skip it.
    }
}

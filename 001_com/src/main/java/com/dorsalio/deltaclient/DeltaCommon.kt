// Lines of DeltaCommon whose classes are not in the build yet; they move into mod/ with their classes.
import com.cobblemon.mod.common.client.net.pokemon.update.PokemonUpdatePacketHandler
import com.cobblemon.mod.common.net.PacketRegisterInfo
import com.cobblemon.mod.fabric.net.FabricPacketInfo
import com.dorsalio.deltaclient.academy.items.AcademyItems
import com.dorsalio.deltaclient.academy.pokebag.AcademyBagContent
import com.dorsalio.deltaclient.mixin.PayloadTypeRegistryImplAccessor
import com.dorsalio.deltaclient.network.DeltaAddEvolutionPacket
import com.dorsalio.deltaclient.network.PromptURLPacket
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
import com.dorsalio.deltaclient.network.christmas.ChristmasQuestSyncPacket
import com.dorsalio.deltaclient.network.christmas.OpenChristmasScreenPacket
import com.dorsalio.deltaclient.network.cosmetic.ClientboundEquippedCosmeticsUpdatePacket
import com.dorsalio.deltaclient.network.cosmetic.CloakUpdatePacket
import com.dorsalio.deltaclient.network.cosmetic.CosmeticManifestPacket
import com.dorsalio.deltaclient.network.cosmetic.CosmeticManifestV2Packet
import com.dorsalio.deltaclient.network.cosmetic.CosmeticManifestV3Packet
import com.dorsalio.deltaclient.network.cosmetic.CosmeticOutfitActionPacket
import com.dorsalio.deltaclient.network.cosmetic.CosmeticOutfitStatePacket
import com.dorsalio.deltaclient.network.cosmetic.DeleteOutfitPacket
import com.dorsalio.deltaclient.network.cosmetic.OpenCosmeticScreenPacket
import com.dorsalio.deltaclient.network.cosmetic.PurchaseCosmeticPacket
import com.dorsalio.deltaclient.network.cosmetic.RenameOutfitPacket
import com.dorsalio.deltaclient.network.cosmetic.RequestCosmeticScreenPacket
import com.dorsalio.deltaclient.network.cosmetic.ServerboundEquippedCosmeticsUpdatePacket
import com.dorsalio.deltaclient.network.cosmetic.UpdateDisabledCosmeticsPacket
import com.dorsalio.deltaclient.network.currency.CurrencyBalanceUpdatePacket
import com.dorsalio.deltaclient.network.currency.CurrencyManifestPacket
import com.dorsalio.deltaclient.network.entralinkfactions.FusionMenuStatePacket
import com.dorsalio.deltaclient.network.entralinkfactions.FusionMenuStateV2Packet
import com.dorsalio.deltaclient.network.teampreview.TeamPreviewPacket
import com.dorsalio.deltaclient.network.trainer.OpenTrainerCardPacket
import com.dorsalio.deltaclient.ultraportal.UltraPortalActionPacket
import com.dorsalio.deltaclient.ultraportal.UltraPortalStatePacket
import com.dorsalio.deltaclient.vr.network.VrPartyNetworking
        PayloadTypeRegistry.playS2C().register(UltraPortalStatePacket.ID, UltraPortalStatePacket.CODEC)
        PayloadTypeRegistry.playC2S().register(UltraPortalActionPacket.ID, UltraPortalActionPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(TeraVisualStatePacket.ID, TeraVisualStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(CloakUpdatePacket.ID, CloakUpdatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(CosmeticManifestPacket.ID, CosmeticManifestPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(CosmeticManifestV2Packet.ID, CosmeticManifestV2Packet.CODEC)
        PayloadTypeRegistry.playS2C().register(CosmeticManifestV3Packet.ID, CosmeticManifestV3Packet.CODEC)
        PayloadTypeRegistry.playS2C().register(ClientboundEquippedCosmeticsUpdatePacket.ID, ClientboundEquippedCosmeticsUpdatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(PromptURLPacket.ID, PromptURLPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(CosmeticOutfitStatePacket.ID, CosmeticOutfitStatePacket.CODEC)
        PayloadTypeRegistry.playC2S().register(CosmeticOutfitActionPacket.ID, CosmeticOutfitActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(RenameOutfitPacket.ID, RenameOutfitPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(DeleteOutfitPacket.ID, DeleteOutfitPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenCosmeticScreenPacket.ID, OpenCosmeticScreenPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(UpdateDisabledCosmeticsPacket.ID, UpdateDisabledCosmeticsPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(CurrencyBalanceUpdatePacket.ID, CurrencyBalanceUpdatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(CurrencyManifestPacket.ID, CurrencyManifestPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenTrainerCardPacket.ID, OpenTrainerCardPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(ArrowBedrockModelPayload.ID, ArrowBedrockModelPayload.CODEC)
        PayloadTypeRegistry.playS2C().register(BattleTimerHudPacket.ID, BattleTimerHudPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(BattleClearChoicePacket.ID, BattleClearChoicePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(BattleSpeedStatePacket.ID, BattleSpeedStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(BattleExtraItemsPacket.ID, BattleExtraItemsPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RealtimeBattleStatePacket.ID, RealtimeBattleStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RealtimeBattleEventPacket.ID, RealtimeBattleEventPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RealtimeMoveAnnouncementPacket.ID, RealtimeMoveAnnouncementPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RealtimeMoveSummaryPacket.ID, RealtimeMoveSummaryPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RealtimePreBattleStatePacket.ID, RealtimePreBattleStatePacket.CODEC)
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
        PayloadTypeRegistry.playS2C().register(PokeGamesMenuStatePacket.ID, PokeGamesMenuStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(UltraShopStatePacket.ID, UltraShopStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(UltraShopStateV2Packet.ID, UltraShopStateV2Packet.CODEC)
        PayloadTypeRegistry.playS2C().register(UltraShopStateV3Packet.ID, UltraShopStateV3Packet.CODEC)
        PayloadTypeRegistry.playS2C().register(WanderingTraderStatePacket.ID, WanderingTraderStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(CarbinkFusionState.ID, CarbinkFusionState.CODEC)
        PayloadTypeRegistry.playC2S().register(CarbinkFusionRequest.ID, CarbinkFusionRequest.CODEC)
        PayloadTypeRegistry.playS2C().register(TeamPreviewPacket.ID, TeamPreviewPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(FusionMenuStatePacket.ID, FusionMenuStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(FusionMenuStateV2Packet.ID, FusionMenuStateV2Packet.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenChristmasScreenPacket.ID, OpenChristmasScreenPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(ChristmasQuestSyncPacket.ID, ChristmasQuestSyncPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(AdventCalendarStatePacket.ID, AdventCalendarStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(AdventCalendarRewardPacket.ID, AdventCalendarRewardPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(AdventCalendarClaimPacket.ID, AdventCalendarClaimPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(CelestialStatePacket.ID, CelestialStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(DarkraiSkyPacket.ID, DarkraiSkyPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(GlacialMoonStatePacket.ID, GlacialMoonStatePacket.CODEC)
        PayloadTypeRegistry.playC2S().register(RequestCosmeticScreenPacket.ID, RequestCosmeticScreenPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(PurchaseCosmeticPacket.ID, PurchaseCosmeticPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(AdventureActionPacket.ID, AdventureActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(RealtimeBattleActionPacket.ID, RealtimeBattleActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(RealtimePreBattleActionPacket.ID, RealtimePreBattleActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(BattleSpeedTogglePacket.ID, BattleSpeedTogglePacket.CODEC)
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
        PayloadTypeRegistry.playS2C().register(class_8710.class_9154(DeltaBattleActorInformationPacket.ID), class_9139.method_56437({ buf: class_9129, packet: DeltaBattleActorInformationPacket -> packet.encode(buf) }, { buf -> DeltaBattleActorInformationPacket.decode(buf) }))
        PayloadTypeRegistry.playS2C().register(class_8710.class_9154(DeltaBattleActorTeamPacket.ID), class_9139.method_56437({ buf: class_9129, packet: DeltaBattleActorTeamPacket -> packet.encode(buf) }, { buf -> DeltaBattleActorTeamPacket.decode(buf) }))
        PayloadTypeRegistry.playS2C().register(class_8710.class_9154(DeltaBattleInformationPacket.ID), class_9139.method_56437({ buf: class_9129, packet: DeltaBattleInformationPacket -> packet.encode(buf) }, { buf -> DeltaBattleInformationPacket.decode(buf) }))
        PayloadTypeRegistry.playC2S().register(
            ServerboundEquippedCosmeticsUpdatePacket.ID,
            ServerboundEquippedCosmeticsUpdatePacket.CODEC
        )

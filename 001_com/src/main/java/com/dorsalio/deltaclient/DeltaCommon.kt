// Lines of DeltaCommon whose classes are not in the build yet; they move into mod/ with their classes.
import com.cobblemon.mod.common.client.net.pokemon.update.PokemonUpdatePacketHandler
import com.cobblemon.mod.common.net.PacketRegisterInfo
import com.cobblemon.mod.fabric.net.FabricPacketInfo
import com.dorsalio.deltaclient.academy.items.AcademyItems
import com.dorsalio.deltaclient.academy.pokebag.AcademyBagContent
import com.dorsalio.deltaclient.mixin.PayloadTypeRegistryImplAccessor
import com.dorsalio.deltaclient.network.DeltaAddEvolutionPacket
import com.dorsalio.deltaclient.network.cosmetic.CosmeticManifestPacket
import com.dorsalio.deltaclient.network.cosmetic.CosmeticManifestV2Packet
import com.dorsalio.deltaclient.network.cosmetic.CosmeticManifestV3Packet
import com.dorsalio.deltaclient.network.cosmetic.CosmeticOutfitActionPacket
import com.dorsalio.deltaclient.network.cosmetic.CosmeticOutfitStatePacket
import com.dorsalio.deltaclient.network.cosmetic.DeleteOutfitPacket
import com.dorsalio.deltaclient.network.cosmetic.PurchaseCosmeticPacket
import com.dorsalio.deltaclient.network.cosmetic.RenameOutfitPacket
import com.dorsalio.deltaclient.network.cosmetic.ServerboundEquippedCosmeticsUpdatePacket
import com.dorsalio.deltaclient.network.entralinkfactions.FusionMenuStatePacket
import com.dorsalio.deltaclient.network.entralinkfactions.FusionMenuStateV2Packet
import com.dorsalio.deltaclient.network.trainer.OpenTrainerCardPacket
import com.dorsalio.deltaclient.ultraportal.UltraPortalActionPacket
import com.dorsalio.deltaclient.ultraportal.UltraPortalStatePacket
import com.dorsalio.deltaclient.vr.network.VrPartyNetworking
        PayloadTypeRegistry.playS2C().register(UltraPortalStatePacket.ID, UltraPortalStatePacket.CODEC)
        PayloadTypeRegistry.playC2S().register(UltraPortalActionPacket.ID, UltraPortalActionPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(CosmeticManifestPacket.ID, CosmeticManifestPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(CosmeticManifestV2Packet.ID, CosmeticManifestV2Packet.CODEC)
        PayloadTypeRegistry.playS2C().register(CosmeticManifestV3Packet.ID, CosmeticManifestV3Packet.CODEC)
        PayloadTypeRegistry.playS2C().register(CosmeticOutfitStatePacket.ID, CosmeticOutfitStatePacket.CODEC)
        PayloadTypeRegistry.playC2S().register(CosmeticOutfitActionPacket.ID, CosmeticOutfitActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(RenameOutfitPacket.ID, RenameOutfitPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(DeleteOutfitPacket.ID, DeleteOutfitPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenTrainerCardPacket.ID, OpenTrainerCardPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(FusionMenuStatePacket.ID, FusionMenuStatePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(FusionMenuStateV2Packet.ID, FusionMenuStateV2Packet.CODEC)
        PayloadTypeRegistry.playC2S().register(PurchaseCosmeticPacket.ID, PurchaseCosmeticPacket.CODEC)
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
        PayloadTypeRegistry.playC2S().register(
            ServerboundEquippedCosmeticsUpdatePacket.ID,
            ServerboundEquippedCosmeticsUpdatePacket.CODEC
        )

/*
 * Registers the mod's custom network payloads with Fabric's payload type registry when the mod
 * initializes. Each registration pairs an ID with a codec, first for server-to-client payloads and
 * then for client-to-server ones. Most payloads supply a ready CODEC, but the three battle packets
 * have theirs assembled here from their own encode and decode methods. replaceCobblemonPackets
 * replaces the payload registration under DeltaAddEvolutionPacket.ID and binds a new client
 * handler to it. It does this in a fixed order: drop the stored type mapping, register again, then
 * swap the receiver.
 */
package com.dorsalio.deltaclient

import com.cobblemon.mod.common.client.net.pokemon.update.PokemonUpdatePacketHandler
import com.cobblemon.mod.common.net.PacketRegisterInfo
import com.cobblemon.mod.fabric.net.FabricPacketInfo
import com.dorsalio.deltaclient.mixin.PayloadTypeRegistryImplAccessor
import com.dorsalio.deltaclient.network.DeltaAddEvolutionPacket
import com.dorsalio.deltaclient.network.PromptURLPacket
import com.dorsalio.deltaclient.network.battle.DeltaBattleActorInformationPacket
import com.dorsalio.deltaclient.network.battle.DeltaBattleActorTeamPacket
import com.dorsalio.deltaclient.network.battle.DeltaBattleInformationPacket
import com.dorsalio.deltaclient.network.cosmetic.ClientboundEquippedCosmeticsUpdatePacket
import com.dorsalio.deltaclient.network.cosmetic.CloakUpdatePacket
import com.dorsalio.deltaclient.network.cosmetic.CosmeticManifestPacket
import com.dorsalio.deltaclient.network.cosmetic.OpenCosmeticScreenPacket
import com.dorsalio.deltaclient.network.cosmetic.PurchaseCosmeticPacket
import com.dorsalio.deltaclient.network.cosmetic.RequestCosmeticScreenPacket
import com.dorsalio.deltaclient.network.cosmetic.ServerboundEquippedCosmeticsUpdatePacket
import com.dorsalio.deltaclient.network.cosmetic.UpdateBalancePacket
import com.dorsalio.deltaclient.network.cosmetic.UpdateDisabledCosmeticsPacket
import com.dorsalio.deltaclient.network.handshake.HandshakePacket
import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import com.dorsalio.deltaclient.network.handshake.RequestHandshakePacket
import com.dorsalio.deltaclient.network.items.AnimationFlagUpdatePacket
import com.dorsalio.deltaclient.network.items.ItemManifestPacket
import com.dorsalio.deltaclient.network.pokedex.EggGroupDataPacket
import com.dorsalio.deltaclient.network.pokedex.EvolutionDataPacket
import com.dorsalio.deltaclient.network.pokedex.ExtendedLearnsetDataPacket
import com.dorsalio.deltaclient.network.pokedex.ImplementedDataPacket
import com.dorsalio.deltaclient.network.pokedex.LocationDataPacket
import com.dorsalio.deltaclient.network.pokedex.ResearchTaskSyncPacket

import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import net.minecraft.class_9142

object DeltaCommon : ModInitializer {
    /**
     * Fabric rejects a second registration of the same ID in one direction, so each ID here must
     * be unique within playS2C or within playC2S.
     */
    override fun onInitialize() {
        // The client can only decode a server payload whose ID and codec are registered in
        // playS2C, so every clientbound packet the mod sends needs an entry in this block.
        PayloadTypeRegistry.playS2C().register(CloakUpdatePacket.ID, CloakUpdatePacket.CODEC)

        PayloadTypeRegistry.playS2C().register(CosmeticManifestPacket.ID, CosmeticManifestPacket.CODEC)

        PayloadTypeRegistry.playS2C().register(ClientboundEquippedCosmeticsUpdatePacket.ID, ClientboundEquippedCosmeticsUpdatePacket.CODEC)

        PayloadTypeRegistry.playS2C().register(PromptURLPacket.ID, PromptURLPacket.CODEC)

        PayloadTypeRegistry.playS2C().register(ResearchTaskSyncPacket.ID, ResearchTaskSyncPacket.CODEC)

        PayloadTypeRegistry.playS2C().register(OpenCosmeticScreenPacket.ID, OpenCosmeticScreenPacket.CODEC)

        PayloadTypeRegistry.playS2C().register(UpdateDisabledCosmeticsPacket.ID, UpdateDisabledCosmeticsPacket.CODEC)

        PayloadTypeRegistry.playS2C().register(UpdateBalancePacket.ID, UpdateBalancePacket.CODEC)

        PayloadTypeRegistry.playS2C().register(EvolutionDataPacket.ID, EvolutionDataPacket.CODEC)

        PayloadTypeRegistry.playS2C().register(LocationDataPacket.ID, LocationDataPacket.CODEC)

        PayloadTypeRegistry.playS2C().register(EggGroupDataPacket.ID, EggGroupDataPacket.CODEC)

        PayloadTypeRegistry.playS2C().register(ExtendedLearnsetDataPacket.ID, ExtendedLearnsetDataPacket.CODEC)

        PayloadTypeRegistry.playS2C().register(ImplementedDataPacket.ID, ImplementedDataPacket.CODEC)

        // The handshake is split by direction: HandshakeResponsePacket and RequestHandshakePacket
        // come from the server, while HandshakePacket is registered further down as the client's
        // outgoing payload.
        PayloadTypeRegistry.playS2C().register(HandshakeResponsePacket.ID, HandshakeResponsePacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RequestHandshakePacket.ID, RequestHandshakePacket.CODEC)

        PayloadTypeRegistry.playS2C().register(ItemManifestPacket.ID, ItemManifestPacket.CODEC)

        PayloadTypeRegistry.playS2C().register(AnimationFlagUpdatePacket.ID, AnimationFlagUpdatePacket.CODEC)

        // These battle packets expose an ID with encode and decode functions instead of a ready
        // CODEC, so the codec is built inline. The class_9142 lambda forwards to the packet's own
        // encode, and decode is passed by reference.
        PayloadTypeRegistry.playS2C().register(
            class_8710.class_9154(DeltaBattleActorInformationPacket.ID),
            class_9139.method_56437(
                class_9142<class_9129, DeltaBattleActorInformationPacket> { packet, buf -> packet.encode(buf) },
                DeltaBattleActorInformationPacket::decode
            )
        )

        PayloadTypeRegistry.playS2C().register(
            class_8710.class_9154(DeltaBattleActorTeamPacket.ID),
            class_9139.method_56437(
                class_9142<class_9129, DeltaBattleActorTeamPacket> { packet, buf -> packet.encode(buf) },
                DeltaBattleActorTeamPacket::decode
            )
        )

        PayloadTypeRegistry.playS2C().register(
            class_8710.class_9154(DeltaBattleInformationPacket.ID),
            class_9139.method_56437(
                class_9142<class_9129, DeltaBattleInformationPacket> { packet, buf -> packet.encode(buf) },
                DeltaBattleInformationPacket::decode
            )
        )

        // Client-to-server payloads live in the separate playC2S registry. The client can send
        // these four types only because they are registered here.
        PayloadTypeRegistry.playC2S().register(ServerboundEquippedCosmeticsUpdatePacket.ID, ServerboundEquippedCosmeticsUpdatePacket.CODEC)

        PayloadTypeRegistry.playC2S().register(RequestCosmeticScreenPacket.ID, RequestCosmeticScreenPacket.CODEC)

        PayloadTypeRegistry.playC2S().register(PurchaseCosmeticPacket.ID, PurchaseCosmeticPacket.CODEC)

        PayloadTypeRegistry.playC2S().register(HandshakePacket.ID, HandshakePacket.CODEC)
    }

    /**
     * The order matters. The old mapping is removed before registerPacket so the ID is not
     * registered twice. The old global receiver is unregistered before registerClientHandler,
     * because Fabric keeps one global receiver per ID and refuses to add a second.
     */
    fun replaceCobblemonPackets() {
        // Replace AddEvolutionPacket registration to remove residual type mappings
        val evolutionPacketInfo = FabricPacketInfo(
            // Receive
            PacketRegisterInfo(
                DeltaAddEvolutionPacket.ID,
                DeltaAddEvolutionPacket::decode,
                PokemonUpdatePacketHandler()
            )
        )

        // Purge any residual type mapping for the packet before re-registering
        val registry = PayloadTypeRegistry.playS2C() as PayloadTypeRegistryImplAccessor<*>
        // The accessor mixin exposes the registry's internal ID-to-type map, which the public
        // PayloadTypeRegistry API offers no way to edit.
        val packetTypes = registry.packetTypes

        // The map is keyed by the packet ID. If nothing was registered under that ID, remove does
        // nothing and the method still proceeds.
        packetTypes.remove(evolutionPacketInfo.info.id)

        // Now register it pls
        evolutionPacketInfo.registerPacket(true)

        // Receive
        ClientPlayNetworking.unregisterGlobalReceiver(evolutionPacketInfo.info.id)
        // After this call, incoming payloads with this ID are decoded by
        // DeltaAddEvolutionPacket::decode and handed to the PokemonUpdatePacketHandler given in
        // the PacketRegisterInfo above.
        evolutionPacketInfo.registerClientHandler()
    }
}

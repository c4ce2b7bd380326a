// Lines of DeltaCommon whose classes are not in the build yet; they move into mod/ with their classes.
import com.dorsalio.deltaclient.network.cosmetic.CosmeticManifestV3Packet
import com.dorsalio.deltaclient.network.cosmetic.CosmeticOutfitActionPacket
import com.dorsalio.deltaclient.network.cosmetic.CosmeticOutfitStatePacket
import com.dorsalio.deltaclient.network.cosmetic.DeleteOutfitPacket
import com.dorsalio.deltaclient.network.cosmetic.RenameOutfitPacket
        PayloadTypeRegistry.playS2C().register(CosmeticManifestV3Packet.ID, CosmeticManifestV3Packet.CODEC)
        PayloadTypeRegistry.playS2C().register(CosmeticOutfitStatePacket.ID, CosmeticOutfitStatePacket.CODEC)
        PayloadTypeRegistry.playC2S().register(CosmeticOutfitActionPacket.ID, CosmeticOutfitActionPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(RenameOutfitPacket.ID, RenameOutfitPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(DeleteOutfitPacket.ID, DeleteOutfitPacket.CODEC)

// Stand-in for Iris's WorldRenderingSettings: only the members this mod calls. It keeps the block
// tables it is given; a new table requires a reload until that is cleared.
package net.irisshaders.iris.shaderpack.materialmap;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import java.util.Map;
import net.minecraft.class_2248;
import net.minecraft.class_2680;

/**
 * Keeps the shared settings in the static INSTANCE; either block-table setter flags a reload, even
 * for the same table, until clearReloadRequired. Item ids, vertex format and the flags have no
 * setter here, so they stay null, false or 1.0, unlike Iris, whose pipeline sets them.
 */
public class WorldRenderingSettings {
    public static WorldRenderingSettings INSTANCE = new WorldRenderingSettings();

    private boolean reloadRequired;
    private Object2IntMap<class_2680> blockStateIds;
    private Map<class_2248, BlockRenderType> blockTypeIds;

    public void setBlockStateIds(Object2IntMap<class_2680> blockStateIds) {
        this.reloadRequired = true;
        this.blockStateIds = blockStateIds;
    }

    public void setBlockTypeIds(Map<class_2248, BlockRenderType> blockTypeIds) {
        this.reloadRequired = true;
        this.blockTypeIds = blockTypeIds;
    }

    public void clearReloadRequired() {
        reloadRequired = false;
    }

    private Object2IntMap<NamespacedId> entityIds;
    private it.unimi.dsi.fastutil.objects.Object2IntFunction<NamespacedId> itemIds;
    private float ambientOcclusionLevel = 1.0f;
    private boolean disableDirectionalShading;
    private boolean separateAo;
    private boolean separateEntityDraws;
    private boolean voxelizeLightBlocks;
    private boolean villagerConversionId;
    private net.caffeinemc.mods.sodium.client.render.chunk.vertex.format.ChunkVertexType vertexFormat;

    public Object2IntMap<class_2680> getBlockStateIds() {
        return blockStateIds;
    }

    public Map<class_2248, BlockRenderType> getBlockTypeIds() {
        return blockTypeIds;
    }

    public Object2IntMap<NamespacedId> getEntityIds() {
        return entityIds;
    }

    // Added for the Pokemon shader-pack batch.
    public void setEntityIds(Object2IntMap<NamespacedId> entityIds) {
        this.entityIds = entityIds;
    }

    public it.unimi.dsi.fastutil.objects.Object2IntFunction<NamespacedId> getItemIds() {
        return itemIds;
    }

    public float getAmbientOcclusionLevel() {
        return ambientOcclusionLevel;
    }

    public boolean shouldDisableDirectionalShading() {
        return disableDirectionalShading;
    }

    public boolean shouldUseSeparateAo() {
        return separateAo;
    }

    public boolean shouldSeparateEntityDraws() {
        return separateEntityDraws;
    }

    public net.caffeinemc.mods.sodium.client.render.chunk.vertex.format.ChunkVertexType getVertexFormat() {
        return vertexFormat;
    }

    public boolean shouldVoxelizeLightBlocks() {
        return voxelizeLightBlocks;
    }

    public boolean hasVillagerConversionId() {
        return villagerConversionId;
    }
}

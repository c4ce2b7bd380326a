// Stand-in for Iris's WorldRenderingSettings: only the members this mod calls. It keeps the block
// tables it is given; a new table requires a reload until that is cleared.
package net.irisshaders.iris.shaderpack.materialmap;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import java.util.Map;
import net.minecraft.class_2248;
import net.minecraft.class_2680;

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

    // Added for the Pokemon shader-pack batch.
    private Object2IntMap<NamespacedId> entityIds;

    public Object2IntMap<NamespacedId> getEntityIds() {
        return entityIds;
    }

    public void setEntityIds(Object2IntMap<NamespacedId> entityIds) {
        this.entityIds = entityIds;
    }
}

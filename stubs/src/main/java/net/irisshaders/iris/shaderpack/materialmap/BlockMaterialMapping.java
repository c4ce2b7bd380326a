// Stand-in for Iris's BlockMaterialMapping: only the members this mod calls. The stand-in game has
// no block registry, so no pack entry resolves to a block and the tables come out empty.
package net.irisshaders.iris.shaderpack.materialmap;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.class_2248;
import net.minecraft.class_2680;

public class BlockMaterialMapping {
    public static Object2IntMap<class_2680> createBlockStateIdMap(Int2ObjectMap<List<BlockEntry>> blockPropertiesMap,
            Int2ObjectMap<List<TagEntry>> tagPropertiesMap) {
        return new Object2IntOpenHashMap<>();
    }

    public static Map<class_2248, BlockRenderType> createBlockTypeMap(Map<NamespacedId, BlockRenderType> blockPropertiesMap) {
        return new HashMap<>();
    }
}

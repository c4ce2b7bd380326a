// Stand-in for Iris's IdMap (a shader pack's block ids): only the members this mod calls.
package net.irisshaders.iris.shaderpack;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.irisshaders.iris.shaderpack.materialmap.BlockEntry;
import net.irisshaders.iris.shaderpack.materialmap.BlockRenderType;
import net.irisshaders.iris.shaderpack.materialmap.NamespacedId;
import net.irisshaders.iris.shaderpack.materialmap.TagEntry;

/**
 * All three maps start empty and nothing here fills them, unlike Iris, which loads them from the
 * shader pack's block.properties.
 */
public class IdMap {
    private final Int2ObjectMap<List<BlockEntry>> blockPropertiesMap = new Int2ObjectLinkedOpenHashMap<>();
    private final Int2ObjectMap<List<TagEntry>> blockTagMap = new Int2ObjectLinkedOpenHashMap<>();
    private final Map<NamespacedId, BlockRenderType> blockRenderTypeMap = new HashMap<>();

    public Int2ObjectMap<List<BlockEntry>> getBlockProperties() {
        return blockPropertiesMap;
    }

    public Int2ObjectMap<List<TagEntry>> getTagEntries() {
        return blockTagMap;
    }

    public Map<NamespacedId, BlockRenderType> getBlockRenderTypeMap() {
        return blockRenderTypeMap;
    }
}

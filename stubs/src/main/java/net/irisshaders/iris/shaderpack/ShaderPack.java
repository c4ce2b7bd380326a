// Stand-in for Iris's ShaderPack: only the members this mod calls. It keeps its program sets by
// dimension, its id map and its buffer objects by storage unit.
package net.irisshaders.iris.shaderpack;

import it.unimi.dsi.fastutil.ints.Int2ObjectArrayMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import java.util.HashMap;
import java.util.Map;
import net.irisshaders.iris.shaderpack.materialmap.NamespacedId;
import net.irisshaders.iris.shaderpack.programs.ProgramSet;

public class ShaderPack {
    private final Map<NamespacedId, ProgramSet> programSets = new HashMap<>();
    private final IdMap idMap = new IdMap();
    private final Int2ObjectMap<Object> bufferObjects = new Int2ObjectArrayMap<>();

    public ProgramSet getProgramSet(NamespacedId dimension) {
        return programSets.get(dimension);
    }

    public IdMap getIdMap() {
        return idMap;
    }

    public Int2ObjectMap<Object> getBufferObjects() {
        return bufferObjects;
    }
}

// Stand-in for Minecraft's class_4696 (the render layer of each block and fluid): only the members this
// mod calls. Layers set for a block or fluid are kept; anything else is solid.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_4696 {
    private static final Map<class_2248, class_1921> BLOCKS = new HashMap<>();
    private static final Map<class_3611, class_1921> FLUIDS = new HashMap<>();

    private class_4696() {
    }

    /** The layer a block state is drawn in. */
    public static class_1921 method_23679(class_2680 state) {
        return BLOCKS.getOrDefault(state.method_26204(), class_1921.method_23577());
    }

    /** The layer a fluid is drawn in. */
    public static class_1921 method_23680(class_3610 fluid) {
        return FLUIDS.getOrDefault(fluid.method_15772(), class_1921.method_23577());
    }

    /** Sets a block's layer (the host's part, as Fabric's layer map does). */
    public static void setBlock(class_2248 block, class_1921 layer) {
        BLOCKS.put(block, layer);
    }

    /** Sets a fluid's layer (the host's part). */
    public static void setFluid(class_3611 fluid, class_1921 layer) {
        FLUIDS.put(fluid, layer);
    }
}

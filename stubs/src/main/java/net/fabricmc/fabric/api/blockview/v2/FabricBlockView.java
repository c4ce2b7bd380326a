// Stand-in for Fabric API's FabricBlockView (a block view that may carry biomes): only the members
// this mod calls.
package net.fabricmc.fabric.api.blockview.v2;

import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_6880;

public interface FabricBlockView {
    /** Whether the view can answer biomes. */
    boolean hasBiomes();

    /** The biome at the position. */
    class_6880<class_1959> getBiomeFabric(class_2338 pos);
}

// Stand-in for Xaero's Minimap's MinimapElementRenderInfo (what a minimap element pass draws for):
// only the members this mod calls.
package xaero.hud.minimap.element.render;

import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_5321;

public class MinimapElementRenderInfo {
    /** The world the map shows, or null when it is not known. */
    public final class_5321<class_1937> mapDimension;
    /** The world position the map is centred on. */
    public final class_243 renderPos;

    public MinimapElementRenderInfo(class_5321<class_1937> mapDimension, class_243 renderPos) {
        this.mapDimension = mapDimension;
        this.renderPos = renderPos;
    }

    // Added for the radar portraits.
    /** Where the pass draws: inside the minimap, over it, or elsewhere (null). */
    public MinimapElementRenderLocation location;

    public MinimapElementRenderInfo(class_5321<class_1937> mapDimension, class_243 renderPos, MinimapElementRenderLocation location) {
        this(mapDimension, renderPos);
        this.location = location;
    }
}

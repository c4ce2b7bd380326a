// Stand-in for JourneyMap's map Renderer (lays blocks out on a map grid): only the members this mod
// calls. A block's pixel is its offset from the centre block times the block size, from the area's centre.
package journeymap.client.render.map;

import java.awt.geom.Point2D;
import journeymap.api.v2.client.display.Context;
import journeymap.api.v2.client.util.UIState;
import net.minecraft.class_2338;

public class Renderer {
    public final Context.UI context;
    public final UIState uiState;
    public final int width;
    public final int height;
    private final class_2338 centre;

    public Renderer(UIState uiState, int width, int height, class_2338 centre) {
        this.context = uiState.ui;
        this.uiState = uiState;
        this.width = width;
        this.height = height;
        this.centre = centre;
    }

    public Point2D.Double getBlockPixelInGrid(class_2338 pos) {
        return new Point2D.Double(width / 2.0 + (pos.method_10263() - centre.method_10263()) * uiState.blockSize,
            height / 2.0 + (pos.method_10260() - centre.method_10260()) * uiState.blockSize);
    }
}

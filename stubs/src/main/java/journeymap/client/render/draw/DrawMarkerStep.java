// Stand-in for JourneyMap's DrawMarkerStep (draws a MarkerOverlay's icon): only the members this mod
// calls or overrides. Drawing does nothing here.
package journeymap.client.render.draw;

import journeymap.api.v2.client.display.MarkerOverlay;
import journeymap.client.render.map.Renderer;
import net.minecraft.class_332;
import net.minecraft.class_4597;

public class DrawMarkerStep implements OverlayDrawStep {
    public final MarkerOverlay overlay;

    public DrawMarkerStep(MarkerOverlay overlay) {
        this.overlay = overlay;
    }

    public void draw(class_332 graphics, class_4597 buffers, DrawStep.Pass pass, double offsetX, double offsetY,
                     Renderer renderer, double fontScale, double rotation) {
    }

    /** Whether the marker's block pixel, moved by the offset, lies inside the renderer's area. */
    public boolean isOnScreen(double offsetX, double offsetY, Renderer renderer, double rotation) {
        java.awt.geom.Point2D.Double pixel = renderer.getBlockPixelInGrid(overlay.getPoint());
        double x = pixel.x + offsetX;
        double y = pixel.y + offsetY;
        return x >= 0 && y >= 0 && x <= renderer.width && y <= renderer.height;
    }
}

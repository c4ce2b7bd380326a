// Stand-in for JourneyMap's MiniMap (the minimap on the HUD): only the members this mod calls.
package journeymap.client.ui.minimap;

public class MiniMap {
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public MiniMap(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** Whether the screen point lies on the minimap. */
    public boolean withinBounds(int pointX, int pointY) {
        return pointX >= x && pointY >= y && pointX < x + width && pointY < y + height;
    }
}

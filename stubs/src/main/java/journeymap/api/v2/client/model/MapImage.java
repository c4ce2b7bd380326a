// Stand-in for JourneyMap's API MapImage (an icon texture and how it is shown): only the members this
// mod calls. The setters keep their values and return the image.
package journeymap.api.v2.client.model;

import net.minecraft.class_2960;

public class MapImage {
    private final class_2960 location;
    private final int textureWidth;
    private final int textureHeight;
    private double displayWidth;
    private double displayHeight;
    private double anchorX;
    private double anchorY;
    private boolean blur = true;

    public MapImage(class_2960 location, int textureWidth, int textureHeight) {
        this.location = location;
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        this.displayWidth = textureWidth;
        this.displayHeight = textureHeight;
    }

    public MapImage setDisplayWidth(double displayWidth) {
        this.displayWidth = displayWidth;
        return this;
    }

    public MapImage setDisplayHeight(double displayHeight) {
        this.displayHeight = displayHeight;
        return this;
    }

    /** Anchors the image at its centre. */
    public MapImage centerAnchors() {
        this.anchorX = displayWidth / 2.0;
        this.anchorY = displayHeight / 2.0;
        return this;
    }

    public MapImage setBlur(boolean blur) {
        this.blur = blur;
        return this;
    }

    public double getDisplayWidth() {
        return displayWidth;
    }

    public double getDisplayHeight() {
        return displayHeight;
    }
}

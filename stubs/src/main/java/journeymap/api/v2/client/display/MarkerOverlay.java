// Stand-in for JourneyMap's API MarkerOverlay (an icon marker at a block): only the members this mod
// calls. The setters keep their values.
package journeymap.api.v2.client.display;

import java.util.EnumSet;
import java.util.Set;
import journeymap.api.v2.client.model.MapImage;
import journeymap.api.v2.client.util.UIState;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_5321;

public class MarkerOverlay {
    private final String modId;
    private final class_2338 point;
    private final MapImage icon;
    private class_5321<class_1937> dimension;
    private final Set<Context.UI> activeUIs = EnumSet.allOf(Context.UI.class);
    private String title;

    public MarkerOverlay(String modId, class_2338 point, MapImage icon) {
        this.modId = modId;
        this.point = point;
        this.icon = icon;
    }

    public void setDimension(class_5321<class_1937> dimension) {
        this.dimension = dimension;
    }

    /** The views the marker shows in. */
    public void setActiveUIs(Context.UI... uis) {
        activeUIs.clear();
        activeUIs.addAll(java.util.List.of(uis));
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public class_2338 getPoint() {
        return point;
    }

    public MapImage getIcon() {
        return icon;
    }

    /** Whether the marker shows in the view of this state. */
    public boolean isActiveIn(UIState state) {
        return activeUIs.contains(state.ui);
    }
}

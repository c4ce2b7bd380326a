// Stand-in for JourneyMap's API UIState (the state of one map view): only the members this mod reads.
package journeymap.api.v2.client.util;

import journeymap.api.v2.client.display.Context;

public class UIState {
    /** The view this state is for. */
    public final Context.UI ui;
    /** The size of one block in map pixels. */
    public final double blockSize;

    public UIState(Context.UI ui, double blockSize) {
        this.ui = ui;
        this.blockSize = blockSize;
    }
}

// Stand-in for JourneyMap's DrawStep (one thing drawn on a map): only the members this mod uses.
package journeymap.client.render.draw;

public interface DrawStep {
    /** The passes a map draw goes through. */
    enum Pass {
        Object,
        Text,
        Tooltip
    }
}

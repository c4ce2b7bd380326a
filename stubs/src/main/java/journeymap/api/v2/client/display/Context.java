// Stand-in for JourneyMap's API Context (which map views exist): only the members this mod calls.
package journeymap.api.v2.client.display;

public interface Context {
    /** The map views an overlay can show in. */
    enum UI {
        Minimap,
        Fullscreen
    }
}

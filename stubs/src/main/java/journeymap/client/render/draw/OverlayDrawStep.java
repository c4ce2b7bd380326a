// Stand-in for JourneyMap's OverlayDrawStep (a draw step of an API overlay): only the type this mod uses.
package journeymap.client.render.draw;

public interface OverlayDrawStep extends DrawStep {
}

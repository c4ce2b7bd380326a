// Stand-in for Xaero's Minimap's MinimapElementRenderLocation (where a minimap element pass draws):
// only the members this mod calls.
package xaero.hud.minimap.element.render;

public enum MinimapElementRenderLocation {
    IN_MINIMAP,
    OVER_MINIMAP,
}

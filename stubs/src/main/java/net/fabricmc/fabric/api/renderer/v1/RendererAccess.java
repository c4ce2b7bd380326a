// Stand-in for Fabric API's RendererAccess: the renderer that was registered, or null.
package net.fabricmc.fabric.api.renderer.v1;

public final class RendererAccess {
    public static final RendererAccess INSTANCE = new RendererAccess();

    private Renderer renderer;

    private RendererAccess() {
    }

    public void registerRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    public Renderer getRenderer() {
        return renderer;
    }
}

// Stand-in for Iris's RenderTargets (a pipeline's colour and depth targets): only the members this
// mod calls.
package net.irisshaders.iris.targets;

/**
 * Holds no colour targets or depth textures, so resizeIfNeeded just records a changed size; unlike
 * Iris, a new depth buffer version or format alone changes nothing.
 */
public class RenderTargets {
    private RenderTarget[] targets = new RenderTarget[0];
    private DepthTexture noTranslucents;
    private DepthTexture noHand;
    private int cachedWidth;
    private int cachedHeight;

    public int getCurrentWidth() {
        return cachedWidth;
    }

    public int getCurrentHeight() {
        return cachedHeight;
    }

    public int getRenderTargetCount() {
        return targets.length;
    }

    public RenderTarget get(int index) {
        return targets[index];
    }

    public DepthTexture getDepthTextureNoTranslucents() {
        return noTranslucents;
    }

    public DepthTexture getDepthTextureNoHand() {
        return noHand;
    }

    /** Resizes every target to the size when it differs; whether it did. */
    public boolean resizeIfNeeded(int depthBufferVersion, int translucentDepthTexture, int width, int height,
            net.irisshaders.iris.gl.texture.DepthBufferFormat format, net.irisshaders.iris.shaderpack.properties.PackDirectives directives) {
        if (width == cachedWidth && height == cachedHeight) return false;
        cachedWidth = width;
        cachedHeight = height;
        for (RenderTarget target : targets) target.resize(new org.joml.Vector2i(width, height));
        if (noTranslucents != null) noTranslucents.resize(width, height, format);
        if (noHand != null) noHand.resize(width, height, format);
        return true;
    }
}

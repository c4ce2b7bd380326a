// Stand-in for Iris's RenderTargets (a pipeline's colour and depth targets): only the members this
// mod calls.
package net.irisshaders.iris.targets;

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
}

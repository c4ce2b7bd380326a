// Stand-in for Iris's CapturedRenderingState (the frame values shaders read): only the members this
// mod calls.
package net.irisshaders.iris.uniforms;

public class CapturedRenderingState {
    public static final CapturedRenderingState INSTANCE = new CapturedRenderingState();

    private float realTickDelta;
    private float darknessLightFactor;

    private CapturedRenderingState() {
    }

    public float getRealTickDelta() {
        return realTickDelta;
    }

    public void setRealTickDelta(float realTickDelta) {
        this.realTickDelta = realTickDelta;
    }

    public float getDarknessLightFactor() {
        return darknessLightFactor;
    }

    public void setDarknessLightFactor(float darknessLightFactor) {
        this.darknessLightFactor = darknessLightFactor;
    }
}

// Stand-in for Iris's CapturedRenderingState (the frame values shaders read): only the members this
// mod calls.
package net.irisshaders.iris.uniforms;

/**
 * A plain holder behind the single INSTANCE: each getter returns what its setter last stored, and
 * zero before any set.
 */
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

    // Added for the Pokemon shader-pack batch: the ids of what is being drawn.
    private int currentRenderedEntity;
    private int currentRenderedBlockEntity;
    private int currentRenderedItem;

    public int getCurrentRenderedEntity() {
        return currentRenderedEntity;
    }

    public void setCurrentEntity(int entity) {
        currentRenderedEntity = entity;
    }

    public int getCurrentRenderedBlockEntity() {
        return currentRenderedBlockEntity;
    }

    public void setCurrentBlockEntity(int blockEntity) {
        currentRenderedBlockEntity = blockEntity;
    }

    public int getCurrentRenderedItem() {
        return currentRenderedItem;
    }

    public void setCurrentRenderedItem(int item) {
        currentRenderedItem = item;
    }
}

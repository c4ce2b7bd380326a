// Stand-in for Iris Shaders' IrisApi (the public shader API): only the members this mod calls.
package net.irisshaders.iris.api.v0;

public class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();
    private boolean shaderPackInUse;
    private boolean renderingShadowPass;

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    /** Whether a shader pack is active. */
    public boolean isShaderPackInUse() {
        return shaderPackInUse;
    }

    /** Whether the shadow pass is being drawn. */
    public boolean isRenderingShadowPass() {
        return renderingShadowPass;
    }

    /** Turns a shader pack on or off (the host's part). */
    public void setShaderPackInUse(boolean inUse) {
        shaderPackInUse = inUse;
    }
}

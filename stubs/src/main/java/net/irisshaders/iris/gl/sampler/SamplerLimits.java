// Stand-in for Iris's SamplerLimits (the device's limits): only the members this mod calls. With no
// GL device there are no shader storage units.
package net.irisshaders.iris.gl.sampler;

public class SamplerLimits {
    private static final SamplerLimits INSTANCE = new SamplerLimits();
    private final int maxShaderStorageUnits = 0;

    public static SamplerLimits get() {
        return INSTANCE;
    }

    public int getMaxShaderStorageUnits() {
        return maxShaderStorageUnits;
    }
}

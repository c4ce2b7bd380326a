// Stand-in for Minecraft's class_5294 (a dimension's sky effects): only the members this mod calls.
package net.minecraft;

public class class_5294 {
    private final float cloudLevel;
    private final boolean hasGround;
    private final class_5401 skyType;
    private final boolean forceBrightLightmap;
    private final boolean constantAmbientLight;

    public class_5294(float cloudLevel, boolean hasGround, class_5401 skyType, boolean forceBrightLightmap,
                      boolean constantAmbientLight) {
        this.cloudLevel = cloudLevel;
        this.hasGround = hasGround;
        this.skyType = skyType;
        this.forceBrightLightmap = forceBrightLightmap;
        this.constantAmbientLight = constantAmbientLight;
    }

    /** The fog colour for the sky colour and brightness: the colour as given. */
    public class_243 method_28112(class_243 fogColor, float brightness) {
        return fogColor;
    }

    /** Whether fog is thick at the position. */
    public boolean method_28110(int x, int y) {
        return false;
    }

    /** The sunrise colour at the time of day, or null. */
    public float[] method_28109(float timeOfDay, float partialTicks) {
        return null;
    }

    /** Whether the lightmap is forced bright. */
    public boolean method_28114() {
        return forceBrightLightmap;
    }

    /** Whether ambient light is constant. */
    public boolean method_29993() {
        return constantAmbientLight;
    }

    /** The kind of sky drawn. */
    public class_5401 method_29992() {
        return skyType;
    }

    /** The kinds of sky. */
    public enum class_5401 {
        field_25639,
        field_25640,
        field_25641
    }
}

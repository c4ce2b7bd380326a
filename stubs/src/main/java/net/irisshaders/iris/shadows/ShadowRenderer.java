// Stand-in for Iris's ShadowRenderer: only the members this mod calls (its shared shadow-pass state).
package net.irisshaders.iris.shadows;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_2586;
import net.minecraft.class_4604;
import org.joml.Matrix4f;

public class ShadowRenderer {
    public static boolean ACTIVE = false;
    public static List<class_2586> visibleBlockEntities = new ArrayList<>();
    public static int renderDistance;
    public static Matrix4f MODELVIEW;
    public static Matrix4f PROJECTION;
    public static class_4604 FRUSTUM;

    private final net.minecraft.class_4599 buffers = new net.minecraft.class_4599();

    /** Frees the shadow pass's resources: GL, does nothing here. */
    public void destroy() {
    }
}

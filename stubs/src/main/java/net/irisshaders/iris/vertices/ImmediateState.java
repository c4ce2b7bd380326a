// Stand-in for Iris's ImmediateState: only the members this mod calls (its shared immediate-mode flags).
package net.irisshaders.iris.vertices;

public class ImmediateState {
    public static final ThreadLocal<Boolean> skipExtension = ThreadLocal.withInitial(() -> false);
    public static boolean isRenderingLevel = false;
    public static boolean usingTessellation = false;
    public static boolean renderWithExtendedVertexFormat = false;
    public static boolean bypass = false;
}

// Stand-in for Minecraft's class_766 (the rotating panorama drawn behind menus): only the members this
// mod calls.
package net.minecraft;

public class class_766 {
    private final class_751 cubeMap;

    public class_766(class_751 cubeMap) {
        this.cubeMap = cubeMap;
    }

    /** Draws the panorama; the stand-in renders no 3D, so nothing is drawn. */
    public void method_3317(class_332 graphics, int width, int height, float alpha, float partialTick) {
    }

    public class_751 cubeMap() {
        return cubeMap;
    }
}

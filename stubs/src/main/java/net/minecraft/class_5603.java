// Stand-in for Minecraft's class_5603 (a model part's pivot and rotation): only the members this mod calls.
package net.minecraft;

public record class_5603(float pivotX, float pivotY, float pivotZ) {
    /** A pivot without rotation. */
    public static class_5603 method_32090(float pivotX, float pivotY, float pivotZ) {
        return new class_5603(pivotX, pivotY, pivotZ);
    }
}

// Stand-in for Minecraft's class_8251 (how vertices are sorted for a projection): only the members this mod calls.
package net.minecraft;

public final class class_8251 {
    public static final class_8251 field_43361 = new class_8251();

    private class_8251() {}

    // Added for the Ultra portal terrain: sorting by distance from the origin.
    public static final class_8251 field_43360 = new class_8251();
}

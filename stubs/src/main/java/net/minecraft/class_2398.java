// Stand-in for Minecraft's class_2398 (the particle types): only the members this mod calls.
package net.minecraft;

public final class class_2398 {
    private class_2398() {
    }

    public static final class_2400 field_23190 = new class_2400() {
    };
}

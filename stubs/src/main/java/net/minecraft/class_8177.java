// Stand-in for Minecraft's class_8177 (a block set type: how doors, trapdoors and plates of one
// material behave): only the members this mod calls.
package net.minecraft;

public final class class_8177 {
    private final String name;

    private class_8177(String name) {
        this.name = name;
    }

    public static final class_8177 field_42819 = new class_8177("iron");
    public static final class_8177 field_42823 = new class_8177("oak");
}

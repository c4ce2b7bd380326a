// Stand-in for Minecraft's class_4719 (a wood type: the name and block set of a wood's signs and
// gates): only the members this mod calls.
package net.minecraft;

public final class class_4719 {
    private final String name;
    private final class_8177 setType;

    public class_4719(String name, class_8177 setType) {
        this.name = name;
        this.setType = setType;
    }
}

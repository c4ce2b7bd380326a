// Stand-in for Minecraft's class_7713 (a sign hanging from a ceiling): only the members this mod calls.
package net.minecraft;

public class class_7713 extends class_2248 {
    protected final class_4719 type;

    public class_7713(class_4719 type, class_4970.class_2251 settings) {
        super(settings);
        this.type = type;
    }
}

// Stand-in for Minecraft's class_2431 (a block that drops experience when mined): only the members this mod calls.
package net.minecraft;

public class class_2431 extends class_2248 {
    private final class_6017 experience;

    public class_2431(class_6017 experience, class_4970.class_2251 settings) {
        super(settings);
        this.experience = experience;
    }
}

// Stand-in for Minecraft's class_2261 (a plant that stands on another block): only the members
// this mod calls.
package net.minecraft;

public class class_2261 extends class_2248 {
    public class_2261(class_4970.class_2251 settings) {
        super(settings);
    }

    /** Whether the plant may stand on the block below in this state: any block with collision. */
    protected boolean method_9695(class_2680 floor, class_1922 level, class_2338 pos) {
        return floor.method_26204().settings.collidable && !floor.method_26215();
    }

    /** Whether the plant may be placed here: on a floor it may stand on. */
    protected boolean method_9558(class_2680 state, class_4538 level, class_2338 pos) {
        class_2338 below = pos.method_10074();
        return method_9695(level.method_8320(below), level, below);
    }
}

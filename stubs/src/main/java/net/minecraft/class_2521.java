// Stand-in for Minecraft's class_2521 (a tall flower): only the members this mod calls.
package net.minecraft;

public class class_2521 extends class_2320 implements class_2256 {
    public class_2521(class_4970.class_2251 settings) {
        super(settings);
    }

    /** Whether bone meal works on the plant: yes. */
    @Override
    public boolean method_9651(class_4538 level, class_2338 pos, class_2680 state) {
        return true;
    }

    @Override
    public boolean method_9650(class_1937 level, class_5819 random, class_2338 pos, class_2680 state) {
        return true;
    }

    /** Bone meal drops one more of the plant. */
    @Override
    public void method_9652(class_3218 level, class_5819 random, class_2338 pos, class_2680 state) {
        method_9577(level, pos, new class_1799(method_8389()));
    }
}

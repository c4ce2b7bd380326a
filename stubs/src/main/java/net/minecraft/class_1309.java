// Stand-in for Minecraft's class_1309 (a living entity): only the members this mod calls.
package net.minecraft;

public class class_1309 extends class_1297 {
    /** Body yaw. */
    public float field_6283;
    /** Head yaw of the last tick. */
    public float field_6259;
    /** Head yaw. */
    public float field_6241;

    public class_1309(String name) {
        super(name);
    }


    /** The render scale. */
    public float method_55693() {
        return 1f;
    }

    /** Body yaw of the last tick. */
    public float field_6220;
    /** The limb swing. */
    public final class_8080 field_42108 = new class_8080();
    private class_1799 mainHand = class_1799.field_8037;
    private class_1799 offHand = class_1799.field_8037;
    /** Whether it is using an item. */
    public boolean usingItem;
    /** The hand it last swung, or null. */
    public class_1268 swingingHand;


    /** The main-hand stack. */
    public class_1799 method_6047() {
        return mainHand;
    }

    /** The off-hand stack. */
    public class_1799 method_6079() {
        return offHand;
    }

    /** Puts a stack in a hand. */
    public void method_6122(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) mainHand = stack;
        else offHand = stack;
    }

    /** Whether it is using an item. */
    public boolean method_6115() {
        return usingItem;
    }

    /** Swings a hand. */
    public void method_23667(class_1268 hand, boolean fromServer) {
        swingingHand = hand;
    }

    @Override
    public void method_5773() {
        field_6220 = field_6283;
        super.method_5773();
    }
}

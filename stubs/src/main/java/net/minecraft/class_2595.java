// Stand-in for Minecraft's class_2595 (a chest block entity): only the members this mod calls.
package net.minecraft;

public class class_2595 extends class_2621 {
    private class_2371<class_1799> items = class_2371.method_10213(27, class_1799.field_8037);

    public class_2595(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }

    protected class_2371<class_1799> method_11282() {
        return items;
    }

    protected void method_11281(class_2371<class_1799> items) {
        this.items = items;
    }

    @Override
    protected class_2561 method_17823() {
        return class_2561.method_43471("container.chest");
    }

    @Override
    protected class_1703 method_5465(int syncId, class_1661 inventory) {
        return new class_1707(class_3917.field_17327, syncId, inventory, this, 3);
    }

    @Override
    public int method_5439() {
        return 27;
    }

    @Override
    public void method_5431() {
        super.method_5431();
    }

    /** A client tick of a chest: the lid's animation, which the stand-in does not draw. */
    public static void method_31670(class_1937 level, class_2338 pos, class_2680 state, class_2595 chest) {
    }

    /** The chest's open-count tracking: nothing in the stand-in. */
    public void method_31671() {
    }
}

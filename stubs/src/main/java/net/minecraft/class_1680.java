// Stand-in for Minecraft's class_1680 (a thrown snowball): only the members this mod calls.
package net.minecraft;

public class class_1680 extends class_3857 {
    public class_1680(class_1299<? extends class_1680> type, class_1937 level) {
        super(type, level);
    }

    @Override
    protected class_1792 method_16942() {
        return class_1802.field_8543;
    }
}

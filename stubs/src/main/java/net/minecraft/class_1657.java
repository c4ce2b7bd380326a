// Stand-in for Minecraft's class_1657 (a player): only the members this mod calls.
package net.minecraft;

public class class_1657 extends class_1309 {
    public class_1657(String name) {
        super(name);
    }

    private final java.util.Map<class_1268, class_1799> hands = new java.util.EnumMap<>(class_1268.class);

    /** The stack in a hand. */
    public class_1799 method_5998(class_1268 hand) {
        return hands.getOrDefault(hand, class_1799.field_8037);
    }

    public void method_6122(class_1268 hand, class_1799 stack) {
        hands.put(hand, stack);
    }
}

// Stand-in for Minecraft's class_1007 (the player renderer): only the members this mod calls.
package net.minecraft;

public class class_1007 extends class_922<class_742, class_591<class_742>> {
    public class_1007(class_5617.class_5618 context, boolean slim) {
        super(context);
        field_4737 = new class_591<>(new class_630((class_5601) null), slim);
    }
}

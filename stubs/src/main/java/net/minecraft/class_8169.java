// Stand-in for Minecraft's class_8169 (a flower bed: up to four flowers on one block): only the
// members this mod calls.
package net.minecraft;

public class class_8169 extends class_2261 {
    public class_8169(class_4970.class_2251 settings) {
        super(settings);
    }

    /** The bed faces one of the four horizontal directions. */
    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(class_2741.field_12481);
    }
}

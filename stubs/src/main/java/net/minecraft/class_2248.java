// Stand-in for Minecraft's class_2248 (a block): only the members this mod calls. A block's
// properties come from method_9515; its states are made when it is built.
package net.minecraft;

public class class_2248 extends class_4970 implements class_1935 {
    protected final class_2689<class_2248, class_2680> field_10647;
    private class_2680 defaultState;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>(this);
        method_9515(builder);
        field_10647 = builder.build();
        defaultState = field_10647.method_11664();
    }

    /** Adds this block's properties to the builder: none by default. */
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
    }

    public final class_2680 method_9564() {
        return defaultState;
    }

    protected final void method_9590(class_2680 state) {
        defaultState = state;
    }

    /** The item that places this block, or air. */
    public class_1792 method_8389() {
        return class_1747.BY_BLOCK.getOrDefault(this, class_1802.field_8162);
    }

    /** The block's name: the text of its translation key. */
    public class_2561 method_9518() {
        return class_2561.method_43471(method_9539());
    }

    /** "block.<namespace>.<path>" of the id it is registered under. */
    public String method_9539() {
        class_2960 id = class_7923.field_41175.method_10221(this);
        return "block." + id.method_12836() + "." + id.method_12832();
    }

    public class_2689<class_2248, class_2680> method_9595() {
        return field_10647;
    }
}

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

    /** The state the block is placed in: its default state. */
    public class_2680 method_9605(class_1750 context) {
        return method_9564();
    }

    /** The block was placed by an entity: nothing by default. */
    public void method_9567(class_1937 level, class_2338 pos, class_2680 state, class_1309 placer, class_1799 stack) {
    }

    /** A player is breaking the block: the state stays as it is. */
    public class_2680 method_9576(class_1937 level, class_2338 pos, class_2680 state, class_1657 player) {
        return state;
    }

    /** The block was broken by a player: nothing by default. */
    public void method_9556(class_1937 level, class_1657 player, class_2338 pos, class_2680 state, class_2586 blockEntity, class_1799 tool) {
    }

    /** The stack picked with the middle button: the block's item. */
    public class_1799 method_9574(class_4538 level, class_2338 pos, class_2680 state) {
        return new class_1799(method_8389());
    }

    /** A client-side display tick: nothing by default. */
    public void method_9496(class_2680 state, class_1937 level, class_2338 pos, class_5819 random) {
    }

    /** An entity landed on the block: nothing by default. */
    public void method_9554(class_1937 level, class_2680 state, class_2338 pos, class_1297 entity, float fallDistance) {
    }

    /** An entity steps on the block: nothing by default. */
    public void method_9591(class_1937 level, class_2338 pos, class_2680 state, class_1297 entity) {
    }

    /** A shape of one box, given in sixteenths of a block. */
    public static class_265 method_9541(double x1, double y1, double z1, double x2, double y2, double z2) {
        return class_259.method_1081(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16);
    }

    /** Whether the shape covers the whole face on the side. */
    public static boolean method_9501(class_265 shape, class_2350 side) {
        return shape.method_1090().stream().anyMatch(b -> switch (side) {
            case field_11033 -> b.field_1322 <= 0 && b.field_1323 <= 0 && b.field_1321 <= 0 && b.field_1320 >= 1 && b.field_1324 >= 1;
            case field_11036 -> b.field_1325 >= 1 && b.field_1323 <= 0 && b.field_1321 <= 0 && b.field_1320 >= 1 && b.field_1324 >= 1;
            case field_11043 -> b.field_1321 <= 0 && b.field_1323 <= 0 && b.field_1322 <= 0 && b.field_1320 >= 1 && b.field_1325 >= 1;
            case field_11035 -> b.field_1324 >= 1 && b.field_1323 <= 0 && b.field_1322 <= 0 && b.field_1320 >= 1 && b.field_1325 >= 1;
            case field_11039 -> b.field_1323 <= 0 && b.field_1322 <= 0 && b.field_1321 <= 0 && b.field_1325 >= 1 && b.field_1324 >= 1;
            case field_11034 -> b.field_1320 >= 1 && b.field_1322 <= 0 && b.field_1321 <= 0 && b.field_1325 >= 1 && b.field_1324 >= 1;
        });
    }

    /** The raw id of the state, used by world events. */
    public static int method_9507(class_2680 state) {
        return state == null ? 0 : class_7923.field_41175.method_10206(state.method_26204());
    }

    /** Drops the block's loot at the position: the stand-in world keeps no loot tables, so nothing drops. */
    public static void method_9511(class_2680 state, class_1937 level, class_2338 pos, class_2586 blockEntity, class_1297 entity, class_1799 tool) {
    }

    /** Drops the stack as an item at the position. */
    public static void method_9577(class_1937 level, class_2338 pos, class_1799 stack) {
        if (!level.field_9236 && !stack.method_7960()) level.method_8649(new class_1542(level, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, stack));
    }

    private final class_6880.class_6883<class_2248> holder = () -> this;

    /** The block's entry in the block registry. */
    public class_6880.class_6883<class_2248> method_40142() {
        return holder;
    }

    /** Every block state, each with its id. */
    public static final class_2361<class_2680> field_10651 = new class_2361<>();

    // Added for the Ultra portal terrain.
    /** Whether a side of the state is drawn: unless the neighbour on that side is a full opaque cube. */
    public static boolean method_9607(class_2680 state, class_1922 world, class_2338 pos, class_2350 side, class_2338 otherPos) {
        return !world.method_8320(otherPos).method_26216(world, otherPos);
    }
}

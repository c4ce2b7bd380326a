// Stand-in for Minecraft's class_1540 (a falling block): only the members this mod calls.
package net.minecraft;

public class class_1540 extends class_1297 {
    private final class_2680 state;
    private final class_2338 from;

    public class_1540(class_1299<? extends class_1540> type, class_1937 level) {
        this(level, new class_2338(0, 0, 0), class_2246.field_10124.method_9564());
    }

    private class_1540(class_1937 level, class_2338 pos, class_2680 state) {
        super(class_1299.field_6089, level);
        this.state = state;
        this.from = pos.method_10062();
    }

    /** Turns the block at the position into a falling block: the block is removed from the world. */
    public static class_1540 method_40005(class_1937 level, class_2338 pos, class_2680 state) {
        class_1540 entity = new class_1540(level, pos, state);
        level.method_8652(pos, class_2246.field_10124.method_9564(), 3);
        level.method_8649(entity);
        return entity;
    }

    /** Whether the block drops as an item when it cannot land. */
    public boolean field_7193 = true;
    private boolean hurtsEntities;
    private float fallHurtAmount;
    private int fallHurtMax;

    /** The falling block hurts entities it lands on: the amount per block fallen, up to the most. */
    public void method_6965(float fallHurtAmount, int fallHurtMax) {
        this.hurtsEntities = true;
        this.fallHurtAmount = fallHurtAmount;
        this.fallHurtMax = fallHurtMax;
    }

    public class_2680 method_6962() {
        return state;
    }

    public class_2338 method_6964() {
        return from;
    }
}

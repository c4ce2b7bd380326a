// Stand-in for Minecraft's class_1735 (a slot of a menu): only the members this mod calls.
package net.minecraft;

public class class_1735 {
    public final class_1263 field_7871;
    private final int index;
    public final int field_7873;
    public final int field_7872;
    public int field_7874;

    public class_1735(class_1263 inventory, int index, int x, int y) {
        field_7871 = inventory;
        this.index = index;
        field_7873 = x;
        field_7872 = y;
    }

    public class_1799 method_7677() {
        return field_7871.method_5438(index);
    }

    public boolean method_7681() {
        return !method_7677().method_7960();
    }

    public void method_7673(class_1799 stack) {
        field_7871.method_5447(index, stack);
    }

    public void method_48931(class_1799 stack) {
        method_7673(stack);
    }

    public class_1799 method_7671(int amount) {
        return field_7871.method_5434(index, amount);
    }

    public void method_7668() {
        field_7871.method_5431();
    }

    public boolean method_7680(class_1799 stack) {
        return true;
    }

    public boolean method_7674(class_1657 player) {
        return true;
    }

    public void method_7667(class_1657 player, class_1799 stack) {
        method_7668();
    }

    public int method_7675() {
        return field_7871.method_5444();
    }

    public int method_7676(class_1799 stack) {
        return Math.min(method_7675(), stack.method_7914());
    }

    public int method_34266() {
        return index;
    }

    /** Sets the stack without telling the inventory's listeners. */
    public void method_53512(class_1799 stack) {
        method_7673(stack);
    }

    /** A slot over a one-stack inventory of its own. */
    public class_1735(int x, int y) {
        this(new class_1277(1), 0, x, y);
    }

    /** Puts a stack in the slot (the host's part). */
    public void setStack(class_1799 stack) {
        method_7673(stack);
    }
}

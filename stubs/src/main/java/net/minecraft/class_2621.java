// Stand-in for Minecraft's class_2621 (a block entity holding a list of item stacks that opens a menu): only the members this mod calls.
package net.minecraft;

public abstract class class_2621 extends class_2586 implements class_1263, class_3908 {
    protected class_2621(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }

    protected abstract class_2371<class_1799> method_11282();

    protected abstract void method_11281(class_2371<class_1799> items);

    protected abstract class_2561 method_17823();

    protected abstract class_1703 method_5465(int syncId, class_1661 inventory);

    @Override
    public class_2561 method_5476() {
        return method_17823();
    }

    @Override
    public class_1703 createMenu(int syncId, class_1661 inventory, class_1657 player) {
        return method_5465(syncId, inventory);
    }

    @Override
    public class_1799 method_5438(int slot) {
        return method_11282().get(slot);
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        return class_1262.method_5430(method_11282(), slot, amount);
    }

    @Override
    public class_1799 method_5441(int slot) {
        class_1799 stack = method_11282().get(slot);
        method_11282().set(slot, class_1799.field_8037);
        return stack;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        method_11282().set(slot, stack);
    }

    @Override
    public boolean method_5443(class_1657 player) {
        return class_1263.method_49105(this, player);
    }

    @Override
    public void method_5448() {
        for (int i = 0; i < method_11282().size(); i++) method_11282().set(i, class_1799.field_8037);
    }

    private class_5321<class_52> lootTable;

    /** Sets the loot table the container is filled from when first opened. */
    public void method_11285(class_5321<class_52> lootTable) {
        this.lootTable = lootTable;
    }

    /** Sets the seed the loot table is rolled with (nothing here rolls it). */
    public void method_54866(long seed) {
    }
}

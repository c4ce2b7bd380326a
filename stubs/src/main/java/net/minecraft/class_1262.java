// Stand-in for Minecraft's class_1262 (helpers for inventories): only the members this mod calls.
package net.minecraft;

import java.util.List;

public final class class_1262 {
    private class_1262() {
    }

    /** Takes up to the amount from a slot. */
    public static class_1799 method_5430(List<class_1799> stacks, int slot, int amount) {
        if (slot < 0 || slot >= stacks.size() || stacks.get(slot).method_7960() || amount <= 0) return class_1799.field_8037;
        return stacks.get(slot).method_7971(amount);
    }

    /** Takes the whole stack out of a slot, leaving it empty. */
    public static class_1799 method_5428(List<class_1799> stacks, int slot) {
        if (slot < 0 || slot >= stacks.size()) return class_1799.field_8037;
        return stacks.set(slot, class_1799.field_8037);
    }

    /** Writes the non-empty stacks with their slots into the tag. */
    public static class_2487 method_5427(class_2487 tag, class_2371<class_1799> stacks, boolean keepEmpty, class_7225.class_7874 registries) {
        class_2499 list = new class_2499();
        for (int i = 0; i < stacks.size(); i++) {
            class_1799 stack = stacks.get(i);
            if (stack.method_7960()) continue;
            class_2487 entry = new class_2487();
            entry.method_10567("Slot", (byte) i);
            list.add(stack.method_57358(registries, entry));
        }
        if (!list.isEmpty() || keepEmpty) tag.method_10566("Items", list);
        return tag;
    }

    /** Reads the stacks written by method_5427. */
    public static void method_5429(class_2487 tag, class_2371<class_1799> stacks, class_7225.class_7874 registries) {
        class_2499 list = tag.method_10554("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 entry = list.method_10602(i);
            int slot = entry.method_10571("Slot") & 255;
            if (slot < stacks.size()) stacks.set(slot, class_1799.method_57359(registries, entry).orElse(class_1799.field_8037));
        }
    }
}

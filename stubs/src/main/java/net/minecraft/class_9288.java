// Stand-in for Minecraft's class_9288 (the items held by a container item): only the members this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_9288 {
    private final List<class_1799> stacks;

    private class_9288(List<class_1799> stacks) {
        this.stacks = stacks;
    }

    public static final class_9288 field_49334 = new class_9288(List.of());

    public static class_9288 method_57493(List<class_1799> stacks) {
        return new class_9288(new ArrayList<>(stacks));
    }

    /** Copies the held stacks into the list, slot by slot. */
    public void method_57492(class_2371<class_1799> target) {
        for (int i = 0; i < target.size(); i++) target.set(i, i < stacks.size() ? stacks.get(i) : class_1799.field_8037);
    }
}

// Stand-in for Minecraft's class_2281 (a chest block): only the members this mod calls.
package net.minecraft;

import java.util.function.Supplier;

public class class_2281 extends class_2237 {
    public static final class_2753 field_10768 = class_2741.field_12481;
    public static final class_2754<class_2750> field_10770 = class_2754.method_11850("type", class_2750.class);
    public static final class_2746 field_10771 = class_2741.field_12508;

    private final Supplier<? extends class_2591<? extends class_2595>> entityType;

    public class_2281(class_4970.class_2251 settings, Supplier<? extends class_2591<? extends class_2595>> entityType) {
        super(settings);
        this.entityType = entityType;
        method_9590(field_10647.method_11664().method_11657(field_10768, class_2350.field_11043).method_11657(field_10770, class_2750.field_12569).method_11657(field_10771, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_10768, field_10770, field_10771);
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new class_2595(entityType.get(), pos, state);
    }

    /** The chest at the position, seen with its other half when it is a double chest. */
    public class_4732.class_4734<? extends class_2595> method_24167(class_2680 state, class_1937 level, class_2338 pos, boolean ignoreBlocked) {
        // ignoreBlocked is never read, so a chest under a solid block or a cat still resolves; in
        // Minecraft a blocked chest gives no result unless ignoreBlocked is true.
        class_2595 self = level.method_8321(pos) instanceof class_2595 chest ? chest : null;
        class_2750 type = state.method_11654(field_10770);
        class_2595 other = null;
        if (type != class_2750.field_12569) {
            class_2350 facing = state.method_11654(field_10768);
            class_2350 side = type == class_2750.field_12571 ? facing.method_10170() : facing.method_10160();
            other = level.method_8321(pos.method_10093(side)) instanceof class_2595 chest ? chest : null;
        }
        class_2595 first = self;
        class_2595 second = other;
        return new class_4732.class_4734<class_2595>() {
            @Override
            public <T> T apply(class_4732.class_3923<? super class_2595, T> retriever) {
                if (first == null) return retriever.method_24174();
                if (second == null) return retriever.method_17464(first);
                return type == class_2750.field_12571 ? retriever.method_17465(second, first) : retriever.method_17465(first, second);
            }
        };
    }

    /** The menu the chest opens. */
    protected class_3908 method_17454(class_2680 state, class_1937 level, class_2338 pos) {
        // Only this position's block entity is returned, so a double chest opens one half;
        // Minecraft builds one menu over both halves.
        return level.method_8321(pos) instanceof class_3908 provider ? provider : null;
    }
}

// Stand-in for Minecraft's class_1761 (a creative inventory tab): only the members this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class class_1761 {
    private final class_2561 name;
    private final Supplier<class_1799> icon;
    private final class_7914 entries;

    protected class_1761(class_2561 name, Supplier<class_1799> icon, class_7914 entries) {
        this.name = name;
        this.icon = icon;
        this.entries = entries;
    }

    public class_2561 method_7737() {
        return name;
    }

    public class_1799 method_7747() {
        return icon.get();
    }

    /** The stacks the tab lists: what its entries collector adds. */
    public List<class_1799> method_45414() {
        List<class_1799> stacks = new ArrayList<>();
        entries.accept(new class_8128(), stack -> stacks.add(stack));
        return stacks;
    }

    /** Adds the tab's stacks. */
    @FunctionalInterface
    public interface class_7914 {
        void accept(class_8128 context, class_7704 entries);
    }

    /** Where a tab's stacks go. */
    @FunctionalInterface
    public interface class_7704 {
        void method_45420(class_1799 stack);

        default void method_45421(class_1935 item) {
            method_45420(new class_1799(item.method_8389()));
        }
    }

    /** What the tab is shown with. */
    public static final class class_8128 {
    }

    /** Builds a tab. */
    public static class class_7913 {
        private class_2561 name = class_2561.method_43470("");
        private Supplier<class_1799> icon = () -> class_1799.field_8037;
        private class_7914 entries = (context, collector) -> { };

        public class_7913 method_47321(class_2561 name) {
            this.name = name;
            return this;
        }

        public class_7913 method_47320(Supplier<class_1799> icon) {
            this.icon = icon;
            return this;
        }

        public class_7913 method_47317(class_7914 entries) {
            this.entries = entries;
            return this;
        }

        public class_1761 method_47324() {
            return new class_1761(name, icon, entries);
        }
    }
}

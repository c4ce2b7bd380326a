// Stand-in for Minecraft's class_4662 (decorates a placed tree, e.g. with things on its logs): only the members
// this mod calls.
package net.minecraft;

import java.util.Set;
import java.util.function.BiConsumer;

public abstract class class_4662 {
    protected abstract class_4663<?> method_28893();

    public abstract void method_23469(class_7402 context);

    /** What a decorator works with: the world, where blocks go, the random and the tree's cells. */
    public static final class class_7402 {
        private final class_3746 level;
        private final BiConsumer<class_2338, class_2680> setter;
        private final class_5819 random;
        private final Set<class_2338> logs;
        private final Set<class_2338> leaves;
        private final Set<class_2338> roots;

        public class_7402(class_3746 level, BiConsumer<class_2338, class_2680> setter, class_5819 random, Set<class_2338> logs,
                Set<class_2338> leaves, Set<class_2338> roots) {
            this.level = level;
            this.setter = setter;
            this.random = random;
            this.logs = logs;
            this.leaves = leaves;
            this.roots = roots;
        }

        public class_3746 method_43316() {
            return level;
        }

        /** Whether the position holds air. */
        public boolean method_43317(class_2338 pos) {
            return level.method_16358(pos, class_2680::method_26215);
        }

        public void method_43318(class_2338 pos, class_2680 state) {
            setter.accept(pos, state);
        }

        public class_5819 method_43320() {
            return random;
        }

        public Set<class_2338> method_43321() {
            return logs;
        }

        public Set<class_2338> method_43322() {
            return leaves;
        }
    }
}

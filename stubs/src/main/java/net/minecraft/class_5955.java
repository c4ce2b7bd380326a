// Stand-in for Minecraft's class_5955 (a block that oxidises stage by stage): only the members this
// mod calls. The oxidation pairs are the ones registered through Fabric's OxidizableBlocksRegistry.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public interface class_5955 {
    /** Next stage of each block that oxidises further. */
    Map<class_2248, class_2248> NEXT_STAGE = new HashMap<>();

    /** The oxidation stages. */
    enum class_5811 { field_28704, field_28705, field_28706, field_28707 }

    class_5811 method_33622();

    static Optional<class_2248> method_34737(class_2248 block) {
        return Optional.ofNullable(NEXT_STAGE.get(block));
    }

    /** A random tick: the block turns into its next stage, keeping the property values both share. */
    default void method_54764(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        method_34737(state.method_26204()).ifPresent(next -> {
            class_2680 nextState = next.method_9564();
            for (class_2769<?> property : state.method_28501()) {
                if (nextState.method_28498(property)) nextState = copy(state, nextState, property);
            }
            level.method_8501(pos, nextState);
        });
    }

    private static <T extends Comparable<T>> class_2680 copy(class_2680 from, class_2680 to, class_2769<T> property) {
        return to.method_11657(property, from.method_11654(property));
    }
}

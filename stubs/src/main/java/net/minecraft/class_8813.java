// Stand-in for Minecraft's class_8813 (a tree grower: the features a sapling grows into): only the
// members this mod calls.
package net.minecraft;

import java.util.Optional;

public final class class_8813 {
    private final String name;
    private final Optional<class_5321<?>> megaTree;
    private final Optional<class_5321<?>> tree;
    private final Optional<class_5321<?>> beesTree;

    public class_8813(String name, Optional<class_5321<?>> megaTree, Optional<class_5321<?>> tree, Optional<class_5321<?>> beesTree) {
        this.name = name;
        this.megaTree = megaTree;
        this.tree = tree;
        this.beesTree = beesTree;
    }

    /** Grows the tree at the sapling: the configured feature under the tree's key in the world's registries, placed
     * with the sapling taken away first and put back when nothing was placed; false when none grew. */
    public boolean grow(class_3218 level, class_2794 generator, class_2338 pos, class_2680 state, class_5819 random) {
        class_2975<?, ?> feature = tree.flatMap(key -> level.method_30349().method_33310(class_7924.field_41239)
                .map(registry -> registry.method_10223(key.method_29177()))).orElse(null);
        if (feature == null) return false;
        level.method_8652(pos, class_2246.field_10124.method_9564(), 4);
        if (feature.method_12862(level, generator, random, pos)) return true;
        level.method_8652(pos, state, 4);
        return false;
    }
}

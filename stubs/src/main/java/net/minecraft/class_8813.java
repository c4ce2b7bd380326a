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
}

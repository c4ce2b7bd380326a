// Stand-in for Minecraft's class_3449 (a structure started in a chunk, with its pieces): only the members this
// mod calls.
package net.minecraft;

import java.util.List;

public class class_3449 {
    private final class_3195 structure;
    private final class_6624 pieces;

    public class_3449(class_3195 structure, class_6624 pieces) {
        this.structure = structure;
        this.pieces = pieces;
    }

    public class_3195 method_16656() {
        return structure;
    }

    public List<class_3443> method_14963() {
        return pieces.comp_132();
    }
}

// Stand-in for Minecraft's class_4643 (the configuration of a tree: its blocks and placers): only the members
// this mod calls.
package net.minecraft;

public class class_4643 implements class_3037 {
    public final class_4651 field_24134;
    public final class_5141 field_24136;
    public final class_4651 field_24137;
    public final class_4647 field_24135;

    public class_4643(class_4651 trunkProvider, class_5141 trunkPlacer, class_4651 foliageProvider, class_4647 foliagePlacer) {
        this.field_24134 = trunkProvider;
        this.field_24136 = trunkPlacer;
        this.field_24137 = foliageProvider;
        this.field_24135 = foliagePlacer;
    }
}

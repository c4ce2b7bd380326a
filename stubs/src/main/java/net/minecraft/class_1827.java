// Stand-in for Minecraft's class_1827 (the item of a block with a standing and a wall form): only
// the members this mod calls.
package net.minecraft;

public class class_1827 extends class_1747 {
    protected final class_2248 wallBlock;
    protected final class_2350 verticalAttachment;

    public class_1827(class_2248 standing, class_2248 wall, class_1792.class_1793 settings, class_2350 verticalAttachment) {
        super(standing, settings);
        this.wallBlock = wall;
        this.verticalAttachment = verticalAttachment;
        BY_BLOCK.put(wall, this);
    }
}

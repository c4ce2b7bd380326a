// Stand-in for Minecraft's class_4647 (places a tree's leaves around where the trunk attaches them): only the
// members this mod calls.
package net.minecraft;

public abstract class class_4647 {
    protected final class_6017 radius;
    protected final class_6017 offset;

    public class_4647(class_6017 radius, class_6017 offset) {
        this.radius = radius;
        this.offset = offset;
    }

    protected abstract class_4648<?> method_28843();

    /** How many layers of leaves the tree gets. */
    public abstract int method_26989(class_5819 random, int trunkHeight, class_4643 config);

    /** The foliage radius: a draw of the radius provider. */
    public int method_23452(class_5819 random, int trunkHeight) {
        return radius.method_35008(random);
    }

    /** Places the foliage at the attachment, with a drawn offset. */
    public void method_27385(class_3746 level, class_8179 setter, class_5819 random, class_4643 config, int trunkHeight,
            class_5208 attachment, int foliageHeight, int foliageRadius) {
        method_23448(level, setter, random, config, trunkHeight, attachment, foliageHeight, foliageRadius, offset.method_35008(random));
    }

    protected abstract void method_23448(class_3746 level, class_8179 setter, class_5819 random, class_4643 config, int trunkHeight,
            class_5208 attachment, int foliageHeight, int foliageRadius, int offset);

    /** Whether the cell at this offset of a layer of the given radius is left without leaves: the corners. */
    protected boolean method_23451(class_5819 random, int dx, int y, int dz, int radius, boolean giantTrunk) {
        return radius > 0 && Math.abs(dx) == radius && Math.abs(dz) == radius;
    }

    /** Where foliage attaches to a trunk. */
    public static final class class_5208 {
        private final class_2338 pos;
        private final int radiusOffset;
        private final boolean doubleTrunk;

        public class_5208(class_2338 pos, int radiusOffset, boolean doubleTrunk) {
            this.pos = pos;
            this.radiusOffset = radiusOffset;
            this.doubleTrunk = doubleTrunk;
        }

        public class_2338 method_27388() {
            return pos;
        }

        public int method_27389() {
            return radiusOffset;
        }

        public boolean method_27390() {
            return doubleTrunk;
        }
    }

    /** Where foliage blocks go. */
    public interface class_8179 {
        void method_49240(class_2338 pos, class_2680 state);

        boolean method_49239(class_2338 pos);
    }

    /** Leaves in layers down from the attachment (raised by the offset), each a square of the radius without its
     * corners, where the world holds air. */
    protected void placeLayers(class_3746 level, class_8179 setter, class_5819 random, class_4643 config,
            class_5208 attachment, int foliageHeight, int foliageRadius, int offset) {
        int radius = foliageRadius + attachment.method_27389();
        for (int layer = 0; layer < foliageHeight; layer++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (method_23451(random, dx, layer, dz, radius, attachment.method_27390())) continue;
                    class_2338 pos = attachment.method_27388().method_10069(dx, offset - layer, dz);
                    if (level.method_16358(pos, class_2680::method_26215)) setter.method_49240(pos, config.field_24137.method_23455(random, pos));
                }
            }
        }
    }
}

// Stand-in for Minecraft's class_3965 (where a ray hit a block, or its miss): only the members this
// mod calls.
package net.minecraft;

public class class_3965 extends class_239 {
    private final class_2350 side;
    private final class_2338 blockPos;
    private final boolean inside;

    public class_3965(class_243 pos, class_2350 side, class_2338 blockPos, boolean inside) {
        this(pos, side, blockPos, inside, false);
    }

    public class_2350 method_17780() {
        return side;
    }

    public class_2338 method_17777() {
        return blockPos;
    }

    public boolean method_17781() {
        return inside;
    }


    private final boolean missed;

    /**
     * A miss here gives a null side and block position, unlike Minecraft, whose misses keep a side
     * and position.
     */
    public class_3965(class_243 pos, boolean missed) {
        this(pos, null, null, false, missed);
    }

    private class_3965(class_243 pos, class_2350 side, class_2338 blockPos, boolean inside, boolean missed) {
        super(pos);
        this.side = side;
        this.blockPos = blockPos;
        this.inside = inside;
        this.missed = missed;
    }

    @Override
    public class_240 method_17783() {
        return missed ? class_240.field_1333 : class_240.field_1332;
    }
}

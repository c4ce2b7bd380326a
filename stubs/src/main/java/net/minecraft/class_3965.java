// Stand-in for Minecraft's class_3965 (where a ray hit a block): only the members this mod calls.
package net.minecraft;

public class class_3965 {
    private final class_243 pos;
    private final class_2350 side;
    private final class_2338 blockPos;
    private final boolean inside;

    public class_3965(class_243 pos, class_2350 side, class_2338 blockPos, boolean inside) {
        this.pos = pos;
        this.side = side;
        this.blockPos = blockPos;
        this.inside = inside;
    }

    public class_243 method_17784() {
        return pos;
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
}

// Stand-in for Minecraft's class_8961 (a trial spawner block entity): only the members this mod calls.
package net.minecraft;

public class class_8961 extends class_2586 {
    private final class_8963 spawner;

    public class_8961(class_2338 pos, class_2680 state, class_8963 spawner) {
        super(null, pos, state);
        this.spawner = spawner;
    }

    /** The spawner. */
    public class_8963 method_55150() {
        return spawner;
    }
}

// Stand-in for Minecraft's class_8963 (a trial spawner's logic): only the members this mod calls.
package net.minecraft;

public class class_8963 {
    private final class_8966 data;
    private final class_8967 state;

    public class_8963(class_8966 data, class_8967 state) {
        this.data = data;
        this.state = state;
    }

    /** The spawner's data. */
    public class_8966 method_55174() {
        return data;
    }

    /** The spawner's state. */
    public class_8967 method_55175() {
        return state;
    }
}
